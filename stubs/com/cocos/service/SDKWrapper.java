// Stand-in for the Cocos service SDK wrapper: no SDK is registered here, so there is nothing to pass
// each call on to; each call is logged (tag SDKWrapper).
package com.cocos.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    private void log(String call) {
        Log.d("SDKWrapper", call);
    }

    public void init(Activity activity) { log("init"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult:" + requestCode); }

    public void onResume() { log("onResume"); }

    public void onPause() { log("onPause"); }

    public void onDestroy() { log("onDestroy"); }

    public void onBackPressed() { log("onBackPressed"); }

    public void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged"); }

    public void onLowMemory() { log("onLowMemory"); }

    public void onNewIntent(Intent intent) { log("onNewIntent"); }

    public void onRestart() { log("onRestart"); }

    public void onStart() { log("onStart"); }

    public void onStop() { log("onStop"); }

    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }

    public void onRestoreInstanceState(Bundle savedInstanceState) { log("onRestoreInstanceState"); }
}
