/*
 * Shows a titled single-choice list of strings with one row checked and a cancel button.
 * newInstance stores the title, items and checked index in the arguments bundle, and
 * onCreateDialog reads them back through initComponents to build the dialog. The row click and
 * dismiss listeners live only in fields set by the caller, so they must be set before the dialog
 * is created or dismissed.
 */
package com.lanrolin.activities.filters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.autoplaza.R;
import com.quanerex.activities.AbstractDialogFragment;

public class GeneralFilterFragment extends AbstractDialogFragment {
    private BaseAdapter mListAdapter;
    private int mOptionSelected;
    private String mTitle;
    private DialogInterface.OnClickListener mOnClickListener;

    private DialogInterface.OnDismissListener mOnDismiss;

    public static GeneralFilterFragment newInstance(String title, String[] items, int optionSelected) {
        final GeneralFilterFragment frag = new GeneralFilterFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("option_selected", optionSelected);
        args.putStringArray("items", items);
        frag.setArguments(args);
        return frag;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        this.mOnDismiss = onDismiss;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs first because the builder below reads the title, checked index and adapter that it
        // fills in.
        initComponents();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setNegativeButton(R.string.customize_price_range_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // The checked index marks the row shown as selected on open; the listener receives the
        // tapped row's position in items.
        builder.setSingleChoiceItems(mListAdapter, mOptionSelected, mOnClickListener);

        return builder.create();
    }

    private void initComponents() {
        mTitle = getArguments().getString("title");
        mOptionSelected = getArguments().getInt("option_selected");
        mListAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, getArguments().getStringArray("items"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base dismissal runs first; the caller's listener is optional.
        super.onDismiss(dialog);
        if (mOnDismiss != null) {
            mOnDismiss.onDismiss(dialog);
        }
    }
}
