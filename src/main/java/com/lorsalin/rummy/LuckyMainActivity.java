/*
 * Main Cocos game activity that starts the app's native services and relays permission and
 * activity results to the game's script side. onCreate sets window flags and creates a four-thread
 * executor shared through AppState. It then starts the ad-id lookup and a background init chain
 * (AppInitializer, Firebase topic sync, push intent handling, a delayed launch event), starts the
 * install-referrer lookup if AppState lacks a referrer, and registers a volume receiver. The
 * permission request methods store a ResultCallback in a field and answer it either at once or
 * later from onRequestPermissionsResult or onActivityResult, matched by request code. Lifecycle
 * calls are forwarded to SDKWrapper, and values reach the script side as JS strings run through
 * CocosHelper.runOnGameThread.
 */
package com.lorsalin.rummy;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.CocosLocalStorage;
import com.cocos.lib.CocosWebView;
import com.cocos.service.SDKWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import badge.BadgeHelper;
import util.PushIdHelper;
import util.ResultCallback;

public class LuckyMainActivity extends CocosActivity {

    /**
     * Registered in onCreate; onDestroy unregisters it only when this activity is the task root.
     */
    private VolumeReceiver volumeReceiver;
    /**
     * Set in registerVolumeReceiver before the receiver is registered, and read by VolumeReceiver
     * on each volume broadcast.
     */
    public AudioManager audioManager;
    /**
     * True until the first onResume. That first call skips LuckyAppInfo.onLuckyAppResume and the
     * ad-id retry.
     */
    private boolean firstResume = true;

    /**
     * Only writes a debug log.
     */
    public static void reportLaunch() {
        AppLog.d("LuckyMainActivity", "reportLaunch0");
    }

    /**
     * Each of these callback fields holds the callback of the latest request of its kind, so a new
     * request replaces an earlier, unanswered one. The result handlers call them directly, so the
     * matching request method must have set them before the result arrives.
     */
    public ResultCallback storageCallback;
    public ResultCallback installCallback;

    public ResultCallback contactsCallback;
    /**
     * Read in onActivityResult for code 200009: a cancel that arrives within 1000 ms of this time
     * is not reported.
     */
    public long installRequestTime = 0;
    /**
     * Created in initLuckyAppInfo and handed to LuckyAppInfo.init.
     */
    private static Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.d("LuckyMainActivity", "LuckyMainActivity onCreate start");

        // SDKWrapper is initialised before the lifecycle methods below forward calls to it.
        SDKWrapper.shared().init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The window attributes are read, changed and written back with setAttributes, because
        // changes to the returned object take effect only when it is set again.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;

        getWindow().setAttributes(layoutParams);

        // Must exist before checkGoogleAdId and the init task below submit work to it, and before
        // it is published to AppState.
        executor = Executors.newFixedThreadPool(4);
        //Image crop tools
        LuckyImageCrop.getInstance().init(this);

        //init luckyAppInfoUtil
        initLuckyAppInfo();

        // onConfigurationChanged reads the window manager through AppState.activity.
        AppState.activity = this;
        AppState.executor = executor;
        AppState.setLaunchIntent(getIntent());

        configureStrictMode();
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        String configRepUrl = prefs.getString("config_rep_url", "");
        // Rejects the empty default and short values: a stored string of 7 characters keeps the
        // built-in serverUrl, while one of 8 characters replaces it.
        if (configRepUrl.length() > 7) {
            AppLog.d("LuckyMainActivity","load config_rep_url:" + configRepUrl);
            serverUrl = configRepUrl;
        }

        checkGoogleAdId();

        NativeBridge.loadConfig(this);

