package com.pelrenia.citykomi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servicestub.ServiceServer;
import unnamed.AppConfig;
import unnamed.CbcAesCipher;
import unnamed.KuchikomiHolder;
import unnamed.PrefsHelper;

/** Test steps of the admin jobs: a registered device, an admin card scanned, a password typed. */
final class KuchiAdmin {

    private KuchiAdmin() {
    }

    /** Drops the app's singletons that outlive a test's application (after each test). */
    static void resetSingletons() throws Exception {
        java.lang.reflect.Field db = Class.forName("unnamed.KuchikomiDatabaseHelper").getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        KuchikomiHolder.clear();
    }

    /** The service replacement on the app's port, once other test runs on this machine free it. */
    static ServiceServer server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return ServiceServer.start(8980);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** The message list after the first-use "New" button has registered this device. */
    static KuchikomiListActivity registeredList() {
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        list.findViewById(R.id.komi_first_use_btn_new).performClick();
        assertTrue(Waits.until(() -> PrefsHelper.isAppActivated(RuntimeEnvironment.getApplication()), 20));
        return list;
    }

    /** An admin card of the kuchi, made with the app's own cipher as the scanner reads it. */
    static String card(String kuchiId) {
        return "http://www.app.example/download/" + new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                .encrypt("%%OB-DO-2-0-0%%%%ID_ADMIN%%" + kuchiId + "%%OB-DO-2-0-0%%");
    }

    /** Opens the scanner from the menu and hands back the card as the scanner's result. */
    static void scan(Activity on, String kuchiId) {
        shadowOf(on).clickMenuItem(R.id.komi_menu_to_subscribe);
        Intent camera = shadowOf(on).getNextStartedActivityForResult().intent;
        shadowOf(on).getNextStartedActivity();
        shadowOf(on).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("qrcode_value", card(kuchiId)));
    }

    /** Types the password on the password screen and connects. */
    static void connect(Activity password, String typed, boolean remember) {
        ((EditText) password.findViewById(R.id.kuchi_password_edittext_password)).setText(typed);
        if (remember) password.findViewById(R.id.kuchi_password_retain_password).performClick();
        password.findViewById(R.id.kuchi_password_button_connect).performClick();
    }

    /** Logs in as kuchi 11 from the message list and answers the admin space. */
    static Activity login(KuchikomiListActivity list, boolean remember) throws Exception {
        scan(list, "11");
        Activity password = Waits.start(Waits.nextStarted(5));
        connect(password, "accueil11", remember);
        return Waits.start(Waits.nextStarted(20));
    }

    /** Clicks a button of the shown dialog fragment with the tag, as the user would. */
    static void clickDialog(Activity host, String tag, int button) {
        android.app.DialogFragment[] shown = new android.app.DialogFragment[1];
        assertTrue(Waits.until(() -> (shown[0] = (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getDialog() != null, 5));
        ((android.app.AlertDialog) shown[0].getDialog()).getButton(button).performClick();
        Waits.until(() -> false, 1);
    }
}
