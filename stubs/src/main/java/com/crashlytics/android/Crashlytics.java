package com.crashlytics.android;

/**
 * Stand-in for Fabric's Crashlytics kit (not served by any registry; crash reporting is an
 * outside service). The app only creates it and hands it to Fabric.with; it reports nothing.
 */
public class Crashlytics {
}
