/*
 * Photo-selection screen that reuses the motors photo fragment and overrides its container hook.
 * It adds a guide entry that opens PhotoGuideActivity, and shows a plural-aware message giving the
 * vertical's minimum photo count.
 */
package com.quanerex.activities.syi.classifieds;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsPhotoSelectFragment;
import com.quanerex.activities.syi.classifieds.photoguide.PhotoGuideActivity;
import com.quanerex.components.mllistview.view.MLSingleItem;
import com.quanerex.components.mllistview.widget.MLListView;

public class ApplicationPhotoSelectFragment extends SellMotorsPhotoSelectFragment {

    @Override
    protected void onCreateView(final ViewGroup container){
        final MLListView mlListView = (MLListView) container.findViewById(R.id.syi_guide);
        mlListView.init();
        // The guide item is built with the application context, but the Intent that opens the
        // guide uses the hosting activity.
        mlListView.addItem(new MLSingleItem(getActivity()
                .getApplicationContext(), R.drawable.vip_info, getString(R.string.syi_guide),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(ApplicationPhotoSelectFragment.this
                                .getActivity(), PhotoGuideActivity.class);
                        startActivity(intent);
                    }
                }));
        mlListView.setVisibility(View.VISIBLE);

        final TextView textView = (TextView) container.findViewById(R.id.syi_validation);
        // The minimum count is passed twice: once to choose the plural form and once as the format
        // argument. With a minimum of 1, for example, the singular form is used and filled with 1.
        textView.setText(getResources().getQuantityString(
                R.plurals.syi_photo_validation,
                getVerticalMinPhotosCount(), getVerticalMinPhotosCount()));
    }

}
