/*
 * Hosts CameraFragment full screen and finishes with RESULT_OK once a picture is taken. onCreate
 * reads the output path and a Types value from the intent, turns the type into fragment arguments
 * through getParameters, and adds the fragment only when the container is empty. The fragment
 * later calls back onPictureTaken, which closes the screen.
 */
package com.lanrolin.activities.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.autoplaza.R;
import com.quanerex.activities.AbstractActivity;

import java.io.File;

public class CameraPreviewActivity extends AbstractActivity implements CameraFragment.CameraListener {

    private static final String TAG = CameraPreviewActivity.class.getSimpleName();
    /**
     * Argument keys shared with CameraFragment, which reads these same names.
     */
    public static final String EXTRA_OUTPUT_FILE = "EXTRA_OUTPUT_FILE";
    public static final String EXTRA_TEMPLATE_LAYOUT = "EXTRA_TEMPLATE_LAYOUT";
    public static final String EXTRA_TEMPLATE_IMAGES = "EXTRA_TEMPLATE_IMAGES";
    public static final String EXTRA_TEMPLATE_MENU = "EXTRA_TEMPLATE_MENU";

    /**
     * Template drawables handed over for MOTORS; CameraFragment shows entry 0 first.
     */
    private static final int[] sMotorsTemplateImages = new int[] {
            R.drawable.car_mask,
            R.drawable.motors_placeholder_1,
            R.drawable.motors_placeholder_2,
            R.drawable.motors_placeholder_3};

    public enum Types {
        MOTORS, EMPTY
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hide notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set up the window layout
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The fullscreen flag and the window feature request come first because
        // requestWindowFeature must run before any content view is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_template);
        setActionBarTitle(R.string.camera_preview_title);
        setSideNavigationStatus(false);

        // Getting extra info
        String outputFile = getIntent().getExtras().getString(EXTRA_OUTPUT_FILE);
        // The type is read under the literal key "type", not one of the EXTRA_ constants.
        Types type = (Types) getIntent().getSerializableExtra("type");

        // Creating CameraFragment
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is added only when the container is empty.
        if (fragment == null) {
            Fragment cameraFragment = new CameraFragment();

            Bundle data = getParameters(type);
            data.putString(EXTRA_OUTPUT_FILE, outputFile);
            cameraFragment.setArguments(data);

            super.addFragment(R.id.fragment_container, cameraFragment, "camera_fragment");
        }
    }

    @Override
    public void onPictureTaken(File imageFile) {
        // The result carries no data; the picture is at the path the fragment wrote to.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * MOTORS fills the image, layout and menu keys; any other type returns an empty bundle, so the
     * fragment runs without a template and hides its overlay.
     */
    private Bundle getParameters(Types type) {
        // camera arguments
        Bundle data = new Bundle();

        switch (type) {
            case MOTORS:
                data.putIntArray(EXTRA_TEMPLATE_IMAGES, sMotorsTemplateImages);
                data.putInt(EXTRA_TEMPLATE_LAYOUT, R.layout.camera_template_motors_fragment);
                data.putInt(EXTRA_TEMPLATE_MENU, R.array.car_types_array);
                break;
            default:
                break;
        }

        return data;
    }
}
