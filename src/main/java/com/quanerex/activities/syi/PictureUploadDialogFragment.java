/*
 * Modal progress dialog for the shared SYIPictureUploader. While attached it registers itself as
 * the uploader's listener and it clears that on detach, so updates only reach an attached dialog.
 * Each update refreshes the status text. When the last picture finishes without errors it tells
 * the host and dismisses; when errors exist it swaps the progress area for a retry area. The
 * cancel button stops the uploader and notifies the host before dismissing.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.util.SYIPictureUploader;

public class PictureUploadDialogFragment extends AbstractDialogFragment implements SYIPictureUploader.UploaderListener {

    /**
     * The host activity must implement this, as onAttach enforces.
     */
    public interface PictureUploadDialogListener {
        public void onPicturesUploaded();
        public void onPicturesCancelled();
    }

    private PictureUploadDialogListener mListener;
    private TextView mStatusText;
    private ViewGroup mProgressView;
    private ViewGroup mRecoveryView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.syi_upload_notif_title)
        .setView(createView())
        .setPositiveButton(getResources().getString(R.string.syi_upload_notif_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The shared uploader is cancelled before the host hears of it.
                SYIPictureUploader.getInstance().cancel();
                if (mListener != null) mListener.onPicturesCancelled();
                dismiss();
            }
        }).create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PictureUploadDialogListener) {
            mListener = (PictureUploadDialogListener) activity;
        }
        else {
            throw new ClassCastException(activity.toString() + "  must implement PictureUploadDialogListener");
        }

        // Paired with onDetach, which clears the listener so the uploader stops calling back into
        // a detached fragment.
        SYIPictureUploader.getInstance().setListener(this);
    }

    @Override
    public void onDetach() {
        SYIPictureUploader.getInstance().setListener(null);
        super.onDetach();
    }

    private View createView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.syi_picture_upload_dialog, null);

        mStatusText = (TextView)view.findViewById(android.R.id.text1);
        // Starting from the uploader's current text lets a recreated dialog show progress already
        // made.
        mStatusText.setText(SYIPictureUploader.getInstance().getStatusText());

        mProgressView = (ViewGroup)view.findViewById(R.id.syi_picture_upload_progress_container);
        mRecoveryView = (ViewGroup)view.findViewById(R.id.syi_picture_upload_dialog_error_container);

        Button retryButton = (Button)view.findViewById(android.R.id.button1);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress area comes back before the retry starts, so new updates have
                // somewhere to show.
                mProgressView.setVisibility(View.VISIBLE);
                mRecoveryView.setVisibility(View.GONE);
                SYIPictureUploader.getInstance().retry();
            }
        });

        return view;
    }

    @Override
    public void onPictureUpdate(int index, int qty) {
        mStatusText.setText(SYIPictureUploader.getInstance().getStatusText());

        boolean hasErrors = SYIPictureUploader.getInstance().hasErrors();

        // For example, index 5 of 5 with no errors reports success, index 3 of 5 only updates the
        // text, and any error shows the retry area even at the last picture.
        if(index == qty && !hasErrors){
            mListener.onPicturesUploaded();
            // Allowing state loss lets the dialog close even if the update arrives after the host
            // saved its state.
            this.dismissAllowingStateLoss();
        }else if (hasErrors) {
            mProgressView.setVisibility(View.GONE);
            mRecoveryView.setVisibility(View.VISIBLE);
        }


    }
}
