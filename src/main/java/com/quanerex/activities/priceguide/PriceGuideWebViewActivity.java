/*
 * Shows a remote price guide page inside a JavaScript-enabled WebView and swaps the WebView and a
 * progress bar as each page starts and finishes loading. When loading reports a nonzero error
 * code, a short toast appears and the splash activity is started.
 */
package com.quanerex.activities.priceguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.SplashActivity;

/**
 * This class is for the embedded WebView for the Price Guide.
 */
public class PriceGuideWebViewActivity extends AbstractActivity {
	private static final String WEBVIEW_URL = "http://priceguide.example/?app=iphone";
	private WebView webview;
	private WebSettings websettings;
	private Intent intent;
	private ProgressBar webviewprogress;
	private Toast toastmessage;
	private String toastmessagecontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_price_guide_web_view);
		setActionBarTitle(R.string.priceGuide_title);

		webview = (WebView) findViewById(R.id.guidepricewebView);
		webviewprogress = (ProgressBar) findViewById(R.id.webload_progress);
		websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		webview.loadUrl(PriceGuideWebViewActivity.WEBVIEW_URL);
		// The client hides the page while it loads, so a half-drawn page is never shown. The
		// progress bar takes its place until onPageFinished swaps them back.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.setVisibility(View.GONE);
				webviewprogress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.setVisibility(View.VISIBLE);
				webviewprogress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// WebViewClient error codes are negative constants, so any nonzero value here
				// counts as a failure.
				if (errorCode != 0) { // if there is an error that is not
										// success
					toastmessagecontent = getResources().getString(
							R.string.priceGuideFailedWebView);
					toastmessage.makeText(getApplicationContext(),
							toastmessagecontent, Toast.LENGTH_SHORT).show();
					// This sends the user back to the splash screen. The activity is not finished
					// here, so it stays on the back stack.
					intent = new Intent(PriceGuideWebViewActivity.this,
							SplashActivity.class);
					startActivity(intent);
				}
			}

		});

	}
}
