/*
 * Forwards debug and error messages to android.util.Log under the caller's tag.
 */
package com.lorsalin.rummy;

import android.util.Log;

/**
 * The app's logger, over android.util.Log.
 */
public class AppLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
