/*
 * Stand-in for the app's back-end API (search and suggestions, categories and verticals, item
 * detail and public user pages), part of ApiStubServer.
 */
package apistub;

import static apistub.AccountRoutes.ref;
import static apistub.ApiStubServer.found;
import static apistub.ApiStubServer.obj;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apistub.ApiStubServer.ApiError;
import apistub.ApiStubServer.Request;

/**
 * Routes of the search, the categories and the items; none needs a token. The search filters the active items of a
 * site by text, category (with its descendants), seller, brand, model, year and price ranges,
 * state and city, sorts and pages them, and reports the applied filters and, for the rest, the
 * values the matching items have with their counts.
 */
@SuppressWarnings("unchecked")
final class SearchRoutes {

    /** Home brand / model filter ids: "999<cat>-A<site>_<cat>_1" (brand) or "..._2" (model), <cat> without the site. */
    private static final Pattern MAKE_MODEL_ID = Pattern.compile("999(\\w+)-A([A-Z]+)_\\1_([12])");
    private static final Map<String, String> SORTS = new LinkedHashMap<String, String>();

    static {
        SORTS.put("relevance", "Más relevantes");
        SORTS.put("price_asc", "Menor precio");
        SORTS.put("price_desc", "Mayor precio");
    }

    /**
     * A filter other than category: the values ({id, name}) an item has for it and whether an item
     * matches a value id. A dependent facet (model, city) is offered once the one before it (brand,
     * state) is applied.
     */
    private record Facet(String id, String name, boolean dependent, Function<Map<String, Object>, List<Map<String, Object>>> values,
            BiPredicate<Map<String, Object>, String> matches) {
    }

    private SearchRoutes() {
    }

