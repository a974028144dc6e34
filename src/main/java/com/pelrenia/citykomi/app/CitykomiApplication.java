package com.pelrenia.citykomi.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.libraries.places.api.Places;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicMarkableReference;

import observers.ContextObserver;

import notifications.NotificationHelper;

import broadcasts.LocalBroadcaster;

import data.FlagInfo;

import utils.ContextHolder;
import utils.DownloadedFileFilter;
import utils.FileHelper;
import utils.PreferencesManager;

import runnables.DatabaseTask;

import messaging.MessageManager;
import messaging.MessageReceiver;

import sync.FlagInfoReceiver;
import sync.FlagInfoWatcher;
import sync.SyncManager;
import sync.SyncReceiver;

import tasks.ContextTask;

import firebase.AppInstance;

import crashreports.CrashReporter;

import crashdata.Sanitizer;
import crashdata.UserData;
import crashdata.UserIdWriter;

/**
 * Application-wide state. onCreate registers this object with the process lifecycle, so the pause
 * and resume handlers run when the whole app leaves or returns to the foreground, not once per
 * activity.
 */
public class CitykomiApplication extends Application implements LifecycleObserver {

    /**
     * isSharing is set by SharingHelper just before the share chooser opens. On resume,
     * wasNotSharing records whether the app came back from something other than a share.
     */
    public boolean wasNotSharing = true;
    public boolean isSharing = false;
    public boolean isPendingReview = false;
    public boolean isPendingSync = false;
    public int pendingCount = 4;

