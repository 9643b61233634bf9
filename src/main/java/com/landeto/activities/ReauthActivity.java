package com.landeto.activities;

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

import util.ViewUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ZpnObject;

import landeto.com.landeto.R;

import java.util.Date;

import api.ApiRequest;

import app.tunnel.NotificationType;
import types.ServiceType;
import types.TunnelCommandType;

import helpers.EventNotifier;

import callbacks.ApiCallback;

import tunnel.TunnelBridge;
import tunnel.TunnelCommandMessage;

import dialogs.ProgressDialogs;

import appinfo.AppInfoHolder;

public class ReauthActivity extends BaseNavDrawerActivity {

    /**
     * Checks whether the given date lies within the validity period of the specified SslCertificate.
     * A bound that is not set is not checked.
     */
    private boolean isCertificateValidOn(SslCertificate sslCert, Date date) {
        if (sslCert.getValidNotBeforeDate() != null && sslCert.getValidNotBeforeDate().compareTo(date) > 0) {
            return false;
        }
        return sslCert.getValidNotAfterDate() == null || sslCert.getValidNotAfterDate().compareTo(date) >= 0;
    }

    private void handleZpaRedirectResult(ServerResponseObject result) {
        setProgressState(false);
        if (result.isSuccess()) {
            Application.setNumOfZpnRetries(0);

            final ZpnObject zpnObject = AppInfoHolder.getInstance().getAppInfo().zpnObject;
            if (zpnObject.getZpnSignedCert() == null || zpnObject.getZpnSignedCert().isEmpty() || configManager.isZpaReRegisterPending()) {
                ZLogger.i("ReauthActivity", "ZPA re-registration");
                registerDevice(ServiceType.ZPA);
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
                    if (deviceManager.isBrowserFlowEnabled() && isBrowserInstalled() && Application.getNumOfZpnRetries() == 0) {
                        Application.setNumOfZpnRetries(1);
                        final String authUrl = buildAuthUrl();
                        launchCustomTab(authUrl);
                        finish();
                    }
                    break;
                case 42000:
                    showErrorDialogWithMessageSafe(42000, getResources().getString(R.string.queue_geolocation_error), getResources().getString(R.string.queue_geolocation_error_message));
                    break;
                default:
                    // do nothing
            }
        }
    }

