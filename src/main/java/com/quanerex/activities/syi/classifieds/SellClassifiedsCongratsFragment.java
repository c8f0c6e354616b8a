/*
 * Congratulations screen shown after a classifieds listing is published. It takes the listing
 * types from the sell flow listener and looks for a free one, which decides whether the
 * free-listing extras are requested. It also supplies the subtitle text and reports a tracking
 * path that depends on whether the listed item still needs payment.
 */
package com.quanerex.activities.syi.classifieds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanerex.R;
import com.quanerex.activities.syi.SellAbstractCongratsFragment;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.syi.ListingType;

public abstract class SellClassifiedsCongratsFragment extends
		SellAbstractCongratsFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = super.onCreateView(inflater, container,
				savedInstanceState);

		final ListingType freeListingType = getFreeListingType();
		// The free congrats view and duration text are requested only when a listing type is
		// free.
		if (freeListingType != null) {
			showFreeCongratsView(contentView);
			showDurationText(contentView);
		}

		return contentView;
	}

	private void hideButtons(final View contentView) {
		contentView.findViewById(R.id.list_other).setVisibility(View.GONE);
		contentView.findViewById(R.id.preview).setVisibility(View.GONE);
		contentView.findViewById(R.id.normal_subtitle).setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	private void showFreeCongratsView(final View contentView) {
	}

	@SuppressWarnings("unused")
	private void showDurationText(final View contentView) {
	}

	@Override
	protected String getSubtitleVerticalMessage() {
		return getString(R.string.syi_congrats_subtitle);
	}

	@Override
	protected void trackCongratsView() {
		// Payment-pending and payment-ok visits are tracked under separate paths, chosen by
		// Item.isPaymentRequiredItem on the listed item.
		if (Item.isPaymentRequiredItem(getListedItem())) {
			trackSYIView("/SELL/LIST/CONGRATS_PAGE/PAYMENT_PENDING/");
		} else {
			trackSYIView("/SELL/LIST/CONGRATS_PAGE/PAYMENT_OK/");
		}
	}

	/*
	 * Falls back to the listing types not available for credit when there
	 * are no regular listing types.
	 */
	public ListingType[] getListingTypes() {
		final ListingOptions listingOptions = mSellFlowListener
				.getListingOptions();
		return listingOptions.getListingTypes().length > 0 ? listingOptions
				.getListingTypes() : listingOptions
				.getListingTypesNotAvailableForCredit();
	}

	public ListingType getFreeListingType() {
		// The loop does not stop at the first match, so the last free type in array order wins.
		// For types [A free, B paid, C free] the result is C, and it is null when none is free.
		ListingType freeListingType = null;
		for (final ListingType listingType : getListingTypes()) {
			if (listingType.isFreeListing()) {
				freeListingType = listingType;
			}
		}
		return freeListingType;
	}

}
