/*
 * Checks the RBA web view screen. Launched with an RBA_PERMALINK extra, it loads that URL with an
 * access token and a nativeMobile parameter appended. Its web view client intercepts the native
 * callback URL and starts the launcher activity.
 */
package com.quanerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quanerex.AppHost;
import com.quanerex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RBAWebViewActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void opensThePermalinkAndReturnsHomeOnTheNativeCallback() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RBAWebViewActivity.class)
                .putExtra("RBA_PERMALINK", "https://auth.example/rba?tx=7");
        RBAWebViewActivity activity = AppHost.launch(RBAWebViewActivity.class, intent);
        WebView webView = (WebView) activity.findViewById(R.id.rba_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix and suffix are compared, because the test does not fix the token value
        // between them.
        assertTrue(url, url.startsWith("https://auth.example/rba?tx=7&accessToken="));
        assertTrue(url, url.endsWith("&nativeMobile=ANDROID"));

        // Calls the client directly instead of loading a page; true means the client handled the
        // callback URL itself rather than letting the web view load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://auth.example/nativeMobileCallback"));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
