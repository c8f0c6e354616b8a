/*
 * Runs end-to-end tests of the motors item page against the stub server, and holds helpers that
 * the question tests in this package reuse. vipIntent rebuilds an item the way search results
 * carry it. openItem launches the page with that intent and waits until the item is loaded. logIn,
 * contact, text, find and findAll drive and inspect the views that follow. Tests cover the detail
 * lines, the gallery round trip, the description, the seller carousel, sharing, load failure and
 * retry, contact actions, bookmarks, up navigation and the map. Each test sets the country before
 * opening an item.
 */
package com.quanerex.activities.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.bookmarks.BookmarksActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.activities.vip.subsections.DescriptionActivity;
import com.quanerex.activities.vip.subsections.LocationActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.components.widgets.MLImagePager;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;
import com.quanerex.util.ItemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import apistub.ApiStubServer;
import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class VIPMotorsActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void itemFromTheSearchShowsItsDetailGalleryAndDescription() throws Exception {
        CountryConfig.updateCountry("MLA");
        VIPMotorsActivity vip = openItem("MLA1");

        // The title and the three subtitle lines come from the stub's MLA1 record: mileage, year,
        // and state with city.
        assertEquals("Toyota Corolla 1.8 XEI", text(vip, R.id.vip_item_title));
        assertEquals("98000 km", text(vip, R.id.vip_item_subtitle_line1));
        assertEquals("Year 2015", text(vip, R.id.vip_item_subtitle_line2));
        assertEquals("Buenos Aires - La Plata", text(vip, R.id.vip_item_subtitle_line3));
        // The phone is matched against any TextView inside the contact table group, so its view id
        // and position there do not matter.
        assertNotNull("the seller's phone is listed", find(vip.mContactTableItem.getViewGroup(), "(221) 4550000"));

        MLImagePager pager = (MLImagePager) vip.findViewById(R.id.vip_item_image_pager);
        ViewPager pages = find(pager, ViewPager.class);
        // For MLA1 the pager adapter must report two pages.
        assertEquals(2, pages.getAdapter().getCount());
        // Clicking the first page is expected to start the gallery, which is read from the
        // recorded intents.
        pages.getChildAt(0).performClick();
        Intent galleryIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(ItemGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        ItemGalleryActivity gallery = AppHost.launch(ItemGalleryActivity.class, galleryIntent);
        // The gallery is moved to index 1, the second picture, before it is closed with back.
        find(gallery.findViewById(R.id.item_gallery_image_pager), ViewPager.class).setCurrentItem(1);
        gallery.onBackPressed();
        // The pause, the result delivery and the resume are made by hand, in the order the
        // platform would use when a started activity returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vip);
        shadowOf(vip).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vip);
        // Lets posted work run so the pager has applied the returned position before it is read.
        AppHost.idle();
        assertEquals("the item page shows the picture the gallery was left on", 1, pager.getCurrentPicture());

        ListView rows = (ListView) vip.findViewById(R.id.vip_template_tv);
        // The description row is taken as the second to last adapter position; with 6 rows it
        // clicks position 4. Adding rows after it changes which row this hits.
        rows.performItemClick(null, rows.getAdapter().getCount() - 2, 0);
        Intent descriptionIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), descriptionIntent.getComponent().getClassName());
        DescriptionActivity description = AppHost.launch(DescriptionActivity.class, descriptionIntent);
        // The description content is filled after launch, so the test waits for the title and
        // mileage text to appear.
        assertTrue(AppHost.await(() -> find(description.getWindow().getDecorView(), "Toyota Corolla 1.8 XEI, 98000 km.") != null));
        assertNotNull("the attributes tab lists the technical data", find(description.getWindow().getDecorView(), "98000"));
    }

    @Test
    public void aCarDealerItemShowsTheSellersOtherItemsAndOpensThem() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        for (String id : new String[] {"MLA1", "MLA2", "MLA3", "MLA4", "MLA5"}) {
            // The car_dealer flag is set on the seller map of each of MLA1 to MLA5, and the test
            // relies on it for the carousel to show.
            seller(server, id).put("car_dealer", true);
        }
        VIPMotorsActivity vip = openItem("MLA1");

        assertTrue(AppHost.await(() -> vip.mSellerCarousel.getVisibility() == View.VISIBLE));
        HListView carousel = find(vip.mSellerCarousel, HListView.class);
        // Four entries are expected from the five marked items, which fits the open MLA1 not being
        // listed.
        assertEquals(4, carousel.getAdapter().getCount());
        ((View) find(carousel, "Volkswagen Gol Trend 1.6").getParent()).performClick();
        // The click goes to the title's parent row, which holds the listener, and the new item
        // page is read from the recorded intents.
        Intent other = shadowOf(vip).getNextStartedActivity();
        assertEquals(VIPMotorsActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("MLA3", ((Item) other.getSerializableExtra("EXTRA_ITEM")).getId());
        assertNotNull("the item carries its year", ((Item) other.getSerializableExtra("EXTRA_ITEM")).getExtraInformation().getMotorsYear());
        // The from-search flag must be passed on from the current page to the page it opens.
        assertTrue("the new page keeps where the user came from", other.getBooleanExtra(VIPAbstractActivity.FROM_SEARCH_INTENT, false));
    }

    @Test
    public void shareOffersOnlyTheKnownInstalledAppsAndSendsTheItemLink() throws Exception {
        CountryConfig.updateCountry("MLA");
        // Two text share targets are registered, yet the menu must list exactly one, the package
        // the app knows, leaving out the other package.
        installShareTarget("com.whatsapp");
        installShareTarget("com.example.notes");
        VIPMotorsActivity vip = openItem("MLA1");

        SubMenu share = null;
        // The share menu is the action bar item with a submenu. If several had one, the last found
        // would win, and if none had one the size check throws.
        for (ActionMenuItemView action : findAll(vip.getWindow().getDecorView(), ActionMenuItemView.class)) {
            if (action.getItemData().hasSubMenu()) {
                share = action.getItemData().getSubMenu();
            }
        }
        assertEquals(1, share.size());
        ((MenuBuilder) share).performItemAction(share.getItem(0), 0);
        // Performing the submenu entry is expected to start a text send aimed at that package.
        Intent sent = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared text is the item's page URL: the stub base URL plus /vip/ and the item id.
        assertEquals(AppHost.server().getBaseUrl() + "/vip/MLA1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anItemThatFailsToLoadShowsAnErrorAndTheRetryLoadsIt() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        // The stored item is marked deleted so the first load fails. Setting it back to active
        // before reload shows that reload really fetches again.
        server.getStore().item("MLA3").put("status", "deleted");
        Intent intent = vipIntent("MLA3");
        VIPMotorsActivity vip = AppHost.launch(VIPMotorsActivity.class, intent);

        assertTrue(AppHost.await(() -> vip.findViewById(R.id.error_overlay_message) != null));
        assertFalse(vip.item.isLoaded());
        server.getStore().item("MLA3").put("status", "active");
        vip.findViewById(R.id.error_overlay_reload_button).performClick();
        assertTrue(AppHost.await(() -> vip.item.isLoaded()));
        // After the retry the overlay is gone and the pager holds the two pictures.
        assertEquals(null, vip.findViewById(R.id.error_overlay_message));
        assertEquals(2, find(vip.findViewById(R.id.vip_item_image_pager), ViewPager.class).getAdapter().getCount());
    }

    @Test
    public void contactMenuDialsAddsTheContactAndOpensTheWebPage() throws Exception {
        CountryConfig.updateCountry("MLB");
        VIPMotorsActivity vip = openItem("MLB6");

        contact(vip, "Call");
        // These actions start their intents from the application context, so they are read from
        // the application's shadow, not the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1932550000", dial.getDataString());
        contact(vip, "Add to contacts");
        Intent added = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, added.getAction());
        assertEquals("tel:1932550000", added.getDataString());
        // The contact's name and e-mail come from the seller of MLB6 in the stub.
        assertEquals("Ana", added.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("vendedor.br@example.com", added.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        contact(vip, "Visit website");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/ana", web.getDataString());
    }

    @Test
    public void theBookmarkAsksForLoginThenTogglesTheBookmarkOnTheServer() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        VIPMotorsActivity vip = openItem("MLA2");
        // The MenuItem is kept before any click so its action view and icon can be checked after
        // each toggle.
        MenuItem bookmark = ((ActionMenuItemView) vip.findViewById(R.id.view_item_menu_bookmark)).getItemData();

        vip.findViewById(R.id.view_item_menu_bookmark).performClick();
        logIn(vip, "VENDEDOR_BR", "secret-br");
        // A set action view marks a request in progress. Waiting for it to clear shows that the
        // bookmark asked for while logged out was sent after the login.
        assertTrue("the bookmark asked for before the login is made", AppHost.await(() -> bookmark.getActionView() == null));
        // The bookmark is read back from the stub store for the account logged in above.
        assertEquals("MLA2", server.getStore().bookmarks(1002).get(0).get("item_id"));
        assertEquals(R.drawable.bookmark_on, shadowOf(bookmark.getIcon()).getCreatedFromResId());

        // The second click needs no login and removes the bookmark, switching the icon to
        // bookmark_off.
        vip.findViewById(R.id.view_item_menu_bookmark).performClick();
        assertTrue(AppHost.await(() -> bookmark.getActionView() == null));
        assertTrue(server.getStore().bookmarks(1002).isEmpty());
        assertEquals(R.drawable.bookmark_off, shadowOf(bookmark.getIcon()).getCreatedFromResId());
    }

    @Test
    public void upGoesBackToTheScreenTheItemWasOpenedFrom() throws Exception {
        CountryConfig.updateCountry("MLA");
        VIPMotorsActivity fromSearch = openItem("MLA1");
        // The declared parent is SplashActivity, but getParentActivityIntent must resolve to the
        // search screen for a page opened from search.
        assertEquals(SplashActivity.class.getName(), NavUtils.getParentActivityName(fromSearch));
        assertEquals(SearchItemsActivity.class.getName(), fromSearch.getParentActivityIntent(fromSearch).getComponent().getClassName());

        // Clearing FROM_SEARCH and setting FROM_BOOKMARKS must switch the parent to the bookmarks
        // screen.
        Intent intent = vipIntent("MLA1").putExtra(VIPAbstractActivity.FROM_SEARCH_INTENT, false)
                .putExtra(VIPAbstractActivity.FROM_BOOKMARKS_INTENT, true);
        VIPMotorsActivity fromBookmarks = AppHost.launch(VIPMotorsActivity.class, intent);
        assertEquals(BookmarksActivity.class.getName(), fromBookmarks.getParentActivityIntent(fromBookmarks).getComponent().getClassName());
    }

    @Test
    public void thePlaceOfTheItemOpensItsMapWithDirections() throws Exception {
        CountryConfig.updateCountry("MLB");
        VIPMotorsActivity vip = openItem("MLB6");

        // The location line is clickable and is expected to start LocationActivity with the same
        // item.
        vip.findViewById(R.id.vip_item_subtitle_line3).performClick();
        Intent mapIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("MLB6", ((Item) mapIntent.getSerializableExtra("EXTRA_ITEM")).getId());
        LocationActivity map = AppHost.launch(LocationActivity.class, mapIntent);
        // The map balloon shows the address line and the city separated by a newline.
        assertNotNull("the balloon shows the item's address line and city",
                find(map.findViewById(R.id.mapview), "Rua Barão de Jaguara 900\nCampinas"));

        shadowOf(map).clickMenuItem(R.id.location_menu_route);
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The route action opens a directions URL with f=d and the item's coordinates as daddr.
        assertEquals("http://maps.google.com/maps?f=d&daddr=-22.9056,-47.0608", directions.getDataString());
    }

    /* HELPERS */

    /** The item as the search results hold it, and the intent they start the item page with. */
    public static Intent vipIntent(String itemId) throws Exception {
        // The stored record is written to JSON and read back, so the Item is built by the app's
        // own mapper from the stub data.
        ApiStubServer server = AppHost.server();
        Item item = MLObjectMapper.getInstance().readValue(
                MLObjectMapper.getInstance().writeValueAsString(server.getStore().item(itemId)), Item.class);
        // Extra information is completed before the item goes into the intent, so the page
        // receives it with those fields set.
        ItemUtils.completeExtraInformationForItem(item);
        // The activity class comes from getVIPActivity, so callers that launch VIPMotorsActivity
        // assume the item resolves to that page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPAbstractActivity.getVIPActivity(item));
        intent.setAction("ACTION_VIEW_ITEM");
        intent.putExtra("EXTRA_ITEM", item);
        // Every intent is marked as coming from search. Tests that need another origin overwrite
        // the flag, as the up navigation test does.
        intent.putExtra(VIPAbstractActivity.FROM_SEARCH_INTENT, true);
        return intent;
    }

    public static VIPMotorsActivity openItem(String itemId) throws Exception {
        VIPMotorsActivity vip = AppHost.launch(VIPMotorsActivity.class, vipIntent(itemId));
        // The assertion fails the calling test if the item never reports loaded, so callers always
        // get a loaded page.
        assertTrue(AppHost.await(() -> vip.item.isLoaded()));
        return vip;
    }

    /** Logs in through the prompt and login dialog the app shows when a step needs a user. */
    public static void logIn(FragmentActivity activity, String user, String password) throws Exception {
        // Lets the prompt fragment tagged LOGIN_DIALOG be added, so the lookup does not return
        // null.
        AppHost.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG")).getDialog()
                .findViewById(R.id.registration_sign_in).performClick();
        // The prompt's sign-in button opens a second dialog, tagged LOGIN, which must be added
        // before it is looked up.
        AppHost.idle();
        Dialog login = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LOGIN")).getDialog();
        ((TextView) login.findViewById(R.id.login_user)).setText(user);
        ((TextView) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_signin_button).performClick();
        // The login counts as done only when a session exists and the login dialog has closed.
        assertTrue(AppHost.await(() -> AuthenticationManager.getInstance().isUserLogged() && !login.isShowing()));
    }

    /** Opens the contact menu from the contact button and picks an entry. */
    static void contact(VIPMotorsActivity vip, String entry) {
        vip.findViewById(R.id.vip_buy_contact_button).performClick();
        // Lets the contact menu dialog be shown before it is read.
        AppHost.idle();
        // The menu is the latest AlertDialog. Entries are matched on their adapter item's
        // toString, so the label must match exactly.
        ListView entries = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entry.equals(entries.getAdapter().getItem(i).toString())) {
                entries.performItemClick(null, i, 0);
                // Lets the chosen action run before the caller reads the started intents.
                AppHost.idle();
                return;
            }
        }
        // A label missing from the menu fails the calling test instead of passing silently.
        throw new AssertionError("no contact entry " + entry);
    }

    private static void installShareTarget(String packageName) throws Exception {
        // Registers an activity in the given package whose filter takes ACTION_SEND, the default
        // category and text/plain, so a text share can resolve to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(component, filter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seller(ApiStubServer server, String itemId) {
        // The seller is a nested map inside the stub record, so changes made through it show up in
        // later responses.
        return (Map<String, Object>) server.getStore().item(itemId).get("seller");
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View find(View view, String text) {
        // Returns the first TextView whose whole text equals the given string, in depth-first
        // order, or null when none does.
        for (TextView textView : findAll(view, TextView.class)) {
            if (textView.getText().toString().equals(text)) {
                return textView;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The root itself counts and is checked before its children, so a matching root is
        // returned first.
        java.util.List<T> all = findAll(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Collects matches depth-first, root before children. A view that is not a ViewGroup adds at
     * most itself.
     */
    static <T extends View> java.util.List<T> findAll(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
