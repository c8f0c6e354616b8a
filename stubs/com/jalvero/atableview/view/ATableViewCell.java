// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView.ATableViewCellAccessoryType;
import com.jalvero.atableview.uikit.UILabel;

/**
 * One row of an ATableView. A container holds the content view (image, text label and detail
 * label arranged by the cell style) and the accessory mark. Cells are recycled by reuse identifier.
 */
public class ATableViewCell extends FrameLayout {

    public enum ATableViewCellStyle { Default, Subtitle, Value1, Value2 }

    public enum ATableViewCellSelectionStyle { Blue, None }

    public enum ATableViewCellSeparatorStyle { None, SingleLine }

    private final String mReuseIdentifier;
    private View mContainerView;
    private View mContentView;
    private UILabel mTextLabel;
    private UILabel mDetailTextLabel;
    private ImageView mImageView;
    private final ATableViewCellAccessoryView mAccessoryView;

    /**
     * Builds the standard views for the style (null counts as Default). When getLayout gives a
     * layout, it is inflated into the content view instead, and its views whose resource names are
     * textLabel, detailTextLabel, imageView and containerView take the place of the standard ones.
     */
    public ATableViewCell(ATableViewCellStyle style, String reuseIdentifier, Context context) {
        super(context);
        mReuseIdentifier = reuseIdentifier;

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(dp(10), 0, dp(10), 0);
        container.setMinimumHeight(dp(44));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mAccessoryView = new ATableViewCellAccessoryView(context);
        container.addView(mAccessoryView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mContainerView = container;
        mContentView = content;

        mTextLabel = label(17, Color.BLACK);
        mDetailTextLabel = label(17, 0xFF8E8E93);
        mImageView = new ImageView(context);

        int layout = getLayout(style);
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, content, true);
            mTextLabel = (UILabel) find("textLabel", mTextLabel);
            mDetailTextLabel = (UILabel) find("detailTextLabel", mDetailTextLabel);
            mImageView = (ImageView) find("imageView", mImageView);
            mContainerView = find("containerView", mContainerView);
        } else if (style == ATableViewCellStyle.Subtitle) {
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            mDetailTextLabel.setTextSize(14);
            texts.addView(mTextLabel);
            texts.addView(mDetailTextLabel);
            content.addView(mImageView);
            content.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else if (style == ATableViewCellStyle.Value1) {
            mDetailTextLabel.setGravity(Gravity.RIGHT);
            content.addView(mImageView);
            content.addView(mTextLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            content.addView(mDetailTextLabel);
        } else if (style == ATableViewCellStyle.Value2) {
            mTextLabel.setTextSize(13);
            mTextLabel.setTextColor(0xFF52668A);
            mTextLabel.setGravity(Gravity.RIGHT);
            mDetailTextLabel.setTextSize(15);
            mDetailTextLabel.setTextColor(Color.BLACK);
            mDetailTextLabel.setPadding(dp(6), 0, 0, 0);
            content.addView(mTextLabel, new LinearLayout.LayoutParams(dp(80), LayoutParams.WRAP_CONTENT));
            content.addView(mDetailTextLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            content.addView(mImageView);
            content.addView(mTextLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectionStyle(ATableViewCellSelectionStyle.Blue);
    }

    /**
     * Layout resource for the style, or 0 (the default) to build the standard views in code.
     */
    protected int getLayout(ATableViewCellStyle style) {
        return 0;
    }

    private UILabel label(int textSize, int color) {
        UILabel label = new UILabel(getContext());
        label.setTextSize(textSize);
        label.setTextColor(color);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

    /**
     * The view of the inflated layout with that resource name, or the fallback when there is none.
     */
    private View find(String name, View fallback) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        return view != null ? view : fallback;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public String getReuseIdentifier() {
        return mReuseIdentifier;
    }

    public UILabel getTextLabel() {
        return mTextLabel;
    }

    public UILabel getDetailTextLabel() {
        return mDetailTextLabel;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getInternalContainerView() {
        return mContainerView;
    }

    public void setAccessoryType(ATableViewCellAccessoryType accessoryType) {
        mAccessoryView.setAccessoryType(accessoryType);
    }

    /**
     * Blue highlights the cell while it is pressed; None keeps it white.
     */
    public void setSelectionStyle(ATableViewCellSelectionStyle selectionStyle) {
        StateListDrawable background = new StateListDrawable();
        if (selectionStyle == ATableViewCellSelectionStyle.Blue) {
            background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF0B7BE5));
        }
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        setBackgroundDrawable(background);
    }
}
