/*
 * Reauthenticates the user for the ZPA service and returns to MainActivity. A deep link that
 * starts with the token prefix is sent directly to zpaUrlRedirect. Without a link, a PKCE auth URL
 * is opened in a custom browser tab or in an embedded WebView, which catches the redirect URL and
 * sends it the same way. handleZpaRedirectResult then registers the device, reports success or
 * shows an error dialog by code. Shared state lives in Application's retry count, appConfig's
 * browser-auth flags and appPreferences' reauth and register flags.
 */
package com.landeto.tray.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.diagnostics.ViewCleaner;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.common.modelobjects.ZpnObject;

import landeto.com.landeto.R;

import java.util.Date;

import requests.AppUploadRequest;

import app.tunnel.NotificationType;
import app.tunnel.ServiceType;
import app.codes.TrafficScope;

import app.tunnel.Severity;

import callbacks.ResponseCallback;

import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.common.modelobjects.NotificationInfoObject;

import dialogs.ProgressDialog;

import store.ConfigStore;

/**
 * The view, dialog and navigation helpers called here, such as showErrorDialogSafe,
 * setProgressVisible and launchCustomTab, come from BaseNavDrawerActivity.
 */
public class ReauthActivity extends BaseNavDrawerActivity {

    /**
     * Checks whether the given date lies within the validity period of the specified SslCertificate.
     * A bound that is not set is not checked.
     */
    private boolean isCertificateValidOn(SslCertificate sslCert, Date date) {
        // A notBefore date later than the given date fails the check, so a certificate not yet
        // valid returns false.
        if (sslCert.getValidNotBeforeDate() != null && sslCert.getValidNotBeforeDate().compareTo(date) > 0) {
            return false;
        }
        // The notAfter check uses >= 0, so a certificate whose notAfter equals the date still
        // counts as valid.
        return sslCert.getValidNotAfterDate() == null || sslCert.getValidNotAfterDate().compareTo(date) >= 0;
    }

    /**
     * The progress indicator is hidden first, so every outcome below, including codes that show
     * nothing, leaves it hidden.
     */
    private void handleZpaRedirectResult(ServerResponseObject result) {
        setProgressVisible(false);
        if (result.isSuccess()) {
            // A successful redirect resets the retry counter, so a later 3049 error may again
            // start one browser-auth retry.
            Application.setZpnRetries(0);

            final ZpnObject zpnObject = ConfigStore.getInstance().getAppInfo().zpnObject;
            // The device is registered again when the stored signed certificate is missing or
            // empty, or when a re-register was flagged. Otherwise the session only needs the
            // reauth-success steps.
            if (zpnObject.getZpnSignedCert() == null || zpnObject.getZpnSignedCert().isEmpty() || appPreferences.isZpaRegisterRequired()) {
                ZLogger.i("ReauthActivity", "ZPA re-registration");
                registerDevice(TrafficScope.ZPA);
            } else {
                ZLogger.i("ReauthActivity", "ZPA Reauthentication");
                onReauthSuccess();
            }
        } else {
            ZLogger.d("ReauthActivity", "zpaUrlRedirect failed with errorCode: " + result.getErrorCode());
            final int errorCode = result.getErrorCode();
            switch (errorCode) {
                case 9999:
                    showErrorDialogSafe(9999, result.getErrorMessage());
                    break;

                case 40001:
                    showErrorDialogSafe(40001, getResources().getString(R.string.error_40001_message));
                    break;

                case 3049:
                    // Code 3049 retries once through the browser. The retries check is 0 only
                    // before the first attempt, and setting it to 1 stops a second 3049 from
                    // opening another tab. If any condition fails, the activity stays open with
                    // nothing shown.
                    if (appConfig.isBrowserAuthEnabled() && checkBrowserInstalled() && Application.getZpnRetries() == 0) {
                        Application.setZpnRetries(1);
                        final String authUrl = buildPkceAuthUrl();
                        launchCustomTab(authUrl);
                        finish();
                    }
                    break;
                case 42000:
                    showErrorDialogWithMessage(42000, getResources().getString(R.string.queue_geolocation_error), getResources().getString(R.string.queue_geolocation_error_message));
                    break;
                // Unlisted error codes are only logged above. No dialog appears.
                default:
                    // do nothing
            }
        }
    }

