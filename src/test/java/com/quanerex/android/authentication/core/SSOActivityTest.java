/*
 * Robolectric tests of single sign-on between this app and other installed packages. The first
 * test starts SSOActivity for a result, on behalf of a given caller package, and checks three
 * things: it answers RESULT_OK with the serialized Session only once the user is logged in and the
 * caller's package and signature hash are listed as an SSO application in the API stub's store; it
 * answers RESULT_CANCELED otherwise; and a login starts a service in the partner package with the
 * SSO login action. The second test drives the login callback directly with a Session carried in
 * an Intent. tearDown calls AppHost.endProcess after every test.
 */
package com.quanerex.android.authentication.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.quanerex.AppHost;
import com.quanerex.android.authentication.interfaces.SSOCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SSOActivityTest {

    /**
     * Package of the one partner registered in the stub's SSO applications; the same string is
     * used for the installed package and for the caller of SSOActivity.
     */
    private static final String PARTNER = "com.quanerex";

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void aPartnerAppWithTheSignatureOfItsEnvelopeGetsTheSession() throws Exception {
        ApiStubServer server = AppHost.server();
        // Both packages are installed with a signature, but only PARTNER gets an entry in the
        // store, so the second one tests a signed caller that has no registration.
        install(PARTNER, "partner-certificate");
        install("com.other.app", "other-certificate");
        // The stored hash comes from SignatureUtils applied to the package just installed, so the
        // test never spells out a hash value itself.
        server.getStore().ssoApplications().add(ApiStubServer.obj("application_package", PARTNER,
                "application_signature", SignatureUtils.getSignatureHash(RuntimeEnvironment.getApplication(), PARTNER)));
        // Even the registered partner is refused while nobody is logged in.
        assertEquals("logged out, nobody gets a session", Activity.RESULT_CANCELED, call(PARTNER).getResultCode());

        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        // Robolectric's getNextStartedService takes the oldest service Intent started so far, so
        // this is the first service the login started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("the login is told to the partner", PARTNER, started.getComponent().getPackageName());
        assertEquals(AuthenticationManager.SSO_LOGIN_ACTION, started.getStringExtra(AuthenticationManager.SSO_ACTION));

        ShadowActivity answer = call(PARTNER);
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        Session session = (Session) answer.getResultIntent().getSerializableExtra("session");
        assertEquals("VENDEDOR_AR", session.getNickname());
        assertEquals(AuthenticationManager.getInstance().getAccessToken(), session.getAccessToken());
        // The token handed to the partner must be one the stub server issued and still maps to a
        // user.
        assertTrue(server.getStore().userForToken(session.getAccessToken()) != null);

        answer = call("com.other.app");
        assertEquals("an app without an envelope gets nothing", Activity.RESULT_CANCELED, answer.getResultCode());
        // The refused caller still gets a result Intent, only without the "session" extra.
        assertNull(answer.getResultIntent().getSerializableExtra("session"));
    }

    @Test
    public void aPartnersLoginAndLogoutReachTheAppsSessionThroughTheApplication() throws Exception {
        // The user and a valid token are taken straight from the stub store, so no login screen or
        // request is involved.
        Map<String, Object> user = AppHost.server().getStore().userByLogin("VENDEDOR_AR");
        String token = AppHost.server().getStore().issueToken(user);
        Intent login = new Intent().putExtra(AuthenticationManager.SESSION, new Session(token, String.valueOf(user.get("id")),
                "MLA", "VENDEDOR_AR", "device", "Vendedor", "Argentino", "vendedor@example.com", null, null));

        // As SSOService calls it once the partner's signature is checked.
        SSOCallback callback = AuthenticationManager.getInstance().getLoginCallback();
        // getSessionFromSSO reads the Session put under AuthenticationManager.SESSION in the
        // Intent built above.
        callback.onSSOLogin(AuthenticationManager.getInstance().getSessionFromSSO(login));
        assertTrue(AuthenticationManager.getInstance().isUserLogged());
        assertEquals(token, AuthenticationManager.getInstance().getAccessToken());

        // The same callback's logout leaves AuthenticationManager logged out again.
        callback.onSSOLogout();
        assertFalse(AuthenticationManager.getInstance().isUserLogged());
    }

    /** Starts SSOActivity for a result from an activity of the given package. */
    private static ShadowActivity call(String callerPackage) {
        ActivityController<SSOActivity> controller = Robolectric.buildActivity(SSOActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SSOActivity.class));
        // The calling activity must be set before setup, because SSOActivity decides its answer
        // while it is being created and resumed.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(callerPackage, callerPackage + ".LoginActivity"));
        controller.setup();
        // SSOActivity has to finish during setup; otherwise no result code would be set for the
        // caller to read.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get());
    }

    /**
     * Installs a package in Robolectric's package manager whose single Signature is the bytes of
     * the given certificate string; different strings give different signatures.
     */
    private static void install(String packageName, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(certificate.getBytes())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
