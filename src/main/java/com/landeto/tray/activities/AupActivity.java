/*
 * Shows policy text from the intent extra AUP_DATA_KEY in a WebView and routes the user on accept
 * or decline. onCreate checks the extras and strips a trailing 15-character marker. It then wraps
 * the text in an HTML page whose text color follows night mode and loads it base64-encoded. Accept
 * stores the current time through AppPreferences and opens MainActivity for a reminder
 * (AUP_REMINDER true) or LoginActivity otherwise. Decline, or missing or unmarked data, calls
 * launchLoginActivity(true, null), and onDestroy releases the progress dialog and the WebView.
 */
package com.landeto.tray.activities;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.diagnostics.ViewCleaner;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.AppPreferences;

import dialogs.ProgressDialog;

import java.nio.charset.StandardCharsets;

public class AupActivity extends BaseNavDrawerActivity {
    private final String logTag = "AupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(logTag, "onCreate called");
        super.onCreate(savedInstanceState);

        // Each of the three early exits below returns before the layout is inflated, so none of
        // the views used later exist on those paths.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ZLogger.d(logTag, "extras are null, Calling LoginActivity and clearing session");
            launchLoginActivity(true, null);
            return;
        }

        String aUPData = extras.getString("AUP_DATA_KEY");
        final boolean isAupReminder = extras.getBoolean("AUP_REMINDER");

        if (aUPData == null) {
            ZLogger.d(logTag, "aupdata is null, Calling LoginActivity and clearing session");
            launchLoginActivity(true, null);
            return;
        }

        if (!aUPData.contains("intentDataCheck")) {
            ZLogger.d(logTag, "Calling LoginActivity and clearing session");
            launchLoginActivity(true, null);
            return;
        }

        int startIndex = 0;
        // Drops the last 15 characters, the length of "intentDataCheck". For example,
        // "<p>Hi</p>intentDataCheck" (24 characters) becomes "<p>Hi</p>". The contains check above
        // guarantees at least 15 characters, so endIndex is never negative, but it only proves the
        // marker occurs somewhere; the trim treats it as the suffix.
        int endIndex = aUPData.length() - 15;
        aUPData = aUPData.substring(startIndex, endIndex);

        getLayoutInflater().inflate(LayoutIds.activityAup, this.contentLayout);

        hideCloudNameItem();

        WebView aupWebView = findViewById(ViewIds.aupWebView);
        Button aupAcceptButton = findViewById(ViewIds.aupAcceptButton);
        Button aupDeclineButton = findViewById(ViewIds.aupDeclineButton);

        // A reminder only allows acceptance: accept gets the reminder label and decline is hidden.
        // Only the first-time flow creates the progress dialog, which onDestroy releases.
        if (isAupReminder) {
            aupAcceptButton.setText(StringIds.aupReminderAccept);
            aupDeclineButton.setVisibility(View.GONE);
        } else {
            progressDialog = ProgressDialog.create(this, this.getString(StringIds.pleaseWait));
        }

        aupAcceptButton.setOnClickListener(v -> onAcceptClicked(isAupReminder, v));

        aupDeclineButton.setOnClickListener(v -> onDeclineClicked(v));

        aupWebView.setBackgroundColor(getResources().getColor(ColorIds.aupBackground, getTheme()));

        // White text in night mode, black otherwise, so the text stays readable on the
        // aupBackground color set above.
        aUPData = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ? "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + aUPData + "</body></html>"
                : "<html><head><style type=\"text/css\">body{color: #000;}</style></head><body>" + aUPData + "</body></html>";

        // With the "base64" encoding, loadData does not treat characters such as '#' or '%' in the
        // HTML as URL syntax, so the policy text reaches the page unchanged.
        aupWebView.loadData(Base64.encodeToString(aUPData.getBytes(
                StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
    }

    private void onDeclineClicked(View v) {
        ZLogger.d(logTag, "AUP Declined, Calling LoginActivity and clearing session");
        launchLoginActivity(true, null);
    }

    /**
     * The acceptance time is recorded before leaving. The target is started with CLEAR_TOP and
     * isAupAccepted=true, and this screen finishes so Back does not return to it.
     */
    private void onAcceptClicked(boolean isAupReminder, View v) {
        ZLogger.d(logTag, "AUP Accepted");
        AppPreferences.getInstance().setLastAupTime(System.currentTimeMillis());
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        if(isAupReminder){
            i = new Intent(getApplicationContext(), MainActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isAupAccepted" , true);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(logTag, "onDestroy called");
        // A showing dialog is dismissed, otherwise cancelled; on the reminder path progressDialog
        // may be null here.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            else progressDialog.cancel();
        }
        WebView aupWebView = findViewById(ViewIds.aupWebView);

        ViewCleaner.clean(aupWebView);
        super.onDestroy();
    }
}
