package com.quanerex.activities.syi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;

/**
 * Asks whether a new photo is taken with the camera or picked from the gallery. The host activity
 * must implement SelectPhotoListener, which gets the request code of the chosen option.
 */
public class SelectPhotoDialogFragment extends AbstractDialogFragment {

    /**
     * Also used as activity result and permission request codes, so they stay in 16 bits and
     * apart from the other codes of the sell flow.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 101;
    public static final int REQUEST_CODE_GALLERY = 102;

    public interface SelectPhotoListener {
        public void onPhotoDialogOptionSelected(int requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] options = {getString(R.string.syi_photo_dialog_take_photo),
                getString(R.string.syi_photo_dialog_gallery)};
        return new AlertDialog.Builder(getActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SelectPhotoListener) getActivity()).onPhotoDialogOptionSelected(
                                which == 0 ? REQUEST_CODE_TAKE_PHOTO : REQUEST_CODE_GALLERY);
                    }
                }).create();
    }
}
