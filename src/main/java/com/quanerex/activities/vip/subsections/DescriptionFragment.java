/*
 * Loads and shows an item's description. onCreateView builds a container with a spinner and
 * restores the loaded flag and description from saved state. If nothing is loaded and no request
 * is pending, it starts an ItemDescriptionService request; if the description was already loaded,
 * it renders it at once. The service calls back into the success or failure method, which replaces
 * the spinner with a WebView, a TextView or a message row. onSaveInstanceState stores isLoaded and
 * mDescription so that a recreated view can skip the request.
 */
package com.quanerex.activities.vip.subsections;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.api.HttpUtils;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.items.ItemDescriptionService;
import com.quanerex.api.items.ItemDescriptionServiceInterface;
import com.quanerex.components.ApplicationController;
import com.quanerex.components.mllistview.view.MLInformationItem;
import com.quanerex.dto.generic.ItemDescription;
import com.quanerex.dto.item.Item;

import org.apache.commons.lang3.StringUtils;

public class DescriptionFragment extends AbstractFragment implements
		ItemDescriptionServiceInterface {

	private RelativeLayout mContainer;
	private ProgressBar mProgressBar;
	private Item mItem;
	private ItemDescription mDescription;
	private WebView mWebView;
	/**
	 * Set to true by any success callback, even one with empty text, and to false by a failure.
	 */
	private boolean isLoaded = false;
	private static final String SIS_IS_LOADED = "IS_LOADED";
	private static final String SIS_CONTENT = "CONTENT";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The item comes from the host activity's intent under "EXTRA_ITEM" and is what the
		// description request is made for.
		mItem = (Item) getActivity().getIntent().getSerializableExtra(
				"EXTRA_ITEM");
		
		setRetainInstance(true);

		mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setIndeterminate(true);

		mContainer = new RelativeLayout(getActivity());
		mContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		if(savedInstanceState != null){
			isLoaded = savedInstanceState.getBoolean(SIS_IS_LOADED);
			mDescription = (ItemDescription) savedInstanceState.getSerializable(SIS_CONTENT);
		}
		
		// When isLoaded was restored as true, no request is made. The pending check avoids
		// starting a duplicate request while one for this fragment is in flight.
		if(!isLoaded && !ServiceManager.getInstance().isServiceCallPendingForClass(this, ItemDescriptionService.class)){
			new ItemDescriptionService().get(this,mItem);
		}
		if(isLoaded){
			// Reusing the success callback draws the restored description without a network call.
			// If the restored description is null, the same call shows the empty-description
			// message, and the spinner is never added on this path.
			onItemDescriptionLoaderSuccess(mDescription);
		} else{			
			mContainer.addView(mProgressBar);
		}
		
		
		return mContainer;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SIS_IS_LOADED, isLoaded);
		outState.putSerializable(SIS_CONTENT, mDescription);
		super.onSaveInstanceState(outState);
	}

	protected void onDescriptionLoaded() {

		String content;

		// Plain text is preferred when present; otherwise the raw text is used. In the TextView
		// branch either one goes through Html.fromHtml.
		if (StringUtils.isEmpty(mDescription.getPlainText())) {
			content = mDescription.getText();
		} else {
			content = mDescription.getPlainText();
		}

		// The WebView is used only when the application setting enables it and there is no plain
		// text, so plain text always ends up in a TextView.
		if (ApplicationController.getInstance().useWebViewDescription()
				&& StringUtils.isEmpty(mDescription.getPlainText())) {

			// Any earlier WebView is detached and destroyed before a new one takes its place, so
			// repeated calls leave one WebView in the container.
			if (mWebView != null) {
				if (mWebView.getParent() != null) {
					((ViewGroup) mWebView.getParent()).removeView(mWebView);
				}
				mWebView.destroy();
			}
			mWebView = new WebView(getActivity());
			
			// The description markup is wrapped in a minimal page with a viewport meta tag and
			// loaded with a fixed base URL, which relative links in the markup resolve against.
			String descriptionAsHTML = "<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\"><html><head><body> " + mDescription.getText() + " </body></html>";
			
			mWebView.loadDataWithBaseURL("http://www.quanerex.com", descriptionAsHTML, null, null, null);
			
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
	        mWebView.getSettings().setSupportZoom(true);	 
	        mWebView.getSettings().setUseWideViewPort(true);
	        mWebView.getSettings().setUserAgentString(HttpUtils.getDefaultUserAgent());    
	        mWebView.invokeZoomPicker();

			mContainer.removeView(mProgressBar);
			mContainer.addView(mWebView);

		} else {

			TextView textTv = new TextView(getAbstractActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			textTv.setLayoutParams(params);

			// Converts 10 dp to pixels for the current screen. At a density of 2.0 this gives 20
			// px of padding on every side.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics());
			textTv.setPadding(px, px, px, px);

			textTv.setText(Html.fromHtml(content));

			mContainer.removeView(mProgressBar);
			mContainer.addView(textTv);
		}

		


	}

	@Override
	public void onItemDescriptionLoaderSuccess(
			ItemDescription itemDescription) {

		// isLoaded is set before the activity check, so a result that arrives while the fragment
		// is detached is marked loaded but not drawn.
		isLoaded = true;
		if (getActivity() != null) {
			// A null description, null text or empty text shows the no-description message instead
			// of any content.
			if (itemDescription != null && itemDescription.getText() != null
					&& !itemDescription.getText().equals("")) {

				mDescription = itemDescription;
				onDescriptionLoaded();

			} else {
				mContainer.removeView(mProgressBar);
				mContainer
						.addView(getZrpItem(R.string.vip_description_description_zrp));
			}			
		}
	}

	@Override
	public void onDestroy() {
		// Exceptions from destroying the WebView are swallowed so that teardown still reaches
		// super.onDestroy.
		if(mWebView != null){
			try {
				mWebView.destroy();
				mWebView = null;
				
			} catch (Exception ex) {
				// mute exception to avoid crash
			}			
		}
		super.onDestroy();
	}

	@Override
	public void onItemDescriptionLoaderFailure() {
		// Leaving isLoaded false lets the next onCreateView request the description again.
		isLoaded = false;
		if (getActivity() != null) {
			mContainer.removeView(mProgressBar);
			mContainer.addView(getZrpItem(R.string.exception_client_error));
		}

	}

	/**
	 * Builds a message row pinned to the top of the RelativeLayout, with 10 dp margins on the
	 * left, top and right and none at the bottom.
	 */
	private View getZrpItem(int zrpMessage) {
		MLInformationItem zrpItem = new MLInformationItem(getActivity(),
				getActivity().getString(zrpMessage));
		zrpItem.setLevel(0);		
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());

		layoutParams.setMargins(px, px, px, 0);

		zrpItem.getViewGroup().setLayoutParams(layoutParams);

		return zrpItem.getViewGroup();
	}

}
