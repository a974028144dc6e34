package com.pelrenia.citykomi.appcontroller;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import unnamed.FontCache;
import unnamed.AppConfig;
import unnamed.PrefsHelper;
import unnamed.ThrottledTask;
import unnamed.RequestApi;
import unnamed.RequestDispatcher;
import unnamed.KuchikomiDatabaseHelper;
import unnamed.KomiManager;
import unnamed.KuchikomiController;
import unnamed.KomiNotificationManager;

/**
 * @brief This class represents the application instance. Every activity can easily retrieve the
 *        objects managed by this class, its easy like: ((ApplicationController)
 *        getApplication()).getXXX.
 *
 */
public class ApplicationController extends com.pelrenia.citykomi.app.CitykomiApplication {

    private RequestApi session;

    private KuchikomiController storage;
    private KuchikomiDatabaseHelper database;
    private KomiManager networkManager;
    private KomiNotificationManager notificationManager;
    private ThrottledTask syncManager;

    /**
     * Read by the sync delay policy on every call, so a change through setActiveCount takes effect
     * at the next scheduling.
     */
    private int activeCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init : crash reporter and fonts
        Fabric.with(this, new Crashlytics());
        FontCache.getInstance(ApplicationController.this);

        // Init first the server params class
        AppConfig.getInstance();

        // Init database
        database = KuchikomiDatabaseHelper.getInstance(getApplicationContext());
        database.open();

        // Init request api
        session = new RequestDispatcher(getApplicationContext());

        // Init the sync manager
        ThrottledTask.Callback syncCallback = new ThrottledTask.Callback() {
            // networkManager is read when the task runs, not when the callback is built. It must
            // exist by the first start() call.
            @Override
            public void execute() {
                networkManager.sync();
            }
        };

        ThrottledTask.DelayPolicy delayPolicy = new ThrottledTask.DelayPolicy() {
            @Override
            public int getDelayMode() {
                // The delay mode is the current activeCount, for example 0 when nothing is active.
                return activeCount;
            }
        };

        syncManager = new ThrottledTask(syncCallback, delayPolicy);

        // Start the network logic if it is not started yet
        if (networkManager == null) {
            // session must be created before this call because KomiManager receives it.
            // SplashScreenActivity calls initNetwork again later, which replaces this instance.
            initNetwork();
        }

        // Init komi notification manager
        notificationManager = new KomiNotificationManager(getApplicationContext());

        // Register broadcast receiver to handle actions sent to the application
        ApplicationControllerBR receiver = new ApplicationControllerBR(ApplicationController.this);
        // This action string must equal the one used in ApplicationControllerBR.sendAction, or no
        // action reaches the receiver.
        IntentFilter filter = new IntentFilter("com.pelrenia.kuchikomi.APP_CONTROLLER_BROADCAST_RECEIVER");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        /* ************ APP VERSION NUMBER UPDATE PROCESS **************** */
        // If app is activated and version has changed since last app start, send the new version.
        if (PrefsHelper.isAppActivated(getApplicationContext())) {
            // The version is sent when nothing is stored yet (null) or the stored value differs,
            // e.g. "2.0.0" versus "2.1.0".
            final String VERSION = "2.1.0";
            String actualVersion = PrefsHelper.getAppVersion(getApplicationContext());

            if (actualVersion == null || !actualVersion.equals(VERSION)) {
                String komiId = PrefsHelper.getKomiId(getApplicationContext());
                session.updateAppVersion(komiId, VERSION);
            }
        }
    }

    /**
     * @brief Initialize the network manager.
     */
    public void initNetwork() {

        final KomiManager.LogoutListener logoutListener = new KomiManager.LogoutListener() {

            @Override
            public void onLogout() {
                // If user logout, then clear out all notifications
                notificationManager.cancelAll();
            }
        };

        // Init java's network logic
        networkManager = new KomiManager(getApplicationContext(), logoutListener, session);
    }

    /**
     * @brief Initialize local data manager.
     */
    public void initStorage() {
        // Not called from onCreate, so getStorage returns null until this runs.
        storage = new KuchikomiController(getApplicationContext(), session);
    }

    public KomiManager getNetworkManager() {
        return this.networkManager;
    }

    public ThrottledTask getSyncManager() {
        return this.syncManager;
    }

    public KuchikomiController getStorage() {
        return this.storage;
    }

    public KomiNotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
}
