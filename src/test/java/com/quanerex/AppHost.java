package com.quanerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanerex.android.authentication.core.AuthenticationCallbackWithoutSmartLock;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Enums;
import com.quanerex.api.HttpUtils;
import com.quanerex.components.atv.ListingCell;
import com.quanerex.dto.navigation.Section;
import com.quanerex.services.MercadolibreRoboSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiStubServer;

/**
 * Runs the app under Robolectric against the stand-in API server: starts the server, points the
 * app's requests at it, binds the app's RoboSpice service (Robolectric creates no bound service by
 * itself) and launches activities.
 */
public final class AppHost {

    private static ApiStubServer server;

    private AppHost() {
    }

    /**
     * Starts the stand-in server once (per Robolectric sandbox) and sets the setting that sends
     * every request to it: on each call, since another sandbox may have pointed it at its own.
     */
    public static synchronized ApiStubServer server() throws IOException {
        if (server == null) {
            server = new ApiStubServer();
            server.start();
        }
        System.setProperty(HttpUtils.API_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) throws IOException {
        return start(activityClass, intent).get();
    }

    /** Launches the activity and hands back its controller, to drive its lifecycle further. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) throws IOException {
        server();
        Context app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, MercadolibreRoboSpiceService.class);
        MercadolibreRoboSpiceService service = Robolectric.buildService(MercadolibreRoboSpiceService.class, serviceIntent).create().get();
        IBinder binder = service.onBind(serviceIntent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MercadolibreRoboSpiceService.class), binder);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    /**
     * Ends the app's "process" after a test: Robolectric keeps static state between tests, and the
     * next test's MainApplication starts the authentication manager again. The stand-in server
     * goes back to its seed data.
     */
    public static void endProcess() {
        settle();
        AuthenticationManager.clearInstance();
        if (server != null) {
            try {
                server.reset();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Lets the test's last requests answer while the app still runs: idles the main looper until
     * it has stayed empty for a third of a second (three seconds at most).
     */
    private static void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 3000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Logs a user of the stand-in server in through the app's own login call
     * (AuthenticationManager.createSession, as the login dialog makes it) and waits until the
     * app has stored the session and delivered the success on the main looper.
     */
    public static void logIn(String nickname, String password) throws Exception {
        server();
        final Enums.FailureCause[] result = new Enums.FailureCause[1];
        final boolean[] done = new boolean[1];
        AuthenticationManager.getInstance().createSession(nickname, password, new AuthenticationCallbackWithoutSmartLock() {
            @Override
            public void validateTokenSuccess(String accessToken) {
                done[0] = true;
            }

            @Override
            public void validateTokenFailure(Enums.FailureCause cause, Intent data) {
                result[0] = cause;
                done[0] = true;
            }
        });
        if (!await(() -> done[0]) || result[0] != null) {
            throw new AssertionError("login of " + nickname + " failed: " + result[0]);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A copy of the seller's item MLA1 under a new id and title, ending in two days. */
    public static Map<String, Object> listing(String title) throws IOException {
        Map<String, Object> item = new LinkedHashMap<String, Object>(server().getStore().item("MLA1"));
        item.put("title", title);
        item.put("stop_time", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L + 60000);
        return server.getStore().addItem("MLA", item);
    }

    /** The position of the drawer's section of this name. */
    public static int drawerPosition(ListView drawer, String sectionName) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof Section && sectionName.equals(((Section) item).getName())) {
                return i;
            }
        }
        throw new AssertionError("no drawer section " + sectionName);
    }

    /** The my-listings row of the listing with this title under the view, or null. */
    public static View findListing(View view, String title) {
        if (view instanceof ListingCell && title.equals(((ListingCell) view).getTitleLabel().getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findListing(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
