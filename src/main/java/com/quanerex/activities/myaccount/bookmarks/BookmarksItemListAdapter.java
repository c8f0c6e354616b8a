/*
 * Extends the general item-list adapter with bookmark deletion: in trash mode 0, each row's trash
 * can reports its item to a listener. Removal helpers change the backing list directly, and
 * callers must call notifyDataSetChanged afterwards.
 */
package com.quanerex.activities.myaccount.bookmarks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quanerex.R;
import com.quanerex.adapters.ItemsListAdapter;
import com.quanerex.dto.item.Item;

public class BookmarksItemListAdapter extends ItemsListAdapter
{
	
	public interface OnBookmarkDeletePressListener {
        void onBookmarkDeletePressed(Item item);
    }

    private OnBookmarkDeletePressListener mListener;

	public OnBookmarkDeletePressListener getListener() {
		return mListener;
	}

	public void setListener(OnBookmarkDeletePressListener listener) {
		mListener = listener;
	}
	
	public BookmarksItemListAdapter(Context context) {
		super(context);
	}
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    	final View view = super.getView(position, convertView, parent);
    	
    	// trash mode 0: the trash can deletes the bookmark
    	if (trashMode == 0){
    		// The click handler is set on every bind because rows are recycled and the position
    		// changes.
    		view.findViewById(R.id.trash_can).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// With no listener attached, the tap does nothing.
    				if(mListener != null){
    					mListener.onBookmarkDeletePressed((Item) getItem(position));
    				}
    			}
    		});
    		view.findViewById(R.id.trash_can).setClickable(true);
    	}
    	
    	return view;
    }
    
    public void removeItem(String itemId){
    	for (int idx = 0; idx < listItems.size(); idx++){
			if (listItems.get(idx).getId().equals(itemId)){
				listItems.remove(idx);
				// Stepping back re-checks the element that moved into this index, so every
				// duplicate of the id is removed.
				idx--;
			}
		}
    }
    
    public void removeAll(){
    	// The view is not refreshed here; the caller notifies afterwards.
    	listItems.clear();
    }
   
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
}
