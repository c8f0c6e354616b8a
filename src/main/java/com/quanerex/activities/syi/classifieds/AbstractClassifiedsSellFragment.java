/*
 * Base class for classifieds sell screens. On attach it requires the host activity to be a
 * SellClassifiedsFlowListener and passes category, category-search and location requests on to it.
 * It also slides step views in and out. initAnimations must run before leftAnimation,
 * rightAnimation or updateFlow with a direction, because those use the loaded Animation fields.
 */
package com.quanerex.activities.syi.classifieds;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quanerex.R;
import com.quanerex.activities.syi.AbstractSellFragment;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.syi.CategoriesSearch;

/**
 *  Base SellFragment with location use cases.
 */
public class AbstractClassifiedsSellFragment extends AbstractSellFragment {
    protected SellClassifiedsFlowListener mSellClassifiedsFlowListener;

    /**
     * Direction codes accepted by updateFlow.
     */
    protected static final int NONE = 0;
    protected static final int LEFT_WAY = 1;
    protected static final int RIGHT_WAY = 2;

    protected Animation mSlideInRight, mSlideInLeft;
    protected Animation mSlideOutRight, mSlideOutLeft;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Fails when the fragment is attached, rather than later at the first delegated call.
        if (!(activity instanceof SellClassifiedsFlowListener)) {
            throw new ClassCastException("Activity must implement SellClassifiedsFlowListener");
        }
        mSellClassifiedsFlowListener = (SellClassifiedsFlowListener)activity;
    }

    protected CategoriesSearch getCategoriesSearch(){
        return mSellClassifiedsFlowListener.getCategoriesSearch();
    }

    protected Category getSelectedCategory(){
        return mSellClassifiedsFlowListener.getSelectedCategory();
    }

    protected Category getCategory(){
        // Prefers the category the user picked, and falls back to the leaf detected by the
        // category search.
        return (getSelectedCategory()!=null)?getSelectedCategory():getCategoriesSearch().getDetectedLeaf();
    }

    protected Location getLocation(){
        return mSellClassifiedsFlowListener.getLocation();
    }

    protected void startLocationFlow(){
        mSellClassifiedsFlowListener.startLocationFlow();
    }

    protected void initAnimations(){
        mSlideInRight = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_in_right);
        mSlideInLeft = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_in_left);
        mSlideOutRight = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_out_right);
        mSlideOutLeft = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_out_left);
    }
    
    /**
     * The entering view slides in from the right while the exiting view slides out to the left.
     * The exiting view is optional, and it is set to GONE right after its slide-out animation
     * starts.
     */
    protected void rightAnimation(View enterView, View exitView){
        if(exitView != null) {
            exitView.startAnimation(mSlideOutLeft);
        }
        enterView.setVisibility(View.VISIBLE);
        enterView.startAnimation(mSlideInRight);
        if(exitView != null) {
            exitView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Mirror of rightAnimation: the entering view slides in from the left and the exiting view
     * slides out to the right.
     */
    protected void leftAnimation(View enterView, View exitView){
        if(exitView != null) {
            exitView.startAnimation(mSlideOutRight);
        }
        enterView.setVisibility(View.VISIBLE);
        enterView.startAnimation(mSlideInLeft);
        if(exitView != null) {
            exitView.setVisibility(View.GONE);
        }
    }
    
    /**
     * With NONE the entering view is only made visible and exitView is left as it is. A way value
     * other than the three constants does nothing.
     */
    protected void updateFlow(View enterView, View exitView, int way){

        switch (way){
            case NONE:
                enterView.setVisibility(View.VISIBLE);
                break;
            case LEFT_WAY:
                leftAnimation(enterView,exitView);
                break;
            case RIGHT_WAY:
                rightAnimation(enterView, exitView);
                break;
        }
    }
}
