/*
 * Drives the add-subscriptions screen against the local service replacement, covering a search
 * shown as a list and a map, the select-all rules, and subscribing from a scanned QR code. Each
 * test starts the stub server, makes sure the install is registered, switches the tutorial flag
 * off, builds the activity, and then takes its search fragment by tag. The tests reach into that
 * fragment's fields directly. Helpers run a search and wait for it to end, confirm the latest
 * alert dialog, read the kuchi ids the server holds for this app id, and read stored kuchis on the
 * database executor. Teardown stops the server and ends the simulated process, so no state carries
 * into the next test.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsActivity;
import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsSearchFragment;

import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import links.ShareLinkBuilder;
import messaging.AppRegistrar;
import scanner.QrCodeFragment;
import servicestub.ServiceServer;
import utils.PreferencesManager;

/** Job 32: add subscriptions by search (list and map) and by QR code, from the screen's own start. */
@RunWith(RobolectricTestRunner.class)
public class AddSubscriptionsTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only the data it created
     * itself.
     */
    private ServiceServer server;
    private Application app;
    private ActivityController<AddSubscriptionsActivity> controller;
    private AddSubscriptionsSearchFragment search;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = KomiSetup.start();
        // Runs after the server is up, because registered may have to register with it when the
        // activation flag is not yet set.
        registered(app);
        // Written before the activity is built, so the activity's setup already reads false under
        // KEY_SHOW_TUTO.
        PreferencesManager.instance.editor.putBoolean("KEY_SHOW_TUTO", false).apply();
        controller = Robolectric.buildActivity(AddSubscriptionsActivity.class).setup();
        // The tag "fragmentSearch" is how both this setUp and the QR test find the search page
        // again.
        search = (AddSubscriptionsSearchFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fragmentSearch");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Start384Test.endProcess();
    }

    /** Once the app's start-up task is done: this install registered with the service. */
    static void registered(Application app) throws Exception {
        // A no-op task queued on AsyncTask's serial executor. That executor runs its tasks one at
        // a time and in order, so get() returns only after every task queued before this one has
        // finished, including the app's start-up work.
        FutureTask<Void> startDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(startDone);
        startDone.get();
        // Passes at once if an earlier start already stored the activation flag. The ||
        // short-circuits, so register is called, and must return true, only when the flag is
        // absent.
        assertTrue(PreferencesManager.instance.preferences.getBoolean("KEY_APP_ACTIVATED", false)
                || AppRegistrar.getInstance().register(app));
    }

    static Kuchi stored(long id) {
        // Blocks on the database executor's Future. Any failure, including an interruption, is
        // rethrown unchecked so this can be used inside wait lambdas. The result is whatever
        // getById gives, which the tests treat as null until a sync has stored the kuchi.
        try {
            return CitykomiDatabase.databaseExecutor.submit(() -> CitykomiDatabase.getInstance(
                    RuntimeEnvironment.getApplication()).getKuchiDao().getById(id)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void search(String text) {
        search.searchView.setText(text);
        // Fires the search IME action as the keyboard would, because setting the text alone does
        // not start the search.
        search.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returns once the view model's ongoing flag turns false, so the list and the markers
        // reflect the finished search.
        Waits.until(() -> !search.viewModel.ongoingLiveData.getValue(), 10);
    }

    private static void confirmDialog() {
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so whatever the click posted has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray subscribedOnServer() {
        try {
            // Reads the "kuchis" array that the server keeps for this install's app id. A
            // JSONException is rethrown unchecked so the method can be called from wait
            // conditions.
            return server.data().komi(PreferencesManager.instance.getAppId()).getJSONArray("kuchis");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void searchListsAndMapsKuchisThenSubscribesToTheSelectedOne() throws Exception {
        search("Valbourg");
        ExpandableListView list = controller.get().findViewById(R.id.add_subscription_kuchi_list);
        // The stub data gives four results for "Valbourg", and each result is both a list group
        // and a map marker.
        assertEquals(4, search.adapter.getGroupCount());
        assertEquals(4, search.googleMap.getMarkers().size());
        // The server records each search term, so the first entry shows the query really reached
        // the service.
        assertEquals("Valbourg", server.data().searches().get(0));

        // the map tab, then the Médiathèque (second result) picked in the list
        search.segPlanTab.performClick();
        assertEquals(View.VISIBLE, search.mapContainer.getVisibility());
        assertTrue(controller.get().optionsMenu.findItem(R.id.add_subscription_menu_qrcode).isVisible());
        assertEquals("Médiathèque", search.adapter.getGroup(1).name);
        // With a null convertView a fresh row is built for group 1, and clicking it selects that
        // kuchi.
        search.adapter.getGroupView(1, false, null, list).performClick();
        // One selection uses the selected_0_1 string. At two selections the text switches to
        // selected_n, as checked further down.
        assertEquals(controller.get().getString(R.string.add_subscriptions_selected_0_1, "1"), search.selectedCountView.getText().toString());
        int red = 0;
        // Counts the red markers: exactly one after one pick, while the other three stay another
        // hue.
        for (Marker marker : search.googleMap.getMarkers()) red += marker.getIcon().hue == BitmapDescriptorFactory.HUE_RED ? 1 : 0;
        assertEquals(1, red);
        search.updateMarkerColors(-1); // restyling all the markers keeps the unselected ones azure
        // Subtracts the red markers counted after the restyle. The total returns to 0 only if the
        // restyle still leaves exactly one red marker: 1 − 1 = 0.
        for (Marker marker : search.googleMap.getMarkers()) red -= marker.getIcon().hue == BitmapDescriptorFactory.HUE_RED ? 1 : 0;
        assertEquals(0, red);
        // and the bakery picked on the map
        for (Marker marker : search.googleMap.getMarkers()) {
            // A marker click through the map selects that kuchi, just as a list click does.
            if (marker.getTitle().equals("Boulangerie du Port")) search.googleMap.click(marker);
        }
        assertEquals(controller.get().getString(R.string.add_subscriptions_selected_n, "2"), search.selectedCountView.getText().toString());

        controller.get().findViewById(R.id.add_subscription_button_subscribe).performClick();
        assertTrue(Waits.until(() -> subscribedOnServer().length() == 2, 10));
        // Both ids reach the server in selection order: 12 for the list pick, then 21 for the map
        // pick.
        assertEquals("[12,21]", subscribedOnServer().toString());
        confirmDialog();
        // After the confirmation this path closes the whole screen, unlike the QR path, which
        // returns to the search.
        assertTrue(controller.get().isFinishing());
        // leaving the screen syncs: the kuchi is among the app's subscriptions
        controller.pause().stop().destroy();
        assertTrue(Waits.until(() -> stored(12) != null && stored(21) != null, 10));
        assertEquals("Médiathèque", stored(12).name);
    }

    @Test
    public void selectAllSkipsSubscribedKuchisAndTogglesToDeselectAll() throws Exception {
        // a kuchi already among the subscriptions (as a sync stored it) can't be selected
        Kuchi subscribed = new Kuchi();
        subscribed.id = 11;
        subscribed.name = "Mairie - Accueil";
        // Inserted straight into the local database before the search, so the search result for id
        // 11 is already known as subscribed.
        CitykomiDatabase.databaseExecutor.submit(() -> CitykomiDatabase.getInstance(app).getKuchiDao().insert(subscribed)).get();
        search("Valbourg");
        assertTrue(search.adapter.getGroup(0).isDisabled());
        // Clicking a disabled row must not change the selection.
        search.adapter.getGroupView(0, false, null, null).performClick();
        assertEquals(0, search.viewModel.getSelectedCount());
        controller.get().findViewById(R.id.add_subscription_button_select_all).performClick();
        // Select-all picks 3 of the 4 results, skipping the disabled one.
        assertEquals(3, search.viewModel.getSelectedCount());
        assertEquals(controller.get().getString(R.string.add_subscriptions_selected_n, "3"), search.selectedCountView.getText().toString());
        assertEquals(controller.get().getString(R.string.add_subscriptions_deselect_all), search.selectAllButton.getText().toString());
        // the subscribe bar slides up under the scan button, not over it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int[] bar = new int[2], scan = new int[2];
        search.subscribeView.getLocationOnScreen(bar);
        search.scanButton.getLocationOnScreen(scan);
        // The bar's top must fall within one scan-button height below the scan button's bottom.
        // For example, with a scan top of 100 and a height of 50, the bar's top must lie in [150,
        // 200).
        assertTrue(bar[1] < scan[1] + 2 * search.scanButton.getHeight() && bar[1] >= scan[1] + search.scanButton.getHeight());
        // A second click on the same button now deselects everything, and its label flips back.
        search.selectAllButton.performClick();
        assertEquals(0, search.viewModel.getSelectedCount());
        assertEquals(controller.get().getString(R.string.add_subscriptions_select_all), search.selectAllButton.getText().toString());

        search("Nowhere");
        // A search with no results empties the list and shows the no-channel view.
        assertEquals(0, search.adapter.getGroupCount());
        assertEquals(View.VISIBLE, search.noChannelView.getVisibility());
    }

    /** A camera frame (NV21) holding a QR code of the text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // The matrix is requested at the preview's size, so each matrix cell maps to exactly one
        // frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones (byte) 255, which is −1 as a signed byte
                // and 255 when read as unsigned.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannedKuchiCodeSubscribesAndOtherCodesAreRefused() throws Exception {
        // Granted before the click, so the scan page opens the camera without asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        search.scanButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeFragment qr = (QrCodeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fragmentQRCode");
        assertNotNull(qr);
        // the preview surface comes up, as the system reports it
        SurfaceView preview = qr.requireView().findViewById(R.id.qr_code_preview);
        // The shadow never creates a real surface, so the holder's callbacks are called by hand,
        // as the system would call them, to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(qr.camera).isPreviewing());
        Camera.Size size = qr.camera.getParameters().getPreviewSize();

        // A QR code holding a link that is not a kuchi share link only changes the hint text, and
        // nothing is subscribed.
        shadowOf(qr.camera).invokePreviewCallback(frame("https://example.org/other", size));
        assertEquals(app.getString(R.string.qr_code_not_kuchi),
                ((android.widget.TextView) qr.requireView().findViewById(R.id.qr_code_hint)).getText().toString());

        // A share link for kuchi "21", built the same way the app builds the links it shares.
        String link = new ShareLinkBuilder(1, "21", app.getString(R.string.premium_download_url)).build();
        shadowOf(qr.camera).invokePreviewCallback(frame(link, size));
        assertTrue(Waits.until(() -> subscribedOnServer().length() == 1, 10));
        // The scan alone subscribes, with the single id taken from the link.
        assertEquals(21, subscribedOnServer().getLong(0));
        confirmDialog();
        // back to the search
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("fragmentSearch"));
        assertFalse(controller.get().isFinishing());
    }
}
