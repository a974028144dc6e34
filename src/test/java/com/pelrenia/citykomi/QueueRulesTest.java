// Rules the 2.1.0 subscriber jobs rest on: the request queue (RequestDispatcher, BaseRequest) and the komi sync (JsonParser).
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servicestub.ServiceServer;
import unnamed.DaoFactory;
import unnamed.DataBufferDao;
import unnamed.ImageUtils;
import unnamed.KuchikomiDao;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest extends KomiTestBase {

    /** The network drops between a call's authentication and the call: the client answers no response. */
    @Test
    public void aFailureWhoseHandlingThrowsDoesNotStopTheQueue() throws Exception {
        // activateAndSubscribe returns the komi id, which is used later to read the service's
        // stored regid.
        String komiId = activateAndSubscribe("11");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the test has set it to
        // null.
        NetworkInfo online = cm.getActiveNetworkInfo();
        AtomicBoolean dropped = new AtomicBoolean();
        // Reflection reaches the stub's HttpServer and its handle method, so a wrapper can act
        // before each request is served.
        HttpServer http = (HttpServer) field(ServiceServer.class, "http").get(server);
        Method handle = ServiceServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        // HttpServer refuses a second context on the same path, so the stub's context is removed
        // before the wrapper takes its place.
        http.removeContext("/web/rest/");
        http.createContext("/web/rest/", x -> {
            // getAndSet(true) makes only the first authenticate request drop the network; every
            // later request passes through untouched.
            if (x.getRequestURI().getPath().endsWith("/authenticate") && !dropped.getAndSet(true)) {
                // The network disappears while authenticate is being served, so the call that
                // follows it finds no connection.
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            try {
                // The request is still answered by the stub's own handler.
                handle.invoke(server, x);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // A new registration id makes the network manager send an update, which starts with
        // authenticate.
        PrefsHelper.setRegId(app(), "reg-second");
        app().getNetworkManager().updateRegistrationId();
        // The test waits until the drop has happened, then pauses so the failed call is handled
        // before the network returns.
        assertTrue(Waits.until(dropped::get, 10));
        Waits.until(() -> false, 2);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, a later request (thanks for message 101) must reach the service exactly
        // once, and the regid update must also have gone through.
        app().getNetworkManager().sendThanks(app().getNetworkManager().getKuchikomis().get(0));
        assertTrue(Waits.until(() -> server.data().thanksCount(101) == 1, 10));
        assertEquals("reg-second", server.data().komi(komiId).getString("regid"));
    }

    @Test
    public void requestsWaitOfflineAndGoOutOnceOnline() throws Exception {
        activateAndSubscribe("11");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, the thanks is held: after a pause the service has counted 0, and once the
        // network is back it must count exactly 1, not a duplicate.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().getNetworkManager().sendThanks(app().getNetworkManager().getKuchikomis().get(0));
        Waits.until(() -> false, 3);
        assertEquals(0, server.data().thanksCount(101));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(Waits.until(() -> server.data().thanksCount(101) == 1, 10));
    }

    @Test
    public void anUnknownKomiShowsItsDialogAndTheQueueGoesOn() throws Exception {
        activateAndSubscribe("11");
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        String komiId = PrefsHelper.getKomiId(app());
        // An id the service does not know makes the sync fail with the KOMI_UNKNOWN dialog; the
        // real id is restored afterward so the thanks is sent under the subscribed komi.
        PrefsHelper.setKomiId(app(), "0123456789abcdef");
        app().getNetworkManager().sync();
        assertTrue(Waits.until(() -> list.getFragmentManager().findFragmentByTag("KOMI_UNKNOWN") != null, 10));
        PrefsHelper.setKomiId(app(), komiId);
        app().getNetworkManager().sendThanks(app().getNetworkManager().getKuchikomis().get(0));
        assertTrue(Waits.until(() -> server.data().thanksCount(101) == 1, 10));
    }

    @Test
    public void aSyncAppliesUpdatedAndDeletedMessages() throws Exception {
        activateAndSubscribe("11");
        // Times are in seconds, so the new message is valid from now until 86400 seconds (one day)
        // later.
        long now = System.currentTimeMillis() / 1000;
        long moved = server.data().addKuchikomi(11, "Marché", "Samedi", now, now + 86400, null);
        // Two messages are expected: message 101 that was already there and the one just added.
        assertTrue(syncUntil(() -> app().getNetworkManager().getKuchikomis().size() == 2));
        // The sync's acknowledgement goes out before the service's data changes.
        DataBufferDao queue = (DataBufferDao) DaoFactory.createDao(app(), DaoFactory.DaoType.DataBuffer);
        Waits.until(() -> false, 2);
        // The sync's acknowledgement must have left the queue, with no pending entry, before the
        // service data is changed.
        assertTrue(Waits.until(() -> queue.getFirstPending() == null, 20));

        // Message 101 is retitled, and the new message moves to sender 21, which is not
        // subscribed, so the next sync must update one message and drop the other: the count goes
        // from 2 to 1.
        server.data().kuchikomi(101).put("title", "Conseil reporté").put("timestamp_last_updated_ms", now);
        server.data().kuchikomi(moved).put("kuchi_id", 21);
        assertTrue(syncUntil(() -> app().getNetworkManager().getKuchikomis().size() == 1));
        Waits.until(() -> false, 1);
        assertEquals("Conseil reporté", app().getNetworkManager().getKuchikomis().get(0).getTitle());
        // The change must hold in the database as well as in memory: the moved message is gone and
        // 101 has its new title.
        KuchikomiDao dao = (KuchikomiDao) DaoFactory.createDao(app(), DaoFactory.DaoType.Kuchikomi);
        assertNull(dao.findById(moved));
        assertEquals("Conseil reporté", dao.findById(101).getTitle());
    }

    /** Asks for syncs until the condition holds: a sync asked while another is queued is not stored. */
    private boolean syncUntil(java.util.function.BooleanSupplier condition) {
        // Each poll that finds the condition false asks for another sync, and the polls stop after
        // the bound of 20.
        return Waits.until(() -> {
            if (condition.getAsBoolean()) return true;
            app().getNetworkManager().sync();
            return false;
        }, 20);
    }

    /** The sender's logo and photo files keep their places when the app reloads its data on the next start. */
    @Test
    public void logoAndPhotoKeepTheirPlacesAcrossARestart() throws Exception {
        activateAndSubscribe("11");
        // The expected path is the file name ImageUtils builds for a TRANSMITTER_LOGO of sender
        // 11, and it must stay the same after initNetwork reloads the data.
        String logo = ImageUtils.buildImageFileName(ImageUtils.ImageKind.TRANSMITTER_LOGO, 11);
        assertEquals(logo, app().getNetworkManager().getGroups().findKuchi(11).getPhotoPath());
        app().initNetwork();
        assertEquals(logo, app().getNetworkManager().getGroups().findKuchi(11).getPhotoPath());
    }
}
