package com.pelrenia.citykomi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.common.service.CitykomiFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import broadcast.BroadcastActions;
import messaging.AppRegistrar;
import messaging.NotificationHelper;
import servicestub.ServiceServer;
import utils.PreferencesManager;

/** Job 38: push messages, with the service replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class Push384Test {

    private ServiceServer server;
    private final List<BroadcastActions> actions = new ArrayList<>();
    private CitykomiFirebaseMessagingService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ServiceServer.start(ServiceServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // the app's start-up task (registration) is done before the test registers
        FutureTask<Void> startDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(startDone);
        startDone.get();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(BroadcastActions.of(intent));
            }
        }, new IntentFilter(BroadcastActions.ACTION));
        service = Robolectric.buildService(CitykomiFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Start384Test.endProcess();
    }

    private static RemoteMessage push(String id, String type) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", id).addData("senderId", "7").addData("sender", "Town hall")
                .addData("group", "Town").addData("type", type);
        return (type == null ? builder : builder.addData("title", "Road works")).build();
    }

    /** Delivers a push on a worker thread, as Firebase does. */
    private void deliver(RemoteMessage message) throws InterruptedException {
        Thread thread = new Thread(() -> service.onMessageReceived(message));
        thread.start();
        thread.join();
    }

    private boolean registered() {
        return PreferencesManager.instance.preferences.getBoolean("KEY_APP_ACTIVATED", false)
                || AppRegistrar.getInstance().register(app);
    }

    private int refreshes() {
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (BroadcastActions a : actions) n += a == BroadcastActions.REFRESH_FINISHED ? 1 : 0;
        return n;
    }

    @Test
    public void typeTwoNotifiesOncePerIdThenTellsTheServer() throws Exception {
        assertTrue(registered());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        deliver(push("42", "2"));
        deliver(push("42", "2"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Road works", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(2, refreshes());
        // a flag's answer (UUID id) is always new
        int before = NotificationHelper.getInstance().messages.size();
        deliver(push("0b7c1a2e-1111-4222-8333-944455556666", "2"));
        deliver(push("0b7c1a2e-1111-4222-8333-944455556666", "2"));
        assertEquals(before + 2, NotificationHelper.getInstance().messages.size());
    }

    @Test
    public void typeThreeOnlyTellsTheServerAndIncompleteOrOtherTypesDoNothing() throws Exception {
        assertTrue(registered());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        deliver(push("43", "3"));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, refreshes());
        deliver(push("44", null));
        deliver(push("45", "5"));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, refreshes());
    }

    @Test
    public void newTokenIsStoredThenRegisteredOrSent() {
        PreferencesManager prefs = PreferencesManager.instance;
        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getRegId());
        assertTrue(prefs.preferences.getBoolean("KEY_APP_ACTIVATED", false));
        String appId = prefs.getAppId();
        service.onNewToken("token-2");
        assertEquals("token-2", prefs.getRegId());
        assertEquals(appId, prefs.getAppId());
    }
}
