/*
 * Lets the user choose a year range from a Filter's values through two text fields, each opening a
 * GeneralFilterFragment list of years. availableYears holds every value name in Filter order, and
 * fromSelectedIndex and toSelectedIndex are positions in it, shared by the field click handlers,
 * the update methods and the OK button. The "from" list offers entries from toSelectedIndex to the
 * end and the "to" list entries from the start to fromSelectedIndex, so picks made through the
 * lists keep the from index at or above the to index. OK hands both indexes to the
 * YearSelectedListener; Cancel only dismisses.
 */
package com.lanrolin.activities.filters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.autoplaza.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.lanrolin.dto.generic.CustomYearFilterValue;

import java.util.ArrayList;
import java.util.List;

public class YearFilterFragment extends AbstractDialogFragment {
    private Filter mFilter;
    private ArrayList<String> availableYears;
    /**
     * Position in availableYears, starting at 0 and changed only by updateFrom when a value is
     * found.
     */
    private int fromSelectedIndex;
    private TextView fromTextView;
    private int toSelectedIndex;
    private TextView toTextView;
    private String title;
    private YearSelectedListener mOnClickListener;

    public static YearFilterFragment newInstance(Filter filter) {
        final YearFilterFragment frag = new YearFilterFragment();
        Bundle args = new Bundle();
        args.putString("title", filter.getName());
        args.putSerializable("filter", filter);
        frag.setArguments(args);
        return frag;
    }

    public void setOnClickListener(YearSelectedListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        title = getArguments().getString("title");
        mFilter = (Filter) getArguments().getSerializable("filter");

        View view = getActivity().getLayoutInflater().inflate(R.layout.filters_custom_year_dialog, null);
        initComponents(view);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.customize_price_range_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sends the stored indexes even if neither list was opened, so an
                        // untouched side reports 0 unless a custom range preselected it.
                        mOnClickListener.onClick(dialog, fromSelectedIndex, toSelectedIndex);
                    }
                }).setNegativeButton(R.string.customize_price_range_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setView(view)
                .create();
    }

    private void initComponents(View view) {
        mFilter = (Filter) getArguments().getSerializable("filter");
        fromTextView = (TextView) view.findViewById(R.id.filters_custom_date_from);
        toTextView = (TextView) view.findViewById(R.id.filters_custom_date_to);
        FilterValue[] values = mFilter.getValues();
        // Every value name is added in order, so index i here matches the Filter's i-th value.
        availableYears = new ArrayList<>(values.length - 1);
        for (int i = 0; i < values.length; i++) {
            availableYears.add(values[i].getName());
        }

        // Only a custom range restores earlier picks; a value not found in the list leaves that
        // side at index 0 with its text unchanged.
        FilterValue selected = mFilter.getSelectedValue();
        if (selected instanceof CustomYearFilterValue) {
            updateFrom(((CustomYearFilterValue) selected).getFromValue());
            updateTo(((CustomYearFilterValue) selected).getToValue());
        }

        fromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = getResources().getString(R.string.customize_date_range_from);
                final String[] years = getFromYears();
                final GeneralFilterFragment dialogFragment = GeneralFilterFragment.newInstance(title, years,
                        getFromSelectedIndex(fromSelectedIndex));
                dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in the trimmed list, so updateFrom looks the name up
                        // again to store its index in the full list.
                        updateFrom(years[which]);
                        dialog.dismiss();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(), "YEAR");
            }
        });

        toTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = getResources().getString(R.string.customize_date_range_to);
                final String[] years = getToYears();

                final GeneralFilterFragment dialogFragment = GeneralFilterFragment.newInstance(title, years,
                        getToSelectedIndex(toSelectedIndex));
                dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTo(years[which]);
                        dialog.dismiss();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(), "YEAR_TO");
            }
        });
    }

    private void updateFrom(String value) {
        if (!isEmpty(value)) {
            // indexOf gives -1 when the value is not one of the years; such a value is ignored.
            int index = availableYears.indexOf(value);
            if (index >= 0) {
                fromSelectedIndex = index;
                fromTextView.setText(value);
            }
        }
    }

    private void updateTo(String value) {
        if (!isEmpty(value)) {
            int index = availableYears.indexOf(value);
            if (index >= 0) {
                toSelectedIndex = index;
                toTextView.setText(value);
            }
        }
    }

    /**
     * Converts the full-list "from" index into its position within the list getFromYears offers.
     * Example: years [2024, 2023, 2022, 2021], to index 1, from index 2: the offered list is
     * [2023, 2022, 2021] and 2022 sits at 1.
     */
    private int getFromSelectedIndex(int index) {
        String value = availableYears.get(index);
        int sanitizedSelectedIndex = toSelectedIndex;
        if (sanitizedSelectedIndex < 0) {
            sanitizedSelectedIndex = 0;
        }
        List<String> available = availableYears.subList(sanitizedSelectedIndex, availableYears.size());
        return available.indexOf(value);
    }

    /**
     * Position of the current "to" year in the list getToYears offers, which ends at
     * fromSelectedIndex; if the to index lies past it, indexOf gives -1 and no row is checked.
     */
    private int getToSelectedIndex(int index) {
        String value = availableYears.get(index);
        List<String> available = availableYears.subList(0, fromSelectedIndex + 1);
        return available.indexOf(value);
    }

    private String[] getFromYears() {
        // Starts at toSelectedIndex, so years listed before the "to" pick are not offered.
        List<String> available = availableYears.subList(toSelectedIndex, availableYears.size());
        String[] array = new String[available.size()];
        available.toArray(array);
        return array;
    }

    /**
     * Ends at fromSelectedIndex inclusive, hence the + 1; for example, from index 2 gives the
     * first three years.
     */
    private String[] getToYears() {
        List<String> available = availableYears.subList(0, fromSelectedIndex + 1);
        String[] array = new String[available.size()];
        available.toArray(array);
        return array;
    }

    /**
     * Only the empty string counts as empty here; null goes on to the indexOf lookup.
     */
    private boolean isEmpty(String spinnerValue) {
        return "".equals(spinnerValue);
    }

    /**
     * from and to are indexes into the Filter's values, not year strings.
     */
    public interface YearSelectedListener {
        public void onClick(DialogInterface dialog, int from, int to);
    }
}
