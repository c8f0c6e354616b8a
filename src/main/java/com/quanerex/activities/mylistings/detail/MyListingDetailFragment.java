/*
 * Renders the detail screen of one listing held in mListing: a pay or moderation warning row,
 * fixed item fields and up to ten attribute rows, counters, a more-info block and action buttons.
 * setupView rebuilds every section whenever a listing arrives through onActivityCreated, a success
 * callback or a refresh. The host activity must implement both listener interfaces: field taps go
 * to onFieldSelected, and status actions go to the action listener. Relist, upgrade and pay taps
 * start RoboSpice requests keyed by prefix plus item id and store that key in mCachedRequestKey;
 * success clears it, and failure shows a retry screen. The listing, pending key and visible
 * notification survive recreation through the saved-state bundle.
 */
package com.quanerex.activities.mylistings.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.mylistings.NotificationMessageView;
import com.quanerex.activities.mylistings.NotificationMessageView.NotificationMessage;
import com.quanerex.activities.mylistings.listeners.ListingActionListener;
import com.quanerex.activities.mylistings.listeners.OnStatusActionClickListener;
import com.quanerex.activities.mylistings.listeners.RelistFlowUtils;
import com.quanerex.activities.mylistings.listeners.UpgradeFlowUtils;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.components.widgets.CustomScaleImageView;
import com.quanerex.components.widgets.CustomScaleImageView.CustomScaleType;
import com.quanerex.components.widgets.MLImageView;
import com.quanerex.dto.checkout.PaymentPreference;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Action;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingCounter;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.enums.DeniedResellReason;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.ListingUtils;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.splunk.mint.Mint;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;

/*
 * Shows the detailed info of a listing: fields, counters, extra info and the available actions.
 */
public class MyListingDetailFragment extends AbstractFragment {

    // Log tag
    private static final String TAG = "MyListingDetailFragment";

    /**
     * Caps attribute rows by the field's position in the whole items-field list, fixed fields
     * included, so only indexes 0 to 9 can produce a row.
     */
    private static final int ATTRIBUTES_MAX_QTY = 10;

    /**
     * Source for every section; it must be non-null before setupView runs. It is replaced by
     * setListing, the success callbacks and the relist listener's constructor.
     */
    private Listing mListing;
    private ListingDetailListener mListingDetailListener;
    private ListingActionListener mListingActionListener;
    /**
     * Key of the request in flight, prefix plus item id, or null when none is pending. It is saved
     * across recreation so onResume can resend a relist or upgrade validation.
     */
    private String mCachedRequestKey;
    /**
     * True only while the bad-request notification with its refresh button is shown. The button's
     * listener is not part of the saved message, so this flag tells onCreateView to attach it
     * again.
     */
    private boolean isOutdatedListingNotificationShowing;

    /**
     * Root of the inflated layout; it is set in onCreateView and taken again from getView() in
     * onActivityCreated, and all lookups go through it.
     */
    protected ViewGroup view;
    private NotificationMessageView notificationMessageView;

    private static final String EXTRA_LISTING = "EXTRA_LISTING";
    private static final String SAVED_REQUEST = "SAVED_REQUEST";
    private static final String SAVED_NOTIFICATION_MESSAGE = "SAVED_NOTIFICATION_MESSAGE";
    private static final String SAVED_IS_OUTDATED_LISTING_NOTIFICATION_SHOWING = "SAVED_IS_OUTDATED_LISTING_NOTIFICATION_SHOWING";
    /**
     * Item tag that puts setupFixedField into a reduced mode where only price and pictures are
     * touched.
     */
    private static final String FREE_RELIST_TAG = "free_relist";
    /**
     * Action mode whose button is shown but disabled; for relist it also means a denial cause is
     * attached.
     */
    private static final String UNAVAILABLE_ACTION_MODE = "unavailable";

    /**
     * Cache key prefixes joined with the item id by getCacheKey. restorePendingTransaction tells
     * which validation to resend from the prefix alone.
     */
    public static final String PAYMENT_PREFERENCE_CACHE_KEY_PREFIX = "PAYMENT_PREFERENCE_ITEM_";
    private static final String RESELL_VALIDATE_CACHE_KEY_PREFIX = "RESELL_VALIDATE_ITEM_";
    private static final String UPGRADE_VALIDATE_CACHE_KEY_PREFIX = "UPGRADE_VALIDATE_ITEM_";

    /**
     * Callbacks into the host activity; onAttach rejects any activity that does not implement
     * this.
     */
    public interface ListingDetailListener {

        /**
         * Called by FieldOnClickListener with the listing's item and the field whose id matches
         * the tapped view's tag, or null when no field matches.
         */
        void onFieldSelected(Item item, ListingItemField field);

        /**
         * Called when the refresh button of the outdated-listing notification is tapped.
         */
        void refreshListing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.my_listings_detail, null);
        // The pay row starts hidden; setupWarningRow shows it only when listing pay is enabled.
        view.findViewById(R.id.my_listings_detail_pay_and_activate_row).setVisibility(View.GONE);
        notificationMessageView = (NotificationMessageView) view.findViewById(R.id.my_listings_detail_notification_message);

