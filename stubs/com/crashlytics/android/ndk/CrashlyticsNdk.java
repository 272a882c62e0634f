/*
 * Stand-in for the Crashlytics NDK kit (a crash reporting service): handed to Fabric.with only.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
