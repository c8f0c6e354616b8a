package com.quanerex.activities.syi.classifieds.photoguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsPhotoSelectFragment;

/**
 * The photo guide of PhotoGuideActivity: the shots a motors listing asks for, in the order the
 * photo step asks for them. It stays hidden until shown.
 */
public class PhotoGuideFragment extends AbstractFragment implements PhotoGuideListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout guide = new LinearLayout(getActivity());
        guide.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.syi_guide);
        guide.addView(title);
        for (int shot : SellMotorsPhotoSelectFragment.motorsHoldersImages) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(shot);
            guide.addView(image);
        }
        ScrollView view = new ScrollView(getActivity());
        view.addView(guide);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        getView().setVisibility(View.GONE);
    }
}
