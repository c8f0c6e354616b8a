/*
 * Sets up a ListView around an MLListAdapter. init must run before addItem or addItems, because it
 * creates the adapter those methods write to. Taps reach items through the item click listener,
 * which toggles expandable items and forwards a click to single items. Touch interception goes
 * through a gesture detector, so the list takes over only mostly vertical drags and leaves other
 * gestures to the rows.
 */
package com.quanerex.components.mllistview.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanerex.components.mllistview.view.MLBaseItem;
import com.quanerex.components.mllistview.view.MLExpandableItem;
import com.quanerex.components.mllistview.view.MLSingleItem;

import java.util.ArrayList;

public class MLListView extends ListView {

	private MLListAdapter mListAdapter;
	private GestureDetector mGestureDetector;

	public MLListView(Context context) {
		// This constructor creates no gesture detector, so onInterceptTouchEvent keeps the plain
		// ListView result.
		super(context);
	}

	public MLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			mGestureDetector = new GestureDetector(context, new YScrollDetector());
		}
	}

	public MLListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			mGestureDetector = new GestureDetector(context, new YScrollDetector());
		}
	}

	public void init() {
		mListAdapter = new MLListAdapter(getContext());
		// A transparent selector and a divider height of zero leave the row appearance to the item
		// views and their background levels.
		setSelector(android.R.color.transparent);
		setAdapter(mListAdapter);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setDividerHeight(0);

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position) instanceof MLExpandableItem) {
					// The refresh makes the adapter recount which items are GONE. It waits the
					// medium animation time only when toggleChilds returns true; otherwise it is
					// posted with no delay.
					int delay = 0;
					if (((MLExpandableItem) parent.getItemAtPosition(position)).toggleChilds()) {
						delay = getResources().getInteger(android.R.integer.config_mediumAnimTime);
					}

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListAdapter.notifyDataSetChanged();
						}
					}, delay);
				}
				// performClick runs the listener stored on the item's view, even though
				// MLSingleItem leaves that view unclickable.
				if (parent.getItemAtPosition(position) instanceof MLSingleItem) {
					((MLSingleItem) parent.getItemAtPosition(position)).getViewGroup().performClick();
				}
			}
		});

	}

	public void addItems(ArrayList<MLBaseItem> items) {
		for (MLBaseItem item : items) {
			mListAdapter.addItem(item);
		}
	}

	public void addItem(MLBaseItem item) {
		mListAdapter.addItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super still runs first so that ListView keeps tracking the touch, but its answer is
		// replaced whenever a detector exists.
		boolean response = super.onInterceptTouchEvent(ev);
		if (mGestureDetector != null) {
			// Intercept only mostly vertical scrolls
			response = mGestureDetector.onTouchEvent(ev);
		}
		return response;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY are the scroll since the previous event. A move of 3 px
			// across and 8 px down returns true, so the list intercepts; a 8 px across and 3 px
			// down move stays with the child.
			return(Math.abs(distanceY) > Math.abs(distanceX));
		}
	}

}
