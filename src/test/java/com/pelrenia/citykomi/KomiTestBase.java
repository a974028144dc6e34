// Test base of the 2.1.0 subscriber jobs: the service replacement per test and a fresh app database.
package com.pelrenia.citykomi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

import servicestub.ServiceServer;

/**
 * Every subclass runs with KomiTestApplication, so KomiSetup.app() can cast the application to
 * ApplicationController.
 */
@Config(application = KomiTestApplication.class)
public abstract class KomiTestBase {

    /**
     * A fresh server per test, started before each test and stopped after it.
     */
    protected ServiceServer server;

    @Before
    public void startServer() throws Exception {
        server = KomiSetup.start();
    }

    protected ApplicationController app() {
        return KomiSetup.app();
    }

    /** Registers the device through the app's manager, as the "New" button does, and subscribes it to a kuchi. */
    protected String activateAndSubscribe(String kuchiId) {
        // kuchiId must parse as a long, or NumberFormatException ends the test before the
        // subscription.
        String komiId = KomiSetup.activate();
        KomiSetup.subscribe(Long.parseLong(kuchiId));
        return komiId;
    }

    /** Ends this app's request queue; the next test's app opens its own database and local broadcasts. */
    @After
    public void stopServer() throws Exception {
        KomiSetup.stop(server);
    }

    /**
     * Looks only at fields declared on the given type itself, unlike KomiSetup.field, which also
     * walks superclasses; a missing name throws NoSuchFieldException.
     */
    protected static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
