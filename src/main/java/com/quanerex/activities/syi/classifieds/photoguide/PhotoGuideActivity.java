/*
 * Hosts the photo guide screen: sets the layout and title, turns off side navigation, then finds
 * the guide fragment declared in the layout and calls show on it.
 */
package com.quanerex.activities.syi.classifieds.photoguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;

public class PhotoGuideActivity extends AbstractActivity {

    PhotoGuideListener infoWindowListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_guide_activity);
        getSupportActionBar().setTitle(R.string.photo_guide_label);
        setSideNavigationStatus(false);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.photo_quide_fragment);
        // The fragment must be in the layout and implement PhotoGuideListener, or this cast or the
        // show call fails.
        infoWindowListener = (PhotoGuideListener) fragment;
        infoWindowListener.show();
    }

}
