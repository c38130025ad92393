/*
 * Uncaught-exception handler that logs the crash, appends its stack trace to crash.log, then
 * passes the crash on to whichever handler was the default when this one was built.
 */
package com.pelmetor.manager;

import android.content.Context;
import android.util.Log;

import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.log in the cache folder, then lets the platform's handler
 * end the process.
 */
public class ExceptionManager implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefault;

    /** The context is that of the app, whose cache folder gets the log. */
    public ExceptionManager(Context context) {
        // Read at construction, so this must be built before it is installed as the default; if
        // built after, it would hand every crash back to itself.
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ExceptionManager", "uncaught in " + thread.getName(), ex);
        try {
            // Opened in append mode, so the log keeps earlier crashes.
            PrintWriter out = new PrintWriter(new FileWriter(new File(PelmeTorFileUtil.getCacheFile(), "crash.log"), true));
            ex.printStackTrace(out);
            out.close();
        } catch (IOException e) {
            // nothing more can be done
        }
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        }
    }
}
