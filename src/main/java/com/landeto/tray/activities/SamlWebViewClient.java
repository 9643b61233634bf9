/*
 * Drives the WebView that shows the identity-provider login page for IDPAuthActivity. After each
 * full page load it may inject an email-autofill script, once per distinct URL. It asks the user
 * for HTTP auth credentials in a dialog and cancels the load on any SSL error. It also watches
 * navigation for the OneID and SAML redirect URLs, handing each back to the activity through its
 * static forwarders, chosen by the auth scope fixed at construction.
 */
package com.landeto.tray.activities;

import config.ClientConfiguration;

import app.resources.StringIds;

import store.ConfigStore;

import app.codes.TrafficScope;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Ascii;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.modelobjects.OneIdDataObject;

import org.apache.commons.codec.digest.DigestUtils;

class SamlWebViewClient extends CertWebViewClient {
    final IDPAuthActivity host;
    final TrafficScope authScope;
    final WebView webView;

    /**
     * IDPAuthActivity passes itself as both host and hostClient. The base class receives only
     * hostClient.
     */
    SamlWebViewClient(IDPAuthActivity host, Activity hostClient, TrafficScope authScope, WebView webView) {
        super(hostClient);
        this.host = host;
        this.authScope = authScope;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.setProgressVisible(false);
        ZLogger.d("IDPAuthActivity", "onPageFinished: " + url + ", progress: " + view.getProgress());

        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        // Progress 100 filters out partial loads. A missing configuration skips autofill entirely.
        if (view.getProgress() == 100 && config != null) {
            AupInfoObject aupInfoObject = config.aupData;
            // Autofill needs the AUP autofill flag and a non-empty stored username.
            if (aupInfoObject != null && aupInfoObject.autofillIDPUsername
                    && !host.appPreferences.getUserObject().getUsername().isEmpty()) {
                // The fragment is dropped first, so URLs that differ only after '#' share one key:
                // the SHA-256 of the lower-cased URL.
                String modifiedUrl = DigestUtils.sha256Hex(Ascii.toLowerCase(url.split("#")[0]));
                // A set that already holds this hash returns false, so the script runs once per
                // URL for each activity instance. The JavaScript result is ignored.
                if (IDPAuthActivity.getAutofillUrls(host).add(modifiedUrl)) {
                    String jsCode = host.getEmailAutofillScript();
                    ZLogger.d(IDPAuthActivity.class.getSimpleName(), "Inject js.");
                    webView.evaluateJavascript(jsCode, value -> {
                    });
                }
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        final EditText usernameEditText = new EditText(this.host);
        usernameEditText.setHint(StringIds.username);
        usernameEditText.setSingleLine(true);

        final EditText passwordEditText = new EditText(this.host);
        passwordEditText.setHint(StringIds.password);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout linearLayout = new LinearLayout(this.host);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(usernameEditText);
        linearLayout.addView(passwordEditText);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.host)
                .setTitle(StringIds.authentication_required)
                .setView(linearLayout)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    ZLogger.d(IDPAuthActivity.class.getSimpleName(), "Accepted Authentication Required AlertDialog...");
                    dialog.dismiss();
                    handler.proceed(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    ZLogger.d(IDPAuthActivity.class.getSimpleName(), "Dismissing Authentication Required AlertDialog...");
                    dialog.dismiss();
                    handler.cancel();
                    view.stopLoading();
                });

        if (view != null) {
            ZLogger.d(IDPAuthActivity.class.getSimpleName(), "Showing Dialog for Authentication Required");
            alertDialog.show();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        ZLogger.e("IDPAuthActivity", " onReceivedSslError");
        // Every SSL error cancels the load, with no case allowed to proceed. The user then sees an
        // error dialog with code 0.
        handler.cancel();
        host.showErrorDialogSafe(0, host.getString(StringIds.ssl_error));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String requestUrl = request.getUrl().toString();
        ZLogger.d("IDPAuthActivity",
                "shouldOverrideUrlLoading called for url : " + requestUrl);

        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        OneIdDataObject oneIdDataObject = config != null ? config.oneIdDataObject : null;
        // A OneID redirect is checked first. It sends the full URL to LoginActivity, and the
        // forwarder also finishes the host.
        if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled() && requestUrl.startsWith(oneIdDataObject.getRedirectUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("one_id_saml_done", requestUrl);
            bundle.putBoolean("isReauth", false);
            IDPAuthActivity.forwardToLoginActivity(host, bundle);
            return true;
        }

        // Any URL not containing the host's redirect URL is handed to the base class's handleUrl,
        // which decides whether the WebView loads it.
        if (!requestUrl.contains(host.getRedirectUrl())) {
            ZLogger.d("IDPAuthActivity", "URl doesn't contain RedirectUrl, trying on PlayStore");
            return handleUrl(webView, requestUrl);
        }
        // PROXY scope sends the URL as a SAML redirect. ZPA scope sends it with the PKCE code
        // verifier and the user email. Any other scope, such as UNKNOWN, forwards nothing, yet
        // still returns true so the WebView does not load the redirect.
        switch (authScope) {
            case PROXY:
                IDPAuthActivity.forwardSamlRequest(host, requestUrl);
                break;
            case ZPA:
                IDPAuthActivity.forwardZpaRequest(host, requestUrl, host.appConfig.getPkceCodeVerifier(), host.appPreferences.getUserObject().getEmail());
                break;
        }
        return true;
    }
}
