/*
 * Tests the feed, the subscriptions list, a subscription's details and the full screen view
 * against the service replacement. setUp starts the server, waits for the app's start-up work,
 * registers when needed, and switches the tutorial flag off. Every activity built through start is
 * kept and destroyed in teardown, so no screen is left receiving broadcasts. subscribe sets
 * server-side subscriptions through the app's client before any screen syncs. main opens
 * MainActivity on a bottom tab. card lays a list out at a fixed size and finds the child whose
 * view shows a given text. The rules tests drive the notifications-off banner, undo, hiding and
 * content types through the fragment's and view model's members.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;
import com.pelrenia.citykomi.common.helpers.SharingHelper;
import com.pelrenia.citykomi.ui.fullScreen.FullScreenActivity;
import com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment;
import com.pelrenia.citykomi.ui.subscriptionDetails.SubscriptionDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import feedlist.FeedAdapter;
import logging.LogUploader;
import messaging.AppRegistrar;
import servicestub.ServiceServer;
import unnamed.KomiKuchiClient;
import utils.PreferencesManager;

/** Jobs 29-31 and 35: the 3.8.4 feed, subscriptions, a subscription's details and the full screen view. */
@RunWith(RobolectricTestRunner.class)
public class Feed384Test {
    /** A 48x32 PNG, as the service's data holds its images. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAgCAIAAADbtmxLAAAAMUlEQVR42u3OQQ0AAAgEoEtiXovawxbOBxsBSPW8EiEhISEhISEhISEhISEhISGhSwtymkKIHd6BWwAAAABJRU5ErkJggg==";

    private ServiceServer server;
    private Application app;
    /**
     * Set in setUp, then used as the client's "KK_id" and to look up this install on the server.
     */
    private String appId;

    @Before
    public void setUp() throws Exception {
        server = KomiSetup.start();
        app = RuntimeEnvironment.getApplication();
        // A no-op task on AsyncTask's in-order serial executor. get() returns once everything
        // queued before it, the start-up work included, has run.
        FutureTask<Void> startDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(startDone);
        startDone.get();
        appId = PreferencesManager.instance.getAppId();
        // Registers when no app id is stored, or when this server has no record for the stored id.
        if (appId == null || server.data().komi(appId) == null) {
            assertTrue(AppRegistrar.getInstance().register(app));
            // Read again because registration stores the new id.
            appId = PreferencesManager.instance.getAppId();
        }
        PreferencesManager.instance.editor.putBoolean("KEY_SHOW_TUTO", false).apply();
    }

