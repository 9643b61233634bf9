/*
 * Base activity for screens that sit inside a right-to-left navigation drawer, and home of the
 * registration and hand-off flows its subclasses share. onCreate sets up the drawer layout,
 * toolbar and header; a subclass then inflates its own content into navDrawerContainer.
 * registerDevice sends a registration request and routes the response by service type: ZPA goes to
 * handleZpaRegistrationResponse and PROXY to an overridable hook. Success ends in
 * resetSessionAndOpenMain and openMainActivity, while openAupScreen passes marked text to
 * AupActivity. State is shared through the inherited deviceManager and configManager and the
 * AppInfoHolder singleton.
 */
package com.landeto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import dialogs.DialogView;
import dialogs.ProgressDialogs;

import com.google.android.material.navigation.NavigationView;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.UserObject;

import data.AppInfoHolder;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;

import requests.ApiRequest;

import database.DatabaseHelper;

import enums.CloudNameStatus;
import enums.DeviceErrorCode;
import enums.ErrorCode;
import enums.LogLevel;
import enums.PasswordAction;
import enums.ServiceType;

import managers.SessionManager;

import callbacks.ApiCallback;

import info.DeviceInfoProvider;
import info.NetworkDomainInfo;

import java.util.Locale;
import java.util.regex.Pattern;

