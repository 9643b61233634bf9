/*
 * Keeps device-wide settings in one encrypted preferences file and runs the logout and
 * deregistration path that clears them. Each setting is stored under a key made by
 * StringEncryption.hmacSha256 from a fixed name. Boolean flags are read and written through the
 * inherited prefs and editor, while strings, ints and longs go through getString, getInt, getLong
 * and putValue. Many later methods are second names for earlier ones and read or write the same
 * key. Logout either broadcasts to the service, when the UI is visible and bound, or stops packet
 * capture, sends a deregister request and, once it completes, tears down services, clears the
 * session and may start auto-enrollment again.
 */
package com.landeto.tray.managers;

import store.ConfigStore;

import config.ClientConfiguration;
import preferences.SecurePreferences;
import requests.AppUploadRequest;
import auth.manager.MobileIdpAutoEnrollManager;
import com.landeto.database.DatabaseHandler;
import app.codes.TrafficScope;
import app.util.StringEncryption;
import deviceinfo.DeviceInfoRetriever;
import callbacks.ResponseCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import java.util.Locale;

/**
 * Device-level settings kept in SecurePreferences under the "LandetoAppDevicePreferences" file and
 * reached through one shared instance. Boolean flags go straight through prefs and editor.
 * Strings, ints and longs go through getString, getInt, getLong and putValue.
 */
public class DevicePreferences extends SecurePreferences {

    /**
     * Each key is computed once, when the class loads, by passing a fixed name through
     * StringEncryption.hmacSha256. Changing a name literal changes which entry is read, so values
     * saved under the old key are no longer found.
     */
    private static final String udid = StringEncryption.hmacSha256("device_udid");
    private static final String websecurityTurnedOff = StringEncryption.hmacSha256("device_websecurity_turned_off");
    private static final String proxyTurnedOffTimestamp = StringEncryption.hmacSha256("proxy_turned_off_utc_timestamp");
    private static final String privateAccessTurnedOff = StringEncryption.hmacSha256("device_private_access_turned_off");
    private static final String zpnEnabled = StringEncryption.hmacSha256("device_zpn_enabled");
    private static final String selectiveZpnSupported = StringEncryption.hmacSha256("selective_zpn_supported");
    private static final String managedConfigUserDomain = StringEncryption.hmacSha256("managed_config_user_domain");
    private static final String managedConfigCloudName = StringEncryption.hmacSha256("managed_config_cloud_name");
    private static final String managedConfigDeviceToken = StringEncryption.hmacSha256("managed_config_device_token");
    private static final String managedConfigUserName = StringEncryption.hmacSha256("managed_config_user_name");
    private static final String managedConfigEnableFips = StringEncryption.hmacSha256("managed_config_enable_fips");
    private static final String managedConfigOwnership = StringEncryption.hmacSha256("managed_config_ownership");
    private static final String managedConfigAutoEnrollment = StringEncryption.hmacSha256("managed_config_auto_enrollment");
    private static final String managedConfigAllowRunningOnEmulator = StringEncryption.hmacSha256("managed_config_allow_running_on_emulator");
    private static final String managedConfigAllowRunningOnRootedDevice = StringEncryption.hmacSha256("managed_config_allow_running_on_rooted_device");
    private static final String managedConfigExternalDeviceId = StringEncryption.hmacSha256("managed_config_external_device_id");

    /**
     * Ad hoc cloud values: the string getters default to "" and the flags default to false, so an
     * unset value reads as empty rather than null.
     */
    private static final String adHocCloudName = StringEncryption.hmacSha256("adHocCloudName");
    private static final String adHocCloudFips = StringEncryption.hmacSha256("adHocCloudFips");
    private static final String adHocCloudReboot = StringEncryption.hmacSha256("adHocCloudReboot");
    private static final String adHocCloudUserName = StringEncryption.hmacSha256("adHocCloudUserName");

    /**
     * Log fetch state: the last fetch time, an error code, whether the fetch was called, and the
     * fetch URL.
     */
    private static final String logFetchTimestamp = StringEncryption.hmacSha256("logFetchTimestamp");
    private static final String logFetchError = StringEncryption.hmacSha256("logFetchError");
    private static final String logFetchCalled = StringEncryption.hmacSha256("logFetchCalled");
    private static final String logFetchUrl = StringEncryption.hmacSha256("logFetchUrl");

