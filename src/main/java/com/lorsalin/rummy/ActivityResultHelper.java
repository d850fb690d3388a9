package com.lorsalin.rummy;

import android.content.Intent;

/**
 * Results of requests that this app never makes: logged only.
 */
public class ActivityResultHelper {
    /**
     * Only the request code is logged; the permissions and results arrays are never read.
     */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.d("ActivityResultHelper", "handlePermissionResult:" + requestCode);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d("ActivityResultHelper", "handleActivityResult:" + requestCode);
    }
}
