package app.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.landeto.common.Logger.ZLogger;

import landeto.com.landeto.BuildConfig;

/**
 * The app-integrity check that BaseActivity runs before any screen: the running package must carry
 * this product's own application id (a repackaged or cloned copy does not), and must not be a
 * debuggable build.
 */
public final class CfcChecker {

    private CfcChecker() {
    }

    public static boolean isValid(Context context) {
        if (!BuildConfig.APPLICATION_ID.equals(context.getPackageName())) {
            ZLogger.e("CfcChecker", "Package " + context.getPackageName() + " is not " + BuildConfig.APPLICATION_ID);
            return false;
        }
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            ZLogger.e("CfcChecker", "Package is debuggable");
        }
        return !debuggable;
    }
}
