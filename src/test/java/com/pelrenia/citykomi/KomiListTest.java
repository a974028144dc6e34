// Jobs 4-10 of the 2.1.0 subscriber side: the message list, its sync, dismiss/undo, thanks, share, full-screen photo and QR.
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenia.citykomi.module.komi.controller.FullScreenActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.DaoFactory;
import unnamed.KuchikomiDao;
import unnamed.KuchikomiListFragment;
import unnamed.Kuchikomi;

/**
 * Runs under Robolectric; server, app() and activateAndSubscribe come from KomiTestBase, and each
 * test subscribes to sender 11 before opening the list.
 */
@RunWith(RobolectricTestRunner.class)
public class KomiListTest extends KomiTestBase {

    /**
     * Set by openList and then used as the context for the DAO, the fragment lookup and the checks
     * on started intents, so each test must call openList before those.
     */
    private KuchikomiListActivity list;

    /**
     * Builds and fully sets up the list activity, then polls with a limit of 10 until the adapter
     * holds exactly the given number of cards and as many child views are laid out, so the cards
     * can be clicked. The assertion fails if the count never matches, for example if one extra
     * message shows up.
     */
    private CardListView openList(int cards) {
        list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        CardListView view = list.findViewById(R.id.kuchikomi_list);
        assertTrue(Waits.until(() -> view.getAdapter() != null && view.getAdapter().getCount() == cards
                && view.getChildCount() == cards, 10));
        return view;
    }

