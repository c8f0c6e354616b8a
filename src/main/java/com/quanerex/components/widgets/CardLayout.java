/*
 * Builds a vertical card with a title row, a separator line and a content container. The title row
 * holds a title, an optional subtitle under it, and a helper icon that stays hidden. Styled
 * attributes read in init set the title text and size, the subtitle, whether the separator shows,
 * the content orientation and the content padding. Children added with layout params, such as
 * those inflated from XML, are placed inside the content container and not on the card. The helper
 * icon becomes visible and clickable only once a listener is set.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

import org.apache.commons.lang3.StringUtils;

public class CardLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Receives taps on the helper icon.
     */
    public interface OnHelperClickListener {
        void onClick(View v);
    }

    private TextView mCardTitle;
    private TextView mCardSubtitle;
    private LinearLayout mCardContent;
    private LinearLayout mCardContainer;
    private ImageView mCardLineSeparator;
    private ImageView mHelperView;

    /**
     * Pixel padding put around the content container when the first child is added.
     */
    private int mContentPadding;
    private OnHelperClickListener mHelperListener;


    /**
     * Setting a listener is the only place the icon gets a click handler and becomes visible, so
     * onClick never runs without a listener.
     */
    public void setOnHelperListener(OnHelperClickListener listener) {
        mHelperListener = listener;
        mHelperView.setOnClickListener(this);
        mHelperView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        mHelperListener.onClick(v);
    }

    /**
     * Both constructors run init, so the card is always built from styled attributes.
     */
    public CardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * createContent must run before any child arrives through the two-argument addView, because
     * that override uses mCardContent. The card's own parts are added with the one-argument
     * addView, so they stay direct children of the card.
     */
    public void init(AttributeSet attrs) {
        setBackgroundResource(R.drawable.box_default_shape);
        setOrientation(VERTICAL);
        
        TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.CardLayout);

        // Uses a default of 10dp in pixels, for example 15 px at density 1.5.
        mContentPadding = (int) styled.getDimension(4, (int) (10 * getContext().getResources().getDisplayMetrics().density));

        createCardTitle(styled);
        createLineSeparator();
        createContent();
        // The title view must already exist, which is why createCardTitle runs first.
        mCardTitle.setText(styled.getString(1));
        showLineSeparator(styled.getBoolean(5, true));
        // TextView treats this size as scaled pixels, with 14 as the default.
        mCardTitle.setTextSize(styled.getInteger(3, 14));
        mCardContent.setOrientation(styled.getInt(0, LinearLayout.VERTICAL));
        // The array is recycled only after createCardTitle and the reads above have finished with
        // it.
        styled.recycle();
    }

    public void setTitle(String title) {
        mCardTitle.setText(title);
    }

    private void createCardTitle(TypedArray styled) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(HORIZONTAL);
        titleLayout.setLayoutParams(layoutParams);

        // 7dp in pixels, used for the helper padding and the title margins.
        int margin = (int) (7 * getContext().getResources().getDisplayMetrics().density);

        mHelperView = new ImageView(getContext());
        mHelperView.setId(R.id.card_layout_helper);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mHelperView.setPadding(margin, margin, margin, margin);
        mHelperView.setLayoutParams(layoutParams);
        mHelperView.setImageResource(R.drawable.quez);
        
        mCardTitle = new TextView(getContext());
        mCardTitle.setId(R.id.card_layout_title);
        mCardTitle.setTypeface(Typeface.DEFAULT_BOLD);

        // Weight 1 lets the title fill the spare width, which pushes the helper icon to the right
        // end of the row.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mCardTitle.setLayoutParams(layoutParams);

        // with a subtitle, title and subtitle are stacked in a vertical layout
        String mSubtitle = styled.getString(2);
        // Stays null when there is no subtitle, and then the title goes straight into the row.
        LinearLayout newTitleLayout = null;
        if (!StringUtils.isEmpty(mSubtitle)) {

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            newTitleLayout = new LinearLayout(getContext());
            newTitleLayout.setLayoutParams(layoutParams);
            newTitleLayout.setOrientation(VERTICAL);

            mCardSubtitle = new TextView(getContext());
            mCardSubtitle.setId(R.id.card_layout_subtitle);
            mCardSubtitle.setText(styled.getString(2));

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(margin, 0, margin, margin);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mCardSubtitle.setLayoutParams(layoutParams);

            newTitleLayout.addView(mCardTitle);
            newTitleLayout.addView(mCardSubtitle);
        }

        // Hidden until setOnHelperListener is called.
        mHelperView.setVisibility(GONE);
        
        if (newTitleLayout != null) {
            titleLayout.addView(newTitleLayout);
        } else {
            titleLayout.addView(mCardTitle);
        }
        titleLayout.addView(mHelperView);

        addView(titleLayout);
    }


    private void createLineSeparator() {
        mCardLineSeparator = new ImageView(getContext());
        mCardLineSeparator.setId(R.id.card_layout_line_separator);

        // The height is 2dp, but at density 0.75 or below it is fixed at 2 px. For example, 0.75
        // gives 1.5, which would be cut to 1.
        int lineHeight = (int) (2 * getContext().getResources().getDisplayMetrics().density);
        if (getContext().getResources().getDisplayMetrics().density <= 0.75f) {
            lineHeight = 2;
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        mCardLineSeparator.setLayoutParams(layoutParams);
        mCardLineSeparator.setImageResource(R.drawable.solid_line);
        addView(mCardLineSeparator);
    }
    
    private void createContent() {
        mCardContent = new LinearLayout(getContext());
        mCardContent.setId(R.id.card_layout_content);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mCardContent.setLayoutParams(layoutParams);
        mCardContent.setOrientation(VERTICAL);
        addView(mCardContent);
    }

    public void showLineSeparator(boolean show) {
        if (show) {
            mCardLineSeparator.setVisibility(View.VISIBLE);
        } else {
            mCardLineSeparator.setVisibility(View.GONE);
        }
    }

    public TextView getCardTitle() {
        return mCardTitle;
    }
    
    private LinearLayout getContent() {
        return mCardContent;
    }

    // children added with layout params (e.g. from XML) go into the card content
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // The first child sets the padding, and later calls see a non-zero bottom padding and skip
        // it. With a content padding of 0 the check passes every time and sets zero again.
        if (mCardContent.getPaddingBottom() == 0) {
            mCardContent.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);
        }
        mCardContent.addView(child, params);
    }
}
