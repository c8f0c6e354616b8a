/*
 * Robolectric tests of the search results screen, each started with the ACTION_SEARCH intent built
 * by search(). They check that a query shows its results, title and count, and that the query is
 * sent to the stub server and kept as a recent search. They check that suggestions come back
 * through the suggestions content provider, that empty and failed searches show their own views,
 * and that a result row opens its detail and toggles its bookmark on the server. texts() flattens
 * a view tree's text so that an assertion can look for a string anywhere inside it.
 */
package com.quanerex.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.api.bookmarks.BookmarksManager;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.item.Item;
import com.quanerex.providers.ItemsRecentSearches;
import com.quanerex.providers.ItemsSearchSuggestionsContentProvider;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchItemsActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    /** J4: the query the home's search view sends is searched, kept as a recent search and suggested first next time. */
    @Test
    public void aQueryFromTheSearchViewShowsItsResultsAndIsSuggestedNextTime() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SearchItemsActivity activity = AppHost.launch(SearchItemsActivity.class, search("corolla", null));

        assertTrue(AppHost.await(() -> texts(activity.getListView()).contains("Toyota Corolla 1.8 XEI")));
        assertEquals("corolla", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1 results", ((TextView) activity.findViewById(R.id.results_count_tv)).getText().toString());
        // The newest request is the last one in the server's list, and its query string must
        // contain q=corolla.
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).query().contains("q=corolla"));
        assertTrue(AppHost.await(() -> !ItemsRecentSearches.getRecentSearches(activity).isEmpty()));
        // The newest recent search sits at index 0.
        assertEquals("corolla", ItemsRecentSearches.getRecentSearches(activity).get(0).toString());

        // More than one suggestion is awaited for "cor". The saved recent search must come first,
        // and a lower-case result title must also appear, after an autosuggest call to the server
        // for the site.
        assertTrue(AppHost.await(() -> suggestions("cor").size() > 1));
        List<String> suggestions = suggestions("cor");
        assertEquals("corolla", suggestions.get(0));
        assertTrue(suggestions.toString(), suggestions.contains("toyota corolla 1.8 xei"));
        assertTrue(server.getRequests().stream().anyMatch(call -> call.path().equals("/sites/MLA/autosuggest")));
    }

    @Test
    public void emptyAndFailedSearchesSayHowTheSearchEnded() throws Exception {
        CountryConfig.updateCountry("MLA");
        SearchItemsActivity empty = AppHost.launch(SearchItemsActivity.class, search("submarino", null));
        assertTrue(AppHost.await(() -> empty.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE));
        // The empty view may be a tree, so its flattened text is searched for the no-results
        // string.
        assertTrue(texts(empty.findViewById(android.R.id.empty)).contains(empty.getString(R.string.search_no_results)));

        // An empty query with a category id the stub server does not know must fail, show the
        // error overlay and hide the list.
        Category unknown = new Category();
        unknown.setId("MLA9999");
        unknown.setName("Desconocida");
        SearchItemsActivity failed = AppHost.launch(SearchItemsActivity.class, search("", unknown));
        assertTrue(AppHost.await(() -> failed.findViewById(R.id.error_overlay) != null));
        assertEquals(View.GONE, failed.getListView().getVisibility());
    }

    @Test
    public void aResultOpensItsDetailAndItsStarBookmarksIt() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLB");
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        SearchItemsActivity activity = AppHost.launch(SearchItemsActivity.class, search("onix", null));
        assertTrue(AppHost.await(() -> texts(activity.getListView()).contains("Chevrolet Onix 1.4 LT")));
        // The first row is kept and used for both the open and the two star taps.
        View result = activity.getListView().getChildAt(0);

        result.findViewById(R.id.holder).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIPMotorsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole Item as a serializable extra, whose id must be MLB7.
        assertEquals("MLB7", ((Item) detail.getSerializableExtra("EXTRA_ITEM")).getId());

        // The first tap on the star must add MLB7 to the store for user 1002 and mark the item in
        // BookmarksManager. The second tap must empty that store list.
        result.findViewById(R.id.row_item_favorite_button).performClick();
        assertTrue(AppHost.await(() -> server.getStore().bookmarks(1002).stream().anyMatch(b -> "MLB7".equals(b.get("item_id")))));
        assertTrue(AppHost.await(() -> BookmarksManager.getInstance().isItemBookmarked(
                (Item) detail.getSerializableExtra("EXTRA_ITEM"))));
        result.findViewById(R.id.row_item_favorite_button).performClick();
        assertTrue(AppHost.await(() -> server.getStore().bookmarks(1002).isEmpty()));
    }

    /** The intent the platform's search view (or the category listing, with a category) sends. */
    static Intent search(String query, Category category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchItemsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        // The category extra is put even when it is null, as in every query-only search here.
        intent.putExtra("EXTRA_ITEM_CATEGORY", category);
        return intent;
    }

    /** The suggestion texts the search view would show for the typed text. */
    private static List<String> suggestions(String typed) {
        // The URI is built from the provider authority followed by the platform's suggest-query
        // path.
        Uri uri = Uri.parse("content://" + ItemsSearchSuggestionsContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> texts = new ArrayList<String>();
        // The typed text is passed as the only selection argument. Try-with-resources closes the
        // cursor even when an assertion inside fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] {typed}, null)) {
            assertNotNull(cursor);
            while (cursor.moveToNext()) {
                // Only the SUGGEST_COLUMN_TEXT_1 value of each row is collected, in cursor order.
                texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return texts;
    }

    /**
     * The method is recursive. A TextView gives its text plus a newline, a ViewGroup gives its
     * children's texts in order, and any other view gives an empty string. For example, a group
     * holding text views "A" and "B" yields "A\nB\n".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
