package app.diagnostics;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;

/**
 * Toasts through the application context, callable from any thread: the toast is posted to the
 * main looper. Each message is also logged under the caller's tag.
 */
public final class Toaster {

    private Toaster() {
    }

    /**
     * A notice the user must not miss (refusals, failures), shown for the long duration.
     */
    public static void show(String tag, String message) {
        post(tag, message, Toast.LENGTH_LONG);
    }

    public static void showLong(String tag, String message) {
        post(tag, message, Toast.LENGTH_LONG);
    }

    public static void showShort(String tag, String message) {
        post(tag, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String tag, String message) {
        showLong(tag, message);
    }

    public static void showToast(String tag, String message) {
        showShort(tag, message);
    }

    private static void post(String tag, String message, int duration) {
        ZLogger.d(tag, "Toast: " + message);
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(Application.getAppContext(), message, duration).show());
    }
}
