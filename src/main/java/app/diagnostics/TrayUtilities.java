/*
 * Builds diagnostic text about the app, device and network, and checks whether policy values held
 * in AppPreferences differ from the client configuration in ConfigStore. The change checks read
 * the current policy, compare it with what preferences hold and store the new value, so a second
 * call with an unchanged configuration reports no change. getAppInfoReport builds one large report
 * from preference and config fields, device and network details, and the private helpers for start
 * history, storage sizes, launchable apps, top output and memory quality. The rest are small
 * standalone helpers for sending a service update, dumping system properties, writing a file,
 * copying a cursor, deleting database files, VPN state and a background proxy-port call.
 */
package app.diagnostics;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.ApplicationStartInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.BypassCustomAppsContract;
import com.landeto.common.configObjects.PolicyInfoObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.UpdateServicesContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.InstalledAppInfo;
import com.landeto.tray.modelobjects.ServerResponseObject;

import callbacks.ResponseCallback;
import config.ClientConfiguration;
import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;
import errors.ExceptionUtils;
import requests.AppUploadRequest;
import store.ConfigStore;
import rx.subscriptions.CompositeSubscription;
import app.tunnel.ClientState;
import app.tunnel.NetworkTrust;
import app.tunnel.TunnelState;
import app.util.CommonUtilities;
import app.util.JsonManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds only static methods and keeps no state of its own; every value it reads or writes lives in
 * the singletons it calls, such as ConfigStore, AppPreferences and DevicePreferences.
 */
public class TrayUtilities {
    /**
     * Updates the service status.
     */
    public static void updateServices(CompositeSubscription compositeSubscription) {
        ZLogger.i("TrayUtilities", "Updating services status");
        ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
        // With no configuration or no client policy loaded, companyId falls back to 0 and the
        // request is still sent with that value.
        int companyId = clientConfig != null && clientConfig.clientPolicy != null ? clientConfig.clientPolicy.companyInfo.companyId : 0;

        // The callback only logs the outcome; neither success nor failure changes any stored
        // state.
        ResponseCallback<ServerResponseObject> responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                // No action required.
            }

            @Override
            public void onResponse(ServerResponseObject response) {
                if (response.isSuccess()) {
                    ZLogger.d("TrayUtilities", "UpdateService successful");
                } else {
                    ZLogger.d("TrayUtilities", "UpdateService unsuccessful");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ZLogger.e("TrayUtilities", "Error Occurred while updateServices : " + throwable.getLocalizedMessage());
                Log.e("TrayUtilities", "Exception: " + ExceptionUtils.getStackTrace(throwable));
            }
        };

