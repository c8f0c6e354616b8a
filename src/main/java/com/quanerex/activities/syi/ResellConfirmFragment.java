/*
 * Renders the relist confirmation screen and forwards the confirm tap to its host activity.
 * onAttach casts the activity to ResellDetailListener, and onActivityCreated reads the listing,
 * validated item and alternative flow from it before setupView fills the sections: fixed item
 * fields, listing type and fees, an optional warning, and the confirm button. Several views are
 * found by building id names at runtime with getIdentifier, so the layout needs ids such as
 * resell_confirm_title_text and resell_confirm_title_container. The pending-request flag lives in
 * the activity; this fragment only reads it to block the up button.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.mylistings.listeners.ResellDetailListener;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.enums.ResellAlternativeFlow;
import com.quanerex.services.CurrenciesService;
import com.splunk.mint.Mint;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Resell confirmation screen
 *
 */
public class ResellConfirmFragment extends AbstractFragment {

    /**
     * Listings with this buying mode keep the fee container as the layout sets it in
     * setupMoreInfo.
     */
    private static final String CLASSIFIED_BUYING_MODE = "classified";

    /**
     * Host activity, set in onAttach. All screen data, the origin and the relist action come
     * through it.
     */
    private ResellDetailListener mListener;

    private ResellAlternativeFlow mResellAlternativeFlow;

    private Listing mListing;

    private ValidatedItem mValidatedItem;

    /**
     * Fixed fields this screen can show. A field id maps here by upper-casing it and adding
     * _FIELD, for example available_quantity becomes AVAILABLE_QUANTITY_FIELD.
     */
    private enum FixedField {
        TITLE_FIELD,
        PRICE_FIELD,
        AVAILABLE_QUANTITY_FIELD
    }

    /**
     * Root of the inflated layout, assigned in onCreateView and again in onActivityCreated from
     * getView.
     */
    protected ViewGroup view;

