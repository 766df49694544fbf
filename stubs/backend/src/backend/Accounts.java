// Stand-in backend for tests and the start command: in-memory accounts (register, login, forgot and
// reset password with an outbox of reset codes, profile, liked recipes) behind random bearer tokens.
package backend;

import backend.Backend.Call;
import backend.Backend.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Catalog catalog;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private int nextId = 1;

    Accounts(Catalog catalog) {
        this.catalog = catalog;
    }

    String outbox(String email) {
        return email == null ? null : outbox.get(email.trim().toLowerCase(Locale.ROOT));
    }

    JsonObject register(Call c) {
        String email = c.str("email") != null ? c.str("email") : c.str("username");
        String password = c.str("password");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) {
            throw new Fail(400, "Email and password are required.");
        }
        if (!email.contains("@")) throw new Fail(400, "Email is invalid.");
        if (byEmail(email) != null) throw new Fail(400, "Email is already taken.");
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("email", email.trim());
        u.addProperty("name", (String) null);
        u.addProperty("marketing", false);
        u.addProperty("shareAnalyticsData", false);
        for (String list : new String[] {"dietary", "products", "likedRecipes"}) u.add(list, new JsonArray());
        applyProfile(u, c);
        users.put(id(u), u);
        passwords.put(id(u), password);
        return login(u, "Registered.");
    }

    JsonObject login(Call c) {
        JsonObject u = byEmail(c.str("identifier"));
        if (u == null || !passwords.get(id(u)).equals(c.str("password"))) {
            throw new Fail(400, "Identifier or password invalid.");
        }
        return login(u, "Logged in.");
    }

    JsonObject forgot(Call c) {
        JsonObject u = byEmail(c.str("email"));
        if (u == null) throw new Fail(400, "This email does not exist.");
        String email = u.get("email").getAsString().toLowerCase(Locale.ROOT);
        String old = outbox.get(email);
        if (old != null) codes.remove(old);
        String code = random(12);
        codes.put(code, id(u));
        outbox.put(email, code);
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    JsonObject resetPassword(Call c) {
        String code = c.str("code");
        String password = c.str("password");
        String userId = code == null ? null : codes.get(code);
        if (userId == null || password == null || password.isEmpty() || !password.equals(c.str("passwordConfirmation"))) {
            throw new Fail(400, "Incorrect code provided.");
        }
        codes.remove(code);
        passwords.put(userId, password);
        return login(users.get(userId), "Password changed.");
    }

    JsonObject me(Call c) {
        return users.get(authorized(c, null)).deepCopy();
    }

    JsonObject update(Call c, String userId) {
        JsonObject u = users.get(authorized(c, userId));
        String email = c.str("email");
        if (email != null && !email.isBlank()) {
            JsonObject other = byEmail(email);
            if (!email.contains("@")) throw new Fail(400, "Email is invalid.");
            if (other != null && other != u) throw new Fail(400, "Email is already taken.");
            u.addProperty("email", email.trim());
        }
        String password = c.str("password");
        if (password != null && !password.isEmpty()) passwords.put(id(u), password);
        applyProfile(u, c);
        return u.deepCopy();
    }

    JsonObject like(Call c, String userId, Integer recipe) {
        JsonObject u = users.get(authorized(c, userId));
        if (recipe == null) throw new Fail(400, "A recipe id is required.");
        if (!catalog.has(recipe)) throw new Fail(404, "Recipe not found.");
        JsonArray liked = u.getAsJsonArray("likedRecipes");
        boolean present = false;
        for (JsonElement e : liked) present |= e.getAsInt() == recipe;
        if (!present) liked.add(recipe);
        return u.deepCopy();
    }

    JsonObject unlike(Call c, String userId, Integer recipe) {
        JsonObject u = users.get(authorized(c, userId));
        JsonArray kept = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("likedRecipes")) {
            if (recipe == null || e.getAsInt() != recipe) kept.add(e);
        }
        u.add("likedRecipes", kept);
        return u.deepCopy();
    }

    /** The user id behind the bearer token; it must equal wantedId when that is given. */
    private String authorized(Call c, String wantedId) {
        String header = c.auth == null ? "" : c.auth.trim();
        String token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : "";
        String userId = tokens.get(token);
        // 403, not 401: the JVM's HttpURLConnection drops a 401's body when the request sent one
        // (streaming mode), so the app could not read the message.
        if (userId == null || (wantedId != null && !wantedId.equals(userId))) throw new Fail(403, "Invalid token.");
        return userId;
    }

    private void applyProfile(JsonObject u, Call c) {
        if (c.get("name") != null) u.addProperty("name", c.str("name"));
        if (c.get("marketing") != null) u.addProperty("marketing", c.bool("marketing"));
        if (c.get("shareAnalyticsData") != null) u.addProperty("shareAnalyticsData", c.bool("shareAnalyticsData"));
        for (String list : new String[] {"dietary", "products"}) {
            JsonArray given = c.array(list);
            if (given == null) continue;
            JsonArray clean = new JsonArray();
            for (JsonElement e : given) {
                JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                Integer fid = Backend.toInt(f.get("id"));
                if (fid == null) throw new Fail(400, list + " must be a list of {id, name}.");
                clean.add(Catalog.filter(fid, f.has("name") && !f.get("name").isJsonNull() ? f.get("name").getAsString() : ""));
            }
            u.add(list, clean);
        }
    }

    private JsonObject login(JsonObject u, String message) {
        String token = random(24);
        tokens.put(token, id(u));
        JsonObject o = new JsonObject();
        o.addProperty("jwt", token);
        o.add("user", u.deepCopy());
        o.addProperty("message", message);
        return o;
    }

    private JsonObject byEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private static String id(JsonObject u) {
        return u.get("id").getAsString();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
