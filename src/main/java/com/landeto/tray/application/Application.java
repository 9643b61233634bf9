/*
 * Application class shared by the tray (UI) process and the tunnel process, which is told apart by
 * a process name containing ":zsvpn", holding process-wide static state that other code reads and
 * sets through static accessors. onCreate first sets up, in both processes, the private meta
 * directory, the logger, Firebase and an AndroidX MasterKey. In the tray process it then registers
 * activity callbacks, settles the FIPS and cloud settings, loads the auth libraries on a worker
 * thread and may start auto-enrollment; in the tunnel process it hands the context, directory and
 * key to AppContext instead. getAppContext, getMasterKey and getMetaDirPath return null until
 * onCreate has run in the calling process, and many accessors are aliases that forward to another
 * method and share its state.
 */
package com.landeto.tray.application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import posture.OsVersionContract;
import com.landeto.business.responsecontracts.PostureProfileCertContract;
import com.landeto.business.responsecontracts.PostureProfileFilePathContract;
import com.landeto.business.responsecontracts.PostureProfileOwnershipContract;
import com.landeto.business.responsecontracts.DevicePostureContract;

import config.ClientConfiguration;

import app.tunnel.CpuAbi;

import store.ConfigStore;

import app.codes.PostureCheckType;

import com.landeto.database.DatabaseHandler;

import auth.manager.MobileIdpAutoEnrollManager;

import app.util.CommonUtilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.security.crypto.MasterKey;

import deviceinfo.DeviceInfoRetriever;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.common.modelobjects.OsPostureObject;
import com.landeto.common.modelobjects.PostureProfileObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.PostureManager;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.receivers.AppInstallReceiver;
import com.landeto.tray.receivers.AppReplaceReceiver;
import com.landeto.tray.receivers.AutoEnrollReceiver;
import com.landeto.tray.receivers.KeepAliveReceiver;
import com.landeto.tray.receivers.RestrictionsReceiver;

import errors.ExceptionUtils;

import landeto.com.landeto.BuildConfig;

import app.core.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each process gets its own copy of these statics, so a flag set in the tunnel process is not seen
 * by the tray process, and the reverse.
 */
public class Application extends android.app.Application {
    /**
     * Assigned in onCreate after Firebase is initialized; static helpers that use it, such as
     * isChromeOs and getAppVersionName, need onCreate to have run first.
     */
    private static Context appContext;
    /**
     * Built with the AES256_GCM scheme in onCreate; if building it fails, onCreate throws, so a
     * running process always has a key here.
     */
    private static MasterKey masterKey;
    /**
     * Absolute path of the app's private "LandetoMeta" directory; getLogDirPath and getMetaDirPath
     * both return it, so logs and metadata share one folder.
     */
    private static String metaDirPath;
    /**
     * Fixed once by the static initializer to "ZCC_Tunnel" or "ZCC_Tray" and passed to
     * ZLogger.init as the logger's process name.
     */
    public static final String processName;
    /**
     * Matched whole and case-insensitively by isKnownLandetoDomain, not as suffixes, so "ZPAQA"
     * matches but "a.zpaqa" does not.
     */
    public static final String[] knownLandetoDomains = {"zpaqa", "zpadev", "zscalergov", "zscalerten", "mod.zscalergov", "zscalereleven.mil"};

    // Process-wide state flags
    private static final AtomicBoolean appReady = new AtomicBoolean(false);
    private static final AtomicBoolean serviceRunning = new AtomicBoolean(false);
    private static final AtomicBoolean zpnConnected = new AtomicBoolean(false);
    /**
     * Starts false, and onCreate sets it false again before starting the auth thread;
     * initAuthLibrary later posts setLoggedOut(true) to the main thread, and isLoggedIn returns
     * the negation of this flag.
     */
    private static final AtomicBoolean loggedOut = new AtomicBoolean(false);
    private static final AtomicBoolean authLibLoaded = new AtomicBoolean(false);
    /**
     * The only flag here that starts true, so keep-alive counts as enabled until something calls
     * setKeepAliveEnabled(false).
     */
    private static final AtomicBoolean keepAliveEnabled = new AtomicBoolean(true);

    private static final AtomicBoolean mdmEnrollPending = new AtomicBoolean(false);
    private static final AtomicBoolean keepAliveStarted = new AtomicBoolean(false);
    private static final AtomicBoolean appInForeground = new AtomicBoolean(false);
    private static final AtomicBoolean vpnStartPrompted = new AtomicBoolean(false);
    private static final AtomicBoolean vpnServiceLaunchedBySystem = new AtomicBoolean(false);
    private static final AtomicBoolean serviceRestarting = new AtomicBoolean(false);
    private static final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * A plain boxed counter rather than an atomic one; getBrowserAuthAttempt and
     * setBrowserAuthAttempt read and write this same value.
     */
    private static Integer zpnRetries = 0;
    /**
     * Set only in the tray branch of onCreate, so in the tunnel process it stays null and
     * joinAuthLibThread returns at once.
     */
    private static Thread authLibThread = null;
    private static Integer keepAliveRetries = 0;
    /**
     * getInitLatch, getLogFlushLatch and getAutoEnrollDone all return whichever latch is current,
     * so callers must fetch it after resetInitLatch or requestLogFlush: anyone holding the old
     * instance keeps waiting on that one.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Assigned only in the tray branch of onCreate and before the auth thread starts, because
     * initAuthLibrary reads it; in the tunnel process it stays null.
     */
    private DevicePreferences configManager;
    /**
     * Created only in the tray process; onTerminate checks for null because the tunnel process
     * never creates it.
     */
    private RestrictionsReceiver restrictionsReceiver = null;

