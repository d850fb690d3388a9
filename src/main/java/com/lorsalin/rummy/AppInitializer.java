package com.lorsalin.rummy;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Background init of the app's services.
 */
public class AppInitializer {
    public static void init(Context context) {
        // Creates the default Firebase app that the other Firebase calls in the app use.
        FirebaseApp.initializeApp(context);
    }
}
