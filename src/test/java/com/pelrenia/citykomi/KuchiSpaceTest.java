/*
 * Drives kuchi 11's admin space end to end against the service replacement. Each test starts the
 * server, registers the device on the message list and logs in by admin card and password. It then
 * works the pager pages: stats at 0, the message form at 1, the message list at 2. Results are
 * checked both on screen and in the server's data. Photos go through the form's picture dialog and
 * a camera intent whose output file the test writes itself, with the space paused, or even
 * recreated, while the camera is open. Tear-down stops the server and clears the request queue and
 * singletons.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;
import com.pelrenia.citykomi.module.kuchi.preferences.KuchiPreferencesActivity;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servicestub.ServiceServer;
import unnamed.Kuchikomi;
import unnamed.AdminKuchikomi;
import unnamed.PrefsHelper;

/** Jobs 22-27: the admin space of kuchi 11, its sync, messages, stats and preferences. */
@RunWith(RobolectricTestRunner.class)
public class KuchiSpaceTest {

    private ServiceServer server;
    /**
     * The registered message list; login and scans are started from its menu.
     */
    private KuchikomiListActivity list;

    @Before
    public void setUp() throws Exception {
        server = KomiSetup.start();
        list = KuchiAdmin.registeredList();
    }

    @BeforeClass
    public static void dropStaleDatabase() throws Exception {
        KuchiAdmin.dropDatabaseHelper();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        KuchiAdmin.resetSingletons();
    }

    /** The pager page's view of the given id, once the pager has built it. */
    private static <T extends View> T page(KuchiActivity space, int position, int id) {
        ((ViewPager) space.findViewById(R.id.kuchi_container_viewpager)).setCurrentItem(position);
        // The pager builds pages lazily, so this waits up to 2 for the view; if it never appears
        // the method returns null.
        Waits.until(() -> space.findViewById(id) != null, 2);
        return space.findViewById(id);
    }

