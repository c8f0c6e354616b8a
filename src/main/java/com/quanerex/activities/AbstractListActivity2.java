package com.quanerex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.adapters.ItemsGridListAdapter;
import com.quanerex.dto.generic.SearchInformation;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for list screens. It builds the views from list_template2, keeps the adapter across
 * configuration changes through ListConfigurationHolder, and switches between the progress, list
 * and zero-results views through ViewStatus.
 */
public abstract class AbstractListActivity2 extends AbstractActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {


    protected SearchInformation.ListMode mListMode = SearchInformation.ListMode.LIST;
    protected ListView mListView;

    protected BaseAdapter mListAdapter;

    // TextViews para conteo de resultados
    protected LinearLayout mResultsCountLayout;
    protected TextView mResultsCountSubtitleTv;
    protected TextView mResultsCountSeparatorTv;
    protected View mDivider;
    protected TextView mResultsCountTv;
    private ProgressBar mProgressBar;
    protected FrameLayout mZeroResultsViewContainer;
    /**
     * Set on pause and cleared on restart. It is therefore true only when resuming without having
     * stopped, or when a restored holder carried true.
     */
    private boolean mShouldRecalculateListScrollPosition;
    private ViewStatus mViewStatus;

    public AbstractListActivity2() {
        super();
        // UNKNOWN leaves every view's visibility as the layout declares it until a real status is
        // set.
        mViewStatus = ViewStatus.UNKNOWN;
    }

    /**
     * Sets up the layout.
     * This is called on onCreate.
     */
    private void setupLayout() {
        // Needs setContentView to have run first. The layout must supply these ids, or the casts
        // and later calls fail.
        mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mListView = (ListView) findViewById(android.R.id.list);

        mResultsCountLayout = (LinearLayout) findViewById(R.id.results_count_layout);
        mResultsCountSubtitleTv = (TextView) findViewById(R.id.results_count_subtitle_tv);
        mResultsCountSeparatorTv = (TextView) findViewById(R.id.results_count_separator_tv);
        mDivider = findViewById(R.id.divider);
        mResultsCountTv = (TextView) findViewById(R.id.results_count_tv);

        // The container must exist in the layout. When getZeroResultsView returns null it stays
        // empty.
        mZeroResultsViewContainer = (FrameLayout) findViewById(android.R.id.empty);
        View zeroResultsView = getZeroResultsView();
        if (zeroResultsView != null) {
            mZeroResultsViewContainer.addView(zeroResultsView);
        }
    }

