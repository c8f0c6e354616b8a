/*
 * Table cell that picks its layout from the style it is built with: the Subtitle style gets the
 * subtitle layout and every other style the default one.
 */
package com.quanerex.components.atv.myaccount;

import android.content.Context;

import com.quanerex.R;
import com.jalvero.atableview.view.ATableViewCell;

public class AddressesCell extends ATableViewCell {
	
	@Override
	protected int getLayout(ATableViewCellStyle style) {
		return style.equals(ATableViewCellStyle.Subtitle) ? R.layout.addresses_cell_subtitle : R.layout.addresses_cell_default;
	}

	public AddressesCell(final ATableViewCellStyle style, final String reuseIdentifier, final Context ctx) {
		super(style, reuseIdentifier, ctx);
	}

}
