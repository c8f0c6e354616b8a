/*
 * Builds the home search screen as a grouped table. Its first section holds filter cells and a
 * search button; recent searches, browse links and a login row follow, depending on state. Tapping
 * a filter cell either opens a dialog over values already held, or first fetches them through a
 * cached SearchFilterRequest whose listener stores the returned filters and then opens the dialog.
 * The six Filter fields are the shared state: saved to and restored from the instance Bundle,
 * cleared on a site change, swapped while a recent search is replayed, and turned into intent
 * extras when a search starts.
 */
package com.lanrolin.activities.home;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.autoplaza.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.filters.FilterValueItemClickListener;
import com.quanerex.activities.filters.listeners.PriceFilterClickListener;
import com.quanerex.activities.filters.listeners.YearFilterClickListener;
import com.quanerex.activities.home.HomeFragmentInterface;
import com.quanerex.activities.home.SplashFragmentListener;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.api.search.SearchService;
import com.quanerex.components.atv.RecentSearchesCell;
import com.quanerex.components.atv.RegisterLoginCell;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.components.widgets.PopoverView;
import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.SortValue;
import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.providers.ItemsRecentSearches;
import com.quanerex.services.CountryConfig;
import com.lanrolin.activities.categories.subsections.CategoryCarsAndTrucksListingActivity;
import com.lanrolin.activities.categories.subsections.CategoryOthersListingActivity;
import com.lanrolin.activities.filters.GeneralFilterFragment;
import com.lanrolin.activities.filters.PriceFilterFragment;
import com.lanrolin.activities.filters.SearchFilter;
import com.lanrolin.activities.filters.YearFilterFragment;
import com.lanrolin.api.home.SearchFilterRequest;
import com.lanrolin.comparators.FilterValueComparator;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Also serves as listener for the country dialog (reload once a country is picked), the login
 * dialog (reload after any result) and the news popover (remove it and remember the dismissal).
 */
public class HomeFragment extends AbstractFragment implements CountryDialogFragment.CountryDialogFragmentListener, LoginDialog.OnLoginDismissListener, PopoverView.PopoverViewClickListener {

    /**
     * Used both as the country dialog's fragment tag and as the Bundle key for
     * isCountryDialogOnScreen.
     */
    private static final String COUNTRY_DIALOG_TAG = "COUNTRY";
    private static final String FILTER_DIALOG_TAG = "FILTER_DIALOG";
	
    /**
     * Bundle keys for the six Filter fields, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CATEGORY_FILTER = "CATEGORY_FILTER";
    private static final String BRAND_FILTER = "BRAND_FILTER";
    private static final String MODEL_FILTER = "MODEL_FILTER";
    private static final String PRICE_FILTER = "PRICE_FILTER";
    private static final String LOCATION_FILTER = "LOCATION_FILTER";
    private static final String YEAR_FILTER = "YEAR_FILTER";

    /**
     * Bundle key for isCategoryLoadedByDefault.
     */
    private static final String CATEGORY_DEFAULT = "CATEGORY_DEFAULT";

    /**
     * Bundle key for the ordinal of currentFilterIdentifier; -1 is written when no cell is
     * current.
     */
    private static final String CURRENT_FILTER = "CURRENT_FILTER";
	
    /**
     * Each filter stays null until it is set by the default category, a restored Bundle, a
     * replayed recent search or a fetch response. A non-null filter may still lack a selected
     * value or a value list.
     */
    private Filter category;
    private Filter brand;
    private Filter model;
    private Filter priceRange;
    private Filter location;
    private Filter yearRange;
    
    /**
     * True while category holds only the locally built default value and no fetched list. In that
     * state a category tap fetches the list instead of opening the dialog. onSearchSuccess clears
     * it once categories arrive.
     */
    private boolean isCategoryLoadedByDefault;

    /** The site the filters above were built for. */
    private String filtersSiteId;

    /**
     * Request object for filter fetches. onSearchSuccess replaces it with the parsed response, and
     * startSearchActivity passes it to the search screen.
     */
    private SearchInformation mSearchInformation;
    private HomeDataSource mHomeDataSource;
    private HomeDelegate mHomeDelegate;
    
    /**
     * Recreated by every createTable call; the delegate, dialogs and reload methods all reach the
     * adapter through this field.
     */
    private ATableView mTableView;
    
    /**
     * Holds the brand or model validation alert so onDestroy can dismiss it if it is still
     * showing.
     */
    private AlertDialog mDialog;
    /**
     * Last filter dialog shown. It is retained across configuration changes and found again by
     * FILTER_DIALOG_TAG.
     */
    private DialogFragment mDialogFragment;
    
    /**
     * Category sent with a fetch or a search. It is rebuilt by loadTopSearchCategory, or set to
     * the root category for category fetches.
     */
    private Category topSearchCategory;
    /**
     * Cell whose filter is being fetched or shown. Its ordinal is saved so onActivityCreated can
     * reopen that cell's dialog after recreation.
     */
    private Cell currentFilterIdentifier;
    
    /**
     * Prevents a second country dialog and delays the news popover while the country dialog is up.
     * It is restored from the Bundle in onCreateView.
     */
    private boolean isCountryDialogOnScreen;
    /**
     * Makes evaluateShowActions run once per fragment instance. After recreation, the restored
     * isCountryDialogOnScreen keeps a second country dialog from opening.
     */
    private boolean mCreated;
    
    /**
     * Kept so onPopoverViewDismissed can remove the same view it added.
     */
    private PopoverView mPopoverView;

    /**
     * The section count, row count, header title and getCellIdentifier all test this flag, so the
     * browse section's index stays the same across them.
     */
    private boolean isBrowseCellAvailable = false;
    
    /**
     * Row identifiers. name() serves as the cell reuse identifier and ordinal() is saved in the
     * Bundle, so reordering constants changes which cell a saved state restores.
     */
    private enum Cell {
        
        QUERY_CELL, 
        RECENT_SEARCHES_CELL, 
        
        SEARCH_CELL, 
        BROWSE_CELL, 

        CATEGORY_CELL,
        BRAND_CELL,
        MODEL_CELL,
        LOCATION_CELL,
        YEAR_RANGE_CELL,
        PRICE_RANGE_CELL,
        LOGIN_CELL
    }

    /**
     * Host activity, cast in onAttach. It is package-visible so LoginNewUserClickListener can
     * start registration.
     */
    SplashFragmentListener mSplashListener;

    /**
     * Builds the data source and delegate only once, but a new ATableView on every call, and
     * appends it to the given view group.
     */
    private void createTable(ViewGroup view) {
        
        if (mHomeDataSource == null) {
            mHomeDataSource = new HomeDataSource();
        }
        
        if (mHomeDelegate == null) {
            mHomeDelegate = new HomeDelegate();
        }

        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, this.getActivity());
        mTableView.setId(android.R.id.list);
        mTableView.setDataSource(mHomeDataSource);
        mTableView.setDelegate(mHomeDelegate);

