/*
 * A Robolectric test of a registration that ends with adding a first address. It fills the
 * register form, then follows the intents started for a result, first to the congrats screen and
 * then to the address screen, and checks that the address reaches the stub server's store. Each
 * screen is launched separately, so the test feeds each screen's result code and intent back to
 * its caller by hand, innermost first. The chain must end with the register screen reporting a
 * register-and-login success.
 */
package com.quanerex.activities.myaccount.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterCongratsActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void afterRegisteringTheCongratsScreenAddsTheFirstAddress() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        // The nanosecond suffix gives a fresh email on each run, so the login is new to the store.
        String email = "lucia." + System.nanoTime() + "@example.com";
        // The test relies on this extra to make the register screen start the congrats screen for
        // a result after registering.
        RegisterActivity register = AppHost.launch(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RegisterActivity.class).putExtra("REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS", true));
        set(register, R.id.nameEt, "Lucía");
        set(register, R.id.lastEt, "Díaz");
        set(register, R.id.mailEt, email);
        set(register, R.id.password_edittext, "clave123");
        set(register, R.id.telEt, "1144440000");
        register.findViewById(R.id.registerBtn).performClick();
        // Registering calls the server, so the test waits until an intent started for a result is
        // queued. The peek leaves that intent in place for the get on the next line.
        assertTrue(AppHost.await(() -> shadowOf(register).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult toCongrats = shadowOf(register).getNextStartedActivityForResult();

        RegisterCongratsActivity congrats = AppHost.launch(RegisterCongratsActivity.class, toCongrats.intent);
        // The congrats screen shows the email that was just registered.
        assertEquals(email, ((TextView) congrats.findViewById(R.id.registration_detail_tv)).getText().toString());
        congrats.findViewById(R.id.reg_add_address_btn).performClick();
        ShadowActivity.IntentForResult toAddress = shadowOf(congrats).getNextStartedActivityForResult();

        RegisterAddAddressActivity address = AppHost.launch(RegisterAddAddressActivity.class, toAddress.intent);
        Spinner states = (Spinner) address.findViewById(R.id.states_sp);
        // The states list arrives asynchronously, so the form is filled and sent only after the
        // spinner has at least one entry.
        assertTrue(AppHost.await(() -> states.getAdapter() != null && states.getAdapter().getCount() > 0));
        set(address, R.id.street_et, "Calle 50");
        set(address, R.id.number_et, "742");
        set(address, R.id.postal_code_et, "1900");
        set(address, R.id.city_et, "La Plata");
        address.findViewById(R.id.continue_bt).performClick();
        assertTrue(AppHost.await(address::isFinishing));
        // The stored user is looked up by its login email, and its id keys an address list that
        // must hold exactly the one address entered.
        Object userId = server.getStore().userByLogin(email).get("id");
        List<Map<String, Object>> addresses = server.getStore().addresses(userId);
        assertEquals(1, addresses.size());
        assertEquals("Calle 50", addresses.get(0).get("street_name"));

        // Each screen closes in turn and the registration reports its result.
        shadowOf(congrats).receiveResult(toAddress.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // Receiving the address result finishes the congrats screen at once. Its own result,
        // passed on next, then finishes the register screen.
        assertTrue(congrats.isFinishing());
        shadowOf(register).receiveResult(toCongrats.intent, shadowOf(congrats).getResultCode(), shadowOf(congrats).getResultIntent());
        assertTrue(register.isFinishing());
        assertEquals(RegisterAbstractActivity.RegisterResult.REGISTER_AND_LOGIN_SUCCESS,
                shadowOf(register).getResultIntent().getSerializableExtra("REGISTER_RESULT"));
    }

    /**
     * This helper casts the found view to EditText. A missing id or a view of another type fails
     * the test with an exception instead of an assertion.
     */
    private static void set(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
