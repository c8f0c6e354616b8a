/*
 * Robolectric tests of the account screens against the stub server's data store. They cover
 * opening the profile from the drawer after logging in, and adding, modifying and deleting an
 * address. They also cover the validation of the default address form and of the form used under
 * MLM, which adds cities, municipality and neighborhood. Each address screen is launched with the
 * intent the account screen started for a result, and its result is handed back with
 * receiveResult. table and texts locate the ATableView inside the fragment container and flatten
 * its rows; both are static and package-visible.
 */
package com.quanerex.activities.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvero.atableview.view.ATableView;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountAddUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountModifyUserAddressActivity;
import com.quanerex.activities.vip.VIPMotorsActivityTest;
import com.quanerex.dto.navigation.Section;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theDrawersMyAccountSectionAsksForLoginAndShowsTheProfileFromTheServer() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // drawerPosition gives the my_account entry's row position; the click asks for a login
        // before the section opens.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "my_account"), 0);
        VIPMotorsActivityTest.logIn(home, "VENDEDOR_AR", "secret-ar");
        // peek leaves the intent in place for getNextStartedActivity on the next line.
        assertTrue("the section opens once logged in", AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), intent.getComponent().getClassName());

        MyAccountActivity activity = AppHost.launch(MyAccountActivity.class, intent);

        // The profile table can appear after the screen starts, so the test waits until table
        // finds one inside the container.
        assertTrue(AppHost.await(() -> table(activity.findViewById(R.id.fragment_container)) != null));
        // All row texts are joined with '|', so each contains check looks for one profile value
        // anywhere in the table.
        String rows = texts(table(activity.findViewById(R.id.fragment_container)));
        assertTrue(rows, rows.contains("Juan Pérez"));
        assertTrue(rows, rows.contains("VENDEDOR_AR"));
        assertTrue(rows, rows.contains("vendedor.ar@example.com"));
        assertTrue(rows, rows.contains("2214550000"));
    }

    @Test
    public void anAddressIsAddedModifiedAndDeletedOnTheServer() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        MyAccountActivity account = AppHost.launch(MyAccountActivity.class, new Intent());
        assertTrue(AppHost.await(() -> table(account.findViewById(R.id.fragment_container)) != null));
        // The address count under 1001 before the test; after adding it must be one higher, and
        // after deleting it must be back to this value.
        int before = server.getStore().addresses(1001).size();

        // Add: the default form (MLA) with the states of the server.
        account.onNewAddressOptionSelected();
        // The add screen is launched with the exact intent the account screen started for a
        // result, so that screen can later receive the add screen's result.
        Intent addIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        MyAccountAddUserAddressActivity add = AppHost.launch(MyAccountAddUserAddressActivity.class, addIntent);
        Spinner states = (Spinner) add.findViewById(R.id.states_sp);
        // The states spinner fills later; two entries are expected, and index 1 is chosen, which
        // the stored address later shows as AR-X.
        assertTrue(AppHost.await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 2));
        states.setSelection(1);
        AppHost.idle();
        set(add, R.id.street_et, "Avenida Colón");
        set(add, R.id.number_et, "0");
        set(add, R.id.postal_code_et, "5000");
        set(add, R.id.city_et, "Córdoba");
        add.findViewById(R.id.continue_bt).performClick();
        // A street number of 0 is refused, and the invalid-data error is set on the number field.
        assertEquals(add.getString(R.string.add_user_address_invalid_data), String.valueOf(((EditText) add.findViewById(R.id.number_et)).getError()));
        set(add, R.id.number_et, "250");
        add.findViewById(R.id.continue_bt).performClick();
        // With valid data the address is saved and the screen finishes; the new address is the
        // store's last entry.
        assertTrue(AppHost.await(add::isFinishing));
        List<Map<String, Object>> addresses = server.getStore().addresses(1001);
        assertEquals(before + 1, addresses.size());
        Map<String, Object> stored = addresses.get(addresses.size() - 1);
        assertEquals("Avenida Colón", stored.get("street_name"));
        assertEquals("250", stored.get("street_number"));
        assertEquals("AR-X", ((Map<?, ?>) stored.get("state")).get("id"));
        // The result uses the add screen's own result code and carries the new UserAddress, whose
        // id must equal the stored id.
        assertEquals(MyAccountAddUserAddressActivity.MY_ACCOUNT_ADD_ADDRESS_RESULT, shadowOf(add).getResultCode());
        UserAddress added = (UserAddress) shadowOf(add).getResultIntent().getSerializableExtra("NEW_ADDRESS_ADDED");
        assertEquals(stored.get("id"), added.getId());
        shadowOf(account).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // A default address is not deleted: a dialog says so.
        account.onAddressOptionSelected(MLObjectMapper.getInstance().convertValue(server.getStore().address("5001"), UserAddress.class));
        Intent defaultIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        assertTrue("two addresses: delete is offered", defaultIntent.getBooleanExtra("SHOW_DELETE_BUTTON", false));
        MyAccountModifyUserAddressActivity byDefault = AppHost.launch(MyAccountModifyUserAddressActivity.class, defaultIntent);
        // Deleting here opens the DELETE_ADDRESS dialog fragment; the screen stays open and the
        // store still holds 5001.
        byDefault.onOptionsItemSelected(new RoboMenuItem(R.id.modif_address_menu_delete_button));
        AppHost.idle();
        assertTrue(byDefault.getSupportFragmentManager().findFragmentByTag("DELETE_ADDRESS") != null);
        assertFalse(byDefault.isFinishing());
        assertNotNull(server.getStore().address("5001"));

        // Modify: edit mode from the menu, then save from the action mode.
        account.onAddressOptionSelected(added);
        MyAccountModifyUserAddressActivity modify = AppHost.launch(MyAccountModifyUserAddressActivity.class,
                shadowOf(account).getNextStartedActivityForResult().intent);
        // The modify screen opens read-only, and the modify menu item enables the fields.
        assertFalse(modify.findViewById(R.id.street_et).isEnabled());
        modify.onOptionsItemSelected(new RoboMenuItem(R.id.modif_address_menu_modif_button));
        AppHost.idle();
        assertTrue(modify.findViewById(R.id.street_et).isEnabled());
        set(modify, R.id.street_et, "Bulevar San Juan");
        // The action mode callback is reached as the screen's own field: startActionMode creates
        // the mode it is handed, and clicking the save item sends the update.
        modify.mActionModeCallback.onActionItemClicked(modify.startActionMode(modify.mActionModeCallback),
                new RoboMenuItem(R.id.modif_address_context_menu_modif_button));
        // Waits until the store holds the new street, then idles so the screen can leave edit mode
        // and disable the fields again.
        assertTrue(AppHost.await(() -> "Bulevar San Juan".equals(server.getStore().address(added.getId()).get("street_name"))));
        AppHost.idle();
        assertFalse(modify.findViewById(R.id.street_et).isEnabled());

        // Delete: the address is not a default one, so it goes.
        modify.onOptionsItemSelected(new RoboMenuItem(R.id.modif_address_menu_delete_button));
        // The screen finishes once the address is removed, and its result returns the deleted
        // address under DELETED_ADDRESS.
        assertTrue(AppHost.await(modify::isFinishing));
        assertNull(server.getStore().address(added.getId()));
        assertEquals(before, server.getStore().addresses(1001).size());
        assertEquals(added.getId(), ((UserAddress) shadowOf(modify).getResultIntent().getSerializableExtra("DELETED_ADDRESS")).getId());
    }

    @Test
    public void theMexicanFormOffersTheCitiesOfTheChosenState() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLM");
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        MyAccountActivity account = AppHost.launch(MyAccountActivity.class, new Intent());
        assertTrue(AppHost.await(() -> table(account.findViewById(R.id.fragment_container)) != null));

        account.onNewAddressOptionSelected();
        MyAccountAddUserAddressActivity add = AppHost.launch(MyAccountAddUserAddressActivity.class,
                shadowOf(account).getNextStartedActivityForResult().intent);
        Spinner states = (Spinner) add.findViewById(R.id.states_sp);
        assertTrue(AppHost.await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 2));
        AutoCompleteTextView cities = (AutoCompleteTextView) add.findViewById(R.id.cities_sp);
        // The first state's cities answer before the second state is chosen.
        assertTrue(AppHost.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 1));
        states.setSelection(1);
        // After the second state is chosen, its cities replace the first state's, and the first
        // entry must read Guadalajara.
        assertTrue(AppHost.await(() -> "Guadalajara".equals(cities.getAdapter().getItem(0).toString())));
        cities.setText("Guadalajara");
        ListView dropDown = new ListView(add);
        dropDown.setAdapter(cities.getAdapter());
        // The city is picked by calling the view's item-click listener directly with row 0,
        // passing a new ListView that shares its adapter as the parent.
        cities.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        set(add, R.id.street_et, "Avenida Juárez");
        set(add, R.id.number_et, "12");
        set(add, R.id.postal_code_et, "44100");
        set(add, R.id.municipality_et, "Guadalajara");
        add.findViewById(R.id.continue_bt).performClick();
        // With the neighborhood empty, submitting sets the required-data error on that field.
        assertEquals(add.getString(R.string.add_user_address_required_data),
                String.valueOf(((EditText) add.findViewById(R.id.neighborhood_et)).getError()));
        set(add, R.id.neighborhood_et, "Centro");
        add.findViewById(R.id.continue_bt).performClick();

        assertTrue(AppHost.await(add::isFinishing));
        UserAddress added = (UserAddress) shadowOf(add).getResultIntent().getSerializableExtra("NEW_ADDRESS_ADDED");
        Map<String, Object> stored = server.getStore().address(added.getId());
        // The city and state are stored as objects with ids, while the neighborhood and
        // municipality are stored as objects with names.
        assertEquals("MX-JAL-01", ((Map<?, ?>) stored.get("city")).get("id"));
        assertEquals("MX-JAL", ((Map<?, ?>) stored.get("state")).get("id"));
        assertEquals("Centro", ((Map<?, ?>) stored.get("neighborhood")).get("name"));
        assertEquals("Guadalajara", ((Map<?, ?>) stored.get("municipality")).get("name"));
        // Read as Number and compared by intValue, so the check holds whatever numeric type the
        // store keeps user_id in.
        assertEquals(1002, ((Number) stored.get("user_id")).intValue());
    }

    private static void set(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Depth-first search that returns the first ATableView at or under view, or null; a null view
     * fails both instanceof checks and also gives null.
     */
    static ATableView table(View view) {
        if (view instanceof ATableView) {
            return (ATableView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ATableView found = table(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every row of the table. */
    static String texts(ATableView table) {
        // Rows are built fresh from the table's internal adapter, so their texts reflect the
        // adapter's current data.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < table.getInternalAdapter().getCount(); i++) {
            collect(table.getInternalAdapter().getView(i, null, table), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            // Every TextView adds its text and a '|', empty ones included, in depth-first order.
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
