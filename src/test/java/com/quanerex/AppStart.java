package com.quanerex;

import com.quanerex.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import apistub.ApiStubServer;

/**
 * The app's start (README): the stand-in API server, then the launcher activity under
 * Robolectric, driving nothing; the first screen is saved to target/start.png.
 * Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStubServer server = AppHost.server();
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        // The start's own requests (the version check) are answered before the picture is taken.
        AppHost.await(() -> server.getRequests().size() > 0);
        AppHost.screenshot(activity, "target/start.png");
    }
}
