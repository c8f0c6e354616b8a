/*
 * Stand-in for the app's back-end API (bookmarks, questions, the user's account, addresses and
 * seller data, and the country / state / city / zip code / classified location lookups), part of
 * ApiStubServer.
 */
package apistub;

import static apistub.ApiStubServer.found;
import static apistub.ApiStubServer.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.node.NullNode;

import apistub.ApiStubServer.ApiError;
import apistub.ApiStubServer.Reply;
import apistub.ApiStubServer.Request;

/**
 * Routes of the account: bookmarks, questions, the user's data and addresses, and the geography
 * lookups (countries, states, zip codes, classified locations). Everything under /users/me,
 * /addresses and /questions needs the user's access token; the geography lookups need none.
 * Deletions answer a JSON null, which the app's Retrofit converter reads as the Void it expects.
 */
@SuppressWarnings("unchecked")
final class AccountRoutes {

    /** The location group of each level of the classified locations, country first. */
    private static final List<String> LOCATION_TYPES = Arrays.asList("COUNTRIES", "STATES", "CITIES", "NEIGHBORHOODS",
            "SUBNEIGHBORHOODS");

    private AccountRoutes() {
    }

    static void register(ApiStubServer server) {
        server.route("GET", "/users/me/bookmarks", r -> r.store().bookmarks(r.user().get("id")));
        server.route("POST", "/users/me/bookmarks", AccountRoutes::addBookmark);
        server.route("DELETE", "/users/me/bookmarks/{itemId}", r -> {
            found(r.store().removeBookmark(r.user().get("id"), r.param("itemId")) ? r : null, "bookmark");
            return NullNode.getInstance();
        });
        server.route("GET", "/users/me/detailed_bookmarks", AccountRoutes::detailedBookmarks);
        server.route("POST", "/questions", AccountRoutes::askQuestion);
        server.route("GET", "/users/me/profile", r -> {
            Map<String, Object> profile = userView(r.store(), r.user());
            profile.putIfAbsent("phone", obj());
            profile.put("addresses", r.store().addresses(r.user().get("id")));
            return profile;
        });
        server.route("GET", "/users/me/addresses", r -> r.store().addresses(r.user().get("id")));
        server.route("POST", "/addresses", r -> new Reply(201, saveAddress(r.store(), r.user(), r.json(Map.class), null)));
        server.route("PUT", "/addresses/{id}", r -> saveAddress(r.store(), r.user(), r.json(Map.class), ownAddress(r)));
        server.route("DELETE", "/addresses/{id}", r -> {
            r.store().removeAddress(ownAddress(r));
            return NullNode.getInstance();
        });
        server.route("GET", "/users/me", r -> userView(r.store(), r.user()));
        server.route("PUT", "/users/me", AccountRoutes::saveSellerData);
        server.route("GET", "/users/me/list_conditions", r -> {
            Map<String, Object> user = userView(r.store(), r.user());
            if (!"motors".equals(r.query.get("vertical"))) {
                user.put("status", status(Collections.<String>emptyList(), false));
            }
            return user;
        });
        server.route("GET", "/countries/{id}", r -> {
            List<Map<String, Object>> chain = place(r, 1);
            return obj("id", r.param("id"), "name", chain.get(0).get("name"), "states", refs(ApiStubStore.subPlaces(chain)));
        });
        server.route("GET", "/states/{id}", r -> {
            List<Map<String, Object>> chain = place(r, 2);
            return obj("id", r.param("id"), "name", chain.get(1).get("name"), "country", ref(chain.get(0)),
                    "cities", refs(ApiStubStore.subPlaces(chain)));
        });
        server.route("GET", "/countries/{id}/zip_codes/{zip}", r -> {
            List<Map<String, Object>> chain = found(r.store().placeByZip(r.param("id"), r.param("zip")), "zip code");
            return obj("zip_code", r.param("zip"), "city", ref(chain.get(2)), "state", ref(chain.get(1)),
                    "country", ref(chain.get(0)), "extended_attributes", obj("city_name", chain.get(2).get("name")));
        });
        server.route("GET", "/classified_locations/{type}/{id}", r -> {
            List<Map<String, Object>> chain = place(r, LOCATION_TYPES.indexOf(r.param("type").toUpperCase()) + 1);
            return obj("id", r.param("id"), "name", chain.get(chain.size() - 1).get("name"), "children_settings",
                    obj("type", LOCATION_TYPES.get(chain.size()), "childs", refs(ApiStubStore.subPlaces(chain))));
        });
    }