    private static final String packetCapture = StringEncryption.hmacSha256("packetCapture");
    private static final String pkceCodeVerifier = StringEncryption.hmacSha256("pkceCodeVerifier");
    private static final String pkceCodeChallenge = StringEncryption.hmacSha256("pkceCodeChallenge");
    private static final String browserAuthEnabled = StringEncryption.hmacSha256("browser_auth_enabled");
    private static final String browserAuthInProgress = StringEncryption.hmacSha256("browser_auth_in_progress");
    private static final String aupInProgress = StringEncryption.hmacSha256("get_aup_in_progress");
    private static final String zdxEnabled = StringEncryption.hmacSha256("device_zdx_enabled");
    private static final String zdxTurnedOff = StringEncryption.hmacSha256("device_zdx_turned_off");
    private static final String gpuInfo = StringEncryption.hmacSha256("device_gpu_info");
    private static final String userAgent = StringEncryption.hmacSha256("device_user_agent");
    private static final String rootCertUpdatePolicy = StringEncryption.hmacSha256("root_cert_update_policy");
    private static final String notificationDialogPrompted = StringEncryption.hmacSha256("notification_dialog_prompted");
    private static final String deviceInIdleMode = StringEncryption.hmacSha256("device_in_idle_mode");
    private static final String alwaysOnVpn = StringEncryption.hmacSha256("always_on_vpn");
    private static final String appInfo = StringEncryption.hmacSha256("Landeto-Android-AppInfo");
    private static final String verboseLogEnabledForExportingZccLogsCount = StringEncryption.hmacSha256("verbose_log_enabled_for_exporting_zcc_logs_count");
    private static final String ziaEnabled = StringEncryption.hmacSha256("device_zia_enabled");
    private static final String postureEntitlementEnabled = StringEncryption.hmacSha256("device_posture_entitlement_enabled");
    private static final String appVersion = StringEncryption.hmacSha256("app_version");
    private static final String upmAppVersion = StringEncryption.hmacSha256("upm_app_version");
    private static final String deviceFingerprint = StringEncryption.hmacSha256("device_fingerprint");
    private static final String rootStatus = StringEncryption.hmacSha256("root_status");
    private static final String keepAliveFailed = StringEncryption.hmacSha256("keep_alive_failed");
    private static final String keepAliveErrorMessage = StringEncryption.hmacSha256("keep_alive_error_message");
    private static final String policyApplied = StringEncryption.hmacSha256("policy_applied");
    /**
     * volatile, so a thread that sees a non-null instance from the unlocked check in getInstance
     * also sees a fully constructed object.
     */
    private static volatile DevicePreferences instance;

    /**
     * Private, so other classes reach it only through getInstance. Application's context and
     * master key must already be available when the first getInstance call runs.
     */
    private DevicePreferences() {
        super("LandetoAppDevicePreferences", Application.getAppContext(), Application.getMasterKey());
    }

    /**
     * Double-checked lazy creation under the class lock. An instance whose inherited prefs field
     * is null is also replaced, so a failed setup is retried on the next call rather than kept for
     * good.
     */
    public static DevicePreferences getInstance() {
        if (instance == null || instance.prefs == null) {
            synchronized (DevicePreferences.class) {
                // Checked again inside the lock because another thread may have built the instance
                // between the outer check and taking the lock; without it two instances could be
                // created.
                if (instance == null || instance.prefs == null)
                    instance = new DevicePreferences();
            }

        }
        return instance;
    }

    /**
     * The device identifier the ZDX configuration carries: the udid.
     */
    public String getDeviceIdentifier() {
        return getUdid();
    }

    public String getUdid() {
        // Returns null, not "", when no udid was ever stored. getDeviceIdentifier passes that null
        // through unchanged.
        return getString(udid, null);
    }

    public void setUdid(String udid) {
        putValue(DevicePreferences.udid, udid, false);
    }

    public boolean isWebsecurityTurnedOff() {
        // Boolean flags read prefs directly with a default of false, so a flag that was never
        // written reads as off.
        return prefs.getBoolean(websecurityTurnedOff, false);
    }

    public void setWebsecurityTurnedOff(boolean websecurityTurnedOff) {
        // Logs the new value under the "DeviceManager" tag before writing it, so every call made
        // through setZiaDisabledByUser also shows up in the log.
        ZLogger.d("DeviceManager", "setting deviceWebsecurityTurnedOff as : " + websecurityTurnedOff);
        editor.putBoolean(DevicePreferences.websecurityTurnedOff, websecurityTurnedOff);
        editor.apply();
    }

