/*
 * Shows a live camera preview, captures one picture to a file and hands that file to the hosting
 * activity through CameraListener. Android calls onAttach before onCreate, so the listener is
 * stored before onCreate builds the CameraManager and its CameraPreview and reads the template and
 * output-file arguments. onCreateView then inserts the preview, wires the capture, flash and
 * template controls, and copies the camera's flash state onto the flash button. A capture runs
 * through mPicture, which writes the bytes and only then calls the listener. Whether the template
 * overlay is shown is kept in a shared preference that the toggle both reads and writes.
 */
package com.lanrolin.activities.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.autoplaza.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.android.logging.Log;
import com.lanrolin.business.camera.CameraConfigurationUtils;
import com.lanrolin.business.camera.CameraManager;
import com.lanrolin.business.camera.FileManager;
import com.lanrolin.components.widgets.CameraPreview;
import com.lanrolin.components.widgets.FlashButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends AbstractFragment {

    private static final String TAG = CameraFragment.class.getSimpleName();

    // app-specific data
    private File mPictureFile;
    private int mWelcomeLayout = -1;
    /**
     * Stays -1 when no template menu argument was given; onCreateView then hides the template
     * image and its toggle.
     */
    private int mTemplateMenuOptions = -1;
    /**
     * Drawable resource ids that updateTemplate(int) indexes into; stays null when the arguments
     * carry no image array.
     */
    private int[] mTemplateImages;
    private int mSelectedTemplate = -1;

    // Camera control
    private CameraManager mCamera;
    private CameraPreview mPreview;
    private CameraListener mCameraListener;

    //UI widget
    private ImageView mTemplateImage;
    private Button mCaptureButton;
    private FlashButton mFlashButton;
    private ToggleButton mTemplateToggleButton;

    /**
     * Receives the captured bytes from the camera after the capture button calls takePicture.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // An output file given through the arguments takes precedence; otherwise FileManager
            // supplies one, and a null result ends the capture with only a log line.
            File pictureFile = (mPictureFile != null) ? mPictureFile : FileManager.getOutputMediaFile(1);
            if (pictureFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions");
            } else {
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    // The inner try/finally closes the stream even when write throws; the outer
                    // catches log errors from opening, writing and closing alike.
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // Reached only when write and close both succeeded; on any failure the error
                    // is logged and the listener hears nothing.
                    mCameraListener.onPictureTaken(pictureFile);
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preview is built around the same CameraManager that captures and controls the flash,
        // so all of them act on one camera.
        mCamera = new CameraManager(getActivity());
        mPreview = new CameraPreview(getActivity(), mCamera);

        // getting arguments
        if (getArguments() != null) {
            Bundle data = getArguments();

            // check if user specified output file
            String encodedPath = data.getString(CameraPreviewActivity.EXTRA_OUTPUT_FILE);
            // Missing int keys default to -1, which later code treats as absent; a missing image
            // array leaves mTemplateImages null.
            mWelcomeLayout = data.getInt(CameraPreviewActivity.EXTRA_TEMPLATE_LAYOUT, -1);
            mTemplateImages = data.getIntArray(CameraPreviewActivity.EXTRA_TEMPLATE_IMAGES);
            mTemplateMenuOptions = data.getInt(CameraPreviewActivity.EXTRA_TEMPLATE_MENU, -1);

            // output file from the given path
            if (encodedPath != null) {
                Uri myUri = Uri.parse(encodedPath);
                mPictureFile = new File(myUri.getPath());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");

        // The cast fails at attach time with a message naming the activity, instead of later when
        // a picture is taken.
        try {
            mCameraListener = (CameraListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CameraListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);

        // Add mPreview to UI
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        mTemplateImage = (ImageView) view.findViewById(R.id.image_template);

        mCaptureButton = (Button) view.findViewById(R.id.button_capture);
        mCaptureButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Take a new picture
                                                  Log.d(TAG, "Taking picture");
                                                  // Only mPicture is passed; the other three callback
                                                  // slots are null.
                                                  mCamera.takePicture(null, null, null, mPicture);
                                              }
                                          }
        );
        //flash mode
        mFlashButton = (FlashButton) view.findViewById(R.id.button_flash_mode);
        mFlashButton.setFlashListener(new FlashButton.FlashListener() {
            @Override
            public void onClick(FlashButton.FlashEnum newEnum) {
                updateFlashMode(newEnum);
            }
        });

        mTemplateToggleButton = (ToggleButton) view.findViewById(R.id.button_template_toggle);
        mTemplateToggleButton.setVisibility(View.VISIBLE);
        // The template overlay is shown by default when the preference was never saved.
        boolean value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preferences_car_template_key", true);
        mTemplateToggleButton.setChecked(value);
        // setChecked above runs before the listener is attached, so this explicit call is what
        // applies the saved state at startup.
        updateTemplate(value);
        mTemplateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTemplate(isChecked);
            }
        });

        // Load Template
        if (mTemplateMenuOptions != -1) {
            // This is the int overload and shows the first template image. The else branch runs
            // after the toggle setup, so its INVISIBLE calls override whatever the saved
            // preference made visible.
            updateTemplate(0);
        } else { // general purpose
            mTemplateImage.setVisibility(View.INVISIBLE);
            mTemplateToggleButton.setVisibility(View.INVISIBLE);
        }

        // ui
        loadWidgets();
        return view;
    }

    /**
     * Shows or hides the overlay and saves the choice under the key read in onCreateView, so the
     * state carries over to the next time the camera opens. apply() writes in the background.
     */
    private void updateTemplate(boolean isChecked) {
        if(isChecked) {
            mTemplateImage.setVisibility(View.VISIBLE);
        } else {
            mTemplateImage.setVisibility(View.INVISIBLE);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_car_template_key", isChecked);
        editor.apply();
    }

    /**
     * Copies the camera's current flash mode onto the button so the first tap starts from the real
     * state; a camera without flash shows no flash control.
     */
    private void loadWidgets() {
        if (mCamera.hasFlash()) {
            switch (mCamera.getFlashMode()) {
                case AUTOMATIC:
                    mFlashButton.setState(FlashButton.FlashEnum.AUTOMATIC);
                    break;
                case ON:
                    mFlashButton.setState(FlashButton.FlashEnum.ON);
                    break;
                case OFF:
                    mFlashButton.setState(FlashButton.FlashEnum.OFF);
                    break;
            }
        } else {
            // invisible flash button if the flash light is not available
            mFlashButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update template drawable with the image at the given index of the template images
     *
     * @param selectedIndex index in the template images
     */
    public void updateTemplate(int selectedIndex) {
        // Any failure, such as a null mTemplateImages, an index outside the array or a missing
        // resource, hides the overlay instead of propagating. With the four MOTORS images, index 4
        // throws and the image is hidden.
        try {
            mTemplateImage.setImageDrawable(getActivity().getResources().getDrawable(mTemplateImages[selectedIndex]));
        } catch (Exception e) {
            mTemplateImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts the button's enum to the camera's enum case by case; both use AUTOMATIC, ON and
     * OFF.
     */
    private void updateFlashMode(FlashButton.FlashEnum newEnum) {
        switch (newEnum) {
            case AUTOMATIC:
                mCamera.setFlashMode(CameraConfigurationUtils.FlashEnum.AUTOMATIC);
                break;
            case ON:
                mCamera.setFlashMode(CameraConfigurationUtils.FlashEnum.ON);
                break;
            case OFF:
                mCamera.setFlashMode(CameraConfigurationUtils.FlashEnum.OFF);
                break;
        }
    }

    /**
     * Implemented by the hosting activity and called only after the picture file was written.
     */
    public interface CameraListener {
        void onPictureTaken(File imageFile);
    }
}