    static void register(ApiStubServer server) {
        server.route("GET", "/sites/{siteId}/search", SearchRoutes::search);
        server.route("GET", "/sites/{siteId}/autosuggest", SearchRoutes::suggest);
        server.route("GET", "/sites/{siteId}/categories", r -> {
            found(r.store().site(r.param("siteId")), "site");
            return AccountRoutes.refs(r.store().rootCategories(r.param("siteId")));
        });
        server.route("GET", "/categories/{id}", r -> category(r, found(r.store().category(r.param("id")), "category")));
        server.route("GET", "/sites/{siteId}/verticals/{vertical}", r -> {
            List<Map<String, Object>> roots = r.store().rootCategories(r.param("siteId"));
            if (!"MOT".equals(r.param("vertical")) || roots.isEmpty()) {
                throw new ApiError(404, "invalid_vertical", "vertical " + r.param("vertical") + " not found");
            }
            List<Map<String, Object>> top = r.store().children((String) roots.get(0).get("id"));
            List<Map<String, Object>> below = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> category : top) {
                below.addAll(r.store().children((String) category.get("id")));
            }
            return obj("id", r.param("vertical"), "top_categories", AccountRoutes.refs(top),
                    "children_categories", AccountRoutes.refs(below));
        });
        server.route("GET", "/items/{id}", r -> found(visibleItem(r.store(), r.param("id")), "item"));
        server.route("GET", "/items/{id}/descriptions", r ->
                found(visibleItem(r.store(), r.param("id")), "item").getOrDefault("descriptions", new ArrayList<Object>()));
        server.route("GET", "/items/{id}/additional_info", SearchRoutes::additionalInfo);
        server.route("GET", "/users/{id}", r -> {
            Map<String, Object> user = found(r.store().user(r.param("id")), "user");
            // This stub returns only four fields: id, nickname, site_id and a permalink built from
            // the stub's base url. The real public user view returns more fields.
            return obj("id", user.get("id"), "nickname", user.get("nickname"), "site_id", user.get("site_id"),
                    "permalink", r.baseUrl() + "/perfil/" + user.get("nickname"));
        });
    }

    /** The item unless it is unknown or deleted. */
    static Map<String, Object> visibleItem(ApiStubStore store, String itemId) {
        Map<String, Object> item = store.item(itemId);
        return item == null || "deleted".equals(item.get("status")) ? null : item;
    }

    /** The category with its path, children (with item counts) and settings. */
    static Object category(Request r, Map<String, Object> category) {
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> child : r.store().children((String) category.get("id"))) {
            Map<String, Object> view = ref(child);
            view.put("total_items_in_this_category", count(r.store(), (String) child.get("id")));
            children.add(view);
        }
        return obj("id", category.get("id"), "name", category.get("name"),
                "permalink", r.baseUrl() + "/listado/" + category.get("id"),
                "total_items_in_this_category", count(r.store(), (String) category.get("id")),
                "path_from_root", r.store().pathFromRoot((String) category.get("id")), "children_categories", children,
                "attribute_types", "attributes", "settings", settings(r.store(), category));
    }

    /** The category's settings: only a leaf takes listings, in its site's currency. */
    static Map<String, Object> settings(ApiStubStore store, Map<String, Object> category) {
        Map<String, Object> site = store.site((String) category.get("site_id"));
        // Unlike the real category API, which gives each category its own settings, this stub
        // returns the same fixed values for every category. The one exception is listing_allowed,
        // which is true only for a category with no children. For example, buying_allowed is
        // always false and max_pictures_per_item is always 6.
        return obj("adult_content", false, "buying_allowed", false, "buying_modes", Arrays.asList("classified"),
                "currencies", Arrays.asList(site.get("default_currency_id")), "item_conditions", Arrays.asList("new", "used"),
                "listing_allowed", store.children((String) category.get("id")).isEmpty(), "max_pictures_per_item", 6,
                "max_stock_per_item", 1, "price", "required", "seller_contact", "optional", "show_contact_information", true,
                "stock", "not_required", "shipping_modes", Arrays.asList("not_specified"), "tags", new ArrayList<Object>());
    }

    private static int count(ApiStubStore store, String categoryId) {
        return store.items(item -> "active".equals(item.get("status")) && store.inCategory(item, categoryId)).size();
    }

    /** See the class comment; query keys as SearchService.getRequestParams sends them. */
    private static Object search(Request r) {
        ApiStubStore store = r.store();
        String siteId = r.param("siteId");
        found(store.site(siteId), "site");
        Map<String, String> query = r.query;
        String categoryId = query.get("category") == null || query.get("category").isEmpty() ? null : query.get("category");
        Map<String, Object> category = categoryId == null ? null : store.category(categoryId);
        if (categoryId != null && (category == null || !siteId.equals(category.get("site_id")))) {
            throw new ApiError(404, "not_found", "category " + categoryId + " not found");
        }
        List<String> words = words(query.get("q"));
        String sellerId = query.get("seller_id");
        List<Map<String, Object>> matching = store.items(item -> siteId.equals(item.get("site_id"))
                && "active".equals(item.get("status")) && !item.get("id").equals(query.get("item_id"))
                && (sellerId == null || sellerId.equals(String.valueOf(((Map<String, Object>) item.get("seller")).get("id"))))
                && (categoryId == null || store.inCategory(item, categoryId))
                && normalize(item.get("title") + " " + ApiStubStore.attribute(item, "MARC") + " "
                        + ApiStubStore.attribute(item, "MODL")).containsAll(words));
        List<Facet> facets = facets(query, siteId, categoryId != null ? categoryId
                : (String) store.rootCategories(siteId).get(0).get("id"), matching);
        Map<Facet, String> applied = new LinkedHashMap<Facet, String>();
        for (Facet facet : facets) {
            String value = query.get(facet.id());
            if (value != null && !value.isEmpty()) {
                applied.put(facet, value);
            }
        }
        List<Map<String, Object>> base = new ArrayList<Map<String, Object>>(matching);
        matching.removeIf(item -> applied.entrySet().stream().anyMatch(e -> !e.getKey().matches().test(item, e.getValue())));

        List<Object> filters = new ArrayList<Object>();
        List<Object> available = new ArrayList<Object>();
        if (category != null) {
            Map<String, Object> value = ref(category);
            value.put("path_from_root", store.pathFromRoot(categoryId));
            filters.add(filter("category", "Categorías", Arrays.asList(value)));
        }
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> child : category != null ? store.children(categoryId) : store.rootCategories(siteId)) {
            int results = (int) matching.stream().filter(item -> store.inCategory(item, (String) child.get("id"))).count();
            if (results > 0) {
                Map<String, Object> value = ref(child);
                value.put("results", results);
                children.add(value);
            }
        }
        if (!children.isEmpty()) {
            available.add(filter("category", "Categorías", children));
        }
        for (int i = 0; i < facets.size(); i++) {
            Facet facet = facets.get(i);
            if (applied.containsKey(facet)) {
                String id = applied.get(facet);
                Map<String, Object> known = base.stream().flatMap(item -> facet.values().apply(item).stream())
                        .filter(value -> id.equals(value.get("id"))).findFirst().orElse(obj("name", id));
                filters.add(filter(facet.id(), facet.name(), Arrays.asList(obj("id", id, "name", known.get("name")))));
            } else if (!facet.dependent() || applied.containsKey(facets.get(i - 1))) {
                Map<Object, Map<String, Object>> values = new LinkedHashMap<Object, Map<String, Object>>();
                for (Map<String, Object> item : matching) {
                    for (Map<String, Object> value : facet.values().apply(item)) {
                        values.computeIfAbsent(value.get("id"), id -> obj("id", id, "name", value.get("name"), "results", 0))
                                .merge("results", 1, (a, b) -> (Integer) a + (Integer) b);
                    }
                }
                if (!values.isEmpty()) {
                    List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(values.values());
                    Comparator<Map<String, Object>> byName = Comparator.comparing(value -> String.valueOf(value.get("name")));
                    Comparator<Map<String, Object>> byLowerBound = Comparator.comparingDouble(value -> ((String) value.get("id"))
                            .startsWith("*") ? -1 : Double.parseDouble(((String) value.get("id")).split("-")[0]));
                    sorted.sort(facet.id().equals("price") ? byLowerBound : facet.id().equals("years") ? byName.reversed() : byName);
                    available.add(filter(facet.id(), facet.name(), sorted));
                }
            }
        }

        String sort = SORTS.containsKey(query.get("sort")) ? query.get("sort") : "relevance";
        if (!sort.equals("relevance")) {
            matching.sort(Comparator.comparing(item -> price(item) * (sort.equals("price_asc") ? 1 : -1)));
        }
        List<Object> otherSorts = new ArrayList<Object>();
        for (String id : SORTS.keySet()) {
            if (!id.equals(sort)) {
                otherSorts.add(obj("id", id, "name", SORTS.get(id)));
            }
        }
        Map<String, Object> page = ApiStubStore.page(matching, r.intQuery("offset", 0), r.intQuery("limit", 50));
        Map<String, Object> response = obj("query", query.get("q"));
        response.putAll(page);
        response.putAll(obj("filters", filters, "available_filters", available, "sort", obj("id", sort, "name", SORTS.get(sort)),
                "available_sorts", otherSorts));
        return response;
    }

    /**
     * The filters besides category: brand and model (by the home's ids for the searched category,
     * or the ids the request used), years (newest first), price ranges (bounds from the matching
     * items' prices), state and city.
     */
    private static List<Facet> facets(Map<String, String> query, String siteId, String categoryId, List<Map<String, Object>> items) {
        String cat = categoryId.substring(3);
        String[] ids = {"999" + cat + "-A" + siteId + "_" + cat + "_1", "999" + cat + "-A" + siteId + "_" + cat + "_2"};
        for (String key : query.keySet()) {
            Matcher m = MAKE_MODEL_ID.matcher(key);
            if (m.matches()) {
                ids[Integer.parseInt(m.group(3)) - 1] = key;
            }
        }
        List<Facet> facets = new ArrayList<Facet>();
        facets.add(attributeFacet(ids[0], "Marca", false, "MARC"));
        facets.add(attributeFacet(ids[1], "Modelo", true, "MODL"));
        facets.add(new Facet("years", "Año", false, item -> {
            String year = ApiStubStore.attribute(item, "YEAR");
            return year == null ? new ArrayList<Map<String, Object>>() : Arrays.asList(obj("id", year + "-" + year, "name", year));
        }, (item, range) -> ApiStubStore.attribute(item, "YEAR") != null
                && inRange(Double.parseDouble(ApiStubStore.attribute(item, "YEAR")), range)));
        List<Double> prices = new ArrayList<Double>();
        items.forEach(item -> prices.add(price(item)));
        prices.sort(null);
        Set<Long> bounds = new TreeSet<Long>();
        for (int third = 1; third <= 2 && prices.size() > 1; third++) {
            long bound = new BigDecimal(prices.get(prices.size() * third / 3)).round(new MathContext(2)).longValue();
            if (bound < prices.get(prices.size() - 1)) {
                bounds.add(bound);
            }
        }
        List<String> ranges = new ArrayList<String>();
        String from = "*";
        for (long bound : bounds) {
            ranges.add(from + "-" + bound + ".0");
            from = bound + ".0";
        }
        ranges.add(from + "-*");
        facets.add(new Facet("price", "Precio", false, item -> {
            String range = ranges.stream().filter(each -> inRange(price(item), each)).findFirst().get();
            String[] ends = range.replace(".0", "").split("-");
            return ranges.size() < 2 ? new ArrayList<Map<String, Object>>() : Arrays.asList(obj("id", range, "name",
                    ends[0].equals("*") ? "Hasta $" + ends[1] : ends[1].equals("*") ? "Más de $" + ends[0] : "$" + ends[0] + " a $" + ends[1]));
        }, (item, range) -> inRange(price(item), range)));
        facets.add(locationFacet("state", "Ubicación", false));
        facets.add(locationFacet("city", "Ciudad", true));
        return facets;
    }

    private static Facet attributeFacet(String id, String name, boolean dependent, String suffix) {
        return new Facet(id, name, dependent, item -> {
            List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> attribute : (List<Map<String, Object>>) item.get("attributes")) {
                if (((String) attribute.get("id")).endsWith(suffix) && attribute.get("value_id") != null) {
                    values.add(obj("id", attribute.get("value_id"), "name", attribute.get("value_name")));
                }
            }
            return values;
        }, (item, valueId) -> ((List<Map<String, Object>>) item.get("attributes")).stream()
                .anyMatch(attribute -> ((String) attribute.get("id")).endsWith(suffix) && valueId.equals(attribute.get("value_id"))));
    }

    private static Facet locationFacet(String level, String name, boolean dependent) {
        Function<Map<String, Object>, Map<String, Object>> place = item -> item.get("location") == null ? null
                : (Map<String, Object>) ((Map<String, Object>) item.get("location")).get(level);
        return new Facet(level, name, dependent, item -> place.apply(item) == null || place.apply(item).get("id") == null
                ? new ArrayList<Map<String, Object>>() : Arrays.asList(ref(place.apply(item))),
                (item, id) -> place.apply(item) != null && id.equals(place.apply(item).get("id")));
    }

    /** Whether the value lies in "from-to" (ends included; "*" for an open end). */
    private static boolean inRange(double value, String range) {
        String[] ends = range.split("-", 2);
        try {
            return ends.length == 2 && (ends[0].equals("*") || value >= Double.parseDouble(ends[0]))
                    && (ends[1].equals("*") || value <= Double.parseDouble(ends[1]));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad_request", "invalid range: " + range);
        }
    }

    private static double price(Map<String, Object> item) {
        return ((Number) item.get("price")).doubleValue();
    }

    private static Map<String, Object> filter(String id, String name, List<?> values) {
        return obj("id", id, "name", name, "type", "text", "values", values);
    }

    /** Lower case, accents dropped, split on anything but letters and digits. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<String>(Arrays.asList(Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.removeIf(String::isEmpty);
        return words;
    }

    private static Set<String> normalize(String text) {
        return new LinkedHashSet<String>(words(text));
    }

    /** Up to 6 item titles or category names of the site holding every word typed, the last one as a prefix. */
    private static Object suggest(Request r) {
        List<String> typed = words(r.query.get("q"));
        Set<String> suggestions = new LinkedHashSet<String>();
        List<String> candidates = new ArrayList<String>();
        r.store().items(item -> r.param("siteId").equals(item.get("site_id")) && "active".equals(item.get("status")))
                .forEach(item -> candidates.add((String) item.get("title")));
        for (Map<String, Object> category : r.store().categories(r.param("siteId"))) {
            candidates.add((String) category.get("name"));
        }
        for (String candidate : candidates) {
            List<String> words = words(candidate);
            if (!typed.isEmpty() && words.containsAll(typed.subList(0, typed.size() - 1))
                    && words.stream().anyMatch(word -> word.startsWith(typed.get(typed.size() - 1))) && suggestions.size() < 6) {
                suggestions.add(candidate.toLowerCase());
            }
        }
        List<Object> queries = new ArrayList<Object>();
        suggestions.forEach(suggestion -> queries.add(obj("q", suggestion)));
        return obj("q", r.query.get("q"), "suggested_queries", queries);
    }

    /** Other active items of the seller (up to 4) and, as ads, active items of the same category from others (up to 2). */
    private static Object additionalInfo(Request r) {
        Map<String, Object> item = found(visibleItem(r.store(), r.param("id")), "item");
        Object sellerId = ((Map<String, Object>) item.get("seller")).get("id");
        List<Map<String, Object>> others = r.store().items(other -> "active".equals(other.get("status"))
                && !other.get("id").equals(item.get("id")) && sellerId.equals(((Map<String, Object>) other.get("seller")).get("id")));
        List<Object> ads = new ArrayList<Object>();
        for (Map<String, Object> ad : r.store().items(other -> "active".equals(other.get("status"))
                && item.get("category_id").equals(other.get("category_id")) && !sellerId.equals(((Map<String, Object>) other.get("seller")).get("id")))) {
            if (ads.size() < 2) {
                ads.add(obj("click_url", ad.get("permalink"), "item", ad));
            }
        }
        return obj("seller_items", obj("items", others.subList(0, Math.min(4, others.size())), "there_are_more", others.size() > 4),
                "advertising", obj("product_ads", ads));
    }
}
