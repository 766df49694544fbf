// Stand-in backend for tests and the start command: the recipe side (filters, featured products,
// home lists, recipe search/sort/paging, related recipes, like counts) computed from the seed data.
package backend;

import backend.Backend.Call;
import backend.Backend.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
    /** Request list -> recipe field in data.json. */
    private static final String[][] GROUPS = {
        {"suitable_products", "products"}, {"dishes_and_diet", "diets"},
        {"key_ingredient", "key_ingredients"}, {"inspire_me", "inspirations"}};
    private static final String[] RECIPE_FIELDS = {"id", "title", "thumbnail_square", "thumbnail", "image",
        "likes", "introduction", "prep_time", "cook_time", "serves", "has_video", "ingredients_content",
        "suitable_products", "steps", "video", "share_url"};
    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*(h|m)", Pattern.CASE_INSENSITIVE);

    private final JsonObject data;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> recipes = new LinkedHashMap<>();

    Catalog(JsonObject data) {
        this.data = data;
        for (JsonElement p : data.getAsJsonArray("products")) products.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject());
        for (JsonElement r : data.getAsJsonArray("recipes")) recipes.put(r.getAsJsonObject().get("id").getAsInt(), r.getAsJsonObject());
    }

    boolean has(int recipeId) {
        return recipes.containsKey(recipeId);
    }

    JsonObject filters() {
        JsonObject f = data.getAsJsonObject("filters").deepCopy();
        JsonArray prods = new JsonArray();
        for (JsonObject p : products.values()) prods.add(filter(p.get("id").getAsInt(), p.get("name").getAsString()));
        f.add("products", prods);
        return f;
    }

    static JsonObject filter(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    JsonObject featuredProducts() {
        JsonArray list = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("featured_products")) list.add(products.get(id.getAsInt()).deepCopy());
        JsonObject o = new JsonObject();
        o.add("products", list);
        return o;
    }

    JsonObject byUrl(Call c) {
        String wanted = pagePath(c.str("url"));
        for (JsonObject r : recipes.values()) {
            if (!wanted.isEmpty() && wanted.equals(pagePath(r.get("share_url").getAsString()))) {
                JsonObject o = new JsonObject();
                o.add("recipe", out(r));
                return o;
            }
        }
        throw new Fail(404, "No recipe found for this url.");
    }

    /** The page path of a URL, lower case, without scheme, host, query or trailing slash. */
    private static String pagePath(String url) {
        String s = url == null ? "" : url.trim().toLowerCase(Locale.ROOT).replaceFirst("^[a-z]+://[^/]*", "");
        s = s.replaceFirst("[?#].*$", "");
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    JsonObject home(Call c) {
        JsonObject home = data.getAsJsonObject("home");
        String time = c.str("time_of_day");
        if (time == null) {
            int h = LocalTime.now().getHour();
            time = h < 12 ? "MORNING" : h < 17 ? "AFTERNOON" : "EVENING";
        }
        JsonElement seasonal = home.getAsJsonObject("seasonal").get(time.toUpperCase(Locale.ROOT));
        if (seasonal == null) throw new Fail(400, "Unknown time_of_day: " + time + ".");
        List<JsonObject> base = matching(c, 2, null);
        List<JsonObject> featured = base.stream().filter(r -> r.has("featured") && r.get("featured").getAsBoolean())
            .sorted(order("time", "DESC")).toList();
        List<JsonObject> liked = base.stream().sorted(order("likes", null))
            .limit(home.get("most_liked_count").getAsInt()).toList();
        JsonObject o = new JsonObject();
        o.add("featured_recipes", outAll(featured));
        o.add("most_liked", outAll(liked));
        o.add("seasonal_list", inspirationList(seasonal.getAsInt(), base));
        o.add("inspiration_list", inspirationList(home.get("inspiration").getAsInt(), base));
        return o;
    }

    private JsonObject inspirationList(int id, List<JsonObject> base) {
        JsonObject o = null;
        for (JsonElement f : data.getAsJsonObject("filters").getAsJsonArray("inspirations")) {
            if (f.getAsJsonObject().get("id").getAsInt() == id) o = f.getAsJsonObject().deepCopy();
        }
        o.add("recipes", outAll(base.stream().filter(r -> tagged(r, "inspirations", List.of(id)))
            .sorted(order("likes", null)).toList()));
        return o;
    }

    JsonObject recipes(Call c) {
        List<Integer> only = c.ids("recipe_ids");
        List<JsonObject> list = matching(c, GROUPS.length, only == null || only.isEmpty() ? null : only);
        list.sort(order(c.str("order_by"), c.str("order")));
        return page(list, c.num("page"), c.num("per_page"));
    }

    JsonObject related(Call c) {
        Integer id = c.num("id");
        JsonObject me = id == null ? null : recipes.get(id);
        if (me == null) throw new Fail(404, "Recipe not found.");
        List<JsonObject> list = recipes.values().stream()
            .filter(r -> r != me && (tagged(r, "inspirations", ids(me, "inspirations")) || tagged(r, "key_ingredients", ids(me, "key_ingredients"))))
            .sorted(order("likes", null)).toList();
        return page(list, c.num("page"), c.num("per_page"));
    }

    int updateLikes(Call c) {
        Integer id = c.num("recipe");
        JsonObject r = id == null ? null : recipes.get(id);
        if (r == null) throw new Fail(404, "Recipe not found.");
        String method = String.valueOf(c.str("method")).toLowerCase(Locale.ROOT);
        int likes = r.get("likes").getAsInt();
        if (method.equals("add")) likes++;
        else if (method.equals("subtract")) likes = Math.max(0, likes - 1);
        else throw new Fail(400, "Unknown method: " + c.str("method") + ".");
        r.addProperty("likes", likes);
        return likes;
    }

    /** Recipes passing search, recipe_ids and the first `groups` filter groups of the request. */
    private List<JsonObject> matching(Call c, int groups, List<Integer> only) {
        String search = c.str("search");
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recipes.values()) {
            boolean ok = only == null || only.contains(r.get("id").getAsInt());
            if (groups == GROUPS.length && !needle.isEmpty()) {
                String text = (r.get("title").getAsString() + "\n" + r.get("introduction").getAsString() + "\n"
                    + r.get("ingredients_content").getAsString()).toLowerCase(Locale.ROOT);
                ok &= text.contains(needle);
            }
            for (int g = 0; g < groups && ok; g++) {
                List<Integer> wanted = c.ids(GROUPS[g][0]);
                ok = wanted == null || wanted.isEmpty() || tagged(r, GROUPS[g][1], wanted);
            }
            if (ok) out.add(r);
        }
        return out;
    }

    private static List<Integer> ids(JsonObject r, String field) {
        List<Integer> out = new ArrayList<>();
        if (r.has(field)) r.getAsJsonArray(field).forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private static boolean tagged(JsonObject r, String field, List<Integer> any) {
        return ids(r, field).stream().anyMatch(any::contains);
    }

    /** likes (most first), time (date), title, prep_time (minutes, empty last); ties by id. */
    private static Comparator<JsonObject> order(String by, String order) {
        boolean desc = order != null && order.equalsIgnoreCase("DESC");
        boolean asc = order != null && order.equalsIgnoreCase("ASC");
        Comparator<JsonObject> cmp;
        String field = by == null ? "likes" : by;
        if (field.equals("likes") || field.equals("time")) {
            cmp = field.equals("likes") ? Comparator.comparingInt(r -> r.get("likes").getAsInt())
                : Comparator.comparing(r -> r.get("date").getAsString());
            if (!asc) cmp = cmp.reversed();
        } else if (field.equals("title")) {
            cmp = Comparator.comparing(r -> r.get("title").getAsString().toLowerCase(Locale.ROOT));
            if (desc) cmp = cmp.reversed();
        } else if (field.equals("prep_time")) {
            Comparator<Integer> byMinutes = desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
            cmp = Comparator.comparing(r -> minutes(r.get("prep_time").getAsString()), Comparator.nullsLast(byMinutes));
        } else {
            throw new Fail(400, "Unknown order_by: " + by + ".");
        }
        return cmp.thenComparingInt(r -> r.get("id").getAsInt());
    }

    /** "15 mins" -> 15, "1 hr 10 mins" -> 70, "" -> null. */
    static Integer minutes(String text) {
        Matcher m = DURATION.matcher(text);
        Integer total = null;
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            total = (total == null ? 0 : total) + (m.group(2).equalsIgnoreCase("h") ? n * 60 : n);
        }
        return total;
    }

    private JsonObject page(List<JsonObject> list, Integer page, Integer perPage) {
        int per = perPage == null || perPage < 1 ? 10 : perPage;
        int current = page == null || page < 1 ? 1 : page;
        int count = list.size();
        int max = Math.max(1, (count + per - 1) / per);
        int from = (int) Math.min(count, (long) (current - 1) * per);
        JsonObject o = new JsonObject();
        o.add("recipes", outAll(list.subList(from, Math.min(count, from + per))));
        o.addProperty("count", count);
        o.addProperty("currentPage", current);
        o.addProperty("maxPage", max);
        o.addProperty("nextPage", current < max ? current + 1 : null);
        o.addProperty("isLastPage", current >= max);
        return o;
    }

    private JsonArray outAll(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(r -> a.add(out(r)));
        return a;
    }

    /** A recipe as the app reads it: its fields only, products expanded, likes as a string. */
    private JsonObject out(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String f : RECIPE_FIELDS) {
            if (f.equals("suitable_products")) {
                JsonArray ps = new JsonArray();
                for (int id : ids(r, "products")) ps.add(products.get(id).deepCopy());
                o.add(f, ps);
            } else if (f.equals("likes")) {
                o.addProperty(f, r.get("likes").getAsString());
            } else if (f.equals("has_video")) {
                o.addProperty(f, r.has("video") && r.get("video").isJsonObject());
            } else {
                o.add(f, r.has(f) ? r.get(f).deepCopy() : null);
            }
        }
        return o;
    }
}
