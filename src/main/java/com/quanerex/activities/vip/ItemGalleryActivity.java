/*
 * Shows an item's pictures full screen in an image pager, with the action bar and side navigation
 * hidden. The picture list and the starting index come from the launching intent's extras. When
 * the user leaves with back, the index of the picture currently shown is returned in the result
 * intent under the same extra key that carried the starting index.
 */
package com.quanerex.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.components.widgets.MLImagePager;

/**
 * Item pictures full screen gallery.
 */
public class ItemGalleryActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_gallery);
        getSupportActionBar().hide();
        setSideNavigationStatus(false);
        loadItemPictures();
    }

    /**
     * Loads pictures based on extras.
     */
    private void loadItemPictures() {
        Intent intent = getIntent();

        String[] pictures = intent.getStringArrayExtra("EXTRA_PICTURES");
        MLImagePager imagePager = (MLImagePager) findViewById(R.id.item_gallery_image_pager);

        // If EXTRA_SELECTED_PICTURE is absent, the pager starts at index 0, the first picture.
        imagePager.setUpGallery(getSupportFragmentManager(), pictures, intent.getIntExtra(
                "EXTRA_SELECTED_PICTURE", 0));
    }

    @Override
    public void onBackPressed() {

        MLImagePager imagePager = (MLImagePager) findViewById(R.id.item_gallery_image_pager);

        Intent intent = new Intent(getApplicationContext(), ItemGalleryActivity.class);
        intent.putExtra("EXTRA_SELECTED_PICTURE", imagePager.getCurrentPicture());

        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing is not delivered to the caller.
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }
}
