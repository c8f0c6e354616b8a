/*
 * Base fragment that must be hosted by an AbstractActivity and uses the host for its request
 * manager, flow and progress indicator. Each onStart tracks the page unless the host has rotated
 * and the fragment was re-created from saved state, and onDetachedDialog repeats that tracking.
 * When it starts an activity, it adds a flow key from the given flow or from the host's current
 * one.
 */
package com.quanerex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.GAWrapper;
import com.octo.android.robospice.SpiceManager;

import java.util.Map;

public abstract class AbstractFragment extends Fragment {
	
	protected final String TAG = this.getClass().getSimpleName();
    /**
     * True from onDestroyView until onActivityCreated, while the view is being rebuilt.
     */
    private boolean mIsRecreatingFragment = false;
    /**
     * True only between onAttach and onCreate, and set back to false in onDestroyView.
     */
    private boolean mIsRotatingFragment = false;
    private boolean mHasBeenDestroyed = false;

    protected SpiceManager getSpiceManager() {
        // Needs the fragment to be attached, since the host is read through getActivity.
        return getAbstractActivity().getSpiceManager();
    }

    protected boolean isRecreatingFragment() {
        return mIsRecreatingFragment;
    }

	
	protected boolean isRotatingFragment() {
		return mIsRotatingFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mIsRotatingFragment = true;
		try {
			// The cast only checks the host type; a host that is not an AbstractActivity is
			// rejected with a message that names the required base class.
			activity = (AbstractActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must extend AbstractActivity");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRotatingFragment = false;
        // Saved state means the fragment is being re-created; shouldTrackFragmentPage uses this to
        // skip a repeated page hit after rotation.
        mHasBeenDestroyed = (savedInstanceState != null);
    }

	@Override
	
	public void onActivityCreated(Bundle savedInstanceState) {
	    mIsRecreatingFragment = false;
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
	    super.onStart();
	    trackPage();
	}

    private boolean shouldTrackFragmentPage() {
        // Example: after a rotation, a fragment re-created from saved state is not tracked, while
        // one created fresh in the rotated activity still is.
        return (!getAbstractActivity().hasRotated()) || (getAbstractActivity().hasRotated() && !mHasBeenDestroyed);
    }

	@Override
	public void onDestroyView() {
	    mIsRecreatingFragment = true;
	    mIsRotatingFragment = false;
	    super.onDestroyView();
	}

	public Flow getFlow() {
		AbstractActivity absAct = getAbstractActivity();
		// Returns null while detached, so the start methods below then leave the intent without a
		// flow key.
		if(absAct != null) {
			return absAct.getFlow();
		}
		return null;
	}
	
	public View findViewById (int id) {
		View v = getView();
        if (v != null) {
            return v.findViewById(id);
        }
        return null;
	}
	
	public AbstractActivity getAbstractActivity() {
		return (AbstractActivity) getActivity();
	}
	
	protected void showProgressBarFadingContent(){
		// Each call to the host is skipped while the fragment is detached.
		if(getAbstractActivity() != null){
			getAbstractActivity().showProgressBarFadingContent();
		}
	}
	
	protected void hideProgressBarFadingContent(){	
		if(getAbstractActivity() != null){
			getAbstractActivity().hideProgressBarFadingContent();
		}
	}
	
	protected boolean isAttachedToActivity(){
		return getActivity()!=null;
	}
	
	protected boolean isFragmentStartOverriden(){
		return false;
	}
	
	protected String getDejavuSuffix(){
		return null;
	}
	
	private void trackPage(){
		if(shouldTrackFragmentPage()){
			MeliDejavuTracker.trackPage(this.getClass(), getFlow(), getDejavuSuffix(), getTrackingExtraParams());
			// Subclasses returning true from isFragmentStartOverriden skip this Google Analytics
			// hit. The hit sent here carries the dimensions from getViewCustomDimensions.
			if(!isFragmentStartOverriden()){
				GAWrapper.sendScreenHit(this.getClass(), getViewCustomDimensions());
			}
		}
	}

	public void startActivity(Intent intent, Flow nextFlow) {
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		// Goes straight to the superclass with request code -1 (no result), so the overrides below
		// cannot overwrite the given flow's key with the current one.
		super.startActivityForResult(intent, -1);
	}

	public void startActivityForResult (Intent intent, int requestCode, Flow nextFlow) {
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		super.startActivityForResult(intent, requestCode);
	}

	
	@Override
	public void startActivity (Intent intent) {
		// The host's current flow is carried over when no flow is given.
		Flow nextFlow = getFlow();
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult (Intent intent, int requestCode) {
		Flow nextFlow = getFlow();
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		super.startActivityForResult(intent, requestCode);
	}


	/**
	 * For override. 
	 * @return Map with additional params.
	 */
	protected Map<String, String> getTrackingExtraParams(){
		return null;
	}
	
	/**
	 * Custom dimensions for the Google Analytics screen hit.
	 */
	protected Map<AbstractGAWrapper.CustomDimension, String> getViewCustomDimensions(){
	    return null;
    }

    public void onDetachedDialog() {
        // Repeats the page tracking of onStart, under the same rotation check.
        trackPage();
    }
}
