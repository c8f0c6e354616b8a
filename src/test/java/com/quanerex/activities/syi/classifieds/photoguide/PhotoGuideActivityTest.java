/*
 * Launches the photo guide screen through AppHost with a plain intent and checks that the fragment
 * registered under photo_quide_fragment shows a first child group holding more than one view.
 * AppHost.endProcess runs after the test.
 */
package com.quanerex.activities.syi.classifieds.photoguide;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.quanerex.AppHost;
import com.quanerex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoGuideActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theGuideShowsTheShotsToTake() throws Exception {
        PhotoGuideActivity guide = AppHost.launch(PhotoGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoGuideActivity.class));

        // The shots group is child 0 of the fragment's root view, so both casts fail if the layout
        // root or its first child is not a ViewGroup.
        ViewGroup shots = (ViewGroup) ((ViewGroup) guide.getSupportFragmentManager()
                .findFragmentById(R.id.photo_quide_fragment).getView()).getChildAt(0);
        assertTrue(shots.isShown());
        // More than one child is required, so a guide showing a single shot fails just like an
        // empty one.
        assertTrue(shots.getChildCount() > 1);
    }
}