        // With a subscription given, the request's subscription is added to it, so the caller can
        // cancel the request by unsubscribing the composite; with null, the request still runs but
        // nothing keeps a handle to cancel it.
        if (compositeSubscription != null) {
            compositeSubscription.add(new AppUploadRequest(responseCallback).send(new UpdateServicesContract(), companyId));
        } else {
            new AppUploadRequest(responseCallback).send(new UpdateServicesContract(), companyId);
        }
    }

    /**
     * Checks if the bypass custom apps list has changed.
     */
    public static boolean hasBypassCustomAppsChanged() {
        // Stored entries map a contract hashcode to its id, so change detection compares
        // hashcodes, not ids.
        BypassCustomAppsContract[] bypassCustomAppsContract = ConfigStore.getInstance().getClientConfiguration().clientPolicy.policyInfo.bypassCustomAppsContract;
        AppPreferences appPrefs = AppPreferences.getInstance();
        HashMap<Long, Long> hashCodeId2Map = appPrefs.getBypassCustomAppsMap();
        // The new map is built from the current policy and replaces the stored one only when a
        // change is found.
        final HashMap<Long, Long> newHashCodeId2Map = new HashMap<>();

        boolean hasChanged = false;
        if (bypassCustomAppsContract != null) {
            for (BypassCustomAppsContract contract : bypassCustomAppsContract) {
                Long id = (long) contract.id;
                Long hashCode = contract.hashcode;
                // This catches any hashcode not stored before; a removal is caught by the size
                // check below. Example: stored {h1, h2} and policy [h1, h3] flags h3 here, while
                // policy [h1] passes this loop but fails the size check (1 versus 2).
                if (!hashCodeId2Map.containsKey(hashCode)) {
                    hasChanged = true;
                }
                // Duplicate hashcodes in the policy collapse into one key, so policy [h1, h1]
                // against stored {h1} gives equal sizes and no change.
                newHashCodeId2Map.put(hashCode, id);
            }
        }

        // A null contract array leaves the new map empty, so any stored entries make the sizes
        // differ and count as a change.
        if (newHashCodeId2Map.size() != hashCodeId2Map.size()) {
            hasChanged = true;
        }

        // On a change the stored uid and package sets are cleared along with the new map, so
        // nothing derived from the old contract list stays in preferences.
        if (hasChanged) {
            appPrefs.setBypassCustomAppsMap(newHashCodeId2Map);
            appPrefs.setBypassCustomAppUids(new HashSet<>());
            appPrefs.setBypassCustomAppPackages(new HashSet<>());
        }
        return hasChanged;
    }

    /**
     * Updates the VPN exclude IPs.
     */
    public static boolean updateVpnExcludeIps() {
        // IPv4 and IPv6 bypass strings are parsed into sets and compared with the stored sets;
        // either family changing stores both new sets and returns true.
        PolicyInfoObject policyInfo = ConfigStore.getInstance().getClientConfiguration().clientPolicy.policyInfo;
        String appBypassForAndroid = policyInfo.appBypassesForAndroid;
        String ipv6AppBypassesForAndroid = policyInfo.ipv6AppBypassesForAndroid;
        HashSet<String> newExcludeIps = CommonUtilities.parseIpv4Subnets(appBypassForAndroid);
        HashSet<String> newIpv6ExcludeIps = CommonUtilities.parseIpv6Subnets(ipv6AppBypassesForAndroid);
        HashSet<String> oldExcludeIps = AppPreferences.getInstance().getExcludeIps();
        HashSet<String> oldIpv6ExcludeIps = AppPreferences.getInstance().getIpv6ExcludeIps();
        // A symmetric difference is empty only when the sets match, ignoring order. Example: old
        // {A} and new {A, B} give {B}, so the lists are saved and true is returned; old {A, B} and
        // new {B, A} give an empty set.
        HashSet<String> diff = CommonUtilities.symmetricDifference(newExcludeIps, oldExcludeIps);
        HashSet<String> ipv6Diff = CommonUtilities.symmetricDifference(newIpv6ExcludeIps, oldIpv6ExcludeIps);

        if (diff.isEmpty() && ipv6Diff.isEmpty()) {
            ZLogger.i("TrayUtilities", "No change in predefined exclude IP list");
            return false;
        } else {
            ZLogger.i("TrayUtilities", "Change in predefined exclude IP list, update VPN Config");
            AppPreferences.getInstance().setExcludeIps(newExcludeIps);
            AppPreferences.getInstance().setIpv6ExcludeIps(newIpv6ExcludeIps);
        }
        return true;
    }

    /**
     * Retrieves application information report.
     */
    public static String getAppInfoReport() {
        // The whole report is built inside one try, so any exception on the way logs and returns
        // an empty string, not a partial report.
        try {
            Context context = Application.getAppContext();
            DevicePreferences devicePrefs = DevicePreferences.getInstance();
            AppPreferences appPrefs = AppPreferences.getInstance();
            DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
            NetworkRetrieverUtil networkUtil = NetworkRetrieverUtil.getInstance();
            StringBuilder appInfo = new StringBuilder();

            // Policy and tunnel fields are read only while logged in; the device, network, app
            // list, size, memory and CPU sections below are added in both states.
            if (appPrefs.isLoggedIn()) {
                ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
                TunnelStatusObject tunnelStatusObject = appPrefs.getTunnelStatus();
                appInfo.append("PacUrl : ").append(clientConfig.clientPolicy.policyInfo.pacUrl).append("\n");
                appInfo.append("Proxy Enabled : ").append(clientConfig.clientPolicy.companyInfo.proxyEnabled).append("\n");
                appInfo.append("ZPA Enabled : ").append(clientConfig.clientPolicy.companyInfo.zpnEnabled).append("\n");
                appInfo.append("Proxy Enabled for user : ").append(clientConfig.clientPolicy.companyInfo.ziaEnabledForUser).append("\n");
                appInfo.append("ZPA Enabled for user: ").append(clientConfig.clientPolicy.companyInfo.zpaEnabledForUser).append("\n");
                appInfo.append("Device ZDX Enabled : ").append(devicePrefs.isZdxEnabled()).append("\n");
                // isFipsEnabled returns an int, and any nonzero value prints as "true".
                appInfo.append("FIPS enabled : ").append(AuthLibraryInterface.isFipsEnabled() != 0 ? "true" : "false").append("\n");

                if (tunnelStatusObject != null) {
                    appInfo.append("ZApp Proxy : ").append(tunnelStatusObject.smeIp).append(":").append(tunnelStatusObject.proxyPort).append("\n");
                    // The proxy and zpn states are stored as strings and parsed to ints; a
                    // non-numeric value throws NumberFormatException, which reaches the outer
                    // catch and makes the whole report empty.
                    appInfo.append("Proxy State: ").append(TunnelState.fromCode(Integer.parseInt(tunnelStatusObject.proxyState))).append("\n");
                    appInfo.append("Client Ip : ").append(tunnelStatusObject.clientIp).append("\n");
                    appInfo.append("ZPN State: ").append(TunnelState.fromCode(Integer.parseInt(tunnelStatusObject.zpnState))).append("\n");
                    // parseTunnelVersion turns the raw tunnel version into a label, for example
                    // "20:2" into "v2.0 - TLS".
                    appInfo.append("Tunnel Version : ").append(parseTunnelVersion(tunnelStatusObject.tunnelVersion)).append("\n");
                    appInfo.append("Network Type : ").append(NetworkTrust.fromCode(tunnelStatusObject.networkState).name()).append("\n");
                }

                appInfo.append(getMemoryQualityInfo());
                appInfo.append("\n");

                // The status JSON is parsed only when the feature is enabled on the device and a
                // JSON string is stored; if parsing yields null the line is left out.
                if (devicePrefs.isZdxEnabled() && appPrefs.getZdxStatusJson() != null) {
                    ZDXStatusObject zdxStatusObject = JsonManager.fromJson(appPrefs.getZdxStatusJson(), ZDXStatusObject.class);
                    if (zdxStatusObject != null) {
                        appInfo.append("ZDX state: ").append(ClientState.fromCode(zdxStatusObject.upmServiceState)).append("\n");
                    }
                }
            }

            appInfo.append("Northwind Agent version : ").append(Application.getVersionName()).append("\n");
            appInfo.append("Android version : ").append(deviceObject.getOSVersion()).append("\n");
            appInfo.append("Android SDK : ").append(Build.VERSION.SDK_INT).append("\n");
            appInfo.append("Manufacturer : ").append(deviceObject.getManufacturer()).append("\n");
            appInfo.append("Model : ").append(deviceObject.getModel()).append("\n");
            appInfo.append("HostName : ").append(deviceObject.getDeviceHostname()).append("\n");
            appInfo.append("Carrier : ").append(networkUtil.getCarrierName()).append("\n");
            appInfo.append("Fingerprint : ").append(deviceObject.getFingerprint()).append("\n");
            appInfo.append("UDID : ").append(deviceObject.getUdid()).append("\n");
            appInfo.append("Hardware Id : ").append(deviceObject.getHardwareId()).append("\n");
            appInfo.append("Build Id : ").append(deviceObject.getBuildId()).append("\n");
            appInfo.append("Locale : ").append(deviceObject.getLocale()).append("\n");
            appInfo.append("Notification Key : ").append(deviceObject.getNotificationKey()).append("\n");
            appInfo.append("Rooted device  : ").append(deviceObject.isRooted()).append("\n");
            appInfo.append("VPN Service Active : ").append(Application.isVpnServiceActive()).append("\n");
            appInfo.append("UserName : ").append(appPrefs.getUserProfile().getUserName()).append("\n");
            appInfo.append("CloudName : ").append(appPrefs.getUserProfile().getCloudName()).append("\n");
            appInfo.append("Active Network : ").append(NetworkRetrieverUtil.getActiveNetworkName()).append("\n");

            // DNS servers and domains come from the LinkProperties of the active network; with no
            // active network or no properties the line is skipped.
            Network network = NetworkRetrieverUtil.getInstance().getActiveNetwork();
            if (network != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                LinkProperties props = connectivityManager.getLinkProperties(network);
                if (props != null) {
                    appInfo.append("System DNS servers : ").append(" DNS : ").append(props.getDnsServers()).append("Domains : ");
                    if (props.getDomains() != null) {
                        appInfo.append(props.getDomains());
                    }
                    appInfo.append("\n");
                }
            }

            appInfo.append("Search domain list : ").append(networkUtil.getDomains()).append("\n");
            appInfo.append("System Proxy : ").append(DeviceInfoRetriever.getInstance().getProxySetting()).append("\n");
            appInfo.append("Network Interfaces : ").append(networkUtil.getInterfaceDump()).append("\n");
            appInfo.append("IPv6 Address : ").append(networkUtil.getIpv6Address()).append("\n");

            appInfo.append("Installed Apps : ").append("\n\n");
            // getLaunchableApps applies its own filter, so this section lists only launchable apps
            // that hold INTERNET, not every installed package.
            ArrayList<InstalledAppInfo> installedAppInfos = getLaunchableApps();
            if (!installedAppInfos.isEmpty()) {
                for (InstalledAppInfo installedAppInfo : installedAppInfos) {
                    appInfo.append(installedAppInfo.getAppName()).append(" ").append(installedAppInfo.getPackageName()).append("\n");
                }
            }

            // Start history exists only from API 35 and is capped at the 5 most recent records,
            // each formatted by describeStartInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ApplicationStartInfo> startInfos = activityManager.getHistoricalProcessStartReasons(5);
                appInfo.append("\nApplication start history:\n");
                int count = 1;
                for (ApplicationStartInfo info : startInfos) {
                    appInfo.append(count++).append(". ").append(describeStartInfo(info)).append("\n");
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // A null package name means this app's own package and pid 0 means all of its
                // processes; at most 5 exit records are returned, each printed with its own
                // toString.
                List<ApplicationExitInfo> exitInfos = activityManager.getHistoricalProcessExitReasons(null, 0, 5);
                appInfo.append("\nApplication exit history:\n");
                int count = 1;
                for (ApplicationExitInfo exitInfo : exitInfos) {
                    appInfo.append(count++).append(". ").append(exitInfo.toString()).append("\n");
                }
            }

            appInfo.append("\nDetailed app size info : ").append("\n\n");
            AppSizeInfo appSizeInfo = getAppSizeInfo();
            if (appSizeInfo != null) {
                // Each size is shown in bytes and in whole mebibytes (1048576 = 1024 × 1024) using
                // integer division, so 5,767,168 bytes prints "5 mb" and anything under 1048576
                // prints "0 mb". On APIs below 35 the last six lines print 0.
                appInfo.append("App Bytes : ").append(appSizeInfo.appBytes).append("(").append(appSizeInfo.appBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("Data Bytes : ").append(appSizeInfo.dataBytes).append("(").append(appSizeInfo.dataBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("Cache Bytes : ").append(appSizeInfo.cacheBytes).append("(").append(appSizeInfo.cacheBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("DexOpt Bytes : ").append(appSizeInfo.dexOptBytes).append("(").append(appSizeInfo.dexOptBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("RefProf Bytes : ").append(appSizeInfo.refProfBytes).append("(").append(appSizeInfo.refProfBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("CurProf Bytes : ").append(appSizeInfo.curProfBytes).append("(").append(appSizeInfo.curProfBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("Apk Bytes : ").append(appSizeInfo.apkBytes).append("(").append(appSizeInfo.apkBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("Lib Bytes : ").append(appSizeInfo.libBytes).append("(").append(appSizeInfo.libBytes / 1048576L).append(" mb)").append("\n");
                appInfo.append("Dm Bytes : ").append(appSizeInfo.dmBytes).append("(").append(appSizeInfo.dmBytes / 1048576L).append(" mb)").append("\n");
            } else {
                ZLogger.e("TrayUtilities", "could not fetch detailed app size info.");
            }

            appInfo.append("\nMemory info : ").append("\n\n");
            appInfo.append(CommonUtilities.getMemoryInfo(Application.getAppContext()).getMemoryInfoString());
            appInfo.append(getCpuUsage());
            appInfo.append(Application.getMemoryDetails());
            // Route details are added only when logged in, and they come last in the report.
            if (appPrefs.isLoggedIn()) {
                appInfo.append("\nRoutes info : ").append("\n\n");
                appInfo.append(Application.getRoutesInfo());
            }
            return appInfo.toString();
        } catch (Exception e) {
            ZLogger.e("TrayUtilities", "Error while constructing AppInfo: " + e.getMessage());
            Log.e("TrayUtilities", "Exception: " + ExceptionUtils.getStackTrace(e));
            return "";
        }
    }

    /**
     * Retrieves device properties.
     */
    public static String getDeviceProperties() {
        // Runs getprop and then env, with stderr merged into stdout, and appends each output line.
        // On an IOException the text gathered so far is still returned after logging.
        StringBuilder content = new StringBuilder();
        content.append("\nDevice Properties : ").append("\n\n");
        ProcessBuilder processBuilder;
        Process process;
        BufferedReader bufferedReader = null;
        try {
            processBuilder = new ProcessBuilder();
            // Execute the getprop command
            process = processBuilder.command("/system/bin/getprop").redirectErrorStream(true).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                content.append(line).append("\n");
            }

            // The first reader is closed before the variable is reused for the env output, so the
            // finally block only has the second reader left to close.
            bufferedReader.close();
            content.append("\nEnvironment of Device : ").append("\n\n");

            processBuilder = new ProcessBuilder();
            process = processBuilder.command("/system/bin/env").redirectErrorStream(true).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            ZLogger.e("TrayUtilities", "Error in getting or writing property values from device:" + e.getLocalizedMessage());
            Log.e("TrayUtilities", "Exception: " + ExceptionUtils.getStackTrace(e));
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ZLogger.e("TrayUtilities", "IOException in bufferedReader close e: " + e.getLocalizedMessage());
                }
            }
        }
        return content.toString();
    }

    /**
     * Writes content to a file.
     */
    public static void writeFile(String fileName, String content) {
        // No separator is inserted between the meta directory and fileName, so fileName supplies
        // any needed one; the error log drops its first character with substring(1), so
        // "/report.txt" is logged as "report.txt".
        final File myFile = new File(Application.getMetaDirPath() + fileName);
        FileWriter myFileWriter = null;
        try {
            // An existing file is deleted and recreated; failures are only logged, and the
            // FileWriter below opens in overwrite mode and is tried regardless.
            if (myFile.exists()) {
                if (!myFile.delete()) {
                    ZLogger.e("TrayUtilities", "File delete failed for: " + myFile.getName());
                }
                if (!myFile.createNewFile()) {
                    ZLogger.e("TrayUtilities", "File create failed for: " + myFile.getName());
                }
            }

            // A missing file is created by the FileWriter itself; an IOException here or in write
            // is logged and the content is lost.
            myFileWriter = new FileWriter(myFile);
            myFileWriter.write(content);
        } catch (IOException e) {
            ZLogger.e("TrayUtilities", "Error in creating or writing in " + fileName.substring(1) + " : " + e.getLocalizedMessage());
            Log.e("TrayUtilities", "Exception: " + ExceptionUtils.getStackTrace(e));
        } finally {
            if (myFileWriter != null) {
                try {
                    myFileWriter.close();
                } catch (IOException e) {
                    // Ignore close failure
                }
            }
        }
    }

    /**
     * Copies a Cursor to a MatrixCursor.
     */
    public static Cursor copyCursor(Cursor cursor) {
        // A null or already closed cursor gives null instead of an empty copy.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        // Store column names
        String[] columnNames = cursor.getColumnNames();
        // The copy keeps the same column names and order, so column indexes valid on the source
        // are valid on the result.
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        // Iterate through the cursor and copy rows
        while (cursor.moveToNext()) {
            Object[] rowData = new Object[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                // Each value is read with the getter matching its stored type, so integers become
                // Long, floats Double, text String and blobs byte arrays, keeping their types in
                // the MatrixCursor.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        rowData[i] = null;
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        rowData[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        rowData[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        rowData[i] = cursor.getString(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        rowData[i] = cursor.getBlob(i);
                        break;
                    default:
                        // Unknown types stay null
                        break;
                }
            }
            matrixCursor.addRow(rowData);
        }

        // The source cursor is closed here, so the caller must use only the returned copy
        // afterwards.
        cursor.close(); // Close the original cursor

        return matrixCursor;
    }

    /**
     * Deletes all UPM DB files used by this app.
     * This method specifically targets databases with names matching "upm_*.db".
     * Such files are expected to be located in the directory returned by
     * {@link Application#getMetaDirPath()}.
     */
    public static void deleteUpmDbFiles() {
        // Removes database files named like upm_*.db from the meta directory; a missing path,
        // missing directory or no matches just logs and returns.
        final String internalFilePath = Application.getMetaDirPath();

        if (internalFilePath == null || internalFilePath.isEmpty()) {
            ZLogger.w("TrayUtilities", "Internal file path is null or empty. Cannot proceed with DB deletion.");
            return;
        }

        File internalDirFile = new File(internalFilePath);
        if (!internalDirFile.exists() || !internalDirFile.isDirectory()) {
            ZLogger.w("TrayUtilities", "Internal directory does not exist or is not a directory: " + internalFilePath);
            return;
        }

        // Both ends must match: "upm_stats.db" is deleted, while "upm_stats.db-journal" and
        // "stats.db" are kept.
        FilenameFilter filter = (dir, fileName) -> fileName.startsWith("upm_") && fileName.endsWith(".db");

        // listFiles returns null on an I/O error, which is handled here the same as finding no
        // matches.
        File[] dbFilesToDelete = internalDirFile.listFiles(filter);

        if (dbFilesToDelete == null || dbFilesToDelete.length == 0) {
            ZLogger.d("TrayUtilities", "No DB files matching 'upm_*.db' found to delete.");
            return;
        }

        ZLogger.d("TrayUtilities", "Found " + dbFilesToDelete.length + " DB files to delete.");

        // A failed delete is logged as a warning and the loop goes on to the remaining files, so
        // one stuck file does not stop the others.
        for (File dbFile : dbFilesToDelete) {
            String filePathForLogging = dbFile.getAbsolutePath();
            ZLogger.d("TrayUtilities", "Attempting to delete DB file: " + filePathForLogging);

            if (dbFile.delete()) {
                ZLogger.d("TrayUtilities", "Successfully deleted DB file: " + filePathForLogging);
            } else {
                ZLogger.w("TrayUtilities", "Failed to delete DB file: " + filePathForLogging);
            }
        }
    }

    /**
     * Describes startup information.
     */
    private static String describeStartInfo(ApplicationStartInfo info) {
        // Formats one start record on two lines of ids and flags, plus a third line of stage
        // timestamps when any exist; reason and start type go through the name helpers below.
        StringBuilder sb = new StringBuilder();
        sb.append(" pid=").append(info.getPid())
                .append(" realUid=").append(info.getRealUid())
                .append(" packageUid=").append(info.getPackageUid())
                .append(" definingUid=").append(info.getDefiningUid())
                .append('\n');
        sb.append(" process=").append(info.getProcessName())
                .append(" startupState=").append(info.getStartupState())
                .append(" reason=").append(getRestartReasonName(info.getReason()))
                .append(" startType=").append(getStartTypeName(info.getStartType()))
                .append(" launchMode=").append(info.getLaunchMode())
                .append(" wasForceStopped=").append(info.wasForceStopped())
                .append(" intent=").append(info.getIntent() != null ? info.getIntent() : "null")
                .append('\n');
        if (!info.getStartupTimestamps().isEmpty()) {
            sb.append(" timestamps: ");
            // The timestamps map is cast to ArrayMap so entries can be walked by index with keyAt
            // and valueAt; pairs with a null key or value are skipped, and unknown stage keys
            // print as "UNKNOWN".
            ArrayMap<Integer, Long> timestamps = (ArrayMap<Integer, Long>) info.getStartupTimestamps();
            for (int i = 0; i < timestamps.size(); i++) {
                if (timestamps.valueAt(i) != null && timestamps.keyAt(i) != null) {
                    sb.append(getStartupStageName(timestamps.keyAt(i))).append("=").append(timestamps.valueAt(i)).append(" ");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String parseTunnelVersion(String tunnelVersion) {
        // Null or empty input gives "...", the same placeholder used when the major number is not
        // recognised.
        if (tunnelVersion == null || tunnelVersion.isEmpty()) {
            return "...";
        }

        // Splitting a string of only colons, such as ":", drops every trailing empty part and
        // gives an empty array, which the check below catches.
        String[] parts = tunnelVersion.split(":");
        if (parts.length < 1) {
            return "...";
        }

        String versionLabel = "...";

        try {
            // Only major numbers 10 and 20 get a label, so "30:1" becomes "... - DTLS" while
            // "10:1" becomes "v1.0 - DTLS".
            int majorVersion = Integer.parseInt(parts[0]);
            switch (majorVersion) {
                case 10:
                    versionLabel = "v1.0";
                    break;
                case 20:
                    versionLabel = "v2.0";
                    break;
                default:
                    break;
            }

            // Check for the second segment (DTLS/TLS identifier)
            if (parts.length >= 2 && !parts[1].isEmpty()) {
                // A second segment other than 1 or 2 adds nothing, so "20:5" gives "v2.0".
                int secondSegment = Integer.parseInt(parts[1]);
                if (secondSegment == 1) {
                    versionLabel += " - DTLS";
                } else if (secondSegment == 2) {
                    versionLabel += " - TLS";
                }
            }
        } catch (NumberFormatException e) {
            // A parse failure returns whatever label was set before it: "10:x" gives "v1.0", while
            // ":1" fails on the empty first part and gives "...".
            return versionLabel;
        }

        return versionLabel;
    }


    public static String extractMobileName(String domainName) {
        String domain = "";
        if (!domainName.isEmpty()) {
            // Returns the part between "mobile." and the top-level domain suffix. If the helper
            // yields "com" for "mobile.corp.com" (15 characters), the suffix is ".com" and
            // substring(7, 11) returns "corp"; 7 is the length of "mobile.".
            domain = "." + CommonUtilities.getTopLevelDomain(CommonUtilities.ensureTopLevelDomain(domainName));
            // Names that lack the "mobile." prefix or do not end with the computed suffix give an
            // empty string, as does empty input.
            if (domainName.startsWith("mobile.") && domainName.endsWith(domain)) {
                return domainName.substring(7, domainName.length() - domain.length());
            }
        }
        return "";
    }

    public static String getCpuUsage() {
        // Captures one snapshot of top, headed by this process's pid so its row can be found in
        // the listing.
        StringBuilder content = new StringBuilder();

        String command;
        BufferedReader bufferedReader = null;
        InputStream in = null;

        try {
            command = "top -n 1";
            content.append("\nOutput of \"").append(command).append("\" :\n");
            content.append("ZApp PID : ").append(android.os.Process.myPid()).append("\n");
            // The "-b" form is tried first; if it produces no output at all, the plain command is
            // run instead.
            String newCommand = command + " -b";
            Process proc = Runtime.getRuntime().exec(newCommand, null, null);
            in = proc.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line;
            line = bufferedReader.readLine();
            // The first reader and stream are closed before the second command replaces them, so
            // the finally block only has the latest pair to close.
            if (line == null) {
                bufferedReader.close();
                if (in != null) {
                    in.close();
                }
                proc = Runtime.getRuntime().exec(command, null, null);
                in = proc.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                line = bufferedReader.readLine();
            }
            // Empty lines are dropped; on any exception the method logs and returns whatever
            // output was collected before it.
            while (line != null) {
                if (!line.isEmpty()) {
                    content.append(line);
                    content.append("\n");
                }
                line = bufferedReader.readLine();
            }
        } catch (Exception e) {
            ZLogger.e("TrayUtilities", "Exception in getCpuUsage: " + e.getLocalizedMessage());
            Log.e("TrayUtilities", "Exception: " + ExceptionUtils.getStackTrace(e));
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                // Ignore
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        return content.toString();
    }

    /**
     * Holds the detailed app size information.
     */
    private static class AppSizeInfo {
        /**
         * Byte counts for this package; the six breakdown fields stay 0 unless filled from API 35
         * on.
         */
        long appBytes;
        long dataBytes;
        long cacheBytes;
        long dexOptBytes;
        long refProfBytes;
        long curProfBytes;
        long apkBytes;
        long libBytes;
        long dmBytes;
    }

    private static AppSizeInfo getAppSizeInfo() {
        // Gives null when the context or StorageStatsManager is missing or the query throws, and
        // the report then logs that sizes could not be fetched.
        Context context = Application.getAppContext();
        if (context == null) {
            ZLogger.e("TrayUtilities", "getDetailedAppSizeInformation: ApplicationContext is null");
            return null;
        }

        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (storageStatsManager == null) {
            ZLogger.e("TrayUtilities", "getDetailedAppSizeInformation: storageStatsManager is null");
            return null;
        }

        UserHandle userHandle = android.os.Process.myUserHandle();
        AppSizeInfo appSizeInfo = new AppSizeInfo();
        try {
            // Stats are queried for this app's own package, on the storage volume it is installed
            // on, for the current user.
            StorageStats storageStats = storageStatsManager.queryStatsForPackage(context.getApplicationInfo().storageUuid, context.getPackageName(), userHandle);
            appSizeInfo.appBytes = storageStats.getAppBytes();
            appSizeInfo.dataBytes = storageStats.getDataBytes();
            appSizeInfo.cacheBytes = storageStats.getCacheBytes();
            // The by-type breakdown exists only from API 35, and the fields keep their default 0
            // below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                appSizeInfo.dexOptBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_FILE_TYPE_DEXOPT_ARTIFACT);
                appSizeInfo.refProfBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_FILE_TYPE_REFERENCE_PROFILE);
                appSizeInfo.curProfBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_FILE_TYPE_CURRENT_PROFILE);
                appSizeInfo.apkBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_FILE_TYPE_APK);
                appSizeInfo.libBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_LIB);
                appSizeInfo.dmBytes = storageStats.getAppBytesByDataType(StorageStats.APP_DATA_TYPE_FILE_TYPE_DM);
            }
        } catch (Exception e) {
            ZLogger.e("TrayUtilities", "getDetailedAppSizeInformation : " + e.getLocalizedMessage());
            return null;
        }
        return appSizeInfo;
    }

    public static ArrayList<InstalledAppInfo> getLaunchableApps() {
        ArrayList<InstalledAppInfo> result = new ArrayList<>();
        List<PackageInfo> packages;
        // Scans every installed package the PackageManager returns and keeps only those that pass
        // the checks below.
        PackageManager packageManager = Application.getAppContext().getPackageManager();

        // From API 33 the flags must be wrapped in PackageInfoFlags; older versions take the plain
        // int overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packages = packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
        } else {
            packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        }

        for (PackageInfo packageInfo : packages) {
            // Packages without applicationInfo are skipped because the checks below read its flags
            // and uid.
            if (packageInfo.applicationInfo == null) {
                continue;
            }

            // An app is listed only if it has at least one flag bit set, has a launch intent,
            // holds INTERNET, and its uid is not the system uid.
            if (packageInfo.applicationInfo.flags != 0) {
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null
                        && packageManager.checkPermission(Manifest.permission.INTERNET, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        && packageInfo.applicationInfo.uid != android.os.Process.SYSTEM_UID) {
                    // Label and icon are loaded for each kept app so callers can show it without
                    // querying the PackageManager again.
                    result.add(new InstalledAppInfo(packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.packageName, packageInfo.applicationInfo.loadIcon(packageManager)));
                }
            }
        }
        ZLogger.v("TrayUtilities", "Count of all apps with launcher intent and without system uid: " + result.size());
        return result;
    }

    private static String getStartupStageName(int stage) {
        // Unknown stage keys map to "UNKNOWN", while the reason and start-type helpers below map
        // unknown values to an empty string.
        switch (stage) {
            case ApplicationStartInfo.START_TIMESTAMP_FIRST_FRAME:
                return "FIRST FRAME";
            case ApplicationStartInfo.START_TIMESTAMP_FULLY_DRAWN:
                return "FULLY DRAWN";
            case ApplicationStartInfo.START_TIMESTAMP_FORK:
                return "FORK";
            case ApplicationStartInfo.START_TIMESTAMP_BIND_APPLICATION:
                return "BIND APPLICATION";
            case ApplicationStartInfo.START_TIMESTAMP_APPLICATION_ONCREATE:
                return "APPLICATION ONCREATE";
            case ApplicationStartInfo.START_TIMESTAMP_LAUNCH:
                return "LAUNCH";
            case ApplicationStartInfo.START_TIMESTAMP_INITIAL_RENDERTHREAD_FRAME:
                return "INITIAL RENDER THREAD FRAME";
            case ApplicationStartInfo.START_TIMESTAMP_SURFACEFLINGER_COMPOSITION_COMPLETE:
                return "SURFACEFLINGER COMPOSITION COMPLETE";
            default:
                return "UNKNOWN";
        }
    }

    private static String getRestartReasonName(int reason) {
        // Only the listed reasons get names; any other value prints as an empty string after
        // "reason=".
        switch (reason) {
            case ApplicationStartInfo.START_REASON_ALARM:
                return "ALARM";
            case ApplicationStartInfo.START_REASON_BACKUP:
                return "BACKUP";
            case ApplicationStartInfo.START_REASON_BOOT_COMPLETE:
                return "BOOT COMPLETE";
            case ApplicationStartInfo.START_REASON_BROADCAST:
                return "BROADCAST";
            case ApplicationStartInfo.START_REASON_CONTENT_PROVIDER:
                return "CONTENT PROVIDER";
            case ApplicationStartInfo.START_REASON_JOB:
                return "JOB";
            case ApplicationStartInfo.START_REASON_LAUNCHER:
                return "LAUNCHER";
            case ApplicationStartInfo.START_REASON_LAUNCHER_RECENTS:
                return "LAUNCHER RECENTS";
            case ApplicationStartInfo.START_REASON_OTHER:
                return "OTHER";
            case ApplicationStartInfo.START_REASON_PUSH:
                return "PUSH";
            case ApplicationStartInfo.START_REASON_SERVICE:
                return "SERVICE";
            case ApplicationStartInfo.START_REASON_START_ACTIVITY:
                return "START ACTIVITY";
            default:
                return "";
        }
    }

    private static String getStartTypeName(int startType) {
        // Only these four start types get names; any other value prints as an empty string.
        switch (startType) {
            case ApplicationStartInfo.START_TYPE_COLD:
                return "COLD";
            case ApplicationStartInfo.START_TYPE_UNSET:
                return "UNSET";
            case ApplicationStartInfo.START_TYPE_WARM:
                return "WARM";
            case ApplicationStartInfo.START_TYPE_HOT:
                return "HOT";
            default:
                return "";
        }
    }

    public static boolean hasBypassAndroidAppsChanged() {
        // The stored list is read first and the new policy value is saved before comparing, so a
        // change is reported once and the next call compares against the new value; with no
        // configuration, null is saved.
        String oldBypassApps = AppPreferences.getInstance().getBypassAndroidApps();
        ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
        List<String> oldBypassList = new ArrayList<>();
        if (!TextUtils.isEmpty(oldBypassApps)) {
            oldBypassList = Arrays.asList(oldBypassApps.split(","));
        }
        String newBypassApps = clientConfig != null && clientConfig.clientPolicy != null && clientConfig.clientPolicy.policyInfo != null
                ? clientConfig.clientPolicy.policyInfo.bypassAndroidApps : null;
        AppPreferences.getInstance().setBypassAndroidApps(newBypassApps);

        List<String> newBypassList = new ArrayList<>();
        if (!TextUtils.isEmpty(newBypassApps)) {
            newBypassList = Arrays.asList(newBypassApps.split(","));
        }
        ZLogger.i("TrayUtilities", "oldBypassList size:" + oldBypassList.size() + "newBypassList size:" + newBypassList.size());
        // Order is ignored: "a,b" against "b,a" gives false, while "a,b" against "a,c" gives true.
        // Entries are not trimmed, so "a, b" holds " b", and duplicates count toward size only, so
        // "a,a,b" against "a,b,b" gives false.
        if (oldBypassList.size() != newBypassList.size()) {
            return true;
        }
        for (String entry : oldBypassList) {
            if (!newBypassList.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVpnGatewaysChanged() {
        // As with the bypass app list, the new gateway value is saved before comparing, so only
        // the first call after a policy change returns true.
        String oldgateways = AppPreferences.getInstance().getVpnGateways();
        ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
        String newgateways = clientConfig != null && clientConfig.clientPolicy != null && clientConfig.clientPolicy.policyInfo != null
                ? clientConfig.clientPolicy.policyInfo.vpnGateways
                : null;
        AppPreferences.getInstance().setVpnGateways(newgateways);

        // The gateway lists are compared by size and membership, exactly as the bypass app lists are.
        List<String> oldGatewayList = new ArrayList<>();
        if (!TextUtils.isEmpty(oldgateways)) {
            oldGatewayList = Arrays.asList(oldgateways.split(","));
        }
        List<String> newGatewayList = new ArrayList<>();
        if (!TextUtils.isEmpty(newgateways)) {
            newGatewayList = Arrays.asList(newgateways.split(","));
        }
        ZLogger.i("TrayUtilities", "oldBypassList size:" + oldGatewayList.size() + "newBypassList size:" + newGatewayList.size());
        if (oldGatewayList.size() != newGatewayList.size()) {
            return true;
        }
        for (String entry : oldGatewayList) {
            if (!newGatewayList.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if VPN has been prepared, false otherwise.
     */
    public static boolean isVpnPrepared(final Context ctx) {
        // VpnService.prepare returns null once this app already holds VPN consent, and an Intent
        // asking the user for consent otherwise, so null means ready.
        Intent vpnPrepareIntent = VpnService.prepare(ctx);
        if (vpnPrepareIntent != null) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if VPN process is running, false otherwise
     */
    public static boolean isVpnProcessRunning() {
        // A missing ActivityManager or process list counts as not running.
        ActivityManager manager = (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Looks for a process named after this package with the ":zsvpn" suffix, the naming
            // Android gives a component run in its own private process.
            if ((Application.getAppContext().getPackageName() + ":zsvpn").equals(process.processName))
                return true;
        }
        return false;
    }

    /**
     * Returns true if UPM (ZDX) is enabled for the user and not turned off on the device.
     */
    public static boolean isUpmRequired() {
        DevicePreferences devicePrefs = DevicePreferences.getInstance();
        ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
        // Any missing configuration level gives false, and the device turn-off flag is checked
        // only when the user setting is enabled.
        return clientConfig != null && clientConfig.clientPolicy != null &&
                clientConfig.clientPolicy.companyInfo != null && clientConfig.clientPolicy.companyInfo.upmEnabledForUser
                && !devicePrefs.isZdxTurnedOff();
    }

    /**
     * Checks if the tunnel is needed: ZIA or ZPA enabled and not turned off by the user, or an
     * always-on VPN.
     */
    public static boolean needsUpmRestart() {
        DevicePreferences devicePrefs = DevicePreferences.getInstance();
        // Any one of the three conditions is enough: a feature enabled and not turned off by the
        // user, or an always-on VPN.
        return (devicePrefs.isZiaEnabled() && !devicePrefs.isWebsecurityTurnedOff())
                || (devicePrefs.isZpnEnabled() && !devicePrefs.isPrivateAccessTurnedOff())
                || devicePrefs.isAlwaysOnVpn();
    }

    /**
     * Retrieves memory quality information from the device.
     */
    public static StringBuilder getMemoryQualityInfo() {
        // With support and a normal device on API 30 or later, the result reads
        // "MemoryQualityInformation : Low-Mem-Supported; Good-RAM"; with no ActivityManager it
        // reads "MemoryQualityInformation : ; ActivityManager is Null".
        ActivityManager manager = (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        StringBuilder sb = new StringBuilder("MemoryQualityInformation : ");
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ActivityManager.isLowMemoryKillReportSupported()) {
                    sb.append("Low-Mem-Supported");
                } else {
                    sb.append("Low-mem-Not-Supported");
                }
            } else {
                sb.append("low-mem-platform-not-Supported");
            }
        }
        sb.append("; ").append(
                manager != null ? manager.isLowRamDevice() ? "Low-RAM" : "Good-RAM" : "ActivityManager is Null"
        );
        return sb;
    }

    public static void setProxyPortAsync(final int proxyPort) {
        // Ports of zero or below are ignored; each valid call starts its own thread, so calls made
        // close together can finish in any order.
        if (proxyPort <= 0) {
            return;
        }

        new Thread(() -> {
            try {
                // The call runs off the caller's thread, so failures are only logged and never
                // reach the caller.
                AuthLibraryInterface.setProxyPort(proxyPort);
            } catch (Exception e) {
                ZLogger.e("TrayUtilities", "failed to call setProxyPort: e: " + e.getLocalizedMessage());
            }
        }).start();
    }

    // The names MainActivity's policy update asks these by, in KeepAliveReceiver's order.

    public static boolean isAppBypassListChanged() {
        // Delegates directly, so it has the same side effect of saving the new list; calling this
        // and hasBypassAndroidAppsChanged one after the other makes the second return false.
        return hasBypassAndroidAppsChanged();
    }

    /**
     * Delegates directly, so the new gateways are saved here as well, and a later
     * hasVpnGatewaysChanged call sees no change.
     */
    public static boolean isVpnBypassRouteChanged() {
        return hasVpnGatewaysChanged();
    }
}
