package com.obdavex.youli.android.api;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The uncaught-exception handler: reports the crash through FYData.doReportCrash, then hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Every FYData.start calls this; once installed, the handler it replaced is kept.
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * The crash id is the MD5 of the stack trace, so the same crash gets the same id.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter details = new StringWriter();
        ex.printStackTrace(new PrintWriter(details));
        String crashDetails = details.toString();
        FYData.getInstance().doReportCrash(FYUtils.md5Encrypt(crashDetails), ex.toString(), crashDetails);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
