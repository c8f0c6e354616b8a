/*
 * Upgrades one listing to a new listing type and reports the outcome to the activity that started
 * it. The fragment confirms a type through onListingTypeConfirm, which sends an upgrade request. A
 * success triggers a re-fetch of the listing; an HTTP 402 starts a payment flow whose native or
 * web result leads to a re-fetch or an early finish. Requests run through the spice manager under
 * a cache key made of a prefix and the item id. The key, the pending flags and mAction are saved
 * across recreation, so onResume can reattach a listener to a request still in flight. Every
 * completed path ends in finishUpgradeFlow.
 */
package com.quanerex.activities.syi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.mylistings.listeners.ListingTypeConfirmActionListener;
import com.quanerex.activities.mylistings.listeners.UpgradeOffListingsListener;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.api.mylistings.ListingsRequests;
import com.quanerex.api.mylistings.MyListingsService;
import com.quanerex.api.mylistings.MyListingsServiceInterface;
import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.android.logging.Log;
import com.quanerex.util.MercadoPagoAppBridge;
import com.quanerex.util.RetrofitUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.io.IOException;
import java.text.MessageFormat;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Implements both listener interfaces, so the hosted fragment can read the listing and validated
 * item and report the type the user confirmed.
 */
public class UpgradeOffListingsActivity extends AbstractActivity implements ListingTypeConfirmActionListener, 
    UpgradeOffListingsListener {

    /**
     * Compared with requestCode in onActivityResult; only the native code leads to parsing a
     * "collection" extra.
     */
    public static final int REQUEST_CODE_PAY_PREFERENCE_WEB = 2;
    public static final int REQUEST_CODE_PAY_PREFERENCE_NATIVE = 1;

    /**
     * Prefix for screen-hit names, e.g. UPGRADE_PREFIX + "/PAYMENT_OK/" gives
     * "/LISTING/UPGRADE/PAYMENT_OK/".
     */
    protected static final String UPGRADE_PREFIX = "/LISTING/UPGRADE";
    
    /**
     * Tag used both to add the fragment and to look it up again in getFragment.
     */
    public static final String UPGRADE_LISTINGS_TAG = "UPGRADE_LISTINGS";

    /**
     * Joined with the item id by getCacheKey, giving the key of the listing refresh request.
     */
    private static final String REFRESH_LISTING_CACHE_KEY_PREFIX = "REFRESH_LISTING_CACHE_KEY_PREFIX";

    /**
     * Joined with the item id by getCacheKey, giving the key of the upgrade request.
     */
    private static final String UPGRADE_CACHE_KEY_PREFIX = "UPGRADE_ITEM_";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String SAVED_ACTION = "SAVED_ACTION";

    private static final String SAVED_LISTING_TYPE = "SAVED_LISTING_TYPE";

    private static final String SAVED_ORIGINAL_LISTING_TYPE_ID = "SAVED_ORIGINAL_LISTING_TYPE_ID";

    private static final String SAVED_KEY = "SAVED_KEY";

    private static final String SAVED_VALIDATED_ITEM = "SAVED_VALIDATED_ITEM";

    private static final String SAVED_FROM = "SAVED_FROM";

    private static final String SAVED_PENDING_REFRESH_LISTING_REQUEST = "SAVED_PENDING_REFRESH_LISTING_REQUEST";

    private static final String SAVED_PENDING_UPGRADE_REQUEST = "SAVED_PENDING_UPGRADE_REQUEST";

    private static final String SAVED_LISTING_INFO = "SAVED_LISTING_INFO";

    /**
     * mAction values; they decide which listener getRequestListener builds and which branch
     * restorePendingTransactions takes.
     */
    private static final String ACTION_CHECK_LISTING_UPGRADED = "CHECK_LISTING_UPGRADED";

    private static final String ACTION_REFRESH_LISTING = "REFRESH_LISTING";

    private Listing mListing;

    private ValidatedItem mValidatedItem;

    private String mFrom;

    /**
     * Key of the request currently in flight, used to reattach a listener after recreation;
     * cleared to null by cleanProgress.
     */
    private String mCachedKey;

    /**
     * Set from the user's choice, then replaced by the server's answer or by the body of a 402
     * response; its name fills the result messages.
     */
    private ListingType mNewListingType;

    /**
     * True from execute until a listener callback runs cleanProgress; while true, back navigation
     * is ignored.
     */
    private boolean mPendingUpgradeRequest;

    private boolean mPendingRefreshListingRequest;

    private String mOriginalListingTypeId;

    private RefreshListingRequestListener refreshListingRequestListener;

    private String mAction;

    /**
     * Set when the upgrade was answered with 402; CheckListingUpgradedRequestListener reads it to
     * pick tracking and message, then resets it.
     */
    private boolean paymentRequired;

    /**
     * Prevents restorePendingTransactions from attaching a second refresh listener while one is
     * already attached.
     */
    private boolean mPendingRefreshListingListenerExists;

    /**
     * HTTP status "Payment Required", sent by the upgrade endpoint when the new type must be paid
     * for.
     */
    private static final int PAYMENT_REQUIRED_STATUS_CODE = 402;

    // ---------------------------------------------------------------------------------------------
    // LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_template);

        setActionBarTitle(R.string.syi_upgrade_action_bar_title);

        // First creation: state comes from the launching intent.
        if(savedInstanceState == null) {
            mListing = (Listing) getIntent().getSerializableExtra("EXTRA_LISTING");

            // With no listing there is nothing to upgrade, so the user is sent to
            // MyListingsActivity and this activity closes before touching mListing.
            if(mListing == null) {
                Intent myListingsIntent = new Intent(this, MyListingsActivity.class);
                startActivity(myListingsIntent);
                finish();
                return;
            }
            mValidatedItem = (ValidatedItem) getIntent().getSerializableExtra("EXTRA_VALIDATED_ITEM");
            mFrom = (String) getIntent().getSerializableExtra("EXTRA_FROM");

            mPendingUpgradeRequest = false;
            mPendingRefreshListingRequest = false;

            // The fragment is added only on first creation; after recreation the fragment manager
            // restores it under the same tag.
            UpgradeOffListingsFragment fragment = getFragment();
            addFragment(R.id.fragment_container, fragment, UPGRADE_LISTINGS_TAG);
            mCachedKey = null;
            mOriginalListingTypeId = mListing.getItem().getListingTypeId();
            mNewListingType = null;
            mAction = null;
        } else {
            // Recreation: every field is restored from the bundle, so a request started before
            // recreation can be found again by mCachedKey.
            mListing = (Listing) savedInstanceState.get(SAVED_LISTING_INFO);
            mValidatedItem = (ValidatedItem) savedInstanceState.get(SAVED_VALIDATED_ITEM);
            mFrom = getIntent().getStringExtra("EXTRA_FROM");
            mPendingUpgradeRequest = savedInstanceState.getBoolean(SAVED_PENDING_UPGRADE_REQUEST);
            mPendingRefreshListingRequest = savedInstanceState.getBoolean(SAVED_PENDING_REFRESH_LISTING_REQUEST);
            mCachedKey = savedInstanceState.getString(SAVED_KEY);
            mOriginalListingTypeId = savedInstanceState.getString(SAVED_ORIGINAL_LISTING_TYPE_ID);
            mNewListingType = (ListingType) savedInstanceState.get(SAVED_LISTING_TYPE);
            mAction = savedInstanceState.getString(SAVED_ACTION);
        }
        setSideNavigationStatus(false);
        // No listener is attached yet in this instance, so the first onResume may attach one.
        mPendingRefreshListingListenerExists = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume so that a request still in flight gets a listener in this activity
        // instance.
        restorePendingTransactions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the spice manager drops every listener, so the next onResume attaches one again.
        mPendingRefreshListingListenerExists = false;
    }

    /**
     * An upgrade request takes precedence over a refresh. addListenerIfPending attaches only if a
     * request with mCachedKey is still pending; otherwise the listener's onRequestNotFound runs.
     */
    private void restorePendingTransactions() {
        if(mPendingUpgradeRequest) {
            getSpiceManager().addListenerIfPending(ListingType.class, mCachedKey, new UpgradeItemRequestListener());
        } else if(mPendingRefreshListingRequest && ! mPendingRefreshListingListenerExists) {
            // Both actions reattach the same way, wrapping the listener from getRequestListener in
            // a MyListingsService.
            if(mAction.equals(ACTION_CHECK_LISTING_UPGRADED)) {
                getSpiceManager().addListenerIfPending(MyListings.class, mCachedKey,
                        new MyListingsService(getRequestListener(mAction)));
            } else if (mAction.equals(ACTION_REFRESH_LISTING)) {
                getSpiceManager().addListenerIfPending(MyListings.class, mCachedKey,
                        new MyListingsService(getRequestListener(mAction)));
            }
            // Set so that later resumes before onStop do not attach a second listener to the same
            // request.
            mPendingRefreshListingListenerExists = true;
        }
    }

    private UpgradeOffListingsFragment getFragment() {
        return getFragment(UpgradeOffListingsFragment.class, UPGRADE_LISTINGS_TAG);
    }
    // ---------------------------------------------------------------------------------------------
    // MENU and ACTIONBAR

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
        // The action bar home button goes through onBackPressed, so the pending-request guard
        // applies to it as well.
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // NAVIGATION

    @Override
    public void onBackPressed() {
        // While a request is pending, back does nothing, so the flow cannot be left with a request
        // whose result would have no activity to finish.
        if(!isAnyRequestPending()){
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SAVE INSTANCE STATE

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_VALIDATED_ITEM, mValidatedItem);
        outState.putSerializable(SAVED_LISTING_INFO, mListing);
        // The booleans are boxed as Serializable and read back in onCreate with getBoolean.
        outState.putSerializable(SAVED_PENDING_UPGRADE_REQUEST, mPendingUpgradeRequest);
        outState.putSerializable(SAVED_PENDING_REFRESH_LISTING_REQUEST, mPendingRefreshListingRequest);
        outState.putSerializable(SAVED_FROM, mFrom);
        outState.putSerializable(SAVED_KEY, mCachedKey);
        outState.putSerializable(SAVED_ORIGINAL_LISTING_TYPE_ID, mOriginalListingTypeId);
        outState.putSerializable(SAVED_LISTING_TYPE, mNewListingType);
        outState.putSerializable(SAVED_ACTION, mAction);
        super.onSaveInstanceState(outState);
    }

    // ---------------------------------------------------------------------------------------------
    // INNER LOGIC

    @Override
    public ValidatedItem getValidatedItem() {
        return mValidatedItem;
    }

    @Override
    public Listing getListing() {
        return mListing;
    }

    /**
     * Stays true between the start of a request and its listener calling cleanProgress.
     */
    public boolean isAnyRequestPending(){
        return mPendingUpgradeRequest || mPendingRefreshListingRequest;
    }

    @Override
    public void onListingTypeConfirm(ListingType newListingType) {
        // Stored first because buildItemToUpgrade reads the new type id from this field.
        mNewListingType = newListingType;
        upgradeItem();
    }


    /**
     * Builds the request body, executes it and marks it pending. onRequestNotFound also calls this
     * when no request is pending under the saved key.
     */
    private void upgradeItem() {
        ItemToList itemToUpgrade = new ItemToList();
        buildItemToUpgrade(itemToUpgrade);

        // For an item id "42" the key is "UPGRADE_ITEM_42", so a repeated upgrade of the same item
        // uses the same key.
        String cachedKey = getCacheKey(UPGRADE_CACHE_KEY_PREFIX, mListing.getItem().getId());

        ItemRequest.UpgradeItem upgradeItemRequest = new ItemRequest.UpgradeItem(mListing.getItem().getId(), itemToUpgrade);
        getSpiceManager().execute(upgradeItemRequest, cachedKey, -1L,
                new UpgradeItemRequestListener());

        // Recorded so that save and restore can reattach UpgradeItemRequestListener by this key.
        mCachedKey = cachedKey;
        mPendingUpgradeRequest = true;
        showProgressBarFadingContent();
    }

    /**
     * Plain concatenation, with no separator, of the prefix and the id.
     */
    public String getCacheKey(String cacheKeyPrefix, String id) {
        return cacheKeyPrefix + id;
    }

    /**
     * Sends only three fields: the new type id, plus the payment acceptance flag and category
     * copied from the current listing.
     */
    private void buildItemToUpgrade(ItemToList itemToUpgrade) {
        itemToUpgrade.setListingTypeId(mNewListingType.getListingTypeId());
        itemToUpgrade.setAcceptsMercadopago(mListing.getItem().isAcceptsMercadopago());
        itemToUpgrade.setCategoryId(mListing.getItem().getCategoryId());
    }

    /**
     * Does not hide the progress bar; callers either hide it or start a new request that shows it
     * again.
     */
    private void cleanProgress() {
        mCachedKey = null;
        mPendingUpgradeRequest = false;
        mPendingRefreshListingRequest = false;
        mPendingRefreshListingListenerExists = false;
    }

    /**
     * Returns the message and the current listing, which is the refreshed one when a refresh
     * succeeded. The result code is RESULT_OK, 1 for a failed payment or 2 for an unfinished
     * payment.
     */
    private void finishUpgradeFlow(String alertMessage, int resultCode) {
        Intent sendIntent = new Intent();
        sendIntent.putExtra("EXTRA_LISTING_MESSAGE", alertMessage);
        sendIntent.putExtra("EXTRA_LISTING", mListing);
        setResult(resultCode, sendIntent);
        hideProgressBarFadingContent();
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result starts a refresh with a new CheckListingUpgradedRequestListener,
        // which checks whether the type changed anyway.
        if (resultCode == RESULT_CANCELED) {
            mAction = ACTION_CHECK_LISTING_UPGRADED;
            refreshListing(new CheckListingUpgradedRequestListener());
        } else {
            // A native result with RESULT_OK carries the payment collection as JSON.
            if (requestCode == REQUEST_CODE_PAY_PREFERENCE_NATIVE) {
                if (resultCode == RESULT_OK) {
                    onNativePaymentResult(data);
                } else if (resultCode == RESULT_CANCELED) {
                    mAction = ACTION_REFRESH_LISTING;
                    refreshListing(getRequestListener(mAction));
                    hideProgressBarFadingContent();
                    Log.d(TAG, "User canceled payment");
                }
            } else if (requestCode == REQUEST_CODE_PAY_PREFERENCE_WEB) {
                // Only the action is recorded; web payment outcomes are read from the URI given to
                // onNewIntent.
                mAction = ACTION_CHECK_LISTING_UPGRADED;
        }
    }
}
    
    protected void trackSYIView(String view) {
        // Sends a screen hit with only the view name.
        GAWrapper.sendScreenHit(view, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent data URI carries the web payment outcome; an intent without data is ignored.
        Uri urlSuccess = intent.getData();
        if(urlSuccess != null)
            onWebPaymentResult(urlSuccess);
    }
    
    /**
     * Built lazily: the action passed on the first call decides the class, and later calls return
     * that same instance whatever action they pass.
     */
    private RefreshListingRequestListener getRequestListener(String action) {
        if (refreshListingRequestListener == null) {
            if (ACTION_CHECK_LISTING_UPGRADED.equalsIgnoreCase(action)) {
                refreshListingRequestListener = new CheckListingUpgradedRequestListener();
            } else {
                refreshListingRequestListener = new RefreshListingRequestListener();
            }
        }
        return refreshListingRequestListener;
    }

    /**
     * Reads the "collection" extra as JSON. A parse failure falls back to checking the listing,
     * because the payment outcome is then unknown.
     */
    private void onNativePaymentResult(Intent data) {
        String collectionJson = data.getStringExtra("collection");
        ObjectMapper mapper = MLObjectMapper.getInstance();
        CheckoutCollection collection = null;
        try {
            collection = mapper.readValue(collectionJson, CheckoutCollection.class);
        } catch (IOException e) {
            Log.e(TAG, "Error reading result from MercadoPago app", e);
            mAction = ACTION_CHECK_LISTING_UPGRADED;
            refreshListing(getRequestListener(mAction));
            return;
        }
        // Approved leads to a refresh and success. Finished but not approved finishes with code 1
        // and the failure message. Any other state finishes with code 2 and the not-finished
        // message.
        if (collection.isApproved()) {
            trackSYIView(UPGRADE_PREFIX + "/PAYMENT_OK/");

            mAction = ACTION_REFRESH_LISTING;
            refreshListing(getRequestListener(mAction));
        } else if (collection.isFinished()) {
            finishUpgradeFlow(
                    MessageFormat
                            .format(getString(R.string.syi_upgrade_payment_failure),
                                    mNewListingType.getListingTypeName()),
                    1);
        } else {
            finishUpgradeFlow(
                    MessageFormat.format(getString(R.string.syi_upgrade_off_payment_not_finished),
                            mNewListingType.getListingTypeName()), 2);
        }

    }
    

    /**
     * Compares the whole URI string against success, process and cancel, each with two scheme
     * variants. Any other URI changes nothing and leaves the activity open.
     */
    private void onWebPaymentResult(Uri urlSuccess) {
        String urlSuccessString = urlSuccess.toString();

        // Success re-fetches the listing with the check action, which confirms the new type before
        // reporting success.
        if (urlSuccessString.equals("melituc://upgrade/pay/success")
                || urlSuccessString.equals("meliapc://upgrade/pay/success")) {

            trackSYIView(UPGRADE_PREFIX + "/PAYMENT_OK/");

            mAction = ACTION_CHECK_LISTING_UPGRADED;
            refreshListing(getRequestListener(mAction));
        } else if (urlSuccessString.equals("melituc://upgrade/pay/process")
                || urlSuccessString.equals("meliapc://upgrade/pay/process")) {
            finishUpgradeFlow(
                    MessageFormat.format(getString(R.string.syi_upgrade_off_payment_not_finished),
                            mNewListingType.getListingTypeName()), 2);
        } else if (urlSuccessString.equals("melituc://upgrade/pay/cancel")
                || urlSuccessString.equals("meliapc://upgrade/pay/cancel")) {
            finishUpgradeFlow(
                    MessageFormat.format(getString(R.string.syi_upgrade_payment_failure),
                            mNewListingType.getListingTypeName()),
                    1);
        }
    }
    
    /**
     * Fetches the listing by item id and replaces mCachedKey with the refresh key. The listener is
     * passed directly, so it counts as attached.
     */
    private void refreshListing(MyListingsServiceInterface listingRequestListener) {
        showProgressBarFadingContent();
        ListingsRequests.ListingRequest listingRequest = new ListingsRequests.ListingRequest(mListing.getItem().getId());
        // For an item id "42" the key is "REFRESH_LISTING_CACHE_KEY_PREFIX42".
        String cachedKey = getCacheKey(REFRESH_LISTING_CACHE_KEY_PREFIX, mListing.getItem().getId());
        MyListingsService service = new MyListingsService(listingRequestListener);
        getSpiceManager().execute(listingRequest, cachedKey, -1L, service);
        mCachedKey = cachedKey;
        mPendingRefreshListingRequest = true;
        mPendingRefreshListingListenerExists = true;
    }

    // ---------------------------------------------------------------------------------------------
    // REQUEST LISTENERS

    private final class UpgradeItemRequestListener implements PendingRequestListener<ListingType> {

        /**
         * Reached from restorePendingTransactions when no request exists under mCachedKey; the
         * upgrade is sent again with the saved mNewListingType.
         */
        @Override
        public void onRequestNotFound() {
            Log.e(UpgradeItemRequestListener.class.getCanonicalName(), "onRequestNotFound");
            upgradeItem();
        }
    /**
     * Only a RetrofitError cause is inspected; any other failure shows a full-screen error. A 402
     * response launches payment. Other statuses, and any exception while reading the response or
     * body (for example a null response), also show the error.
     */
    @Override
        public void onRequestFailure(SpiceException spiceException) {
        cleanProgress();
        if(spiceException == null || !(spiceException.getCause() instanceof RetrofitError)) {
            hideProgressBarFadingContent();
            showFullscreenError(null, false);
            return;
        }
        
        try {
            RetrofitError rError = (RetrofitError) spiceException.getCause();
            if (rError.getResponse().getStatus() == PAYMENT_REQUIRED_STATUS_CODE) {
                  trackSYIView(UPGRADE_PREFIX + "/PAYMENT_PENDING/");

                  // Read later by CheckListingUpgradedRequestListener once the payment flow
                  // returns.
                  paymentRequired = true;
                  // The error body holds the listing type with its payment preference
                  JSONObject paymentObject = RetrofitUtil.parseErrorBody(spiceException);

                  ObjectMapper mapper = MLObjectMapper.getInstance();
                  // The 402 body replaces the chosen type, because it carries the payment
                  // preference URL used next.
                  mNewListingType = mapper.readValue(paymentObject.toString(), ListingType.class);
                  MercadoPagoAppBridge mpInstance = MercadoPagoAppBridge.getInstance();
                  // The payment screen is started from the fragment's activity.
                  mpInstance.startPayPreferenceActivity(getFragment().getActivity(),
                          mNewListingType.getPaymentPreferenceUrl());
                  hideProgressBarFadingContent();
              } else {
                    hideProgressBarFadingContent();
                    showFullscreenError(null, false);
              }
        
        } catch (Exception e) {
            hideProgressBarFadingContent();
            showFullscreenError(null, false);
        }
        } 

    /**
     * No payment was needed: the server's type replaces the chosen one, and the listing is
     * re-fetched before finishing with success.
     */
    @Override
    public void onRequestSuccess(ListingType result) {
        cleanProgress();
        mNewListingType = result;
        mAction = ACTION_REFRESH_LISTING;
        refreshListing(getRequestListener(mAction));
    }
}

    /**
     * Base refresh listener: expects exactly one listing and finishes with success; subclasses
     * change only onRefreshSuccess.
     */
    private class RefreshListingRequestListener implements MyListingsServiceInterface {

        @Override
        public void onMyListingsRequestSuccess(MyListings result) {
            cleanProgress();
            Listing[] resultList = result.getResults();
            // A null or empty result logs "Listing not found" and more than one logs "More than
            // one listing found"; both show a full-screen error.
            if (resultList != null && resultList.length == 1) {
                mListing = resultList[0];
                onRefreshSuccess();
            } else {
                hideProgressBarFadingContent();
                Log.e(getClass().getCanonicalName(),
                        resultList != null && resultList.length > 1 ?
                                "More than one listing found" : "Listing not found");

                showFullscreenError(null, true);
            }
        }

        /**
         * Hook overridden by CheckListingUpgradedRequestListener; here success is assumed and the
         * requested type's name is used.
         */
        protected void onRefreshSuccess() {
            finishUpgradeFlow(
                    MessageFormat.format(getString(R.string.syi_upgrade_off_success),
                            mNewListingType.getListingTypeName()), RESULT_OK);
        }

        @Override
        public void onMyListingsRequestFailure() {
            cleanProgress();
            hideProgressBarFadingContent();
            // The retry action removes the error view and re-runs the refresh with the listener
            // for the current mAction.
            showFullscreenError(null, true, new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                    refreshListing(getRequestListener(mAction));
                }
            });
        }
    }

    /**
     * Decides success by comparing the refreshed listing's type id with the requested one instead
     * of trusting the payment result.
     */
    private final class CheckListingUpgradedRequestListener extends RefreshListingRequestListener {

        @Override
        protected void onRefreshSuccess() {
            // Upgraded: the success message uses the type name from the refreshed listing.
            if (hasListingBeenUpgraded()) {
                if(paymentRequired){
                    trackSYIView(UPGRADE_PREFIX + "/PAYMENT_OK/");
                    paymentRequired = false;
                }
                finishUpgradeFlow(MessageFormat.format(
                        getString(R.string.syi_upgrade_off_success), 
                        mListing.getListingInformationSection().getListingTypeName()),
                        RESULT_OK);
            } else {
                // Not upgraded after a required payment finishes with code 2. Without a required
                // payment the activity only hides progress and stays open.
                if (paymentRequired) {
                    paymentRequired = false;
                    finishUpgradeFlow(MessageFormat.format(getString(
                            R.string.syi_upgrade_off_payment_not_finished), 
                            mNewListingType.getListingTypeName()),
                            2);
                }
                hideProgressBarFadingContent();
            }

        }

        /**
         * Compares the refreshed item's listing type id with mNewListingType, which must be set by
         * then.
         */
        private boolean hasListingBeenUpgraded() {
            return mListing.getItem().getListingTypeId().equals(mNewListingType.getListingTypeId());
        }

    }
}
