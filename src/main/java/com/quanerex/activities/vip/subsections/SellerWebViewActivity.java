/*
 * Shows the signed-in user's public reputation page inside a WebView built in code. The page
 * address comes from a PublicUserService lookup, whose result arrives through onPublicUserSuccess
 * or onPublicUserFailure. Lookup failures and page load errors replace the WebView's children with
 * a full-screen error layout, and its reload button repeats the lookup. The last visited URL and
 * whether the error layout is showing are saved with the WebView state, so after recreation the
 * activity either keeps the restored page or repeats the lookup.
 */
package com.quanerex.activities.vip.subsections;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.HttpUtils;
import com.quanerex.api.users.PublicUserService;
import com.quanerex.api.users.PublicUserServiceInterface;
import com.quanerex.dto.user.PublicUser;

public class SellerWebViewActivity extends AbstractActivity implements
		PublicUserServiceInterface {
	private static final String IS_SHOWING_ERROR = "IS_SHOWING_ERROR";
	private static final String LAST_URL = "LAST_URL";
	private WebView webview;
	private String extraUserId;
	private PublicUser seller;
	private boolean mIsShowingErrorView;
	private String sellerPermanentLink;

	@Override
	public void onCreate(Bundle onSavedInstanceState) {

		super.onCreate(onSavedInstanceState);

		setActionBarTitle(R.string.vip_seller_reputation_label);
		setSideNavigationStatus(false);

		/* Creating the webview programmatically */
		this.webview = new WebView(this);
		this.webview.setId(R.id.reputation_webview);

		this.webview.getSettings().setLoadWithOverviewMode(true);
		this.webview.getSettings().setBuiltInZoomControls(true);
		this.webview.getSettings().setSupportZoom(true);
		this.webview.getSettings().setUseWideViewPort(true);
		this.webview.getSettings().setUserAgentString(
				HttpUtils.getDefaultUserAgent());

		setContentView(this.webview);

		if (onSavedInstanceState != null) {
			this.webview.restoreState(onSavedInstanceState);
			this.mIsShowingErrorView = onSavedInstanceState
					.getBoolean(IS_SHOWING_ERROR);
			this.sellerPermanentLink = onSavedInstanceState.getString(LAST_URL);
			// A restored page only needs its client reattached. When the error layout was showing,
			// the lookup runs again; because sellerPermanentLink was restored, the success handler
			// then reloads the last visited URL instead of the seller's permalink.
			if (!this.mIsShowingErrorView) {
				setWebViewClientIntoWebView();
			} else {
				askUserFromIdToAPI();
			}
		} else {
			askUserFromIdToAPI();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		this.webview.saveState(state);
		state.putBoolean(IS_SHOWING_ERROR, this.mIsShowingErrorView);
		state.putString(LAST_URL, this.sellerPermanentLink);
		super.onSaveInstanceState(state);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button first walks back through pages opened inside the WebView and leaves
			// the activity only when there is no history.
			if (this.webview.canGoBack())
				this.webview.goBack();
			else
				this.onBackPressed();
			toReturn = true;
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webview.canGoBack()) {
			this.webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void askUserFromIdToAPI() {
		// The id comes from the current authenticated session, so the page shown is the signed-in
		// user's. The service reports back to this activity through the PublicUserServiceInterface
		// callbacks.
		extraUserId = AuthenticationManager.getInstance().getUserId();
		new PublicUserService().get(this, extraUserId);
	}

	@Override
	public void onPublicUserSuccess(PublicUser user) {
		// Removes the error layout that showErrorView may have added as a child of the WebView.
		this.webview.removeAllViews();
		this.seller = user;
		this.mIsShowingErrorView = false;

		// Keeps a URL that was restored from saved state or set by in-page navigation, so a retry
		// returns to the page the user was on.
		if (this.sellerPermanentLink == null)
			this.sellerPermanentLink = seller.getPermalink();

		this.webview.loadUrl(this.sellerPermanentLink);
		this.webview.invokeZoomPicker();
		setWebViewClientIntoWebView();
	}

	@Override
	public void onPublicUserFailure() {
		showErrorView();
		ImageButton reloadButton = (ImageButton) this.webview
				.findViewById(R.id.error_overlay_reload_button);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askUserFromIdToAPI();
			}
		});
	}

	public void showErrorView() {
		mIsShowingErrorView = true;
		this.webview.removeAllViews();
		this.webview.addView(getErrorLayout(R.layout.error_fullscreen),
				this.webview.getWidth(), this.webview.getHeight());
	}

	public void setWebViewClientIntoWebView() {

		this.webview.setWebViewClient(new WebViewClient() {

			/*
			 * Enabling user to browse through links in reputation section. If
			 * we do not override this method, any click into a href will take
			 * the client to the browser.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {

				// Recording each followed link means saved state and later retries reopen the page
				// last visited. Returning true tells the WebView that this callback handled the
				// load.
				sellerPermanentLink = url;
				view.loadUrl(sellerPermanentLink);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showErrorView();
				ImageButton reloadButton = (ImageButton) webview
						.findViewById(R.id.error_overlay_reload_button);
				reloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askUserFromIdToAPI();
					}
				});
			}
		});
	}
}
