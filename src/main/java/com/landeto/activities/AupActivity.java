/*
 * Shows acceptable-use text in a WebView and returns the user to login with their choice. onCreate
 * accepts the text only from the AUP_DATA_KEY extra that carries the intentDataCheck marker
 * appended by openAupScreen. It strips the marker, wraps the text in HTML whose text color follows
 * night mode, and loads it base64-encoded. Accept starts LoginActivity with isAupAccepted set to
 * true and finishes. Decline, like a missing or unmarked extra, calls goToLogin(true, null).
 */
package com.landeto.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import dialogs.ProgressDialogs;

import utils.ViewUtils;

import com.landeto.Logger.ZLogger;

import resources.AppStrings;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutRes;

import java.nio.charset.StandardCharsets;

public class AupActivity extends BaseNavDrawerActivity {

    private WebView webView;
    private Button acceptButton;
    private Button declineButton;
    private String aupLogTag = "AupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(aupLogTag, "onCreate called");
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle, a missing extra, or an extra without the marker all lead back to
        // login. The return keeps the layout from being inflated.
        if ((bundle == null) || (bundle.getString("AUP_DATA_KEY") == null) || (!bundle.getString("AUP_DATA_KEY").contains("intentDataCheck"))) {
            ZLogger.d(aupLogTag, "Calling LoginActivity and clearing session");
            goToLogin(true, null);
            return;
        }
        String data = bundle.getString("AUP_DATA_KEY");
        // Drops the last 15 characters, which is the length of intentDataCheck. For example,
        // "Rules" + "intentDataCheck" is 20 characters, and substring(0, 5) gives "Rules".
        String aupText = data.substring(0, data.length() - 15);

        // navDrawerContainer and the navigation menu used by hideCloudNameEntry are both set up in
        // the base onCreate, so super.onCreate must run before these steps.
        getLayoutInflater().inflate(LayoutRes.activityAup, navDrawerContainer);

        hideCloudNameEntry();
        webView = findViewById(IdRes.aupWebView);
        acceptButton = findViewById(IdRes.aupAcceptButton);
        declineButton = findViewById(IdRes.aupDeclineButton);
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.progressMessage));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZLogger.d(aupLogTag, "AUP Accepted, Calling LoginActivity");
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
                // activities above it are removed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("isAupAccepted", true);
                startActivity(i);
                finish();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZLogger.d(aupLogTag, "AUP Declined, Calling LoginActivity and clearing session");
                goToLogin(true, null);
            }
        });

        webView.setBackgroundColor(getResources().getColor(ColorRes.aupBackground, getTheme()));

        // Apply dark mode theming
        String encodedText;
        // Only the night bits of uiMode are kept. UI_MODE_NIGHT_YES gets white body text, and
        // every other value, including undefined, falls to the default black text.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode)
        {
            default: // Night mode is not active, we're using the light theme
                encodedText = "<html><head><style type=\"text/css\">" +
                        "body{color: #000;}" +
                        "</style></head>" +
                        "<body>" +
                        aupText +
                        "</body></html>";
                // Base64 encoding keeps characters such as # or % in the markup from being read as
                // URL syntax by loadData.
                webView.loadData(Base64.encodeToString(encodedText.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
                break;
            case Configuration.UI_MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                encodedText = "<html><head><style type=\"text/css\">" +
                        "body{color: #fff;}" +
                        "</style></head>" +
                        "<body>" +
                        aupText +
                        "</body></html>";
                webView.loadData(Base64.encodeToString(encodedText.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(aupLogTag, "onDestroy called");
        ViewUtils.releaseView(findViewById(IdRes.aupWebView));
        super.onDestroy();
    }
}