    /**
     * Sets up the list view adapter and click listener.
     */
    protected void setupListView() {
        // An adapter restored from the holder is kept instead of being replaced by a fresh, empty
        // one.
        if (mListAdapter == null) {
            mListAdapter = getListAdapter();
        }
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list_template2);
        // Must run before the holder is read, because setupListView and setViewStatus use the
        // views found here.
        setupLayout();
        // Get the adapter. This also makes sure the data from the config holder -if any-
        // is retrieved.
        ListConfigurationHolder holder = (ListConfigurationHolder) getLastCustomNonConfigurationInstance();
        // A non-null holder means the activity is being recreated after a configuration change.
        // Its adapter is reused so the loaded items survive.
        if (holder != null) {
            mListAdapter = holder.mListAdapter;
            // In non-list modes the restored adapter is re-pointed before it is bound to the list.
            if (mListMode != SearchInformation.ListMode.LIST) {
                refreshAdapterReference();
            }
        }
        setupListView();
        // If there is a config holder, the activity is being restored
        if (holder != null) {
            // Get variables, and as a function of this set the flag
            mShouldRecalculateListScrollPosition = holder.mShouldRecalculateListScrollPosition;
            setViewStatus(holder.mViewStatus);
        }
        // Only a fresh creation triggers the first request. A restored activity already has its
        // data.
        if (holder == null && shouldMakeFirstRequest()) {
            // Make the requests
            requestMore();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mShouldRecalculateListScrollPosition = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShouldRecalculateListScrollPosition = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The work is posted so it runs after the list has laid out its rows.
        if (mShouldRecalculateListScrollPosition) {
            // Si no es modo lista, recalcular el scroll según el primer item visible
            if (mListMode != SearchInformation.ListMode.LIST) {
                // recalcular posicion.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        int selection = mListView.getFirstVisiblePosition();
                        // Non-list modes require the adapter to be an ItemsGridListAdapter, or
                        // this cast throws.
                        int fixedPosition = ((ItemsGridListAdapter) mListAdapter).convertItemPosition(selection);
                        mListView.setSelection(fixedPosition);
                    }
                });
            }

        }
    }

    /**
     * Called when more items need to be loaded.
     *
     * @param forceReload true if the user forces a reload.
     *                    This can be done for example with a reload button, and it is useful
     *                    when a request fails and the user wants to try again.
     */
    protected abstract void requestMore(boolean forceReload);

    /**
     * @return true if a request should be made on first run, false otherwise (to be implemented
     * by the use case).
     */
    protected boolean shouldMakeFirstRequest() {
        return true;
    }

    /**
     * Called when the adapter is restored from a configuration holder and the list mode is not a list.
     */
    protected abstract void refreshAdapterReference();

    /**
     * Create a new list adapter to be used with the list view.
     *
     * @return the created adapter.
     */
    protected abstract BaseAdapter getListAdapter();

    /**
     * Discards the current adapter and its items, then binds a new one from getListAdapter.
     */
    protected void resetListAdapter() {
        mListAdapter = getListAdapter();
        mListView.setAdapter(mListAdapter);
    }

    public enum ViewStatus {
        /**
         * Unknown
         */
        UNKNOWN,
        /**
         * Progress bar
         */
        FIRST_RUN,
        /**
         * Nothing shown
         */
        FIRST_RUN_NO_CONNECTION,
        /**
         * List
         */
        SHOW_RESULTS,
        /**
         * Reload button
         */
        SHOW_RESULTS_NO_CONNECTION,
        /**
         * Empty message
         */
        NO_RESULTS;
    }

    /**
     * Sets the current view status based on the passed {@link AbstractListActivity2.ViewStatus}.
     *
     * @param status the new view status.
     */
    protected void setViewStatus(ViewStatus status) {
        mViewStatus = status;
        // Each case sets all three views, so the result does not depend on the previous status.
        // UNKNOWN reaches default and changes nothing.
        switch (mViewStatus) {
            case FIRST_RUN:
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case FIRST_RUN_NO_CONNECTION:
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case SHOW_RESULTS:
            // Both result states show the list here. Any difference between them is left to
            // subclasses.
            case SHOW_RESULTS_NO_CONNECTION:
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mZeroResultsViewContainer.setVisibility(View.GONE);
                break;
            case NO_RESULTS:
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mZeroResultsViewContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public int getScreenFitPagingLimit() {
        // Read from resources, so the value can vary with configuration qualifiers.
        return getResources().getInteger(R.integer.paging_limit);
    }

    /**
     * Default implementation returns false; specific use cases override it when they paginate.
     *
     * @return true if there are more items to get, false otherwise
     */
    protected boolean shouldRequestMore() {
        return false;
    }

    protected void requestMore() {
        requestMore(false);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * List item listener. Subclasses should implement if they need to be notified of click
     * events on a {@link ListView}.
     *
     * @see {@link AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // Do nothing by default
    }

    /**
     * Grid item listener.
     *
     * @param position item position
     */
    public void onGridItemClick(int position) {
        // Do nothing by default
    }

    /**
     * Establece la cantidad de items disponibles
     *
     * @param resultsText
     */
    public void setResultsCount(String resultsText) {
        // Null and "" both count as empty. The header is hidden and its old text is left in place.
        if (StringUtils.isEmpty(resultsText)) {
            // Si esta mostrando el header, lo oculto
            if (mResultsCountLayout.getVisibility() == View.VISIBLE) {
                mResultsCountLayout.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }
        } else {
            // Si no esta mostrando el header, lo muestro
            if (mResultsCountLayout.getVisibility() == View.GONE) {
                mResultsCountLayout.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);
            }
            // The text is updated on every non-empty call, even when the header was already
            // visible.
            mResultsCountTv.setText(resultsText);
        }
    }

    /**
     * Establece un subtitulo de la cantidad de items disponibles
     *
     * @param resultsText
     */
    public void setResultsCountSubtitle(String resultsText) {
        // The separator is shown only together with a subtitle, so an empty subtitle leaves no
        // separator behind.
        if (StringUtils.isEmpty(resultsText)) {
            mResultsCountSeparatorTv.setVisibility(View.GONE);
            mResultsCountSubtitleTv.setVisibility(View.GONE);
        } else {
            mResultsCountSeparatorTv.setVisibility(View.VISIBLE);
            mResultsCountSubtitleTv.setVisibility(View.VISIBLE);
            mResultsCountSubtitleTv.setText(resultsText);
        }
    }

    /**
     * May return null, in which case the zero-results container stays empty.
     */
    protected abstract View getZeroResultsView();

    /**
     * A class to persist the adapter data during configuration change.
     */
    public class ListConfigurationHolder extends AbstractConfigurationHolder {

        /**
         * These values are taken once, when the holder is built, so later changes on the activity
         * are not reflected. The adapter is the same object the activity used.
         */
        public BaseAdapter mListAdapter;
        public boolean mShouldRecalculateListScrollPosition;
        public ViewStatus mViewStatus;

        /**
         * Creates a new instance.
         *
         * @param activity activity to base this holder with.
         */
        public ListConfigurationHolder(AbstractListActivity2 activity) {
            super(activity);
            mListAdapter = activity.mListAdapter;
            mViewStatus = activity.mViewStatus;
            mShouldRecalculateListScrollPosition = activity.mShouldRecalculateListScrollPosition;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed. setupListView registers only the click
        // listener, so this runs only if a subclass registers it.
        return false;
    }
}
