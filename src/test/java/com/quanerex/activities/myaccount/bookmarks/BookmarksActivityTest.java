/*
 * Robolectric tests that drive the bookmarks screen against the stub API server. One test opens
 * the screen from the home drawer, checks the order of the list, follows a row to the item page
 * and removes the bookmark there. The other test deletes bookmarks in edit mode until the empty
 * state shows. Each test puts bookmarks in the server's store for a user id before logging in,
 * then compares what the screen shows with what the store holds. tearDown calls AppHost.endProcess
 * after each test, since every test sets its own country and login.
 */
package com.quanerex.activities.myaccount.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.api.bookmarks.BookmarksManager;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void drawerListsTheBookmarksAndOneRemovedOnItsPageLeavesTheList() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        // Two bookmarks for user 1001 are added in this order, and the list is expected to show
        // the later one, MLB7, first.
        server.getStore().addBookmark(1001, "MLB6");
        server.getStore().addBookmark(1001, "MLB7");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Clicking the drawer row only records the started intent in the home shadow, and
        // AppHost.launch builds the activity from that intent on the next line.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "bookmarks"), 0);
        BookmarksActivity bookmarks = AppHost.launch(BookmarksActivity.class, shadowOf(home).getNextStartedActivity());

        ListView list = bookmarks.getListView();
        // Loading is asynchronous, so the count is awaited before any item is read. items()
        // unwraps the adapter so that a loading footer is not counted.
        assertTrue(AppHost.await(() -> items(bookmarks).getCount() == 2));
        assertEquals("the latest bookmark first", "MLB7", ((Item) items(bookmarks).getItem(0)).getId());
        assertTrue("the bookmarked ids are kept for the item pages",
                AppHost.await(() -> BookmarksManager.getInstance().isItemBookmarked((Item) items(bookmarks).getItem(0))));
        // Tapping row 0 opens the item page for MLB7, and its intent must carry the from-bookmarks
        // flag as true.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        assertTrue(open.getBooleanExtra(VIPAbstractActivity.FROM_BOOKMARKS_INTENT, false));
        VIPMotorsActivity vip = AppHost.launch(VIPMotorsActivity.class, open);
        // The bookmark action is reached through its ActionMenuItemView, and its icon is matched
        // by the drawable resource it was created from.
        android.view.MenuItem bookmark = ((ActionMenuItemView) vip.findViewById(R.id.view_item_menu_bookmark)).getItemData();
        assertEquals("the page knows the item is bookmarked", R.drawable.bookmark_on, shadowOf(bookmark.getIcon()).getCreatedFromResId());

        vip.findViewById(R.id.view_item_menu_bookmark).performClick();
        // The await ends once the menu item has no action view, and then the store must hold only
        // one bookmark for user 1001.
        assertTrue(AppHost.await(() -> bookmark.getActionView() == null));
        assertEquals(1, server.getStore().bookmarks(1001).size());
        // Pausing and resuming the bookmarks screen, which stayed under the item page, is expected
        // to reload it so that MLB6 alone remains.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bookmarks);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bookmarks);
        assertEquals(1, items(bookmarks).getCount());
        assertEquals("MLB6", ((Item) items(bookmarks).getItem(0)).getId());
    }

    @Test
    public void editModeDeletesBookmarksUntilTheListIsEmpty() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLB");
        server.getStore().addBookmark(1002, "MLA1");
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        // This test launches the screen directly with a bare intent instead of going through the
        // drawer.
        BookmarksActivity bookmarks = AppHost.launch(BookmarksActivity.class, new Intent());
        assertTrue(AppHost.await(() -> items(bookmarks).getCount() == 1));

        bookmarks.findViewById(R.id.bookmarks_edit).performClick();
        // Idling lets the rows redraw in edit mode before the trash icon of the first row is
        // looked up.
        AppHost.idle();
        View trash = bookmarks.getListView().getChildAt(0).findViewById(R.id.trash_can);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.performClick();
        assertTrue(AppHost.await(() -> items(bookmarks).getCount() == 0));
        // Deleting the last bookmark empties the store for user 1002 and shows the empty message.
        // It also takes the edit button out of the view tree, so findViewById returns null.
        assertTrue(server.getStore().bookmarks(1002).isEmpty());
        TextView empty = (TextView) bookmarks.findViewById(R.id.zrp_template_message);
        assertTrue(empty.isShown());
        assertEquals("You have no bookmarks yet", empty.getText().toString());
        assertEquals(null, bookmarks.findViewById(R.id.bookmarks_edit));
    }

    /** The bookmarked items the list shows (without its loading footer). */
    private static android.widget.ListAdapter items(BookmarksActivity bookmarks) {
        // A ListView with header or footer views returns a HeaderViewListAdapter, and the adapter
        // it wraps holds only the items. For example, two bookmarks plus a footer give a count of
        // 2 from the wrapped adapter, not 3.
        android.widget.ListAdapter adapter = bookmarks.getListView().getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

}