    /**
     * Loads the given URL in the layout's WebView and installs a client that handles SSL errors,
     * catches the redirect, and may autofill the IdP username.
     */
    private void showSamlLayout(final String samlUrl, final ServiceType serviceType) {
        ZLogger.d("ReauthActivity", "Showing SamlLayout for samlUrl : " + samlUrl);
        // All stored WebView cookies are removed and flushed before loading, so the sign-in page
        // gets none from an earlier session.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        final WebView webView = findViewById(R.id.web_view);
        // Algorithmic darkening is turned on only when the WebView supports it and the system is
        // in night mode.
        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING") && ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
        }
        webView.setVerticalScrollBarEnabled(true);
        // JavaScript and DOM storage are enabled for the sign-in page. The autofill script in
        // onPageFinished also needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(samlUrl);

        webView.setWebViewClient(new CertWebViewClient(this) {

            /**
             * Untrusted certificates are rejected, whatever their issuer name or validity period.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Both branches cancel the load. An untrusted certificate whose issuer name
                // contains the brand or issuer string and is valid today also shows the SSL error
                // dialog. Any other untrusted certificate is cancelled with no dialog.
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    String issuedCertName = error.getCertificate().getIssuedBy().getCName();
                    final Date todayDate = new Date();
                    SslCertificate sslCert = error.getCertificate();
                    ZLogger.d("ReauthActivity", "onReceivedSslError SslError.SSL_UNTRUSTED certificate: " + issuedCertName + " checkValidity:" + isCertificateValidOn(sslCert, todayDate));
                    if ((issuedCertName.contains(view.getContext().getString(R.string.brand_name))
                            || issuedCertName.contains(view.getContext().getString(R.string.cert_issuer_name)))
                            && isCertificateValidOn(sslCert, todayDate)) {
                        handler.cancel();
                        showErrorDialogSafe(0, getString(R.string.ssl_error_message));
                    } else {
                        handler.cancel();
                    }
                } else {
                    // reject certificate in all other cases
                    handler.cancel();
                    // Non-untrusted SSL errors, such as expired or mismatched certificates, always
                    // show the dialog.
                    showErrorDialogSafe(0, getString(R.string.ssl_error_message));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String uri = request.getUrl().toString();
                // URLs that don't contain the redirect URL return false, so the WebView loads them
                // itself.
                if (!uri.contains(getRedirectUrl())) {
                    ZLogger.d("ReauthActivity", "URl doesn't contain RedirectUrl");
                    return false;
                }

                // Only the ZPA service type sends the redirect on. Any other type is logged, and
                // the URL is still consumed.
                switch (serviceType) {
                    case ZPA:
                        redirectZpaUrl(uri, appConfig.getPkceCodeVerifier(), appPreferences.getNameIdForUser());
                        break;

                    default:
                        ZLogger.d("ReauthActivity", "Received serviceType other than ZPA");
                }

                // Returning true stops the WebView from loading the redirect URL, since its data
                // is handled in code.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressVisible(false);
                ZLogger.d("ReauthActivity", " onPageFinished");
                // Autofill follows the company policy flag. The script's result is ignored.
                if (ConfigStore.getInstance().getAppInfo().clientPolicy.companyInfo.autofillIDPUsername) {
                    ZLogger.d("ReauthActivity", "Auto-fill IDP Username");
                    final String autofillIDPUsername = getEmailAutofillScript();
                    webView.evaluateJavascript(autofillIDPUsername, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // do nothing
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the redirect URI with the PKCE code verifier and the stored name id. A server response
     * goes to handleZpaRedirectResult. A transport error hides progress and shows a generic
     * dialog.
     */
    private void redirectZpaUrl(String uri, String codeVerifier, String username) {
        ZLogger.d("ReauthActivity", "zpaUrlRedirect called!");

        ResponseCallback<ServerResponseObject> zpaUrlRedirectCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                // do nothing
            }

            @Override
            public void onSuccess(ServerResponseObject serverResponse) {
                handleZpaRedirectResult(serverResponse);
            }

            @Override
            public void onError(final Throwable error) {
                ZLogger.e("ReauthActivity", "Error Occurred while zpaUrlRedirect : " + error.getLocalizedMessage());
                error.printStackTrace();
                setProgressVisible(false);
                showErrorDialogSafe(0, "Failed to complete Reauthentication.");
            }
        };

        final AppUploadRequest zpaUrlRedirectRequest = new AppUploadRequest(zpaUrlRedirectCallback);
        // The returned subscription is added to the activity's subscriptions container.
        subscriptions.add(zpaUrlRedirectRequest.zpaUrlRedirect(uri, codeVerifier, username));
    }

    /**
     * Goes up to MainActivity with the home tab selected, using the same nested "OPTION_TAG"
     * bundle layout as the other navigation methods.
     */
    @Override
    protected void navigateToMain() {
        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        intent.putExtra("OPTION_TAG", bundle);
        NavUtils.navigateUpTo(this, intent);
    }

