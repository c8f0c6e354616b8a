package com.quanerex.activities.syi.classifieds.photoguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;

/**
 * The photo guide of PhotoGuideActivity: the shots a motors listing asks for, in the order the
 * photo step asks for them. It stays hidden until shown.
 */
public class PhotoGuideFragment extends AbstractFragment implements PhotoGuideListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syi_photo_guide, container, false);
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
