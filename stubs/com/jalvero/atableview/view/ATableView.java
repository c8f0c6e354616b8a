// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableViewCell.ATableViewCellSeparatorStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * List of sections of rows. The data source gives the sections, rows, header titles and cells;
 * the delegate gives row and footer heights and receives row taps. Grouped tables put a header
 * (titled or blank) above every section on a gray background; plain tables show only titled
 * headers.
 */
public class ATableView extends ListView {

    public enum ATableViewStyle { Plain, Grouped }

    private final ATableViewStyle mStyle;
    private ATableViewDataSource mDataSource;
    private ATableViewDelegate mDelegate = new ATableViewDelegate();
    private TableAdapter mAdapter;
    private int mSeparatorColor = 0xFFC8C7CC;
    private ATableViewCellSeparatorStyle mSeparatorStyle = ATableViewCellSeparatorStyle.SingleLine;

    public ATableView(ATableViewStyle style, Context context) {
        super(context);
        mStyle = style;
        if (style == ATableViewStyle.Grouped) {
            setBackgroundColor(0xFFEFEFF4);
        }
        // Cells draw their own pressed state, following their selection style.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        applySeparator();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entry = getItemAtPosition(position);
                if (entry instanceof NSIndexPath) {
                    mDelegate.didSelectRowAtIndexPath(ATableView.this, (NSIndexPath) entry);
                }
            }
        });
    }

    public void setDataSource(ATableViewDataSource dataSource) {
        mDataSource = dataSource;
        mAdapter = new TableAdapter();
        setAdapter(mAdapter);
    }

    public void setDelegate(ATableViewDelegate delegate) {
        mDelegate = delegate;
        reloadData();
    }

    public ATableViewDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * The adapter behind the rows, or null until a data source is set.
     */
    public BaseAdapter getInternalAdapter() {
        return mAdapter;
    }

    /**
     * Asks the data source and delegate again for everything and redraws the rows.
     */
    public void reloadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSeparatorColor(int color) {
        mSeparatorColor = color;
        applySeparator();
    }

    public void setSeparatorStyle(ATableViewCellSeparatorStyle separatorStyle) {
        mSeparatorStyle = separatorStyle;
        applySeparator();
    }

    private void applySeparator() {
        boolean none = mSeparatorStyle == ATableViewCellSeparatorStyle.None;
        setDivider(none ? null : new ColorDrawable(mSeparatorColor));
        setDividerHeight(none ? 0 : 1);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Flattens the sections into list rows: a String is a section header with that title, an
     * NSIndexPath a cell, an Integer a section footer of that height in dp. The rows are worked out
     * again after each notifyDataSetChanged.
     */
    private class TableAdapter extends BaseAdapter {

        private List<Object> mEntries;

        private List<Object> entries() {
            if (mEntries == null) {
                mEntries = new ArrayList<Object>();
                int sections = mDataSource.numberOfSectionsInTableView(ATableView.this);
                for (int section = 0; section < sections; section++) {
                    String title = mDataSource.titleForHeaderInSection(ATableView.this, section);
                    if (title != null || mStyle == ATableViewStyle.Grouped) {
                        mEntries.add(title != null ? title : "");
                    }
                    int rows = mDataSource.numberOfRowsInSection(ATableView.this, section);
                    for (int row = 0; row < rows; row++) {
                        mEntries.add(new NSIndexPath(section, row));
                    }
                    int footerHeight = mDelegate.heightForFooterInSection(ATableView.this, section);
                    if (footerHeight > 0) {
                        mEntries.add(footerHeight);
                    }
                }
            }
            return mEntries;
        }

        @Override
        public void notifyDataSetChanged() {
            mEntries = null;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries().size();
        }

        @Override
        public Object getItem(int position) {
            return entries().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object entry = getItem(position);
            return entry instanceof NSIndexPath ? 0 : entry instanceof String ? 1 : 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) instanceof NSIndexPath;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object entry = getItem(position);
            if (entry instanceof NSIndexPath) {
                NSIndexPath indexPath = (NSIndexPath) entry;
                mDataSource.setReusableCell((ATableViewCell) convertView);
                ATableViewCell cell = mDataSource.cellForRowAtIndexPath(ATableView.this, indexPath);
                mDataSource.setReusableCell(null);
                int height = mDelegate.heightForRowAtIndexPath(ATableView.this, indexPath);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        height < 0 ? AbsListView.LayoutParams.WRAP_CONTENT : dp(height)));
                return cell;
            }
            if (entry instanceof Integer) {
                View footer = convertView != null ? convertView : new View(getContext());
                footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp((Integer) entry)));
                return footer;
            }
            TextView header = (TextView) convertView;
            if (header == null) {
                header = new TextView(getContext());
                if (mStyle == ATableViewStyle.Grouped) {
                    header.setPadding(dp(16), dp(16), dp(16), dp(6));
                    header.setTextSize(14);
                    header.setTextColor(0xFF6D6D72);
                } else {
                    header.setPadding(dp(12), dp(2), dp(12), dp(2));
                    header.setBackgroundColor(0xFFF7F7F7);
                    header.setTypeface(null, Typeface.BOLD);
                    header.setTextColor(Color.DKGRAY);
                }
            }
            header.setText((String) entry);
            return header;
        }
    }
}