    private void showSamlLayout(final String samlUrl, final ServiceType serviceType) {
        ZLogger.d("ReauthActivity", "Showing SamlLayout for samlUrl : " + samlUrl);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        final WebView webView = findViewById(R.id.web_view);
        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING") && ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(samlUrl);

        webView.setWebViewClient(new BaseWebViewClient(this) {

            /**
             * Untrusted certificates are accepted only when issued by one of the expected issuers
             * and still within their validity period.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    String issuedCertName = error.getCertificate().getIssuedBy().getCName();
                    final Date todayDate = new Date();
                    SslCertificate sslCert = error.getCertificate();
                    ZLogger.d("ReauthActivity", "onReceivedSslError SslError.SSL_UNTRUSTED certificate: " + issuedCertName + " checkValidity:" + isCertificateValidOn(sslCert, todayDate));
                    if ((issuedCertName.contains(view.getContext().getString(R.string.brand_name))
                            || issuedCertName.contains(view.getContext().getString(R.string.cert_issuer_name)))
                            && isCertificateValidOn(sslCert, todayDate)) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                } else {
                    // reject certificate in all other cases
                    handler.cancel();
                    showErrorDialogSafe(0, getString(R.string.ssl_error_message));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String uri = request.getUrl().toString();
                if (!uri.contains(getRedirectUrl())) {
                    ZLogger.d("ReauthActivity", "URl doesn't contain RedirectUrl");
                    return false;
                }

                switch (serviceType) {
                    case ZPA:
                        redirectZpaUrl(uri, deviceManager.getMdmDeviceId(), configManager.getSessionIdHash());
                        break;

                    default:
                        ZLogger.d("ReauthActivity", "Received serviceType other than ZPA");
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressState(false);
                ZLogger.d("ReauthActivity", " onPageFinished");
                if (AppInfoHolder.getInstance().getAppInfo().companyObject.getAutofillIDPUsername()) {
                    ZLogger.d("ReauthActivity", "Auto-fill IDP Username");
                    final String autofillIDPUsername = getAutoFillScript();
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

    private void redirectZpaUrl(String uri, String mdmDeviceId, String sessionIdHash) {
        ZLogger.d("ReauthActivity", "zpaUrlRedirect called!");

        ApiCallback<ServerResponseObject> zpaUrlRedirectCallback = new ApiCallback<ServerResponseObject>() {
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
            }
        };

        final ApiRequest zpaUrlRedirectRequest = new ApiRequest(zpaUrlRedirectCallback);
        disposables.b(zpaUrlRedirectRequest.zpaUrlRedirect(uri, mdmDeviceId, sessionIdHash));
    }

    @Override
    protected void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        intent.putExtra("OPTION_TAG", bundle);
        NavUtils.navigateUpTo(this, intent);
    }

    @Override
    protected void resetSessionAndOpenMain() {
        if (configManager.isZpaReRegisterPending()) {
            configManager.setZpaReRegisterPending(false);
            ZLogger.i("ReauthActivity", "Re-register ZPA SUCCESS");
        }
        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        bundle.putInt(getString(R.string.show_dialog_tag), 1);
        intent.putExtra("OPTION_TAG", bundle);
        if (deviceManager.isBrowserFlowEnabled()) {
            configManager.setBrowserFlowActive(false);
            startActivity(intent);
        } else {
            NavUtils.navigateUpTo(this, intent);
        }
        finish();
    }

    protected void onReauthSuccess() {
        ZLogger.i("ReauthActivity", "REAUTH SUCCESS");

        final TunnelCommandMessage zpaSamlUpdateMessage = new TunnelCommandMessage(TunnelCommandType.UPDATE_ZPA_SAML);
        final EventNotifier eventNotifier = new EventNotifier(this, NotificationType.ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS, getString(R.string.zpn_authentication_success));
        eventNotifier.notifyEvent();
        TunnelBridge.send(zpaSamlUpdateMessage);

        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.home);
        intent.putExtra("OPTION_TAG", bundle);
        if (deviceManager.isBrowserFlowEnabled()) {
            configManager.setBrowserFlowActive(false);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onErrorDismissed() {
        ZLogger.d("ReauthActivity", "errorDialogDismissed");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ZLogger.d("ReauthActivity", "onBackPressed called!");
        ViewUtils.destroyWebView(findViewById(R.id.web_view));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        ZLogger.d("ReauthActivity", "onCreate called");
        super.onCreate(bundle);
        setContentView(R.layout.activity_reauth);

        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        hideCloudNameEntry();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (getIntent() != null && getIntent().getData() != null) {
            ZLogger.i("ReauthActivity", "Received intent");
            final String uri = getIntent().getDataString();
            if (uri.startsWith("zsa://token?zpatoken=")) {
                progressDialog = ProgressDialogs.create(this, getString(R.string.reauth_progress_message));
                setProgressState(true);
                redirectZpaUrl(uri, deviceManager.getMdmDeviceId(), configManager.getSessionIdHash());
                deviceManager.setZpaTokenPending(false);
            }
        } else {
            try {
                final String authUrl = buildAuthUrl();
                if (deviceManager.isBrowserFlowEnabled() && isBrowserInstalled()) {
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

    @Override
    protected void onDestroy() {
        ZLogger.d("ReauthActivity", "onDestroy called!");
        ViewUtils.destroyWebView(findViewById(R.id.web_view));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("ReauthActivity", "Home selected, Navigating to Main Activity");
            openMainActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
