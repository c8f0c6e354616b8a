/*
 * Shows a server page in a full-screen WebView for a high-risk transaction and reports the outcome
 * to the AuthenticationManager singleton. It requires "URL" and "transactionId" extras; without
 * them it reports an error and closes at once. A centered spinner covers each load: onPageStarted
 * hides the web view, and onPageFinished sets the shared shouldHideProgressBar flag, which
 * RBAWebView.invalidate consumes to swap the spinner for the page. A navigation containing
 * "RBAMobileSuccess" closes the transaction. A load error or back press reports failure.
 */
package com.quanerex.android.authentication.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class RBAHighRiskTransactionActivity extends ActionBarActivity {

    private RBAWebView webView;
    private String URL;
    private String transactionId;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    /**
     * Shared by the client and the view: onPageFinished sets it when the finished URL matches the
     * started one, and invalidate clears it after swapping the views.
     */
    private boolean shouldHideProgressBar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle parameters = getIntent().getExtras();
        if (parameters == null || !parameters.containsKey("URL") || !parameters.containsKey("transactionId")) {
            AuthenticationManager.getInstance().onRBAActivityClosed(Enums.FailureCause.RBA_HIGH_RISK_ERROR);
            finish();
        } else {
            // Locks the orientation the activity starts in, so rotation does not recreate it and
            // reload the page. Any value other than portrait, including an undefined one, locks
            // landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            URL = parameters.getString("URL");
            transactionId = parameters.getString("transactionId");
            frameLayout = new FrameLayout(this);
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams progressbarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
            progressBar.setLayoutParams(progressbarLayoutParams);
            webView = new RBAWebView(this);
            webView.setWebViewClient(new RBAWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebChromeClient(new WebChromeClient());
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(webView);
            // Added after the web view, so the FrameLayout draws the spinner on top of it.
            frameLayout.addView(progressBar);
            frameLayout.setLayoutParams(frameLayoutParams);
            setContentView(frameLayout);
            webView.loadUrl(URL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not step through web view history. It closes the screen through the default
        // behaviour and reports RBA_HIGH_RISK_CLOSED.
        super.onBackPressed();
        AuthenticationManager.getInstance().onRBAActivityClosed(Enums.FailureCause.RBA_HIGH_RISK_CLOSED);
    }

    @Override
    public void onDestroy() {
        // webView is null when onCreate ended early for missing extras, and teardown is skipped
        // then. The views are detached before destroy(), and exceptions are ignored so
        // super.onDestroy still runs.
        if (webView != null) {
            try {
                frameLayout.removeView(progressBar);
                progressBar = null;
                frameLayout.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch(Exception ignored) {}
        }
        super.onDestroy();
    }

    private class RBAWebViewClient extends WebViewClient {

        private String originalURL = null;

        public RBAWebViewClient() {
            shouldHideProgressBar = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Remembers the URL of the load in progress so onPageFinished can tell whether that
            // same load ended.
            originalURL = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is handled here and true is returned. A URL containing
            // "RBAMobileSuccess" anywhere, in the path or the query, closes the transaction and
            // the activity without loading; any other URL loads in this same view.
            shouldHideProgressBar = false;
            String noAssistedAuthenticationURL = "RBAMobileSuccess";
            if (url.contains(noAssistedAuthenticationURL)) {
                AuthenticationManager.getInstance().closeTransaction(transactionId);
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If the finished URL differs from the last started one, the flag stays false and the
            // spinner remains until a matching load finishes. The invalidate call then applies the
            // flag.
            shouldHideProgressBar = originalURL.equals(url);
            webView.invalidate();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any error passed to this callback reports RBA_HIGH_RISK_ERROR and closes the screen,
            // even partway through a flow.
            AuthenticationManager.getInstance().onRBAActivityClosed(Enums.FailureCause.RBA_HIGH_RISK_ERROR);
            finish();
        }
    }

    private class RBAWebView extends WebView {

        public RBAWebView(Context context) {
            super(context);
        }

        @Override
        public void invalidate() {
            // invalidate also runs on ordinary redraws; the flag makes the swap happen once per
            // matching finished load.
            if (shouldHideProgressBar) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                shouldHideProgressBar = false;
            }
            super.invalidate();
        }
    }
}
