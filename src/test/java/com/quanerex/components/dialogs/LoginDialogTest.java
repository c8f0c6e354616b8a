/*
 * Robolectric tests of LoginDialog on SplashActivity with the country set to MLA. The first test
 * logs in from the home screen: the last row of the home table opens a registration prompt, whose
 * sign-in button shows the login dialog. The second test checks the field errors for empty,
 * wrong-password, unknown-email and unknown-nickname input, the forgot-password link, and that
 * only real attempts reach /mobile_authentications. The third test checks that sign-up opens
 * RegisterActivity for a result, and that a cancelled registration brings the dialog back after
 * the activity resumes. The tests fill the dialog's EditTexts, click its buttons, and use
 * AppHost.await for the server's asynchronous answers.
 */
package com.quanerex.components.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvero.atableview.view.ATableView;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.components.atv.RegisterLoginCell;
import com.quanerex.services.CountryConfig;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theHomeLoginCellLogsTheUserInWithTheServer() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);

        // The home table sits somewhere below the recent searches view, so findTable searches that
        // subtree for it.
        ATableView table = findTable(activity.findViewById(R.id.home_recent_searches));
        // While logged out, the login cell is expected to be the table's last row.
        int last = table.getAdapter().getCount() - 1;
        assertTrue(table.getAdapter().getView(last, null, table) instanceof RegisterLoginCell);
        table.performItemClick(null, last, last);
        AppHost.idle();
        // The "LOGIN_DIALOG" tag holds the RegistrationPromptDialog here; the actual LoginDialog
        // appears under "LOGIN" once sign-in is clicked.
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG");
        assertTrue(prompt instanceof RegistrationPromptDialog);
        prompt.getView().findViewById(R.id.registration_sign_in).performClick();
        AppHost.idle();

        LoginDialog login = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        // The fields and buttons live in the dialog window inside login_container, so they are
        // looked up through getDialog.
        View panel = login.getDialog().findViewById(R.id.login_container);
        ((EditText) panel.findViewById(R.id.login_user)).setText("VENDEDOR_AR");
        ((EditText) panel.findViewById(R.id.password_edittext)).setText("secret-ar");
        panel.findViewById(R.id.login_signin_button).performClick();

        // The dialog is removed only after a successful login, so its removal is what the test
        // waits for.
        assertTrue(AppHost.await(() -> !login.isAdded()));
        assertTrue(AuthenticationManager.getInstance().isUserLogged());
        assertEquals("VENDEDOR_AR", AuthenticationManager.getInstance().getActiveSession().getNickname());
        assertEquals("1001", AuthenticationManager.getInstance().getUserId());
        assertNotNull(server.getStore().userForToken(AuthenticationManager.getInstance().getAccessToken()));
        // The adapter is read again after the login, because its last row is expected to have
        // changed.
        int rows = table.getAdapter().getCount();
        assertFalse("the home offers no login any more", table.getAdapter().getView(rows - 1, null, table) instanceof RegisterLoginCell);
    }

    @Test
    public void refusedCredentialsShowTheirErrorOnTheFieldAndReEnableThePanel() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        // Shows the LoginDialog directly under "LOGIN_DIALOG", skipping the home row and the
        // prompt.
        new LoginDialog(AbstractActivity.ViewFrom.OTHER).show(activity.getSupportFragmentManager(), "LOGIN_DIALOG");
        AppHost.idle();
        LoginDialog login = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG");
        View panel = login.getDialog().findViewById(R.id.login_container);
        EditText user = (EditText) panel.findViewById(R.id.login_user);
        EditText password = (EditText) panel.findViewById(R.id.password_edittext);
        // Baseline of server requests, so the count at the end covers only this test's clicks.
        int calls = server.getRequests().size();

        // With both fields empty, each field gets the same error at once and no request goes out.
        panel.findViewById(R.id.login_signin_button).performClick();
        assertEquals(activity.getString(R.string.login_empty_user_password), String.valueOf(user.getError()));
        assertEquals(activity.getString(R.string.login_empty_user_password), String.valueOf(password.getError()));

        user.setText("VENDEDOR_AR");
        password.setText("wrong");
        panel.findViewById(R.id.login_signin_button).performClick();
        // A wrong password is answered asynchronously, and its error lands on the password field
        // rather than the user field.
        assertTrue(AppHost.await(() -> password.getError() != null
                && password.getError().toString().equals(activity.getString(R.string.login_wrong_password))));
        // After the refused answer, the panel must be usable again: the user field is enabled and
        // the progress bar is GONE.
        assertTrue("the panel is enabled again", user.isEnabled());
        assertEquals(View.GONE, login.getDialog().findViewById(R.id.login_progress_bar).getVisibility());

        // An unknown email and an unknown nickname each get their own message on the user field.
        user.setText("nobody@example.com");
        panel.findViewById(R.id.login_signin_button).performClick();
        assertTrue(AppHost.await(() -> user.getError() != null
                && user.getError().toString().equals(activity.getString(R.string.login_wrong_username_email))));
        user.setText("NOBODY");
        panel.findViewById(R.id.login_signin_button).performClick();
        assertTrue(AppHost.await(() -> user.getError() != null
                && user.getError().toString().equals(activity.getString(R.string.login_wrong_username_nickname))));

        panel.findViewById(R.id.login_forgot_password).performClick();
        // The recovery link carries whatever is in the user field, here NOBODY, as its mail
        // parameter.
        assertEquals("https://autoplaza.example.com.ar/account/recovery?mail=NOBODY",
                shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(AuthenticationManager.getInstance().isUserLogged());
        // Three clicks carried data (the wrong password, the unknown email and the unknown
        // nickname), so exactly three login posts are expected; the empty click accounts for none.
        assertEquals("the empty fields sent nothing", 3, server.getRequests().subList(calls, server.getRequests().size())
                .stream().filter(call -> call.path().equals("/mobile_authentications")).count());
        assertTrue(login.isAdded());
    }

    @Test
    public void signUpOpensTheRegistrationAndACancelledOneBringsTheLoginBack() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        new LoginDialog(AbstractActivity.ViewFrom.OTHER).show(activity.getSupportFragmentManager(), "LOGIN_DIALOG");
        AppHost.idle();
        LoginDialog login = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG");
        // Sign-up dismisses the dialog and starts RegisterActivity for a result.
        login.getDialog().findViewById(R.id.login_signup).performClick();
        AppHost.idle();
        assertFalse(login.isAdded());

        ShadowActivity.IntentForResult register = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // A cancelled registration is still delivered with RESULT_OK; the cancellation is carried
        // by the REGISTER_RESULT extra.
        shadowOf(activity).receiveResult(register.intent, Activity.RESULT_OK, new Intent()
                .putExtra("REGISTER_RESULT", RegisterAbstractActivity.RegisterResult.REGISTER_CANCELLED));
        // The activity is paused and resumed after receiving the result, and only then is the
        // LoginDialog expected back under "LOGIN_DIALOG".
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG") instanceof LoginDialog);
    }

    /**
     * Depth-first search that returns the view itself if it is an ATableView, otherwise the first
     * one found among its descendants in child order, or null. A null view or a leaf that is not a
     * table also gives null, since instanceof is false for both.
     */
    static ATableView findTable(View view) {
        if (view instanceof ATableView) {
            return (ATableView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ATableView found = findTable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
