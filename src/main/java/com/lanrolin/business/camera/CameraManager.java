/*
 * Owns one Camera instance and its preview state: it opens the camera lazily, configures it
 * through CameraConfigurationManager, and releases it. The expected order is initCamera, which
 * opens the camera if needed, then startPreview, and finally closeDriver, which stops the preview
 * before release. takePicture and hasFlash are not synchronized; the other public methods are.
 */
package com.lanrolin.business.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    private Camera mCamera;
    /**
     * True between startPreview and the next stopPreview, so repeated start or stop calls do
     * nothing.
     */
    private boolean mPreviewing;
    /**
     * Id of the camera to open, starting at 0; a negative value falls back to Camera.open(), which
     * opens the first back-facing camera.
     */
    private int mRequestedCameraId = 0;
    private Context mContext;
    private CameraConfigurationManager mCameraConfigurationManager;

    public CameraManager(Context context) {
        this.mContext = context;
        mCameraConfigurationManager = new CameraConfigurationManager(context);
    }


    public synchronized void open() throws IOException {
        Camera theCamera = mCamera;

        if (theCamera == null) {

            if (mRequestedCameraId >= 0) {
                theCamera = Camera.open(mRequestedCameraId);
            } else {
                theCamera = Camera.open();
            }

            // Camera.open() returns null when the device has no back-facing camera; that case is
            // reported as an IOException.
            if (theCamera == null) {
                throw new IOException();
            }
            mCamera = theCamera;
        }
    }

    public synchronized void initCamera(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            open();
        }
        mCamera.setPreviewDisplay(holder);

        // The preview display is attached before the parameters are applied; the camera id is
        // passed on for the JPEG quality lookup.
        mCameraConfigurationManager.updateCameraParametersPreference(mCamera, mRequestedCameraId);
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            // The preview is stopped first so that mPreviewing is reset before the camera can be
            // reopened.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public synchronized void startPreview() {
        Camera theCamera = mCamera;

        if (theCamera != null && !mPreviewing) {
            theCamera.startPreview();
            mPreviewing = true;
        }


    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }


    public final void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // Requires an open camera: open or initCamera must have been called, and closeDriver not
        // called since.
        mCamera.takePicture(shutter, raw, postview, jpeg);
    }

    public synchronized void setFlashMode(CameraConfigurationUtils.FlashEnum flashMode) {
        // Like takePicture, this needs an open camera, because the mode is written to the camera
        // straight away.
        mCameraConfigurationManager.setFlash(mCamera, flashMode);

    }

    public synchronized CameraConfigurationUtils.FlashEnum getFlashMode() {
        return mCameraConfigurationManager.getFlash();
    }

    /**
     * True only when the camera is open, reports a current flash mode, and supports some mode
     * other than off; supported modes [off] give false, while [off, torch] give true.
     */
    public boolean hasFlash() {
        if (mCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        return !(supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)));
    }

}