    /** {"item_id"}; an item already bookmarked gets the message the app takes as success. */
    private static Object addBookmark(Request r) {
        Map<String, Object> user = r.user();
        String itemId = (String) r.json(Map.class).get("item_id");
        found(SearchRoutes.visibleItem(r.store(), itemId), "item");
        Map<String, Object> bookmark = r.store().addBookmark(user.get("id"), itemId);
        if (bookmark == null) {
            throw new ApiError(400, "bad_request", "You are already following this item.");
        }
        return new Reply(201, bookmark);
    }

    /** The bookmarked items, latest first, as a page of search results. */
    private static Object detailedBookmarks(Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> bookmark : r.store().bookmarks(r.user().get("id"))) {
            Map<String, Object> item = SearchRoutes.visibleItem(r.store(), (String) bookmark.get("item_id"));
            if (item != null) {
                items.add(0, item);
            }
        }
        Map<String, Object> page = ApiStubStore.page(items, r.intQuery("offset", 0), r.intQuery("limit", 20));
        page.put("filters", new ArrayList<Object>());
        page.put("available_filters", new ArrayList<Object>());
        return page;
    }

    /** {item_id, text} on an active item of someone else. */
    private static Object askQuestion(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> body = r.json(Map.class);
        Map<String, Object> item = found(SearchRoutes.visibleItem(r.store(), (String) body.get("item_id")), "item");
        if (AuthRoutes.isBlank((String) body.get("text")) || !"active".equals(item.get("status"))
                || SellRoutes.isOwn(item, user)) {
            throw new ApiError(400, "bad_request", "the question needs a text and an active item of another user");
        }
        Map<String, Object> question = r.store().addQuestion(obj("item_id", item.get("id"), "text", body.get("text"),
                "seller_id", ((Map<String, Object>) item.get("seller")).get("id"), "from", obj("id", user.get("id")),
                "status", "UNANSWERED", "date_created", System.currentTimeMillis()));
        return new Reply(201, question);
    }

    private static Map<String, Object> ownAddress(Request r) {
        Map<String, Object> address = r.store().address(r.param("id"));
        if (address == null || !String.valueOf(r.user().get("id")).equals(String.valueOf(address.get("user_id")))) {
            throw new ApiError(404, "not_found", "address not found");
        }
        return address;
    }

    /**
     * Fills a new (null) or existing address of the user from a body of the app's address
     * templates, naming the state, country and known city from the store; 400 with a cause per
     * missing field.
     */
    static Map<String, Object> saveAddress(ApiStubStore store, Map<String, Object> user, Map<String, Object> body,
            Map<String, Object> address) {
        List<Map<String, Object>> state = store.place((String) ((Map<String, Object>) body.getOrDefault("state", obj())).get("id"));
        Map<String, Object> city = (Map<String, Object>) body.getOrDefault("city", obj());
        List<Map<String, Object>> cityPlace = store.place((String) city.get("id"));
        Map<String, String> causes = new LinkedHashMap<String, String>();
        for (String field : new String[] {"street_name", "street_number"}) {
            if (AuthRoutes.isBlank((String) body.get(field))) {
                causes.put(field, "required");
            }
        }
        if (state == null || state.size() != 2) {
            causes.put("state", "invalid");
        }
        if (cityPlace == null && AuthRoutes.isBlank((String) city.get("name"))) {
            causes.put("city", "required");
        }
        if (!causes.isEmpty()) {
            throw validation(causes);
        }
        if (address == null) {
            address = store.addAddress(obj("user_id", user.get("id")));
        }
        List<String> types = body.get("types") == null ? new ArrayList<String>() : (List<String>) body.get("types");
        for (String field : new String[] {"address_line", "street_name", "street_number", "zip_code", "comment",
                "neighborhood", "municipality"}) {
            address.put(field, body.get(field));
        }
        address.values().removeIf(value -> value == null);
        address.put("city", cityPlace != null ? ref(cityPlace.get(cityPlace.size() - 1)) : obj("name", city.get("name")));
        address.put("state", ref(state.get(1)));
        address.put("country", ref(state.get(0)));
        address.put("types", types);
        for (String flag : new String[] {"default_buying_address", "default_selling_address"}) {
            address.put(flag, types.contains(flag));
            for (Map<String, Object> other : store.addresses(user.get("id"))) {
                if (types.contains(flag) && other != address) {
                    other.put(flag, false);
                    other.put("types", new ArrayList<String>((List<String>) other.get("types")));
                    ((List<String>) other.get("types")).remove(flag);
                }
            }
        }
        address.put("shipping_ready", true);
        return address;
    }

    /** Seller data {name, lastname, identifier, phone_number, sit_fis, state, address?}. */
    private static Object saveSellerData(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> data = r.json(Map.class);
        Map<String, Object> identifier = (Map<String, Object>) data.get("identifier");
        String phone = (String) data.get("phone_number");
        Map<String, String> causes = new LinkedHashMap<String, String>();
        if (identifier != null && !String.valueOf(identifier.get("document_number")).matches("\\d{6,11}")) {
            causes.put("document_number", "invalid document number");
        }
        if (phone != null && !phone.matches("[\\d\\s()+-]*(\\d[\\s()+-]*){6,}")) {
            causes.put("phone_number", "invalid phone number");
        }
        if (!causes.isEmpty()) {
            throw validation(causes);
        }
        if (data.get("address") != null) {
            saveAddress(r.store(), user, (Map<String, Object>) data.get("address"), null);
        }
        for (String[] names : new String[][] {{"name", "first_name"}, {"lastname", "last_name"}, {"sit_fis", "sit_fis"},
                {"state", "state"}}) {
            if (data.get(names[0]) != null) {
                user.put(names[1], data.get(names[0]));
            }
        }
        if (identifier != null) {
            user.put("identification", obj("type", identifier.get("document_type"), "number", identifier.get("document_number")));
        }
        if (phone != null) {
            user.put("phone", obj("number", phone));
        }
        return userView(r.store(), user);
    }

    static ApiError validation(Map<String, ?> causes) {
        return new ApiError(400, "validation_error", "invalid data: " + causes.keySet()).withCauses(causes);
    }

    /**
     * The user as the API shows it to its owner: no password, and a status.list telling whether
     * it may list and which personal data the seller registration still needs.
     */
    static Map<String, Object> userView(ApiStubStore store, Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(user);
        view.remove("password");
        List<String> keys = new ArrayList<String>();
        for (String[] need : new String[][] {{"first_name", null, "FIRST_NAME"}, {"last_name", null, "LAST_NAME"},
                {"identification", "number", "ID_NUMBER"}, {"phone", "number", "PHONE_NUMBER"}}) {
            Object value = user.get(need[0]);
            if (need[1] != null && value instanceof Map) {
                value = ((Map<String, Object>) value).get(need[1]);
            }
            if (value == null || AuthRoutes.isBlank(String.valueOf(value))) {
                keys.add(need[2]);
            }
        }
        view.put("status", status(keys, true));
        return view;
    }

    private static Map<String, Object> status(List<String> personalKeys, boolean mayList) {
        return obj("list", obj("allow", mayList && personalKeys.isEmpty(), "can_fill_register_form", mayList && !personalKeys.isEmpty(),
                "personal_keys", personalKeys, "check_optin", false), "catalog_available", true,
                "should_show_syi_optional_steps_division", false);
    }

    /** The chain of the place named by the path param "id", which must be at the given level (1 = country). */
    private static List<Map<String, Object>> place(Request r, int level) {
        List<Map<String, Object>> chain = r.store().place(r.param("id"));
        return found(chain != null && chain.size() == level ? chain : null, "location");
    }

    /** {id, name} of a record. */
    static Map<String, Object> ref(Map<String, Object> record) {
        return obj("id", record.get("id"), "name", record.get("name"));
    }

    static List<Map<String, Object>> refs(List<Map<String, Object>> records) {
        List<Map<String, Object>> refs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : records) {
            refs.add(ref(record));
        }
        return refs;
    }
}