    public long getProxyTurnedOffTimestamp() {
        // 0 means no timestamp has been recorded; resetPreferences writes 0 back explicitly.
        return getLong(proxyTurnedOffTimestamp, 0);
    }

    public void setProxyTurnedOffTimestamp(long proxyTurnedOffTimestamp) {
        putValue(DevicePreferences.proxyTurnedOffTimestamp, proxyTurnedOffTimestamp, false);
    }

    public boolean isPrivateAccessTurnedOff() {
        return prefs.getBoolean(privateAccessTurnedOff, false);
    }

    public void setPrivateAccessTurnedOff(boolean devicePrivateaccessTurnedOff) {
        ZLogger.d("DeviceManager", "setting devicePrivateaccessTurnedOff as : " + devicePrivateaccessTurnedOff);
        editor.putBoolean(DevicePreferences.privateAccessTurnedOff, devicePrivateaccessTurnedOff);
        editor.apply();
    }

    public boolean isZpnEnabled() {
        return prefs.getBoolean(zpnEnabled, false);
    }

    public void setZpnEnabled(boolean zpnEnabled) {
        editor.putBoolean(DevicePreferences.zpnEnabled, zpnEnabled);
        editor.apply();
    }

    public boolean isSelectiveZpnSupported() {
        return prefs.getBoolean(selectiveZpnSupported, false);
    }

    public void setSelectiveZpnSupported(boolean selectiveZpnSupported) {
        editor.putBoolean(DevicePreferences.selectiveZpnSupported, selectiveZpnSupported);
        editor.apply();
    }

    public String getUserDomain() {
        return getString(managedConfigUserDomain, null);
    }

    public void setUserDomain(String userDomain) {
        putValue(DevicePreferences.managedConfigUserDomain, userDomain, false);
    }

    public String getCloudName() {
        String cloudName = getString(managedConfigCloudName, null);
        // Lowercased again on read with Locale.ROOT, so the result does not depend on the device
        // language. A stored "Cloud.NET" comes back as "cloud.net", and null stays null.
        return (cloudName != null) ? cloudName.toLowerCase(Locale.ROOT) : cloudName;
    }

    public void setCloudName(String cloudName) {
        // Stored already lowercased, so a later lookup compares the same form. Passing null stores
        // null.
        String lowerCasedCloudName = (cloudName != null) ? cloudName.toLowerCase(Locale.ROOT) : cloudName;
        putValue(DevicePreferences.managedConfigCloudName, lowerCasedCloudName, false);
    }

    public String getDeviceToken() {
        return getString(managedConfigDeviceToken, null);
    }

    public void setDeviceToken(String deviceToken) {
        putValue(DevicePreferences.managedConfigDeviceToken, deviceToken, false);
    }

    public String getUserName() {
        return getString(managedConfigUserName, null);
    }

    public void setUserName(String userName) {
        putValue(DevicePreferences.managedConfigUserName, userName, false);

    }

    public int getEnableFips() {
        // Defaults to 1 when unset, unlike the other int settings here, which default to 0.
        return getInt(managedConfigEnableFips, 1);
    }

    public void setEnableFips(int enabled) {
        putValue(DevicePreferences.managedConfigEnableFips, enabled, false);
    }

    public String getOwnership() {
        // Defaults to "" where the other managed-config strings default to null, so callers get an
        // empty string when no ownership was set.
        return getString(managedConfigOwnership, "");
    }

    public void setOwnership(String ownership) {
        putValue(DevicePreferences.managedConfigOwnership, ownership, false);
    }

    public long getLogFetchTimestamp() {
        return getLong(logFetchTimestamp, 0);
    }

    public void setLogFetchTimestamp(long logFetchTimestamp) {
        putValue(DevicePreferences.logFetchTimestamp, logFetchTimestamp, false);
    }

    public int getLogFetchError() {
        return getInt(logFetchError, 0);
    }

    public void setLogFetchError(int logFetchError) {
        putValue(DevicePreferences.logFetchError, logFetchError, false);
    }

    public int getAutoEnrollment() {
        return getInt(managedConfigAutoEnrollment, 0);
    }

    public void setAutoEnrollment(int autoEnrollment) {
        // Passes true as the third putValue argument. So do setAdHocCloudUserName, setAppInfo, the
        // verbose log count setter, setAppVersion, setUpmAppVersion and saveDeviceFingerprint.
        // Every other putValue call here passes false.
        putValue(DevicePreferences.managedConfigAutoEnrollment, autoEnrollment, true);
    }

