/*
 * Base dialog fragment that must be hosted by an AbstractActivity; it tracks its page when started
 * and centers the dialog title. When it starts an activity, it puts a flow key into the intent,
 * taken from the given flow or from the host's current one. On detach it reports itself back to
 * the host activity.
 */
package com.quanerex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.GAWrapper;

import java.util.Map;

public abstract class AbstractDialogFragment extends DialogFragment {
	
	/**
	 * Set in onAttach; onStart and onDetach read it, so both need an attach first.
	 */
	private AbstractActivity mParentActivity;
	/**
	 * True only between onAttach and onCreate, and set back to false in onDestroyView.
	 */
	private boolean mIsRotatingFragment = false;
    /**
     * True when onCreate received saved state, which means the fragment was re-created.
     */
    private boolean mHasBeenDestroyed = false;

    @Override
    public void onStart(){
        super.onStart();
        if (shouldTrackFragmentPage()) {
            MeliDejavuTracker.trackPage(this.getClass(), getFlow(), getDejavuSuffix(), getTrackingExtraParams());
            GAWrapper.sendScreenHit(this.getClass(), getViewCustomDimensions());
        }
        // The platform title view may be absent, which is why it is checked for null.
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);
        if (title != null) {
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        }
    }

    private boolean shouldTrackFragmentPage(){
        // Equivalent to "not rotated or not re-created": tracking is skipped only when the host
        // has rotated and this fragment came back from saved state.
        return (!mParentActivity.hasRotated()) || (mParentActivity.hasRotated() && !mHasBeenDestroyed);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsRotatingFragment = false;
        mHasBeenDestroyed = (savedInstanceState != null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mIsRotatingFragment = true;
		try {
			mParentActivity = (AbstractActivity)activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must extend AbstractActivity");
		}
	}

    @Override
    public void onDetach(){
        super.onDetach();
        mParentActivity.onDetachedDialog(this);
    }
	
	protected String getDejavuSuffix(){
		return null;
	}
	
	protected boolean isRotatingFragment() {
		return mIsRotatingFragment;
	}
	
	protected Flow getFlow() {
		return ((AbstractActivity) getActivity()).getFlow();
	}
	
	public void startActivity(Intent intent, Flow nextFlow) {
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		// Calls the superclass directly with request code -1 (no result), so the overrides below
		// do not replace the given flow's key with the current one.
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
		// When no flow is given, the host's current flow is passed on; a null flow leaves the
		// intent unchanged.
		Flow nextFlow = this.getFlow();
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult (Intent intent, int requestCode) {
		Flow nextFlow = this.getFlow();
		if(nextFlow != null) {
			intent.putExtra("FLOW_KEY", nextFlow.getKey());
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroyView() {
		mIsRotatingFragment = false;
		super.onDestroyView();
	}

	/**
	 * For override. 
	 * See AbstractFragment.
	 * @return Map with additional params.
	 */
	public Map<String, String> getTrackingExtraParams(){
		return null;
	}

    /**
     * Custom dimensions sent with the Google Analytics screen hit.
     */
    protected Map<AbstractGAWrapper.CustomDimension, String> getViewCustomDimensions() {
        return null;
    }

	public View findViewById (int id) {
		View v = getView();
        if (v != null) {
            return v.findViewById(id);
        }
        return null;
	}
	
}
