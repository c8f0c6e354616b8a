/*
 * Handles a tap on one value in a filter's choice dialog. The tapped value becomes the filter's
 * selection and, for the sort filter, also the search's sort selection. Each branch sends its own
 * screen hit, then the list is refreshed and the dialog closed.
 */
package com.quanerex.activities.filters;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.tracking.GAWrapper;

public class FilterValueItemClickListener implements DialogInterface.OnClickListener {
    private BaseAdapter mListAdapter;
    private SearchInformation mSearchInformation;
    private Filter mFilter;

    public FilterValueItemClickListener(BaseAdapter listAdapter, SearchInformation searchInformation, Filter filter) {
        this.mListAdapter = listAdapter;
        this.mSearchInformation = searchInformation;
        this.mFilter = filter;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int position) {
        // The position indexes the filter's value array directly, so the dialog must list its
        // items in getValues() order.
        FilterValue filterValue = this.mFilter.getValues()[position];
        if (this.mFilter.isSortFilter()) {
            GAWrapper.sendScreenHit("/LIST/REF/SORT", null);
            mSearchInformation.getSortInformation().setSelectedValue(filterValue);
        } else {
            GAWrapper.sendScreenHit("/LIST/REF/SELECTION", null);
        }
        this.mFilter.setSelectedValue(filterValue);
        this.mListAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
