package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppStartTest extends AppTestSupport {

    @Test
    public void appStartPublishesTheAppAndInstallsTheCrashHandler() {
        assertSame(app, AppState.application);
        assertTrue(logs("MultiDex").contains("Installing application"));
        assertEquals(LuckyApplication.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void crashHandlerSwallowsDialogDismissAloneOrAsCauseAndHandsOnTheRest() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            new LuckyApplication().onCreate();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            StackTraceElement[] dismiss = {new StackTraceElement("android.app.Dialog", "dismiss", "Dialog.java", 1)};
            IllegalArgumentException notAttached = new IllegalArgumentException("View not attached to window manager");
            notAttached.setStackTrace(dismiss);
            IllegalArgumentException other = new IllegalArgumentException("other");
            other.setStackTrace(dismiss);

            handler.uncaughtException(Thread.currentThread(), notAttached);
            handler.uncaughtException(Thread.currentThread(), new RuntimeException(notAttached));
            handler.uncaughtException(Thread.currentThread(), other);

            assertEquals(List.of(other), handedOn);
            assertEquals(2, logs("LuckyApplication").stream().filter(m -> m.startsWith("handleDialogDismissException")).count());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