        // Runs in order on a worker thread: AppInitializer.init, then syncFirebaseTopic (which
        // also handles the launch push and schedules nativeLaunch), then onInitFinished. An
        // exception in any step skips the remaining steps and is only printed.
        executor.execute(() -> {
            try {
                AppInitializer.init(this);
                syncFirebaseTopic();
                NativeBridge.onInitFinished(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The referrer may already be in AppState from the callback that LuckyApplication
        // registered. The lookup starts only when the referrer is null or empty.
        if (AppState.installReferrer != null && !AppState.installReferrer.equals("")) {
            AppLog.d("LuckyMainActivity", "has get install_refer：" + AppState.installReferrer);
        } else {
            InstallReferrerHelper.getInstance().start(this);
        }

        //init gpu
        NativeBridge.initGpuInfo(this, "org.cocos2dx.lib.Cocos2dxRenderer.sgpu_info");

        SdkInitializer.initialize(this);

        NativeBridge.syncDeviceInfo(this);

        //init volume
        registerVolumeReceiver();


        // The POST_NOTIFICATIONS runtime permission exists from API 33. Its result arrives with
        // code 200012, which no branch of onRequestPermissionsResult matches, so only the handlers
        // that method calls first receive it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        200012);
            }
        }

        AppLog.d("LuckyMainActivity", "LuckyMainActivity onCreate end");

    }

    private ExecutorService executor;
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Looks up the ad id on the executor and stores it in AppState.googleAdId, which onResume
     * checks to decide whether to look it up again. The outer catch covers execute itself
     * throwing, for example after onDestroy has shut the executor down.
     */
    protected void checkGoogleAdId() {
        try {
            executor.execute(() -> {
                try {
                    String googleAdId = GoogleAdIdHelper.getAdId(getApplicationContext());
                    AppLog.d("LuckyMainActivity", "checkLuckyGoogleAdId:" + googleAdId);
                    AppState.googleAdId = googleAdId;
                    LuckyAppInfo.setLuckyFirebaseCrashlyticsUserId(googleAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    /**
     * Posts the nativeLaunch event 2000 ms later on the main Looper, since the caller is the init
     * worker thread, which has none.
     */
    public void reportNativeLaunch() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("LuckyMainActivity", "AppActivity nativeLaunch");
                    // If a put fails, the event is still logged with whatever keys were set before
                    // the failure.
                    JSONObject event = new JSONObject();
                    try {
                        event.put("type", 0);
                        event.put("event_name", "nativeLaunch");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    LuckyAppInfo.logLuckyEvent_firebase(event.toString());
                }
            }, 2000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaced in onCreate by the stored config_rep_url when that value is longer than 7
     * characters.
     */
    private static String serverUrl = "http://192.168.8.244:12000/t";

    private void configureStrictMode() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        } catch (Exception ignored) {

        }

    }

    /**
     * Forwards push data from an intent. A non-empty message string is forwarded as it is;
     * otherwise a non-empty jump_type makes a JSON object with jump_type, ext, push_id and
     * push_uid. The badge is set from PushIdHelper, and the notification is cancelled when
     * notification_id is present. For example, extras {notification_id: 5, jump_type: "x"} cancel
     * notification 5 and send {"jump_type":"x","ext":""}. JSONObject.put with a null value removes
     * the key, so missing push_id and push_uid are left out.
     */
    void handlePushIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            AppLog.e("LuckyMainActivity", "getLuckyFireBasePushData:" + bundle);

            int badgeCount = PushIdHelper.getPushId(getApplicationContext());
            BadgeHelper.setBadge(getApplicationContext(),badgeCount);

            // Bundle.getInt returns 0 when the key is absent; the value is only logged.
            int firebase = bundle.getInt("firebase");
            String message = bundle.getString("message");
            // -1 stands for no notification id, so nothing is cancelled.
            int notificationId = bundle.getInt("notification_id", -1);
            String jump_type = bundle.getString("jump_type", "");
            // 如果是通知触发的启动，取消该通知
            if (notificationId != -1) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }

            if(message != null && !message.isEmpty()) {
                NativeBridge.sendPushMessage(message);
                AppLog.e("LuckyMainActivity", "onResume:getExtras1: firebase:" + firebase + " ----message:" + message);
            }else if(!jump_type.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("jump_type",bundle.getString("jump_type"));
                    jsonObject.put("ext", bundle.getString("ext",""));
                    jsonObject.put("push_id", bundle.getString("push_id"));
                    jsonObject.put("push_uid", bundle.getString("push_uid"));
                    NativeBridge.sendPushMessage(jsonObject.toString());
                    AppLog.e("LuckyMainActivity", "onResume:getExtras2 --message:" + jsonObject.toString());
                } catch (JSONException e) {
                    // Called both on the init worker thread and in onNewIntent on the main thread,
                    // so this unchecked exception reaches whichever thread made the call.
                    throw new RuntimeException(e);
                }
            }
            // Clearing the extras keeps the same push from being forwarded again when this intent
            // is handled a second time.
            intent.replaceExtras((Bundle) null);
        }
    }

    /**
     * The topic is the OS version, an underscore, then the channel: a version "14" and channel
     * "abc" give "14_abc". The old topic is replaced and the new one stored only when local
     * storage is open and the stored topic differs. The topic is subscribed on every call.
     */
    void syncFirebaseTopic() {
        String osVersion = LuckyAppInfo.getLuckyOsVersion();
        String currentTopic = osVersion + "_" + AppState.appChannel;
        if (CocosLocalStorage.mDatabase != null && !currentTopic.equals(CocosLocalStorage.getItem("firebase_topic"))) {
            AppLog.e("AppActivity", osVersion);
            NativeBridge.updateTopic(this, currentTopic);
            // 保存当前主题
            CocosLocalStorage.setItem("firebase_topic", currentTopic);
        }
        NativeBridge.initMessaging(this);
        NativeBridge.subscribeTopic(this,currentTopic);
        // Runs after messaging init and topic subscription, so a push that launched the app is
        // forwarded only once these are set up.
        handlePushIntent(getIntent());
        reportNativeLaunch();
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, here the main
     * thread because onCreate calls this. Its handleMessage ignores every message.
     */
    protected void initLuckyAppInfo() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        LuckyAppInfo.init(mainHandler);
    }


