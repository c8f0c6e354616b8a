/*
 * Walks the motors sell flow through its fragments, waiting for each by tag. The steps are photos
 * from a registered camera activity and a content provider serving two gallery pictures, then
 * title, category, catalog or attribute questions, price, phone, location, listing type, review
 * and congrats. One test takes the predicted category and a catalog version with a free type, then
 * checks the stored item. The other picks the category from the tree, answers attributes by hand,
 * chooses a paid type and follows the payment start and its cancelled result. The helpers drive
 * the UI through tags, touches and table rows, and poll with AppHost.await because the flow moves
 * on only after its requests and fragment changes complete.
 */
package com.quanerex.activities.syi.classifieds.motors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.animoto.android.views.DraggableGridView;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;
import com.lanrolin.activities.camera.CameraPreviewActivity;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.categories.SellMotorsCategoryListingActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.syi.MultipleSelectionGalleryActivity;
import com.quanerex.activities.syi.SellVerticalActivity;
import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

/** Pictures are decoded natively, as the README's start command runs the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellMotorsFlowActivityTest {

    @After
    public void tearDown() {
        // Runs after each test and ends the hosted app process that the test launched.
        AppHost.endProcess();
    }

    @Test
    public void sellsACarFromPhotosToCongrats() throws Exception {
        ApiStubServer server = AppHost.server();
        // startWithAPhoto(null) leaves the flow on the photo step with one camera picture, so the
        // gallery adds the second.
        SellMotorsFlowActivity flow = startWithAPhoto(null);

        // One more photo from the gallery: the pictures the media store lists, picked and added.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        // The gallery path needs the storage read permission, granted before the grid's second
        // cell is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DraggableGridView grid = (DraggableGridView) flow.findViewById(R.id.syi_photo_grid);
        // Cell 1 follows the first photo and is reached by a dispatched touch. In its dialog, item
        // 1 leads to the gallery, where item 0 led to the camera.
        tap(grid.getChildAt(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = started(flow, MultipleSelectionGalleryActivity.class);
        // The flow limits the gallery's selection through MAX_SELECTION, expected to be 13 at this
        // point.
        assertEquals(13, pick.intent.getIntExtra("MAX_SELECTION", 0));
        MultipleSelectionGalleryActivity gallery = AppHost.launch(MultipleSelectionGalleryActivity.class, pick.intent);
        GridView pictures = (GridView) gallery.findViewById(R.id.gridGallery);
        // Both pictures the provider lists must appear in the gallery grid.
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        // The add action sits in the window's action bar, so it is looked up from the decor view.
        gallery.getWindow().getDecorView().findViewById(R.id.action_add).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's result is handed to the flow by hand, because the two activities were
        // launched separately.
        shadowOf(flow).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppHost.idle();
        // The photo list now holds the camera photo at index 0 and the gallery pick at index 1.
        assertEquals(2, flow.getPhotoList().size());
        assertEquals(MediaStoreStandIn.path(1), flow.getPhotoList().get(1).getPhotoPath());
        // typeTitle moves past the photos and enters the title.
        typeTitle(flow, "Toyota Corolla 2015 impecable");

        View category = shown(flow, "CATEGORY_FRAGMENT");
        assertEquals("the server predicts the leaf from the title", "Corolla",
                ((TextView) category.findViewById(R.id.syi_leaf)).getText().toString());
        // Accepting the predicted leaf leads on to the catalog.
        category.findViewById(R.id.syi_select_leaf).performClick();

        // Catalog: year, then version; the version's attributes come fixed, kilometres are asked.
        selectRow(shown(flow, "CATALOG_FRAGMENT"), "2015");
        // The catalog asks for the year first, then the version. selectRow waits for each row to
        // show in the refreshed fragment.
        selectRow(shown(flow, "CATALOG_FRAGMENT"), "1.8 XEI");
        View attributes = shown(flow, "REQUIRED_ATTRS_FRAGMENT");
        // Only the kilometres field is visible, so find returns it. The button must be enabled
        // once the field holds a value.
        find(attributes, EditText.class).setText("42000");
        assertTrue(find(attributes, Button.class).isEnabled());
        find(attributes, Button.class).performClick();

        // Price, the seller's phone, then the place: state, city and neighbourhood.
        ((EditText) shown(flow, "PRICE_FRAGMENT").findViewById(R.id.syi_form_price)).setText("7900000");
        shown(flow, "PRICE_FRAGMENT").findViewById(R.id.syi_continue).performClick();
        View phone = shown(flow, "PHONE_FRAGMENT");
        // The phone step comes prefilled with the seller's stored phone.
        assertEquals("2214550000", ((EditText) phone.findViewById(R.id.syi_phone)).getText().toString());
        phone.findViewById(R.id.syi_continue).performClick();
        // State, city and neighbourhood are three table picks within the same fragment.
        selectRow(shown(flow, "LOCATION_FRAGMENT"), "Buenos Aires");
        selectRow(shown(flow, "LOCATION_FRAGMENT"), "La Plata");
        selectRow(shown(flow, "LOCATION_FRAGMENT"), "Centro");

        // The listing types the server offers, the review, then the pictures upload and the post.
        chooseListingType(flow, "free");
        View congrats = shown(flow, "CONGRATS_FRAGMENT");
        // The free type leads to the normal congrats view.
        assertTrue(congrats.findViewById(R.id.normal_congrats).isShown());

        // The stored item is fetched by the id the flow received, then checked against what each
        // step entered.
        Map<String, Object> item = server.getStore().item(flow.getListedItem().getId());
        // The title comes from the catalog version, not from the typed text.
        assertEquals("Toyota Corolla 1.8 XEI", item.get("title"));
        assertEquals("active", item.get("status"));
        assertEquals("MLA1111", item.get("category_id"));
        assertEquals(2, ((List<?>) item.get("pictures")).size());
        // Attributes are checked through their string form, where value_name=42000 is the
        // kilometres entered.
        assertTrue(item.get("attributes").toString().contains("value_name=42000"));
        assertEquals("2214550000", ((Map<?, ?>) item.get("seller_contact")).get("phone"));
        assertEquals("Centro", ((Map<?, ?>) ((Map<?, ?>) item.get("location")).get("neighborhood")).get("name"));
    }

    @Test
    public void aTitleWithNoPredictionAsksForTheCategoryAndAPaidListingWaitsForPayment() throws Exception {
        // The stub has no prediction for this title, so the flow starts the category tree for a
        // result.
        SellMotorsFlowActivity flow = startWithAPhoto("Trailer para lancha");

        // The server finds no category: the vertical's category tree opens to pick one.
        ShadowActivity.IntentForResult tree = started(flow, SellMotorsCategoryListingActivity.class);
        SellMotorsCategoryListingActivity listing = AppHost.launch(SellMotorsCategoryListingActivity.class, tree.intent);
        // Selecting a leaf finishes the tree screen with the category as its result.
        selectRow(listing.getWindow().getDecorView(), "Otros Vehículos");
        assertTrue(AppHost.await(listing::isFinishing));
        // The tree's result is delivered by hand, then the flow is resumed through the
        // instrumentation before the category step is read.
        shadowOf(flow).receiveResult(tree.intent, shadowOf(listing).getResultCode(), shadowOf(listing).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(flow);
        View category = shown(flow, "CATEGORY_FRAGMENT");
        assertEquals("Otros Vehículos", ((TextView) category.findViewById(R.id.syi_leaf)).getText().toString());
        category.findViewById(R.id.syi_select_leaf).performClick();

        // No catalog for that category: its attributes are asked one by one, a pick moves on.
        View attributes = shown(flow, "REQUIRED_ATTRS_FRAGMENT");
        // Without a catalog, the three required attributes are table picks in one fragment, and
        // each pick advances to the next question.
        selectRow(attributes, "Generic");
        selectRow(attributes, "Trailer");
        selectRow(attributes, "2010");
        // The remaining required field takes a typed value, here 0.
        find(attributes, EditText.class).setText("0");
        find(attributes, Button.class).performClick();
        ((EditText) shown(flow, "PRICE_FRAGMENT").findViewById(R.id.syi_form_price)).setText("900000");
        shown(flow, "PRICE_FRAGMENT").findViewById(R.id.syi_continue).performClick();
        shown(flow, "PHONE_FRAGMENT").findViewById(R.id.syi_continue).performClick();
        selectRow(shown(flow, "LOCATION_FRAGMENT"), "Córdoba");
        selectRow(shown(flow, "LOCATION_FRAGMENT"), "Río Cuarto");
        // This path also asks for optional attributes and a description.
        View optional = shown(flow, "OPTIONAL_ATTRS_FRAGMENT");
        find(optional, EditText.class).setText("Doble eje");
        find(optional, Button.class).performClick();
        View description = shown(flow, "DESCRIPTION_FRAGMENT");
        ((EditText) description.findViewById(R.id.syi_form_description)).setText("Con luces y patente.");
        description.findViewById(R.id.syi_continue).performClick();

        // A listing type with a fee: the server keeps the item waiting for payment (402).
        chooseListingType(flow, "silver");
        View congrats = shown(flow, "CONGRATS_FRAGMENT");
        assertTrue(congrats.findViewById(R.id.wallet_congrats).isShown());
        String itemId = flow.getListedItem().getId();
        assertEquals("payment_required", AppHost.server().getStore().item(itemId).get("status"));
        // The title is built from the attribute picks and the optional text.
        assertEquals("Generic Trailer Doble eje", AppHost.server().getStore().item(itemId).get("title"));
        // Descriptions are stored as a list, and the first entry's plain_text holds the typed
        // text.
        assertEquals("Con luces y patente.", ((List<Map<?, ?>>) AppHost.server().getStore().item(itemId).get("descriptions")).get(0).get("plain_text"));

        // Pay asks the server for the payment and opens it; coming back unpaid shows the listing.
        congrats.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentForResult pay = started(flow, PayPaymentPreferenceActivity.class);
        // The payment screen is started for a result with request code 1226.
        assertEquals(1226, pay.requestCode);
        assertTrue(pay.intent.getStringExtra("EXTRA_PAYMENT_PREFERENCE_URL").contains(itemId));
        // A cancelled payment makes the flow open the listing detail, carrying a checkout
        // collection with status canceled, and then finish.
        shadowOf(flow).receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent());
        Intent detail = shadowOf(flow).getNextStartedActivity();
        assertEquals(MyListingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(itemId, detail.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals("canceled", ((CheckoutCollection) detail.getSerializableExtra("EXTRA_CHECKOUT_COLLECTION")).getCollectionStatus());
        assertTrue(flow.isFinishing());
    }

    /** Logs the seller in, passes the sell check, takes one photo and types the title, if one is given. */
    private static SellMotorsFlowActivity startWithAPhoto(String title) throws Exception {
        // Obtains the stub server before anything else; its return value is not needed here.
        AppHost.server();
        CountryConfig.updateCountry("MLA");
        Application app = RuntimeEnvironment.getApplication();
        // Sets up what the camera path relies on: permissions, the camera system feature, and an
        // activity that answers ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        SellVerticalActivity vertical = AppHost.launch(SellVerticalActivity.class, new Intent(app, SellVerticalActivity.class));
        // The sell check must pass and start the motors flow before that intent can be launched.
        assertTrue(AppHost.await(() -> shadowOf(vertical).peekNextStartedActivity() != null));
        SellMotorsFlowActivity flow = AppHost.launch(SellMotorsFlowActivity.class, shadowOf(vertical).getNextStartedActivity());

        // The camera writes the picture to the file the flow asked for.
        DraggableGridView grid = (DraggableGridView) flow.findViewById(R.id.syi_photo_grid);
        // Cell 0 opens the add-photo dialog, and its item 0 starts the camera screen for a result.
        tap(grid.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        // The camera screen is never run. The test writes the output file named in its intent
        // instead.
        ShadowActivity.IntentForResult camera = started(flow, CameraPreviewActivity.class);
        // A 40x30 bitmap compressed as JPEG at quality 90 gives the file real picture content.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(camera.intent.getStringExtra(CameraPreviewActivity.EXTRA_OUTPUT_FILE))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the picture exists only in the output file.
        shadowOf(flow).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        assertEquals(1, flow.getPhotoList().size());
        if (title != null) {
            typeTitle(flow, title);
        }
        return flow;
    }

    /** Continues from the photos and types the title. */
    private static void typeTitle(SellMotorsFlowActivity flow, String title) throws Exception {
        DraggableGridView grid = (DraggableGridView) flow.findViewById(R.id.syi_photo_grid);
        // Clicking the grid's last child moves from the photos to the title step.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ((EditText) shown(flow, "TITLE_FRAGMENT").findViewById(R.id.syi_form_title)).setText(title);
        shown(flow, "TITLE_FRAGMENT").findViewById(R.id.syi_continue).performClick();
    }

    /** Stands in for the device's media store: two pictures, files in the app's storage. */
    public static class MediaStoreStandIn extends ContentProvider {

        /**
         * Each picture is picture<id>.jpg in the app's files directory, so path(1) and path(2) are
         * the files this provider serves.
         */
        static String path(int id) {
            return new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture" + id + ".jpg").getPath();
        }

        @Override
        public boolean onCreate() {
            // Writes both picture files when the provider is created, before any query runs.
            for (int id = 1; id <= 2; id++) {
                try (FileOutputStream out = new FileOutputStream(path(id))) {
                    Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (java.io.IOException e) {
                    // Wraps a write failure in an unchecked exception, because onCreate cannot
                    // throw IOException.
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row carries the DATA path and the _ID column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int id = 1; id <= 2; id++) {
                // The images collection URI returns both pictures. Any other URI returns the
                // picture whose id equals its last path segment, or an empty cursor when it
                // matches neither.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    cursor.addRow(new Object[] {path(id), id});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Selects the type card by tag and presses its list button, then checks that the review shows
     * the seller's phone before continuing to post.
     */
    private static void chooseListingType(SellMotorsFlowActivity flow, String type) throws Exception {
        View types = shown(flow, "LISTING_TYPE_FRAGMENT");
        types.findViewWithTag(type).performClick();
        types.findViewWithTag(type).findViewById(R.id.syi_listing_type_list_button).performClick();
        View review = shown(flow, "REVIEW_FRAGMENT");
        // The review's phone text must end with the number, so text before it is allowed.
        assertTrue(((TextView) review.findViewById(R.id.syi_phone)).getText().toString().endsWith("2214550000"));
        review.findViewById(R.id.syi_continue).performClick();
    }

    /** The next activity of this class the app started for a result (the started ones before it are skipped). */
    private static ShadowActivity.IntentForResult started(Activity activity, Class<?> type) throws Exception {
        // Uses the same one-slot polling as elsewhere. Started-for-result intents are drained
        // until one targets the given class. An intent without a component compares as null, is
        // skipped and is lost.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getSimpleName(), AppHost.await(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                found[0] = type.getName().equals(next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The view of the flow's fragment with this tag, once it shows. */
    private static View shown(SellMotorsFlowActivity flow, String tag) throws Exception {
        // A fragment counts as shown only when it is found, resumed and has a view, so one still
        // being added or replaced is not returned.
        assertTrue(tag, AppHost.await(() -> {
            Fragment fragment = flow.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed() && fragment.getView() != null;
        }));
        // Looked up again after the wait, because the lambda returns only a boolean.
        return flow.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Sends a down and an up touch at the view's window centre through the root view, then calls
     * AppHost.idle. For example, a 80x60 view at (100, 200) is touched at (140, 230).
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, a short press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** The first shown view of this class under the root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, checking the root before its children, and returns null when no
        // view matches.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown table and position of the row labelled text, or null. */
    private static Object[] findRow(View root, String text) {
        // Only shown ATableViews are searched. A position is rebuilt with getView only when its
        // item is an NSIndexPath; other positions are skipped. A row matches on its text label.
        if (root instanceof ATableView && root.isShown()) {
            ATableView table = (ATableView) root;
            for (int i = 0; i < table.getAdapter().getCount(); i++) {
                View row = table.getItemAtPosition(i) instanceof NSIndexPath ? table.getAdapter().getView(i, null, table) : null;
                if (row instanceof ATableViewCell && text.equals(((ATableViewCell) row).getTextLabel().getText().toString())) {
                    // Returns the table and the position together, because the click needs both.
                    return new Object[] {table, i};
                }
            }
        }
        // The search continues into children, so nested tables are found too.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Object[] found = findRow(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until the row exists, finds it again, clicks it through its table at that position,
     * then idles so the selection takes effect.
     */
    private static void selectRow(View root, String text) throws Exception {
        assertTrue(text, AppHost.await(() -> findRow(root, text) != null));
        Object[] row = findRow(root, text);
        ((ATableView) row[0]).performItemClick(null, (Integer) row[1], 0);
        AppHost.idle();
    }
}
