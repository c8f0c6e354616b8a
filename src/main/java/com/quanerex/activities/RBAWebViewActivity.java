/*
 * Shows the page named by the RBA_PERMALINK extra in a WebView, appending the access token, device
 * profile id and a platform flag as query parameters. Navigation to any URL containing
 * nativeMobileCallback is intercepted and opens SplashActivity instead. Page start and finish
 * toggle the progress bar and isPageLoading. A load error shows a fullscreen error whose retry
 * reloads the URL the view held at that moment. New intents reuse the same WebView.
 */
package com.quanerex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.HttpUtils;

public class RBAWebViewActivity extends AbstractActivity {

	/**
	 * Read in onResume so the progress bar stays visible only while a page is mid-load.
	 */
	private Boolean isPageLoading = false;
	private ProgressBar progressBar;
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rba_web_view);

		setActionBarTitle(R.string.security_rba_feedback_title);
		setSideNavigationStatus(false);

		progressBar = (ProgressBar) this.findViewById(R.id.rba_progressBar);

		webview = (WebView) this.findViewById(R.id.rba_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setUserAgentString(HttpUtils.getDefaultUserAgent());
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isPageLoading = true;
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isPageLoading = false;
				// For the callback URL the bar is left showing, since control passes to
				// SplashActivity.
				if (!url.contains("nativeMobileCallback")) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				if (url.contains("nativeMobileCallback")) {
					Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
					startActivity(splash);
					// Returning true stops the WebView from loading the callback URL itself.
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showFullscreenError(null, true, getReloadAction(view.getUrl()));
			}
		});

		loadIntentUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadIntentUrl(intent);
	}

	private void loadIntentUrl(final Intent intent) {
		// Null when the intent lacks the extra, in which case the current page is kept.
		String rbaPermalink = getUrlFromIntent(intent);
		if (rbaPermalink != null) {
			webview.loadUrl(rbaPermalink);

			webview.requestFocus(View.FOCUS_DOWN);
			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
	}


	private String getUrlFromIntent(Intent intent) {
		String RBAUrl = null;
		if (intent != null && intent.hasExtra("RBA_PERMALINK")) {
			RBAUrl = intent.getStringExtra("RBA_PERMALINK");
			// Example: a permalink with no query gets "?accessToken=" appended, while one already
			// holding "?a=1" gets "&accessToken=". The values are concatenated without URL
			// encoding.
			RBAUrl += RBAUrl.contains("?") ? "&" : "?";
			RBAUrl += "accessToken="
					+ AuthenticationManager
							.getInstance()
							.getAccessToken();
			RBAUrl += "&deviceID="
					+ AuthenticationManager
					.getInstance()
					.getActiveSession()
					.getDeviceProfileId();
			RBAUrl += "&nativeMobile=ANDROID";
		}
		return RBAUrl;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isPageLoading) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves through the WebView history first; on the first page it opens SplashActivity
		// and does not call super, so this activity is not finished here.
		if(webview.canGoBack()) {
			webview.goBack();
		} else {
			Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(splash);
		}
	}

	private Runnable getReloadAction(final String url) {
		return new Runnable() {
			@Override
			public void run() {
				removeErrorView();
				webview.loadUrl(url);
			}
		};
	}
}
