/*
 * A table cell for one listing row, with a fixed layout whatever the style. The constructor looks
 * up the image, status, title, price and quantity views and the menu icon once and caches them.
 * The getters return these views so the caller can fill them for each listing.
 */
package com.quanerex.components.atv;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.components.widgets.MLImageView;
import com.jalvero.atableview.view.ATableViewCell;

public class ListingCell extends ATableViewCell {

    private MLImageView mImageView;
    /**
     * Looked up once in the constructor, so the layout must hold each of these ids.
     */
    private TextView mStatusLabel, mTitleLabel, mPriceLabel, mQuantityLabel;
    private ImageView mListingMenu;
    
    public ListingCell(String reuseIdentifier, Context context) {
        super(ATableViewCellStyle.Default, reuseIdentifier, context);
        mImageView = (MLImageView) findViewById(R.id.row_listing_item_image);
        mStatusLabel = (TextView) findViewById(R.id.row_listing_item_status);
        mTitleLabel = (TextView) findViewById(R.id.row_listing_item_title);
        mPriceLabel = (TextView) findViewById(R.id.row_listing_item_price);
        mQuantityLabel = (TextView) findViewById(R.id.row_listing_item_quantity);
        mListingMenu = (ImageView) findViewById(R.id.row_listing_menu);
    }

    /**
     * Overrides the base image view getter to return the row's own listing image.
     */
    @Override
    public MLImageView getImageView() {
        return mImageView;
    }
    
    public TextView getTitleLabel() {
        return mTitleLabel;
    }
    
    public TextView getPriceLabel() {
        return mPriceLabel;
    }
    
    public TextView getQuantityLabel() {
        return mQuantityLabel;
    }
    
    /**
     * The style is ignored. Every ListingCell uses the listing row layout, so the Default style
     * passed to super has no effect on it.
     */
    @Override
    protected int getLayout(ATableViewCellStyle style) {
        return R.layout.my_listings_item_row;
    }

    public TextView getStatusLabel() {
        return mStatusLabel;
    }
    
    /**
     * Returns the row's menu icon so the caller can attach its own click handling.
     */
    public ImageView getListingMenu(){
    	return mListingMenu;
    }
}
