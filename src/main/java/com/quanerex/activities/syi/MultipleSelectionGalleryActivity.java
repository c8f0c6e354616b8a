/*
 * Shows the device's images in a grid for picking one photo or several up to a maximum. onCreate
 * injects ImageGalleryHelper, then either restores the adapter and action-mode title from saved
 * state or loads the photos fresh. setupGrid then chooses a click listener from the intent action
 * and starts an action mode that acts as the selection bar. A single pick returns "single_path" at
 * once; a multiple pick returns "all_path" when the add action is tapped, and closing the action
 * mode otherwise cancels and finishes.
 */
package com.quanerex.activities.syi;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.adapters.syi.MultipleSelectionGalleryAdapter;

import java.util.ArrayList;

import javax.inject.Inject;

public class MultipleSelectionGalleryActivity extends AbstractActivity implements ActionMode.Callback {

    private MultipleSelectionGalleryAdapter mAdapter;
    private GridView mGridGallery;
    @Inject ImageGalleryHelper mImageGallery;

    private String mAction;
    private static final String ACTION_PICK = "ACTION_PICK";
    private static final String ACTION_MULTIPLE_PICK = "ACTION_MULTIPLE_PICK";
    private static final String MAX_SELECTION = "MAX_SELECTION";

    private ActionMode  mActionMode;
    private int mMaxSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before mImageGallery is used below to load photos.
        MainApplication.getApplication().inject(this);

        if (savedInstanceState != null) {
            // The adapter itself is saved as a Serializable, so photos and selection come back
            // without querying MediaStore again.
            mAdapter = (MultipleSelectionGalleryAdapter) savedInstanceState.getSerializable(SELECTED_VALUES);
            mActionModeTitle = savedInstanceState.getString(SELECTED_VALUES_TITLE);
        }
        else {
            mAdapter = new MultipleSelectionGalleryAdapter(this);
            mAdapter.addAll(mImageGallery.getGalleryPhotos());
        }

        setContentView(R.layout.multiple_image_gallery);

        // A missing MAX_SELECTION extra gives 0.
        mMaxSelection = getIntent().getIntExtra(MAX_SELECTION, 0);
        mAction = getIntent().getAction();
        // An intent without an action is treated as a multiple pick.
        if (mAction == null) {
            mAction = ACTION_MULTIPLE_PICK;
        }

        setupGrid();
    }

    private static final String SELECTED_VALUES = "SELECTED_VALUES";
    private static final String SELECTED_VALUES_TITLE = "SELECTED_VALUES_TITLE";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SELECTED_VALUES, mAdapter);

        if (mActionMode != null && mActionMode.getTitle() != null) {
            outState.putString(SELECTED_VALUES_TITLE, mActionMode.getTitle().toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Prepare the Grid View to show the photos
     */
    private void setupGrid() {
        mGridGallery = (GridView) findViewById(R.id.gridGallery);

        // An action matching neither constant sets no click listener and no pick mode.
        if (mAction.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
            mGridGallery.setOnItemClickListener(mItemMulClickListener);
            mAdapter.setMaxQuantitySelection(mMaxSelection);
            mAdapter.setMultiplePick(true);
        }
        else if (mAction.equalsIgnoreCase(ACTION_PICK)) {
            mGridGallery.setOnItemClickListener(mItemSingleClickListener);
            mAdapter.setMultiplePick(false);
        }

        mGridGallery.setAdapter(mAdapter);

        checkImageStatus();
        // The action mode is started for both pick modes and supplies the title and add button.
        startActionMode(this);
    }

    private void checkImageStatus() {
        // An empty gallery hides the grid and shows the txtNoMedia message instead.
        if (mAdapter.isEmpty()) {
            mGridGallery.setVisibility(View.GONE);
            TextView txtNoMedia = (TextView) findViewById(R.id.txtNoMedia);
            txtNoMedia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.syi_photos_gallery_context_menu, menu);

        mActionMode = actionMode;

        // A title restored from saved state wins over the default, so the selection count survives
        // recreation.
        if (mActionModeTitle != null) {
            mActionMode.setTitle(mActionModeTitle);
        }
        else {
            mActionMode.setTitle(R.string.selection_action_bar);
        }

        // Hide the add action while there are no photos in the gallery
        if (mAdapter.isEmpty()) {
            menu.findItem(R.id.action_add).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false leaves the menu as onCreateActionMode built it.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.action_add:
                // Copies each selected item's sdcardPath in the adapter's selection order; an
                // empty selection returns an empty array.
                ArrayList<CustomGallery> selectedPhotos = mAdapter.getSelected();
                String[] allPath = new String[selectedPhotos.size()];
                int i, size;
                for (i = 0, size = allPath.length; i < size; i++) {
                    allPath[i] = selectedPhotos.get(i).sdcardPath;
                }

                Intent data = new Intent().putExtra("all_path", allPath);
                setResult(RESULT_OK, data);
                finish();
                handled = true;
                break;

            default:
                // Any other item closes the action mode, which cancels the result and finishes in
                // onDestroyActionMode.
                actionMode.finish();
                break;
        }
        return handled;
    }

    private String mActionModeTitle;

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Closing the action mode also closes this screen with RESULT_CANCELED.
        mActionMode = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            mAdapter.changeSelection(v, position);

            // Show the number of currently selected photos in the action bar
            int count = mAdapter.getSelected().size();
            // For example, 3 selected with a maximum of 10 formats the plural "selection_count_of"
            // with 3 and 10, while 0 restores the default title.
            mActionMode.setTitle(count > 0 ?
                    getResources().getQuantityString(R.plurals.selection_count_of,
                            count, count, mMaxSelection) :
                    getResources().getString(R.string.selection_action_bar));
        }
    };

    /**
     * Return the selected item as an individual result
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // default action: just return the single item selected
            CustomGallery item = mAdapter.getItem(position);

            Intent data = new Intent().putExtra("single_path", item.sdcardPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };
}
