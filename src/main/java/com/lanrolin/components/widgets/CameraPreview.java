package com.lanrolin.components.widgets;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanrolin.business.camera.CameraManager;

import java.io.IOException;

/**
 * Surface that shows the camera preview. The camera follows the surface: it is set up and
 * previewing while the surface exists and released when the surface is destroyed, e.g. when the
 * screen goes to the background.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private final CameraManager mCameraManager;

    /**
     * Opens the camera at once, so the caller can query it (e.g. for a flash) before the surface
     * exists.
     */
    public CameraPreview(Context context, CameraManager cameraManager) {
        super(context);
        mCameraManager = cameraManager;
        getHolder().addCallback(this);
        try {
            cameraManager.open();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Camera not available", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCameraManager.initCamera(holder);
            mCameraManager.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Error starting camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is restarted so it picks up the new surface size.
        mCameraManager.stopPreview();
        mCameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.closeDriver();
    }
}
