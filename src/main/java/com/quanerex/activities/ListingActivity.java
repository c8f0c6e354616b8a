/*
 * Abstract list screen that fills an adapter from subclass hooks and loads more items when the
 * user scrolls to the end. onCreate binds the shared views and builds the in-progress placeholder
 * item. If init() returns true, postInitilization either restores results kept across a
 * configuration change or starts a fresh search. A scroll near the end appends the placeholder and
 * loads again with forceReload false; loadSearchResults then either fills a new list or removes
 * the placeholder and appends the next batch. forceReload is the shared switch that picks between
 * replacing and appending.
 */
package com.quanerex.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.adapters.MLBaseAdapter;
import com.quanerex.dto.generic.ListItem;
import com.quanerex.android.logging.Log;

public abstract class ListingActivity<T extends ListItem> extends MLListActivity implements AbsListView.OnScrollListener {

    protected final String TAG = getClass().getCanonicalName();

    protected View progressBarContainer;
    protected View zeroResultsContainer;
    protected View listContainer;
    protected View emptyListContainer;

    /**
     * Placeholder row added to the end of the adapter while a further page loads; the append
     * branch of loadSearchResults removes it with removeLastItem before adding the new items.
     */
    protected T flagSearchInProgress;

    protected MLBaseAdapter<T> adapter;
    /**
     * True means the next load replaces the list with a fresh adapter and shows the spinner; false
     * means results are appended. It is a boxed Boolean that stays null until postInitilization
     * sets it, so the unboxing in searchListItems or loadSearchResults would throw if either ran
     * earlier.
     */
    protected Boolean forceReload;
    /**
     * Lets the first scroll after restoring persisted results start a load even while requests are
     * still pending; onScroll clears it after that load.
     */
    protected Boolean initializedByPersistedItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_fade_out);

        Window window = getWindow();
        View windowBackground = window.getDecorView().findViewById(android.R.id.content);
        windowBackground.setBackgroundColor(getResources().getColor(android.R.color.white));

        setContentView(getContentView());

        progressBarContainer = findViewById(R.id.progress_bar_container);
        zeroResultsContainer = findViewById(R.id.empty_results_container);
        listContainer = findViewById(android.R.id.list);
        emptyListContainer = findViewById(android.R.id.empty);

        // Built before the scroll listener is registered because onScroll adds this item to the
        // adapter.
        flagSearchInProgress = createSearchInProgressFlag();

        getListView().setOnScrollListener(this);

        // A subclass returns false from init to skip any loading at this point.
        if (init()) {
            postInitilization();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_out_right);
    }

    protected abstract View getContentView();

    protected abstract boolean init();

    protected void postInitilization() {
        // Non-null only when the activity is recreated and something was kept for the
        // configuration change; those results are shown without a new search.
        Object results = getLastCustomNonConfigurationInstance();

        // Both branches below use the adapter, so it is created first.
        resetAdapter();

        if (results != null) {
            forceReload = false;
            initializedByPersistedItems = true;
            setResults(results);
            loadSearchResults();
        } else {
            forceReload = true;
            initializedByPersistedItems = false;
            searchListItems();
        }
    }

    public abstract void setResults(Object results);

    public abstract Object getResults();

    public abstract T createSearchInProgressFlag();

    public void searchListItems() {
        // Only a forced reload clears the list and swaps the zero-results view for the spinner; a
        // paging load keeps the rows and the placeholder already on screen.
        if (forceReload) {
            resetAdapter();
            zeroResultsContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.VISIBLE);
        }

        loadQuestions();
    }

    protected abstract void loadQuestions();

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // When it fires, the placeholder is shown first so the user sees progress, then the load
        // runs in append mode.
        if (shouldLaunchScroll(firstVisibleItem, visibleItemCount, totalItemCount)) {
            adapter.add(flagSearchInProgress);
            adapter.notifyDataSetChanged();

            forceReload = false;
            searchListItems();
            initializedByPersistedItems = false;
        }
    }

    protected boolean shouldLaunchScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 12, visibleItemCount 8, totalItemCount 20 and
        // getListItemsCount() 50 give 20 >= 20 and 20 < 50, so a load starts if no request is
        // pending. With getListItemsCount() at 20, the second test fails and paging stops. The
        // last test prevents a duplicate load while a request is in flight, except on the first
        // screen or right after a restore.
        return firstVisibleItem + visibleItemCount >= totalItemCount &&
                firstVisibleItem + visibleItemCount < getListItemsCount() &&
                (isLastRequestFinalized() || initializedByPersistedItems || firstVisibleItem == 0);
    }

    protected boolean isLastRequestFinalized() {
        // Both counts must be zero: no request running and none waiting to launch.
        return getSpiceManager().getPendingRequestCount() == 0
                && getSpiceManager().getRequestToLaunchCount() == 0;
    }

    public void loadSearchResults() {
        // The replace branch runs on a forced reload or when there are no items, and shows the
        // zero-results view if the list is empty. Otherwise the placeholder is dropped before the
        // next batch is appended.
        if (getListItemsCount() == 0 || forceReload) {
            if (getListItemsCount() > 0) {
                fillAdapter();
            } else {
                zeroResultsContainer.setVisibility(View.VISIBLE);
            }
            progressBarContainer.setVisibility(View.GONE);
        } else {
            adapter.removeLastItem();

            fillAdapter();
        }
    }

    protected void fillAdapter() {
        adapter.addAll(getItems());
        adapter.notifyDataSetChanged();
    }

    protected void resetAdapter() {
        adapter = createAdapter();
        setListAdapter(adapter);
    }

    protected abstract MLBaseAdapter<T> createAdapter();

    protected abstract int getListItemsCount();

    protected abstract T[] getItems();

    public boolean onSearchRequested() {

        // Opens the system search pre-filled with the last query stored by MainApplication, with
        // that text selected; returning true marks the request as handled.
        startSearch(((MainApplication) getApplication()).getLastQuery(), true, null, false);

        return true;
    }

    @Override
    protected void finalize() {
        // Logs the object's collection; any Throwable from the superclass finalizer is swallowed.
        Log.d(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
        }

    }

}
