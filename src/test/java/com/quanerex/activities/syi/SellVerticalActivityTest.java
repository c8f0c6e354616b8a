/*
 * Checks the gate in front of the sell flow. The sell screen queries the seller's list conditions
 * for the motors vertical, then forwards to the motors flow, shows a notice to a seller of another
 * site, or opens the seller registration for a result when personal data is missing. After the
 * registration result is fed back, it checks again and reaches the flow. The helpers at the end
 * poll the shadow activity's started intents, because the sell screen starts them only after its
 * requests return.
 */
package com.quanerex.activities.syi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.registration.SellRegistrationActivity;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.dto.user.User;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SellVerticalActivityTest {

    @After
    public void tearDown() {
        // Runs after each test and ends the hosted app process that the test launched.
        AppHost.endProcess();
    }

    @Test
    public void sellFromTheDrawerChecksTheListConditionsAndOpensTheMotorsFlow() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        AppHost.logIn("VENDEDOR_AR", "secret-ar");

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The drawer's sell entry is located by its key rather than by a fixed position.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "sell"), 0);
        // The test reads the started intent right after the drawer click, without waiting.
        Intent sell = shadowOf(home).getNextStartedActivity();
        assertEquals(SellVerticalActivity.class.getName(), sell.getComponent().getClassName());

        SellVerticalActivity vertical = AppHost.launch(SellVerticalActivity.class, sell);
        Intent flow = next(vertical);
        assertEquals(SellMotorsFlowActivity.class.getName(), flow.getComponent().getClassName());
        // The seller reaches the flow as a serialized User extra.
        assertEquals("VENDEDOR_AR", ((User) flow.getSerializableExtra(SellVerticalActivity.SELLER_INTENT_EXTRA)).getNickname());
        // The sell screen finishes itself after forwarding to the flow.
        assertTrue(vertical.isFinishing());
        // Checks the stub's request log: some call must hit /users/me/list_conditions with
        // vertical=motors in its query.
        assertTrue(server.getRequests().stream().anyMatch(call -> call.path().endsWith("/users/me/list_conditions")
                && call.query().contains("vertical=motors")));
    }

    @Test
    public void sellersOfAnotherSiteOrWithMissingDataDoNotReachTheFlow() throws Exception {
        ApiStubServer server = AppHost.server();

        // A seller of another site than the app's is told so.
        CountryConfig.updateCountry("MLA");
        // VENDEDOR_BR is logged in while the app's site is MLA, the mismatch that must bring up
        // the notice.
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        SellVerticalActivity vertical = launch();
        // The notice is a fragment tagged SELL_CROSSED, so the test waits for that tag.
        assertTrue(AppHost.await(() -> vertical.getSupportFragmentManager().findFragmentByTag("SELL_CROSSED") != null));

        // A seller without name and phone fills the seller registration, which stores them.
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("nickname", "SIN_DATOS");
        user.put("password", "secret-sd");
        user.put("site_id", "MLA");
        // This user has only a nickname, password and site, so names, phone and identification are
        // all absent.
        server.getStore().addUser(user);
        AppHost.logIn("SIN_DATOS", "secret-sd");
        SellVerticalActivity unregistered = launch();
        // Registration is started for a result with request code 576. nextForResult discards any
        // other started-for-result intents before it.
        ShadowActivity.IntentForResult registration = nextForResult(unregistered);
        assertEquals(SellRegistrationActivity.class.getName(), registration.intent.getComponent().getClassName());
        assertEquals(576, registration.requestCode);
        SellRegistrationActivity form = AppHost.launch(SellRegistrationActivity.class, registration.intent);
        ((EditText) form.findViewById(R.id.reg_first_name)).setText("Maria");
        ((EditText) form.findViewById(R.id.reg_last_name)).setText("Lopes");
        ((EditText) form.findViewById(R.id.reg_id_number)).setText("12345678");
        ((EditText) form.findViewById(R.id.reg_phone)).setText("1132221111");
        // Continue submits the form. The stub writes the fields into the same user map, so
        // first_name appears on it.
        form.findViewById(R.id.register_continue_button).performClick();
        assertTrue(AppHost.await(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Maria", user.get("first_name"));
        // The sell screen waits for the form's result, checks again and opens the motors flow.
        assertFalse(unregistered.isFinishing());
        // The form's result is handed to the sell screen by hand, because the two activities were
        // launched separately.
        shadowOf(unregistered).receiveResult(registration.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent flow;
        // The sell screen may start other activities before the flow, so intents are drained until
        // the motors flow appears. The loop fails through next's assertion if it never does.
        do {
            flow = next(unregistered);
        } while (!SellMotorsFlowActivity.class.getName().equals(flow.getComponent().getClassName()));

        // Only the national id left: the registration form, which holds that field, opens.
        user.remove("identification");
        // With identification removed, only the id number is missing, and the registration screen
        // must still open.
        SellVerticalActivity idOnly = launch();
        assertEquals(SellRegistrationActivity.class.getName(), nextForResult(idOnly).intent.getComponent().getClassName());
    }

    /**
     * Launches the sell screen with an explicit intent and no extras.
     */
    private static SellVerticalActivity launch() throws Exception {
        return AppHost.launch(SellVerticalActivity.class, new Intent(RuntimeEnvironment.getApplication(), SellVerticalActivity.class));
    }

    /**
     * Waits for the next plainly started activity and consumes it.
     */
    private static Intent next(Activity activity) throws Exception {
        assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The one-slot array lets the lambda keep what it finds. Each poll drains started-for-result
     * intents until one has request code 576; the others are consumed and lost to later calls.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(AppHost.await(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // Keeps a match. Any other request code leaves the slot null, and the loop takes
                // the next intent.
                found[0] = next.requestCode == 576 ? next : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

}
