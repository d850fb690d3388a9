/*
 * Checks what the application does as the process starts. It publishes itself to AppState, runs
 * MultiDex, and installs a default uncaught-exception handler. That handler drops the
 * window-manager error that Dialog.dismiss can throw and passes other errors to the handler it
 * replaced.
 */
package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppStartTest extends AppTestSupport {

    @Test
    public void appStartPublishesTheAppAndInstallsTheCrashHandler() {
        assertSame(app, AppState.application);
        assertTrue(logs("MultiDex").contains("Installing application"));
        // The handler's class is nested inside LuckyApplication, which is how this assertion tells
        // it apart from the platform's handler.
        assertEquals(LuckyApplication.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void crashHandlerSwallowsDialogDismissAloneOrAsCauseKeepsTheThreadLoopingAndHandsOnTheRest() throws Exception {
        // The default handler is process-wide, so the finally block restores it for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            // A fresh onCreate installs a new handler that wraps the recording one set just above.
            new LuckyApplication().onCreate();
            StackTraceElement[] dismiss = {new StackTraceElement("android.app.Dialog", "dismiss", "Dialog.java", 1)};
            IllegalArgumentException notAttached = new IllegalArgumentException("View not attached to window manager");
            notAttached.setStackTrace(dismiss);
            IllegalArgumentException other = new IllegalArgumentException("other");
            // Both errors carry the same dismiss frame, so only the message decides which one is
            // dropped.
            other.setStackTrace(dismiss);

            // Thrown from a message, as the main thread throws it, so the handler runs on the dying
            // thread; Robolectric is told not to mark that looper dead.
            ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
            HandlerThread looping = new HandlerThread("looping");
            looping.start();
            Handler handler = new Handler(looping.getLooper());
            CountDownLatch stillLooping = new CountDownLatch(1);
            handler.post(() -> { throw notAttached; });
            handler.post(() -> { throw new RuntimeException(notAttached); });
            // This task runs only if the thread kept looping after the first two errors.
            handler.post(stillLooping::countDown);
            handler.post(() -> { throw other; });
            assertTrue(stillLooping.await(5, TimeUnit.SECONDS));
            // The last error ends the thread, so join waits for the handler to finish with it.
            looping.join(5000);

            assertEquals(List.of(other), handedOn);
            assertEquals(2, logs("LuckyApplication").stream().filter(m -> m.startsWith("handleDialogDismissException")).count());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        }
    }
}
