/*
 * Stand-in for the app's back-end API (the sell flow: category prediction, attributes, the motors
 * catalog, listing options, picture upload, listing and modifying items; and the seller's
 * listings: search, relist, upgrade, pay, free listings), part of ApiStubServer.
 */
package apistub;

import static apistub.AccountRoutes.ref;
import static apistub.ApiStubServer.found;
import static apistub.ApiStubServer.obj;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import apistub.ApiStubServer.ApiError;
import apistub.ApiStubServer.Reply;
import apistub.ApiStubServer.Request;

/**
 * Routes of the sell flow and of the seller's listings. Listing with a listing type that has a fee answers 402 with
 * the item waiting for payment ("payment_required", shown as pending); a paid upgrade answers 402
 * with the listing type and its payment url. Motors attribute ids take the prefix of the
 * category's top ancestor below the root (e.g. MLA1100-MARC), value ids add a code of the value.
 */
@SuppressWarnings("unchecked")
final class SellRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private SellRoutes() {
    }

    static void register(ApiStubServer server) {
        server.route("GET", "/sites/{siteId}/categories/search", SellRoutes::predictCategory);
        server.route("GET", "/categories/{id}/attributes", r -> attributes(r.store(),
                (String) found(r.store().category(r.param("id")), "category").get("id"), Map.of()));
        server.route("GET", "/catalogs/{modelId}/years", r -> {
            // A category without a catalog model has no years.
            found(r.store().category(r.param("modelId")), "category");
            Map<String, Object> model = r.store().catalog().stream().filter(each -> each.get("category_id").equals(r.param("modelId")))
                    .findFirst().orElse(obj("years", obj()));
            List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
            for (String year : ((Map<String, Object>) model.get("years")).keySet()) {
                years.add(0, value(r.store(), r.param("modelId"), "YEAR", year));
            }
            return attribute(r.store(), r.param("modelId"), "YEAR", years);
        });
        server.route("GET", "/catalogs/{modelId}/years/{year}/versions", r -> attribute(r.store(), r.param("modelId"), "VERS",
                versions(r, model(r))));
        server.route("GET", "/catalogs/{modelId}/years/{year}/versions/{versionId}", r -> {
            Map<String, Object> model = model(r);
            Map<String, Object> version = found(versions(r, model).stream()
                    .filter(each -> each.get("id").equals(r.param("versionId"))).findFirst().orElse(null), "version");
            return attributes(r.store(), r.param("modelId"), Map.of("MARC", (String) model.get("brand"),
                    "MODL", (String) model.get("model"), "YEAR", r.param("year"), "VERS", (String) version.get("name")));
        });
        server.route("GET", "/users/me/listing_options", r -> {
            Map<String, Object> user = r.user();
            Map<String, Object> category = found(r.store().category(r.query.get("category_id")), "category");
            List<Object> types = new ArrayList<Object>();
            for (Map<String, Object> type : r.store().listingTypes()) {
                Map<String, Object> view = listingType(r.store(), type, category, user);
                if (!(type.get("max_active") != null && ("true".equals(r.query.get("filter_free"))
                        || (Integer) view.get("remaining_listings") <= 0))) {
                    types.add(view);
                }
            }
            return obj("listing_types", types, "listing_types_not_available_for_credit", new ArrayList<Object>());
        });
        server.route("POST", "/pictures", SellRoutes::uploadPicture);
        server.route("POST", "/items", SellRoutes::listItem);
        server.route("PUT", "/items/{id}", SellRoutes::modifyItem);
        server.route("GET", "/users/me/items/search", SellRoutes::myListings);
        server.route("GET", "/users/me/items/fullinfosearch", r -> obj("listings", myListings(r)));
        server.route("GET", "/users/me/items/free_listings", r -> r.store().items(item -> isOwn(item, r.user())
                && "free".equals(item.get("listing_type_id")) && !"deleted".equals(item.get("status"))));
        server.route("GET", "/items/{id}/relist_conditions", r -> conditions(r, closedItem(r), true));
        server.route("POST", "/items/{id}/relist", SellRoutes::relist);
        server.route("GET", "/items/{id}/upgrade_conditions", r -> conditions(r, activeItem(r), false));
        server.route("POST", "/items/{id}/upgrade", SellRoutes::upgrade);
        server.route("POST", "/items/{id}/pay", r -> {
            Map<String, Object> item = ownItem(r);
            if (!"payment_required".equals(item.get("status")) && item.get("pending_listing_type_id") == null) {
                throw new ApiError(400, "nothing_to_pay", "item " + item.get("id") + " has nothing to pay");
            }
            return obj("payment_preference_url", paymentUrl(r, item));
        });
    }

    /* Category prediction, attributes, catalog */

    /**
     * The categories below category_id (or the site's motors root) whose names all appear in
     * the title, deepest first; the deepest leaf among them is the detected leaf. A leaf searched
     * with no match is its own detected leaf; otherwise no match is {"error": "not_found"}.
     */
    private static Object predictCategory(Request r) {
        ApiStubStore store = r.store();
        String rootId = r.query.get("category_id");
        if (rootId == null) {
            if (!"motors".equals(r.query.get("vertical")) || store.rootCategories(r.param("siteId")).isEmpty()) {
                throw new ApiError(400, "invalid_vertical", "unknown vertical " + r.query.get("vertical"));
            }
            rootId = (String) store.rootCategories(r.param("siteId")).get(0).get("id");
        }
        String searched = (String) found(store.category(rootId), "category").get("id");
        List<String> title = SearchRoutes.words(r.query.get("title"));
        List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
        Map<String, Object> leaf = null;
        for (Map<String, Object> category : store.categories(r.param("siteId"))) {
            String id = (String) category.get("id");
            if (!id.equals(searched) && store.pathFromRoot(id).stream().anyMatch(step -> step.get("id").equals(searched))
                    && title.containsAll(SearchRoutes.words((String) category.get("name")))) {
                Map<String, Object> node = node(store, category);
                nodes.add(node);
                if (store.children(id).isEmpty() && (leaf == null || store.pathFromRoot(id).size()
                        > ((List<?>) leaf.get("path_from_root")).size())) {
                    leaf = node;
                }
            }
        }
        if (nodes.isEmpty() && store.children(searched).isEmpty()) {
            leaf = node(store, store.category(searched));
        } else if (nodes.isEmpty()) {
            throw new ApiError(404, "not_found", "no category found for the title");
        }
        nodes.sort((a, b) -> ((List<?>) b.get("path_from_root")).size() - ((List<?>) a.get("path_from_root")).size());
        return obj("detected_leaf", leaf, "probable_nodes", nodes, "settings", obj("options", new ArrayList<Object>()));
    }

    /** A predicted category: {id, name, path_from_root, settings}. */
    private static Map<String, Object> node(ApiStubStore store, Map<String, Object> category) {
        return obj("id", category.get("id"), "name", category.get("name"),
                "path_from_root", store.pathFromRoot((String) category.get("id")), "settings", SearchRoutes.settings(store, category));
    }

    /**
     * The motors attributes of the category (values from the catalog models below it and
     * its items); those in fixedValues (id suffix to value name) go to "fixed" with only that value.
     */
    private static Map<String, Object> attributes(ApiStubStore store, String categoryId, Map<String, String> fixedValues) {
        List<Object> required = new ArrayList<Object>();
        List<Object> optional = new ArrayList<Object>();
        List<Object> fixed = new ArrayList<Object>();
        List<Map<String, Object>> models = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> model : store.catalog()) {
            if (store.pathFromRoot((String) model.get("category_id")).stream().anyMatch(step -> step.get("id").equals(categoryId))) {
                models.add(model);
            }
        }
        List<Map<String, Object>> items = store.items(item -> store.inCategory(item, categoryId));
        for (Map<String, Object> template : store.categoryAttributes()) {
            String suffix = (String) template.get("suffix");
            Map<String, Map<String, Object>> values = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> model : models) {
                for (Map.Entry<String, Object> year : ((Map<String, Object>) model.get("years")).entrySet()) {
                    List<String> names = suffix.equals("MARC") ? Arrays.asList((String) model.get("brand"))
                            : suffix.equals("MODL") ? Arrays.asList((String) model.get("model"))
                            : suffix.equals("VERS") ? (List<String>) year.getValue() : Collections.<String>emptyList();
                    names.forEach(name -> values.put(name, value(store, categoryId, suffix, name)));
                }
            }
            for (Map<String, Object> item : items) {
                for (Map<String, Object> attribute : (List<Map<String, Object>>) item.get("attributes")) {
                    if (((String) attribute.get("id")).endsWith("-" + suffix) && attribute.get("value_id") != null
                            && !suffix.equals("YEAR")) {
                        values.put((String) attribute.get("value_name"),
                                obj("id", attribute.get("value_id"), "name", attribute.get("value_name")));
                    }
                }
            }
            for (int year = Year.now().getValue() + 1; suffix.equals("YEAR") && year >= 1990; year--) {
                values.put(String.valueOf(year), value(store, categoryId, suffix, String.valueOf(year)));
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(values.values());
            if (fixedValues.containsKey(suffix)) {
                list = Arrays.asList(value(store, categoryId, suffix, fixedValues.get(suffix)));
            }
            Map<String, Object> attribute = attribute(store, categoryId, suffix, list);
            if ("list".equals(attribute.get("value_type")) && list.isEmpty()) {
                attribute.put("value_type", "string");
                attribute.remove("values");
            }
            (fixedValues.containsKey(suffix) ? fixed
                    : Boolean.TRUE.equals(template.get("required")) ? required : optional).add(attribute);
        }
        return obj("required", required, "optional", optional, "fixed", fixed,
                "contact_info_attributes", new ArrayList<Object>(), "settings", obj("show_title", true));
    }

    /** The attribute of the category with the id suffix (MARC, MODL, YEAR, VERS, KMTS) and these values. */
    private static Map<String, Object> attribute(ApiStubStore store, String categoryId, String suffix, List<Map<String, Object>> values) {
        Map<String, Object> template = store.categoryAttributes().stream()
                .filter(each -> suffix.equals(each.get("suffix"))).findFirst().get();
        return obj("id", prefix(store, categoryId) + "-" + suffix, "name", template.get("name"),
                "value_type", template.get("value_type"), "value_max_length", 255, "attribute_group_id", "FIND", "attribute_group_name", "Ficha técnica",
                "tags", obj("required", template.get("required")), "values", values);
    }

    /** {id, name} of a value of a motors attribute, e.g. MLA1100-MARC-TOY for Toyota or MLA1100-YEAR-2015. */
    private static Map<String, Object> value(ApiStubStore store, String categoryId, String suffix, String name) {
        String code = Normalizer.normalize(name, Normalizer.Form.NFD).toUpperCase().replaceAll("[^A-Z0-9]", "");
        return obj("id", prefix(store, categoryId) + "-" + suffix + "-"
                + (suffix.equals("MARC") || suffix.equals("MODL") ? code.substring(0, Math.min(3, code.length())) : code), "name", name);
    }

    /** The id of the category's ancestor just below the root (itself at the top), prefix of its attribute ids. */
    private static String prefix(ApiStubStore store, String categoryId) {
        List<Map<String, Object>> path = store.pathFromRoot(categoryId);
        return (String) path.get(Math.min(1, path.size() - 1)).get("id");
    }

    private static Map<String, Object> model(Request r) {
        return found(r.store().catalog().stream().filter(model -> model.get("category_id").equals(r.param("modelId")))
                .findFirst().orElse(null), "catalog model");
    }

    /** The version values of the model in the year of the path (none for a year not in the catalog). */
    private static List<Map<String, Object>> versions(Request r, Map<String, Object> model) {
        List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>();
        for (String name : ((Map<String, List<String>>) model.get("years")).getOrDefault(r.param("year"), Collections.<String>emptyList())) {
            versions.add(value(r.store(), r.param("modelId"), "VERS", name));
        }
        return versions;
    }

    /* Listing types, pictures, listing and modifying */

    /** A listing type for the user in the category's site currency; remaining_listings counts down for limited (free) types. */
    private static Map<String, Object> listingType(ApiStubStore store, Map<String, Object> type, Map<String, Object> category,
            Map<String, Object> user) {
        int fee = ((Number) type.get("listing_fee_amount")).intValue();
        Integer max = (Integer) type.get("max_active");
        int remaining = max == null ? 9999 : max - store.items(item -> isOwn(item, user)
                && type.get("listing_type_id").equals(item.get("listing_type_id"))
                && Arrays.asList("active", "paused", "payment_required").contains(item.get("status"))).size();
        return obj("listing_type_id", type.get("listing_type_id"), "listing_type_name", type.get("listing_type_name"),
                "currency_id", store.site((String) category.get("site_id")).get("default_currency_id"),
                "listing_fee_amount", fee, "sale_fee_amount", 0, "has_to_pay", fee > 0, "accept_no_rate", false,
                "free_relist", fee == 0, "free_relist_allowed", fee == 0, "listing_exposure", type.get("listing_exposure"),
                "max_stock_per_item", 1, "requires_picture", false, "remaining_listings", remaining, "mode", "normal",
                "duration_days", obj("classified", type.get("duration_days")), "listing_type_features", obj());
    }

    /** Multipart with a part named "file"; the picture is then served at its url. */
    private static Object uploadPicture(Request r) {
        r.user();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = body.contains("\r\n") ? body.substring(0, body.indexOf("\r\n")) : "";
        for (String part : delimiter.startsWith("--") ? body.split(Pattern.quote(delimiter)) : new String[0]) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).matches("(?is).*content-disposition:[^\\r\\n]*name=\"file\".*")
                    && part.length() > headersEnd + 6) {
                String id = r.store().addPicture(part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                String url = r.baseUrl() + "/images/" + id + ".jpg";
                return new Reply(201, obj("id", id, "variations", Arrays.asList(obj("size", "500x500", "url", url),
                        obj("size", "90x90", "url", url))));
            }
        }
        throw new ApiError(400, "bad_request", "a multipart part named file is required");
    }

    /** Lists an ItemToList body for the user (a motors body without title is titled from its attributes); 402 (item "payment_required") when the listing type has a fee. */
    private static Object listItem(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> body = r.json(Map.class);
        Map<String, Object> category = r.store().category((String) body.get("category_id"));
        Map<String, String> causes = new LinkedHashMap<String, String>();
        if (category == null || !category.get("site_id").equals(user.get("site_id"))) {
            causes.put("category_id", "invalid");
        }
        List<String> names = new ArrayList<String>();
        for (String suffix : new String[] {"MARC", "MODL", "VERS"}) {
            for (Map<String, Object> given : (List<Map<String, Object>>) body.getOrDefault("attributes", new ArrayList<Object>())) {
                if (String.valueOf(given.get("id")).endsWith("-" + suffix) && given.get("value_name") != null) {
                    names.add((String) given.get("value_name"));
                }
            }
        }
        // The motors flow sends no title: the brand, model and version given make it.
        if (AuthRoutes.isBlank((String) body.get("title"))) {
            body.put("title", String.join(" ", names));
        }
        if (AuthRoutes.isBlank((String) body.get("title"))) {
            causes.put("title", "required");
        }
        Map<String, Object> type = r.store().listingType((String) body.get("listing_type_id"));
        if (type == null || category != null && (Integer) listingType(r.store(), type, category, user).get("remaining_listings") <= 0) {
            causes.put("listing_type_id", "unavailable");
        }
        String currency = (String) r.store().site((String) user.get("site_id")).get("default_currency_id");
        Map<String, Object> item = obj("site_id", user.get("site_id"), "currency_id", currency, "available_quantity", 1,
                "buying_mode", "classified", "category_id", body.get("category_id"), "vertical", "MOT", "sub_status", new ArrayList<Object>(),
                "pictures", new ArrayList<Object>(), "attributes", new ArrayList<Object>(),
                "seller", obj("id", user.get("id"), "nickname", user.get("nickname"), "car_dealer", false),
                "location", location(r.store(), user, (Map<String, Object>) body.get("location")), "date_created", System.currentTimeMillis());
        if (!currency.equals(body.getOrDefault("currency_id", currency))) {
            causes.put("currency_id", "invalid");
        }
        if (body.get("price") == null) {
            causes.put("price", "required");
        }
        update(r, item, body, causes);
        if (!causes.isEmpty()) {
            throw AccountRoutes.validation(causes);
        }
        return publish(r, (String) user.get("site_id"), item, type);
    }

    /** Stores the item under the next id with the listing type, for its duration; 402 (item "payment_required") if the type has a fee. */
    private static Reply publish(Request r, String siteId, Map<String, Object> item, Map<String, Object> type) {
        int fee = ((Number) type.get("listing_fee_amount")).intValue();
        item.put("listing_type_id", type.get("listing_type_id"));
        item.put("status", fee > 0 ? "payment_required" : "active");
        item.put("stop_time", System.currentTimeMillis() + ((Number) type.get("duration_days")).longValue() * DAY);
        r.store().addItem(siteId, item).put("permalink", r.baseUrl() + "/vip/" + item.get("id"));
        return new Reply(fee > 0 ? 402 : 201, item);
    }

    /** The item location from the body's (deepest known place wins), else the user's selling address's city. */
    private static Map<String, Object> location(ApiStubStore store, Map<String, Object> user, Map<String, Object> given) {
        Map<String, Object> location = given == null ? obj() : new LinkedHashMap<String, Object>(given);
        List<Map<String, Object>> chain = null;
        for (String level : new String[] {"state", "city", "neighborhood"}) {
            Object place = location.get(level) instanceof Map ? ((Map<String, Object>) location.get(level)).get("id") : null;
            chain = place != null && store.place(String.valueOf(place)) != null ? store.place(String.valueOf(place)) : chain;
        }
        for (Map<String, Object> address : chain == null ? store.addresses(user.get("id")) : Collections.<Map<String, Object>>emptyList()) {
            if (chain == null || Boolean.TRUE.equals(address.get("default_selling_address"))) {
                chain = store.place((String) ((Map<String, Object>) address.get("city")).get("id"));
            }
        }
        String[] levels = {"country", "state", "city", "neighborhood"};
        for (int i = 0; chain != null && i < chain.size(); i++) {
            location.put(levels[i], ref(chain.get(i)));
        }
        return location;
    }

    /** Copies the editable fields of an ItemToList body onto the item, adding causes for invalid ones. */
    private static void update(Request r, Map<String, Object> item, Map<String, Object> body, Map<String, String> causes) {
        for (String field : new String[] {"title", "condition", "seller_contact"}) {
            if (body.get(field) != null) {
                item.put(field, body.get(field));
            }
        }
        if (body.get("seller_contact") != null) {
            // The API answers every contact field (blank when unknown) and the item's phone as its address.
            Map<String, Object> contact = obj("contact", "", "other_info", "", "area_code", "", "phone", "", "area_code2", "",
                    "phone2", "", "email", "", "web_page", "");
            contact.putAll((Map<String, Object>) body.get("seller_contact"));
            item.put("seller_contact", contact);
            item.put("address", obj("area_code", contact.get("area_code"), "phone1", contact.get("phone")));
        }
        if (body.get("price") != null) {
            if (!(body.get("price") instanceof Number) || ((Number) body.get("price")).doubleValue() <= 0) {
                causes.put("price", "invalid");
            }
            item.put("price", body.get("price"));
        }
        if (body.get("available_quantity") instanceof Number) {
            item.put("available_quantity", body.get("available_quantity"));
        }
        Map<String, Object> description = (Map<String, Object>) body.get("description");
        if (description != null && description.get("plain_text") != null) {
            String text = (String) description.get("plain_text");
            item.put("descriptions", Arrays.asList(obj("text", "<p>" + text.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\n", "<br/>") + "</p>", "plain_text", text)));
        }
        if (body.get("pictures") != null) {
            List<String> urls = new ArrayList<String>();
            for (Map<String, Object> picture : (List<Map<String, Object>>) body.get("pictures")) {
                if (r.store().picture((String) picture.get("id")) == null) {
                    causes.put("pictures", "unknown picture " + picture.get("id"));
                }
                urls.add(r.baseUrl() + "/images/" + picture.get("id") + ".jpg");
            }
            item.put("pictures", urls);
            item.put("thumbnail", urls.isEmpty() ? null : urls.get(0));
            item.values().removeIf(value -> value == null);
        }
        if (body.get("attributes") != null) {
            List<Map<String, Object>> attributes = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) item.get("attributes"));
            for (Map<String, Object> given : (List<Map<String, Object>>) body.get("attributes")) {
                // A modify sends id and value_name only: the name, and the value id of an unchanged value, stay as they were.
                Map<String, Object> old = attributes.stream().filter(attribute -> attribute.get("id").equals(given.get("id"))).findFirst().orElse(obj());
                boolean sameValue = given.get("value_id") == null && String.valueOf(given.get("value_name")).equals(String.valueOf(old.get("value_name")));
                Map<String, Object> merged = obj("id", given.get("id"), "name", given.get("name") != null ? given.get("name") : old.get("name"),
                        "value_id", sameValue ? old.get("value_id") : given.get("value_id"),
                        "value_name", given.get("value_name"), "attribute_group_id", "FIND", "attribute_group_name", "Ficha técnica");
                if (attributes.contains(old)) {
                    attributes.set(attributes.indexOf(old), merged);
                } else {
                    attributes.add(merged);
                }
            }
            item.put("attributes", attributes);
        }
    }

    /** Changes the fields given and the status (active / paused / closed / deleted as the seller may). */
    private static Object modifyItem(Request r) {
        Map<String, Object> item = ownItem(r);
        Map<String, Object> body = r.json(Map.class);
        String from = (String) item.get("status");
        String to = (String) body.get("status");
        if (to != null && !to.equals(from) && !(Arrays.asList("active", "paused").contains(from)
                && Arrays.asList("active", "paused", "closed").contains(to)
                || Arrays.asList("closed", "payment_required").contains(from) && to.equals("deleted"))) {
            throw new ApiError(400, "invalid_status", "an item " + from + " cannot become " + to);
        }
        Map<String, String> causes = new LinkedHashMap<String, String>();
        Map<String, Object> changed = new LinkedHashMap<String, Object>(item);
        update(r, changed, body, causes);
        if (!causes.isEmpty()) {
            throw AccountRoutes.validation(causes);
        }
        item.putAll(changed);
        if (to != null) {
            item.put("status", to);
        }
        if ("closed".equals(to) && !to.equals(from)) {
            item.put("stop_time", System.currentTimeMillis());
        }
        return obj("listed_item", listing(r, item), "available_statuses", counters(r));
    }

    /* My listings, relist, upgrade */

    /** the user's items by listing status ("none" for all) or the one item_id, latest first. */
    private static Map<String, Object> myListings(Request r) {
        Map<String, Object> user = r.user();
        String itemId = r.query.get("item_id");
        String status = r.query.getOrDefault("status", "none");
        List<Object> listings = new ArrayList<Object>();
        for (Map<String, Object> item : r.store().items(item -> isOwn(item, user) && !"deleted".equals(item.get("status"))
                && (itemId != null ? itemId.equals(item.get("id")) : status.equals("none") || status.equals(listingStatus(item))))) {
            listings.add(0, listing(r, item));
        }
        Map<String, Object> page = ApiStubStore.page(listings, r.intQuery("offset", 0), r.intQuery("limit", 20));
        page.put("available_statuses", counters(r));
        return page;
    }

    private static String listingStatus(Map<String, Object> item) {
        return "payment_required".equals(item.get("status")) ? "pending" : (String) item.get("status");
    }

    /** The user's items per listing status. */
    private static Map<String, Object> counters(Request r) {
        Map<String, Object> counters = obj("active", 0, "paused", 0, "closed", 0, "pending", 0, "programmed", 0);
        for (Map<String, Object> item : r.store().items(item -> isOwn(item, r.user()))) {
            counters.computeIfPresent(listingStatus(item), (status, count) -> (Integer) count + 1);
        }
        return counters;
    }

    /** A Listing: the item with its status, sections, counters and the actions its status allows. */
    private static Map<String, Object> listing(Request r, Map<String, Object> item) {
        String status = listingStatus(item);
        Map<String, Object> type = r.store().listingType((String) item.get("listing_type_id"));
        boolean editable = Arrays.asList("active", "paused").contains(status);
        List<Object> fields = new ArrayList<Object>();
        List<Map<String, Object>> descriptions = (List<Map<String, Object>>) item.getOrDefault("descriptions", new ArrayList<Object>());
        List<Object> pictures = new ArrayList<Object>();
        for (Object url : (List<Object>) item.get("pictures")) {
            pictures.add(obj("id", String.valueOf(url).replaceFirst(".*/", "").replaceFirst("\\.[a-z]+$", ""), "url", url));
        }
        Object[][] fixed = {{"title", item.get("title")}, {"price", String.valueOf(item.get("price"))},
                {"description", descriptions.isEmpty() ? "" : descriptions.get(0).get("plain_text")}, {"pictures", null}};
        for (Object[] field : fixed) {
            fields.add(obj("id", field[0], "type", "fixed", "value", field[1], "status", obj("mode", editable ? "editable" : "read_only"),
                    "validations", new ArrayList<Object>(), "currencies", field[0].equals("price") ? Arrays.asList(item.get("currency_id")) : null,
                    "pictures", field[0].equals("pictures") ? pictures : null));
        }
        for (Map<String, Object> attribute : (List<Map<String, Object>>) item.get("attributes")) {
            // The catalog's list attributes (make, model, year, version) name the vehicle and stay as listed.
            Map<String, Object> template = r.store().categoryAttributes().stream()
                    .filter(each -> ((String) attribute.get("id")).endsWith("-" + each.get("suffix"))).findFirst().orElse(obj("value_type", "string"));
            fields.add(obj("id", attribute.get("id"), "name", attribute.get("name"), "type", "attribute", "value_type", template.get("value_type"),
                    "tags", obj("required", Boolean.TRUE.equals(template.get("required"))), "value", attribute.get("value_name"),
                    "status", obj("mode", editable && !"list".equals(template.get("value_type")) ? "editable" : "read_only"),
                    "validations", new ArrayList<Object>()));
        }
        List<String> row = new ArrayList<String>(Arrays.asList("go_to_detail"));
        List<String> detail = new ArrayList<String>();
        for (String action : status.equals("active") ? new String[] {"pause", "close", "upgrade"}
                : status.equals("paused") ? new String[] {"activate", "close"}
                : status.equals("closed") ? new String[] {"relist", "delete"} : new String[] {"delete"}) {
            if (!action.equals("upgrade") || !higherTypes(r.store(), item).isEmpty()) {
                row.add(action);
                detail.add(action);
            }
        }
        if (editable) {
            detail.add("go_to_vip");
        }
        String path = String.join(" > ", r.store().pathFromRoot((String) item.get("category_id")).stream()
                .map(step -> (String) step.get("name")).toArray(String[]::new));
        return obj("item", item, "listing_status", "payment_required".equals(item.get("status")) ? obj("status", status, "moderation", obj("title", "payment_required"))
                        : obj("status", status),
                "listing_information_section", obj("path_to_root", path, "listing_time", listingTime(item, status),
                        "listing_type_name", type == null ? null : type.get("listing_type_name"),
                        "mercadoenvios", false, "mercadopago", false),
                "items_fields_section", fields,
                "counters_section", Arrays.asList(obj("id", "questions", "value", String.valueOf(r.store().questions((String) item.get("id")).size()))),
                "row_actions", actions(row), "detail_actions", actions(detail),
                "payment_information_section", obj("listing_pay_enabled", status.equals("pending"), "listing_currency_id", item.get("currency_id"),
                        "listing_fee", type == null ? null : type.get("listing_fee_amount")));
    }

    /** Time left to the stop_time ("expiration"), or since it for a closed item ("finished"), in whole days, hours or minutes. */
    private static Map<String, Object> listingTime(Map<String, Object> item, String status) {
        if (status.equals("pending") || !(item.get("stop_time") instanceof Number)) {
            return null;
        }
        long left = ((Number) item.get("stop_time")).longValue() - System.currentTimeMillis();
        long minutes = Math.abs(left) / 60000;
        return obj("type", status.equals("closed") ? "finished" : "expiration", "unit", minutes >= 1440 ? "days" : minutes >= 60 ? "hours" : "minutes",
                "value", minutes >= 1440 ? minutes / 1440 : minutes >= 60 ? minutes / 60 : minutes);
    }

    private static List<Object> actions(List<String> ids) {
        List<Object> actions = new ArrayList<Object>();
        ids.forEach(id -> actions.add(obj("id", id, "mode", "available", "cause", new ArrayList<Object>())));
        return actions;
    }

    /** The listing types above the item's (the data file lists them by exposure, lowest first). */
    private static List<Map<String, Object>> higherTypes(ApiStubStore store, Map<String, Object> item) {
        List<Map<String, Object>> types = store.listingTypes();
        int current = types.indexOf(store.listingType((String) item.get("listing_type_id")));
        return types.subList(current + 1, types.size());
    }

    /**
     * ValidatedItem {item, listing_types (to relist with, the item's own first; or above the item's), user}, each
     * type with its display and the features the type's dialog shows.
     */
    private static Object conditions(Request r, Map<String, Object> item, boolean relist) {
        Map<String, Object> category = r.store().category((String) item.get("category_id"));
        List<Object> types = new ArrayList<Object>();
        for (Map<String, Object> type : relist ? r.store().listingTypes() : higherTypes(r.store(), item)) {
            Map<String, Object> view = listingType(r.store(), type, category, r.user());
            Object exposure = type.get("listing_exposure");
            view.put("display", obj());
            view.put("listing_type_features", obj("exposure", true, "main_page", "high".equals(exposure), "main_category_page",
                    !"low".equals(exposure), "sem_juros", false, "sem_juros_only_mp", false, "free_relist", view.get("free_relist")));
            if ((Integer) view.get("remaining_listings") > 0) {
                types.add(type.get("listing_type_id").equals(item.get("listing_type_id")) ? 0 : types.size(), view);
            }
        }
        return obj("item", item, "listing_types", types, "user", AccountRoutes.userView(r.store(), r.user()));
    }

    /** A closed item listed again as a new item with the body's listing type, price and quantity; 402 if that has a fee. */
    private static Object relist(Request r) {
        Map<String, Object> old = closedItem(r);
        Map<String, Object> body = r.json(Map.class);
        Map<String, Object> type = r.store().listingType((String) body.get("listing_type_id"));
        Map<String, Object> category = r.store().category((String) old.get("category_id"));
        if (type == null || (Integer) listingType(r.store(), type, category, r.user()).get("remaining_listings") <= 0) {
            throw AccountRoutes.validation(obj("listing_type_id", "unavailable"));
        }
        Map<String, Object> item = copy(old);
        Map<String, String> causes = new LinkedHashMap<String, String>();
        update(r, item, obj("price", body.get("price"), "available_quantity", body.get("available_quantity")), causes);
        if (!causes.isEmpty()) {
            throw AccountRoutes.validation(causes);
        }
        item.put("sub_status", new ArrayList<Object>());
        item.put("date_created", System.currentTimeMillis());
        old.put("sub_status", Arrays.asList("relisted"));
        return publish(r, (String) old.get("site_id"), item, type);
    }

    /** A higher listing type; free ones apply at once, others answer 402 with the payment url and wait for payment. */
    private static Object upgrade(Request r) {
        Map<String, Object> item = activeItem(r);
        String typeId = (String) r.json(Map.class).get("listing_type_id");
        Map<String, Object> type = found(higherTypes(r.store(), item).stream().filter(each -> each.get("listing_type_id").equals(typeId))
                .findFirst().orElse(null), "higher listing type");
        Map<String, Object> view = listingType(r.store(), type, r.store().category((String) item.get("category_id")), r.user());
        if ((Boolean) view.get("has_to_pay")) {
            item.put("pending_listing_type_id", typeId);
            view.put("payment_preference_url", paymentUrl(r, item));
            return new Reply(402, view);
        }
        item.put("listing_type_id", typeId);
        return view;
    }

    /** The payment's web address; the payments app takes the preference from its pref_id. */
    private static String paymentUrl(Request r, Map<String, Object> item) {
        return r.baseUrl() + "/checkout/preferences?pref_id=" + item.get("id");
    }

    private static Map<String, Object> copy(Map<String, Object> item) {
        try {
            return ApiStubServer.JSON.readValue(ApiStubServer.JSON.writeValueAsBytes(item), Map.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isOwn(Map<String, Object> item, Map<String, Object> user) {
        return String.valueOf(user.get("id")).equals(String.valueOf(((Map<String, Object>) item.get("seller")).get("id")));
    }

    /** The item of the path if the user sells it: 401 without a valid token, 404 if unknown, 403 if someone else's. */
    private static Map<String, Object> ownItem(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> item = found(SearchRoutes.visibleItem(r.store(), r.param("id")), "item");
        if (!isOwn(item, user)) {
            throw new ApiError(403, "forbidden", "item " + item.get("id") + " belongs to another user");
        }
        return item;
    }

    private static Map<String, Object> closedItem(Request r) {
        return withStatus(ownItem(r), "closed");
    }

    private static Map<String, Object> activeItem(Request r) {
        return withStatus(ownItem(r), "active");
    }

    private static Map<String, Object> withStatus(Map<String, Object> item, String status) {
        if (!status.equals(item.get("status"))) {
            throw new ApiError(400, "invalid_status", "item " + item.get("id") + " is not " + status);
        }
        return item;
    }
}
