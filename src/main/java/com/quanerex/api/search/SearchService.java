/*
 * Runs item searches against /sites/{siteId}/search and turns the JSON response into a normalized
 * SearchInformation. getRequestParams converts the current SearchInformation into query
 * parameters: paging, query, category, selected filters, sort and the adult setting. get and
 * getSellerItems send these through ServiceManager.get, and their callbacks parse the body with
 * the static parseResponse. That parse puts the selected sort into the sort list, localizes sort
 * names, splits category filters into a category tree and merges applied with available filters.
 * get also records the query as a recent search on a background thread.
 */
package com.quanerex.api.search;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;

import com.loopj.android.http.RequestParams;
import com.quanerex.MainApplication;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.business.search.FilterParser;
import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.Sort;
import com.quanerex.dto.generic.SortValue;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.providers.ItemsRecentSearches;
import com.quanerex.providers.ItemsSearchSuggestionsContentProvider;
import com.quanerex.services.CountryConfig;
import com.quanerex.util.ItemUtils;
import com.lanrolin.activities.filters.SearchFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class SearchService extends BaseService{
	
	/**
	 * Set in the constructor and used by the background thread in saveRecentQuery.
	 */
	private Context mApplicationContext;
	private SearchRecentSuggestions mSuggestions;

	/**
	 * A blank sort name gets the default for its id before localizing, so default names are
	 * localized too. This relies on parseResponse having set the sort values array first.
	 */
	private static void localizeSortNames(final SearchInformation searchInformation){
		for (SortValue sort : searchInformation.getSortInformation().getValues()){
			if (sort.getName() == null || sort.getName().equals("")){
				sort.setName(SearchLocalizationManager.getSortDefaultValue(sort.getId()));
			}
			sort.setName(SearchLocalizationManager.getLocalizedString(sort.getName()));
		}
	}

	/**
	 * Returns null only when the content cannot be deserialized. Errors during normalization are
	 * swallowed by the overload below, so a partly normalized object can still come back.
	 */
	public static SearchInformation parseResponse(String content){

		SearchInformation searchInformation = null;
		try{
			ObjectMapper mapper = MLObjectMapper.getInstance();

			searchInformation = mapper.readValue(content, SearchInformation.class);

			parseResponse(searchInformation);

		}catch(Exception e){}

		return searchInformation;
	}

	/**
	 * Rewrites searchInformation in place. Any exception stops processing at that step and leaves
	 * the later steps undone, with no error reported.
	 */
	public static void parseResponse(SearchInformation searchInformation){
		try{
			// Sorts represent as a list (including the selected option as one)
			List<SortValue> sortValues = new ArrayList<SortValue>();
			SortValue selectedSortValue = searchInformation.getSort();
			if (selectedSortValue != null) {
				searchInformation.getSortInformation().setSelectedValue(selectedSortValue);
				// The selected sort goes first: selected relevance with available [price_asc,
				// price_desc] gives values [relevance, price_asc, price_desc].
				sortValues.add(selectedSortValue);
			}
			if (searchInformation.getAvailableSorts() != null) {
				for (SortValue sortValue : searchInformation.getAvailableSorts())
					sortValues.add(sortValue);
			}
			searchInformation.getSortInformation().setValues((SortValue[])sortValues.toArray(new SortValue[sortValues.size()]));
			localizeSortNames(searchInformation);

			// --------------------------------------------------------
			// Instead of grouping the filters by name, this code group the filters by ID
			// and manage them by objects instead of generic objects :(
			// --------------------------------------------------------

			List<Filter> parsedFilters = new ArrayList<Filter>();

			// Applied filters
			for (Filter filter : searchInformation.getFilters()) {
				// Applied filters are parsed with the flag true, available ones below with false.
				// A category filter stays out of the list; its first value becomes the category
				// root and its selected value the current category.
				Filter newFilter = FilterParser.parseFilter(filter, true);

				FilterParser.addAllFilterValue(newFilter);
				if (filter.isCategoryFilter()) {
					searchInformation.setCategoryRoot((Category)newFilter.getValues()[0]);
					searchInformation.setCurrentCategory((Category)newFilter.getSelectedValue());
				} else {
					parsedFilters.add(newFilter);
				}
			}

			// Available filters
			for (Filter filter : searchInformation.getAvailableFilters()) {
				Filter newFilter = FilterParser.parseFilter(filter, false);
				if (newFilter.isCategoryFilter()) {
					// With no applied category filter, a localized root category becomes both
					// current and root, and the available categories are attached to it as
					// children.
					if (searchInformation.getCurrentCategory() == null) {
						Category rootCategory = Category.createRootCategory();
						SearchLocalizationManager.setLocalizedFilterNameById(rootCategory);
						searchInformation.setCurrentCategory(rootCategory);
						searchInformation.setCategoryRoot(searchInformation.getCurrentCategory());
					}
					searchInformation.getCurrentCategory().addAllChildren((Category[])newFilter.getValues());
					FilterParser.addAllFilterValue(newFilter, false);
				} else {
					// Merge in values of currently applied filters
					if (parsedFilters.contains(newFilter)) {
						List<FilterValue> values = new ArrayList<FilterValue>();
						values.addAll(Arrays.asList(parsedFilters.get(parsedFilters.indexOf(newFilter)).getValues()));
						values.addAll(Arrays.asList(newFilter.getValues()));
						parsedFilters.get(parsedFilters.indexOf(newFilter)).setValues(values.toArray(new FilterValue[values.size()]));
					} else {
						FilterParser.addAllFilterValue(newFilter);
						parsedFilters.add(newFilter);
					}
				}
			}
			Filter[] filters = parsedFilters.toArray(new Filter[parsedFilters.size()]);
			// The filters array is replaced by the merged list, which never holds category
			// filters.
			searchInformation.setFilters(filters);

			//----------------------------------------------------------------------
			//add some extra information to items according to the current situation
			//----------------------------------------------------------------------
			for(Item item : searchInformation.getResults()){
				// Runs after the filters step, so a failure here still leaves sorts and filters in
				// place.
				ItemUtils.completeExtraInformationForItem(item);
			}

		}catch(Exception e){}
	}


	/*
	 * ===========================================================
	 * STATIC METHODS
	 * ===========================================================
	 */

	//returns /sites/{siteId}/search
	private static String getRequestURL(String siteId) {
		// A null or empty siteId falls back to the configured site, so getRequestURL(null) uses
		// CountryConfig's site id.
		return "/sites/" + (StringUtils.isEmpty(siteId) ? CountryConfig.getInstance().getSiteId() : siteId) + "/search";
	}

	//returns the query params to search for items from a given seller, adding the seller, item and vertical of the given item
	private static RequestParams getRequestParams(SearchInformation searchInformation, Item item) {
		RequestParams params = getRequestParams(searchInformation);

		// seller_id is added only when the item has a seller. item_id and vertical are added for
		// any non-null item, on top of the base search params.
		if(item != null) {
			if(item.getSeller() != null) { params.put("seller_id", String.valueOf(item.getSeller().getId())); }
			params.put("item_id", String.valueOf(item.getId()));
			params.put("vertical", item.getVertical());
		}

		return params;
	}

	/**
	 * Generates the necessary querystring parameters to perform a search
	 * to the server
	 */
	public static RequestParams getRequestParams(SearchInformation searchInformation) {

		RequestParams params = new RequestParams();

		// item_source is sent only when ApplicationController enables it.
		if(ApplicationController.getInstance().useSourceInSearch())
			params.put("item_source", searchInformation.getItemSource());

		//offset and limit
		Paging p = searchInformation.getPaging();
		// getPaging must return non-null, because offset and limit are read without a check.
		params.put("offset", String.valueOf(p.getOffset()));
		params.put("limit", String.valueOf(p.getLimit()));

		//text query
		String query = searchInformation.getQuery();
		// hasText rejects null, empty and whitespace-only strings, so a query of only spaces sends
		// no q.
		if (org.springframework.util.StringUtils.hasText(query)) {
			params.put("q", query);
		}

		//campaign url
		String campaignUrl = searchInformation.getCampaignUrl();
		if (org.springframework.util.StringUtils.hasText(campaignUrl)) {
			params.put("campaign_url", campaignUrl);
		}

		//category
		Category category = searchInformation.getCurrentCategory();
		// Without a current category the configured root category id is sent, so category is
		// always present.
		if(category == null) {
			category = new Category();
			category.setId(CountryConfig.getInstance().getRootCategoryId());
		}
	    params.put("category", category.getId());

		//filters selected
		if (searchInformation.getFilters() != null) {
			for(Filter filter : searchInformation.getFilters()) {
				if(filter.hasSelectedValue()) {
					// Each filter with a selected value adds one parameter named by its id.
					params.put(filter.getId(), filter.getSelectedValueIdentifier());
				}
			}
		}

		//sort
		Sort sortInformation = searchInformation.getSortInformation();
		// sort is sent only when both the response's sort and the selected sort value are set.
		if(searchInformation.getSort() != null && sortInformation.getSelectedValue() != null) {
			params.put("sort", sortInformation.getSelectedValue().getId());
		}

		//isAdult filter
		Context context = MainApplication.getApplication().getApplicationContext();
	    SharedPreferences mSP = PreferenceManager.getDefaultSharedPreferences(context);
	    // Reads the adult_content preference on every call and adds the parameter only when it is
	    // true, never as a negative value.
	    if (mSP.getBoolean("adult_content", false)) {
	        params.put("adult_content", "yes");
	    }

		return params;
	}

	/*
	 * ===========================================================
	 * END STATIC METHODS
	 * ===========================================================
	 */

	private void saveRecentQuery(String query2){
        // The thread writes recent searches and suggestions off the calling thread. The last query
        // is set on the application right away, possibly before that write finishes.
        final String queryParam = query2;
		new Thread(new Runnable() {
			@Override
			public void run() {
            	SearchFilter sf = new SearchFilter();
    			sf.setQuery(queryParam);
    			ItemsRecentSearches.addSearch(mApplicationContext, sf);
    	        mSuggestions.saveRecentQuery(queryParam, null);
			}
		}).start();

        MainApplication application = ((MainApplication) MainApplication.getApplication());
        application.setLastQuery(query2);
 	}

	public SearchService(){
		super("https://classifieds-mobile.example/core");
		// The application context is captured once here for later background saves.
		mApplicationContext = MainApplication.getApplication().getApplicationContext();
		mSuggestions = new SearchRecentSuggestions(mApplicationContext, ItemsSearchSuggestionsContentProvider.AUTHORITY, 1);
	}
	
    public void get(final Object caller, SearchInformation searchInformation) {
        // The query is saved before the request is sent, whether or not the search succeeds.
        saveRecentQuery(searchInformation.getQuery());
        final RequestParams params = getRequestParams(searchInformation);
        ServiceManager.getInstance().get(getRequestURL(null), params, caller, new AbstractServiceCallback(this, client) {

			@Override
			public void onClientSuccess(Object o, final String content, Header[] headers) {
				if (o instanceof SearchServiceInterface) {

					// A fragment receiver is swapped for its host activity, and then only a
					// SearchItemsActivity is notified; other receivers hear nothing on success.
					if (o instanceof Fragment) {
						o = ((Fragment) o).getActivity();
					}

					if (o instanceof SearchItemsActivity) {
						final SearchItemsActivity res = ((SearchItemsActivity) o);
						// Parsing runs inside a Runnable posted to the list view, so it happens on
						// the UI thread along with delivery.
						res.getListView().post(new Runnable() {
							@Override
							public void run() {
								SearchInformation searchInformation = SearchService.parseResponse(content);
								if (searchInformation != null) {
									res.onSearchSuccess(searchInformation);
								} else {
									res.onSearchFailure();
								}
							}
						});
					}
				}
			}

			@Override
			public void onClientFailure(Object receiver, Throwable error, String content) {
				if (receiver instanceof SearchServiceInterface)
					((SearchServiceInterface) receiver).onSearchFailure();
			}
		}, false);
    }

    //Gets some items from a seller related to the actual search results
    public void getSellerItems(final Object caller, SearchInformation searchInformation, final Item item) {
    	// A null searchInformation is replaced with a fresh one. item must not be null, because
    	// its site id picks the URL.
    	final RequestParams params = getRequestParams(searchInformation == null ? new SearchInformation() : searchInformation, item);
        ServiceManager.getInstance().get(getRequestURL(item.getSiteId()), params, caller, new AbstractServiceCallback(this, client) {

			@Override
			public void onClientSuccess(Object receiver, String content, Header[] headers) {
				if (receiver instanceof SearchServiceInterface) {
					// Unlike get, parsing runs in the callback itself and the receiver is notified
					// directly; a parse failure is routed to onClientFailure.
					SearchInformation searchInformation = SearchService.parseResponse(content);
					if (searchInformation != null) {
						((SearchServiceInterface) receiver).onSearchSuccess(searchInformation);
					} else {
						onClientFailure(receiver, null, content);
					}
				}
			}

			@Override
			public void onClientFailure(Object receiver, Throwable error, String content) {
				if (receiver instanceof SearchServiceInterface)
					((SearchServiceInterface) receiver).onSearchFailure();
			}
		}, false);
    }
}