    @Override
    protected void resetAndNavigate() {
        // The re-register flag is cleared here, once registration has been carried through to this
        // step.
        if (appPreferences.isZpaRegisterRequired()) {
            appPreferences.setZpaRegisterRequired(false);
            ZLogger.i("ReauthActivity", "Re-register ZPA SUCCESS");
        }
        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        // Unlike navigateToMain, this bundle also sets show_dialog_tag to 1 for MainActivity.
        bundle.putInt(getString(R.string.show_dialog_tag), 1);
        intent.putExtra("OPTION_TAG", bundle);
        // In browser-auth mode MainActivity is started directly and the in-progress flag is
        // cleared. Otherwise the code navigates up to it. In both cases this activity finishes.
        if (appConfig.isBrowserAuthEnabled()) {
            appConfig.setBrowserAuthInProgress(false);
            startActivity(intent);
        } else {
            NavUtils.navigateUpTo(this, intent);
        }
        finish();
    }

    /**
     * Posts a low-severity authentication-success notification and has TunnelConfigManager update
     * the ZPA SAML state before leaving.
     */
    protected void onReauthSuccess() {
        ZLogger.i("ReauthActivity", "REAUTH SUCCESS");

        final NotificationInfoObject zpaAuthenticatedInfo = new NotificationInfoObject(NotificationType.ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS, getString(R.string.zpn_authentication_success), Severity.LOW, false);
        new AppNotificationManager(this, zpaAuthenticatedInfo).handleEvent();
        TunnelConfigManager.getInstance().updateZpaSaml();

        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        intent.putExtra("OPTION_TAG", bundle);
        // MainActivity is started only in browser-auth mode. Otherwise the activity just finishes
        // and returns to whatever screen was beneath it.
        if (appConfig.isBrowserAuthEnabled()) {
            appConfig.setBrowserAuthInProgress(false);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Dismissing an error dialog takes the same path as the back button: the WebView is released
     * and the activity closes.
     */
    @Override
    protected void onErrorDismissed() {
        ZLogger.d("ReauthActivity", "errorDialogDismissed");
        onBackPressed();
    }

    /**
     * Closes the activity without going back through the WebView's history.
     */
    @Override
    public void onBackPressed() {
        ZLogger.d("ReauthActivity", "onBackPressed called!");
        ViewCleaner.release(findViewById(R.id.web_view));
        finish();
    }

    /**
     * Chooses between the two entry paths, an incoming deep link or starting a new sign-in.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        ZLogger.d("ReauthActivity", "onCreate called");
        super.onCreate(bundle);
        setContentView(R.layout.activity_reauth);

        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        hideCloudNameItem();
        // Up navigation is turned off in the toolbar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (getIntent() != null && getIntent().getData() != null) {
            ZLogger.i("ReauthActivity", "Received intent");
            final String uri = getIntent().getDataString();
            // Only deep links with this token prefix are handled. Any other data URI leaves the
            // activity open with nothing started.
            if (uri.startsWith("zsa://token?zpatoken=")) {
                progressDialog = ProgressDialog.create(this, getString(R.string.reauth_progress_message));
                setProgressVisible(true);
                redirectZpaUrl(uri, appConfig.getPkceCodeVerifier(), appPreferences.getNameIdForUser());
                // The reauth-required flag is cleared as soon as the request is sent, before its
                // result is known.
                appPreferences.setReauthRequired(false);
            }
        } else {
            try {
                final String authUrl = buildPkceAuthUrl();
                // The custom tab is used only when browser auth is on and a browser is installed.
                // The activity then finishes, because the answer comes back later as a deep link
                // to a new instance.
                if (appConfig.isBrowserAuthEnabled() && checkBrowserInstalled()) {
                    launchCustomTab(authUrl);
                    finish();
                } else {
                    showSamlLayout(authUrl, ServiceType.ZPA);
                }
            } catch (Exception e) {
                ZLogger.e("ReauthActivity", "Exception while opening Reauthentication page: " + e.getLocalizedMessage());
                e.printStackTrace();
                showErrorDialogSafe(0, "Failed to open Reauthentication page.");
            }
        }
    }

    /**
     * The WebView is released here as well, since the activity can be destroyed without passing
     * through onBackPressed.
     */
    @Override
    protected void onDestroy() {
        ZLogger.d("ReauthActivity", "onDestroy called!");
        ViewCleaner.release(findViewById(R.id.web_view));
        super.onDestroy();
    }

    /**
     * Home goes to navigateToMain. Other items are left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("ReauthActivity", "Home selected, Navigating to Main Activity");
            navigateToMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