    static {
        final String appName;
        // getProcessName is the static API from Android 9; a process name containing ":zsvpn"
        // means the tunnel process, and every other process, including the main one, counts as the
        // tray.
        if (android.app.Application.getProcessName() != null && android.app.Application.getProcessName().contains(":zsvpn")) {
            appName = "ZCC_Tunnel";
        } else {
            appName = "ZCC_Tray";
        }
        processName = appName;
    }

    public static boolean isAuthLibLoaded() { return authLibLoaded.get(); }

    public static boolean isChromeOs() {
        // First asks the package manager for the ARC device-management feature; only when it is
        // absent does the code fall back to the device name.
        boolean isChromeOs = appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        if (!isChromeOs) {
            final String deviceName = Build.DEVICE;
            // The fallback needs at least one character around "cheets": "eve_cheets" and
            // "cheets_x" match, but "cheets" alone does not.
            isChromeOs = deviceName != null && (deviceName.matches(".+_cheets") || deviceName.matches("cheets_.+"));
        }
        if(isChromeOs) {
            ZLogger.d("Application","ZApp is running on Chrome OS");
        }
        return isChromeOs;
    }

    public static boolean isServiceRunning() { return serviceRunning.get(); }

    /**
     * Returns true only if an interface that is up has a name equal, ignoring case, to the tun
     * interface name that DeviceInfoRetriever reports; a SocketException is logged and yields
     * false.
     */
    public static boolean isTunInterfaceRunning() {
        boolean isTunRunning = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                List<NetworkInterface> networkInterfaces = Collections.list(interfaces);
                for (NetworkInterface intf : networkInterfaces) {
                    if (intf != null && intf.isUp()) {
                        if (intf.getName() != null && intf.getName().equalsIgnoreCase(DeviceInfoRetriever.getInstance().getDeviceObject().getTunInterface())) {
                            isTunRunning = true;
                            break;
                        }
                    }
                }
            }
        } catch (SocketException  e) {
            ZLogger.logErrorWithTrace("Application", "SocketException while fetching all network interfaces ", e);
        }
        ZLogger.d("Application", "isTunInterfaceRunning tunRunning: " + isTunRunning);
        return isTunRunning;
    }

    public static boolean isZpnConnected() { return zpnConnected.get(); }

    public static boolean isAppReady() { return appReady.get(); }

    /**
     * Blocks the caller until initAuthLibrary finishes; if the thread was never started or has
     * already ended, it returns at once, and on interruption it logs and returns without waiting
     * further.
     */
    public static void joinAuthLibThread() {
        ZLogger.v("Application", "Trying to join Authentication Lib Thread");
        if (authLibThread != null && authLibThread.isAlive()) {
            try {
                authLibThread.join();
            } catch (InterruptedException e) {
                ZLogger.e("Application", "Error while joining Authentication Library thread: " + e.getLocalizedMessage());
                Log.e("Application", "Exception: " + ExceptionUtils.format(e));
            }
        }
    }

    public static void resetInitLatch() {
        // Replaces the shared latch with a new count-1 latch; the old instance is not counted down
        // here.
        initLatch = new CountDownLatch(1);
    }

    /**
     * Relaunches the launcher activity in a cleared task, then finishes this task's activities and
     * kills the current process, so the relaunch runs onCreate and every static here starts
     * afresh.
     */
    public static void restartApp(Activity activity) {
        ZLogger.d("Application", "Restarting Application and launching MainActivity");
        Intent mainActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(mainActivity != null ? Intent.makeRestartActivityTask(mainActivity.getComponent()) : null);
        int pid = android.os.Process.myPid();
        ZLogger.i("Application", " going to stop process " + pid);
        activity.finishAffinity();
        android.os.Process.killProcess(pid);
    }

    public static void setLoggedOut(boolean loggedOut) {
        Application.loggedOut.set(loggedOut);
    }

    public static void setKeepAliveEnabled(boolean keepAliveEnabled) {
        Application.keepAliveEnabled.set(keepAliveEnabled);
    }

    public static void setMdmEnrollPending(boolean mdmEnrollPending) {
        Application.mdmEnrollPending.set(mdmEnrollPending);
    }

    public static void setKeepAliveRetries(Integer num) {
        ZLogger.d("Application", "setNumOfKeepAliveRetries : " + num);
        keepAliveRetries = num;
    }

    public static void setZpnRetries(Integer num) {
        ZLogger.i("Application", "setNumOfZpnRetries : " + num);
        Application.zpnRetries = num;
    }

    public static void updateFipsSetting() {
        DevicePreferences configManager = DevicePreferences.getInstance();
        // The native auth library reports FIPS as an int, and only 1 counts as on.
        boolean newFipsSetting = AuthLibraryInterface.isFipsEnabled() == 1;
        boolean prevFipsSetting = configManager.isAdHocCloudFips();
        // A reboot is flagged only when the two states differ; for example, library 1 with stored
        // false gives true, and library 0 with stored false gives false.
        boolean isFipsReboot = newFipsSetting != prevFipsSetting;
        configManager.setAdHocCloudReboot(isFipsReboot);
    }

    public static void setAuthLibLoaded(boolean authLibLoaded) {
        Application.authLibLoaded.set(authLibLoaded);
    }

    public static void setServiceRunning(boolean isRunning) { serviceRunning.set(isRunning); }

    public static void setZpnConnected(boolean isConnected) { zpnConnected.set(isConnected); }

    public static void setAppReady(boolean isReady) { appReady.set(isReady); }

    /**
     * Treats the stored refresh state as a bitmask in which each handled bit selects one entry of
     * credentialList and one hash field in the current policy. Bits 1, 4, 0x10, 0x20, 0x40 and
     * 0x80 map to indexes 0, 2, 4, 5, 6 and 7, so the list must be long enough for every bit that
     * is set. A null or empty list changes nothing.
     */
    public static void updateCredentialHashes(List<String> credentialList) {
        if (credentialList != null && !credentialList.isEmpty()) {
            int refreshState = AppPreferences.getInstance().getRefreshServicePassword();
            ClientConfiguration newConfig = ConfigStore.getInstance().getConfiguration();
            ClientPolicyObject currentPolicy = newConfig.clientPolicy;
            // Worked example: a state of 0x15 updates logout (bit 1), uninstall (bit 4) and zia
            // (bit 0x10), and each XOR clears a bit already known to be set, leaving 0.
            if (1 == (refreshState & 1)) {
                ZLogger.d("Application", "Updating credential for logout");
                currentPolicy.policyInfo.profilePass.logoutOtpHash = credentialList.get(0);
                refreshState ^= 1;
            }

            if (4 == (refreshState & 4)) {
                ZLogger.d("Application", "Updating credential for uninstall");
                currentPolicy.policyInfo.profilePass.uninstallOtpHash = credentialList.get(2);
                refreshState ^= 4;
            }

            if (0x10 == (refreshState & 0x10)) {
                ZLogger.d("Application", "Updating credential for zia");
                currentPolicy.policyInfo.profilePass.disableZiaOtpHash = credentialList.get(4);
                refreshState ^= 0x10;
            }

            if (0x20 == (refreshState & 0x20)) {
                ZLogger.d("Application", "Updating credential for zpa");
                currentPolicy.policyInfo.profilePass.disableZpaOtpHash = credentialList.get(5);
                refreshState ^= 0x20;
            }

            if (0x40 == (refreshState & 0x40)) {
                ZLogger.d("Application", "Updating credential for zdx");
                currentPolicy.policyInfo.profilePass.disableZdxOtpHash = credentialList.get(6);
                refreshState ^= 0x40;
            }

            if (0x80 == (refreshState & 0x80)) {
                ZLogger.d("Application", "Updating credential for zad");
                currentPolicy.policyInfo.profilePass.disableDeceptionOtpHash = credentialList.get(7);
                refreshState ^= 0x80;
            }
            // Bits this method does not handle, such as 2 and 8, stay set in the stored value;
            // only the bits just consumed are cleared.
            AppPreferences.getInstance().setRefreshServicePassword(refreshState);
            ZLogger.d("Application", "Service credential refresh state updated");
        }
    }

    /**
     * A null or empty name keeps the previously stored ad-hoc cloud name, but the FIPS flag is
     * recomputed from the current settings either way.
     */
    public static void applyUsername(String userName) {
        DevicePreferences configManager = DevicePreferences.getInstance();
        if (userName != null && !userName.isEmpty()) {
            configManager.setAdHocCloudName(userName);
        }
        boolean isAdHocFips = isLandetoCloudUser();
        configManager.setAdHocCloudFips(isAdHocFips);
    }

    public static boolean hasManagedConfig() {
        DevicePreferences configManager = DevicePreferences.getInstance();
        // Both the user domain and the cloud name must be non-null and non-empty; either one
        // missing makes the device count as unmanaged.
        boolean hasManagedConfig = configManager != null && (configManager.getUserDomain() != null &&
                !configManager.getUserDomain().isEmpty()) && (configManager.getCloudName() != null &&
                !configManager.getCloudName().isEmpty());

        ZLogger.i("Application", "checkManagedConfig: " + hasManagedConfig);
        return hasManagedConfig;
    }

    /**
     * Returns true as soon as any ABI in Build.SUPPORTED_ABIS maps to x86, x86_64 or armv8; when
     * it returns false, onCreate turns ZDX off.
     */
    public static boolean hasSupportedAbi() {
        ZLogger.v("Application","Checking for Supported ABI");
        boolean isSupported = false;
        for (String abi : Build.SUPPORTED_ABIS) {
            switch (CpuAbi.fromAbiName(abi)) {
                case x86:
                case x86_64:
                case armv8:
                    isSupported = true;
                    break;
            }
            // The break inside the switch only leaves the switch, so this second check is what
            // stops the loop after a match.
            if (isSupported)
                break;
        }
        return isSupported;
    }

    /**
     * Deletes the logged-in user's database row, then the session preferences and the stored
     * configuration; if one step throws, the later steps are skipped and only logged.
     */
    public static void clearSessionAndExit() {
        try {
            DatabaseHandler localDatabase  = new DatabaseHandler(Application.getAppContext());
            localDatabase.deleteUser(getUserObject().getUserId());
            localDatabase.close();
            AppPreferences.getInstance().clearUserSession();
            ConfigStore.getInstance().clear();
        } catch (Exception e) {
            ZLogger.e("Application", "Exception in Clearing Session Data: " + e.getLocalizedMessage());
            ZLogger.e("Application", "Exception: " + ExceptionUtils.format(e));
        } finally {
            // Runs whether cleanup succeeded or not, so calling this method always ends the
            // process.
            android.os.Process.killProcess(android.os.Process.myPid()) ;
        }
    }

    private void createLogDirs() {
        // Both entries are the same metaDirPath, so this must run after onCreate has set it; a
        // directory that cannot be created is only logged.
        String[] dirPaths = {getMetaDirPath(), getLogDirPath()};
        for (String dirPath : dirPaths) {
            File dir = new File(dirPath);
            if ( !(dir.exists() || dir.mkdirs()) ) {
                ZLogger.e("Application", "createLogDirs mkdirs failed");
            }
        }
    }

    /**
     * Counts down the number of remaining log exports that keep verbose logging on. At a count of
     * 1, the user's own log mode is restored before the count drops to 0; for example 2 becomes 1,
     * then 1 restores the mode and becomes 0, and at 0 nothing happens.
     */
    public static void decrementVerboseLogCountdown() {
        DevicePreferences configManager = DevicePreferences.getInstance();
        if (configManager.getVerboseLogEnabledForExportingZccLogsCount() > 0) {
            ZLogger.v("Application","VerboseLog was enabled for exporting ZCC Logs/Reporting Issue");
            if (configManager.getVerboseLogEnabledForExportingZccLogsCount() == 1) {
                ZLogger.v("Application","Disabling verbose logs");
                int logMode = AppPreferences.getInstance().getUserLogMode();
                KeepAliveReceiver.setLogMode(logMode);
            }
            configManager.setVerboseLogEnabledForExportingZccLogsCount(configManager.getVerboseLogEnabledForExportingZccLogsCount() - 1);
        }
    }

    public static String getAppVersionName() {
        String version = "";
        try {
            PackageInfo pInfo;
            // On Android 13 and above the PackageInfoFlags overload is used, and older releases
            // use the int-flags overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo = appContext.getPackageManager().getPackageInfo(
                        appContext.getPackageName(),
                        PackageManager.PackageInfoFlags.of(0));
            } else {
                pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            }
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ZLogger.e("Application", "Error in getting App Version Name: " + e.getLocalizedMessage());
            Log.e("Application", "Exception: " + ExceptionUtils.format(e));
        }
        // Returns "" when the package lookup fails.
        return version;
    }

    public static String getAgentVersion() {
        // A fixed agent version kept apart from versionName; getBuildNumber forwards here.
        return "4.0";
    }

    public static Context getAppContext() { return Application.appContext; }

    public static boolean isLandetoCloudUser() {
        DevicePreferences configManager = DevicePreferences.getInstance();
        AppPreferences tunnelConfiguration = AppPreferences.getInstance();
        boolean isAdHocFips;
        // For a logged-in user only the stored user's cloud name is checked; before login both the
        // ad-hoc name and the managed cloud name are. In both cases enableFips == 1 alone is
        // enough, so a cloud name "ZPAQA" gives true even with enableFips 0.
        if (tunnelConfiguration.isLogged()) {
            isAdHocFips = Application.isKnownLandetoDomain(tunnelConfiguration.getUserObject().getCloudName()) || configManager.getEnableFips() == 1;
        } else {
            String userName = configManager.getAdHocCloudName();
            String cloudName = configManager.getCloudName();
            isAdHocFips = isKnownLandetoDomain(userName) || isKnownLandetoDomain(cloudName) || configManager.getEnableFips() == 1;
        }
        return isAdHocFips;
    }

    public static String getLogDirPath() { return metaDirPath; }

    public static String getMetaDirPath() { return metaDirPath; }

    public static MasterKey getMasterKey() { return masterKey; }

    public static String getNetstatOutput() {
        StringBuilder netstatOutputBuilder = new StringBuilder();

        // netstat runs only below Android 10 (Q); on Q and later the method returns an empty
        // string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final String command = "netstat -antu";
            BufferedReader reader = null;
            try {
                java.lang.Process process = Runtime.getRuntime().exec(command, null, null);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // The header is added only after the first line has been read, so an exec failure
                // leaves the output empty, while a read failure keeps the lines gathered so far.
                String line = reader.readLine();
                netstatOutputBuilder.append("\nOutput of \"").append(command).append("\" :\n");
                while (line != null) {
                    netstatOutputBuilder.append(line).append("\n");
                    line = reader.readLine();
                }
            } catch (Exception e) {
                ZLogger.e("Application", "Exception in getNetstatInfo: " + e.getLocalizedMessage());
                Log.e("Application", "Exception: " + ExceptionUtils.format(e));
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // close failure is ignored
                    }
                }
            }
        }
        return netstatOutputBuilder.toString();
    }

    public static Integer getKeepAliveRetries() {
        return keepAliveRetries;
    }

    public static Integer getZpnRetries() {
        return zpnRetries;
    }

    public static CountDownLatch getInitLatch() {
        return initLatch;
    }

    /**
     * Turns server posture checks into PostureProfileObjects by type, stores them as JSON, and
     * returns what PostureManager evaluates from them. List-based checks are added only when they
     * yield at least one entry, unknown types are skipped, and a null or empty input still stores
     * and evaluates an empty list.
     */
    public static List<PostureProfileTunnelObject> buildPostureProfiles(List<DevicePostureContract> postureDataList) {
        List<PostureProfileObject> postureProfileObjects = new ArrayList<>();
        if (postureDataList != null && !postureDataList.isEmpty()) {
            for (DevicePostureContract data : postureDataList) {
                switch (PostureCheckType.fromCode(data.type)) {
                    case CERTIFICATE:
                        if (data.certs != null) {
                            List<String> certificateList = new ArrayList<>();
                            for (PostureProfileCertContract cert : data.certs) {
                                certificateList.add(cert.cert);
                            }

                            if (!certificateList.isEmpty()) {
                                // Each case fills only its own argument: certificate lists go in
                                // the fifth, file paths in the sixth, then the disk and
                                // modification flags, ownership values and OS versions, with every
                                // other argument set to null or false.
                                postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, certificateList, null, false, false, null, null));
                            }
                        }
                        break;

                    case CLIENT_CERTIFICATE:
                        if (data.clientCerts != null) {
                            List<String> certificateList = new ArrayList<>();
                            for (PostureProfileCertContract cert : data.clientCerts) {
                                // Client-certificate checks take each entry's CACert rather than
                                // its cert field.
                                certificateList.add(cert.CACert);
                            }

                            if (!certificateList.isEmpty()) {
                                postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, certificateList, null, false, false, null, null));
                            }
                        }
                        break;

                    case FILE_PATH:
                        if (data.filePaths != null) {
                            List<String> fileList = new ArrayList<>();
                            for (PostureProfileFilePathContract fp : data.filePaths) {
                                fileList.add(fp.path);
                            }

                            if (!fileList.isEmpty()) {
                                postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, fileList, false, false, null, null));
                            }
                        }
                        break;

                    case DISK_ENCRYPTION:
                        // Only the first status entry is read, so the list must be present and
                        // non-empty; unlike the other cases, this one adds an entry whether or not
                        // the status is positive.
                        if (data.diskEncryption.get(0).status > 0) {
                            postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, null, true, false, null, null));
                        } else {
                            postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, null, false, false, null, null));
                        }
                        break;

                    case UNAUTHORIZED_MODIFICATION:
                        // Added only when the first status is positive; a status of 0 or below
                        // adds nothing for this check.
                        if (data.unauthorizedModification.get(0).status > 0) {
                            postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, null, false, true, null, null));
                        }
                        break;

                    case OWNERSHIP:
                        if (data.ownership != null) {
                            List<String> ownershipList = new ArrayList<>();
                            for (PostureProfileOwnershipContract owner : data.ownership) {
                                ownershipList.add(owner.ownership);
                            }

                            if (!ownershipList.isEmpty()) {
                                postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, null, false, false, ownershipList, null));
                            }
                        }
                        break;

                    case OS:
                        if (data.osVersionContracts != null) {
                            List<OsPostureObject> osVersionList = new ArrayList<>();
                            for (OsVersionContract version : data.osVersionContracts) {
                                // Each OS entry pairs a minimum SDK version with a security patch
                                // date.
                                osVersionList.add(new OsPostureObject(version.sdkVersion, version.securityPatchDate));
                            }

                            if (!osVersionList.isEmpty()) {
                                postureProfileObjects.add(new PostureProfileObject(data.udid, data.postureId, data.name, data.type, null, null, false, false, null, osVersionList));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // The JSON is saved before evaluation, so the stored list matches what was evaluated even
        // if evaluation later fails.
        AppPreferences.getInstance().setPostureProfileObjects(new Gson().toJson(postureProfileObjects));
        PostureManager postureManager = new PostureManager(postureProfileObjects);
        return postureManager.evaluateDevicePosture();
    }

    /**
     * Lists the routes of the active network, one per line; if there is no active network or it
     * has no link properties, a short explanatory message is returned instead.
     */
    public static String getRouteInfo() {
        final StringBuilder logStringBuilder = new StringBuilder("");
        final ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return logStringBuilder.append("activeNetwork is null").toString();
        }
        final LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
        if (linkProperties == null) {
            return logStringBuilder.append("linkProperties are null").toString();
        }
        List<RouteInfo> routeInfoList = linkProperties.getRoutes();
        for (RouteInfo routeInfo : routeInfoList) {
            logStringBuilder.append(routeInfo.toString()).append("\n");
        }
        return logStringBuilder.toString();
    }

    public static UserObject getUserObject() {
        return AppPreferences.getInstance().getUserObject();
    }

    /**
     * True until initAuthLibrary's posted setLoggedOut(true) runs, or until some other caller sets
     * the flag.
     */
    public static boolean isLoggedIn() { return !loggedOut.get(); }

    public static boolean isAutoEnrollConfigSatisfied() {
        DevicePreferences configManager = DevicePreferences.getInstance();
        // Auto-enrollment needs all three: an autoEnrollment value of 1 or more, managed domain
        // and cloud, and a non-empty device token.
        boolean isConfigSatisfied = configManager.getAutoEnrollment() >= 1 && hasManagedConfig();
        isConfigSatisfied = isConfigSatisfied && configManager.getDeviceToken() != null && !configManager.getDeviceToken().isEmpty();
        ZLogger.i("Application", "isAutoEnrollConfigSatisfied: " + isConfigSatisfied);
        return isConfigSatisfied;
    }

    public static boolean isKnownLandetoDomain(String name) {
        for (String domain: knownLandetoDomains) {
            // A null name never matches, because equalsIgnoreCase(null) returns false.
            if (domain.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKeepAliveEnabled() { return keepAliveEnabled.get(); }

    public static boolean isMdmEnrollPending() { return mdmEnrollPending.get(); }

    public static boolean isDebugBuild() { return BuildConfig.DEBUG; }

    /**
     * getVersionName and getAppVersion both forward to getAppVersionName, so they share its
     * empty-string result on failure.
     */
    public static String getVersionName() { return getAppVersionName(); }

    public static String getAppVersion() { return getAppVersionName(); }

    /**
     * The client (agent) version that goes with the app version in each keep-alive, as
     * KeepAliveReceiver sends it.
     */
    public static String getBuildNumber() { return getAgentVersion(); }

    /**
     * A device whose managed configuration (MDM) names the user domain and the cloud.
     */
    public static boolean isManagedDevice() { return hasManagedConfig(); }

    public static boolean isAutoEnrollAllowed() { return isAutoEnrollConfigSatisfied(); }

    /**
     * These three names return the same stored user object from AppPreferences.
     */
    public static UserObject getCurrentUser() { return getUserObject(); }

    public static UserObject getSession() { return getUserObject(); }

    public static UserObject getAuthInfo() { return getUserObject(); }

    /**
     * The directory PolicyDownloadManager stores the custom root certificate in.
     */
    public static String getFilesPath() { return getLogDirPath(); }

    /**
     * Both directories resolve to metaDirPath, the same path as the files path above.
     */
    public static String getLogDirectory() { return getLogDirPath(); }

    public static String getCaptureDirectory() { return getMetaDirPath(); }

    public static String getMemoryDetails() { return CommonUtilities.getMemoryInfo(appContext).getMemoryInfoString(); }

    public static String getRoutesInfo() { return getRouteInfo(); }

    /**
     * Log export asks the tunnel to stop packet capture, which flushes its logs, and then waits on
     * getLogFlushLatch: a fresh latch, counted down when the tunnel reports the capture stopped, or
     * at once when the service is not running.
     */
    public static void requestLogFlush() { resetInitLatch(); }

    public static CountDownLatch getLogFlushLatch() { return getInitLatch(); }

    /**
     * Shares the one latch with getLogFlushLatch and getInitLatch, so a reset made for log
     * flushing also replaces the auto-enroll latch.
     */
    public static CountDownLatch getAutoEnrollDone() { return getInitLatch(); }

    /**
     * The given name is stored as the ad-hoc cloud name, if non-empty, and the FIPS flag is
     * recomputed through applyUsername.
     */
    public static void setCloudName(String cloudName) { applyUsername(cloudName); }

    /**
     * Flags the reboot LoginActivity asks for when the new cloud changes the FIPS mode.
     */
    public static void refreshCloudConfig() { updateFipsSetting(); }

    /**
     * The single retry of ZPA enrollment through the browser (PKCE) after a signing failure.
     */
    public static int getBrowserAuthAttempt() { return getZpnRetries(); }

    /**
     * Writes zpnRetries, which setZpnRetries and getZpnRetries also use.
     */
    public static void setBrowserAuthAttempt(int attempt) { setZpnRetries(attempt); }

    public static void restartApplication(Activity activity) { restartApp(activity); }

    /**
     * MainActivity's receiver of the service-intent broadcasts (logout, device retired) is
     * registered while it lives: the logout paths broadcast only then.
     */
    public static void setMainActivityAlive(boolean alive) { setServiceRunning(alive); }

    public static void setAppInForeground(boolean inForeground) { appInForeground.set(inForeground); }

    /**
     * Reads the flag that setAppInForeground writes; nothing else in this class changes it.
     */
    public static boolean isAppVisible() { return appInForeground.get(); }

    /**
     * The same flag that setMainActivityAlive and setServiceRunning write.
     */
    public static boolean isServiceBound() { return isServiceRunning(); }

    /**
     * Checks for a live tun interface rather than reading a flag, so it reflects the network state
     * at the moment of the call.
     */
    public static boolean isVpnServiceActive() { return isTunInterfaceRunning(); }

    public static void setServiceRestarting(boolean restarting) { serviceRestarting.set(restarting); }

    public static void setRegistered(boolean isRegistered) { registered.set(isRegistered); }

    public static void setVpnStartPrompted(boolean prompted) { vpnStartPrompted.set(prompted); }

    public static boolean isVpnStartPrompted() { return vpnStartPrompted.get(); }

    public static void setVpnServiceLaunchedBySystem(boolean launched) { vpnServiceLaunchedBySystem.set(launched); }

    public static boolean isVpnServiceLaunchedBySystem() { return vpnServiceLaunchedBySystem.get(); }

    @Override
    public void onCreate() {
        super.onCreate();

        for(String name: Build.SUPPORTED_ABIS) {
            ZLogger.v("Application",name);
        }
        // Context.getDir creates the directory if needed, so the path exists before createLogDirs
        // and the logger use it.
        Application.metaDirPath = getApplicationContext().getDir("LandetoMeta", MODE_PRIVATE).getAbsolutePath();
        createLogDirs();
        // Opened only if not already open; activity creation repeats this check later.
        if(!ZLogger.isOpen()) {
            ZLogger.init(processName, getMetaDirPath());
        }
        for (String name: Build.SUPPORTED_ABIS) {
            ZLogger.v("Application", name);
        }

        // Firebase is set up from the app's resources before any Crashlytics call later in
        // onCreate.
        FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        ZLogger.v("Application", "Application oncreate called");
        // Uses the current thread's looper when it has one, otherwise the main looper; posts to
        // uiHandler run after onCreate returns.
        Looper looper = Looper.myLooper() == null ? getMainLooper() : Looper.myLooper();
        Handler uiHandler = new Handler(looper);
        // Set only after the logger and Firebase are up; statics that depend on it return null or
        // throw before this point.
        appContext = getApplicationContext();
        try {
            // The key is built under the given alias; a failure is recorded to Crashlytics and
            // rethrown, which aborts process start-up.
            masterKey = new MasterKey.Builder(appContext, "_androidx_security_master_key_")
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
        } catch (GeneralSecurityException | IOException e) {
            ZLogger.logErrorWithTrace("Application", "Error while creating master key : ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException(e);
        }

        // Everything from here to the else branch runs only in the tray process.
        if (!android.app.Application.getProcessName().contains(":zsvpn")) {
            // For every activity created: the screen is locked to portrait unless the device runs
            // Chrome OS, and the logger is reopened if it has been closed.
            registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @SuppressLint("SourceLockedOrientationActivity")
                @Override
                public void onActivityCreated(final Activity activity, Bundle bundle) {
                    if (!isChromeOs()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    if(!ZLogger.isOpen()) {
                        ZLogger.init(processName, Application.getMetaDirPath());
                    }
                }
            });
            AppPreferences appPreferences = AppPreferences.getInstance();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Crashlytics is tagged with the logged-in user's email, or a placeholder before
            // login.
            if (appPreferences.isLogged()) {
                crashlytics.setUserId(appPreferences.getUserObject().getEmail());
            } else {
                crashlytics.setUserId("Not Available");
            }
            FirebaseCrashlytics.getInstance().setCustomKey("in_tray_process", "created");
            this.configManager = DevicePreferences.getInstance();
            // Clears any AUP flag left from an earlier process, before auto-enrollment below may
            // start one.
            this.configManager.setAupInProgress(false);
            AppReplaceReceiver.migrateConfigFiles(Application.getAppContext());
            if (!hasSupportedAbi()) {
                this.configManager.setZdxEnabled(false);
                ZLogger.v("Application","No Supported ABI, setting zdx enabled to false");
            }

            Context context = getApplicationContext();
            restrictionsReceiver = new RestrictionsReceiver(context);
            // enableFips is only ever raised here, never cleared, so a value of 1 stored earlier
            // stays even when the cloud name is no longer known.
            String cloudName = configManager.getCloudName();
            // Known Landeto domains always force FIPS on
            if (cloudName != null && isKnownLandetoDomain(cloudName)) {
                configManager.setEnableFips(1);
            }
            String adHocUsername = configManager.getAdHocCloudName();
            // Runs after enableFips is settled so that isLandetoCloudUser sees it, and before the
            // auth thread starts, because initAuthLibrary reads the stored FIPS flag.
            applyUsername(adHocUsername);
            // Reset before the thread starts, because initAuthLibrary posts setLoggedOut(true)
            // when it finishes.
            setLoggedOut(false);
            authLibThread = new Thread(this::initAuthLibrary);
            authLibThread.start();

            // A logged-in state with no stored configuration is treated as invalid: clearing is
            // posted to run after onCreate, and it ends the process.
            if (appPreferences.isLogged() && ConfigStore.getInstance().getConfiguration() == null)
            {
                ZLogger.e("Application", "Invalid config file, logging out user");
                uiHandler.post(() ->
                {
                    clearSessionAndExit();
                });
            }

            AutoEnrollReceiver.registerScreenReceiver();
            AppInstallReceiver.registerAppInstall();
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccounts();
            ZLogger.i("Application", "Auto-Enrollment : " + this.configManager.getAutoEnrollment());
            ZLogger.d("Application", "accounts.length : " + accounts.length);
            // Enrollment starts only on a satisfied managed config with no one logged in. The
            // username comes from the managed config, otherwise the first device account,
            // otherwise the Android ID; each path clears the AUP flag and calls fetchAup, and with
            // none of them enrollment is dropped.
            if (isAutoEnrollConfigSatisfied() && !appPreferences.isLogged()) {
                if (this.configManager.getUserName() != null && !this.configManager.getUserName().isEmpty()) {
                    ZLogger.d("Application", "Starting auto enrollment with managed config : " + this.configManager.getUserName() + " accounts : " + Arrays.toString(accounts));
                    this.configManager.setAupInProgress(false);

                    MobileIdpAutoEnrollManager ame = new MobileIdpAutoEnrollManager();
                    ame.fetchAup();
                } else {
                    if (accounts.length > 0) {
                        String userName = accounts[0].name.split("@")[0];
                        this.configManager.setUserName(userName);
                        ZLogger.d("Application", "Starting auto enrollment with account : " + this.configManager.getUserName());
                        this.configManager.setAupInProgress(false);

                        MobileIdpAutoEnrollManager ame = new MobileIdpAutoEnrollManager();
                        ame.fetchAup();
                    } else {
                        String accountName = DeviceInfoRetriever.getInstance().getAndroidId();
                        ZLogger.d("Application", "accountName as Android_ID : " + accountName);
                        if (accountName != null) {
                            this.configManager.setUserName(accountName);
                            ZLogger.d("Application", "No account provided for the user, using android ID as username");
                            this.configManager.setAupInProgress(false);

                            MobileIdpAutoEnrollManager ame = new MobileIdpAutoEnrollManager();
                            ame.fetchAup();
                        } else
                            ZLogger.d("Application", "no managed config and no account and no deviceId, so dropping automatic enrollment");
                    }
                }
            } else {
                ZLogger.w("Application", "MDM enroll is false");
            }

            Locale currentLocale = Locale.getDefault();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", currentLocale);
            // Boot time is wall-clock time minus the time elapsed since boot; for example,
            // 1,000,000 ms now with 400,000 ms elapsed gives 600,000 ms.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            ZLogger.i("Application", "Device boot time: " + dateFormat.format(new Date(bootTime)));
            final String fingerprint = Build.FINGERPRINT;
            // A changed build fingerprint, as after a system update, is logged with both values
            // and then stored, so it is reported once per change.
            if (!Objects.equals(fingerprint, DevicePreferences.getInstance().getDeviceFingerprint())) {
                ZLogger.i("Application", "Build.FINGERPRINT is changed. Old: " + DevicePreferences.getInstance().getDeviceFingerprint() + " New: " + fingerprint);
                DevicePreferences.getInstance().saveDeviceFingerprint();
            }
        } else {
            // Tunnel process: none of the tray set-up above runs, so configManager stays null and
            // no auth thread starts; AppContext gets the context, directory, key and a fixed
            // version string.
            AppContext.init(appContext, metaDirPath, masterKey, "4.1.0.77");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ZLogger.w("Application", "onLowMemory() called!!");
        ZLogger.i("Application", "Memory Info: " + CommonUtilities.getMemoryInfo(appContext).getMemoryInfoString());
    }

    /**
     * The platform calls onTerminate only in emulated process environments, so on devices this
     * cleanup does not run here.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onTerminate() {
        super.onTerminate();
        if(restrictionsReceiver != null) {
            ZLogger.d("Application", "unregister mZccRestrictionsReceiver");
            restrictionsReceiver.unregisterRestrictions(getApplicationContext());
        }
        AppInstallReceiver.unregisterAppInstall();
    }

    @Override
    public void onTrimMemory(int level) {
        ZLogger.w("Application","ZtunnelApplication onTrimMemory called!! Level: "+level);
        super.onTrimMemory(level);

        ZLogger.i("Application","Memory Info: " + CommonUtilities.getMemoryInfo(appContext).getMemoryInfoString());
        // UI_HIDDEN and BACKGROUND are named on every release; the remaining levels are named only
        // below Android 14, and from Android 14 on anything else is logged as unlisted.
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_UI_HIDDEN!");
        }else if (level == TRIM_MEMORY_BACKGROUND) {
            ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_BACKGROUND!");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            switch(level) {
                case TRIM_MEMORY_RUNNING_LOW:
                    ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_RUNNING_LOW!");
                    break;
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    ZLogger.d("Application","onTrimMemory TRIM_MEMORY_RUNNING_CRITICAL!!");
                    break;
                case TRIM_MEMORY_RUNNING_MODERATE:
                    ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_RUNNING_MODERATE!");
                    break;
                case TRIM_MEMORY_MODERATE:
                    ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_MODERATE!");
                    break;
                case TRIM_MEMORY_COMPLETE:
                    ZLogger.d("Application","onTrimMemory TRIM_MEMORY_COMPLETE!!");
                    break;
                default:
                    ZLogger.d("Application","onTrimMemory unlisted level : " + level);
            }
        } else {
            ZLogger.d("Application","onTrimMemory unlisted level : " + level);
        }
    }

    // Loads the native auth libraries off the main thread, then flags completion on the main thread
    public void initAuthLibrary() {
        // The same system certificate list and FIPS flag (1 or 0) go to both native interfaces, so
        // both load in one FIPS mode.
        String[] trustedCerts = CommonUtilities.getSystemCertificates();
        ZLogger.d("Application", "initAuthLibrary: loading Auth Library");
        AuthLibraryInterface.authinterface(trustedCerts, configManager.isAdHocCloudFips() ? 1 : 0, getAppVersionName());
        OneIdAuthLibraryInterface.oneidauthinterface(trustedCerts, configManager.isAdHocCloudFips() ? 1 : 0, getAppVersionName());
        // A OneId listener is registered only when the stored configuration exists and has OneId
        // enabled; a failure there is logged and loading still counts as finished.
        try {
            ClientConfiguration tunnelConfiguration = ConfigStore.getInstance().getConfiguration();
            if (tunnelConfiguration != null) {
                OneIdDataObject oneIdDataObject = tunnelConfiguration.oneIdDataObject;
                if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                    OneIdManager.getInstance().registerAccessTokenListener();
                }
            }
        } catch (Exception e) {
            ZLogger.e("Application", "initAuthLibrary: Failed to register access token listener: " + e.getMessage());
        }
        (new Handler(Looper.getMainLooper())).post(() -> {
            setLoggedOut(true);
        });
        ZLogger.d("Application", "initAuthLibrary: Auth Library loaded");
    }

    /**
     * Empty implementations of every callback, so the anonymous subclass in onCreate needs to
     * override only onActivityCreated.
     */
    private static class ActivityLifecycleAdapter implements ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

}
