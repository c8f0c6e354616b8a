/*
 * Hosts a tabbed pager of listing-status pages and acts as the coordinator that those pages call
 * back into for list requests, status changes and dialog results. Each request it starts through
 * the spice manager is tracked by its cache key in mRequests. That list drives the progress bar,
 * blocks duplicate list requests, survives instance-state saves and is replayed in onResume so
 * results reach the page fragments again. Status modifications move the tab counters locally and,
 * once the server confirms them, mark other pages stale. Relist and upgrade validations launch
 * further flows whose results come back through onActivityResult, and highlight state decides
 * through shouldHighlightListing which listing row to emphasise.
 */
package com.quanerex.activities.mylistings.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.mylistings.NotificationMessageView;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.mylistings.listeners.ListingActionListener;
import com.quanerex.activities.mylistings.listeners.RelistFlowUtils;
import com.quanerex.activities.mylistings.listeners.UpgradeFlowUtils;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.api.mylistings.ListingService;
import com.quanerex.api.mylistings.ListingServiceInterface;
import com.quanerex.api.mylistings.ListingsRequests;
import com.quanerex.components.widgets.PagerSlidingTabStrip;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.ListDecorator;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.dto.mylistings.StatusCounters;
import com.quanerex.dto.mylistings.UserMessage;
import com.quanerex.dto.syi.List;
import com.quanerex.util.ListingUtils;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Activity that contains fragments to display active, paused, closed, pending and programmed listings
 *
 */
