/*
 * Installed as the process-wide default handler, it logs each uncaught exception at error level
 * under the CrashHandler tag, then passes it on to whichever handler was the default before.
 */
package com.hg.fruitstar.ws;

import android.content.Context;
import android.util.Log;

/**
 * 记录未捕获的异常，再交给原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void setDefaultUncaughtExceptionHandler(Context context) {
        // Reads the current default before replacing it, so the chain keeps earlier handlers; a
        // second call wraps the first CrashHandler and the crash is logged twice.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);

        // With no earlier handler the exception is only logged.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
