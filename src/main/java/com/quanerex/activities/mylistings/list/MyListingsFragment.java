/*
 * Shows one status tab of the user's listings as a paged table; each subclass supplies the status
 * code, label text and event name. requestMore asks the host activity for either the first full
 * load or a further page, handing it a lazily built service object whose callbacks land back here.
 * Successful responses are appended to mMyListings, whose paging then becomes the current paging,
 * and the table is redrawn. Failures roll the offset back and set a no-connection status. The host
 * must implement MyListingsListener and ListingActionListener, and the fragment's root view must
 * be a FrameLayout so the notification banner can be overlaid on it.
 */
package com.quanerex.activities.mylistings.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.mylistings.NotificationMessageView;
import com.quanerex.activities.mylistings.adapters.RowActionListAdapter;
import com.quanerex.activities.mylistings.listeners.ListingActionListener;
import com.quanerex.activities.mylistings.listeners.OnRowActionItemClickListener;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.api.mylistings.MyFullListingsService;
import com.quanerex.api.mylistings.MyFullListingsServiceInterface;
import com.quanerex.api.mylistings.MyListingsService;
import com.quanerex.api.mylistings.MyListingsServiceInterface;
import com.quanerex.components.atv.ListingCell;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.Action;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.fragments.AbstractListFragment;
import com.quanerex.fragments.AbstractPaginableListFragment;
import com.quanerex.util.ListingUtils;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MyListingsFragment extends AbstractPaginableListFragment
		implements OnListingModifiedListener, MyFullListingsServiceInterface,
		MyListingsServiceInterface {

	public static final int HIGHLIGHT_SHORT_TIME = 2000;

	/**
	 * Bundle keys written by onSaveInstanceState and read back by onActivityCreated and
	 * restoreFromBundle.
	 */
	private static final String LISTINGS_SAVED_KEY = "LISTINGS_SAVED_KEY";
	private static final String LISTINGS_SAVED_RELOADING = "LISTINGS_SAVED_RELOADING";
	private static final String LISTINGS_SAVED_SHOWING_NOTIFICATION_MESSAGE = "LISTINGS_SAVED_SHOWING_NOTIFICATION_MESSAGE";
	private static final String LISTINGS_SAVED_NOTIFICATION_MESSAGE = "LISTINGS_SAVED_NOTIFICATION_MESSAGE";
	/**
	 * An Action must have exactly this mode for its id to appear in a row's popup menu.
	 */
	private static final String AVAILABLE_ACTION_MODE = "available";
	/**
	 * Null means nothing is loaded yet and gives the FIRST_RUN status. It holds every page
	 * received so far, plus the paging of the latest response, which getPaging hands out and
	 * requestMore mutates in place.
	 */
	protected MyListings mMyListings;
	private MyListingsListener mMyListingsListener;
	private ListingActionListener mListingActionListener;
	private NotificationMessageView notificationMessageView;
	/**
	 * Set by reload, and cleared either on failure or on the next success after the table has been
	 * scrolled back to the first row.
	 */
	private boolean reloading;
	private MyListingsService myListingsService;
	private MyFullListingsService myFullListingsService;
	/**
	 * Tracks whether showNotificationMessage was called since the last hide; onSaveInstanceState
	 * also checks the view's visibility.
	 */
	private boolean showingNotificationMessage;

	@Override
	protected ATableView createATableView() {
		ATableView aTableView = new ATableView(ATableView.ATableViewStyle.Plain,
				getActivity().getApplicationContext());
		aTableView.setSeparatorColor(getResources().getColor(
				R.color.light_background_gray));
		aTableView
				.setSeparatorStyle(ATableViewCell.ATableViewCellSeparatorStyle.None);
		return aTableView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the restore below, because showNotificationMessage dereferences
		// notificationMessageView.
		createNotificationMessageView();
		if (savedInstanceState != null) {
			showingNotificationMessage = savedInstanceState
					.getBoolean(LISTINGS_SAVED_SHOWING_NOTIFICATION_MESSAGE);
			mMyListings = (MyListings) savedInstanceState
					.getSerializable(LISTINGS_SAVED_KEY);
			reloading = savedInstanceState
					.getBoolean(LISTINGS_SAVED_RELOADING);
			// The message object is only saved when this flag was saved as true, so it is read
			// only in that case.
			if (showingNotificationMessage) {
				NotificationMessageView.NotificationMessage message = (NotificationMessageView.NotificationMessage) savedInstanceState
						.getSerializable(LISTINGS_SAVED_NOTIFICATION_MESSAGE);
				showNotificationMessage(message.getMessage(), message.getNotificationMessageType());
			}
		}
		// Restored but empty results give NO_RESULTS, and nothing restored gives FIRST_RUN;
		// restored non-empty results leave the status set by the superclass untouched.
		if (mMyListings != null && mMyListings.getResults().length == 0) {
			setViewStatus(AbstractListFragment.ViewStatus.NO_RESULTS);
		} else if (mMyListings == null) {
			setViewStatus(AbstractListFragment.ViewStatus.FIRST_RUN);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts fail fast with ClassCastException, so any later call on the two listener
		// fields can assume they are non-null.
		if (activity instanceof MyListingsListener) {
			mMyListingsListener = (MyListingsListener) activity;
		} else {
			throw new ClassCastException(
					"Activity must implement MyListingsListener to work propertly");
		}
		if (activity instanceof ListingActionListener) {
			mListingActionListener = (ListingActionListener) activity;
		} else {
			throw new ClassCastException(
					"Activity must implement ListingActionListener to work propertly");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The single refresh item is handled in onOptionsItemSelected, which calls reload.
		inflater.inflate(R.menu.refresh_only_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh_only_menu_refresh:
			reload();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean shouldRemoveFooterView() {
		// The loading footer stays only while the latest response says more listings exist.
		return !shouldRequestMore();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(LISTINGS_SAVED_KEY, mMyListings);
		outState.putBoolean(LISTINGS_SAVED_RELOADING, reloading);
		// A banner closed by its button or by the auto-hide timer is not shown again.
		boolean showing = showingNotificationMessage
				&& notificationMessageView.getVisibility() == View.VISIBLE;
		outState.putBoolean(LISTINGS_SAVED_SHOWING_NOTIFICATION_MESSAGE, showing);
		if (showing) {
			outState.putSerializable(LISTINGS_SAVED_NOTIFICATION_MESSAGE,
					notificationMessageView.getNotificationMessage());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void restoreFromBundle(Bundle savedInstanceState) {
		mMyListings = (MyListings) savedInstanceState
				.getSerializable(LISTINGS_SAVED_KEY);
		reloading = savedInstanceState.getBoolean(LISTINGS_SAVED_RELOADING);
	}

	@Override
	protected void addHeadersToTable() {
	}

	/**
	 * Inserts the subclass's status text, lower-cased, into the string-resource template with
	 * String.format.
	 */
	protected String getZeroResultsViewText() {
		return String.format(
				getString(R.string.my_listings_zrp_message_template),
				getStatusText().toLowerCase());
	}

	@Override
	protected View getZeroResultsView() {
		// Inflated without a parent, so updateZRPLayout later gives it full-width, wrap-height
		// frame parameters.
		ViewGroup zrpTemplate = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.my_listings_zrp_template, null);
		TextView message = (TextView) zrpTemplate
				.findViewById(R.id.zrp_template_message);
		message.setText(getZeroResultsViewText());
		return zrpTemplate;
	}

	@Override
	protected void updateZRPLayout() {
		// The container comes from the superclass and may still be null, in which case nothing is
		// updated.
		if (mZeroResultsViewContainer != null) {
			TextView message = (TextView) mZeroResultsViewContainer
					.findViewById(R.id.zrp_template_message);
			message.setText(getZeroResultsViewText());
			mZeroResultsViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected ATableViewDataSource getListDataSource() {
		return new MyListingsDataSource();
	}

	@Override
	protected ATableViewDelegate getListDelegate() {
		return new MyListingsDelegate();
	}

	protected abstract String getStatusText();

	protected abstract String getEventListingName();

	protected abstract int getListingsStatusCode();

	/**
	 * Rows forward their Listing to the host together with this fragment, so that later edits
	 * return through onListingModified.
	 */
	protected class MyListingsDelegate extends ATableViewDelegate {

		@Override
		public void didSelectRowAtIndexPath(ATableView tableView,
				NSIndexPath indexPath) {
			// Guards against negative row indexes; the row is then used directly as an index into
			// the current results array.
			if (indexPath.getRow() >= 0) {
				Listing detailListing = mMyListings.getResults()[indexPath
						.getRow()];
				mMyListingsListener.onListingSelected(detailListing, MyListingsFragment.this);
			}
		}

		@Override
		public int heightForRowAtIndexPath(ATableView aTableView,
				NSIndexPath nsIndexPath) {
			// Every listing row has the same fixed height.
			return 100;
		}

		@Override
		public int heightForFooterInSection(ATableView aTableView, int i) {
			int heightForFooter = super.heightForFooterInSection(aTableView, i);
			return heightForFooter;
		}
	}

	@Override
	protected boolean shouldRequestMore() {
		return mMyListings != null && mMyListings.hasMoreListings();
	}

	@Override
	protected void requestMore(boolean retriesLastCall) {
		// Works on the paging object stored inside mMyListings when there is one, so the offset
		// and limit changes below persist even before any response arrives.
		Paging paging = getPaging();

		int newLimit;
		// The limit is recomputed to fit the screen only while attached; otherwise the last limit
		// is kept.
		if (isAttachedToActivity()) {
			newLimit = getScreenFitPagingLimit();
		} else {
			newLimit = paging.getLimit();
		}

		paging.setLimit(newLimit);

		// A retry keeps the offset. A total of 0 means no counted response yet, so the offset is
		// not advanced. Example: offset 0, new limit 20, total 55 gives offset 20.
		if (!retriesLastCall && paging.getTotal() > 0) {
			int newOffset = paging.getOffset() + newLimit;
			paging.setOffset(newOffset);
		}

		// A request is sent while offset ≤ total, so offset 40 with total 40 still requests.
		if (paging.getOffset() <= paging.getTotal()) {
			// With rows already shown, only the next page is requested; otherwise the full
			// listings request is used as a first load.
			if (mMyListings != null && mMyListings.getResults().length > 0) {
				setViewStatus(AbstractListFragment.ViewStatus.SHOW_RESULTS);
				mMyListingsListener.requestListings(paging,
						getListingsStatusCode(), getMyListingsService());
			} else {
				setViewStatus(AbstractListFragment.ViewStatus.FIRST_RUN);
				mMyListingsListener.requestFullListings(paging,
						getListingsStatusCode(), getMyFullListingsService());
			}
		}
	}

	public Paging getPaging() {
		// A fresh Paging is returned while nothing is loaded, and changes made to it are not kept
		// anywhere.
		return mMyListings != null ? mMyListings.getPaging() : new Paging();
	}

	/**
	 * Dropping mMyListings makes requestMore take the full-listings branch with a fresh Paging.
	 * The flag set here makes the eventual success scroll back to the top.
	 */
	public void reload() {
		mMyListings = null;
		hideNotificationMessage();
		reloading = true;
		requestMore(true);
	}

	/**
	 * Builds one service per fragment, bound to this fragment's callbacks, the first time it is
	 * needed.
	 */
	public MyListingsService getMyListingsService() {
		if (myListingsService == null) {
			myListingsService = new MyListingsService(this);
		}
		return myListingsService;
	}

	public MyFullListingsService getMyFullListingsService() {
		if (myFullListingsService == null) {
			myFullListingsService = new MyFullListingsService(this);
		}
		return myFullListingsService;
	}

	public void onRequestFailure() {
		Paging paging = getPaging();
		// The reloading flag is cleared on failure so that a later success does not scroll to the
		// top.
		if (reloading) {
			reloading = false;
		}

		// Before any counted response, failure handling is left entirely to the host.
		if (paging.getTotal() == 0) {
			mMyListingsListener.requestListingsFailed();
		} else {
			AbstractListFragment.ViewStatus viewStatus = AbstractListFragment.ViewStatus.SHOW_RESULTS_NO_CONNECTION;
			if (isOnFirstPage(paging)) {
				viewStatus = AbstractListFragment.ViewStatus.FIRST_RUN_NO_CONNECTION;
			} else {
				// On a later page, the offset is moved back by the screen-fit limit, undoing the
				// advance made in requestMore for the failed page. Example: offset 40, limit 20
				// gives 20.
				if (paging.getTotal() > 0) {
					int limit = getScreenFitPagingLimit();
					int newOffset = paging.getOffset() - limit;
					paging.setOffset(newOffset);
				}
			}
			setViewStatus(viewStatus);
		}
	}

	@Override
	public void onMyListingsRequestFailure() {
		onRequestFailure();
	}

	@Override
	public void onMyListingsRequestSuccess(MyListings myListings) {
		// The host is told first, with this tab's status code, before the results are merged
		// locally.
		mMyListingsListener.onListingsRequestSuccess(myListings,
				getListingsStatusCode());
		onListingsRequestSuccess(myListings);
	}

	@Override
	public void onMyFullListingsRequestSuccess(MyFullListings myFullListings) {
		// The host receives the whole full-listings object, but only its listings part is merged
		// into this fragment.
		mMyListingsListener.onFullListingsRequestSuccess(myFullListings,
				getListingsStatusCode());
		onListingsRequestSuccess(myFullListings.getListings());
	}

	private void onListingsRequestSuccess(MyListings myListings) {
		// Responses that arrive after detaching are dropped entirely.
		if (isAttachedToActivity()) {
			if (mMyListings != null) {
				// If the total count moved while the stored paging is at offset 0, the data is
				// stale, so everything is reloaded instead of merged; the early return keeps the
				// stale page out.
				if (listingsTotalHasChanged(mMyListings, myListings)
						&& isOnFirstPage(getPaging())) {
					reload();
					return;
				}
				// Existing rows come first and the new page is appended, then the new response
				// object becomes mMyListings, carrying its own paging. Example: 20 held plus 20
				// received gives 40 rows.
				Listing[] results = mergeResults(mMyListings, myListings);
				myListings.setResults(results);
			}
			mMyListings = myListings;

			if (shouldRemoveFooterView()) {
				removeFooterView();
			} else {
				restoreFooterView();
			}

			// reset status
			if (mMyListings.getResults().length > 0) {
				setViewStatus(AbstractListFragment.ViewStatus.SHOW_RESULTS);
			} else {
				setViewStatus(AbstractListFragment.ViewStatus.NO_RESULTS);
			}

			mTableView.reloadData();

			// Status counters are refreshed only when the current paging sits on the first page.
			if (isOnFirstPage(getPaging())) {
				mMyListingsListener.refreshCounters(mMyListings
						.getAvailableStatuses());
			}

			if (reloading) {
				// Only the response to a reload scrolls back to the first row.
				mTableView.setSelection(0);
				reloading = false;
			}
		}
	}

	@Override
	public void onMyFullListingsRequestFailure() {
		onRequestFailure();
	}

	private void createNotificationMessageView() {
		notificationMessageView = new NotificationMessageView(getActivity());
		// Throws ClassCastException unless the root view is a FrameLayout. A fresh banner is added
		// as the last child on every onActivityCreated, so it draws above the list.
		FrameLayout layout = (FrameLayout) getView();
		layout.addView(notificationMessageView);
	}

	public boolean isOnFirstPage(Paging paging) {
		// A page counts as first only when its offset is exactly 0.
		return paging.getOffset() == 0;
	}

	public void showNotificationMessage(String text,
			NotificationMessageView.NotificationMessageType notificationType) {
		// The view is reset before each show. Only ERROR_RETRY gets a button listener, which calls
		// reload.
		notificationMessageView.reset();
		if (notificationType == NotificationMessageView.NotificationMessageType.ERROR_RETRY) {
			notificationMessageView
					.setOnButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							reload();
						}
					});
		}
		notificationMessageView.show(new NotificationMessageView.NotificationMessage(text,
				notificationType));
		// This flag is what onSaveInstanceState checks, together with visibility, to decide
		// whether to persist the message.
		showingNotificationMessage = true;
	}

	private boolean listingsTotalHasChanged(MyListings oldListings,
			MyListings newListings) {
		// Compares only the total counts, not the contents of the listings.
		return oldListings.getPaging().getTotal() != newListings.getPaging()
				.getTotal();
	}

	/**
	 * Returns a new array holding from's results followed by to's, with duplicates kept. Example:
	 * 3 and 2 rows give 5, in that order.
	 */
	private static Listing[] mergeResults(MyListings myListingsFrom,
			MyListings myListingsTo) {
		ArrayList<Listing> itemList = new ArrayList<Listing>(Arrays.asList(myListingsFrom.getResults()));
		Listing[] resultsTo = myListingsTo.getResults();
		List<Listing> resultsToList = Arrays.asList(resultsTo);
		itemList.addAll(resultsToList);
		return itemList.toArray(new Listing[itemList.size()]);
	}

	private class MyListingsDataSource extends ATableViewDataSource {

		@Override
		public int numberOfSectionsInTableView(ATableView tableView) {
			// Reports zero sections while nothing is loaded; numberOfRowsInSection dereferences
			// mMyListings without a null check.
			return mMyListings != null ? 1 : 0;
		}

		@Override
		public int numberOfRowsInSection(ATableView tableView, int sectionIndex) {
			return mMyListings.getResults().length;
		}

		@Override
		public ATableViewCell cellForRowAtIndexPath(ATableView tableView,
				NSIndexPath indexPath) {
			// Every row shares a single reuse identifier; a null result means no cell can be
			// recycled, and one is created in getListingCell.
			ListingCell cell = (ListingCell) dequeueReusableCellWithIdentifier("PURCHASE_CELL");

			return getListingCell(cell, "PURCHASE_CELL", indexPath);
		}

	}

	private ListingCell getListingCell(ListingCell cell, String cellIdentifier,
			NSIndexPath indexPath) {
		if (cell == null) {
			cell = new ListingCell(cellIdentifier, getActivity());
			cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.None);
		}

		return configureCell(cell, indexPath);
	}

	/**
	 * Cells are recycled, so every branch below sets both the value and the visibility, leaving
	 * nothing from a previous listing behind.
	 */
	protected ListingCell configureCell(ListingCell cell, NSIndexPath indexPath) {
		final Listing listing = mMyListings.getResults()[indexPath.getRow()];
		listing.getItem().getVariation();

		cell.getImageView().loadImage(listing.getItem().getThumbnail(),
				getActivity());

		// The time text is shown only when both the stop time and the listing time are present;
		// otherwise the label is made invisible but keeps its space.
		if ((listing.getItem().getStopTime() != null)
				&& (listing.getListingInformationSection().getListingTime() != null)) {
			cell.getStatusLabel().setText(
					ListingUtils.getListingTimeString(listing));
			cell.getStatusLabel().setVisibility(View.VISIBLE);
		} else {
			cell.getStatusLabel().setVisibility(View.INVISIBLE);
		}

		cell.getTitleLabel().setText(listing.getItem().getTitle());

		cell.getTitleLabel().setMaxLines(2);
		cell.getTitleLabel().setEllipsize(TextUtils.TruncateAt.END);

		cell.getPriceLabel().setText(Listing.getPriceString(listing));

		String quantityText = getQuantityText(listing);

		cell.getQuantityLabel().setText(quantityText);

		if (!listing.getRowActions().isEmpty()) {
			// The ids are collected once per bind and captured by the click listener, so the popup
			// reflects the row actions as they were at bind time.
			final List<String> actionIds = new ArrayList<String>();
			for (Action each : listing.getRowActions()) {
				if (each.getMode().equals(AVAILABLE_ACTION_MODE)) {
					actionIds.add(each.getId());
				}
			}
			ImageView menu = cell.getListingMenu();
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ListPopupWindow popupWindow = new ListPopupWindow(
							getActivity());

					popupWindow.setAnchorView(v);
					popupWindow.setModal(true);
					final int CONTENT_WIDTH = 150;
					// Converts 150 dp to pixels for the current screen; at a density of 2.0 this
					// gives 300 px.
					int pixelWidth = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, CONTENT_WIDTH,
							getResources().getDisplayMetrics());
					popupWindow.setContentWidth(pixelWidth);

					RowActionListAdapter adapter = new RowActionListAdapter(
							getActivity(),
							android.R.layout.simple_list_item_1, actionIds);
					popupWindow.setAdapter(adapter);
					popupWindow.setOnItemClickListener(new OnRowActionItemClickListener(
							popupWindow, listing, mListingActionListener,
							getAbstractActivity()));
					popupWindow.show();
				}
			});
			menu.setVisibility(View.VISIBLE);
		} else {
			// The listener is cleared as well as hidden, so a recycled cell cannot open a menu for
			// a previous listing.
			cell.getListingMenu().setOnClickListener(null);
			cell.getListingMenu().setVisibility(View.GONE);
		}
		return cell;
	}

	private boolean listingPriceIsNull(Listing listing) {
		return listing.getItem().getPrice() == null;
	}

	private boolean isAuctionListing(Listing listing) {
		return listing.getItem().getBuyingMode()
				.equals(BuyingMode.AUCTION.getBuyingMode());
	}

	private boolean isCoreVertical(Item item) {
		return false;
	}

	/**
	 * Because isCoreVertical returns false, text is produced only for auction listings with a
	 * non-null price. Every other listing gets an empty string, which also clears recycled labels.
	 */
	private String getQuantityText(Listing listing) {

		String quantityText = "";

		if (isCoreVertical(listing.getItem()) || isAuctionListing(listing)) {

			if (!listingPriceIsNull(listing)) {
				quantityText = getString(R.string.my_listings_row_quantity);

				Integer availableQuantity = listing.getItem()
						.getAvailableQuantity();

				// Replaces the "##" placeholder in the resource with the available quantity, using
				// 0 when it is null.
				quantityText = quantityText.replace("##",
						String.valueOf(availableQuantity != null ? availableQuantity
								: 0));
			}
		}

		return quantityText;
	}

	public void hideNotificationMessage() {
		// Tolerates being called before the banner exists, for example from reload.
		if (notificationMessageView != null) {
			notificationMessageView.close();
		}
		showingNotificationMessage = false;
	}

	public void showOutdatedMessage() {
		// Shows a retry banner, so tapping its button runs reload.
		showNotificationMessage(
				getString(R.string.my_listings_notification_outdated_message),
				NotificationMessageView.NotificationMessageType.ERROR_RETRY);
	}

	/**
	 * Empties the table and shows FIRST_RUN without sending any request.
	 */
	public void invalidate() {
		mMyListings = null;
		mTableView.reloadData();
		setViewStatus(AbstractListFragment.ViewStatus.FIRST_RUN);
	}

	public void onDialogResult(String dialogId, String resultId) {
		// no-op
	}

	@Override
	public void onListingModified(Listing modifiedListing) {
		if (mMyListings != null) {
			Listing[] currentResults = mMyListings.getResults();
			List<Listing> newResults = new ArrayList<Listing>(
					currentResults.length);
			for (Listing listing : currentResults) {
				// Rows with the same item id are replaced by the modified listing only while their
				// status string is unchanged; otherwise they are dropped from this tab.
				if (listing.getItem().getId()
						.equals(modifiedListing.getItem().getId())) {
					if (listing
							.getListingStatus()
							.getStatus()
							.equals(modifiedListing.getListingStatus()
									.getStatus())) {
						newResults.add(modifiedListing);
					}
				} else {
					newResults.add(listing);
				}
			}
			// A listing that now has this tab's status and is not already present is inserted at
			// the top. Example: a paused listing made active disappears from the paused tab and
			// appears first in the active one.
			if (MyListings.getStatusValue(getListingsStatusCode()).equals(
					modifiedListing.getListingStatus().getStatus())
					&& !newResults.contains(modifiedListing)) {
				newResults.add(0, modifiedListing);
			}
			mMyListings.setResults(newResults.toArray(new Listing[0]));
			if (mMyListings.getResults().length > 0) {
				setViewStatus(AbstractListFragment.ViewStatus.SHOW_RESULTS);
			} else {
				setViewStatus(AbstractListFragment.ViewStatus.NO_RESULTS);
			}
			mTableView.reloadData();
		}
	}

	public void onAction(Listing listing, String originalAction) {
		// Navigation and validation actions are delegated. Any other action id becomes a status
		// change, which is sent to the host and removed locally at once, without waiting for the
		// host.
		if (originalAction.equals("go_to_detail")) {
			mMyListingsListener.onListingSelected(listing, this);
		} else if (originalAction.equals("go_to_vip")) {
			Intent intent = new Intent(getActivity(),
					VIPAbstractActivity.getVIPActivity(listing
							.getItem()));
			intent.putExtra("EXTRA_ITEM", listing.getItem());
			intent.putExtra("FROM_LISTINGS_INTENT", true);

			// Starts the item activity with request code 11, passing the item and a flag that the
			// start came from the listings screen.
			startActivityForResult(intent, 11);

		} else if (originalAction.equals("relist")) {
			mMyListingsListener.validateResellItem(listing);
		} else if (originalAction.equals("upgrade")) {
			mMyListingsListener.validateUpgradeItem(listing, this);
		} else {
			String action = originalAction;
			listing.getItem().setStatus(
					ListingUtils.getStatusFromAction(action));
			mMyListingsListener.modifyListingStatus(listing);
			removeListing(listing);
		}
	}

	/**
	 * Drops every row with the same item id.
	 */
	private void removeListing(final Listing listing) {
		ArrayList<Listing> listings = new ArrayList<Listing>();
		for (int i = 0; i < mMyListings.getResults().length; i++) {
			Listing l = mMyListings.getResults()[i];
			if (!l.getItem().getId().equals(listing.getItem().getId())) {
				listings.add(l);
			}
		}
		Listing[] listingsArray = listings.toArray(new Listing[listings.size()]);
		mMyListings.setResults(listingsArray);
		mTableView.reloadData();
		if (mMyListings.getResults().length == 0) {
			setViewStatus(AbstractListFragment.ViewStatus.NO_RESULTS);
		} else if (mMyListings.getResults().length < getPaging().getLimit()
				&& shouldRequestMore()) {
			requestMore();
		}
	}

	protected void reloadTable() {
		mTableView.reloadData();
	}

}
