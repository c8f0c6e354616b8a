package com.quanerex.components.atv;

import android.content.Context;

import com.quanerex.R;
import com.jalvero.atableview.view.ATableViewCell;

/**
 * A table cell that shows the register or login layout. It takes no style and has no views of its
 * own.
 */
public class RegisterLoginCell extends ATableViewCell {
	
	public RegisterLoginCell(String reuseIdentifier, Context context) {
		super(null, reuseIdentifier, context);
	}
	
	@Override
	protected int getLayout(ATableViewCellStyle style) {
		return R.layout.register_login_cell;
	}
	
}
