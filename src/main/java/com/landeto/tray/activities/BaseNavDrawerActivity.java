/*
 * Base activity for screens with a toolbar and navigation drawer, plus shared enrollment logic.
 * onCreate builds the drawer and exposes contentLayout, into which subclasses inflate their own
 * layout after super.onCreate. navigationView must be set before showCloudNameItem or
 * hideCloudNameItem runs. Drawer items open licenses, the about dialog, log export, or a
 * cloud-name dialog checked against three patterns from SecurityConstantsInterface. registerDevice
 * sends the enrollment request and passes each response to onProxyRegistered or onZpaRegistered by
 * scope; success continues through resetAndNavigate to navigateToMain, and appConfig,
 * agentManager, progressDialog and subscriptions come from BaseActivity.
 */
package com.landeto.tray.activities;

import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.codes.ApiErrorCode;
import app.codes.CloudNameValidity;
import app.codes.TrafficScope;
import app.codes.ZsaErrorCode;
import app.tunnel.LogLevel;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.utilities.SecurityConstantsInterface;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import auth.manager.CustomAppsDownloadManager;

import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;

import dialogs.AppDialog;
import dialogs.ProgressDialog;

import errors.ExceptionUtils;

import config.ClientConfiguration;
import store.ConfigStore;
import requests.AppUploadRequest;
import com.landeto.database.DatabaseHandler;

import callbacks.ResponseCallback;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Acts as its own drawer item listener. The base onProxyRegistered does nothing, so proxy
 * enrollment results are handled only by subclasses that override it.
 */
