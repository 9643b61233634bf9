/*
 * Keeps device-level flags, managed-configuration values and log, reboot and packet-capture state
 * in one named SharedPreferences file, reached through the sharedPreferences and editor objects
 * inherited from SharedPreferenceManager. Each getter reads one key with a fixed default. Each
 * setter writes one key and either commits it synchronously or applies it in the background.
 * resetValues returns part of this state to its defaults. migrateKnoxState copies three older keys
 * into a KnoxStateManager and deletes them from this file.
 */
package com.landeto.managers;

import android.content.Context;

import com.obvevo.util.KnoxStateManager;

/**
 * Class that controls device specific operations in this application
 */
public class DeviceManager extends SharedPreferenceManager {

    /**
     * Name of the preferences file; every instance reads and writes the same file, so values
     * persist across instances and restarts.
     */
    private static final String SHARED_PREFERENCE_FILE = "LandetoAppDevicePreferences";

    /**
     * The key strings are the names stored on disk, so changing one, even to correct its spelling,
     * leaves the values already saved under the old name unreadable.
     */
    private static final String KEY_DEVICE_WEBSECURITY_TURNED_OFF = "device_websecurity_turned_off";
    private static final String KEY_DEVICE_PRIVATEACCESS_TURNED_OFF = "device_private_access_turned_off";
    private static final String KEY_DEVICE_UDID = "device_udid";
    private static final String KEY_CUSTOM_CERTS_INSTALLED = "device_custom_certs";
    private static final String KEY_DEVICE_ZPN_ENABLED = "device_zpn_enabled";
    private static final String KEY_REACTIVATE_WEB_SECURITY_MINUTES = "reactivate_websecurity_minutes";
    private static final String KEY_ZPN_SEARCH_DOMAINS_STR = "zpn_search_domains_str";
    private static final String KEY_SELECTIVE_ZPN_SUPPORTED = "selective_zpn_supported";
    private static final String KEY_MANAGED_CONFIG_CLOUD_NAME = "managed_config_cloud_name";
    private static final String KEY_MANAGED_CONFIG_USER_NAME = "managed_config_user_name";
    private static final String KEY_MANAGED_CONFIG_DEVICE_TOKEN = "managed_config_device_token";
    private static final String KEY_MANAGED_CONFIG_USER_DOMAIN = "managed_config_user_domain";
    private static final String KEY_MANAGED_CONFIG_AUTO_ENROLLMENT = "managed_config_auto_enrollment";
    private static final String KEY_MANAGED_CONFIG_ENABLE_FIPS = "managed_config_enable_fips";
    private static final String KEY_PROXY_TURNED_OFF_TIMESTAMP = "proxy_turned_off_utc_timestamp";
    private static final String KEY_NETWORK_REPAIR_COUNT = "network_repair_counr";
    private static final String KEY_MANAGED_CONFIG_KNOX_SWITCH = "managed_config_knox";
    private static final String KEY_MANAGED_CONFIG_OWNERSHIP = "managed_config_ownership";
    private static final String KEY_EFFECTIVE_ADHOC_CLOUD = "adHocCloudName";
    private static final String KEY_EFFECTIVE_ADHOC_FIPS = "adHocCloudFips";
    private static final String KEY_EFFECTIVE_ADHOC_REBOOT = "adHocCloudReboot";
    private static final String KEY_EFFECTIVE_ADHOC_USER = "adHocCloudUserName";
    private static final String KEY_LOG_FETCH_TIMESTAMP = "logFetchTimestamp";
    private static final String KEY_LOG_FETCH_ERROR = "logFetchError";
    private static final String KEY_LOG_FETCH_CALLED = "logFetchCalled";
    private static final String KEY_LOG_FETCH_Url = "logFetchUrl";
    private static final String KEY_PACKET_CAPTURE = "packetCapture";

    public DeviceManager(Context context) {
        super(context, SHARED_PREFERENCE_FILE);
    }

    public String getDeviceUdid() {
        // Returns null when no id has been stored or after resetValues.
        return sharedPreferences.getString(KEY_DEVICE_UDID, null);
    }

    public void setDeviceUdid(String deviceId) {
        editor.putString(KEY_DEVICE_UDID, deviceId);
        // commit writes to disk before returning, unlike the apply used by most setters here,
        // which writes in the background.
        editor.commit();
    }

    public boolean getDeviceWebSecurityTurnedOff() {
        return sharedPreferences.getBoolean(KEY_DEVICE_WEBSECURITY_TURNED_OFF, false);
    }