    private static String rowText(ListView rows, int id) {
        // An unattached ListView has no child rows until it is measured and laid out; the fixed
        // 480 × 1600 size makes row 0 exist. The list must hold at least one message.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void spaceSyncsTheKuchisMessagesAndLeavingAsksFirst() throws Exception {
        KuchiActivity space = KuchiAdmin.login(list, false).get();
        // After the first sync the space holds kuchi 11's single message, whose title is then read
        // from row 0.
        assertEquals(1, space.getKuchiData().getList().size());
        ListView rows = page(space, 2, R.id.kuchi_kuchikomi_list);
        assertEquals("Conseil municipal", rowText(rows, R.id.kuchikomi_list_item_title));

        // Going back first asks through DialogExitKuchiAdmin: the negative button keeps the space,
        // and the positive one finishes it.
        space.onBackPressed();
        KuchiAdmin.clickDialog(space, "DialogExitKuchiAdmin", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(space.isFinishing());
        space.onBackPressed();
        KuchiAdmin.clickDialog(space, "DialogExitKuchiAdmin", DialogInterface.BUTTON_POSITIVE);
        assertTrue(space.isFinishing());
    }

    @Test
    public void messageWithDatesAndACameraPhotoReachesASubscribersSync() throws Exception {
        // Scanning the ID role subscribes this device to kuchi 11; the wait needs the server to
        // list exactly one kuchi for the komi, and lookup errors count as not yet.
        KuchiAdmin.scan(list, "ID", "11");
        String komiId = PrefsHelper.getKomiId(list);
        assertTrue(Waits.until(() -> {
            try {
                return server.data().komi(komiId).getJSONArray("kuchis").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 60));
        ActivityController<KuchiActivity> c = KuchiAdmin.login(list, false);
        KuchiActivity space = c.get();
        EditText title = page(space, 1, R.id.kuchi_create_kuchikomi_name);
        title.setText("Marché de Noël");
        ((EditText) space.findViewById(R.id.kuchi_create_kuchikomi_details)).setText("Place de la mairie");

        takePhoto(c);
        // The typed title survives the photo round trip in which the space was stopped and
        // restarted.
        assertEquals("Marché de Noël", title.getText().toString());

        // Publishes through the options panel, as tapping the menu item would.
        space.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.kuchi_menu_publish, 0);
        // 103 is the id the new message gets on the service replacement; the edit test checks that
        // this id stays absent.
        assertTrue(Waits.until(() -> server.data().kuchikomi(103) != null, 60));
        assertEquals("Marché de Noël", server.data().kuchikomi(103).getString("title"));
        assertFalse(server.data().kuchikomi(103).getString("photo").isEmpty());
        // Both dates were filled in by the form, and the end must come after the begin.
        assertTrue(server.data().kuchikomi(103).getLong("timestamp_end_ms") > server.data().kuchikomi(103).getLong("timestamp_begin_ms"));

        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // A pull to refresh while a sync started before the post is still queued is dropped: pull again.
        boolean received = false;
        // At most 12 pulls with a 5 wait each, about 60 in all.
        for (int i = 0; i < 12 && !received; i++) {
            ApplicationControllerBR.sendAction(app, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");
            received = Waits.until(() -> {
                for (Kuchikomi k : app.getNetworkManager().getKuchikomis()) {
                    // The message is found by title and counts only once its photo path is
                    // non-empty.
                    if (k.getTitle().equals("Marché de Noël")) return !k.getPhotoPath().isEmpty();
                }
                return false;
            }, 5);
        }
        assertTrue(received);
    }

    @Test
    public void messageEditedWithANewPhotoStaysAnUpdateAcrossThePicker() throws Exception {
        // The server's current photo value for message 101, kept to prove the edit replaced it.
        String photo = server.data().kuchikomi(101).getString("photo");
        ActivityController<KuchiActivity> c = KuchiAdmin.login(list, false);
        KuchiActivity space = c.get();
        ListView rows = page(space, 2, R.id.kuchi_kuchikomi_list);
        rowText(rows, R.id.kuchikomi_list_item_title);
        // The edit button of row 0 loads that message into the form on page 1.
        rows.getChildAt(0).findViewById(R.id.kuchikomi_list_item_button_edit).performClick();
        EditText title = page(space, 1, R.id.kuchi_create_kuchikomi_name);
        assertTrue(Waits.until(() -> title.getText().toString().equals("Conseil municipal"), 2));
        title.setText("Conseil municipal reporté");
        takePhoto(c);

        space.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.kuchi_menu_publish, 0);
        assertTrue(Waits.until(() -> server.data().kuchikomi(101).optString("title").equals("Conseil municipal reporté"), 60));
        assertFalse(photo.equals(server.data().kuchikomi(101).getString("photo")));
        // The edited message keeps id 101 and no message 103 is created, so the publish stayed an
        // update.
        assertNull(server.data().kuchikomi(103));
    }

    /** Takes a photo through the form's photo dialog and the camera, the space paused meanwhile. */
    private static void takePhoto(ActivityController<KuchiActivity> c) throws Exception {
        KuchiActivity space = c.get();
        space.findViewById(R.id.kuchi_create_kuchikomi_photo).performClick();
        // Item 0 of the picture dialog is the one that starts the camera intent checked below.
        KuchiAdmin.clickItem(space, "ChoicePictureDialog", 0);
        Intent camera = shadowOf(space).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The space is paused and stopped while the camera would be in front, and the photo is
        // written to the path given in EXTRA_OUTPUT.
        c.pause().stop();
        KuchiAdmin.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result intent is empty because the photo is read from the output file, not from the
        // result.
        shadowOf(space).receiveResult(camera, Activity.RESULT_OK, new Intent());
        c.restart().resume();
        assertFalse(space.isFinishing());
    }

    @Test
    public void cameraPhotoArrivesInASpaceMadeAnewWhileTheCameraWasOpen() throws Exception {
        ActivityController<KuchiActivity> c = KuchiAdmin.login(list, false);
        page(c.get(), 1, R.id.kuchi_create_kuchikomi_photo).performClick();
        KuchiAdmin.clickItem(c.get(), "ChoicePictureDialog", 0);
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause().stop().recreate(); // a new instance from the saved state, as after the process was killed
        KuchiAdmin.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result, with request code 2, goes straight to the recreated instance rather than
        // through the shadow of the activity that started the camera.
        c.get().onActivityResult(2, Activity.RESULT_OK, new Intent());
        // The recreated space must still find and load the 800 × 600 file written above, which it
        // holds with a height of 640.
        assertEquals(640, c.get().getPhotoBitmap().getHeight());
    }

    @Test
    public void deletedMessageLeavesTheServiceAndTheList() throws Exception {
        KuchiActivity space = KuchiAdmin.login(list, false).get();
        ListView rows = page(space, 2, R.id.kuchi_kuchikomi_list);
        rowText(rows, R.id.kuchikomi_list_item_title);
        // The dialog asked for the row deletes that row, even when another was asked for since.
        rows.getChildAt(0).findViewById(R.id.kuchikomi_list_item_button_delete).performClick();
        KomiSetup.idle();
        // The first confirmation dialog is kept before a second delete is asked for with a new,
        // empty AdminKuchikomi; its positive button is clicked afterwards.
        android.app.Fragment first = space.getFragmentManager().findFragmentByTag("CONFIRM_DELETE_KUCHIKOMI");
        space.onDeleteClick(new AdminKuchikomi(space));
        KomiSetup.idle();
        ((android.app.AlertDialog) ((android.app.DialogFragment) first).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> false, 1);
        assertEquals(0, space.getKuchiData().getList().size());
        // The delete leaves the local list at once, while the server's removal of message 101 is
        // polled for up to 60.
        assertTrue(Waits.until(() -> server.data().kuchikomi(101) == null, 60));
    }

    @Test
    public void statsShowSubscribersAndMessages() throws Exception {
        // Scanning the ID role first makes this device a subscriber, giving 1 subscriber, 0 in the
        // last month and 1 message.
        KuchiAdmin.scan(list, "ID", "11");
        KuchiActivity space = KuchiAdmin.login(list, false).get();
        TextView subscribers = page(space, 0, R.id.nbSubscriber);
        assertEquals("1", subscribers.getText().toString());
        assertEquals("0", ((TextView) space.findViewById(R.id.nbSubscriberlastMonth)).getText().toString());
        assertEquals("1", ((TextView) space.findViewById(R.id.nbKuchiKomi)).getText().toString());
    }

    @Test
    public void adminPreferencesKeepTheSpaceAndShowTermsAndLegalNotice() throws Exception {
        ActivityController<KuchiActivity> c = KuchiAdmin.login(list, false);
        shadowOf(c.get()).clickMenuItem(R.id.kuchi_menu_preferences_activity);
        KuchiPreferencesActivity prefs = (KuchiPreferencesActivity) Waits.start(Waits.nextStarted(15));
        // Opening the preferences must not finish the space; it is stopped as it would be behind
        // the preferences screen.
        c.pause().stop();
        assertFalse(c.get().isFinishing());

        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"preferences_cgu", "preferences_legacy"}) {
            android.preference.Preference p = fragment.findPreference(key);
            p.getOnPreferenceClickListener().onPreferenceClick(p);
        }
        // Only the first 60 characters of the terms text are compared, which needs that string to
        // be at least 60 characters long.
        assertTrue(KuchiAdmin.dialogText(prefs, "CGU").contains(prefs.getString(R.string.cgu_kuchi_cgu_text).substring(0, 60)));
        // The legal notice only has to show some text.
        assertTrue(KuchiAdmin.dialogText(prefs, "LEGACY").length() > 0);
    }
}
