/*
 * Shows one of the seller's listings in a detail fragment and handles the results of editing it,
 * paying for it and reloading it. The listing either comes in the intent or is fetched by item id
 * through the spice manager. For each fetch or refresh, the cache key and listener class name are
 * recorded so that the request can be reattached after the activity is recreated. Results from
 * started activities and from the request listeners update mListingResultInfo and then notify the
 * fragment. Back press hands the listing, any pending action and the before and after statuses to
 * the caller with RESULT_OK.
 */
package com.quanerex.activities.mylistings.detail;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.mylistings.NotificationMessageView;
import com.quanerex.activities.mylistings.listeners.ListingActionListener;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.api.mylistings.ListingsRequests;
import com.quanerex.api.mylistings.MyListingsService;
import com.quanerex.api.mylistings.MyListingsServiceInterface;
import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.android.logging.Log;

public class MyListingDetailActivity extends AbstractActivity implements
		MyListingDetailFragment.ListingDetailListener, ListingActionListener {

	public static final String LISTING_DETAIL_TAG = "LISTING_DETAIL";
	protected static final String CONGRATS_PREFIX = "/SELL/LIST/CONGRATS_PAGE";
	protected static final String CONGRATS_PREFIX_RELIST ="/RELISTING";
	/**
	 * Request code for SellMotorsFlowActivity started by onFieldSelected; its result is read back
	 * under the same code in onActivityResult.
	 */
	private static final int MODIFY_LISTING_REQUEST_CODE = 11;

	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SAVED_LISTING_RESULT_INFO = "SAVED_LISTING_RESULT_INFO";
	private static final String SAVED_PENDING_REQUEST = "SAVED_PENDING_REQUEST";
	private static final String SAVED_PENDING_ACTION = "SAVED_PENDING_ACTION";
	private static final String SAVED_CACHE_KEY = "SAVED_CACHE_KEY";
	/**
	 * Both getListing and refreshListing build their cache key from this prefix plus the item id,
	 * so a fetch and a refresh of the same item share one key.
	 */
	private static final String REFRESH_LISTING_CACHE_KEY_PREFIX = "REFRESH_LISTING_CACHE_KEY_PREFIX";
	private static final String SAVED_PENDING_REFRESH_LISTING_REQUEST = "SAVED_PENDING_REFRESH_LISTING_REQUEST";
	private static final String SAVED_PENDING_REFRESH_LISTING_LISTENER_CLASS = "SAVED_PENDING_REFRESH_LISTING_LISTENER_CLASS";
	private static final String SAVED_FROM_RELIST = "SAVED_FROM_RELIST";

	/**
	 * Current listing, passed to the fragment, serialized on save and returned to the caller on
	 * back press.
	 */
	private ListingResultInfo mListingResultInfo;
	/**
	 * Set only by onAction, which then finishes at once so the caller can run the chosen action.
	 */
	private boolean mPendingRequest;
	private String mPendingAction;
	/**
	 * Cache key of the request in flight; restorePendingTransactions uses it to find that request
	 * again.
	 */
	private String mCachedKey;
	/**
	 * Listing status before and after the last successful load; GetListingRequestListener sets
	 * both to the same value.
	 */
	private String mResultStatusFrom;
	private String mResultStatusTo;
	/**
	 * True from the start of a fetch or refresh until its listener clears it.
	 */
	private boolean mPendingRefreshListingRequest;
	private String mPendingRefreshListingListenerClass;
	/**
	 * Picks the relist tracking path and messages for payment success.
	 */
	private boolean fromRelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_container_template);
		setActionBarTitle(R.string.my_listings_list_title);

		// First creation: build state from the intent.
		if (savedInstanceState == null) {
			mListingResultInfo = new ListingResultInfo();

			Listing listing = (Listing) getIntent().getSerializableExtra(
					"EXTRA_LISTING");

			mListingResultInfo.setListedItem(listing);

			// The fragment is given the listing before it is added, even when it is null and still
			// has to be fetched.
			MyListingDetailFragment listingFragment = getFragment();
			listingFragment.setListing(mListingResultInfo.getListedItem());
			addFragment(R.id.fragment_container, listingFragment, LISTING_DETAIL_TAG);

			// A fetch happens only when no listing was passed but an item id was; any checkout
			// collection given is handled after the fetch succeeds.
			if (listing == null && getIntent().hasExtra("EXTRA_ITEM_ID")) {
				String itemId = getIntent().getStringExtra("EXTRA_ITEM_ID");

				CheckoutCollection checkoutCollection = null;
				if (getIntent().hasExtra("EXTRA_CHECKOUT_COLLECTION")) {
					checkoutCollection = (CheckoutCollection) getIntent().getSerializableExtra("EXTRA_CHECKOUT_COLLECTION");					
				}

				// Both branches issue the same fetch; only fromRelist differs.
				if (getIntent().hasExtra("EXTRA_RESELL_ALTERNATIVE_FLOW")) {
					fromRelist = true;
					
					getListing(itemId, checkoutCollection);
				} else {
					fromRelist = false;
					
					getListing(itemId, checkoutCollection);
				}
			}
			else {
				// Also reached when neither a listing nor an item id was passed, leaving the
				// fragment with a null listing.
				mPendingRequest = false;
				mCachedKey = null;
				mPendingRefreshListingRequest = false;
				mPendingRefreshListingListenerClass = null;
			}

		} else {
			// On recreation the framework has re-added the fragment, so it is found by tag rather
			// than created.
			MyListingDetailFragment listingFragment = getFragment();
			mListingResultInfo = (ListingResultInfo) savedInstanceState
					.get(SAVED_LISTING_RESULT_INFO);
			mPendingRequest = savedInstanceState
					.getBoolean(SAVED_PENDING_REQUEST);
			listingFragment.setListing(mListingResultInfo.getListedItem());
			mPendingAction = savedInstanceState.getString(SAVED_PENDING_ACTION);
			mCachedKey = savedInstanceState.getString(SAVED_CACHE_KEY);
			mPendingRefreshListingRequest = savedInstanceState.getBoolean(SAVED_PENDING_REFRESH_LISTING_REQUEST);
			mPendingRefreshListingListenerClass = savedInstanceState.getString(SAVED_PENDING_REFRESH_LISTING_LISTENER_CLASS);
			fromRelist = savedInstanceState.getBoolean(SAVED_FROM_RELIST);

			// Runs last because it needs mCachedKey and the listener class name read above.
			restorePendingTransactions();
		}

		setSideNavigationStatus(false);
	}

	private void restorePendingTransactions() {
		if (mPendingRefreshListingRequest) {
			MyListingsServiceInterface listener;
			// CheckListingActivatedRequestListener and GetListingRequestListener are matched by their
			// saved simple names; every other saved name gets a plain RefreshListingRequestListener.
			if (CheckListingActivatedRequestListener.class.getSimpleName().equals(mPendingRefreshListingListenerClass))
				listener = new CheckListingActivatedRequestListener();
			else if (GetListingRequestListener.class.getSimpleName().equals(mPendingRefreshListingListenerClass))
				listener = new GetListingRequestListener((CheckoutCollection) getIntent().getSerializableExtra("EXTRA_CHECKOUT_COLLECTION"));
			else
				listener = new RefreshListingRequestListener();

			// Rebuilds the listener that was lost with the old instance and attaches it to the
			// still-running request with the saved key. If that request is no longer pending,
			// nothing is attached.
			getSpiceManager().addListenerIfPending(MyListings.class, mCachedKey, new MyListingsService(listener));
		}
	}

	/**
	 * Used both for the system back key and from onAction; always ends the activity with
	 * RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_LISTING_RESULT_INFO", mListingResultInfo);
		intent.putExtra("EXTRA_LISTING_PENDING_REQUEST", mPendingRequest);
		intent.putExtra("EXTRA_LISTING_PENDING_ACTION", mPendingAction);
		intent.putExtra("EXTRA_LISTING_STATUS_FROM", mResultStatusFrom);
		intent.putExtra("EXTRA_LISTING_STATUS_TO", mResultStatusTo);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Fields are written before super so everything is in the bundle together.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVED_LISTING_RESULT_INFO, mListingResultInfo);
		outState.putString(SAVED_PENDING_ACTION, mPendingAction);
		outState.putBoolean(SAVED_PENDING_REQUEST, mPendingRequest);
		outState.putString(SAVED_CACHE_KEY, mCachedKey);
		outState.putBoolean(SAVED_PENDING_REFRESH_LISTING_REQUEST, mPendingRefreshListingRequest);
		outState.putString(SAVED_PENDING_REFRESH_LISTING_LISTENER_CLASS, mPendingRefreshListingListenerClass);
		outState.putBoolean(SAVED_FROM_RELIST, fromRelist);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The edited listing comes back in onActivityResult as EXTRA_MODIFIED_LISTING.
	 */
	@Override
	public void onFieldSelected(Item itemToModify, ListingItemField field) {
		Intent intent = new Intent();
		intent.setClass(this, SellMotorsFlowActivity.class);
		intent.putExtra("EXTRA_ITEM_TO_MODIFY", itemToModify);
		intent.putExtra("EXTRA_FIELD_TO_MODIFY", field);

		startActivityForResult(intent, MODIFY_LISTING_REQUEST_CODE);
	}

	/**
	 * Plain reload requested by the fragment.
	 */
	@Override
	public void refreshListing() {
		refreshListing(new RefreshListingRequestListener());
	}

	/**
	 * Records the cache key and the listener's simple class name right after starting the request,
	 * so a recreated activity can rebuild a listener of the same kind. The progress overlay stays
	 * until the listener calls cleanProgress and hides it.
	 */
	private void refreshListing(RefreshListingRequestListener listener) {
		String itemId = mListingResultInfo.getListedItem().getItem().getId();
		ListingsRequests.ListingRequest request = new ListingsRequests.ListingRequest(itemId);
		String cacheKey = getCacheKey(REFRESH_LISTING_CACHE_KEY_PREFIX, itemId);
		getSpiceManager().execute(request, cacheKey, -1L, new MyListingsService(listener));
		mCachedKey = cacheKey;
		mPendingRefreshListingRequest = true;
		mPendingRefreshListingListenerClass = listener.getClass().getSimpleName();
		showProgressBarFadingContent();
	}

	/**
	 * Plain concatenation with no separator, for example prefix "REFRESH_LISTING_CACHE_KEY_PREFIX"
	 * and id "123" give "REFRESH_LISTING_CACHE_KEY_PREFIX123".
	 */
	public String getCacheKey(String tag, String itemId) {
		return tag + itemId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.d(TAG, "onActivityResult - requestCode=" + requestCode + " - resultCode=" + resultCode + " - intent=" + ((intent != null)?intent.toString():"null"));
		switch (requestCode) {
		case MODIFY_LISTING_REQUEST_CODE:
			switch (resultCode) {
			// Only RESULT_OK is handled; a cancelled edit leaves the listing as it was.
			case RESULT_OK:
				// item modified..
				Listing listingFromIntent = (Listing) intent
						.getSerializableExtra("EXTRA_MODIFIED_LISTING");
				mListingResultInfo.setListedItem(listingFromIntent);
				MyListingDetailFragment listingFragment = getFragment();
				listingFragment.onListingModifiedSuccess(mListingResultInfo
						.getListedItem());
				break;
			}
			break;
		// Payment result. The message falls back to an empty string when no intent came back.
		case 1225:
			String message;
			if (intent != null) {
				message = intent.getStringExtra("EXTRA_LISTING_MESSAGE");
			} else {
				message = "";
			}
			
			// RESULT_OK stores the returned listing, 1 reports failure and 2 reports an unfinished
			// payment; any other result code does nothing.
			switch (resultCode) {
			case RESULT_OK:

				Listing listing = (Listing) intent.getSerializableExtra("EXTRA_LISTING");
				mListingResultInfo.setListedItem(listing);
					
				getFragment().onListingPaySuccess(mListingResultInfo.getListedItem(), message);				
				
				break;

			case 1:
				getFragment().onListingPayFailure(message);
				
				break;

			case 2:
				getFragment().onListingPayNotFinished(message);
				
				break;

			}
			break;		
		// Payment result for a listing under review, decided from the returned checkout
		// collection.
		case 1226:
			onUnderReviewPaymentResult(resultCode, intent);
			
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	/**
	 * A cancel still triggers a reload, because the listing may have become active anyway. An
	 * approved collection also reloads to confirm activation instead of trusting the collection
	 * alone.
	 */
	private void onUnderReviewPaymentResult(int resultCode, Intent intent) {
		if (resultCode == RESULT_CANCELED)
			refreshListing(new CheckListingActivatedRequestListener());
		else {
			CheckoutCollection checkoutCollection = (CheckoutCollection) intent.getSerializableExtra("EXTRA_CHECKOUT_COLLECTION");
	
			if (checkoutCollection != null && checkoutCollection.isApproved()) {
				refreshListing(new CheckListingActivatedRequestListener());
			} else if (checkoutCollection != null && !checkoutCollection.isFinished()) {
	
				// An unfinished collection that is neither pending nor in process shows nothing.
				if (checkoutCollection.isPending())
					getFragment().onListingPayNotFinished(getString(R.string.syi_under_review_payment_pending));
				else if (checkoutCollection.isInProcess())
					getFragment().onListingPayNotFinished(getString(R.string.syi_under_review_payment_in_process));
			} else {
				// Reached for a null collection or for a finished one that was not approved.
				getFragment().onListingPayFailure(getString(R.string.syi_under_review_payment_failure));
			}
		}
	}

	/**
	 * Variant for a collection passed with the intent, run after GetListingRequestListener has
	 * loaded the listing. Approval shows a success banner and sends a congrats screen hit right
	 * away, without a second reload.
	 */
	private void onUnderReviewPaymentResult(CheckoutCollection checkoutCollection) {
		if (checkoutCollection.isCanceled())
			refreshListing(new CheckListingActivatedRequestListener());
		else if (checkoutCollection != null && checkoutCollection.isApproved()) {

			// With fromRelist, the screen hit goes to "/RELISTING/PAYMENT_OK/"; otherwise it goes
			// to "/SELL/LIST/CONGRATS_PAGE/PAYMENT_OK/".
			if(fromRelist){
				trackSYIView(CONGRATS_PREFIX_RELIST + "/PAYMENT_OK/");
				getFragment().showNotificationMsg(
						getString(R.string.syi_under_review_payment_success_relist),
						NotificationMessageView.NotificationMessageType.SUCCESS);	
			}else{
				trackSYIView(CONGRATS_PREFIX + "/PAYMENT_OK/");
				getFragment().showNotificationMsg(
						getString(R.string.syi_under_review_payment_success),
						NotificationMessageView.NotificationMessageType.SUCCESS);
			}
		} else if (checkoutCollection != null && !checkoutCollection.isFinished()) {

			if (checkoutCollection.isPending())
				getFragment().showNotificationMsg(
								getString(R.string.syi_under_review_payment_pending),
								NotificationMessageView.NotificationMessageType.WARNING);
			else if (checkoutCollection.isInProcess())
				getFragment().showNotificationMsg(
										getString(R.string.syi_under_review_payment_in_process),
										NotificationMessageView.NotificationMessageType.WARNING);
		} else {
			getFragment().showNotificationMsg(
						getString(R.string.syi_under_review_payment_failure),
						NotificationMessageView.NotificationMessageType.ERROR_CLOSE);
		}
	}

	/**
	 * Stores the changed listing and the action, then finishes at once through onBackPressed so
	 * the caller receives them.
	 */
	@Override
	public void onAction(Listing newListedItem, String action) {
		mListingResultInfo.setListedItem(newListedItem);
		mPendingAction = action;
		mPendingRequest = true;
		onBackPressed();
	}

	@Override
	public void onDialogResult(String action, String result) {

	}

	private MyListingDetailFragment getFragment() {
		return getFragment(
				MyListingDetailFragment.class, LISTING_DETAIL_TAG);
	}

	/**
	 * Clears the reattach state so restorePendingTransactions does nothing once a request has
	 * ended.
	 */
	private void cleanProgress() {
		mCachedKey = null;
		mPendingRefreshListingRequest = false;
		mPendingRefreshListingListenerClass = null;
	}

	/**
	 * Same request and key as refreshListing, but the listener keeps the checkout collection and
	 * treats the result as the first load.
	 */
	private void getListing(String itemId, CheckoutCollection checkoutCollection) {
		ListingsRequests.ListingRequest request = new ListingsRequests.ListingRequest(itemId);
		String cacheKey = getCacheKey(REFRESH_LISTING_CACHE_KEY_PREFIX, itemId);
		GetListingRequestListener requestListener = new GetListingRequestListener(checkoutCollection);
		getSpiceManager().execute(request, cacheKey, -1L, new MyListingsService(requestListener));
		mCachedKey = cacheKey;
		mPendingRefreshListingRequest = true;
		mPendingRefreshListingListenerClass = requestListener.getClass().getSimpleName();
		showProgressBarFadingContent();
	}

	protected void trackSYIView(String location) {		
		GAWrapper.sendScreenHit(location, null);
	}

	/**
	 * Listener for the first load by item id. It carries an optional checkout collection to report
	 * once the listing is shown.
	 */
	private class GetListingRequestListener implements MyListingsServiceInterface {
		CheckoutCollection checkoutCollection;

		GetListingRequestListener(CheckoutCollection checkoutCollection) {
			this.checkoutCollection = checkoutCollection;
		}

		@Override
		public void onMyListingsRequestSuccess(MyListings response) {
			cleanProgress();
			hideProgressBarFadingContent();

			Listing[] results = response.getResults();
			// Exactly one result is required: a null or empty array logs "Listing not found", more
			// than one logs "More than one listing found", and both show an error without retry.
			if (results == null || results.length != 1) {
				Log.e(getClass().getCanonicalName(), (results != null && results.length > 1) ? "More than one listing found" : "Listing not found");
				showFullscreenError(null, false);
				return;
			}

			mListingResultInfo.setListedItem(results[0]);
			// There is no earlier listing to compare with, so both statuses come from the loaded
			// one.
			mResultStatusFrom = mListingResultInfo.getListedItem().getListingStatus().getStatus();
			mResultStatusTo = mListingResultInfo.getListedItem().getListingStatus().getStatus();
			getFragment().setListing(mListingResultInfo.getListedItem());
			// Also clears mPendingRequest, which cleanProgress leaves alone.
			mPendingRequest = false;
			mCachedKey = null;
			mPendingRefreshListingRequest = false;
			mPendingRefreshListingListenerClass = null;

			onRefreshSuccess();
		}

		/**
		 * The fragment is updated before the payment message is shown.
		 */
		protected void onRefreshSuccess() {
			getFragment().onRefreshListingSuccess(mListingResultInfo.getListedItem());
			
			if (checkoutCollection != null)
				onUnderReviewPaymentResult(checkoutCollection);
		}

		/**
		 * Shows the error without a retry option, unlike RefreshListingRequestListener.
		 */
		@Override
		public void onMyListingsRequestFailure() {
			cleanProgress();
			hideProgressBarFadingContent();
			showFullscreenError(null, false);
		}
	}

	/**
	 * Listener for reloading an already shown listing; it records the status change across the
	 * reload.
	 */
	private class RefreshListingRequestListener implements MyListingsServiceInterface {
		@Override
		public void onMyListingsRequestSuccess(MyListings response) {
			cleanProgress();
			hideProgressBarFadingContent();

			Listing[] results = response.getResults();
			if (results == null || results.length != 1) {
				Log.e(getClass().getCanonicalName(), (results != null && results.length > 1) ? "More than one listing found" : "Listing not found");
				showFullscreenError(null, false);
				return;
			}

			// The old status must be read before setListedItem replaces the listing, or From and
			// To would be equal.
			mResultStatusFrom = mListingResultInfo.getListedItem().getListingStatus().getStatus();
			mListingResultInfo.setListedItem(results[0]);
			mResultStatusTo = mListingResultInfo.getListedItem().getListingStatus().getStatus();

			onRefreshSuccess();
		}

		protected void onRefreshSuccess() {
			getFragment().onRefreshListingSuccess(mListingResultInfo.getListedItem());
		}

		@Override
		public void onMyListingsRequestFailure() {
			cleanProgress();
			hideProgressBarFadingContent();

			// The retry reuses this same instance, so a CheckListingActivatedRequestListener
			// retries as itself.
			showFullscreenError(null, true, new Runnable() {
				@Override
				public void run() {
					removeErrorView();
					refreshListing(RefreshListingRequestListener.this);
				}
			});
		}
	}

	/**
	 * Reload run after a payment to see whether the listing is now active. It shows a success
	 * message when it is and a pending warning when it is not.
	 */
	private final class CheckListingActivatedRequestListener extends RefreshListingRequestListener {
		@Override
		protected void onRefreshSuccess() {
			if (hasListingBeenActivated()) {
				
				if(fromRelist){
					trackSYIView(CONGRATS_PREFIX_RELIST + "/PAYMENT_OK/");
					getFragment().onListingPaySuccess(mListingResultInfo.getListedItem(), getString(R.string.syi_under_review_payment_success_relist));
				}else{
					trackSYIView(CONGRATS_PREFIX + "/PAYMENT_OK/");
					getFragment().onListingPaySuccess(mListingResultInfo.getListedItem(), getString(R.string.syi_under_review_payment_success));
				}
			} else {
				getFragment().showNotificationMsg(
						getString(R.string.syi_under_review_payment_pending),
						NotificationMessageView.NotificationMessageType.WARNING);				
			}
		}

		private boolean hasListingBeenActivated() {
			// Any item status other than exactly "payment_required" counts as activated.
			return !mListingResultInfo.getListedItem().getItem().getStatus().equals("payment_required");
		}
	}
}
