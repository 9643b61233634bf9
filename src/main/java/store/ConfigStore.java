package store;

import android.text.TextUtils;

import app.util.CommonUtilities;
import app.util.JsonManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;

import config.ClientConfiguration;

/**
 * Holds the current ClientConfiguration and keeps it as JSON in the app-info entry of
 * DevicePreferences, the entry AppReplaceReceiver.migrateConfigFiles moves the older app-info
 * files into and converts at start. A new instance, as at process start, reads the saved
 * configuration back. The configuration read and written under the various names below is the
 * same one.
 */
public class ConfigStore {

    private static final String TAG = "ConfigStore";
    private static volatile ConfigStore instance;
    private ClientConfiguration configuration;

    private ConfigStore() {
        configuration = load();
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Null while nothing is saved or the saved text is not a configuration. While nothing is held,
     * each call reads the store again.
     */
    public synchronized ClientConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = load();
        }
        return configuration;
    }

    public ClientConfiguration getClientConfiguration() {
        return getConfiguration();
    }

    public ClientConfiguration getConfig() {
        return getConfiguration();
    }

    public ClientConfiguration getClientConfig() {
        return getConfiguration();
    }

    public ClientConfiguration getAppInfo() {
        return getConfiguration();
    }

    /**
     * Saves the configuration and makes it the current one. Returns whether it was written; the
     * held configuration is replaced only then. Null gives false and changes nothing.
     */
    public synchronized boolean setConfiguration(ClientConfiguration clientConfiguration) {
        if (clientConfiguration == null) {
            return false;
        }
        try {
            DevicePreferences.getInstance().setAppInfo(JsonManager.toJson(clientConfiguration));
            configuration = clientConfiguration;
            return true;
        } catch (Exception e) {
            ZLogger.e(TAG, "Saving the configuration failed: " + e.getLocalizedMessage());
            return false;
        }
    }

    public boolean saveConfiguration(ClientConfiguration clientConfiguration) {
        return setConfiguration(clientConfiguration);
    }

    public boolean saveClientConfiguration(ClientConfiguration clientConfiguration) {
        return setConfiguration(clientConfiguration);
    }

    public boolean setClientConfiguration(ClientConfiguration clientConfiguration) {
        return setConfiguration(clientConfiguration);
    }

    public boolean save(ClientConfiguration clientConfiguration) {
        return setConfiguration(clientConfiguration);
    }

    public boolean updateConfig(ClientConfiguration clientConfiguration) {
        return setConfiguration(clientConfiguration);
    }

    /**
     * Drops the held configuration and the saved one.
     */
    public synchronized void clear() {
        configuration = null;
        DevicePreferences.getInstance().setAppInfo(null);
    }

    /**
     * A downloaded policy counts as valid once the configuration holding it is saved; this makes it
     * the current configuration. A configuration without a policy is not saved and gives false.
     */
    public boolean isPolicyValid(ClientConfiguration clientConfiguration) {
        if (clientConfiguration == null || clientConfiguration.clientPolicy == null
                || clientConfiguration.clientPolicy.companyInfo == null) {
            return false;
        }
        return setConfiguration(clientConfiguration);
    }

    /**
     * The cloud named by the policy, else by the AUP data, else the session's cloud name, with its
     * top-level domain. "" when none is known.
     */
    public String getCloudName() {
        ClientConfiguration clientConfiguration = getConfiguration();
        String cloudName = null;
        if (clientConfiguration != null) {
            if (clientConfiguration.clientPolicy != null && clientConfiguration.clientPolicy.companyInfo != null) {
                cloudName = clientConfiguration.clientPolicy.companyInfo.ziaCloudName;
            }
            if (TextUtils.isEmpty(cloudName) && clientConfiguration.aupData != null) {
                cloudName = clientConfiguration.aupData.ziaCloudName;
            }
        }
        if (TextUtils.isEmpty(cloudName)) {
            cloudName = AppPreferences.getInstance().getCloudName();
        }
        return CommonUtilities.ensureTopLevelDomain(cloudName);
    }

    private static ClientConfiguration load() {
        String appInfo = DevicePreferences.getInstance().getAppInfo();
        if (appInfo == null || appInfo.isEmpty()) {
            return null;
        }
        return JsonManager.fromJson(appInfo, ClientConfiguration.class);
    }
}
