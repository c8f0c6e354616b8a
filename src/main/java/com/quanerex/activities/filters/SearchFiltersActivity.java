/*
 * Shows the filters of a search as a sectioned list and hands the edited SearchInformation and
 * CategoriesTreeHandler back to the caller. onCreate reads both from the intent, copies the tree's
 * selected node into the search as its current category, and builds the list. A sort filter and a
 * category filter are put in front of the FilterManager's filters, then the list is split into
 * sorting, applied and unapplied sections. The category and location screens are started for
 * result with request codes 1 and 2, and onActivityResult rebuilds the list from what they return.
 * The apply item returns RESULT_OK with both objects; back returns RESULT_CANCELED with only the
 * tree handler.
 */
package com.quanerex.activities.filters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.filters.adapters.SearchFiltersAdapter;
import com.quanerex.activities.filters.listeners.SearchFiltersItemClickListener;
import com.quanerex.adapters.SeparatedListAdapter;
import com.quanerex.business.search.CategoriesTreeHandler;
import com.quanerex.business.search.FilterManager;
import com.quanerex.business.search.LocationFilterManager;
import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.business.search.SortManager;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class SearchFiltersActivity extends AbstractActivity {
	private SearchInformation mSearchInformation;
	private CategoriesTreeHandler mTreeHandler;
	private SeparatedListAdapter mListAdapter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.apply_only_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		switch (item.getItemId()) {
		case R.id.apply_only_menu_ok:
			Intent i = new Intent();
            // The flag is set before the object is put in the intent, so the caller gets it set.
            mSearchInformation.setManuallyFiltered(true);
			i.putExtra("EXTRA_SEARCH_INFORMATION", mSearchInformation);
			i.putExtra("EXTRA_TREE_HANDLER", mTreeHandler);
			setResult(RESULT_OK, i);
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Builds a new list with a synthetic sort filter at index 0, a category filter at index 1, and
	 * then the given filters in their order. createSortingFilterAdapter only looks at index 0, so
	 * the sort filter must stay first.
	 */
	private static ArrayList<Filter> duplicateFilterListAddingExtraFilters(
			SearchInformation info, Filter[] value, Context context) {

		ArrayList<Filter> list = new ArrayList<Filter>();

		/*
		 * Sort filter, category and common filters
		 */
		Filter sortFilter = new Filter();
		sortFilter.setType("text");
		sortFilter.setId("sort");
		sortFilter.setName(SearchLocalizationManager
				.getLocalizedString("sort"));

		Sort sort = info.getSortInformation();
		// The sort filter's selection wraps the sort information's selected value in a new
		// FilterValue, and its values are the sort information's values.
		sortFilter.setSelectedValue(new FilterValue(sort.getSelectedValue()));
		sortFilter.setSortValues(sort.getValues());
		list.add(sortFilter);

		Filter category = new Filter();
		category.setType("text");
		category.setId("category");
		category.setName("category");
		category.setName(SearchLocalizationManager
				.getLocalizedString("category"));
		// This reads the current category that onCreate set from the tree handler, so it must be
		// set before the list is built.
		category.setSelectedValue(info.getCurrentCategory());
		list.add(category);

		list.addAll(Arrays.asList(value));
		return list;
	}

	/**
	 * The filters returned by FilterManager come after the two extra filters. Sort values are
	 * ordered on the search information only after the list has been built.
	 */
	private static ArrayList<Filter> getUpdatedAndSortedFilters(
			SearchInformation searchInformation, Context context) {
		// first, we'll check the filters of the backend response
		Filter[] backendResponseFilters;
		FilterManager filterManager = FilterManager.getSharedinstance();
		backendResponseFilters = filterManager.filterModifiedAndFiltered(
				searchInformation, context);

		// And then, we'll prepend the extra filters: sorting and category
		ArrayList<Filter> updatedAndSortedFilters = new ArrayList<Filter>();
		updatedAndSortedFilters
				.addAll(duplicateFilterListAddingExtraFilters(searchInformation,
						backendResponseFilters, context));

		// sort the sorting values
		SortManager.getSharedInstance().orderSortValues(searchInformation);
		return updatedAndSortedFilters;
	}

    /**
     * Removes in place through the iterator, so the list can be changed during the loop without a
     * ConcurrentModificationException.
     */
    private static void removeCitiesAndNeighboorhoodsFilters(ArrayList<Filter> filters) {
        Iterator<Filter> iter = filters.iterator();
        while(iter.hasNext()) {
            final Filter currentFilter = iter.next();
            if (currentFilter.isCityFilter() || currentFilter.isNeighborhoodFilter()) {
                iter.remove();        
            }
        }
    }

	/**
	 * Takes the filter at index 0 out of the working list only if it is a sort filter; otherwise
	 * the adapter gets an empty list. get(0) throws on an empty list.
	 */
	private SearchFiltersAdapter createSortingFilterAdapter(
			ArrayList<Filter> filters, Context context) {
		ArrayList<Filter> sortingFilterList = new ArrayList<Filter>();
		Filter filter = filters.get(0);
		if (filter.isSortFilter()) {
			sortingFilterList.add(filter);
			filters.remove(filter);
		}
		return new SearchFiltersAdapter(sortingFilterList, mSearchInformation,
				context);
	}

	/**
	 * Moves each filter that has a selected value from the working list into a new list. Returns
	 * null when none has one, so the caller adds no applied section.
	 */
	private SearchFiltersAdapter createAppliedFiltersAdapter(
			ArrayList<Filter> filters, Context context) {
		final ArrayList<Filter> appliedFiltersFilterList = new ArrayList<Filter>();
		Iterator<Filter> iter = filters.iterator();// We use the iterator to
													// avoid concurrentModifications
		while (iter.hasNext()) {
			Filter currentFilter = iter.next();
			if (currentFilter.hasSelectedValue()) {
				appliedFiltersFilterList.add(currentFilter);
				iter.remove();
			}
		}

		SearchFiltersAdapter ret = null;
		if (appliedFiltersFilterList.size() > 0) {
			ret = new SearchFiltersAdapter(appliedFiltersFilterList,
					mSearchInformation, context);
		}
		return ret;
	}

	/**
	 * Builds a new SeparatedListAdapter and sets it on the ListView on each call; it runs from
	 * onCreate and again after an OK result. Example: sort, a category with a selection and three
	 * backend filters, one of them selected, give a sorting section of [sort], an applied section
	 * of [category, selected filter] and an unapplied section of the two others.
	 */
	private void setupListView() {
		// create a custom adapter that handles fixed sections
		mListAdapter = new SeparatedListAdapter(this);

		// Work on a copy of the filter list
		ArrayList<Filter> filters = new ArrayList<Filter>();
		filters.addAll(getUpdatedAndSortedFilters(mSearchInformation, this));

        // For real estate or motors categories, city and neighborhood filters are dropped before
        // the split, so they appear in no section.
        if (SearchFiltersUtils.isRealEstateCategory(mSearchInformation) || 
            SearchFiltersUtils.isMotorsCategory(mSearchInformation))
            removeCitiesAndNeighboorhoodsFilters(filters);

		// the sort filter gets its own section
		SearchFiltersAdapter sortingFiltersAdapter = createSortingFilterAdapter(
				filters, this);
		// The sorting section is added even when its adapter holds no filter.
		mListAdapter.addSection(
				getString(R.string.search_filters_sorting_header),
				sortingFiltersAdapter);
    	SearchFiltersAdapter appliedFilterAdapter = createAppliedFiltersAdapter(
				filters, this);
		if (appliedFilterAdapter != null)
			mListAdapter.addSection(
					getString(R.string.search_filters_applied_header),
					appliedFilterAdapter);

		// What is left after the two steps above forms the unapplied section, which is added only
		// if it is non-empty.
		if (filters.size() > 0) {
			SearchFiltersAdapter unappliedFilterAdapter = new SearchFiltersAdapter(filters,
					mSearchInformation, this);
			mListAdapter.addSection(
					getString(R.string.search_filters_unapplied_header),
					unappliedFilterAdapter);
		}

		/* Adapter */
		ListView lv = (ListView) findViewById(R.id.search_filters_listview);
		lv.setAdapter(mListAdapter);

		// Listeners
		lv.setOnItemClickListener(new SearchFiltersItemClickListener(this,
				mSearchInformation, mListAdapter));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Set up actionbar and view */
		setContentView(R.layout.search_filters);
		setActionBarTitle(R.string.search_filters_title);
		setSideNavigationStatus(false);

		// Obtain the tree handler and search information from the intent
		final Intent intent = getIntent();
		mTreeHandler = (CategoriesTreeHandler) intent
				.getSerializableExtra("EXTRA_TREE_HANDLER");
		mSearchInformation = (SearchInformation) intent
				.getSerializableExtra("EXTRA_SEARCH_INFORMATION");
		// Order matters: both extras must be read before this line, and the current category must
		// be set before setupListView, because the category filter reads it.
		mSearchInformation.setCurrentCategory(mTreeHandler.getSelectedNode());
		setupListView();
	}

	/**
	 * Request code 1 is the one onActivityResult uses to read the tree handler back.
	 */
	public void startSearchCategoriesActivity() {
		final Intent intent = new Intent(SearchFiltersActivity.this,
				SearchFiltersCategoriesActivity.class);
		intent.putExtra("EXTRA_SEARCH_INFORMATION",
				mSearchInformation);
		intent.putExtra("EXTRA_TREE_HANDLER", mTreeHandler);
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Only the search information goes to the location screen, under request code 2.
	 */
	public void startSearchLocationActivity() {
		final Intent intent = new Intent(SearchFiltersActivity.this,
				SearchFiltersLocationActivity.class);
		intent.putExtra("EXTRA_SEARCH_INFORMATION",
				mSearchInformation);
		this.startActivityForResult(intent, 2);
	}

	@Override
	public void fillUpIntentWithExtras(Intent upIntent) {
		// Up navigation carries only this flag, not the search information or the tree handler.
		upIntent.putExtra("ignore", true);
	}

	@Override
	public void onBackPressed() {
		// setResult runs before super.onBackPressed, which finishes the activity.
		Intent i = new Intent();
		i.putExtra("EXTRA_TREE_HANDLER", mTreeHandler);
		setResult(RESULT_CANCELED, i);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode != 1 && requestCode != 2)
			return;

		// For the category screen the tree handler is read before the result code is checked,
		// because that screen returns it on cancel too.
		if (requestCode == 1) {
			mTreeHandler = (CategoriesTreeHandler) data
					.getSerializableExtra("EXTRA_TREE_HANDLER");
		}

		// On OK the returned search information replaces the current one and the list is rebuilt.
		// A cancel from the location screen instead clears the LocationFilterManager cache and
		// updates it with the search information kept here.
		if (resultCode == RESULT_OK) {
            mSearchInformation = (SearchInformation) data
                    .getSerializableExtra("EXTRA_SEARCH_INFORMATION");
			setupListView();
			mListAdapter.notifyDataSetChanged();
        } else if (requestCode == 2) {
            LocationFilterManager.getInstance().clearCache();
            LocationFilterManager.getInstance().update(mSearchInformation);
        }
	}
}
