package com.lorsalin.rummy;

import android.app.Activity;
import android.content.Intent;

/**
 * Image crop tool. No crop is started in this app, so the results that reach it are only logged.
 */
public class LuckyImageCrop {
    private static final LuckyImageCrop instance = new LuckyImageCrop();
    private Activity activity;

    public static LuckyImageCrop getInstance() {
        return instance;
    }

    public void init(Activity cropActivity) {
        activity = cropActivity;
    }

    /**
     * Only the request code is logged; nothing else is done with the answer.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.d("LuckyImageCrop", "onRequestPermissionsResult:" + requestCode);
    }

    /**
     * Likewise only logged; the result data is not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d("LuckyImageCrop", "onActivityResult:" + requestCode);
    }
}
