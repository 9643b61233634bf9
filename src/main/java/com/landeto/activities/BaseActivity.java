package com.landeto.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.security.KeyChain;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import api.ApiRequest;

import appinfo.AppInfoHolder;

import auth.AuthIntentFactory;

import callbacks.ApiCallback;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.AppProfilePassObject;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import constants.ActivityMessage;
import constants.NotificationType;
import constants.PasswordAction;
import constants.PermissionRequestCode;
import constants.ServiceType;

import database.DatabaseHelper;

import device.DeviceInfoProvider;

import dialogs.DialogView;
import dialogs.ProgressDialogs;

import disposables.DisposableBag;

import exceptions.PasswordException;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Pattern;

import managers.AppDataCleaner;
import managers.DeviceManager;
import managers.EventNotifier;
import managers.SessionManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import res.AppArrays;
import res.AppDrawables;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.AppStyles;

import util.PasswordHasher;
import util.ToastHelper;
import util.ViewUtils;

import webview.FeatureFlags;
import webview.WebViewDarkMode;

/**
 * Subclasses hook in through onConfigLoaded and onErrorDialogClosed, which are empty here. They
 * can also use the protected managers, dialogs and flags, which onCreate fills in before any other
 * method here relies on them.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set from SessionManager.getInstance() in onCreate. Until then it is null, so no method that
     * reads it may run before onCreate.
     */
    protected SessionManager sessionManager;
    /**
     * The single progress dialog slot. onCreate, lookForConfig, uninstallApp and startExportLogs
     * each put a fresh dialog here. dismissProgressDialog nulls it, and setProgressDialogVisible
     * does nothing while it is null.
     */
    protected AlertDialog progressDialog;
    protected DeviceManager deviceManager;
    /**
     * Activity class names that createChooserExcluding leaves out of the chooser. They are matched
     * case-insensitively against ResolveInfo activity names, and only on the path taken when
     * Application.isChromeOs() is true.
     */
    private final String []excludedChooserActivities = { "org.chromium.arc.intent_helper.ArcIntentHelperActivity","org.chromium.arc.systemui.nearby_share.ArcNearbyShareActivity"};
    /**
     * Holds the subscriptions from license reading and deregistration requests; onDestroy calls
     * clear on it.
     */
    protected DisposableBag disposables = new DisposableBag();
    /**
     * When true, clearUserSession turns it into sessionManager.setCleanupPending(true) and resets
     * it. uninstallApp also resets it after clearing the session.
     */
    protected boolean cleanupRequested = false;
    /**
     * Once true, lookForConfig returns without doing anything. It is set by a successful preConfig
     * on a managed device, by loadConfigFile and by loadPreconfigUrl.
     */
    protected boolean configLoaded = false;
    protected Intent launchIntent;
    /**
     * Shared by showExitDialog and checkDeviceAndPermissions. Whichever method builds it first
     * fixes its button and dismiss listeners; the other reuses that instance. dismissAlertDialog
     * nulls it so the next caller builds a fresh one.
     */
    AlertDialog alertDialog = null;
    /**
     * The dialog that tells the user to finish installing the saved certificate from security
     * settings. The OK handler dismisses it and nulls it.
     */
    AlertDialog certificateDialog = null;
    /**
     * The most recent export thread. startExportLogs interrupts it before starting a new one.
     */
    private Thread exportLogThread;
    /**
     * Stops launchAccountPicker from opening a second picker while one is already showing.
     * handleActivityResult clears it when request code 10 comes back.
     */
    protected boolean accountPickerShown;
    private PowerManager powerManager;
    private DatabaseHelper databaseHelper;
    /**
     * Static, so every instance sees the same value. showBrowserAuthDialog deregisters the proxy
     * service with it on cancel, and any successful deregistration response sets it back to null.
     */
    protected static String proxyToken = null;
    static volatile Object sharedObject = null;
    /**
     * Static and shared by all instances. onCreate adds each missing permission only once, and the
     * permission dialog passes the whole list to requestPermissions.
     */
    private final static List<String> runtimePermissions = new ArrayList<>();
    /**
     * Says which launch the next activity result belongs to: 10 for the account picker, 11 for the
     * create-document request, 0 after a result has been handled. App settings and certificate
     * install launches leave it unchanged.
     */
    private int pendingRequestCode;
    /**
     * Registered in onCreate. Every result, whatever was launched, goes to handleActivityResult.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Static, so messages sent by any instance or background thread reach whichever activity most
     * recently ran onCreate. onDestroy nulls it only when the activity being destroyed is the
     * current target.
     */
    protected static Handler handler;

    /**
     * Uses the main looper, so handleMessage always runs on the UI thread whoever sends the
     * message. It holds the activity through a WeakReference so the static handler does not keep a
     * destroyed activity alive.
     */
    protected static class MainHandler extends Handler {
        /**
         * Text of the most recent toast this handler showed.
         */
        String lastMessage;
        private WeakReference<BaseActivity> activityRef;

        public MainHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns null once the referenced activity has been collected, or if no reference was
         * ever set.
         */
        public BaseActivity getActivity (){
            return activityRef != null ? activityRef.get() : null;
        }

        /**
         * Clears the old reference before replacing it, so messages from now on go to the new
         * activity.
         */
        public void setActivity(BaseActivity activity){
            activityRef.clear();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // A message that arrives after the target is gone is dropped without any UI.
            BaseActivity activity = getActivity();
            if(activity != null) {
                // message.what must be a code that ActivityMessage.fromCode recognises. The
                // matching constant picks a branch.
                switch (ActivityMessage.fromCode(message.what)) {
                    case MISSING_MANDATORY_FIELD:
                        // If the sender put a "missing_fields" string into the data bundle, for
                        // example "email, name", that text is placed into the
                        // missing_mandatory_fields_format string. Without it, the generic
                        // missing_mandatory_fields text is used.
                        lastMessage = message.getData().getString("missing_fields");
                        if (lastMessage == null) {
                            lastMessage = activity.getString(AppStrings.missing_mandatory_fields);
                        } else {
                            lastMessage = String.format(activity.getString(AppStrings.missing_mandatory_fields_format), lastMessage);
                        }
                        ToastHelper.showLongToast("BaseActivity", lastMessage);
                        break;
                    // Hides the export progress dialog before the failure toast, since the export
                    // thread may have left it showing.
                    case EXPORT_LOG_ERROR:
                        activity.showProgressDialog(false);
                        lastMessage = activity.getString(AppStrings.export_logs_failed);
                        ToastHelper.showLongToast("BaseActivity", lastMessage);
                        break;
                    case EXPORT_LOG_IN_DOWNLOAD:
                        lastMessage = activity.getString(AppStrings.export_logs_saved_to_downloads);
                        ToastHelper.showLongToast("BaseActivity", lastMessage);
                        break;
                    case ZDX_DATA_CLEARED:
                        lastMessage = activity.getString(AppStrings.zdx_data_cleared);
                        ToastHelper.showLongToast("BaseActivity", lastMessage);
                        break;
                    case ZDX_DATA_CLEAR_FAILED:
                        lastMessage = activity.getString(AppStrings.zdx_data_clear_failed);
                        ToastHelper.showLongToast("BaseActivity", lastMessage);
                        break;
                    case EXPORT_LOG_NOT_SUPPORTED_APP_ERROR:
                        // The sender must put the unsupported app's name into message.obj as a
                        // String; a different type makes the cast throw.
                        String appName = (String) message.obj;
                        activity.showNoAppSupportDialog(appName);
                        break;
                    // Every other code, such as LOG_MODE_CHANGED_SUCCESS or LOG_COLLECT_FAILED,
                    // goes to showStatusMessage. That method maps only a few enum positions to
                    // text and ignores the rest.
                    default:
                        activity.showStatusMessage(message.what);
                        break;
                }
            }
        }
    }

    /**
     * Runs on the worker thread that handleActivityResult starts for request code 11, so the copy
     * never blocks the UI thread.
     */
    private void saveLogsToUri(Uri uri) {
        copyLogZipToUri(uri);
    }

    /**
     * Runs on exportLogThread. It tries to share the zipped logs through a mail-type send intent.
     * status goes from 0 to 1 when no usable target exists or no chooser can be built, and then
     * the zip is offered for saving through a create-document request.
     */
    private void exportLogs(){
        int status = 0;
        try {
            String emailSubject = (getResources().getString(AppStrings.app_name) + " " +
                    Application.getAppVersion() + " " + getResources().getString(AppStrings.export_logs_subject));
            // Content provider URI for the zipped log file, built from the package name so it
            // matches this app's provider authority.
            Uri myUri = Uri.parse("content://" + this.getPackageName() + ".zapp_content_provider/" + "zip_log_file");
            ZLogger.i("BaseActivity", "provider : " + myUri);
            if (myUri != null) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list, so the single URI is wrapped
                // in an ArrayList.
                intent.putExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(myUri)));
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                // The message/rfc822 type narrows the resolved activities to apps that accept
                // mail-style content.
                intent.setType("message/rfc822");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> resInfoList;
                // From TIRAMISU the ResolveInfoFlags overload is used; older releases take the
                // plain int flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                } else {
                    resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                }
                ZLogger.v("BaseActivity", "export logs List<ResolveInfo>: " + resInfoList);
                // Package names that have already been granted read access. Each package gets one
                // grantUriPermission call, even when it exposes several matching activities.
                Set<String> added = new TreeSet<>();
                // Stays true only when every resolved activity is a nearby-sharing sender or a
                // com.android.internal activity, which the loop treats as not a real export
                // target.
                boolean isInternalApp = true;
                for (ResolveInfo resolveInfo : resInfoList) {
                    // Matching uses substrings of activityInfo.toString(), so any activity whose
                    // description contains either marker counts as internal.
                    if (resolveInfo.activityInfo.toString().contains("com.google.android.gms.nearby.sharing.send.SendActivity") ||
                            resolveInfo.activityInfo.toString().contains("com.android.internal")) {
                        //ignore the nearby sharing and generic app selection option
                    } else {
                        isInternalApp = false;
                        ZLogger.d("BaseActivity", "export logs non-internal app: " + resolveInfo.activityInfo);
                    }
                    // The read grant is given to every resolved package, internal or not, because
                    // the receiving app reads the zip through the provider URI.
                    if (resolveInfo.activityInfo.applicationInfo != null && resolveInfo.activityInfo.applicationInfo.packageName != null) {
                        if (!added.contains(resolveInfo.activityInfo.applicationInfo.packageName)) {
                            added.add(resolveInfo.activityInfo.applicationInfo.packageName);
                            grantUriPermission(resolveInfo.activityInfo.applicationInfo.packageName, myUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                // Needs at least one resolved activity and a default handler for the intent;
                // otherwise the export falls back to saving the file.
                if (resInfoList.size() > 0 && intent.resolveActivity(getPackageManager()) != null) {
                    // Example: if only a nearby-sharing sender and a com.android.internal chooser
                    // resolve, isInternalApp stays true, status becomes 1, and the user is asked
                    // where to save the zip.
                    if(isInternalApp) {
                        status = 1;
                        ZLogger.e("BaseActivity", "Failed to get any app for export log, emailIntent resolve failed");
                    } else if (Application.isChromeOs()){
                        ZLogger.i("BaseActivity", "Start of export logs");
                        Intent chooserIntent = createChooserExcluding(intent, getString(AppStrings.export_logs_chooser_title), excludedChooserActivities);
                        if (chooserIntent != null) {
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(chooserIntent);
                        } else {
                            status = 1;
                            ZLogger.w("BaseActivity", "Failed to get any app for export log, chooser null");
                        }
                    } else {
                        // found some app, selection handled by the android chooser UI
                        ZLogger.d("BaseActivity", "found some app, creating chooser to select app to export logs");
                        // setFlags replaces the flags set earlier, so the intent now carries only
                        // FLAG_ACTIVITY_NEW_TASK; the receivers' read access comes from the
                        // grantUriPermission calls above.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getString(AppStrings.export_logs_chooser_title)));
                    }
                } else {
                    status = 1;
                    ZLogger.e("BaseActivity", "Failed to get any app for export log, emailIntent resolve failed");
                }
            }
            // Fallback path: build a timestamped zip file name and let the user pick where to save
            // it.
            if(status != 0){
                ZLogger.i("BaseActivity", "No application found to export log, saving to Download folder");
                // The pattern gives something like date, 'T', time with milliseconds, then the
                // numeric zone offset.
                SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                String datetime = simpleDateFormatter.format(calendar.getTime());
                // Colons are not allowed in many file names, so they become dashes. For example,
                // the time part 10:15:30.500 becomes 10-15-30.500.
                datetime = datetime.replace(" ", "-").replace(":", "-");
                // The leading slash is stripped from the prefix, so the name is just prefix +
                // datetime + ".zip".
                String fileName = "/Examplecorp-Android-".replace("/", "") + datetime + ".zip";
                // The chosen location comes back to handleActivityResult with request code 11,
                // which copies the zip there.
                createLogDocument(fileName);
            }
        }catch (Exception e){
            ZLogger.e("BaseActivity", "Exception caught while trying to export logs: "+ e.getLocalizedMessage());
            e.printStackTrace();
            handler.sendEmptyMessage(ActivityMessage.EXPORT_LOG_ERROR.getCode());
        }
        //dismiss any ongoing dialog
        dismissProgressDialog();
        // The verbose level counts down once per export. With level 2 it only drops to 1. With
        // level 1 the normal log mode from sessionManager is restored first and the level drops to
        // 0.
        if(deviceManager.getVerboseLogLevel() > 0) {
            //Show only for verbose logs
            ZLogger.v("BaseActivity", "VerboseLog was enabled for exporting ZCC Logs");
            if(deviceManager.getVerboseLogLevel() == 1) {
                ZLogger.v("BaseActivity", "Disabling verbose logs");
                setLogMode(sessionManager.getLogMode());
            }
            deviceManager.setVerboseLogLevel(deviceManager.getVerboseLogLevel()-1);
        }
    }

    /**
     * Appends each asset line followed by "<br>" so line breaks survive in the HTML view. On an
     * IOException it logs and returns whatever was appended before the error.
     */
    private StringBuilder readLicenseFile(String path, StringBuilder stringBuilder, String licenseType) {
        try(BufferedReader newBR = new BufferedReader(new InputStreamReader(getAssets().open(path), StandardCharsets.UTF_8))){
            String line;
            ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: Converting text doc to html format");
            while ((line = newBR.readLine()) != null) {
                stringBuilder.append(line).append("<br>");
            }
        } catch (IOException ioException) {
            ZLogger.e("BaseActivity", "IOException Occurred in opening license file for : " + licenseType + "with error message as : "+ ioException.getLocalizedMessage());
        }
        return stringBuilder;
    }

    /**
     * Pushes the same mode to both the tunnel and the auth libraries so their logging stays in
     * step.
     */
    private static void applyLogMode(int mode){
        ZLogger.d("BaseActivity", "Setting log mode as: "+ mode);
        TunnelLibraryInterface.setLogMode(mode);
        AuthLibraryInterface.setLogMode(mode);
    }

    /**
     * Runs on the thread started by updateLogMode. setLogMode moves the library calls to the UI
     * thread, and the success code is then shown through the handler's default branch.
     */
    private void changeLogMode(int mode){
        setLogMode(mode);
        handler.sendEmptyMessage(ActivityMessage.LOG_MODE_CHANGED_SUCCESS.getCode());
    }

    private static void onAboutDialogClose(DialogView dView, View v) {
        ZLogger.d("BaseActivity",  "Closing About Examplecorp Dialog...");
        dView.dismiss();
    }

    /**
     * After dismissing, it calls the onErrorDialogClosed hook so subclasses can react when the
     * user leaves an error.
     */
    private void onErrorDialogClose(DialogView dView, View v) {
        ZLogger.d("BaseActivity",  "Closing Error Dialog...");
        dView.dismiss();
        onErrorDialogClosed();
    }

    /**
     * Any open progress dialog is dismissed first so it does not cover the error dialog.
     */
    private void showErrorDialog(int errorCode, String errorMsg){
        dismissProgressDialog();
        // A non-zero code is appended in parentheses; for example, message "Timeout" with code 5
        // is shown as "Timeout (5)". Code 0 leaves the message unchanged.
        if (errorCode != 0) {
            errorMsg = errorMsg + " (" + errorCode + ")";
        }
        ZLogger.d("BaseActivity",  "Showing Error Dialog for error : " + errorMsg);
        DialogView dView = new DialogView(this, AppLayouts.error_dialog, getString(AppStrings.app_name));
        ((TextView)dView.findViewById(AppIds.dialog_message)).setText(errorMsg);
        TextView learnMore = dView.findViewById(AppIds.learn_more);
        Button btnExit = dView.findViewById(AppIds.exit_button);
        // getLearnMoreUrl returns null for codes without a help page. In that case the learn-more
        // link is hidden instead of being given a click handler.
        String learnMoreUrl = getLearnMoreUrl(errorCode);
        if (learnMoreUrl == null) {
            learnMore.setVisibility(View.GONE);
        } else {
            learnMore.setOnClickListener(v -> onLearnMoreClick(learnMoreUrl, v));
        }
        btnExit.setOnClickListener(v -> onErrorDialogClose(dView, v));
        dView.show();
    }

    private void onErrorDetailLearnMoreClick(String url, View v) {
        openUrl(url);
    }

    private void onErrorDetailDialogClose(DialogView dView, View v) {
        ZLogger.d("BaseActivity",  "Closing Error Dialog...");
        dView.dismiss();
        onErrorDialogClosed();
    }

    /**
     * Like showErrorDialog, but the code is appended to the detail line, which is made visible
     * under the main message, and not to the main message.
     */
    private void showErrorDetailDialog(int errorCode, String errorDetail, String errorMsg){
        dismissProgressDialog();
        // With a detail of "Server refused" and code 3005, the detail reads "Server refused
        // (3005)" and the main message is left as it is.
        if (errorCode != 0) {
            errorDetail = errorDetail + " (" + errorCode + ")";
        }
        ZLogger.d("BaseActivity",  "Showing Error Dialog for error and message: " + errorMsg + " " + errorDetail);
        DialogView dView = new DialogView(this, AppLayouts.error_dialog, getString(AppStrings.app_name));
        ((TextView)dView.findViewById(AppIds.dialog_message)).setText(errorMsg);
        TextView textView = dView.findViewById(AppIds.dialog_detail);
        textView.setVisibility(View.VISIBLE);
        textView.setText(errorDetail);
        TextView learnMore = dView.findViewById(AppIds.learn_more);
        Button btnExit = dView.findViewById(AppIds.exit_button);
        String learnMoreUrl = getLearnMoreUrl(errorCode);
        if (learnMoreUrl == null) {
            learnMore.setVisibility(View.GONE);
        } else {
            learnMore.setOnClickListener(v -> onErrorDetailLearnMoreClick(learnMoreUrl, v));
        }
        btnExit.setOnClickListener(v -> onErrorDetailDialogClose(dView, v));
        dView.show();
    }

    private void onLearnMoreClick(String url, View v) {
        openUrl(url);
    }

    /**
     * Switches the license dialog to the product license tab. Half alpha with clicks disabled
     * marks the active tab, so the other button gets full alpha and clicks back. The web view
     * stays hidden behind the progress view until the page finishes loading.
     */
    private void onZccLicenseClick(Button ZCCLicense, Button TPSOFT, WebView webView, ListView TPSList, View pdView, View v ){
        ZLogger.d("BaseActivity", "showLicenses: ZCC License button clicked");
        ZCCLicense.setAlpha(0.5f);
        ZCCLicense.setClickable(false);
        TPSOFT.setAlpha(1f);
        TPSOFT.setClickable(true);
        webView.setVisibility(View.GONE);
        TPSList.setVisibility(View.GONE);//list view of third party software
        pdView.setVisibility(View.VISIBLE);//progress bar for web view purposes
        // JavaScript is turned on before the license URL loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getLicenseUrl());
        // A new client is set on each click. Its onPageFinished swaps the progress view for the
        // web view once the page has loaded.
        webView.setWebViewClient(new BaseWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                ZLogger.d("BaseActivity", "showLicenses: webView: ZCC License page has finished loading..");
                super.onPageFinished(view, url);
                pdView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                ZLogger.d("BaseActivity", "showLicenses: webView: loading ZCC License page url as usual");
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });

    }
    /**
     * Maps the tapped list entry to a license asset. The name strings must match the
     * third_party_software array entries exactly, because switch on String compares case by case.
     */
    private void onThirdPartyItemClick( Button TPSOFT, ListView TPSList, View pdView, WebView webView, AdapterView<?> parent, View view, int position, long id ){
        TPSOFT.setClickable(true);
        TPSOFT.setAlpha(1f);
        TPSList.setVisibility(View.GONE);
        pdView.setVisibility(View.VISIBLE);
        // The adapter holds the array's String entries, so the cast always matches the list built
        // in onThirdPartySoftwareClick.
        String selectedSoftware = (String) parent.getItemAtPosition(position);
        ZLogger.d("BaseActivity", "showLicenses: "+selectedSoftware + " selected from the Third party software list");
        final String openSSLSafeLogic = "OpenSSL (SafeLogic)";
        final String v8JSEngine = "V8 (JS Engine)";
        final String rxJava = "RxJava";
        final String rootBeer = "RootBeer";
        final String pcap = "PCAP";
        final String poco = "POCO";
        final String graphView = "GraphView";
        final String cpuFetch = "CPUFetch";
        // A name that matches none of the cases leaves choice at -1, so no license is loaded and
        // the progress view stays visible.
        int choice = -1;
        if (selectedSoftware != null) {
            switch (selectedSoftware) {
                case openSSLSafeLogic:
                    choice = 1;
                    break;
                case v8JSEngine:
                    choice = 2;
                    break;
                case rxJava:
                    choice = 0;
                    break;
                case rootBeer:
                    choice = 3;
                    break;
                case pcap:
                    choice = 4;
                    break;
                case poco:
                    choice = 5;
                    break;
                case graphView:
                    choice = 6;
                    break;
                case cpuFetch:
                    choice = 7;
                    break;
            }
        }
        switch (choice){
            // RxJava and RootBeer share one license file, so both cases fall through to the same
            // asset.
            case 0://rxJava
            case 3://rootBeer
                readAndShowThirdPartyLicenses("thirdpartylicenses/apache_2.0_license.txt", selectedSoftware, webView, pdView);
                break;
            case 1://openSSLSafeLogic
                readAndShowThirdPartyLicenses("thirdpartylicenses/openssl_license", selectedSoftware, webView, pdView);
                break;
            case 2://v8JSEngine
                readAndShowThirdPartyLicenses("thirdpartylicenses/v8_license.txt", selectedSoftware, webView, pdView);
                break;
            case 4://pcap
                readAndShowThirdPartyLicenses("thirdpartylicenses/pcap_license.txt", selectedSoftware, webView, pdView);
                break;
            case 5://poco
                readAndShowThirdPartyLicenses("thirdpartylicenses/poco_license", selectedSoftware, webView, pdView);
                break;
            case 6://graphView
                readAndShowThirdPartyLicenses("thirdpartylicenses/graphview_license.txt", selectedSoftware, webView, pdView);
                break;
            case 7://cpuFetch
                readAndShowThirdPartyLicenses("thirdpartylicenses/gpl_v2.0.txt", selectedSoftware, webView, pdView);
                break;
        }
    }
    /**
     * Switches to the third-party tab and fills the list from the third_party_software string
     * array.
     */
    private void onThirdPartySoftwareClick(Button ZCCLicense, Button TPSOFT, WebView webView, View pdView, ListView TPSList , View v){
        ZLogger.d("BaseActivity", "showLicenses: Third Party Software button clicked");
        ZCCLicense.setAlpha(1f);
        ZCCLicense.setClickable(true);
        TPSOFT.setAlpha(0.5f);
        TPSOFT.setClickable(false);
        // Stops the current page and loads about:blank so the product license does not keep
        // loading or flash up when the web view is shown again for a third-party license.
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        pdView.setVisibility(View.GONE);
        // The entries here are the names onThirdPartyItemClick looks up. Adding a library needs
        // both a new array entry and a matching case there.
        String []tpSoftwares = getResources().getStringArray(AppArrays.third_party_software);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, AppLayouts.list_item, tpSoftwares);
        TPSList.setVisibility(View.VISIBLE);
        TPSList.setAdapter(arrayAdapter);
        TPSList.setOnItemClickListener((parent, view1, position, id) -> onThirdPartyItemClick(TPSOFT, TPSList, pdView, webView, parent, view1, position, id));
    }

    /**
     * When the dialog closes, the web view is handed to ViewUtils.clearWebView so nothing is left
     * loaded in it.
     */
    private static void onLicenseDialogDismiss(WebView webView, DialogInterface dialog) {
        ViewUtils.clearWebView(webView);
    }

    private static void onNoAppSupportDialogClose(DialogView dView, View v) {
        ZLogger.d("BaseActivity",  "Closing No App Support Dialog...");
        dView.dismiss();
    }

    /**
     * Both the result code and the data intent are checked, because the launcher is shared. A null
     * result or null data skips the branches but still resets the state and re-runs the device
     * checks.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result != null && result.getData() != null) {
            // Code 10 is set by launchAccountPicker. The picked account name arrives in the
            // "authAccount" extra.
            if (pendingRequestCode == 10) {
                accountPickerShown = false;
                ZLogger.i("BaseActivity", " Account picked");
                if (result.getData().hasExtra("authAccount") &&
                        result.getData().getStringExtra("authAccount") != null) {
                        ZLogger.d("BaseActivity", "Selected account: " + result.getData().getStringExtra("authAccount"));
                        onUserNameSelected(result.getData().getStringExtra("authAccount").split("@")[0], true);
                } else {
                    ZLogger.d("BaseActivity", "Selected Account: null");
                }
            } else if (pendingRequestCode == 11 && result.getResultCode() == RESULT_OK) {
                Uri uri = result.getData().getData();
                new Thread(() -> saveLogsToUri(uri)).start();
                ZLogger.d("BaseActivity", "Uri found is : " + uri);
            } else {
                ZLogger.d("BaseActivity", "There some result without any success, request code " + pendingRequestCode);
            }
        }
        // Cleared again outside the data checks, so a cancelled picker, which returns no data, can
        // still be opened next time.
        if (pendingRequestCode == 10) {
            accountPickerShown = false;
        }
        // Reset so that a later result from another launcher use is not mistaken for this one.
        pendingRequestCode = 0;
        // Runs after every result, including a return from app settings, so permission and device
        // state are checked again.
        checkDeviceAndPermissions();
    }

    /**
     * Does nothing when no progress dialog exists. Callers reach it through showProgressDialog,
     * which runs it on the UI thread.
     */
    private void setProgressDialogVisible(boolean show) {
        if (progressDialog != null){
            if(show){
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Closes the dialog before ViewUtils.launchWebViewEnable runs, so it is not left behind the
     * screen that opens.
     */
    private static void onEnableWebViewClick(DialogView dialog, View v) {
        ZLogger.e("BaseActivity", "WebView NotEnabled Dialog: user selected Yes to launchEnableWebViewIntent");
        dialog.dismiss();
        ViewUtils.launchWebViewEnable();
    }

    /**
     * Looks for zapp_config.xml in the external cache directory. If the directory is missing, the
     * file is absent, it cannot be opened or it does not parse, the progress dialog is hidden and
     * nothing is loaded.
     */
    private void loadConfigFile()
    {
        boolean success;
        File dir = getBaseContext().getExternalCacheDir();

        if(dir!=null) {
            File file = new File(dir.getAbsolutePath() + "/zapp_config.xml");

            ZLogger.d("BaseActivity", "Config file found at " + file);

            if (file.exists()) {

                try {
                    // parseConfigFile closes the stream in its finally block, so this method does
                    // not close it.
                    success = parseConfigFile(new FileInputStream(file));
                    if(!success) {
                        showProgressDialog(false);
                        ToastHelper.showLongToast("BaseActivity", getString(AppStrings.config_file_parse_error));

                    }else{
                        ZLogger.d("BaseActivity", "Config file parse success!");
                        configLoaded = true;
                        // The user email is name@cloud; for example, userName "u" and cloudName
                        // "c" give "u@c".
                        sessionManager.setUser(deviceManager.getUserName(), deviceManager.getUserName()+"@"+deviceManager.getCloudName());
                        // The full domain is built from the user object together with the device
                        // token, and that string is what onConfigLoaded receives.
                        String fullDomain = sessionManager.getUserObject().getFullDomain(deviceManager.getDeviceToken());
                        onConfigLoaded(fullDomain);

                    }
                } catch (FileNotFoundException exception) {
                    showProgressDialog(false);
                    ZLogger.e("BaseActivity", "FileNotFoundException for Zapp Config File: " + file);
                    exception.printStackTrace();
                }

             }else{
                // No config file means there is nothing to wait for, so the spinner is hidden.
                showProgressDialog(false);
            }


        }else{
            showProgressDialog(false);
        }

    }

    private static void onWebViewDisabledDialogDismiss(DialogView dialog, View v) {
        ZLogger.e("BaseActivity", "WebView NotEnabled Dialog: user selected No to dismiss the login");
        dialog.dismiss();
    }

    /**
     * On success it fills in the user and calls onConfigLoaded in the same way as loadConfigFile.
     * On failure it hides the progress dialog and shows the preconfig_url_parse_error toast.
     */
    private void loadPreconfigUrl(Intent intent)
    {
        boolean success = parsePreconfigUrl(intent);
        if(success) {
            ZLogger.d("BaseActivity", "Preconfiguration url parse success!");
            configLoaded = true;
            sessionManager.setUser(deviceManager.getUserName(), deviceManager.getUserName()+"@"+deviceManager.getCloudName());
            String fullDomain = sessionManager.getUserObject().getFullDomain(deviceManager.getDeviceToken());
            onConfigLoaded(fullDomain);

        } else {
            ZLogger.d("BaseActivity", "Preconfiguration url parse error! Showing error dialog!");
            showProgressDialog(false);
            ToastHelper.showLongToast("BaseActivity", getString(AppStrings.preconfig_url_parse_error));
        }
    }

    /**
     * Opens this app's system details screen so the user can grant permissions there. The return
     * comes through activityResultLauncher and re-runs the device checks.
     */
    private void launchAppSettings(){
        ZLogger.d("BaseActivity", "Launching Device Settings UI");
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // hide() is used here instead of dismiss(). A dismiss listener on alertDialog, such as the
        // exit listener from showExitDialog, does not fire, and the dialog can be shown again
        // later.
        if(alertDialog != null){
            alertDialog.hide();
        }
        activityResultLauncher.launch(intent);
    }


    /**
     * Builds a chooser from one explicit intent per allowed activity, so the listed activities
     * never appear. It returns null when every resolved activity is excluded or none resolve.
     */
    private Intent createChooserExcluding(Intent intent, String title, String []excluded){
        // With nothing to exclude, the plain system chooser is returned.
        if(excluded == null || excluded.length <= 0) {
            return Intent.createChooser(intent, title);
        }
        // CASE_INSENSITIVE_ORDER makes the lookups ignore case, so activity names differing only
        // in case are still excluded.
        TreeSet<String> excludeSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        excludeSet.addAll(Arrays.asList(excluded));
        List<Intent> targetedIntents = new ArrayList<>();
        List<ResolveInfo> resInfos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resInfos = getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
        } else {
            resInfos = getPackageManager().queryIntentActivities(intent, 0);
        }
        if(!resInfos.isEmpty()){
            for(ResolveInfo resolveInfo : resInfos){
                // Entries without activityInfo are skipped along with excluded names.
                if(resolveInfo.activityInfo == null || excludeSet.contains(resolveInfo.activityInfo.name)) continue;
                String packageName = resolveInfo.activityInfo.packageName;
                // Each target works on its own clone, so setting the component does not change the
                // caller's intent or the other targets.
                Intent targetedIntent = (Intent) intent.clone();
                targetedIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                targetedIntent.setPackage(packageName);
                targetedIntents.add(targetedIntent);
            }
        }

        if(!targetedIntents.isEmpty()){
            // The last target becomes the chooser's main intent and the rest go in as
            // EXTRA_INITIAL_INTENTS. For example, with targets A and C left after excluding B, C
            // is the main intent and A is the extra.
            Intent chooseFromIntent = targetedIntents.remove(targetedIntents.size() - 1);
            chooseFromIntent = Intent.createChooser(chooseFromIntent, title);
            chooseFromIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[0]));
            // setFlags replaces any flags createChooser set, leaving the read grant for the shared
            // URI.
            chooseFromIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return chooseFromIntent;
        }
        return null;
    }

    /**
     * Walks the XML events and keeps the latest text seen. At each closing tag named userDomain,
     * cloudName, deviceToken or userName, it stores that text in deviceManager. Tag names are
     * compared ignoring case, and other tags are ignored.
     */
    private boolean parseConfigFile(FileInputStream in) {
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(in, null);
            int eventType = xpp.getEventType();
            String value = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() returns null for TEXT events. That is harmless because name is only
                // dereferenced in the START_TAG and END_TAG branches.
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The configuration root element carries no value, so its start tag leaves
                        // value unchanged.
                        if (name.equalsIgnoreCase("configuration")) {
                            break;
                        }
                        // At every other start tag, value is reset to what the parser reports for
                        // that event, so text from an earlier element does not carry over.
                        value = xpp.getText();
                        break;
                    case XmlPullParser.TEXT:
                        value = xpp.getText();
                        break;

                    // For <cloudName>acme</cloudName> the TEXT event sets value to "acme", and
                    // this closing tag passes "acme" to setCloudName.
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("userDomain")) {
                            deviceManager.setUserDomain(value);
                            ZLogger.d("BaseActivity", "userDomain is: " + value);

                        } else if (name.equalsIgnoreCase("cloudName")) {
                            deviceManager.setCloudName(value);
                            ZLogger.d("BaseActivity", "cloudName is: " + value);

                        } else if (name.equalsIgnoreCase("deviceToken")) {
                            deviceManager.setDeviceToken(value);
                            ZLogger.d("BaseActivity", "deviceToken is provided ");

                        } else if (name.equalsIgnoreCase("userName")) {
                            deviceManager.setUserName(value);
                            ZLogger.d("BaseActivity", "userName is: " + value);
                        }
                        break;
                    default:
                        break;
                }//switch
                // next() advances the parser to the next event. The loop ends at END_DOCUMENT.
                eventType = xpp.next();

            }// while closed
            // Reaching the end of the document counts as success even if none of the four tags
            // were present.
            return true;
        } catch (XmlPullParserException e) {
            ZLogger.c("BaseActivity", "XmlPullParserException while parsing Config File", e);
        }
        catch (IOException e) {
            ZLogger.e("BaseActivity", "IOException while parsing Config File : "+ e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or threw; a failure to close is
            // ignored.
            try {
                in.close();
            } catch (IOException e) {
                // ignore IO exception
            }
        }
        return false;
    }

    /**
     * Builds an EventNotifier for the event type, sets the string resource as its message and
     * sends it at once.
     */
    private void sendNotification(Context context, NotificationType eventId, int contentId) {
        EventNotifier eventNotifier = new EventNotifier(context, eventId);
        eventNotifier.setMessageId(contentId);
        eventNotifier.send();
    }

    private boolean parsePreconfigUrl(Intent intent){
        Uri uri = Uri.parse(intent.getDataString());

        if (uri != null) {
            String userDomain = uri.getQueryParameter("userDomain");
            ZLogger.d("BaseActivity", "userDomain is: " + userDomain);

            String cloudName = uri.getQueryParameter("cloudName");
            ZLogger.d("BaseActivity", "cloudName is: " + cloudName);

            String deviceToken = uri.getQueryParameter("deviceToken");
            ZLogger.d("BaseActivity", "deviceToken is provided ");

            String userName = uri.getQueryParameter("userName");
            ZLogger.d("BaseActivity", "userName is: " + userName);

            // All four values are written even if some are null, so earlier values from a config
            // file are overwritten.
            deviceManager.setCloudName(cloudName);
            deviceManager.setDeviceToken(deviceToken);
            deviceManager.setUserDomain(userDomain);
            deviceManager.setUserName(userName);

            return true;
        }
        return false;
    }

    /**
     * Stores the chosen name and runs preConfig. The toast appears only when the name differs from
     * the device ID, that is, when it came from an account and not from the ID fallback.
     */
    private void onUserNameSelected(String userName, boolean showProgress){
        deviceManager.setUserName(userName);
        ZLogger.d("BaseActivity", "Selected username: " + userName);

        if (!userName.equals(DeviceInfoProvider.getInstance().getDeviceId())) {
            ToastHelper.showToast("BaseActivity", "Google account used : " + userName);
        }
        // preConfig runs before the progress state is set, so showProgress decides whether the
        // spinner stays up afterwards.
        preConfig();
        showProgressDialog(showProgress);
    }

    private void preConfig() {
        ZLogger.v("BaseActivity", "preConfig called");
        // deviceManager is checked for null first because this can run before the managers are
        // fully set up.
        if (deviceManager != null && Application.isManagedDevice() && deviceManager.getUserName() != null && !deviceManager.getUserName().isEmpty()) {
            ZLogger.d("BaseActivity", deviceManager.getCloudName() + "username " + deviceManager.getUserName());
            sessionManager.setUser(deviceManager.getUserName(), deviceManager.getUserName() + "@" + deviceManager.getCloudName());
            configLoaded = true;
            String fullDomain = sessionManager.getUserObject().getFullDomain(deviceManager.getDeviceToken());
            onConfigLoaded(fullDomain);
        }
        else {
            //ZApp pre-config from url
            if (launchIntent != null && launchIntent.getDataString() != null && launchIntent.getDataString().startsWith("zsa://") && !launchIntent.getDataString().startsWith("zsa://token")) {
                ZLogger.d("BaseActivity", "checking pre config url");
                loadPreconfigUrl(launchIntent);
            }
            // pre config from config file
            else {
                ZLogger.d("BaseActivity", "checking config file");
                loadConfigFile();
            }
        }
    }

    /**
     * Reads the license asset on a background worker and shows it on the main thread. onStart
     * loads an empty HTML shell and attaches a client that hides the progress view when a page
     * finishes. onSuccess wraps the text and loads the full page.
     */
    private void readAndShowThirdPartyLicenses(String fileName, String licenseType, WebView webView, View pdView) {
        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: Reading license for " + licenseType);
        StringBuilder stringBuilder = new StringBuilder();
        // htmlData is opened here and closed in onSuccess, so the web view gets a complete
        // document only after the license text has been read.
        StringBuilder htmlData =new StringBuilder("<html><body>");
        // The license body is prefixed with a centred, underlined "<name> License" heading.
        stringBuilder.append("<p>").append("<center><u>").append(licenseType).append(" License").append("</u></center>").append("<br><br>");
        ApiCallback<StringBuilder> licenseCallback = new ApiCallback<StringBuilder>() {
            @Override
            public void onStart() {
                // Loading the shell first lets the new client be in place before the real content
                // arrives.
                webView.loadData(htmlData.toString(),"text/html", "UTF-8");
                webView.setWebViewClient(new BaseWebViewClient(BaseActivity.this) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: webView: "+ licenseType + " License page has finished loading..");
                        super.onPageFinished(view, url);
                        pdView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: webView: "+ licenseType + " License page html document as usual");
                        return false;
                    }
                });
            }
            @Override
            public void onSuccess(StringBuilder licenseData) {
                // The paragraph opened with the heading is closed here, and then the body and
                // document tags.
                licenseData.append("</p>");
                htmlData.append(licenseData);
                htmlData.append("</body></html>");
                webView.loadData(htmlData.toString(),"text/html", "UTF-8");
            }
            @Override
            public void onError(Throwable e) {
                ZLogger.e("BaseActivity", "Error Occurred in readAndShowThirdPartyLicenses : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        };
        // read the license file in the background and deliver the result on the main thread
        disposables.add(t9.c_2.c(() -> readLicenseFile(fileName, stringBuilder, licenseType)).l(fa.a_2.b()).f(v9.a_2.b()).j(licenseCallback));

    }

    /**
     * Read file into a byte array sized to the file length.
     *
     * @param filename file to read.
     * @return byte array with given file contents.
     * */
    private byte[] readFileBytes(String filename) {
        FileInputStream fis = null;
        byte[] bout = null;
        try {
            File f = new File(filename);
            // The array is sized from File.length(). A missing file reports length 0, which gives
            // an empty array before opening the stream throws.
            bout = new byte[(int) (f.length())];
            fis = new FileInputStream(f);
            fis.read(bout);
        } catch (FileNotFoundException ex) {
            // Any failure returns null. Callers must treat null and an empty array alike, as
            // installCustomRootCert does.
            bout = null;
            ZLogger.e("InstallCertDialog", "File not found. Not able to get input stream for file name: " + filename + " : " + ex.getLocalizedMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            bout = null;
            ZLogger.e("InstallCertDialog", "Exception while reading file: " + filename + ": " + ex.getLocalizedMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                // Ignore
            }
        }
        return bout;
    }

    /**
     * Blanks the stored one-time hash for the service. Because getOtpHash then returns "",
     * validateServicePassword skips the one-time check for that service from then on.
     */
    private void clearOtpHash(PasswordAction passwordAction) {
        AppProfilePassObject appProfilePassObject = AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPassObject();
        ZLogger.d("BaseActivity", "Setting empty otp hash for service: " + passwordAction);
        switch (passwordAction) {
            // ZDP has a hash field here and in getOtpHash, but updateRefreshServicePassword sets
            // no bit for it.
            case LOGOUT:appProfilePassObject.setLogoutOtpHash("");break;
            case UNINSTALL:appProfilePassObject.setUninstallOtpHash("");break;
            case ZDP:appProfilePassObject.setDisableZdpOtpHash("");break;
            case ZIA:appProfilePassObject.setDisableZiaOtpHash("");break;
            case ZPA:appProfilePassObject.setDisableZpaOtpHash("");break;
            case ZDX:appProfilePassObject.setDisableZdxOtpHash("");break;
            case ZAD:appProfilePassObject.setDisableZadOtpHash("");break;
            default:break;
        }
    }

    /**
     * Launches the system account chooser through the shared launcher. The result comes back as
     * request code 10.
     */
    private void launchAccountPicker() {
        // Launch Account Picker activity.
        Intent intent = AuthIntentFactory.createChooseAccountIntent(new AuthIntentFactory.Options.Builder().build());
        // The spinner is hidden so it does not sit over the picker.
        showProgressDialog(false);
        pendingRequestCode = 10;
        // Request code 10 is set even when a picker is already showing, so that picker's result is
        // still matched to this request.
        if (!accountPickerShown) {
            accountPickerShown = true;
            activityResultLauncher.launch(intent);
        }
    }

    /**
     * Maps error codes to help pages. Codes in the first group of ranges point to the general
     * error page and codes 42000 to 42048, with some gaps, point to the authentication error page.
     * Both use "#error_" plus the code as anchor, and all other codes give null.
     */
    protected static String getLearnMoreUrl(int errorCode) {
        ZLogger.d("BaseActivity", "return learnMoreUrl for errorCode:" + errorCode);
        // Worked cases: -5 and 3010 fall in the first group; -12, 29 and 3028 do not. && binds
        // tighter than ||, so each pair of bounds forms one inclusive range.
        if (errorCode >= -11 && errorCode <= -1 || errorCode == -13
                || errorCode >= 1 && errorCode <= 28 || errorCode >= 1000 && errorCode <= 1019
                || errorCode == 10060 || errorCode == 10101 || errorCode == 10104 || errorCode == 10108
                || errorCode >= 10110 && errorCode <= 10112
                || errorCode >= 3005 && errorCode <= 3027
                || errorCode >= 3049 && errorCode <= 3051 || errorCode == 3053
                || errorCode == 3054 || errorCode == 3068 || errorCode == 3071 || errorCode == 3100
                || errorCode == 3102 || errorCode >= 8790 && errorCode <= 8810) {
            return "https://help.examplecorp.example/z-app/examplecorp-app-errors#error_" + errorCode;
        } else if (errorCode >= 42000 && errorCode <= 42002 || errorCode >=42004 && errorCode <= 42007
                || errorCode == 42010 || errorCode >= 42013 && errorCode <= 42040
                || errorCode >= 42042 && errorCode <= 42048) {
            // Codes 42003, 42008, 42009, 42011, 42012 and 42041 fall in none of these ranges and
            // return null.
            return "https://help.examplecorp.example/z-app/examplecorp-app-zpa-authentication-errors#error_" + errorCode;
        } else {
            return null;
        }
    }

    /**
     * Shows a dialog whose OK button and dismiss both end the process with System.exit(0), so the
     * user cannot continue past this state.
     */
    private void showExitDialog(final int stringId) {
        final String message = getString(stringId);
        // Both the OK click and the dismiss listener log the message and exit, so leaving the
        // dialog by either path ends the process.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZLogger.e("BaseActivity", "Exiting: " + message);
                System.exit(0);
            }
        };
        /*
         * If the dialog is cancelled, we exit as well.
         */
        DialogInterface.OnDismissListener onDismissExitListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ZLogger.e("BaseActivity", "Exiting: " + message);
                System.exit(0);
            }
        };
        // If alertDialog already exists, for example built by checkDeviceAndPermissions, that
        // instance is reused with the listeners it was built with.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, AppStyles.alert_dialog_theme))
                    .l("OK", okListener)
                    .f(AppDrawables.app_icon)
                    .i("", null)
                    .n(AppStrings.app_name)
                    .setOnDismissListener(onDismissExitListener)
                    .a();
        }
        alertDialog.p(message);
        ZLogger.d("BaseActivity", "Showing Dialog: " + message);
        alertDialog.show();
    }

    /**
     * Lists the missing permissions as a readable sentence, or returns "" when none are missing.
     * checkDeviceAndPermissions treats "" as having all permissions.
     */
    private String getMissingPermissionsMessage() {
        StringBuilder missingPermissions = new StringBuilder();
        if (needsAccountsPermission()) {
            // Each entry starts with ", " so the separators build up evenly; substring(2) below
            // removes the first one.
            missingPermissions.append(",");
            missingPermissions.append(" Accounts(contacts)");
        }
        if (needsNotificationPermission()) {
            missingPermissions.append(",");
            missingPermissions.append(" Post Notification");
        }

        String missingPermissionList = missingPermissions.toString();
        if (missingPermissionList.isEmpty()) {
            return "";
        } else {
            // With both permissions missing, the list becomes "Accounts(contacts), Post
            // Notification" before it is placed into the format string.
            String message = String.format(getString(AppStrings.missing_permissions_format),
                    missingPermissionList.substring(2));

            // The last comma in the formatted message and the text after it become " and" plus
            // that text; for example "A, B" becomes "A and B".
            if (message.contains(",")) {
                message = message.replaceFirst(",([^,]+)$", " and$1");
            }
            return message;
        }
    }

    /**
     * Returns the stored one-time password hash for the service from the app profile. Services
     * without a hash field, such as any not listed, return "".
     */
    private String getOtpHash(PasswordAction service) {
        AppProfilePassObject appProfilePassObject = AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPassObject();
        ZLogger.d("BaseActivity", "Getting otp hash for service: " + service);
        switch (service) {
            case LOGOUT:return appProfilePassObject.getLogoutOtpHash();
            case UNINSTALL:return appProfilePassObject.getUninstallOtpHash();
            case ZDP:return appProfilePassObject.getDisableZdpOtpHash();
            case ZIA:return appProfilePassObject.getDisableZiaOtpHash();
            case ZPA:return appProfilePassObject.getDisableZpaOtpHash();
            case ZDX:return appProfilePassObject.getDisableZdxOtpHash();
            case ZAD:return appProfilePassObject.getDisableZadOtpHash();
            default:return "";
        }
    }

    /**
     * Asks whether to open WebView enabling. Yes calls ViewUtils.launchWebViewEnable and No only
     * closes the dialog.
     */
    private void showWebViewDisabledDialog() {
        ZLogger.d("BaseActivity",  "Showing WebView Disabled Dialog...");
        DialogView dView = new DialogView(this, AppLayouts.error_dialog, getString(AppStrings.app_name));
        ((TextView)dView.findViewById(AppIds.dialog_message)).setText(AppStrings.webview_disabled_message);
        TextView btnPositive = dView.findViewById(AppIds.positive_button);
        btnPositive.setText(AppStrings.yes);
        btnPositive.setOnClickListener(v -> onEnableWebViewClick(dView, v));
        TextView btnNegative = dView.findViewById(AppIds.negative_button);
        btnNegative.setText(AppStrings.no);
        btnNegative.setOnClickListener(v -> onWebViewDisabledDialogDismiss(dView, v));
        dView.show();
    }

    /**
     * Asks whether to install WebView. Yes dismisses and calls ViewUtils.launchWebViewInstall, and
     * No only dismisses.
     */
    private void showWebViewNotInstalledDialog() {
        ZLogger.d("BaseActivity",  "Showing WebView Not Installed Dialog...");
        DialogView dView = new DialogView(this, AppLayouts.error_dialog, getString(AppStrings.app_name));
        ((TextView)dView.findViewById(AppIds.dialog_message)).setText(AppStrings.webview_not_installed_message);
        TextView btnPositive = dView.findViewById(AppIds.positive_button);
        btnPositive.setText(AppStrings.yes);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.e("BaseActivity", "WebView NotInstalled Dialog: user selected Yes to launchInstallWebViewIntent");
                dView.dismiss();
                ViewUtils.launchWebViewInstall();
            }
        });
        TextView btnNegative = dView.findViewById(AppIds.negative_button);
        btnNegative.setText(AppStrings.no);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.e("BaseActivity", "WebView NotInstalled Dialog: user selected No to dismiss the login");
                dView.dismiss();
            }
        });
        dView.show();
    }

    /**
     * Sets this service's bit in the session's refresh-service-password mask. Bits already set
     * stay set. For example, starting from 0, ZIA then ZDX gives 0x50.
     */
    private void updateRefreshServicePassword(PasswordAction passwordAction) {
       int curVal = SessionManager.getInstance().getRefreshServicePassword();
        switch (passwordAction) {
            // Bits used: LOGOUT 0x1, UNINSTALL 0x4, ZIA 0x10, ZPA 0x20, ZDX 0x40, ZAD 0x80. ZDP
            // and any other action leave the mask unchanged.
            case LOGOUT:curVal = curVal | 1;break;
            case UNINSTALL:curVal =  curVal | 4;break;
            case ZIA:curVal =  curVal | 0x10;break;
            case ZPA:curVal =  curVal | 0x20;break;
            case ZDX:curVal =  curVal | 0x40;break;
            case ZAD:curVal =  curVal | 0x80;break;
            default:break;
        }
        // The new mask is written back even when no bit changed.
        SessionManager.getInstance().setRefreshServicePassword(curVal);
        ZLogger.d("BaseActivity", "Updating refreshServicePassword to: " + curVal);
    }

    /**
     * The accounts permission is needed only before enrollment, on a managed device, while no user
     * name is stored and GET_ACCOUNTS is not yet granted.
     */
    private boolean needsAccountsPermission(){
        return (!sessionManager.isUserEnrolled() &&
                Application.isManagedDevice() &&
                deviceManager.getUserName().isEmpty() &&
                androidx.core.content.a_2.a(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * POST_NOTIFICATIONS exists only from TIRAMISU on. The check also stops once the user has
     * chosen to skip it.
     */
    private boolean needsNotificationPermission(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !deviceManager.isNotificationPermissionSkipped() &&
                androidx.core.content.a_2.a(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Clears the session and the log, encrypted and ztc files in the log and files directories,
     * then opens the system uninstall screen for this package. Cleanup flags are reset, the logger
     * is destroyed and the activity finishes.
     */
    protected void uninstallApp() {
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.uninstalling));
        progressDialog.show();
        ZLogger.d("BaseActivity", "ZApp uninstall dialog!");
        clearUserSession();
        AppDataCleaner appDataCleaner = new AppDataCleaner(Application.getAppContext());
        // Only files with these extensions are deleted from each directory.
        appDataCleaner.deleteFiles(Application.getLogDirPath(), new String[]{".log",".enc",".enc2",".ztc"});
        appDataCleaner.deleteFiles(Application.getFilesDirPath(), new String[]{".log",".enc",".enc2",".ztc"});
        final Uri uri = Uri.parse("package:" + getPackageName());
        // ACTION_DELETE on package:<own package> asks the system to uninstall this app; the user
        // confirms on that screen.
        final Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // clearUserSession may just have set cleanup pending; it is cleared here because uninstall
        // takes care of the data.
        sessionManager.setCleanupPending(false);
        cleanupRequested = false;
        // The logger is destroyed last, after the final log lines above.
        ZLogger.destroy();
        finish();
        dismissProgressDialog();
    }

    /**
     * Optionally clears the session, then replaces this activity with LoginActivity. A non-empty
     * token URL is passed as the intent data.
     */
    protected void launchLoginActivity(boolean clearSession, String tokenUrl) {
        if (clearSession) {
            clearUserSession();
        }
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // An empty or null URL starts LoginActivity with no data.
        if (tokenUrl != null && !tokenUrl.isEmpty()) {
            intent.setData(Uri.parse(tokenUrl));
        }
        startActivity(intent);
        finish(); // current Activity
    }

    /**
     * Passes a non-empty URL as the "LaunchUrl" extra to CustomTabActivity and finishes this
     * activity.
     */
    protected void launchCustomTabWithUrl(String tokenUrl) {
        ZLogger.i("BaseActivity", "launchCustomTabWithUrl called");
        Intent intent = new Intent(getApplicationContext(), CustomTabActivity.class);
        if (tokenUrl != null && !tokenUrl.isEmpty()) {
            intent.putExtra("LaunchUrl", tokenUrl);
        }
        startActivity(intent);
        finish(); // current Activity
    }

    /**
     * Any RuntimeException from CookieManager.getInstance() is taken to mean WebView cannot be
     * used here, and the method returns false.
     */
    protected boolean isWebViewEnabled() {
        boolean webviewEnabled = true;
        try {
            CookieManager.getInstance();
        }
        catch(RuntimeException e) {
            ZLogger.c("BaseActivity", "Error inflating web-view: ", e);
            webviewEnabled = false;
        }

        return webviewEnabled;
    }

    /**
     * The dismiss listener is removed first. Otherwise an exit listener from showExitDialog would
     * end the process when the dialog is closed here.
     */
    protected void dismissAlertDialog() {
        if (alertDialog != null){
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
            // Nulled so the next showExitDialog or permission check builds a new dialog with its
            // own listeners.
            alertDialog = null;
        }
    }

    /**
     * Runs only when all permissions are granted and no settings have been loaded. Before
     * enrollment on a managed device with automatic enrollment, the user name comes from the MDM
     * value, a single account, the account picker when there are several, or the device ID when
     * there are none. Otherwise preConfig decides the source.
     */
    protected void lookForConfig() {
        String userName = "";
        ZLogger.v("BaseActivity", "lookForConfig called");
        if(hasAllPermissions() &&
                !configLoaded) {

            // A new spinner is created only if none is showing; otherwise the text of the showing
            // one is changed on the UI thread.
            if(progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialogs.create(this, getString(AppStrings.looking_for_config));
                showProgressDialog(true);
            } else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.p(getString(AppStrings.looking_for_config));
                    }
                });
            }

            ZLogger.w("BaseActivity", "deviceManager.getManagedCofigEnrollAutomatically() : " + deviceManager.getManagedEnrollMode());
            // Enrolled users and unmanaged devices go straight to preConfig.
            if(!sessionManager.isUserEnrolled() && Application.isManagedDevice()) {
                // A managed enroll mode of 0 or less means no automatic enrollment, so the spinner
                // is hidden and nothing else happens.
                if(deviceManager.getManagedEnrollMode() > 0) {
                    if(deviceManager.getUserName().isEmpty()) {
                        ZLogger.d("BaseActivity", "Look for user from google or app restriction");
                        AccountManager accountManager = AccountManager.get(getApplicationContext());
                        Account[] accounts = accountManager.getAccounts();
                        ZLogger.d("BaseActivity", "Total accounts fetched : " + accounts.length);
                        // With more than one account the user must choose. The flow continues in
                        // handleActivityResult, so this method returns here.
                        if(accounts.length > 1) {
                            ZLogger.w("BaseActivity", "Multiple google account for selection");
                            launchAccountPicker(); // launch Account Picker activity
                            return;
                        } else if (accounts.length == 1) {
                            ZLogger.e("BaseActivity", "Single google account for selection : " + accounts[0].name);
                            // For a single account "name@domain", "name" becomes the user name.
                            userName = accounts[0].name.split("@")[0];
                            if(userName !=null) {
                                onUserNameSelected(userName, false);
                            }
                        }else {
                            // With no accounts the device ID becomes the user name. If
                            // getDeviceId() returns null, nothing is loaded.
                            String deviceId = DeviceInfoProvider.getInstance().getDeviceId();
                            if(deviceId !=null) {
                                deviceManager.setUserName(deviceId);
                                ZLogger.e("BaseActivity", "No account provided for the user, using android ID as username");
                                preConfig();
                            }
                        }
                    } else {
                        // A name already supplied by MDM is used as is, with the spinner left
                        // showing.
                        userName = deviceManager.getUserName();
                        ZLogger.e("BaseActivity", "Account is already provided by MDM parameter for enrollment " +userName);
                        onUserNameSelected(userName, true);
                    }
                } else {
                    // The early return also skips preConfig.
                    showProgressDialog(false);
                    return;
                }
            } else {
                preConfig();
            }
        }
    }

    /**
     * Clears the current user's rows and closes the database helper, clears the session, moves a
     * pending cleanup request into sessionManager, and finally clears the cached app info.
     */
    protected void clearUserSession(){
        ZLogger.d("BaseActivity", "ClearUserSession Called");
        // Application.getCurrentSession() must return a session here; its user id selects the rows
        // to clear.
        databaseHelper.clearUserData(Application.getCurrentSession().getUserId());
        databaseHelper.close();
        sessionManager.clearSession();
        if(cleanupRequested) {
            cleanupRequested = false;
            sessionManager.setCleanupPending(true);
        }

        AppInfoHolder.getInstance().clear();
    }

    /**
     * On success, only the PROXY service also marks the ZIA registration as cleared; proxyToken is
     * reset for any successful response. Failures are only logged.
     */
    protected void onDeregistrationResponse(ServerResponseObject response, ServiceType serviceType) {
        if (response.isSuccess()) {
            if (serviceType == ServiceType.PROXY) {
                ZLogger.i("BaseActivity", "ZIA deregistration success");
                sessionManager.setZiaRegistered(false);
            } else if (serviceType == ServiceType.ZPA) {
                ZLogger.i("BaseActivity", "ZPA deregistration success");
            }
            // Resetting the token stops showBrowserAuthDialog from trying to deregister again with
            // the same value.
            proxyToken = null;
        } else {
            if (serviceType == ServiceType.PROXY) {
                ZLogger.i("BaseActivity", "ZIA deregistration failed");
            } else if (serviceType == ServiceType.ZPA) {
                ZLogger.i("BaseActivity", "ZPA deregistration failed");
            }
        }
    }

    /**
     * If CustomTabActivity left a redirect PendingIntent, it is sent first with code 100, and the
     * token URL is processed once the send has finished. Otherwise the URL is processed at once.
     */
    public void closeCustomTabActivity(final String tokenUrl) {
        ZLogger.d("BaseActivity", "closeCustomTabActivity called");
        if (CustomTabActivity.redirectPendingIntent != null) {
            try {
                // Passing the handler makes onSendFinished run on the main looper. If the
                // PendingIntent was cancelled, only an error is logged and processTokenUrl is not
                // called.
                CustomTabActivity.redirectPendingIntent.send(BaseActivity.this, 100, new Intent(), new PendingIntent.OnFinished() {
                    @Override
                    public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
                        ZLogger.d("BaseActivity", "closeCustomTabActivity: onSendFinished");
                        processTokenUrl(tokenUrl);
                    }
                }, handler);
            } catch (PendingIntent.CanceledException c) {
                ZLogger.e("BaseActivity", "Error closing CustomTabActivity " + c.getCause());
            }
        } else {
            processTokenUrl(tokenUrl);
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Copies the prepared zip from this app's provider to the location the user picked, 2048 bytes
     * at a time. It reports success through the handler and a notification, and failure as
     * LOG_COLLECT_FAILED. Runs on a worker thread.
     */
    void copyLogZipToUri(Uri uri) {
        InputStream in = null;
        OutputStream out = null;

        try {
            // The source is a separate provider entry for the download copy, not the entry used
            // for the share intent.
            Uri zipTempFileUri = Uri.parse("content://" + this.getPackageName() + ".zapp_content_provider/" + "zip_file_for_download");
            this.grantUriPermission(getPackageName(), zipTempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grant permission for destination URI
            this.grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The destination is opened before the source, so a destination that cannot be opened
            // fails before any read.
            out = getApplicationContext().getContentResolver().openOutputStream(uri);
            in = getApplicationContext().getContentResolver().openInputStream(zipTempFileUri);
            byte[] buffer = new byte[2048];
            long numBytes = 0;
            long blockBytes = 0;

            // read() returns -1 at end of stream, which ends the loop. A read of 0 would end it
            // too.
            while((blockBytes = in.read(buffer)) > 0) {
                out.write(buffer, 0, (int) blockBytes);
                numBytes += blockBytes;
            }
            ZLogger.d("BaseActivity", "number of bytes for the zip file: " + numBytes);

            // The handler shows the saved-to-downloads toast on the UI thread, and the
            // notification repeats the same text.
            Message message = Message.obtain(handler, ActivityMessage.EXPORT_LOG_IN_DOWNLOAD.getCode());
            handler.sendMessage(message);
            sendNotification(BaseActivity.this, NotificationType.EXPORT_LOG_IN_DOWNLOAD, AppStrings.export_logs_saved_to_downloads);

        } catch (FileNotFoundException e) {
            ZLogger.e("BaseActivity", "Unable to open file descriptor for zip: " + e.getLocalizedMessage());
            e.printStackTrace();
            // LOG_COLLECT_FAILED reaches the handler's default branch and so goes to
            // showStatusMessage.
            handler.sendEmptyMessage(ActivityMessage.LOG_COLLECT_FAILED.getCode());
        } catch (Exception e) {
            ZLogger.e("BaseActivity", "Error while copying content to download folder, failed : " + e.getLocalizedMessage());
            e.printStackTrace();
            handler.sendEmptyMessage(ActivityMessage.LOG_COLLECT_FAILED.getCode());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore IO exception
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore IO exception
                }
            }
        }

    }


    protected void processTokenUrl(String tokenUrl) {
        ZLogger.e("BaseActivity", "Performing Token function");
        // The URL is only trimmed. startsWith is case-sensitive, so the prefixes must match
        // exactly.
        String tokenUrlLowerCase = tokenUrl.trim();
        boolean clearSession = false;
        if (tokenUrlLowerCase.startsWith("zsa://token?zpatoken=")) {
            ZLogger.i("BaseActivity", "Processing ZPA AuthToken");
            // A user already enrolled in ZPA re-authenticates instead of logging in again.
            if (sessionManager.isZpaEnrolled()) {
                ZLogger.d("BaseActivity", "calling reauth activity");
                Intent intent = new Intent(this, ReauthActivity.class);
                intent.setData(Uri.parse(tokenUrlLowerCase));
                startActivity(intent);
                // The data is removed from this activity's intent so the same token is not
                // processed again.
                getIntent().setData(null);
                finish();
            } else {
                ZLogger.d("BaseActivity", "Calling login activity");
                launchLoginActivity(clearSession, tokenUrlLowerCase);
            }
        } else if (tokenUrlLowerCase.startsWith("zsa://token?token=")) {
            // Once enrolled, a proxy token is ignored apart from a log line.
            if(!sessionManager.isUserEnrolled()) {
                // Processing Proxy token
                ZLogger.i("BaseActivity", "ZIA auth in progress.");
                ZLogger.d("BaseActivity", "Calling Login Activity and clearSession as "+ clearSession);
                launchLoginActivity(clearSession, tokenUrlLowerCase);
            } else {
                // User is already enrolled
                ZLogger.i("BaseActivity", "User already enrolled");
            }
        }else {
            // An unrecognised URL clears the token-valid flag, but LoginActivity still gets the
            // URL as its data.
            ZLogger.i("BaseActivity", "Invalid tokenUrl");
            clearSession = false;
            deviceManager.setTokenValid(false);
            ZLogger.d("BaseActivity", "Calling Login Activity and clearSession as "+ clearSession);
            launchLoginActivity(clearSession, tokenUrlLowerCase);
        }
    }

    /**
     * Dismisses only if showing, and always nulls the slot, so setProgressDialogVisible does
     * nothing until a new dialog is created.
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
     * Sends a deregistration request for the service, using the user, the device identifiers and
     * the company id. Success goes to onDeregistrationResponse and failure shows a toast. The
     * request is added to disposables.
     */
    protected void deviceDeregistration(final ServiceType serviceType, String finalToken) {
        ZLogger.d("BaseActivity", "deviceDeregistration called for serviceType : " + serviceType.toString());
        UserObject userObj = sessionManager.getUserObject();
        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        // Company id 0 is sent when app info or its company object is missing.
        int companyId = 0;
        if(applicationInfoObject != null && applicationInfoObject.companyObject !=null) {
            companyId = applicationInfoObject.companyObject.getCompanyId();
        }
        final int finalCompanyId = companyId;
        ApiCallback<ServerResponseObject> apiCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ServerResponseObject responseObject) {
                onDeregistrationResponse(responseObject, serviceType);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("BaseActivity", "Error Occurred while deviceDeregistration : " + e.getLocalizedMessage());
                e.printStackTrace();
                ToastHelper.showToast("BaseActivity", BaseActivity.this.getText(AppStrings.device_registration_failed).toString());
            }
        };
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        // userObj must not be null here, since user name, domain and server host are read from it.
        disposables.add(new ApiRequest(apiCallback).build(serviceType, userObj.getUserName(), deviceInfoProvider.getUdid(), finalToken, userObj.getUserDomain(), userObj.getServerHost(), deviceInfoProvider.getDeviceName(), finalCompanyId));
    }


    /**
     * Runs its checks in order and stops at the first that fails: skip flag,
     * Application.isChromeOs(), emulator before enrollment, rooted device, then missing
     * permissions. Only the permission dialog lets the user continue; the other failures show the
     * exit dialog.
     */
    public void checkDeviceAndPermissions() {
        // When the session says checks should be skipped, nothing runs, including the permission
        // prompt.
        if(sessionManager.shouldSkipDeviceChecks()) {
            return;
        }
        if(Application.isChromeOs()){
            showExitDialog(AppStrings.unsupported_platform_message);
            return;
        }
        ZLogger.v("BaseActivity", "Release APK");
        // The emulator check applies only before enrollment, so an already enrolled user is not
        // blocked by it.
        if (!sessionManager.isUserEnrolled()) {
            if (DeviceInfoProvider.isEmulator() && !deviceManager.isEmulatorAllowed()) {
                ZLogger.e("BaseActivity", "Application is running on Emulator");
                showExitDialog(AppStrings.emulator_not_allowed);
                return;
            } else {
                ZLogger.v("BaseActivity", "Device is either running on a physical device or it is being allowed to run on emulator");
            }
        }

        // On a rooted device that is not allowed, an enrolled user is logged out first and then
        // the exit dialog ends the process.
        if (DeviceInfoProvider.isRooted() && !deviceManager.isRootedDeviceAllowed()) {
            ZLogger.i("BaseActivity", "ZCC is NOT allowed to run on a rooted device");
            if(sessionManager.isUserEnrolled()){
                ZLogger.d("BaseActivity", "User is logged in. Logout user first before exit");
                DeviceManager.getInstance().logoutUser(getApplicationContext());
            }else{
                ZLogger.d("BaseActivity", "User is NOT logged in. ");
            }
            showExitDialog(AppStrings.rooted_device_not_allowed);
            return;
        } else {
            ZLogger.i("BaseActivity","Is ZCC allowed to run on a rooted device: " + deviceManager.isRootedDeviceAllowed());
            ZLogger.i("BaseActivity","Is device rooted: " + DeviceInfoProvider.isRooted());
        }
        // An empty message means all permissions are granted, so any open permission or exit
        // dialog is closed without its listener firing.
        String missingPermission = getMissingPermissionsMessage();
        if (missingPermission.isEmpty()) {
            ZLogger.d("BaseActivity", "Zapp has all permissions to run..");
            dismissAlertDialog();
            return;
        }

        ZLogger.i("BaseActivity", "Permission not granted launching UI");

        // OK requests the permissions again if some are still missing, records that they were
        // requested, and closes the dialog. The outcome arrives in onRequestPermissionsResult.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZLogger.d("BaseActivity", "All permissions not granted, requesting permissions again");
                // Checked again at click time because the permissions may have been granted while
                // the dialog was open.
                if(!hasAllPermissions()){
                    ActivityCompat.requestPermissions(BaseActivity.this, runtimePermissions.toArray(new String[0]), PermissionRequestCode.PERMISSION_GRANTED_CODE.getCode() );
                    deviceManager.setPermissionsRequested(true);
                }
                dismissAlertDialog();
            }
        };
        // An existing alertDialog, perhaps from showExitDialog, is reused along with its original
        // listeners.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, AppStyles.alert_dialog_theme))
                    .l("OK", okListener)
                    .f(AppDrawables.app_icon)
                    .i("", null)
                    .n(AppStrings.app_name)
                    .a();
        }
        alertDialog.p(missingPermission);
        // Not cancelable, so the user must press OK to leave it.
        alertDialog.setCancelable(false);
        ZLogger.d("BaseActivity", "Showing Dialog requesting permissions again");
        alertDialog.show();
    }

    /**
     * Called after either error dialog closes. Subclasses override it to react to the user closing
     * an error.
     */
    protected void onErrorDialogClosed(){}

    /**
     * Deletes zapp_config.xml from the external cache directory when present, so the same settings
     * are not loaded again.
     */
    public void deleteConfigFile(){
        File dir = getBaseContext().getExternalCacheDir();

        if(dir!=null) {
            File file = new File(dir.getAbsolutePath() + "/zapp_config.xml");

            ZLogger.d("BaseActivity", "Config file found at " + file);

            if (file.exists()) {
                try {
                    file.delete();

                } catch (Exception e) {
                    ZLogger.e("BaseActivity", "Error while deleting " + file + ": "+ e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a spinner and runs exportLogs on a new thread. An earlier export thread is interrupted
     * first.
     */
    public void startExportLogs()  {
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.exporting_logs));
        ZLogger.d("BaseActivity", "Showing Process Dialog for Exporting Logs");
        progressDialog.show();
        if (exportLogThread != null) {
            ZLogger.d("BaseActivity", "Export Logs already running, interrupting exportLogThread");
            exportLogThread.interrupt();
        }
        exportLogThread = new Thread(() -> exportLogs());
        exportLogThread.start();
    }

    /**
     * Asks the user where to save a zip with the suggested name. The chosen URI comes back with
     * request code 11, and handleActivityResult copies the zip there.
     */
    void createLogDocument(String fileName) {
        Intent saveFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveFile.addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_TITLE, fileName);
        pendingRequestCode = 11;
        activityResultLauncher.launch(saveFile);
    }

    /**
     * Empty hook. The argument passed in by this class's callers is the full domain string from
     * the user object.
     */
    protected void onConfigLoaded(final String userName) {
    }

    /**
     * The library log-mode calls are posted to the UI thread, so this can be called from any
     * thread.
     */
    public void setLogMode(final int mode) {
        runOnUiThread(() -> applyLogMode(mode));
    }

    /**
     * Runs changeLogMode on a new thread, which then posts the success message.
     */
    public void updateLogMode(final int mode) {
        new Thread(() -> changeLogMode(mode)).start();
    }

    public void showAboutDialog(){
        ZLogger.d("BaseActivity", "Showing About Examplecorp Dialog...");
        int year = 2024;
        DialogView dAbout = new DialogView(this, AppLayouts.about_dialog, getString(AppStrings.app_name));
        dAbout.findViewById(AppIds.positive_button).setVisibility(View.GONE);
        ((TextView)dAbout.findViewById(AppIds.version_text)).setText(" :" + Application.getAppVersion());
        ((TextView)dAbout.findViewById(AppIds.support_email_text)).setText(" :support-mobile@examplecorp.example");
        ((TextView)dAbout.findViewById(AppIds.copyright_text)).setText(String.format(getString(AppStrings.copyright_format), year));
        TextView btnOK = dAbout.findViewById(AppIds.negative_button);
        btnOK.setText(AppStrings.about_close);
        btnOK.setOnClickListener(v -> onAboutDialogClose(dAbout, v));
        dAbout.show();
    }

    /**
     * The license page lives on the current user's server host, so sessionManager must already
     * have a user object.
     */
    public String getLicenseUrl() {
        return "https://"+ sessionManager.getUserObject().getServerHost() + "/ZSALicenseAgreement.html";
    }

    /**
     * Tells the user that authentication continues in the browser. Cancel deregisters the proxy
     * service when proxyToken is set, then marks the token invalid and auth as no longer in
     * progress.
     */
    protected void showBrowserAuthDialog() {
        ZLogger.d("BaseActivity", "Showing Browser Auth Dialog...");
        DialogView dView = new DialogView(this, AppLayouts.message_dialog, getString(AppStrings.app_name));
        View btnPositive = dView.findViewById(AppIds.positive_button);
        btnPositive.setVisibility(View.GONE);
        TextView textView = dView.findViewById(AppIds.dialog_text);
        textView.setText(getString(AppStrings.browser_auth_message));
        TextView btnNegative = dView.findViewById(AppIds.negative_button);
        btnNegative.setText(AppStrings.cancel);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d("BaseActivity",  "Closing Browser Auth Dialog...");
                // Without a proxy token there is nothing to deregister, so cancelling only resets
                // the flags.
                if(proxyToken != null)
                    deviceDeregistration(ServiceType.PROXY, proxyToken);
                dView.dismiss();
                deviceManager.setTokenValid(false);
                sessionManager.setAuthInProgress(false);
            }
        });
        dView.show();
    }

    /**
     * Safe to call from background threads: it does nothing once the activity is finishing or
     * destroyed, and otherwise builds the dialog on the UI thread.
     */
    protected void showError(int errorCode, String errorMsg) {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showErrorDialog(errorCode, errorMsg));
        }
    }

    /**
     * The redirect file is appredir.html when app redirect is enabled and test.html otherwise, on
     * the user's server host.
     */
    protected String getRedirectUrl() {
        String file = deviceManager.isAppRedirectEnabled() ? "appredir.html" : "test.html";
        return "https://"+ sessionManager.getUserObject().getServerHost() + "/" + file;
    }

    /**
     * The arguments are passed on reordered: showErrorDetailDialog takes the detail before the
     * message.
     */
    protected void showErrorWithDetail(int errorCode, String errorMsg, String errorDetail){
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showErrorDetailDialog(errorCode, errorDetail, errorMsg));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ZLogger.d("BaseActivity", "onConfigurationChanged Called");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Gets the managers, collects ZDX device info if enabled, adds missing runtime permissions to
     * the shared list, points the static handler at this instance, registers the result launcher
     * and runs the device checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = SessionManager.getInstance();
        deviceManager = DeviceManager.getInstance();
        // Collected before anything else so the GPU and user-agent values are ready for later use.
        if (deviceManager.isZdxEnabled()) {
            collectZdxDeviceInfo();
        }
        databaseHelper = new DatabaseHelper(this);
        // The contains check keeps the shared static list free of duplicates when several
        // activities are created.
        if(needsNotificationPermission() && !runtimePermissions.contains(android.Manifest.permission.POST_NOTIFICATIONS))
            runtimePermissions.add(android.Manifest.permission.POST_NOTIFICATIONS);

        if(needsAccountsPermission() && !runtimePermissions.contains(Manifest.permission.GET_ACCOUNTS))
            runtimePermissions.add(android.Manifest.permission.GET_ACCOUNTS);

        // A loading spinner is made ready here but not shown.
        progressDialog = ProgressDialogs.create(this, getString(AppStrings.loading));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The first activity creates the handler, and later ones only retarget it, so messages
        // queued before the switch still reach the current screen.
        if(handler == null){
            handler = new MainHandler(this);
            ZLogger.d("BaseActivity", "Creating new handler with target : " + getClass().getSimpleName());
        } else{
            ZLogger.d("BaseActivity", "Handler existing, setting new target : " + getClass().getSimpleName());
            ((MainHandler)handler).setActivity(this);
        }

        // Launchers must be registered during creation, before the activity is started, which is
        // why this happens in onCreate.
        activityResultLauncher = registerForActivityResult(
                new e.c_2(),
                result -> handleActivityResult(result));

        // Runs last, once the launcher and handler are ready, because the checks may show dialogs
        // or request permissions.
        checkDeviceAndPermissions();
    }

    /**
     * Dismisses the spinner, clears the disposables, and releases the static handler if this
     * activity is its target.
     */
    @Override
    protected void onDestroy() {
        ZLogger.d("BaseActivity", "onDestroy Called");
        super.onDestroy();
        dismissProgressDialog();
        disposables.clear();
        // If a newer activity has already taken over the handler, it is left alone so that
        // activity still gets its messages.
        if(handler != null && this == ((MainHandler)handler).getActivity()) {
            ZLogger.d("BaseActivity", "removing handler callbacks and messages since onDestroy called for : " + getClass().getSimpleName());
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * If any permission is still missing after the system prompt, a toast says so and app settings
     * open. Returning from settings re-runs checkDeviceAndPermissions through
     * handleActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String [] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!hasAllPermissions()){
            // Permissions are still missing after the system dialog,
            // so show a toast and open the app settings screen to grant them there
            ToastHelper.showLongToast("BaseActivity", getString(AppStrings.grant_permissions_in_settings));
            launchAppSettings();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        ZLogger.d("BaseActivity", "onSaveInstanceState");
    }

    /**
     * Each value is collected only while empty. The GPU info comes from starting GpuInfoActivity,
     * and the user agent from the default settings of a new WebView.
     */
    protected void collectZdxDeviceInfo() {
        if(deviceManager.getGpuInfo().length() == 0){
            ZLogger.d("BaseActivity", "getting gpu info for ZDX");
            startActivity(new Intent(this, GpuInfoActivity.class));
        }
        if(deviceManager.getUserAgent().length() == 0) {
            ZLogger.d("BaseActivity", "getting user agent info for ZDX");
            // A WebView is created only to read its default user agent string, then stored in
            // deviceManager.
            WebView webView = new WebView( this);
            String userAgent = webView.getSettings().getUserAgentString();
            deviceManager.setUserAgent(userAgent);
        }
    }

    /**
     * Opens the license dialog with the product license tab active, loading getLicenseUrl() with a
     * progress view until the page finishes. The third-party tab lists the bundled libraries. Any
     * RuntimeException, for example from an unusable WebView, goes to onWebViewError.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showLicenses() {
        ZLogger.d("BaseActivity",  "Showing Licenses...");
        try {
            ZLogger.d("BaseActivity", "Showing ZCC License by Default");
            Dialog dialog = new DialogView(this, AppLayouts.license_dialog, getString(AppStrings.app_name));
            View pdBar = dialog.findViewById(AppIds.progress_bar);
            pdBar.setVisibility(View.VISIBLE);
            WebView webView = dialog.findViewById(AppIds.license_webview);
            webView.setVisibility(View.GONE);
            // Dark rendering is applied only when the WebView supports algorithmic darkening and
            // the app is in night mode.
            if(FeatureFlags.isSupported("ALGORITHMIC_DARKENING") &&
                    (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                WebViewDarkMode.setAlgorithmicDarkening(webView.getSettings(), true);
            }

            Button ZCCLicense = dialog.findViewById(AppIds.zcc_license_button);
            Button TPSOFT = dialog.findViewById(AppIds.third_party_button);
            ListView TPSList = dialog.findViewById(AppIds.third_party_list);
            TPSList.setVisibility(View.GONE); //list view of third party software

            ZCCLicense.setText(getString(AppStrings.zcc_license));
            // Half alpha marks the product license as the active tab.
            ZCCLicense.setAlpha(0.5f);
            TPSOFT.setText(getString(AppStrings.third_party_software));

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getLicenseUrl());
            webView.setWebViewClient(new BaseWebViewClient(this) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    ZLogger.d("BaseActivity", "showLicenses: webView: ZCC License page has finished loading..");
                    super.onPageFinished(view, url);
                    pdBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    ZLogger.d("BaseActivity", "showLicenses: webView: loading ZCC License page url as usual");
                    return false;
                }
            });
            // Each click handler gets all the views it toggles, so tab state lives only in the
            // buttons' alpha and clickable flags.
            ZCCLicense.setOnClickListener(v -> onZccLicenseClick(ZCCLicense,TPSOFT, webView, TPSList, pdBar, v));
            TPSOFT.setOnClickListener(v -> onThirdPartySoftwareClick(ZCCLicense,TPSOFT, webView, pdBar, TPSList, v));
            // The WebView is cleared when the dialog closes by any route.
            dialog.setOnDismissListener(d -> onLicenseDialogDismiss(webView, d));
            dialog.show();
        } catch (RuntimeException e) {
            // onWebViewError only logs whether WebView is installed; it shows no dialog.
            onWebViewError(e);
        }
    }

    protected String getAuthUrl() {
        ApplicationInfoObject applicationInfoObject  = AppInfoHolder.getInstance().getApplicationInfo();
        String domain = sessionManager.getUserObject().getUserName().split("@")[1];
        return applicationInfoObject.zpnObject.getAuthUrl() + "?domain=" + domain + "&redrurl=" + getRedirectUrl() + "&code_challenge=" + deviceManager.getCodeChallenge() + "&code_challenge_method=S256";
    }

    /**
     * Tells the user the named app is not supported. Only the OK button is shown, and it closes
     * the dialog.
     */
    public void showNoAppSupportDialog(String appName) {
        ZLogger.d("BaseActivity", "Showing No App Support Dialog...");
        DialogView dViewAppSupport = new DialogView(this, AppLayouts.message_dialog, getString(AppStrings.app_name));
        dViewAppSupport.findViewById(AppIds.negative_button).setVisibility(View.GONE);
        TextView textView = dViewAppSupport.findViewById(AppIds.dialog_text);
        textView.setText(String.format(getString(AppStrings.app_not_supported_format), appName));
        TextView btnOK = dViewAppSupport.findViewById(AppIds.positive_button);
        btnOK.setText(AppStrings.ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoAppSupportDialogClose(dViewAppSupport, v);
            }
        });
        dViewAppSupport.show();
    }

    /**
     * FEATURE_WEBVIEW present means WebView exists but cannot be used, so the enable dialog is
     * shown. Otherwise the install dialog is shown.
     */
    protected void handleWebViewUnavailable() {
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
            ZLogger.e("BaseActivity", "WebView Package is installed on the device but disabled");
            showWebViewDisabledDialog();
        } else {
            ZLogger.e("BaseActivity", "WebView Package is not installed on the device");
            showWebViewNotInstalledDialog();
        }
    }

    /**
     * Posts to the UI thread so background threads can show or hide the spinner.
     */
    protected void showProgressDialog(boolean show)
    {
        runOnUiThread(() -> setProgressDialogVisible(show));
    }

    /**
     * Logs the error and whether WebView is installed, without showing any UI.
     */
    protected void onWebViewError(RuntimeException e) {
        ZLogger.c("BaseActivity", "Error accessing web-view classes: ", e);
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
            ZLogger.e("BaseActivity", "WebView Package is installed on the device but disabled");
        } else {
            ZLogger.e("BaseActivity", "WebView Package is not installed on the device");
        }
    }

    /**
     * Maps ActivityMessage positions 2, 3, 4, 5 and 7 to toasts. Because the switch uses
     * ordinal(), reordering the enum's constants changes which message each case shows.
     */
    public void showStatusMessage(int whatMessage) {
        int stringId;
        // cases are positions of the message within ActivityMessage
        switch (ActivityMessage
                .fromCode(whatMessage).ordinal()) {
            case 2:
                stringId = AppStrings.tun_route_error;
                break;
            case 3:
                stringId = AppStrings.tun_permission_error;
                break;
            case 4:
                stringId = AppStrings.waiting_for_discovery;
                break;
            case 5:
                stringId = AppStrings.network_temporarily_unreachable;
                break;
            case 7:
                stringId = AppStrings.device_registration_failed;
                break;
            // Positions without a case show nothing.
            default:
                return;
        }
        ToastHelper.showToast("BaseActivity", getText(stringId).toString());
    }

    /**
     * Reads ZCustomRootCert.cer from the files directory. From R on, it saves a copy to Downloads
     * and asks the user to install it from security settings. Before R, it parses the certificate
     * and launches the KeyChain install intent. A missing or empty file shows a toast.
     */
    public void installCustomRootCert() {
        String Cert = Application.getFilesDirPath()+ "/ZCustomRootCert.cer";
        ZLogger.i("InstallCertDialog", "Install custom root cert: " + Cert);
        byte[] keyBytes = readFileBytes(Cert);
        InputStream in = null;
        OutputStream out = null;
        // readFileBytes returns null on any read error, and an empty array when the file has no
        // content; both take the not-found path.
        if (keyBytes != null && keyBytes.length != 0) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                in = new ByteArrayInputStream(keyBytes);
                // From R on the file is copied into Downloads as raw bytes, without parsing, and
                // the user installs it from settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "ZCustomRootCert.cer");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/x-x509-ca-cert");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                    // The entry goes into the external files collection under the Downloads
                    // relative path, with the CA certificate MIME type.
                    Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    out = getApplicationContext().getContentResolver().openOutputStream(uri);
                    // If no output stream could be opened, nothing is written and no dialog is
                    // shown.
                    if(out != null){
                        byte[] buffer = new byte[8192];
                        int read;
                        while((read = in.read(buffer))> 0){
                            out.write(buffer, 0, read);
                        }
                        final String message = String.format(getString(AppStrings.install_certificate_format), "Examplecorp custom certificate");
                        final String resume =  getString(AppStrings.install_certificate_instructions);
                        ZLogger.i("BaseActivity", message);
                        ZLogger.i("BaseActivity", resume);
                        // OK opens security settings and closes this dialog, with its dismiss
                        // listener removed first.
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ZLogger.d("BaseActivity", "Install examplecorp custom certificate from settings");
                                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                if(certificateDialog != null) {
                                    if(certificateDialog.isShowing()) {
                                        certificateDialog.setOnDismissListener(null);
                                        certificateDialog.dismiss();
                                    }
                                    certificateDialog = null;
                                }
                            }
                        };
                        // An existing certificate dialog is reused, and its text is set again
                        // below.
                        if (certificateDialog == null) {
                            certificateDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, AppStyles.alert_dialog_theme))
                                    .l("OK", okListener)
                                    .f(AppDrawables.app_icon)
                                    .i("", null)
                                    .n(AppStrings.app_name)
                                    .a();
                        }
                        certificateDialog.p(message + "\n\n" + resume);
                        // Not cancelable, so the user must press OK, which opens security
                        // settings.
                        certificateDialog.setCancelable(false);
                        ZLogger.d("BaseActivity", "Showing Dialog to request user to Install examplecorp custom certificate from settings");
                        certificateDialog.show();
                    }

                } else {
                    // Before R, the bytes are parsed as X.509 and re-encoded into the KeyChain
                    // install intent, so a file that does not parse fails here and goes to the
                    // catch below.
                    Intent installIntent = KeyChain.createInstallIntent();
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                    installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getEncoded());
                    installIntent.putExtra(KeyChain.EXTRA_NAME, "Examplecorp Custom Root Cert");
                    activityResultLauncher.launch(installIntent);
                }
            } catch (Exception e) {
                // Any failure, in parsing, writing or launching, ends in a log entry and a toast.
                String s = String.format(getString(AppStrings.install_certificate_failed_format), "Examplecorp Custom Certificate");
                ZLogger.c("BaseActivity", s, e);
                ToastHelper.showLongToast("BaseActivity", s);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        } else {
            // Shown when readFileBytes returned null or an empty array.
            ToastHelper.showLongToast("BaseActivity", "Custom Root Certificate not found");
        }
    }

    /**
     * Asks the auth library for a new PKCE pair as "challenge|verifier" and stores both halves in
     * deviceManager. getAuthUrl sends the challenge from here.
     */
    public void updatePKCECodeChallengeAndVerifier() {
        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier called!");
        String pkceChallengeAndVerifier = AuthLibraryInterface.generateCodeChallangeForPKCE();

        // Pattern.quote is needed because split takes a regex and a bare "|" would split between
        // every character. For example, "abc | def" gives "abc " and " def", which are trimmed
        // below.
        String []challengeAndVerifier = pkceChallengeAndVerifier.split(Pattern.quote("|"));

        // challenge is first param and verifier is second
        deviceManager.setCodeChallenge(challengeAndVerifier[0].trim());
        deviceManager.setCodeVerifier(challengeAndVerifier[1].trim());

        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier code verifier updated");
        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier code challenge: " + deviceManager.getCodeChallenge());
    }

    /**
     * Opens the root certificate download with ACTION_VIEW only if some activity can handle it;
     * otherwise it shows a toast.
     */
    public void downloadRootCertificate() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://mobile.examplecorp.example/downloads/examplecorp2048_sha256.crt"));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listOfActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOfActivity = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            listOfActivity = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        // found no app to perform this work.
        if (listOfActivity.size() == 0) {
            // Reached when no activity resolves the intent.
            String errorMsg = String.format(getString(AppStrings.no_app_to_open_format), "Examplecorp Root Certificate");
            ZLogger.e("BaseActivity", errorMsg);
            ToastHelper.showLongToast("BaseActivity", errorMsg);
        } else {
            startActivity(intent);
        }
    }

    /**
     * True only when neither the accounts nor the notification permission is still needed.
     */
    protected boolean hasAllPermissions() {
        return !needsAccountsPermission() && !needsNotificationPermission();
    }

    /**
     * Hashes the entered password with the salt and compares it with the stored hash. A null hash
     * result counts as no match.
     */
    protected boolean validatePassword(String enteredPassword, String otpHash, String saltValue) {
        String enteredOtpHash = PasswordHasher.hashWithSalt(enteredPassword, saltValue);
        if (enteredOtpHash != null) {
            return enteredOtpHash.equals(otpHash);
        }
        ZLogger.e("BaseActivity", "Could not validate password");
        return false;
    }

    /**
     * Checks whether any activity can open a plain http URL. When none can, it sends the
     * BROWSER_NOT_AVAILABLE notification before returning false.
     */
    public Boolean isBrowserInstalled(){
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        Boolean result = intent.resolveActivity(getPackageManager()) != null;

        ZLogger.i("BaseActivity", "isBrowserInstalled:  " + result);
        if(!result) {
            sendNotification(BaseActivity.this, NotificationType.BROWSER_NOT_AVAILABLE, AppStrings.browser_not_available);
        }
        return result;
    }

    /**
     * Checks the entered password first against the service's one-time hash, using an unsalted
     * hash. A match clears that hash and sets the refresh bit. Otherwise it falls back to the
     * salted profile password. Empty or null input always fails.
     */
    protected boolean validateServicePassword(String inputPassword, String password, PasswordAction service) {
        boolean matched = false;
        if(inputPassword == null ||
                inputPassword.isEmpty()) {
            return false;
        }
        String storedPassword = getOtpHash(service);
        // An empty stored hash, including one cleared after earlier use, skips the one-time
        // comparison.
        if (storedPassword != null &&
                !storedPassword.isEmpty()) {
            matched = Objects.equals(PasswordHasher.hash(inputPassword),storedPassword);
        }
        if(matched) {
            ZLogger.i("BaseActivity", "Device password matched for service : "+ service);
            // Clearing the hash means the same one-time password cannot be used again for this
            // service.
            clearOtpHash(service);
            updateRefreshServicePassword(service);
        } else {
            // The profile password is tried only when one is configured. A PasswordException while
            // reading the salt is logged and counts as no match.
            if(password != null &&
                    !password.isEmpty()) {
                try {
                    matched = validatePassword(inputPassword, password, AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPassObject().getSalt());
                } catch (PasswordException exception) {
                    ZLogger.c("BaseActivity", "Exception while retrying validating password", exception);
                }
                ZLogger.i("BaseActivity", "Profile password " + (matched ? "matched" : "didn't match"));
            }
        }
        return matched;
    }
}
