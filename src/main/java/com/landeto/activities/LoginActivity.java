package com.landeto.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;

import res.AppStrings;
import res.IdRes;
import res.LayoutRes;

import appinfo.AppInfoHolder;

import api.ApiRequest;

import dialogs.CloudSelectDialog;
import dialogs.DialogView;
import dialogs.ProgressDialogs;

import validation.EmailValidator;

import java.util.List;

import enums.AuthType;
import enums.DeviceErrorCode;
import enums.ErrorCode;
import enums.ServiceType;

import listeners.CloudSelectListener;

import managers.DeviceManager;

import callbacks.ApiCallback;

import device.DeviceInfoProvider;

/**
 * <p>
 * This is login Activity class.
 * </p>
 */
public class LoginActivity extends BaseNavDrawerActivity {

    private static final String LOG_TAG = "LoginActivity";

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    /**
     * Kept as a field so the back-key listener attached in showCloudSelectDialog can dismiss the
     * same dialog it belongs to.
     */
    private androidx.appcompat.app.c_2 cloudSelectDialog;
    /**
     * Set true by a successful user-type response and false on onCreate's normal path or a failed
     * mobile admin IdP response; authenticateLoginName reads it to choose between submitting the
     * password and running the username step again.
     */
    private boolean passwordStepActive;
    /**
     * Filled from the "USERNAME" key that onSaveInstanceState writes, and copied into the username
     * field by inflateView when non-empty.
     */
    private String savedUsername;
    /**
     * Set in onAupAccepted, from settings when config was applied or from the text after the @
     * otherwise; authenticatePassword appends it to the typed local part, and the ZPA auth URLs
     * use it as the domain query parameter.
     */
    private String domain;

    /**
     * DeviceManager singleton holding the seed and current cloud, the temporary username, the
     * reboot flag, the browser-auth flags and the code challenge read by the auth URLs.
     */
    private DeviceManager settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ZLogger.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        // Allocated only while still null, so an existing lock object is reused rather than
        // replaced when the activity is created again.
        if (instanceLock == null) {
            ZLogger.d(LOG_TAG, "Allocating waitLock object!!");
            instanceLock = new Object();
        }

        settings = DeviceManager.getInstance();

        // The extra defaults to false, so a plain launch without it takes the else branch below.
        boolean fromAup = getIntent().getBooleanExtra("isAupAccepted", false);