        // Restores what onSaveInstanceState stored: the listing, the pending key, the outdated
        // flag and, if one was visible, the notification message.
        if (savedInstanceState != null) {
            mListing = (Listing) savedInstanceState.getSerializable(EXTRA_LISTING);
            mCachedRequestKey = savedInstanceState.getString(SAVED_REQUEST);
            isOutdatedListingNotificationShowing = savedInstanceState.getBoolean(SAVED_IS_OUTDATED_LISTING_NOTIFICATION_SHOWING);

            // A message is present only if the notification was on screen at save time. Showing it
            // again goes through showNotificationMsg, which resets the view first.
            NotificationMessage previousNotificationMessage = (NotificationMessage) savedInstanceState.getSerializable(SAVED_NOTIFICATION_MESSAGE);
            if (previousNotificationMessage != null) {
                showNotificationMsg(previousNotificationMessage.getMessage(),
                        previousNotificationMessage.getNotificationMessageType());

                // Only the outdated notification has a working button, so its listener is attached
                // again only when the flag was saved as true.
                if (isOutdatedListingNotificationShowing) {
                    notificationMessageView.setOnButtonClickListener(new OutdatedListingButtonClickListener());
                }
            }
        }

        getAbstractActivity().setActionBarTitle(R.string.my_listings_detail_title);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resends a relist or upgrade validation that was still pending, for example after
        // returning from another screen or after recreation.
        restorePendingTransaction();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the notification here also clears isOutdatedListingNotificationShowing through
        // hideNotificationMessage.
        hideNotificationMessage();
    }

    private void restorePendingTransaction() {
        // A pay key starts with neither prefix, so a pending pay request is not resent here.
        if (mCachedRequestKey != null) {
            if (mCachedRequestKey.startsWith(RESELL_VALIDATE_CACHE_KEY_PREFIX)) {
                validateResellItem();
            } else if (mCachedRequestKey.startsWith(UPGRADE_VALIDATE_CACHE_KEY_PREFIX)) {
                validateUpgradeItem();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(EXTRA_LISTING, mListing);
        bundle.putString(SAVED_REQUEST, mCachedRequestKey);
        // The message is stored only while the view is shown, so a closed notification does not
        // come back after recreation.
        if (notificationMessageView.isShown()) {
            bundle.putSerializable(SAVED_NOTIFICATION_MESSAGE, notificationMessageView.getNotificationMessage());
        }
        bundle.putBoolean(SAVED_IS_OUTDATED_LISTING_NOTIFICATION_SHOWING, isOutdatedListingNotificationShowing);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Only stores the listing. The screen is built from it in onActivityCreated, so this must be
     * called before then for a first render.
     */
    public void setListing(Listing listing) {
        mListing = listing;
    }

    /**
     * Shows the feedback as a success notification, then rebuilds every section from the new
     * listing.
     */
    public void onListingModifiedSuccess(Listing listing, String feedbackTitle) {
        showNotificationMsg(feedbackTitle, NotificationMessageView.NotificationMessageType.SUCCESS);
        mListing = listing;
        setupView();
    }

    public void onListingModifiedSuccess(Listing listing) {
        // Uses the generic update-ok text as the feedback when the caller supplies none.
        onListingModifiedSuccess(listing, getString(R.string.my_listings_detail_feedback_row_title_update_ok));
    }

    public void onListingPaySuccess(final Listing listing, String message) {
        // A successful payment takes the same path as any other modification, with the caller's
        // message as feedback.
        onListingModifiedSuccess(listing, message);
    }

    public void onListingPayNotFinished(final String message) {
        // An unfinished payment leaves the listing as it is and only shows a warning.
        showNotificationMsg(message, NotificationMessageView.NotificationMessageType.WARNING);
    }

    public void onListingPayFailure(final String message) {
        // A failed payment leaves the listing as it is and shows a closable error notification.
        showNotificationMsg(message, NotificationMessageView.NotificationMessageType.ERROR_CLOSE);
    }

    public void onRefreshListingSuccess(Listing listing) {
        // Rebuilds the screen from the refreshed listing without any feedback notification.
        mListing = listing;
        setupView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        view = (ViewGroup) getView();
        // With no listing yet, the sections stay unbuilt until a success or refresh callback
        // supplies one.
        if (mListing != null) {
            setupView();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The detail-listener check runs first, so an activity missing both interfaces fails on
        // that message. Either failure throws a RuntimeException during attach.
        if (!(activity instanceof ListingDetailListener)) {
            throw new RuntimeException("Activity must implements ListingDetailListener");
        }
        mListingDetailListener = (ListingDetailListener) activity;

        if (!(activity instanceof ListingActionListener)) {
            throw new RuntimeException("Activity must implements ListingActionListener");
        }
        mListingActionListener = (ListingActionListener) activity;
    }

    private void setupView() {
        // Runs the warning row, fields, counters, more info and actions in this order. Counters
        // may post a data-incomplete warning, and the actions are set up with their visibility
        // updated.
        setupWarningRow();
        setupItemsFields();
        setupCounters();
        setupMoreInfo();
        setupActions(true);
    }

    /*
     * Setup Items Fields section. This section iterates through Items Fields from listing, creating a row to each field.
     */
    private void setupItemsFields() {

        // Image
        MLImageView itemImage = (MLImageView) view.findViewById(R.id.my_listings_detail_summary_item_image);
        // getPicture gives the first picture or null when the item has none.
        itemImage.loadImage(getPicture(), getActivity());
        ((CustomScaleImageView) itemImage).setCustomScaleType(CustomScaleType.FIT_HEIGHT_CROP_WIDTH);

        // Creating all Items Fields
        for (int i = 0; i < mListing.getItemsFieldsSection().size(); i++) {
            // The loop index counts fixed fields as well, and setupAttributeField uses it to
            // choose the attribute row.
            ListingItemField field = mListing.getItemsFieldsSection().get(i);

            // Setup fixed field
            if ("fixed".equals(field.getType())) {
                setupFixedField(field);
            } else {
                // Setup attribute field
                setupAttributeField(field, i);
            }
        }
    }

    public String getPicture() {
        // Returns element 0 of the pictures array, or null when the array is empty.
        return mListing.getItem().getPictures().length > 0 ? mListing.getItem().getPictures()[0] : null;
    }

    /*
     * Setup a fixed field. This type of field has an unique view structure and behavior
     */
    private void setupFixedField(ListingItemField field) {

        FixedField fixedField = null;
        // Unknown field ids are logged and skipped
        try {
            // Maps an id to an enum name, for example "available_quantity" to
            // AVAILABLE_QUANTITY_FIELD. An unknown id throws IllegalArgumentException, which is
            // logged through Mint, and the field is skipped entirely.
            fixedField = FixedField.valueOf(field.getId().toUpperCase() + FixedField.FIELD);
        } catch (IllegalArgumentException e) {
            Mint.logException(e);
            return;
        }

        // Stays empty for pictures, for fixed fields ignored in free-relist mode, and when the
        // item is null. The empty value is still written to the field's text view below.
        String fieldValue = "";
        Item item = mListing.getItem();
        // If the item has tags, only a "free_relist" tag changes anything, and then only price and
        // pictures. Tags without it, or a null tag array, go through the full per-field setup
        // below.
        if (item != null) {
            String[] tags = item.getTags();
            // In free-relist mode price is shown as usual, but pictures hides the summary image
            // instead of revealing the edit icon. Every other fixed field gets no visibility
            // change.
            if (tags != null && Arrays.asList(tags).contains(FREE_RELIST_TAG)) {
                switch (fixedField) {
                    case PRICE_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_layout_price_available_quantity).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.my_listings_detail_items_field_relative_layout_price).setVisibility(View.VISIBLE);
                        fieldValue = Listing.getPriceString(mListing);
                        break;
                    case PICTURES_FIELD:
                        view.findViewById(R.id.my_listings_detail_summary_item_image).setVisibility(View.GONE);
                        break;
                }
            } else {
                // Normal mode: each case reveals its layout and reads the value to display.
                switch (fixedField) {
                    case TITLE_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_layout_title).setVisibility(View.VISIBLE);
                        fieldValue = mListing.getItem().getTitle();
                        break;

                    case AVAILABLE_QUANTITY_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_layout_price_available_quantity).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.my_listings_detail_items_field_relative_layout_available_quantity).setVisibility(View.VISIBLE);
                        fieldValue = mListing.getItem().getAvailableQuantity().toString();
                        break;

                    case PHONE_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_layout_phone).setVisibility(View.VISIBLE);
                        fieldValue = mListing.getItem().getSellerContact().getSellerPhone();
                        break;

                    case PRICE_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_layout_price_available_quantity).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.my_listings_detail_items_field_relative_layout_price).setVisibility(View.VISIBLE);
                        fieldValue = Listing.getPriceString(mListing);
                        break;

                    case DESCRIPTION_FIELD:
                        view.findViewById(R.id.my_listings_detail_description_section_container).setVisibility(View.VISIBLE);
                        TextView descriptionTextView = (TextView) view.findViewById(R.id.my_listings_detail_item_description_text);
                        descriptionTextView.setHint(ListingUtils.getListingDescriptionHint(mListing));
                        // Both the hint and the value come from ListingUtils, so the
                        // empty-description text is decided there.
                        fieldValue = ListingUtils.getListingDescriptionValue(mListing);
                        break;

                    case PICTURES_FIELD:
                        view.findViewById(R.id.my_listings_detail_items_field_pictures_edit_image).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        // Every field except pictures writes its value to a TextView found by resource name, for
        // example id "title" gives my_listings_detail_item_title_text, so each fixed id needs a
        // matching view in the layout.
        if (!field.getId().equals("pictures")) {
            ((TextView) view.findViewById(getResources().getIdentifier("my_listings_detail_item_" + field.getId() + "_text", "id", getActivity().getPackageName())))
                    .setText(fieldValue);
        }

        // The tappable container is also found by name, for example "price" gives
        // my_listings_detail_items_field_relative_layout_price.
        View clickableView = view.findViewById(getResources().getIdentifier("my_listings_detail_items_field_relative_layout_" + field.getId(), "id", getActivity().getPackageName()));
        // A read-only field hides its edit icon and stops taps. An editable one carries its id as
        // the view tag so FieldOnClickListener can find the field again.
        if ("read_only".equals(field.getStatus().getMode())) {
            view.findViewById(getResources().getIdentifier("my_listings_detail_items_field_" + field.getId() + "_edit_image", "id", getActivity().getPackageName())).setVisibility(View.GONE);
            clickableView.setClickable(false);
        } else {
            clickableView.setTag(field.getId());
            clickableView.setOnClickListener(new FieldOnClickListener());
        }
    }


    private void setupAttributeField(ListingItemField field, int index) {

        // The check is index <= 9 for the current cap of 10, so a field at position 10 or later is
        // only logged.
        if (index <= ATTRIBUTES_MAX_QTY - 1) { // Only the first ATTRIBUTES_MAX_QTY rows are rendered

            // A layout for a field
            int layoutId = getResources().getIdentifier("my_listings_detail_items_field_layout_" + index, "id", getActivity().getPackageName());
            // Rows are looked up by the id resource my_listings_detail_items_field_layout_<index>,
            // for example index 3 gives my_listings_detail_items_field_layout_3.
            LinearLayout row = (LinearLayout) view.findViewById(layoutId);

            // A missing row is inflated and given that id, so the next setupView finds and reuses
            // it instead of appending a duplicate.
            if (row == null) {
                row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.my_listings_detail_row, null);
                row.setId(layoutId);

                LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.my_listings_detail_items_fields_attrs_section_container);
                parentLayout.addView(row);
            }

            // Label
            ((TextView) row.findViewById(R.id.my_listings_detail_items_label)).setText(field.getName());

            // Value
            for (Attribute attr : mListing.getItem().getAttributes()) {
                // The value comes from the first item attribute with the same id. If none matches,
                // the value text keeps whatever it held before.
                if (attr.getId().equals(field.getId())) {

                    ((TextView) row.findViewById(R.id.my_listings_detail_item_ID_text)).setText(
                            attr.getValueName());
                    break;
                }
            }

            RelativeLayout clickableField = (RelativeLayout) row.findViewById(
                    R.id.my_listings_detail_items_field_relative_layout_ID);
            // Same read-only rule as fixed fields: hide the edit icon and disable taps, otherwise
            // tag the row with the field id for FieldOnClickListener.
            if ("read_only".equals(field.getStatus().getMode())) {
                row.findViewById(R.id.my_listings_detail_items_field_ID_edit_image).setVisibility(
                        View.GONE);
                clickableField.setClickable(false);
            } else {
                clickableField.setTag(field.getId());
                clickableField.setOnClickListener(new FieldOnClickListener());
            }

        } else {
            // Fields past the cap are logged and not rendered, so they cannot be tapped or edited
            // here.
            Log.e(TAG, "Attributes index [" + index + "] exceed a pre-defined maximum quantity: " +
                    ATTRIBUTES_MAX_QTY + ". Field [" + field.getId() + "] is not rendered.");
        }
    }

    /*
     * Warning Row is an alert informative row that appears on top of listing detail when listing has a moderation
     * description or when the listing pay is enabled.
     */
    private void setupWarningRow() {
        LinearLayout payAndActivateRow = (LinearLayout) view.findViewById(R.id.my_listings_detail_pay_and_activate_row);
        LinearLayout alertRow = (LinearLayout) view.findViewById(R.id.my_listings_detail_warning_row);
        // The pay row and its subtitle are hidden on every call, so a listing that no longer has
        // pay enabled loses the row after a rebuild.
        payAndActivateRow.setVisibility(View.GONE);
        ((TextView) payAndActivateRow.findViewById(R.id.my_listings_detail_pay_text_subtitle)).setVisibility(View.GONE);

        // Listing pay takes precedence over moderation: when enabled, the alert row is hidden even
        // if a moderation entry exists.
        if (mListing.getPaymentInformationSection() != null && mListing.getPaymentInformationSection().isListingPayEnabled()) {
            alertRow.setVisibility(View.GONE);
            Button button = (Button) payAndActivateRow.findViewById(R.id.my_listings_detail_pay_button);
            TextView payTextView = (TextView) payAndActivateRow.findViewById(R.id.my_listings_detail_pay_text);
            TextView payTextSubtitleView = (TextView) payAndActivateRow.findViewById(R.id.my_listings_detail_pay_text_subtitle);
            String listingFee = CurrenciesService.formatPrice(mListing.getPaymentInformationSection().getListingFee(), mListing.getPaymentInformationSection().getListingCurrencyId());
            String payTextTitle = getString(R.string.pay_text);
            String payTextSubtitle = getString(R.string.pay_text_listing);
            String listingTypeText = mListing.getListingInformationSection().getListingTypeName() + ": " + listingFee;
            // The ##LISTING_FEE## placeholder becomes "<listing type name>: <formatted fee>", with
            // the fee formatted for the listing's currency.
            payTextSubtitle = payTextSubtitle.replace("##LISTING_FEE##", listingTypeText);
            // Both texts go through Html.fromHtml, so the string resources may contain markup.
            payTextView.setText(Html.fromHtml(payTextTitle));
            payTextSubtitleView.setText(Html.fromHtml(payTextSubtitle));
            button.setOnClickListener(new OnPayClickListener());
            button.setText(R.string.pay_button);
            payAndActivateRow.setVisibility(View.VISIBLE);
            payTextSubtitleView.setVisibility(View.VISIBLE);
        } else if (mListing.getListingStatus().getModeration() != null) {

            // Title
            String title = null;
            try {
                // The title resource is chosen by name from the moderation title. An unknown name
                // resolves to id 0, getString then throws, and the catch falls back to the
                // under-review title.
                title = getString(getResources().getIdentifier("my_listings_detail_alert_row_title_listing_" + mListing.getListingStatus().getModeration().getTitle(),
                        "string", getActivity().getPackageName()));
            } catch (Exception e) {
                title = getString(R.string.my_listings_detail_alert_row_title_listing_under_review);
            }
            TextView row_title = (TextView) alertRow.findViewById(R.id.warning_row_title);
            row_title.setText(title);

            // Description
            String description = mListing.getListingStatus().getModeration().getDescription();
            // A server description takes precedence. The fixed payment-required text is used only
            // when there is no description and the title is "payment_required".
            if (description != null) {
                TextView row_description = (TextView) alertRow.findViewById(R.id.warning_row_description);
                row_description.setText(mListing.getListingStatus().getModeration().getDescription());
                alertRow.findViewById(R.id.my_listings_detail_warning_row_description).setVisibility(View.VISIBLE);
            } else if ("payment_required".equals(mListing.getListingStatus().getModeration().getTitle())) {
                alertRow.findViewById(R.id.my_listings_detail_warning_row_payment_required_description).setVisibility(View.VISIBLE);
                TextView textView = (TextView) alertRow.findViewById(R.id.spanned_tv);
                textView.setText(Html.fromHtml(getString(R.string.syi_wallet_congrats_comment_two)));

            }

            // Click
            alertRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            alertRow.setVisibility(View.VISIBLE);
        }
    }

    /*
     * This method creates all counters in Listing Detail Summary.
     */
    private void setupCounters() {
        Iterator<ListingCounter> iter = mListing.getCountersSection().iterator();

        // Each counter frame has width 0 and weight 0.3, so visible counters share the row width
        // equally.
        final float LAYOUT_WEIGHT = 0.3F;
        LinearLayout countersRow = (LinearLayout) view.findViewById(R.id.my_listings_detail_counters_container);

        // Cleared first so that rebuilding after a modification or refresh does not duplicate
        // counters.
        countersRow.removeAllViews();
        while (iter.hasNext()) {
            ListingCounter counter = iter.next();

            String title = null;
            try {
                // The label resource is named from the counter id. A missing name makes getString
                // throw, which leaves title null and marks the counter incomplete.
                title = getString(getResources().getIdentifier("my_listings_detail_" + counter.getId() + "_counter_label",
                        "string", getActivity().getPackageName()));
            } catch (Exception e) {
                // No action
            }

            // A counter is drawn only when both its label and value are non-blank. Each incomplete
            // one posts the data-incomplete warning, and each warning replaces the one before it.
            if (!StringUtils.isBlank(title) && !StringUtils.isBlank(counter.getValue())) {

                // Creating new frame layout
                FrameLayout frame = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.my_listings_detail_counters_section_frame, null);
                // The frame's layout is expected to hold a LinearLayout whose children 0 and 1 are
                // the label and value TextViews.
                LinearLayout linear = (LinearLayout) frame.getChildAt(0);

                // Inserting text into LinearLayout
                ((TextView) linear.getChildAt(0)).setText(title);
                ((TextView) linear.getChildAt(1)).setText(counter.getValue());

                countersRow.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, LAYOUT_WEIGHT));

                // Passing countersRow as the root attaches the separator directly. It is added
                // only when the iterator has another counter, whether or not that counter is later
                // drawn.
                if (iter.hasNext()) {
                    getActivity().getLayoutInflater().inflate(R.layout.my_listings_detail_counters_section_separator, countersRow);
                }

            } else {
                showNotificationMsg(getString(R.string.my_listings_detail_data_incomplete), NotificationMessageView.NotificationMessageType.WARNING);
            }
        }
    }

    private void setupMoreInfo() {
        // The listing-time block is shown only when a time is present, and hidden otherwise.
        if (mListing.getListingInformationSection().getListingTime() != null) {
            TextView listingTimeView = (TextView) findViewById(R.id.my_listings_detail_listing_time_title);
            if (listingTimeView != null) {
                listingTimeView.setText(ListingUtils.getListingTimeString(mListing));
            }
            findViewById(R.id.my_listings_detail_listing_time_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.my_listings_detail_listing_time_container).setVisibility(View.GONE);
        }
        TextView listingType = (TextView) view.findViewById(R.id.my_listings_detail_listing_type_title);
        listingType.setText(getListingTypeTitle());
        // These two flags only ever reveal their layouts; nothing here hides them again on a
        // rebuild.
        if (mListing.getListingInformationSection().isMercadoenvios()) {
            view.findViewById(R.id.my_listings_detail_mercadoenvios_layout).setVisibility(View.VISIBLE);
        }

        if (mListing.getListingInformationSection().isMercadopago()) {
            view.findViewById(R.id.my_listings_detail_mercadopago_layout).setVisibility(View.VISIBLE);
        }
    }
    /*
     * This method creates all Buttons based on retrieved actions.
     */
    private void setupActions(boolean restoreOnClick) {
        // Only a relist action in unavailable mode sets this, from its first cause upper-cased to
        // a DeniedResellReason name.
        DeniedResellReason deniedResellReason = null;
        for (Action action : mListing.getDetailActions()) {

            // Checks if a Free Relist is unavailable.
            if (action.getId().equals("relist")
                    && action.getMode().equals(UNAVAILABLE_ACTION_MODE)) {
                try {
                    deniedResellReason = DeniedResellReason.valueOf(action.getCause().get(0).toUpperCase());
                } catch (IllegalArgumentException e) {
                    Mint.logException(e);
                    // An unknown cause is logged and returns from the whole method, so this and
                    // all later actions get no button setup or click listener.
                    return;
                }
            }

            // Button ids are named from the action id, for example "pause" gives
            // my_listings_detail_pause_button. Actions with no such button are skipped.
            Button button = (Button) view.findViewById(getResources().getIdentifier("my_listings_detail_" + action.getId() + "_button", "id", getActivity().getPackageName()));
            if (button != null) {
                // setupView always passes true. With false, only click listeners would be attached
                // and visibility and enabled state left alone.
                if (restoreOnClick) {
                    // Help action shows the separator
                    if (action.getId().equals("help")) {
                        View separator = view.findViewById(R.id.separator);
                        separator.setVisibility(View.VISIBLE);
                    }

                    // Free Relist: shows description if unavailable, and an action button if available
                    if (action.getId().equals("relist") && deniedResellReason != null &&
                            deniedResellReason != DeniedResellReason.USER_SUSPENSION) {
                        setupDeniedResellText(deniedResellReason);
                    } else {
                        button.setVisibility(View.VISIBLE);
                        if (action.getMode().equals(UNAVAILABLE_ACTION_MODE)) {
                            button.setEnabled(false);
                        } else {
                            button.setEnabled(true);
                        }
                    }
                }
                // The listener is attached even to disabled buttons, so enabling one later needs
                // no extra setup.
                button.setOnClickListener(getOnActionClickListener(action.getId()));
            }
        }
    }

    private void setupDeniedResellText(DeniedResellReason deniedResellReason) {

        String deniedResellText;
        // Three reasons share the generic not-available text. Any reason without its own case,
        // including USER_SUSPENSION, gets the default text.
        switch (deniedResellReason) {
            case MORE_THAN_ONE_VARIATION:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available);
                break;
            case NOT_LEAF_CATEGORY:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available);
                break;
            case CATEGORY_WITH_VARIATIONS:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available);
                break;
            case RELIST_AUCTION_UNSUPPORTED:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available_auction);
                break;
            case AUCTION_WITH_VARIATIONS:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available_auction_with_variations);
                break;
            case ALREADY_UPGRADED:
                deniedResellText = getResources().getString(R.string.syi_upgrade_not_available_already_upgraded);
                break;
            default:
                deniedResellText = getResources().getString(R.string.syi_resell_not_available_default);
                break;
        }

        TextView warningDeniedResell = (TextView) view.findViewById(R.id.my_listings_detail_listing_resell_warning);
        warningDeniedResell.setText(deniedResellText);
        view.findViewById(R.id.my_listings_resell_denied_container).setVisibility(View.VISIBLE);
    }

    private OnClickListener getOnActionClickListener(String id) {
        OnClickListener listener;

        try {
            // Maps an action id to an enum name, for example "go_to_vip" to GO_TO_VIP_ACTION. The
            // five status actions share OnStatusActionClickListener and differ only by their
            // action string.
            SupportedActions supportedActions = SupportedActions.valueOf(id.toUpperCase() + SupportedActions.ACTION);
            switch (supportedActions) {
                case GO_TO_VIP_ACTION:
                    listener = new OnGoToVipClickListener();
                    break;
                case PAUSE_ACTION:
                    listener = new OnStatusActionClickListener(mListing, "pause", mListingActionListener, getAbstractActivity());
                    break;
                case CLOSE_ACTION:
                    listener = new OnStatusActionClickListener(mListing, "close", mListingActionListener, getAbstractActivity());
                    break;
                case DELETE_ACTION:
                    listener = new OnStatusActionClickListener(mListing, "delete", mListingActionListener, getAbstractActivity());
                    break;
                case ACTIVATE_ACTION:
                    listener = new OnStatusActionClickListener(mListing, "activate", mListingActionListener, getAbstractActivity());
                    break;
                case REACTIVATE_ACTION:
                    listener = new OnStatusActionClickListener(mListing, "reactivate", mListingActionListener, getAbstractActivity());
                    break;
                case RELIST_ACTION:
                    listener = new OnResellClickListener();
                    break;
                case UPGRADE_ACTION:
                    listener = new OnUpgradeClickListener();
                    break;
                default:
                    listener = getDefaultClickAction();
                    break;
            }
        } catch (IllegalArgumentException e) {
            // An id with no enum constant gets the logged no-op listener instead of failing setup.
            listener = getDefaultClickAction();
        }
        return listener;
    }

    private DefaultClickListener getDefaultClickAction() {
        Log.e(TAG, "Loading DefaultClickListener!! This should not happen.");
        return new DefaultClickListener();
    }

    public void validateUpgradeItem() {

        final Item item = mListing.getItem();
        // The request carries the item's price, status, quantity, currency, listing type and
        // category, read when this method runs.
        ItemRequest.UpgradeItemConditions upgradeItemRequest = new ItemRequest.UpgradeItemConditions(item.getId(),
                item.getPrice(), item.getStatus(), item.getAvailableQuantity(), item.getCurrencyId(),
                item.getListingTypeId(), mListing.getListingInformationSection().getListingTypeName(),
                item.getCategoryId(), item.getVertical());
        final UpgradeValidationRequestListener upgradeValidationRequestListener = new UpgradeValidationRequestListener();
        final String cacheKey = getCacheKey(UPGRADE_VALIDATE_CACHE_KEY_PREFIX, item.getId());
        // The retry builds a new request but reuses the same key and listener. It reads the item
        // captured at call time and the listing type name from mListing at retry time.
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getAbstractActivity().removeErrorView();
                showProgressBarFadingContent();
                // Recreate the request for the retry
                ItemRequest.UpgradeItemConditions upgradeItemRequest = new ItemRequest.UpgradeItemConditions(item.getId(),
                        item.getPrice(), item.getStatus(), item.getAvailableQuantity(), item.getCurrencyId(),
                        item.getListingTypeId(), mListing.getListingInformationSection().getListingTypeName(),
                        item.getCategoryId(), item.getVertical());
                getSpiceManager().execute(upgradeItemRequest, cacheKey, -1L, upgradeValidationRequestListener);
            }
        };

        upgradeValidationRequestListener.setRetryRunnable(retryRunnable);
        // The request goes out before the key is stored and the progress overlay appears. The key
        // stays set until success, so onResume resends after a failure too.
        getSpiceManager().execute(upgradeItemRequest, cacheKey, -1L, upgradeValidationRequestListener);
        mCachedRequestKey = cacheKey;
        showProgressBarFadingContent();
    }

    public void validateResellItem() {

        // Validates the relist conditions of the item.
        final Item item = mListing.getItem();
        ItemRequest.RelistItemConditions relistItemRequest = new ItemRequest.RelistItemConditions(item.getId());
        // The constructor assigns mListing again with the current listing.
        final RelistValidationRequestListener relistValidationRequestListener = new RelistValidationRequestListener(mListing);
        final String cacheKey = getCacheKey(RESELL_VALIDATE_CACHE_KEY_PREFIX, item.getId());
        // On retry, the error view is removed and the progress overlay shown before the same
        // request is sent again.
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getAbstractActivity().removeErrorView();
                showProgressBarFadingContent();

                // Recreate the request for the retry
                ItemRequest.RelistItemConditions relistItemRequest = new ItemRequest.RelistItemConditions(item.getId());
                getSpiceManager().execute(relistItemRequest, cacheKey, -1L, relistValidationRequestListener);
            }
        };

        relistValidationRequestListener.setRetryRunnable(retryRunnable);
        getSpiceManager().execute(relistItemRequest, cacheKey, -1L, relistValidationRequestListener);
        mCachedRequestKey = cacheKey;
        showProgressBarFadingContent();
    }

    public String getCacheKey(final String prefix, final String itemId) {
        // Joins prefix and id directly, for example RESELL_VALIDATE_ITEM_ plus id "A1" gives
        // "RESELL_VALIDATE_ITEM_A1".
        return prefix + itemId;
    }

    private class RelistValidationRequestListener implements RequestListener<ValidatedItem> {
        private Runnable retryRunnable;

        public void setRetryRunnable(Runnable retryRunnable) {
            this.retryRunnable = retryRunnable;
        }

        public RelistValidationRequestListener(final Listing listing) {
            mListing = listing;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure hides the overlay and shows a fullscreen error whose retry runs the runnable
            // set by validateResellItem. mCachedRequestKey is not cleared.
            hideProgressBarFadingContent();
            getAbstractActivity().showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onRequestSuccess(final ValidatedItem result) {
            // Clearing the key first stops onResume from validating again when the user comes back
            // from the confirm screen.
            mCachedRequestKey = null;
            RelistFlowUtils.goToResellConfirm(result, mListing, getAbstractActivity(), "LISTING_DETAIL");
        }
    }

    private class UpgradeValidationRequestListener implements RequestListener<ValidatedItem> {
        private Runnable retryRunnable;

        public void setRetryRunnable(Runnable retryRunnable) {
            this.retryRunnable = retryRunnable;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
            getAbstractActivity().showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onRequestSuccess(final ValidatedItem result) {
            // Cleared for the same reason as in the relist listener; the upgrade flow is started
            // with request code 1225.
            mCachedRequestKey = null;
            UpgradeFlowUtils.goToUpgradeListings(result, mListing, getAbstractActivity(), 1225);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only passed to the superclass; this code does not handle codes 11 or 1225.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected final class OnGoToVipClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The detail activity class is chosen for the specific item. Request code 11 is used
            // with the fragment's startActivityForResult, so the result comes back to this
            // fragment.
            Intent intent = new Intent(getActivity(),
                    VIPAbstractActivity.getVIPActivity(mListing.getItem()));
            intent.putExtra("EXTRA_ITEM", mListing.getItem());
            intent.putExtra("FROM_LISTINGS_DETAIL_INTENT", true);
            startActivityForResult(intent, 11);
        }
    }

    private String getAnalyticsPrefix() {
        return "LISTINGS_DETAIL";
    }


    protected final class FieldOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the field id set in setupFixedField or setupAttributeField. The search
            // takes the first field with that id in the current listing.
            String tag = view.getTag().toString();

            ListingItemField field = null;
            for (ListingItemField tmp : mListing.getItemsFieldsSection()) {
                if (tmp.getId().equals(tag)) {
                    field = tmp;
                    break;
                }
            }

            mListingDetailListener.onFieldSelected(mListing.getItem(), field);
        }
    }

    /**
     * Constant names are the upper-cased action ids plus ACTION, which getOnActionClickListener
     * relies on to map ids.
     */
    private enum SupportedActions {
        RELIST_ACTION,
        GO_TO_VIP_ACTION,
        PAUSE_ACTION,
        CLOSE_ACTION,
        DELETE_ACTION,
        ACTIVATE_ACTION,
        REACTIVATE_ACTION,
        UPGRADE_ACTION,;

        private static final String ACTION = "_ACTION";
    }

    /**
     * Constant names are the upper-cased fixed-field ids plus FIELD, which setupFixedField relies
     * on to map ids.
     */
    private enum FixedField {
        TITLE_FIELD,
        PRICE_FIELD,
        AVAILABLE_QUANTITY_FIELD,
        PHONE_FIELD,
        DESCRIPTION_FIELD,
        PICTURES_FIELD;

        private static final String FIELD = "_FIELD";
    }

    /**
     * Fallback for unmapped action ids; tapping it does nothing.
     */
    protected final class DefaultClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // This is only a default ClickListener. This should not be executed.
        }
    }

    protected final class OnResellClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs on each tap, so each tap sends a new validation under the same key.
            validateResellItem();
        }
    }

    protected final class OnUpgradeClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            validateUpgradeItem();
        }
    }

    protected final class OnPayClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            getPaymentPreference();
        }
    }

    /**
     * Passes only the preference URL. Starting from the activity with code 1226 sends the result
     * to the activity's onActivityResult, not to this fragment.
     */
    private void startPayPaymentPreferenceActivity(PaymentPreference paymentPreference) {
        // Setting extras for PayPaymentPreferenceActivity
        Intent intent = new Intent(getActivity(), PayPaymentPreferenceActivity.class);
        intent.putExtra("EXTRA_PAYMENT_PREFERENCE_URL", paymentPreference.getPaymentPreferenceUrl());
        // starts the new activity
        getActivity().startActivityForResult(intent, 1226);
    }

    private void getPaymentPreference() {
        // Requests the pay preference for the item with the "pending_listing_pay" value; the retry
        // below builds the same request again.
        ItemRequest.PayItem payItem = new ItemRequest.PayItem(mListing.getItem().getId(), "pending_listing_pay");
        final PaymentPreferenceRequestListener paymentPreferenceRequestListener = new PaymentPreferenceRequestListener();

        final String cacheKey = getCacheKey(PAYMENT_PREFERENCE_CACHE_KEY_PREFIX, mListing.getItem().getId());

        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getAbstractActivity().removeErrorView();
                showProgressBarFadingContent();
                ItemRequest.PayItem payItem = new ItemRequest.PayItem(mListing.getItem().getId(), "pending_listing_pay");
                getSpiceManager().execute(payItem, cacheKey, -1L, paymentPreferenceRequestListener);
            }
        };

        paymentPreferenceRequestListener.setRetryRunnable(retryRunnable);
        getSpiceManager().execute(payItem, cacheKey, -1L, paymentPreferenceRequestListener);
        // The key is stored like the validation keys, but restorePendingTransaction does not
        // resend pay requests.
        mCachedRequestKey = cacheKey;
        showProgressBarFadingContent();
    }

    public class PaymentPreferenceRequestListener implements RequestListener<PaymentPreference> {

        private Runnable retryRunnable;
        /**
         * HTTP status that isBadRequest treats as an outdated listing.
         */
        public static final int BAD_REQUEST_SATUS_CODE = 400;

        public void setRetryRunnable(Runnable retryRunnable) {
            this.retryRunnable = retryRunnable;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
            // A 400 shows the outdated-listing notification with a refresh button instead of the
            // retry screen. Any other failure shows the fullscreen error with retry.
            if (isBadRequest(spiceException)) {
                showOutdatedListingNotification();
            } else {
                getAbstractActivity().showFullscreenError(null, true, retryRunnable);
            }
        }

        private boolean isBadRequest(final SpiceException spiceException) {
            boolean badRequest = false;
            // A null exception or a cause other than RetrofitError counts as not a bad request.
            if (spiceException != null && spiceException.getCause() instanceof RetrofitError) {

                final RetrofitError retrofitError = (RetrofitError) spiceException.getCause();

                // Network errors carry no response
                if (retrofitError.getResponse() != null
                        && retrofitError.getResponse().getStatus() == BAD_REQUEST_SATUS_CODE) {
                    badRequest = true;
                }
            }
            return badRequest;
        }

        @Override
        public void onRequestSuccess(final PaymentPreference result) {
            // Clears the key and hides the overlay before leaving for the payment screen.
            mCachedRequestKey = null;
            hideProgressBarFadingContent();
            startPayPaymentPreferenceActivity(result);
        }

    }


    private void showOutdatedListingNotification() {
        // ERROR_RETRY gives the notification a button, and the listener attached next makes that
        // button request a refresh.
        showNotificationMsg(getString(R.string.my_listings_detail_notification_outdated_message), NotificationMessageView
                .NotificationMessageType.ERROR_RETRY);
        notificationMessageView.setOnButtonClickListener(new OutdatedListingButtonClickListener());
        // Set last so onSaveInstanceState records it and onCreateView can attach the listener
        // again.
        isOutdatedListingNotificationShowing = true;
    }

    protected void showNotificationMsg(final String msg, NotificationMessageView.NotificationMessageType notificationMessageType) {
        // Reset first so the new message fully replaces any previous one.
        notificationMessageView.reset();
        notificationMessageView.show(new NotificationMessage(msg, notificationMessageType));
    }

    public void hideNotificationMessage() {
        notificationMessageView.close();
        // Also clears the outdated flag, so a closed notification is not treated as outdated after
        // recreation.
        isOutdatedListingNotificationShowing = false;
    }

    private class OutdatedListingButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears the flag and asks the host to refresh; the notification is not closed here.
            isOutdatedListingNotificationShowing = false;
            mListingDetailListener.refreshListing();
        }
    }

    private String getListingTypeTitle() {
        // MessageFormat fills argument 0 with the listing type name; single quotes in the pattern
        // act as quote characters.
        return MessageFormat.format(getString(R.string.my_listings_detail_listing_type_title), mListing
                .getListingInformationSection().getListingTypeName());
    }

}
