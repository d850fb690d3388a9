// Stand-in for Firebase Cloud Messaging: its service is Google's servers, out of reach here; each
// call is logged (tag Firebase).
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Gives no Task, unlike Firebase's.
     */
    public void subscribeToTopic(String topic) {
        Log.d("Firebase", "subscribeToTopic:" + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.d("Firebase", "unsubscribeFromTopic:" + topic);
    }
}
