// Shared set-up of the komi-side job tests: the service replacement, a komi registered through the app, singletons reset.
package com.pelrenia.citykomi;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.robolectric.RuntimeEnvironment;

import servicestub.ServiceServer;
import unnamed.KuchikomiDatabaseHelper;
import unnamed.PrefsHelper;

/**
 * Static helpers only, shared by the komi-side tests and some admin tests; the private constructor
 * prevents instances.
 */
final class KomiSetup {

    private KomiSetup() {
    }

    static ApplicationController app() {
        // The cast needs Robolectric's application to be an ApplicationController, as
        // KomiTestApplication is.
        return (ApplicationController) RuntimeEnvironment.getApplication();
    }

    /** Starts the service replacement on the app's port, waiting while another run holds it. */
    static ServiceServer start() throws Exception {
        // Retries every 500 ms while the port is still bound; at i == 600 the BindException is
        // rethrown, so it gives up after about 600 × 0.5 s = 300 s. Any other exception propagates
        // at once.
        for (int i = 0; ; i++) {
            try {
                return ServiceServer.start(ServiceServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Registers a komi as the first-use screen does (POST komi) and waits for the activation. */
    static String activate() {
        // The reg id is stored first because registerKomi is passed the value read back from the
        // preferences; each call also sends a fresh random hex.
        PrefsHelper.setRegId(app(), "reg-test");
        app().getNetworkManager().registerKomi(PrefsHelper.generateRandomHex(), PrefsHelper.getRegId(app()));
        // Activation is set asynchronously when the service answers; the komi id returned is the
        // one stored by that activation.
        assertTrue(Waits.until(() -> PrefsHelper.isAppActivated(app()), 30));
        return PrefsHelper.getKomiId(app());
    }

    /** Subscribes the komi to a kuchi through the app's requests and waits for the sync that follows. */
    static void subscribe(long kuchiId) {
        // The kuchi id is sent as its decimal string, e.g. 11 becomes "11".
        app().getNetworkManager().subscribeKuchiFromQr(PrefsHelper.getKomiId(app()), String.valueOf(kuchiId));
        assertTrue(Waits.until(() -> app().getNetworkManager().getGroups().findKuchi(kuchiId) != null, 30));
    }

    /** Stops the server and the app's request thread, so the next test starts clean. */
    static void stop(ServiceServer server) throws Exception {
        // The server is stopped before the executor, and shutdownNow interrupts running requests
        // and discards queued ones. The executor is reached through field, which finds the session
        // field on the app and the executor field on the session object.
        server.stop();
        ((ExecutorService) field(field(app(), "session"), "executor")).shutdownNow();
        dropSingletons();
    }

    /** Drops the static database helper and local broadcast manager that an earlier test's app made. */
    static void dropSingletons() {
        // Closes the static helper only when it still holds an open database, then nulls the
        // field. Nulling LocalBroadcastManager's mInstance stops receivers registered by an
        // earlier app from staying in place. Runs both after each test and at the start of each
        // new application.
        try {
            Field instance = KuchikomiDatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            KuchikomiDatabaseHelper helper = (KuchikomiDatabaseHelper) instance.get(null);
            if (helper != null && helper.getDatabase() != null) helper.close();
            instance.set(null, null);
            Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches from the object's runtime class up through its superclasses, so a private field
     * declared in ApplicationController is found on a KomiTestApplication. Once the search passes
     * the top of the hierarchy, the last NoSuchFieldException is rethrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    /** Answers yes to the dialog on screen, and lets its click run. */
    static void yes() {
        // Acts on the most recent AlertDialog Robolectric saw; with none shown this throws
        // NullPointerException.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts shown under a view. */
    static String texts(View view) {
        // Depth-first: a TextView adds its text and a newline, and a ViewGroup adds its children's
        // texts in child order. A view with neither yields "".
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }
}
