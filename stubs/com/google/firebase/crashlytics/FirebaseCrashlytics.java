// Stand-in for Firebase Crashlytics: its service is Google's servers, out of reach here; each call
// is logged (tag Firebase).
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        Log.d("Firebase", "setUserId:" + id);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d("Firebase", "setCrashlyticsCollectionEnabled:" + enabled);
    }
}
