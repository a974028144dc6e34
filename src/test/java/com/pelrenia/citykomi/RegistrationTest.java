// Jobs 2 and 3 of the 2.1.0 subscriber side: first-use registration, offline dialog, registration-id refresh.
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.KuchikomiListFragment;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends KomiTestBase {

    @Test
    public void firstUseRegistersTheDeviceThenShowsTheList() throws Exception {
        // The app starts with no activation, so the first-use flow runs.
        KuchikomiListActivity activity = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        // "reg_id_none" is what the prefs hold before GCM registration, so the poll waits for a
        // real id.
        assertTrue(Waits.until(() -> !"reg_id_none".equals(PrefsHelper.getRegId(activity)), 8));
        // the registration id reached the screen without a broadcast that other apps could read
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(sent -> String.valueOf(sent.getAction()).endsWith("KOMI_ACTIVITY_BROADCAST_RECEIVER")));
        // the GCM registration ends the start's progress: the first-use screen waits for "New"
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The "New" button starts activation, after which the service must store the same
        // registration id that the prefs hold.
        activity.findViewById(R.id.komi_first_use_btn_new).performClick();
        assertTrue(Waits.until(() -> PrefsHelper.isAppActivated(activity), 8));
        String komiId = PrefsHelper.getKomiId(activity);
        assertEquals(PrefsHelper.getRegId(activity), server.data().komi(komiId).getString("regid"));
        // Activation is expected to end with the message list fragment placed in the list frame.
        assertTrue(Waits.until(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.komi_kuchikomi_list_frame) instanceof KuchikomiListFragment, 8));
    }

    @Test
    public void offlineFirstUseShowsTheNoInternetDialog() {
        // The network is removed before the activity is built, so its very first start sees no
        // connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        KuchikomiListActivity activity = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        // The no-internet dialog cannot be cancelled, and the app stays unactivated behind it.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NO_INTERNET_FIRST");
        assertNotNull(dialog);
        assertFalse(dialog.isCancelable());
        assertFalse(PrefsHelper.isAppActivated(activity));
    }

    @Test
    public void aNewRegistrationIdIsSentToTheService() throws Exception {
        String komiId = activateAndSubscribe("11");
        Robolectric.buildActivity(KuchikomiListActivity.class).setup();
        // The GCM registration intent is handed straight to the receiver, as if GCM had delivered
        // a new id.
        new GCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-second"));
        // The new id must reach both the service's komi record and the local prefs.
        assertTrue(Waits.until(() -> "reg-second".equals(regId(komiId)), 10));
        assertEquals("reg-second", PrefsHelper.getRegId(RuntimeEnvironment.getApplication()));
    }

    /**
     * Wraps the checked exceptions of JSON access so this can be called from a polling lambda.
     */
    private String regId(String komiId) {
        try {
            return server.data().komi(komiId).getString("regid");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Job 1: on the next start of an activated app, the new version is reported once. */
    @Test
    public void theNextStartReportsTheAppVersion() throws Exception {
        String komiId = activateAndSubscribe("11");
        // Activation alone leaves the stored app version unset.
        assertEquals(null, PrefsHelper.getAppVersion(RuntimeEnvironment.getApplication()));
        // Running onCreate again plays the next start of an already activated app.
        app().onCreate();
        // The version must be stored locally and reported to the service.
        assertTrue(Waits.until(() -> "2.1.0".equals(PrefsHelper.getAppVersion(RuntimeEnvironment.getApplication())), 10));
        assertEquals("2.1.0", server.data().komi(komiId).getString("version"));
    }
}
