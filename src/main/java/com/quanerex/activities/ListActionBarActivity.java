package com.quanerex.activities;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Action bar activity with the list helpers of a ListActivity. The content view must hold a
 * ListView with the id android.R.id.list.
 */
public class ListActionBarActivity extends AppCompatActivity {

    private ListView mListView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Looked up again on every setContentView, so the list always belongs to the current
        // content.
        mListView = (ListView) findViewById(android.R.id.list);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

}
