/*
 * Holds the steps the admin tests chain together. registeredList activates a device from the
 * first-use button. scan feeds a card built with the app's own cipher back as the scanner's
 * result, and connect types a password. login combines these into an admin space for kuchi 11
 * after its first sync. The dialog helpers poll a fragment manager until the tagged dialog is
 * shown, then act on it, while resetSingletons and dropDatabaseHelper clear static state between
 * tests and between classes. Every wait has a limit, so a step that never happens fails an
 * assertion instead of hanging.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.CbcAesCipher;
import unnamed.KuchikomiHolder;
import unnamed.PrefsHelper;

/** Test steps of the admin jobs: a registered device, an admin card scanned, a password typed. */
final class KuchiAdmin {

    private KuchiAdmin() {
    }

    /** Stops the test's request queue and drops the app's singletons that outlive its application. */
    static void resetSingletons() throws Exception {
        // Both fields are looked up by class name and declared name, so session must hold a
        // RequestDispatcher for the executor field read to work.
        java.lang.reflect.Field session = Class.forName("com.pelrenia.citykomi.appcontroller.ApplicationController").getDeclaredField("session");
        session.setAccessible(true);
        java.lang.reflect.Field queue = Class.forName("unnamed.RequestDispatcher").getDeclaredField("executor");
        queue.setAccessible(true);
        ((java.util.concurrent.ExecutorService) queue.get(session.get(RuntimeEnvironment.getApplication()))).shutdownNow();
        // shutdownNow has already interrupted running requests and discarded queued ones by the
        // time the database singleton and the message holder are cleared.
        dropDatabaseHelper();
        KuchikomiHolder.clear();
    }

    /** Drops the database singleton that an earlier test class's application left (before a class). */
    static void dropDatabaseHelper() throws Exception {
        // Unlike KomiSetup.dropSingletons, this nulls the field without closing the helper and
        // leaves the broadcast manager in place.
        java.lang.reflect.Field db = Class.forName("unnamed.KuchikomiDatabaseHelper").getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The message list after the first-use "New" button has registered this device. */
    static KuchikomiListActivity registeredList() {
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        // The button starts the registration request; activation arrives asynchronously, hence the
        // wait of up to 60.
        list.findViewById(R.id.komi_first_use_btn_new).performClick();
        assertTrue(Waits.until(() -> PrefsHelper.isAppActivated(RuntimeEnvironment.getApplication()), 60));
        return list;
    }

    /** A card of the kuchi, made with the app's own cipher as the scanner reads it. */
    static String card(String role, String kuchiId) {
        // The card is encrypted with the app's own cipher and keys, so the scanner path can
        // decrypt it back into the role and kuchi id placed between the two markers.
        return "http://www.app.example/download/" + new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                .encrypt("%%OB-DO-2-0-0%%%%" + role + "%%" + kuchiId + "%%OB-DO-2-0-0%%");
    }

    /** Opens the scanner from the menu and hands back the card as the scanner's result. */
    static void scan(Activity on, String kuchiId) {
        scan(on, "ID_ADMIN", kuchiId);
    }

    /** Scans a card of the role (ID_ADMIN, ID) for the kuchi. */
    static void scan(Activity on, String role, String kuchiId) {
        shadowOf(on).clickMenuItem(R.id.komi_menu_to_subscribe);
        // The subscribe menu starts the scanner for a result; this takes that intent so the result
        // can be routed back to it.
        Intent camera = shadowOf(on).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain started activity, so it is popped here and
        // later nextStarted calls see only what the scan itself starts.
        shadowOf(on).getNextStartedActivity();
        // The card travels in the qrcode_value extra of a RESULT_OK answer, as if the scanner had
        // read it.
        shadowOf(on).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("qrcode_value", card(role, kuchiId)));
    }

    /** Types the password on the password screen and connects. */
    static void connect(Activity password, String typed, boolean remember) {
        ((EditText) password.findViewById(R.id.kuchi_password_edittext_password)).setText(typed);
        // performClick toggles the retain checkbox, so this checks it only when it starts
        // unchecked.
        if (remember) password.findViewById(R.id.kuchi_password_retain_password).performClick();
        password.findViewById(R.id.kuchi_password_button_connect).performClick();
    }

    /** Logs in as kuchi 11 from the message list; answers the admin space once its first sync is in. */
    static ActivityController<KuchiActivity> login(KuchikomiListActivity list, boolean remember) throws Exception {
        scan(list, "ID_ADMIN", "11");
        // The admin card leads to the password screen first, which is started here and given the
        // password the service replacement accepts for kuchi 11.
        Activity password = Waits.start(Waits.nextStarted(15));
        connect(password, "accueil11", remember);
        Intent space = Waits.nextStarted(60);
        assertEquals(KuchiActivity.class.getName(), space.getComponent().getClassName());
        ActivityController<KuchiActivity> c = Robolectric.buildActivity(KuchiActivity.class, space).setup();
        // Hands back the controller only after the space's first sync has finished, so callers see
        // its data.
        assertTrue(Waits.until(() -> !c.get().isSyncing(), 60));
        return c;
    }

    /** Clicks a button of the shown dialog fragment with the tag, as the user would. */
    static void clickDialog(Activity host, String tag, int button) {
        // A one-element array lets the lambda store the found fragment, because a captured local
        // cannot be reassigned. The fragment must exist and have created its dialog within 5.
        android.app.DialogFragment[] shown = new android.app.DialogFragment[1];
        assertTrue(Waits.until(() -> (shown[0] = (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getDialog() != null, 5));
        ((android.app.AlertDialog) shown[0].getDialog()).getButton(button).performClick();
        // The condition never becomes true and the result is ignored, so this only lets the
        // clicked button's work run for the whole limit.
        Waits.until(() -> false, 1);
    }

    /** The message of the shown dialog fragment with the tag. */
    static String dialogText(Activity host, String tag) {
        android.app.DialogFragment[] shown = new android.app.DialogFragment[1];
        assertTrue(Waits.until(() -> (shown[0] = (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getDialog() != null, 5));
        // Reads AlertDialog's standard message view; it throws ClassCastException or
        // NullPointerException if the dialog has no such text view.
        return ((TextView) shown[0].getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks an item of the shown list dialog (a support DialogFragment) with the tag. */
    static void clickItem(FragmentActivity host, String tag, int item) {
        // Looks in the support fragment manager, unlike clickDialog, which uses the framework one.
        android.support.v4.app.DialogFragment[] shown = new android.support.v4.app.DialogFragment[1];
        assertTrue(Waits.until(() -> (shown[0] = (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getDialog() != null, 5));
        android.widget.ListView items = ((android.app.AlertDialog) shown[0].getDialog()).getListView();
        // Builds the row view for the position and passes position and id both as item, which
        // reaches the list's item-click listener.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Waits.until(() -> false, 1);
    }

    /** Writes a photo where the camera was asked to, as the camera app would. */
    static void writeJpeg(File to) throws Exception {
        // Draws an 800 × 600 solid orange image with desktop AWT and writes it as a JPEG. Missing
        // parent folders are created first.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, 800, 600);
        g.dispose();
        to.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", to);
    }
}
