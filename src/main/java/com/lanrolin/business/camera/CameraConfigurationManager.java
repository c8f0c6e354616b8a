/*
 * Applies stored camera preferences for flash, exposure, picture size, preview size, focus and
 * JPEG quality to an android.hardware.Camera, and writes the flash choice and a chosen picture
 * size back into the default SharedPreferences. The flash mode is read from preferences once, at
 * construction, and kept in a field. updateCameraParametersPreference applies that mode together
 * with the other settings in a single setParameters call. setFlash changes the mode later,
 * updating the camera, the stored preference and the field. The preview size is picked from the
 * camera's supported sizes to match the picture size's aspect ratio, then read back so that any
 * mismatch is logged.
 */
package com.lanrolin.business.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.preference.PreferenceManager;
import android.util.Log;

import com.autoplaza.R;

import java.util.List;

final class CameraConfigurationManager {
    private final Context context;
    private CameraConfigurationUtils.FlashEnum status;

    CameraConfigurationManager(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference holds a FlashEnum ordinal, so reordering the enum constants would remap
        // saved values; with nothing saved, the mode defaults to AUTOMATIC.
        status = CameraConfigurationUtils.FlashEnum.values()[sharedPreferences.getInt("preferences_camera_flash_key", CameraConfigurationUtils.FlashEnum.AUTOMATIC.ordinal())];
    }

    void updateCameraParametersPreference(Camera theCamera, int requestedCameraId) {
        Camera.Parameters parameters = theCamera.getParameters();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Log.i("CameraConfiguration", "Initial camera parameters: " + parameters.flatten());

        // A RuntimeException from the flash or exposure setup is logged and swallowed, so picture
        // size, preview size and focus are still configured.
        try {
            initializeFlash(parameters, sharedPreferences);
        } catch (RuntimeException th) {
            Log.w("CameraConfiguration", "Camera rejected parameters.");
        }

        // The picture size read back on the next line drives the preview aspect ratio, so it has
        // to be settled first.
        setPictureSize(parameters, sharedPreferences);
        Camera.Size pictureSize = parameters.getPictureSize();
        Log.i("CameraConfiguration", "Picture size is " + pictureSize.width + 'x' + pictureSize.height);

        //initialize preview size
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();

        // The list of supported sizes is only formatted when INFO logging is enabled for this tag.
        if (Log.isLoggable("CameraConfiguration", Log.INFO)) {
            StringBuilder rawSupportedSizesString = new StringBuilder();
            for (Camera.Size size : rawSupportedSizes) {
                rawSupportedSizesString.append(size.width).append('x').append(size.height).append(' ');
            }
            Log.i("CameraConfiguration", "Supported preview sizes: " + rawSupportedSizesString);
        }

        // The ratio comes from the picture size, not the screen: 3264x2448 gives 1.333, so the
        // preview matches the photo's shape.
        double screenAspectRatio = (double) pictureSize.width / (double) pictureSize.height;
        Camera.Size previewSize = CameraConfigurationUtils.getOptimalPreviewSize(context, rawSupportedSizes, screenAspectRatio);

        // Set the preview size if needed
        Camera.Size afterSize = parameters.getPreviewSize();

        // Camera.Size.equals compares width and height, so the preview size is only written when
        // it actually changes.
        if (!afterSize.equals(previewSize)) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        Log.i("CameraConfiguration", "Preview size is " + previewSize.width + 'x' + previewSize.height);

        //initialize focus
        CameraConfigurationUtils.setFocus(parameters,
                sharedPreferences.getBoolean("preferences_auto_focus_key", true));


        // JPEG quality is the platform's high-quality encoding value for the given camera id.
        parameters.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(requestedCameraId, CameraProfile.QUALITY_HIGH));

        // None of the edits to parameters above reach the camera until this call.
        theCamera.setParameters(parameters);

        // Verify
        Camera.Parameters afterParameters = theCamera.getParameters();

        Camera.Size afterPreviewSize = afterParameters.getPreviewSize();

        // The camera may adjust a requested size, so it is read back; a mismatch is only logged,
        // not corrected.
        if (afterPreviewSize != null && (previewSize.width != afterPreviewSize.width || previewSize.height != afterPreviewSize.height)) {
            Log.w("CameraConfiguration", "Camera said it supported preview size " + previewSize.width + 'x' + previewSize.height +
                    ", but after setting it, preview size is " + afterPreviewSize.width + 'x' + afterPreviewSize.height);
        }
    }

    /**
     * With no saved size, one is picked from the resource list of allowed sizes and saved, so
     * later calls take the else branch. A saved "1280x720" is split at the first 'x' into width
     * 1280 and height 720.
     */
    private void setPictureSize(Camera.Parameters parameters, SharedPreferences sharedPreferences) {
        String pictureSizeString = sharedPreferences.getString("preferences_camera_picturesize_key", null);
        if (pictureSizeString == null) {
            String pictureSize = CameraConfigurationUtils.setBestPictureSize(parameters,
                    context.getResources().getStringArray(R.array.pref_camera_picturesize_entryvalues));

            // Nothing is stored when no size was chosen, so the choice is tried again on the next
            // call.
            if (pictureSize != null) {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putString("preferences_camera_picturesize_key", pictureSize);
                edit.apply();
            }
        } else {
            int separatorPosition = pictureSizeString.indexOf('x');
            int firstDimension = Integer.parseInt(pictureSizeString.substring(0, separatorPosition));
            int secondDimension = Integer.parseInt(pictureSizeString.substring(separatorPosition + 1));
            parameters.setPictureSize(firstDimension, secondDimension);
        }
    }

    /**
     * Uses the mode loaded at construction or last passed to setFlash. Exposure is only tuned when
     * the disable-exposure preference is false, and it defaults to true.
     */
    private void initializeFlash(Camera.Parameters parameters, SharedPreferences sharedPreferences) {
        CameraConfigurationUtils.setTorch(parameters, status);

        boolean disableExposure = sharedPreferences.getBoolean("preferences_disable_exposure_key", true);


        if (!disableExposure) {
            CameraConfigurationUtils.setBestExposure(parameters, status != CameraConfigurationUtils.FlashEnum.OFF);
        }
    }

    /**
     * The torch setting reaches the camera before anything else changes, so if setParameters
     * throws, the saved preference and the field keep their old mode. A second setParameters is
     * issued only when exposure tuning is enabled.
     */
    void setFlash(Camera theCamera, CameraConfigurationUtils.FlashEnum status) {
        Camera.Parameters parameters = theCamera.getParameters();
        CameraConfigurationUtils.setTorch(parameters, status);

        theCamera.setParameters(parameters);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("preferences_camera_flash_key", status.ordinal());
        editor.apply();

        boolean disableExposure = sharedPreferences.getBoolean("preferences_disable_exposure_key", true);
        if (!disableExposure) {
            CameraConfigurationUtils.setBestExposure(parameters, status != CameraConfigurationUtils.FlashEnum.OFF);
            theCamera.setParameters(parameters);
        }

        this.status = status;
    }

    CameraConfigurationUtils.FlashEnum getFlash() {
        return status;
    }


}
