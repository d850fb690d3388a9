/*
 * Static glue between the activity, Firebase and the game script. The activity stores its handler
 * here, and script calls set a Crashlytics user id, log Analytics events and flip the launch flag.
 * Resume and orientation changes go into the script through NativeBridge.evalScript, which runs
 * them later on the game thread.
 */
package com.lorsalin.rummy;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Static calls between the activity, Firebase and the game script.
 */
public class LuckyAppInfo {
    private static Handler mainHandler;
    /**
     * Set by the script through the bridge once it has started; VolumeReceiver waits on it.
     */
    private static boolean scriptLaunch = false;

    public static void init(Handler handler) {
        mainHandler = handler;
    }

    public static void setLuckyFirebaseCrashlyticsUserId(String id) {
        FirebaseCrashlytics.getInstance().setUserId(id);
    }

    /**
     * Logs the JSON's event_name with its other keys as the event's parameters.
     */
    public static void logLuckyEvent_firebase(String json) {
        // Every key except event_name becomes a string parameter, because getString turns numbers
        // into text: {"event_name":"win","coins":5} logs event win with coins "5". Bad JSON or a
        // missing event_name is printed, and nothing is logged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equals("event_name")) {
                    bundle.putString(key, jsonObject.getString(key));
                }
            }
            // AppState.application must already be set when this runs.
            FirebaseAnalytics.getInstance(AppState.application).logEvent(jsonObject.getString("event_name"), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLuckyOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean getScriptLaunch() {
        return scriptLaunch;
    }

    public static void setScriptLaunch(boolean launch) {
        AppLog.d("LuckyAppInfo", "setScriptLaunch:" + launch);
        scriptLaunch = launch;
    }

    public static void onLuckyAppResume() {
        NativeBridge.evalScript("AppInfo.onLuckyAppResume();");
    }

    public static void screenSizeLuckyChangeCallBack(int orientation) {
        // Locale.US keeps the digits ASCII, so an orientation of 2 reaches the script as '2' even
        // under a language such as Arabic.
        NativeBridge.evalScript(String.format(Locale.US, "AppInfo.screenSizeLuckyChangeCallBack('%d');", orientation));
    }
}
