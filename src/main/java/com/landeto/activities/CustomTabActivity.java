/*
 * Opens the URL from the LaunchUrl extra in a Custom Tab and manages the screen behind it.
 * onCreate also builds a static PendingIntent that restarts this activity with the
 * CLOSE_CUSTOM_TAB_ACTIVITY action. onNewIntent answers that action by finishing, and onDestroy
 * cancels and clears the pending intent. The browser-auth-in-progress flag in DeviceManager tells
 * onResume whether this is the first resume or a return from the tab.
 */
package com.landeto.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.landeto.Logger.ZLogger;

import managers.DeviceManager;

public class CustomTabActivity extends AppCompatActivity {

    /**
     * Public and static, so it can be read without an instance. It is non-null only between
     * onCreate and onDestroy.
     */
    public static PendingIntent closeTabPendingIntent;

    protected DeviceManager deviceManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("CustomTabActivity", "onCreate");
        super.onCreate(savedInstanceState);
        deviceManager = DeviceManager.getInstance();
        Intent closeTabLauncherIntent = new Intent(this, CustomTabActivity.class);
        closeTabLauncherIntent.setAction("CLOSE_CUSTOM_TAB_ACTIVITY");
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one pending intent across launches.
        // FLAG_IMMUTABLE keeps its intent from being altered by whoever fires it.
        closeTabPendingIntent = PendingIntent.getActivity(
                this, 100, closeTabLauncherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                launchBrowserWithUrl(bundle.getString("LaunchUrl"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("CustomTabActivity", "onDestroy");
        super.onDestroy();
        if (closeTabPendingIntent!=null) {
            closeTabPendingIntent.cancel();
            closeTabPendingIntent = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ZLogger.d("CustomTabActivity", "onNewIntent");
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals("CLOSE_CUSTOM_TAB_ACTIVITY")) {
            ZLogger.d("CustomTabActivity", "closing CustomTabActivity");
            finish();
        }
    }

    @Override
    protected void onPause() {
        ZLogger.d("CustomTabActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.e("CustomTabActivity", "onResume called, deviceManager.isBrowserAuthInProgress(): " + deviceManager.isBrowserAuthInProgress());
        // Example: after onCreate launches the tab, the first onResume finds the flag false and
        // sets it. When the user comes back from the tab, onResume finds it true, opens
        // MainActivity and finishes this screen.
        if (!deviceManager.isBrowserAuthInProgress()) {
            deviceManager.setBrowserAuthInProgress(true);
        } else {
            openMainActivityWithUrl(null);
        }
    }

    @Override
    protected void onStop() {
        ZLogger.d("CustomTabActivity", "onStop");
        super.onStop();
    }

    protected void launchBrowserWithUrl(String launchUrl ) {
        ZLogger.i("CustomTabActivity", "launchBrowserWithUrl called with url: " + launchUrl);
        CustomTabsIntent customTabsIntent =  new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(Uri.parse(launchUrl));
        customTabsIntent.intent.addCategory(Intent.CATEGORY_BROWSABLE);
        customTabsIntent.launchUrl(this, Uri.parse(launchUrl));
    }

    private void openMainActivityWithUrl(String launchUrl) {
        ZLogger.d("CustomTabActivity", "calling MainActivity");
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Data is attached only for a non-empty URL. The call in onResume passes null, so
        // MainActivity receives none.
        if (launchUrl != null  && !launchUrl.isEmpty()) {
            i.setData(Uri.parse(launchUrl));
        }
        startActivity(i);
        finish();
    }
}
