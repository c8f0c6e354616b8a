/*
 * Stand-in for the app's back-end API, which cannot be had here: the in-memory data behind
 * ApiStubServer, seeded from /apistub/api-data.json (sites, categories, items, users, app versions,
 * the rating-rules configuration, countries down to neighborhoods, addresses, listing types, the
 * motors catalog and category attributes). Records are JSON maps kept with their snake_case names;
 * bookmarks, questions, pictures and tokens are made at run time.
 */
package apistub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Methods are synchronized, so handlers and tests may share one store.
 */
@SuppressWarnings("unchecked")
public class ApiStubStore {

    /** Placeholder in the data file replaced by the server's base url, e.g. in picture urls. */
    private static final String BASE_PLACEHOLDER = "{base}";

    private final List<Map<String, Object>> sites;
    private final List<Map<String, Object>> categories;
    private final List<Map<String, Object>> items;
    private final List<Map<String, Object>> users;
    private final Map<String, Map<String, Object>> versions;
    private final Map<String, Object> asoRules;
    /** {id, name, site_id, states[{id, name, cities[{id, name, zip_codes[], neighborhoods[{id, name}]}]}]}. */
    private final List<Map<String, Object>> countries;
    private final List<Map<String, Object>> addresses;
    private final List<Map<String, Object>> listingTypes;
    /** Motors catalog: {category_id, brand, model, years{year: [version names]}}. */
    private final List<Map<String, Object>> catalog;
    /** The attributes every motors category asks for: {suffix, name, value_type, required}. */
    private final List<Map<String, Object>> categoryAttributes;
    /** Partner applications that get an access token envelope: {application_package, application_signature}. */
    private final List<Map<String, Object>> ssoApplications;
    private final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
    /** User id to its bookmarks [{item_id, bookmarked_date}], oldest first. */
    private final Map<String, List<Map<String, Object>>> bookmarks = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    /** Access token to user id. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Application (client credentials) tokens. */
    private final Set<String> appTokens = new HashSet<String>();
    private long nextItemNumber;
    /** Next id of a user, address, question or picture. */
    private long nextId = 9001;

