/*
 * Sets up the detail screen for a motor vehicle listing. It supplies fixed page and bookmark
 * identifiers and overrides the price, pending-item, subtitle and button setup hooks of the parent
 * class. Each hook works on views found in the header, the footer or the activity layout. The
 * subtitle lines show kilometers, year and location, and the kilometer and year lines are hidden
 * when their value is missing.
 */
package com.quanerex.activities.vip;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.ItemUtils;

import org.springframework.util.StringUtils;

/**
 * The Class VIPMotorsActivity.
 */
public class VIPMotorsActivity extends VIPClassifiedAbstractActivity {

	@Override
	protected String getDejavuSourcePage() {
		return "VIP_CLA_MOT";
	}

	@Override
	protected void setUpPrice() {
		super.setUpPrice();
		TextView price = (TextView) mTableViewHeader
				.findViewById(R.id.vip_item_price);
		// A price is formatted only when there is both a currency id and a price. Otherwise a
		// motors-specific placeholder string is shown and the view is made visible explicitly.
		if (StringUtils.hasText(item.getCurrencyId())
				&& item.getPrice() != null) {

			price.setText(CurrenciesService.formatPrice(item));
		} else {
			price.setText(R.string.item_list_price_not_defined_motors);
			price.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setUpItemPending() {
		super.setUpItemPending();

		((TextView) findViewById(R.id.pending_subtitle))
				.setText(getString(R.string.syi_pending_vip_motors_text));
	}

	@Override
	protected void setUpSubtitles() {

		// Kilometers
		TextView kilometers = (TextView) mTableViewHeader
				.findViewById(R.id.vip_item_subtitle_line1);

		
		// The literal text "null" is treated the same as a missing value. A count of 45000 renders
		// as "45000 km", while null or "null" removes the line from the layout with GONE.
		if (item.getExtraInformation().getMotorsKms() != null 
				&& !item.getExtraInformation().getMotorsKms().equals("null")) {
			kilometers.setText(item.getExtraInformation().getMotorsKms() + " km");
		} else {
			kilometers.setVisibility(View.GONE);
		}

		// Year
		TextView year = (TextView) mTableViewHeader
				.findViewById(R.id.vip_item_subtitle_line2);
		// The year has only a null check. The text is the localized year label, a space, then the
		// year.
		if (item.getExtraInformation().getMotorsYear() != null) {
			year.setText(getApplicationContext().getString(
					R.string.vip_motors_year)
					+ " " + item.getExtraInformation().getMotorsYear());
		} else {
			year.setVisibility(View.GONE);
		}

		TextView location = (TextView) mTableViewHeader
				.findViewById(R.id.vip_item_subtitle_line3);
		location.setText(ItemUtils.locationforMotroItem(item));
		location.setOnClickListener(new OnLocationClickListener());
	}

	@Override
	protected void setUpButtons() {

		String text = getString(R.string.vip_contact_button_label);
		Button contactButton, contactButtonBottom;
		
		// When this boolean extra is true, both contact buttons are hidden. They are still
		// labeled, given listeners and registered below, so only their visibility changes.
		boolean fromListingTuCarro = getIntent().getBooleanExtra("FROM_LISTINGS_DETAIL_TUCARRO_INTENT", false);

		contactButton = (Button) mTableViewHeader
				.findViewById(R.id.vip_buy_contact_button);

		contactButtonBottom = (Button) mTableViewFooter
				.findViewById(R.id.vip_buy_contact_button_bottom);
		
		if(fromListingTuCarro){
			contactButton.setVisibility(View.GONE);
			contactButtonBottom.setVisibility(View.GONE);			
		}
		
		contactButton.setText(text);
		contactButton.setOnClickListener(new OnContextMenuItemClickListener());
		// Each button gets a click listener and is also registered for the activity's context
		// menu, for the header and footer copies alike.
		registerForContextMenu(contactButton);

		contactButtonBottom.setText(text);
		contactButtonBottom
				.setOnClickListener(new OnContextMenuItemClickListener());
		registerForContextMenu(contactButtonBottom);

	}

	@Override
	protected String getBookmarksVertical() {
		return "CLAMOT";
	}

}