        view.addView(mTableView);
    }

    /**
     * Reloads only once the table and its adapter exist. reloadDataForSite also rebuilds the
     * filters if the site changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mTableView != null && mTableView.getInternalAdapter() != null && mHomeDataSource != null) {
            reloadDataForSite();
        }
    }

    /**
     * Fails fast with ClassCastException when the host lacks either interface. The login cell and
     * the register listener depend on both references.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (!(activity instanceof HomeFragmentInterface)) {
            throw new ClassCastException(activity.toString() + " must implement HomeFragmentInterface");
        }

        mHomeFragmentListener = (HomeFragmentInterface) activity;

        if (!(activity instanceof SplashFragmentListener)) {
            throw new ClassCastException(activity.toString() + " must implement SplashFragmentListener");
        }

        mSplashListener = (SplashFragmentListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restored here, before onActivityCreated runs evaluateShowActions, so a recreated screen
        // does not show a second country dialog.
        if (savedInstanceState != null) {
            isCountryDialogOnScreen = savedInstanceState.getBoolean(COUNTRY_DIALOG_TAG);
        }

        return inflater.inflate(R.layout.atv_fragment_template, container, false);
    }

    /**
     * Order matters: show actions once, build the table, then replace a filter dialog that
     * survived recreation. The fresh dialog is bound to this fragment and the new table adapter,
     * and it is only rebuilt when the restored filter for that cell is non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mCreated) {
            mCreated = true;
            evaluateShowActions();
        }
        
        createTable((ViewGroup) getView());

        DialogFragment openFilterDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FILTER_DIALOG_TAG);
        if (openFilterDialog != null && currentFilterIdentifier != null && getCurrentFilter(currentFilterIdentifier) != null) {
            openFilterDialog.dismiss();
            loadFilterDialog(currentFilterIdentifier);
        }
    }

    /**
     * If there is not a sitId, show the countryDialog.
     * Otherwise, check if its required to show the "news" popover.
     */
    private void evaluateShowActions() {
    	//check if there is a siteId
        if (StringUtils.isEmpty(CountryConfig.getInstance().getSiteId()) && !isCountryDialogOnScreen) {
            // The flag is set right after showing so later calls and onSaveInstanceState see the
            // dialog as open.
            CountryDialogFragment fragment = new CountryDialogFragment();
            fragment.show(getActivity().getSupportFragmentManager(), COUNTRY_DIALOG_TAG);
            isCountryDialogOnScreen = true;
        } else if (!isCountryDialogOnScreen && shouldShowNewsPopover()) {
            showNewsPopover();
        }
    }

    /**
     * After selecting a country, check if the "news" popover should be shown
     * and reload the table.
     */
    @Override
    public void onCountrySelected() {
        // Cleared first so later evaluateShowActions calls no longer treat the country dialog as
        // open.
        isCountryDialogOnScreen = false;
        
        if (shouldShowNewsPopover()) {
            showNewsPopover();
        }
        
        // The new site id no longer matches filtersSiteId, so the filters are rebuilt for it
        // before the redraw.
        reloadDataForSite();
    }

	/**
     * The popover should be shown only until it is dismissed.
     * @return true if the popover should be shown.
     */
    private boolean shouldShowNewsPopover() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Same key as setShouldShowNewsPopover writes. A missing key defaults to true, so the
        // popover shows until it is first dismissed.
        return sharedPreferences.getBoolean("should_display_listings_news", true);
    }

    /**
     * Show the "news" popover over the content frame.
     */
    private void showNewsPopover() {
        mPopoverView = new PopoverView(getActivity());
        mPopoverView.setPopoverClickListener(this);

        mPopoverView.setText(getString(R.string.home_news_popover));
        mPopoverView.setDrawable(getResources().getDrawable(R.drawable.news_popover));

        // The host layout must contain R.id.content_frame; the popover is laid over that frame.
        ViewGroup contentFrame = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(R.id.content_frame);
        contentFrame.addView(mPopoverView);

        mPopoverView.show();
    }

    /**
     * Set the shouldShowNewsPopover value to 2 different values depending if the popover was shown or not
     * @param value If TRUE shouldShowNewsPopover will be TRUE, otherwise FALSE.
     */
    private void setShouldShowNewsPopover(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("should_display_listings_news", value);
        // commit writes synchronously, so the next shouldShowNewsPopover call already reads false.
        editor.commit();
    }

    /**
     * After showing the popover, it should remove the popover and
     * not show it again.
     */
    @Override
    public void onPopoverViewDismissed(boolean timeOut) {
        ViewGroup contentFrame = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(R.id.content_frame);
        // Removes the view added in showNewsPopover. Whether it timed out or was tapped away, the
        // stored flag becomes false and the popover is not shown again.
        contentFrame.removeView(mPopoverView);

        setShouldShowNewsPopover(false);
    }

    /**
     * Maps a table position to a cell kind and must match HomeDataSource's section layout. Example
     * with 3 recent searches and no browse section: section 0 row i → getCells().get(i); section 1
     * row 0 → RECENT_SEARCHES_CELL, rows 1–3 → QUERY_CELL; every later section → LOGIN_CELL. With
     * no recent searches, section 1 is already LOGIN_CELL.
     */
    private Cell getCellIdentifier(NSIndexPath indexPath, int querySize) {

        int section = indexPath.getSection();

        if (section == 0) {
            return getCells().get(indexPath.getRow());
        } else if (section == 1 && querySize > 0) {
            return indexPath.getRow() == 0 ? Cell.RECENT_SEARCHES_CELL : Cell.QUERY_CELL;
        } else if (isBrowseCellAvailable && ((section == 2 && querySize > 0) || (section == 1 && querySize == 0))) {
            return Cell.BROWSE_CELL;
        } else {
            return Cell.LOGIN_CELL;
        }
    }

    /**
     * Rebuilds all six filters from a stored recent search. A blank field makes that filter null.
     * The rebuilt filters carry a selected value but no value list, which is enough for
     * startSearchActivity.
     */
    private void setSearchFilterHistory(SearchFilter filter) {
        // Drops the first three characters of the cars-and-trucks category id. The result is only
        // used to build fallback brand and model ids.
        String categoryId = CountryConfig.getInstance().getCarsAndTrucksCategoryId().substring(3);

        if (StringUtils.isNoneBlank(filter.getCategory())) {

            category = new Filter();
            category.setId("category");

            category.setName(getResources().getString(R.string.home_category_label));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getCategory());
            sortValue.setId(filter.getCategoryId());

            category.setSelectedValue(new FilterValue(sortValue));
        } else {
            category = null;
        }

        if (StringUtils.isNoneBlank(filter.getBrand())) {

            brand = new Filter();
            brand.setId(filter.getBrandAttributeId());

            // Searches stored without an attribute id get one built by Filter.getFilterId from the
            // site, the trimmed category id and a fixed template.
            if (filter.getBrandAttributeId() == null) {
                brand.setId(Filter.getFilterId(CountryConfig.getInstance().getSiteId(),
                        categoryId,
                        "999##CATEGORY_ID##-A##SITE_ID##_##CATEGORY_ID##_1"));
            }

            brand.setName(getResources().getString(getBrandLabel()));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getBrand());
            sortValue.setId(filter.getBrandId());

            brand.setSelectedValue(new FilterValue(sortValue));
        } else {
            brand = null;
        }

        if (StringUtils.isNoneBlank(filter.getModel())) {

            model = new Filter();
            model.setId(filter.getModelAttributeId());

            // Same fallback as for brand, with the model template.
            if (filter.getModelAttributeId() == null) {
                model.setId(Filter.getFilterId(CountryConfig.getInstance().getSiteId(),
                        categoryId,
                        "999##CATEGORY_ID##-A##SITE_ID##_##CATEGORY_ID##_2"));
            }

            model.setName(getResources().getString(getModelLabel()));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getModel());
            sortValue.setId(filter.getModelId());

            model.setSelectedValue(new FilterValue(sortValue));
        } else {
            model = null;
        }

        if (StringUtils.isNoneBlank(filter.getPriceRange())) {

            priceRange = new Filter();
            priceRange.setId("price");

            priceRange.setName(getResources().getString(R.string.home_price_label));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getPriceRange());
            sortValue.setId(filter.getPriceRangeId());

            priceRange.setSelectedValue(new FilterValue(sortValue));
        } else {
            priceRange = null;
        }

        if (StringUtils.isNoneBlank(filter.getYearRange())) {

            yearRange = new Filter();
            yearRange.setId("years");

            yearRange.setName(getResources().getString(R.string.home_year_label));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getYearRange());
            sortValue.setId(filter.getYearRangeId());

            yearRange.setSelectedValue(new FilterValue(sortValue));
        } else {
            yearRange = null;
        }

        if (StringUtils.isNoneBlank(filter.getLocation())) {

            location = new Filter();
            location.setId("state");

            location.setName(getResources().getString(R.string.home_location_label));

            SortValue sortValue = new SortValue();
            sortValue.setName(filter.getLocation());
            sortValue.setId(filter.getLocationId());

            location.setSelectedValue(new FilterValue(sortValue));
        } else {
            location = null;
        }
    }

    /**
     * Filters built for another site are dropped and built again for the current one before the
     * table reloads.
     */
    private void reloadDataForSite() {
        if (!StringUtils.equals(filtersSiteId, CountryConfig.getInstance().getSiteId())) {
            // Cleared first so initDefaultCategoryFilter leaves category set only for sites that
            // use it. That call also records the new site in filtersSiteId.
            category = brand = model = priceRange = location = yearRange = null;
            initDefaultCategoryFilter();
            // A new request object drops the previous site's current category and filters.
            initSearchInformation();
        }
        reloadData();
    }

    private void reloadData() {
        // Recent searches are read from storage before the redraw so the section and row counts
        // include the latest list.
        mHomeDataSource.refreshQuerys();

        // The table is redrawn only once it has an adapter; before that, only the query list is
        // refreshed.
        if (mTableView != null && mTableView.getAdapter() != null) {
            mTableView.reloadData();
        }
    }

     /** OnLoginDismissListener **/

    @Override
    public void onLoginResult(LoginDialog.LoginResult success) {
        // Redraws the table whatever the login result.
        reloadData();
    }

    /** Filters **/
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With saved state, the filters and flags come back from the Bundle and are treated as
        // built for the current site. Without it, the default category filter is built. In both
        // cases a fresh SearchInformation is made, since it is not saved.
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            
            int index = savedInstanceState.getInt(CURRENT_FILTER);
            // -1 is what onSaveInstanceState writes when no cell was current.
            if (index != -1) {
                currentFilterIdentifier = Cell.values()[index];
            }

            category = (Filter) savedInstanceState.getSerializable(CATEGORY_FILTER);
            brand = (Filter) savedInstanceState.getSerializable(BRAND_FILTER);
            model = (Filter) savedInstanceState.getSerializable(MODEL_FILTER);
            priceRange = (Filter) savedInstanceState.getSerializable(PRICE_FILTER);
            location = (Filter) savedInstanceState.getSerializable(LOCATION_FILTER);
            yearRange = (Filter) savedInstanceState.getSerializable(YEAR_FILTER);

            isCategoryLoadedByDefault = savedInstanceState.getBoolean(CATEGORY_DEFAULT);
            filtersSiteId = CountryConfig.getInstance().getSiteId();
            
        } else {
            initDefaultCategoryFilter();
        }
        
        initSearchInformation();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        // SearchInformation and topSearchCategory are not saved; onCreate rebuilds the request
        // object and loadTopSearchCategory rebuilds the category.
        super.onSaveInstanceState(outState);

        outState.putSerializable(CATEGORY_FILTER, category);
        outState.putSerializable(BRAND_FILTER, brand);
        outState.putSerializable(MODEL_FILTER, model);
        outState.putSerializable(PRICE_FILTER, priceRange);
        outState.putSerializable(YEAR_FILTER, yearRange);
        outState.putSerializable(LOCATION_FILTER, location);

        outState.putBoolean(CATEGORY_DEFAULT, isCategoryLoadedByDefault);
        outState.putBoolean(COUNTRY_DIALOG_TAG, isCountryDialogOnScreen);

        outState.putInt(CURRENT_FILTER, currentFilterIdentifier != null ? currentFilterIdentifier.ordinal() : -1);
        this.hideProgressBarFadingContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A validation alert still showing is dismissed so it does not outlive the activity's
        // window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void initSearchInformation() {
        mSearchInformation = new SearchInformation();
        // Every new request object is created with a paging limit of 0.
        mSearchInformation.getPaging().setLimit(0);
    }
    
    /**
     * Host activity, cast in onAttach; the login cell calls it.
     */
    private HomeFragmentInterface mHomeFragmentListener;
    
    /**
     * Builds the name shown for the searched category. Example: a non-category brand "X" with
     * model "Y" gives "X Y"; with no model it gives "X " with a trailing space. If brand is a
     * category-type filter, the model name wins, then brand, then category, then the
     * cars-and-trucks label.
     */
    private String getSearchLabel() {
        String label = null;
        
        if (brand != null && brand.hasSelectedValue() && !brand.isCategoryFilter()) {
            label = brand.getSelectedValue().getName() + " " + (model != null && model.hasSelectedValue() ? model.getSelectedValue().getName() : "");
            
        } else {
            
            if (model != null && model.hasSelectedValue()) {
                label = model.getSelectedValue().getName();
                
            } else if (brand != null && brand.hasSelectedValue()) {
                label = brand.getSelectedValue().getName();
                
            } else if (category != null) {
                label = category.getSelectedValue().getName();
                
            } else {
                label = getResources().getString(R.string.cars_and_trucks_button_label);
            }
        }
        
        return label;
    }
    
    /**
     * Uses the deepest selected category-type filter as the current category, checking model, then
     * brand, then category. With none selected, it falls back to the root category on sites with a
     * category filter and to the cars-and-trucks category elsewhere. The label comes from
     * getSearchLabel.
     */
    private void loadTopSearchCategory() {
        
        Filter filterCategory = null;
        
        if ((model != null) && model.isCategoryFilter() && model.hasSelectedValue()) {
            filterCategory = model;
            
        } else if ((brand != null) && brand.isCategoryFilter() && brand.hasSelectedValue()){
            filterCategory = brand;
            
        } else if ((category != null) && category.hasSelectedValue()) {
            filterCategory = category;
        }
        
        topSearchCategory = new Category();

        if (filterCategory != null) {
            topSearchCategory.setId(filterCategory.getSelectedValue().getId());
            
        } else if (isCategoryFilterAvailable()) {
            topSearchCategory.setId(CountryConfig.getInstance().getRootCategoryId());
            
        } else {
            topSearchCategory.setId(CountryConfig.getInstance().getCarsAndTrucksCategoryId());
        }
        
        topSearchCategory.setName(getSearchLabel());
        mSearchInformation.setCurrentCategory(topSearchCategory);
    }

    /**
     * Filters sent with a search, in the order brand, model, price, year, location. Brand is left
     * out when model is category-type, because the model already fixes the category. Category is
     * never added; it travels as topSearchCategory.
     */
    private ArrayList<Filter> getAppliedFiltersSearch() {
         ArrayList<Filter> appliedFilters = new ArrayList<>();

         if((model == null || !model.isCategoryFilter()) && brand != null && brand.hasSelectedValue()) {
             appliedFilters.add(brand);
         }
         if(model != null && model.hasSelectedValue()) {
             appliedFilters.add(model);
         }
         if(priceRange != null && priceRange.hasSelectedValue()) {
             appliedFilters.add(priceRange);
         }
         if(yearRange != null && yearRange.hasSelectedValue()) {
             appliedFilters.add(yearRange);
         }
         if(location != null && location.hasSelectedValue()) {
             appliedFilters.add(location);
         }
         return appliedFilters;
    }
    
    /**
     * Filters sent with a filter fetch. Only a fetch for the model cell sends anything: the brand,
     * and only when it is not category-type. A category-type brand instead becomes the current
     * category through loadTopSearchCategory. currentFilterIdentifier must be set before the call.
     */
    private ArrayList<Filter> getAppliedFilters() {
        ArrayList<Filter> appliedFilters = new ArrayList<>();
        
        if (currentFilterIdentifier.equals(Cell.MODEL_CELL) && !brand.isCategoryFilter()) {
            appliedFilters.add(brand);
        }

        return appliedFilters;
    }
    
    private void reloadSearchInformation() {

        // Hidden again by loadFilterDialog after a successful fetch, or by onSearchFailure.
        showProgressBarFadingContent();
        
        if (currentFilterIdentifier.equals(Cell.CATEGORY_CELL)) {
            // Category fetches always ask under the root category, whatever is selected.
            topSearchCategory = new Category();
            topSearchCategory.setId(CountryConfig.getInstance().getRootCategoryId());
            topSearchCategory.setName(getResources().getString(R.string.categories_button_label));
            
            mSearchInformation.setCurrentCategory(topSearchCategory);
            
        } else {
            loadTopSearchCategory();
        }
        
        ArrayList<Filter> appliedFilters = getAppliedFilters();
        mSearchInformation.setFilters(appliedFilters.toArray(new Filter[appliedFilters.size()]));
        
        // Within a site, the cache key decides which responses are shared. The category list has
        // one entry, brands are cached per selected category, and models per selected brand. Every
        // other cell, including year, price and location, shares the BRAND_CELL entry with a brand
        // fetch made without a category.
        String cachedKey;
        if (currentFilterIdentifier.equals(Cell.CATEGORY_CELL)) {
            cachedKey = Cell.CATEGORY_CELL.name();
        
        } else if (currentFilterIdentifier.equals(Cell.BRAND_CELL) && category != null) {
            cachedKey = category.getSelectedValueIdentifier();
            
        } else if (currentFilterIdentifier.equals(Cell.MODEL_CELL)) {
            // brand is non-null here: the delegate only calls onFilterClick for the model cell
            // when brand has a selected value.
            cachedKey = brand.getSelectedValueIdentifier();

        } else {
            cachedKey = Cell.BRAND_CELL.name();
        }

        // Results are cached for one day, per site.
        getSpiceManager().execute(new SearchFilterRequest(mSearchInformation), CountryConfig.getInstance().getSiteId() + cachedKey, 86400000L, new SearchFilterListener(currentFilterIdentifier));
    }

    /**
     * Captures the cell at request time, because currentFilterIdentifier may change before the
     * response arrives.
     */
    public class SearchFilterListener implements RequestListener<SearchInformation> {
        
        Cell filterCell;
        
        public SearchFilterListener(Cell filterCell) {
            this.filterCell = filterCell;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onSearchFailure();
        }

        @Override
        public void onRequestSuccess(SearchInformation searchInformation) {
            // Works on a serialized deep copy, so parseResponse changes only the copy and not the
            // object handed back by the request layer.
            SearchInformation _searchInformation = SerializationUtils.clone(searchInformation);
            SearchService.parseResponse(_searchInformation);
            Configuration config = new Configuration();
            int currentOrientation = config.orientation;
            if (config.orientation != currentOrientation) {
                onRequestSuccess(_searchInformation);
                
            } else {
                onSearchSuccess(_searchInformation, filterCell);
            }
        }
    }

    /**
     * While category holds only the default value, the real list is fetched first; otherwise the
     * dialog opens over the values already held.
     */
    private void onCategoryFilterClick() {
        currentFilterIdentifier = Cell.CATEGORY_CELL;
        
        if (isCategoryLoadedByDefault) {
            reloadSearchInformation();
            
        } else {
            loadFilterDialog(currentFilterIdentifier);
        }
    }
    
    /**
     * A null filter has no values yet, so it is fetched and the dialog opens from onSearchSuccess;
     * otherwise the dialog opens directly.
     */
    private void onFilterClick(Cell filterName) {
        currentFilterIdentifier = filterName;
        Filter selecteFilter = getCurrentFilter(currentFilterIdentifier);

        if (selecteFilter == null) {
            reloadSearchInformation();
        } else {
            loadFilterDialog(currentFilterIdentifier);
        }
    }

    // YEAR and PRICE filters use custom dialogs; all other filters use a general list dialog.
    public void createFilterAlertDialog(Filter filter) {
        FilterValue[] filterValues = filter.getValues();
        
        // A filter without values, such as a placeholder that was never fetched, shows no dialog.
        if (filterValues != null && filterValues.length > 0) {

        	String[] items = new String[filterValues.length];
            int selectedFilterIndex = 0;
            for (int i = 0; i < filterValues.length; i++) {
                FilterValue filterValue = filterValues[i];
                items[i] = filterValue.getName();
                
                // Matching compares the selected value's id with each value's id. With no match,
                // the first row is preselected.
                if (filter.getSelectedValueIdentifier().equals(filterValue.getId())) {
                    selectedFilterIndex = i;
                }
            }
        	
        	if (filter.isYearFilter()) {
        		// Year and price dialogs get no dismiss listener, so changing them never clears
        		// other filters.
        		YearFilterClickListener yearClickListener = new YearFilterClickListener(mTableView.getInternalAdapter(), filter);
        		mDialogFragment = YearFilterFragment.newInstance(filter);
                ((YearFilterFragment) mDialogFragment).setOnClickListener(yearClickListener);
                
        	} else if (filter.isPriceFilter()){
        		PriceFilterClickListener priceClickListener = new PriceFilterClickListener((AbstractActivity) getActivity(), mTableView.getInternalAdapter(), filter);
        		mDialogFragment  = PriceFilterFragment.newInstance(filter);
                ((PriceFilterFragment) mDialogFragment).setOnClickListener(priceClickListener);

        	} else {
        		
        		// The list dialog's click listener receives the table adapter and the request
        		// object. The dismiss listener clears dependent filters when the selection
        		// changed.
        		DialogInterface.OnClickListener onClickListener = new FilterValueItemClickListener(mTableView.getInternalAdapter(), mSearchInformation, filter);
        		DialogInterface.OnDismissListener onDismissListener = new HomeSearchOnDismissListener(filter, currentFilterIdentifier);
        	
        		// The list is given the value names and the index of the selected value to
        		// preselect.
        		mDialogFragment  = GeneralFilterFragment.newInstance(filter.getName(), items, selectedFilterIndex);
                ((GeneralFilterFragment) mDialogFragment).setOnClickListener(onClickListener);
                ((GeneralFilterFragment) mDialogFragment).setOnDismissListener(onDismissListener);
        	}

            // The listeners are set through setters, not passed to newInstance. After a configuration
            // change onActivityCreated replaces the retained dialog with one bound to the new fragment.
            mDialogFragment.setRetainInstance(true);
            // onActivityCreated finds the dialog again by this tag.
            mDialogFragment.show(getActivity().getSupportFragmentManager(), FILTER_DIALOG_TAG);
        }
    }

    /**
     * Records the selected value when the dialog is built. On dismiss, a change of category clears
     * brand and model, a change of brand clears model, and the table is redrawn; other cells clear
     * nothing.
     */
    private class HomeSearchOnDismissListener implements DialogInterface.OnDismissListener {

        private Filter filter;
        private FilterValue originalFilterValue;
        private Cell filterIdentifier;

        public HomeSearchOnDismissListener(Filter filter, Cell filterIdentifier) {
            this.filter = filter;
            this.filterIdentifier = filterIdentifier;

            this.originalFilterValue = filter.getSelectedValue();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Reference comparison: picking the same FilterValue object again counts as no change.
            if (originalFilterValue != filter.getSelectedValue()) {
                if (filterIdentifier.equals(Cell.CATEGORY_CELL)) {
                    brand = null;
                    model = null;
                    reloadData();
                } else if (filterIdentifier.equals(Cell.BRAND_CELL)) {
                    model = null;
                    reloadData();
                }
            }
        }
    }

    /**
     * The positive button has no action of its own; AlertDialog dismisses itself when a button is
     * pressed.
     */
    private class HomeSearchOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // do nothing
        }
    }

    /**
     * true gives the brand title with the no-category message; false gives the model title with
     * the no-make message.
     */
    public AlertDialog createMessageAlertDialog(boolean isBrandValidation) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getResources().getString(R.string.ok), new HomeSearchOnClickListener());

        if (isBrandValidation) {
            builder.setTitle(getResources().getString(R.string.home_brand_label));
            builder.setMessage(getResources().getString(R.string.home_dialog_no_selected_category));
        } else {
            builder.setTitle(getResources().getString(R.string.home_model_label));
            builder.setMessage(getResources().getString(R.string.home_dialog_no_selected_make));
        }
        return builder.create();
    }

    /**
     * Used both for direct opens and after a successful fetch, so it also hides the progress shown
     * by reloadSearchInformation.
     */
    private void loadFilterDialog(Cell filterIdentifier) {
        
        createFilterAlertDialog(getCurrentFilter(filterIdentifier));
        this.hideProgressBarFadingContent();
    }

    /**
     * Maps a filter cell to its field; every other cell kind returns null.
     */
    private Filter getCurrentFilter(Cell filterIdentifier) {
        Filter filter;

        switch (filterIdentifier) {
            case CATEGORY_CELL:
                filter = category;
                break;
            case BRAND_CELL:
                filter = brand;
                break;
            case MODEL_CELL:
                filter = model;
                break;
            case YEAR_RANGE_CELL:
               filter = yearRange;
               break;
            case PRICE_RANGE_CELL:
                filter = priceRange;
                break;
            case LOCATION_CELL:
                filter = location;
                break;
            default:
                filter = null;
                break;
        }
        
        return filter;
    }

    /**
     * loadTopSearchCategory runs first so mSearchInformation carries the current category before
     * it is put into the intent. The selection is stored as a recent search only when SearchFilter
     * reports something selected.
     */
    private void startSearchActivity() {
        loadTopSearchCategory();
        ArrayList<Filter> filters = getAppliedFiltersSearch();
        trackFilteredSearchEvent(filters);

        SearchFilter searchFilter = new SearchFilter();
        if(category != null && category.hasSelectedValue()) {
            searchFilter.setCategory(category.getSelectedValue().getName());
            searchFilter.setCategoryId(category.getSelectedValue().getId());
        }
        if(brand != null && brand.hasSelectedValue()) {
            searchFilter.setBrandAttributeId(brand.getId());
            searchFilter.setBrand(brand.getSelectedValue().getName());
            searchFilter.setBrandId(brand.getSelectedValue().getId());
        }
        if(model != null && model.hasSelectedValue()) {
            searchFilter.setModelAttributeId(model.getId());
            searchFilter.setModel(model.getSelectedValue().getName());
            searchFilter.setModelId(model.getSelectedValue().getId());
        }
        if(yearRange != null && yearRange.hasSelectedValue()) {
            searchFilter.setYearRange(yearRange.getSelectedValue().getName());
            searchFilter.setYearRangeId(yearRange.getSelectedValue().getId());
        }
        if(priceRange != null && priceRange.hasSelectedValue()) {
            searchFilter.setPriceRange(priceRange.getSelectedValue().getName());
            searchFilter.setPriceRangeId(priceRange.getSelectedValue().getId());
        }
        if(location != null && location.hasSelectedValue()) {
            searchFilter.setLocation(location.getSelectedValue().getName());
            searchFilter.setLocationId(location.getSelectedValue().getId());
        }
        if (searchFilter.isSelected()) {
            // Stored so the recent-searches section shows it after the next refreshQuerys.
            ItemsRecentSearches.addSearch(getActivity(), searchFilter);
        }

        Intent intent = new Intent(getActivity(), SearchItemsActivity.class);
        intent.putExtra("EXTRA_ITEM_CATEGORY", topSearchCategory);
        intent.putExtra("EXTRA_APPLIED_FILTERS", filters);
        intent.putExtra("EXTRA_SEARCH_INFORMATION", mSearchInformation);
        startActivity(intent);
    }

    /**
     * Opens the given activity class with an empty intent.
     */
    private void startBrowsingActivity(Class clazz, String classIdentifier) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    /* DATASOURCES & DELEGATES */

    private class HomeDelegate extends ATableViewDelegate {

        @Override
        public void didSelectRowAtIndexPath(ATableView ATableView, NSIndexPath indexPath) {
        	
        	// Uses the data source's current query count so the mapping matches the sections as
        	// drawn.
        	if (indexPath.getRow() >= 0) {
                Cell cellIdentifier = getCellIdentifier(indexPath, mHomeDataSource.getQuantity());
                
	            Filter categoryPrev;
	            Filter modelPrev;
	            Filter brandPrev;
	            Filter locationPrev;
	            Filter priceRangePrev;
	            Filter yearRangePrev;
	            
                switch (cellIdentifier) {
                
	                case QUERY_CELL:
	
	                    // Row 0 of the recent section is its header; query rows start at 1 and
	                    // getQuery subtracts 1.
	                    if (indexPath.getRow() > 0) {
	
	                        SearchFilter searchFilter = mHomeDataSource.getQuery(indexPath.getRow());
	
	                        // A stored filter search is replayed through the filters; a plain text
	                        // query goes to the search screen as ACTION_SEARCH.
	                        if (searchFilter.isFilter()) {
	
	                            // Search with the stored filters, then restore the current ones.
	                            categoryPrev = category;
	                            modelPrev = model;
	                            brandPrev = brand;
	                            locationPrev = location;
	                            priceRangePrev = priceRange;
	                            yearRangePrev = yearRange;
	
	                            // The history filters are loaded only long enough for
	                            // startSearchActivity to build the intent extras, then the user's
	                            // current filters are put back.
	                            setSearchFilterHistory(searchFilter);
	
	                            startSearchActivity();
	
	                            category = categoryPrev;
	                            model = modelPrev;
	                            brand = brandPrev;
	                            location = locationPrev;
	                            priceRange = priceRangePrev;
	                            yearRange = yearRangePrev;
	                            
	                        } else {
	                            Intent intent = new Intent(getActivity(), SearchItemsActivity.class);
	                            intent.setAction(Intent.ACTION_SEARCH);
	                            // The query text is the stored SearchFilter's toString, passed
	                            // under SearchManager.QUERY.
	                            intent.putExtra(SearchManager.QUERY, mHomeDataSource.getQuery(indexPath.getRow()).toString());
	                            startActivity(intent);
	                        }
	                    }
	                    break;
	                    
	                
	                case SEARCH_CELL:
	                    
	                	startSearchActivity();
	                    break;
	                    
	                case CATEGORY_CELL:
	
	                    onCategoryFilterClick();
	                    break;
	
	                case BRAND_CELL:
	
	                    // On sites with a category filter, a brand tap is refused while the
	                    // category has been fetched but none is selected. The default-loaded
	                    // category counts as selected.
	                    if (isCategoryFilterAvailable() && !isCategoryLoadedByDefault && !category.hasSelectedValue()) {
	                        mDialog = createMessageAlertDialog(true);
	                        mDialog.show();
	                        
	                    } else {
	                        onFilterClick(Cell.BRAND_CELL);
	                    }
	                    
	                    break;
	
	                case MODEL_CELL:
	
	                    // Model values depend on a selected brand, so without one the validation
	                    // alert is shown instead.
	                    if (brand != null && brand.hasSelectedValue()) {
	                        onFilterClick(Cell.MODEL_CELL);
	                        
	                    } else {
	                        mDialog = createMessageAlertDialog(false);
	                        mDialog.show();
	                    }
	                    break;
	                    
	                case YEAR_RANGE_CELL:
	  
	                	onFilterClick(Cell.YEAR_RANGE_CELL);
	                	break;
	                	
	                case PRICE_RANGE_CELL:

	                    onFilterClick(Cell.PRICE_RANGE_CELL);
	                	break;
	                	 	
	                case LOCATION_CELL:

	                    onFilterClick(Cell.LOCATION_CELL);
	                	break;      
	                	
	                case BROWSE_CELL:
	                	
	                	// Browse row 0 opens the cars-and-trucks listing and row 1 the others
	                	// listing; other rows do nothing.
	                	switch (indexPath.getRow()) {
							case 0:
								startBrowsingActivity(CategoryCarsAndTrucksListingActivity.class, "CARS");
								break;
								
							case 1:
								startBrowsingActivity(CategoryOthersListingActivity.class, "OTHERS");
								break;
								
							default:
								break;
						}
	                	break;
	                	
	                case LOGIN_CELL:
	                	// The host activity handles login.
	                	mHomeFragmentListener.OnLogin();
	                	break; 
	                	
					default:
						break;            	
                }
        	}
        }
        
        @Override
        public int heightForRowAtIndexPath(ATableView ATableView, NSIndexPath indexPath) {
            return super.heightForRowAtIndexPath(ATableView, indexPath);
        }
    }

    /**
     * Supplies the sections in order: filters, recent searches when any exist, browse when
     * enabled, then login when SplashActivity.shouldDisplaySplash() is true. The recent-search
     * list is read when the data source is built and again on each refreshQuerys.
     */
    private class HomeDataSource extends ATableViewDataSource {

        private List<SearchFilter> mQuerys;

        public HomeDataSource() {
            mQuerys = ItemsRecentSearches.getRecentSearches(getActivity());
        }

        @Override
        public int numberOfSectionsInTableView(ATableView ATableView) {

            // Example: 2 recent searches, no browse section and splash display on gives 3 sections
            // (filters, recent, login); with no recent searches it gives 2.
            int numberOfSections = 1;

            if (mQuerys.size() > 0) {
                numberOfSections += 1;
            }

            if (isBrowseCellAvailable) {
                numberOfSections += 1;
            }

            if (SplashActivity.shouldDisplaySplash()) {
                numberOfSections += 1;
            }

            return numberOfSections;

        }

        
        @Override
        public String titleForHeaderInSection(ATableView ATableView, int section) {
        	        	
        	String title;
        	        	
        	if (isAdded()) {
        		
        		title = returnFragmentTitle(ATableView, section);
 
        	} else {

			// Not attached to the activity: resources are unavailable, so the default title is used.
        		
        		title = super.titleForHeaderInSection(ATableView, section);
        	}
        	
        	return title;
        }

		/**
		 * Section 0 and the browse section get titles; all others use the default header.
		 */
		private String returnFragmentTitle(ATableView ATableView, int section) {
			String title;
			
			if (section == 0) {
				title = getResources().getString(R.string.home_search_title);

			} else if (isBrowseCellAvailable && ((section == 2 && mQuerys.size() > 0) || (section == 1 && mQuerys.size() == 0))) {
				title = getResources().getString(R.string.home_browse_table_title);
			
			} else {
				title = super.titleForHeaderInSection(ATableView, section);
			}
			return title;
		}        
        
        @Override
        public int numberOfRowsInSection(ATableView ATableView, int section) {

            // Section 0 has one row per getCells entry. The recent section has a header plus each
            // query, so 3 queries give 4 rows. The browse section has 2 rows, and any other
            // section 1 row.
            int numberOfRows = 1;

            if (section == 0) {
                numberOfRows = getCells().size();
            } else if (section == 1 && mQuerys.size() > 0) {
                numberOfRows += mQuerys.size();
            } else if (isBrowseCellAvailable && (((section == 2 && mQuerys.size() > 0)) || (section == 1 && mQuerys.size() == 0))) {
                numberOfRows += 1;
            }

            return numberOfRows;
        }

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView ATableView, NSIndexPath indexPath) {

            Cell cellIdentifier = getCellIdentifier(indexPath, mQuerys.size());

            // The cell kind's name is the reuse key, so a recycled cell is always the same class
            // and style.
            ATableViewCell cell = dequeueReusableCellWithIdentifier(cellIdentifier.name());

            if (cell == null) {

                if (cellIdentifier == Cell.RECENT_SEARCHES_CELL) {
                    cell = new RecentSearchesCell(cellIdentifier.name(), getActivity());
                    RecentSearchesCell recentSearchesCell = (RecentSearchesCell) cell;
                    recentSearchesCell.getTrashCanImageView().setOnClickListener(new TrashCanClickListener());
                } else if (cellIdentifier == Cell.LOGIN_CELL) {
                    cell = new RegisterLoginCell(cellIdentifier.name(), getActivity());
                } else {

                    ATableViewCell.ATableViewCellStyle cellStyle = ATableViewCell.ATableViewCellStyle.Default;

                    // The Value1 style adds the detail label that shows each filter's selected
                    // value.
                    if (cellIdentifier == Cell.CATEGORY_CELL ||
                            cellIdentifier == Cell.BRAND_CELL ||
                            cellIdentifier == Cell.MODEL_CELL ||
                            cellIdentifier == Cell.LOCATION_CELL ||
                            cellIdentifier == Cell.PRICE_RANGE_CELL||
                            cellIdentifier == Cell.YEAR_RANGE_CELL) {

                        cellStyle = ATableViewCell.ATableViewCellStyle.Value1;
                    }

                    cell = new ATableViewCell(cellStyle, cellIdentifier.name(), getActivity());
                    cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.DisclosureIndicator);
                }
            }

            // Text is set on every call, since a reused cell may still show an earlier row's text.
            switch (cellIdentifier) {
                
                case QUERY_CELL:

                    cell.getTextLabel().setText(getQuery(indexPath.getRow()).toString());
                    break;
                
                case RECENT_SEARCHES_CELL:

                    cell.getTextLabel().setText(R.string.home_recent_searches);
                    break;

                case SEARCH_CELL:

                    cell.getTextLabel().setText(R.string.home_search);
                    cell.getTextLabel().setTextSize(16);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                    cell.getTextLabel().setGravity(Gravity.CENTER_HORIZONTAL);
                    cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.None);
                    break;
                                    
                case CATEGORY_CELL:

                    cell.getTextLabel().setText(R.string.home_category_label);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                    // The category cell only appears on sites with a category filter, and
                    // initDefaultCategoryFilter sets category there.
                    cell.getDetailTextLabel().setText(category.getSelectedValue().getName());
                    break;

                case BRAND_CELL:

                	// A resource id, which getDefaultLabel turns into the placeholder shown when
                	// no brand is selected.
                	int label = getBrandLabel();
                	
                	cell.getTextLabel().setText(label);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                    
                    if (brand == null || !brand.hasSelectedValue()) {
                    	cell.getDetailTextLabel().setText(getDefaultLabel(label));
                    	
                    } else {
                    	cell.getDetailTextLabel().setText(brand.getSelectedValue().getName());
                    }

                    break;

                case MODEL_CELL:

                	int label1 = getModelLabel();
                	cell.getTextLabel().setText(label1);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                    
                    if (model == null || !model.hasSelectedValue()) {
                        cell.getDetailTextLabel().setText(getDefaultLabel(label1));

                    } else {
                        cell.getDetailTextLabel().setText(model.getSelectedValue().getName());
                    }

                    break;

                case YEAR_RANGE_CELL:
                	cell.getTextLabel().setText(R.string.home_year_label);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                	
                	if (yearRange == null || !yearRange.hasSelectedValue()) {
                        cell.getDetailTextLabel().setText(R.string.home_all_value);
                        
                    } else {
                        cell.getDetailTextLabel().setText(yearRange.getSelectedValue().getName());
                    }
                    
                	break;
                	
                case PRICE_RANGE_CELL:

                    cell.getTextLabel().setText(R.string.home_price_label);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);

                    if (priceRange == null || !priceRange.hasSelectedValue()) {
                        cell.getDetailTextLabel().setText(R.string.home_all_value);
                    } else {
                        cell.getDetailTextLabel().setText(priceRange.getSelectedValue().getName());
                    }
                    break;	
                	
                case LOCATION_CELL:
                	cell.getTextLabel().setText(R.string.home_location_label);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                    
                	if (location != null && location.hasSelectedValue()) {
                        cell.getDetailTextLabel().setText(location.getSelectedValue().getName());
                        
                    } else {
                        cell.getDetailTextLabel().setText(R.string.home_all_f_value);
                    }
                	
                	break;

                case BROWSE_CELL:
                	switch(indexPath.getRow()) {
                		case 0:
                			cell.getTextLabel().setText(R.string.cars_and_trucks_button_label);
                            cell.getImageView().setImageResource(R.drawable.ic_car);
                			break;
                			
                		case 1:
                            cell.getImageView().setImageResource(R.drawable.ic_truck);
                            cell.getTextLabel().setText(R.string.others_button_label);
                			break;
                	}

                    // Set padding left to keep the text aligned with other cells labels.
                    int customMargin = (int) (10 * getResources().getDisplayMetrics().density);
                    cell.getImageView().setPadding(customMargin, 0, 0, 0);

                    cell.getTextLabel().setTextSize(16);
                	break;
                case LOGIN_CELL:
                    // The login text is looked up per country.
                    cell.getTextLabel().setText(CountryConfig.getInstance().getStringByCountry(R.string.home_login, getActivity().getApplicationContext()));
                    break;
                    
                default:
                    break;
            }

            return cell;
        }

        public void refreshQuerys() {
            mQuerys = ItemsRecentSearches.getRecentSearches(getActivity());
        }

        public SearchFilter getQuery(int row) {
            // Row 0 is the section header, so row r reads index r - 1: row 1 is the first recent
            // search.
            SearchFilter sf = mQuerys.get(row - 1);
            return sf;
        }

        public int getQuantity() {
        	return mQuerys.size();
        }

        /**
         * Deletes every stored search and redraws; with a count of 0 the recent section
         * disappears.
         */
        private final class TrashCanClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                ItemsRecentSearches.removeAllQuerys(getActivity());
                reloadData();
            }
        }
    }
    
    /**
     * Compares the site id with one fixed site code. Category cells, custom labels and the
     * root-category fallback depend on it.
     */
    private boolean isCategoryFilterAvailable() {
        return CountryConfig.getInstance().getSiteId().equals("MLM");
    }

    /**
     * Price is hidden for one fixed site code and when no site is set yet.
     */
    private boolean isPriceFilterNotAvailable() {
        return CountryConfig.getInstance().getSiteId().equals("MLV") || CountryConfig.getInstance().getSiteId().equals("");
    }

    /**
     * Returns the section-0 rows in display order. On the category site, brand and model are
     * dropped when no labels exist, and model is dropped when there is a single label or no
     * selected brand. Other sites drop the category cell, and price is dropped where unavailable.
     */
    private List<Cell> getCells() {

        ArrayList<Cell> filters = new ArrayList<Cell>() {
            {
                add(Cell.CATEGORY_CELL);
                add(Cell.BRAND_CELL);
                add(Cell.MODEL_CELL);
                add(Cell.YEAR_RANGE_CELL);
                add(Cell.PRICE_RANGE_CELL);
                add(Cell.LOCATION_CELL);

                add(Cell.SEARCH_CELL);
            }
        };

        if (isCategoryFilterAvailable()) {
            
        	// Remove brand and model filters when no labels are defined for the selected category and brand
        	String categoryId = category != null && category.hasSelectedValue() ? category.getSelectedValue().getId() : null;
            String brandId = brand != null && brand.hasSelectedValue() ? brand.getSelectedValue().getId() : null;
            
            // labels may be null, meaning the selected category has no brand or model filters.
            List<String> labels = CountryConfig.getInstance().getFiltersLabels(categoryId, brandId);

            if (labels == null) {
                filters.remove(Cell.BRAND_CELL);
                filters.remove(Cell.MODEL_CELL);
            
            } else if (labels.size() == 1) {
                filters.remove(Cell.MODEL_CELL);
            }
            
            if (brandId == null) {
                filters.remove(Cell.MODEL_CELL);
            }
            
        } else {
            filters.remove(Cell.CATEGORY_CELL);
        }
        
        if (isPriceFilterNotAvailable()) {
            filters.remove(Cell.PRICE_RANGE_CELL);
        }

        return filters;
    }
    
    /**
     * On the category site, the label resource name is built from the first configured label as
     * home_<label>_label, e.g. label "x" gives home_x_label. getIdentifier returns 0 when no such
     * string exists.
     */
    private int getBrandLabel() {
        
        int resId = R.string.home_brand_label;
        
        if (isCategoryFilterAvailable()) {
            String categoryId = category != null && category.hasSelectedValue() ? category.getSelectedValue().getId() : null;
            
            List<String> labels = CountryConfig.getInstance().getFiltersLabels(categoryId, null);
            
            if (labels != null) {
                resId = getActivity().getResources().getIdentifier("home_" + labels.get(0) + "_label", "string", getActivity().getPackageName());
            }
        } 
        
        return resId;
    }
    
    /**
     * Uses the second configured label. getCells hides the model cell when only one label exists.
     */
    private int getModelLabel() {
        
        int resId = R.string.home_model_label;
        
        if (isCategoryFilterAvailable()) {
            String categoryId = category != null && category.hasSelectedValue() ? category.getSelectedValue().getId() : null;
            String brandId = brand != null && brand.hasSelectedValue() ? brand.getSelectedValue().getId() : null;
            
            List<String> labels = CountryConfig.getInstance().getFiltersLabels(categoryId, brandId);
            
            if (labels != null) {
                resId = getActivity().getResources().getIdentifier("home_" + labels.get(1) + "_label", "string", getActivity().getPackageName());
            }
        }
        
        return resId;
    }
    
    /**
     * Placeholder detail text for a filter with no selection. Only the default brand and category
     * label ids have their own texts; any other id, including custom label ids, gets
     * home_all_value.
     */
    private int getDefaultLabel(int filterRes) {
        
        int resId = R.string.home_all_value;
        
        switch (filterRes) {
            case R.string.home_category_label:
                resId =  R.string.home_category_default_label;
                break;
                
            case R.string.home_brand_label:
                resId = R.string.home_all_f_value;
                break;

        }
        
        return resId;
    }
    
    private void initDefaultCategoryFilter() { 
        
        // Records the site these filters belong to, so reloadDataForSite can tell when to rebuild
        // them.
        filtersSiteId = CountryConfig.getInstance().getSiteId();
        isCategoryLoadedByDefault = false;
        
        if (isCategoryFilterAvailable()) {
            isCategoryLoadedByDefault = true;
            
            // A category filter with a selected value but no value list; isCategoryLoadedByDefault
            // makes the first tap fetch the list.
            category = new Filter();
            category.setId("category");
            
            category.setName(getResources().getString(R.string.home_category_label));
            
            SortValue sortValue = new SortValue();
            sortValue.setName(getResources().getString(R.string.home_category_default_label));
            sortValue.setId(CountryConfig.getInstance().getCarsAndTrucksCategoryId());
            
            category.setSelectedValue(new FilterValue(sortValue));
        }
    }

    /**
     * After a category fetch, selects the fetched value whose id is the cars-and-trucks category.
     * If none matches, the response's own selection is left as it was.
     */
    private void selectDefaultCategory() {
        
        // Select the cars and trucks category value in the category filter.
        for (FilterValue value : category.getValues()) {
            if (value.getId().equals(CountryConfig.getInstance().getCarsAndTrucksCategoryId())) {
                category.setSelectedValue(value);
                break;
            }
        }
    }
    
    public void onSearchSuccess(SearchInformation searchInformation, Cell filterCell) {
        
        // A response arriving after detach is dropped, since resources and the table are
        // unavailable.
        if(isAdded()) {
            mSearchInformation = searchInformation;

            Filter[] filters = mSearchInformation.getAvailableFilters();

            for (Filter filter : filters) {
                // Category-type filters are assigned to the field of the cell that asked for them.
                if (filter.isCategoryFilter()) {
                    if (filterCell.equals(Cell.CATEGORY_CELL)) {
                        isCategoryLoadedByDefault = false;
                        this.category = filter;
                        selectDefaultCategory();
                    } else if (filterCell.equals(Cell.BRAND_CELL)){
                        this.brand = filter;
                        this.brand.setName(getResources().getString(getBrandLabel()));
                    } else if (filterCell.equals(Cell.MODEL_CELL)) {
                        this.model = filter;
                        this.model.setName(getResources().getString(getModelLabel()));
                    }

                } else if (filter.isPriceFilter()){
                    this.priceRange = filter;
                } else if (filter.isYearFilter()) {
                    this.yearRange = filter;
                } else if (filter.isStateFilter()) {
                    // State and brand values are sorted with FilterValueComparator before use.
                    Arrays.sort(filter.getValues(), new FilterValueComparator());
                    this.location = filter;
                } else {
                    // Brand and model filters are recognised by site and by the current category
                    // id without its first three characters.
                    String categoryId = topSearchCategory.getId().substring(3);
                    if (filter.isBrandFilter(CountryConfig.getInstance().getSiteId(), categoryId)) {
                        Arrays.sort(filter.getValues(), new FilterValueComparator());
                        brand = filter;
                    } else if (filter.isModelFilter(CountryConfig.getInstance().getSiteId(), categoryId) && brand != null && brand.hasSelectedValue()){
                        Arrays.sort(filter.getValues(), new FilterValueComparator());
                        model = filter;
                    }
                }
            }
            
            // Workaround to show model filter even if it is not available in API response
            if (brand != null && model == null) {
                model = createDefaultFilter(true);
            }
            
            reloadData();
            // The dialog opens for the cell the request was made for, not for the current cell.
            loadFilterDialog(filterCell);
        }
    }

    /**
     * Builds a filter whose single value, already selected, is AllFilterValue. The model variant
     * takes the category id from the selected category, falling back to topSearchCategory, and
     * drops its first three characters. The other variant uses the root category.
     */
    private Filter createDefaultFilter(boolean isModel) {
        Filter filter = new Filter();
        
        if (isModel) {
            String categoryId;
            if (category != null) {
                categoryId = category.getSelectedValue().getId().substring(3);
            } else {
                categoryId = topSearchCategory.getId().substring(3);
            }

            filter.setId(Filter.getModelFilterId(CountryConfig.getInstance().getSiteId(), categoryId));
            filter.setName(getResources().getString(R.string.home_model_label));
            
        } else {
            String categoryId = CountryConfig.getInstance().getRootCategoryId().substring(3);
            
            filter.setId(Filter.geBrandFilterId(CountryConfig.getInstance().getSiteId(), categoryId));
            filter.setName(getResources().getString(R.string.home_brand_label));
        }
        
        FilterValue[] values = new FilterValue[1];
        values[0] = AllFilterValue.getInstance();

        filter.setValues(values);
        filter.setSelectedValue(AllFilterValue.getInstance());
        
        return filter;
    }
    
    /**
     * Shows an error toast and hides the progress only while the fragment is attached.
     */
    public void onSearchFailure() {
        if(isAdded()) {
            Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_LONG).show();
            hideProgressBarFadingContent();
        }
    }
    
    /**
     * Tracks one param per filter: the upper-cased filter name maps to its upper-cased selected
     * value name, and a later filter with the same name overwrites an earlier one.
     */
    private void trackFilteredSearchEvent(ArrayList<Filter> filters) {

        Map<String, String> trackigParams = new HashMap<>();
        String event = "HOME_SEARCH_FILTERS";
        Filter filter;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            trackigParams.put(filter.getName().toUpperCase(), filter.getSelectedValue().getName().toUpperCase());
        }
        MeliDejavuTracker.trackEvent(event, getClass(), getFlow(), getDejavuSuffix(), trackigParams);
    }
}
