/*
 * A table cell that can show an error view under its content. The style chooses the layout in
 * getLayout: Value1 and Value2 share the value1 error layout and every other style uses the
 * default one. Value2 also gets rounded alert backgrounds and subtitle text. showError hides or
 * shows the error view and sets a matching top background on the cell's container.
 */
package com.quanerex.components.atv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quanerex.R;
import com.jalvero.atableview.uikit.UILabel;
import com.jalvero.atableview.view.ATableViewCell;

/**
 * Error Cell, a cell that can show an error view.
 */
@SuppressLint("ViewConstructor")
public class DefaultErrorCell extends ATableViewCell {

    /**
     * Kept so showError can choose backgrounds by style.
     */
    private ATableViewCellStyle mStyle;
    private View mErrorView;
    private UILabel mErrorLabel;

    public DefaultErrorCell(ATableViewCellStyle style, String reuseIdentifer,
            Context context) {
        super(style, reuseIdentifer, context);
        mStyle = style;
        // Views are looked up right after the super constructor, so the layout from getLayout must
        // hold errorView with errorLabel inside it.
        mErrorView = findViewById(R.id.errorView);
        mErrorLabel = (UILabel) mErrorView.findViewById(R.id.errorLabel);
        // Value2 uses the Value1 layout and is told apart only by these alert backgrounds and text
        // style.
        if (style == ATableViewCellStyle.Value2) {
            mErrorView.setBackgroundResource(R.drawable.alert_cell_bottom_rounded);
            mErrorLabel.setTextAppearance(getContext(), R.style.Widget_ATableViewCell_DetailTextLabel_Subtitle);
        }
    }

    @Override
    protected int getLayout(ATableViewCellStyle style) {

        int layoutResId = R.layout.error_cell_default;

        if (style == ATableViewCellStyle.Value1 || style == ATableViewCellStyle.Value2) {
            layoutResId = R.layout.error_cell_value1;
        }

        return layoutResId;
    }

    /**
     * The error label.
     */
    public UILabel getErrorLabel() {
        return mErrorLabel;
    }

    /**
     * Change the visibility state of the error.
     */
    public void showError(boolean error) {
        // GONE, not INVISIBLE, so a hidden error takes no space.
        mErrorView.setVisibility(error ? View.VISIBLE : View.GONE);

        Drawable d = null;
        // Showing sets a top background on the container to join the error view below. Hiding sets
        // null, which drops any background set on the container before.
        if (mStyle == ATableViewCellStyle.Value2) {
            d = error ? getResources().getDrawable(R.drawable.alert_cell_top)
                    : null;
            getInternalContainerView().setBackgroundDrawable(d);
        } else {
            d = error ? getResources().getDrawable(R.drawable.error_cell_top)
                    : null;
            getInternalContainerView().setBackgroundDrawable(d);
        }
    }
}
