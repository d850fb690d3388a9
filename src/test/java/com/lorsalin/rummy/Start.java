package com.lorsalin.rummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would (run with mvn test -Dtest=Start): the Application from the
 * manifest, then the launcher activity, resumed; lets the pool and the 2 s delay run, prints the
 * app's log and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry, so this follows any change
        // there.
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launch).setup();
        // After shutdown the pool takes no new tasks; awaiting lets the queued ones finish before
        // the looper runs.
        AppState.executor.shutdown();
        AppState.executor.awaitTermination(10, TimeUnit.SECONDS);
        // Moves the main looper's clock on 2 s, so posts delayed up to that long run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type is the Log priority from 2 (VERBOSE) to 7 (ASSERT), used as an index;
            // Log.w, priority 5, prints as "W/tag: msg".
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
        }
    }
}
