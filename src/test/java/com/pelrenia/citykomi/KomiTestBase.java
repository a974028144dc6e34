// Test base of the 2.1.0 subscriber jobs: the service replacement per test and a fresh app database.
package com.pelrenia.citykomi;

import java.lang.reflect.Field;
import java.net.BindException;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

import servicestub.ServiceServer;
import unnamed.KuchikomiDatabaseHelper;
import unnamed.PrefsHelper;
import unnamed.RequestDispatcher;

public abstract class KomiTestBase {

    protected ServiceServer server;

    @Before
    public void startServer() throws Exception {
        // The port is shared with other builds on this machine: wait while another holds it.
        long end = System.currentTimeMillis() + 300_000L;
        while (server == null) {
            try {
                server = ServiceServer.start(ServiceServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    protected ApplicationController app() {
        return (ApplicationController) RuntimeEnvironment.getApplication();
    }

    /** Registers the device through the app's manager, as the "New" button does, and subscribes it to a kuchi. */
    protected String activateAndSubscribe(String kuchiId) {
        ApplicationController app = app();
        PrefsHelper.setRegId(app, "reg-first");
        app.getNetworkManager().registerKomi(PrefsHelper.generateRandomHex(), PrefsHelper.getRegId(app));
        if (!Waits.until(() -> PrefsHelper.isAppActivated(app), 10)) throw new AssertionError("not activated");
        String komiId = PrefsHelper.getKomiId(app);
        app.getNetworkManager().subscribeKuchiFromQr(komiId, kuchiId);
        if (!Waits.until(() -> !app.getNetworkManager().getKuchikomis().isEmpty(), 10)) throw new AssertionError("no sync");
        return komiId;
    }

    /** Ends this app's request queue; the next test's app opens its own database and local broadcasts. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Object session = field(ApplicationController.class, "session").get(RuntimeEnvironment.getApplication());
        ((ScheduledThreadPoolExecutor) field(RequestDispatcher.class, "executor").get(session)).shutdownNow();
        field(KuchikomiDatabaseHelper.class, "instance").set(null, null);
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
