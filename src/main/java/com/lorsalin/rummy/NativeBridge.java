/*
 * Collects the native calls the activity makes at start and during its background init: reading
 * the channel from the manifest, creating the push notification channel, changing Firebase topics,
 * storing GPU info and sending device info. Activity results that reach it are only logged.
 * Everything sent to the script goes through evalScript, which queues the string on the game
 * thread, so the script sees it after the call returns, in the order it was queued.
 */
package com.lorsalin.rummy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.CocosLocalStorage;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

/**
 * Native side of the game: config, push messaging, device info and the calls into the script.
 */
public class NativeBridge {

    /**
     * Script calls run on the game thread.
     */
    static void evalScript(String script) {
        try {
            // Only the scheduling is inside this try; an error raised while the script runs
            // happens later on the game thread, outside this catch.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel comes from the manifest's app_channel meta-data.
     */
    public static void loadConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws and is printed, leaving the channel as it was; a
            // missing key sets the channel to null.
            AppState.appChannel = info.metaData.getString("app_channel");
            AppLog.d("NativeBridge", "loadConfig channel:" + AppState.appChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPushMessage(String message) {
        // JSONObject.quote produces a quoted, escaped JS string literal, so a message such as say
        // "hi" reaches the script as a single argument.
        evalScript(String.format("AppInfo.getPushMessageCallBack(%s);", JSONObject.quote(message)));
    }

    public static void initMessaging(Context context) {
        // Notification channels exist only from API 26 (O); on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void subscribeTopic(Context context, String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Leaves the topic stored before; the caller stores the new one.
     */
    public static void updateTopic(Context context, String topic) {
        String oldTopic = CocosLocalStorage.getItem("firebase_topic");
        // A null or empty value means no topic was stored, so there is nothing to leave.
        if (oldTopic != null && !oldTopic.isEmpty()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic);
        }
    }

    /**
     * Stores the OpenGL ES version in local storage under key.
     */
    public static void initGpuInfo(Activity activity, String key) {
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Any failure here is printed and leaves the key unset.
            CocosLocalStorage.setItem(key, activityManager.getDeviceConfigurationInfo().getGlEsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncDeviceInfo(Activity activity) {
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("width", metrics.widthPixels);
            deviceInfo.put("height", metrics.heightPixels);
            // The JSON text is placed between single quotes, so the script receives it as a string
            // to parse, for example
            // '{"brand":"x","model":"y","os_version":"14","width":1080,"height":2400}'.
            evalScript(String.format("AppInfo.syncDeviceInfoCallBack('%s');", deviceInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onInitFinished(Activity activity) {
        evalScript("AppInfo.nativeInitFinishedCallBack();");
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d("NativeBridge", "handleActivityResult:" + requestCode + " resultCode:" + resultCode);
    }

    public static void handleActivityResultForActivity(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLog.d("NativeBridge", "handleActivityResultForActivity:" + requestCode + " resultCode:" + resultCode);
    }
}