        boolean skipAup = false;
        if (fromAup) {
            inflateView();
            hideCloudNameEntry();
            // The name comes from the config's user object and is read back from the field, so the
            // email check judges exactly the text the field now holds; a valid name shows progress
            // and continues the auth flow, anything else shows the invalid-email error.
            String username = configManager.getUserObject().getUserName();
            usernameField.setText(username);
            String userName = usernameField.getText().toString();
            if (!userName.isEmpty() && isValidEmail(userName)) {
                setProgressState(true);
                onAupAccepted();
            } else {
                showUsernameError(getString(AppStrings.error_invalid_email));
            }
        } else {
            // Stored before the branches below so any later step that reads launchIntent sees this
            // launch.
            launchIntent = getIntent();
            if (!settings.isBrowserAuthPending()) {
                lookForConfig();
            } else {
                if (launchIntent != null && launchIntent.getData() != null) {
                    String launchUri = launchIntent.getDataString();
                    if (launchUri.startsWith("zsa://token")) {
                        if (launchUri.contains("ecode")) {
                            showErrorDialogSafe(0, getString(AppStrings.error_auth_token));
                        } else {
                            launchIdpAuthWithToken(launchUri);
                        }
                    }

                }
            }
            ApplicationInfoObject aupInfo = AppInfoHolder.getInstance().getApplicationInfo();
            // skipAup becomes true only when AUP is enabled, no browser auth is pending, and each
            // enabled service has a non-empty config. Example: AUP on, SMCA on but its config list
            // empty gives smcaAllow false, so skipAup stays false and the login form is inflated
            // instead.
            if (aupInfo != null && aupInfo.companyObject != null && aupInfo.companyObject.isAupEnabled() && !settings.isBrowserAuthPending()) {
                boolean smcaAllow = true;
                boolean zpaAllow = true;
                if (aupInfo.companyObject.isSmcaEnabled()) {
                    if (aupInfo.smcaInfoObject == null || aupInfo.smcaInfoObject.getSmcaConfig() == null || aupInfo.smcaInfoObject.getSmcaConfig().isEmpty()) {
                        smcaAllow = false;
                    }
                }
                if (aupInfo.companyObject.isZpaEnabledForUser()) {
                    if (aupInfo.zpnObject == null || aupInfo.zpnObject.getZpnConfig() == null || aupInfo.zpnObject.getZpnConfig().isEmpty()) {
                        zpaAllow = false;
                    }
                }
                if (smcaAllow && zpaAllow) {
                    skipAup = true;
                }
            }

            if (skipAup) {
                // With AUP enabled and every enabled service already configured, the stored AUP
                // text is shown at once instead of the login form.
                openAupScreen(aupInfo.aupObject.getAupText());
            } else {
                // Resets the password step so the first tap runs the username step; savedUsername
                // must be restored before inflateView, which copies it into the username field.
                passwordStepActive = false;

                if (savedInstanceState != null) {
                    savedUsername = savedInstanceState.getString("USERNAME");
                }

                inflateView();
                ZLogger.d(LOG_TAG, "onCreate: setting Application.setVpnServiceRunning : false");
                // Clears the application-wide auth-lib-loaded flag each time the login form is
                // built on this path.
                Application.setAuthLibLoaded(false);
            }
        }
    }

    /**
     * Re-checks whether the app is allowed each time the screen returns to the foreground, not
     * only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.d(LOG_TAG, "onResume Called");
        checkAppAllowed();
    }

    /**
     * Uses hide rather than dismiss, so the error dialog object stays alive and can be shown again
     * after the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (errorDialog != null) {
            errorDialog.hide();
        }
        ZLogger.d(LOG_TAG, "onPause Called");
    }


    /**
     * Dismisses the inherited dialog after the base teardown so no dialog outlives the window it
     * was attached to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        ZLogger.d(LOG_TAG, "onDestroy Called");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZLogger.d(LOG_TAG, "onNewIntent called! Username: " + configManager.getUserObject().getUserName());
        launchIntent = intent;
        if (configManager.getUserObject().getUserName() == null) {
            lookForConfig();
        } else if (intent != null && intent.getData() != null) {
            String launchUri = intent.getDataString();
            if (launchUri.startsWith("zsa://token")) {
                if (launchUri.contains("ecode")) {
                    showErrorDialogSafe(0, getString(AppStrings.error_auth_token));
                } else {
                    launchIdpAuthWithToken(launchUri);
                }
            }

        }
    }

    /**
     * Single entry point for the login button and the IME Next action on both fields; whether it
     * submits the password or validates the username depends on passwordStepActive and the
     * password field's visibility.
     */
    private void authenticateLoginName() {
        ZLogger.d(LOG_TAG, "authenticateLoginName Called");
        super.hideKeyboard();//hide soft keyboard.

        try {
            // Removes all WebView cookies before each attempt so the following web auth starts
            // without cookies from an earlier session; a RuntimeException from the cookie store is
            // logged and the attempt continues.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (RuntimeException re) {
            logWebViewError(re);
        }

        final String usernameText;
        boolean inputDataIsValid = true;

        // is the password field shown? then the password must not be empty
        if (passwordField != null && passwordField.isShown()) {
            hideCloudNameEntry();
            inputDataIsValid = !TextUtils.isEmpty(passwordField.getText());
        }

        // A progress dialog is created for every attempt, including ones that then fail
        // validation.
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.progress_message));

        // Example: password step active but password empty gives inputDataIsValid false, so the
        // username branch runs; with a valid name present it reaches the empty-password check and
        // shows that error on the password field.
        if (passwordStepActive && inputDataIsValid) {
            authenticatePassword();
        } else {
            usernameField.setError(null);
            // Checks run in a fixed order: empty username, empty password, invalid email, pending
            // reboot, then cloud resolution; the first failing check is the only error shown.
            usernameText = usernameField.getText().toString().trim();

            // is username blank?
            if (TextUtils.isEmpty(usernameText)) {
                showUsernameError(getString(AppStrings.error_empty_username));
            }
            // is password blank?
            else if (!inputDataIsValid) {
                showPasswordError(getString(AppStrings.error_empty_password));
            }
            // is username a valid email?
            else if (!isValidEmail(usernameText)) {
                showUsernameError(getString(AppStrings.error_invalid_email));
            }
            else if (settings.isRebootRequired()) {
                // The name is stashed as the temporary username; after the restart inflateView
                // puts it back, clears it and runs this method again without a tap.
                settings.setTempUserName(usernameText);
                showRebootDialog();
            } else {
                // The first argument is the text before the first @ and the second the full
                // trimmed name, so a name with one @ is stored both as its local part and as
                // typed.
                configManager.setUserNames(usernameText.split("@")[0], usernameText);
                String seedCloud = settings.getSeedCloud();
                String currentCloud = settings.getCurrentCloud();
                // An empty seed cloud falls back to the current cloud. Example: seed "" and
                // current set gives the current cloud, whose mobile admin host feeds
                // onConfigApplied; both empty sends the name to fetchCloud so the server supplies
                // the hosts.
                if (seedCloud.isEmpty()) {
                    seedCloud = currentCloud;
                }
                if (seedCloud != null && !seedCloud.isEmpty()) {
                    ZLogger.d(LOG_TAG, "seedCloud is neither null nor empty");
                    UserObject userObject = configManager.getUserObject();
                    configManager.setCloudName(seedCloud);
                    String maHostNameFromCloud = userObject.getMobileAdminHost(seedCloud);
                    ZLogger.d(LOG_TAG, "maHostNameFromCloud is " + ((maHostNameFromCloud.isEmpty()) ? "NULL" : maHostNameFromCloud));
                    onConfigApplied(maHostNameFromCloud);
                } else {
                    ZLogger.d(LOG_TAG, "seedCloud is either null or empty");
                    fetchCloud(usernameText);
                }
            }
        }
    }

    /**
     * Disables the button for the request; doLogin's onError, a failed login response and
     * showPasswordError each enable it again.
     */
    private void authenticatePassword() {
        ZLogger.d(LOG_TAG, "authenticatePassword Called");
        super.hideKeyboard(); // hide soft keyboard.
        loginButton.setEnabled(false);
        String password = passwordField.getText().toString();
        // Keeps only the typed local part and appends the domain chosen in onAupAccepted, so any
        // domain the user typed after the @ is replaced by that value.
        String username = usernameField.getText().toString().split("@")[0] + "@" + domain;
        //Setting Auto - filled username in config
        configManager.updateUserNameFromLogin(username);
        ZLogger.i(LOG_TAG, "authenticatePassword for " + username);
        doLogin(password);
    }

    /**
     * Passes the SAML URL and the service type's value to IDPAuthActivity and finishes; without a
     * WebView it turns progress off and re-enables the button so the user can retry after the
     * error.
     */
    private void launchIdpAuth(String samlUrl, ServiceType serviceType) {
        if (isWebViewAvailable()) {
            ZLogger.d(LOG_TAG, "Calling IDPAuthActivity");
            Intent intent = new Intent(this, IDPAuthActivity.class);
            intent.putExtra("samlUrl", samlUrl);
            intent.putExtra("serviceType", serviceType.getValue());
            startActivity(intent);
            // Clearing the data on this activity's own intent means the launch URI it carried is
            // no longer present if that intent is read again.
            getIntent().setData(null);
            finish();
        } else {
            setProgressState(false);
            loginButton.setEnabled(true);
            showWebViewError();
        }
    }

    private void launchIdpAuthWithToken(String launchUriString) {
        if (isWebViewAvailable()) {
            ZLogger.d(LOG_TAG, "Calling IDPAuthActivityWithToken");
            Intent intent = new Intent(this, IDPAuthActivity.class);
            final Uri launchUri = Uri.parse(launchUriString);
            intent.setData(launchUri);
            startActivity(intent);
            getIntent().setData(null);
            finish();
        } else {
            setProgressState(false);
            loginButton.setEnabled(true);
            showWebViewError();
        }
    }


    // ****************** API CALLS ******************

    /**
     * Api call to get the cloud of the user
     */
    private void fetchCloud(String username) {
        ZLogger.d(LOG_TAG, "getCloud Called");
        setProgressState(true);
        // onNext receives both successful and failed server responses and leaves the branching to
        // handleCloudResponse; onError covers transport failures and only toasts and logs.
        ApiCallback<ServerResponseObject> hostNameCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                handleCloudResponse(response);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e(LOG_TAG, "Error Occurred while getCloud : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                String error = getString(AppStrings.error_get_cloud);
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(LOG_TAG, error);
            }

        };

        ApiRequest request = new ApiRequest(hostNameCallback);
        // Tracked in disposables alongside the screen's other requests.
        disposables.add(request.getCloud(username));
    }

    /**
     * Login API call, gets user type and shows password field.
     */
    private void fetchUserType() {
        // Sends the user name, domain, cloud name, redirect URL, device id and type, login name,
        // cloud name from settings and code challenge; the reply decides between password, SAML
        // and mobile SSO sign-in.
        ZLogger.d(LOG_TAG, "getUserType Called");
        UserObject userObject = configManager.getUserObject();
        DeviceObject deviceObject = DeviceInfoProvider.getInstance().getDeviceObject();
        if (settings == null) {
            settings = DeviceManager.getInstance();
        }
        // Stays an empty string when settings has no cloud name, so the request always carries a
        // non-null value here.
        String seedCloud = "";
        if (settings.getCloudName() != null) {
            seedCloud = settings.getCloudName();
        }
        ApiCallback<ServerResponseObject> userTypeCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                // The cloud name entry is hidden before the response is handled, for successful
                // and failed responses alike.
                ZLogger.d(LOG_TAG, "onNext");
                hideCloudNameEntry();
                handleUserTypeResponse(response);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e(LOG_TAG, "Error Occurred while getUserType : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                String error = getString(AppStrings.error_get_user_type);
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(LOG_TAG, error);
            }
        };

        ApiRequest request = new ApiRequest(userTypeCallback);
        disposables.add(request.getUserType(userObject.getUserName(), userObject.getUserDomain(), userObject.getCloudName(), getRedirectUrl(), deviceObject.getDeviceId(), deviceObject.getDeviceType(), userObject.getLoginName(), seedCloud, settings.getCodeChallenge()));
    }

    // ****************** UI ******************

    private void inflateView() {
        // Inflates the login layout into the nav drawer container and wires both fields and the
        // button to authenticateLoginName.
        ZLogger.d(LOG_TAG, "inflateView Called");
        final LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(LayoutRes.activity_login, navDrawerContainer);
        usernameField = findViewById(IdRes._login_edittext_username);
        if (!TextUtils.isEmpty(savedUsername)) {
            ZLogger.d(LOG_TAG, "Saved username is not empty, setting username field as : " + savedUsername);
            usernameField.setText(savedUsername);
        }
        // Read before the listeners are attached and acted on only after they are in place, since
        // the replay below calls authenticateLoginName.
        String tempUserName = settings.getTempUserName();
        usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                // Only IME Next is handled; any other editor action returns false so the default
                // handling still applies.
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    authenticateLoginName();
                    return true;
                }
                return false;
            }
        });

        passwordField = findViewById(IdRes._login_edittext_password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                if (id == EditorInfo.IME_ACTION_NEXT) {
                    authenticateLoginName();
                    return true;
                }
                return false;
            }
        });

        loginButton = findViewById(IdRes._login_button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d(LOG_TAG, "Clicked on Login Button");
                authenticateLoginName();
            }
        });

        // A non-empty temporary username was stored before the reboot prompt; it is restored,
        // cleared so the replay happens once, and the username step reruns automatically.
        if (!tempUserName.isEmpty()) {
            usernameField.setText(tempUserName);
            passwordField = findViewById(IdRes._login_edittext_password);
            settings.setTempUserName("");
            authenticateLoginName();
        }

        // With a browser auth still pending, the browser auth dialog is shown over the freshly
        // built form.
        if (settings.isBrowserAuthPending()) {
            showBrowserAuthDialog();
        }
    }

    /**
     * A new EmailValidator is built for each check, so no validator state carries over between
     * calls.
     */
    private boolean isValidEmail(String target) {
        return new EmailValidator().isValid(target);
    }

    /**
     * Sends the password with the user name, redirect URL, org id from the application info,
     * domain, code challenge and stored login URL; the reply goes to handleLoginResponse.
     */
    private void doLogin(String password) {
        ZLogger.d(LOG_TAG, "doLogin Called");
        setProgressState(true);
        UserObject userObject = configManager.getUserObject();

        ApiCallback<ServerResponseObject> loginCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                handleLoginResponse(response);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e(LOG_TAG, "Error Occurred while doLogin : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                String error = getString(AppStrings.error_login);
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(LOG_TAG, error);
                setProgressState(false);
                loginButton.setEnabled(true);
            }
        };

        // A request is sent only when a login URL has been stored, which handleUserTypeResponse
        // does on its non-SAML branch.
        if (configManager.getLoginUrl() != null) {
            ApiRequest request = new ApiRequest(loginCallback);
            disposables.add(request.login(userObject.getUserName(), password, getRedirectUrl(), AppInfoHolder.getInstance().getApplicationInfo().companyObject.getOrgId(), userObject.getUserDomain(), settings.getCodeChallenge(), configManager.getLoginUrl()));
        }
    }

    private void onAupAccepted() {
        ZLogger.d(LOG_TAG, "onAupAccepted Called");
        // With config applied, the domain comes from settings and the field shows "@domain" when
        // the user id equals the device's default user id, or "userId@domain" otherwise; without
        // it, the domain is the text between the first and any second @ typed by the user.
        if (configApplied) {
            domain = settings.getDomain();
            if (settings.getUserId().equals(DeviceInfoProvider.getInstance().getDefaultUserId())) {
                usernameField.setText("@" + settings.getDomain());
            } else {
                usernameField.setText(settings.getUserId() + "@" + settings.getDomain());
            }
        } else {
            domain = usernameField.getText().toString().split("@")[1];
        }
        ApplicationInfoObject aupInfo = AppInfoHolder.getInstance().getApplicationInfo();
        AuthType authType = AuthType.fromValue(aupInfo.companyObject.getAuthType());
        ZLogger.d(LOG_TAG, "Browser Auth : " + settings.isBrowserAuthEnabled());
        // ZPA_AUTH builds the auth URL and opens it in a custom tab when browser auth is on and a
        // browser is installed, else in IDPAuthActivity; ZIA_AUTH moves on to the user-type
        // request; any other type ends with the AUP error on the username field.
        switch (authType) {
            case ZPA_AUTH:
                // Example: auth URL A, domain d, redirect R and challenge C give
                // A?domain=d&redrurl=R&code_challenge=C&code_challenge_method=S256.
                String redrurl = aupInfo.zpnObject.getAuthUrl() + "?domain=" + domain +
                        "&redrurl=" + getRedirectUrl() +
                        "&code_challenge=" + settings.getCodeChallenge() +
                        "&code_challenge_method=S256";
                ZLogger.i(LOG_TAG, "onAupAccepted: isBrowserAuthEnabled() : " + settings.isBrowserAuthEnabled());

                if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
                    launchCustomTab(redrurl);
                    this.finish();
                } else {
                    launchIdpAuth(redrurl, ServiceType.ZPA);
                }
                break;
            case ZIA_AUTH:
                fetchUserType();
                break;
            default:
                setProgressState(false);
                ZLogger.e(LOG_TAG, "Default Auth type is unknown");
                showUsernameError(getString(AppStrings.error_get_aup));

        }
    }


    /**
     * Handles the response of the getAup request.
     */
    private void handleAupResponse(ServerResponseObject response) {
        // On success, crash collection is turned on unless the user privacy object disables crash
        // reporting; updatePkceCodes runs before the AUP screen or onAupAccepted, so the code
        // challenge read into later auth URLs comes from this update.
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "getAup was successful");
            final ApplicationInfoObject appInfo = AppInfoHolder.getInstance().getApplicationInfo();
            boolean disableCrashCollection = !appInfo.userPrivacyObject.isCrashReportingDisabled();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(disableCrashCollection);
            updatePkceCodes();
            // With AUP enabled, progress stops and the AUP text is shown; otherwise the flow
            // continues straight into the auth-type branch.
            if (appInfo.companyObject.isAupEnabled()) {
                setProgressState(false);
                openAupScreen(appInfo.aupObject.getAupText());
            } else {
                onAupAccepted();
            }
        } else {
            setProgressState(false);
            // Failures map to one of three outcomes: maintenance shows the server's message in a
            // dialog, DNS or network exceptions show the network error, anything else shows the
            // cloud error on the username field.
            if (response.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else if (response.getErrorCode() == ErrorCode.ZSA_DNSEXCEPTION.getCode() || response.getErrorCode() == ErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(AppStrings.error_network));
            } else {
                showUsernameError(getString(AppStrings.error_get_cloud));
            }

        }
    }

    /**
     * Handles the response of the getCloud request.
     */
    private void handleCloudResponse(ServerResponseObject response) {
        // Progress is turned off first, so it stops for both outcomes before any dialog or error
        // appears.
        setProgressState(false);
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "CloudName fetch for particular user was successful ");
            // On success the response data is treated as the list of mobile admin host names for
            // this user.
            showCloudSelectDialog((List<String>) response.getData());

        } else {
            if (response.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else if (response.getErrorCode() == ErrorCode.ZSA_DNSEXCEPTION.getCode() || response.getErrorCode() == ErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(AppStrings.error_network));
            } else {
                showUsernameError(getString(AppStrings.error_get_cloud));
            }

        }
    }

    /**
     * Handles the response of the login request.
     */
    private void handleLoginResponse(ServerResponseObject response) {
        // A successful login moves on to device registration with the proxy service type; on
        // failure the button is enabled again before the error is shown.
        setProgressState(false);
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "doLogin was successful");
            registerDevice(ServiceType.PROXY);
        } else {
            ZLogger.e(LOG_TAG, "doLogin failed!");
            loginButton.setEnabled(true);
            if (response.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else if (response.getErrorCode() == ErrorCode.ZSA_DNSEXCEPTION.getCode() || response.getErrorCode() == ErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(AppStrings.error_network));
            } else {
                // Errors that are neither maintenance nor network are shown on the password field
                // rather than the username field.
                showPasswordError(getString(AppStrings.error_login));
            }

        }
    }

    /**
     * Handles the response of {@link LoginActivity#processMobileAdminIdpRequest(String)}.
     */
    private void handleMobileAdminIdpResponse(ServerResponseObject response) {
        // Keyboard is hidden for both outcomes; success registers the device with the proxy
        // service type.
        super.hideKeyboard();
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "processMobileAdminIDPRequest was successful");
            registerDevice(ServiceType.PROXY);
        } else {
            ZLogger.e(LOG_TAG, "processMobileAdminIDPRequest failed!");
            // Resetting the flag sends the next tap back through the username step instead of
            // authenticatePassword.
            passwordStepActive = false;
            if (response.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else {
                showUsernameError(getString(AppStrings.error_mobile_admin_idp));
            }
        }
    }

    /**
     * Handles the response of the getUserType request.
     */
    private void handleUserTypeResponse(ServerResponseObject response) {
        // Any success sets passwordStepActive; then SAML with mobile SSO goes to the mobile admin
        // IdP request, SAML without it opens the SAML URL with the code challenge appended, and
        // non-SAML stores the login URL and reveals the password field.
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "UserType Fetch was successful");
            passwordStepActive = true;
            SamlObject samlObj = (SamlObject) response.getData();
            ZLogger.d(LOG_TAG, "Saml Enabled : " + samlObj.isSamlEnabled());
            if (samlObj.isSamlEnabled()) {
                ZLogger.d(LOG_TAG, "Mobile SSO : " + samlObj.isMobileSso());
                if (samlObj.isMobileSso()) {
                    String mobileSsoUrl = samlObj.getSamlUrl();
                    ZLogger.d(LOG_TAG, "Processing Mobile Admin as IDP request: " + mobileSsoUrl);
                    setProgressState(false);
                    processMobileAdminIdpRequest(mobileSsoUrl);
                } else {
                    // The code challenge and S256 method are appended with & because the SAML URL
                    // from the server is used as a base that already carries a query.
                    String samlRequest = samlObj.getSamlUrl() + "&code_challenge=" + settings.getCodeChallenge() + "&code_challenge_method=S256";
                    ZLogger.d(LOG_TAG, "SAML Request: " + samlRequest);
                    //If browser authentication is enable launch custom tab instead of showing auth webview
                    if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
                        launchCustomTab(samlRequest);
                        this.finish();
                    } else {
                        launchIdpAuth(samlRequest, ServiceType.PROXY);
                    }
                }
            } else {
                ZLogger.d(LOG_TAG, "loginUrl, URL : " + samlObj.getLoginUrl());
                configManager.setLoginUrl(samlObj.getLoginUrl());
                showPasswordField();
            }
        } else {
            // Error mapping matches handleAupResponse except that the fallback message is the
            // user-type error.
            setProgressState(false);
            if (response.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else if (response.getErrorCode() == ErrorCode.ZSA_DNSEXCEPTION.getCode() || response.getErrorCode() == ErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
                showUsernameError(getString(AppStrings.error_network));
            } else {
                showUsernameError(getString(AppStrings.error_get_user_type));
            }
        }
    }

    /**
     * Sends the Mobile Admin IdP request; the response is handled by
     * {@link LoginActivity#handleMobileAdminIdpResponse(ServerResponseObject)}.
     */
    private void processMobileAdminIdpRequest(String mobileSSO) {
        // Creates a fresh progress dialog before turning progress on, then sends the mobile SSO
        // URL with the company's org id; the reply goes to handleMobileAdminIdpResponse.
        ZLogger.d(LOG_TAG, "processMobileAdminIDPRequest Called");
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.progress_message));
        setProgressState(true);
        final CompanyObject companyObject = AppInfoHolder.getInstance().getApplicationInfo().companyObject;

        ApiCallback<ServerResponseObject> mobileAdminIdpCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                ZLogger.d(LOG_TAG, "onNext");
                handleMobileAdminIdpResponse(response);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e(LOG_TAG, "Error Occurred while processMobileAdminIDPRequest : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                String error = getString(AppStrings.error_mobile_admin_idp_request);
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(LOG_TAG, error);
            }
        };

        ApiRequest request = new ApiRequest(mobileAdminIdpCallback);
        disposables.add(request.processMobileAdminIdpRequest(mobileSSO, companyObject.getOrgId()));
    }

    /*Shows the list of cloud saved against users on one dialog*/
    private void showCloudSelectDialog( List<String> mobileAdminHostNames) {
        // With more than one host the user picks one, and the pick goes to onConfigApplied; with a
        // single host it is used directly. Example: a list holding one host calls onConfigApplied
        // with that host and no dialog appears.
        if (mobileAdminHostNames.size() > 1) {
            ZLogger.d(LOG_TAG, "Showing Cloud Select Dialog...");
            cloudSelectDialog = CloudSelectDialog.create(this, mobileAdminHostNames, new CloudSelectListener() {
                @Override
                public void onCloudSelected(String mobileHostName) {
                    onConfigApplied(mobileHostName);
                }
            });

            cloudSelectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the chooser and returns true, consuming the key so the
                    // dialog's own back handling does not also run.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ZLogger.d(LOG_TAG, "Back Key Pressed, Closing Cloud Select Dialog...");
                        cloudSelectDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cloudSelectDialog.show();
        } else {
            ZLogger.d(LOG_TAG, "Calling getAup directly since there is only one ma hostname");
            onConfigApplied(mobileAdminHostNames.get(0));
        }
    }

    /**
     * After the field becomes visible, authenticateLoginName's isShown check starts requiring a
     * non-empty password.
     */
    private void showPasswordField() {
        ZLogger.d(LOG_TAG, "Showing Password Field...");
        setProgressState(false);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.requestFocus();
        // clear any previous error indicator
        passwordField.setError(null);
    }

    /**
     * The argument is the error text placed on the password field; progress stops and the button
     * is enabled so the user can retry.
     */
    private void showPasswordError(String password) {
        setProgressState(false);
        loginButton.setEnabled(true);
        passwordField.setError(password);
        passwordField.requestFocus();
    }

    /**
     * Besides flagging the field, every username-level error calls clearUserInfo on the config
     * manager, so the next attempt starts from the username step with fresh user info.
     */
    private void showUsernameError(String username) {
        setProgressState(false);
        configManager.clearUserInfo();
        usernameField.setError(username);
        usernameField.requestFocus();

    }


    /**
     * On success, stores the username and deregistration token from the registration data and
     * saves the ZIA and ZDX flags; when ZPA is not enabled for the user the ZPA flow is skipped,
     * and with ZIA or ZDX on the token is saved and the main screen opened. Example: ZIA on and
     * ZPA off gives resetSessionAndOpenMain and no ZPA launch.
     */
    @Override
    protected void handleProxyRegistrationResponse(ServerResponseObject response) {
        ApplicationInfoObject yidoAppObject = AppInfoHolder.getInstance().getApplicationInfo();
        boolean isUserAllowed = false;
        if (response.isSuccess()) {
            ZLogger.d(LOG_TAG, "deviceRegistration (ZIA) successful");
            settings.setLastErrorMessage("");
            PolicyInfoObject deviceRegistrationObject = (PolicyInfoObject) response.getData();
            //Reset value for Auto-filled username
            configManager.updateUserNameFromLogin(deviceRegistrationObject.getUserName());
            deregistrationToken = deviceRegistrationObject.getDeregistrationToken();
            isUserAllowed = true;
            ZLogger.d(LOG_TAG, "ZPAEnabledForUser : " + yidoAppObject.companyObject.isZpaEnabledForUser());
            if (yidoAppObject.companyObject.isZiaEnabled() || yidoAppObject.companyObject.isZdxEnabled()) {
                configManager.setServicesEnabled(true);
                settings.setZiaEnabled(yidoAppObject.companyObject.isZiaEnabled());
                settings.setZdxEnabled(yidoAppObject.companyObject.isZdxEnabled());
            }
            if (!yidoAppObject.companyObject.isZpaEnabledForUser()) {
                if (yidoAppObject.companyObject.isZiaEnabled() || yidoAppObject.companyObject.isZdxEnabled()) {
                    configManager.saveDeregistrationToken(deviceRegistrationObject.getDeregistrationToken());
                    resetSessionAndOpenMain();
                }
                isUserAllowed = false;
            }
        } else {
            // On failure, no-device and maintenance codes show the server message;
            // SERVICE_DISABLED_FOR_USER turns the ZIA and ZDX flags off and still allows the ZPA
            // flow when ZPA is enabled for the user; any other code shows the registration error.
            setProgressState(false);
            int errorCode = response.getErrorCode();
            if ((errorCode == DeviceErrorCode.ZSA_NODEVICE.getCode()) || (errorCode == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode())) {
                showErrorDialogSafe(response.getErrorCode(), response.getErrorMessage());
            } else if (errorCode == ErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                ZLogger.e(LOG_TAG, "ZIA and ZDX are disabled for user");
                settings.setZiaEnabled(false);
                settings.setZdxEnabled(false);
                if (yidoAppObject.companyObject.isZpaEnabledForUser()) {
                    isUserAllowed = true;
                } else {
                    showErrorDialogSafe(response.getErrorCode(), getResources().getString(AppStrings.error_service_disabled) + ": " + response.getErrorMessage());
                }
            } else {
                showErrorDialogSafe(response.getErrorCode(), getResources().getString(AppStrings.error_device_registration) + ": " + response.getErrorMessage());
            }
            loginButton.setEnabled(true);
            ZLogger.e(LOG_TAG, "ZIA register error");
        }

        // Initiate ZPA flow if user is allowed
        if (isUserAllowed) {
            String zpnRedirectUrl = yidoAppObject.zpnObject.getAuthUrl() + "?domain=" + domain +
                    "&redrurl=" + getRedirectUrl() +
                    "&code_challenge=" + settings.getCodeChallenge() +
                    "&code_challenge_method=S256";
            if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
                // Progress is turned off before the custom tab opens because the activity finishes
                // straight after; the IDPAuthActivity branch leaves progress to launchIdpAuth.
                setProgressState(false);
                launchCustomTab(zpnRedirectUrl);
                this.finish();
            } else {
                launchIdpAuth(zpnRedirectUrl, ServiceType.ZPA);
            }
        }

    }

    /**
     * Shared step once a mobile admin host is known, reached from the seed or current cloud, from
     * the cloud chooser, or from a single-host list; it stores the host and fetches the AUP for
     * the stored user name, domain and cloud name.
     */
    @Override
    protected void onConfigApplied(String mobileHostName) {
        ZLogger.d(LOG_TAG, "getAup Called");
        configManager.setMobileAdminHostName(mobileHostName);
        UserObject userObject = configManager.getUserObject();
        setProgressState(true);
        ApiCallback<ServerResponseObject> getAupCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                handleAupResponse(response);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e(LOG_TAG, "Error Occurred while getAup : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                String error = getString(AppStrings.error_get_aup);
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(LOG_TAG, error);
            }
        };

        ApiRequest request = new ApiRequest(getAupCallback);
        disposables.add(request.getAup(userObject.getUserName(), userObject.getUserDomain(), userObject.getCloudName()));
    }


    /**
     * Saves the typed username only while no user is logged in and the field exists and is
     * non-empty; onCreate reads it back before inflateView fills the field.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (!configManager.isUserLoggedIn()) {
            if (null != usernameField) {
                String username = usernameField.getText().toString();
                if (!TextUtils.isEmpty(username)) {
                    savedInstanceState.putString("USERNAME", username);
                }
            }
        }
    }

    /**
     * Shows the reboot dialog with the web SSO message hidden; tapping the label and dismissing
     * the dialog both clear the reboot flag and restart the app, so any way of closing the dialog
     * leads to a restart.
     */
    void showRebootDialog() {
        ZLogger.d(LOG_TAG, "Showing Landeto App Reboot Dialog...");
        final Dialog rebootDialog = new DialogView(this, LayoutRes.dialog_reboot, getString(AppStrings.reboot_dialog_title));
        TextView mdmWebSsoMessage = rebootDialog.findViewById(IdRes.mdm_websso_message);
        mdmWebSsoMessage.setVisibility(View.GONE);
        TextView rebootMessage = rebootDialog.findViewById(IdRes.is_reboot_required_msg);
        rebootMessage.setText(getString(AppStrings.reboot_required_message));
        TextView finishLabel = rebootDialog.findViewById(IdRes.reboot_label);
        finishLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before the restart so the replayed username step after the
                // restart does not prompt for a reboot again.
                settings.setRebootRequired(false);
                ZLogger.d(LOG_TAG, "Restarting Application...");
                Application.restartApp(LoginActivity.this);
            }

        });
        rebootDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                settings.setRebootRequired(false);
                ZLogger.d(LOG_TAG, "Restarting Application...");
                Application.restartApp(LoginActivity.this);
            }
        });
        rebootDialog.show();
    }
}
