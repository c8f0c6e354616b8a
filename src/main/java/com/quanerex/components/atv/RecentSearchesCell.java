/*
 * A table cell for a recent search, with a fixed layout and a trash can icon that callers reach
 * through a getter.
 */
package com.quanerex.components.atv;

import android.content.Context;
import android.widget.ImageView;

import com.quanerex.R;
import com.jalvero.atableview.view.ATableViewCell;

public class RecentSearchesCell extends ATableViewCell {
	
	private ImageView mTrashCan;
	
	public RecentSearchesCell(String reuseIdentifier, Context context) {
		// No style is passed, since getLayout ignores it and always returns the same layout.
		super(null, reuseIdentifier, context);
		mTrashCan = (ImageView) findViewById(R.id.trash_can);
	}
	
	@Override
	protected int getLayout(ATableViewCellStyle style) {
		return R.layout.recent_searches_cell;
	}
	
	public ImageView getTrashCanImageView() {
		return mTrashCan;
	}

}
