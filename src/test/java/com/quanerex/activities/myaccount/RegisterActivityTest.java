/*
 * Robolectric tests of the registration form against the stub server. One registers a user from
 * the drawer and checks that the store creates the user and that the app logs it in. The other
 * checks the client-side validation errors and then the server's refusal of an email already in
 * use. fill writes the five form fields by id, error reads one field's error, and dialog finds the
 * success dialog among the support fragments.
 */
package com.quanerex.activities.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.components.dialogs.RegisterSuccessDialog;
import com.quanerex.dto.navigation.Section;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theDrawersRegisterSectionCreatesTheUserAndLogsItIn() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // drawerPosition gives the register entry's row; the register screen is started without a
        // request for a result.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "register"), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // nanoTime makes the email different on each run, so it doesn't match a login the store
        // already holds.
        String email = "maria." + System.nanoTime() + "@example.com";

        RegisterActivity activity = AppHost.launch(RegisterActivity.class, intent);
        fill(activity, "María", "Gómez", email, "clave123", "1155550000");
        activity.findViewById(R.id.registerBtn).performClick();

        // The success dialog appearing marks the end of the sign-up; by then the store holds the
        // user under the email as its login.
        assertTrue(AppHost.await(() -> dialog(activity) != null));
        Map<String, Object> user = server.getStore().userByLogin(email);
        assertEquals("María", user.get("first_name"));
        assertEquals("MLA", user.get("site_id"));
        assertEquals("1155550000", ((Map<?, ?>) user.get("phone")).get("number"));
        // Registration also opens a session, whose nickname is the one the server assigned.
        assertTrue(AuthenticationManager.getInstance().isUserLogged());
        assertEquals(user.get("nickname"), AuthenticationManager.getInstance().getActiveSession().getNickname());

        // Continue in the dialog finishes the screen with RESULT_OK and
        // REGISTER_AND_LOGIN_SUCCESS.
        dialog(activity).getDialog().findViewById(R.id.register_continue_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(RegisterAbstractActivity.RegisterResult.REGISTER_AND_LOGIN_SUCCESS,
                shadowOf(activity).getResultIntent().getSerializableExtra("REGISTER_RESULT"));
    }

    @Test
    public void invalidFieldsAreRefusedAndAnEmailInUseOffersPasswordRecovery() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        RegisterActivity activity = AppHost.launch(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // The request count before submitting, compared later to prove that the invalid form sent
        // nothing.
        int calls = server.getRequests().size();

        // Each field breaks a different rule: a digit in the name, an empty last name, an email
        // with no domain, a digits-only password and a non-numeric phone, and each field gets its
        // own error.
        fill(activity, "María 2", "", "maria@", "1234", "phone");
        activity.findViewById(R.id.registerBtn).performClick();
        assertEquals(activity.getString(R.string.reg_error_invalid_format), error(activity, R.id.nameEt));
        assertEquals(activity.getString(R.string.reg_error_required), error(activity, R.id.lastEt));
        assertEquals(activity.getString(R.string.reg_error_email_syntax), error(activity, R.id.mailEt));
        assertEquals(activity.getString(R.string.reg_error_has_numbers_only), error(activity, R.id.password_edittext));
        assertEquals(activity.getString(R.string.reg_phone_number_error), error(activity, R.id.telEt));
        // idle lets any queued work run before the request count is compared.
        AppHost.idle();
        assertEquals("nothing is sent", calls, server.getRequests().size());

        fill(activity, "Juan", "Pérez", "vendedor.ar@example.com", "clave123", "1155550000");
        activity.findViewById(R.id.registerBtn).performClick();
        // An email that already exists on the server brings up the EXISTING_EMAIL dialog, sets an
        // error on the email field and leaves the user logged out.
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager().findFragmentByTag("EXISTING_EMAIL") != null));
        assertEquals(activity.getString(R.string.existing_email_text), error(activity, R.id.mailEt));
        assertFalse(AuthenticationManager.getInstance().isUserLogged());
        DialogFragment existing = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EXISTING_EMAIL");
        // The recover button opens a VIEW intent whose mail parameter carries the email with '@'
        // encoded as %40.
        existing.getView().findViewById(R.id.existing_email_recover_button).performClick();
        Intent recovery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, recovery.getAction());
        assertEquals("https://autoplaza.example.com.ar/account/recovery?mail=vendedor.ar%40example.com", recovery.getDataString());
    }

    /**
     * Returns null when the field has no error, otherwise the error as a String, so it can be
     * compared with getString results.
     */
    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    static void fill(Activity activity, String name, String lastName, String email, String password, String phone) {
        ((EditText) activity.findViewById(R.id.nameEt)).setText(name);
        ((EditText) activity.findViewById(R.id.lastEt)).setText(lastName);
        ((EditText) activity.findViewById(R.id.mailEt)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        ((EditText) activity.findViewById(R.id.telEt)).setText(phone);
    }

    private static RegisterSuccessDialog dialog(RegisterActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A null fragment list counts as empty; the first RegisterSuccessDialog found is returned,
        // or null when there is none.
        for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (fragment instanceof RegisterSuccessDialog) {
                return (RegisterSuccessDialog) fragment;
            }
        }
        return null;
    }
}
