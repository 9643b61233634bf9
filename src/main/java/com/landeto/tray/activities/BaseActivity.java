/*
 * Gates each screen of the app behind build, integrity, emulator, root and permission checks, and
 * shows a dialog that ends the process when one of the first four fails. It then drives enrollment
 * for subclasses: lookForConfig finds a user name from managed settings, device accounts, a deep
 * link or a cached XML file, and reports it through onConfigApplied. Other helpers export and save
 * logs, show license, about and error dialogs, route token redirects to login or reauth screens,
 * deregister services and check credentials for protected actions. Results from every activity
 * started through activityLauncher come back to onAccountPickerResult, which picks a branch from
 * pendingRequestCode and then runs the security checks again. Background work reports back through
 * MessageHandler on the main looper and through subscriptions, which onDestroy clears.
 */
package com.landeto.tray.activities;

import app.resources.AnimRes;
import app.resources.ArrayIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.codes.LogErrorCode;
import app.codes.PermissionResult;
import app.codes.TrafficScope;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.security.KeyChain;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AppProfilePassObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DeviceIntegrityChecker;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import config.ClientConfiguration;

import com.landeto.database.DatabaseHandler;

import deviceinfo.DeviceInfoRetriever;

import dialogs.AppDialog;
import dialogs.ProgressDialog;

import errors.ExceptionUtils;

import requests.AppUploadRequest;
import callbacks.ResponseCallback;
import schedulers.Schedulers;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import store.ConfigStore;

import app.tunnel.NotificationType;
import app.tunnel.ServiceType;
import app.tunnel.Severity;