    public void setDeviceWebsecurityTurnedOff(boolean isTurnedOff) {
        editor.putBoolean(KEY_DEVICE_WEBSECURITY_TURNED_OFF, isTurnedOff);
        editor.apply();
    }

    public boolean getDevicePrivateAccessTurnedOff() {
        return sharedPreferences.getBoolean(KEY_DEVICE_PRIVATEACCESS_TURNED_OFF, false);
    }

    public void setDevicePrivateaccessTurnedOff(boolean isTurnedOff) {
        editor.putBoolean(KEY_DEVICE_PRIVATEACCESS_TURNED_OFF, isTurnedOff);
        editor.apply();
    }

    public boolean isCustomCertInstalled() {
        return sharedPreferences.getBoolean(KEY_CUSTOM_CERTS_INSTALLED, false);
    }

    public void setCustomCertInstalled(boolean isInstalled) {
        editor.putBoolean(KEY_CUSTOM_CERTS_INSTALLED, isInstalled);
        editor.apply();
    }

    public boolean isDeviceZpnEnabled() {
        return sharedPreferences.getBoolean(KEY_DEVICE_ZPN_ENABLED, false);
    }

    public void setDeviceZpnEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_DEVICE_ZPN_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean isSelectiveZpnSupported() {
        return sharedPreferences.getBoolean(KEY_SELECTIVE_ZPN_SUPPORTED, false);
    }

    public void setSelectiveZpnSupported(boolean isSelectiveZpnSupported) {
        editor.putBoolean(KEY_SELECTIVE_ZPN_SUPPORTED, isSelectiveZpnSupported);
        editor.apply();
    }

    public String getManagedConfigUserDomain() {
        return sharedPreferences.getString(KEY_MANAGED_CONFIG_USER_DOMAIN, null);
    }

    public void setManagedConfigUserDomain(String managedConfigDeviceToken) {
        editor.putString(KEY_MANAGED_CONFIG_USER_DOMAIN, managedConfigDeviceToken);
        editor.apply();
    }

    public void setManagedCofigEnrollAutomatically(int managedConfigEnrollAutomatically) {
        editor.putInt(KEY_MANAGED_CONFIG_AUTO_ENROLLMENT, managedConfigEnrollAutomatically);
        editor.apply();
    }

    /**
     * Stored as an int; the getter below treats only 1 as enabled.
     */
    public void setKeyManagedConfigenableKnox(int enableKnox) {
        editor.putInt(KEY_MANAGED_CONFIG_KNOX_SWITCH, enableKnox);
        editor.apply();
    }

    public boolean getKeyManagedConfigenableKnox() {
        // Example: stored 1 gives true, while 0, 2 or no value at all gives false.
        return sharedPreferences.getInt(KEY_MANAGED_CONFIG_KNOX_SWITCH, 0) == 1;
    }

    public int getManagedCofigEnrollAutomatically() {
        // Returns the raw int, with 0 when nothing has been stored.
        return sharedPreferences.getInt(KEY_MANAGED_CONFIG_AUTO_ENROLLMENT, 0);
    }

    public String getManagedConfigCloudName() {
        return sharedPreferences.getString(KEY_MANAGED_CONFIG_CLOUD_NAME, null);
    }

    public void setManagedConfigCloudName(String managedConfigCloudName) {
        editor.putString(KEY_MANAGED_CONFIG_CLOUD_NAME, managedConfigCloudName);
        editor.apply();
    }

    public String getManagedConfigDeviceToken() {
        return sharedPreferences.getString(KEY_MANAGED_CONFIG_DEVICE_TOKEN, null);
    }

    public void setManagedConfigDeviceToken(String managedConfigDeviceToken) {
        editor.putString(KEY_MANAGED_CONFIG_DEVICE_TOKEN, managedConfigDeviceToken);
        editor.apply();
    }

    public String getManagedConfigUserName() {
        return sharedPreferences.getString(KEY_MANAGED_CONFIG_USER_NAME, null);
    }

    public void setManagedConfigUserName(String managedConfigUserName) {
        editor.putString(KEY_MANAGED_CONFIG_USER_NAME, managedConfigUserName);
        editor.apply();
    }

    public void setManagedConfigEnableFips(int enableFips) {
        editor.putInt(KEY_MANAGED_CONFIG_ENABLE_FIPS, enableFips);
        editor.apply();
    }

