/*
 * Shows each listing type offered for the validated item as a card with title, duration, listing
 * fee, sale fee and a two-part bar sized by the type's exposure, and opens an information dialog
 * when a card is tapped. onAttach stores the host activity as the listener, and onCreateView
 * inflates the layout and finds the card container. onActivityCreated then reads the validated
 * item and listing from that listener and builds the cards, so both earlier callbacks must have
 * run first. The id of the tapped type is kept across re-creation through the saved state bundle.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.mylistings.detail.ListingTypeInformationDialog;
import com.quanerex.activities.mylistings.listeners.UpgradeOffListingsListener;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.services.CurrenciesService;
import com.splunk.mint.Mint;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class UpgradeOffListingsFragment extends AbstractFragment {

    /**
     * Maps an exposure level to the fraction of the card bar drawn as the left part. Every listing
     * type's exposure must be one of these six keys, because the looked-up value is unboxed into a
     * float weight.
     */
    protected static final Map<String, Float> percentageMap = new HashMap<String, Float>();
    private static final String BUNDLE_LISTING_TYPE_ID = "LISTING_TYPE_ID";
    private UpgradeOffListingsListener mListener;
    protected ViewGroup mListingContainer;
    protected ViewGroup view;
    private ValidatedItem mValidatedItem;
    private Listing mListing;
    /**
     * Id of the listing type last tapped. It is set from the tapped card's tag, written to the
     * saved state, and resolved back to a ListingType by getSelectedListingType.
     */
    protected String mListingTypeId;

    static
    {
        percentageMap.put("ultra", 1f);
        percentageMap.put("max", 0.75f);
        percentageMap.put("high", 0.6f);
        percentageMap.put("mid", 0.5f);
        percentageMap.put("low", 0.25f);
        percentageMap.put("less", 0.1f);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation, so the id is only restored when the fragment is
        // re-created.
        if (savedInstanceState != null) {
            mListingTypeId = savedInstanceState.getString(BUNDLE_LISTING_TYPE_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        getAbstractActivity().setActionBarTitle(R.string.syi_upgrade_action_bar_title);
        view = (ViewGroup) inflater.inflate(R.layout.syi_new_listing_types_fragment, container, false);
        mListingContainer = (ViewGroup) view.findViewById(R.id.syi_listing_types_content_container);

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(BUNDLE_LISTING_TYPE_ID, mListingTypeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The listener was set in onAttach, and mListingContainer must already exist from
        // onCreateView before the cards are added.
        mValidatedItem = mListener.getValidatedItem();
        mListing = mListener.getListing();
        createAndAddViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mListener = (UpgradeOffListingsListener) activity;
    }

    protected void createAndAddViews() {

        final ListingType[] listingTypes = mValidatedItem.getListingTypes().toArray(new ListingType[0]);

        for (final ListingType listingType : listingTypes) {

            final FrameLayout listingTypeView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.syi_new_listing_type_template, null);
            final LinearLayout.LayoutParams listingTypeViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Converts dp to pixels; at density 2.0 this gives 16 px and 10 px. setMargins takes
            // left, top, right, bottom, so the 8 dp value goes on the left and bottom edges, the 5
            // dp value on the right, and the top margin is zero.
            int marginBot = (int) (8 * getResources().getDisplayMetrics().density);
            int marginRight = (int) (5 * getResources().getDisplayMetrics().density);
            listingTypeViewParams.setMargins(marginBot, 0, marginRight, marginBot);
            listingTypeView.setLayoutParams(listingTypeViewParams);

            // Classified listings have no sale fee, so the sale cost row is hidden and the cost
            // area gets 25 dp of padding above and below instead.
            if (mListing.getItem().getBuyingMode().equals(BuyingMode.CLASSIFIED.toString())) {
                int padding = (int) (25 * getResources().getDisplayMetrics().density);
                listingTypeView.findViewById(R.id.listing_costs_content).setPadding(0, padding, 0, padding);
                listingTypeView.findViewById(R.id.syi_listing_type_sell_cost_container).setVisibility(View.GONE);
            }

            final TextView listingTypeTitle = (TextView) listingTypeView.findViewById(R.id.syi_listing_type_title);
            final TextView listingTypeDuration = (TextView) listingTypeView.findViewById(R.id.syi_listing_type_duration);
            final TextView listPrice = (TextView) listingTypeView.findViewById(R.id.syi_listing_type_list_cost);
            final TextView salePrice = (TextView) listingTypeView.findViewById(R.id.syi_listing_type_sale_cost);

            listingTypeTitle.setText(getListingTypeTitle(listingType));
            listingTypeDuration.setText(getListingTypeDuration(listingType));
            listPrice.setText(CurrenciesService.formatPrice(listingType.getListingFeeAmount(), listingType.getCurrencyId()));
            salePrice.setText(CurrenciesService.formatPrice(listingType.getSaleFeeAmount(), listingType.getCurrencyId()));
            // The type id stored as the tag is what onListingRowClicked reads back to find the
            // tapped type.
            listingTypeView.setTag(listingType.getListingTypeId());

            final RelativeLayout listingTypeLeftBackground = (RelativeLayout) listingTypeView.findViewById(R.id.listing_type_left_background);
            final LinearLayout.LayoutParams layoutLeftParams = (LinearLayout.LayoutParams) listingTypeLeftBackground.getLayoutParams();
            // Left and right weights always add up to 1. For exposure "high" the left part gets
            // 0.6 and the right part gets 0.4, so the left background fills 60% of the bar.
            layoutLeftParams.weight = percentageMap.get(listingType.getListingExposure());

            RelativeLayout leftBackground = (RelativeLayout)listingTypeView.findViewById(R.id.listing_type_left_background);

            // The listing's current type gets a distinct left background shape so it stands out
            // from the upgrade options.
            if (listingType.getListingTypeId().equals(mListing.getItem().getListingTypeId())) {
                setBackground(leftBackground, this.getResources().getDrawable(R.drawable.listing_type_left_current_box_shape));
            } else {
                setBackground(leftBackground, this.getResources().getDrawable(R.drawable.listing_type_left_box_shape));
            }
            listingTypeLeftBackground.setLayoutParams(layoutLeftParams);

       final RelativeLayout listingTypeRightBackground = (RelativeLayout) listingTypeView.findViewById(R.id.listing_type_right_background);
            final LinearLayout.LayoutParams layoutRightParams = (LinearLayout.LayoutParams) listingTypeRightBackground.getLayoutParams();
            layoutRightParams.weight = 1 - percentageMap.get(listingType.getListingExposure());
            listingTypeRightBackground.setLayoutParams(layoutRightParams);

            listingTypeView.setOnClickListener(onListingRowClicked);
            mListingContainer.addView(listingTypeView);
        }
    }

    /**
     * View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
     */
    private void setBackground(View view, Drawable drawable){
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    private String getListingTypeTitle(final ListingType listingType) {
        // The current type shows a fixed label in place of its own name; its name then appears in
        // the duration line instead.
        return listingType.getListingTypeId().equals(mListing.getItem().getListingTypeId()) ? getString(R.string.syi_upgrade_off_current_listing_type)
                : listingType.getListingTypeName();
    }

    private String getListingTypeDuration(final ListingType listingType) {

        // A message from the duration data takes precedence. Otherwise the duration for the item's
        // buying mode is formatted, and for the current type it is prefixed with the type name.
        // Without duration data no duration is shown.
        if (listingType.getDurationDays() == null) {
            return "";
        }
        return listingType.getDurationDays().getMessage() != null ? listingType.getDurationDays().getMessage()
                : listingType.getListingTypeId().equals(mListing.getItem().getListingTypeId()) ? MessageFormat.format(
                        getString(R.string.syi_listing_type_name_and_duration), listingType.getListingTypeName(), listingType.getDurationDays().getByBuyingMode(mListing
                                .getItem().getBuyingMode())) : MessageFormat.format(getString(R.string.syi_listing_type_duration),
                        listingType.getDurationDays().getByBuyingMode(mListing.getItem().getBuyingMode()));
    }

    /**
     * One listener instance is shared by every card, and it tells cards apart only by their tag.
     */
    protected View.OnClickListener onListingRowClicked = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            mListingTypeId = ((String) v.getTag());
            final ListingType listingType = getSelectedListingType();
            
            // A miss is reported to Mint along with a new NullPointerException as the attached
            // throwable. The dialog is still built afterwards.
            if (listingType == null) {
                Mint.logExceptionMessage("UPGRADE_LISTING", "Listing type not found", new NullPointerException());
            }

            // Besides the tapped type, the dialog gets the listing's current type id, buying mode
            // and vertical, and the "upgrade" string as its context.
            final ListingTypeInformationDialog fragment = ListingTypeInformationDialog.newInstance(listingType, mListing.getItem().getListingTypeId(), mListing.getItem()
                    .getBuyingMode(), mListing.getItem().getVertical(), "upgrade");

            fragment.show(getActivity().getSupportFragmentManager(), "UPGRADE");
        }
    };

    /**
     * Scans every type without stopping early, so if ids repeat the last match wins. Returns null
     * when nothing matches, including when mListingTypeId is null.
     */
    private ListingType getSelectedListingType() {
        ListingType selectedListingType = null;
        for (final ListingType listingType : mValidatedItem.getListingTypes()) {
            if (listingType.getListingTypeId().equals(mListingTypeId)) {
                selectedListingType = listingType;
            }
        }
        return selectedListingType;
    }
}
