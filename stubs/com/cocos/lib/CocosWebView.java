// Stand-in for the Cocos engine's web view: no web view is open here, so results are only logged.
package com.cocos.lib;

import android.content.Intent;
import android.util.Log;

public class CocosWebView {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("CocosWebView", "onRequestPermissionsResult:" + requestCode);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CocosWebView", "onActivityResult:" + requestCode);
    }
}
