package app.diagnostics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;

/**
 * WebView housekeeping, and the system screens that install or enable the system WebView.
 */
public final class ViewCleaner {

    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";

    private ViewCleaner() {
    }

    /**
     * Stops and clears the WebView, detaches it from its parent and destroys it. Null is ignored.
     */
    public static void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    public static void clean(WebView webView) {
        releaseWebView(webView);
    }

    /**
     * For a view looked up by id: only a WebView is released.
     */
    public static void release(View view) {
        if (view instanceof WebView) {
            releaseWebView((WebView) view);
        }
    }

    public static void launchInstallWebViewIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBVIEW_PACKAGE));
        if (!start(intent)) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + WEBVIEW_PACKAGE)));
        }
    }

    /**
     * Opens the system WebView's app settings, where a disabled WebView is enabled again.
     */
    public static void launchEnableWebViewIntent() {
        start(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", WEBVIEW_PACKAGE, null)));
    }

    private static boolean start(Intent intent) {
        Context context = Application.getAppContext();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ZLogger.e("ViewCleaner", "No activity for " + intent.getData());
            return false;
        }
    }
}