import app.diagnostics.CfcChecker;
import app.diagnostics.CredentialUtils;
import app.diagnostics.Toaster;
import app.diagnostics.ViewCleaner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclasses override onConfigApplied and onErrorDismissed and read the preference fields below;
 * onCreate must run first, because it sets appConfig, appPreferences, the progress dialog,
 * messageHandler and the result launcher that most helpers here depend on.
 */
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Monitor that KnoxAdminActivationReceiver notifies when the Knox device admin is disabled;
     * null while nobody waits for that.
     */
    public static Object knoxAdminDisableLock;

    /**
     * Activity class names left out of the chooser that createExportChooser builds for debug-build
     * log export; they are compared with each resolved activity's class name without regard to
     * letter case.
     */
    private final String[] excludedActivityNames = {"org.chromium.arc.intent_helper.ArcIntentHelperActivity", "org.chromium.arc.systemui.nearby_share.ArcNearbyShareActivity"};
    /**
     * Holds the Rx subscriptions for license reading and deregistration; onDestroy clears it so
     * their callbacks stop running against a destroyed screen.
     */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Created in onCreate; worker threads post LogErrorCode values here so that toasts and dialog
     * changes happen on the main looper.
     */
    protected Handler messageHandler = null;
    protected AppPreferences appPreferences;
    /**
     * DevicePreferences singleton, set in onCreate; it holds the user name, domain, cloud name,
     * PKCE values and permission flags that the enrollment path reads and writes.
     */
    protected DevicePreferences appConfig;
    /**
     * The AppPreferences instance again, under the names the subclasses read it by.
     */
    protected final AppPreferences prefs = AppPreferences.getInstance();
    protected final AppPreferences agentManager = prefs;
    protected final AppPreferences preferences = prefs;
    /**
     * Set once a user name has been applied from managed settings, the config file or a deep link;
     * lookForConfig does nothing further while it is true.
     */
    protected boolean configLoaded = false;
    /**
     * The most recent export worker; startLogExport interrupts it before starting a new one.
     */
    private Thread exportLogThread;
    protected Intent startIntent;
    /**
     * Shared by the exit dialogs and the missing-permission dialog. It is built only while null,
     * so its buttons and dismiss listener come from whichever method built it; dismissMainDialog
     * sets it back to null.
     */
    androidx.appcompat.app.AlertDialog exitDialog = null;
    /**
     * Built lazily by installCustomRootCert and dropped again by openSecuritySettings.
     */
    androidx.appcompat.app.AlertDialog certDialog = null;
    /**
     * Opened in onCreate; clearUserSession clears the current user's rows and then closes it.
     */
    private DatabaseHandler sessionStore;
    /**
     * The single launcher for every activity started for a result: app settings, the account
     * picker, the log export choosers and the certificate install intent. All of their results
     * arrive in onAccountPickerResult.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Tells onAccountPickerResult what the launcher last opened: 10 for the account picker, 11
     * once exportLogs has prepared the zip save intent, and 0 otherwise. It is reset to 0 after
     * each handled result.
     */
    protected int pendingRequestCode;
    /**
     * Stops promptAccountSelection from launching a second picker while one is open; it is cleared
     * when a result arrives under code 10.
     */
    protected boolean accountPickerShown;
    protected ProgressDialog progressDialog;
    protected int pendingState = 0;
    /**
     * Static token that closeBrowserAuthDialog uses to deregister the PROXY scope;
     * onDeregistrationResult clears it on any successful deregistration.
     */
    protected static String pendingDeregToken = null;
    static volatile Object instanceLock = null;
    /**
     * Static, so one list is shared by every screen of this class for the life of the process.
     * onCreate adds each permission at most once, and onPermissionsRetry requests the whole list.
     */
    private final static List<String> permissionsToRequest = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps autofill services away from this window and from all of its child views.
        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        appPreferences = AppPreferences.getInstance();
        appConfig = DevicePreferences.getInstance();
        // GPU and user-agent details are gathered only when isZdxEnabled is true in the device
        // settings.
        if (appConfig.isZdxEnabled()) {
            collectDeviceInfo();
        }
        sessionStore = new DatabaseHandler(this);
        // A permission joins the shared list only when its need test passes and it is not already
        // listed, so recreating the screen adds no duplicates.
        if (needsNotificationPermission() && !permissionsToRequest.contains(android.Manifest.permission.POST_NOTIFICATIONS)
        ) {
            permissionsToRequest.add(android.Manifest.permission.POST_NOTIFICATIONS);
        }
        if (needsAccountsPermission() && !permissionsToRequest.contains(android.Manifest.permission.GET_ACCOUNTS)
        ) {
            permissionsToRequest.add(android.Manifest.permission.GET_ACCOUNTS);
        }

        progressDialog = ProgressDialog.create(this, getString(StringIds.loading));
        // The handler and launcher must exist before checkDeviceSecurity runs, because its dialogs
        // can request permissions or open settings. The Activity Result API also requires the
        // launcher to be registered here, before the activity starts.
        messageHandler = new MessageHandler(this);
        activityLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onAccountPickerResult);

        checkDeviceSecurity();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZLogger.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ZLogger.d(TAG, "onConfigurationChanged Called");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(TAG, "onDestroy Called");
        // The progress dialog is dropped and pending Rx work is unsubscribed so that callbacks no
        // longer touch this screen's views. The launcher is nulled, so nothing may be launched
        // after destruction.
        super.onDestroy();
        dismissProgressDialog();
        subscriptions.clear();
        activityLauncher = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are not read. Both need tests simply run again, and if either
        // permission is still missing the user sees a toast and is sent to the app's settings
        // page.
        if (!hasAllPermissions()) {
            Toaster.showLong(TAG, this.getString(StringIds.permissions_not_granted));
            openAppSettings();
        }

    }

    /**
     * Runs the gate checks in a fixed order and stops at the first failure: debug build, integrity
     * via CfcChecker, emulator (checked only before login and when emulators are not allowed),
     * then root state. Each failure shows an exit dialog, and on a rooted device a logged-in user
     * is logged out first. Only when all of these pass are permissions examined: the main dialog
     * is closed if none are missing, otherwise a non-cancelable retry dialog lists them.
     * onAccountPickerResult calls this again after every launcher result.
     */
    public void checkDeviceSecurity() {

        if (Application.isDebugBuild()) {
            showExitDialog(StringIds.debug_build_not_allowed);
        } else {
            ZLogger.v(TAG, "Release APK");
            ZLogger.v(TAG, "check cfc");
            if (!CfcChecker.isValid(this.getApplicationContext())) {
                Log.e(TAG, "cfc failed");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                // The analytics event name is the resource id written out as decimal text, not the
                // string that the id points to.
                firebaseAnalytics.logEvent(String.valueOf(StringIds.integrity_check_failed), null);
                showExitDialog(StringIds.integrity_check_failed);

            } else if (!appPreferences.isUserLoggedIn() && DeviceInfoRetriever.isEmulator() && !appConfig.isEmulatorAllowed()) {
                ZLogger.e(TAG, "Application is running on Emulator");
                showExitDialog(StringIds.emulator_not_allowed);
            } else {
                if (!appPreferences.isUserLoggedIn()) {
                    ZLogger.v(TAG, "Device is either running on a physical device or it is being allowed to run on emulator");
                }
                boolean isDeviceRooted = DeviceIntegrityChecker.isDeviceRooted();
                if (isDeviceRooted && !appConfig.isRootedDeviceAllowed()) {
                    ZLogger.i(TAG, "ZCC is NOT allowed to run on a rooted device");
                    if (appPreferences.isUserLoggedIn()) {
                        ZLogger.d(TAG, "User is logged in. Logout user first before exit");
                        // The logout runs before the exit dialog appears, because dismissing that
                        // dialog ends the process.
                        DevicePreferences.getInstance().logout(getApplicationContext(), false);
                    } else {
                        ZLogger.d(TAG, "User is NOT logged in. ");
                    }

                    showExitDialog(StringIds.rooted_device_not_allowed);

                } else {
                    ZLogger.i(TAG, "Is ZCC allowed to run on a rooted device: " + appConfig.isRootedDeviceAllowed());
                    ZLogger.i(TAG, "Is device rooted: " + isDeviceRooted);

                    String missingPermissions = buildMissingPermissionsMessage();

                    if (missingPermissions.isEmpty()) {
                        ZLogger.d(TAG, "Zapp has all permissions to run..");
                        dismissMainDialog();
                    } else {
                        ZLogger.i(TAG, "Permission not granted launching UI");

                        // OK on this dialog runs onPermissionsRetry, which asks for the
                        // permissions again instead of exiting.
                        DialogInterface.OnClickListener retryListener = (dialog, which) -> onPermissionsRetry(dialog, which);

                        // A dialog is built only if none exists yet; an exit dialog that already
                        // exists is reused with its own listeners and only receives the new
                        // message.
                        if (exitDialog == null) {
                            exitDialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.dialog_theme))
                                    .setPositiveButton("OK", retryListener)
                                    .setIcon(DrawableIds.app_icon)
                                    .setNegativeButton("", null)
                                    .setTitle(StringIds.app_name)
                                    .create();
                        }
                        exitDialog.setMessage(missingPermissions);
                        // Made non-cancelable, so neither the back key nor a tap outside can skip
                        // the permission prompt.
                        exitDialog.setCancelable(false);
                        ZLogger.d(TAG, "Showing Dialog requesting permissions again");
                        exitDialog.show();

                    }
                }
            }
        }
    }

    /**
     * GET_ACCOUNTS is needed only for the automatic managed enrollment that reads device accounts.
     * That requires all of the following: no user is logged in, the device is managed, no user
     * name has been supplied, auto-enroll is above zero, and the permission is not yet granted. If
     * any one of these is false, the permission counts as not needed.
     */
    private boolean needsAccountsPermission() {
        return (!appPreferences.isUserLoggedIn() && Application.isManagedDevice()) &&
                (appConfig.getUserName() == null || appConfig.getUserName().isEmpty()) &&
                (appConfig.getManagedCofigEnrollAutomatically() > 0) &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED;

    }

    /**
     * POST_NOTIFICATIONS exists only from API 33 (TIRAMISU). On older systems, once the preference
     * records that it was requested, or when it is already granted, it counts as not needed.
     */
    private boolean needsNotificationPermission() {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) &&
                !appConfig.isNotificationPermissionRequested() &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when neither of the two need tests above reports a need; no other permission is
     * considered.
     */
    protected boolean hasAllPermissions() {
        return !needsAccountsPermission() && !needsNotificationPermission();
    }

    /**
     * Each missing permission adds a comma and its label, and substring(2) strips the leading
     * comma and space. With both missing, ", Accounts(contacts), Post Notification" becomes
     * "Accounts(contacts), Post Notification". After formatting, the regex replaces the last comma
     * with " and", giving "Accounts(contacts) and Post Notification" when the format text adds no
     * comma after it. With nothing missing it returns an empty string, which checkDeviceSecurity
     * reads as all granted.
     */
    private String buildMissingPermissionsMessage() {
        StringBuilder permissionsBuilder = new StringBuilder();

        if (needsAccountsPermission()) {
            permissionsBuilder.append(",").append(" Accounts(contacts)");
        }

        if (needsNotificationPermission()) {
            permissionsBuilder.append(",").append(" Post Notification");
        }

        String permissions = permissionsBuilder.toString();
        if (permissions.isEmpty()) {
            return "";
        }

        String formattedMessage = String.format(this.getString(StringIds.missing_permissions_format), permissions.substring(2));

        // Replace the last comma with "and" if there are multiple permissions
        return formattedMessage.contains(",") ?
                formattedMessage.replaceFirst(",([^,]+)$", " and$1") :
                formattedMessage;
    }

    /**
     * The exit dialog is hidden rather than dismissed, so its reference and listeners stay in
     * place. Because the settings screen is launched through activityLauncher, returning from it
     * lands in onAccountPickerResult, which runs checkDeviceSecurity again.
     */
    public void openAppSettings() {
        ZLogger.d(TAG, "Launching Device Settings UI");
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        appSettingsIntent.setData(uri);

        if (exitDialog != null) {
            exitDialog.hide();
        }
        activityLauncher.launch(appSettingsIntent);
    }

    /**
     * The dismiss listener is removed first because an exit dialog's listener calls System.exit;
     * without this step, closing the dialog here would end the process. The field is then nulled
     * so the next dialog is built fresh.
     */
    protected void dismissMainDialog() {
        if (exitDialog != null) {
            exitDialog.setOnDismissListener(null);
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * The full shared list is requested again only if something is still missing, and the request
     * is recorded in device settings; the dialog is dismissed either way. The system's answer
     * comes back through onRequestPermissionsResult.
     */
    private void onPermissionsRetry(DialogInterface dialog, int which) {
        ZLogger.d(TAG, "All permissions not granted, requesting permissions again");
        if (!hasAllPermissions()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]),
                    PermissionResult.PERMISSION_GRANTED_CODE.getCode());
            appConfig.setPermissionsRequested(true);
        }
        dismissMainDialog();
    }

    /**
     * The auth library returns the challenge and the verifier as one string joined by a pipe.
     * Pattern.quote makes the pipe literal, since a bare "|" regex would split between every
     * character. For "abc | xyz", trimming gives the challenge "abc" and the verifier "xyz";
     * buildPkceAuthUrl later sends the challenge.
     */
    public void updatePkceChallenge() {
        ZLogger.i(TAG, "updatePKCECodeChallengeAndVerifier called!");
        String codeChallengeResult = AuthLibraryInterface.generateCodeChallangeForPKCE();
        String[] codeVerifier = codeChallengeResult.split(Pattern.quote("|"));
        appConfig.setCodeChallenge(codeVerifier[0].trim());
        appConfig.setCodeVerifier(codeVerifier[1].trim());

        ZLogger.i(TAG, "updatePKCECodeChallengeAndVerifier code verifier updated");
        ZLogger.i(TAG, "updatePKCECodeChallengeAndVerifier code challenge: " + appConfig.getCodeChallenge());
    }


    /**
     * Does anything only when both permissions are settled and no config has been applied yet. A
     * logged-in user or an unmanaged device goes straight to applyPreConfig. On a managed device
     * the auto-enroll count chooses the path: zero or less just hides progress, and an enrollment
     * already in progress shows a wait dialog. Otherwise a user name from managed settings is used
     * directly, or the device accounts decide: several open the picker, one supplies its name
     * before '@', and none falls back to the Android ID.
     */
    protected void lookForConfig() {

        ZLogger.d(TAG, "lookForConfig called");

        if (hasAllPermissions() && !configLoaded) {

            // A progress dialog that is already showing gets a new message instead of a second
            // dialog being stacked on top of it.
            if (progressDialog != null && progressDialog.isShowing()) {
                runOnUiThread(this::updateProgressMessage);

            } else {
                progressDialog = ProgressDialog.create(this, getString(StringIds.looking_for_config));
                setProgressVisible(true);

            }
            ZLogger.w(TAG, "deviceManager.getManagedCofigEnrollAutomatically() : " + appConfig.getManagedCofigEnrollAutomatically());

            if (appPreferences.isUserLoggedIn() || !Application.isManagedDevice()) {

                applyPreConfig();

            } else {

                if (appConfig.getManagedCofigEnrollAutomatically() <= 0) {
                    setProgressVisible(false);
                } else if (appPreferences.isEnrolling()) {

                    progressDialog = ProgressDialog.create(this, getString(StringIds.please_wait));
                    setProgressVisible(true);

                } else if (!appConfig.getUserName().isEmpty()) {
                    String username = appConfig.getUserName();

                    ZLogger.e(TAG, "Account is already provided by MDM parameter for enrollment " + username);


                    onAccountSelected(username, true);
                } else {

                    ZLogger.d(TAG, "Look for user from google or app restriction");

                    AccountManager mAccountManager = AccountManager.get(getApplicationContext());
                    Account[] accounts = mAccountManager.getAccounts();
                    ZLogger.d(TAG, "Total accounts fetched : " + accounts.length);

                    if (accounts.length > 1) {
                        ZLogger.w(TAG, "Multiple google account for selection");
                        promptAccountSelection();
                    } else if (accounts.length == 1) {

                        ZLogger.e(TAG, "Single google account for selection : " + accounts[0].name);
                        // Only the part before '@' is kept as the user name; an account name with
                        // no '@' is kept whole.
                        String username = accounts[0].name.split("@")[0];
                        if (username != null) {
                            onAccountSelected(username, false);
                        }
                    } else {
                        // With no accounts on the device, the Android ID becomes the user name.
                        // onAccountSelected is skipped here, so no toast is shown.
                        String username = DeviceInfoRetriever.getInstance().getAndroidId();
                        if (username != null) {
                            appConfig.setUserName(username);
                            ZLogger.e(TAG, "No account provided for the user, using android ID as username");
                            applyPreConfig();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the name and then toasts which account is in use, unless the name equals the Android
     * ID. A bare name with a known domain is shown with "@" and the domain appended.
     * applyPreConfig then applies it, and the progress dialog stays up only when this was called
     * as automatic enrollment.
     */
    private void onAccountSelected(String accountUsername, boolean isEnrollAutomatically) {

        appConfig.setUserName(accountUsername);
        ZLogger.d(TAG, "Selected username: " + accountUsername);

        if (!accountUsername.equals(DeviceInfoRetriever.getInstance().getAndroidId())) {
            if (accountUsername.split("@").length == 1 && !TextUtils.isEmpty(appConfig.getUserDomain())) {

                Toaster.showShort(TAG, "Google account used : " + accountUsername + "@" + appConfig.getUserDomain());
            } else {
                Toaster.showShort(TAG, "Google account used : " + accountUsername);

            }
        }
        applyPreConfig();
        setProgressVisible(isEnrollAutomatically);

    }


    private void applyPreConfig() {
        ZLogger.d(TAG, "preConfig called");
        if (appConfig != null && (Application.isManagedDevice() && appConfig.getUserName() != null && !appConfig.getUserName().isEmpty())) {
            ZLogger.d(TAG, "domain: " + appConfig.getUserDomain() + " username: " + appConfig.getUserName());
            appPreferences.setUser(appConfig.getUserName(), appConfig.getUserName() + "@" + appConfig.getUserDomain());
            configLoaded = true;
            UserObject user = appPreferences.getUser();
            onConfigApplied(user.getUserName(appConfig.getCloudName()));
        } else if ((startIntent != null) && (startIntent.getDataString() != null)
                && (startIntent.getDataString().startsWith("zsa://") && !(startIntent.getDataString().startsWith("zsa://token")))) {

            ZLogger.d(TAG, "checking pre config url");
            parsePreconfigUrl(startIntent);
        } else {
            ZLogger.d(TAG, "checking config file");
            loadConfigFile();
        }
    }

    /**
     * Looks for zapp_config.xml in the app's external cache directory. A missing directory, a
     * missing file, a parse failure or a file that cannot be opened each hide the progress dialog;
     * only a parse failure also shows a toast. On success, the parsed user name and domain are
     * saved as the user and passed on to onConfigApplied.
     */
    private void loadConfigFile() {
        File configFile;
        File configFolder = this.getBaseContext().getExternalCacheDir();
        if (configFolder == null) {
            setProgressVisible(false);
        } else {

            configFile = new File(configFolder.getAbsolutePath() + "/zapp_config.xml");
            ZLogger.d(TAG, "Config file found at " + configFile);
            if (configFile.exists()) {
                try {
                    if (!parseConfigXml(new FileInputStream(configFile))) {
                        setProgressVisible(false);
                        Toaster.showLong(TAG, this.getString(StringIds.config_file_parse_error));
                    } else {
                        ZLogger.d(TAG, "Config file parse success!");
                        configLoaded = true;
                        appPreferences.setUser(appConfig.getUserName(), appConfig.getUserName() + "@" + appConfig.getUserDomain());

                        UserObject user = appPreferences.getUser();
                        onConfigApplied(user.getUserName(appConfig.getCloudName()));
                    }
                } catch (FileNotFoundException e) {
                    setProgressVisible(false);
                    ZLogger.e(TAG, "FileNotFoundException for Zapp Config File: " + configFile);
                    Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
                }
            } else {
                setProgressVisible(false);
            }
        }
    }

    /**
     * Removes the same cache file that loadConfigFile reads. A missing directory or file is
     * ignored without any message, and a failed delete is only logged.
     */
    protected void deleteConfigFile() {
        File configFolder = this.getBaseContext().getExternalCacheDir();
        if (configFolder != null) {
            File configFile = new File(configFolder.getAbsolutePath() + "/zapp_config.xml");
            ZLogger.d(TAG, "Config file found at " + configFile);
            if (configFile.exists()) {
                try {
                    if (!configFile.delete()) {
                        ZLogger.e(TAG, "configfile delete failed");
                    }
                } catch (Exception e) {
                    ZLogger.e(TAG, "Error while deleting " + configFile + ": " + e.getLocalizedMessage());
                    Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

    /**
     * Walks the pull-parser events and keeps the most recent text it has seen. Each END_TAG for
     * userDomain, cloudName, deviceToken or userName, in any letter case, stores that text in
     * device settings; other elements never change settings. Returns true after END_DOCUMENT and
     * false on a parse or I/O error; the stream is closed in every case.
     */
    private boolean parseConfigXml(FileInputStream input) {

        XmlPullParserFactory parserFactory;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(input, null);
            int eventType = parser.getEventType();
            String text = null;
            String name;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!name.equalsIgnoreCase("configuration")) {
                            text = parser.getText();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();

                        break;

                    // For <cloudName>abc</cloudName>, the TEXT event sets text to "abc", and this
                    // END_TAG then stores "abc" as the cloud name.
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("userDomain")) {
                            appConfig.setUserDomain(text);
                            ZLogger.d(TAG, "userDomain is: " + text);
                        } else if (name.equalsIgnoreCase("cloudName")) {
                            appConfig.setCloudName(text);
                            ZLogger.d(TAG, "cloudName is: " + text);

                        } else if (name.equalsIgnoreCase("deviceToken")) {
                            appConfig.setDeviceToken(text);
                            ZLogger.d(TAG, "deviceToken is provided ");
                        } else if (name.equalsIgnoreCase("userName")) {
                            appConfig.setUserName(text);
                            ZLogger.d(TAG, "userName is: " + text);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            return true;

        } catch (XmlPullParserException e) {
            ZLogger.logErrorWithTrace(TAG, "XmlPullParserException while parsing Config File", e);
        } catch (IOException e) {
            ZLogger.e(TAG, "IOException while parsing Config File : " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    /**
     * Follows the same success path as the config file: once the link is parsed, the user is saved
     * and onConfigApplied runs. Otherwise progress is hidden and an error toast is shown.
     */
    private void parsePreconfigUrl(Intent intent) {
        if (parseDeepLinkParams(intent)) {
            ZLogger.d(TAG, "Preconfiguration url parse success!");
            configLoaded = true;
            appPreferences.setUser(appConfig.getUserName(), appConfig.getUserName() + "@" + appConfig.getUserDomain());
            UserObject user = appPreferences.getUser();
            onConfigApplied(user.getUserName(appConfig.getCloudName()));
        } else {
            ZLogger.d(TAG, "Preconfiguration url parse error! Showing error dialog!");
            setProgressVisible(false);
            Toaster.showLong(TAG, this.getString(StringIds.preconfig_url_parse_error));
        }
    }

    /**
     * Reads four query parameters from the link and writes each one to device settings; a
     * parameter absent from the link is stored as null. It returns false only when Uri.parse gives
     * null, so a link with no parameters still counts as success.
     */
    private boolean parseDeepLinkParams(Intent intent) {

        Uri uri = Uri.parse(intent.getDataString());
        if (uri != null) {

            String userDomain = uri.getQueryParameter("userDomain");
            ZLogger.d(TAG, "userDomain is: " + userDomain);

            String cloudName = uri.getQueryParameter("cloudName");
            ZLogger.d(TAG, "cloudName is: " + cloudName);

            String deviceToken = uri.getQueryParameter("deviceToken");
            // Only the presence of the device token is logged, never its value.
            ZLogger.d(TAG, "deviceToken is provided ");

            String userName = uri.getQueryParameter("userName");
            ZLogger.d(TAG, "userName is: " + userName);

            appConfig.setCloudName(cloudName);
            appConfig.setDeviceToken(deviceToken);
            appConfig.setUserDomain(userDomain);
            appConfig.setUserName(userName);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the domain from the stored user email as the text after the first '@' (the second
     * split part). It then builds the auth URL with that domain, the redirect page, the stored
     * PKCE challenge and the method S256. The email must contain '@', because index 1 is read
     * directly.
     */
    protected String buildPkceAuthUrl() {

        ClientConfiguration currentConfig = ConfigStore.getInstance().getConfiguration();
        String userName = appPreferences.getUser().getEmail();

        String[] domainNames = userName.split("@");
        String domainList = domainNames[1];

        return currentConfig.zpnObject.getAuthUrl() + "?domain=" + domainList + "&redrurl="
                + getRedirectUrl() + "&code_challenge="
                + appConfig.getCodeChallenge() + "&code_challenge_method=S256";

    }


    /**
     * Uses appredir.html when app redirect is enabled and test.html otherwise, both on the user's
     * cloud host over HTTPS.
     */
    protected String getRedirectUrl() {
        String redirectPage = appConfig.isAppRedirectEnabled() ? "appredir.html" : "test.html";

        return "https://" + appPreferences.getUser().getCloudHost() + "/" + redirectPage;

    }

    /**
     * Each value is fetched once. GpuInfoActivity is started only while the stored GPU info is
     * empty, and a throwaway WebView is created only to read the default user-agent string while
     * none is stored.
     */
    protected void collectDeviceInfo() {

        if (appConfig.getGpuInfo().isEmpty()) {
            ZLogger.d(TAG, "getting gpu info for ZDX");
            Intent in = new Intent(BaseActivity.this, GpuInfoActivity.class);
            startActivity(in);
        }
        if (appConfig.getUserAgent().isEmpty()) {
            ZLogger.d(TAG, "getting user agent info for ZDX");
            WebView userAgentConfiguration = new WebView(BaseActivity.this);
            appConfig.setUserAgent(userAgentConfiguration.getSettings().getUserAgentString());
        }
    }

    /**
     * Hides progress, marks the pending result as the account picker (code 10) and launches the
     * Play services account chooser unless one is already showing. The chosen account comes back
     * through onAccountPickerResult.
     */
    private void promptAccountSelection() {
        Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(new com.google.android.gms.common.AccountPicker.AccountChooserOptions.Builder().build());
        setProgressVisible(false);
        // request code of the account picker
        pendingRequestCode = 10;

        if (!accountPickerShown) {
            accountPickerShown = true;
            activityLauncher.launch(intent);
        }
    }


    /**
     * Can be called from worker threads: the show or dismiss is posted to the UI thread, and it
     * does nothing when no progress dialog exists.
     */
    protected void setProgressVisible(final boolean visible) {
        runOnUiThread(() -> showProgressDialog(visible));
    }


    /**
     * Touching CookieManager loads the WebView provider. A RuntimeException from it is taken to
     * mean that WebView is missing or disabled, and in that case launchAup shows the WebView
     * dialogs instead.
     */
    protected boolean isWebViewUsable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (RuntimeException e) {
            ZLogger.logErrorWithTrace(TAG, "Error inflating web-view: ", e);
            return false;
        }
    }

    /**
     * Only logs. It distinguishes a device that lacks the WebView feature from one where the
     * feature is present but failed to load.
     */
    protected void handleWebViewError(RuntimeException e) {
        ZLogger.logErrorWithTrace(TAG, "Error accessing web-view classes: ", e);
        boolean isWebViewAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);

        if (isWebViewAvailable) {
            ZLogger.e(TAG, "WebView Package is installed on the device but disabled");
        } else {
            ZLogger.e(TAG, "WebView Package is not installed on the device");
        }
    }

    /**
     * Uses the same feature test as handleWebViewError but shows a dialog instead: an offer to
     * enable WebView when the feature exists, or an offer to install it when it does not.
     */
    protected void checkWebViewAvailable() {
        boolean isWebViewAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);

        if (isWebViewAvailable) {
            ZLogger.e(TAG, "WebView Package is installed on the device but disabled");
            showWebViewDisabledDialog();
        } else {
            ZLogger.e(TAG, "WebView Package is not installed on the device");
            showWebViewNotInstalledDialog();
        }

    }

    /**
     * Yes dismisses the dialog and asks ViewCleaner to open the install screen; No only dismisses
     * it.
     */
    private void showWebViewNotInstalledDialog() {
        ZLogger.d(TAG, "Showing WebView Not Installed Dialog...");
        final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_message, getString(StringIds.app_name));
        TextView errorTextView = appDialog.findViewById(ViewIds.message_text);
        errorTextView.setText(StringIds.webview_not_installed_message);

        TextView yesBtn = appDialog.findViewById(ViewIds.positive_button);
        yesBtn.setText(StringIds.yes);
        yesBtn.setOnClickListener(view -> {
            ZLogger.e(TAG, "WebView NotInstalled Dialog: user selected Yes to launchInstallWebViewIntent");
            appDialog.dismiss();
            ViewCleaner.launchInstallWebViewIntent();
        });

        TextView dismissBtn = appDialog.findViewById(ViewIds.negative_button);
        dismissBtn.setText(StringIds.no);
        dismissBtn.setOnClickListener(v -> {
            ZLogger.e(TAG, "WebView NotInstalled Dialog: user selected No to dismiss the login");
            appDialog.dismiss();
        });
        appDialog.show();
    }

    /**
     * Mirrors the not-installed dialog, except that Yes asks ViewCleaner to open the enable
     * screen.
     */
    private void showWebViewDisabledDialog() {
        ZLogger.d(TAG, "Showing WebView Disabled Dialog...");
        final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_message, getString(StringIds.app_name));
        TextView errorTextView = appDialog.findViewById(ViewIds.message_text);
        errorTextView.setText(StringIds.webview_disabled_message);

        TextView yesBtn = appDialog.findViewById(ViewIds.positive_button);
        yesBtn.setText(StringIds.yes);
        yesBtn.setOnClickListener(view -> {
            ZLogger.e(TAG, "WebView NotEnabled Dialog: user selected Yes to launchEnableWebViewIntent");
            appDialog.dismiss();
            ViewCleaner.launchEnableWebViewIntent();
        });

        TextView dismissBtn = appDialog.findViewById(ViewIds.negative_button);
        dismissBtn.setText(StringIds.no);
        dismissBtn.setOnClickListener(v -> {
            ZLogger.e(TAG, "WebView NotEnabled Dialog: user selected No to dismiss the login");
            appDialog.dismiss();
        });
        appDialog.show();
    }

    /**
     * Must run on the UI thread; setProgressVisible posts it there.
     */
    private void showProgressDialog(boolean value) {
        if (progressDialog != null) {
            if (value) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Assumes progressDialog is set; lookForConfig calls this only after it has seen a dialog that
     * is showing.
     */
    private void updateProgressMessage() {
        progressDialog.setMessage(getString(StringIds.looking_for_config));
    }


    /**
     * Receives the result of everything launched through activityLauncher, and only results that
     * carry data are examined. Code 10 takes the chosen account name and continues enrollment with
     * the part before '@'. Code 11 with RESULT_OK copies the log zip to the picked location on a
     * new thread, keeping stream work off the UI thread. Afterwards the picker flag and the
     * request code are reset and checkDeviceSecurity runs again, which is how returning from app
     * settings re-checks permissions.
     */
    protected void onAccountPickerResult(androidx.activity.result.ActivityResult result) {
        if (result != null && result.getData() != null) {
            int requestCode = pendingRequestCode;
            if (requestCode == 10) {

                // Cleared here as well as at the end, because the early returns below leave before
                // the end of the method.
                accountPickerShown = false;
                ZLogger.i(TAG, " Account picked");
                if (!result.getData().hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
                    ZLogger.d(TAG, "result data does not have account");
                    return;
                }

                String selectedAccount = result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                if (selectedAccount == null) {
                    ZLogger.d(TAG, "Selected Account: " + "null");
                    return;
                }
                ZLogger.d(TAG, "Selected account: " + selectedAccount);
                onAccountSelected(selectedAccount.split("@")[0], true);

            } else if (requestCode == 11 && result.getResultCode() == RESULT_OK) {

                Uri zipLocationUri = result.getData().getData();

                Runnable copyLogs = () -> copyLogsFromPicker(zipLocationUri);

                Thread copyThread = new Thread(copyLogs);
                copyThread.start();
                ZLogger.d(TAG, "Uri found is : " + zipLocationUri);
            } else {
                ZLogger.d(TAG, "There some result without any success, request code " + pendingRequestCode);
            }
        }
        if (pendingRequestCode == 10) {
            accountPickerShown = false;
        }
        pendingRequestCode = 0;
        checkDeviceSecurity();
    }

    protected void onConfigApplied(String username) {
        // Subclasses may override this to use the configured username
    }

    /**
     * Repeat calls are only logged: super.finish runs only when the activity is not already
     * finishing, not destroyed and not changing configuration.
     */
    @Override
    public void finish() {
        if (!isFinishing() && !isDestroyed() && !isChangingConfigurations()) {
            ZLogger.d(TAG, "finish was called");
            super.finish();
        } else {
            ZLogger.d(TAG, "finish was already called");
        }
    }

    /**
     * Uses the same guard as finish, applied to the whole task affinity.
     */
    @Override
    public void finishAffinity() {
        if (!isFinishing() && !isDestroyed() && !isChangingConfigurations()) {
            ZLogger.d(TAG, "finishAffinity was called");
            super.finishAffinity();
        } else {
            ZLogger.d(TAG, "finishAffinity was already called");
        }
    }

    /**
     * Dismisses the dialog if it is showing and always drops the reference, so setProgressVisible
     * has no effect until a new dialog is created.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Maps a LogErrorCode to a short toast; codes without a case do nothing. MessageHandler sends
     * here every code it does not handle itself. Examples are LOG_MODE_CHANGED_SUCCESS after a log
     * mode change, and LOG_COLLECT_FAILED after a failed zip copy, which shows the
     * export_log_in_progress text.
     */
    public void showMessageForCode(int msgCode) {
        switch (LogErrorCode.fromCode(msgCode)) {
            case LOG_DELETE_SUCCESS:
                Toaster.showShort(TAG, this.getText(StringIds.clear_data_success).toString());
                break;
            case LOG_MODE_CHANGED_SUCCESS:
                Toaster.showShort(TAG, this.getText(StringIds.log_mode_changed).toString());
                break;
            case LOG_COLLECT_FAILED:
                Toaster.showShort(TAG, this.getText(StringIds.export_log_in_progress).toString());
                break;
            case LOG_DELETE_FAILED:
                Toaster.showShort(TAG, this.getText(StringIds.clear_data_failed).toString());
                break;
            case EXPORT_LOG_ERROR:
                Toaster.showShort(TAG, this.getText(StringIds.action_failed).toString());
                break;
            default:
                break;
        }
    }

    /**
     * The license page is served from the user's cloud host, so a user must already be stored.
     */
    public String getLicenseUrl() {
        return "https://" + appPreferences.getUser().getCloudHost() + "/ZSALicenseAgreement.html";
    }

    /**
     * Opens a two-tab license dialog sized from the window. The first tab loads the license page
     * from the cloud host with JavaScript on; the second lists bundled third-party licenses. The
     * active tab's button is dimmed to half alpha and made unclickable. A RuntimeException while
     * building the WebView goes to handleWebViewError instead of propagating.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showLicenses() {
        ZLogger.d(TAG, "Showing Licenses...");

        try {
            // Show ZCC License by Default
            ZLogger.d(TAG, "Showing ZCC License by Default");
            final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_licenses, getString(StringIds.app_name));

            final Animation webViewInAnimation = AnimationUtils.loadAnimation(this, AnimRes.view_in);
            final Animation webViewOutAnimation = AnimationUtils.loadAnimation(this, AnimRes.view_out);
            Window window = appDialog.getWindow();
            if (window != null) {
                WindowManager wm = getWindowManager();

                int width = 0;
                int height = 0;

                // Use WindowMetrics on Android 11 (API 30) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.view.WindowMetrics metrics = wm.getCurrentWindowMetrics();
                    android.graphics.Rect bounds = metrics.getBounds();
                    width = bounds.width();
                    height = bounds.height();
                } else {
                    // Fall back to deprecated Display object for older versions
                    android.view.Display display = wm.getDefaultDisplay();
                    if (display != null) {
                        android.graphics.Point size = new android.graphics.Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                    } else {
                        ZLogger.e(TAG, "Could not obtain Display object.");
                    }
                }

                // Set the layout dimensions (90% and 80% of the screen dimensions)
                int windowWidth = (int) (width * 0.90);
                int windowHeight = (int) (height * 0.80);

                // For a 1080 by 2400 window the dialog becomes 972 by 1920. The casts drop
                // fractions, so a width of 1081 (972.9) also gives 972. If no Display was
                // available, both sizes are 0.
                window.setLayout(windowWidth, windowHeight);
            }

            final View zccProgressView = appDialog.findViewById(ViewIds.progress_view);
            zccProgressView.setVisibility(View.VISIBLE);
            final WebView zccWebView = appDialog.findViewById(ViewIds.license_web_view);
            zccWebView.setVisibility(View.GONE);
            // In night mode, WebView's algorithmic darkening is allowed for the page, but only
            // when the installed WebView supports that feature.
            if (androidx.webkit.WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING") &&
                    (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                androidx.webkit.WebSettingsCompat.setAlgorithmicDarkeningAllowed(zccWebView.getSettings(), true);
            }

            final Button zccLicenseBtn = appDialog.findViewById(ViewIds.zcc_license_button);
            final Button thirdPartyLicenseBtn = appDialog.findViewById(ViewIds.third_party_button);
            final ListView licenseListView = appDialog.findViewById(ViewIds.license_list);
            licenseListView.setVisibility(View.GONE);
            zccLicenseBtn.setText(getString(StringIds.zcc_license));
            // Half alpha, together with the clickable flag set below, marks this tab as the one in
            // view.
            zccLicenseBtn.setAlpha(0.5f);
            thirdPartyLicenseBtn.setText(getString(StringIds.third_party_software));

            zccWebView.getSettings().setJavaScriptEnabled(true);
            zccWebView.loadUrl(getLicenseUrl());
            // The progress view stays up until onPageFinished. Returning false from
            // shouldOverrideUrlLoading keeps link navigation inside this WebView instead of
            // handing it to another app.
            zccWebView.setWebViewClient(new CertWebViewClient(this) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    ZLogger.d(TAG, "showLicenses: webView: ZCC License page has finished loading..");
                    super.onPageFinished(view, url);
                    zccProgressView.setVisibility(View.GONE);
                    zccWebView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    ZLogger.d(TAG, "showLicenses: webView: loading ZCC License page url as usual");
                    // DO NOT open html document in another external browser
                    return false;
                }
            });


            zccLicenseBtn.setOnClickListener(v -> showZccLicense(zccLicenseBtn, licenseListView, webViewOutAnimation,
                    thirdPartyLicenseBtn, zccWebView, webViewInAnimation, zccProgressView, v));
            zccLicenseBtn.setClickable(false);
            thirdPartyLicenseBtn.setOnClickListener(v -> showThirdPartyLicenses(zccWebView, webViewOutAnimation,
                    zccLicenseBtn, thirdPartyLicenseBtn, zccProgressView, licenseListView, webViewInAnimation, v));

            // Release WebView resources when the dialog is dismissed
            appDialog.setOnDismissListener(dialog -> {
                ViewCleaner.releaseWebView(zccWebView);
            });
            appDialog.setOnBackPressedHandler(() -> {
                // Handle back press first
                if (zccWebView.getVisibility() == View.VISIBLE &&
                        licenseListView.getVisibility() == View.GONE &&
                        zccLicenseBtn.isClickable()) {
                    // If a third party license is showing, go back to the third party list
                    thirdPartyLicenseBtn.performClick(); // Simulate clicking the third party button
                    return true; // Event handled
                }
                return false; // Allow normal dismissal
            });

            appDialog.show();


        } catch (RuntimeException e) {

            handleWebViewError(e);
        }
    }

    /**
     * Switches back to the first tab: its button is dimmed and locked, the other button is
     * re-enabled, and the list is hidden. The license page is then reloaded with a fresh client,
     * so the progress view hides when loading ends. The last parameter, the clicked view, is not
     * used.
     */
    private void showZccLicense(Button zccLicenseBtn, ListView licenseListView, Animation webViewOutAnimation,
                                Button thirdPartyLicenseBtn, WebView zccWebView, Animation webViewInAnimation,
                                View zccProgressView, View v) {
        ZLogger.d(TAG, "showLicenses: ZCC License button clicked");
        zccLicenseBtn.setAlpha(0.5f);
        licenseListView.startAnimation(webViewOutAnimation);
        zccLicenseBtn.setClickable(false);
        thirdPartyLicenseBtn.setAlpha(1f);
        thirdPartyLicenseBtn.setClickable(true);
        licenseListView.setVisibility(View.GONE);
        zccWebView.startAnimation(webViewInAnimation);
        zccWebView.setVisibility(View.VISIBLE);
        zccProgressView.setVisibility(View.VISIBLE);
        zccWebView.getSettings().setJavaScriptEnabled(true);
        zccWebView.loadUrl(getLicenseUrl());
        zccWebView.setWebViewClient(new CertWebViewClient(BaseActivity.this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                ZLogger.d(TAG, "showLicenses: webView: ZCC License page has finished loading..");
                super.onPageFinished(view, url);
                zccProgressView.setVisibility(View.GONE);
                zccWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                ZLogger.d(TAG, "showLicenses: webView: loading ZCC License page url as usual");
                // DO NOT open html document in another external browser
                return false;
            }
        });
    }

    /**
     * Switches to the list tab. It stops any page load and blanks the WebView, swaps which button
     * is locked, fills the list from the third_party_software_list array and makes item taps open
     * a single license. Because the first-tab button becomes clickable here, the dialog's back
     * handler can later tell that a single license is open.
     */
    private void showThirdPartyLicenses(WebView zccWebView, Animation webViewOutAnimation,
                                        Button zccLicenseBtn, Button thirdPartyLicenseBtn,
                                        View zccProgressView, ListView licenseListView, Animation webViewInAnimation, View v) {
        ZLogger.d(TAG, "showLicenses: Third Party Software button clicked");
        zccWebView.startAnimation(webViewOutAnimation);
        zccLicenseBtn.setAlpha(1f);
        zccLicenseBtn.setClickable(true);
        thirdPartyLicenseBtn.setAlpha(0.5f);
        thirdPartyLicenseBtn.setClickable(false);
        zccWebView.stopLoading();
        zccWebView.loadUrl("about:blank");// Do not show ZCC License when Third Party Licenses are showing
        zccWebView.setVisibility(View.GONE);
        zccProgressView.setVisibility(View.GONE);
        String[] licenseSources = getResources().getStringArray(ArrayIds.third_party_software_list);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, LayoutIds.license_list_item, licenseSources);
        licenseListView.startAnimation(webViewInAnimation);
        licenseListView.setVisibility(View.VISIBLE);
        licenseListView.setAdapter(arrayAdapter);
        licenseListView.setOnItemClickListener((parent, view, position, id) -> showThirdPartyLicense(thirdPartyLicenseBtn, licenseListView,
                zccProgressView, zccWebView, parent, view, position, id));
    }

    /**
     * Hides the list and shows progress, then maps the tapped item's text to a bundled asset and
     * hands it to showLicenseText. The first-tab button stays clickable, and the WebView later
     * becomes visible while the list stays hidden; the back handler treats that state as a single
     * license being shown.
     */
    private void showThirdPartyLicense(Button thirdPartyLicenseBtn, ListView licenseListView, View zccProgressView,
                                       WebView zccWebView, AdapterView<?> parent, View view, int position, long id) {

        enum ThirdPartyLicenses {
            OPENSSL,
            RXJAVA,
            V8,
            ROOTBEER,
            PCAP,
            POCO,
            GRAPHVIEW,
            CPUFETCH;

            /**
             * Matches the exact display strings from the list array, including case and spaces.
             * Anything else gives null, and the caller then returns without loading any text.
             */
            static ThirdPartyLicenses fromString(String license) {
                if (license == null) return null;

                switch (license) {
                    case "OpenSSL (SafeLogic)":
                        return OPENSSL;
                    case "RxJava":
                        return RXJAVA;
                    case "V8 (JS Engine)":
                        return V8;
                    case "RootBeer":
                        return ROOTBEER;
                    case "PCAP":
                        return PCAP;
                    case "POCO":
                        return POCO;
                    case "GraphView":
                        return GRAPHVIEW;
                    case "CPUFetch":
                        return CPUFETCH;
                    default:
                        return null;
                }
            }
        }

        thirdPartyLicenseBtn.setClickable(true);
        thirdPartyLicenseBtn.setAlpha(1f);
        licenseListView.setVisibility(View.GONE);
        zccProgressView.setVisibility(View.VISIBLE);

        String licenseText = ((String) parent.getItemAtPosition(position));
        ZLogger.d(TAG, "showLicenses: " + licenseText + " selected from the Third party software list");

        ThirdPartyLicenses licenses = ThirdPartyLicenses.fromString(licenseText);

        if (licenses == null) {
            return;
        }

        switch (licenses) {
            case GRAPHVIEW:
                showLicenseText("thirdpartylicenses/graphview_license.txt", licenseText, zccWebView, zccProgressView);

                break;
            case RXJAVA:
            // RxJava and RootBeer share the same Apache 2.0 license text asset.
            case ROOTBEER:
                showLicenseText("thirdpartylicenses/apache_2.0_license.txt", licenseText, zccWebView, zccProgressView);

                break;
            case V8:
                showLicenseText("thirdpartylicenses/v8_license.txt", licenseText, zccWebView, zccProgressView);

                break;
            case CPUFETCH:
                showLicenseText("thirdpartylicenses/gpl_v2.0.txt", licenseText, zccWebView, zccProgressView);
                break;
            case OPENSSL:
                showLicenseText("thirdpartylicenses/openssl_license", licenseText, zccWebView, zccProgressView);
                break;
            case POCO:
                showLicenseText("thirdpartylicenses/poco_license", licenseText, zccWebView, zccProgressView);
                break;
            case PCAP:
                showLicenseText("thirdpartylicenses/pcap_license.txt", licenseText, zccWebView, zccProgressView);
                break;

        }

    }

    /**
     * Builds a minimal HTML page. A centered, underlined title goes into licenseTextAll first, and
     * readLicenseFile appends the asset's lines on the io scheduler. On the main thread,
     * onResponse closes the paragraph and wraps it in html and body tags. onComplete loads the
     * page into the WebView and installs a client that hides progress once loading finishes.
     */
    private void showLicenseText(String licenseFile, String licenseName, WebView zccWebView, View zccProgressView) {
        ZLogger.d(TAG, "readAndShowThirdPartyLicenses: Reading license for " + licenseName);
        final StringBuilder licenseTextAll = new StringBuilder();
        final StringBuilder licenseTextHTML =
                new StringBuilder("<html><body>");

        licenseTextAll.append("<p>") // open tag
                .append("<center><u>").append(licenseName).append(" License").append("</u></center>")
                .append("<br><br>");

        ResponseCallback<StringBuilder> licenseResponse = new ResponseCallback<StringBuilder>() {

            @Override
            public void onResponse(StringBuilder data) {

                data.append("</p>");
                licenseTextHTML.append(data);
                licenseTextHTML.append("</body></html>");
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred in readAndShowThirdPartyLicenses : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
            }

            @Override
            public void onComplete() {

                // loadData renders the built string directly; no URL is fetched for this page.
                zccWebView.loadData(licenseTextHTML.toString(), "text/html", "UTF-8");
                zccWebView.setWebViewClient(new CertWebViewClient(BaseActivity.this) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ZLogger.d(TAG, "readAndShowThirdPartyLicenses: webView: " + licenseName + " License page has finished loading..");
                        super.onPageFinished(view, url);
                        zccProgressView.setVisibility(View.GONE);
                        zccWebView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        ZLogger.d(TAG, "readAndShowThirdPartyLicenses: webView: " + licenseName + " License page html document as usual");
                        // DO NOT open html document in another external browser
                        return false;
                    }
                });
            }
        };

        // Reading on the io scheduler keeps asset I/O off the UI thread, and observeOn brings the
        // callbacks back to the main thread, where the WebView may be touched. The subscription is
        // kept in subscriptions, so onDestroy stops it.
        subscriptions.add(Observable.fromCallable(() -> readLicenseFile(licenseFile, licenseTextAll, licenseName)).subscribeOn(Schedulers.io()).observeOn(Schedulers.mainThread()).subscribe(licenseResponse));
    }


    /**
     * Opens the asset as UTF-8 and appends each line followed by <br>, so the plain text keeps its
     * line breaks in HTML. On an I/O error the builder comes back holding only what it had before,
     * which is the title.
     */
    private StringBuilder readLicenseFile(String filePath, StringBuilder licenseTextAll, String licenseName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.getAssets().open(filePath),
                StandardCharsets.UTF_8))) {
            String line;
            ZLogger.d(TAG, "readAndShowThirdPartyLicenses: Converting text doc to html format");

            while ((line = reader.readLine()) != null) {
                licenseTextAll.append(line);
                licenseTextAll.append("<br>");
            }
        } catch (IOException e) {
            ZLogger.e(TAG, "IOException Occurred in opening license file for : " + licenseName + "with error message as : " + e.getLocalizedMessage());
        }
        return licenseTextAll;
    }

    /**
     * Shows only a cancel button; the positive button is hidden.
     */
    protected void showBrowserAuthDialog() {
        ZLogger.d(TAG, "Showing Browser Auth Dialog...");
        final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_browser_auth, getString(StringIds.app_name));
        TextView aboutTextView = appDialog.findViewById(ViewIds.browser_auth_text);
        appDialog.findViewById(ViewIds.positive_button).setVisibility(View.GONE);
        aboutTextView.setText(getString(StringIds.browser_auth_message));
        TextView dismissBtn = appDialog.findViewById(ViewIds.negative_button);
        dismissBtn.setText(StringIds.cancel);
        dismissBtn.setOnClickListener(v -> closeBrowserAuthDialog(appDialog, v));
        appDialog.show();
    }

    /**
     * Canceling ends the browser auth flow. If a deregistration token is waiting, the PROXY scope
     * is deregistered with it first; then the dialog closes and both browser-auth flags are
     * cleared.
     */
    private void closeBrowserAuthDialog(AppDialog appDialog, View v) {

        ZLogger.d(TAG, "Closing Browser Auth Dialog...");
        if (pendingDeregToken != null) {
            deregisterDevice(TrafficScope.PROXY, pendingDeregToken);
        }
        appDialog.dismiss();
        appConfig.setBrowserAuthStarted(false);
        appPreferences.setBrowserAuthInProgress(false);

    }

    public void showAboutDialog() {
        ZLogger.d(TAG, "Showing About Vendor Dialog...");
        final int currentYear = 2026;

        final AppDialog appDialog = new AppDialog(
                BaseActivity.this,
                LayoutIds.dialog_about,
                getString(StringIds.app_name)
        );
        TextView aboutTextView = appDialog.findViewById(ViewIds.positive_button);
        aboutTextView.setVisibility(View.GONE);
        aboutTextView = appDialog.findViewById(ViewIds.version_text);
        String appInfo = getString(StringIds.label_prefix) + Application.getVersionName();
        aboutTextView.setText(String.format("%s", appInfo));
        aboutTextView = appDialog.findViewById(ViewIds.support_text);
        String sptInfo = getString(StringIds.label_prefix) + "support-mobile@vendor.example";
        aboutTextView.setText(String.format("%s", sptInfo));
        aboutTextView = appDialog.findViewById(ViewIds.copyright_text);
        aboutTextView.setText(String.format(this.getString(StringIds.copyright_format), currentYear));

        TextView dismissBtn = appDialog.findViewById(ViewIds.negative_button);
        dismissBtn.setText(StringIds.close);
        dismissBtn.setOnClickListener(v -> {
            ZLogger.d(TAG, "Closing About Vendor Dialog...");
            appDialog.dismiss();
        });
        appDialog.show();
    }

    /**
     * Opens the certificate link in another app only if at least one activity can handle VIEW for
     * it; otherwise the no-app message is logged and shown as a toast. API 33 and above need the
     * ResolveInfoFlags overload of queryIntentActivities, while older systems use the int flags.
     */
    public void openRootCertDownload() {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
        String url = "https://mobile.vendor.example/downloads/rootca2048_sha256.crt";
        Uri data = Uri.parse(url);
        browseIntent.setData(data);

        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> activities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? packageManager.queryIntentActivities(browseIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)) : packageManager.queryIntentActivities(browseIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!activities.isEmpty()) {
            startActivity(browseIntent);
        } else {
            String rootCertDownload = String.format(this.getString(StringIds.no_app_to_download_format), "Vendor Root Certificate");
            ZLogger.e(TAG, rootCertDownload);
            Toaster.showLong(TAG, rootCertDownload);
        }
    }

    /**
     * Replaces progressDialog with an exporting dialog and runs exportLogs on a new thread. Any
     * earlier export thread is interrupted first, which cuts short its flush-latch wait if it is
     * still waiting.
     */
    public void startLogExport() {
        progressDialog = ProgressDialog.create(this, getString(StringIds.exporting_logs));
        ZLogger.d(TAG, "Showing Process Dialog for Exporting Logs");
        progressDialog.show();
        if (exportLogThread != null) {
            ZLogger.d(TAG, "Export Logs already running, interrupting exportLogThread");
            exportLogThread.interrupt();
        }
        exportLogThread = new Thread(this::exportLogs);
        exportLogThread.start();
    }

    /**
     * Runs on the export thread. If a log collection is pending, it shows a toast, requests a log
     * flush, turns packet capture off and clears the pending flag after the flush wait. It then
     * builds a send intent for the provider's zip_log_file URI and, when the file name is known, a
     * create-document intent under request code 11. Each mail handler is granted read access, and
     * a chooser is opened through activityLauncher. Any exception posts EXPORT_LOG_ERROR to the
     * handler.
     */
    private void exportLogs() {
        try {
            if (appConfig.isLogCollectionPending()) {
                runOnUiThread(this::showLogExportMessage);

                Application.requestLogFlush();
                TunnelConfigManager.getInstance().switchPacketCapture(false);
                try {
                    // The wait is capped at two seconds, and an interrupt from a newer export
                    // simply ends it early; either way the export continues with whatever was
                    // flushed.
                    Application.getLogFlushLatch().await(2, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                appConfig.setLogCollectionPending(false);
            }

            String subject = getResources().getString(StringIds.app_name) + " " + Application.getVersionName() + " " + getResources().getString(StringIds.logs_subject_suffix);
            final StringBuilder content = new StringBuilder("");
            content.append("content://").append(this.getPackageName()).append(".zapp_content_provider/").append("zip_log_file");
            ZLogger.i(TAG, "provider : " + content);
            Uri sendMailuri = Uri.parse(content.toString());
            if (sendMailuri != null) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // EXTRA_STREAM carries a one-item ArrayList because ACTION_SEND_MULTIPLE expects a
                // list of URIs.
                emailIntent.putExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(sendMailuri)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.setType("message/rfc822");
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // DocumentFile supplies the display name of the provider's file, which becomes the
                // suggested title for the save-document intent.
                androidx.documentfile.provider.DocumentFile sharedFileManager = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, sendMailuri);
                Intent createFileIntent = null;
                if (sharedFileManager != null) {
                    String fileName = sharedFileManager.getName();
                    createFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    createFileIntent.addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip")
                            .putExtra(Intent.EXTRA_TITLE, fileName);

                    // request code of the zip save picker
                    pendingRequestCode = 11;
                }
                List<ResolveInfo> resInfoList;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                } else {
                    resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                }
                ZLogger.v(TAG, "export logs List<ResolveInfo>: " + resInfoList);
                // A TreeSet of package names, so each package receives the read grant only once,
                // even when it offers several matching activities.
                Set<String> packageNames = new TreeSet<>();
                for (ResolveInfo resolveInfo : resInfoList) {
                    ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;

                    if (applicationInfo != null) {

                        String packageName = applicationInfo.packageName;


                        if (packageName != null) {
                            if (!packageNames.contains(packageName)) {
                                packageNames.add(applicationInfo.packageName);

                                grantUriPermission(applicationInfo.packageName, sendMailuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }

                }

                if (!resInfoList.isEmpty() && emailIntent.resolveActivity(getPackageManager()) != null) {

                    // Debug builds get a chooser from createExportChooser, with one intent per app
                    // and the excluded activities removed. Other builds use the system chooser,
                    // with the save intent added as an initial choice and one sender component
                    // excluded.
                    if (Application.isDebugBuild()) {

                        ZLogger.i(TAG, "Start of export logs");
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent chooser = createExportChooser(emailIntent, createFileIntent, getString(StringIds.export_logs_chooser_title), excludedActivityNames);
                        if (chooser != null) {
                            activityLauncher.launch(chooser);
                        }
                    } else {
                        ZLogger.d(TAG, "found some app, creating chooser to select app to export logs");

                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent createExportChooser = Intent.createChooser(emailIntent, getString(StringIds.export_logs_chooser_title));

                        createExportChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{createFileIntent});
                        // Exclude Nearby Share from the chooser
                        createExportChooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{
                                new ComponentName("com.google.android.gms", "com.google.android.gms.nearby.sharing.send.SendActivity")
                        });
                        activityLauncher.launch(createExportChooser);
                    }
                }
            }


        } catch (Exception ex) {
            ZLogger.e(TAG, "Exception caught while trying to export logs: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(ex));
            messageHandler.sendEmptyMessage(LogErrorCode.EXPORT_LOG_ERROR.getCode());
        }
        dismissProgressDialog();
        // Runs whether or not the export failed. Verbose logging lasts for a counted number of
        // exports: a count of 2 drops to 1 and verbose logs stay on; a count of 1 restores the
        // stored log mode and drops to 0; a count of 0 changes nothing.
        if (appConfig.getVerboseLogExportCount() > 0) {
            ZLogger.v(TAG, "VerboseLog was enabled for exporting ZCC Logs");
            if (appConfig.getVerboseLogExportCount() == 1) {
                ZLogger.v(TAG, "Disabling verbose logs");
                setLogMode(appPreferences.getLogMode());
            }
            appConfig.setVerboseLogExportCount(appConfig.getVerboseLogExportCount() - 1);

        }
    }

    /**
     * Posts one notification for the supplied info, titled with the given string resource.
     */
    protected void showNotification(Context context, NotificationInfoObject info, int value) {
        AppNotificationManager appNotificationManager = new AppNotificationManager(context, info);
        appNotificationManager.setTitle(value);
        appNotificationManager.show();
    }

    private void showLogExportMessage() {
        Toaster.showLong(TAG, this.getString(StringIds.log_collection_in_progress));
    }

    /**
     * With exclusions, builds one explicit intent per activity that can handle the send intent,
     * skipping any whose class name matches an excluded name in any letter case, and puts the
     * file-save intent first. The last entry becomes the chooser's main target and the rest become
     * initial intents: for [save, A, B], B is the target and save and A are extras. Returns null
     * when the list is empty; with no exclusions it returns a plain chooser.
     */
    private Intent createExportChooser(Intent intent, Intent fileIntent, String tittle, String[] names) {
        if ((names != null) && (names.length > 0)) {

            TreeSet<String> excludedNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            excludedNames.addAll(Arrays.asList(names));


            List<Intent> intents = new ArrayList<>();

            if (fileIntent != null) {
                intents.add(fileIntent);
            }

            List<ResolveInfo> resInfoList;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // Flags of 0 here, unlike the MATCH_DEFAULT_ONLY queries elsewhere, so activities
                // without the DEFAULT category are listed as well.
                resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
            } else {

                resInfoList = getPackageManager().queryIntentActivities(intent, 0);
            }

            if (!resInfoList.isEmpty()) {

                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo.activityInfo != null && !excludedNames.contains(resolveInfo.activityInfo.name)) {
                        String packageName = resolveInfo.activityInfo.packageName;

                        // Cloned so that each target gets its own component and package without
                        // changing the shared send intent.
                        Intent processedIntent = (Intent) intent.clone();
                        processedIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        processedIntent.setPackage(packageName);


                        intents.add(processedIntent);
                    }
                }
            }


            if (!intents.isEmpty()) {

                intent = intents.remove(intents.size() - 1);

                Intent chooserIntent = Intent.createChooser(intent, tittle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                return chooserIntent;
            }
        } else {
            return Intent.createChooser(intent, tittle);
        }


        return null;
    }

    /**
     * Both OK and any dismissal end the process with System.exit(0); only dismissMainDialog closes
     * the dialog without exiting, because it removes the listener first. When exitDialog already
     * exists, only its message changes and it keeps the listeners it was built with.
     */
    private void showExitDialog(int messageId) {
        String exitMessage = this.getString(messageId);
        DialogInterface.OnClickListener exitListener = (dialog, which) -> {
            ZLogger.e(TAG, "Exiting: " + exitMessage);
            System.exit(0);
        };

        DialogInterface.OnDismissListener exitOnDismissListener = dialog -> {
            ZLogger.e(TAG, "Exiting: " + exitMessage);
            System.exit(0);
        };

        if (exitDialog == null) {
            exitDialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.dialog_theme))
                    .setPositiveButton("OK", exitListener)
                    .setIcon(DrawableIds.app_icon)
                    .setNegativeButton("", null)
                    .setTitle(StringIds.app_name)
                    .setOnDismissListener(exitOnDismissListener)
                    .create();
        }
        exitDialog.setMessage(exitMessage);
        ZLogger.d(TAG, "Showing Dialog: " + exitMessage);
        exitDialog.show();
    }

    /**
     * Copies the provider's zip_file_for_download stream to the destination the user picked, 2048
     * bytes at a time, until read returns 0 or less. On success it posts EXPORT_LOG_IN_DOWNLOAD to
     * the handler and shows a low-severity notification. If either side cannot be opened, or any
     * other exception occurs, LOG_COLLECT_FAILED is posted instead. Both streams are closed in
     * finally, and close errors are ignored.
     */
    void copyLogFile(Uri logDestinationUri) {
        InputStream source = null;
        OutputStream dest = null;
        try {
            Uri zipSourceUri = Uri.parse("content://" + this.getPackageName()
                    + ".zapp_content_provider/zip_file_for_download");

            this.grantUriPermission(this.getPackageName(), zipSourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.grantUriPermission(this.getPackageName(), logDestinationUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final int bufferSize = 2048;
            byte[] buffer = null;
            long numberOfZipFileBytes = 0;
            dest = this.getApplicationContext().getContentResolver().openOutputStream(logDestinationUri);
            source = this.getApplicationContext().getContentResolver().openInputStream(zipSourceUri);
            buffer = new byte[bufferSize];
            if (source != null && dest != null) {
                int intBytesRead;
                // The byte count is summed in the loop's update part, after each write; chunks of
                // 2048 and 500 bytes leave it at 2548.
                for (; (intBytesRead = source.read(buffer)) > 0; numberOfZipFileBytes +=
                        intBytesRead) {
                    dest.write(buffer, 0, intBytesRead);
                }
            }
            ZLogger.d(TAG, "number of bytes for the zip file: "
                    + numberOfZipFileBytes);

            Message exportLogReply = Message.obtain(messageHandler, LogErrorCode.EXPORT_LOG_IN_DOWNLOAD.getCode());
            messageHandler.sendMessage(exportLogReply);
            showNotification(this,
                    new NotificationInfoObject(NotificationType.EXPORT_LOG_IN_DOWNLOAD,
                            this.getString(NotificationType.EXPORT_LOG_IN_DOWNLOAD.getMessageResId()),
                            Severity.LOW, true),
                    StringIds.notification_title);

        } catch (FileNotFoundException e) {
            ZLogger.e(TAG, "Unable to open file descriptor for zip: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
            messageHandler.sendEmptyMessage(LogErrorCode.LOG_COLLECT_FAILED.getCode());
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error while copying content to download folder, failed : "
                            + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(ex));
            messageHandler.sendEmptyMessage(LogErrorCode.LOG_COLLECT_FAILED.getCode());
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void copyLogsFromPicker(Uri logDestinationUri) {
        copyLogFile(logDestinationUri);
    }

    /**
     * Applies the level to both the tunnel manager and the auth library on the UI thread, so
     * callers on the export or mode-change threads can use it directly.
     */
    public void setLogMode(final int mode) {
        runOnUiThread(() -> {
                ZLogger.d(TAG, "Setting log mode as: " + mode);
                TunnelConfigManager.getInstance().setLogMode(mode);
                AuthLibraryInterface.setLogMode(mode);
        });
    }

    /**
     * Runs the change on a new thread. The LOG_MODE_CHANGED_SUCCESS message is queued on the main
     * looper behind the posted change, so its toast, shown through showMessageForCode, appears
     * after the change has run.
     */
    public void startLogModeChange(int mode) {
        new Thread(() -> setLogModeAsync(mode)).start();
    }

    private void setLogModeAsync(int mode) {
        setLogMode(mode);
        messageHandler.sendEmptyMessage(LogErrorCode.LOG_MODE_CHANGED_SUCCESS.getCode());
    }

    /**
     * Hands the URL to whichever app handles VIEW for it.
     */
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts CustomTabActivity, adding the URL as the LaunchUrl extra only when it is non-empty,
     * and then finishes this screen.
     */
    protected void launchCustomTab(String loginUrl) {

        ZLogger.i(TAG, "launchCustomTabWithUrl called");
        Intent i = new Intent(getApplicationContext(), CustomTabActivity.class);
        if (loginUrl != null && !loginUrl.isEmpty()) {
            i.putExtra("LaunchUrl", loginUrl);
        }
        startActivity(i);
        finish();
    }


    /**
     * For enrollment, the stored session is wiped first. A non-empty URL is passed as the intent
     * data, and this screen then finishes.
     */
    protected void launchLoginActivity(boolean isForEnroll, String loginUrl) {

        if (isForEnroll) {
            clearUserSession();
        }
        ZLogger.i(TAG, "callLoginActivity called");
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        if (loginUrl != null && !loginUrl.isEmpty()) {
            i.setData(Uri.parse(loginUrl));
        }
        startActivity(i);
        finish();

    }

    /**
     * Clears the current user's stored session rows and closes the database handler, then clears
     * the session preferences and the cached client configuration.
     */
    protected void clearUserSession() {
        ZLogger.d(TAG, "ClearUserSession Called");
        sessionStore.clear(Application.getSession().getUserId());
        sessionStore.close();
        appPreferences.clearUserSession();
        ConfigStore.getInstance().clear();
    }

    /**
     * Closes any progress dialog, then opens AupActivity only if WebView works. The HTML goes in
     * AUP_DATA_KEY with the fixed suffix intentDataCheck appended, and AUP_REMINDER is added only
     * for reminders. FLAG_ACTIVITY_CLEAR_TOP reuses an existing AupActivity in the task by
     * clearing the activities above it. Without a usable WebView, checkWebViewAvailable shows its
     * dialogs instead.
     */
    protected void launchAup(String aupHtmlText, boolean isAupReminder) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isWebViewUsable()) {

            ZLogger.d(TAG, "Calling AupActivity");
            Intent aupPage = new Intent(BaseActivity.this, AupActivity.class);
            aupPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            aupPage.putExtra("AUP_DATA_KEY", aupHtmlText + "intentDataCheck");
            if (isAupReminder) {
                aupPage.putExtra("AUP_REMINDER", true);
            }
            startActivity(aupPage);
            finish();
        } else {
            setProgressVisible(false);
            checkWebViewAvailable();
        }
    }

    /**
     * When CustomTabActivity has left a closing PendingIntent, it is sent with result code 100,
     * and the token URL is processed only after the send finishes, through ExportFinishedCallback
     * on messageHandler's main looper. Without that intent the URL is processed at once; if the
     * intent was canceled, the URL is not processed.
     */
    public void closeCustomTab(String intentResult) {
        ZLogger.d(TAG, "closeCustomTabActivity called");


        if (CustomTabActivity.closeTabIntent != null) {
            try {
                CustomTabActivity.closeTabIntent.send(BaseActivity.this, 100, new Intent(),
                        new ExportFinishedCallback(BaseActivity.this, intentResult), messageHandler);

            } catch (PendingIntent.CanceledException e) {
                ZLogger.e(TAG, "Error closing CustomTabActivity " + e.getCause());
            }

        } else {
            handleTokenUrl(intentResult);
        }
    }

    /**
     * Holds the activity weakly so that a pending send does not keep a finished screen in memory;
     * if the activity is gone when the send finishes, the URL is not processed.
     */
    private static class ExportFinishedCallback implements PendingIntent.OnFinished {

        private final WeakReference<BaseActivity> activityRef;
        private final String url;

        public ExportFinishedCallback(BaseActivity activity, String url) {

            this.activityRef = new WeakReference<>(activity);
            this.url = url;
        }


        @Override
        public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {

                ZLogger.d(TAG, "closeCustomTabActivity: onSendFinished");
                activity.handleTokenUrl(url);

            } else {
                ZLogger.d(TAG, "BaseActivity reference is null. Possible memory cleanup.");
            }

        }
    }

    /**
     * Routes a trimmed redirect URL. With one-ID on, or for a zpatoken link, a required reauth
     * opens ReauthActivity with the URL; otherwise LoginActivity receives it. A plain token link
     * goes to login only while no user is logged in. Anything else clears the browser-auth flag
     * and still goes to LoginActivity. The one-ID test comes first, so when it is enabled it also
     * catches both kinds of token link.
     */
    protected void handleTokenUrl(String intentResult) {

        ZLogger.e(TAG, "Performing Token function");

        String receivedUrl = intentResult.trim();

        // Handle token from One ID flow
        if (ConfigStore.getInstance().getConfiguration().oneIdDataObject.isEnabled()) {

            ZLogger.d(TAG, "One::ID::Token received");

            if (appPreferences.isReauthRequired()) {
                ZLogger.d(TAG, "calling reauth activity");

                Intent reauth_Activity = new Intent(this, ReauthActivity.class);
                Uri uri = Uri.parse(receivedUrl);
                reauth_Activity.setData(uri);
                startActivity(reauth_Activity);
                // Clearing the data stops this token URL from being read from the activity's
                // intent again.
                getIntent().setData(null);
                finish();

            } else {
                ZLogger.d(TAG, "Calling login activity");
                launchLoginActivity(false, receivedUrl);
            }

        } else if (receivedUrl.startsWith("zsa://token?zpatoken=")) {

            ZLogger.i(TAG, "Processing ZPA AuthToken");

            if (appPreferences.isReauthRequired()) {

                ZLogger.d(TAG, "calling reauth activity");
                Intent in = new Intent(this, ReauthActivity.class);
                Uri uri = Uri.parse(receivedUrl);
                in.setData(uri);
                startActivity(in);
                getIntent().setData(null);
                finish();
            } else {
                ZLogger.d(TAG, "Calling login activity");
                launchLoginActivity(false, receivedUrl);
            }

        } else if (receivedUrl.startsWith("zsa://token?token=")) {
            if (!appPreferences.isUserLoggedIn()) {
                ZLogger.i(TAG, "ZIA auth in progress.");
                ZLogger.d(TAG, "Calling Login Activity and clearSession as false");
                launchLoginActivity(false, receivedUrl);

            } else {
                ZLogger.i(TAG, "User already enrolled");
            }
        } else {
            ZLogger.i(TAG, "Invalid tokenUrl");
            appConfig.setBrowserAuthStarted(false);
            ZLogger.d(TAG, "Calling Login Activity and clearSession as false");
            launchLoginActivity(false, receivedUrl);
        }
    }

    /**
     * Hook that runs after either error dialog is closed; it is empty here.
     */
    protected void onErrorDismissed() {
    }

    /**
     * A service tab shows its error state: any progress dialog still waiting on the service is
     * closed.
     */
    public void handleServiceError() {
        dismissProgressDialog();
    }

    /**
     * Only logs here; the status values are whatever callers pass in.
     */
    public void onStatusUpdate(int status) {
        ZLogger.d(TAG, "onStatusUpdate: " + status);
    }

    /**
     * Only a PROXY success clears the registered flag. Any success clears pendingDeregToken, while
     * a failure keeps it, so closeBrowserAuthDialog can still use it later.
     */
    protected void onDeregistrationResult(ServerResponseObject response, TrafficScope serviceType) {
        if (response.isSuccess()) {

            if (serviceType == TrafficScope.PROXY) {
                ZLogger.i(TAG, "ZIA deregistration success");
                appPreferences.setZiaRegistered(false);
            } else if (serviceType == TrafficScope.ZPA) {
                ZLogger.i(TAG, "ZPA deregistration success");
            }
            pendingDeregToken = null;
        } else {
            if (serviceType == TrafficScope.PROXY) {
                ZLogger.i(TAG, "ZIA deregistration failed");
            } else if (serviceType == TrafficScope.ZPA) {
                ZLogger.i(TAG, "ZPA deregistration failed");
            }
        }
    }

    /**
     * Sends the deregistration with the user's email, session token and cloud host, device and OS
     * info, and the company id from the client policy. The company id stays 0 when no
     * configuration or policy is loaded. The answer goes to onDeregistrationResult, while a
     * transport error only logs and shows the action_failed toast. The subscription is tracked, so
     * onDestroy cancels it.
     */
    protected void deregisterDevice(final TrafficScope serviceType, String intentResult) {
        ZLogger.d(TAG, "deviceDeregistration called for serviceType : " + serviceType.toString());
        UserObject defaultUser = appPreferences.getUser();
        int companyId = 0;
        ClientConfiguration currentConfig = ConfigStore.getInstance().getConfiguration();
        if (currentConfig != null) {

            if (currentConfig.clientPolicy != null) {
                companyId = currentConfig.clientPolicy.companyInfo.companyId;
            }
        }
        String authToken = intentResult;
        ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred while deviceDeregistration : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
                Toaster.showShort(TAG, BaseActivity.this.getText(StringIds.action_failed).toString());
            }

            @Override
            public void onResponse(ServerResponseObject response) {
                onDeregistrationResult(response, serviceType);
            }

            @Override
            public void onComplete() {
            }
        };
        DeviceInfoRetriever deviceInfo = DeviceInfoRetriever.getInstance();
        subscriptions.add(new AppUploadRequest(callback).deregisterDevice(serviceType, defaultUser.getEmail(), deviceInfo.getDeviceObject(), authToken,
                defaultUser.getSessionToken(), defaultUser.getCloudHost(), deviceInfo.getOsInfo(), companyId));
    }

    /**
     * Closes progress first and appends a nonzero code in parentheses, so "Sign-in failed" with
     * 1005 becomes "Sign-in failed (1005)". Learn more is shown only when getLearnMoreUrl knows
     * the code, and Dismiss calls onErrorDismissed.
     */
    private void showErrorDialog(int errorCode, String message) {
        dismissProgressDialog();
        if (errorCode != 0) {
            message = message + " (" + errorCode + ")";
        }
        ZLogger.d(TAG, "Showing Error Dialog for error : " + message);
        final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_message, getString(StringIds.app_name));
        TextView errorTextView = appDialog.findViewById(ViewIds.message_text);
        errorTextView.setText(message);

        final TextView learnMoreBtn = appDialog.findViewById(ViewIds.learn_more_button);
        Button dismissBtn = appDialog.findViewById(ViewIds.dismiss_button);
        String learnMoreUrl = getLearnMoreUrl(errorCode);

        if (learnMoreUrl == null) {
            learnMoreBtn.setVisibility(View.GONE);

        } else {
            learnMoreBtn.setOnClickListener(v -> openLearnMoreUrl(learnMoreUrl, v));
        }

        dismissBtn.setOnClickListener(v -> closeErrorDialog(appDialog, v));
        appDialog.show();
    }

    private void closeErrorDialog(AppDialog appDialog, View v) {

        ZLogger.d(TAG, "Closing Error Dialog...");
        appDialog.dismiss();
        BaseActivity.this.onErrorDismissed();
    }

    private void openLearnMoreUrl(String learnMoreUrl, View v) {

        openUrl(learnMoreUrl);
    }

    /**
     * Codes in the listed 42000-range sets map to the zpaUrl page, and the other listed ranges map
     * to baseUrl; both append "#error_" and the code as a fragment. For 42005 the result is zpaUrl
     * followed by #error_42005. Codes 42003 and 42041 fall in no range and give null, as does 0,
     * and a null result hides the Learn more button. The two groups of ranges do not overlap.
     */
    protected static String getLearnMoreUrl(int errorCode) {
        final String baseUrl = "https://help.vendor.example/z-app/vendor-app-errors";
        final String zpaUrl = "https://help.vendor.example/z-app/vendor-app-zpa-authentication-errors";

        ZLogger.d(TAG, "return learnMoreUrl for errorCode:" + errorCode);

        String formattedUrl;
        if (
                (errorCode >= 42000 && errorCode <= 42002) ||
                        (errorCode >= 42004 && errorCode <= 42007) ||
                        (errorCode >= 42010 && errorCode <= 42010) ||
                        (errorCode >= 42013 && errorCode <= 42040) ||
                        (errorCode >= 42042 && errorCode <= 42048)
        ) {
            formattedUrl = zpaUrl + "#error_" + errorCode;
        } else if (
                (errorCode >= -11 && errorCode <= -1) ||
                        (errorCode >= -13 && errorCode <= -13) ||
                        (errorCode >= 1 && errorCode <= 28) ||
                        (errorCode >= 1000 && errorCode <= 1019) ||
                        (errorCode >= 10060 && errorCode <= 10060) ||
                        (errorCode >= 10101 && errorCode <= 10101) ||
                        (errorCode >= 10104 && errorCode <= 10104) ||
                        (errorCode >= 10108 && errorCode <= 10108) ||
                        (errorCode >= 10110 && errorCode <= 10112) ||
                        (errorCode >= 3005 && errorCode <= 3027) ||
                        (errorCode >= 3049 && errorCode <= 3051) ||
                        (errorCode >= 3053 && errorCode <= 3053) ||
                        (errorCode >= 3054 && errorCode <= 3054) ||
                        (errorCode >= 3068 && errorCode <= 3068) ||
                        (errorCode >= 3071 && errorCode <= 3071) ||
                        (errorCode >= 3100 && errorCode <= 3100) ||
                        (errorCode >= 3102 && errorCode <= 3102) ||
                        (errorCode >= 8790 && errorCode <= 8810)
        ) {

            formattedUrl = baseUrl + "#error_" + errorCode;
        } else {
            formattedUrl = null;
        }
        return formattedUrl;
    }

    /**
     * Posts the dialog to the UI thread, and skips a screen that is finishing or destroyed so that
     * no dialog is attached to a window that is going away.
     */
    protected void showErrorDialogSafe(final int testCode, final String logMessage) {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showErrorDialog(testCode, logMessage));
        }
    }

    /**
     * Uses the same guard, but the arguments reach showErrorDialogWithCode in the order code,
     * title, logMessage. As a result, the title argument becomes that method's message, shown in
     * the detail line with the code appended, and logMessage becomes its title, shown as the main
     * text.
     */
    protected void showErrorDialogWithMessage(final int testCode, final String logMessage, String title) {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showErrorDialogWithCode(testCode, title, logMessage));
        }
    }

    /**
     * Works like showErrorDialog but with two lines: the title goes in the main message view, and
     * the message, with any nonzero code appended, goes in the detail view, which is made visible
     * here.
     */
    private void showErrorDialogWithCode(int errorCode, String message, String title) {
        dismissProgressDialog();
        if (errorCode != 0) {
            message = message + " (" + errorCode + ")";
        }
        ZLogger.d(TAG, "Showing Error Dialog for error and message: " + title + " " + message);
        final AppDialog appDialog = new AppDialog(BaseActivity.this, LayoutIds.dialog_message, getString(StringIds.app_name));
        TextView errorTextView = appDialog.findViewById(ViewIds.message_text);

        errorTextView.setText(title);

        TextView errorCodeTextView = appDialog.findViewById(ViewIds.detail_text);
        errorCodeTextView.setVisibility(View.VISIBLE);
        errorCodeTextView.setText(message);

        final TextView learnMoreBtn = appDialog.findViewById(ViewIds.learn_more_button);
        Button dismissBtn = appDialog.findViewById(ViewIds.dismiss_button);
        String learnMoreUrl = getLearnMoreUrl(errorCode);

        if (learnMoreUrl == null) {
            learnMoreBtn.setVisibility(View.GONE);

        } else {
            learnMoreBtn.setOnClickListener(v -> openUrlFromErrorDialog(learnMoreUrl, v));
        }

        dismissBtn.setOnClickListener(v -> dismissErrorDialog(appDialog, v));
        appDialog.show();
    }

    private void dismissErrorDialog(AppDialog appDialog, View v) {

        ZLogger.d(TAG, "Closing Error Dialog...");
        appDialog.dismiss();
        BaseActivity.this.onErrorDismissed();
    }

    private void openUrlFromErrorDialog(String s, View v) {

        openUrl(s);
    }


    /**
     * Hashes the input with the salt through CredentialUtils and compares the result with the
     * stored hash; a null hash result counts as a failure.
     */
    protected boolean validateCredential(String inputCredential, String otpHash, String salt) {
        String computedHash = CredentialUtils.hashWithSalt(inputCredential, salt);
        if (computedHash != null) {
            return computedHash.equals(otpHash);
        }
        ZLogger.e(TAG, "Credential validation failed.");
        return false;
    }

    /**
     * Checks an entered credential for a protected action, and a null or empty entry fails at
     * once. The service's stored one-time hash is tried first, using an unsalted hash. A match
     * clears that hash, so the one-time credential cannot be reused: through OneIdManager when
     * one-ID is on, and in the local profile pass otherwise. The match also sets the service's bit
     * through recordValidation. Without a match, a non-empty storedHash is checked as the salted
     * profile password; if neither check passes, the result is false.
     */
    protected boolean validateProtectedAction(String enteredCredential, String storedHash, ServiceType serviceType) {
        ClientConfiguration currentConfig = ConfigStore.getInstance().getConfiguration();

        boolean isValid = false;

        if (enteredCredential == null || enteredCredential.isEmpty()) {
            return false;
        }

        // Retrieve the stored OTP hash
        String storedOtpHash = getServiceOtpHash(serviceType);

        // getServiceOtpHash returns "" for services it does not list, which skips this step.
        if (storedOtpHash != null && !storedOtpHash.isEmpty()) {
            isValid = Objects.equals(CredentialUtils.hash(enteredCredential), storedOtpHash);
        }

        if (isValid) {

            ZLogger.d(TAG, "Proceeding with protected action for service : " + serviceType);
            // Clear OTP related hashes
            if (currentConfig.oneIdDataObject != null && currentConfig.oneIdDataObject.isEnabled()) {
                OneIdManager.getInstance().clearOtpHash(serviceType);
            } else {
                clearServiceOtpHash(serviceType);
            }

            recordValidation(serviceType);

        } else if (storedHash != null && !storedHash.isEmpty()) {

            String profilePasswordSalt = currentConfig.clientPolicy.policyInfo.profilePass.salt;
            isValid = validateCredential(enteredCredential, storedHash, profilePasswordSalt);
            ZLogger.d(TAG, "Profile validation " + (isValid ? "successful" : "failed"));
        }

        return isValid;
    }

    /**
     * Picks the OTP hash field for the service from the one-ID profile pass when one-ID is on, and
     * from the client policy's profile pass otherwise. Both config objects are read before the
     * switch, so clientPolicy and oneIdDataObject must both be present.
     */
    private String getServiceOtpHash(ServiceType serviceType) {
        ClientConfiguration currentConfig = ConfigStore.getInstance().getConfiguration();
        boolean oneIdEnabled = currentConfig.oneIdDataObject.isEnabled();
        AppProfilePassObject profilePass = currentConfig.clientPolicy.policyInfo.profilePass;

        ZLogger.d(TAG, "Retrieving credential for service: " + serviceType);

        switch (serviceType) {
            case LOGOUT:
                // Check if One ID is enabled
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().logoutOtpHash;
                } else {
                    return profilePass.logoutOtpHash;
                }
            case ZIA:
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().disableZiaOtpHash;
                } else {
                    return profilePass.disableZiaOtpHash;
                }
            case ZPA:
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().disableZpaOtpHash;
                } else {
                    return profilePass.disableZpaOtpHash;
                }
            case ZDX:
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().disableZdxOtpHash;
                } else {
                    return profilePass.disableZdxOtpHash;
                }
            case ZDP:
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().disableZdpOtpHash;
                } else {
                    return profilePass.disableZdpOtpHash;
                }
            case ZAD:
                if (oneIdEnabled) {
                    return currentConfig.oneIdDataObject.getProfilePass().disableDeceptionOtpHash;
                } else {
                    return profilePass.disableDeceptionOtpHash;
                }
            default:
                return "";
        }
    }

    /**
     * Blanks the matching hash in the cached policy's profile pass, so a later getServiceOtpHash
     * sees an empty value; services without a case are left unchanged.
     */
    private void clearServiceOtpHash(ServiceType serviceType) {
        AppProfilePassObject profilePass = ConfigStore.getInstance().getConfiguration().clientPolicy.policyInfo.profilePass;

        ZLogger.d(TAG, "Clearing credential for service: " + serviceType);

        switch (serviceType) {
            case LOGOUT:
                profilePass.logoutOtpHash = "";
                break;
            case ZIA:
                profilePass.disableZiaOtpHash = "";
                break;
            case ZPA:
                profilePass.disableZpaOtpHash = "";
                break;
            case ZDX:
                profilePass.disableZdxOtpHash = "";
                break;
            case ZDP:
                profilePass.disableZdpOtpHash = "";
                break;
            case ZAD:
                profilePass.disableDeceptionOtpHash = "";
                break;
        }
    }

    /**
     * ORs a service bit into the stored refresh flags: LOGOUT 0x01, ZIA 0x10, ZPA 0x20, ZDX 0x40
     * and ZAD 0x80, while ZDP sets nothing. With 0x01 stored, a ZPA validation stores 0x21;
     * repeating it leaves 0x21, because OR only adds bits.
     */
    private void recordValidation(ServiceType serviceType) {
        int returnValue = AppPreferences.getInstance().getRefreshServicePassword();

        switch (serviceType) {
            case LOGOUT:
                returnValue |= 0x01;
                break;
            case ZIA:
                returnValue |= 0x10;
                break;
            case ZPA:
                returnValue |= 0x20;
                break;
            case ZDX:
                returnValue |= 0x40;
                break;
            case ZAD:
                returnValue |= 0x80;
                break;
            case ZDP:
                break;
        }

        AppPreferences.getInstance().setRefreshServicePassword(returnValue);
        ZLogger.d(TAG, "Recording successful validation for service: " + serviceType);
    }

    /**
     * Sizes the array from File.length and fills it with a single read call. A missing or
     * unreadable file gives null, and installCustomRootCert treats null or zero length as no
     * certificate.
     */
    private byte[] readFileBytes(String filePath) {
        File file = null;
        byte[] bytes = null;
        FileInputStream fis = null;

        try {
            file = new File(filePath);
            // Creating a byte array using the length of the file
            bytes = new byte[(int) file.length()];

            fis = new FileInputStream(file);
            if (-1 == fis.read(bytes)) {
                ZLogger.d(TAG, "end of file reached");
            }
        } catch (FileNotFoundException e) {
            bytes = null;
            ZLogger.e("InstallCertDialog", "File not found. Not able to get input stream for file name: " + filePath + " : "
                    + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            bytes = null;
            ZLogger.e("InstallCertDialog", "Exception while reading file: " + filePath + ": " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTrace(e));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;

    }

    /**
     * Describes a Downloads entry named ZCustomRootCert.cer with the X.509 CA MIME type under the
     * Downloads directory. RELATIVE_PATH exists only from API 29, and the caller uses these values
     * only from API 30.
     */
    private static ContentValues buildCertContentValues() {
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.Downloads.DISPLAY_NAME, "ZCustomRootCert.cer");
        values.put(android.provider.MediaStore.Downloads.MIME_TYPE, "application/x-x509-ca-cert");
        values.put(android.provider.MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        return values;
    }

    /**
     * Reads ZCustomRootCert.cer from the app's files path and shows a toast if it is missing or
     * empty. Below API 30, the bytes are parsed as X.509 and handed to the KeyChain install
     * intent. From API 30, the file is copied into Downloads through MediaStore, and a dialog
     * directs the user to security settings to install it. Any exception, including a parse
     * failure, shows the install-failed toast, and both streams are closed in finally.
     */
    public void installCustomRootCert() {
        OutputStream os = null;
        ByteArrayInputStream bais = null;

        try {
            String certPath = Application.getFilesPath() + "/ZCustomRootCert.cer";

            ZLogger.i("InstallCertDialog", "Install custom root cert: " + certPath);
            byte[] byte_cert = readFileBytes(certPath);
            if (byte_cert == null || byte_cert.length == 0) {
                Toaster.showLong(TAG, "Custom Root Certificate not found");
                return;
            }

            // The factory is used only on the older path; from API 30 the bytes are copied without
            // being parsed.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            bais = new ByteArrayInputStream(byte_cert);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Intent intent = KeyChain.createInstallIntent();
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(bais);

                intent.putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getEncoded());
                intent.putExtra(KeyChain.EXTRA_NAME, "Vendor Custom Root Cert");
                activityLauncher.launch(intent);
            } else {

                ContentValues values = buildCertContentValues();
                ContentResolver resolver = getApplicationContext().getContentResolver();
                Uri itemUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

                if (itemUri != null) {
                    os = getApplicationContext().getContentResolver().openOutputStream(itemUri);
                }

                if (os != null) {
                    // Write certificate bytes to the file
                    byte[] buffer = new byte[8192];
                    int bytesRead;

                    // Copies the in-memory bytes in 8192-byte chunks until read returns -1 at the
                    // end of the array.
                    while ((bytesRead = bais.read(buffer)) > 0) {
                        os.write(buffer, 0, bytesRead);
                    }

                    String installCertMsg = String.format(getString(StringIds.install_cert_message_format), "Vendor custom certificate");
                    String additionalInfo = getString(StringIds.install_cert_additional_info);
                    ZLogger.i(TAG, installCertMsg);
                    ZLogger.i(TAG, additionalInfo);

                    DialogInterface.OnClickListener openSettingsListener = (dialog, which) -> openSecuritySettings(dialog, which);

                    // Built once and then kept; openSecuritySettings nulls it after use, so the
                    // next install builds a new one.
                    if (certDialog == null) {
                        certDialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.dialog_theme))
                                .setPositiveButton("OK", openSettingsListener)
                                .setIcon(DrawableIds.app_icon)
                                .setNegativeButton("", null)
                                .setTitle(StringIds.app_name)
                                .create();
                    }
                    certDialog.setMessage(installCertMsg + "\n\n" + additionalInfo);
                    certDialog.setCancelable(false);
                    ZLogger.d(TAG, "Showing Dialog to request user to Install vendor custom certificate from settings");
                    certDialog.show();
                }
            }
        } catch (Exception e) {
            String cert_name = "Vendor Custom Certificate";
            String installCertError = String.format(getString(StringIds.install_cert_failed_format), cert_name);
            ZLogger.logErrorWithTrace(TAG, installCertError, e);

            Toaster.showLong(TAG, installCertError);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Opens the system security settings in a new task, then removes the certificate dialog's
     * dismiss listener, dismisses the dialog and drops it.
     */
    private void openSecuritySettings(DialogInterface dialog, int which) {

        ZLogger.d(TAG, "Install vendor custom certificate from settings");
        Intent securitySettingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        securitySettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(securitySettingsIntent);
        if (certDialog != null) {
            if (certDialog.isShowing()) {
                certDialog.setOnDismissListener(null);
                certDialog.dismiss();
            }
            certDialog = null;
        }
    }


    /**
     * Asks the package manager for any activity that can view an http URL. If there is none, no
     * browser is installed, and a critical notification is posted before false is returned.
     */
    public Boolean checkBrowserInstalled() {
        boolean isBrowserInstalled;
        // Check if any browser installed
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, 0);
        // If no browsers found resolveInfo is null
        isBrowserInstalled = resolveInfo != null;
        Boolean availableBrowserStatus = isBrowserInstalled;
        ZLogger.i(TAG, "isBrowserInstalled:  " + availableBrowserStatus);

        if (!isBrowserInstalled) {
            showNotification(this, new NotificationInfoObject(NotificationType.BROWSER_NOT_AVAILABLE,
                            this.getString(NotificationType.BROWSER_NOT_AVAILABLE.getMessageResId()),
                            Severity.CRITICAL,
                            false),
                    StringIds.notification_title);
        }

        return availableBrowserStatus;
    }

    /**
     * Bound to the main looper, so toasts and dialog calls run on the UI thread whichever thread
     * sends the message. It holds the activity weakly. When the activity is gone, strings come
     * from the application context, and the progress change and the fallback to showMessageForCode
     * are skipped. lastMessage keeps the text of the most recent toast.
     */
    protected static class MessageHandler extends Handler {
        private WeakReference<BaseActivity> activityRef;
        String lastMessage;


        public MessageHandler(BaseActivity aboutActivity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(aboutActivity);
        }

        public BaseActivity getActivity() {
            return activityRef != null ? this.activityRef.get() : null;
        }

        @Override
        public void handleMessage(Message message) {
            Context context;
            BaseActivity activity = getActivity();
            if (activity != null) {
                context = activity;
            } else {
                context = Application.getAppContext();
            }

            switch (LogErrorCode.fromCode(message.what)) {
                case MISSING_MANDATORY_FIELD:
                    // A missing_fields entry in the message Bundle, when present, is formatted
                    // into the text; without it, a generic missing-fields message is used.
                    lastMessage = message.getData().getString("missing_fields");

                    if (lastMessage == null) {
                        lastMessage = context.getString(StringIds.missing_mandatory_fields);
                    } else {
                        lastMessage = String.format(context.getString(StringIds.missing_fields_format), lastMessage);
                    }

                    Toaster.showLong(TAG, lastMessage);
                    break;
                case EXPORT_LOG_ERROR:
                    if (activity != null) {
                        activity.setProgressVisible(false);
                    }
                    lastMessage = context.getString(StringIds.export_logs_failed);
                    Toaster.showLong(TAG, lastMessage);
                    break;
                case EXPORT_LOG_IN_DOWNLOAD:
                    lastMessage = context.getString(StringIds.logs_saved_to_downloads);
                    Toaster.showLong(TAG, lastMessage);
                    break;
                case ZDX_DATA_CLEARED:
                    lastMessage = context.getString(StringIds.zdx_data_cleared);
                    Toaster.showLong(TAG, lastMessage);
                    break;
                case ZDX_DATA_CLEAR_FAILED:
                    lastMessage = context.getString(StringIds.zdx_data_clear_failed);
                    Toaster.showLong(TAG, lastMessage);
                    break;
                // Codes not handled above, such as LOG_MODE_CHANGED_SUCCESS or LOG_COLLECT_FAILED,
                // reach showMessageForCode only while the activity still exists.
                default:
                    if (activity != null) {
                        activity.showMessageForCode(message.what);
                    }
                    break;
            }
        }
    }
}
