/*
 * Shows the listing types a seller can choose from and keeps the chosen one across fragment
 * recreation. onCreateView inflates the layout and lets the subclass build one row per type into
 * mListingContainer. It then calls updateSelection, which shows the list button and ticks the
 * checkbox only on the row whose tag matches mListingTypeId. Row clicks change that id and refresh
 * the rows. The two select listeners write the choice into the item being listed and advance the
 * sell flow.
 */
package com.quanerex.activities.syi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.quanerex.R;
import com.quanerex.dto.syi.ListingType;

import java.util.HashMap;
import java.util.Map;

public abstract class SellAbstractListingTypesFragment extends AbstractSellFragment {

    private static final String BUNDLE_LISTING_TYPE_ID = "LISTING_TYPE_ID";
    /**
     * Shared with subclasses; maps a level key to a fraction between 0.10 and 1.0.
     */
    protected static final Map<String, Float> percentageMap = new HashMap<String, Float>();

    static {
        percentageMap.put("highest", 1.0f);
        percentageMap.put("high", 0.75f);
        percentageMap.put("mid", 0.5f);
        percentageMap.put("low", 0.25f);
        percentageMap.put("lowest", 0.10f);
    }

    //Views
    protected ViewGroup mListingContainer;

    /**
     * Id of the highlighted row. It is null until a row is clicked, a saved value is restored, or
     * updateSelection preselects the only available type.
     */
    protected String mListingTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mListingTypeId = savedInstanceState.getString(BUNDLE_LISTING_TYPE_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_LISTING_TYPE_ID, mListingTypeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.syi_listing_types_fragment, null);
        mListingContainer = (ViewGroup) view.findViewById(R.id.syi_listing_types_content_container);
        createAndAddViews();
        // Must run after createAndAddViews, because it looks each row up by tag inside
        // mListingContainer and needs the rows to exist.
        updateSelection();
        trackListingView();

        return view;
    }

    /**
     * If both lists are empty, nothing is tracked.
     */
    private void trackListingView() {
        //Track whether the listing types come from the credit-level OK list or the not-available one
        if (getListingOptions().getListingTypes().length > 0) {
            trackSYIView("/SELL/LIST/SELECT_LISTING_TYPE/CREDIT_LEVEL_OK/");
        } else if (getListingOptions().getListingTypesNotAvailableForCredit().length > 0) {
            trackSYIView("/SELL/LIST/SELECT_LISTING_TYPE/CREDIT_LEVEL_NOT_OK/");
        }
    }

    protected ListingType[] getListingTypes() {
        // Prefers the credit-level OK list whenever it has entries and falls back to the
        // not-available list otherwise, so the result can still be empty.
        return getListingOptions().getListingTypes().length > 0 ? getListingOptions().getListingTypes() : getListingOptions().getListingTypesNotAvailableForCredit();
    }

    private void updateSelection() {
        // With exactly one type, that type becomes selected and replaces any restored id.
        ListingType[] listingTypes = getListingTypes();
        //Check to preselect an option
        if (listingTypes != null && listingTypes.length == 1)
            mListingTypeId = listingTypes[0].getListingTypeId();

        for (ListingType listingType : listingTypes) {
            final String listingTypeId = listingType.getListingTypeId();
            // Rows are found by a tag equal to the listing type id, so createAndAddViews must tag
            // each FrameLayout row that way.
            ViewGroup listingTypeView = (FrameLayout) mListingContainer.findViewWithTag(listingTypeId);
            // A null mListingTypeId matches no row, so no row is selected.
            boolean isSelected = listingTypeId.equals(mListingTypeId);
            Button listButton = (Button) listingTypeView.findViewById(R.id.syi_listing_type_list_button);
            listButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // The checkbox is expected to be the first child of the row's listing_content group.
            ViewGroup content = (ViewGroup) listingTypeView.findViewById(R.id.listing_content);
            ((CheckBox)content.getChildAt(0)).setChecked(isSelected);
        }
    }

    protected String getDuration(int duration) {
        return getString(R.string.syi_listing_types_additional_duration, duration);
    }

    protected abstract String getAdditionalInformation(ListingType listingType);

    protected abstract int getListingTypeDuration(ListingType listingType);

    protected abstract void createAndAddViews();

    protected View.OnClickListener onListingRowClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked row's tag is the listing type id string.
            mListingTypeId = (String) v.getTag();
            updateSelection();
        }
    };

    protected View.OnClickListener onListingSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Commits the highlighted id; the list button is visible only on the selected row.
            getItemToList().setListingTypeId(mListingTypeId);
            mSellFlowListener.onShowNextStep();
        }
    };

    protected View.OnClickListener onFreeItemLimitSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the clicked view's own tag rather than mListingTypeId. It also copies that
            // type's max stock into the available quantity. If no type matches, the quantity is
            // left unchanged.
            String listingTypeId = (String) v.getTag();
            getItemToList().setListingTypeId(listingTypeId);
            for(ListingType listingType: getListingTypes()) {
	            if(listingType.getListingTypeId().equals(listingTypeId)) {
		            getItemToList().setAvailableQuantity(listingType.getMaxStockPerItem());
		            break;
	            }
            }
            mSellFlowListener.onShowNextStep();
        }
    };

}