    public boolean isAllowRunningOnEmulator() {
        return prefs.getBoolean(managedConfigAllowRunningOnEmulator, false);
    }

    public void setAllowRunningOnEmulator(boolean allowRunningOnEmulator) {
        editor.putBoolean(managedConfigAllowRunningOnEmulator, allowRunningOnEmulator);
        editor.apply();
    }

    public boolean isAllowRunningOnRootedDevice() {
        return prefs.getBoolean(managedConfigAllowRunningOnRootedDevice, false);
    }

    public void setAllowRunningOnRootedDevice(boolean allowRunningOnRootedDevice) {
        editor.putBoolean(managedConfigAllowRunningOnRootedDevice, allowRunningOnRootedDevice);
        editor.apply();
    }

    public String getLogFetchUrl() {
        return getString(logFetchUrl, "");
    }

    public void setLogFetchUrl(String url) {
        putValue(DevicePreferences.logFetchUrl, url, false);
    }

    public String getAdHocCloudName() {
        return getString(adHocCloudName, "");
    }

    public void setAdHocCloudName(String cloudName) {
        putValue(DevicePreferences.adHocCloudName, cloudName, false);
    }

    public boolean isAdHocCloudFips() {
        return prefs.getBoolean(adHocCloudFips, false);
    }

    public void setAdHocCloudFips(boolean adHocCloudFips) {
        editor.putBoolean(DevicePreferences.adHocCloudFips, adHocCloudFips);
        editor.apply();
    }

    public boolean isAdHocCloudReboot() {
        return prefs.getBoolean(adHocCloudReboot, false);
    }

    public void setAdHocCloudReboot(boolean adHocCloudreboot) {
        editor.putBoolean(DevicePreferences.adHocCloudReboot, adHocCloudreboot);
        // Uses commit rather than apply, as setRootStatus also does; all the other flag setters in
        // this class use apply.
        editor.commit();
    }

    public String getAdHocCloudUserName() {
        return getString(adHocCloudUserName, "");
    }

    public void setAdHocCloudUserName(String adHocCloudUserName) {
        putValue(DevicePreferences.adHocCloudUserName, adHocCloudUserName, true);
    }

    public String getExternalDeviceId() {
        return getString(managedConfigExternalDeviceId, null);
    }

    public void setExternalDeviceId(String externalDeviceId) {
        putValue(DevicePreferences.managedConfigExternalDeviceId, externalDeviceId, false);
    }

    public boolean isPacketCapture() {
        return prefs.getBoolean(packetCapture, false);
    }

    public void setPacketCapture(boolean status) {
        editor.putBoolean(DevicePreferences.packetCapture, status);
        editor.apply();
    }

    public String getPkceCodeVerifier() {
        return getString(pkceCodeVerifier, "");
    }

    public void setPkceCodeVerifier(String pkceCodeVerifier) {
        putValue(DevicePreferences.pkceCodeVerifier, pkceCodeVerifier, false);
    }

    public String getPkceCodeChallenge() {
        return getString(pkceCodeChallenge, "");
    }

    public void setPkceCodeChallenge(String pkceCodeChallenge) {
        putValue(DevicePreferences.pkceCodeChallenge, pkceCodeChallenge, false);
    }

    public boolean isBrowserAuthEnabled() {
        return prefs.getBoolean(browserAuthEnabled, false);
    }

    public void setBrowserAuthEnabled(boolean browserAuthEnabled) {
        editor.putBoolean(DevicePreferences.browserAuthEnabled, browserAuthEnabled);
        editor.apply();
    }

    public boolean isBrowserAuthInProgress() {
        return prefs.getBoolean(browserAuthInProgress, false);
    }

    public void setBrowserAuthInProgress(boolean browserAuthInProgress) {
        editor.putBoolean(DevicePreferences.browserAuthInProgress, browserAuthInProgress);
        editor.apply();
    }

    public boolean isAupInProgress() {
        return prefs.getBoolean(aupInProgress, false);
    }

    public void setAupInProgress(boolean AupInProgress) {
        editor.putBoolean(DevicePreferences.aupInProgress, AupInProgress);
        editor.apply();
    }

    public boolean isZdxEnabled() {
        return prefs.getBoolean(zdxEnabled, false);
    }