public class MyListingsActivity extends AbstractActivity implements MyListingsListener, ListingActionListener, 
ListingServiceInterface, PagerSlidingTabStrip.TabOnClickListenerProvider {
    
    /**
     * Bundle keys for the state restored in onCreate; the cache-key prefixes below are joined with
     * an upper-cased status or an item id, and restorePendingTransactions uses these prefixes to
     * decide how to resume each saved key.
     */
    private static final String SAVED_PAGE_COUNTERS = "SAVED_PAGE_COUNTERS";
    private static final String SAVED_REQUESTS = "SAVED_REQUESTS";
    private static final String SAVED_INITIAL_TAB = "SAVED_INITIAL_TAB";
    private static final String SAVED_LISTING = "SAVED_LISTING";
    private static final String SAVED_FINISHED_TAB = "SAVED_FINISHED_TAB";
    private static final String SAVED_HIGHLIGHT_LISTING = "SAVED_HIGHLIGHT_LISTING";
    private static final String SAVED_ITEM_ID = "SAVED_ITEM_ID";
    private static final String LISTING_CACHE_KEY_PREFIX = "LISTING_PREM_";
    private static final String FULL_LISTING_CACHE_KEY_PREFIX = "FULL_LISTING_PREM_";
    private static final String RESELL_VALIDATE_CACHE_KEY_PREFIX = "RESELL_VALIDATE_ITEM_PREM_";
    private static final String MODIFY_CACHE_KEY_PREFIX = "MODIFY_ITEM_PREM_";
    private static final String UPGRADE_VALIDATE_CACHE_KEY_PREFIX = "UPGRADE_VALIDATE_ITEM_";
    
    /**
     * Pager positions; getItem, getPageTitle and getItemByStatus map them to the same five
     * fragment kinds, and the last two also serve as starting page counts in initTabs.
     */
    private static final int ACTIVE_PAGE = 0;
    private static final int PAUSED_PAGE = 1;
    private static final int FINISHED_PAGE = 2;
    private static final int DYNAMIC_FOURTH_PAGE = 3;
    private static final int DYNAMIC_FIFTH_PAGE = 4;    
    /**
     * Values of the EXTRA_LISTINGS_TAB extra that pick the first visible page; TO_REVIEW_TAB also
     * adds a page and enables highlighting of the EXTRA_ITEM_ID listing.
     */
    public static final String FINISHED_TAB = "FINISHED_TAB";
    public static final String TO_REVIEW_TAB = "TO_REVIEW_TAB";
    
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;
    private MyListingsPagerAdapter mAdapter;
    /**
     * Cache keys of requests started and not yet finished, each at most once; only an empty list
     * lets hideProgress remove the progress bar, and the failure paths clear it wholesale.
     */
    private ArrayList<String> mRequests;
    private String initialTab;
    private LinearLayout mUserMessage;
    /**
     * Last counters accepted by refreshCounters, also moved locally by updateCounters; while null,
     * the adapter uses its initial page count and titles show no numbers.
     */
    private StatusCounters mCurrentCounters;
    /**
     * Callback of the page that opened the detail or upgrade flow, given the modified listing when
     * that flow returns.
     */
    private OnListingModifiedListener mModifiedListener;
    private boolean displayFinishedTab;
    /**
     * Listing being relisted or upgraded, saved with the instance state so a restored validation
     * key can be re-run.
     */
    private Listing mListing;
    private ListingService mListingService;
    /**
     * Together with itemId this makes shouldHighlightListing true for one listing after an upgrade
     * result; cleanupHighlatedListing resets both.
     */
    private boolean highlightListing;
    /**
     * Id of the listing to highlight, taken from EXTRA_ITEM_ID or set by validateUpgradeItem.
     */
    private String itemId;
    
    /**
     * On first creation the tab and the item to highlight come from the intent extras and the
     * pending list starts empty; after recreation all of it, counters included, comes from the
     * saved bundle.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sales_layout);
        if (savedInstanceState != null) {
            mCurrentCounters = (StatusCounters) savedInstanceState.getSerializable(SAVED_PAGE_COUNTERS);
            mRequests = savedInstanceState.getStringArrayList(SAVED_REQUESTS);
            initialTab = savedInstanceState.getString(SAVED_INITIAL_TAB);
            highlightListing = savedInstanceState.getBoolean(SAVED_HIGHLIGHT_LISTING);
            mListing = (Listing) savedInstanceState.getSerializable(SAVED_LISTING);
            itemId = savedInstanceState.getString(SAVED_ITEM_ID);
        } else {
            mRequests = new ArrayList<String>();
            initialTab = getIntent().getStringExtra("EXTRA_LISTINGS_TAB");
            itemId = getIntent().getStringExtra("EXTRA_ITEM_ID");
        }
        // initControls must run first because initTabs uses the pager and tab strip it finds.
        initControls();
        initTabs();
    }

    protected void onResume() {
        super.onResume();
        updateProgress();
    }

    /**
     * If any keys survived, their requests are resumed, otherwise a progress bar left over from
     * before is hidden.
     */
    private void updateProgress() {
        if (mRequests.size() > 0) {
            restorePendingTransactions();
        } else {
            hideIndeterminateProgressBar();
        }
    }

    /**
     * List keys end in an upper-cased status, so the text after the last underscore, lower-cased,
     * picks the page; for example "FULL_LISTING_PREM_PAUSED" gives "paused" and the paused
     * fragment, whose paging, status code and listener are reused with the same key.
     */
    private void restorePendingTransactions() {
        for (String cachedKey : mRequests) {
            if (!cachedKey.startsWith(MODIFY_CACHE_KEY_PREFIX)) {
                String status = cachedKey.substring(cachedKey.lastIndexOf("_") + 1).toLowerCase();
                MyListingsFragment fragment;
                fragment = (MyListingsFragment) mAdapter.getItemByStatus(status);
                if (cachedKey.startsWith(LISTING_CACHE_KEY_PREFIX)) {
                    // Re-executes under the saved key so the result is delivered to this
                    // fragment's listener.
                    getSpiceManager().execute(new ListingsRequests.MyListingsRequest(fragment.getPaging(), fragment.getListingsStatusCode()),
                            cachedKey, -1L, fragment.getMyListingsService());
                } else if (cachedKey.startsWith(FULL_LISTING_CACHE_KEY_PREFIX)) {
                    getSpiceManager().execute(new ListingsRequests.MyFullListingsRequest(fragment.getPaging(), fragment.getListingsStatusCode()),
                            cachedKey, -1L, fragment.getMyFullListingsService());
                } else if (cachedKey.startsWith(RESELL_VALIDATE_CACHE_KEY_PREFIX)) {
                    // The fragment looked up above is not used for validation keys; the request is
                    // rebuilt from the saved mListing.
                    validateResellItem(mListing);
                } else if (cachedKey.startsWith(UPGRADE_VALIDATE_CACHE_KEY_PREFIX)) {
                    validateUpgradeItem(mListing, getCurrentFragment());
                }
            } else {
                // Modify requests are not sent again; the listing service is attached as listener
                // only if the spice manager still holds a pending request for this key.
                getSpiceManager().addListenerIfPending(ListingResultInfo.class, cachedKey, getListingService());
            }
        }
    }

    /**
     * Writes everything needed to resume tracked requests, counters and highlighting after
     * recreation; itemId is stored as a Serializable and read back with getString in onCreate.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_PAGE_COUNTERS, mCurrentCounters);
        outState.putStringArrayList(SAVED_REQUESTS, mRequests);
        outState.putString(SAVED_INITIAL_TAB, initialTab);
        outState.putSerializable(SAVED_LISTING, mListing);
        outState.putBoolean(SAVED_HIGHLIGHT_LISTING, highlightListing);
        outState.putSerializable(SAVED_ITEM_ID, itemId);
        
        super.onSaveInstanceState(outState);
    }

    /**
     * The tab strip gets this activity as provider of tab click listeners, plus a page-change
     * listener that loads empty pages while swiping.
     */
    private void initControls() {
        setActionBarTitle(R.string.my_listings_list_title);
        
        // View pager and tabs
        mPager = (ViewPager) findViewById(R.id.pager);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setTabOnClickListenerProvider(this);
        mTabs.setOnPageChangeListener(new MyListingsOnPageChangeListener());
        mUserMessage = (LinearLayout) findViewById(R.id.user_message);        
    }
    
    /**
     * Builds the adapter once per pager. The starting count reuses page indices: TO_REVIEW_TAB
     * gives 4 pages (active, paused, finished, pending) and opens on pending, anything else gives
     * 3 pages, with FINISHED_TAB opening on the finished page. Once counters arrive, getCount uses
     * their page count instead.
     */
    private void initTabs() {
        if (mPager.getAdapter() == null) {
            int initialPageCount = "TO_REVIEW_TAB".equals(initialTab) ? DYNAMIC_FIFTH_PAGE : DYNAMIC_FOURTH_PAGE;
            mAdapter = new MyListingsPagerAdapter(getSupportFragmentManager(), initialPageCount);
            mPager.setAdapter(mAdapter);
            if (FINISHED_TAB.equals(initialTab)) {
            	mPager.setCurrentItem(FINISHED_PAGE);
        	} else if (TO_REVIEW_TAB.equals(initialTab)) {
        		mPager.setCurrentItem(DYNAMIC_FOURTH_PAGE);
        	} 
            mTabs.setViewPager(mPager);
            mTabs.setIndicatorColor(getResources().getColor(R.color.drawer_select));
        }
    }
    
    public ViewPager getPager() {
        return mPager;
    }
    
    /**
     * Sends the list request for one status unless its key is already tracked; for a status whose
     * value is active the key is "LISTING_PREM_ACTIVE", and a second call before
     * onListingsRequestSuccess is ignored. Unlike requestFullListings it does not show the
     * progress bar.
     */
    public void requestListings(Paging paging, int listingStatusCode, RequestListener<MyListings> listener) {
        removeErrorView();
        ListingsRequests.MyListingsRequest request = new ListingsRequests.MyListingsRequest(paging, listingStatusCode);
        String cacheKey = getCacheKey(LISTING_CACHE_KEY_PREFIX, listingStatusCode);
        if (!isPendingRequest(cacheKey)) {
            getSpiceManager().execute(request, cacheKey, -1L, listener);
            saveRequest(cacheKey);
        }
    }
    
    /**
     * Same de-duplication as requestListings; the progress bar is shown after the key is recorded,
     * because showProgress acts only on a non-empty list.
     */
    public void requestFullListings(Paging paging, int listingStatusCode, RequestListener<MyFullListings> listener) {
        removeErrorView();
        ListingsRequests.MyFullListingsRequest request = new ListingsRequests.MyFullListingsRequest(paging, listingStatusCode);
        String cacheKey = getCacheKey(FULL_LISTING_CACHE_KEY_PREFIX, listingStatusCode);
        if (!isPendingRequest(cacheKey)) {
            getSpiceManager().execute(request, cacheKey, -1L, listener);
            saveRequest(cacheKey);
            showProgress();
        }
    }
    
    private boolean isPendingRequest(String cacheKey) {
        return mRequests.contains(cacheKey);
    }    
    
    /**
     * Builds a modify request from the item and the status field through ListDecorator and sends
     * it to the listing service. Modify requests are not checked against pending keys before
     * sending.
     */
    public void modifyListingStatus(final Listing listing) {	
        List list = new List();
        ListDecorator decorator = new ListDecorator(list);
        ListingItemField fieldToModify = ListingUtils.getStatusListingItemField();
        list = decorator.decorate(listing.getItem(), fieldToModify);

        ItemRequest.ModifyItem request = new ItemRequest.ModifyItem(list.getItemToList());

        // The key joins item id and upper-cased item status, e.g. item "123" in status "active"
        // gives "MODIFY_ITEM_PREM_123_ACTIVE", which getModificationCacheKey later finds by the
        // "MODIFY_ITEM_PREM_123_" prefix.
        final String cacheKey = getCacheKey(
                MODIFY_CACHE_KEY_PREFIX + listing.getItem().getId(),
                "_" + listing.getItem().getStatus().toUpperCase());
        getSpiceManager().execute(request, cacheKey, -1L, getListingService());
        saveRequest(cacheKey);
    }
    
    /**
     * Shows or hides the banner from the response's user message, then drops the key for this
     * status and hides the progress bar if nothing else is pending.
     */
    public void onFullListingsRequestSuccess(MyFullListings myFullListings, int listingStatusCode) {
        if (shouldShowUserMessage(myFullListings)) {
            showUserMessage(myFullListings);
        } else {
            hideUserMessage();
        }
        removeRequest(getCacheKey(FULL_LISTING_CACHE_KEY_PREFIX, listingStatusCode));
        hideProgress();
    }

    public void onListingsRequestSuccess(MyListings myListings, int listingStatusCode) {        
        removeRequest(getCacheKey(LISTING_CACHE_KEY_PREFIX, listingStatusCode));
        hideProgress();
    }
    
    /**
     * A list failure shows a full-screen error and forgets every tracked key, not only the failed
     * one.
     */
    public void requestListingsFailed() {
        showFullscreenError(null, true);
        mRequests.clear();
        hideProgress();
    }

    /**
     * Both helpers look at the whole list, so overlapping requests keep the bar visible until the
     * last one finishes.
     */
    private void showProgress() {
        if (mRequests.size() > 0) {
            showIndeterminateProgressBar();
        }
    }
    
    private void hideProgress() {
        if (mRequests.isEmpty()) {
            hideIndeterminateProgressBar();
        }
    }

    /**
     * Retry action for the full-screen error: clears all keys so no stale entry blocks a new
     * request through isPendingRequest, then reloads every attached page fragment.
     */
    protected Runnable getErrorCallback() {
        return new Runnable() {
            public void run() {
                removeErrorView();
                mRequests.clear();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    MyListingsFragment fragment = (MyListingsFragment) mAdapter.getItem(i);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.reload();
                    }
                }
            }
        };   
    };
    
    public MyListingsFragment getCurrentFragment() {
        return (MyListingsFragment) mAdapter.getItem(mPager.getCurrentItem());
    }
    
    /**
     * Forgets all tracked keys before opening the detail screen with request code 1224, whose
     * result onActivityResult routes back through onAction or the stored listener.
     */
    public void onListingSelected(Listing listing, OnListingModifiedListener listener) {
        mModifiedListener = listener;
        mRequests.clear();
        Intent intent = new Intent(getApplicationContext(), MyListingDetailActivity.class);
        intent.putExtra("EXTRA_LISTING", listing);
        startActivityForResult(intent, 1224);
    }
    
    /**
     * For 1224 with RESULT_OK and a stored listener, a result the detail screen left pending is
     * replayed here as an action, otherwise the page receives the modified listing; if that
     * condition fails, control falls through into the 1225 branch. Code 1225 returns from the
     * upgrade flow started by UpgradeValidationRequestListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            //Caso en el cual el resultado es la modificacion de estado de un item
            case 1224:
                if (resultCode == RESULT_OK && mModifiedListener != null) {
                    ListingResultInfo listingResultInfo = (ListingResultInfo) intent.getSerializableExtra("EXTRA_LISTING_RESULT_INFO");
                    boolean pendingRequest = intent.getBooleanExtra("EXTRA_LISTING_PENDING_REQUEST", false);
                    String appliedAction = intent.getStringExtra("EXTRA_LISTING_PENDING_ACTION");
                    if (pendingRequest) {
                        onAction(listingResultInfo.getListedItem(), appliedAction);    
                        break;

                    } else {
                        Listing modifiedListing = listingResultInfo.getListedItem();
                        mModifiedListener.onListingModified(modifiedListing);
                        break;
                    }
                }
            //Caso en el cual el resultado es el upgrade de un item.
            case 1225:
                onListingUpgradeResult(resultCode, intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
    
    /**
     * While any modify key is pending, server counters are ignored, so totals already moved by
     * updateCounters are not replaced until those requests end; accepted counters refresh tab
     * titles and page count.
     */
    public void refreshCounters(StatusCounters counters) {
        if (!hasModificationPendingRequests()) {
            mCurrentCounters = counters;
            mTabs.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Records the listing, sends the relist conditions request under "RESELL_VALIDATE_ITEM_PREM_"
     * plus the item id and shows a fading progress state.
     */
    public void validateResellItem(final Listing listing) {
        mListing = listing;

        ItemRequest.RelistItemConditions request = new ItemRequest.RelistItemConditions(listing.getItem().getId());
        String cacheKey = getCacheKey(RESELL_VALIDATE_CACHE_KEY_PREFIX, listing.getItem().getId());

        // The listener's constructor also assigns mListing, which its success path reads back.
        final RelistValidationRequestListener relistValidationRequestListener = new RelistValidationRequestListener(listing);

        final String itemId = listing.getItem().getId();
        // The retry sends the same request through the same listener but without a cache key, so a
        // retry is not added to mRequests.
        Runnable resellValidationRetryRunnable = new Runnable() {

            @Override
            public void run() {
                removeErrorView();
                showProgressBarFadingContent();
                ItemRequest.RelistItemConditions request = new ItemRequest.RelistItemConditions(itemId);

                MyListingsActivity.this.getSpiceManager().execute(request, relistValidationRequestListener);
            }
        };
        relistValidationRequestListener.setRetryRunnable(resellValidationRetryRunnable);
        getSpiceManager().execute(request, cacheKey, -1L, relistValidationRequestListener);
        saveRequest(cacheKey);
        showProgressBarFadingContent();
    }

    /**
     * Stores the listener, listing and itemId so the listing can be highlighted when the upgrade
     * result returns, then requests upgrade conditions built from the item's price, status,
     * quantity, currency, listing type, type name, category and vertical.
     */
    public void validateUpgradeItem(Listing listing, final OnListingModifiedListener listener) {

        mModifiedListener = listener;
        mListing = listing;
        this.itemId = listing.getItem().getId();

        final Item item = mListing.getItem();
        final String itemId = mListing.getItem().getId();

        ItemRequest.UpgradeItemConditions request = new ItemRequest.UpgradeItemConditions(itemId,
                item.getPrice(),
                item.getStatus(),
                item.getAvailableQuantity(),
                item.getCurrencyId(),
                item.getListingTypeId(),
                listing.getListingInformationSection().getListingTypeName(),
                item.getCategoryId(),
                item.getVertical());

        final String cacheKey = getCacheKey(UPGRADE_VALIDATE_CACHE_KEY_PREFIX, itemId);
        final UpgradeValidationRequestListener upgradeValidationRequestListener = new UpgradeValidationRequestListener();

        Runnable upgradeValidationRetryRunnable = new Runnable() {
            @Override
            public void run() {
                removeErrorView();
                showProgressBarFadingContent();
                ItemRequest.UpgradeItemConditions request = new ItemRequest.UpgradeItemConditions(itemId,
                        item.getPrice(),
                        item.getStatus(),
                        item.getAvailableQuantity(),
                        item.getCurrencyId(),
                        item.getListingTypeId(),
                        mListing.getListingInformationSection().getListingTypeName(),
                        item.getCategoryId(),
                        item.getVertical());

                // The retry reuses the same key and listener; only the type name is read from
                // mListing at run time, the rest from the item captured above.
                MyListingsActivity.this.getSpiceManager().execute(request, cacheKey, -1L, upgradeValidationRequestListener);
            }
        };
        upgradeValidationRequestListener.setRetryRunnable(upgradeValidationRetryRunnable);
        getSpiceManager().execute(request, cacheKey, -1L, upgradeValidationRequestListener);
        saveRequest(cacheKey);
        showProgressBarFadingContent();
    }
    
    /**
     * True when any tracked key has the modify prefix; the loop keeps scanning after a match,
     * which does not change the result.
     */
    private boolean hasModificationPendingRequests() {
        boolean hasModifyPendingRequests = false;
    	for (String s : mRequests) {
    		if (s.startsWith(MODIFY_CACHE_KEY_PREFIX)) {
    			hasModifyPendingRequests = true;
    		}
    	}
        return hasModifyPendingRequests;
    }

    /**
     * Requires a non-null user message with a non-empty title or reason; showUserMessage reads the
     * message without a null test and so depends on this check.
     */
    public boolean shouldShowUserMessage(final MyFullListings myFullListings) {
        final UserMessage userMessage = myFullListings.getUserMessage();
        return userMessage != null
                && (!TextUtils.isEmpty(userMessage.getTitle()) || !TextUtils.isEmpty(userMessage.getReason()));
    }
    
    /**
     * Fills title and reason, hiding either TextView whose text is empty, then shows the banner.
     */
    private void showUserMessage(MyFullListings myFullListings) {
        final UserMessage userMessage = myFullListings.getUserMessage();
        final TextView mUserMessageTitle = (TextView) mUserMessage.findViewById(R.id.user_message_title);
        if (!TextUtils.isEmpty(userMessage.getTitle())) {
            mUserMessageTitle.setText(userMessage.getTitle());
        } else {
            mUserMessageTitle.setVisibility(View.GONE);
        }
        final TextView mUserMessageMessage = (TextView) mUserMessage.findViewById(R.id.user_message_message);
        if (!TextUtils.isEmpty(userMessage.getReason())) {
            mUserMessageMessage.setText(userMessage.getReason());
        } else {
            mUserMessageMessage.setVisibility(View.GONE);
        }
        mUserMessage.setVisibility(View.VISIBLE);
    }
    
    private void hideUserMessage() {
        mUserMessage.setVisibility(View.GONE);
    }
    
    /**
     * Before the base class switches pages, loads the tapped page if it is attached and has no
     * data yet.
     */
    private class MyListingsTabOnClickListener extends PagerSlidingTabStrip.TabOnClickListener {
        
        public MyListingsTabOnClickListener(ViewPager pager, int position) {
            super(pager, position);
        }

        public void onClick(View v) {
            if (position == pager.getCurrentItem()) {
                getCurrentFragment();
            }
            MyListingsFragment fragment = (MyListingsFragment) mAdapter.getItem(position);
            if (fragment.isAdded() && fragment.mMyListings == null) {
                fragment.reload();
            }
            super.onClick(v);
        }
    }

    private class MyListingsOnPageChangeListener implements ViewPager.OnPageChangeListener {
        
        /**
         * Runs repeatedly while swiping; the null check limits loading to attached pages without
         * data, including pages cleared in onListingStatusRequestSuccess.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            MyListingsFragment fragment = (MyListingsFragment) mAdapter.getItem(position);
            if (fragment.isAdded() && fragment.mMyListings == null) {
                fragment.reload();
            }
        }
        
        public void onPageSelected(int position) {}

        public void onPageScrollStateChanged(int state) {}

    }

    /**
     * Called by the tab strip for each tab; the listener keeps the tab's position for the load
     * check in onClick.
     */
    public PagerSlidingTabStrip.TabOnClickListener getTabOnClickListener(ViewPager pager, int position) {
        return new MyListingsTabOnClickListener(pager, position);
    }
    
    /**
     * The page count starts from the value given by initTabs and follows mCurrentCounters once
     * they are set.
     */
    private class MyListingsPagerAdapter extends FragmentPagerAdapter {
        private int initialPageCount;

        public MyListingsPagerAdapter(FragmentManager fm, int initialPageCount) {
            super(fm);
            this.initialPageCount = initialPageCount;
        }

        @Override
        public Fragment getItem(int position) {

            MyListingsFragment listFragment = null;
            // Pages are fetched through getFragment with the tag format FragmentPagerAdapter uses,
            // e.g. pager id 5 and position 2 give "android:switcher:5:2".
            String name = makeFragmentName(mPager.getId(), position);
            switch (position) {
            case ACTIVE_PAGE:
                listFragment = (MyListingsFragment) getFragment(MyActiveListingsFragment.class, name);
                break;
            case PAUSED_PAGE:
                listFragment = (MyListingsFragment) getFragment(MyPausedListingsFragment.class, name);
                break;
            case FINISHED_PAGE:
                listFragment = (MyListingsFragment) getFragment(MyClosedListingsFragment.class, name);
                break;  
            case DYNAMIC_FOURTH_PAGE:
                listFragment = (MyListingsFragment) getFragment(MyPendingListingsFragment.class, name);
                break;
            case DYNAMIC_FIFTH_PAGE:
                listFragment = (MyListingsFragment) getFragment(MyProgrammedListingsFragment.class, name);
                break;
            }
            listFragment.setHasOptionsMenu(true);
            return listFragment;

        }
        
        @Override
        public int getCount() {
            return mCurrentCounters == null ? initialPageCount : mCurrentCounters.getPageCount();
        }

        /**
         * The count is appended only when above zero, e.g. a closed counter of 7 gives the
         * finished label followed by " (7)"; with no counters the label stands alone.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            int count = 0;
            switch (position) {
            case ACTIVE_PAGE:
                title = getString(R.string.my_listings_mode_active);
                if (mCurrentCounters != null) {
                    count = mCurrentCounters.getActive();
                }
                break;
            case PAUSED_PAGE:
                title = getString(R.string.my_listings_mode_paused);
                if (mCurrentCounters != null) {
                    count = mCurrentCounters.getPaused();
                }
                break;
            case FINISHED_PAGE:
                title = getString(R.string.my_listings_mode_finished);
                if (mCurrentCounters != null) {
                    count = mCurrentCounters.getClosed();
                }
                break;
            case DYNAMIC_FOURTH_PAGE:
                title = getString(R.string.my_listings_mode_pending);
                if (mCurrentCounters != null && mCurrentCounters.getPending() > 0) {
                    count = mCurrentCounters.getPending();
                }
                break;
            case DYNAMIC_FIFTH_PAGE:
                title = getString(R.string.my_listings_mode_programmed);
                if (mCurrentCounters != null) {
                    count = mCurrentCounters.getProgrammed();
                }
                break;
            }
            if (count > 0) {
                title += " (" + count + ")";
            }
            return title;
        }

        /**
         * Maps a lower-case status to its page; any string other than the four listed yields the
         * fifth page.
         */
        public Fragment getItemByStatus(String status) {
            return status.equals("active") 
                    ? getItem(ACTIVE_PAGE)
                    : status.equals("paused")
                    ? getItem(PAUSED_PAGE) 
                    : status.equals("closed")
                    ? getItem(FINISHED_PAGE) 
                    : status.equals("pending")
                    ? getItem(DYNAMIC_FOURTH_PAGE)
                    : getItem(DYNAMIC_FIFTH_PAGE);
        }
        
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    /**
     * Status-changing actions first move one unit in the counters from the listing's current
     * status to the status ListingUtils derives from the action; go_to_detail, go_to_vip and
     * relist leave counters alone. Every action is then handled by the current page.
     */
    public void onAction(final Listing listing, final String action) {
        if (!action.equals("go_to_detail") 
        		&& !action.equals("go_to_vip") 
        		&& !action.equals("relist")) {
            updateCounters(listing.getListingStatus().getStatus(), ListingUtils.getStatusFromAction(action));
            getCurrentFragment().onAction(listing, action);
        }
        else {
            getCurrentFragment().onAction(listing, action);
        }
    }

    public void onDialogResult(String action, String result) {
        getCurrentFragment().onDialogResult(action, result);
    }

    /**
     * Requires mCurrentCounters to be set; the old status total drops by one and the new one rises
     * by one, and both notifications redraw tab titles and page count.
     */
    private void updateCounters(String oldStatus, String newStatus) {
        mCurrentCounters.updateStatusTotal(oldStatus, -1);
        mCurrentCounters.updateStatusTotal(newStatus, 1);
        mTabs.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Completes a modify request from modifyListingStatus. The tracked key is found by item id,
     * and if it contains "DELETED" the listing's status is set to "deleted" before pages are
     * compared.
     */
    public void onListingStatusRequestSuccess(ListingResultInfo listing) {
        final String cacheKey = getModificationCacheKey(listing.getListedItem());
        if (cacheKey.contains("deleted".toUpperCase())) {
            listing.getListedItem().getListingStatus().setStatus("deleted");
        }
        String newListingStatus = listing.getListedItem().getListingStatus().getStatus();
        // Pages whose status name matches the new status are refreshed: the visible one shows an
        // outdated notice, an attached hidden one is invalidated, and a detached one loses its
        // data so swiping or tapping to it reloads it.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            MyListingsFragment fragment = (MyListingsFragment) mAdapter.getItem(i); 
            String currentListingStatus = fragment.getEventListingName();
            if (i == mPager.getCurrentItem()) {
                if (newListingStatus.equals(currentListingStatus.toLowerCase())) {
                    fragment.showOutdatedMessage();
                }
            } else {
                if (newListingStatus.equals(currentListingStatus.toLowerCase())) {
                    if (fragment.isAdded()) {
                        fragment.invalidate();
                    } else {
                        fragment.mMyListings = null;
                    }
                }
            }
        }
        removeRequest(cacheKey);
        hideProgress();
    }

    /**
     * A failed modify shows a retryable error on the current page and forgets all keys, so
     * refreshCounters accepts server counters again.
     */
    public void onListingStatusRequestFailure() {
        getCurrentFragment().showNotificationMessage(getString(R.string.my_listings_feedback_message_action_fail),
                NotificationMessageView.NotificationMessageType.ERROR_RETRY);
        mRequests.clear();
        hideProgress();
    }
    
    /**
     * Returns the last tracked key starting with the modify prefix, item id and an underscore; the
     * trailing underscore keeps item "12" from matching keys of item "123".
     */
    private String getModificationCacheKey(Listing listing) {
        String cacheKey = "";
        for (String key : mRequests) {
            if (key.startsWith(getCacheKey(MODIFY_CACHE_KEY_PREFIX, listing.getItem().getId()) + "_")) {
                cacheKey = key;
            }
        }
        return cacheKey;
    }
    
    /**
     * Turns a status code into its upper-cased status value, giving keys whose tail
     * restorePendingTransactions reads back as the page status.
     */
    private String getCacheKey(String prefix, int listingStatusCode) {
        return getCacheKey(prefix, MyListings.getStatusValue(listingStatusCode).toUpperCase());
    }
    
    public String getCacheKey(String prefix, String id) {
        return prefix + id;
    }
    
    /**
     * Adds a key only once, so removeRequest needs at most one removal per key.
     */
    private void saveRequest(String key) {
        if (!mRequests.contains(key)) {
            mRequests.add(key);
        }
        Log.d(TAG, "Requests: " + mRequests.toString());
    }
    
    public void removeRequest(String key) {
        if (mRequests.contains(key)) {
            mRequests.remove(mRequests.indexOf(key));
        }
    }
    
    /**
     * Drops every modify key, then resumes the remaining keys or hides the progress bar.
     */
    public void onRequestNotFound() {
        removePendingListingModificationRequests();
        updateProgress();
    }

    /**
     * Removes through the iterator so keys can be dropped during the scan without a
     * ConcurrentModificationException.
     */
    private void removePendingListingModificationRequests() {
        Iterator<String> iterator = mRequests.iterator();
        while (iterator.hasNext()) {
            String next  = iterator.next();
            if (next.startsWith(MODIFY_CACHE_KEY_PREFIX)) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Created once and reused as listener of every modify request, including those re-attached in
     * restorePendingTransactions.
     */
    public ListingService getListingService() {
        if (mListingService == null) {
            mListingService = new ListingService(this);
        }
        return mListingService;
    }
    
    /**
     * RESULT_OK with a stored listener replaces mListing with the returned listing and passes it
     * to the page; result codes 1 and 2 show an error or warning instead. Those three cases set
     * highlightListing and reload the current page's table; other codes do nothing.
     */
    private void onListingUpgradeResult(int resultCode, Intent intent) {
        String message = "";
        if (intent != null) {
            message = intent.getStringExtra("EXTRA_LISTING_MESSAGE");
        }
        if (resultCode == RESULT_OK) {
            if (mModifiedListener != null) {
                mListing = (Listing) intent.getSerializableExtra("EXTRA_LISTING");
                mModifiedListener.onListingModified(mListing);
                highlightListing = true;
                getCurrentFragment().showNotificationMessage(message, NotificationMessageView.NotificationMessageType.SUCCESS);
                getCurrentFragment().reloadTable();
            }
        } else if (resultCode == 1) {
            highlightListing = true;
            getCurrentFragment().showNotificationMessage(message, NotificationMessageView.NotificationMessageType.ERROR_CLOSE);
            getCurrentFragment().reloadTable();
        } else if (resultCode == 2) {
            highlightListing = true;
            getCurrentFragment().showNotificationMessage(message, NotificationMessageView.NotificationMessageType.WARNING);
            getCurrentFragment().reloadTable();
        }
    }
    
    /**
     * Success removes the upgrade key and opens the upgrade flow with request code 1225; failure
     * swaps the fading progress for a full-screen error whose retry is the runnable from
     * validateUpgradeItem. A not-found notice is ignored, so the key stays tracked.
     */
    private class UpgradeValidationRequestListener extends AbstractRequestListener<ValidatedItem> {

        private Runnable retryRunnable;

        public void setRetryRunnable(Runnable runnable) {
            retryRunnable = runnable;
        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
            showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onClientRequestSuccess(ValidatedItem validatedItem) {
            removeRequest(getCacheKey(UPGRADE_VALIDATE_CACHE_KEY_PREFIX, mListing.getItem().getId()));
            UpgradeFlowUtils.goToUpgradeListings(validatedItem, mListing, MyListingsActivity.this, 1225);
        }

        @Override
        public void onRequestNotFound() {
        }
    }

    /**
     * Same shape for relist validation, except that success opens the resell confirmation through
     * the current page's activity, passing QUICK_ACTION.
     */
    private class RelistValidationRequestListener implements RequestListener<ValidatedItem> {

        private Runnable retryRunnable;

        public RelistValidationRequestListener(Listing listing) {
            mListing = listing;
        }

        public void setRetryRunnable(Runnable runnable) {
            retryRunnable = runnable;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
            showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onRequestSuccess(ValidatedItem validatedItem) {
            removeRequest(getCacheKey(RESELL_VALIDATE_CACHE_KEY_PREFIX, mListing.getItem().getId()));
            RelistFlowUtils.goToResellConfirm(validatedItem, mListing, getCurrentFragment().getAbstractActivity(), "QUICK_ACTION");
        };
    }

    /**
     * True only for the listing whose id equals itemId, and only when an upgrade result set
     * highlightListing or the screen was opened on TO_REVIEW_TAB, compared ignoring case.
     */
    public boolean shouldHighlightListing(Listing listing) {
        return (highlightListing && listing.getItem().getId().equals(itemId)) ||
        		(TO_REVIEW_TAB.equalsIgnoreCase(initialTab) && listing.getItem().getId().equals(itemId));
    }

    /**
     * Clears the highlight state, so afterwards shouldHighlightListing returns false for every
     * listing.
     */
    public void cleanupHighlatedListing() {
        highlightListing = false;
        itemId = null;
    }

}
