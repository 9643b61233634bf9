/*
 * Runs the identity-provider sign-in step, either by showing a SAML URL in a WebView or by
 * handling a deep-link callback that carries a token. A deep link starting with the ZPA prefix
 * goes to requestZpaUrl, one starting with the SAML prefix goes to requestSamlUrl, and otherwise
 * the samlUrl extra is loaded through showSamlLayout. SamlWebViewClient watches the page's
 * navigation and calls back in through the static forwarders. Server replies reach
 * handleSamlResponse or handleZpaResponse, which start device registration. onProxyRegistered then
 * decides whether a second ZPA sign-in is needed. Back presses, error-dialog dismissal and ZPA
 * request errors all lead back to LoginActivity.
 */
package com.landeto.tray.activities;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.codes.ApiErrorCode;
import app.codes.TrafficScope;
import app.codes.ZsaErrorCode;

import requests.AppUploadRequest;
import store.ConfigStore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import app.diagnostics.ViewCleaner;
import dialogs.ProgressDialog;
import config.ClientConfiguration;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.ServerResponseObject;

import errors.ExceptionUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.ResponseCallback;

public class IDPAuthActivity extends BaseNavDrawerActivity {
    /**
     * Holds SHA-256 hashes of pages where the autofill script was already injected. add returns
     * false for a duplicate, so each page gets the script at most once for the life of this
     * activity.
     */
    private final Set<String> autofillUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * These static package-private bridges let SamlWebViewClient reach the private members of a
     * given activity instance.
     */
    static Set<String> getAutofillUrls(IDPAuthActivity activity) {
        return activity.autofillUrls;
    }

    static void forwardToLoginActivity(IDPAuthActivity activity, Bundle bundle) {
        activity.startLoginActivity(bundle);
    }

    static void forwardSamlRequest(IDPAuthActivity activity, String samlRedirectUrl) {
        activity.requestSamlUrl(samlRedirectUrl);
    }

