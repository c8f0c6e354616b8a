/*
 * Wraps ActivityCompat permission checks and requests for phone state, location, camera and
 * gallery. Each verify method returns a PackageManager permission constant. A grouped check
 * reports PERMISSION_GRANTED only when every permission in its group is granted. Each request
 * method asks for the same group its verify counterpart checks, and the answer arrives in the
 * activity's permission result callback under the given requestCode.
 */
package com.quanerex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    public static int verifyReadPhoneStatePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static void requestReadPhoneStatePermission(Activity activity, int requestCode) {
        String[] permissionsToAsk = new String[] {Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(activity, permissionsToAsk, requestCode);
    }

    public static int verifyLocationPermission(Context context) {
        int permissionAccessFineLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionAccessCoarseLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location must be granted; if either is missing the result is
        // PERMISSION_DENIED.
        return (permissionAccessFineLocation == PackageManager.PERMISSION_GRANTED
            && permissionAccessCoarseLocation == PackageManager.PERMISSION_GRANTED)
            ? PackageManager.PERMISSION_GRANTED
            : PackageManager.PERMISSION_DENIED;
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        // Both are requested together so one prompt can satisfy verifyLocationPermission.
        String[] permissionsToAsk = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissionsToAsk, requestCode);
    }

    public static int verifyCameraPermission(Context context) {
        int permissionCamera = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int permissionExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Camera use here also needs WRITE_EXTERNAL_STORAGE, and both must be granted.
        return (permissionCamera == PackageManager.PERMISSION_GRANTED
                && permissionExternalStorage == PackageManager.PERMISSION_GRANTED)
                ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        String[] permissionsToAsk = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissionsToAsk, requestCode);
    }

    public static int verifyGalleryPermission(Context context) {
        int permissionExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The raw checkSelfPermission result is returned, since only one permission is involved.
        return permissionExternalStorage;
    }

    public static void requestGalleryPermission(Activity activity, int requestCode) {
        String[] permissionsToAsk = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissionsToAsk, requestCode);
    }
}
