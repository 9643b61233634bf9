package errors;

import android.util.Log;

/**
 * Formats a Throwable's stack trace for log text. The callers name the same job by several
 * method names; each one returns the full stack trace string.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String format(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String formatException(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String formatStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String toStackTraceString(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String toLogString(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
