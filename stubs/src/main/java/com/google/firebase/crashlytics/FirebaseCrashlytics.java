package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (crash reporting is an outside service): only the members the
 * app calls. It keeps the user id it is given and reports nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }
}
