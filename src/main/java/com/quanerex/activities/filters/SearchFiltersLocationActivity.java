/*
 * Lets the user pick location filter values from a list backed by the shared LocationFilterManager
 * singleton, and hands the manager's SearchInformation back to the caller when the apply item is
 * chosen. onCreate loads the incoming SearchInformation into the manager, and both the adapter and
 * the click listener read their rows from that same manager. Tapping a row toggles it and, if the
 * row wants subfilters and nothing is pending, starts a SearchItemsAsyncTask with this activity as
 * its callback. setSearchResult stores the new search, and loadSearchResults pushes it into the
 * manager. mCurrentRequestFilter marks the pending row until loadSearchResults or onSearchFailed
 * clears it.
 */
package com.quanerex.activities.filters;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.search.SearchItemsAsyncTask;
import com.quanerex.business.search.LocationFilterManager;
import com.quanerex.business.search.LocationFilterManager.LocationFilter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.tasks.shared.SearchItemsAsyncTaskInterface;

public class SearchFiltersLocationActivity extends AbstractActivity implements SearchItemsAsyncTaskInterface {

	private SearchInformation mSearchInformation;
	private ListView mListView;
	private BaseAdapter mListAdapter;
	/**
	 * Row whose subfilter request is in flight, or null when none is pending; getView shows the
	 * spinner on the row equal to it, and new requests start only while it is null.
	 */
	private LocationFilter mCurrentRequestFilter;
		
	private void setupListView() {
		mListView = (ListView) findViewById(R.id.search_filters_filter_values_listview);
		mListAdapter = new SearchFiltersLocationAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new SearchFiltersClickListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apply_only_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		
        switch (item.getItemId()) {
        	case R.id.apply_only_menu_ok:
				Intent intent = new Intent();
				// Built from the manager, which holds the toggled filters, rather than from
				// mSearchInformation; the extra key matches the one read in onCreate.
				SearchInformation info = LocationFilterManager.getInstance().getSearchInformation();				
				intent.putExtra("EXTRA_SEARCH_INFORMATION", info);
				setResult(RESULT_OK, intent);
				finish();
				consumed = true;
        		break;
        	default:
        		consumed = super.onOptionsItemSelected(item);
        		break;
        }
        return consumed;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filters_filter_values);
		setActionBarTitle(R.string.search_filters_location_title);
		setSideNavigationStatus(false);
		mSearchInformation = (SearchInformation) getIntent().getSerializableExtra("EXTRA_SEARCH_INFORMATION");
		// Must run before any row is drawn, because the adapter takes its count and items from the
		// manager rather than from mSearchInformation.
		LocationFilterManager.getInstance().update(mSearchInformation);
		setupListView();
	}	
	
	private class SearchFiltersLocationAdapter extends BaseAdapter {

		/**
		 * Passed to applyDimension as dp, not px: depth 2 gives 40 dp, which is 60 px at density
		 * 1.5.
		 */
		private static final int ASYNC_CHECKED_ROW_INDENT_MULTIPLIER_IN_PX = 20;
		private LocationFilterManager mFilterManager;
		
		public SearchFiltersLocationAdapter() {
			mFilterManager = LocationFilterManager.getInstance();
		}
		
		@Override
		public int getCount() {
			return mFilterManager.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mFilterManager.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocationFilter locationFilter = (LocationFilter) getItem(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.filters_async_checked_row, null);
				viewHolder = new ViewHolder();
				viewHolder.textview = (TextView) convertView.findViewById(R.id.filters_async_checked_row_name);
				viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.filters_async_checked_row_checkbox);
				viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.filters_async_checked_row_progressbar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//Set up the view there
			FilterValue filterValue = locationFilter.getFilterValue();
			viewHolder.textview.setText(filterValue.getName());
			// Clears any listener left on a recycled view, so setting this row's state does not
			// fire it.
			viewHolder.checkbox.setOnCheckedChangeListener(null);
			viewHolder.checkbox.setChecked(locationFilter.isSelected());
			
			// Reset first because a recycled view may still show the spinner of the row it last
			// displayed.
			viewHolder.progressbar.setVisibility(View.GONE);
			if((mCurrentRequestFilter != null) && (mCurrentRequestFilter.equals(locationFilter))){
				viewHolder.progressbar.setVisibility(View.VISIBLE);
			}
			
			//Set indent
			float indentInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, locationFilter.getDepth() * ASYNC_CHECKED_ROW_INDENT_MULTIPLIER_IN_PX, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.textview.getLayoutParams();
			// Always assigned, so depth 0 resets the margin of a recycled view that was indented;
			// the cast requires the text view to sit in a LinearLayout.
			layoutParams.leftMargin = Math.round(indentInPx);
			viewHolder.textview.setLayoutParams(layoutParams);
			
			return convertView;
		}
		
		private class ViewHolder {
			protected TextView textview;
			protected CheckBox checkbox;
			protected ProgressBar progressbar;
		}
	}	
	
	@SuppressWarnings("unchecked")
	private void requestMore() {		
		// Uses the manager's current search, so the request includes the selection just toggled.
		SearchInformation searchInformation = LocationFilterManager.getInstance().getSearchInformation();		
		new SearchItemsAsyncTask(this, searchInformation).execute(new Bundle[0]);
	}
	
	private class SearchFiltersClickListener implements AdapterView.OnItemClickListener {

		private LocationFilterManager mFilterManager;
		
		public SearchFiltersClickListener(){
			mFilterManager = LocationFilterManager.getInstance();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is used directly as the manager index, matching the adapter, which
			// reads the same manager.
			LocationFilter locationFilter = (LocationFilter) mFilterManager.getItem(position);
			
			//Toogle selection
			locationFilter.toogleSelection();
			
			//Check if we should execute a search to show more data
			if((locationFilter.shouldRequestSubfilters()) && (mCurrentRequestFilter == null)){
				mCurrentRequestFilter = locationFilter;
				requestMore();
			}						
			
			// Repaints so the checkbox and, if a request started, the spinner reflect the new
			// state.
			mListAdapter.notifyDataSetChanged();
		}		
	}

	@Override
	public void setSearchResult(SearchInformation searchInformation){
		// Only stores the result; the list stays unchanged until loadSearchResults feeds it to the
		// manager.
		mSearchInformation  = searchInformation;
	}

	@Override
	public void loadSearchResults() {
		LocationFilterManager.getInstance().update(mSearchInformation);
		// Clearing the marker hides the spinner on the repaint and lets the next subfilter tap
		// start a request.
		mCurrentRequestFilter = null;
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSearchFailed() {
		// The manager is left as it was and the toggled selection stays; only the pending marker
		// is cleared so later taps can request again.
		mCurrentRequestFilter = null;
		mListAdapter.notifyDataSetChanged();
	}
}