    public int getManagedCofigEnableFips() {
        // Defaults to 1 rather than 0, so a device with no managed value written reads FIPS as 1.
        return sharedPreferences.getInt(KEY_MANAGED_CONFIG_ENABLE_FIPS, 1);
    }

    public long getProxyTurnedOffTimestamp() {
        // 0 means no timestamp has been stored; resetValues also writes 0.
        return sharedPreferences.getLong(KEY_PROXY_TURNED_OFF_TIMESTAMP, 0);
    }

    public void setProxyTurnedOffTimestamp(long proxyTurnedOffTimestamp) {
        editor.putLong(KEY_PROXY_TURNED_OFF_TIMESTAMP, proxyTurnedOffTimestamp);
        editor.apply();
    }

    public int getReactivateWebSecurityMinutes() {
        return sharedPreferences.getInt(KEY_REACTIVATE_WEB_SECURITY_MINUTES, 0);
    }

    public void setReactivateWebSecurityMinutes(int value) {
        editor.putInt(KEY_REACTIVATE_WEB_SECURITY_MINUTES, value);
        editor.apply();
    }

    public String getZpnSearchDomainsStr() {
        // Defaults to the empty string rather than null, so callers can use the result directly as
        // a string.
        return sharedPreferences.getString(KEY_ZPN_SEARCH_DOMAINS_STR, "");
    }

    public void setZpnSearchDomainsStr(String zpnSearchDomainsStr) {
        editor.putString(KEY_ZPN_SEARCH_DOMAINS_STR, zpnSearchDomainsStr);
        editor.apply();
    }

    public int getNetworkRepairCount() {
        return sharedPreferences.getInt(KEY_NETWORK_REPAIR_COUNT, 0);
    }

    public void setNetworkRepairCount(int count) {
        editor.putInt(KEY_NETWORK_REPAIR_COUNT, count);
        editor.apply();
    }

    /**
     * Only device, ZPN, log-fetch, packet-capture and effective ad hoc values are reset. The
     * managed-config keys, the reboot flag, the username saved before reboot, the log-fetch error
     * code and URL, and the ownership value all keep their stored values.
     */
    public void resetValues() {
        // Under Android's SharedPreferences contract, putString with null removes the key, so the
        // getter falls back to its null default.
        setDeviceUdid(null);
        setDeviceWebsecurityTurnedOff(false);
        setReactivateWebSecurityMinutes(0);
        setCustomCertInstalled(false);
        setCustomCertInstalled(false);
        setDeviceZpnEnabled(false);
        setZpnSearchDomainsStr("");
        setSelectiveZpnSupported(false);
        setDevicePrivateaccessTurnedOff(false);
        setNetworkRepairCount(0);
        setSelectiveZpnSupported(false);
        setProxyTurnedOffTimestamp(0);
        setLogFetchTimestamp(0);
        setLogFetchCalled(false);
        setPacketCaptureState(false);
        setAdhocCloud("");
        setLogFetchCalled(false);
        setEffectiveFips(false);
    }

    /**
     * Defaults are written to the KnoxStateManager first (both flags off, activation needed) and
     * then overridden by any older values found here, so a device with no older keys ends up in
     * the default state.
     */
    public void migrateKnoxState(KnoxStateManager knoxStateManager) {
        knoxStateManager.setObveVoEnabled(false);
        knoxStateManager.setFirewallRulesEnabled(false);
        knoxStateManager.setKnoxActivationNeeded(true);
        // Applies any edits already pending on the shared editor before the older keys are read.
        editor.apply();

        String KEY_DEVICE_KNOX_ADMIN_ENABLED = "device_knox_admin_enabled";
        if (sharedPreferences.getBoolean(KEY_DEVICE_KNOX_ADMIN_ENABLED, false)) {
            knoxStateManager.setObveVoEnabled(true);
        }
        String KEY_FW_RULES_ENABLED = "fw_rules_enabled";
        if (sharedPreferences.getBoolean(KEY_FW_RULES_ENABLED, false)) {
            knoxStateManager.setFirewallRulesEnabled(true);
        }
        String KEY_KNOX_ACTIVATION_REQUIRED = "knox_activation_required";
        // The default for the missing key is true, so activation is cleared only when false was
        // explicitly stored; for example, an absent key leaves activation needed set to true.
        if (!sharedPreferences.getBoolean(KEY_KNOX_ACTIVATION_REQUIRED, true)) {
            knoxStateManager.setKnoxActivationNeeded(false);
        }

        // The older keys are deleted after copying, so running the migration again finds none and
        // resets the KnoxStateManager to its defaults.
        editor.remove(KEY_DEVICE_KNOX_ADMIN_ENABLED);
        editor.remove(KEY_FW_RULES_ENABLED);
        editor.remove(KEY_KNOX_ACTIVATION_REQUIRED);
        editor.apply();
    }

