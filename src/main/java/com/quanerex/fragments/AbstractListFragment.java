package com.quanerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.util.LayoutUtil;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;

/**
 * An {@link AbstractFragment} that provides an {@link ATableView} list implementation with zero
 * results layout and custom loading screen.
 */
public abstract class AbstractListFragment extends AbstractFragment {

    public enum ViewStatus { UNKNOWN, FIRST_RUN, FIRST_RUN_NO_CONNECTION, SHOW_RESULTS,
        SHOW_RESULTS_NO_CONNECTION, NO_RESULTS }

    /**
     * UNKNOWN has no case in setViewStatus, so setting it leaves every visibility as it is.
     */
    private ViewStatus mViewStatus = ViewStatus.UNKNOWN;
    protected ATableView mTableView;
    protected ATableViewDataSource mTableDataSource;
    protected ATableViewDelegate mTableDelegate;
    protected FrameLayout mZeroResultsViewContainer;
    private boolean mShowProgressBar;
    /**
     * -1 means no position is saved. onPause stores the first visible row, and onResume restores
     * it only when it is above -1.
     */
    private int mFirstVisibleItemPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before onActivityCreated, so fields restored here are in place before
        // setupTableView and the first request.
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }

        // A null root means the view is not attached here. The fragment framework adds it to the
        // container.
        return inflater.inflate(R.layout.list_fragment_template, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupLayout must run first because it creates mTableView, which setupTableView uses.
        setupLayout();
        setupTableView();

        // The initial request is made only on a fresh creation. It is skipped when the fragment is
        // recreated or rotated.
        if (!isRecreatingFragment() && !isRotatingFragment()) {
            requestMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This assumes onActivityCreated has already created mTableView.
        mFirstVisibleItemPosition = mTableView.getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstVisibleItemPosition > -1) {
            // The call is posted so setSelection runs after work already queued on the view, not
            // before the list can apply it.
            mTableView.post(new Runnable() {
                @Override
                public void run() {
                    mTableView.setSelection(mFirstVisibleItemPosition);
                }
            });
        }
    }

    /**
     * Setup this fragment's layout.
     */
    private void setupLayout() {
        mTableView = createATableView();
        addHeadersToTable();
        // The inflated layout must contain a FrameLayout with android.R.id.empty.
        mZeroResultsViewContainer = (FrameLayout) findViewById(android.R.id.empty);
        View zeroResultsView = getZeroResultsView();
        // getZeroResultsView may return null, and the container then starts empty.
        if (zeroResultsView != null) {
            mZeroResultsViewContainer.addView(zeroResultsView);
        }
    }

    protected ATableView createATableView() {
        return new ATableView(ATableView.ATableViewStyle.Grouped, getActivity());
    }

    /**
     * Setup the {@link ATableView}.
     */
    protected void setupTableView() {
        // The null checks keep a data source or delegate already set, for example in
        // restoreFromBundle.
        if (mTableDataSource == null) {
            mTableDataSource = getListDataSource();
        }
        if (mTableDelegate == null) {
            mTableDelegate = getListDelegate();
        }
        // The table is added to the fragment's root view, which must be a ViewGroup.
        mTableView.setDataSource(mTableDataSource);
        mTableView.setDelegate(mTableDelegate);
        ((ViewGroup) getView()).addView(mTableView);
    }

    /**
     * Sets the new View status and updates the data view accordingly.
     *
     * @param viewStatus the new View status.
     */
    protected void setViewStatus(ViewStatus viewStatus) {
        mViewStatus = viewStatus;

        switch (mViewStatus) {
            case FIRST_RUN:
                showOwnProgressBarFadingContent();
                mTableView.setVisibility(View.GONE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case FIRST_RUN_NO_CONNECTION:
                hideOwnProgressBarFadingContent();
                mTableView.setVisibility(View.GONE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case SHOW_RESULTS:
            // Both states show the table. The paginable subclass also shows a reload button for
            // the no-connection state.
            case SHOW_RESULTS_NO_CONNECTION:
                hideOwnProgressBarFadingContent();
                mTableView.setVisibility(View.VISIBLE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case NO_RESULTS:
                hideOwnProgressBarFadingContent();
                mTableView.setVisibility(View.GONE);
                // The zero-results layout is updated before its container becomes visible.
                updateZRPLayout();
                mZeroResultsViewContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns a paging limit.
     * <p/>
     * Redefine this method in case the limit value should be calculated based on screen height
     * or some other condition.
     */
    protected int getScreenFitPagingLimit() {
        return getResources().getInteger(R.integer.paging_limit);
    }

    /**
     * Define a condition for requesting more information.
     */
    protected boolean shouldRequestMore() {
        // With the default of false, scrolling to the end never triggers requestMore unless a
        // subclass overrides this.
        return false;
    }

    /**
     * Request more information.
     *
     * @see #requestMore
     */
    protected void requestMore() {
        requestMore(false);
    }

    /**
     * Updates a second layout with zero results inside mZeroResultsViewContainer.
     */
    protected abstract void updateZRPLayout();

    /**
     * Request more information.
     *
     * @param force whether it should force request or not (may depend on a condition).
     */
    protected abstract void requestMore(boolean force);

    /**
     * Get a layout that will be shown in case no results have been obtained.
     */
    protected abstract View getZeroResultsView();

    /**
     * Get an {@link ATableViewDataSource} to populate the table.
     */
    protected abstract ATableViewDataSource getListDataSource();

    /**
     * Get an {@link ATableViewDelegate} to handle row specific actions.
     */
    protected abstract ATableViewDelegate getListDelegate();

    /**
     * Restore data from a previous state.
     *
     * @param savedInstanceState a non-null instance containing those params that you should
     *                           restore.
     */
    protected abstract void restoreFromBundle(Bundle savedInstanceState);

    /**
     * Subclasses should add their header rows to the table here.
     */
    protected abstract void addHeadersToTable();

    //--------------------------------------------------------------------------
    // Loading/Progress layout methods
    //--------------------------------------------------------------------------

    /**
     * Shows a progress bar within the activity.
     * Will also fade the main content view (first view group within android.R.id.content).
     */
    public void showOwnProgressBarFadingContent() {
        // The flag stops the progress layout from being added twice and the content from being
        // faded again.
        if (!mShowProgressBar) {
            ViewGroup viewToFade = getFirstViewGroup();
            if (viewToFade != null) {
                LayoutUtil.fadeLayoutToLowAlpha(viewToFade);
            }
            // Loads progressbar within the activity's content view
            ViewGroup contentView = getContentView();
            // Adding at the last index draws the progress bar above the content views already
            // present.
            contentView.addView(getProgressBarLayout(), contentView.getChildCount());
        }

        mShowProgressBar = true;
    }

    /**
     * Hides currently showing progress bar displayed within the activity.
     * Will also gradually restore the opacity of the main content view (if any).
     */
    public void hideOwnProgressBarFadingContent() {
        if (mShowProgressBar) {
            removeProgressBarView();
            ViewGroup viewToFade = getFirstViewGroup();
            if (viewToFade != null) {
                LayoutUtil.fadeLayoutToFullAlpha(viewToFade);
            }
        }

        mShowProgressBar = false;
    }

    protected ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    protected ViewGroup getFirstViewGroup() {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        // Returns the first child of the content view, or null when there is no content view.
        return contentView == null ? null : (ViewGroup) contentView.getChildAt(0);
    }

    protected ViewGroup getProgressBarLayout() {
        ViewGroup progressBarView = null;
        if (getAbstractActivity() != null) {
            // A progress bar already found by its id is reused only when it has no parent;
            // otherwise a new one is inflated. The result is null when there is no activity.
            progressBarView = (ViewGroup) findViewById(R.id.progressbar_fullscreen);
            if (progressBarView == null || progressBarView.getParent() != null) {
                progressBarView = (ViewGroup) View.inflate(getAbstractActivity(),
                        R.layout.progressbar_fullscreen, null);
            }
        }
        return progressBarView;
    }

    /**
     * Does nothing when the content view or the progress bar is absent.
     */
    protected void removeProgressBarView() {
        ViewGroup contentView = getContentView();

        if (contentView != null) {
            ViewGroup progressBarView = (ViewGroup) contentView.findViewById(
                    R.id.progressbar_fullscreen);
            if (progressBarView != null) {
                contentView.removeView(progressBarView);
            }
        }
    }

}
