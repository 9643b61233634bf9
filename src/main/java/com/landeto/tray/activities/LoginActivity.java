package com.landeto.tray.activities;

import app.codes.ApiErrorCode;
import app.codes.AuthProvider;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;
import app.codes.ZsaErrorCode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import app.diagnostics.TrayUtilities;
import app.diagnostics.UserIdUtils;
import app.util.CommonUtilities;
import auth.manager.PolicyDownloadManager;
import cloud.CloudAppEntry;
import store.ConfigStore;
import config.ClientConfiguration;
import deviceinfo.DeviceInfoRetriever;
import dialogs.AppDialog;
import com.landeto.uicontrols.CloudSelectDialog;
import dialogs.ProgressDialog;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.landeto.interfaces.CloudSelectListener;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.SamlObject;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;
import callbacks.ResponseCallback;
import requests.AppUploadRequest;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;
import errors.ExceptionUtils;

import java.util.List;

public class LoginActivity extends BaseNavDrawerActivity {
    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    /**
     * Set once getUserType succeeds. While it is true and the password field is hidden or filled,
     * authenticateLoginName goes straight to authenticatePassword and skips the name checks. It is
     * cleared by the back-press handler, by a failed Mobile Admin IdP request and by each fresh
     * form setup in onCreate.
     */
    private boolean userTypeFetched;
    /**
     * Username kept across recreation. onCreate reads it from the "USERNAME" key written by
     * onSaveInstanceState, and inflateView copies it into the field when it is not empty.
     */
    private String savedUsername;
    /**
     * The user's domain for the current attempt. onAupAccepted fills it from the text after the
     * first '@' in the username field or from the stored user domain. authenticatePassword joins
     * it to the local part, and onProxyRegistered appends it to a login name that has no '@'.
     */
    private String domain;
    /**
     * Everything from the first '@' of the entered name, captured by showPasswordField.
     * domainWatcher rebuilds the field from it, so during the password step only the part before
     * the '@' can change.
     */
    private String domainSuffix;
    /**
     * Assigned in onCreate; fetchUserType still reassigns it from getInstance when it is null.
     */
    private DevicePreferences devicePreferences;

    /**
     * Text change listener for the username field. Sets the value of 'usernameField' to the concatenation of
     * substring, starting from the beginning of 'usernameField' till, but excluding first occurrence of '@',
     * concatenated with value of 'domainSuffix'.
     */
    TextWatcher domainWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String domainSubStr = s.toString();
            int index = domainSubStr.indexOf("@");
            // setText reports the whole replacement as starting at 0, so the rebuilt text comes
            // back through this method. When the '@' is at position 0, start equals index and this
            // return stops the field from being rewritten again. When the '@' is later, 0 is below
            // index and nothing is rewritten.
            if (start == index) {
                return;
            }
            // No '@' in the text means it was removed, so the edit position is used as the cut
            // point.
            index = (-1 == index) ? start : index;

