/*
 * Switches on Crashlytics and Analytics data collection for the process; the activity passed in
 * serves only as the context for Analytics.
 */
package com.lorsalin.rummy;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Turns on crash reporting and analytics collection.
 */
public class SdkInitializer {
    public static void initialize(Activity activity) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
    }
}
