/*
 * Drives the home screen hosted by SplashActivity through its filter table, its recent-searches
 * rows and a change of site, checking the intents it starts, the filters they carry and the
 * requests sent to the stub server. The helpers find the table in the home_recent_searches
 * fragment, address rows by their label, open filter dialogs by fragment tag and pick values by
 * their text, calling AppHost.idle after each tap. Row lookups rely on labels keeping one entry
 * per adapter position, so an index found there is also the position to click.
 */
package com.lanrolin.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;
import com.lanrolin.activities.filters.SearchFilter;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.components.atv.RecentSearchesCell;
import com.quanerex.dto.generic.Filter;
import com.quanerex.providers.ItemsRecentSearches;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void filterCellsNarrowTheSearchThatTheSearchCellStarts() throws Exception {
        // The stub server records each request, and the test reads them at the end to check the
        // search query.
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        ATableView table = table(activity);

        click(table, activity.getString(R.string.home_year_label));
        // The year filter opens a dialog with separate from and to buttons; each opens its own
        // list dialog, tagged "YEAR" or "YEAR_TO".
        AlertDialog years = dialog(activity, "FILTER_DIALOG");
        years.findViewById(R.id.filters_custom_date_from).performClick();
        AppHost.idle();
        pick(activity, "YEAR", "2015");
        years.findViewById(R.id.filters_custom_date_to).performClick();
        AppHost.idle();
        pick(activity, "YEAR_TO", "2018");
        // Opened again, the from-year list checks the year picked before.
        years.findViewById(R.id.filters_custom_date_from).performClick();
        AppHost.idle();
        ListView fromYears = dialog(activity, "YEAR").getListView();
        assertEquals("2015", fromYears.getItemAtPosition(fromYears.getCheckedItemPosition()));
        // Picking 2015 again keeps the range at 2015 to 2018 before the positive button confirms
        // it.
        pick(activity, "YEAR", "2015");
        years.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        click(table, activity.getString(R.string.home_location_label));
        pick(activity, "FILTER_DIALOG", "Buenos Aires");
        click(table, activity.getString(R.string.home_brand_label));
        pick(activity, "FILTER_DIALOG", "Toyota");
        assertEquals("Toyota", detail(table, activity.getString(R.string.home_brand_label)));
        assertEquals("2015-2018", detail(table, activity.getString(R.string.home_year_label)));

        click(table, activity.getString(R.string.home_search));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchItemsActivity.class.getName(), search.getComponent().getClassName());
        // The search is also saved as the newest recent search, labeled with brand, years and
        // location in that order, joined by " > ".
        assertEquals("Toyota > 2015-2018 > Buenos Aires",
                ItemsRecentSearches.getRecentSearches(activity).get(0).toString());
        SearchItemsActivity results = AppHost.launch(SearchItemsActivity.class, search);
        assertTrue(AppHost.await(() -> results.getListView().getAdapter().getCount() > 0));
        // The test takes the last recorded request as the search behind the results list.
        String query = server.getRequests().get(server.getRequests().size() - 1).query();
        // The brand is sent as filter 9991100-AMLA_1100_1 with the Toyota value ID, and the
        // location as state AR-B; category MLA1100 is sent too, although no category was picked.
        assertTrue(query, query.contains("9991100-AMLA_1100_1=MLA1100-MARC-TOY") && query.contains("years=2015-2018") && query.contains("state=AR-B") && query.contains("category=MLA1100"));
        assertEquals("1 results", ((TextView) results.findViewById(R.id.results_count_tv)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modelNeedsABrandAnotherBrandClearsTheModelAndACustomPriceNeedsAValidRange() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        ATableView table = table(activity);
        String model = activity.getString(R.string.home_model_label);

        click(table, model);
        // With no brand chosen, tapping the model row shows a dialog with the
        // home_dialog_no_selected_make message instead of a model list.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.home_dialog_no_selected_make), message.getText().toString());

        click(table, activity.getString(R.string.home_brand_label));
        pick(activity, "FILTER_DIALOG", "Toyota");
        click(table, model);
        pick(activity, "FILTER_DIALOG", "Corolla");
        click(table, activity.getString(R.string.home_brand_label));
        pick(activity, "FILTER_DIALOG", "Ford");
        assertEquals("Ford", detail(table, activity.getString(R.string.home_brand_label)));
        // Choosing Ford after Toyota and Corolla resets the model row to home_all_value, so a
        // model of the old brand does not stay selected.
        assertEquals(activity.getString(R.string.home_all_value), detail(table, model));

        click(table, activity.getString(R.string.home_price_label));
        ListView prices = list(activity, "FILTER_DIALOG");
        // The last entry of the price list is the one that opens the custom range dialog.
        int customize = prices.getAdapter().getCount() - 1;
        prices.performItemClick(prices.getAdapter().getView(customize, null, prices), customize, customize);
        AppHost.idle();
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = range.getButton(DialogInterface.BUTTON_POSITIVE);
        // The OK button starts disabled, and it stays disabled while the maximum is below the
        // minimum, as with 5000000 to 1000000.
        assertFalse(ok.isEnabled());
        ((EditText) range.findViewById(R.id.filters_custom_price_dialog_min_price_value)).setText("5000000");
        ((EditText) range.findViewById(R.id.filters_custom_price_dialog_max_price_value)).setText("1000000");
        assertFalse("the maximum must exceed the minimum", ok.isEnabled());
        ((EditText) range.findViewById(R.id.filters_custom_price_dialog_max_price_value)).setText("9000000");
        assertTrue(ok.isEnabled());
        ok.performClick();
        AppHost.idle();
        click(table, activity.getString(R.string.home_search));
        String priceRange = ((ArrayList<Filter>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("EXTRA_APPLIED_FILTERS"))
                .get(1).getSelectedValueIdentifier();
        // The second applied filter holds the price range, whose bounds are joined as decimals, so
        // 5000000 and 9000000 become "5000000.0-9000000.0".
        assertEquals("5000000.0-9000000.0", priceRange);
    }

    @Test
    public void recentSearchRowsReplayTheirSearchAndTheTrashCanClearsThem() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        // One saved search has only a text query and the other only a brand, so the two rows are
        // replayed in different ways.
        SearchFilter text = new SearchFilter();
        text.setQuery("focus");
        ItemsRecentSearches.addSearch(activity, text);
        SearchFilter filters = new SearchFilter();
        filters.setBrand("Ford");
        filters.setBrandId("MLA1100-MARC-FOR");
        ItemsRecentSearches.addSearch(activity, filters);
        // Launching the home again makes it show the searches saved after the first launch.
        activity = AppHost.launch(SplashActivity.class, null);
        ATableView table = table(activity);

        click(table, "Ford");
        Intent replay = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<Filter> applied = (ArrayList<Filter>) replay.getSerializableExtra("EXTRA_APPLIED_FILTERS");
        // The brand search is replayed as brand filter 9991100-AMLA_1100_1, with the saved brand
        // ID as its value, and its results hold one item.
        assertEquals("9991100-AMLA_1100_1", applied.get(0).getId());
        assertEquals("MLA1100-MARC-FOR", applied.get(0).getSelectedValueIdentifier());
        SearchItemsActivity results = AppHost.launch(SearchItemsActivity.class, replay);
        assertTrue(AppHost.await(() -> results.getListView().getAdapter().getCount() > 0));
        assertEquals("1 results", ((TextView) results.findViewById(R.id.results_count_tv)).getText().toString());

        click(table, "focus");
        Intent query = shadowOf(activity).getNextStartedActivity();
        // A text-only search is replayed as an ACTION_SEARCH intent that carries the query, not as
        // applied filters.
        assertEquals(Intent.ACTION_SEARCH, query.getAction());
        assertEquals("focus", query.getStringExtra(SearchManager.QUERY));

        ((RecentSearchesCell) rowWith(table, activity.getString(R.string.home_recent_searches))).getTrashCanImageView().performClick();
        // The trash can on the recent-searches header removes the rows from the table and empties
        // the stored list.
        assertFalse(labels(table).contains("focus"));
        assertTrue(ItemsRecentSearches.getRecentSearches(activity).isEmpty());
    }

    @Test
    public void theHomeRebuildsItsFiltersForANewSite() throws Exception {
        ApiStubServer server = AppHost.server();
        // Clearing the preferences and the country leaves no site chosen, so the home asks for one
        // in the dialog tagged "COUNTRY".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        CountryConfig.updateCountry(null);
        ActivityController<SplashActivity> home = AppHost.start(SplashActivity.class, null);
        SplashActivity activity = home.get();
        ListView countries = dialog(activity, "COUNTRY").getListView();
        // The fifth country in the list is the one the assertion expects to be site MLM.
        countries.performItemClick(countries.getChildAt(4), 4, 4);
        AppHost.idle();
        assertEquals("MLM", CountryConfig.getInstance().getSiteId());
        // On MLM the category row shows its default label.
        assertEquals(activity.getString(R.string.home_category_default_label),
                detail(table(activity), activity.getString(R.string.home_category_label)));

        CountryConfig.updateCountry("MLA");
        // Pausing and resuming the same activity after a site change makes the home rebuild its
        // filter rows for the new site.
        home.pause().resume();
        AppHost.idle();
        // The MLA filters have no category row.
        assertFalse(labels(table(activity)).contains(activity.getString(R.string.home_category_label)));
        click(table(activity), activity.getString(R.string.home_brand_label));
        pick(activity, "FILTER_DIALOG", "Toyota");

        CountryConfig.updateCountry("MLB");
        home.pause().resume();
        AppHost.idle();
        // After the switch to MLB, the brand picked on MLA is gone and the row shows
        // home_all_f_value.
        assertEquals(activity.getString(R.string.home_all_f_value), detail(table(activity), activity.getString(R.string.home_brand_label)));
        click(table(activity), activity.getString(R.string.home_brand_label));
        // Opening the brand filter sends a search request under /sites/MLB, so the brand values
        // come from the new site.
        assertTrue("Brand asks the new site", AppHost.await(() -> server.getRequests().stream()
                .anyMatch(call -> call.path().endsWith("/sites/MLB/search"))));
    }

    /**
     * The filter table is the list view inside the home_recent_searches fragment.
     */
    private static ATableView table(SplashActivity activity) {
        return (ATableView) activity.getSupportFragmentManager().findFragmentById(R.id.home_recent_searches).getView()
                .findViewById(android.R.id.list);
    }

    private static List<String> labels(ATableView table) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            // Items that are not rows get an empty label instead of being skipped, so an index in
            // this list equals the adapter position.
            labels.add(table.getAdapter().getItem(i) instanceof NSIndexPath ? cell(table, i).getTextLabel().getText().toString() : "");
        }
        return labels;
    }

    private static ATableViewCell cell(ATableView table, int position) {
        // Renders the row at the position anew, with no view to reuse.
        return (ATableViewCell) table.getAdapter().getView(position, null, table);
    }

    private static ATableViewCell rowWith(ATableView table, String label) {
        int position = labels(table).indexOf(label);
        // Fails with the current labels when no row reads the text.
        if (position < 0) {
            throw new AssertionError("no row " + label + " in " + labels(table));
        }
        return cell(table, position);
    }

    private static String detail(ATableView table, String label) {
        return rowWith(table, label).getDetailTextLabel().getText().toString();
    }

    /** Taps the row whose label reads the text. */
    private static void click(ATableView table, String label) {
        int position = labels(table).indexOf(label);
        // The position is passed as both the position and the id of the click.
        table.performItemClick(rowWith(table, label), position, position);
        AppHost.idle();
    }

    /** Waits for the dialog of the fragment with the tag. */
    private static AlertDialog dialog(SplashActivity activity, String tag) throws Exception {
        assertTrue(AppHost.await(() -> {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The dialog counts only once its fragment exists, has a dialog and is showing it.
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        }));
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static ListView list(SplashActivity activity, String tag) throws Exception {
        return dialog(activity, tag).getListView();
    }

    /** Taps the value in the list dialog of the fragment with the tag. */
    private static void pick(SplashActivity activity, String tag, String value) throws Exception {
        ListView list = list(activity, tag);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their String.valueOf text, so an item of any type matches by
            // its toString.
            if (value.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no value " + value);
    }
}
