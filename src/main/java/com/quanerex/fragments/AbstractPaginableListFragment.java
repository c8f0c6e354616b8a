/*
 * Adds paged loading to the list fragment: a footer row at the end of the table shows a progress
 * spinner, or a reload button when results were shown without a connection. onScroll records the
 * latest visible window, and onScrollStateChanged checks it when scrolling goes idle to ask for
 * the next page. The footer is built in setupTableView, so mFooterView is null until then and
 * every footer helper depends on that call having run.
 */
package com.quanerex.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.quanerex.R;

/**
 * An {@link AbstractListFragment} that supports offset/limit pagination (footer loading)
 * implementation.
 */
public abstract class AbstractPaginableListFragment extends AbstractListFragment
        implements AbsListView.OnScrollListener {

    private View mFooterView;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class attaches the table and may already request a first page before the footer
        // contents are hidden below.
        super.onActivityCreated(savedInstanceState);
        if (shouldRemoveFooterView()) {
            removeFooterView();
        }
    }

    private void showReloadButton(boolean showReloadButton) {
        View progressView = mFooterView.findViewById(android.R.id.progress);
        View reloadButton = mFooterView.findViewById(android.R.id.button1);

        if (showReloadButton) {
            progressView.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setupTableView() {
        mFooterView = getPaginableListLoadingRow();
        // The footer and scroll listener are attached before super.setupTableView sets the data
        // source and delegate; false makes the footer row not selectable.
        mTableView.addFooterView(mFooterView, null, false);
        mTableView.setOnScrollListener(this);
        super.setupTableView();
    }

    @Override
    protected void setViewStatus(ViewStatus viewStatus) {
        super.setViewStatus(viewStatus);

        // Only SHOW_RESULTS_NO_CONNECTION changes the footer here; the spinner comes back only
        // when the reload button is clicked.
        switch (viewStatus) {
            case SHOW_RESULTS_NO_CONNECTION:
                showReloadButton(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first visible 10 plus 5 visible equals a total of 15, so the last row is on
        // screen; a request follows only when scrolling is idle and shouldRequestMore allows it.
        int total = mFirstVisibleItem + mVisibleItemCount;
        if (total == mTotalItemCount) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && shouldRequestMore()) {
                requestMore();
            }
        }
    }

    /**
     * Returns the pagination footer row.
     */
    protected View getPaginableListLoadingRow() {
        FrameLayout footerView = (FrameLayout) View.inflate(getActivity(), R.layout
                .paginable_atv_fragment_footer_row, null);
        View reloadButton = footerView.findViewById(android.R.id.button1);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReloadButton(false);
                // The reload click forces the request instead of waiting for shouldRequestMore.
                requestMore(true);
            }
        });

        return footerView;
    }

    protected abstract boolean shouldRemoveFooterView();

    protected void restoreFooterView() {
        mFooterView.findViewById(R.id.layout_to_hide).setVisibility(View.VISIBLE);
    }

    protected void removeFooterView() {
        // Only the inner layout_to_hide is set to GONE and the footer row stays attached, so
        // restoreFooterView can show it again.
        mFooterView.findViewById(R.id.layout_to_hide).setVisibility(View.GONE);
    }

}
