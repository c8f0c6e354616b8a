/*
 * Tests the risk check step of login. The stub marks VENDEDOR_BR for a check, so signing in from a
 * LoginDialog on the home screen starts RBAHighRiskTransactionActivity instead of logging in at
 * once. signIn clicks sign in, captures that intent, checks that its URL names the transaction id
 * and that the panel stays disabled meanwhile. webView finds the page the check loads. The step
 * runs twice on the same dialog, first left with back and then completed.
 */
package com.quanerex.android.authentication.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.SplashActivity;
import com.quanerex.components.dialogs.LoginDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RBAHighRiskTransactionActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void aRiskyLoginIsValidatedInTheWebViewAndThenLogsIn() throws Exception {
        ApiStubServer server = AppHost.server();
        // The risk_check flag on the stub user is what makes the login go through the check.
        server.getStore().userByLogin("VENDEDOR_BR").put("risk_check", true);
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        LoginDialog login = new LoginDialog(AbstractActivity.ViewFrom.OTHER);
        // The dialog is shown under the LOGIN_DIALOG tag, and the idle that follows lets getDialog
        // return the built dialog.
        login.show(home.getSupportFragmentManager(), "LOGIN_DIALOG");
        AppHost.idle();
        View panel = login.getDialog().findViewById(R.id.login_container);
        ((EditText) panel.findViewById(R.id.login_user)).setText("VENDEDOR_BR");
        ((EditText) panel.findViewById(R.id.password_edittext)).setText("secret-br");

        // Leaving the risk check with back ends the login without a session.
        Intent rba = signIn(home, panel);
        RBAHighRiskTransactionActivity check = AppHost.launch(RBAHighRiskTransactionActivity.class, rba);
        // The check page must load exactly the URL passed in the URL extra.
        assertEquals(rba.getStringExtra("URL"), shadowOf(webView(check.getWindow().getDecorView())).getLastLoadedUrl());
        check.onBackPressed();
        // Back must re-enable the panel without creating a session, which lets the second sign-in
        // reuse the same fields.
        assertTrue(AppHost.await(() -> panel.findViewById(R.id.login_user).isEnabled()));
        assertFalse(AuthenticationManager.getInstance().isUserLogged());

        // Passing it closes the transaction with the server, which logs the user in.
        rba = signIn(home, panel);
        check = AppHost.launch(RBAHighRiskTransactionActivity.class, rba);
        WebView webView = webView(check.getWindow().getDecorView());
        // The success URL is handed to the WebView client as if the page had navigated to it. The
        // client must return true and finish the check, and the login then completes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getBaseUrl() + "/RBAMobileSuccess"));
        assertTrue(check.isFinishing());
        // The login dialog is removed only after the server confirms the transaction and a session
        // for VENDEDOR_BR exists.
        assertTrue(AppHost.await(() -> !login.isAdded()));
        assertEquals("VENDEDOR_BR", AuthenticationManager.getInstance().getActiveSession().getNickname());
        assertTrue(AuthenticationManager.getInstance().isUserLogged());
    }

    private static Intent signIn(SplashActivity home, View panel) throws Exception {
        panel.findViewById(R.id.login_signin_button).performClick();
        // The sign-in request answers after the click, so the test waits until an activity start
        // is recorded before taking it.
        assertTrue(AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent rba = shadowOf(home).getNextStartedActivity();
        assertEquals(RBAHighRiskTransactionActivity.class.getName(), rba.getComponent().getClassName());
        // The URL must contain the transaction path with the transactionId extra, which ties the
        // page to that transaction.
        assertTrue(rba.getStringExtra("URL").contains("/authentication_transactions/" + rba.getStringExtra("transactionId")));
        assertFalse("the panel waits for the risk check", panel.findViewById(R.id.login_user).isEnabled());
        return rba;
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView, the root included, or null if there
        // is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
