/*
 * Each field is null until some code assigns it. setLaunchIntent is the only setter; all the other
 * fields are assigned directly by the code that fills them.
 */
package com.lorsalin.rummy;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Process-wide holder that the application and the main activity publish to.
 */
public class AppState {
    public static Application application;
    public static LuckyMainActivity activity;
    public static ExecutorService executor;
    public static String installReferrer;
    public static String googleAdId;
    public static String appChannel;
    public static Intent launchIntent;

    public static void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }
}
