/*
 * A mostly native static logging API. The class initializer loads the native library. The native
 * methods take a log directory and file name, a size limit, and tag/message pairs at five levels.
 * The Java helpers only build message text and hand it to i, d or e.
 */
package com.landeto.Logger;

import enums.LogLevel;

public class ZLogger {

    static {
        // This runs when the class initializes, so the library is in place before any native
        // method here can be called. If loading fails, class initialization fails with it.
        System.loadLibrary("loglibrary");
    }


    public static native void init(String logDirPath, String logFileName);

    public static native boolean isOpen();

    public static native void destroy();

    public static native void i(String tag, String message);

    public static native void d(String tag, String message);

    public static native void v(String tag, String message);

    public static native void w(String tag, String message);

    public static native void e(String tag, String message);

    public static native void setMaxLogSize(long maxSize);

    public static void logWithLevel(final String tag, String message, LogLevel logLevel) {
    }

    public static void logToast(String tag, String message) {
        i(tag, "Toast message displayed : " + message);
    }

    public static void logDebugWithStack(String tag, String msg, Throwable throwable) {
        d(tag, ":" + msg + android.util.Log.getStackTraceString(throwable));
    }

    public static void logErrorWithStack(String tag, String msg, Throwable throwable) {
        e(tag, ": " + msg + " : " + android.util.Log.getStackTraceString(throwable));
    }

    public static native void printLengthyLog(String tag, int maxLimit);
}
