/*
 * Sets up process-wide state when the app process starts, and installs a default handler for
 * uncaught exceptions. onCreate stores the Application in AppState, installs MultiDex, and
 * registers a callback that writes the install referrer into AppState when the lookup reports. The
 * crash handler searches the throwable and its cause chain for a Dialog dismiss on a window that
 * is no longer attached. For such a crash it logs and restarts the crashed thread's message loop.
 * Any other throwable goes to the handler that was the default before, or ends the process with
 * status 1 when there was none.
 */
package com.lorsalin.rummy;

import android.app.Application;
import android.os.Looper;

import androidx.multidex.MultiDex;

import util.ResultCallback;

public class LuckyApplication extends Application {
    /**
     * Handler that was the process default before initExceptionHandler replaced it; kept so that
     * crashes unrelated to dialogs still get the platform's normal behaviour.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            AppState.application = this;
            MultiDex.install(this);
            // The referrer lookup that the activity starts reports to this callback.
            InstallReferrerHelper.getInstance().setCallback(new ResultCallback() {

                @Override
                public void onSuccess(String referrer) {
                    AppState.installReferrer = referrer;
                }

                @Override
                public void onFail(String result) {

                }
            });
        }catch (Exception exception){
            exception.printStackTrace();
        }

        // 初始化异常处理
        initExceptionHandler();

    }

    /**
     * The previous default must be read before the new handler is set; reading it afterwards would
     * capture this handler itself.
     */
    private void initExceptionHandler() {
        AppLog.d("LuckyApplication", "initExceptionHandler");
        // 获取系统默认异常处理器
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 设置自定义异常处理器
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // 检查是否是Dialog相关异常
                    if (isDialogDismissException(ex)) {
                        handleDialogDismissException(ex);
                        // The exception ended this thread's message loop (on the main thread, the
                        // app's UI); run it again, and hand on whatever ends it next.
                        if (Looper.myLooper() != null) {
                            try {
                                Looper.loop();
                            } catch (Throwable next) {
                                // A later crash in the restarted loop re-enters this same handler,
                                // so another dialog crash restarts the loop again and anything
                                // else goes to the previous default handler.
                                uncaughtException(thread, next);
                            }
                        }
                    } else {
                        // 其他异常交给系统默认处理
                        handleOtherExceptions(thread, ex);
                    }
                }catch (Exception exception){
                    // If handling fails, the original throwable ex, not the failure raised while
                    // handling it, is passed on.
                    AppLog.e("LuckyApplication", "initExceptionHandler error");
                    if (defaultExceptionHandler != null) {
                        defaultExceptionHandler.uncaughtException(thread, ex);
                    } else {
                        System.exit(1);
                    }
                }
            }
        });
    }

    /**
     * Matches an IllegalArgumentException whose message contains "not attached to window manager"
     * and whose stack has a frame in a class whose name contains android.app.Dialog, in method
     * dismiss or dismissDialog; the message text alone is not enough.
     */
    private boolean isDialogDismissException(Throwable ex) {
        if (ex instanceof IllegalArgumentException) {
            String message = ex.getMessage();
            if (message != null && message.contains("not attached to window manager")) {
                StackTraceElement[] stackTrace = ex.getStackTrace();
                for (StackTraceElement element : stackTrace) {
                    if (element.getClassName().contains("android.app.Dialog") &&
                            (element.getMethodName().equals("dismiss") || element.getMethodName().equals("dismissDialog"))) {
                        return true;
                    }
                }
            }
        }
        // 递归检查子异常
        Throwable cause = ex.getCause();
        // Walks the cause chain, so a matching exception wrapped inside, for example, a
        // RuntimeException is still recognised.
        return cause != null && isDialogDismissException(cause);
    }

    /**
     * Logging only: the caller restarts the crashed thread's message loop, so the process keeps
     * running after this.
     */
    private void handleDialogDismissException(Throwable ex) {
        // 这里处理Dialog dismiss异常
        AppLog.e("LuckyApplication", "handleDialogDismissException: " + ex.getMessage());
    }

    /**
     * Shared with nothing else in this class; reached only for throwables that
     * isDialogDismissException rejects.
     */
    private void handleOtherExceptions(Thread thread, Throwable ex) {
        // 其他异常交给系统默认处理
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        } else {
            AppLog.e("LuckyApplication", "handleOtherExceptions error:");
            System.exit(1);
        }
    }

}
