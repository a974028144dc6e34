/*
 * Sets up shared singletons, one-time preference settings and background registration when the
 * process starts. It then ties receiver registration to the whole app's foreground state through
 * ProcessLifecycleOwner. On resume it registers the sync and message receivers and queues a sync
 * on the database thread. Once per foreground period it also watches the pending-operations table,
 * so each non-empty emission queues an upload. On pause it unregisters all of these and clears the
 * watching flag, which lets the next resume register them again.
 */
package com.pelrenia.citykomi.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Operation;

import java.util.List;

import api.ServerApi;

import logging.LogUploader;

import messaging.AppRegistrar;
import messaging.NotificationHelper;

import utils.ContextHolder;
import utils.DownloadedFileFilter;
import utils.FileHelper;
import utils.PreferencesManager;

import messaging.MessageManager;
import messaging.MessageReceiver;

import sync.FlagInfoReceiver;
import sync.FlagInfoWatcher;
import sync.SyncManager;
import sync.SyncReceiver;

/**
 * Adds itself as the process lifecycle observer at the end of onCreate, so the pause and resume
 * handlers fire for the app as a whole, not for each activity.
 */
public class CitykomiApplication extends Application implements LifecycleObserver {

    /**
     * Recomputed on each resume from isSharing; it is false only for a resume that follows a share
     * started by SharingHelper.
     */
    public boolean wasNotSharing = true;
    /**
     * Set by SharingHelper before it opens the chooser, and cleared on the next resume.
     */
    public boolean isSharing = false;
    public boolean isPendingReview = false;
    public boolean isPendingSync = false;
    public int pendingCount = 4;

    /**
     * Undoes what appInResumeState registered, using the instances stored on the managers and the
     * watcher; the null checks skip anything that was never registered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        SyncManager syncManager = SyncManager.getInstance();
        Context applicationContext = getApplicationContext();
        if (syncManager.receiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(syncManager.receiver);
        }

        MessageManager messageManager = MessageManager.getInstance();
        if (messageManager.receiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(messageManager.receiver);
        }

        FlagInfoWatcher.isWatching = false;
        Observer<List<Operation>> observer = FlagInfoWatcher.observer;
        if (observer != null) {
            // observeForever observers are not bound to a lifecycle, so the observer stays active
            // until it is removed here.
            CitykomiDatabase.getInstance(applicationContext).getFlagInfoDao().getAll().removeObserver(observer);
        }
        BroadcastReceiver receiver = FlagInfoWatcher.receiver;
        if (receiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        // Example: a share sets isSharing to true, so this resume yields wasNotSharing false; the
        // reset then makes the next ordinary resume yield true.
        wasNotSharing = !isSharing;
        isSharing = false;

        SyncManager syncManager = SyncManager.getInstance();
        Context applicationContext = getApplicationContext();
        if (ContextHolder.instance == null) {
            ContextHolder.instance = new ContextHolder(applicationContext);
        }
        // A new receiver is built on each resume and stored on the manager, so the next pause can
        // unregister that exact instance.
        syncManager.receiver = new SyncReceiver(syncManager);
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(syncManager.receiver, new IntentFilter("com.citykomi."));
        // Queued on the single-thread database executor, so the sync runs off the main thread and
        // after any database work already queued.
        CitykomiDatabase.databaseExecutor.execute(() -> syncManager.sync(applicationContext));

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.receiver = new MessageReceiver(messageManager);
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(messageManager.receiver, new IntentFilter("com.citykomi."));

        // Start watching only once until the app is paused again.
        if (!FlagInfoWatcher.isWatching) {
            FlagInfoWatcher.isWatching = true;
            // Pending operations (log and audit events) are uploaded as soon as they appear.
            Observer<List<Operation>> observer = operations -> {
                // A null or empty list means nothing is pending, so no upload is queued.
                if (operations != null && !operations.isEmpty()) {
                    CitykomiDatabase.databaseExecutor.execute(() -> LogUploader.uploadPending(applicationContext));
                }
            };
            FlagInfoWatcher.observer = observer;
            CitykomiDatabase.getInstance(applicationContext).getFlagInfoDao().getAll().observeForever(observer);
            FlagInfoReceiver receiver = new FlagInfoReceiver();
            FlagInfoWatcher.receiver = receiver;
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, new IntentFilter("com.citykomi."));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Prepare singleton
        Context applicationContext = getApplicationContext();
        // Must exist before anything below runs, because the preference blocks and the background
        // task all read PreferencesManager.instance.
        if (PreferencesManager.instance == null) {
            PreferencesManager.instance = new PreferencesManager(applicationContext);
        }
        // From the start: a screen created before the first resume (admin shortcut) reads it too
        if (ContextHolder.instance == null) {
            ContextHolder.instance = new ContextHolder(applicationContext);
        }

        // Reset the review request flag.
        PreferencesManager preferences = PreferencesManager.instance;
        // Written on every process start, so a true value lasts at most for the process that set
        // it.
        preferences.editor.putBoolean("KEY_DID_REQUEST_REVIEW", false);
        preferences.editor.apply();

        // Each of the three blocks runs only while its getFlag check is false, then stores a
        // setting and a DID_ key; the FORCE_RETRIEVE_* keys set here are read by the background
        // task below.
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
        // File.list returns null when the directory cannot be read. Cleanup is then skipped rather
        // than failing startup.
        String[] files = applicationContext.getFilesDir().list(DownloadedFileFilter.INSTANCE);
        if(files != null) {
            for (String file : files) {
                FileHelper.removeDownloadedImages(applicationContext, file);
            }
        }

        // Registers the install with the service until that succeeds, then honours the
        // FORCE_RETRIEVE_* flags with a sync.
        AsyncTask.execute(() -> {
            // Short-circuit: register is called only when KEY_APP_ACTIVATED is false, and a failed
            // registration ends the task before any server call; the next process start tries
            // again.
            if (!PreferencesManager.instance.preferences.getBoolean("KEY_APP_ACTIVATED", false)
                    && !AppRegistrar.getInstance().register(applicationContext)) {
                return;
            }
            SharedPreferences prefs = PreferencesManager.instance.preferences;
            if (prefs.getBoolean("FORCE_RETRIEVE_KUCHIS", false) || prefs.getBoolean("FORCE_RETRIEVE_INFO_KUCHI", false)) {
                // The flags are cleared only when notifyServer returns true, so a failed call
                // leaves them set for the next start.
                if (ServerApi.getInstance().notifyServer(applicationContext, PreferencesManager.instance.getAppId(), true, false, 0)) {
                    PreferencesManager.instance.editor.putBoolean("FORCE_RETRIEVE_KUCHIS", false)
                            .putBoolean("FORCE_RETRIEVE_INFO_KUCHI", false).apply();
                }
            }
        });

        // Static copy that lets code without a Context reach resources; it stays null until
        // onCreate has run.
        appResources = getResources();

        // Report the current user id with crash reports.
        String userId = PreferencesManager.instance.getUserId();
        // A missing user id is reported as an empty string instead of null.
        FirebaseCrashlytics.getInstance().setUserId(userId == null ? "" : userId);

        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        Places.createClient(this);

        // Cancel all notifications shown by the app.
        NotificationManagerCompat.from(getApplicationContext()).cancelAll();
        // The push notifications' channel and manager.
        NotificationHelper.getInstance().init(getApplicationContext());

        // Listen for life cycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static Resources appResources;
}
