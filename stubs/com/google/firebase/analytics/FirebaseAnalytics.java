// Stand-in for Firebase Analytics: its service is Google's servers, out of reach here; each call
// is logged (tag Firebase).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("Firebase", "logEvent:" + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d("Firebase", "setAnalyticsCollectionEnabled:" + enabled);
    }
}
