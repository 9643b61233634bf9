/*
 * Opens the URL from the LaunchUrl extra in a Custom Tab and hands control to MainActivity when
 * the user returns. consumedIntent is saved across recreation so the launching intent's URL opens
 * only once. Each onCreate rebuilds a static PendingIntent aimed at this activity with the action
 * CLOSE_CUSTOM_TAB_ACTIVITY. Delivering that intent makes onNewIntent finish the activity, and
 * onDestroy cancels it. onResume uses the browser-auth flag in DevicePreferences: a resume with
 * the flag unset sets it, and a resume with it set launches MainActivity and finishes.
 */
package com.landeto.tray.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.DevicePreferences;

public class CustomTabActivity extends AppCompatActivity {
    private final String consumedIntentKey = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";

    private boolean consumedIntent = false;
    public static PendingIntent closeTabIntent;
    protected DevicePreferences deviceManager;

    protected void launchBrowserWithUrl(String uriJson) {
        ZLogger.i("CustomTabActivity", "launchBrowserWithUrl called with url: " + uriJson);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(Uri.parse(uriJson));
        // Setting the data and CATEGORY_BROWSABLE asks for an app that can open web links.
        customTabsIntent.intent.addCategory(Intent.CATEGORY_BROWSABLE);
        customTabsIntent.launchUrl(this, Uri.parse(uriJson));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("CustomTabActivity", "onCreate");
        super.onCreate(savedInstanceState);

        deviceManager = DevicePreferences.getInstance();

        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(consumedIntentKey);
        }

        Intent intent = new Intent(this, CustomTabActivity.class);
        intent.setAction("CLOSE_CUSTOM_TAB_ACTIVITY");
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent.
        // FLAG_IMMUTABLE stops senders from altering the intent, and Android 12 and later require
        // a mutability flag.
        closeTabIntent = PendingIntent.getActivity(
                this,
                100,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // After recreation consumedIntent is restored as true, so the tab is not opened a second
        // time.
        if (getIntent() == null || consumedIntent) return;

        Bundle extras = getIntent().getExtras();
        if (extras == null) return;

        String PkceUrl = extras.getString("LaunchUrl");
        consumedIntent = true;
        launchBrowserWithUrl(PkceUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(consumedIntentKey, consumedIntent);
    }
    @Override
    protected void onDestroy() {
        ZLogger.d("CustomTabActivity", "onDestroy");
        super.onDestroy();
        if (closeTabIntent != null) {
            closeTabIntent.cancel();
            closeTabIntent = null;
        }
    }

    @Override
    protected void onPause() {
        ZLogger.d("CustomTabActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        ZLogger.d("CustomTabActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.e("CustomTabActivity", "onResume called, deviceManager.isBrowserAuthInProgress(): " + deviceManager.isBrowserAuthInProgress());
        // Starting with the flag false, the resume right after onCreate opens the tab sets it to
        // true. When the user comes back from the tab, the activity resumes with the flag true and
        // leaves for MainActivity. The flag is not cleared here.
        if(deviceManager.isBrowserAuthInProgress() == false) {
            deviceManager.setBrowserAuthInProgress(true);
        } else {
            launchMainActivity(null);
        }
    }

    private void launchMainActivity(String redirectUrl){
        ZLogger.d("CustomTabActivity", "calling MainActivity");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Data is attached only for a non-empty URL; the single call here passes null, so
        // MainActivity receives none.
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            intent.setData(Uri.parse(redirectUrl));
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ZLogger.d("CustomTabActivity", "onNewIntent");
        super.onNewIntent(intent);

        // The close action finishes this activity. Any other intent replaces getIntent() and, when
        // it carries LaunchUrl, reopens the tab without checking consumedIntent.
        if (intent.getAction() != null && intent.getAction().equals("CLOSE_CUSTOM_TAB_ACTIVITY")) {
            ZLogger.d("CustomTabActivity", "closing CustomTabActivity");
            finish();
        }
        else {
            setIntent(intent);
            if(intent.getExtras() != null) {
                String pkceUrl = intent.getExtras().getString("LaunchUrl");
                if (pkceUrl != null) {
                    ZLogger.d("CustomTabActivity", "onNewIntent received URL: " + pkceUrl);
                    launchBrowserWithUrl(pkceUrl);
                }
            }
        }
    }
}