public class BaseNavDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private final String logTag = "BaseNavActivity";

    protected Toolbar toolbar;
    private NavigationView navigationView;
    protected RelativeLayout contentLayout;

    /**
     * Read once, through native calls, when this class is initialized, which also loads the native
     * library. The strings are compiled into Patterns anew on every validateCloudName call.
     */
    private static final String zRegex = SecurityConstantsInterface.getZRegex();
    private static final String cloudRegex = SecurityConstantsInterface.getCloudRegex();
    private static final String modRegex = SecurityConstantsInterface.getModRegex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(logTag, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityBaseNavDrawer);

        // Forces right-to-left layout direction on the whole window, independent of the device
        // locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle("");
        } else {
            ZLogger.e(logTag, "getSupportActionBar() is null");
        }

        contentLayout = findViewById(ViewIds.contentLayout);
        DrawerLayout drawer = findViewById(ViewIds.drawerLayout);
        // Each time the drawer opens, the keyboard is hidden and the cloud-name item title is
        // refreshed from appConfig; with an empty ad hoc name the title is left as it was.
        // navigationView is assigned below and is only read here once the drawer opens.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, StringIds.navigationDrawerOpen, StringIds.navigationDrawerClose) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard();
                MenuItem item = navigationView.getMenu().findItem(ViewIds.navCloudName);
                if (!appConfig.getAdHocCloudName().isEmpty()) {
                    item.setTitle(getString(StringIds.cloudNameTitle) + " : " + appConfig.getAdHocCloudName());
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(ViewIds.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        addNavigationFooter();
    }

    protected void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Inflates the footer with attachToRoot false so that addHeaderView alone attaches it, placing
     * it in the drawer's header area.
     */
    protected void addNavigationFooter() {
        final View navigationFooter = LayoutInflater.from(this).inflate(LayoutIds.navigationFooter, navigationView, false);
        navigationView.removeHeaderView(navigationFooter);
        navigationView.addHeaderView(navigationFooter);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ZLogger.d(logTag, "onNavigationItemSelected Called");
        final int resId = item.getItemId();
        if (resId == ViewIds.navLicense) {
            ZLogger.d(logTag, "Opening License Agreement...");
            showLicenses();
        } else if (resId == ViewIds.navAbout) {
            ZLogger.d(logTag, "Showing About Landeto App Dialog...");
            showAboutDialog();
        } else if (resId == ViewIds.navExportLogs) {
            ZLogger.d(logTag, "Exporting Logs...");
            // Log export first switches the user log mode to verbose if it isn't already and
            // counts each such switch in appConfig; the export starts on both paths. Example: mode
            // not verbose, counter 2 → mode set to verbose, counter 3, export; mode already
            // verbose → export only.
            if (agentManager.getUserLogMode() != LogLevel.VERBOSE.getLevel()) {
                ZLogger.d(logTag, "Current log mode is : " + agentManager.getUserLogMode());
                setLogMode(LogLevel.VERBOSE.getLevel());
                appConfig.setVerboseLogEnabledForExportingZccLogsCount(appConfig.getVerboseLogEnabledForExportingZccLogsCount() + 1);
                startLogExport();
            } else {
                ZLogger.d(logTag, "Current log mode is already Verbose");
                startLogExport();
            }
        }else if (resId == ViewIds.navCloudName) {
            ZLogger.d(logTag, "Showing Cloudname Dialog...");
            showCloudNameDialog();
        }
        DrawerLayout drawer = findViewById(ViewIds.drawerLayout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ZLogger.d(logTag, "onCreateOptionMenu Called");
        getMenuInflater().inflate(MenuResources.mainMenu, menu);
        return true;
    }

    protected void showCloudNameItem() {
        ZLogger.d(logTag, "Showing CloudName Entry...");
        navigationView.getMenu().findItem(ViewIds.navCloudName).setVisible(true);
    }

    protected void hideCloudNameItem() {
        ZLogger.d(logTag, "Hiding CloudName Entry...");
        navigationView.getMenu().findItem(ViewIds.navCloudName).setVisible(false);
    }

    /**
     * No-op hook, so a PROXY-scope registration response ends here unless a subclass overrides it.
     */
    protected void onProxyRegistered(ServerResponseObject serverResponseObject) {}

    /**
     * Handles the ZPA enrollment result. On success it resets the browser-auth attempt count to 0,
     * turns on the ZPN flags, stores the device id from the returned ClientPolicyObject and
     * continues via resetAndNavigate. On failure the error code picks one path, checked in the
     * order below.
     */
    protected void onZpaRegistered(ServerResponseObject serverResponseObject) {
        if(serverResponseObject.isSuccess()) {
            ZLogger.d(logTag, "deviceRegistration (ZPA) successful");
            Application.setBrowserAuthAttempt(0);
            appConfig.setZpnEnabled(true);
            appConfig.setSelectiveZpnSupported(true);
            ClientPolicyObject clientPolicyObject = (ClientPolicyObject) serverResponseObject.getResponseObject();
            agentManager.setDeviceId(clientPolicyObject.deviceInfo.deviceId);
            resetAndNavigate();
        } else {
            ZLogger.e(logTag, "ZPA registration error");
            // ZPN signing failed with browser auth enabled: log in once more through PKCE.
            if (serverResponseObject.getErrorCode() == ApiErrorCode.ZPN_SIGNING_FAILED.getCode() &&
                    appConfig.isBrowserAuthEnabled() && (Application.getBrowserAuthAttempt() == 0)) {
                // Setting the attempt to 1 before opening the tab allows one retry. If the next
                // registration fails with the same code, the count is still 1 and the generic
                // error branch shows; only a success resets it to 0. finish() leaves this screen
                // while the browser handles login.
                Application.setBrowserAuthAttempt(1);
                launchCustomTab(buildPkceAuthUrl());
                finish();
            }
            // No device or admin maintenance: show the server's message as is
            else if(serverResponseObject.getErrorCode() == ZsaErrorCode.ZSA_NODEVICE.getCode() ||
                    serverResponseObject.getErrorCode() == ApiErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                showErrorDialogSafe(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
            } else if(serverResponseObject.getErrorCode() == ApiErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                ZLogger.e(logTag, "ZPA is disabled for user");
                // ZPN is turned off, but login still completes when ZIA or ZDX is enabled; only
                // when neither is does the user see the error, with the server message appended.
                appConfig.setZpnEnabled(false);
                if(appConfig.isZiaEnabled() || appConfig.isZdxEnabled()) {
                    resetAndNavigate();
                } else {
                    showErrorDialogSafe(serverResponseObject.getErrorCode(),
                            getResources().getString(StringIds.zpaDisabledForUser) + ": " + serverResponseObject.getErrorMessage());
                }
            }
            // ZPA registration failed
            else {
                showErrorDialogSafe(serverResponseObject.getErrorCode(),
                        getResources().getString(StringIds.zpaRegistrationFailed) + ": " + serverResponseObject.getErrorMessage());
            }
        }
    }

    /**
     * Builds a JavaScript snippet that fills the user's email into the first email or text input
     * of a page.
     */
    protected String getEmailAutofillScript() {
        // Quoted as a JS string literal so the email cannot break out of the script
        String emailToAutofill = JSONObject.quote(agentManager.getUserObject().getEmail());
        // The window flag makes repeated injections into one page run only once. fill() skips
        // fields that are disabled, read-only, hidden or not rendered (offsetParent null), and
        // fires a bubbling input event so page scripts see the value. If no field is ready it
        // retries every 100 ms, stopping after the 31st unsuccessful tick, about 3.1 seconds. An
        // empty email exits at once.
        return "(function() {" +
                "  if (window.__zcc_email_autofill_done) return;" +
                "  window.__zcc_email_autofill_done = true;" +

                "  var v = " + emailToAutofill + ";" +
                "  if (!v) return;" +

                "  function q() {" +
                "    return document.querySelector(\"input[type='email'], input[type='text']\");" +
                "  }" +

                "  function fill() {" +
                "    var el = q();" +
                "    if (!el || el.disabled || el.readOnly || el.type === 'hidden' || el.offsetParent === null)" +
                "      return false;" +

                "    if (el.value !== v) {" +
                "      el.value = v;" +
                "      el.dispatchEvent(new Event('input', { bubbles: true, cancelable: true }));" +
                "    }" +
                "    return true;" +
                "  }" +

                "  if (!fill()) {" +
                "    var n = 0;" +
                "    var iv = setInterval(function() {" +
                "      if (fill() || ++n > 30) clearInterval(iv);" +
                "    }, 100);" +
                "  }" +
                "})();";
    }

    /**
     * Applies the policy log mode unless the user is already verbose and the policy enables
     * verbose logs. Example: user verbose with enableVerboseLog true → stays verbose; user verbose
     * with it false → policy logMode applied. Then it opens MainActivity with CLEAR_TOP and
     * finishes. It requires a stored ClientConfiguration with clientPolicy.policyInfo, which is
     * read without a null check.
     */
    protected void navigateToMain() {
        ZLogger.d(logTag, "Calling MainActivity");
        dismissProgressDialog2();

        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        DatabaseHandler localDatabase = new DatabaseHandler(this.getApplicationContext());
        ZLogger.d(logTag, "Setting logMode to the value set by MA");
        if (!(agentManager.getUserLogMode() == LogLevel.VERBOSE.getLevel() && clientConfiguration.clientPolicy.policyInfo.enableVerboseLog)) {
            agentManager.setUserLogMode(clientConfiguration.clientPolicy.policyInfo.logMode);

            setLogMode(agentManager.getUserLogMode());
        }
        localDatabase.close();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(getString(StringIds.mainActivityLaunchExtra), true);
        startActivity(intent);
        finish();
    }

    /**
     * Builds and shows the cloud-name dialog, prefilled with the saved ad hoc name when there is
     * one. The Save and Clear handlers receive the same views so they can update the field and the
     * error text.
     */
    protected void showCloudNameDialog() {
        final AppDialog cloudNameDialog = new AppDialog(this, LayoutIds.dialogCloudName, this.getString(StringIds.cloudName));
        final EditText editText = cloudNameDialog.findViewById(ViewIds.dialogEditText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final TextView cloudNameErrorText = cloudNameDialog.findViewById(ViewIds.dialogErrorText);
        cloudNameErrorText.setVisibility(View.GONE);

        editText.setVisibility(View.VISIBLE);
        editText.setHint(StringIds.cloudName);

        final String adHoccloudName = appConfig.getAdHocCloudName();
        if(!adHoccloudName.isEmpty()){
            editText.setText(adHoccloudName);
        }

        final TextView cloudFieldTile = cloudNameDialog.findViewById(ViewIds.dialogFieldTitle);
        cloudFieldTile.setText(StringIds.cloudNameFieldTitle);

        final TextView saveCloudNameButton = cloudNameDialog.findViewById(ViewIds.dialogPositiveButton);
        saveCloudNameButton.setText(StringIds.save);
        saveCloudNameButton.setOnClickListener(v -> onCloudNameSaveClicked(editText, cloudNameErrorText, cloudNameDialog, v));

        final TextView clearCloudNameButton = cloudNameDialog.findViewById(ViewIds.dialogNegativeButton);
        clearCloudNameButton.setText(StringIds.clear);
        clearCloudNameButton.setOnClickListener(v -> onCloudNameClearClicked(editText, cloudNameDialog, v));

        ZLogger.d(logTag, "Showing Dialog to get Cloudname...");
        cloudNameDialog.show();
    }

    private void onCloudNameSaveClicked(EditText editText, TextView cloudNameErrorText, AppDialog cloudNameDialog, View v) {
        // Input is trimmed and lower-cased with Locale.ROOT, so " MyCloud " is checked and stored
        // as "mycloud" whatever the device locale. Empty or invalid input shows an error and
        // leaves the dialog open.
        final String enteredCloudName = editText.getText().toString().trim().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(enteredCloudName)) {
            ZLogger.d(logTag, "Entered Cloudname is Empty!");
            cloudNameErrorText.setText(StringIds.cloudNameEmpty);
            cloudNameErrorText.setVisibility(View.VISIBLE);
        } else {
            CloudNameValidity cloudNameValidity = validateCloudName(enteredCloudName);
            if (cloudNameValidity == CloudNameValidity.VALID) {
                ZLogger.d(logTag, "Saving Cloudname and Closing Cloudname Dialog...");
                // A valid name is stored in both appConfig and Application before the cloud config
                // is refreshed. The menu title and the edit text then show the normalized form.
                appConfig.setAdHocCloudName(enteredCloudName);
                Application.setCloudName(enteredCloudName);
                Application.refreshCloudConfig();
                cloudNameErrorText.setVisibility(View.GONE);
                editText.setText(enteredCloudName);
                navigationView.getMenu().findItem(ViewIds.navCloudName).setTitle(getString(StringIds.cloudNameTitle) + " : " + enteredCloudName);
                Toast.makeText(this, this.getString(StringIds.cloudNameSaved) + " as " + enteredCloudName, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(logTag,getString(StringIds.cloudNameSaved));
                cloudNameDialog.dismiss();
            } else {
                ZLogger.d(logTag, "Entered Cloudname is Invalid!");
                cloudNameErrorText.setText(getCloudNameErrorMessage(cloudNameValidity));
                cloudNameErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing sets the name to empty in the same stores a save writes, restores the plain menu
     * title and closes the dialog without confirmation.
     */
    private void onCloudNameClearClicked(EditText editText, AppDialog cloudNameDialog, View v) {
        ZLogger.d(logTag, "Clearing Cloudname and Closing Cloudname dialog...");
        navigationView.getMenu().findItem(ViewIds.navCloudName).setTitle(StringIds.cloudName);
        editText.setText("");
        appConfig.setAdHocCloudName("");
        Application.setCloudName("");
        Application.refreshCloudConfig();
        Toast.makeText(this, this.getString(StringIds.cloudNameCleared), Toast.LENGTH_SHORT).show();
        ZLogger.logToast(logTag,getString(StringIds.cloudNameCleared));
        cloudNameDialog.dismiss();
    }

    /**
     * Maps a failed validation to its message. CLOUD_NAME_LONG formats the limit 20 into its
     * string; VALID, or any value not listed, gives an empty string.
     */
    private String getCloudNameErrorMessage(CloudNameValidity cloudNameValidity) {
        switch (cloudNameValidity) {
            case CLOUD_NAME_LONG:
                return  String.format(getString(StringIds.cloudNameTooLong), 20);
            case INVALID_CLOUDNAME:
                return  getString(StringIds.cloudNameInvalid);
            case NONE:
                return getString(StringIds.cloudNameNotMatched);
        }
        return "";
    }

    /**
     * Length is checked before any pattern: 20 or more characters returns CLOUD_NAME_LONG without
     * running a regex, so a 20-character name is rejected while a 19-character one goes on. A name
     * is VALID when any one of the three patterns matches the whole string (matches(), not
     * find()); if none does, the result is NONE.
     */
    private CloudNameValidity validateCloudName(String enteredCloudName) {
        Pattern zCloudExpression = Pattern.compile(zRegex);
        Pattern reganCloudExpression = Pattern.compile(cloudRegex);
        Pattern modCloudExpression = Pattern.compile(modRegex);

        if(enteredCloudName.length() >= 20){
            return CloudNameValidity.CLOUD_NAME_LONG;
        }
        if(!zCloudExpression.matcher(enteredCloudName).matches() &&
                !reganCloudExpression.matcher(enteredCloudName).matches() &&
                !modCloudExpression.matcher(enteredCloudName).matches()) {
            ZLogger.e(logTag, "cloud name invalid : " + enteredCloudName);
            return CloudNameValidity.NONE;
        }
        return CloudNameValidity.VALID;
    }

    /**
     * Shows a progress dialog, then sends the enrollment request for the given scope and keeps the
     * subscription in subscriptions. With no configuration the company id is 0 and the
     * registration cookie is empty; with a configuration but no clientPolicy the company id is
     * still 0.
     */
    protected void registerDevice(TrafficScope trafficScope) {
        ZLogger.d(logTag, "Showing Process Dialog for Enrolling, deviceRegister called for ServiceType : " + trafficScope.toString());
        progressDialog = ProgressDialog.create(this, this.getString(StringIds.pleaseWait));
        progressDialog.show();
        UserObject userObject = agentManager.getUserObject();
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        int companyId = (clientConfiguration == null || clientConfiguration.clientPolicy == null) ? 0 : clientConfiguration.clientPolicy.companyInfo.companyId;
        String smcaRegistrationCookie = (clientConfiguration != null) ? clientConfiguration.smcaRegistrationCookie : "";
        final TrafficScope scope = trafficScope;
        // Without a configuration PKCE is off. With one, its aupData must be set: requireNonNull
        // throws while the request arguments are built, after the progress dialog is showing.
        subscriptions.add(new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {

            @Override
            public void onResponse(ServerResponseObject serverResponseObject) {
                // Every response first clears the keep-alive v2 flag, then is routed by scope;
                // scopes other than PROXY and ZPA get no handling here.
                agentManager.setKeepAliveV2Required(false);
                switch (scope) {
                    case PROXY:
                        onProxyRegistered(serverResponseObject);
                        break;
                    case ZPA:
                        onZpaRegistered(serverResponseObject);
                        break;
                }
            }

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog2();
                Toast.makeText(BaseNavDrawerActivity.this, getString(StringIds.deviceRegistrationFailed), Toast.LENGTH_SHORT).show();
                ZLogger.logToast(logTag,getString(StringIds.deviceRegistrationFailed));
                ZLogger.e(logTag, "Error Occurred while deviceRegistration : " + throwable.getLocalizedMessage());
                Log.e(logTag, "Exception: " + ExceptionUtils.getStackTraceString(throwable));
            }
        }).registerDevice(scope, userObject.getEmail(), DeviceInfoRetriever.getInstance().getDeviceObject(), NetworkRetrieverUtil.getInstance().getCarrierName(),
                Application.getAppVersionName(), "", smcaRegistrationCookie, userObject.getCloudName(), userObject.getMaHostName(),
                appConfig.getPkceCodeVerifier(), clientConfiguration != null && Objects.requireNonNull(clientConfiguration.aupData).enablePkce, companyId));
    }

    /**
     * Common success path after enrollment. It clears the ad hoc cloud name, marks the agent
     * logged in and resets the three turned-off flags to false. When a configuration is stored it
     * copies the ZDX and posture-entitlement flags from it. It then starts the custom-app download
     * and calls navigateToMain.
     */
    protected void resetAndNavigate() {
        appConfig.setAdHocCloudName("");
        agentManager.setLogged(true);
        appConfig.setWebsecurityTurnedOff(false);
        appConfig.setPrivateAccessTurnedOff(false);
        appConfig.setZdxTurnedOff(false);

        if(ConfigStore.getInstance().getClientConfiguration() != null) {
            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
            appConfig.setZdxEnabled(clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser);
            appConfig.setPostureEntitlementEnabled(clientConfiguration.clientPolicy.companyInfo.usePostureBasedEntitlement);
        }

        CustomAppsDownloadManager.downloadCustomApps();

        navigateToMain();
    }

    /**
     * Dismisses without clearing the field, so later calls and onDestroy still see the same dialog
     * object.
     */
    protected void dismissProgressDialog2() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(logTag, "onDestroy Called");
        super.onDestroy();
    }
}
