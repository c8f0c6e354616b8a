/*
 * Keeps a short list of recent SearchFilter searches as JSON in the default SharedPreferences.
 * addSearch reads the stored list through getQuerys and removes any equal entry. If four entries
 * are still held, it also drops the oldest one, then stamps the new entry's date, appends it and
 * writes the list back through putQuerys. getRecentSearches returns the same list with the newest
 * entry first. getQuerys can also read an older stored map of query text to timestamp, which it
 * converts and rewrites as a list.
 */
package com.quanerex.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;

import com.lanrolin.activities.filters.SearchFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ItemsRecentSearches {

    /**
     * Cap on stored searches. The list is kept oldest first, so index 0 is the one evicted.
     */
    private static final int MAX_QUERYS = 4;

    private static final String QUERYS_STRING_SET = "QUERYS_STRING_SET";

    public static void addSearch(Context context,SearchFilter addedSearch){
        
        // Only selected filters are recorded; any other filter leaves storage untouched.
        if(addedSearch.isSelected()) {
            List<SearchFilter> querysStringSet = getQuerys(context);
            if (querysStringSet.contains(addedSearch)) {
                querysStringSet.remove(addedSearch);
            }
            // Example: with [a,b,c,d] stored, adding a new e evicts a and gives [b,c,d,e].
            // Re-adding b first removes it, which drops the size to three, so the result is
            // [a,c,d,b].
            if (querysStringSet.size() >= MAX_QUERYS) {
                querysStringSet.remove(0);
            }
            addedSearch.setDate(new Date());
            querysStringSet.add(addedSearch);
            putQuerys(context, querysStringSet);
        }
    }



    @SuppressWarnings("unchecked")
	private static List<SearchFilter> getQuerys(Context context){
        SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);

        ObjectMapper mapper = getConfiguredMapper();

        List<SearchFilter> stringSet = null;
        String jsonObject = application.getString(QUERYS_STRING_SET, "");
        // If the stored text cannot be read as a list of SearchFilter for any reason, the older
        // map format is tried instead.
        try {
            stringSet = mapper.readValue(jsonObject, new TypeReference<List<SearchFilter>>() {
            });
        } catch (Exception e) {
            //Podria existir la version de app donde se guardaba la busqueda como un Map, tratamos de migrar...
            stringSet = getSearchFiltersMigrated(mapper, jsonObject, stringSet);
            // The converted list is written back so the next read parses directly as a list.
            putQuerys(context,stringSet);
        }
        // A stored JSON null parses to null, so an empty list is substituted and callers always
        // get a list.
        if(stringSet == null) stringSet = getNewStringSet();

        return stringSet;
    }
    /**
     * Converts the older format, a JSON object mapping query text to a millisecond timestamp, into
     * SearchFilters in the map's key order. If this parse also fails, the list built so far
     * (possibly empty) is returned, and the caller stores it.
     */
    private static List<SearchFilter> getSearchFiltersMigrated(ObjectMapper mapper, String jsonObject, List<SearchFilter> stringSet) {
        try {

            stringSet = new ArrayList<>();
            LinkedHashMap<String,Long> querysOldVersion = mapper.readValue(jsonObject,LinkedHashMap.class);
            for(String key:querysOldVersion.keySet()){
                SearchFilter sf = new SearchFilter();
                sf.setQuery(key);
                Date dateCreation = new Date();
                dateCreation.setTime(querysOldVersion.get(key));
                sf.setDate(dateCreation);
                stringSet.add(sf);
            }

        } catch (Exception ex) {}
        return stringSet;
    }

    public static void removeAllQuerys(Context context) {

        putQuerys(context, new ArrayList<SearchFilter>());
        final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, ItemsSearchSuggestionsContentProvider.AUTHORITY,
                ItemsSearchSuggestionsContentProvider.MODE);
        // The stored list is cleared synchronously first; only the provider's history clearing
        // runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                suggestions.clearHistory();
            }
        }).start();
    }


    private static void putQuerys(Context context, List<SearchFilter> stringSet){
        ObjectMapper mapper = getConfiguredMapper();
        SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String stringSetJson = mapper.writeValueAsString(stringSet);
            // commit writes synchronously. A serialization failure is swallowed, so the previously
            // stored value stays in place.
            application.edit().putString(QUERYS_STRING_SET, stringSetJson).commit();
        } catch (Exception e) {
            //No hago nada
        }
    }


    public static List<SearchFilter> getRecentSearches(Context context){
        List<SearchFilter> recentSearches = getQuerys(context);
        // The list is freshly read on every call, so reversing it does not change the stored
        // order.
        Collections.reverse(recentSearches);
        return recentSearches;
    }


    private static List<SearchFilter> getNewStringSet() {
        return new ArrayList<SearchFilter>(MAX_QUERYS);
    }

    /**
     * The mapper reads and writes fields of any visibility and ignores getters and setters, so the
     * JSON mirrors SearchFilter's fields.
     */
    private static ObjectMapper getConfiguredMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(JsonMethod.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        return mapper;
    }

}