    /**
     * Undoes what appInResumeState registered. Each receiver is null until the first resume, so
     * the null checks cover a pause that comes before any resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        SyncManager syncManager = SyncManager.getInstance();
        Context applicationContext = getApplicationContext();
        if (syncManager.receiver != null) {
            LocalBroadcaster.getInstance(applicationContext).unregisterReceiver(syncManager.receiver);
        }

        MessageManager messageManager = MessageManager.getInstance();
        Context messageContext = getApplicationContext();
        if (messageManager.receiver != null) {
            LocalBroadcaster.getInstance(messageContext).unregisterReceiver(messageManager.receiver);
        }

        Context watcherContext = getApplicationContext();
        // Cleared first so the next resume attaches a fresh observer and receiver instead of
        // skipping them.
        FlagInfoWatcher.isWatching = false;
        Observer<List<FlagInfo>> observer = FlagInfoWatcher.observer;
        if (observer != null) {
            CitykomiDatabase.getInstance(watcherContext).getFlagInfoDao().getAll().k(observer);
        }
        BroadcastReceiver receiver = FlagInfoWatcher.receiver;
        if (receiver != null) {
            LocalBroadcaster.getInstance(watcherContext).unregisterReceiver(receiver);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        // Must read isSharing before it is cleared. For example, returning from a share gives
        // isSharing true, so wasNotSharing becomes false and isSharing resets for the next round.
        wasNotSharing = !isSharing;
        isSharing = false;

        SyncManager syncManager = SyncManager.getInstance();
        Context applicationContext = getApplicationContext();
        if (ContextHolder.instance == null) {
            ContextHolder.instance = new ContextHolder(applicationContext);
        }
        // A new receiver is built on every resume, matching the unregister on every pause. The
        // database task goes to the single-thread executor, so it runs after any work queued
        // before it.
        syncManager.receiver = new SyncReceiver(syncManager);
        LocalBroadcaster.getInstance(applicationContext).registerReceiver(syncManager.receiver, new IntentFilter("com.citykomi."));
        CitykomiDatabase.databaseExecutor.execute(new DatabaseTask(applicationContext, 5));

        MessageManager messageManager = MessageManager.getInstance();
        Context messageContext = getApplicationContext();
        messageManager.receiver = new MessageReceiver(messageManager);
        LocalBroadcaster.getInstance(messageContext).registerReceiver(messageManager.receiver, new IntentFilter("com.citykomi."));

        Context watcherContext = getApplicationContext();
        // Start watching only once until the app is paused again.
        if (!FlagInfoWatcher.isWatching) {
            FlagInfoWatcher.isWatching = true;
            ContextObserver observer = new ContextObserver(watcherContext, 9);
            FlagInfoWatcher.observer = observer;
            CitykomiDatabase.getInstance(watcherContext).getFlagInfoDao().getAll().g(observer);
            FlagInfoReceiver receiver = new FlagInfoReceiver();
            FlagInfoWatcher.receiver = receiver;
            LocalBroadcaster.getInstance(watcherContext).registerReceiver(receiver, new IntentFilter("com.citykomi."));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Prepare singleton
        Context applicationContext = getApplicationContext();
        if (PreferencesManager.instance == null) {
            PreferencesManager.instance = new PreferencesManager(applicationContext);
        }

        // Reset the review request flag.
        PreferencesManager preferences = PreferencesManager.instance;
        // Cleared on every process start, so the flag only holds for the current process lifetime.
        preferences.editor.putBoolean("KEY_DID_REQUEST_REVIEW", false);
        preferences.editor.apply();

        // One-time setup steps guarded by preference flags. Each block writes its setting and then
        // its DID_* key.
        if(!PreferencesManager.instance.getFlag(6)) {
            PreferencesManager.instance.editor.putInt("NB_KUCHI_REQUIRED_FOR_ORPHAN", 1);
            PreferencesManager.instance.editor.apply();
            PreferencesManager.instance.editor.putBoolean("DID_SET_NB_KUCHI_REQUIRED", true);
            PreferencesManager.instance.editor.apply();
        }
        if(!PreferencesManager.instance.getFlag(9)) {
            PreferencesManager.instance.editor.putBoolean("FORCE_RETRIEVE_INFO_KUCHI", true);
            PreferencesManager.instance.editor.apply();
            PreferencesManager.instance.editor.putBoolean("DID_UPDATE_TO_NEW_INFOS", true);
            PreferencesManager.instance.editor.apply();
        }
        if(!PreferencesManager.instance.getFlag(12)) {
            PreferencesManager.instance.editor.putBoolean("FORCE_RETRIEVE_KUCHIS", true);
            PreferencesManager.instance.editor.apply();
            PreferencesManager.instance.editor.putBoolean("DID_ADD_HIDE_SHARE_BUTTON", true);
            PreferencesManager.instance.editor.apply();
        }

        // Clean up the matching files in the app's files directory.
        Context filesContext = getApplicationContext();
        // File.list returns null when the directory cannot be read. Cleanup is then skipped rather
        // than failing startup.
        String[] files = filesContext.getFilesDir().list(DownloadedFileFilter.INSTANCE);
        if(files != null) {
            for (String file : files) {
                FileHelper.removeDownloadedImages(filesContext, file);
            }
        }

        Context context = getApplicationContext();
        AsyncTask.execute(new ContextTask(context, 1));

        // Static and null until onCreate runs, so it must not be read before the Application is
        // created.
        appResources = getResources();

        // Report the current user id with crash reports.
        AppInstance app = AppInstance.getInstance();
        app.ensureActive();
        // Startup stops with a NullPointerException carrying this message if the crash reporting
        // component is not registered.
        CrashReporter crashReporter = (CrashReporter) app.components.get(CrashReporter.class);
        Objects.requireNonNull(crashReporter, "FirebaseCrashlytics component is not present.");
        String userId = PreferencesManager.instance.getUserId();
        UserData userData = crashReporter.core.controller.userData;
        String sanitizedUserId = Sanitizer.sanitize(userId, 1024);
        AtomicMarkableReference<String> userIdReference = userData.userId;
        boolean unchanged = false;
        // The read, compare and set happen under the reference's lock, so concurrent updates
        // cannot interleave. A null id matching a null reference counts as unchanged.
        synchronized (userIdReference) {
            String reference = userData.userId.getReference();
            if (sanitizedUserId == null) {
                if (reference == null) {
                    unchanged = true;
                }
            } else {
                unchanged = sanitizedUserId.equals(reference);
            }
            if (!unchanged) {
                userData.userId.set(sanitizedUserId, true);
            }
        }
        // The write is queued only when the value changed, and it is submitted outside the lock.
        if (!unchanged) {
            userData.worker.submit(new UserIdWriter(userData));
        }

        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        Places.createClient(this);

        // Cancel all notifications shown by the app.
        new NotificationHelper(getApplicationContext()).notificationManager.cancelAll();

        // Listen for life cycle events.
        ProcessLifecycleOwner.t.q.a(this);
    }

    public static Resources appResources;
}
