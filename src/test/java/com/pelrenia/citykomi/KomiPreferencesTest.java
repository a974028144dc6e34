/*
 * Tests the komi preferences screen against the service replacement, which KomiTestBase starts
 * before this class's setUp registers a komi. The main test stores kuchi id 11 and subscribes to
 * it, then opens the preferences from the list menu. It fires each preference through click and
 * checks its effect: the clipboard, the two text fragments, the password screen's intent, and
 * finally the unsubscribe. After the unsubscribe it checks the local preferences, the komi's "off"
 * flag on the server and the emptied tables. The second test, with no kuchi id stored, expects the
 * admin-mode preference to be absent.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.komi.preferences.KomiPreferencesActivity;
import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DaoFactory;
import unnamed.KuchiDao;
import unnamed.KuchiGroupDao;
import unnamed.KuchikomiDao;
import unnamed.PrefsHelper;

/** Job 19: the komi preferences (copy id, admin mode, terms and legal notice, unsubscribe the device). */
@RunWith(RobolectricTestRunner.class)
public class KomiPreferencesTest extends KomiTestBase {

    /**
     * The id the service handed out during activation; it is compared with the clipboard text and
     * used to look up this komi on the server.
     */
    private String komiId;

    @Before
    public void setUp() throws Exception {
        komiId = KomiSetup.activate();
    }

    /**
     * Calls the preference's click listener directly instead of clicking a view. It throws
     * NullPointerException if the key is absent or has no listener.
     */
    private static void click(KomiPreferencesActivity prefs, String key) {
        Preference p = ((PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        // Running the main looper lets the dialogs, fragment transactions and activity starts
        // posted by the listener take place before the caller checks them.
        KomiSetup.idle();
    }

    @Test
    public void preferencesCopyIdShowTermsOpenAdminModeAndUnsubscribeTheDevice() throws Exception {
        // Both the admin-mode preference and the password intent's KEY_KUCHI_ID read this stored
        // kuchi id; the second test, which never sets it, finds no admin-mode preference.
        PrefsHelper.setKuchiId(KomiSetup.app(), "11");
        // Returns only once the sync has brought kuchi 11 into the manager's groups, so the tables
        // below are filled.
        KomiSetup.subscribe(11);
        KuchiGroupDao groups = (KuchiGroupDao) DaoFactory.createDao(KomiSetup.app(), DaoFactory.DaoType.KuchiGroup);
        KuchiDao kuchis = (KuchiDao) DaoFactory.createDao(KomiSetup.app(), DaoFactory.DaoType.Kuchi);
        KuchikomiDao kuchikomis = (KuchikomiDao) DaoFactory.createDao(KomiSetup.app(), DaoFactory.DaoType.Kuchikomi);
        // Counting the stored rows keeps them.
        for (int i = 0; i < 2; i++) {
            // Exactly one row in each table before the unsubscribe; the last assertion expects all
            // three to drop to zero.
            assertEquals(1, groups.count());
            assertEquals(1, kuchis.count());
            assertEquals(1, kuchikomis.count());
        }
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.komi_menu_preferences_activity);
        // Turns the intent started by the menu click into a running preferences activity.
        KomiPreferencesActivity prefs = (KomiPreferencesActivity) Waits.start(shadowOf(list).getNextStartedActivity());

        click(prefs, "preferences_komi_id");
        ClipboardManager clipboard = (ClipboardManager) prefs.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy preference puts the komi id as plain text in the first item of the primary
        // clip.
        assertEquals(komiId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(prefs, "preferences_cgu");
        assertNotNull(prefs.getFragmentManager().findFragmentByTag("KOMI_CGU"));
        click(prefs, "preferences_legacy");
        assertNotNull(prefs.getFragmentManager().findFragmentByTag("KOMI_LEGACY"));

        click(prefs, "preferences_admin_mode");
        // Pops the intent recorded by the admin-mode click; it must target the password screen and
        // carry the kuchi id stored above.
        Intent admin = shadowOf(prefs).getNextStartedActivity();
        assertEquals(KuchiPasswordActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("11", admin.getStringExtra("KEY_KUCHI_ID"));

        click(prefs, "preferences_unsubscribe_komi");
        // The unsubscribe asks for confirmation first; nothing below happens until the positive
        // button is clicked.
        KomiSetup.yes();
        assertEquals(KuchikomiListActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsHelper.isAppActivated(prefs));
        // After the unsubscribe the stored komi id is the "komi_id_none" value rather than null.
        assertEquals("komi_id_none", PrefsHelper.getKomiId(prefs));
        // The server request runs off the main thread, so this polls for up to 30; a failed lookup
        // ends the wait with IllegalStateException instead of counting as not yet.
        assertTrue(Waits.until(() -> {
            try {
                return server.data().komi(komiId).getBoolean("off");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30));
        // Summing the counts requires every group, kuchi and message row to be gone.
        assertEquals(0, groups.count() + kuchis.count() + kuchikomis.count());
    }

    @Test
    public void withoutAdminCardAdminModeIsHidden() throws Exception {
        // No kuchi id was stored, so findPreference must return null for the admin-mode key.
        KomiPreferencesActivity prefs = Robolectric.buildActivity(KomiPreferencesActivity.class).setup().get();
        assertNull(((PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("preferences_admin_mode"));
    }
}
