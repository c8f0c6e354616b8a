/*
 * Shows the confirmation step for relisting an existing listing and sends the relist request. On a
 * fresh start, onCreate takes the listing, validated item, alternative flow and origin from the
 * intent, adds ResellConfirmFragment, and may first open a seller registration or address form. On
 * recreation it reads the same values from the saved bundle instead. The fragment reads this state
 * through the ResellDetailListener methods and calls relistItem, which starts a RoboSpice request
 * keyed by item id and sets mPendingRequest and mCachedKey. Those two fields are saved with the
 * instance, so onResume can reattach a listener to a request still running, and the listener's
 * outcome decides between the congrats screen and a full-screen error.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.registration.SellRegistrationActivity;
import com.quanerex.activities.myaccount.registration.SellerRegistrationAddAddressActivity;
import com.quanerex.activities.mylistings.listeners.ResellDetailListener;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.dto.user.PermissionsStatus;
import com.quanerex.dto.user.PermissionsStatus.SellerRegistrationKeys;
import com.quanerex.dto.user.SellerData;
import com.quanerex.enums.ResellAlternativeFlow;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.android.logging.Log;
import com.quanerex.util.RetrofitUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Resell confirmation activity
 *
 */
public class ResellConfirmActivity extends AbstractActivity implements ResellDetailListener {

    /**
     * HTTP status Payment Required. A relist failure with this status still leads to the congrats
     * screen rather than the error screen.
     */
    private static final int PAYMENT_REQUIRED_STATUS_CODE = 402;

    /**
     * Request code shared by both registration forms; onActivityResult matches on it to finish
     * this screen when the user cancels either form.
     */
    private static final int REGISTRATION_REQUEST_CODE = 576;

    /**
     * Prefixed to the item id to form the RoboSpice cache key, so each item gets its own key.
     */
    private static final String RELIST_CACHE_KEY_PREFIX = "RELIST_ITEM_";

    /**
     * These bundle keys pair with the values written in onSaveInstanceState and read back in
     * onCreate on recreation.
     */
    private static final String SAVED_PENDING_REQUEST = "SAVED_PENDING_REQUEST";

    private static final String SAVED_KEY = "SAVED_KEY";

    private static final String SAVED_RESELL_LISTING_INFO = "SAVED_RESELL_LISTING_INFO";

    private static final String SAVED_RESELL_VALIDATED_ITEM = "SAVED_RESELL_VALIDATED_ITEM";

    private static final String SAVED_RESELL_ALTERNATIVE_FLOW = "SAVED_RESELL_ALTERNATIVE_FLOW";

    private static final String SAVED_RESELL_FROM = "SAVED_RESELL_FROM";

    /**
     * Tag used for fragment transition
     */
    public static final String RESELL_CONFIRM_DETAIL_TAG = "RESELL_CONFIRM_DETAIL";

    /**
     * Where the resell started, taken from EXTRA_RESELL_FROM. It is passed on to the congrats
     * screen and reported by the fragment's tracking params.
     */
    private String mFrom;

    /**
     * True while a relist request is in flight. It blocks back navigation and makes onResume
     * reattach a listener.
     */
    private boolean mPendingRequest;

    /**
     * Cache key of the in-flight request, needed to find it again with addListenerIfPending; null
     * when no request is pending.
     */
    private String mCachedKey;

    /**
     * Alternative flow chosen before this screen; the fragment picks its warning text from it, and
     * it may be null.
     */
    private ResellAlternativeFlow mResellAlternativeFlow;

    private ValidatedItem mValidatedItem;

