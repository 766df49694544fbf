// Stand-in backend for tests and the start command: a small local HTTP server that answers the
// app's API paths (host ignored, routed by path) from stubs/backend/data.json and in-memory state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer server;
    private static Catalog catalog;
    private static Accounts accounts;
    /**
     * When not 0, every call fails with this HTTP status (tests of offline answers), or with -1 the
     * connection closes unanswered; reset clears it.
     */
    public static volatile int failWith;

    private Backend() {}

    /** Starts the server once and returns its base URL, "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (server == null) {
            if (catalog == null) reset();
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend could not start", e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static int port() {
        start();
        return server.getAddress().getPort();
    }

    /** Reloads the seed data and forgets users, tokens, likes and the outbox. */
    public static synchronized void reset() {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        try {
            JsonObject data = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
            catalog = new Catalog(data);
            accounts = new Accounts(catalog);
            failWith = 0;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed data " + file, e);
        }
    }

    /** The code the last forgot-password request for this email "sent", or null. */
    public static synchronized String resetCode(String email) {
        return accounts == null ? null : accounts.outbox(email);
    }

    /** Starts the server if needed and sends every Fuel request to it (path and query kept). */
    public static void redirectFuel() {
        FuelRedirect.install(start());
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        if (failWith == -1) {
            ex.close();
            return;
        }
        try {
            if (failWith != 0) throw new Fail(failWith, "Service unavailable.");
            Call call = new Call(ex);
            synchronized (Backend.class) {
                out = route(call);
            }
        } catch (Fail f) {
            status = f.code;
            out = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = error(500, String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonElement route(Call c) {
        String p = c.path.length() > 1 && c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        String m = c.method;
        String[] seg = p.substring(1).split("/");
        if (p.startsWith("/wp-json/app/v2/") && seg.length == 4) {
            switch (m + " " + seg[3]) {
                case "GET filters": return catalog.filters();
                case "GET featured_products": return catalog.featuredProducts();
                case "POST url_to_id": return catalog.byUrl(c);
                case "POST home": return catalog.home(c);
                case "POST recipes": return catalog.recipes(c);
                case "GET related_recipes": return catalog.related(c);
                default: break;
            }
        } else if (p.equals("/wp-admin/admin-ajax.php") && m.equals("POST")
                && "recipe_update_likes".equals(c.str("action"))) {
            return new JsonPrimitive(catalog.updateLikes(c));
        } else if (p.startsWith("/auth/")) {
            switch (m + " " + p) {
                case "POST /auth/local/register": return accounts.register(c);
                case "POST /auth/local": return accounts.login(c);
                case "POST /auth/forgot-password": return accounts.forgot(c);
                case "POST /auth/reset-password": return accounts.resetPassword(c);
                default: break;
            }
        } else if (seg[0].equals("users") && seg.length >= 2) {
            if (seg.length == 2 && m.equals("GET") && seg[1].equals("me")) return accounts.me(c);
            if (seg.length == 2 && m.equals("PUT")) return accounts.update(c, seg[1]);
            if (seg.length == 3 && m.equals("POST") && seg[2].equals("likes")) return accounts.like(c, seg[1], c.num("recipe"));
            if (seg.length == 4 && m.equals("DELETE") && seg[2].equals("likes")) return accounts.unlike(c, seg[1], toInt(new JsonPrimitive(seg[3])));
        }
        throw new Fail(404, "No route for " + m + " " + p + ".");
    }

    /** An HTTP error status with its message, sent as {"code", "message"}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Whole number from 5, 5.0, "5" or "5.0"; null when absent or not a number. */
    static Integer toInt(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            double d = Double.parseDouble(e.getAsString().trim());
            return d == Math.rint(d) ? (int) d : null;
        } catch (NumberFormatException x) {
            return null;
        }
    }

    /** One request: method, path, query and body (JSON object or form) merged into params. */
    static final class Call {
        final String method;
        final String path;
        final String auth;
        final JsonObject params = new JsonObject();

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            auth = ex.getRequestHeaders().getFirst("Authorization");
            form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(en -> params.add(en.getKey(), en.getValue()));
                } catch (RuntimeException e) {
                    throw new Fail(400, "Invalid JSON body.");
                }
            } else {
                form(body);
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.addProperty(k, v);
            }
        }

        JsonElement get(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e;
        }

        String str(String key) {
            JsonElement e = get(key);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        Integer num(String key) {
            return toInt(get(key));
        }

        Boolean bool(String key) {
            JsonElement e = get(key);
            if (e == null || !e.isJsonPrimitive()) return null;
            String s = e.getAsString().trim();
            return s.equalsIgnoreCase("true") || s.equals("1");
        }

        /** An array; a single value counts as a one-element array; null when absent. */
        JsonArray array(String key) {
            JsonElement e = get(key);
            if (e == null || e.isJsonArray()) return e == null ? null : e.getAsJsonArray();
            JsonArray a = new JsonArray();
            a.add(e);
            return a;
        }

        /** Ids from [5, 5.0, "5"]; null when absent. */
        List<Integer> ids(String key) {
            JsonArray a = array(key);
            if (a == null) return null;
            List<Integer> out = new ArrayList<>();
            for (JsonElement e : a) {
                Integer i = toInt(e);
                if (i != null) out.add(i);
            }
            return out;
        }
    }
}
