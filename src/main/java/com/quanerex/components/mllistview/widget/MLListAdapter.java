/*
 * Feeds the list with items whose views are built ahead of time, and leaves out any item whose
 * root view is GONE. getCount counts those hidden items and stores the flags in the hidden array.
 * getItem, getItemId and getView read that array to turn a visible position into an index in
 * mData, so they rely on getCount having run since the last visibility change. getView returns
 * each item's own view, and items of type 1 also get a background level from their visible
 * neighbours.
 */
package com.quanerex.components.mllistview.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanerex.components.mllistview.view.MLBaseItem;

import java.util.ArrayList;

public class MLListAdapter extends BaseAdapter {

	public static final int TYPE_EXPANDABLE = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_SINGLE = 2;
	public static final int TYPE_SEPARATOR = 3;
	public static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private ArrayList<MLBaseItem> mData = new ArrayList<MLBaseItem>();
	/**
	 * Keyed by index in mData, not by visible position, so lookups must use a real index. An index
	 * that was never added reads as 0, which is TYPE_EXPANDABLE.
	 */
	private SparseIntArray mPositionToType = new SparseIntArray();
	private boolean hidden[] = null;

	public MLListAdapter(Context context) {
		
	}

	public void addItem(final MLBaseItem item) {
		mData.add(item);
		mPositionToType.put(mData.size() - 1, item.getType());
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mPositionToType.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return MLListAdapter.TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		int hiddenCount = 0;
		// Rebuilt from scratch on every call so that it matches the current visibility of each
		// item's view.
		hidden = new boolean[mData.size()];
		for (int i=0; i < mData.size(); i++){
			if ( mData.get(i).getViewGroup() != null && mData.get(i).getViewGroup().getVisibility() == View.GONE){
				hidden[i] = true;
				hiddenCount++;
			} else {
				hidden[i] = false;
			}
		}		
		return mData.size() - hiddenCount;
	}

	// Maps a visible position to its index in mData, skipping hidden items
	private int getRealPosition(int position){
		// Worked example: with hidden = [F, T, F, T, F], position 2 has one hidden flag at or
		// before index 2, so diff becomes 1. Index 3 is hidden, so the loop takes one more step
		// and returns 4.
		int diff = 0;
		int hElements = getHiddenCountUpTo(position);
		for (int i=0; i<hElements; i++){
			diff++;
			if ( hidden[position+diff] ){
				i--;
			}
		}
		return position+diff;
	}
	
	private int getHiddenCountUpTo(int location) {
	    int count = 0;
	    // Counts hidden flags over raw indexes 0 through location inclusive, using the visible
	    // position as a first guess at the raw index.
	    for (int i=0; i<=location; i++){
	    	if ( hidden[i]){
	    		count++;
	    	}
	    }
	    return count;
	}
	
	@Override
	public MLBaseItem getItem(int position) {
		return mData.get(getRealPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getRealPosition(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		position = getRealPosition(position);
		
		// position is a real index here, which matches the keys of mPositionToType.
		int type = getItemViewType(position);

		switch (type) {

		case TYPE_EXPANDABLE:
			// Every case returns the item's prebuilt view, so convertView is never reused.
			convertView = mData.get(position).getViewGroup();
			break;
		case TYPE_ITEM:
			MLBaseItem item = mData.get(position);
			// Background level depends on whether the visible neighbours are non-separator items
			int prev = position - 1;
			// Skips hidden items in both directions, so only neighbours that are on screen count.
			while (prev >= 0 && hidden[prev]) {
				prev--;
			}
			int next = position + 1;
			while (next < mData.size() && hidden[next]) {
				next++;
			}
			// Levels: 0 when neither visible neighbour is a non-separator, 1 when only the next
			// one is, 2 when both are, and 3 when only the previous one is.
			if ( ( (prev >= 0) && (mData.get(prev).getType() != TYPE_SEPARATOR) ) ||
					( (next < mData.size()) && (mData.get(next).getType() != TYPE_SEPARATOR) ) ){
				
				if ( (prev >= 0 && mData.get(prev).getType() != TYPE_SEPARATOR) ){
					if ( (next < mData.size() && mData.get(next).getType() != TYPE_SEPARATOR) ){
						item.setLevel(2);
					} else {
						item.setLevel(3);
					}
				} else {
					item.setLevel(1);
				}
			} else {
				item.setLevel(0);
			}
			convertView = mData.get(position).getViewGroup();
			break;
		case TYPE_SINGLE:
			convertView = mData.get(position).getViewGroup();
			break;
		case TYPE_SEPARATOR:
			convertView = mData.get(position).getViewGroup();
			break;
		}
		
		return convertView;
	}

}
