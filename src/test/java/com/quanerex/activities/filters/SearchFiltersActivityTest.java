/*
 * Robolectric tests of the refine-search screen that is reached from a category's results. Each
 * test opens the results, catches the intent the menu starts and launches SearchFiltersActivity
 * with it by hand. It then drives one child screen (the sort dialog, the location picker or the
 * category tree) and hands that child's result back with receiveResult. Rows are matched only by
 * their visible texts, which rows flattens into "name: value" strings, and tap clicks by those
 * strings. The stub server records requests, so the tests check the query strings the app sends.
 */
package com.quanerex.activities.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFiltersActivityTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the next test starts with a
        // new process.
        AppHost.endProcess();
    }

    @Test
    public void sortAndLocationChosenOnTheRefineScreensSearchAgain() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SearchItemsActivity results = resultsOf("MLA1743", "Vehículos", "Honda CB 250 Twister");
        // The started activity is captured rather than run, and the filters screen is launched
        // with that same intent so the test can later answer it through refine.intent.
        shadowOf(results).clickMenuItem(Menu.FIRST);
        ShadowActivity.IntentForResult refine = shadowOf(results).getNextStartedActivityForResult();
        SearchFiltersActivity filters = AppHost.launch(SearchFiltersActivity.class, refine.intent);
        ListView list = (ListView) filters.findViewById(R.id.search_filters_listview);

        tap(list, "Ordenar por");
        ListView sorts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Picks the dialog's second entry (position 1); after idle, the filter row must read
        // "Ordenar por: Menor precio".
        sorts.performItemClick(null, 1, 1);
        AppHost.idle();
        assertTrue(rows(list).contains("Ordenar por: Menor precio"));

        tap(list, "Ubicación");
        // The location picker is started for a result and launched by hand, like the filters
        // screen.
        ShadowActivity.IntentForResult locate = shadowOf(filters).getNextStartedActivityForResult();
        SearchFiltersLocationActivity location = AppHost.launch(SearchFiltersLocationActivity.class, locate.intent);
        ListView places = (ListView) location.findViewById(R.id.search_filters_filter_values_listview);
        tap(places, "Buenos Aires");
        // The place rows under the tapped state come after a load, so the test waits for a known
        // child row instead of checking at once.
        assertTrue(AppHost.await(() -> rows(places).contains("La Plata")));
        shadowOf(location).clickMenuItem(R.id.apply_only_menu_ok);
        // The picker's OK item sets its result, and receiveResult delivers it as onActivityResult
        // would, matched by the picker's request intent.
        shadowOf(filters).receiveResult(locate.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        AppHost.idle();
        List<String> rows = rows(list);
        // Applied filters must come before the unapplied-filters header; the assertion message
        // prints all rows when the order is wrong.
        assertTrue(rows.toString(), rows.indexOf("Ubicación: Buenos Aires") < rows.indexOf(filters.getString(R.string.search_filters_unapplied_header)));

        shadowOf(filters).clickMenuItem(R.id.apply_only_menu_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // The filters result goes back to the results screen, which searches again; the first row
        // changing to another title shows the new search has been displayed.
        shadowOf(results).receiveResult(refine.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertTrue(AppHost.await(() -> texts(results.getListView()).startsWith("Trailer para lancha")));
        // The last recorded request is the repeated search, so its query must carry the chosen
        // sort, the chosen place's state id and the original category together.
        String query = server.getRequests().get(server.getRequests().size() - 1).query();
        assertTrue(query, query.contains("sort=price_asc") && query.contains("state=AR-B") && query.contains("category=MLA1743"));
        assertEquals("3 results", ((TextView) results.findViewById(R.id.results_count_tv)).getText().toString());
    }

    @Test
    public void theCategoriesScreenLoadsSubcategoriesAndAppliesTheChosenOne() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SearchItemsActivity results = resultsOf("MLA1743", "Vehículos", "Honda CB 250 Twister");
        shadowOf(results).clickMenuItem(Menu.FIRST);
        Intent refine = shadowOf(results).getNextStartedActivityForResult().intent;
        SearchFiltersActivity filters = AppHost.launch(SearchFiltersActivity.class, refine);
        tap((ListView) filters.findViewById(R.id.search_filters_listview), "Categoría");
        ShadowActivity.IntentForResult choose = shadowOf(filters).getNextStartedActivityForResult();
        SearchFiltersCategoriesActivity categories = AppHost.launch(SearchFiltersCategoriesActivity.class, choose.intent);
        ListView tree = (ListView) categories.findViewById(R.id.search_filters_filter_values_listview);
        assertTrue(rows(tree).containsAll(Arrays.asList("Vehículos", "Autos y Camionetas", "Motos")));

        // The count before the tap is the index the tap's own request will get in the request
        // list.
        int requests = server.getRequests().size();
        tap(tree, "Motos");
        // Waits for both a new request and every row's progress bar to be hidden, which together
        // mark the subcategory load as done.
        assertTrue(AppHost.await(() -> server.getRequests().size() > requests && visibleProgress(tree) == 0));
        // The first request after the tap must be for the tapped category.
        assertTrue(server.getRequests().get(requests).query().contains("category=MLA1200"));
        shadowOf(categories).clickMenuItem(R.id.apply_only_menu_ok);
        Intent chosen = shadowOf(categories).getResultIntent();
        // The categories screen returns its choice as a SearchInformation extra whose current
        // category is the tapped one.
        assertEquals("MLA1200", ((SearchInformation) chosen.getSerializableExtra("EXTRA_SEARCH_INFORMATION")).getCurrentCategory().getId());
        shadowOf(filters).receiveResult(choose.intent, shadowOf(categories).getResultCode(), chosen);
        AppHost.idle();
        assertTrue(rows((ListView) filters.findViewById(R.id.search_filters_listview)).contains("Categoría: Motos"));
    }

    /** The results of a category, as the category listing opens them. */
    private static SearchItemsActivity resultsOf(String categoryId, String name, String shownTitle) throws Exception {
        // The screen is launched with an ACTION_SEARCH intent, an empty query and the category
        // extra, and it counts as ready once shownTitle appears in its list texts.
        Category category = new Category();
        category.setId(categoryId);
        category.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchItemsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, "");
        intent.putExtra("EXTRA_ITEM_CATEGORY", category);
        SearchItemsActivity results = AppHost.launch(SearchItemsActivity.class, intent);
        assertTrue(AppHost.await(() -> texts(results.getListView()).contains(shownTitle)));
        return results;
    }

    /**
     * Counts rows whose progress bar is visible. Each row is built fresh from the adapter
     * (convertView null), so the count reflects the adapter's current state. Every row layout must
     * contain that progress bar id, or findViewById returns null and getVisibility throws.
     */
    private static int visibleProgress(ListView list) {
        int visible = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View progress = list.getAdapter().getView(i, null, list).findViewById(R.id.filters_async_checked_row_progressbar);
            visible += progress.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    /** Each row's texts, "name: value" for a filter row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // texts ends each non-empty TextView with a newline. trim drops the last one and the
            // others become ": ", so a row with "Ordenar por" over "Menor precio" reads "Ordenar
            // por: Menor precio", and a one-text row stays as it is.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim().replace("\n", ": "));
        }
        return rows;
    }

    private static void tap(ListView list, String row) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Matches the whole text, or the name followed by a colon. "Ubicación" therefore finds
            // "Ubicación: Buenos Aires", but "Ubic" finds nothing. The first match in adapter
            // order wins.
            if (rows.get(i).equals(row) || rows.get(i).startsWith(row + ":")) {
                // The click gets a freshly built row view, and idle runs before returning so the
                // caller reads the list after the click's work.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.idle();
                return;
            }
        }
        // With no match the test fails and lists the rows it saw.
        throw new AssertionError("no row " + row + " in " + rows);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // An empty TextView adds nothing, so blank labels leave no stray separator. Any
            // TextView subclass, such as a Button, also counts here.
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder texts = new StringBuilder();
        // Children are visited depth-first in child order. A view that is neither a TextView nor a
        // ViewGroup adds an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
