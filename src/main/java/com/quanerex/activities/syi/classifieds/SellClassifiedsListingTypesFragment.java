/*
 * Fills mListingContainer with one inflated row per listing type. Each row shows an exposure bar,
 * the type's name, either the formatted listing fee or the remaining package listings, and an
 * additional-information line. Types that allow a free relist also get a notice and a help icon
 * that toggles a popover describing the relist duration. Subclasses supply the package text shown
 * for PACKAGE mode, and the duration used here is the classified duration.
 */
package com.quanerex.activities.syi.classifieds;

import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.syi.SellAbstractListingTypesFragment;
import com.quanerex.components.widgets.ListingTypeBar;
import com.quanerex.components.widgets.PopoverView;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.services.CurrenciesService;

public abstract class SellClassifiedsListingTypesFragment extends
        SellAbstractListingTypesFragment {

    /**
     * One popover is shared by every row's help icon. Tapping any icon while it is showing hides
     * it instead of opening a second one.
     */
    private PopoverView mPopoverView;

    @Override
    protected void createAndAddViews() {

        // Each row is tagged with its listing type id and gets both the list-button listener and
        // the row-click listener.
        for (ListingType listingType : getListingTypes()) {

            FrameLayout listingView = (FrameLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.syi_motors_listing_type_template, null);

            ListingTypeBar listingExposureBar = (ListingTypeBar) listingView
                    .findViewById(R.id.syi_listing_type_bar);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Converts a 10dp bottom margin to pixels; for example, density 2.0 gives 20 px.
            int bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);

            params.setMargins(0, 0, 0, bottomMargin);

            listingView.setLayoutParams(params);

            // percentageMap must hold an entry for every exposure in use, since the value is
            // unboxed with floatValue().
            listingExposureBar.setGreenPercentage(percentageMap.get(
                    listingType.getListingExposure()).floatValue());

            TextView listingTypeName = (TextView) listingView
                    .findViewById(R.id.syi_listing_type_title);

            listingTypeName.setText(listingType.getListingTypeName());

            TextView additionalInformation = (TextView) listingView
                    .findViewById(R.id.syi_listing_type_additional);

            listingView.setTag(listingType.getListingTypeId());

            Button button = (Button)listingView.findViewById(R.id.syi_listing_type_list_button);
            mListingContainer.addView(listingView);

            button.setOnClickListener(onListingSelected);
            listingView.setOnClickListener(onListingRowClicked);

            TextView listPrice = (TextView) listingView
                    .findViewById(R.id.syi_listing_type_list_price);
            TextView listRemainings = (TextView) listingView
                    .findViewById(R.id.syi_listing_type_list_remain);

            // NORMAL mode shows the formatted fee and hides the remaining count. Every other mode
            // does the reverse and shows the remaining package listings. The additional
            // information is set in both cases.
            if (listingType.getMode() == ListingType.ListingTypeMode.NORMAL) {
                listRemainings.setVisibility(View.GONE);
                listPrice.setVisibility(View.VISIBLE);
                listPrice.setText(CurrenciesService.format(
                        listingType.getListingFeeAmount(), listingType.getCurrencyId()));

                additionalInformation.setText(getAdditionalInformation(listingType));

            } else {
                listPrice.setVisibility(View.GONE);
                listRemainings.setVisibility(View.VISIBLE);
                listRemainings.setText(getString(R.string.syi_motors_listing_types_package,
                        listingType.getRemainingListings()));
                additionalInformation.setText(getAdditionalInformation(listingType));
            }

            // Only free-relist types get the notice text and the help icon.
            if (listingType.isFreeRelistAllowed()) {
                showFreeRelistText(listingView);
                showHelpIcon(listingView,listingType);
            }
        }
    }

    private void showHelpIcon(final ViewGroup view,
            final ListingType listingType) {
        ImageView helpIcon = (ImageView)view.findViewById(R.id.free_list_help_icon);
        helpIcon.setVisibility(View.VISIBLE);
        helpIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping again while the popover is shown hides it. Otherwise a new popover is
                // built with the relist disclosure for this type's duration.
                if (mPopoverView != null && mPopoverView.isShown()) {
                    mPopoverView.hide();
                } else {
                    mPopoverView = new PopoverView(getAbstractActivity());
                    mPopoverView.setText(Html.fromHtml(getString(
                            R.string.syi_free_relist_disclosure,
                            getListingTypeDuration(listingType))));
                    mPopoverView
                            .setPopoverClickListener(new PopoverView.PopoverViewClickListener() {

                                @Override
                                public void onPopoverViewDismissed(boolean expired) {
                                    // Dismissal removes the popover from the row it was added to.
                                    view.removeView(mPopoverView);
                                }
                            });
                    view.addView(mPopoverView);
                    // The left padding is a quarter of the row width and the top is 40dp; the
                    // right and bottom are 0. Example: an 800 px wide row gets 200 px on the left.
                    mPopoverView.setPadding((view.getWidth()) / 4,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    40, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    0, getResources().getDisplayMetrics()), 0);

                    mPopoverView.show();
                }
            }
        });
    }

    private void showFreeRelistText(View view) {
        view.findViewById(R.id.syi_free_relist_text).setVisibility(View.VISIBLE);

    }

    @Override
    protected int getListingTypeDuration(ListingType lt) {
        // Reads the classified entry of the type's duration days. The caller below checks
        // getDurationDays() for null before calling this.
        return lt.getDurationDays().getClassified();
    }

    @Override
    protected String getAdditionalInformation(ListingType listingType) {

        // Only PACKAGE mode gets the package text. A null or NORMAL mode falls back to the
        // duration text, which is empty without duration data.
        return listingType.getMode() != null
                && listingType.getMode() == ListingType.ListingTypeMode.PACKAGE ? getPackageAdditionalInformation(listingType)
                : listingType.getDurationDays() == null ? "" : getDuration(getListingTypeDuration(listingType));
    }

    /**
     * Text for PACKAGE-mode types, supplied by each subclass.
     */
    protected abstract String getPackageAdditionalInformation(ListingType listingType);
}
