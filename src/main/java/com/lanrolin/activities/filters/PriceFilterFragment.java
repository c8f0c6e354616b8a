/*
 * Shows a Filter's values as a tappable list titled with the filter's name. newInstance stores the
 * name and the whole Filter in the arguments, and onCreateDialog rebuilds the Filter through
 * initComponents and wraps it in a PriceFilterListAdapter. A tap reports the row's position to the
 * caller's listener; there are no buttons, so the listener is the only way a pick comes back.
 */
package com.lanrolin.activities.filters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.activities.filters.adapters.PriceFilterListAdapter;
import com.quanerex.dto.generic.Filter;

/**
 * Dialog to show the correspondent price options.
 */

public class PriceFilterFragment extends AbstractDialogFragment {
    private Filter mFilter;
    private BaseAdapter mListAdapter;
    private String mTitle;
    private DialogInterface.OnClickListener mOnClickListener;

    public static PriceFilterFragment newInstance(Filter filter) {
        final PriceFilterFragment frag = new PriceFilterFragment();
        Bundle args = new Bundle();
        args.putString("title", filter.getName());
        args.putSerializable("items", filter);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Read when the dialog is built, so it must be set before the dialog is shown.
     */
    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initComponents();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle);
        builder.setAdapter(mListAdapter, mOnClickListener);

        return builder.create();
    }

    private void initComponents() {
        mTitle = getArguments().getString("title");
        mFilter = (Filter) getArguments().getSerializable("items");
        mListAdapter = new PriceFilterListAdapter((AbstractActivity) getActivity(), mFilter);

    }
}