    /**
     * Sends the message once as a UTF-8 datagram from the executor and does not wait for a reply.
     * The socket is closed by try-with-resources, and lookup or send errors are only printed.
     */
    public void sendUdpMessage(String message, String ipAddress, int port) {
        try {
            executor.execute(() -> {
                try {
                    InetAddress address = InetAddress.getByName(ipAddress);
                    byte[] buffer = message.getBytes(StandardCharsets.UTF_8);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, port);
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(packet);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no installed app can handle the VIEW intent, nothing happens and nothing is reported.
     */
    public void openUrl(String url) {
        AppLog.d("LuckyMainActivity", "AppActivity openUrl:" + url);
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests both calendar permissions under code 200013 if either one is missing. When both are
     * already granted, nothing is reported to the script side.
     */
    public void requestCalendarPermission() {
        AppLog.d("LuckyMainActivity", "AppActivity requestCalendarPermission");
        try {
            boolean hasPermission = checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;

            if (!hasPermission) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                }, 200013);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result first goes to the image cropper, ActivityResultHelper and CocosWebView. The
     * request code then picks at most one branch below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.e("Permisssion", "onRequestPermissionsResult:" + requestCode);
        LuckyImageCrop.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityResultHelper.handlePermissionResult(requestCode, permissions, grantResults);
        CocosWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int perResult = 0;
        // Reads the current permission state rather than grantResults. The script gets '1' only
        // when read and write are both granted, for example
        // AppInfo.getCalendarPermissionSuccCallBack('1'); and '0' otherwise.
        if (200013 == requestCode) {
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                perResult = 1;
            }
            try {
                String script = String.format("AppInfo.getCalendarPermissionSuccCallBack('%s');", perResult);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(script);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 100005) {
            try {
                int contacts_permission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                if (contacts_permission == PackageManager.PERMISSION_GRANTED) {
                    contactsCallback.onSuccess("1");
                } else {
                    AppLog.e("Permisssion", "onRequestPermissionsResult: READ_CONTACTS failure");
                    contactsCallback.onFail("0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                contactsCallback.onFail("0");
            }
        } else if (200006 == requestCode) {
            // 安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        installCallback.onSuccess("1");
                    } else {
                        // 没有权限，跳转到设置页面
                        AppLog.e("Permisssion", "onRequestPermissionsFail1");
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 200008);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    installCallback.onFail("0");
                }
            }
        } else if (200007 == requestCode) {
            // Reports success when READ_EXTERNAL_STORAGE is granted and failure when it is not.
            int storage_permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storage_permission == PackageManager.PERMISSION_GRANTED) {
                storageCallback.onSuccess("1");
            } else {
                storageCallback.onFail("0");
            }
        }
    }

    /**
     * Code 200013 passes the raw resultCode to the script. Code 200008 checks install permission
     * again after the settings screen closes. Every code not matched here goes to SDKWrapper first
     * and then to the other handlers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (200013 == requestCode) {
            try {
                String script = String.format("AppInfo.getCalendarPermissionSuccCallBack('%s');", resultCode);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(script);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (200008 == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        installCallback.onSuccess("1");
                    } else {
                        AppLog.e("onActivityResult", "REQUEST_INSTALL_PACKAGES fail");
                        installCallback.onFail("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (200009 == requestCode) {
            AppLog.e("onActivityResult", "resultCode:" + resultCode);
            // A cancel is reported only if it arrives more than 1000 ms after installRequestTime:
            // a request at time t cancelled at t+600 is ignored, while one cancelled at t+1500
            // reports failure "0".
            if (System.currentTimeMillis() - installRequestTime > 1000 && resultCode == RESULT_CANCELED) {
                installCallback.onFail("0");
            }
        } else {
            SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
            // Code 200011 is handled only by ActivityResultHelper. The return skips NativeBridge,
            // the image cropper and CocosWebView.
            if (requestCode == 200011) {
                ActivityResultHelper.handleActivityResult(requestCode, resultCode, data);
                return;
            }
            NativeBridge.handleActivityResult(requestCode, resultCode, data);
            NativeBridge.handleActivityResultForActivity(this, requestCode, resultCode, data);
            LuckyImageCrop.getInstance().onActivityResult(requestCode, resultCode, data);
            CocosWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.e("LuckyMainActivity", "AppActivity onResume");
        SDKWrapper.shared().onResume();
        // On the first resume, launch is reported only if the ad id already arrived, and the
        // method returns there. The lookup started in onCreate may still be running then, so the
        // retry below happens on later resumes.
        if (firstResume) {
            firstResume = false;
            if (AppState.googleAdId != null && !AppState.googleAdId.equals("")) {
                AppLog.e("LuckyMainActivity", "AppActivity onResume2");
                reportLaunch();
            }
            return;
        } else {
            LuckyAppInfo.onLuckyAppResume();
        }
        // On later resumes, launch is reported once the ad id is known; otherwise the ad-id lookup
        // runs again.
        if (AppState.googleAdId != null && !AppState.googleAdId.equals("")) {
            AppLog.e("LuckyMainActivity", "AppActivity onResume2");
            reportLaunch();
        } else {
            AppLog.e("LuckyMainActivity", "AppActivity onResume1");
            checkGoogleAdId();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When this activity is not the task root, the method returns right after super.onDestroy.
        // SDKWrapper.onDestroy, executor shutdown and receiver unregistration are then skipped.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        // 关闭线程池
        executor.shutdown();
        // 注销广播接收器
        unregisterReceiver(volumeReceiver);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    /**
     * Sends 1 to LuckyAppInfo for landscape and 0 for any other orientation, including portrait
     * and undefined. The window size is logged through AppState.activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLog.e("LuckyMainActivity", "onConfigurationChanged: hengping：" + System.currentTimeMillis());
            WindowManager winMgr = AppState.activity.getWindowManager();
            AppLog.e("LuckyMainActivity", "onConfigurationChanged hengping after: width:" + winMgr.getDefaultDisplay().getWidth() + " height:" + winMgr.getDefaultDisplay().getHeight());
            LuckyAppInfo.screenSizeLuckyChangeCallBack(1);
        } else {
            AppLog.e("LuckyMainActivity", "onConfigurationChanged: shuping：" + System.currentTimeMillis());
            WindowManager winMgr = AppState.activity.getWindowManager();
            AppLog.e("LuckyMainActivity", "onConfigurationChanged shuping after: width:" + winMgr.getDefaultDisplay().getWidth() + " height:" + winMgr.getDefaultDisplay().getHeight());
            LuckyAppInfo.screenSizeLuckyChangeCallBack(0);
        }
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    /**
     * The new intent becomes the launch intent in AppState, and its push data is handled right
     * away on the main thread.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        AppState.setLaunchIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores the callback and reports success "1" at once below API 24 or when
     * REQUEST_INSTALL_PACKAGES is already granted. Otherwise it requests that permission under
     * code 200006, which onRequestPermissionsResult answers.
     */
    public void requestInstallPermission(Activity activity, ResultCallback resultCallback) {
        AppLog.d("LuckyMainActivity", "AppActivity requestInstallPermission");
        try {
            installCallback = resultCallback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (checkSelfPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                    AppLog.d("LuckyMainActivity", "AppActivity requestInstallPermission fail3");

                    String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
                    int checkPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, permissions, 200006);
                    } else {
                        AppLog.d("LuckyMainActivity", "AppActivity requestInstallPermission fail2");
                        installCallback.onSuccess("1");
                    }
                } else {
                    installCallback.onSuccess("1");
                }
            } else {
                AppLog.d("LuckyMainActivity", "AppActivity requestInstallPermission fail1");
                installCallback.onSuccess("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Success "1" is sent at once when READ_EXTERNAL_STORAGE is granted. Otherwise both storage
     * permissions are requested under code 200007, and onRequestPermissionsResult then checks only
     * READ.
     */
    public void requestStoragePermission(Activity activity, ResultCallback resultCallback) {
        try {
            storageCallback = resultCallback;
            int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                storageCallback.onSuccess("1");
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200007);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Success "1" is sent at once if READ_CONTACTS is granted. Otherwise it is requested under
     * code 100005, which onRequestPermissionsResult answers.
     */
    public void requestContactsPermission(Activity activity, ResultCallback resultCallback) {
        try {
            contactsCallback = resultCallback;
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            int checkPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 100005);
            } else {
                contactsCallback.onSuccess("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * audioManager is assigned before registering, so onReceive can read the volume from the first
     * broadcast onward.
     */
    public void registerVolumeReceiver() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * Inner class that reads the outer activity's audioManager. It forwards the music-stream
     * volume only when LuckyAppInfo.getScriptLaunch returns true, and drops broadcasts that arrive
     * before then.
     */
    public class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                if (LuckyAppInfo.getScriptLaunch()) {
                    try {
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        AppLog.d("LuckyMainActivity", "VolumeReceiver currentVolume:" + currentVolume);
                        // Locale.US keeps the digits ASCII, so a volume of 7 becomes
                        // AppInfo.getSysMediaVolumeCallback('7');
                        String script = String.format(Locale.US, "AppInfo.getSysMediaVolumeCallback('%d');", currentVolume);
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
            }
        }
    }

}