    private Listing mListingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_container_template);

        // Set action bar title
        setActionBarTitle(R.string.my_listings_detail_republish_button_label);

        // Fresh start: all state comes from the extras of the launching intent.
        if (savedInstanceState == null) {
            Listing listingInfo = (Listing) getIntent().getSerializableExtra("EXTRA_LISTING");
            ValidatedItem validatedItem =
                    (ValidatedItem) getIntent().getSerializableExtra("EXTRA_VALIDATED_ITEM");
            ResellAlternativeFlow resellAlternativeFlow =
                    (ResellAlternativeFlow)
                            getIntent().getSerializableExtra("EXTRA_RESELL_ALTERNATIVE_FLOW");
            mFrom = getIntent().getStringExtra("EXTRA_RESELL_FROM");

            mListingInfo = listingInfo;
            mValidatedItem = validatedItem;
            mResellAlternativeFlow = resellAlternativeFlow;

            ResellConfirmFragment resellDetailFragment = getFragment();

            addFragment(R.id.fragment_container, resellDetailFragment, RESELL_CONFIRM_DETAIL_TAG);

            // No request exists yet, so onResume has nothing to reattach.
            mPendingRequest = false;
            mCachedKey = null;
            // Only on a fresh start, so recreation does not launch the registration forms again.
            // mValidatedItem and its user status must be non-null here.
            canUserProceedToResell(mValidatedItem);
        } else {
            // Recreation: state comes from the bundle written by onSaveInstanceState. The fragment
            // is not added again here, since the fragment manager restores the fragments it held.
            Listing listingInfo = (Listing) savedInstanceState.get(SAVED_RESELL_LISTING_INFO);
            ValidatedItem validatedItem =
                    (ValidatedItem) savedInstanceState.get(SAVED_RESELL_VALIDATED_ITEM);
            ResellAlternativeFlow resellAlternativeFlow =
                    (ResellAlternativeFlow) savedInstanceState.get(SAVED_RESELL_ALTERNATIVE_FLOW);

            mListingInfo = listingInfo;
            mValidatedItem = validatedItem;
            mResellAlternativeFlow = resellAlternativeFlow;
            // Restoring the flag and key lets onResume rejoin a relist request that was started
            // before the activity was recreated, for example across a rotation.
            mPendingRequest = savedInstanceState.getBoolean(SAVED_PENDING_REQUEST);
            mCachedKey = savedInstanceState.getString(SAVED_KEY);
            mFrom = savedInstanceState.getString(SAVED_RESELL_FROM);
        }

        setSideNavigationStatus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after recreation, so the result of an earlier
        // request still reaches this screen.
        restorePendingTransactions();
    }

    /**
     * Restores all pending transactions.
     */
    private void restorePendingTransactions() {
        // RoboSpice looks the request up by result class Item and mCachedKey. If none is pending,
        // the listener's onRequestNotFound is called.
        if (mPendingRequest) {
            getSpiceManager().addListenerIfPending(
                    Item.class, mCachedKey, new ItemRequestListener());
        }
    }

    /**
     * Allow access to the proper Fragment
     *
     * @return the proper fragment
     */
    private ResellConfirmFragment getFragment() {
        return getFragment(ResellConfirmFragment.class, RESELL_CONFIRM_DETAIL_TAG);
    }

    /**
     * When the user may fill the registration form, opens either:
     * <ul>
     *  <li>the registration form</li>
     *  <li>the address form.</li>
     * </ul>
     * @param validatedItem the validated item holding the user
     */
    private void canUserProceedToResell(final ValidatedItem validatedItem) {
        // A user, status or list that is null throws here. When isCanFillRegisterForm is false, no
        // form opens and the confirm screen is used directly.
        PermissionsStatus permission = validatedItem.getUser().getStatus().getList();
        if (permission.isCanFillRegisterForm()) {
            // This is a copy, so remove below does not change the list held by the permission
            // status.
            List<SellerRegistrationKeys> personalKeys =
                    new ArrayList<PermissionsStatus.SellerRegistrationKeys>(
                            permission.getPersonalKeys());
            // The registration form opens if any key other than the address is missing;
            // otherwise the address form opens.
            personalKeys.remove(SellerRegistrationKeys.ADDRESS);
            if (personalKeys.size() > 0) {
                // Example: keys [FIRST_NAME, LAST_NAME] or [PHONE] open this form. Keys [ADDRESS]
                // become empty and fall to the address form.
                Intent sellRegistration =
                                            new Intent(this, SellRegistrationActivity.class);
                // The registration form receives the user object held by the validated item.
                sellRegistration.putExtra("REGISTERED_USER", validatedItem.getUser());
                startActivityAsModal(sellRegistration, REGISTRATION_REQUEST_CODE);
            } else {
                Intent sellerRegistrationAddAddressActivityResultIntent =
                                new Intent(this,
                                        SellerRegistrationAddAddressActivity.class);
                // The address form starts from a new, empty SellerData.
                sellerRegistrationAddAddressActivityResultIntent.putExtra("SELLER_DATA",
                        new SellerData());
                startActivityAsModal(sellerRegistrationAddAddressActivityResultIntent,
                        REGISTRATION_REQUEST_CODE);
            }
        }
    }

    /**
     * Listen registration form results
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only a cancel from a registration form closes this screen; any other result code, such
        // as RESULT_OK, leaves the user on the confirm screen.
        if (requestCode == REGISTRATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else {
            // Results for other request codes go to the parent's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // The up button takes the same path as back, so it is also ignored while a request is
            // pending.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // While a relist is pending, back does nothing; the lock lifts only when cleanProgress
        // clears the flag.
        if (!mPendingRequest) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The DTOs are stored as Serializable so that the else branch of onCreate can cast them
        // back to their types.
        outState.putSerializable(SAVED_RESELL_LISTING_INFO, mListingInfo);
        outState.putSerializable(SAVED_RESELL_VALIDATED_ITEM, mValidatedItem);
        outState.putSerializable(SAVED_RESELL_ALTERNATIVE_FLOW, mResellAlternativeFlow);

        outState.putBoolean(SAVED_PENDING_REQUEST, mPendingRequest);

        outState.putSerializable(SAVED_RESELL_FROM, mFrom);

        // Null when no request is pending; getString then returns null on restore.
        outState.putString(SAVED_KEY, mCachedKey);

        super.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#getCurrentListing()
     */
    @Override
    public Listing getCurrentListing() {
        return mListingInfo;
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#getValidatedItem()
     */
    @Override
    public ValidatedItem getValidatedItem() {
        return mValidatedItem;
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#getResellAlternativeFlow()
     */
    @Override
    public ResellAlternativeFlow getResellAlternativeFlow() {
        return mResellAlternativeFlow;
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#setPendingRequest(boolean)
     */
    @Override
    public void setPendingRequest(boolean pendingRequest) {
        mPendingRequest = pendingRequest;
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#getPendingRequest()
     */
    @Override
    public boolean getPendingRequest() {
        return mPendingRequest;
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#processBack()
     */
    @Override
    public void processBack() {
        onBackPressed();
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#relistItem()
     */
    @Override
    public void relistItem() {
        // buildItemToReList fills the request body from mValidatedItem and mListingInfo.
        ItemToList itemToReList = new ItemToList();
        buildItemToReList(itemToReList);
        // create the cache key for this request
        String cacheKey = getCacheKey(RELIST_CACHE_KEY_PREFIX, mListingInfo.getItem().getId());
        // create the request
        ItemRequest.RelistItem pauseItemRequest =
                new ItemRequest.RelistItem(mListingInfo.getItem().getId(), itemToReList);
        // execute the request
        getSpiceManager().execute(pauseItemRequest, cacheKey, 60000L, new ItemRequestListener());
        // These two values are what onResume and onSaveInstanceState use to rejoin this request
        // later.
        mCachedKey = cacheKey;
        mPendingRequest = true;
        // The progress display stays until cleanProgress hides it on success or failure.
        showProgressBarFadingContent();
    }

    /* (non-Javadoc)
     * @see com.quanerex.activities.mylistings.listeners.ResellDetailListener#getFrom()
     */
    @Override
    public String getFrom() {
        return mFrom;
    }

    /**
     * Listen item response
     *
     */
    private final class ItemRequestListener implements PendingRequestListener<Item> {

        /**
         * Left null except in the 402 branch, where it becomes PAYMENT_REQUIRED and is passed to
         * the congrats screen.
         */
        private ResellAlternativeFlow resellAlternativeFlow = null;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // State is cleared first so back navigation works again whatever the outcome.
            cleanProgress();
            // Only a RetrofitError cause carries an HTTP response; a null exception or any other
            // cause gets the generic full-screen error.
            if ((spiceException != null)
                    && (spiceException.getCause() instanceof RetrofitError)) {
                // Any exception while reading the response or parsing the body, for example a null
                // response or a body that cannot be mapped to Item, falls to the generic error.
                try {
                    RetrofitError cause = (RetrofitError) spiceException.getCause();
                    int statusCode = cause.getResponse().getStatus();

                    // With a 402, the error body is read as an Item, its status is set to
                    // payment_required, and the congrats screen opens with the PAYMENT_REQUIRED
                    // flow. Any other status, such as 500, shows the error screen.
                    if (statusCode == PAYMENT_REQUIRED_STATUS_CODE) {
                        JSONObject parseErrorBody = RetrofitUtil.parseErrorBody(spiceException);
                        ObjectMapper mapper = MLObjectMapper.getInstance();
                        Item item = mapper.readValue(parseErrorBody.toString(), Item.class);
                        item.setStatus("payment_required");
                        resellAlternativeFlow =
                                ResellAlternativeFlow.PAYMENT_REQUIRED;
                        cleanProgress();
                        goToCongrats(item, resellAlternativeFlow);
                    } else {
                        showFullscreenError(null, false);
                    }
                } catch (Exception e) {
                    showFullscreenError(null, false);
                }
            } else {
                showFullscreenError(null, false);
            }
        }

        @Override
        public void onRequestSuccess(Item item) {
            // Success opens the congrats screen with no alternative flow.
            cleanProgress();
            goToCongrats(item, null);
        }

        @Override
        public void onRequestNotFound() {
            // The pending request is no longer known, so a new one is made
            Log.e(ItemRequestListener.class.getCanonicalName(), "onRequestNotFound");
            relistItem();
        }

    }

    /**
     * Clean pending request
     */
    private void cleanProgress() {
        // Clearing the key and flag also lifts the back lock and stops onResume from reattaching a
        // listener.
        mCachedKey = null;
        mPendingRequest = false;
        hideProgressBarFadingContent();
    }

    /**
     * Go to the Congrats screen
     *
     * @param item
     * @param resellAlternativeFlow
     */
    private void goToCongrats(final Item item, final ResellAlternativeFlow resellAlternativeFlow) {
        // The congrats screen gets the relisted item, the flow, the origin and the vertical.
        Intent intent = new Intent(this, ResellCongratsActivity.class);

        intent.putExtra("EXTRA_ITEM", item);
        intent.putExtra("EXTRA_RESELL_ALTERNATIVE_FLOW", resellAlternativeFlow);
        // The vertical is looked up by the key stored on the validated item.
        intent.putExtra("EXTRA_VERTICAL",
                SellFlowActivity.Vertical.getVerticalByKey(mValidatedItem.getItem().getVertical()));
        intent.putExtra("EXTRA_RESELL_FROM", mFrom);
        startActivity(intent);
        // The relist is done, so back from the listings that congrats opens does not return here.
        finish();
    }

    /**
     * Builds item to relist.
     *
     * @param itemToReList the ItemToReList
     */
    private void buildItemToReList(ItemToList itemToReList) {
        // Price, quantity and variations come from the validated item, while the payments flag
        // comes from the original listing.
        itemToReList.setPrice(mValidatedItem.getItem().getPrice());
        itemToReList.setAvailableQuantity(mValidatedItem.getItem().getAvailableQuantity());
        // Only the first listing type is sent; an empty list throws IndexOutOfBoundsException.
        ListingType listingType = mValidatedItem.getListingTypes().get(0);
        itemToReList.setListingTypeId(listingType.getListingTypeId());
        itemToReList.setAcceptsMercadopago(mListingInfo.getItem().isAcceptsMercadopago());
        itemToReList.setVariations(mValidatedItem.getItem().getVariations());
    }

    private String getAnalyticsPrefix() {
        return "RESELL";
    }

    /**
     * Plain concatenation: prefix RELIST_ITEM_ and id abc give RELIST_ITEM_abc.
     */
    public String getCacheKey(String prefix, String id) {
        return prefix + id;
    }

}