    public void setZdxEnabled(boolean zdxEnabled) {
        editor.putBoolean(DevicePreferences.zdxEnabled, zdxEnabled);
        editor.apply();
    }

    public boolean isZdxTurnedOff() {
        return prefs.getBoolean(zdxTurnedOff, false);
    }

    public void setZdxTurnedOff(boolean zdxTurnedOff) {
        editor.putBoolean(DevicePreferences.zdxTurnedOff, zdxTurnedOff);
        editor.apply();
    }

    public boolean isLogFetchCalled() {
        return prefs.getBoolean(logFetchCalled, false);
    }

    public void setLogFetchCalled(boolean logFetchCalled) {
        editor.putBoolean(DevicePreferences.logFetchCalled, logFetchCalled);
        editor.apply();
    }

    public String getGpuInfo() {
        return getString(gpuInfo, "");
    }

    public void setGpuInfo(String gpuInfo) {
        putValue(DevicePreferences.gpuInfo, gpuInfo, false);
    }

    public boolean isNotificationDialogPrompted() {
        return prefs.getBoolean(notificationDialogPrompted, false);
    }

    public void setNotificationDialogPrompted(boolean notificationDialogPrompted) {
        editor.putBoolean(DevicePreferences.notificationDialogPrompted, notificationDialogPrompted);
        editor.apply();
    }

    public boolean isRootCertUpdatePolicy() {
        return prefs.getBoolean(rootCertUpdatePolicy, false);
    }

    public void setRootCertUpdatePolicy(boolean rootCertUpdatePolicy) {
        editor.putBoolean(DevicePreferences.rootCertUpdatePolicy, rootCertUpdatePolicy);
        editor.apply();
    }

    public boolean isAlwaysOnVpn() {
        return prefs.getBoolean(alwaysOnVpn, false);
    }

    public void setAlwaysOnVpn(boolean alwaysOnVpn) {
        editor.putBoolean(DevicePreferences.alwaysOnVpn, alwaysOnVpn);
        editor.apply();
    }

    public String getAppInfo() {
        String appInfo = getString(DevicePreferences.appInfo, null);
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        putValue(DevicePreferences.appInfo, appInfo, true);
    }

    /**
     * The two paths end in different places. When the UI is visible and the service is bound, the
     * work is handed to whatever receives the broadcast. Otherwise it runs here: packet capture is
     * stopped and a deregister request is sent.
     */
    public void logoutUser(Context context, boolean enrollAfter) {
        // Both conditions must hold for the broadcast. If either the app is not visible or the
        // service is not bound, logout runs in the background path below.
        if (Application.isAppVisible() && Application.isServiceBound()) {
            ZLogger.i("DeviceManager", "logout user");
            Intent serviceIntent = new Intent("landeto_service_intent");
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.putExtra("result", 6);
            serviceIntent.putExtra("showDialogue", 0);
            context.sendBroadcast(serviceIntent);
        } else {
            ZLogger.d("DeviceManager", "logging Out ZCC in background");
            // Works on the shared instance from getInstance rather than on this object.
            stopCaptureAndDeregister(DevicePreferences.getInstance(), context, enrollAfter);
        }
    }

    /**
     * Stops packet capture only when the flag says it is running, then starts deregistration with
     * the user object held by AppPreferences.
     */
    private void stopCaptureAndDeregister(DevicePreferences pref, Context context, boolean enrollAfter) {
        if (pref.isPacketCapture()) {
            ZLogger.d("DeviceManager", "Stopping Packet Capture");
            // The tunnel capture is switched off before the flag is cleared, so the flag never
            // reads off while a capture is still running.
            TunnelConfigManager.getInstance().switchPacketCapture(false);
            pref.setPacketCapture(false);
        }

        AppPreferences agentManager = AppPreferences.getInstance();
        deregisterDevice(agentManager.getUserObject(), context, enrollAfter);

    }

