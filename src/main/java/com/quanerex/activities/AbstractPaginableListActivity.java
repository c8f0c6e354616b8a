package com.quanerex.activities;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.quanerex.R;

/**
 * This class provides paging capabilities to the <i>AbstractListActivity2</i> class.
 * <p/>
 * It alone does not provide much functionality, as it does nothing by default until its
 * overridden methods are implemented.
 */
public abstract class AbstractPaginableListActivity extends AbstractListActivity2 implements AbsListView.OnScrollListener {

    /**
     * Null after removeFooterView. showReloadButton does nothing while it is null.
     */
    private View mFooterView;

    /**
     * Shows or hides progress bar or reload page.
     *
     * @param showReloadButton
     *         true for the reload button.
     */
    private void showReloadButton(boolean showReloadButton) {
        if (mFooterView != null) {
            View progressBar = mFooterView.findViewById(android.R.id.progress);
            View reloadButton = mFooterView.findViewById(android.R.id.button1);
            if (showReloadButton) {
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so the footer keeps the
                // same height.
                reloadButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setupListView() {
        // Agregar footer y OnScrollListener
        mFooterView = getPaginableListLoadingRow();
        // Added before super binds the adapter, because older ListView versions reject
        // addFooterView after setAdapter. Passing false makes the footer unselectable.
        mListView.addFooterView(mFooterView, null, false);
        mListView.setOnScrollListener(this);

        super.setupListView();
    }

    @Override
    protected void setViewStatus(ViewStatus viewStatus) {
        super.setViewStatus(viewStatus);
        // Only the no-connection state changes the footer. The reload button then stays until it
        // is clicked.
        switch (viewStatus) {
            case SHOW_RESULTS_NO_CONNECTION:
                showReloadButton(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paginar al pasar las tres cuartas partes de la lista
        final int listModeThreshold = Math.round(totalItemCount * 3 / 4);
        boolean shouldPaginate = listModeThreshold < (firstVisibleItem + visibleItemCount);
        // An empty list never paginates from here.
        if (totalItemCount > 0 && shouldPaginate && shouldRequestMore()) {
            requestMore();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * This method returns the loading row that should be displayed as a {@link ListView} footer
     * when a new request is made, so the user knows more results are arriving.
     *
     * @return the loading row.
     */
    protected View getPaginableListLoadingRow() {
        FrameLayout paginableListLoadingRow = (FrameLayout) View.inflate(this, R.layout.paging_listview_loading_row, null);
        View reloadButton = paginableListLoadingRow.findViewById(android.R.id.button1);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer goes back to the spinner before the forced retry starts.
                showReloadButton(false);
                requestMore(true);
            }
        });
        return paginableListLoadingRow;
    }

    /**
     * This method adds the footer back when the list has none.
     */
    protected void restoreFooterView() {
        // Prevents a second footer from being stacked on the list.
        if (mListView.getFooterViewsCount() < 1) {
            // Add support for footer views
            mFooterView = getPaginableListLoadingRow();
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    /**
     * This method removes the footer view, so the user does not keep waiting when all the
     * information is shown.
     */
    protected void removeFooterView() {
        // The field is cleared so showReloadButton stops touching the detached view.
        mListView.removeFooterView(mFooterView);
        mFooterView = null;
    }

    /**
     * This method checks if the footer view should be removed by analyzing the state of the list.
     *
     * @return true if the footer view should be removed, false otherwise.
     */
    protected abstract boolean shouldRemoveFooterView();

}
