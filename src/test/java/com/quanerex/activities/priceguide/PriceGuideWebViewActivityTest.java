/*
 * A Robolectric test that the price guide screen loads a web page on launch and, when its
 * WebViewClient reports a load error, starts the splash screen.
 */
package com.quanerex.activities.priceguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceGuideWebViewActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void loadsTheGuideAndGoesHomeWhenThePageFails() throws Exception {
        PriceGuideWebViewActivity activity = AppHost.launch(PriceGuideWebViewActivity.class, null);
        WebView webView = (WebView) activity.findViewById(R.id.guidepricewebView);
        // The last loaded URL is read from the WebView shadow and is reused as the failing URL
        // below.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://priceguide.example/"));

        // The activity's own WebViewClient is called directly with error code -2 and the loaded
        // URL, as if the page had failed to load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
