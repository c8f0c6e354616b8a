/*
 * Shows the user's bookmarked items in a paged list with an edit mode for deleting them. A fresh
 * start fires a bookmark-id request; after a configuration change the retained adapter is reused
 * instead. Pages of detailed bookmarks are fetched by offset and limit from mSearchInformation,
 * filtered by listing source or motors vertical, enriched, and appended to the adapter, while a
 * reload refetches everything loaded so far and replaces the adapter's contents. In edit mode the
 * adapter's trash cans call onBookmarkDeletePressed, and the delete request reports back through
 * onRemoveBookmarkSuccess or onRemoveBookmarkFailure. Paging state and edit mode survive
 * recreation through the saved-instance Bundle.
 */
package com.quanerex.activities.myaccount.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractListActivity2;
import com.quanerex.activities.AbstractPaginableListActivity;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.adapters.ItemsListAdapter;
import com.quanerex.api.bookmarks.BookmarksManager;
import com.quanerex.api.bookmarks.BookmarksRequests;
import com.quanerex.api.bookmarks.BookmarksServiceInterface;
import com.quanerex.api.bookmarks.DeleteBookmarksRequestListener;
import com.quanerex.api.bookmarks.GetBookmarksIdsRequestListener;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.item.Item;
import com.quanerex.util.ItemUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class BookmarksActivity extends AbstractPaginableListActivity 
							   implements BookmarksItemListAdapter.OnBookmarkDeletePressListener,
										  BookmarksServiceInterface {
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SEARCH_INFORMATION = "SEARCH_INFORMATION";
	private static final String EDIT_MODE = "EDIT_MODE";
	
	/**
	 * Typed handle on the bookmarks adapter, created lazily in getListAdapter or taken from a
	 * retained ConfigurationHolder.
	 */
	private BookmarksItemListAdapter mBookmarksItemListAdapter;
	/**
	 * True while trash cans are active; it also drives which of the apply and edit menu items are
	 * visible.
	 */
	private boolean editMode = false;
	
	/**
	 * Holds the paging offset, limit and total plus the latest results, and is replaced wholesale
	 * by each successful detailed response.
	 */
	private SearchInformation mSearchInformation;
	
	/* LIFECYCLE */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Non-null only when the activity is being recreated after a configuration change.
		final ConfigurationHolder config = (ConfigurationHolder) getLastCustomNonConfigurationInstance();
		
		if (savedInstanceState != null){
			editMode = savedInstanceState.getBoolean(EDIT_MODE);
			this.mSearchInformation = (SearchInformation) savedInstanceState.getSerializable(SEARCH_INFORMATION);
		}
		
		if (config != null) { 
			mBookmarksItemListAdapter = (BookmarksItemListAdapter) config.mListAdapter;
			// The retained adapter still points at the previous activity instance, so its delete
			// listener must be rebound to this one.
			mBookmarksItemListAdapter.setListener(this);
		}else{
			//REQUEST ALL BOOKMARK IDS
			final BookmarksRequests.GetBookmarksIdsRequest req = new BookmarksRequests.GetBookmarksIdsRequest();
			// Only a fresh start asks for bookmark ids; a retained adapter already holds its
			// items.
			getSpiceManager().execute(req, new GetBookmarksIdsRequestListener());
		}

		// Runs after the adapter assignment above, so getListAdapter returns the retained adapter
		// instead of building an empty one whenever it is called.
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.bookmarks_title);
		final int backgroundResId = android.R.color.white;
		((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getResources().getColor(backgroundResId));
		
		// After a restore, the footer is dropped again if the saved paging shows every page is
		// loaded.
		if (savedInstanceState != null && shouldRemoveFooterView()) {
            removeFooterView();
        }
		
		// Re-entering edit mode restores the trash-can mode and the menu state, which do not
		// survive recreation by themselves.
		if (editMode){
			enableEdit();
		}
		
	}
	
	/**
	 * Advances the offset by the last requested page only when items are already shown, so the first request
	 * starts at the stored offset. Example: limit 20, offset 0, with 20 items shown, gives offset
	 * 20.
	 */
	private SearchInformation getSearchInformation() {
		if (mSearchInformation == null) {
			mSearchInformation = new SearchInformation();
		}
		final int limit = getScreenFitPagingLimit();
		final Paging paging = mSearchInformation.getPaging();
		
		final int count = mListAdapter.getCount();
		if (count > 0) {
			paging.setOffset(paging.getOffset() + paging.getLimit());
		}
		// The limit is replaced only after the offset has moved by the old limit, so a screen-size
		// change affects the next page, not the step just taken. Example: old limit 20, offset 0,
		// items shown, new limit 15 gives offset 20 and limit 15.
		paging.setLimit(limit);
		return mSearchInformation;
	}
  	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void refreshAdapterReference() {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookmarks_menu, menu);
		final MenuItem applyItem = menu.findItem(R.id.bookmarks_apply);
		final MenuItem editItem = menu.findItem(R.id.bookmarks_edit);
		
		// In edit mode apply replaces edit in the menu.
		if (editMode){
			applyItem.setVisible(true);
			editItem.setVisible(false);
		}
		
		// An empty list hides both actions, even in edit mode, since there is nothing to edit.
		if (mBookmarksItemListAdapter.getCount() == 0){
			applyItem.setVisible(false);
			editItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.bookmarks_reload :
			reloadInfo();
			break;
		case R.id.bookmarks_apply :
			if (editMode){
				disableEdit();
			}else{
				// Unhandled when not editing, so the selection is reported as not consumed.
				handled = false;
			}
			break;
		case R.id.bookmarks_edit :
			// Edit mode is entered only once and only when there are items to delete.
			if (!editMode && mBookmarksItemListAdapter.getCount() != 0){
				enableEdit();
			}else{
				handled = false;
			}
			break;
		default :
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void reloadInfo(){
		setViewStatus(ViewStatus.FIRST_RUN);
        // One request from offset 0 refetches everything paged in so far, with a floor of 10
        // items. Example: offset 20 and limit 20 ask for 40; offset 0 and limit 5 ask for 10.
        int limit = mSearchInformation.getPaging().getOffset() +  mSearchInformation.getPaging().getLimit();
        if(limit<10) limit=10;
        BookmarksRequests.DetailedBookmarksRequest req = new BookmarksRequests.DetailedBookmarksRequest(0,limit);
		final ReloadDetailedBookmarksRequestListener detailedBookmarksListener = new ReloadDetailedBookmarksRequestListener();
		getSpiceManager().execute(req, detailedBookmarksListener);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so an item marked for deletion elsewhere leaves the list
		// before the screen resumes.
		reviewLastDeleted();
		super.onResume();
	}
	
	
    /* SAVE/RESTORE INSTANCE */
	
	private class ConfigurationHolder extends AbstractListActivity2.ListConfigurationHolder {
        public ConfigurationHolder(final BookmarksActivity activity) {
            super(activity);
        }
    }
	
	@Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The holder is handed to the next instance's onCreate through
        // getLastCustomNonConfigurationInstance, carrying the adapter across the configuration
        // change.
        final ConfigurationHolder config = new ConfigurationHolder(this);
        return config;
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the whole SearchInformation lets onCreate resume paging from the same offset and
        // limit.
        outState.putSerializable(SEARCH_INFORMATION, mSearchInformation);
        outState.putBoolean(EDIT_MODE, editMode);
    }


    /* ABSTRACT LIST ACTIVITY */
    
    @Override
    protected View getZeroResultsView() {
		// Inflated with no parent; the caller decides where it is attached.
		final ViewGroup zeroResultsLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.zrp_template, null, false);
		final TextView messageTv = (TextView) zeroResultsLayout.findViewById(R.id.zrp_template_message);
		messageTv.setText(R.string.bookmarks_items_empty_list);
		return zeroResultsLayout;
	}
    
    @Override
    protected BaseAdapter getListAdapter() {
        // Created only once; later calls, including after a retained-adapter restore, reuse the
        // instance.
        if (mBookmarksItemListAdapter == null) {
        	mBookmarksItemListAdapter = new BookmarksItemListAdapter(getApplicationContext());
        }
    	// Rebound on every call so delete presses always reach the current activity.
    	mBookmarksItemListAdapter.setListener(this);
        return mBookmarksItemListAdapter;
    }

    /* ABSTRACT PAGINABLE LIST ACTIVITY  */
    
    @Override
    protected boolean shouldRequestMore() {
        final Paging paging = mSearchInformation.getPaging();
        // More pages remain while the end of the last request is below the total. Example: offset
        // 20, limit 20, total 50 gives 40 < 50, so more is requested.
        final int count = paging.getOffset() + paging.getLimit();
        return (count < paging.getTotal());
    }
    
    @Override
    protected void requestMore(final boolean auto) {
        // An automatic call, such as the error retry, keeps the current paging so the same page is
        // fetched again instead of advancing.
        if (!auto) {
            mSearchInformation = getSearchInformation();
        }

        // An empty adapter shows the first-run state, while a non-empty one keeps the current
        // results visible during loading.
        final int count = mListAdapter.getCount();
        if (count > 0) {
            setViewStatus(ViewStatus.SHOW_RESULTS);
        } else {
            setViewStatus(ViewStatus.FIRST_RUN);
        }
        BookmarksRequests.DetailedBookmarksRequest req = new BookmarksRequests.DetailedBookmarksRequest (mSearchInformation.getPaging().getOffset(),mSearchInformation.getPaging().getLimit());
        getSpiceManager().execute(req, new DetailedBookmarksRequestListener());
    }
    
    @Override
    protected boolean shouldRemoveFooterView() {
        boolean removeFooter = true;
        final Paging paging = mSearchInformation.getPaging();
        // With no paging there is nothing left to load, so the footer goes.
        if (paging != null) {
            final int count = paging.getOffset() + paging.getLimit();
            removeFooter = (count >= paging.getTotal());
        }
        return removeFooter;
    }
    
    @Override
    protected Runnable getErrorCallback() {
        // Retries with auto set to true, so getSearchInformation is skipped and the failed page is
        // requested again rather than the next one.
        return new Runnable() {
            public void run() {
                removeErrorView();
                BookmarksActivity.this.setViewStatus(ViewStatus.FIRST_RUN);
                requestMore(true);
            }
        };
    }
    
    
    /* ONCLICK LISTENERS */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		
		final Item item = (Item) mListAdapter.getItem(position);
        // Taps are ignored in edit mode, and a null item yields no navigation.
        if( item != null && !editMode ){
	        final Intent intent = new Intent(getApplicationContext(), VIPAbstractActivity.getVIPActivity(item));
	        intent.setAction("ACTION_VIEW_ITEM");
			intent.putExtra("EXTRA_ITEM", item);
			intent.putExtra("FROM_BOOKMARKS_INTENT", true);
			startActivity(intent);
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		//NO LONG CLICK BEHAVIOR
		return true;
	}
	
	/* EDIT BEHAVIOR + DELETE ITEM */
	
	private void enableEdit(){
		Log.i(BookmarksActivity.class.getSimpleName(), "Enabling Edit");
		
		editMode = true;
		// Forces onCreateOptionsMenu to run again so the apply item replaces edit.
		invalidateOptionsMenu();
		// trash mode 0: items show a clickable trash can
		mBookmarksItemListAdapter.setTrashMode(0);
		mListAdapter.notifyDataSetChanged();
	}
	
	private void disableEdit(){
		editMode = false;
		invalidateOptionsMenu();
		// Any mode other than 0 leaves the trash can unwired in the adapter's getView.
		mBookmarksItemListAdapter.setTrashMode(1);
		mListAdapter.notifyDataSetChanged();
	}
	
	private void removeItem(final String itemId){
		// The adapter drops every entry with this id, and the list is redrawn at once.
		mBookmarksItemListAdapter.removeItem(itemId);
		mBookmarksItemListAdapter.notifyDataSetChanged();
		
		// Removing the last bookmark switches to the empty view and leaves edit mode, which also
		// hides both menu actions.
		if (mBookmarksItemListAdapter.getCount() == 0){
			final Paging paging = mSearchInformation.getPaging();
			Log.i(BookmarksActivity.class.getSimpleName(), "Paging getTotal: "+paging.getTotal());
			setViewStatus(ViewStatus.NO_RESULTS);
			disableEdit();
		}
	}
	
	private void reviewLastDeleted(){
		// An item is removed only when the list already has items; on an empty list any marked id
		// is not looked up.
		if (mBookmarksItemListAdapter.getCount() > 0){
			String itemId = BookmarksManager.getInstance().getItemMarkedForDeletion();
			if (itemId != null){
				Log.i(BookmarksActivity.class.getSimpleName(), "Removing "+itemId );
				removeItem(itemId);
			}
		}
	}

	@Override
	public void onBookmarkDeletePressed(final Item item) {
		// The progress overlay is hidden again in both onRemoveBookmarkSuccess and
		// onRemoveBookmarkFailure.
		showProgressBarFadingContent();
		Log.i(BookmarksActivity.class.getSimpleName(), "Delete pressed item: "+item.getId() );
		
		final BookmarksRequests.DeleteBookmarksRequest req = new BookmarksRequests.DeleteBookmarksRequest(item.getId());
		// The cache key is built from the item id, so each item's delete gets its own request key.
		getSpiceManager().execute(req, "DELETE_"+item.getId(), -1L, new DeleteBookmarksRequestListener(this));
	}

	/**
	 * Required by BookmarksServiceInterface; adding bookmarks never starts from this screen.
	 */
	@Override
	public void onAddBookmarkSuccess(){
		//NOT NEEDED
	}
	
	@Override
	public void onAddBookmarkFailure(){
		//NOT NEEDED
	}
	
	@Override
	public void onRemoveBookmarkSuccess(String itemId) {
		Log.i(BookmarksActivity.class.getSimpleName(), "Delete Bookmark Success item: "+itemId );
		// The row leaves the list only after the server confirms the delete.
		hideProgressBarFadingContent();
		removeItem(itemId);
	}

	@Override
	public void onRemoveBookmarkFailure() {
		Log.i(BookmarksActivity.class.getSimpleName(), "Request failed" );
		// On failure the list stays unchanged, so the bookmark remains visible.
		hideProgressBarFadingContent();
	}
 
	/* REQUEST LISTENERS */
	public final class ReloadDetailedBookmarksRequestListener implements RequestListener<SearchInformation> {
        
        @Override
        public void onRequestFailure(final SpiceException exception) {
            // With no results yet, a full-screen error is shown; with items already shown they
            // stay visible in an offline state; an empty array leaves the status as it is.
            final Item[] results = BookmarksActivity.this.mSearchInformation.getResults();
            if (results == null) {
                setViewStatus(ViewStatus.FIRST_RUN_NO_CONNECTION);
                showFullscreenError(R.string.search_error, true);
            } else if (results.length > 0) {
                setViewStatus(ViewStatus.SHOW_RESULTS_NO_CONNECTION);
            }
        }
        
        @Override
        public void onRequestSuccess(final SearchInformation searchInformation) {
            // Stored before the footer check, because shouldRemoveFooterView reads the new total
            // from mSearchInformation.
            BookmarksActivity.this.mSearchInformation = searchInformation;
            if (shouldRemoveFooterView()) {
            	Log.i(BookmarksActivity.class.getSimpleName(), "Remove footer view");
                removeFooterView();
            }
          	Item[] results = searchInformation.getResults();
        	String source = getResources().getString(R.string.source);
        	// Filtering can shrink the page, even down to empty, and turns a null array into an
        	// empty one.
        	results = filterBookmarks(results,source);
        	completeExtraInformation(results);
        	// The filtered array is written back, so getResults matches what the adapter shows.
        	searchInformation.setResults(results);
            final BookmarksItemListAdapter adapter = BookmarksActivity.this.mBookmarksItemListAdapter;
            // A reload replaces the adapter's contents instead of appending, so items are not
            // duplicated.
            adapter.removeAll();
            final boolean hasResults = results != null && results.length > 0;
            if (hasResults) {
                adapter.addAll(results);
            }
            adapter.notifyDataSetChanged();
            setViewStatus(hasResults ? ViewStatus.SHOW_RESULTS : ViewStatus.NO_RESULTS);
            // Re-evaluates menu visibility, which depends on whether the adapter now has items.
            invalidateOptionsMenu();
        }
        
    }
	
	public final class DetailedBookmarksRequestListener implements RequestListener<SearchInformation> {
        
        @Override
        public void onRequestFailure(final SpiceException exception) {
            final Item[] results = BookmarksActivity.this.mSearchInformation.getResults();
            if (results == null) {
                setViewStatus(ViewStatus.FIRST_RUN_NO_CONNECTION);
                showFullscreenError(R.string.search_error, true);
            } else if (results.length > 0) {
                setViewStatus(ViewStatus.SHOW_RESULTS_NO_CONNECTION);
            }
        }
        
        @Override
        public void onRequestSuccess(final SearchInformation searchInformation) {
            BookmarksActivity.this.mSearchInformation = searchInformation;
            if (shouldRemoveFooterView()) {
            	Log.i(BookmarksActivity.class.getSimpleName(), "Remove footer view");
                removeFooterView();
            }
          	Item[] results = searchInformation.getResults();
        	String source = getResources().getString(R.string.source);
        	results = filterBookmarks(results,source);
        	completeExtraInformation(results);
        	searchInformation.setResults(results);
            // A page is appended to what is already shown rather than replacing it.
            if (results != null && results.length > 0) {
                final ItemsListAdapter adapter = BookmarksActivity.this.mBookmarksItemListAdapter;
    			adapter.addAll(results);
                adapter.notifyDataSetChanged();
                setViewStatus(ViewStatus.SHOW_RESULTS);
            } else if (BookmarksActivity.this.mBookmarksItemListAdapter.getCount() == 0) {
                setViewStatus(ViewStatus.NO_RESULTS);
            }
            invalidateOptionsMenu();
        }
        
    }
	
	/* UTILS */
	private Item[] filterBookmarks(Item[] results, String source) {
		final ArrayList<Item> filteredResults = new ArrayList<Item>();
		// Null input gives an empty array, so callers never receive null.
		if (results == null) {
			return new Item[0];
		}
		for(Item item : results){
			String _source = item.getListingSource();
			// When source search is on, only items whose listing source equals the app's source
			// string are kept; a null source is dropped.
			if (ApplicationController.getInstance().useSourceInSearch() && _source != null && _source.equals(source)){
				filteredResults.add(item);
			}else if(!ApplicationController.getInstance().useSourceInSearch() && ItemUtils.getVerticalType(item.getVertical()).equals(ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS)){
				filteredResults.add(item);
			}
		}
		// The surviving items keep the order they had in the response.
		results = filteredResults.toArray(new Item[filteredResults.size()]);
		return results;
	}
	
    private void completeExtraInformation(Item[] results) {
    	// The array is never null here, because filterBookmarks returns an empty array for null
    	// input.
    	for(Item item : results){
    		ItemUtils.completeExtraInformationForItem(item);
    	}
	}

}
