package com.lanrolin.business.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Static helpers that choose camera parameters among the values the device supports. They only
 * change the given Camera.Parameters; the caller applies them with Camera.setParameters.
 */
@SuppressWarnings("deprecation")
public final class CameraConfigurationUtils {

    /**
     * Flash modes offered to the user. Stored by ordinal, so the order must not change. Separate
     * from FlashButton.FlashEnum, which is the widget's own state.
     */
    public enum FlashEnum {
        AUTOMATIC,
        ON,
        OFF
    }

    /**
     * Largest difference between two width/height ratios that still counts as the same shape.
     */
    private static final double ASPECT_RATIO_TOLERANCE = 0.1;
    /**
     * Exposure compensation, in EV, used when the flash is off; 0 when it may fire.
     */
    private static final float DARK_EXPOSURE_COMPENSATION = 1.5f;

    private CameraConfigurationUtils() {
    }

    /**
     * Picks the preview size with the target width/height ratio whose longer side is closest to
     * the screen's longer side. Without any size of that ratio, the ratio is ignored.
     */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, double targetRatio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        Camera.Size optimal = closestSize(sizes, targetRatio, screenLongSide);
        if (optimal == null) {
            optimal = closestSize(sizes, -1, screenLongSide);
        }
        return optimal;
    }

    /**
     * A negative ratio accepts every size.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, double targetRatio, int targetLongSide) {
        Camera.Size closest = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            int diff = Math.abs(Math.max(size.width, size.height) - targetLongSide);
            if ((targetRatio < 0 || Math.abs(ratio - targetRatio) <= ASPECT_RATIO_TOLERANCE) && diff < minDiff) {
                closest = size;
                minDiff = diff;
            }
        }
        return closest;
    }

    /**
     * Sets the first of the allowed "WIDTHxHEIGHT" sizes (best first) that the camera supports.
     *
     * @return the size set, or null when none is supported and the parameters are unchanged.
     */
    public static String setBestPictureSize(Camera.Parameters parameters, String[] allowedSizes) {
        List<Camera.Size> supported = parameters.getSupportedPictureSizes();
        for (String allowed : allowedSizes) {
            int separator = allowed.indexOf('x');
            int width = Integer.parseInt(allowed.substring(0, separator));
            int height = Integer.parseInt(allowed.substring(separator + 1));
            for (Camera.Size size : supported) {
                if (size.width == width && size.height == height) {
                    parameters.setPictureSize(width, height);
                    return allowed;
                }
            }
        }
        return null;
    }

    /**
     * Continuous or single auto focus when autoFocus is true, otherwise fixed or infinity focus;
     * each only if supported.
     */
    public static void setFocus(Camera.Parameters parameters, boolean autoFocus) {
        List<String> modes = parameters.getSupportedFocusModes();
        String[] wanted = autoFocus
                ? new String[] {Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_AUTO}
                : new String[] {Camera.Parameters.FOCUS_MODE_FIXED, Camera.Parameters.FOCUS_MODE_INFINITY};
        String mode = firstSupported(modes, wanted);
        if (mode != null) {
            parameters.setFocusMode(mode);
        }
    }

    /**
     * Sets the flash mode for pictures, if the camera supports it.
     */
    public static void setTorch(Camera.Parameters parameters, FlashEnum flash) {
        String mode;
        switch (flash) {
            case ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case OFF:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
        }
        if (firstSupported(parameters.getSupportedFlashModes(), mode) != null) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * Brightens the exposure when no light is expected and resets it when the flash may fire,
     * within the camera's compensation range.
     */
    public static void setBestExposure(Camera.Parameters parameters, boolean lightOn) {
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        float step = parameters.getExposureCompensationStep();
        // A 0 range or step means exposure compensation is not supported.
        if ((min != 0 || max != 0) && step > 0f) {
            float target = lightOn ? 0f : DARK_EXPOSURE_COMPENSATION;
            int index = Math.max(min, Math.min(max, Math.round(target / step)));
            parameters.setExposureCompensation(index);
        }
    }

    private static String firstSupported(List<String> supported, String... wanted) {
        if (supported != null) {
            for (String value : wanted) {
                if (supported.contains(value)) {
                    return value;
                }
            }
        }
        return null;
    }
}