    /**
     * Builds a callback, then sends the deregister request for TrafficScope.ALL. All local
     * teardown happens in onCompleted, after the server call finishes.
     */
    private void deregisterDevice(UserObject userObject, Context context, boolean enrollAfter) {
        DeviceInfoRetriever deviceInfoRetriever = DeviceInfoRetriever.getInstance();
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        // companyId stays 0 when there is no configuration or no client policy; otherwise it is
        // taken from the policy's company info.
        int companyId = 0;
        if (config != null && config.clientPolicy != null) {
            companyId = config.clientPolicy.companyInfo.companyId;
        }

        ResponseCallback<ServerResponseObject> responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                ZLogger.d("DeviceManager", "deregisterDevice: onCompleted serviceType:" + TrafficScope.ALL);
                // Marks the app unregistered first, then stops ZDX and the service before the
                // session data and the device object are cleared.
                Application.setRegistered(false);
                TunnelConfigManager tunnelConfigManager = TunnelConfigManager.getInstance();
                tunnelConfigManager.stopZdx();
                tunnelConfigManager.stopLandetoService();
                clearUserSession();
                // The device object is cleared only here, after the deregister request has already
                // read it through getDeviceObject.
                DeviceInfoRetriever.getInstance().setDeviceObject(null);

                // Enroll Device
                if (enrollAfter) {
                    final boolean isLogged = AppPreferences.getInstance().isLogged();
                    // Auto-enrollment starts only when all four hold. For example, with
                    // enrollAfter true, the user not logged in, auto-enroll allowed, an
                    // auto-enrollment setting of 1 and no AUP in progress, fetchAup runs. A
                    // setting of 0, the default, skips it.
                    if (!isLogged &&
                            Application.isAutoEnrollAllowed() &&
                            DevicePreferences.getInstance().getAutoEnrollment() == 1 &&
                            !DevicePreferences.getInstance().isAupInProgress()
                    ) {
                        ZLogger.d("DeviceManager", "Enrolling device");
                        // Writes the AUP flag as false right before fetchAup starts.
                        DevicePreferences.getInstance().setAupInProgress(false);
                        new MobileIdpAutoEnrollManager().fetchAup();
                    }
                }
            }

            @Override
            public void onResult(ServerResponseObject originalResPonsePojo) {
            }

