/*
 * Binds Item entries into list rows, one item per row, using the view-holder pattern. getView
 * reuses or inflates a row, createViewHolder caches its child views, and bindItem fills them with
 * picture, title, subtitle, price, location, dealer badge and trash-can visibility.
 * ItemsGridListAdapter subclasses it and overrides the holder, binding and row-building steps for
 * multi-column rows. Rows flagged as loading rows are served from the base adapter's shared
 * loadingRow view instead.
 */
package com.quanerex.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.components.widgets.MLImageView;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.generic.ListItem;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.ItemUtils;

import org.springframework.util.StringUtils;

public class ItemsListAdapter extends MLBaseAdapter<Item> {

	/**
	 * Trash-can modes set through setTrashMode. NO_MODE (the initial value) and HIDE_TRASH both
	 * hide the trash can in bindItem, while SHOW_TRASH shows it.
	 */
	private static final int NO_MODE = -1;
	public static final int SHOW_TRASH = 0;
	public static final int HIDE_TRASH = 1;
	protected int trashMode = NO_MODE;

	public ItemsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItem listItem = this.listItems.get(position);
		View view = null;

		// A loading row returns the shared view as it is, with no holder and no binding.
		if (listItem.isLoadingRow()) {
			view = this.loadingRow;
		} else {
			
			ViewHolder holder;
			if (convertView == null) {

				view = this.inflater.inflate(R.layout.item_row, null);

				// Create a ViewHolder that holds references to the children
				// views
				holder = this.createViewHolder(view);

				// Here we use the handy function setTag() to store our holder
				// directly
				// on the parent view.
				view.setTag(holder);
			} else {
				// A recycled row already carries the holder that createViewHolder stored in its
				// tag, so the child lookups are not repeated.
				view = convertView;
				// Now we can fetch the views without thinking about
				// performance
				// by simply getting the holder from the parent.
				holder = (ViewHolder) view.getTag();
			}

			// Simply use the stored views
			bindItem(holder, listItem);
		}

		return view;
	}

	protected static class ViewHolder {
		MLImageView image;
		TextView title;
		TextView price;
		ImageButton favoriteButton;
		ViewGroup holder;
		TextView subtitle;
		LinearLayout trashCan;
		LinearLayout priceLayout;
		TextView locationSubtitle;
		LinearLayout motorsLayout;
		TextView tvMotorDivisor;
		ImageView ivMotors;
	}

	/**
	 * Only views present in item_row are looked up here. favoriteButton, tvMotorDivisor and
	 * ivMotors stay null, and the grid adapter's override assigns them after calling this method.
	 * The holder is also stored as the view's tag.
	 */
	protected ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.holder = (ViewGroup) view.findViewById(R.id.holder);
		holder.image = (MLImageView) view.findViewById(R.id.row_item_image);
		holder.title = (TextView) view.findViewById(R.id.row_item_title);
		holder.price = (TextView) view.findViewById(R.id.row_item_price);
		holder.subtitle = (TextView) view.findViewById(R.id.row_item_subtitle);
		holder.trashCan = (LinearLayout) view.findViewById(R.id.trash_can);
		holder.priceLayout = (LinearLayout) view
				.findViewById(R.id.row_price_layout);
		holder.locationSubtitle = (TextView) view
				.findViewById(R.id.row_item_location_subtitle);
		holder.motorsLayout = (LinearLayout) view
				.findViewById(R.id.row_motors_icon);

		view.setTag(holder);

		return holder;
	}

	protected void bindItem(ViewHolder holder, ListItem listItem) {
		final Item item = (Item) listItem;
		// Set the image thumbnail.
		holder.image.loadImage(item.getThumbnail(), this.context);

		holder.title.setText(item.getTitle());

		holder.title.setMaxLines(3);

		// Subtitle
		String subtitle = null;

		subtitle = ItemUtils.subtitleForItem(item, this.context);

		// Only auction subtitles are parsed as HTML; any other buying mode, including null, shows
		// the text literally.
		if (item.getBuyingMode() != null
				&& item.getBuyingMode().equals(BuyingMode.AUCTION.toString())) {
			holder.subtitle.setText(Html.fromHtml(subtitle));
		} else {
			holder.subtitle.setText(subtitle);
		}

		int height = (int) this.context.getResources().getDisplayMetrics().density;

		RelativeLayout.LayoutParams priceLayoutParams = null;
		// When the subtitle is empty it is hidden and the price block is anchored below the title;
		// otherwise the price block sits below the subtitle. This leaves no blank gap under the
		// title.
		if (holder.subtitle.getText().length() == 0) {
			holder.subtitle.setVisibility(View.GONE);
			priceLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			priceLayoutParams.addRule(RelativeLayout.BELOW,
					holder.title.getId());
			holder.priceLayout.setLayoutParams(priceLayoutParams);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			priceLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			priceLayoutParams.addRule(RelativeLayout.BELOW,
					holder.subtitle.getId());
			holder.priceLayout.setLayoutParams(priceLayoutParams);
		}

		String priceText = "";
		// Spring's hasText treats null, empty and whitespace-only currency ids as missing. A price
		// is formatted only when both the currency id and the price exist. Otherwise motors items
		// get the motors placeholder, classified items get the generic one, and any other item
		// gets an empty price.
		if (StringUtils.hasText(item.getCurrencyId())
				&& (item.getPrice() != null)) {
			priceText = CurrenciesService.formatPrice(item);
		} else {
			if (ItemUtils.getVerticalType(item.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS) {
				priceText = this.context
						.getString(R.string.item_list_price_not_defined_motors);
			} else if (BuyingMode.CLASSIFIED.toString().equalsIgnoreCase(
					item.getBuyingMode())) {
				priceText = this.context
						.getString(R.string.item_list_price_not_defined);
			}
		}
		holder.price.setText(priceText);

		// Location Subtitle
		String locationSubtitle = ItemUtils.locationforMotroItem(item);
		holder.locationSubtitle.setText(locationSubtitle);

		if (item.getSeller() != null && item.getSeller().isCarDealer()) {
			holder.motorsLayout.setVisibility(View.VISIBLE);
		} else {
			holder.motorsLayout.setVisibility(View.GONE);
		}
		
		// Any trashMode value other than the three constants leaves the trash can's visibility as
		// the previous binding of a recycled row left it.
		switch (this.trashMode) {
		case NO_MODE:
			holder.trashCan.setVisibility(View.GONE);
			break;
		case SHOW_TRASH:
			holder.trashCan.setVisibility(View.VISIBLE);
			break;
		case HIDE_TRASH:
			holder.trashCan.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public int getTrashMode() {
		return this.trashMode;
	}

	public void setTrashMode(int mode) {
		this.trashMode = mode;
	}
}
