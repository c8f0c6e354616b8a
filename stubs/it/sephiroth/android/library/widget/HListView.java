// Stand-in for the HListView widget library (it.sephiroth.android.library.widget), which no registry serves.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrollable list: the adapter's item views are laid out side by side in a row, rebuilt
 * whenever the adapter's data changes. A click on an item view goes to the OnItemClickListener, and in
 * CHOICE_MODE_SINGLE the clicked view is the only activated one.
 */
public class HListView extends AbsHListView {
    private final HorizontalScrollView mScroller;
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private int mCheckedPosition = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new HorizontalScrollView(context);
        mScroller.setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mScroller.addView(mRow, new FrameLayout.LayoutParams(-2, -1));
        addView(mScroller, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // The View constructor calls this before the scroller exists.
        if (mScroller != null) mScroller.setOverScrollMode(mode);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        mCheckedPosition = -1;
        populate();
    }

    /**
     * One of AbsListView.CHOICE_MODE_NONE or CHOICE_MODE_SINGLE.
     */
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    private void populate() {
        mRow.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View view = mAdapter.getView(i, null, mRow);
            view.setActivated(i == mCheckedPosition);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
                        mCheckedPosition = position;
                        for (int c = 0; c < mRow.getChildCount(); c++) mRow.getChildAt(c).setActivated(c == position);
                    }
                    performItemClick(view, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(view);
        }
    }
}
