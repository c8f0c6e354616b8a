/*
 * Holds a typed list of ListItem rows and answers BaseAdapter's count, item, id and view-type
 * queries from that list, leaving getView to subclasses since this class is abstract. Rows whose
 * isLoadingRow() is true report view type 1 and all others type 0, so the list view recycles the
 * two kinds of row separately. The constructor also inflates a loading-row view from the
 * loading_row layout.
 */
package com.quanerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.quanerex.R;
import com.quanerex.dto.generic.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class MLBaseAdapter<T extends ListItem> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected View loadingRow;
    protected List<T> listItems;

    public MLBaseAdapter(Context context) {
        this.context = context;
        listItems = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Must run after the inflater is set, because createLoadingRow inflates through it; a
        // subclass override of createLoadingRow runs here, before that subclass's own fields are
        // assigned.
        loadingRow = createLoadingRow();
    }

    public List<T> getListItems() {
        return listItems;
    }

    /**
     * Goes through add for each element, so a subclass override of add applies here, while the
     * List overload below appends directly and bypasses add.
     */
    public void addAll(T[] values) {
        for (T item : values) {
            add(item);
        }
    }

    public void addAll(List<T> values) {
        listItems.addAll(values);
    }

    public void add(T item) {
        listItems.add(item);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever rows are inserted or removed ahead
        // of a row.
        return position;
    }

    public void removeLastItem() {
        // An empty list is left unchanged instead of failing on remove(-1).
        if (listItems.size() >= 1) {
            listItems.remove(listItems.size() - 1);
        }
    }

    protected View createLoadingRow() {
        View v = inflater.inflate(R.layout.loading_row, null);
        v.setClickable(Boolean.FALSE);
        v.setOnClickListener(null);
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = listItems.get(position);
        return item.isLoadingRow() ? 1 : 0;
    }

}