    /* Stores the actual adhoc cloud name that was used to authenticate user */
    public String getAdhocCloud() {
        // Empty string when no ad hoc cloud was stored or after resetValues.
        return sharedPreferences.getString(KEY_EFFECTIVE_ADHOC_CLOUD, "");
    }

    public void setAdhocCloud(String adhocCloudName) {
        editor.putString(KEY_EFFECTIVE_ADHOC_CLOUD, adhocCloudName);
        editor.commit();
    }

    public void setEffectiveFips(boolean enableFips) {
        editor.putBoolean(KEY_EFFECTIVE_ADHOC_FIPS, enableFips);
        editor.commit();
    }

    public boolean getEffectiveFips() {
        return sharedPreferences.getBoolean(KEY_EFFECTIVE_ADHOC_FIPS, false);
    }

    /**
     * Committed synchronously so the flag is on disk before a reboot that may follow right away.
     */
    public void setRebootNeeded(boolean rebootNeeded) {
        editor.putBoolean(KEY_EFFECTIVE_ADHOC_REBOOT, rebootNeeded);
        editor.commit();
    }

    public boolean isRebootNeeded() {
        return sharedPreferences.getBoolean(KEY_EFFECTIVE_ADHOC_REBOOT, false);
    }

    public void setUserNameBeforeReboot(String username) {
        editor.putString(KEY_EFFECTIVE_ADHOC_USER, username);
        //Use commit to ensure it writes to disk
        editor.commit();
    }

    public String getUsernameBeforeReboot() {
        // Empty string when no username was saved before a reboot.
        return sharedPreferences.getString(KEY_EFFECTIVE_ADHOC_USER, "");
    }

    public String getManagedConfigOwnership() {
        return sharedPreferences.getString(KEY_MANAGED_CONFIG_OWNERSHIP, "");
    }

    public void setManagedConfigOwnership(String managedConfigOwnership) {
        editor.putString(KEY_MANAGED_CONFIG_OWNERSHIP, managedConfigOwnership);
        editor.apply();
    }

    public long getLogFetchTimestamp() {
        return sharedPreferences.getLong(KEY_LOG_FETCH_TIMESTAMP, 0);
    }

    public void setLogFetchTimestamp(long timestamp) {
        editor.putLong(KEY_LOG_FETCH_TIMESTAMP, timestamp);
        editor.apply();
    }

    public int getLogFetchErrorCode() {
        // 0 when no error code has been stored; resetValues does not clear this value.
        return sharedPreferences.getInt(KEY_LOG_FETCH_ERROR, 0);
    }

    public void setLogFetchErrorCode(int errorCode) {
        editor.putInt(KEY_LOG_FETCH_ERROR, errorCode);
        editor.apply();
    }

    public void setLogFetchCalled(boolean isLogFetchCalled) {
        editor.putBoolean(KEY_LOG_FETCH_CALLED, isLogFetchCalled);
        //Use commit to ensure it writes to disk
        editor.commit();
    }

    public boolean isLogFetchCalled() {
        return sharedPreferences.getBoolean(KEY_LOG_FETCH_CALLED, false);
    }

    public void setLogFetchUrl(String Url) {
        editor.putString(KEY_LOG_FETCH_Url, Url);
        //Use commit to ensure it writes to disk
        editor.commit();
    }

    public String getLogFetchUrl() {
        // Empty string when no URL has been stored; resetValues leaves it unchanged.
        return sharedPreferences.getString(KEY_LOG_FETCH_Url, "");
    }

    public void setPacketCaptureState(boolean packetCaptureEnabled) {
        // Committed rather than applied, so the capture state survives even if the process ends
        // right after the call.
        editor.putBoolean(KEY_PACKET_CAPTURE, packetCaptureEnabled);
        //Use commit to ensure it writes to disk
        editor.commit();
    }

    public boolean getPacketCaptureState() {
        return sharedPreferences.getBoolean(KEY_PACKET_CAPTURE, false);
    }
}