    /** The screens started, destroyed at the end (their receivers stay in LocalBroadcastManager's static instance). */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys in start order. Each screen's receivers stay in the static
        // LocalBroadcastManager until it is destroyed.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
        Start384Test.endProcess();
    }

    private void subscribe(long kuchiId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("KK_id", appId);
        params.put("kuchiId", String.valueOf(kuchiId));
        params.put("subscribtionType", "1");
        // Calls the app's own client directly rather than any screen, and expects "statutcode"
        // "200" in its result map.
        assertEquals("200", new KomiKuchiClient(app).subscribeKuchi(params).get("statutcode"));
    }

    private MainActivity main(int tab) {
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** How many receivers the app's local broadcasts hold. */
    private int receivers() throws Exception {
        // Reads LocalBroadcastManager's private mReceivers map by reflection. Its size is the
        // number of receivers currently registered, so this depends on that field's name.
        java.lang.reflect.Field map = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        map.setAccessible(true);
        return ((java.util.Map<?, ?>) map.get(LocalBroadcastManager.getInstance(app))).size();
    }

    /** The card of the list whose view (by id) shows the text, or null. */
    private static View card(RecyclerView list, int id, String text) {
        // The list is measured and laid out at 1080×8000, because a RecyclerView only has child
        // views for rows that were laid out. The tall height leaves room for every card in these
        // tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Returns the first child whose view with that id shows exactly the text. Rows without
            // that view are skipped.
            if (view != null && text.equals(view.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static View messageCard(RecyclerView list, String title) {
        return card(list, R.id.feed_message_title, title);
    }

    /** The feed tab once it shows the message of the title. */
    private MainActivity feedShowing(String title) {
        MainActivity main = main(R.id.navigation_feed);
        RecyclerView list = main.findViewById(R.id.kuchikomi_list);
        // Waits until the synced message's card exists, so callers can click into it at once.
        assertTrue(Waits.until(() -> messageCard(list, title) != null, 10));
        return main;
    }

    private static DialogFragment sheet(MainActivity main, String tag) {
        // Idles so the transaction that shows the sheet is committed. The result is null if no
        // fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void syncedMessagesShowInTheFeedAndADeletedMessageComesBackOnUndo() throws Exception {
        MainActivity main = main(R.id.navigation_feed);
        View orphanHint = main.findViewById(R.id.kuchikomi_list_orphan_group);
        // With no subscriptions yet, the orphan hint appears.
        assertTrue(Waits.until(() -> orphanHint.getVisibility() == View.VISIBLE, 5));
        subscribe(11);
        server.data().addKuchikomi(11, "Road works", "Rue Haute closed", 1_700_000_000L, 1_900_000_000L, null);
        ((MainFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        RecyclerView list = main.findViewById(R.id.kuchikomi_list);
        assertTrue(Waits.until(() -> messageCard(list, "Road works") != null, 10));
        // the hint follows the subscriptions, not only the reports
        assertTrue(Waits.until(() -> orphanHint.getVisibility() == View.INVISIBLE, 5));
        // The card names the kuchi of id 11 from the stub data.
        assertEquals("Mairie - Accueil", ((TextView) messageCard(list, "Road works").findViewById(R.id.feed_message_kuchi)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_messages).getVisibility());

        messageCard(list, "Road works").findViewById(R.id.feed_message_options).performClick();
        // The delete entry is in the options sheet that the card's options button opens.
        sheet(main, "optionsSheet").getView().findViewById(R.id.sheet_options_delete).performClick();
        assertTrue(Waits.until(() -> messageCard(list, "Road works") == null, 5));
        TextView undo = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        // Compared in upper case, so the all-caps styling of the snackbar action does not matter.
        assertEquals(main.getString(R.string.cancel).toUpperCase(), undo.getText().toString().toUpperCase());
        undo.performClick();
        assertTrue(Waits.until(() -> messageCard(list, "Road works") != null, 5));
    }

    @Test
    public void aKuchiOpenedFromTheFeedShowsItsDetailsMessagesAndRelatedKuchis() throws Exception {
        subscribe(11);
        subscribe(12);
        server.data().addKuchikomi(11, "Road works", "", 1_700_000_000L, 1_900_000_000L, null);
        MainActivity main = feedShowing("Road works");
        // a message the sync has not brought yet: the details fetch the kuchi's messages
        server.data().addKuchikomi(11, "Market day", "", 1_700_000_100L, 1_900_000_000L, null);
        messageCard(main.findViewById(R.id.kuchikomi_list), "Road works").findViewById(R.id.feed_message_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_share_qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the full-screen intent off the queue, so the later checks on main see only what
        // happens after it.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("EXTRA_MODE", 0));
        messageCard(main.findViewById(R.id.kuchikomi_list), "Road works").findViewById(R.id.feed_message_header).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The header click opens the kuchi's own page with its id as "KUCHI_ID".
        assertEquals(11L, opened.getLongExtra("KUCHI_ID", 0));

        SubscriptionDetailsActivity details = start(SubscriptionDetailsActivity.class, opened);
        assertTrue(Waits.until(() -> details.findViewById(R.id.subscriptions_details_kuchikomi_list) != null, 5));
        assertEquals("Mairie - Accueil", details.getTitle().toString());
        RecyclerView messages = details.findViewById(R.id.subscriptions_details_kuchikomi_list);
        // "Market day" was added after the feed synced, so finding it shows the details page
        // fetched the kuchi's messages itself.
        assertTrue(Waits.until(() -> messageCard(messages, "Market day") != null && messageCard(messages, "Road works") != null, 10));
        // shared from the page, while the feed behind it hears SHARE too: one share, from the page
        messageCard(messages, "Market day").findViewById(R.id.feed_message_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_share_qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first intent the details page started carries kuchi 11's share. The next two checks
        // prove that neither screen started a second one.
        assertEquals(11L, shadowOf(details).getNextStartedActivity().getLongExtra("EXTRA_ID", 0));
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        details.findViewById(R.id.subscriptions_details_related_button).performClick();
        RecyclerView related = details.findViewById(R.id.subscriptions_details_kuchi_list);
        // The related kuchis load into their own list, where "Médiathèque" appears.
        assertTrue(Waits.until(() -> card(related, R.id.related_kuchi_name, "Médiathèque") != null, 5));

        details.findViewById(R.id.subscriptions_details_infos_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("InfoBottomDialogFragment");
        // The info sheet shows the phone number of kuchi 11 from the stub data.
        assertEquals("0100000011", ((TextView) info.getView().findViewById(R.id.kuchi_info_phone)).getText().toString());
        info.dismiss();

        // delete from the menu: unsubscribed
        shadowOf(details).clickMenuItem(R.id.subscription_details_menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete menu and its confirmation unsubscribe 11, leaving only 12 on the server. A
        // JSONException counts as not yet and keeps the wait polling.
        assertTrue(Waits.until(() -> {
            try {
                return "[12]".equals(server.data().komi(appId).getJSONArray("kuchis").toString());
            } catch (org.json.JSONException e) {
                return false;
            }
        }, 10));
    }

    @Test
    public void unsubscribingRemovesTheKuchiFromTheListAndTheService() throws Exception {
        subscribe(11);
        subscribe(21);
        MainActivity main = main(R.id.navigation_subscriptions);
        ExpandableListView list = main.findViewById(R.id.subscriptions_listview);
        assertTrue(Waits.until(() -> list.getExpandableListAdapter().getGroupCount() == 2, 10));
        // Groups come from the subscribed kuchis, and the bakery (21) is the first child of group
        // 0.
        View boulangerie = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Boulangerie du Port", ((TextView) boulangerie.findViewById(R.id.subscription_child_name)).getText().toString());
        boulangerie.findViewById(R.id.subscription_child_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row is gone once the adapter's group count drops from 2 to 1.
        assertTrue(Waits.until(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10));
        assertEquals("[11]", server.data().komi(appId).getJSONArray("kuchis").toString());
        // One subscription is left, so the no-broadcaster message stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_broadcaster).getVisibility());
    }

    @Test
    public void aMessageImageOpensFullScreenWithItsDownloadedImage() throws Exception {
        subscribe(11);
        // addKuchikomi returns the new message's id, which the full screen intent must carry.
        long id = server.data().addKuchikomi(11, "Fair", "", 1_700_000_000L, 1_900_000_000L, PNG);
        MainActivity main = feedShowing("Fair");
        View image = messageCard(main.findViewById(R.id.kuchikomi_list), "Fair").findViewById(R.id.feed_message_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), opened.getComponent().getClassName());
        // An image click opens the full screen in mode 1 for this message's id.
        assertEquals(1, opened.getIntExtra("EXTRA_MODE", 0));
        assertEquals(id, opened.getLongExtra("EXTRA_ID", 0));

        FullScreenActivity full = start(FullScreenActivity.class, opened);
        // Waits for the image view's tag to become 1, then checks that the decoded image is 48
        // pixels wide, as PNG is.
        assertTrue(Waits.until(() -> Integer.valueOf(1).equals(full.imageView.getTag()), 10));
        assertEquals(48, full.viewModel.image.getValue().getWidth());
        assertEquals(View.VISIBLE, full.saveButton.getVisibility());
        assertTrue(full.saveButton.isEnabled());
        // Granted before the click, so saving goes ahead without a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        full.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView saved = full.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(full.getString(R.string.saved_image_success), saved.getText().toString());
        // After a successful save the snackbar reports success and the save button is hidden.
        assertEquals(View.GONE, full.saveButton.getVisibility());
        // swiped down: closed
        long t = android.os.SystemClock.uptimeMillis();
        full.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        full.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        full.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 900, 0));
        assertTrue(full.isFinishing());
    }

    @Test
    public void shareAsksItsKindThenOpensTheChooserOrTheQrCodeAndLogsTheApp() throws Exception {
        subscribe(11);
        server.data().addKuchikomi(11, "Road works", "Rue Haute closed", 1_700_000_000L, 1_900_000_000L, null);
        MainActivity main = feedShowing("Road works");
        // the feed's view is made anew when it comes back from the back stack: its receivers don't pile up
        int receivers = receivers();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new Fragment()).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(receivers, receivers());
        assertTrue(Waits.until(() -> messageCard(main.findViewById(R.id.kuchikomi_list), "Road works") != null, 10));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "Compose";
        // Registers one component for text/plain ACTION_SEND, so the share chooser has a target to
        // show.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        View share = messageCard(main.findViewById(R.id.kuchikomi_list), "Road works").findViewById(R.id.feed_message_share);
        share.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_share_message).performClick();
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] chooser = new Intent[1];
        assertTrue(Waits.until(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null, 5));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        String text = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold the kuchi name, "Mairie de Valbourg" and the message body. The
        // text itself is the failure message, so a mismatch shows what was sent.
        assertTrue(text, text.contains("Mairie - Accueil") && text.contains("Mairie de Valbourg") && text.contains("Rue Haute closed"));
        // the chooser can add the picked app to its PendingIntent
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(app, SharingHelper.SharingReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));

        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_share_qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent qr = shadowOf(main).getNextStartedActivity();
        // The QR code choice opens the full screen in mode 2. The started screen already holds a
        // generated image and the kuchi's hint.
        assertEquals(2, qr.getIntExtra("EXTRA_MODE", 0));
        FullScreenActivity full = start(FullScreenActivity.class, qr);
        assertNotNull(full.viewModel.image.getValue());
        assertEquals(main.getString(R.string.activity_full_screen_qr_code_hint, "Mairie - Accueil"),
                ((TextView) full.findViewById(R.id.tv_qr_code_hint)).getText().toString());

        // the app picked in the chooser goes to the service's log
        new SharingHelper.SharingReceiver().onReceive(app, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.google.android.gm", "Compose")));
        CitykomiDatabase.databaseExecutor.submit(() -> LogUploader.uploadPending(app)).get();
        assertEquals(1, server.data().logs().size());
        assertEquals(2, new JSONObject(server.data().logs().get(0).getString("payload")).getInt("share_target"));
    }

    /* ---- rules ---- */

    private static MainFeedFragment feedFragment(MainActivity main) {
        return (MainFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static long daysAgo(int days) {
        // The 24L makes the product a long. Thirty days is 2,592,000,000 ms, which would overflow
        // an int.
        return System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    @Test
    public void notificationsOffBannerShowsFrom14DaysAfterTheyWentOffFor14DaysUnlessIgnored() {
        PreferencesManager prefs = PreferencesManager.instance;
        // Notifications are turned off before the feed is built, so its first resume records the
        // date they were first seen off.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = main(R.id.navigation_feed);
        FeedAdapter adapter = feedFragment(main).feedAdapter;
        // first seen off now: recorded, not yet due
        assertTrue(prefs.preferences.getLong("KEY_FIRST_DISABLED_NOTIFICATIONS", -1) > daysAgo(1));
        assertFalse(adapter.notificationsOffShown);

        // 13 days off is not enough and 15 is, so the threshold lies between the two. Each
        // onResume re-reads the stored dates.
        prefs.editor.putLong("KEY_FIRST_DISABLED_NOTIFICATIONS", daysAgo(13)).apply();
        feedFragment(main).onResume();
        assertFalse(adapter.notificationsOffShown);
        prefs.editor.putLong("KEY_FIRST_DISABLED_NOTIFICATIONS", daysAgo(15)).apply();
        feedFragment(main).onResume();
        assertTrue(adapter.notificationsOffShown);
        long firstDisplayed = prefs.preferences.getLong("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF", -1);
        assertTrue(firstDisplayed > daysAgo(1));
        feedFragment(main).onResume();
        // The first-display date is written once; a later resume keeps it.
        assertEquals(firstDisplayed, prefs.preferences.getLong("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF", -1));
        // its 14 days of display are over
        prefs.editor.putLong("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF", daysAgo(15)).apply();
        feedFragment(main).onResume();
        assertFalse(adapter.notificationsOffShown);

        // ignored from the banner itself
        prefs.editor.putLong("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF", daysAgo(1)).apply();
        feedFragment(main).onResume();
        RecyclerView list = main.findViewById(R.id.kuchikomi_list);
        card(list, R.id.feed_notifications_off_text, main.getString(R.string.main_feed_notifications_off))
                .findViewById(R.id.feed_notifications_off_ignore).performClick();
        assertFalse(adapter.notificationsOffShown);
        feedFragment(main).onResume();
        // Once ignored, the banner stays hidden on later resumes.
        assertFalse(adapter.notificationsOffShown);

        // on again: all three dates are forgotten
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // With notifications on again, a resume removes all three stored keys, so a later
        // switch-off starts the counting anew.
        feedFragment(main).onResume();
        assertFalse(prefs.preferences.contains("KEY_FIRST_DISABLED_NOTIFICATIONS"));
        assertFalse(prefs.preferences.contains("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF"));
        assertFalse(prefs.preferences.contains("KEY_DID_IGNORE_NOTIFICATIONS_OFF"));
    }

    @Test
    public void undoPutsBackOnlyTheDeletedMessageAndAHiddenMessageStaysHidden() throws Exception {
        subscribe(11);
        long firstId = server.data().addKuchikomi(11, "First", "", 1_700_000_000L, 1_900_000_000L, null);
        server.data().addKuchikomi(11, "Second", "", 1_700_000_100L, 1_900_000_000L, null);
        MainActivity main = feedShowing("First");
        RecyclerView list = main.findViewById(R.id.kuchikomi_list);
        MainFeedFragment feed = feedFragment(main);
        assertTrue(Waits.until(() -> messageCard(list, "Second") != null, 5));

        // Asks for a delete the way the card would, passing the adapter's message at that card's
        // position.
        feed.onMessageDeleteRequested(feed.feedAdapter.getMessage(list.getChildAdapterPosition(messageCard(list, "Second"))));
        assertTrue(Waits.until(() -> messageCard(list, "Second") == null, 5));
        // The report undo, true, must not restore a message deleted as a message. The one-second
        // wait failing shows it stays gone.
        feed.viewModel.undoDelete(true); // a report's undo: no report was deleted
        assertFalse(Waits.until(() -> messageCard(list, "Second") != null, 1));
        feed.viewModel.undoDelete(false);
        assertTrue(Waits.until(() -> messageCard(list, "Second") != null, 5));

        // hidden by swipe: gone from the feed, kept invisible, and no undo brings it back
        feed.feedAdapter.hide(list.getChildAdapterPosition(messageCard(list, "First")));
        assertTrue(Waits.until(() -> messageCard(list, "First") == null, 5));
        feed.viewModel.undoDelete(false);
        assertFalse(Waits.until(() -> messageCard(list, "First") != null, 1));
        Kuchikomi first = CitykomiDatabase.databaseExecutor.submit(() -> CitykomiDatabase.getInstance(app)
                .getKuchikomiDao().getById(firstId)).get();
        // The hidden message is still in the database, stored with isVisible false.
        assertFalse(first.isVisible);
    }

    @Test
    public void contentTypesShowTextImageOrDocumentAndOpenTheirMode() throws Exception {
        subscribe(11);
        server.data().addKuchikomi(11, "Text", "", 1_700_000_000L, 1_900_000_000L, null);
        MainActivity main = feedShowing("Text");
        RecyclerView list = main.findViewById(R.id.kuchikomi_list);
        // a document (type 3) of the same kuchi
        CitykomiDatabase.databaseExecutor.submit(() -> {
            Kuchikomi doc = new Kuchikomi();
            doc.id = 9001;
            doc.kuchiId = 11;
            doc.startAt = 1_700_000_200L;
            doc.contentTypeId = 3;
            doc.contentJson = "{\"title\":\"Minutes\"}";
            CitykomiDatabase.getInstance(app).getKuchikomiDao().insert(doc);
        }).get();
        assertTrue(Waits.until(() -> messageCard(list, "Minutes") != null, 5));
        View textCard = messageCard(list, "Text");
        // A plain text message shows neither the image nor the document view.
        assertEquals(View.GONE, textCard.findViewById(R.id.feed_message_image).getVisibility());
        assertEquals(View.GONE, textCard.findViewById(R.id.feed_message_document).getVisibility());
        View docCard = messageCard(list, "Minutes");
        assertEquals(View.GONE, docCard.findViewById(R.id.feed_message_image).getVisibility());
        // The document view opens the full screen in mode 3 for the inserted id 9001.
        docCard.findViewById(R.id.feed_message_document).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(3, opened.getIntExtra("EXTRA_MODE", 0));
        assertEquals(9001L, opened.getLongExtra("EXTRA_ID", 0));
    }
}
