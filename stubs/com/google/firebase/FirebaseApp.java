// Stand-in for Firebase's app: its services are Google's servers, out of reach here; the call is
// logged (tag Firebase).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    public static void initializeApp(Context context) {
        Log.d("Firebase", "initializeApp");
    }
}
