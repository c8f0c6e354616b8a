/*
 * Runs the photo step of the sell flow. It shows a draggable grid of the item's photos followed by
 * an "available" slot and a continue button, and offers an action mode for selecting and
 * discarding photos. Photos come from the camera or the gallery. getPhotoList is the shown list,
 * and the SYIPictureUploader singleton keeps its own picture list. When shouldAllowLocalChanges
 * holds, deletions and reorders are mirrored into the uploader's list by index; otherwise
 * mPhotoLocalChanges is set instead. reloadGridView rebuilds the grid after every change. Continue
 * posts the photos when they changed or differ from the uploader's list, then advances the flow.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;
import com.quanerex.R;
import com.quanerex.activities.syi.cross.AbstractCrossSellFragment;
import com.quanerex.activities.vip.ItemGalleryActivity;
import com.quanerex.dto.syi.PhotoItem;
import com.quanerex.util.SYIImageUtils;
import com.quanerex.util.SYIPictureUploader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.ArrayList;

public abstract class SellAbstractPhotoSelectFragment extends AbstractCrossSellFragment implements
        ActionMode.Callback,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnRearrangeListener,
        SellFlowActivity.SellPhotoSelectListener {

    private static final String BUNDLE_CURRENT_PHOTO_PATH = "CURRENT_PHOTO_PATH";
    private static final String BUNDLE_HAS_PHOTO_LOCAL_CHANGES = "HAS_PHOTO_LOCAL_CHANGES";
    private static final String BUNDLE_IS_ON_EDIT_MODE = "IS_ON_EDIT_MODE";
    private static final String BUNDLE_PHOTO_LIST = "PHOTO_LIST";
    /**
     * Thumbnails are resized to fit inside 240x240 pixels.
     */
    private static final int MAX_THUMB_SIZE = 240;
    private static final int MIN_PHOTOS_COUNT = 1;
    //Views
    private DraggableGridView mGridView;
    private View mViewValidation;

    //Members
    private String mCurrentPhotoPath;
    /**
     * Set once the shown list has diverged from what the uploader holds. It enables continue in
     * the modify flow and forces a post on continue.
     */
    private boolean mPhotoLocalChanges = false;

    //Action mode
    private ActionMode mActionMode;

    /**
     * Runs when action mode ends, so no photo stays selected outside it.
     */
    private void clearSelections() {
        for (PhotoItem item : getPhotoList()) {
            item.setSelected(false);
        }
    }

    /**
     * True only when no unsynced change has happened yet and the uploader holds pictures, is idle
     * and has no errors. Only then do the two lists line up index for index. After the first local
     * change every later edit skips the uploader and relies on a repost.
     */
    private boolean shouldAllowLocalChanges() {
        SYIPictureUploader uploader = SYIPictureUploader.getInstance();
        return !mPhotoLocalChanges
                && uploader.getPictures().size() > 0
                && !uploader.isUploadingPictures()
                && !uploader.hasErrors();
    }

    /**
     * Subclasses can raise this. The validation banner only appears when the value is not 1.
     */
    protected int getVerticalMinPhotosCount() {
        return 1;
    }

    protected abstract int getVerticalMaxPhotosCount();

    private void removeSelections() {
        ArrayList<PhotoItem> photoList = getPhotoList();
        ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
        // Walks from the end so that removing an index does not shift indexes not yet visited. For
        // example, with photos 1 and 3 of five selected, 3 is removed and then 1, leaving
        // selectedIndexes as [3, 1].
        int index = photoList.size()-1;
        while (index >= 0) {
            if (photoList.get(index).isSelected()) {
                selectedIndexes.add(index);
                photoList.remove(index);
            }
            index--;
        }

        // The uploader gets the same descending indexes, which only hit the right pictures while
        // its list mirrors this one.
        if (shouldAllowLocalChanges()) {
            //Delete the pictures with the uploader too
            SYIPictureUploader.getInstance().removeUploadedPictures(selectedIndexes);
            // In a new listing the continue button already shows without local changes, so the
            // flag is only needed in the modify flow.
            if (isOnModifyFlow()) {
                //Enable continue button
                mPhotoLocalChanges = true;
            }
        } else {
            //Enable continue button
            mPhotoLocalChanges = true;
        }
    }

    private int getSelectionCount() {
        int selectedCount = 0;
        for (PhotoItem item : getPhotoList()) {
            if (item.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    private ArrayList<String> getPicturesList() {
        ArrayList<String> pictures = new ArrayList<String>();
        for (PhotoItem photoItem : getPhotoList()) {
            pictures.add(photoItem.getPhotoPath());
        }
        return pictures;
    }

    @SuppressWarnings("deprecation")
    private void reloadGridView() {
        mGridView.removeAllViews();
        int photoCount = getPhotoList().size();
        for (int i = 0; i < photoCount; i++) {
            ViewGroup photoView = (ViewGroup) mGridView.getChildAt(i);
            if (photoView == null) {
                photoView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.syi_photo_row, null);
                mGridView.addView(photoView);
            }
            photoView.setEnabled(mActionMode == null);

            PhotoItem imageItem = getPhotoList().get(i);

            // plug the photo into ImageView

            ImageView imageView = (ImageView) photoView.findViewById(R.id.syi_photo_row_image_view);

            Picasso.with(getActivity())
                    .load(imageItem.getPhotoUri())
                    .placeholder(R.drawable.no_pic_i)
                    .error(R.drawable.box_square_shape_white)
                    .resize(MAX_THUMB_SIZE, MAX_THUMB_SIZE)
                    .centerInside()
                    .into(imageView);


            //If it is the first, show the text
            TextView textView = (TextView) photoView.findViewById(R.id.syi_photo_row_text);
            textView.setBackgroundColor(getResources().getColor(R.color.black_low_alpha));
            // The label appears on the first photo only.
            textView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            //If it is on mactionmode, show checkbox
            CheckBox checkBox = (CheckBox) photoView.findViewById(android.R.id.checkbox);
            // In action mode each row shows its checkbox and hides the move icon; outside it, the
            // reverse.
            checkBox.setVisibility(mActionMode != null ? View.VISIBLE : View.GONE);
            checkBox.setChecked(imageItem.isSelected());

            ImageView moveIcon = (ImageView) photoView.findViewById(R.id.syi_ic_move);
            moveIcon.setVisibility(mActionMode != null ? View.GONE : View.VISIBLE);
        }

        //If the field is not full
        if (photoCount < getVerticalMaxPhotosCount() && mActionMode == null) {
            // The extra slot is appended only outside action mode and below the maximum, at
            // position getPhotoList().size(), which is how onItemClick detects taps on it. Its
            // text gives the remaining count; for example, a maximum of 6 with 2 photos shows 4.
            ViewGroup photoView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.syi_photo_row, null);
            photoView.setEnabled(false);
            TextView textView = (TextView) photoView.findViewById(R.id.syi_photo_row_text);
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setTextColor(getResources().getColor(R.color.darker_gray));
            int count = getVerticalMaxPhotosCount() - photoCount;
            textView.setText(getResources().getQuantityString(R.plurals.syi_photos_available, count, count));
            ImageView moveIcon = (ImageView) photoView.findViewById(R.id.syi_ic_move);
            moveIcon.setVisibility(View.GONE);
            // plug the photo into ImageView
            ImageView imageView = (ImageView) photoView.findViewById(R.id.syi_photo_row_image_view);
            imageView.setImageDrawable(getResources().getDrawable(getCurrentDrawableId(photoCount)));
            mGridView.addView(photoView);
        }

        // The banner shows only for some but too few photos when the minimum is above 1. For
        // example, with a minimum of 3, two photos show it, while zero photos hide it.
        if (photoCount > 0 && photoCount < getVerticalMinPhotosCount()  && getVerticalMinPhotosCount() != 1 ) {
            mViewValidation.setVisibility(View.VISIBLE);
        } else {
            mViewValidation.setVisibility(View.GONE);
        }

        //If not on edit mode, show the continue button
        if (mActionMode == null && photoCount >= getVerticalMinPhotosCount()
                && (!isOnModifyFlow() || mPhotoLocalChanges)) {
            // Appended last, only outside action mode once the minimum is met. In the modify flow
            // it also waits for a local change.
            Button continueButton = (Button) getActivity().getLayoutInflater().inflate(R.layout.blue_button, null);
            continueButton.setWidth(mGridView.getWidth());
            continueButton.setText(getString(R.string.syi_photo_continue));
            continueButton.setOnClickListener(this);
            mGridView.addView(continueButton);
        }

        // Rebuilds the options menu, whose edit item depends on there being photos.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
        outState.putBoolean(BUNDLE_HAS_PHOTO_LOCAL_CHANGES, mPhotoLocalChanges);
        // Remembers whether action mode was active so onCreateView can restart it.
        outState.putBoolean(BUNDLE_IS_ON_EDIT_MODE, mActionMode != null);
        super.onSaveInstanceState(outState);
    }

    private String getTrackPrefix() {
        return isOnModifyFlow() ? "LISTINGS" : "SYI";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isOnEditMode = true;

        setHasOptionsMenu(true);
        // When no upload is running, the uploader is reset and seeded with the current photos so
        // its indexes match grid positions. During an upload its list is kept as it is.
        if (!SYIPictureUploader.getInstance().isUploadingPictures()) {
            SYIPictureUploader.getInstance().init();
            for (PhotoItem photoItem : this.getPhotoList()) {
                SYIPictureUploader.getInstance().getPictures().add(photoItem);
            }
        }
        // The live action mode decides edit mode, unless saved state overrides it.
        isOnEditMode = mActionMode != null;

        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(BUNDLE_CURRENT_PHOTO_PATH);
            mPhotoLocalChanges = savedInstanceState.getBoolean(BUNDLE_HAS_PHOTO_LOCAL_CHANGES);
            isOnEditMode = savedInstanceState.getBoolean(BUNDLE_IS_ON_EDIT_MODE);
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.syi_select_photo_fragment, null);
        TextView titleTV = ((TextView) view.findViewById(R.id.title));
        titleTV.setText(getTitleStringId());
        mGridView = (DraggableGridView) view.findViewById(R.id.syi_photo_grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnRearrangeListener(this);
        mViewValidation = view.findViewById(R.id.syi_validation_container);
        if (isOnEditMode) {
            // Starting action mode calls onCreateActionMode, which reloads the grid, so mGridView
            // and mViewValidation must already be assigned.
            getActivity().startActionMode(this);
        }


        reloadGridView();
        ViewTreeObserver vto = mGridView.getViewTreeObserver();
        vto.addOnPreDrawListener(new DraggableGridViewOnPreDrawListener(mGridView));
        // Hook for subclasses to adjust the inflated layout.
        onCreateView(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no photos, the edit menu is not added.
        if (getPhotoList().size() > 0) {
            inflater.inflate(R.menu.syi_photos_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.edit:
                // Edit mode is not entered while the progress bar is showing.
                if (!getAbstractActivity().isShowingProgressBar()) {
                    getActivity().startActionMode(this);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position equal to the list size is the extra slot. Without a camera the activity must
        // implement SelectPhotoListener, and the gallery opens directly.
        if (position == getPhotoList().size()) {
            if (SYIImageUtils.isCameraAvailable(getActivity())) {
                SelectPhotoDialogFragment dialogFragment = new SelectPhotoDialogFragment();
                dialogFragment.show(getFragmentManager(), "PHOTO");
            } else {
                ((SelectPhotoDialogFragment.SelectPhotoListener) getActivity()).onPhotoDialogOptionSelected(SelectPhotoDialogFragment.REQUEST_CODE_GALLERY);
            }
        } else if (mActionMode != null) {
            // Toggles the photo. The title shows the selection count, or is cleared when the count
            // drops to zero.
            PhotoItem item = getPhotoList().get(position);
            item.setSelected(!item.isSelected());
            int selectionCount = getSelectionCount();
            mActionMode.setTitle(selectionCount > 0 ? getResources().getQuantityString(R.plurals.selection_count, selectionCount, selectionCount) : null);
            reloadGridView();
        } else {
            // Outside action mode, a tap opens the full-screen gallery at the tapped photo with
            // every path.
            Intent intent = new Intent(getActivity(), ItemGalleryActivity.class);
            String[] pictures = getPicturesList().toArray(new String[getPicturesList().size()]);
            intent.putExtra("EXTRA_PICTURES", pictures);
            intent.putExtra("EXTRA_SELECTED_PICTURE", position);
            startActivity(intent);
        }
    }

    //Rearrange listener

    @Override
    public void onRearrange(int oldIndex, int newIndex) {
        //If rearranged the picture
        if (oldIndex != newIndex) {

            //Update the upload list
            if (shouldAllowLocalChanges()) {
                // Mirrors the move in the uploader's list while it still lines up with the shown
                // one.
                ArrayList<PhotoItem> photoItemList = SYIPictureUploader.getInstance().getPictures();
                PhotoItem pictureItem = photoItemList.get(oldIndex);
                photoItemList.remove(oldIndex);
                photoItemList.add(newIndex, pictureItem);
                if (isOnModifyFlow()) {
                    //Enable continue button
                    mPhotoLocalChanges = true;
                }
            } else {
                //Enable continue button
                mPhotoLocalChanges = true;
            }

            // Removes, then inserts at newIndex. For example, [A, B, C] moved from 0 to 2 becomes
            // [B, C, A].
            PhotoItem item = getPhotoList().get(oldIndex);
            getPhotoList().remove(oldIndex);
            getPhotoList().add(newIndex, item);
            reloadGridView();
        }
    }

    //Cross fragment - Activity messages
    @Override
    public void onPhotoFileCreated(String photoPath) {
        // The camera's target file is stored before the capture so the result handler knows which
        // file to add.
        mCurrentPhotoPath = photoPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SelectPhotoDialogFragment.REQUEST_CODE_TAKE_PHOTO) {
                // The captured file is registered with the gallery and appended as a new photo.
                SYIImageUtils.galleryAddPic(getActivity(), mCurrentPhotoPath);
                PhotoItem item = new PhotoItem(mCurrentPhotoPath);
                getPhotoList().add(item);
                mPhotoLocalChanges = true;
                reloadGridView();
            } else {
                // A multi-pick result arrives under "all_path"; otherwise a single path is read
                // from "single_path".
                String[] uriArray = data.getStringArrayExtra("all_path");
                if (uriArray != null) {
                    for (int i = 0; i < uriArray.length; i++) {
                        Uri uriPicture = Uri.parse(uriArray[i]);
                        addPhotoItemToList(uriPicture);
                    }
                } else {
                    String uriSingle = data.getStringExtra("single_path");
                    Uri uriPicture = Uri.parse(uriSingle);
                    addPhotoItemToList(uriPicture);
                }

                reloadGridView();
                Picasso picassoInstance = Picasso.with(getActivity());
                PicassoTools.clearCache(picassoInstance);
            }
        }
        // Cleared after every result, including a cancelled one, so a later result never reuses an
        // old path.
        mCurrentPhotoPath = null;
    }

    /**
     * http(s) paths are accepted as they are. Local URIs are resolved to a file path and kept only
     * if SYIImageUtils accepts the picture; rejected ones are dropped without notice.
     * mCurrentPhotoPath serves as scratch here.
     */
    public void addPhotoItemToList(Uri uriPicture) {
        boolean isCorrect;

        if (isUrl(uriPicture.toString())) {
            isCorrect = true;
            mCurrentPhotoPath = uriPicture.toString();
        }else{
            mCurrentPhotoPath = SYIImageUtils.getPathFromUri(getActivity(), uriPicture);
            isCorrect = SYIImageUtils.isValidPicture(getActivity(), mCurrentPhotoPath);
        }

        if (isCorrect) {
                PhotoItem item = new PhotoItem(mCurrentPhotoPath);

                getPhotoList().add(item);
                mPhotoLocalChanges = true;
        }
    }

    public boolean isUrl(String path){

        // Any string beginning with "http" counts, so "https" links count too.
        return path.toString().startsWith("http");
    }
    /** Action Mode methods **/

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.syi_photos_context_menu, menu);
        // Set before the reload so the grid shows checkboxes and leaves out the extra slot and
        // continue button.
        mActionMode = actionMode;
        reloadGridView();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.action_discard:
                // Finishing the mode triggers onDestroyActionMode, which clears selections and
                // reloads again in normal mode.
                removeSelections();
                reloadGridView();
                actionMode.finish();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mActionMode = null;
        clearSelections();
        reloadGridView();
    }

    /**
     * Set once the user confirms leaving, so a later back press skips the prompt.
     */
    boolean dialog = false;

    @Override
    public void onClick(View view) {
        SYIPictureUploader uploader = SYIPictureUploader.getInstance();
        ArrayList<String> uploaderPaths = new ArrayList<String>();
        for (PhotoItem photoItem : uploader.getPictures()) {
            uploaderPaths.add(photoItem.getPhotoPath());
        }
        // Posts when the photos changed locally or when any shown path is missing from the
        // uploader's pictures. The flow advances either way.
        if (mPhotoLocalChanges || !uploaderPaths.containsAll(getPicturesList())) {
            //Post photos
            uploader.post(getPhotoList());
        }

        mSellFlowListener.onShowNextStep();
    }

    @Override
    public BackResult onBackPressed() {
        BackResult result;
        // The prompt appears only in a new listing that has photos. Confirming clears the session,
        // cancels uploads and finishes the activity. In other cases uploads are cancelled and back
        // proceeds.
        if (!isOnModifyFlow() && !dialog && getPhotoList().size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.syi_gallery_back))
                    .setPositiveButton(getString(R.string.syi_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SellAbstractPhotoSelectFragment.this.dialog = true;
                            SellAbstractPhotoSelectFragment.this.mSellFlowListener.clearSession();
                            SYIPictureUploader.getInstance().cancel();
                            getAbstractActivity().finish();

                        }
                    })
                    .setNegativeButton(getString(R.string.syi_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true);

            builder.create().show();
            result = BackResult.HANDLED;
        } else {
            SYIPictureUploader.getInstance().cancel();
            result = BackResult.NOT_HANDLED;
        }
        return result;
    }

    protected abstract int getTitleStringId();

    /**
     * Chooses the extra slot's image from the current photo count.
     */
    protected abstract int getCurrentDrawableId(int photoCount);

    protected abstract void onCreateView(ViewGroup view);
}
