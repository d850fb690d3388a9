/*
 * Launches the main activity and checks what its start and background init leave behind: window
 * flags, AppState values, stored config, calls logged under the Firebase tag and scripts sent to
 * the game. It also checks the delayed launch event, the ad id and referrer lookups, and what each
 * lifecycle step reaches.
 */
package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cocos.lib.CocosLocalStorage;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

public class LaunchTest extends AppTestSupport {

    @Test
    public void launchSetsUpTheActivity() throws Exception {
        // commit() writes synchronously, so the activity reads this URL when it starts.
        app.getSharedPreferences("MyAppPrefs", 0).edit().putString("config_rep_url", "http://127.0.0.1:1/t").commit();
        launch(null);

        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((attributes.systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);
        assertSame(activity, AppState.activity);
        assertSame(activity.getIntent(), AppState.launchIntent);
        assertTrue(logs("LuckyMainActivity").contains("load config_rep_url:http://127.0.0.1:1/t"));
        // gp is the app_channel meta-data value that NativeBridge.loadConfig reads.
        assertEquals("gp", AppState.appChannel);
        assertNotNull(CocosLocalStorage.getItem("org.cocos2dx.lib.Cocos2dxRenderer.sgpu_info"));
        assertTrue(scripts().stream().anyMatch(script -> script.startsWith("AppInfo.syncDeviceInfoCallBack('{\"brand\"")));
        // The last permission requested during launch uses request code 200012.
        assertEquals(200012, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backgroundInitSubscribesTheTopicAndTellsTheScript() throws Exception {
        launch(null);
        // The topic is the OS release joined to the channel; for example, release 14 gives 14_gp.
        String topic = Build.VERSION.RELEASE + "_gp";

        assertTrue(logs("Firebase").containsAll(List.of("initializeApp", "subscribeToTopic:" + topic)));
        assertEquals(topic, CocosLocalStorage.getItem("firebase_topic"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push"));
        assertTrue(scripts().contains("AppInfo.nativeInitFinishedCallBack();"));

        // A stored topic from an older release must be left before the current one is joined and
        // stored.
        CocosLocalStorage.setItem("firebase_topic", "12_gp");
        ShadowLog.clear();
        activity.syncFirebaseTopic();
        assertEquals(List.of("unsubscribeFromTopic:12_gp", "subscribeToTopic:" + topic), logs("Firebase"));
        assertEquals(topic, CocosLocalStorage.getItem("firebase_topic"));

        ShadowLog.clear();
        // With the stored topic already current, the second sync only subscribes again and
        // unsubscribes from nothing.
        activity.syncFirebaseTopic();
        assertEquals(List.of("subscribeToTopic:" + topic), logs("Firebase"));
    }

    @Test
    public void nativeLaunchIsLoggedTwoSecondsAfterInit() throws Exception {
        launch(null);
        // Nothing is logged at 1900 ms; the next 100 ms reach 2000 ms, when nativeLaunch with type
        // 0 must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(logs("Firebase").contains("logEvent:nativeLaunch Bundle[{type=0}]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(logs("Firebase").contains("logEvent:nativeLaunch Bundle[{type=0}]"));
    }

    @Test
    public void adIdIsLookedUpAndResumesReportLaunch() throws Exception {
        // With the ad id already known, launch reports exactly one reportLaunch0, sets the id as
        // the Crashlytics user id, and sends no resume script on the first resume.
        AppState.googleAdId = "known";
        launch(null);
        assertEquals(List.of("reportLaunch0"), logs("LuckyMainActivity").stream().filter(m -> m.startsWith("report")).toList());
        assertFalse(scripts().contains("AppInfo.onLuckyAppResume();"));
        assertTrue(logs("Firebase").contains("setUserId:" + AppState.googleAdId));

        ShadowLog.clear();
        // A later resume tells the script and reports the launch again.
        controller.pause().resume();
        assertTrue(scripts().contains("AppInfo.onLuckyAppResume();"));
        assertTrue(logs("LuckyMainActivity").contains("reportLaunch0"));

        // With the id cleared, a resume looks it up on the pool, so the pool is drained before the
        // check.
        AppState.googleAdId = null;
        controller.pause().resume();
        awaitPool();
        assertNotNull(AppState.googleAdId);
    }

    @Test
    public void installReferrerReachesAppStateFromThePlayStore() throws Exception {
        // A Play Store package, its referrer service and the bind action are registered so the
        // referrer client can connect; the bound stub answers with utm_source=test.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(playStore);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=test");
                return answer;
            }
        });

        launch(null);
        // The connection answer is delivered on the main looper, so the looper is run before
        // AppState is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", AppState.installReferrer);
    }

    @Test
    public void installReferrerWithoutPlayStoreSetsNothing() throws Exception {
        launch(null);
        // Without the Play Store, the client reports code 2 as a failure and AppState stays null.
        assertTrue(logs("InstallReferrerHelper").contains("install_referrer fail:2"));
        assertNull(AppState.installReferrer);
    }

    @Test
    public void lifecycleReachesSdkWrapperAndDestroyReleasesPoolAndReceiver() throws Exception {
        launch(null);
        // Runs every lifecycle step once, so each one reaches the SDKWrapper log.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().restoreInstanceState(new Bundle());
        controller.newIntent(new Intent());
        activity.onLowMemory();
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertTrue(logs("SDKWrapper").containsAll(List.of("init", "onStart", "onResume", "onPause", "onSaveInstanceState", "onStop",
                "onRestart", "onRestoreInstanceState", "onNewIntent", "onLowMemory", "onBackPressed", "onDestroy")));
        // Destroy must shut down the pool and unregister the volume receiver.
        assertTrue(AppState.executor.isShutdown());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")).isEmpty());
    }
}
