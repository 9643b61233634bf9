/*
 * Wraps a native logging library loaded when the class first initializes. The tag/message level
 * calls, setup, size limit and open check go straight to native code. The Java helpers only build
 * message strings, such as a stack trace or a toast note, and pass them to the native info, error
 * or debug call.
 */
package com.landeto.common.Logger;

import app.tunnel.LogLevel;

import android.util.Log;

public class ZLogger
{
    /**
     * The shared C++ runtime is loaded before the app's native library. If either cannot be found,
     * class initialization fails with UnsatisfiedLinkError.
     */
    static
        {
            System.loadLibrary("c++_shared");
            System.loadLibrary("zccnative");
        }

    public static void logDebugWithTrace(String sTag, String message, Throwable t)
    {
        // A ":" goes before the message, and the trace follows with no separator.
        // Log.getStackTraceString returns an empty string for a null throwable, so only ":message"
        // is logged.
        d(sTag, ":" + message + Log.getStackTraceString(t));
    }

    public static native void i(String tag, String message);
    public static native void e(String tag, String message);
    public static native void w(String tag, String message);
    public static native void d(String tag, String message);
    public static native void v(String tag, String message);
    public static native void init(String LogFileName, String LogFolderName);
    public static native void printLengthyLog(String tag, int limit);
    public static native void printLengthyLogInfo(String tag, int limit);
    public static native void setMaxLogSize(long LogFileSizeInMb);
    public static native boolean isOpen();

    public static void logToast(String sTag, String message)
    {
        i(sTag, "Toast message displayed : " + message);
    }

    public static void logErrorWithTrace(String sTag, String message, Throwable t)
    {
        // Uses ": " and " : " as separators, unlike the debug variant.
        e(sTag, ": " + message + " : " + Log.getStackTraceString(t));
    }

    public static void logWithCallback(String sTag, String message, LogLevel level)
    {
    }
}
