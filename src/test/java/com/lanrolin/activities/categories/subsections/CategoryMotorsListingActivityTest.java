/*
 * Walks the motors category drawer of the MLA site through its rows and checks where each tap
 * leads. Rows are read and tapped by label through helpers that find the first ATableView in the
 * window and render each index-path row to read its text. A tap on a "See all" row, or on a
 * category with no subcategories, starts a search activity for a result, whose intent carries an
 * empty query and the chosen Category. The first such search is also launched to check its result
 * count.
 */
package com.lanrolin.activities.categories.subsections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.dto.generic.Category;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryMotorsListingActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void browsingTheCategoriesEndsInTheSearchOfTheChosenOne() throws Exception {
        CountryConfig.updateCountry("MLA");
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), CategoryMotorsListingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        CategoryMotorsListingActivity activity = AppHost.launch(CategoryMotorsListingActivity.class, drawer);
        // Each label shows its item count, and the first row is the "See all" row of the current
        // level, here "Vehículos".
        List<String> top = Arrays.asList("See all in Vehículos (5)", "Autos y Camionetas (3)", "Motos (1)", "Otros Vehículos (1)");
        assertTrue(AppHost.await(() -> rows(activity).equals(top)));

        tap(activity, "Autos y Camionetas (3)");
        assertTrue("subcategories without items are left out",
                AppHost.await(() -> rows(activity).equals(Arrays.asList("See all in Autos y Camionetas (3)"))));
        tap(activity, "See all in Autos y Camionetas (3)");
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEARCH, search.intent.getAction());
        // The search carries an empty query string and the Category MLA1100, which is the ID
        // behind "Autos y Camionetas" here.
        assertEquals("", search.intent.getStringExtra(SearchManager.QUERY));
        assertEquals("MLA1100", ((Category) search.intent.getSerializableExtra("EXTRA_ITEM_CATEGORY")).getId());
        SearchItemsActivity results = AppHost.launch(SearchItemsActivity.class, search.intent);
        assertTrue(AppHost.await(() -> results.getListView().getAdapter().getCount() > 0));
        // The count text matches the "(3)" shown on the row that was tapped.
        assertEquals("3 results", ((TextView) results.findViewById(R.id.results_count_tv)).getText().toString());

        // Canceling the search result and pressing back returns the drawer from the subcategory
        // level to the top-level rows.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(top, rows(activity));

        tap(activity, "Motos (1)");
        // "Motos" has no subcategory level, so its tap starts the search directly; peek leaves the
        // intent in place for the next line to take.
        assertTrue("a category without subcategories opens its search", AppHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        assertEquals("MLA1200", ((Category) shadowOf(activity).getNextStartedActivityForResult().intent
                .getSerializableExtra("EXTRA_ITEM_CATEGORY")).getId());
    }

    /**
     * Depth-first search through the view tree that returns the first ATableView found, or null if
     * there is none.
     */
    private static ATableView table(View view) {
        if (view instanceof ATableView) {
            return (ATableView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ATableView table = table(((ViewGroup) view).getChildAt(i));
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    /** The labels of the category rows on screen. */
    private static List<String> rows(Activity activity) {
        ATableView table = table(activity.getWindow().getDecorView());
        List<String> rows = new ArrayList<String>();
        // A missing table gives an empty list, so a screen that has no table yet compares unequal
        // instead of throwing.
        for (int i = 0; table != null && i < table.getAdapter().getCount(); i++) {
            // Only NSIndexPath items are category rows; other adapter items are skipped.
            if (table.getAdapter().getItem(i) instanceof NSIndexPath) {
                // Each row is rendered anew with a null convert view, so its text label can be
                // read.
                rows.add(((ATableViewCell) table.getAdapter().getView(i, null, table)).getTextLabel().getText().toString());
            }
        }
        return rows;
    }

    private static void tap(Activity activity, String label) {
        ATableView table = table(activity.getWindow().getDecorView());
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            if (table.getAdapter().getItem(i) instanceof NSIndexPath) {
                View cell = table.getAdapter().getView(i, null, table);
                if (label.equals(((ATableViewCell) cell).getTextLabel().getText().toString())) {
                    // The adapter position is passed as both position and id, and AppHost.idle is
                    // called before returning.
                    table.performItemClick(cell, i, i);
                    AppHost.idle();
                    return;
                }
            }
        }
        // Fails with the labels on screen, which shows what the drawer held instead.
        throw new AssertionError("no row " + label + " in " + rows(activity));
    }
}
