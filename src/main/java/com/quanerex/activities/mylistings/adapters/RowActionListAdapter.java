package com.quanerex.activities.mylistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanerex.util.ListingUtils;

import java.util.List;

/**
 * Popup menu adapter of a listing's row actions. The items stay the action ids, which the click
 * listener reads back; each row shows the action's localized label.
 */
public class RowActionListAdapter extends ArrayAdapter<String> {

    /**
     * The layout must be a TextView, such as android.R.layout.simple_list_item_1.
     */
    public RowActionListAdapter(Context context, int resource, List<String> actionIds) {
        super(context, resource, actionIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String label = ListingUtils.getLabelFromAction(getItem(position));
        // An action without a label resource shows its id.
        row.setText(label.length() > 0 ? label : getItem(position));
        return row;
    }
}