            if (start >= index) {
                usernameField.setText(String.format("%s%s", s.subSequence(0, index), domainSuffix));
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Dialog used to pick a cloud or a Mobile Admin host.
     */
    private CloudSelectDialog cloudSelectDialog;

    /**
     * Inflates the LoginActivity view.
     */
    private void inflateView() {
        // Must run before any method that touches usernameField, passwordField or loginButton,
        // because those fields are assigned only here. The saved username is applied first and can
        // then be overwritten by a pending ad-hoc cloud user name.
        ZLogger.d("LoginActivity", "inflateView Called");
        getLayoutInflater().inflate(LayoutIds.login, contentLayout);

        usernameField = findViewById(ViewIds.username);
        if (!TextUtils.isEmpty(savedUsername)) {
            ZLogger.d("LoginActivity", "Saved username is not empty, setting username field as : " + savedUsername);
            usernameField.setText(savedUsername);
        }

        // authenticateLoginName stores this ad-hoc cloud user name just before showing the restart
        // dialog. After the restart it is read here and acted on below.
        final String newAdHocCloudName = devicePreferences.getAdHocCloudUserName();

        usernameField.setOnEditorActionListener(this::onUsernameEditorAction);

        passwordField = findViewById(ViewIds.password);
        passwordField.setOnEditorActionListener(this::onPasswordEditorAction);

        loginButton = findViewById(ViewIds.loginButton);
        loginButton.setOnClickListener(this::onLoginClicked);

        // The stored name is cleared before authenticating, so it is used on one launch only and a
        // later inflate does not submit it again. authenticateLoginName runs with it at once,
        // without a press on Login.
        if (!newAdHocCloudName.isEmpty()) {
            usernameField.setText(newAdHocCloudName);
            passwordField = findViewById(ViewIds.password);
            devicePreferences.setAdHocCloudUserName("");
            authenticateLoginName();
        }

        // When a browser sign-in was flagged as started and not finished, the browser-auth dialog
        // is shown over the freshly inflated form.
        if (devicePreferences.isBrowserAuthInProgress()) {
            showBrowserAuthDialog();
        }
    }

    /**
     * Performs a check to see if AUP should be shown.
     * @param clientConfiguration Configuration of the users cloud, containing information about AUP configuration.
     * @return Whether AUP should be shown.
     */
    private boolean shouldShowAup(ClientConfiguration clientConfiguration) {
        // AUP is offered only when it is enabled and no browser sign-in is pending. A missing
        // configuration or missing aupData also gives false.
        if (clientConfiguration == null || clientConfiguration.aupData == null ||
                !clientConfiguration.aupData.isAupEnabled() || devicePreferences.isBrowserAuthInProgress()) {
            return false;
        }

        // A service that is not enabled counts as registered, so only enabled services can block
        // the AUP. Example: with the proxy enabled and an empty registration cookie the result is
        // false even when AUP is enabled; with the proxy flag and zpaEnabledForUser both off the
        // result is true.
        boolean isZiaRegistered = true;
        boolean isZpaRegistered = true;

        if (clientConfiguration.clientPolicy.companyInfo.isProxyEnabled()) {
            String cookie = clientConfiguration.smcaRegistrationCookie;
            isZiaRegistered = (cookie != null) && !cookie.isEmpty();
        }

        if (clientConfiguration.clientPolicy.companyInfo.zpaEnabledForUser) {
            String zpaName = clientConfiguration.zpnObject.getRegistrationToken();
            isZpaRegistered = (zpaName != null) && !zpaName.isEmpty();
        }

        return isZiaRegistered && isZpaRegistered;
    }

    /**
     * Checks if the provided string is a valid email address.
     *
     * @param email The string to check.
     * @return 'true' if the string is a valid email address, 'false' otherwise.
     */
    private boolean isValidUsername(String email) {
        return UserIdUtils.isValidLoginName(email);
    }

    /**
     * Listens for the IME "next" action in the username field.
     *
     * @param v        The view.
     * @param actionId The action id.
     * @param event    The key event.
     * @return 'true' if the event is consumed, 'false' otherwise.
     */
    private boolean onUsernameEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both fields send IME_ACTION_NEXT to the same entry point. authenticateLoginName itself
        // decides, from userTypeFetched and the password field, whether this is the name step or
        // the password step.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            authenticateLoginName();
            return true;
        }
        return false;
    }

    /**
     * Listens for the IME "next" action in the password field.
     *
     * @param v        The view.
     * @param actionId The action id.
     * @param event    The key event.
     * @return 'true' if the event is consumed, 'false' otherwise.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other IME action is returned unconsumed, so the field's default handling applies.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            authenticateLoginName();
            return true;
        }
        return false;
    }

    /**
     * Listens for the Login button click.
     *
     * @param v The view.
     */
    private void onLoginClicked(View v) {
        ZLogger.d("LoginActivity", "Clicked on Login Button");
        // The button and the keyboard action share this entry point, so both submit the form the
        // same way.
        authenticateLoginName();
    }

    /**
     * Listens for lifecycle events.
     *
     * @param source The LifecycleOwner.
     * @param event  The Lifecycle.Event.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        // The flag becomes true from ON_START and false from ON_PAUSE; the second event of each
        // pair only repeats the same value.
        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
            ZLogger.d("LoginActivity", "Activity is in foreground");
            appPreferences.setLoginActivityVisible(true);
        } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
            ZLogger.d("LoginActivity", "Activity is in background");
            appPreferences.setLoginActivityVisible(false);
        }
    }

    /**
     * Listens for the event when a cloud is selected.
     *
     * @param cloudName The name of the cloud.
     */
    private void onCloudSelected(String cloudName) {
        // The selected entry is stored in its shortened form as the cloud name, while the full
        // entry is passed on as the Mobile Admin host for getAup.
        appPreferences.setCloudName(TrayUtilities.extractMobileName(cloudName));
        onConfigApplied(cloudName);
    }

    /**
     * Listens for the event when the back key is pressed in the cloud select dialog.
     *
     * @return 'true' if the event is consumed, 'false' otherwise.
     */
    private boolean onCloudSelectBackPressed() {
        ZLogger.d("LoginActivity", "Back Key Pressed, Closing Cloud Select Dialog...");
        // Returning true consumes the key, so back only closes the dialog and does not reach the
        // activity's own back handling.
        cloudSelectDialog.dismiss();
        return true;
    }

    /**
     * Listens for the back key press to close the cloud one id select dialog.
     *
     * @return 'true' if the event is consumed, 'false' otherwise.
     */
    private boolean onCloudOneIdBackPressed() {
        ZLogger.d("LoginActivity", "Back Key Pressed, Closing Cloud One ID Select Dialog...");
        // Same handling as onCloudSelectBackPressed, registered for the OneId cloud list built in
        // handleMaDiscovery.
        cloudSelectDialog.dismiss();
        return true;
    }

    /**
     * Performs a restart of the application.
     *
     * @param v The view.
     */
    private void onRestartClicked(View v) {
        // The reboot flag is cleared before restarting. After the restart, authenticateLoginName
        // therefore no longer branches to the reboot dialog and carries on with the ad-hoc user
        // name that inflateView submits.
        devicePreferences.setAdHocCloudReboot(false);
        ZLogger.d("LoginActivity", "Restarting Application...");
        Application.restartApp(this);
    }

    /**
     * Performs a restart of the application when the reboot dialog is dismissed.
     *
     * @param dialog The dialog that has been dismissed.
     */
    private void onRebootDialogDismissed(DialogInterface dialog) {
        // Dismissing the dialog also clears the flag and restarts, so a pending reboot cannot be
        // avoided by closing the dialog.
        devicePreferences.setAdHocCloudReboot(false);
        ZLogger.d("LoginActivity", "Restarting Application...");
        Application.restartApp(this);
    }

    /**
     * Calls the doLogin API.
     *
     * @param password User password.
     */
    private void doLogin(String password) {
        ZLogger.d("LoginActivity", "doLogin Called");
        // Progress stays visible until handleLoginResponse or onError hides it. onError also
        // re-enables the Login button that authenticatePassword disabled.
        setProgressVisible(true);
        final UserObject userObject = appPreferences.getUserObject();
        ResponseCallback<ServerResponseObject> doLoginResponse = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject value) {
                dispatchLoginResponse(LoginActivity.this, value);
            }

            @Override
            public void onError(Throwable th) {
                ZLogger.e("LoginActivity", "Error Occurred while doLogin : " + th.getLocalizedMessage());
                Log.e("LoginActivity", "Exception: " + ExceptionUtils.getStackTrace(th));
                Toast.makeText(LoginActivity.this, getString(StringIds.loginFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("LoginActivity", getString(StringIds.loginFailed));
                setProgressVisible(false);
                loginButton.setEnabled(true);
            }

            @Override
            public void onComplete() {

            }
        };

        // The login URL comes from the user-type response through setDoLoginUrl in
        // handleUserTypeResponse; without it no request is sent. The request carries the stored
        // email, the password, the redirect URL, the cookie blob from the stored AUP data, the
        // cloud name, the PKCE code challenge and that URL.
        if (appPreferences.getDoLoginUrl() != null) {
            subscriptions.add(new AppUploadRequest(doLoginResponse)
                    .doLogin(userObject.getEmail(), password, getRedirectUrl(), ConfigStore.getInstance().getConfiguration().aupData.cookieBlob, userObject.getCloudName(), devicePreferences.getPkceCodeChallenge(), appPreferences.getDoLoginUrl()));
        }
    }

    /**
     * Performs necessary actions when the Acceptable Use Policy (AUP) has been accepted.
     */
    private void onAupAccepted() {
        // Without a loaded configuration, the domain is taken from the entered name, so the field
        // must already hold a name with an '@'. split then gives the text after the first '@', up
        // to any second one. With a loaded configuration, the field is rebuilt from the stored
        // user name and domain instead.
        ZLogger.d("LoginActivity", "onAupAccepted Called");
        if (!configLoaded) {
            domain = usernameField.getText().toString().split("@")[1];
        } else {
            domain = devicePreferences.getUserDomain();
            // A stored user name equal to the Android ID is not shown; the field gets only "@"
            // plus the domain.
            if (devicePreferences.getUserName().equals(DeviceInfoRetriever.getInstance().getAndroidId())) {
                usernameField.setText(String.format("@%s", devicePreferences.getUserDomain()));
            } else {
                usernameField.setText(String.format("%s@%s", devicePreferences.getUserName(), devicePreferences.getUserDomain()));
            }
        }
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();

        ZLogger.d("LoginActivity", "Browser Auth : " + devicePreferences.isBrowserAuthEnabled());
        // The AUP data's default auth type picks the route. ZPA_AUTH goes straight to the IdP
        // page, ZIA_AUTH first asks the server for the user type, and any other code ends the
        // attempt with an error on the username field.
        switch (AuthProvider.fromCode(clientConfiguration.aupData.defaultAuthType)) {
            case ZPA_AUTH:
                final String idpAuthRef = clientConfiguration.zpnObject.getAuthUrl()
                        + "?domain=" + domain
                        + "&redrurl=" + getRedirectUrl()
                        + "&code_challenge=" + devicePreferences.getPkceCodeChallenge()
                        + "&code_challenge_method=S256";
                ZLogger.i("LoginActivity", "onAupAccepted: isBrowserAuthEnabled() : " + devicePreferences.isBrowserAuthEnabled());
                if (devicePreferences.isBrowserAuthEnabled() && checkBrowserInstalled()) {
                    launchCustomTab(idpAuthRef);
                    finish();
                } else {
                    launchIdpAuth(idpAuthRef, TrafficScope.ZPA, false);
                }
                break;
            case ZIA_AUTH:
                fetchUserType();
                break;
            default:
                setProgressVisible(false);
                ZLogger.e("LoginActivity", "Default Auth type is unknown");
                showUsernameError(getString(StringIds.aupFetchFailed));
                break;
        }
    }

    @Override
    protected void onProxyRegistered(ServerResponseObject serverResponseObject) {
        // Decides from the registration result whether a ZPA IdP sign-in follows.
        // shouldStartAuthentication starts true. It is cleared when ZPA is not enabled for the
        // user, and on every failure except SERVICE_DISABLED_FOR_USER while ZPA is still enabled.
        ConfigStore clientConfigurationStore = ConfigStore.getInstance();

        ClientConfiguration clientConfigurationObject = clientConfigurationStore.getConfiguration();
        boolean shouldStartAuthentication = true;
        if (serverResponseObject.isSuccess()) {
            ZLogger.d("LoginActivity", "deviceRegistration (ZIA) successful");
            devicePreferences.setAdHocCloudName("");
            ClientPolicyObject clientPolicyObject = (ClientPolicyObject) serverResponseObject.getResponseObject();
            if (clientPolicyObject.deviceInfo.loginName.split("@").length == 1 && !TextUtils.isEmpty(domain)) {
                clientPolicyObject.deviceInfo.loginName += "@" + this.domain;
            }
            appPreferences.setUserEmail(clientPolicyObject.deviceInfo.loginName);
            BaseActivity.pendingDeregToken = clientPolicyObject.deviceInfo.deviceId;
            ZLogger.d("LoginActivity", "ZPAEnabledForUser : " + clientConfigurationObject.clientPolicy.companyInfo.zpaEnabledForUser);
            // Either ziaEnabledForUser or upmEnabledForUser marks the device as enrolled; the two
            // device flags then record which of them is on.
            if ((clientConfigurationObject.clientPolicy.companyInfo.ziaEnabledForUser) || (clientConfigurationObject.clientPolicy.companyInfo.upmEnabledForUser)) {
                appPreferences.setZiaEnrolled(true);
                devicePreferences.setZiaEnabled(clientConfigurationObject.clientPolicy.companyInfo.ziaEnabledForUser);
                devicePreferences.setZdxEnabled(clientConfigurationObject.clientPolicy.companyInfo.upmEnabledForUser);
            }
            // Without ZPA there is no second sign-in. The device id is saved and resetAndNavigate
            // runs when at least one of the other two services is on; when neither is on, nothing
            // more happens here.
            if (!clientConfigurationObject.clientPolicy.companyInfo.zpaEnabledForUser) {
                shouldStartAuthentication = false;
                if (clientConfigurationObject.clientPolicy.companyInfo.ziaEnabledForUser || clientConfigurationObject.clientPolicy.companyInfo.upmEnabledForUser) {
                    appPreferences.setDeviceId(clientPolicyObject.deviceInfo.deviceId);
                    resetAndNavigate();
                }
            }
        } else {
            setProgressVisible(false);
            int errorCode = serverResponseObject.getErrorCode();
            // Failure codes split three ways. No-device and maintenance show the server message.
            // SERVICE_DISABLED_FOR_USER turns both device flags off and stops only when ZPA is not
            // enabled; otherwise the ZPA sign-in below still runs. Any other code shows a
            // registration error. The Login button is re-enabled in each failure case.
            if (errorCode == ZsaErrorCode.ZSA_NODEVICE.getCode() || errorCode == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
                shouldStartAuthentication = false;
            } else if (errorCode == ApiErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                ZLogger.e("LoginActivity", "ZIA and ZDX are disabled for user");
                devicePreferences.setZiaEnabled(false);
                devicePreferences.setZdxEnabled(false);
                if (!clientConfigurationObject.clientPolicy.companyInfo.zpaEnabledForUser) {
                    String errorMessage = getResources().getString(StringIds.serviceDisabled) + ": " + serverResponseObject.getErrorMessage();
                    showErrorDialogSafe(serverResponseObject.getErrorCode(), errorMessage);
                    shouldStartAuthentication = false;
                }
            } else {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), getResources().getString(StringIds.registrationFailed) + ": " + serverResponseObject.getErrorMessage());
                shouldStartAuthentication = false;
            }

            loginButton.setEnabled(true);
            ZLogger.e("LoginActivity", "ZIA register error");
        }
        // The ZPA IdP URL is built the same way as in onAupAccepted. OneId-enabled configurations
        // never start it from here, and unlike onAupAccepted, progress is hidden before the
        // browser opens.
        if (shouldStartAuthentication && !clientConfigurationObject.oneIdDataObject.isOneIdEnabled()) {
            final String idpAuthRef = clientConfigurationObject.zpnObject.getAuthUrl()
                                        + "?domain=" + domain
                                        + "&redrurl=" + getRedirectUrl()
                                        + "&code_challenge=" + devicePreferences.getPkceCodeChallenge()
                                        + "&code_challenge_method=S256";
            if (devicePreferences.isBrowserAuthEnabled() && checkBrowserInstalled()) {
                setProgressVisible(false);
                launchCustomTab(idpAuthRef);
                finish();
            } else {
                launchIdpAuth(idpAuthRef, TrafficScope.ZPA, false);
            }
        }
    }

    /**
     * Listener for getAup API.
     *
     * @param aupResponse Server response object.
     */
    private void handleAupResponse(ServerResponseObject aupResponse) {
        // A DNS failure is retried once against the default Mobile Admin host. onConfigApplied
        // increments pendingState before each request, so the first request leaves it at 1 and the
        // retry is allowed. The retry raises it to 2, so a second DNS failure falls through,
        // resets the counter and shows the network error. AppPreferences.isEnabledFlag is flipped
        // on every DNS failure, including the last one; authenticateLoginName set it to false at
        // the start.
        if (aupResponse.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode()) {
            AppPreferences.isEnabledFlag = !AppPreferences.isEnabledFlag;
            if (pendingState < 2) {
                AppPreferences appPreferences = AppPreferences.getInstance();
                UserObject userObject = appPreferences.getUserObject();
                String maHostName = userObject.getDefaultMaHostName();
                onConfigApplied(maHostName);
                return;
            }
        }
        pendingState = 0; // Reset the getAup retry counter.
        if (aupResponse.isSuccess()) {
            ZLogger.d("LoginActivity", "getAup was successful");
            ClientConfiguration clientConfigurationObject = ConfigStore.getInstance().getConfiguration();
            if (clientConfigurationObject != null) {
                // Crash reporting is turned on only when disableCrashlytics is present and equals
                // "0", ignoring case. A missing aupData, userPrivacy or value turns it off.
                // Example: "0" enables it; "1" or null disables it.
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled((clientConfigurationObject.aupData != null && clientConfigurationObject.aupData.userPrivacy != null && clientConfigurationObject.aupData.userPrivacy.disableCrashlytics != null && clientConfigurationObject.aupData.userPrivacy.disableCrashlytics.equalsIgnoreCase("0")));
                OneIdDataObject oneIdDataObject = clientConfigurationObject.oneIdDataObject;
                // OneId configurations hand over to OpenID discovery for the OneId cloud host, and
                // the local PKCE and AUP steps below are skipped.
                if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                    String cloudName = clientConfigurationObject.oneIdDataObject.getOneIdCloudHost();
                    OneIdAuthLibraryInterface.fetchOpenIdConfig(cloudName, new IOneIdDiscoveryCompletionImpl(this));
                } else {
                    // The PKCE challenge is renewed here, before the steps that follow build any
                    // URL or request that carries it: the ZPA IdP URL, getUserType, the SAML URL
                    // and doLogin.
                    updatePkceChallenge();
                    // With AUP enabled, progress is hidden and the AUP screen is launched;
                    // otherwise the flow continues as if the AUP had been accepted.
                    if (clientConfigurationObject.aupData != null && clientConfigurationObject.aupData.isAupEnabled()) {
                        setProgressVisible(false);
                        launchAup(clientConfigurationObject.aupData.aupData, false);
                    } else {
                        onAupAccepted();
                    }
                }
            } else {
                ZLogger.d("LoginActivity", "clientConfigurationObject is null");
            }
        } else {
            setProgressVisible(false);
            // Maintenance shows the server message in a dialog. DNS and network failures show a
            // network error on the username field, and anything else shows a cloud-fetch error.
            if (aupResponse.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(aupResponse.getErrorCode(), aupResponse.getErrorMessage());
            } else if (aupResponse.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode() ||
                    aupResponse.getErrorCode() == ApiErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(StringIds.networkError));
            } else {
                showUsernameError(getString(StringIds.cloudFetchFailed));
            }
        }
    }

    /**
     * Listener for getCloud API.
     *
     * @param cloudResponse Server response object.
     */
    private void handleCloudNameResponse(ServerResponseObject cloudResponse) {
        // A null response is only logged; the form is left as it is with progress hidden.
        setProgressVisible(false);
        if (cloudResponse == null) {
            ZLogger.e("LoginActivity", "CloudName fetch for particular user was failed as serverResponseObject is null ");
        } else {
            if (cloudResponse.isSuccess()) {
                ZLogger.d("LoginActivity", "CloudName fetch for particular user was successful ");
                // The payload is cast unchecked to a list of cloud strings. showCloudSelectDialog
                // reads its first entry when there is only one, so the list must not be empty.
                List<String> clouds = (List<String>) cloudResponse.getResponseObject();
                showCloudSelectDialog(clouds);
            } else {
                if (cloudResponse.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                    showErrorDialogSafe(cloudResponse.getErrorCode(), cloudResponse.getErrorMessage());
                } else if (cloudResponse.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode() ||
                        cloudResponse.getErrorCode() == ApiErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                    showUsernameError(getString(StringIds.networkError));
                } else {
                    showUsernameError(getString(StringIds.cloudFetchFailed));
                }
            }
        }
    }

    /**
     * Listener for login response.
     * @param loginResponse Server response object.
     */
    private void handleLoginResponse(ServerResponseObject loginResponse) {
        // After a successful password login, the device is registered with the PROXY scope. On
        // failure, network problems go to the username field through showUsernameError, which also
        // calls clearUserSession. A rejected login goes to the password field, so the name step is
        // kept.
        setProgressVisible(false);
        if (loginResponse.isSuccess()) {
            ZLogger.d("LoginActivity", "doLogin was successful");
            registerDevice(TrafficScope.PROXY);
        } else {
            ZLogger.e("LoginActivity", "doLogin failed!");
            loginButton.setEnabled(true);
            if (loginResponse.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(loginResponse.getErrorCode(), loginResponse.getErrorMessage());
            } else if (loginResponse.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode() ||
                    loginResponse.getErrorCode() == ApiErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(StringIds.networkError));
            } else {
                showPasswordError(getString(StringIds.loginFailed));
            }
        }
    }

    /**
     * Listener for mobile admin IDP response.
     * @param mobileAdminIdpResponse Server response object.
     */
    private void handleMobileAdminIdpResponse(ServerResponseObject mobileAdminIdpResponse) {
        // Clearing userTypeFetched on failure makes the next submit run the username step again
        // instead of trying a password.
        hideKeyboard();
        if (mobileAdminIdpResponse.isSuccess()) {
            ZLogger.d("LoginActivity", "processMobileAdminIDPRequest was successful");
            registerDevice(TrafficScope.PROXY);
        } else {
            ZLogger.e("LoginActivity", "processMobileAdminIDPRequest failed!");
            userTypeFetched = false;
            if (mobileAdminIdpResponse.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(mobileAdminIdpResponse.getErrorCode(), mobileAdminIdpResponse.getErrorMessage());
            } else {
                showUsernameError(getString(StringIds.mobileAdminIdpFailed));
            }
        }
    }

    /**
     * Listener for getUserType API.
     *
     * @param userTypeResponse Server response object.
     */
    private void handleUserTypeResponse(ServerResponseObject userTypeResponse) {
        if (userTypeResponse.isSuccess()) {
            ZLogger.d("LoginActivity", "UserType Fetch was successful");
            // Set before branching, so it stays true in every success branch, SAML ones included.
            userTypeFetched = true;
            SamlObject samlObject = (SamlObject) userTypeResponse.getResponseObject();
            ZLogger.d("LoginActivity", "Saml Enabled : " + samlObject.isSamlEnabled());
            // Three routes. SAML with mobile SSO posts the SAML URL through
            // processMobileAdminIdpRequest. Plain SAML opens the SAML URL, with the PKCE challenge
            // appended, in a browser tab or in IDPAuthActivity. Without SAML, the returned login
            // URL is stored for doLogin and the password field is shown.
            if (samlObject.isSamlEnabled()) {
                ZLogger.d("LoginActivity", "Mobile SSO : " + samlObject.isMobileSSO());
                if (samlObject.isMobileSSO()) {
                    String mobileAdminIDPRequest = samlObject.getSamlUrl();
                    ZLogger.d("LoginActivity", "Processing Mobile Admin as IDP request: " + mobileAdminIDPRequest);
                    setProgressVisible(false);
                    processMobileAdminIdpRequest(mobileAdminIDPRequest);
                } else {
                    final String samlRequest = samlObject.getSamlUrl() + "&code_challenge=" + devicePreferences.getPkceCodeChallenge() + "&code_challenge_method=S256";
                    ZLogger.d("LoginActivity", "SAML Request: " + samlRequest);
                    if (devicePreferences.isBrowserAuthEnabled() && checkBrowserInstalled()) {
                        launchCustomTab(samlRequest);
                        finish();
                    } else {
                        launchIdpAuth(samlRequest, TrafficScope.PROXY, false);
                    }
                }
            } else {
                ZLogger.d("LoginActivity", "loginUrl, URL : " + samlObject.getLoginUrl());
                appPreferences.setDoLoginUrl(samlObject.getLoginUrl());
                showPasswordField();
            }
        } else {
            // Same error mapping as the other handlers, except that the fallback message is the
            // user-type failure.
            setProgressVisible(false);
            if (userTypeResponse.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(userTypeResponse.getErrorCode(), userTypeResponse.getErrorMessage());
            } else if (userTypeResponse.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode() ||
                    userTypeResponse.getErrorCode() == ApiErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(StringIds.networkError));
            } else {
                showUsernameError(getString(StringIds.userTypeFailed));
            }
        }
    }

    /**
     * Sends the Mobile Admin IDP request.
     *
     * @param samlUrl SAML URL of the request.
     */
    private void processMobileAdminIdpRequest(String samlUrl) {
        // handleUserTypeResponse hides progress just before calling here, so a new dialog is
        // created and shown for this request. The SAML URL is sent with the cookie blob from the
        // stored AUP data, and handleMobileAdminIdpResponse handles the result.
        ZLogger.d("LoginActivity", "processMobileAdminIDPRequest Called");
        progressDialog = ProgressDialog.create(this, getString(StringIds.progressMessage));
        setProgressVisible(true);
        ResponseCallback<ServerResponseObject> processMobileAdminIDPRequestCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject value) {
                ZLogger.d("LoginActivity", "onNext");
                dispatchMobileAdminIdpResponse(LoginActivity.this, value);
            }

            @Override
            public void onError(Throwable th) {
                ZLogger.e("LoginActivity", "Error Occurred while processMobileAdminIDPRequest : " + th.getLocalizedMessage());
                Log.e("LoginActivity", "Exception: " + ExceptionUtils.getStackTrace(th));
                Toast.makeText(LoginActivity.this, getString(StringIds.mobileAdminIdpError), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("LoginActivity", getString(StringIds.mobileAdminIdpError));
            }

            @Override
            public void onComplete() {

            }
        };
        ConfigStore configStore = ConfigStore.getInstance();
        ClientConfiguration clientConfiguration = configStore.getConfiguration();
        subscriptions.add(new AppUploadRequest(processMobileAdminIDPRequestCallback).processMobileAdminIdpRequest(samlUrl, clientConfiguration.aupData.cookieBlob));
    }

    /**
     * Shows the Cloud Select dialog with the provided list of clouds.
     *
     * @param clouds List of cloud items to be displayed.
     */
    private void showCloudSelectDialog(List<String> clouds) {
        // The dialog is built even for a single cloud but is shown only when there are several. A
        // single entry is used directly, the same way onCloudSelected would use it. The list must
        // hold at least one entry, because that branch reads index 0.
        cloudSelectDialog = CloudSelectDialog.create(this, clouds, this::onCloudSelected);
        if (clouds.size() > 1) {
            ZLogger.d("LoginActivity", "Showing Cloud Select Dialog...");
            cloudSelectDialog.setOnBackKeyListener(this::onCloudSelectBackPressed);
            cloudSelectDialog.show();
        } else {
            ZLogger.d("LoginActivity", "Calling getAup directly since there is only one ma hostname");
            appPreferences.setCloudName(TrayUtilities.extractMobileName(clouds.get(0)));
            onConfigApplied(clouds.get(0));
        }
    }

    /**
     * Processes the Mobile Admin entries provided in the list of CloudAppEntries.
     *
     * @param maEntries List of Mobile Admin CloudAppEntries to be processed.
     */
    private void handleMaDiscovery(List<CloudAppEntry> maEntries) {
        // With several entries and a stored cloud name, the first entry whose name matches
        // ignoring case is taken, and its exact name replaces the stored one; for example, stored
        // "cloudone" becomes "CloudOne". If nothing matches, an error is shown. With no stored
        // name, the user picks from a dialog. A single entry is used without touching the stored
        // cloud name. Every choice stores the host and service id before OneIdManager.getAup.
        if (maEntries.isEmpty()) {
            showErrorDialogSafe(0, getString(StringIds.cloudFetchFailed));
            return;
        }

        if (maEntries.size() > 1) {
            if (!TextUtils.isEmpty(appPreferences.getCloudName())) {
                for (final CloudAppEntry entry : maEntries) {
                    if (entry.name.equalsIgnoreCase(appPreferences.getCloudName())) {
                        appPreferences.setCloudName(entry.name);
                        appPreferences.setMaHostName(entry.hostname);
                        appPreferences.setOneIdServiceId(entry.serviceId);
                        OneIdManager.getInstance().getAup(this);
                        return;
                    }
                }
                showErrorDialogSafe(0, getString(StringIds.cloudFetchFailed));
            } else {
                ZLogger.d("LoginActivity", "Showing Cloud Select Dialog...");
                cloudSelectDialog = CloudSelectDialog.createWithEntries(this, maEntries, new CloudSelectListener() {
                    @Override
                    public void onCloudSelected(CloudAppEntry cloudAppEntry) {
                        appPreferences.setCloudName(cloudAppEntry.name);
                        appPreferences.setMaHostName(cloudAppEntry.hostname);
                        appPreferences.setOneIdServiceId(cloudAppEntry.serviceId);
                        OneIdManager.getInstance().getAup(LoginActivity.this);
                    }
                });
                cloudSelectDialog.setOnBackKeyListener(this::onCloudOneIdBackPressed);
                cloudSelectDialog.show();
            }
        } else {
            appPreferences.setMaHostName(maEntries.get(0).hostname);
            appPreferences.setOneIdServiceId(maEntries.get(0).serviceId);
            OneIdManager.getInstance().getAup(this);
        }
    }

    /**
     * Displays the password field and prepares it for user input.
     */
    private void showPasswordField() {
        ZLogger.d("LoginActivity", "Showing Password Field...");
        setProgressVisible(false);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.requestFocus();
        passwordField.setError(null);

        String username = usernameField.getText().toString();
        domainSuffix = username.substring(username.indexOf("@"));

        usernameField.addTextChangedListener(domainWatcher);
    }

    /**
     * Displays an error message and sets focus on the password field.
     *
     * @param error The error message to be displayed.
     */
    private void showPasswordError(String error) {
        // Unlike showUsernameError, this keeps the entered name and the session, and re-enables
        // Login so the password can be tried again.
        setProgressVisible(false);
        loginButton.setEnabled(true);
        passwordField.setError(error);
        passwordField.requestFocus();
    }

    /**
     * Displays an error message and sets focus on the username field after clearing session data.
     *
     * @param error The error message to be displayed.
     */
    private void showUsernameError(String error) {
        // Unlike showPasswordError, this also calls clearUserSession and leaves the Login button's
        // state unchanged.
        setProgressVisible(false);
        clearUserSession();
        usernameField.setError(error);
        usernameField.requestFocus();
    }

    /**
     * Handles the authentication of the entered username or email.
     */
    private void authenticateLoginName() {
        ZLogger.d("LoginActivity", "authenticateLoginName Called");
        // One entry point for both steps. WebView cookies are removed and flushed first. A
        // RuntimeException from CookieManager goes to handleWebViewError, and the attempt still
        // continues.
        hideKeyboard();

        try {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } catch (RuntimeException exception) {
            handleWebViewError(exception);
        }

        // A hidden or missing password field counts as filled, so at the name step only the
        // username is checked; once the field is shown, its content decides.
        boolean isPasswordNotEmpty = true;
        if (passwordField != null && passwordField.isShown()) {
            hideCloudNameItem();
            isPasswordNotEmpty = !TextUtils.isEmpty(passwordField.getText());
        }

        // A fresh progress dialog is created on every submit, before either step calls
        // setProgressVisible.
        progressDialog = ProgressDialog.create(this, getString(StringIds.progressMessage));

        if (userTypeFetched && isPasswordNotEmpty) {
            authenticatePassword();
            return;
        }

        usernameField.setError(null);
        String usernameText = usernameField.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty name, empty visible password,
        // invalid name, pending reboot. Example: with userTypeFetched true, the password field
        // shown and empty, and a non-empty name, the password error is shown.
        if (TextUtils.isEmpty(usernameText)) {
            showUsernameError(getString(StringIds.emptyUsername));
        } else if (!isPasswordNotEmpty) {
            showPasswordError(getString(StringIds.emptyPassword));
        } else if (!isValidUsername(usernameText)) {
            showUsernameError(getString(StringIds.invalidUsername));
        } else if (devicePreferences.isAdHocCloudReboot()) {
            devicePreferences.setAdHocCloudUserName(usernameText);
            showRebootDialog();
        } else {
            // The local part before the first '@' and the full name are stored as credentials. The
            // seed cloud is the ad-hoc cloud name if set, otherwise the device's cloud name, and
            // it is then passed through ensureTopLevelDomain.
            String[] parts = usernameText.split("@");
            appPreferences.setUserCredentials(parts[0], usernameText);
            String determinedCloudName = devicePreferences.getAdHocCloudName();

            if (determinedCloudName.isEmpty()) {
                determinedCloudName = devicePreferences.getCloudName();
            }
            ZLogger.d("LoginActivity", "seedCloud: " + determinedCloudName);
            determinedCloudName = CommonUtilities.ensureTopLevelDomain(determinedCloudName);
            // isEnabledFlag starts false for each new attempt; handleAupResponse flips it on DNS
            // failures.
            AppPreferences.isEnabledFlag = false;
            // A known cloud gives a Mobile Admin host built from it and leads straight to getAup.
            // An unknown cloud makes the app ask the server which clouds the name belongs to.
            if (!TextUtils.isEmpty(determinedCloudName)) {
                UserObject userObject = appPreferences.getUserObject();
                appPreferences.setCloudName(determinedCloudName);
                String maHostNameFromCloud = userObject.buildMaHostName(determinedCloudName);
                ZLogger.d("LoginActivity", "maHostNameFromCloud is " + (maHostNameFromCloud.isEmpty() ? "NULL" : maHostNameFromCloud));
                onConfigApplied(maHostNameFromCloud);
            } else {
                ZLogger.d("LoginActivity", "seedCloud is either null or empty");
                fetchCloud(usernameText);
            }
        }
    }

    /**
     * Handles authentication using a password.
     */
    private void authenticatePassword() {
        ZLogger.d("LoginActivity", "authenticatePassword Called");
        hideKeyboard();
        loginButton.setEnabled(false);
        String password = passwordField.getText().toString();
        String username = usernameField.getText().toString().split("@")[0];
        final String email = username + "@" + this.domain;
        appPreferences.setUserEmail(email);
        ZLogger.i("LoginActivity", "authenticatePassword for " + email);
        doLogin(password);
    }

    /**
     * Launches the IDP Auth page in a WebView.
     *
     * @param idpAuthLink     The link to the IDP Auth page.
     * @param scope           The service type passed to the IDP Auth page.
     * @param isOneIdEnabled  A flag indicating if OneId is enabled.
     */
    private void launchIdpAuth(String idpAuthLink, TrafficScope scope, boolean isOneIdEnabled) {
        // The URL, the scope code and the OneId flag go to IDPAuthActivity as extras, and this
        // activity finishes. When the WebView is not usable, progress is hidden, Login is
        // re-enabled and checkWebViewAvailable takes over.
        if (isWebViewUsable()) {
            ZLogger.d("LoginActivity", "Calling IDPAuthActivity");
            Intent startIntent = new Intent(this, IDPAuthActivity.class);
            startIntent.putExtra("samlUrl", idpAuthLink);
            startIntent.putExtra("serviceType", scope.getCode());
            startIntent.putExtra("oneId", isOneIdEnabled);
            startActivity(startIntent);
            getIntent().setData(null);
            finish();
        } else {
            setProgressVisible(false);
            loginButton.setEnabled(true);
            checkWebViewAvailable();
        }
    }

    /**
     * Launches the IDP Auth page with a token in a WebView.
     *
     * @param idpAuthLink The link to the IDP Auth page with the token.
     */
    private void launchIdpAuthWithToken(String idpAuthLink) {
        // Unlike launchIdpAuth, the redirect URI is passed as the intent data with no extras, so
        // IDPAuthActivity receives the URI itself.
        if (isWebViewUsable()) {
            ZLogger.d("LoginActivity", "Calling IDPAuthActivityWithToken");
            Intent idpAuthIntent = new Intent(this, IDPAuthActivity.class);
            idpAuthIntent.setData(Uri.parse(idpAuthLink));
            startActivity(idpAuthIntent);
            getIntent().setData(null);
            finish();
        } else {
            setProgressVisible(false);
            loginButton.setEnabled(true);
            checkWebViewAvailable();
        }
    }

    /**
     * Calls the getCloud API for the given username.
     *
     * @param username The username for which cloud information needs to be fetched.
     */
    private void fetchCloud(String username) {
        // The username sent is the trimmed text from authenticateLoginName;
        // handleCloudNameResponse handles the result.
        ZLogger.d("LoginActivity", "getCloud Called");
        setProgressVisible(true);
        ResponseCallback<ServerResponseObject> cloudCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject value) {
                dispatchCloudNameResponse(LoginActivity.this, value);
            }

            @Override
            public void onError(Throwable th) {
                ZLogger.e("LoginActivity", "Error Occurred while getCloud : " + th.getLocalizedMessage());
                Log.e("LoginActivity", "Exception: " + ExceptionUtils.getStackTrace(th));
                Toast.makeText(LoginActivity.this, getString(StringIds.cloudFetchFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("LoginActivity", getString(StringIds.cloudFetchFailed));
            }

            @Override
            public void onComplete() {

            }
        };
        subscriptions.add(new AppUploadRequest(cloudCallback).getCloud(username));
    }

    /**
     * Fetches user type information from the server.
     */
    private void fetchUserType() {
        ZLogger.d("LoginActivity", "getUserType Called");
        // The user's stored host names, the device MAC and UDID, the redirect URL, the login name,
        // the device token and the PKCE challenge are sent together. A null device token is sent
        // as an empty string.
        UserObject userObject = appPreferences.getUserObject();
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();

        if (devicePreferences == null) {
            devicePreferences = DevicePreferences.getInstance();
        }

        String deviceToken = (devicePreferences.getDeviceToken() != null) ? devicePreferences.getDeviceToken() : "";

        ResponseCallback<ServerResponseObject> userTypeCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject value) {
                ZLogger.d("LoginActivity", "onNext");
                // The cloud name item is hidden as soon as any user-type response arrives, before
                // the response is handled.
                hideCloudNameItem();
                dispatchUserTypeResponse(LoginActivity.this, value);
            }

            @Override
            public void onError(Throwable th) {
                ZLogger.e("LoginActivity", "Error Occurred while getUserType : " + th.getLocalizedMessage());
                Log.e("LoginActivity", "Exception: " + ExceptionUtils.getStackTrace(th));
                Toast.makeText(LoginActivity.this, getString(StringIds.userTypeFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("LoginActivity", getString(StringIds.userTypeFailed));
            }

            @Override
            public void onComplete() {

            }
        };

        subscriptions.add(new AppUploadRequest(userTypeCallback)
                .getUserType(
                        userObject.getEmail(),
                        userObject.getCloudName(),
                        userObject.getMaHostName(),
                        userObject.getMobileHostName(),
                        userObject.getLoginHostName(),
                        userObject.getGatewayHostName(),
                        getRedirectUrl(),
                        deviceObject.getMacAddress(),
                        deviceObject.getUdid(),
                        userObject.getLoginName(),
                        deviceToken,
                        devicePreferences.getPkceCodeChallenge()
                ));
    }

    /**
     * Displays a dialog for rebooting the application.
     */
    void showRebootDialog() {
        // The extra-text view is hidden. The positive button and dismissal both lead to a restart.
        ZLogger.d("LoginActivity", "Showing Acme App Reboot Dialog...");
        AppDialog rebootDialog = new AppDialog(this, LayoutIds.messageDialog, getString(StringIds.rebootTitle));
        rebootDialog.<TextView>findViewById(ViewIds.dialogExtraText).setVisibility(View.GONE);
        rebootDialog.<TextView>findViewById(ViewIds.dialogMessage).setText(getString(StringIds.rebootMessage));
        rebootDialog.<TextView>findViewById(ViewIds.dialogPositiveButton).setOnClickListener(LoginActivity.this::onRestartClicked);
        rebootDialog.setOnDismissListener(LoginActivity.this::onRebootDialogDismissed);
        rebootDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("LoginActivity", "onCreate called");
        super.onCreate(savedInstanceState);

        // instanceLock is allocated only once; later creations reuse the existing object.
        if (instanceLock == null) {
            ZLogger.d("LoginActivity", "Allocating waitLock object!!");
            instanceLock = new Object();
        }

        // devicePreferences must be set before inflateView or any handler runs, because they all
        // read it.
        devicePreferences = DevicePreferences.getInstance();
        getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleEvent);
        OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With a stored email, back returns to the name step instead of closing. The
                // session is cleared, userTypeFetched reset, domainWatcher detached, the password
                // hidden and emptied and the errors removed. Without a stored email, the activity
                // finishes.
                if (!TextUtils.isEmpty(appPreferences.getUserObject().getEmail())) {
                    showCloudNameItem();
                    clearUserSession();
                    userTypeFetched = false;
                    usernameField.setEnabled(true);
                    usernameField.removeTextChangedListener(domainWatcher);
                    passwordField.setVisibility(View.GONE);
                    usernameField.requestFocus();
                    passwordField.setError(null);
                    usernameField.setError(null);
                    passwordField.setText(null);
                } else {
                    finish();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, backPressCallback);


        boolean isAupAccepted = getIntent().getBooleanExtra("isAupAccepted", false);
        ClientConfiguration configObject = ConfigStore.getInstance().getConfiguration();

        if (isAupAccepted) {
            inflateView();
            hideCloudNameItem();
            // The stored email replaces whatever inflateView put in the field.
            usernameField.setText(appPreferences.getUserObject().getEmail());
            String userEmail = usernameField.getText().toString();

            // OneId configurations fetch service entitlements instead of running onAupAccepted;
            // the other route needs a non-empty, valid email.
            if (configObject.oneIdDataObject.isOneIdEnabled()) {
                progressDialog = ProgressDialog.create(this, getString(StringIds.oneIdProgress));
                setProgressVisible(true);
                OneIdManager.getInstance().fetchServiceEntitlements(this, false);
            } else if (!userEmail.isEmpty() && isValidUsername(userEmail)) {
                setProgressVisible(true);
                onAupAccepted();
            } else {
                showUsernameError(getString(StringIds.invalidUsername));
            }

            return;
        }

        startIntent = getIntent();
        boolean restartLoginActivity = false;

        if (devicePreferences.isBrowserAuthInProgress()) {
            if (startIntent != null && startIntent.getData() != null) {
                String uriString = startIntent.getDataString();
                if (uriString != null && uriString.startsWith("zsa://")) {
                    if (configObject.oneIdDataObject.isOneIdEnabled()) {
                        OneIdManager oneIdManager = OneIdManager.getInstance();
                        oneIdManager.handleAuthRedirect(uriString, appPreferences.isZpnAuthenticating(), this);
                        progressDialog = ProgressDialog.create(this, getString(StringIds.oneIdProgress));
                        setProgressVisible(true);
                        devicePreferences.setBrowserAuthInProgress(false);
                        restartLoginActivity = true;
                    } else if (uriString.contains("ecode")) {
                        showErrorDialogSafe(0, getString(StringIds.authError));
                    } else {
                        launchIdpAuthWithToken(uriString);
                    }
                }
            }
        } else {
            // Outside a browser sign-in, a preconfigured (managed, deep-link or file) account is
            // looked for. A OneId SAML result may still arrive as an extra.
            lookForConfig();
            if (startIntent.hasExtra("one_id_saml_done")) {
                ZLogger.i("LoginActivity", "One ID SAML done");
                progressDialog = ProgressDialog.create(this, getString(StringIds.oneIdProgress));
                setProgressVisible(true);
                boolean isReauth = startIntent.getBooleanExtra("isReauth", false);
                OneIdManager.getInstance().handleAuthRedirect(startIntent.getStringExtra("one_id_saml_done"), isReauth, this);
                restartLoginActivity = true;
            }
        }

        // Both auth continuations inflate the form with any saved username and skip the AUP check.
        if (restartLoginActivity) {
            userTypeFetched = false;
            if (savedInstanceState != null)
                savedUsername = savedInstanceState.getString("USERNAME");
            inflateView();
            return;
        }

        // When the AUP is launched, the form is not inflated, so usernameField and the other view
        // fields stay null on this instance.
        boolean showAup = shouldShowAup(configObject);
        if (showAup) {
            launchAup(configObject.aupData.aupData, false);
        } else {
            userTypeFetched = false;
            if (savedInstanceState != null)
                savedUsername = savedInstanceState.getString("USERNAME");
            inflateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissMainDialog();
        ZLogger.d("LoginActivity", "onDestroy Called");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZLogger.d("LoginActivity", "onNewIntent called! Username: " + appPreferences.getUserObject().getEmail());
        startIntent = intent;
        // Without a user email there is no sign-in to continue, so the intent is dropped and a
        // preconfigured account is looked for again.
        if (appPreferences.getUserObject().getEmail() == null) {
            lookForConfig();
        } else {
            if (intent != null) {
                if (intent.getData() != null) {
                    String uriString = intent.getDataString();
                    if (uriString != null && uriString.startsWith("zsa://")) {
                        ClientConfiguration clientConfigurationObject = ConfigStore.getInstance().getConfiguration();
                        if (clientConfigurationObject.oneIdDataObject.isOneIdEnabled()) {
                            OneIdManager oneIdManager = OneIdManager.getInstance();
                            oneIdManager.handleAuthRedirect(uriString, appPreferences.isZpnAuthenticating(), this);
                            progressDialog = ProgressDialog.create(this, getString(StringIds.oneIdProgress));
                            setProgressVisible(true);
                            devicePreferences.setBrowserAuthInProgress(false);
                        } else if (uriString.contains("ecode")) {
                            showErrorDialogSafe(0, getString(StringIds.authError));
                        } else {
                            launchIdpAuthWithToken(uriString);
                        }
                    }
                } else {
                    ClientConfiguration clientConfigurationObject = ConfigStore.getInstance().getConfiguration();
                    // The extras form a fixed priority chain: an intent carrying several of them
                    // is handled only for the first one in this order.
                    if (intent.hasExtra("fetch_success")) {
                        intent.getBooleanExtra("fetch_success", false);
                        OneIdManager oneIdManager = OneIdManager.getInstance();
                        // For fetch_success, OneId authentication is prepared and its auth URL
                        // opens in a browser tab or in IDPAuthActivity, with scope UNKNOWN and the
                        // OneId flag set.
                        oneIdManager.prepareAuthentication(false);
                        if (devicePreferences.isBrowserAuthEnabled() && checkBrowserInstalled()) {
                            launchCustomTab(clientConfigurationObject.oneIdDataObject.getAuthUrl());
                        } else {
                            launchIdpAuth(clientConfigurationObject.oneIdDataObject.getAuthUrl(), TrafficScope.UNKNOWN, true);
                        }
                    } else if (intent.hasExtra("ma_discovery_success")) {
                        // The Mobile Admin entries come from the stored OneId data, not from the
                        // intent.
                        List<CloudAppEntry> maCloudEntries = clientConfigurationObject.oneIdDataObject.getMaCloudList();
                        handleMaDiscovery(maCloudEntries);
                    } else if (intent.hasExtra("call_aup_activity")) {
                        setProgressVisible(false);
                        launchAup(clientConfigurationObject.aupData.aupData, false);
                    } else if (intent.hasExtra("policy_response")) {
                        ZLogger.d("LoginActivity", "One::ID policy response received");
                        String policyResponse = intent.getExtras().getString("policy_response");
                        // The whole policy (PolicyDownloadType._ALL) is parsed once. The same
                        // result goes to the proxy handler, the ZPA handler or both, according to
                        // the stored enrolment flags; with neither flag set, it is not used.
                        PolicyDownloadManager policyDownloadManager = new PolicyDownloadManager(appPreferences.isZiaEnrolled(), false);
                        ServerResponseObject serverResponseObject = policyDownloadManager.downloadPolicyOfType(policyResponse, PolicyDownloadType._ALL);
                        if (appPreferences.isZiaEnrolled()) {
                            ZLogger.d("LoginActivity", "ZIA is enrolled");
                            onProxyRegistered(serverResponseObject);
                        }

                        if (appPreferences.isZpaEnrolled()) {
                            ZLogger.d("LoginActivity", "ZPA is enrolled");
                            onZpaRegistered(serverResponseObject);
                        }
                    } else if (intent.hasExtra("register_success")) {
                        resetAndNavigate();
                    } else if (intent.hasExtra("one_id_show_error")) {
                        // The error code is read from one_id_show_error and the message from
                        // error_desc.
                        int errorCode = intent.getExtras().getInt("one_id_show_error");
                        String errorMessage = intent.getExtras().getString("error_desc");
                        ZLogger.e("LoginActivity", "Show One ID error dialog: " + errorCode + ": " + errorMessage);
                        showErrorDialogSafe(errorCode, errorMessage);
                    } else if (intent.hasExtra("landeto.tray.mainActivity")) {
                        ZLogger.d("LoginActivity", "Calling MainActivity after register success");
                        navigateToMain();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit dialog is hidden rather than dismissed, so the same instance can be shown
        // again.
        if (exitDialog != null) {
            exitDialog.hide();
        }
        ZLogger.d("LoginActivity", "onPause Called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who is already logged in does not stay on this screen: each resume sends them to
        // the main screen, and the device security check still runs after that call.
        if (appPreferences.isLogged()) {
            navigateToMain();
        }
        ZLogger.d("LoginActivity", "onResume Called");
        checkDeviceSecurity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name is saved only before login and only once the form exists; onCreate reads it
        // back under the same key.
        if (!appPreferences.isLogged() && usernameField != null) {
            String username = usernameField.getText().toString();
            if (!TextUtils.isEmpty(username))
                outState.putString("USERNAME", username);
        }
    }

    @Override
    protected void onConfigApplied(String maHostName) {
        // Each call counts one getAup attempt in pendingState. handleAupResponse reads the counter
        // to allow a single DNS retry and then resets it, and onError also resets it. The host is
        // stored before the user object whose host the request uses is read.
        ZLogger.d("LoginActivity", "getAup Called :maHostName " + maHostName);
        appPreferences.setMaHostName(maHostName);
        pendingState++;
        final UserObject userObject = appPreferences.getUserObject();
        setProgressVisible(true);

        ResponseCallback<ServerResponseObject> getAupCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject value) {
                dispatchAupResponse(LoginActivity.this, value);
            }

            @Override
            public void onError(Throwable th) {
                ZLogger.e("LoginActivity", "Error Occurred while getAup : " + th.getLocalizedMessage());
                Log.e("LoginActivity", "Exception: " + ExceptionUtils.getStackTrace(th));
                Toast.makeText(LoginActivity.this, getString(StringIds.aupFetchFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast("LoginActivity", getString(StringIds.aupFetchFailed));
                pendingState = 0;
            }

            @Override
            public void onComplete() {

            }
        };

        subscriptions.add(new AppUploadRequest(getAupCallback).getAup(
                userObject.getEmail(),
                userObject.getCloudName(),
                userObject.getMaHostName()
        ));
    }

    /**
     * Static accessors to private fields; each reads or writes the given instance directly.
     */
    static Button getLoginButton(LoginActivity activity) {
        return activity.loginButton;
    }

    static String getDomainSuffix(LoginActivity activity) {
        return activity.domainSuffix;
    }

    static EditText getPasswordField(LoginActivity activity) {
        return activity.passwordField;
    }

    static EditText getUsernameField(LoginActivity activity) {
        return activity.usernameField;
    }

    static void setUserTypeFetched(LoginActivity activity, boolean userTypeFetched) {
        activity.userTypeFetched = userTypeFetched;
    }

    /**
     * Each dispatch helper forwards a response to the matching private handler; the request
     * callbacks in this class call them with LoginActivity.this.
     */
    static void dispatchAupResponse(LoginActivity activity, ServerResponseObject response) {
        activity.handleAupResponse(response);
    }

    static void dispatchCloudNameResponse(LoginActivity activity, ServerResponseObject response) {
        activity.handleCloudNameResponse(response);
    }

    static void dispatchLoginResponse(LoginActivity activity, ServerResponseObject response) {
        activity.handleLoginResponse(response);
    }

    static void dispatchMobileAdminIdpResponse(LoginActivity activity, ServerResponseObject response) {
        activity.handleMobileAdminIdpResponse(response);
    }

    static void dispatchUserTypeResponse(LoginActivity activity, ServerResponseObject response) {
        activity.handleUserTypeResponse(response);
    }
}
