/*
 * Tests admin login against the service replacement. In the first test, kuchi 11's admin card
 * leads to the password screen, a wrong password shows the error toast, and the right one with
 * remember checked opens the admin space. Because of that, a second scan of the same card goes
 * straight to the space. The second test logs in with a remembered password, then scans kuchi 12's
 * card and confirms the reset dialog. It checks that the stored password is cleared and the
 * password screen opens for 12, then resets the card from the admin preferences. Each test starts
 * and stops its own server and resets the singletons afterwards.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;
import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivity;
import com.pelrenia.citykomi.module.kuchi.preferences.KuchiPreferencesActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceServer;
import unnamed.PrefsHelper;

/** Jobs 20 and 21: admin login by card and password, and reset of the stored card. */
@RunWith(RobolectricTestRunner.class)
public class KuchiLoginTest {

    private ServiceServer server;

    @Before
    public void setUp() throws Exception {
        server = KomiSetup.start();
    }

    /**
     * Runs once before any test of the class, clearing the database singleton an earlier test
     * class's application may have left.
     */
    @BeforeClass
    public static void dropStaleDatabase() throws Exception {
        KuchiAdmin.dropDatabaseHelper();
    }

    @After
    public void tearDown() throws Exception {
        // The server stops before the request queue is shut down and the singletons are dropped.
        server.stop();
        KuchiAdmin.resetSingletons();
    }

    @Test
    public void adminCardAndPasswordOpenTheSpaceAndARememberedPasswordSkipsThePrompt() throws Exception {
        KuchikomiListActivity list = KuchiAdmin.registeredList();
        // The two-argument scan uses the ID_ADMIN role.
        KuchiAdmin.scan(list, "11");
        Intent next = Waits.nextStarted(15);
        assertEquals(KuchiPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity password = Waits.start(next);

        KuchiAdmin.connect(password, "wrong", false);
        // The failed login is reported only as a toast, so this polls for up to 60 until the
        // latest toast text equals the error string.
        assertTrue(Waits.until(() -> password.getString(R.string.kuchi_password_error).equals(ShadowToast.getTextOfLatestToast()), 60));

        KuchiAdmin.connect(password, "accueil11", true);
        next = Waits.nextStarted(60);
        assertEquals(KuchiActivity.class.getName(), next.getComponent().getClassName());
        // The successful login stores kuchi id 11.
        assertEquals("11", PrefsHelper.getKuchiId(RuntimeEnvironment.getApplication()));

        // The password was remembered at 471, so scanning the same card now skips the password
        // screen and starts the space directly.
        KuchiAdmin.scan(list, "11");
        next = Waits.nextStarted(15);
        assertEquals(KuchiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anotherKuchisCardAndThePreferencesResetTheStoredCard() throws Exception {
        KuchikomiListActivity list = KuchiAdmin.registeredList();
        // Logs in as kuchi 11 with remember on, so a password is stored before a different card is
        // scanned.
        KuchiAdmin.login(list, true);

        // Kuchi 12's card differs from the stored kuchi 11, so the app asks through
        // DialogResetKuchiCard before anything else.
        KuchiAdmin.scan(list, "12");
        KuchiAdmin.clickDialog(list, "DialogResetKuchiCard", DialogInterface.BUTTON_POSITIVE);
        Intent next = Waits.nextStarted(15);
        assertEquals(KuchiPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("KEY_KUCHI_ID"));
        // Confirming the reset puts "NONE" in place of the remembered password, and the password
        // screen opens for kuchi 12.
        assertEquals("NONE", PrefsHelper.getKuchiPassword(list));

        KuchiAdmin.connect(Waits.start(next), "media12", false);
        Activity space = Waits.start(Waits.nextStarted(60));
        shadowOf(space).clickMenuItem(R.id.kuchi_menu_preferences_activity);
        KuchiPreferencesActivity prefs = (KuchiPreferencesActivity) Waits.start(Waits.nextStarted(15));
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        Preference reset = fragment.findPreference("preferences_reset_kuchi_card");
        // Calls the listener directly, as KomiPreferencesTest's click helper does, but without
        // idling the looper before clickDialog polls.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        KuchiAdmin.clickDialog(prefs, "DialogResetCard", DialogInterface.BUTTON_POSITIVE);
        // The preference reset stores kuchi id "-1" and password "NONE", then returns to the
        // message list.
        assertEquals("-1", PrefsHelper.getKuchiId(prefs));
        assertEquals("NONE", PrefsHelper.getKuchiPassword(prefs));
        assertEquals(KuchikomiListActivity.class.getName(), Waits.nextStarted(15).getComponent().getClassName());
    }
}