    /**
     * Child views are indexed from the first visible row, so the adapter position is shifted. With
     * row 2 first on screen, card(view, 3) returns child 1, and a row that is not laid out gives
     * null.
     */
    private View card(CardListView view, int position) {
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    @Test
    public void listShowsMessagesAndPullToRefreshBringsAddedOne() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        View card = card(view, 0);
        assertEquals("Conseil municipal", ((TextView) card.findViewById(R.id.kuchikomi_list_item_title)).getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.kuchikomi_list_item_nb_thanks)).getText().toString());
        assertFalse(((TextView) card.findViewById(R.id.kuchikomi_list_item_validity)).getText().toString().isEmpty());
        ImageView photo = card.findViewById(R.id.kuchikomi_list_item_photo);
        ImageView logo = card.findViewById(R.id.kuchikomi_list_kuchi_item_logo);
        assertTrue(Waits.until(() -> photo.getVisibility() == View.VISIBLE && logo.getVisibility() == View.VISIBLE, 10));
        // The current message's photo is fully opaque, unlike the expired card checked below.
        assertEquals(1f, photo.getAlpha(), 0f);

        // Server times are in seconds. The added message ran from two hours ago (now - 7200) to
        // one hour ago (now - 3600), so it has already expired.
        long now = System.currentTimeMillis() / 1000;
        server.data().addKuchikomi(11, "Brocante", "Passée", now - 7200, now - 3600, null);
        KuchikomiListFragment fragment = (KuchikomiListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.komi_kuchikomi_list_frame);
        // Calls the fragment's refresh handler directly instead of performing a pull gesture.
        fragment.onRefresh();
        assertTrue(Waits.until(() -> view.getAdapter().getCount() == 2 && view.getChildCount() == 2, 10));
        // The expired message is expected at position 0, ahead of the current one, with its title
        // at half opacity.
        View expired = card(view, 0);
        assertEquals("Brocante", ((TextView) expired.findViewById(R.id.kuchikomi_list_item_title)).getText().toString());
        assertEquals(0.5f, expired.findViewById(R.id.kuchikomi_list_item_title).getAlpha(), 0f);
    }

    @Test
    public void swipeDismissesMessageAndUndoBringsItBack() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        View card = card(view, 0);
        // The swipe runs along the card's vertical middle. It goes down a quarter of the way
        // across, makes a 40-pixel move, then moves to 5 pixels from the right edge and lifts,
        // with events 50 ms apart from the same down time.
        float y = card.getTop() + card.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, view.getWidth() - 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, view.getWidth() - 5, y, 0));
        assertTrue(Waits.until(() -> view.getAdapter().getCount() == 0, 5));
        // The dismissed message 101 stays in the local store but is marked not visible, and it is
        // removed from the network manager's in-memory list.
        KuchikomiDao dao = (KuchikomiDao) DaoFactory.createDao(list, DaoFactory.DaoType.Kuchikomi);
        assertFalse(dao.findById(101).isVisible());
        assertTrue(app().getNetworkManager().getKuchikomis().isEmpty());

        // Undo is checked without waiting, so the card count and the visibility flag must both be
        // restored synchronously by the click.
        list.findViewById(R.id.list_card_undobar_button).performClick();
        assertEquals(1, view.getAdapter().getCount());
        assertTrue(dao.findById(101).isVisible());
    }

    @Test
    public void thanksAreSentOnceThenTheAlreadyThankedDialogShows() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        // The actions button sends the thanks. The test waits for the server to count one thanks
        // for 101, then for the button to become disabled and the shown count to read 1.
        card(view, 0).findViewById(R.id.kuchikomi_list_item_button_actions).performClick();
        assertTrue(Waits.until(() -> server.data().thanksCount(101) == 1, 10));
        assertTrue(Waits.until(() -> !card(view, 0).findViewById(R.id.kuchikomi_list_item_button_actions).isEnabled(), 5));
        assertEquals("1", ((TextView) card(view, 0).findViewById(R.id.kuchikomi_list_item_nb_thanks)).getText().toString());

        Kuchikomi k = app().getNetworkManager().getKuchikomis().get(0);
        // Called directly because the button is now disabled. A second thanks must show the dialog
        // with this tag in the framework fragment manager and send nothing more to the server.
        list.onThanksClick(k);
        assertTrue(Waits.until(() -> list.getFragmentManager().findFragmentByTag("KOMI_IS_ALREADY_THX_FOR_KUCHI") != null, 10));
        assertEquals(1, server.data().thanksCount(101));
    }

    @Test
    public void shareFullScreenPhotoAndSenderQrCode() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        View card = card(view, 0);
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its text holds both the
        // sender-and-group name and the message title.
        card.findViewById(R.id.kuchikomi_list_item_share).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Mairie - Accueil - Mairie de Valbourg"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Conseil municipal"));

        ImageView photo = card.findViewById(R.id.kuchikomi_list_item_photo);
        assertTrue(Waits.until(() -> photo.getVisibility() == View.VISIBLE, 10));
        photo.performClick();
        assertFullScreenImage(shadowOf(list).getNextStartedActivity(), 0);

        // Tapping the logo records an intent for the sender details. Waits.start launches it so
        // the QR code view can be clicked.
        card.findViewById(R.id.kuchikomi_list_kuchi_item_logo).performClick();
        Activity details = Waits.start(shadowOf(list).getNextStartedActivity());
        details.findViewById(R.id.komi_kuchi_details_qrcode).performClick();
        Intent qr = shadowOf(details).getNextStartedActivity();
        // Target 0 is used above for the message photo, and target 1 here for the sender's QR
        // code, which also carries kuchi_id 11.
        assertEquals(11L, qr.getLongExtra("kuchi_id", -1));
        assertFullScreenImage(qr, 1);
    }

    /**
     * Checks that the intent names FullScreenActivity with the given target; a missing extra reads
     * as -1 and fails. It then starts the activity and requires a decoded bitmap, and a tap on the
     * image must finish the activity. The cast fails if the drawable is not a BitmapDrawable.
     */
    private void assertFullScreenImage(Intent intent, int target) throws Exception {
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(target, intent.getIntExtra("target", -1));
        Activity full = Waits.start(intent);
        ImageView image = full.findViewById(R.id.imgDisplay);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        image.performClick();
        assertTrue(full.isFinishing());
    }

    /**
     * Delivers a push by handing the GCM receiver a receive intent with the type and message
     * extras directly.
     */
    private static void push(String type, String message) {
        new GCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("type", type).putExtra("message", message));
    }

    @Test
    public void pushesSyncTheListAndNotifyAndATapOpensTheList() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        long now = System.currentTimeMillis() / 1000;
        long id = server.data().addKuchikomi(11, "Marché", "Samedi", now, now + 86400, null);
        // Type 2 carries the message as JSON. The list must sync to two cards and post one
        // notification titled with the message title.
        push("2", "{\"message\":{\"id\":" + id + ",\"title\":\"Marché\",\"senderId\":11,"
                + "\"sender\":\"Mairie - Accueil\",\"group\":\"Mairie de Valbourg\"}}");
        assertTrue(Waits.until(() -> view.getAdapter().getCount() == 2, 10));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        assertEquals("Marché", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle().toString());
        // shown on Android 8+ only in a channel the app created
        assertNotNull(list.getSystemService(NotificationManager.class).getNotificationChannel(notifications.getAllNotifications().get(0).getChannelId()));

        server.data().addKuchikomi(11, "Fête", "Dimanche", now, now + 86400, null);
        // Type 3 with an empty message must sync the third card without adding a notification.
        push("3", "");
        assertTrue(Waits.until(() -> view.getAdapter().getCount() == 3, 10));
        assertEquals(1, notifications.size());
        // Type 1 must still notify for id 9999, which the server was never given.
        push("1", "{\"message\":{\"id\":9999,\"title\":\"Info\",\"senderId\":11,"
                + "\"sender\":\"Mairie - Accueil\",\"group\":\"Mairie de Valbourg\"}}");
        assertTrue(Waits.until(() -> notifications.size() == 2, 10));

        // Index 0 is the first notification posted. Its tap intent must open the list, and
        // starting the list must clear every notification.
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(KuchikomiListActivity.class.getName(), tap.getComponent().getClassName());
        Waits.start(tap);
        assertEquals(0, notifications.size());
    }
}
