/*
 * Checks that a motors photo session opens with the car template overlay visible, and that turning
 * the toggle off hides the overlay and stores that choice in the default shared preferences.
 */
package com.lanrolin.activities.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import com.autoplaza.R;
import com.quanerex.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theFirstMotorsPhotoShowsTheCarTemplateUntilItIsTurnedOff() throws Exception {
        // Registers a camera at index 0 with the shadow camera, so the preview has a device to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_1.jpg");
        // The intent names the output file and the MOTORS type, which is the type that shows the
        // car template.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)
                .putExtra(CameraPreviewActivity.EXTRA_OUTPUT_FILE, photo.toString())
                .putExtra("type", CameraPreviewActivity.Types.MOTORS);

        CameraPreviewActivity camera = AppHost.launch(CameraPreviewActivity.class, intent);
        View template = camera.findViewById(R.id.image_template);
        assertTrue(template.isShown());
        ((ToggleButton) camera.findViewById(R.id.button_template_toggle)).performClick();
        assertEquals(View.INVISIBLE, template.getVisibility());
        // The default passed to getBoolean is true, so reading false proves the toggle wrote the
        // preference rather than leaving it absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(camera).getBoolean("preferences_car_template_key", true));
    }
}
