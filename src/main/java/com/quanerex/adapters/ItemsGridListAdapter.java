package com.quanerex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.api.bookmarks.BookmarksManager;
import com.quanerex.components.widgets.CustomScaleImageView;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.generic.ListItem;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.ItemUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ItemsGridListAdapter extends ItemsListAdapter {

	/** Number of columns in the current mode. */
	private int mNumColumns = 1;
	/** Padding of the columns in dips. */
	private static final int COLUMN_PADDING_IN_DP = 10;
	/** Calculated padding in pixels. */
	private int mPadding;
	/** Adapter callback activity. It is used this inteface in order to call from the adapter to the correct activity. */
	private ItemGridListAdapterCallback mActivity;
	
	/** Interface to be implemented by the activity in order to send the subclass adapter callback events. */
	public interface ItemGridListAdapterCallback {
		/**
		 * Pass through the abstract call to validate the token to the activity.
		 * 
		 * @param showActivity Indicates if the activity is to be shown after validating the token.
		 * @param requestCode Calling method request code.
		 * @return true if it is valid.
		 */
		public boolean validateToken(boolean showActivity, AbstractActivity.LoginRequestCode requestCode);
		
		/**
		 * Performs bookmark action on item passed by parameter.
		 * @param item Passed item.
		 */
		public void performBookmarkAction(Item item);
		
		/** Get application context. */
		public Context getApplicationContext();
		
		/**
		 * Method callback notification to the activity that the item has been clicked.
		 * @param position Clicked item position.
		 */
		public void onGridItemClick(int position);
	}
		
	/** List mode of the adapter. */
	private SearchInformation.ListMode mListMode;
	/** Bookmarking item instance. */
	private Item mBookmarkingItem;
	/** Bookmarking item button instance. */
	private ImageButton mBookmarkingItemButton;

	private static class RowHolder {
		ArrayList<ViewHolder> columnHolders = new ArrayList<ViewHolder>();
	}
	
	public ItemsGridListAdapter(ItemGridListAdapterCallback activity, SearchInformation.ListMode mode) {
		
		super(activity.getApplicationContext());
		
		this.mActivity = activity;
		
		// Converts dp to px, e.g. 10 dp at density 2.0 is 20 px.
		float padding = COLUMN_PADDING_IN_DP * context.getResources().getDisplayMetrics().density;
		mPadding = (int) padding;
		
		// Sets the mode and column count that getView and getCount rely on.
		reflowItems(mode);
	}

	@Override
	protected void bindItem(ViewHolder holder, ListItem listItem) {

		final Item item = (Item) listItem;
		
		String imageUrl = getImageThumbnail(item);
		holder.image.loadImage(imageUrl, this.context);
		// Set the favorite button
		holder.favoriteButton.setImageDrawable(getFavoriteButtonImage(item));

		// Set the data for the cell.
		holder.title.setText(item.getTitle());
		
		if (item.getSeller() != null && item.getSeller().isCarDealer()) {
			holder.tvMotorDivisor.setVisibility(View.VISIBLE);
			holder.ivMotors.setVisibility(View.VISIBLE);
		} else {
			holder.tvMotorDivisor.setVisibility(View.GONE);
			holder.ivMotors.setVisibility(View.GONE);
		}
		
		// Location subtitle
		if (holder.locationSubtitle != null) {
			String locationSubtitle = ItemUtils.locationforMotroItem(item);
			holder.locationSubtitle.setText(locationSubtitle);
		}

		// Subtitle
		String subtitle = null;
		if (holder.subtitle != null) {
			subtitle = ItemUtils.subtitleForItem(item, context);
			holder.subtitle.setText(subtitle);
		}

		String priceText = "";
		// A missing currency or price shows a placeholder, with motors checked before classified.
		// Any other mode shows an empty price.
		if (StringUtils.isEmpty(item.getCurrencyId()) || (item.getPrice() == null)) {
			if (ItemUtils.getVerticalType(item.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS) {
				priceText = context.getString(R.string.item_list_price_not_defined_motors);
			}
			else if (BuyingMode.CLASSIFIED.toString().equalsIgnoreCase(item.getBuyingMode())) {
				priceText = context.getString(R.string.item_list_price_not_defined);
			}
		} else {
			priceText = CurrenciesService.formatPrice(item);
		}

		holder.price.setText(priceText);
	}

	public int calculateNumberColumns() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;

		// Calculate width pixels to dips.
		int dpWidth = (int) (width / density);

		return calculateNumberColumns(dpWidth);
	}

	private int calculateNumberColumns(int dpWidth) {
		float gallery_min_column_width_in_dp = getGalleryMinColumnWidth();
		
		float denominator = gallery_min_column_width_in_dp;
		
		if (mListMode == SearchInformation.ListMode.GALLERY) {
			// Gallery columns are wider than mosaic columns.
			float galleryRatio = 1.5f;
			denominator *= galleryRatio;
		}
		
		// The denominator is a float, so this is float division rounded to nearest. E.g. with a
		// 160 dp minimum, 360 dp gives 360/160 = 2.25, so 2 mosaic columns, and 360/240 = 1.5, so
		// 2 gallery columns. A width under half the minimum rounds to 0, which becomes 1.
		int columns = Math.round(dpWidth / denominator);

		if (columns <= 1) {
			columns = 1;
		} else if (columns < 2) {
			columns = 2;
		}

		return columns;
	}

	private int getGalleryMinColumnWidth() {
		return context.getResources().getInteger(R.integer.gallery_min_column_width_in_dp);
	}

	/**
	 * Calculates the column width taking into account the side padding and inner padding needed.
	 * @param isSideItem Build the column that is at either side.
	 * @return The width of the column in pixels.
	 */
	private int calculateColumnWidth(boolean isSideItem) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				
		int sidePadding = 0;
		
		if (isSideItem) {
			sidePadding = mPadding / 2;
		}
		
		// This is to leave a bit of inner padding between columns.
		int innerPadding = (mNumColumns > 1) ? mPadding / mNumColumns : sidePadding;
		
		int columnWidth = screenWidth / mNumColumns;
		
		columnWidth += sidePadding - innerPadding;
		
		return columnWidth;
	}

	private int calculateImageSize(boolean isSideItem, int columnWidth) {
		int referenceDimension = 2;
		float density = context.getResources().getDisplayMetrics().density;
		int innerPadding = (int) (referenceDimension * density);
		
		int sidePadding = mPadding;

		// in case there is a unique column, padding is applied on both sides
		if (mNumColumns == 1) {
			sidePadding *= 2;
		}
		else {
			if(isSideItem) {
				// Compound assignment truncates back to int, e.g. 15 * 1.5 = 22.5 becomes 22.
				sidePadding *= 1.5;
			}
			else {
				sidePadding -= innerPadding/2;
			}
		}

		// E.g. density 2, mPadding 20, column 360: innerPadding is 4, a side item gets 360 - 30 -
		// 4 = 326 and a middle item 360 - 18 - 4 = 338. A single 720 column gives 720 - 40 - 4 =
		// 676.
		int imageSize = columnWidth - sidePadding - innerPadding;
		return imageSize;
	}

	private Drawable getFavoriteButtonImage(Item item) {
		
		int imageResId = R.drawable.bookmarks_gallery_off;
		
		BookmarksManager bm = BookmarksManager.getInstance();
		// Reflects the current state held by BookmarksManager.
		boolean bookmarked = bm.isItemBookmarked(item);
		if (bookmarked) {
			imageResId = R.drawable.bookmarks_gallery_on;
		}
		
		return context.getResources().getDrawable(imageResId);
	}

	public void reflowItems(SearchInformation.ListMode mode) {
		this.mListMode = mode;
		this.mNumColumns = calculateNumberColumns();
	}

	/**
	 * Updates the view with the new favorite image in the button.
	 */
	public void updateBookmarkingItemRow() {
		if (mBookmarkingItem != null && mBookmarkingItemButton != null) {
			mBookmarkingItemButton
					.setImageDrawable(getFavoriteButtonImage(mBookmarkingItem));
		}
		// The pending pair is cleared even when only one of them was set.
		mBookmarkingItemButton = null;
		mBookmarkingItem = null;
	}

	/**
	 * TODO Refactor this to be contained in the class in a more encapsulated way. Bookmarking item must be set on the actual clicking
	 * callback so it does not have to be accessed from anywhere else.
	 * 
	 * @return The item pending to be bookmarked, or null if there is none.
	 */
	public Item getBookmarkingItem() {
		return this.mBookmarkingItem;
	}

	/**
	 * Converts a position calculated with the number of columns for the screen height to the current number of columns.
	 * This is useful to update the listview position (using setSelection on the listview) when the number of columns has changed.
	 * 
	 * @param oldPosition Position based on the old number of columns.
	 * @return Position based on the current number of columns.
	 */
	public int convertItemPosition(int oldPosition) {
		int currentCols = calculateNumberColumns();

		float density = context.getResources().getDisplayMetrics().density;
		int dpHeight = (int) (context.getResources().getDisplayMetrics().heightPixels / density);
		// The column count for the screen height stands in for the count before rotation, so the
		// old width is taken to be the current height. E.g. row 5 at 3 old columns starts at item
		// 15, which is row 7.5 with 2 columns, rounded to 8.
		int oldCols = calculateNumberColumns(dpHeight);
		
		float newPosition = (float) (oldCols * oldPosition) / currentCols;
		return Math.round(newPosition);
	}

	/**
	 * Existing click listeners read mActivity through the adapter, so they also reach the new
	 * callback.
	 */
	public void refreshActivity(ItemGridListAdapterCallback activity) {
		this.mActivity = activity;
	}
	
	private String getImageThumbnail(Item item) {
		String thumb = item.getMosaicPicture();
		if (mListMode == SearchInformation.ListMode.GALLERY) {
			thumb = item.getGalleryPicture();
		}
		return thumb;
	}

	//
	// List adapter methods.
	//

	@Override
	public int getCount() {
		// Counts rows, not items: 7 items in 2 columns give 4 rows, the last with one hidden
		// column.
		return (int) Math.ceil(((float) this.listItems.size() / mNumColumns));
	}

	@Override
	protected ViewHolder createViewHolder(View view) {

		ViewHolder holder = super.createViewHolder(view);

		holder.favoriteButton = (ImageButton) view.findViewById(R.id.row_item_favorite_button);
		holder.subtitle = (TextView) view.findViewById(R.id.row_item_subtitle);
		holder.locationSubtitle = (TextView) view.findViewById(R.id.row_item_location_subtitle);
		holder.tvMotorDivisor = (TextView) view.findViewById(R.id.motors_icon_divisor);
		holder.ivMotors = (ImageView)view.findViewById(R.id.motors_icon);

		return holder;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewGroup rowView = (ViewGroup) convertView;

		if (rowView == null) {

			// A row is the linear layout that hold #numColumns columns.
			rowView = new LinearLayout(this.context);
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			// Create a new holder for the row
			RowHolder rowParent = new RowHolder();

			// Create each column.
			for (int i = 0; i < mNumColumns; i++) {
				// With one column, column 0 counts as a side item.
				boolean isSideItem = (i == 0) || (i == (mNumColumns - 1)) ? true : false;
				View newView;
				if (mListMode == SearchInformation.ListMode.GALLERY) {
					newView = inflater.inflate(R.layout.grid_item_row, null);
				} else {
					newView = inflater.inflate(R.layout.mosaic_item_row, null);
				}
				
				ViewHolder holder = this.createViewHolder(newView);
				// The holder index equals the column index; getView reads them back by i.
				rowParent.columnHolders.add(i, holder);
				
				// Image (to adjust size)
				int columnWidth = calculateColumnWidth(isSideItem);

				int imageSize = calculateImageSize(isSideItem, columnWidth);
				
				CustomScaleImageView imageView = (CustomScaleImageView) newView.findViewById(R.id.row_item_image);
				int imageHeight = imageSize;
				
				if (mListMode == SearchInformation.ListMode.GALLERY) {
					// Gallery images keep a 4:3 ratio.
					imageHeight = (int) ((float) imageSize / 1.33333333f);
				}
					
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageHeight);

				imageView.setLayoutParams(params);
				imageView.setCustomScaleType(CustomScaleImageView.CustomScaleType.FIT_HEIGHT_CROP_WIDTH);

				int leftPadding = (i == 0) ? mPadding : mPadding / 2;
				int rightPadding = (i == mNumColumns -1) ? mPadding : mPadding / 2;
				
				// The column view leaves out its own padding: mPadding at the row edges, half of
				// it between columns.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth - (leftPadding + rightPadding),
						LinearLayout.LayoutParams.MATCH_PARENT);
				newView.setLayoutParams(layoutParams);
				
				// Add the view to the row.
				rowView.addView(newView);
			}
			
			rowView.setTag(rowParent);
		}
		
		RowHolder rowParent = (RowHolder) rowView.getTag();
		
		ArrayList<ViewHolder> holders = rowParent.columnHolders;
		for (int i = 0; i < mNumColumns; i++) {

			ViewHolder holder = holders.get(i);
			// E.g. row 3 with 2 columns holds items 6 and 7.
			final int columnPosition = (position * mNumColumns) + i;
			
			// Set the item data in each column.
			if (columnPosition < this.listItems.size()) {
				
				View row = holder.holder;
				final Item item = (Item) this.getItem(columnPosition);
				
				bindItem(holder, item);
				row.setVisibility(View.VISIBLE);

				int defPadding = mPadding / 2;
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.getLayoutParams();
				int leftMargin 	= (i == 0) 					? mPadding : defPadding;
				int topMargin 	= mPadding;
				int rightMargin = (i == mNumColumns - 1) 	? mPadding : defPadding;
				// Only the last row gets a bottom margin; every row gets mPadding on top.
				int bottomMargin = (position == getCount() - 1) ? mPadding : 0;
				
				lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				row.setLayoutParams(lp);
				
				// Set the item to the favorite button.
				final ImageButton favoriteButton = holder.favoriteButton;
				// Listeners are set on every bind because holders are recycled and the captured
				// item changes.
				favoriteButton.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v){
						
						// With a valid token the icon shows the state after the action before
						// performBookmarkAction runs. Otherwise the item and its button are kept
						// for updateBookmarkingItemRow.
						if (mActivity.validateToken(true, AbstractActivity.LoginRequestCode.LOGIN_BOOKMARKS)) {
							
							// Show the state the item will have after the bookmark action.
							int imageResId = R.drawable.bookmarks_gallery_off;
							
							BookmarksManager bm = BookmarksManager.getInstance();
							boolean bookmarked = bm.isItemBookmarked(item);
							if (!bookmarked) {
								imageResId = R.drawable.bookmarks_gallery_on;
							}
							
							favoriteButton.setImageDrawable(context.getResources().getDrawable(
									imageResId));
							
							mActivity.performBookmarkAction(item);
							
						} else {
							mBookmarkingItem = item;
							mBookmarkingItemButton = favoriteButton;
						}
					}
				});

				// Set the click on the row.
				row.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = columnPosition;
						// For ListViews return view doesn't take into account header views so, in order to obtain an accurate value, the header count is treated. 
						position += (((ListView)parent).getHeaderViewsCount());
						ItemsGridListAdapter.this.mActivity.onGridItemClick(position);
					}
				});
				
			} else {
				// Hide the rows that aren't been used.
				holder.holder.setVisibility(View.GONE);
			}
		}

		return rowView;
	}
}
