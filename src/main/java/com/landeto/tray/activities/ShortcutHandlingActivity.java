/*
 * Handles app shortcut launches. The shortcut id is read from the launch intent's data URI,
 * reported as used, and dispatched to reauthentication, log export or the issue report screen.
 * Reauthentication may first wait on an io scheduler, joining the auth library thread while
 * Application.isLoggedIn is true, and then launchReauth runs on the main thread. Shortcuts for
 * features that the company policy turns off are removed from the launcher, and the activity
 * finishes.
 */
package com.landeto.tray.activities;

import app.resources.StringIds;

import app.tunnel.LogLevel;

import config.ClientConfiguration;

import store.ConfigStore;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.AppShortcutManager;

import dialogs.ProgressDialog;
import schedulers.Schedulers;

import rx.Observable;

public class ShortcutHandlingActivity extends BaseActivity {

    private void reauthenticate() {
        // Unregistered installs just close. The reauth-requested flag is stored before either the
        // wait or the direct launch.
        if (preferences.isRegistered()) {
            ZLogger.d("ShortcutHandlingActivity", "ZPA reauth shortcut clicked");
            preferences.setReauthRequested(true);
            if (Application.isLoggedIn()) {
                // Auth library has not yet been initialized
                ZLogger.d("ShortcutHandlingActivity", "Auth library not yet initialized, waiting...");
                progressDialog = ProgressDialog.create(this, getString(StringIds.authenticate_dialog));
                progressDialog.show();
                subscriptions.add(Observable.fromCallable(() -> {
                            // Joins the auth library thread at most three times and stops early
                            // once isLoggedIn turns false. For example, if it turns false after
                            // the first join, the loop runs once.
                            for (int i = 3; i > 0 && Application.isLoggedIn(); i--) {
                                Application.joinAuthLibThread();
                            }
                            // The value returned here is irrelevant since it's not checked in
                            // onAuthInitialized
                            return true;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.mainThread())
                        .subscribe(this::onAuthInitialized, this::onAuthInitError));
            } else {
                launchReauth();
            }
        } else {
            finish();
        }
    }

    private void handleShortcut(Intent intent) {
        // A launch without data carries no shortcut id and is ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }
        String id = intent.getData().toString();
        ShortcutManagerCompat.reportShortcutUsed(this, id);

        ClientConfiguration configHolder = ConfigStore.getInstance().getConfiguration();
        switch (id) {
            // Both reauthentication ids share one path. Every branch of reauthenticate ends in
            // finish, either directly or through launchReauth or onAuthInitError, so no finish is
            // needed here.
            case "shortcut_id_authenticate_early":
            case "shortcut_id_reauthenticate":
                reauthenticate();
                return;

            case "shortcut_id_export_logs":
                //export logs
                if (preferences.isRegistered() && configHolder != null  && configHolder.clientPolicy != null && configHolder.clientPolicy.companyInfo != null
                        && configHolder.clientPolicy.companyInfo.isSupportabilityDisabled()) {
                    AppShortcutManager.removeExportLogsShortcut(this);
                    finish();
                    return;
                }
                ZLogger.d("ShortcutHandlingActivity", "Exporting Logs...");
                // If current log mode is not VERBOSE, we enable verbose mode.
                if (preferences.getLogMode() != LogLevel.VERBOSE.getLevel()) {
                    ZLogger.d("ShortcutHandlingActivity", "Current log mode is : " + preferences.getLogMode());
                    setLogMode(LogLevel.VERBOSE.getLevel());
                    //Set current verbose log countdown.
                    appConfig.setVerboseLogExportCount(appConfig.getVerboseLogExportCount() + 1); //set current count of verbose log mode.
                    startLogExport();
                } else {
                    ZLogger.d("ShortcutHandlingActivity", "Current log mode is already Verbose");
                    startLogExport();
                }
                return;

            case "shortcut_id_report_issue":
                // Unregistered launches skip the report screen but still finish. If policy
                // disables support, the shortcut is removed first.
                if (preferences.isRegistered()) {
                    if (configHolder != null && configHolder.clientPolicy != null && configHolder.clientPolicy.companyInfo != null
                            && !configHolder.clientPolicy.companyInfo.isSupportEnabled()) {
                        AppShortcutManager.removeReportIssueShortcut(this);
                        finish();
                        return;
                    }
                    ZLogger.d("ShortcutHandlingActivity", "chosen Report Issue, starting ReportIssueActivity");
                    Intent i = new Intent(this, ReportIssueActivity.class);
                    startActivity(i);
                }
                finish();
                break;
        }
    }

    /**
     * The Boolean from the wait is ignored; reaching this point only means the wait completed.
     */
    private void onAuthInitialized(Boolean result) {
        dismissProgressDialog();
        launchReauth();
    }

    private void onAuthInitError(Throwable error) {
        ZLogger.e("ShortcutHandlingActivity",
                "Error waiting for auth lib initialization: " + error.getLocalizedMessage());
        dismissProgressDialog();
        finish();
    }

    /**
     * Without a configuration or oneIdDataObject the ReauthActivity branch is taken. Both branches finish this activity
     * after starting their flow.
     */
    private void launchReauth() {
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        if (config != null && config.oneIdDataObject != null && config.oneIdDataObject.isOneIdEnabled()) {
            OneIdManager.getInstance().registerWithZpa(this);
            progressDialog = ProgressDialog.create(this, getString(StringIds.reauth_dialog));
            progressDialog.show();
        } else {
            ZLogger.d("ShortcutHandlingActivity", "calling Reauth Activity");
            updatePkceChallenge();
            Intent reAuthintent = new Intent(this, ReauthActivity.class);
            startActivity(reAuthintent);
        }
        finish();
    }

    @Override
    protected void onAccountPickerResult(ActivityResult result) {
        // Read before super runs, so the check uses the code that was pending when this result
        // arrived. The activity closes only when that code was 11.
        int reqCode = pendingRequestCode;
        super.onAccountPickerResult(result);
        if (reqCode == 11) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleShortcut(getIntent());
    }
}