public class BaseNavDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private String navLogTag = "BaseNavActivity";
    private NavigationView navigationView;
    /**
     * Subclasses inflate their content into this container. It stays null until this class's
     * onCreate has run.
     */
    protected RelativeLayout navDrawerContainer;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(navLogTag, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBaseNavDrawer);
        // Forces right-to-left layout on the whole window, whatever the device locale is.
        getWindow()
                .getDecorView()
                .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        toolbar = (Toolbar)findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        h0().t(false);
        navDrawerContainer = (RelativeLayout) findViewById(IdRes.navDrawerContainer);
        DrawerLayout drawer = (DrawerLayout) findViewById(IdRes.drawerLayout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar, AppStrings.drawerOpen, AppStrings.drawerClose) {
                    // Besides the super call, this body hides the keyboard and, when a cloud name
                    // is stored, shows it in the cloud name menu title. It reads navigationView
                    // when it runs, so it relies on the assignment made after the toggle is built.
                    public void c(View view) {
                        super.c(view);
                        hideKeyboard();
                        MenuItem menuItem =  navigationView.getMenu().findItem(IdRes.navCloudName);
                        if(!deviceManager.getCloudName().isEmpty()) {
                            menuItem.setTitle(getString(AppStrings.cloudNameMenuTitle) + " : " + deviceManager.getCloudName());
                        }
                    }
                };
        drawer.c(toggle);
        toggle.i();

        navigationView = (NavigationView) findViewById(IdRes.navigationView);
        // This activity is its own item listener, so each drawer selection arrives in
        // onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        addNavigationHeader("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ZLogger.d(navLogTag, "onCreateOptionMenu Called");
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ZLogger.d(navLogTag, "onNavigationItemSelected Called");
        int id = item.getItemId();
        if(id == IdRes.navLicense) {
            ZLogger.d(navLogTag, "Opening License Agreement...");
            showLicenses();
        } else if(id == IdRes.navAbout) {
            ZLogger.d(navLogTag, "Showing About Landeto App Dialog...");
            showAboutDialog();
        } else if(id == IdRes.navExportLogs) {
            ZLogger.d(navLogTag, "Exporting Logs...");
            // Export always runs. When the mode is not already verbose, it is first switched to
            // verbose and the verbose export counter is raised by one, so the counter counts only
            // exports that changed the mode.
            if(configManager.getLogMode() != LogLevel.VERBOSE.getLevel()) {
                ZLogger.d(navLogTag, "Current log mode is : " + configManager.getLogMode());
                setLogMode(LogLevel.VERBOSE.getLevel());
                deviceManager.setVerboseExportCount(deviceManager.getVerboseExportCount() + 1);
                exportLogsAsync();
            } else {
                ZLogger.d(navLogTag, "Current log mode is already Verbose");
                exportLogsAsync();
            }
        } else if(id == IdRes.navUninstall) {
            ZLogger.d(navLogTag, "Uninstalling Zapp...");
            showUninstallDialog();
        } else if(id == IdRes.navCloudName) {
            ZLogger.d(navLogTag, "Showing Cloudname Dialog...");
            showCloudNameDialog();
        }

        // The drawer closes after every item, including ids that match no branch. Returning true
        // shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(IdRes.drawerLayout);
        drawer.f(GravityCompat.START);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(navLogTag, "onDestroy Called");
        super.onDestroy();
    }

    /**
     * Clears the cloud name and the pending logout, reauth and reset flags, and marks registration
     * complete. Company option and feature are copied only when application info is present, and
     * then MainActivity is opened.
     */
    protected void resetSessionAndOpenMain() {
        deviceManager.setCloudName("");
        configManager.setRegistrationComplete(true);
        deviceManager.setPendingLogout(false);
        deviceManager.setPendingReauth(false);
        deviceManager.setPendingReset(false);
        if(AppInfoHolder.getInstance().getApplicationInfo() != null) {
            deviceManager.setCompanyOption(AppInfoHolder.getInstance().getApplicationInfo().companyObject.getCompanyOption());
            deviceManager.setCompanyFeature(AppInfoHolder.getInstance().getApplicationInfo().companyObject.getCompanyFeature());
        }
        openMainActivity();
    }

    protected void addNavigationHeader(String cloudname) {
        View headerLayout = LayoutInflater.from(this).inflate(LayoutRes.navHeader, null);
        navigationView.u(headerLayout);
        navigationView.j(headerLayout);
    }

    /**
     * Shows the progress dialog before sending, and both callbacks first clear the
     * request-in-progress flag. On error the dialog is dismissed here and a toast is shown. On
     * success, dismissal is left to the response handler; for example, openMainActivity dismisses
     * it.
     */
    protected void registerDevice(ServiceType serviceType) {
        ZLogger.d(navLogTag, "Showing Process Dialog for Enrolling, deviceRegister called for ServiceType : " + serviceType.toString());
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.progressMessage));
        progressDialog.show();

        UserObject userObject = configManager.getUserObject();
        SmcaInfoObject smcaInfoObject = AppInfoHolder.getInstance().getApplicationInfo().smcaInfoObject;
        AupObject aupObject = AppInfoHolder.getInstance().getApplicationInfo().aupObject;
        // Missing SMCA info is sent as an empty string.
        String smcaInfo = smcaInfoObject != null ? smcaInfoObject.getSmcaInfo() : "";

        // Declare an observer to receive the response to the registration request
        ApiCallback callback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(ServerResponseObject serverResponse) {
                configManager.setRequestInProgress(false);
                // Only PROXY and ZPA responses are handled; any other service type ends the
                // request with no further action.
                switch(serviceType) {
                    case PROXY:
                        handleProxyRegistrationResponse(serverResponse);
                        break;
                    case ZPA:
                        handleZpaRegistrationResponse(serverResponse);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onError(Throwable error) {
                configManager.setRequestInProgress(false);
                dismissProgressDialog();
                Toast.makeText(BaseNavDrawerActivity.this, getString(AppStrings.registrationFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast(navLogTag, getString(AppStrings.registrationFailed));
                ZLogger.e(navLogTag, "Error Occurred while deviceRegistration : " + error.getLocalizedMessage());
                error.printStackTrace();
            }
        };

        // Execute our request, with the Observer attached to receive the response
        compositeDisposable.b(new ApiRequest(callback).deviceRegister(serviceType, userObject.getEmail(), DeviceInfoProvider.getInstance().getDeviceIdentifier(),
                NetworkDomainInfo.getInstance().getDomain(), Application.getAppVersionName(), "", smcaInfo, userObject.getCloudName(),userObject.getHostName(),
                deviceManager.getRegistrationToken(), aupObject.getEnablePkce()));
    }

    /**
     * Receives PROXY registration results. The body is empty here, so this class takes no action
     * on them unless a subclass overrides it.
     */
    protected void handleProxyRegistrationResponse(ServerResponseObject serverResponse) {
    }

    /**
     * On success, the ZPN retry count is reset, ZPA is marked enabled and registered, and the
     * device id from the response is stored before moving to MainActivity. Failures are sorted by
     * error code into one of three outcomes: a browser re-authentication, a fallback to the other
     * services, or an error dialog.
     */
    private void handleZpaRegistrationResponse(ServerResponseObject serverResponse) {
        if(serverResponse.isSuccess()) {
            ZLogger.d(navLogTag, "deviceRegistration (ZPA) successful");
            Application.setNumOfZpnRetries(0);
            deviceManager.setZpaEnabled(true);
            deviceManager.setZpaRegistered(true);
            // The data is cast to PolicyInfoObject, so a successful ZPA response must carry one or
            // a ClassCastException is thrown.
            PolicyInfoObject policyInfoObject = (PolicyInfoObject) serverResponse.getData();
            configManager.setDeviceId(policyInfoObject.getDeviceId());
            resetSessionAndOpenMain();
        } else {
            ZLogger.e(navLogTag, "ZPA registration error");
            // Allows one browser retry at a time. The first ZPN_SIGNING_FAILED with browser auth
            // enabled sees a count of 0, sets it to 1 and relaunches authentication. A second such
            // failure sees 1 and falls through to the error dialogs. In this class, only a
            // successful ZPA registration sets the count back to 0.
            if (serverResponse.getErrorCode() == ErrorCode.ZPN_SIGNING_FAILED.getCode()  && deviceManager.isBrowserAuthEnabled()
                    && Application.getNumOfZpnRetries() == 0) {
                Application.setNumOfZpnRetries(1);
                launchCustomTab(buildAuthUrl());
                this.finish();
            } else {
                int errorCode = serverResponse.getErrorCode();
                // These two codes show the server message alone, while the later branches prefix
                // it with a ZPA-specific string.
                if (errorCode == DeviceErrorCode.ZSA_NODEVICE.getCode() || errorCode == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                    showErrorDialogSafe(serverResponse.getErrorCode(), serverResponse.getErrorMessage());
                } else if (errorCode == ErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                    ZLogger.e(navLogTag, "ZPA is disabled for user");
                    deviceManager.setZpaEnabled(false);
                    // With ZPA disabled for the user, the app still proceeds when the proxy or
                    // another service is enabled. Otherwise the user sees the disabled error with
                    // the server message appended.
                    if(deviceManager.isProxyServiceEnabled() || deviceManager.isOtherServiceEnabled()) {
                        resetSessionAndOpenMain();
                    } else {
                        showErrorDialogSafe(serverResponse.getErrorCode(), getResources().getString(AppStrings.zpaDisabledError) + ": " + serverResponse.getErrorMessage());
                    }
                } else {
                    showErrorDialogSafe(serverResponse.getErrorCode(), getResources().getString(AppStrings.zpaRegistrationError) + ": " + serverResponse.getErrorMessage());
                }
            }
        }
    }

    /**
     * Appends the intentDataCheck marker that AupActivity checks for and strips. Without an
     * available WebView, the progress state is cleared and an error is shown instead.
     */
    protected void openAupScreen(String aupDataText) {
        dismissProgressDialog();
        if(isWebViewAvailable()) {
            ZLogger.d(navLogTag, "Calling AupActivity");
            Intent i = new Intent(this, AupActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("AUP_DATA_KEY", aupDataText + "intentDataCheck");
            startActivity(i);
            finish();
        } else {
            setProgressState(false);
            showWebViewError();
        }
    }

    protected void openMainActivity() {
        ZLogger.d(navLogTag, "Calling MainActivity");
        dismissProgressDialog();
        ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        ZLogger.d(navLogTag, "Setting logMode to the value set by MA");
        // Verbose logging is kept only when it is already on and the application object allows it;
        // otherwise the server log mode is saved and applied. For example, a current mode of
        // verbose with verbose not allowed is replaced by the server value.
        if(!(configManager.getLogMode() == LogLevel.VERBOSE.getLevel() && applicationInfo.applicationObject.isVerboseAllowed())) {
            configManager.saveLogMode(applicationInfo.applicationObject.getLogMode());
            setLogMode(configManager.getLogMode());
        }
        db.close();

        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra's key comes from a string resource, and its value is always true.
        i.putExtra(getString(AppStrings.mainActivityExtraKey), true);
        startActivity(i);
        finish();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds JavaScript that, two seconds later, puts the stored email into every text or email
     * input. It then fires a bubbling input event so the page's listeners see the change. An empty
     * email leaves the fields alone.
     */
    protected String getAutoFillScript() {
        String userName = configManager.getUserObject().getEmail();
        // Escape the value so it stays inside the single-quoted script literal
        String safeUserName = userName == null ? "null" : userName.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are escaped before quotes so the newly added backslashes are not doubled:
        // O'Neil becomes O\'Neil. A null email is written as the text null inside the quotes.
        String autoFillStr = "setTimeout(() => { " +
                "    var inputs = document.getElementsByTagName('input');\n" +
                "       var usernameVal = '" + safeUserName + "'; \n" +
                "       for (var i = 0; i < inputs.length; i++) {\n" +
                "         var field = inputs[i];\n" +
                "         var type = field.type;\n" +
                "         if (type.toLowerCase() == 'text' || type.toLowerCase() == 'email') {\n" +
                "            if (usernameVal != '') {\n" +
                "                field.value = usernameVal;\n" +
                "                field.textContent = usernameVal;\n" +
                "                var event = new Event('input', {\n" +
                "                 'bubbles': true,\n" +
                "                 'cancelable': true\n" +
                "                });\n" +
                "                field.dispatchEvent(event);\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "  },2000); ";
        return autoFillStr;
    }

    /**
     * Uses navigationView, so it can be called only after this class's onCreate has run.
     */
    protected void hideCloudNameEntry() {
        ZLogger.d(navLogTag, "Hiding CloudName Entry...");
        MenuItem item =  navigationView.getMenu().findItem(IdRes.navCloudName);
        item.setVisible(false);
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard for the focused
     * view's window and clears that focus.
     */
    protected void hideKeyboard() {
        if(this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            this.getCurrentFocus().clearFocus();
        }
    }

    /**
     * Lets the user set or clear the cloud name. Input is trimmed and lowercased with Locale.ROOT
     * before validation, so " ZsCloud " is checked as "zscloud". An empty or invalid name shows an
     * error and keeps the dialog open.
     */
    private void showCloudNameDialog() {
        DialogView dialog = new DialogView(this, LayoutRes.cloudNameDialog, getString(AppStrings.cloudName));
        EditText cloudNamePassword = dialog.findViewById(IdRes.dialogEditText);
        cloudNamePassword.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView error = dialog.findViewById(IdRes.dialogErrorText);
        error.setVisibility(View.GONE);
        cloudNamePassword.setVisibility(View.VISIBLE);
        cloudNamePassword. setHint(AppStrings.cloudName);
        String cloudName = deviceManager.getCloudName();
        // An empty stored name leaves the field blank, showing only the hint.
        if(!cloudName.isEmpty()) {
            cloudNamePassword.setText(cloudName);
        }
        TextView header = (TextView) dialog.findViewById(IdRes.dialogHeader);
        header.setText(AppStrings.cloudNameDialogHeader);

        // Set Confirm button
        TextView confirmButton = (TextView) dialog.findViewById(IdRes.dialogConfirmButton);
        confirmButton.setText(AppStrings.cloudNameConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudNameStr = cloudNamePassword.getText().toString().trim().toLowerCase(Locale.ROOT);
                if(TextUtils.isEmpty(cloudNameStr)) {
                    ZLogger.d(navLogTag, "Entered Cloudname is Empty!");
                    error.setText(AppStrings.cloudNameEmpty);
                    error.setVisibility(View.VISIBLE);
                } else {
                    CloudNameStatus cloudNameStatus = validateCloudName(cloudNameStr);
                    if (cloudNameStatus == CloudNameStatus.VALID) {
                        // Set Cloudname
                        ZLogger.d(navLogTag, "Saving Cloudname and Closing Cloudname Dialog...");
                        // A valid name is stored and passed to applyManagedConfig and
                        // applyFipsSetting. The menu title and the field are then updated to the
                        // normalized value.
                        deviceManager.setCloudName(cloudNameStr);
                        Application.applyManagedConfig(BaseNavDrawerActivity.this, cloudNameStr);
                        Application.applyFipsSetting(BaseNavDrawerActivity.this);
                        error.setVisibility(View.GONE);
                        cloudNamePassword.setText(cloudNameStr);
                        MenuItem menuItem = navigationView.getMenu().findItem(IdRes.navCloudName);
                        menuItem.setTitle(getString(AppStrings.cloudNameMenuTitle) + " : " + cloudNameStr);
                        Toast.makeText(BaseNavDrawerActivity.this, getString(AppStrings.cloudNameSaved) + " as " + cloudNameStr, Toast.LENGTH_SHORT).show();
                        ZLogger.logToast(navLogTag, getString(AppStrings.cloudNameSaved));
                        dialog.dismiss();
                    } else {
                        ZLogger.d(navLogTag, "Entered Cloudname is Invalid!");
                        error.setText(getCloudNameErrorMessage(cloudNameStatus));
                        error.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Cancel button clears the cloud name and closes the dialog
        TextView cancelButton = (TextView) dialog.findViewById(IdRes.dialogCancelButton);
        // Although this is the cancel slot, the button is labelled as clear. It empties the stored
        // cloud name and reapplies managed config and FIPS settings with an empty name before
        // closing.
        cancelButton.setText(AppStrings.cloudNameClear);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d(navLogTag, "Clearing Cloudname and Closing Cloudname dialog...");
                MenuItem menuItem = navigationView.getMenu().findItem(IdRes.navCloudName);
                // Resets the title to the plain cloud name label, undoing the name suffix added on
                // save.
                menuItem.setTitle(AppStrings.cloudName);
                cloudNamePassword.setText("");
                deviceManager.setCloudName("");
                Application.applyManagedConfig(BaseNavDrawerActivity.this, "");
                Application.applyFipsSetting(BaseNavDrawerActivity.this);
                Toast.makeText(BaseNavDrawerActivity.this, AppStrings.cloudNameCleared, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(navLogTag, getString(AppStrings.cloudNameCleared));
                dialog.dismiss();
            }
        });

        ZLogger.d(navLogTag, "Showing Dialog to get Cloudname...");
        dialog.show();
    }

    /**
     * Asks the user to confirm uninstalling. The password comes from the proxy policy settings, or
     * is empty when application info or the proxy policy is absent. It is requested only when it
     * is non-empty and the session enables it; otherwise confirming uninstalls at once.
     */
    private void showUninstallDialog() {
        DialogView dialog = new DialogView(this, LayoutRes.uninstallDialog, getString(AppStrings.uninstallDialogTitle));
        final String uninstallPassword ;
        ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        if (applicationInfo != null && applicationInfo.proxyPolicyObject != null) {
            uninstallPassword = applicationInfo.proxyPolicyObject.getPolicySettings().getUninstallPassword();
        } else {
            uninstallPassword = "";
        }

        // A password is only asked for when one is configured and the session requires it
        SessionManager sessionManager = SessionManager.getInstance();
        final boolean passwordRequired = (uninstallPassword != null) && (!uninstallPassword.isEmpty()) && sessionManager.isUninstallPasswordEnabled();

        final EditText passwordEdit  = dialog.findViewById(IdRes.dialogEditText);
        final TextView error = dialog.findViewById(IdRes.dialogErrorText);
        error.setVisibility(View.GONE);

        // Set header
        TextView header = (TextView) dialog.findViewById(IdRes.dialogHeader);
        header.setText(getString(AppStrings.uninstallDialogHeader));

        // Set Confirm button
        TextView confirmButton = (TextView) dialog.findViewById(IdRes.dialogConfirmButton);
        confirmButton.setText(getString(AppStrings.uninstallConfirm));
        // The password field is made visible only when a password is required.
        if (passwordRequired) {
            passwordEdit.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean confirmed = true;

                if (passwordRequired) {
                    String passwordText = passwordEdit.getText().toString();
                    // verifyPassword decides whether the entry matches for the UNINSTALL action. A
                    // wrong entry keeps the dialog open with an error.
                    confirmed = verifyPassword(passwordText, uninstallPassword, PasswordAction.UNINSTALL);
                }

                if (confirmed) {
                    ZLogger.d(navLogTag, "Uninstalling ZAPP and Closing Uninstall Dialog...");
                    dialog.dismiss();
                    uninstallApp();
                } else {
                    ZLogger.d(navLogTag, "Incorrect Uninstall Password!");
                    error.setVisibility(View.VISIBLE);
                    error.setText(getString(AppStrings.incorrectPassword));
                }
            }
        });

        // Cancel button closes the dialog
        TextView cancelButton = (TextView) dialog.findViewById(IdRes.dialogCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d(navLogTag, "Cancelling Uninstall and Closing Uninstall Dialog...");
                dialog.dismiss();
            }
        });

        ZLogger.d(navLogTag, "Showing dialog to confirm for Uninstalling Zapp");
        dialog.show();
    }

    /**
     * Length is checked first: 20 or more characters is too long, for mod. names too. Otherwise
     * the name must be z or mod.z followed only by letters and digits. "zscalertwo" and
     * "mod.landeto" pass; "zs-cloud" and "abc" give NONE. INVALID_CLOUDNAME is never returned
     * here.
     */
    private CloudNameStatus validateCloudName(String cloudNameStr) {
        Pattern cloudNamePatternWith19Digits = Pattern.compile("^[Zz][a-zA-Z0-9]*$");
        // (?i) makes this whole pattern case-insensitive, but the character after mod. must be z:
        // mod.zcloud is VALID while mod.landeto gives NONE. Because the dialog lowercases input
        // first, the uppercase Z branch of the first pattern is never reached from there.
        Pattern modCloudNamePattern = Pattern.compile("^(?i)mod\\.z[a-zA-Z0-9]*$");
        // A 19-character name, such as z followed by 18 letters, can still be VALID. At 20
        // characters the result is CLOUD_NAME_LONG before any pattern is tried.
        if(cloudNameStr.length() >= 20) {
            return CloudNameStatus.CLOUD_NAME_LONG;
        } else if(cloudNamePatternWith19Digits.matcher(cloudNameStr).matches() ||
                modCloudNamePattern.matcher(cloudNameStr).matches()) {
            return CloudNameStatus.VALID;
        } else {
            ZLogger.e(navLogTag, "cloud name validation failed" + cloudNameStr);
        }
        return CloudNameStatus.NONE;
    }

    private String getCloudNameErrorMessage(CloudNameStatus cloudNameStatus) {
        switch(cloudNameStatus) {
            case CLOUD_NAME_LONG:
                // 20 is the same length limit that validateCloudName enforces. Statuses with no
                // case here, such as VALID, give an empty string.
                return String.format(getString(AppStrings.cloudNameTooLong), 20);
            case INVALID_CLOUDNAME:
                return getString(AppStrings.invalidCloudName);
            case NONE:
                return getString(AppStrings.cloudNameValidationFailed);
        }
        return "";
    }
}
