/*
 * Runs a search request in the background against the current site's search path. The request is
 * built from the paging, query, category, selected filters and sort held in the constructor's
 * SearchInformation, plus the adult content preference. The JSON reply is mapped to a new
 * SearchInformation whose sort list, category tree and filter list are rebuilt. onPostExecute
 * hands that result to the activity, which must implement SearchItemsAsyncTaskInterface, or calls
 * onSearchFailed when no result was produced.
 */
package com.quanerex.activities.search;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quanerex.R;
import com.quanerex.android.sdk.MLResponse;
import com.quanerex.business.search.FilterParser;
import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.SortValue;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.MLAsyncTask;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;
import com.quanerex.tasks.shared.SearchItemsAsyncTaskInterface;
import com.quanerex.util.ItemUtils;
import com.quanerex.android.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StringUtils;

/**
 * 
 * Async task to call the search API.
 * 
 * 
 */
@Deprecated
public class SearchItemsAsyncTask extends
		MLAsyncTask<Bundle, Void, SearchInformation, Activity> {

	/**
	 * This holds the request state (paging, query and selections). The parsed result is a separate
	 * object.
	 */
	SearchInformation searchInformation;

	public SearchItemsAsyncTask(Activity activity, SearchInformation info) {
		super(activity);
		this.searchInformation = info;
	}

	@Override
	protected SearchInformation doInBackground(Bundle... params) {
		SearchInformation searchResult = null;
		String searchURL = "/sites/" + CountryConfig.getInstance().getSiteId() + "/search";
		try {
			// A null response leaves searchResult null, and a parse exception yields null after a
			// toast. onPostExecute reports both as a failed search.
			MLResponse mlResponse = excecuteGet(searchURL,
					createRequestParams(), true, false, true);
			if (mlResponse != null) {
				searchResult = parseResults(mlResponse);
			}
		} catch (Exception e) {
			showToast(applicationContext
					.getString(R.string.exception_parsing_reponse));
		}
		return searchResult;
	}

	private SearchInformation parseResults(final MLResponse mlResponse)
			throws Exception {
		ObjectMapper mapper = MLObjectMapper.getInstance();
		SearchInformation searchInformation = mapper.readValue(
				mlResponse.getBody(), SearchInformation.class);
		// The selected sort goes first, then every available sort. For example, selected A with
		// available B and C gives A, B, C.
		List<SortValue> sortValues = new ArrayList<SortValue>();

		SortValue selectedSortValue = searchInformation.getSort();
		if (selectedSortValue != null) {
			searchInformation.getSortInformation().setSelectedValue(
					selectedSortValue);
			sortValues.add(selectedSortValue);
		}
		if (searchInformation.getAvailableSorts() != null) {
			for (SortValue sortValue : searchInformation.getAvailableSorts()) {
				sortValues.add(sortValue);
			}
		}
		searchInformation.getSortInformation().setValues(
				sortValues.toArray(new SortValue[sortValues.size()]));
		// Localization runs after the array is set, because it walks
		// getSortInformation().getValues().
		localizeSortNames(searchInformation);

		List<Filter> parsedFilters = new ArrayList<Filter>();
		// Among applied filters, the category filter is not kept in the list. Its first value
		// becomes the category root and its selected value the current category. All other filters
		// are kept in order.
		for (Filter filter : searchInformation.getFilters()) {
			Filter newFilter = FilterParser.parseFilter(filter, true);
			FilterParser.addAllFilterValue(newFilter);
			if (filter.isCategoryFilter()) {
				searchInformation.setCategoryRoot((Category) newFilter
						.getValues()[0]);
				searchInformation.setCurrentCategory((Category) newFilter
						.getSelectedValue());
			} else {
				parsedFilters.add(newFilter);
			}
		}
		// Available filters are merged after the applied ones. A category filter adds its values
		// as children of the current category.
		for (Filter filter : searchInformation.getAvailableFilters()) {
			Filter newFilter = FilterParser.parseFilter(filter, false);
			if (newFilter.isCategoryFilter()) {
				// With no category applied, a localized root category is created and used as both
				// root and current, so the added children have a parent.
				if (searchInformation.getCurrentCategory() == null) {
					// we generate a fake category here
					Category rootCategory = Category.createRootCategory();

					// localize root category.
					SearchLocalizationManager
							.setLocalizedFilterNameById(rootCategory);
					searchInformation.setCurrentCategory(rootCategory);
					searchInformation.setCategoryRoot(searchInformation
							.getCurrentCategory());
				}
				searchInformation.getCurrentCategory().addAllChildren(
						(Category[]) (Category[]) newFilter.getValues());
				FilterParser.addAllFilterValue(newFilter);
			} else {
				// When an available filter equals an applied one, the applied values come first in
				// the merged array, followed by its own. The merged array is set on the existing
				// parsedFilters entry.
				if (parsedFilters.contains(newFilter)) {
					// For example, applied [X] merged with available [Y, Z] gives [X, Y, Z].
					// Matching relies on Filter equality through contains and indexOf.
					List<FilterValue> values = new ArrayList<FilterValue>();
					values.addAll(Arrays.asList(parsedFilters.get(
							parsedFilters.indexOf(newFilter)).getValues()));
					values.addAll(Arrays.asList(newFilter.getValues()));
					parsedFilters.get(parsedFilters.indexOf(newFilter)).setValues(
							values.toArray(new FilterValue[values.size()]));
				} else {
					FilterParser.addAllFilterValue(newFilter);
					parsedFilters.add(newFilter);
				}
			}
		}

		// This replaces the response's raw filters with the parsed, merged list.
		setParsedFilters(searchInformation, parsedFilters);

		// Each result item gets its extra information completed before the result reaches the
		// activity.
		for (Item item : searchInformation.getResults()) {
			ItemUtils.completeExtraInformationForItem(item);
		}

		return searchInformation;
	}

	private void localizeSortNames(SearchInformation searchInformation) {
		for (SortValue sort : searchInformation.getSortInformation()
				.getValues()) {
			sort.setName(SearchLocalizationManager.getLocalizedString(sort
					.getName()));
		}
	}

	private void setParsedFilters(SearchInformation searchInformation,
			List<Filter> parsedFilters) {
		Filter[] ffs = new Filter[parsedFilters.size()];
		parsedFilters.toArray(ffs);
		searchInformation.setFilters(ffs);
	}

	/**
	 * Offset and limit are sent on every request, as strings. For example, offset 0 and limit 50
	 * become "0" and "50". The other parameters are added only when set.
	 */
	private Bundle createRequestParams() {
		Paging p = searchInformation.getPaging();
		Bundle bundle = new Bundle();
		bundle.putString("offset", String.valueOf(p.getOffset()));
		bundle.putString("limit", String.valueOf(p.getLimit()));

		// free text query
		if (StringUtils.hasText(searchInformation.getQuery())) {
			bundle.putString("q", searchInformation.getQuery());
		}

		if (searchInformation.getCurrentCategory() != null) {
			bundle.putString("category", searchInformation.getCurrentCategory()
					.getId());
		}

		if (searchInformation.getFilters() != null) {
			for (Filter filter : searchInformation.getFilters()) {
				// only send selected filters
				if (filter.hasSelectedValue()) {
					// Each selected filter is sent under its own id as the parameter name.
					bundle.putString(filter.getId(),
							filter.getSelectedValueIdentifier());
				}
			}
		}

		// The sort id is sent only when the request carries a sort and a selected sort value is
		// recorded.
		if ((searchInformation.getSort() != null) && (searchInformation.getSortInformation().getSelectedValue() != null)) {
			bundle.putString("sort", searchInformation.getSortInformation()
					.getSelectedValue().getId());
		}

		// preserve adult filter setting
		Boolean enableAdultContent = PreferenceManager
				.getDefaultSharedPreferences(applicationContext).getBoolean(
						"adult_content", false);
		// When the preference is off, the parameter is left out rather than sent with another
		// value.
		if (enableAdultContent) {
			bundle.putString("adult_content", "yes");
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(SearchInformation result) {
		super.onPostExecute(result);
		// Nothing is delivered unless isActivityRunning accepts the activity taken from the
		// reference.
		Activity activity = activityReference.get();
		if (isActivityRunning(activity)) {
			if (result != null) {
				((SearchItemsAsyncTaskInterface) activity).setSearchResult(result);

				if(result.getPaging().getOffset() == 0) {
					((SearchItemsAsyncTaskInterface) activity).loadSearchResults();
				} else {
					((SearchItemsAsyncTaskInterface) activity).loadSearchResults();
				}

			} else {
				((SearchItemsAsyncTaskInterface) activity).onSearchFailed();
			}
		}
	}

	/**
	 * Records the failure in exceptionOnResponse and logs the request URI together with the
	 * exception.
	 */
	@Override
	protected void onException(String requestURI, Exception e) {
		// API call did not returned a proper response
		exceptionOnResponse = true;
		Log.e(TAG, "Unknown error in api call: " + requestURI, e);
	}
}