    static void forwardZpaRequest(IDPAuthActivity activity, String samlRedirectedUrl, String codeVerifier, String hostName) {
        activity.requestZpaUrl(samlRedirectedUrl, codeVerifier, hostName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("IDPAuthActivity", "onCreate called");
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(LayoutIds.activity_idp_auth, contentLayout);
        hideCloudNameItem();

        Intent intent = getIntent();
        // The callback is created enabled, so every back press is intercepted. If the base class
        // still holds a deregistration token, the device is first deregistered from the proxy
        // scope. The WebView is then released, and the user returns to login.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ZLogger.d("IDPAuthActivity", "handling backPress!");
                if (pendingDeregToken != null) deregisterDevice(TrafficScope.PROXY, pendingDeregToken);
                ZLogger.d("IDPAuthActivity", "Calling login activity");
                ViewCleaner.release(findViewById(ViewIds.saml_web_view));
                launchLoginActivity(true, null);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Deep-link data takes precedence over extras. When data is present the samlUrl and oneId
        // extras are never read.
        if (getIntent() != null && getIntent().getData() != null) {
            String userIdentifier = getIntent().getDataString();
            if (userIdentifier != null) {
                // Only these two token prefixes are acted on. Any other non-null data string is
                // ignored without logging.
                if (userIdentifier.startsWith("zsa://token?zpatoken=")) {
                    progressDialog = ProgressDialog.show(this, getString(StringIds.authenticating));
                    setProgressVisible(true);
                    // Passes the saved PKCE code verifier, and passes the stored user email as the
                    // hostName argument.
                    requestZpaUrl(userIdentifier, appConfig.getPkceCodeVerifier(), appPreferences.getUserObject().getEmail());
                } else if (userIdentifier.startsWith("zsa://token?token=")) {
                    requestSamlUrl(userIdentifier);
                }
            } else {
                ZLogger.e("IDPAuthActivity", "Error: Intent data is null");
            }
        } else {
            String samlUrl = intent.getStringExtra("samlUrl");

            // With OneID the scope is UNKNOWN. The redirect switch in SamlWebViewClient then
            // matches neither case.
            if (intent.hasExtra("oneId") && intent.getBooleanExtra("oneId", false)) {
                showSamlLayout(samlUrl, TrafficScope.UNKNOWN);
            } else {
                // A missing serviceType extra defaults to code 0 before it is mapped by fromCode.
                TrafficScope serviceType = TrafficScope.fromCode(intent.getIntExtra("serviceType", 0));
                ZLogger.d("IDPAuthActivity", "Service type: " + serviceType.getCode() + ", saml URL: " + samlUrl);
                showSamlLayout(samlUrl, serviceType);
            }
        }
    }

    private void startLoginActivity(Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes this activity, so back from LoginActivity does not return to the IdP
        // page.
        finish();
    }

    private void handleSamlResponse(ServerResponseObject serverResponseObject) {
        super.hideKeyboard();
        // A successful SAML redirect continues with proxy-scope registration. On failure, a
        // maintenance error shows the server's own message and every other code shows the generic
        // redirect-failed text.
        if (serverResponseObject.isSuccess()) {
            ZLogger.d("IDPAuthActivity", "samlUrlRedirect was successful");
            registerDevice(TrafficScope.PROXY);
        } else {
            ZLogger.e("IDPAuthActivity", "samlUrlRedirect failed");
            if (serverResponseObject.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
            } else {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), getResources().getString(StringIds.redirect_failed));
            }
        }
    }

    private void handleZpaResponse(ServerResponseObject serverResponseObject) {
        setProgressVisible(false);
        if (serverResponseObject.isSuccess()) {
            ZLogger.d("IDPAuthActivity", "zpaUrlRedirect was successful");
            registerDevice(TrafficScope.ZPA);
        } else {
            ZLogger.e("IDPAuthActivity", "zpaUrlRedirect failed with errorCode: " + serverResponseObject.getErrorCode());
            // This is a single retry. On INVALID_RESPONSE with browser auth enabled and the retry
            // counter still at 0, the counter is set to 1 and the PKCE auth URL is opened again in
            // a custom tab. A second such failure falls through to the generic dialog because the
            // counter is now 1.
            if ((serverResponseObject.getErrorCode() == ApiErrorCode.INVALID_RESPONSE.getCode() && appConfig.isBrowserAuthEnabled() && Application.getZpnRetries() == 0)) {
                Application.setZpnRetries(1);
                launchCustomTab(buildPkceAuthUrl());
                finish();
            } else if (serverResponseObject.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
            } else {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), getResources().getString(StringIds.redirect_failed));
            }
        }
    }

    /**
     * Sends the SAML redirect URL to the server and registers the zsa user upon a successful response.
     */
    private void requestSamlUrl(String samlRedirectUrl) {
        ZLogger.d("IDPAuthActivity", "samlUrlRedirect Called");
        super.hideKeyboard();

        // onStart clears the browser-auth-in-progress flag before the request runs. onError only
        // shows a toast, so the user stays on the current page.
        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
                appConfig.setBrowserAuthInProgress(false);
            }

            @Override
            public void onSuccess(ServerResponseObject res) {
                handleSamlResponse(res);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("IDPAuthActivity", "Error Occurred while samlUrlRedirect : " + e.getLocalizedMessage());
                Log.e("IDPAuthActivity", "Exception: " + ExceptionUtils.format(e));
                Toast.makeText(IDPAuthActivity.this, getString(StringIds.saml_redirect_error), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("IDPAuthActivity", getString(StringIds.saml_redirect_error));
            }
        };

        AppUploadRequest appUploadRequest = new AppUploadRequest(responseCallback);

        ClientConfiguration clientConfig = ConfigStore.getInstance().getConfiguration();
        // Sends the cookie blob from the stored AUP data along with the redirect URL. The returned
        // subscription is kept in the base class's subscriptions collection.
        subscriptions.add(appUploadRequest.samlUrlRedirect(samlRedirectUrl, clientConfig.aupData.cookieBlob));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showSamlLayout(String url, TrafficScope serviceType) {
        ZLogger.d("IDPAuthActivity", "Showing SamlLayout for samlUrl : " + url);

        // The WebView is configured only inside the completion callback, after the stored
        // client-certificate choices are cleared, so the IdP page cannot reuse an earlier
        // selection.
        WebView.clearClientCertPreferences(() -> IDPAuthActivity.this.setupSamlWebView(url, serviceType));
    }

    private void setupSamlWebView(String url, TrafficScope serviceType) {
        ZLogger.d("IDPAuthActivity", "Client certificate preferences cleared successfully.");

        WebView samlWebView = findViewById(ViewIds.saml_web_view);
        // Night mode is read from the current UI mode bits. Algorithmic darkening is then enabled
        // only if the installed WebView supports that feature.
        boolean isDarkModeDevice = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (androidx.webkit.WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING") && isDarkModeDevice) {
            androidx.webkit.WebSettingsCompat.setAlgorithmicDarkeningAllowed(samlWebView.getSettings(), true);
        }

        samlWebView.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes every long press, and haptic feedback is turned off to match.
        samlWebView.setOnLongClickListener(v -> true);
        samlWebView.setHapticFeedbackEnabled(false);
        samlWebView.getSettings().setBuiltInZoomControls(true);
        samlWebView.getSettings().setDisplayZoomControls(false);
        samlWebView.getSettings().setDomStorageEnabled(true);
        samlWebView.setVerticalScrollBarEnabled(true);
        samlWebView.loadUrl(url);
        samlWebView.setWebViewClient(new SamlWebViewClient(this, this, serviceType, samlWebView));
    }

    private void requestZpaUrl(String samlRedirectedUrl, String codeVerifier, String hostName) {
        ZLogger.d("IDPAuthActivity", "zpaUrlRedirect Called");
        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
                appConfig.setBrowserAuthInProgress(false);
            }

            @Override
            public void onSuccess(ServerResponseObject res) {
                handleZpaResponse(res);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("IDPAuthActivity", "Error Occurred while zpaUrlRedirect : " + e.getLocalizedMessage());
                Log.e("IDPAuthActivity", "Exception: " + ExceptionUtils.format(e));
                // Hides the progress indicator and shows a toast. It then routes through the
                // back-press callback above, which deregisters if needed and returns to login.
                setProgressVisible(false);
                Toast.makeText(IDPAuthActivity.this, getString(StringIds.redirect_failed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("IDPAuthActivity", getString(StringIds.redirect_failed));
                getOnBackPressedDispatcher().onBackPressed();
            }
        };

        AppUploadRequest appUploadRequest = new AppUploadRequest(responseCallback);

        subscriptions.add(appUploadRequest.zpaUrlRedirect(samlRedirectedUrl,
                codeVerifier, hostName));
    }

    @Override
    protected void onProxyRegistered(ServerResponseObject response) {
        ClientPolicyObject clientPolicy;
        if (response.isSuccess()) {
            ZLogger.d("IDPAuthActivity", "deviceRegistration (ZIA) successful");
            // A successful registration clears any ad-hoc cloud name.
            appConfig.setAdHocCloudName("");
            clientPolicy = (ClientPolicyObject) response.getResponseObject();
            String[] parts = clientPolicy.deviceInfo.loginName.split("@");
            if (parts.length == 1 && !TextUtils.isEmpty(appConfig.getUserDomain())) {
                appPreferences.setUserEmail(parts[0] + "@" + appConfig.getUserDomain());
            } else {
                appPreferences.setUserEmail(clientPolicy.deviceInfo.loginName);
            }
            ZLogger.d("IDPAuthActivity", "ZPAEnabledForUser : " + clientPolicy.companyInfo.zpaEnabledForUser);
            // The three flags are written only when ZIA or UPM is enabled. If both are false, the
            // earlier values stay in place.
            if (clientPolicy.companyInfo.ziaEnabledForUser || clientPolicy.companyInfo.upmEnabledForUser) {
                appPreferences.setZiaEnrolled(true);
                appConfig.setZiaEnabled(clientPolicy.companyInfo.ziaEnabledForUser);
                appConfig.setZdxEnabled(clientPolicy.companyInfo.upmEnabledForUser);
            }

            // Without ZPA there is no second sign-in, so the device ID is saved and the app moves
            // on.
            if (!clientPolicy.companyInfo.zpaEnabledForUser) {
                appPreferences.setDeviceId(clientPolicy.deviceInfo.deviceId);
                resetAndNavigate();
                return;
            }
        } else {
            ZLogger.e("IDPAuthActivity", "ZIA registration error");
            int errorCode = response.getErrorCode();
            // A no-device or maintenance error shows the server message as is. Any other code
            // except SERVICE_DISABLED_FOR_USER gets the ZIA registration error prefix.
            if (errorCode == ZsaErrorCode.ZSA_NODEVICE.getCode() ||
                    errorCode == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            if (errorCode != ApiErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), getResources().getString(StringIds.zia_registration_error) + ": " + response.getErrorMessage());
                return;
            }
            // SERVICE_DISABLED_FOR_USER turns ZIA and ZDX off. The flow still continues to ZPA if
            // the stored client policy enables it.
            ZLogger.e("IDPAuthActivity", "ZIA and ZDX are disabled for user");
            appConfig.setZiaEnabled(false);
            appConfig.setZdxEnabled(false);
            clientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;
            if (!clientPolicy.companyInfo.zpaEnabledForUser) {
                showErrorDialogSafe(response.getErrorCode(), getResources().getString(StringIds.services_disabled) + ": " + response.getErrorMessage());
                return;
            }
        }
        // The PKCE auth URL opens in a custom tab only when browser auth is enabled and a browser
        // is installed. Otherwise it loads in the in-app WebView with ZPA scope.
        String samlUrl = buildPkceAuthUrl();
        if (appConfig.isBrowserAuthEnabled() && checkBrowserInstalled()) {
            launchCustomTab(samlUrl);
            finish();
        } else {
            ZLogger.i("IDPAuthActivity", "onRegisterWithZiaResponse: showSamlLayout");
            showSamlLayout(samlUrl, TrafficScope.ZPA);
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("IDPAuthActivity", "onDestroy called");
        // The WebView is released before super.onDestroy while the layout is still attached, so
        // findViewById can still locate it.
        ViewCleaner.release(findViewById(ViewIds.saml_web_view));
        super.onDestroy();
    }

    @Override
    protected void onErrorDismissed() {
        ZLogger.d("IDPAuthActivity", "errorDialogDismissed");
        // Dismissing an error dialog behaves like a back press, so the user returns to login.
        getOnBackPressedDispatcher().onBackPressed();
    }
}
