/*
 * Holds the state of one search: query, campaign URL, categories, chosen and offered filters and
 * sorts, paging, result items, a secondary result count, flags and a display mode. It implements
 * Serializable so the whole object can be passed or stored as one unit. The constructor guarantees
 * non-null paging and sort information, while the other objects stay null until set. The static
 * preference helpers keep the user's preferred ListMode apart from the per-search mode set through
 * setGalleryMode.
 */
package com.quanerex.dto.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.item.Item;

import java.io.Serializable;

public class SearchInformation implements Serializable {

	/**
	 * Display modes. setGalleryMode maps lowercase strings onto them, while the preference helpers
	 * store and parse the enum names themselves.
	 */
	public static enum ListMode {
		NONE, LIST, MOSAIC, GALLERY
	};
	
	/**
	 * Lowercase values accepted by setGalleryMode. They are not the strings written to
	 * preferences, which use ListMode.name().
	 */
	private static final String GALLERY = "gallery";
	private static final String MOSAIC = "mosaic";
	private static final String LIST = "list";
	private static final String NONE = "none";
	private static final String USER_GALLERY_MODE = "user_gallery_mode";
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * itemSource is filled on first call to getItemSource rather than here.
	 */
	private String query, campaignUrl, itemSource;

	private boolean manuallyFiltered;

	private boolean seenVip;
	
	// Categoria de la busqueda
	private Category currentCategory;

	// Path categorico de la busqueda
	private Category categoryRoot;

	/**
	 * Filters set on the search, kept apart from availableFilters, which is the array
	 * getAdultContentFilter scans.
	 */
	private Filter filters[];
	
	private SortValue sort;
	private Paging paging;
	private Item results[];
	private Sort sortInformation;
	boolean showAdultContent;
	private Filter availableFilters[];
	private SortValue availableSorts[];
	private int secondaryResultsTotal;
	/**
	 * Stays null until setGalleryMode runs.
	 */
	private ListMode galleryMode;

	/**
	 * Only paging and sortInformation get default objects, so getters such as getFilters,
	 * getResults or getQuery can return null on a fresh instance.
	 */
	public SearchInformation() {
		this.paging = new Paging();
		this.sortInformation = new Sort();
		this.manuallyFiltered = false;
		this.seenVip = false;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getCampaignUrl() {
		return campaignUrl;
	}

	public void setCampaignUrl(String campaignUrl) {
		this.campaignUrl = campaignUrl;
	}

	public Category getCurrentCategory() {
		return currentCategory;
	}

	public void setCurrentCategory(Category currentCategory) {
		this.currentCategory = currentCategory;
	}

	public Category getCategoryRoot() {
		return categoryRoot;
	}

	public void setCategoryRoot(Category categoryRoot) {
		this.categoryRoot = categoryRoot;
	}

	public Filter[] getFilters() {
		return filters;
	}

	public SortValue getSort() {
		return sort;
	}

	public void setSort(SortValue sort) {
		this.sort = sort;
	}

	public Item[] getResults() {
		return results;
	}

	public void setResults(Item[] results) {
		this.results = results;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public boolean showAdultContent() {
		return showAdultContent;
	}

	public void setShowAdultContent(boolean showAdultContent) {
		this.showAdultContent = showAdultContent;
	}

	public SortValue[] getAvailableSorts() {
		return availableSorts;
	}

	public void setAvailableSorts(SortValue[] availableSorts) {
		this.availableSorts = availableSorts;
	}

	public void setFilters(Filter[] filters) {
		this.filters = filters;
	}

	public Filter[] getAvailableFilters() {
		return availableFilters;
	}

	public void setAvailableFilters(Filter[] availableFilters) {
		this.availableFilters = availableFilters;
	}

	public Sort getSortInformation() {
		return sortInformation;
	}

	public void setSortInformation(Sort sortInformation) {
		this.sortInformation = sortInformation;
	}

	/**
	 * Returns the first available filter whose isAdultFilter is true. It returns null when
	 * availableFilters is null or no entry qualifies.
	 */
	public Filter getAdultContentFilter() {
		Filter result = null;

		final Filter[] vector = this.getAvailableFilters();

		if (vector != null) {
			for (final Filter filter : vector) {
				if (filter.isAdultFilter()) {
					result = filter;
					break;
				}
			}
		}

		return result;
	}

	public boolean hasAdultContentFilter() {
		return this.getAdultContentFilter() != null;
	}

	public int getSecondaryResultsTotal() {
		return secondaryResultsTotal;
	}

	public void setSecondaryResultsTotal(int secondaryResultsTotal) {
		this.secondaryResultsTotal = secondaryResultsTotal;
	}

	public boolean isManuallyFiltered() {
		return this.manuallyFiltered;
	}

	public void setManuallyFiltered(boolean manualFiltered) {
		this.manuallyFiltered = manualFiltered;
	}

	public boolean hasSeenVip() {
		return this.seenVip;
	}

	public void setSeenVip(boolean seenVip) {
		this.seenVip = seenVip;
	}

	public ListMode getGalleryMode() {
		return galleryMode;
	}

	/**
	 * Starts from LIST so unmatched input ends as LIST. Matching is case-sensitive: "mosaic" gives
	 * MOSAIC, while "Mosaic" falls through to LIST.
	 */
	public void setGalleryMode(String galleryMode) {
		this.galleryMode = ListMode.LIST;
		
		if (galleryMode.equals(NONE)) {
			this.galleryMode = ListMode.NONE;
		} else if (galleryMode.equals(LIST)) {
			this.galleryMode = ListMode.LIST;
		} else if (galleryMode.equals(MOSAIC)) {
			this.galleryMode = ListMode.MOSAIC;
		} else if (galleryMode.equals(GALLERY)) {
			this.galleryMode = ListMode.GALLERY;
		}
	}
	
	/**
	 * Saves the user preference of the gallery mode.
	 */
	public static void saveUserGalleryModeInPrefs( ListMode mode, Context ctx ){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = sharedPrefs.edit();
		// Stores the enum name, such as "GALLERY", because getUserGalleryModeFromPrefs reads it
		// back with ListMode.valueOf.
		e.putString(USER_GALLERY_MODE, mode.name());
		// commit writes synchronously before returning. Its boolean result is not checked.
		e.commit();
	}

	/**
	 * Gets the user gallery mode from prefs.
	 */
	public static ListMode getUserGalleryModeFromPrefs(Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Uses MOSAIC when the user has never saved a mode.
		String galleryModeName = sharedPreferences.getString(USER_GALLERY_MODE, ListMode.MOSAIC.name());
		return ListMode.valueOf(galleryModeName);
	}

	public String getItemSource() {
		// The string resource is loaded once and cached in the field, so later calls skip the
		// resource lookup. The value comes from the application context held by MainApplication.
		if (this.itemSource == null) {
			Context context = MainApplication.getApplication().getApplicationContext();
			this.itemSource = context.getResources().getString(R.string.source);
		}
		return itemSource;
	}

}
