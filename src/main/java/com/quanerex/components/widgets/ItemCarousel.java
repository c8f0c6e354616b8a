/*
 * Builds a vertical card with a white title bar above a horizontal item list 140dp tall, fed by a
 * carousel adapter. Only restoreAdapter stores the adapter that getAdapter returns; setAdapter
 * binds the list without storing it.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.vip.CarouselItemsListAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class ItemCarousel extends LinearLayout{
    private TextView mTitle;
    /**
     * Stays null until restoreAdapter runs. init binds this null value to the list, so the list
     * starts empty.
     */
    private CarouselItemsListAdapter mAdapter;
    private HListView mList;

    public ItemCarousel(Context context) {
        super(context);
        init();
    }

    public ItemCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void restoreAdapter(CarouselItemsListAdapter adapter) {
        mList.setAdapter(adapter);
        mAdapter = adapter;
    }

    public CarouselItemsListAdapter getAdapter() {
        return mAdapter;
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.mllv_background_item_middle);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Densities below 2 give a 1px padding. Otherwise the padding is the truncated density, so
        // 3.0 gives 3px and 2.625 gives 2px.
        if (density < 2) density = 1;
        int padding = (int) density;
        setPadding(padding, padding, padding, padding);

        setupTitle();

        setupHorizontalListView();
    }

    private void setupTitle() {
        FrameLayout mFrameLayout = new FrameLayout(getContext());

        mTitle = new TextView(getContext());
        // Size and color are set after the text appearance so that they override its values.
        mTitle.setTextAppearance(getContext(), R.style.textview_default);
        mTitle.setTextSize(14f);
        mTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        mTitle.setText(R.string.other_seller_items);
        // Sets a 5dp gap between the left icon and the title text.
        int drawablePadding = (int) (5 * getContext().getResources().getDisplayMetrics().density);
        mTitle.setCompoundDrawablePadding(drawablePadding);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.more_items_ico, 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The same 10dp value pads the white frame on every side and acts as the margin between
        // the frame and the list below.
        int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        params.setMargins(0,0,0,padding);
        mFrameLayout.setBackgroundResource(R.color.white);
        mFrameLayout.setPadding(padding, padding, padding, padding);
        mFrameLayout.setLayoutParams(params);
        mFrameLayout.addView(mTitle);

        addView(mFrameLayout);
    }

    public void setOnItemClickedListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    private void setupHorizontalListView() {
        mList = new HListView(getContext(), null);
        mList.setOverScrollMode(OVER_SCROLL_ALWAYS);
        mList.setAdapter(mAdapter);
        // Fixes the height at 140dp while the width wraps its content.
        int height = (int) (140 * getContext().getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        int bottomMargin = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        params.setMargins(0, 0, 0, bottomMargin);
        mList.setLayoutParams(params);
        // Single choice mode lets the list keep one item checked at a time.
        mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        addView(mList);
    }

    public void setAdapter(CarouselItemsListAdapter adapter) {
        mList.setAdapter(adapter);
    }
}