    /**
     * Reads the seed data from the class path, with every "{base}" turned into baseUrl.
     */
    public static ApiStubStore load(String baseUrl) throws IOException {
        InputStream in = ApiStubStore.class.getResourceAsStream("/apistub/api-data.json");
        if (in == null) {
            throw new IOException("/apistub/api-data.json is not on the class path");
        }
        try {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, baseUrl);
            return new ApiStubStore(ApiStubServer.JSON.readValue(text, Map.class));
        } finally {
            in.close();
        }
    }

    private ApiStubStore(Map<String, Object> data) {
        sites = (List<Map<String, Object>>) data.get("sites");
        categories = (List<Map<String, Object>>) data.get("categories");
        items = (List<Map<String, Object>>) data.get("items");
        users = (List<Map<String, Object>>) data.get("users");
        versions = (Map<String, Map<String, Object>>) data.get("versions");
        asoRules = (Map<String, Object>) data.get("aso_rules");
        countries = (List<Map<String, Object>>) data.get("countries");
        addresses = (List<Map<String, Object>>) data.get("addresses");
        listingTypes = (List<Map<String, Object>>) data.get("listing_types");
        catalog = (List<Map<String, Object>>) data.get("catalog");
        categoryAttributes = (List<Map<String, Object>>) data.get("category_attributes");
        ssoApplications = (List<Map<String, Object>>) data.get("sso_applications");
        for (Map<String, Object> item : items) {
            String id = (String) item.get("id");
            nextItemNumber = Math.max(nextItemNumber, Long.parseLong(id.substring(3)) + 1);
        }
    }

    /* Versions and rating rules */

    /** {status, review_rules_version, analytics?} of an app version, or null. */
    public synchronized Map<String, Object> version(String versionName) {
        return versions.get(versionName);
    }

    public synchronized Map<String, Object> asoRules() {
        return asoRules;
    }

    /* Sites and categories */

    public synchronized Map<String, Object> site(String siteId) {
        return byField(sites, "id", siteId);
    }

    public synchronized Map<String, Object> category(String categoryId) {
        return byField(categories, "id", categoryId);
    }

    /** Every category of the site. */
    public synchronized List<Map<String, Object>> categories(String siteId) {
        return where(categories, category -> siteId.equals(category.get("site_id")));
    }

    /** Categories of a site without a parent. */
    public synchronized List<Map<String, Object>> rootCategories(String siteId) {
        return where(categories, category -> siteId.equals(category.get("site_id")) && category.get("parent_id") == null);
    }

    public synchronized List<Map<String, Object>> children(String categoryId) {
        return where(categories, category -> categoryId.equals(category.get("parent_id")));
    }

    /** [{id, name}] from the root down to the category itself; empty for an unknown id. */
    public synchronized List<Map<String, Object>> pathFromRoot(String categoryId) {
        List<Map<String, Object>> path = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c = category(categoryId); c != null; c = category((String) c.get("parent_id"))) {
            Map<String, Object> step = new LinkedHashMap<String, Object>();
            step.put("id", c.get("id"));
            step.put("name", c.get("name"));
            path.add(0, step);
        }
        return path;
    }

    /** Whether the item's category is categoryId or lies below it. */
    public synchronized boolean inCategory(Map<String, Object> item, String categoryId) {
        for (Map<String, Object> step : pathFromRoot((String) item.get("category_id"))) {
            if (step.get("id").equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    /* Items */

    public synchronized Map<String, Object> item(String itemId) {
        return byField(items, "id", itemId);
    }

    /** Items that pass the filter, in store order. */
    public synchronized List<Map<String, Object>> items(Predicate<Map<String, Object>> filter) {
        return where(items, filter);
    }

    /** Stores a new item of the site, giving it the next id (e.g. "MLA9"), and returns it. */
    public synchronized Map<String, Object> addItem(String siteId, Map<String, Object> item) {
        item.put("id", siteId + nextItemNumber++);
        item.put("site_id", siteId);
        items.add(item);
        return item;
    }

    /** value_name of the item's first attribute whose id ends with the suffix (MARC, MODL, YEAR, KMTS...), or null. */
    public static String attribute(Map<String, Object> item, String idSuffix) {
        List<Map<String, Object>> attributes = (List<Map<String, Object>>) item.get("attributes");
        if (attributes != null) {
            for (Map<String, Object> attribute : attributes) {
                if (((String) attribute.get("id")).endsWith(idSuffix)) {
                    return (String) attribute.get("value_name");
                }
            }
        }
        return null;
    }

    /** {paging{offset, limit, total}, results[]} for one page of the list. */
    public static Map<String, Object> page(List<?> all, int offset, int limit) {
        Map<String, Object> paging = new LinkedHashMap<String, Object>();
        paging.put("offset", offset);
        paging.put("limit", limit);
        paging.put("total", all.size());
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("paging", paging);
        page.put("results", new ArrayList<Object>(all.subList(Math.min(offset, all.size()),
                Math.min(offset + limit, all.size()))));
        return page;
    }

    /* Users and tokens */

    public synchronized Map<String, Object> user(String userId) {
        return byField(users, "id", userId);
    }

    /** The user whose nickname or e-mail is the given name, ignoring case, or null. */
    public synchronized Map<String, Object> userByLogin(String name) {
        for (Map<String, Object> user : users) {
            if (name.equalsIgnoreCase((String) user.get("nickname")) || name.equalsIgnoreCase((String) user.get("email"))) {
                return user;
            }
        }
        return null;
    }

    /** Stores a new user (password included), giving it the next id, and returns it. */
    public synchronized Map<String, Object> addUser(Map<String, Object> user) {
        user.put("id", nextId++);
        users.add(user);
        return user;
    }

    /** A new access token for the user; earlier ones stay valid. */
    public synchronized String issueToken(Map<String, Object> user) {
        String token = "APP_USR-" + UUID.randomUUID().toString().replace("-", "") + "-" + user.get("id");
        tokens.put(token, String.valueOf(user.get("id")));
        return token;
    }

    /** Ends the token's session. */
    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The user the token was issued for, or null for an unknown or missing token. */
    public synchronized Map<String, Object> userForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : user(userId);
    }

    /** A new application token (client credentials grant). */
    public synchronized String issueAppToken() {
        String token = "APP_USR-" + UUID.randomUUID().toString().replace("-", "");
        appTokens.add(token);
        return token;
    }

    public synchronized boolean isAppToken(String token) {
        return appTokens.contains(token);
    }

    public synchronized List<Map<String, Object>> ssoApplications() {
        return ssoApplications;
    }

    /* Countries, states, cities, neighborhoods */

    private static final String[] PLACE_LEVELS = {"states", "cities", "neighborhoods"};

    /** The chain [country, state?, city?, neighborhood?] ending at the place with the id, or null. */
    public synchronized List<Map<String, Object>> place(String id) {
        return findPlace(countries, 0, id, new ArrayList<Map<String, Object>>());
    }

    /** The chain [country, state, city] of the city of the country that has the zip code, or null. */
    public synchronized List<Map<String, Object>> placeByZip(String countryId, String zip) {
        for (Map<String, Object> state : subPlaces(place(countryId))) {
            for (Map<String, Object> city : (List<Map<String, Object>>) state.get("cities")) {
                if (((List<String>) city.get("zip_codes")).contains(zip)) {
                    return place((String) city.get("id"));
                }
            }
        }
        return null;
    }

    /** The places one level below the last of the chain (empty below neighborhoods or for null). */
    public static List<Map<String, Object>> subPlaces(List<Map<String, Object>> chain) {
        List<Map<String, Object>> children = chain == null || chain.size() > PLACE_LEVELS.length ? null
                : (List<Map<String, Object>>) chain.get(chain.size() - 1).get(PLACE_LEVELS[chain.size() - 1]);
        return children == null ? new ArrayList<Map<String, Object>>() : children;
    }

    private static List<Map<String, Object>> findPlace(List<Map<String, Object>> level, int depth, String id,
            List<Map<String, Object>> chain) {
        for (Map<String, Object> place : level == null ? new ArrayList<Map<String, Object>>() : level) {
            chain.add(place);
            if (place.get("id").equals(id) || depth < PLACE_LEVELS.length
                    && findPlace((List<Map<String, Object>>) place.get(PLACE_LEVELS[depth]), depth + 1, id, chain) != null) {
                return chain;
            }
            chain.remove(chain.size() - 1);
        }
        return null;
    }

    /* Addresses, bookmarks, questions, pictures */

    public synchronized List<Map<String, Object>> addresses(Object userId) {
        return where(addresses, address -> String.valueOf(userId).equals(String.valueOf(address.get("user_id"))));
    }

    public synchronized Map<String, Object> address(String addressId) {
        return byField(addresses, "id", addressId);
    }

    /** Stores a new address, giving it the next id, and returns it. */
    public synchronized Map<String, Object> addAddress(Map<String, Object> address) {
        address.put("id", String.valueOf(nextId++));
        addresses.add(address);
        return address;
    }

    public synchronized void removeAddress(Map<String, Object> address) {
        addresses.remove(address);
    }

    /** The user's bookmarks, oldest first. */
    public synchronized List<Map<String, Object>> bookmarks(Object userId) {
        return new ArrayList<Map<String, Object>>(userBookmarks(userId));
    }

    /** Bookmarks the item for the user now; null if it was already bookmarked. */
    public synchronized Map<String, Object> addBookmark(Object userId, String itemId) {
        if (byField(userBookmarks(userId), "item_id", itemId) != null) {
            return null;
        }
        Map<String, Object> bookmark = new LinkedHashMap<String, Object>();
        bookmark.put("item_id", itemId);
        bookmark.put("bookmarked_date", System.currentTimeMillis());
        userBookmarks(userId).add(bookmark);
        return bookmark;
    }

    /** Whether the item was bookmarked by the user (it no longer is). */
    public synchronized boolean removeBookmark(Object userId, String itemId) {
        return userBookmarks(userId).remove(byField(userBookmarks(userId), "item_id", itemId));
    }

    private List<Map<String, Object>> userBookmarks(Object userId) {
        return bookmarks.computeIfAbsent(String.valueOf(userId), id -> new ArrayList<Map<String, Object>>());
    }

    /** Stores a new question, giving it the next id, and returns it. */
    public synchronized Map<String, Object> addQuestion(Map<String, Object> question) {
        question.put("id", String.valueOf(nextId++));
        questions.add(question);
        return question;
    }

    public synchronized List<Map<String, Object>> questions(String itemId) {
        return where(questions, question -> itemId.equals(question.get("item_id")));
    }

    /** Stores an uploaded picture and returns its id. */
    public synchronized String addPicture(byte[] content) {
        String id = "PIC" + nextId++;
        pictures.put(id, content);
        return id;
    }

    /** The bytes of an uploaded picture, or null. */
    public synchronized byte[] picture(String pictureId) {
        return pictures.get(pictureId);
    }

    /* Listing types, catalog, category attributes */

    public synchronized List<Map<String, Object>> listingTypes() {
        return listingTypes;
    }

    public synchronized Map<String, Object> listingType(String listingTypeId) {
        return byField(listingTypes, "listing_type_id", listingTypeId);
    }

    /** The catalog models, each {category_id, brand, model, years{year: [version names]}}. */
    public synchronized List<Map<String, Object>> catalog() {
        return catalog;
    }

    public synchronized List<Map<String, Object>> categoryAttributes() {
        return categoryAttributes;
    }

    /** The records that pass the filter, in store order. */
    private static List<Map<String, Object>> where(List<Map<String, Object>> records, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : records) {
            if (filter.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    private static Map<String, Object> byField(List<Map<String, Object>> records, String field, String value) {
        for (Map<String, Object> record : records) {
            if (value != null && value.equals(String.valueOf(record.get(field)))) {
                return record;
            }
        }
        return null;
    }
}