            // onError and onResult are empty. A failed deregister therefore leaves registration,
            // the running services and the session unchanged.
            @Override
            public void onError(Throwable e) {
            }
        };
        AppUploadRequest appUploadRequest = new AppUploadRequest(responseCallback);
        // The user name, device token, session id and cloud name come from userObject, which must
        // not be null. The device object and OS info are read from DeviceInfoRetriever at the
        // moment the request is built.
        appUploadRequest.deregister(TrafficScope.ALL,
                userObject.getUserName(),
                deviceInfoRetriever.getDeviceObject(),
                userObject.getDeviceToken(),
                userObject.getSessionId(),
                userObject.getCloudName(),
                deviceInfoRetriever.getOsInfo(),
                companyId);
    }

    /**
     * Clears local user data in order: the database rows for the current user, then the
     * AppPreferences session, then the cached configuration.
     */
    private void clearUserSession() {
        ZLogger.d("DeviceManager", "clearUserSession is called");
        AppPreferences agentManager = AppPreferences.getInstance();

        // A new DatabaseHandler is opened for this one delete and closed right after it.
        DatabaseHandler localDatabase = new DatabaseHandler(Application.getAppContext());
        localDatabase.deleteUserRecords(Application.getCurrentUser().getUserId());
        localDatabase.close();

        agentManager.clearUserSession();
        ConfigStore.getInstance().clear();
    }

    /**
     * Returns a selected set of flags and values to their off or empty state. Managed-config
     * values such as the cloud name, device token, user domain, FIPS setting and ownership are not
     * touched.
     */
    public void resetPreferences() {
        setUserName(null);
        setUdid(null);
        setWebsecurityTurnedOff(false);
        setProxyTurnedOffTimestamp(0);
        setZpnEnabled(false);
        setZiaEnabled(false);
        setZdxEnabled(false);
        setSelectiveZpnSupported(false);
        setPrivateAccessTurnedOff(false);
        setSelectiveZpnSupported(false);
        setLogFetchTimestamp(0);
        setLogFetchCalled(false);
        setPacketCapture(false);
        setAdHocCloudName("");
        setAdHocCloudFips(false);
        setPkceCodeChallenge("");
        setPkceCodeVerifier("");
    }

    public boolean isRootStatus() {
        return prefs.getBoolean(rootStatus, false);
    }

    public void setRootStatus(boolean rootStatus) {
        editor.putBoolean(DevicePreferences.rootStatus, rootStatus);
        editor.commit();
    }

    public boolean isDeviceInIdleMode() {
        return prefs.getBoolean(deviceInIdleMode, false);
    }

    public void setDeviceInIdleMode(boolean deviceInIdleMode) {
        editor.putBoolean(DevicePreferences.deviceInIdleMode, deviceInIdleMode);
        editor.apply();
    }

    public String getUserAgent() {
        String userAgent = getString(DevicePreferences.userAgent, "");
        // An unset value reads as "", and an empty string is treated the same as unset. In both
        // cases a fixed browser string is returned, chosen by whether the app runs on Chrome OS,
        // and the fallback is not written back.
        if (userAgent.isEmpty()) {
            if (Application.isChromeOs()) {
                userAgent = "Mozilla/5.0 (X11; CrOS x86_64 15633.69.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.6367.113 Safari/537.36";
            } else {
                userAgent = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.6367.113 Mobile Safari/537.36";
            }
        }
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        putValue(DevicePreferences.userAgent, userAgent, false);
    }

    /**
     * Defaults to 0 when unset. getVerboseLogExportCount and setVerboseLogExportCount read and
     * write this same value.
     */
    public int getVerboseLogEnabledForExportingZccLogsCount() {
        return getInt(verboseLogEnabledForExportingZccLogsCount, 0);
    }

    public void setVerboseLogEnabledForExportingZccLogsCount(int verboseLogEnabledForExportingZccLogsCount) {
        ZLogger.d("DeviceManager", "Setting VerboseLogEnabledForExportingZCCLogsCount to : " + verboseLogEnabledForExportingZccLogsCount);
        putValue(DevicePreferences.verboseLogEnabledForExportingZccLogsCount, verboseLogEnabledForExportingZccLogsCount, true);
    }

    // The name the log export, report issue and shortcut screens use for the same countdown.
    public int getVerboseLogExportCount() {
        return getVerboseLogEnabledForExportingZccLogsCount();
    }

    /**
     * Delegates to the longer-named setter, so it logs the value and stores it with putValue's
     * true argument as well.
     */
    public void setVerboseLogExportCount(int verboseLogExportCount) {
        setVerboseLogEnabledForExportingZccLogsCount(verboseLogExportCount);
    }

    public boolean isZiaEnabled() {
        return prefs.getBoolean(ziaEnabled, false);
    }

    public void setZiaEnabled(boolean ziaEnabled) {
        editor.putBoolean(DevicePreferences.ziaEnabled, ziaEnabled);
        editor.apply();
    }

    public boolean isPostureEntitlementEnabled() {
        return prefs.getBoolean(postureEntitlementEnabled, false);
    }

    public void setPostureEntitlementEnabled(boolean postureEntitlementEnabled) {
        editor.putBoolean(DevicePreferences.postureEntitlementEnabled, postureEntitlementEnabled);
        editor.apply();
    }

    public void setAppVersion(String appVersion) {
        putValue(DevicePreferences.appVersion, appVersion, true);
    }

    public String getAppVersion() {
        String appVersion = getString(DevicePreferences.appVersion, "");
        return appVersion;
    }

    public void setUpmAppVersion(String upmAppVersion) {
        putValue(DevicePreferences.upmAppVersion, upmAppVersion, true);
    }

    /**
     * Stores the value Build.FINGERPRINT has at the time of the call. getDeviceFingerprint returns
     * "" until this has run once.
     */
    public void saveDeviceFingerprint() {
        putValue(DevicePreferences.deviceFingerprint, Build.FINGERPRINT, true);
    }

    public String getDeviceFingerprint() {
        String deviceFingerprint = getString(DevicePreferences.deviceFingerprint, "");
        return deviceFingerprint;
    }

    // The names the screens read these values by.

    public boolean isZpaEnabled() {
        // Same stored key as isZpnEnabled and setZpnEnabled, so writing through either name
        // changes both.
        return isZpnEnabled();
    }

    public void setZpaEnabled(boolean zpaEnabled) {
        setZpnEnabled(zpaEnabled);
    }

    /**
     * A user turning off ZIA is recorded under the websecurity-off key, and the setter logs the
     * value through setWebsecurityTurnedOff.
     */
    public boolean isZiaDisabledByUser() {
        return isWebsecurityTurnedOff();
    }

    public void setZiaDisabledByUser(boolean disabled) {
        setWebsecurityTurnedOff(disabled);
    }

    /**
     * Reads the private-access-off key, the same one that setPrivateAccessTurnedOff writes and
     * logs.
     */
    public boolean isZpaDisabledByUser() {
        return isPrivateAccessTurnedOff();
    }

    public void setZpaDisabledByUser(boolean disabled) {
        setPrivateAccessTurnedOff(disabled);
    }

    /**
     * Same key as isZdxTurnedOff.
     */
    public boolean isZdxDisabledByUser() {
        return isZdxTurnedOff();
    }

    public void setZdxDisabledByUser(boolean disabled) {
        setZdxTurnedOff(disabled);
    }

    /**
     * Both allowance checks read managed-config flags that default to false, so they report not
     * allowed until those flags are set.
     */
    public boolean isEmulatorAllowed() {
        return isAllowRunningOnEmulator();
    }

    public boolean isRootedDeviceAllowed() {
        return isAllowRunningOnRootedDevice();
    }

    /**
     * Same behaviour as logoutUser, including the choice between the broadcast and the background
     * path.
     */
    public void logout(Context context, boolean enrollAfter) {
        logoutUser(context, enrollAfter);
    }

    /**
     * Reads the same int that getAutoEnrollment reads, with a default of 0; the deregister
     * callback compares it with 1.
     */
    public int getManagedCofigEnrollAutomatically() {
        return getAutoEnrollment();
    }

    public void setAutoEnrollWithMdm(int autoEnrollment) {
        setAutoEnrollment(autoEnrollment);
    }

    /**
     * The runtime permissions (notifications, accounts) were asked for once already.
     */
    public boolean isNotificationPermissionRequested() {
        // Reads the notification-dialog flag. setPermissionsRequested writes that same flag.
        return isNotificationDialogPrompted();
    }

    public void setPermissionsRequested(boolean requested) {
        setNotificationDialogPrompted(requested);
    }

    /**
     * The code challenge and code verifier aliases use the same PKCE keys as the longer-named
     * methods, which default to "" when unset.
     */
    public String getCodeChallenge() {
        return getPkceCodeChallenge();
    }

    public void setCodeChallenge(String codeChallenge) {
        setPkceCodeChallenge(codeChallenge);
    }

    public void setCodeVerifier(String codeVerifier) {
        setPkceCodeVerifier(codeVerifier);
    }

    /**
     * Browser sign-in returns to the app through appredir.html and its zsa:// link.
     */
    public boolean isAppRedirectEnabled() {
        return isBrowserAuthEnabled();
    }

    /**
     * Reads the same browser-auth flag as isAppRedirectEnabled, so the two always agree.
     */
    public boolean isDeepLinkEnabled() {
        return isBrowserAuthEnabled();
    }

    /**
     * Writes the in-progress flag that isBrowserAuthInProgress reads.
     */
    public void setBrowserAuthStarted(boolean started) {
        setBrowserAuthInProgress(started);
    }

    /**
     * A running packet capture must be stopped, which flushes its logs, before logs are exported.
     */
    public boolean isLogCollectionPending() {
        // Shares the packet capture key with isPacketCaptureRunning and with the check in
        // stopCaptureAndDeregister. Setting the pending flag therefore also marks capture as
        // running, and the background logout path will try to stop it.
        return isPacketCapture();
    }

    public void setLogCollectionPending(boolean pending) {
        setPacketCapture(pending);
    }

    public boolean isPacketCaptureRunning() {
        return isPacketCapture();
    }

    public void setPacketCaptureRunning(boolean running) {
        setPacketCapture(running);
    }

    /**
     * Same key as isPostureEntitlementEnabled.
     */
    public boolean isPostureBasedEntitlementUsed() {
        return isPostureEntitlementEnabled();
    }

    public void setPostureBasedEntitlementUsed(boolean used) {
        setPostureEntitlementEnabled(used);
    }

    public boolean isKeepAliveFailed() {
        return prefs.getBoolean(keepAliveFailed, false);
    }

    /**
     * Written with apply like the other flags. The error text is stored separately through
     * setKeepAliveErrorMessage.
     */
    public void setKeepAliveFailed(boolean failed) {
        editor.putBoolean(DevicePreferences.keepAliveFailed, failed);
        editor.apply();
    }

    public void setKeepAliveErrorMessage(String message) {
        // Stored through putValue with false, like most string setters here.
        putValue(keepAliveErrorMessage, message, false);
    }

    public boolean isPolicyApplied() {
        return prefs.getBoolean(policyApplied, false);
    }

    /**
     * Defaults to false until set, so a fresh install reads as no policy applied.
     */
    public void setPolicyApplied(boolean applied) {
        editor.putBoolean(DevicePreferences.policyApplied, applied);
        editor.apply();
    }
}
