/*
 * Stand-in for the app's back-end API, which cannot be had here: the in-memory data behind
 * ApiStubServer, seeded from /apistub/api-data.json (sites, categories, items, users, app versions
 * and the rating-rules configuration). Records are JSON maps kept with their snake_case names.
 */
package apistub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    /** Access token to user id. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private long nextItemNumber;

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

    public synchronized List<Map<String, Object>> sites() {
        return new ArrayList<Map<String, Object>>(sites);
    }

    public synchronized Map<String, Object> category(String categoryId) {
        return byField(categories, "id", categoryId);
    }

    /** Categories of a site without a parent. */
    public synchronized List<Map<String, Object>> rootCategories(String siteId) {
        List<Map<String, Object>> roots = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> category : categories) {
            if (siteId.equals(category.get("site_id")) && category.get("parent_id") == null) {
                roots.add(category);
            }
        }
        return roots;
    }

    public synchronized List<Map<String, Object>> children(String categoryId) {
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> category : categories) {
            if (categoryId.equals(category.get("parent_id"))) {
                children.add(category);
            }
        }
        return children;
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
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : items) {
            if (filter.test(item)) {
                found.add(item);
            }
        }
        return found;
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

    /** A new access token for the user; earlier ones stay valid. */
    public synchronized String issueToken(Map<String, Object> user) {
        String token = "APP_USR-" + UUID.randomUUID().toString().replace("-", "") + "-" + user.get("id");
        tokens.put(token, String.valueOf(user.get("id")));
        return token;
    }

    /** The user the token was issued for, or null for an unknown or missing token. */
    public synchronized Map<String, Object> userForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : user(userId);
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
