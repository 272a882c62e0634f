/*
 * Stand-in for the Crashlytics kit (a crash reporting service): handed to Fabric.with only.
 */
package com.crashlytics.android;

public class Crashlytics {
}
