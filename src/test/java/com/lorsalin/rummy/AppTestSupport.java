/*
 * Shared base for the app tests. Each test gets the Robolectric application and cleared AppState
 * values, plus helpers that launch the main activity, wait for its worker pool to drain and read
 * back log lines by tag.
 */
package com.lorsalin.rummy;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import util.ResultCallback;

/**
 * Starts the app as Android does: Robolectric creates LuckyApplication from the manifest, and
 * launch() starts the launcher activity. Script calls and stand-in calls are read from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    Application app;
    ActivityController<LuckyMainActivity> controller;
    LuckyMainActivity activity;

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        // These fields are static and outlive a single test, so leftover values would leak into
        // the next one.
        AppState.installReferrer = null;
        AppState.googleAdId = null;
        LuckyAppInfo.setScriptLaunch(false);
    }

    /**
     * Starts and resumes the launcher activity with these extras, then waits for its pool.
     */
    void launch(Bundle extras) throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs create, start, postCreate, resume and visible, so the launch tasks are
        // already queued on the pool by the time it returns.
        controller = Robolectric.buildActivity(LuckyMainActivity.class, intent).setup();
        activity = controller.get();
        awaitPool();
    }

    static void awaitPool() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppState.executor;
        // Polls every 10 ms until every task handed to the pool has finished. Tasks queued by
        // running tasks raise the total, so they are waited for too.
        while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
            Thread.sleep(10);
        }
    }

    static List<String> logs(String... tags) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (List.of(tags).contains(item.tag)) {
                // With one tag only the message is kept; with several, each line is prefixed by
                // its tag, e.g. "NativeBridge handleActivityResult:7 resultCode:-1".
                messages.add(tags.length == 1 ? item.msg : item.tag + " " + item.msg);
            }
        }
        return messages;
    }

    static List<String> scripts() {
        return logs("CocosJavascriptJavaBridge");
    }

    /**
     * Records what a permission request answered.
     */
    static class Answer implements ResultCallback {
        String result;

        @Override
        public void onSuccess(String value) {
            result = "success";
        }

        @Override
        public void onFail(String value) {
            result = "fail";
        }
    }
}