    /* (non-Javadoc)
     * @see com.quanerex.activities.AbstractFragment#getTrackingExtraParams()
     */
    @Override
    protected Map<String, String> getTrackingExtraParams() {
        Map<String, String> extraParamsMap = new HashMap<String, String>();
        // Tracking sends the host's origin value under the key from; a null origin is put into the
        // map as null.
        extraParamsMap.put("from", mListener.getFrom());
        return extraParamsMap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getAbstractActivity().setActionBarTitle(R.string.my_listings_detail_republish_button_label);
        // Inflated without a parent, so the view is attached only by the fragment manager after
        // this returns.
        view = (ViewGroup) inflater.inflate(R.layout.syi_resell_confirm, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Data is read here rather than in onCreateView; it relies on mListener having been set in
        // onAttach and on the host's fields already being filled by its onCreate.
        view = (ViewGroup) getView();
        mListing = mListener.getCurrentListing();
        mValidatedItem = mListener.getValidatedItem();
        mResellAlternativeFlow = mListener.getResellAlternativeFlow();

        setupView();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets up the needed parts of the view
     */
    protected void setupView() {
        // Each step makes its own section container visible, except that the warning container is
        // shown only when a known flow matches.
        setupItemsFields();
        setupMoreInfo();
        setupWarnings();
        setupActions();
    }

    /**
     * Shows the warning matching the resell alternative flow, if any
     */
    private void setupWarnings() {
        // The first listing type's name fills most warning texts.
        ListingType listingType = mValidatedItem.getListingTypes().get(0);

        // Downgrade warnings take two names: the type the relist will use and the type on the
        // existing listing. A null flow or any flow not listed below leaves the warning container
        // as the layout sets it.
        if (mResellAlternativeFlow
                == ResellAlternativeFlow.DOWNGRADE_LOW_REPUTATION) {
            String resellLowReputationAlternativeFlowText =
                    getResources().getString(R.string.syi_resell_confirm_low_reputation,
                            listingType.getListingTypeName(),
                            mListing.getListingInformationSection().getListingTypeName());
            ((TextView) view.findViewById(R.id.resell_confirm_warning_text)).setText(
                    resellLowReputationAlternativeFlowText);
            view.findViewById(
                    R.id.resell_confirm_warning_container)
                        .setVisibility(View.VISIBLE);
        } else if (mResellAlternativeFlow
                == ResellAlternativeFlow.DOWNGRADE_LOST_MEDAL) {
            String resellLostMedalAlternativeFlowText =
                    getResources().getString(R.string.syi_resell_confirm_lost_medal,
                            listingType.getListingTypeName(),
                            mListing.getListingInformationSection().getListingTypeName());
            ((TextView) view.findViewById(R.id.resell_confirm_warning_text)).setText(
                    resellLostMedalAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                        .setVisibility(View.VISIBLE);
        } else if (mResellAlternativeFlow
                == ResellAlternativeFlow.UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_CORE) {
            // Core upgrade warnings take only the new type name; listing-limit and sales-limit
            // flows have separate texts.
            String resellAlternativeFlowText =
                    getResources().getString(
                                R.string.syi_resell_upgrade_max_simultaneous_listings_exceeded_core,
                                    listingType.getListingTypeName());
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                                .setVisibility(View.VISIBLE);
        } else if (mResellAlternativeFlow
                == ResellAlternativeFlow.UPGRADE_SALES_EXCEEDED_CORE) {
            String resellAlternativeFlowText =
                    getResources().getString(R.string.syi_resell_upgrade_max_sales_exceeded_core,
                                    listingType.getListingTypeName());
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(
                    R.id.resell_confirm_warning_container).setVisibility(View.VISIBLE);
        } else if ((mResellAlternativeFlow
                == ResellAlternativeFlow.UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_MOTORS)
                   || (mResellAlternativeFlow
                             == ResellAlternativeFlow.UPGRADE_SALES_EXCEEDED_MOTORS)
        ) {
            // Motors, real estate and services each map both their listing-limit and sales-limit
            // flows to a single text.
            String resellAlternativeFlowText =
                    getResources().getString(R.string.syi_resell_upgrade_max_sales_exceeded_motors,
                                    listingType.getListingTypeName());
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                                .setVisibility(View.VISIBLE);
        } else if ((mResellAlternativeFlow
                == ResellAlternativeFlow.UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_REAL_STATE)
                   || (mResellAlternativeFlow
                           == ResellAlternativeFlow.UPGRADE_SALES_EXCEEDED_REAL_STATE)) {
            String resellAlternativeFlowText =
                    getResources().getString(
                                R.string.syi_resell_upgrade_max_sales_exceeded_real_state,
                                    listingType.getListingTypeName());
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                                .setVisibility(View.VISIBLE);
        } else if ((mResellAlternativeFlow
                == ResellAlternativeFlow.UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_SERVICES)
                    || (mResellAlternativeFlow
                            == ResellAlternativeFlow.UPGRADE_SALES_EXCEEDED_SERVICES)) {
            String resellAlternativeFlowText =
                    getResources().getString(
                                R.string.syi_resell_upgrade_max_sales_exceeded_services,
                                    listingType.getListingTypeName());
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                                .setVisibility(View.VISIBLE);
        } else if (mResellAlternativeFlow == ResellAlternativeFlow.FREE_RELIST_NOT_AVAILABLE) {
            // This flow uses a fixed text with no listing type name.
            String resellAlternativeFlowText =
                    getResources().getString(R.string.syi_free_relist_not_available);
            ((TextView) view.findViewById(
                    R.id.resell_confirm_warning_text)).setText(resellAlternativeFlowText);
            view.findViewById(R.id.resell_confirm_warning_container)
                                .setVisibility(View.VISIBLE);
        }
    }

    /*
     * Resell confirm button
     */
    private void setupActions() {
        view.findViewById(R.id.resell_confirm_actions_section_container).setVisibility(
                        View.VISIBLE);

        Button actionButton = null;
        // Actions section
        String buttonId = "resell_confirm_button";
        // The button is looked up by name through getIdentifier rather than by a generated id
        // field.
        actionButton =
                (Button) view.findViewById(
                        getResources().getIdentifier(buttonId,
                                        "id",
                                        getActivity().getPackageName()));

        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
        }

        // Set click handler
        OnConfirmResellClickListener confirmActionListener =
                new OnConfirmResellClickListener();
        // Each tap goes straight to the host's relistItem; the pending flag only gates back and up
        // navigation.
        actionButton.setOnClickListener(confirmActionListener);
    }

    /**
     * Sets up item's fixed fields
     */
    private void setupItemsFields() {
        view.findViewById(R.id.resell_confirm_general_info_section_container).setVisibility(
                View.VISIBLE);

        // Only fields of type fixed whose id matches a FixedField are shown; other fields in the
        // section are skipped.
        for (int i = 0; i < mListing.getItemsFieldsSection().size(); i++) {
            ListingItemField field = mListing.getItemsFieldsSection().get(i);
            if ("fixed".equals(field.getType())
                        && viewHasToDisplayElement(field.getId().toUpperCase())) {
                setupFixedField(field);
            }
        }
    }

    /**
     * Checks if view will display the given element id
     *
     * @param elementId
     * @return true if the element matches a fixed field
     */
    private boolean viewHasToDisplayElement(String elementId) {
        // Linear scan over the enum names. For example, TITLE matches TITLE_FIELD, while PICTURES
        // matches none and returns false.
        boolean found = false;
        for (FixedField fixedField : FixedField.values()) {
            if (fixedField.toString().equals(elementId + "_FIELD")) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sets up a fixed field.
     *
     * @param field
     */
    private void setupFixedField(ListingItemField field) {
        // Process field value
        String value = "";
        FixedField newField;
        try {
            // valueOf throws IllegalArgumentException for ids outside FixedField. The exception is
            // reported to Mint, and the field's views are left unchanged.
            newField = FixedField.valueOf(field.getId().toUpperCase() + "_FIELD");
        } catch (IllegalArgumentException exp) {
            Mint.logException(exp);
            return;
        }

        switch (newField) {
            case TITLE_FIELD:
                // Title and quantity come from the validated item, while the price string is built
                // from the listing.
                value = mValidatedItem.getItem().getTitle();
                break;

            case PRICE_FIELD:
                value = Listing.getPriceString(mListing);
                break;

            case AVAILABLE_QUANTITY_FIELD:
                value = String.valueOf(mValidatedItem.getItem().getAvailableQuantity());
                break;

            default:
                break;
        }

        // Pictures are skipped
        if (!field.getId().equals("pictures")) {
            // Set the view content
            ((TextView) view.findViewById(
                    getResources().getIdentifier(
                            "resell_confirm_" + field.getId() + "_text",
                            "id",
                            getActivity().getPackageName())))
                                    .setText(value);
            // Display element
            view.findViewById(
                    getResources()
                        .getIdentifier(
                                "resell_confirm_" + field.getId() + "_container",
                                "id",
                                getActivity().getPackageName())).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the title for the listing type section
     *
     * @return the listing type title
     */
    private String getListingTypeTitle() {
        // The pattern's placeholder is filled with the first listing type's name through
        // MessageFormat.
        return MessageFormat.format(getString(R.string.my_listings_detail_listing_type_title),
                        mValidatedItem.getListingTypes().get(0)
                        .getListingTypeName());
    }

    /**
     * Sets up the More info for listing detail
     */
    private void setupMoreInfo() {
        // The currency symbol and both fee amounts all come from the first listing type.
        ListingType listingType = mValidatedItem.getListingTypes().get(0);

        // Cargar text views necesarios
        view.findViewById(R.id.resell_confirm_more_info_section_container)
            .setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(
                R.id.resell_confirm_listing_type_text)).setText(getListingTypeTitle());
        TextView listingCurrency =
                (TextView) findViewById(R.id.resell_confirm_listing_price_currency_text);
        // The same currency symbol is shown beside the listing fee and the sale fee.
        listingCurrency.setText(
                CurrenciesService.getCurrency(listingType.getCurrencyId()).getSymbol());
        TextView sellCurrency =
                (TextView) findViewById(R.id.resell_confirm_selling_price_currency_text);
        sellCurrency.setText(
                CurrenciesService.getCurrency(listingType.getCurrencyId()).getSymbol());
        TextView listingFee =
                (TextView) findViewById(R.id.resell_confirm_listing_price_cost_text);
        // Fee amounts are shown through toString, without currency formatting; a null amount
        // throws here.
        listingFee.setText(listingType.getListingFeeAmount().toString());
        TextView saleFee =
                (TextView) findViewById(R.id.resell_confirm_selling_price_cost_text);
        saleFee.setText(listingType.getSaleFeeAmount().toString());
        // Any buying mode other than classified shows the fee container. A null buying mode throws
        // here.
        if (!mListing.getItem().getBuyingMode().equals(CLASSIFIED_BUYING_MODE)) {
            view.findViewById(R.id.resell_confirm_listing_fee_container).setVisibility(
                    View.VISIBLE);
        }
    }

    private String getAnalyticsPrefix() {
        return "RESELL";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ResellDetailListener.
        mListener = (ResellDetailListener) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // While a relist is pending, no menu item is handled and true is returned, so the event is
        // consumed.
        if (!mListener.getPendingRequest()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up goes through the activity's processBack, which applies the same back
                    // lock.
                    mListener.processBack();
                    break;
                default:
                    returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }

    /**
     * Resell confirm button click listener
     *
     */
    protected final class OnConfirmResellClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The request and its pending state are kept by the activity, which saves them across
            // recreation.
            mListener.relistItem();
        }

    }

}
