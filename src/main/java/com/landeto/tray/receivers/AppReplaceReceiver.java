/*
 * Handles the broadcast sent when the app package is replaced: it moves stored app info into the
 * current configuration format, then restores the VPN and related services. onReceive filters the
 * action and calls migrateConfigFiles. That method loads the app-info JSON from preferences, or
 * from an app-info file into DevicePreferences, and passes it to convertOldConfigToNewConfig. The
 * conversion builds a ClientConfiguration through a custom Gson deserializer and saves it in
 * ConfigStore. onReceive then reads the stored configuration back and updates version and
 * enrollment flags. When a session is logged in, it logs the user out on emulators or rooted
 * devices unless allowed, and otherwise restarts the tunnel, ZDX and keep-alive.
 */
package com.landeto.tray.receivers;

import app.resources.StringIds;

import app.codes.DeviceType;
import app.diagnostics.Toaster;
import app.diagnostics.TrayUtilities;
import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.util.JsonManager;

import config.ClientConfiguration;

import store.ConfigStore;

import deviceinfo.DeviceInfoRetriever;

import auth.manager.MobileIdpAutoEnrollManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DeviceIntegrityChecker;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import errors.ExceptionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

/**
 * Receiver that detects that ZApp is replaced, and re-initializes the VPN (if applicable)
 */
public class AppReplaceReceiver extends BaseReceiver {

    private final static String TAG = "AppReplaceReceiver";

    /**
     * Rebuilds a ClientConfiguration from the legacy app-info JSON and stores it, then makes sure
     * the stored zpnObject carries the current device identity. It returns at once on null or
     * empty input, so nothing is rewritten when no legacy data exists.
     */
    private static void convertOldConfigToNewConfig(String appInfo) {
        if (appInfo == null || appInfo.isEmpty())
            return;
        ZLogger.d(TAG, "convertOldConfigToNewConfig called");

        // The deserializer builds a configuration only when the top-level JSON has an
        // "application" key. The client policy comes from the separately stored old Android policy
        // string, not from this JSON.
        JsonDeserializer<ClientConfiguration> deserializer = (json, typeOfT, context1) -> {
            ClientConfiguration updatedClientConfiguration = new ClientConfiguration();
            DevicePreferences pref = DevicePreferences.getInstance();
            AppPreferences appPref = AppPreferences.getInstance();

            JsonObject appInfoObject = json.getAsJsonObject();
            if (appInfoObject.has("application")) {
                ZLogger.d(TAG, "convertOldConfigToNewConfig: old config is present");
                String oldAndroidPolicy = AppPreferences.getInstance().getOldAndroidPolicy();

                ClientPolicyObject companyObject = JsonManager.fromJson(oldAndroidPolicy, ClientPolicyObject.class);
                // A missing or unparsable old policy falls back to an empty ClientPolicyObject, so
                // the later field writes have an object to fill.
                if (companyObject == null)
                    companyObject = new ClientPolicyObject();
                updatedClientConfiguration.clientPolicy = companyObject;

                if (appInfoObject.has("oneIdData")) {
                    updatedClientConfiguration.oneIdDataObject = context1.deserialize(appInfoObject.get("oneIdData"), OneIdDataObject.class);
                }

                if (appInfoObject.has("postureProfiles")) {
                    // PostureProfileListType supplies the generic List element type, which Gson
                    // cannot get from a raw class literal.
                    updatedClientConfiguration.postureProfileTunnelObjects = context1.deserialize(appInfoObject.get("postureProfiles"), new PostureProfileListType().getType());
                }

                if (appInfoObject.has("zpn")) {
                    JsonElement zpnInfoElement = appInfoObject.get("zpn");
                    JsonObject zpnInfoObject = zpnInfoElement.getAsJsonObject();

                    updatedClientConfiguration.zpnObject = context1.deserialize(zpnInfoElement, ZpnObject.class);

                    // The SAML assertion and name ID are read explicitly with getElementAsString,
                    // which yields an empty string when a key is absent or its value cannot be
                    // read as a string.
                    updatedClientConfiguration.zpnObject.setSamlassertion(getElementAsString(zpnInfoObject, "samlAssertion"));
                    updatedClientConfiguration.zpnObject.setNameId(getElementAsString(zpnInfoObject, "nameId"));


                    // Platform and device identity are taken from the current device, overwriting
                    // whatever the legacy JSON held.
                    updatedClientConfiguration.zpnObject.setPlatform(DeviceType.DEVICE_TYPE_ANDROID.getPlatformName());
                    DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();

                    updatedClientConfiguration.zpnObject.setMachineHostName(deviceObject.getDeviceHostname());
                    updatedClientConfiguration.zpnObject.setManufacturer(deviceObject.getManufacturer());
                    updatedClientConfiguration.zpnObject.setDeviceModel(deviceObject.getModel());
                    updatedClientConfiguration.zpnObject.setOsVersion(deviceObject.getOSVersion());
                }

                if (appInfoObject.has("smcaInfo")) {
                    JsonElement smcaInfoElement = appInfoObject.get("smcaInfo");
                    JsonObject smcaInfoObject = smcaInfoElement.getAsJsonObject();

                    // The SMCA credentials go into the policy's device info, while the
                    // registration cookie is stored on the configuration itself.
                    updatedClientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyUserName = getElementAsString(smcaInfoObject, "proxyUserName");
                    updatedClientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyPassword = getElementAsString(smcaInfoObject, "proxyPassword");
                    updatedClientConfiguration.clientPolicy.deviceInfo.smcaResponse.smcaId = getElementAsString(smcaInfoObject, "smcaId");
                    updatedClientConfiguration.clientPolicy.deviceInfo.smcaResponse.userId = getElementAsString(smcaInfoObject, "userId");
                    updatedClientConfiguration.smcaRegistrationCookie = getElementAsString(smcaInfoObject, "smcaRegistrationCookie");
                }

                // From here on the code reads companyInfo, zpnObject and the stored user object
                // directly, so it relies on the old policy containing company info and on the
                // "zpn" key having been present.
                updatedClientConfiguration.aupData = updatedClientConfiguration.clientPolicy.companyInfo.aupInfo;
                // The turned-off states come from the current device preferences, not from the
                // JSON.
                updatedClientConfiguration.proxyTurnedOff = pref.isWebsecurityTurnedOff();
                updatedClientConfiguration.zpnTurnedOff = pref.isPrivateAccessTurnedOff();
                updatedClientConfiguration.maHostname = appPref.getUserObject().getMaHostname();

                updatedClientConfiguration.zpnPrivateKey = updatedClientConfiguration.zpnObject.getPrivKey();

                updatedClientConfiguration.clientPolicy.companyInfo.ziaCloudName = appPref.getCloudName();
                updatedClientConfiguration.clientPolicy.companyInfo.zpnSignedCert = updatedClientConfiguration.zpnObject.getZpnSignedCert();

                // A reactivation is scheduled only when web security is off and the policy gives a
                // positive delay. For example, 30 minutes sets the flag, while 0 leaves it unset.
                if (updatedClientConfiguration.proxyTurnedOff) {
                    if (updatedClientConfiguration.clientPolicy.policyInfo.reactivateWebSecurityMinutes > 0)
                        updatedClientConfiguration.scheduleZiaReactivationOnPolicyChange = true;
                }
            } else {
                ZLogger.d(TAG, "convertOldConfigToNewConfig: old config is not present, returning");
                // Returning null here makes gson.fromJson return null, so the null check below
                // skips the store write and the previously stored configuration stays.
                return null;
            }

            return updatedClientConfiguration;
        };

        // Registering the lambda for ClientConfiguration routes the whole document through it
        // instead of Gson's reflective field mapping.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ClientConfiguration.class, deserializer)
                .create();

        ClientConfiguration updatedClientConfiguration = gson.fromJson(appInfo, ClientConfiguration.class);
        if (updatedClientConfiguration != null)
            ConfigStore.getInstance().setClientConfiguration(updatedClientConfiguration);

        // This check runs on whatever configuration is now stored, either just converted or saved
        // earlier. It re-stamps the zpnObject fields on the returned object when any of platform,
        // host name, manufacturer, model or OS version differs from the device, for example after
        // an OS update changes the OS version.
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        if (clientConfiguration != null) {
            if (clientConfiguration.zpnObject != null) {
                DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
                if (!Objects.equals(clientConfiguration.zpnObject.getPlatform(), DeviceType.DEVICE_TYPE_ANDROID.getPlatformName()) ||
                        !Objects.equals(clientConfiguration.zpnObject.getMachineHostName(), deviceObject.getDeviceHostname()) ||
                        !Objects.equals(clientConfiguration.zpnObject.getManufacturer(), deviceObject.getManufacturer()) ||
                        !Objects.equals(clientConfiguration.zpnObject.getDeviceModel(), deviceObject.getModel()) ||
                        !Objects.equals(clientConfiguration.zpnObject.getOsVersion(), deviceObject.getOSVersion())) {

                    ZLogger.d(TAG, "Zpn objects not updated correctly, updating");
                    clientConfiguration.zpnObject.setPlatform(DeviceType.DEVICE_TYPE_ANDROID.getPlatformName());
                    clientConfiguration.zpnObject.setMachineHostName(deviceObject.getDeviceHostname());
                    clientConfiguration.zpnObject.setManufacturer(deviceObject.getManufacturer());
                    clientConfiguration.zpnObject.setDeviceModel(deviceObject.getModel());
                    clientConfiguration.zpnObject.setOsVersion(deviceObject.getOSVersion());
                }
            }
        }
    }

    /**
     * Returns the string value for key. It returns an empty string when the object is null, the
     * key is absent, or getAsString throws, as it does for a nested object or array. A present but
     * empty value is logged the same way as a missing one.
     */
    private static String getElementAsString(JsonObject jsonElement, String key) {
        String value = "";
        if (jsonElement != null && jsonElement.has(key)) {
            try {
                value = jsonElement.get(key).getAsString();
            } catch (Exception ignored) {
            }
        }

        if (value.isEmpty()) {
            ZLogger.d(TAG, "convertOldConfigToNewConfig: getElementAsString key:" + key + " is missing");
        }

        return value;
    }

    /**
     * Makes sure the legacy app info is in DevicePreferences, then converts it. If preferences
     * already hold app info, it converts that directly and touches no files. Otherwise it imports
     * from the file in the files directory or the one in the meta directory, but only when the
     * other file is absent. If both or neither exist, nothing is imported.
     */
    public static void migrateConfigFiles(Context context) {
        ZLogger.d(TAG, "migrateConfigFiles called");
        DevicePreferences devicePreferences = DevicePreferences.getInstance();
        if (devicePreferences.getAppInfo() != null) {
            convertOldConfigToNewConfig(devicePreferences.getAppInfo());
            return;
        }
        File oldAppInfoFile = new File(context.getFilesDir(), "Landeto-Android-AppInfo");
        File newAppInfoFile = new File(Application.getMetaDirPath(), "Landeto-Android-AppInfo");
        ZLogger.d(TAG, " old : " + oldAppInfoFile + "exists : " + oldAppInfoFile.exists() + ", new file : " + newAppInfoFile + " exits : " + newAppInfoFile.exists());

        BufferedReader reader = null;
        BufferedReader fReader = null;
        try {
            // Lines are concatenated without their line breaks; the JSON parser does not need
            // them.
            if (!newAppInfoFile.exists() && oldAppInfoFile.exists()) {
                ZLogger.d(TAG, "Old AppInfo File exists");

                fReader = new BufferedReader(
                        new InputStreamReader(Files.newInputStream(oldAppInfoFile.toPath()), StandardCharsets.UTF_8));
                StringBuilder oldAppInfoStringBuilder = new StringBuilder();
                String line;
                while ((line = fReader.readLine()) != null) {
                    oldAppInfoStringBuilder.append(line);
                }
                String oldAppInfo = oldAppInfoStringBuilder.toString();
                // The content is saved to preferences before the file is deleted. A failed delete
                // therefore leaves a copy but loses no data, and on the next run the non-null
                // preference short-circuits the file path.
                devicePreferences.setAppInfo(oldAppInfo);

                fReader.close();
                // Nulling the reader after closing keeps the finally block from closing it a
                // second time.
                fReader = null;

                if(!oldAppInfoFile.delete()) {
                    ZLogger.e(TAG, "oldAppInfo file delete failed");
                }
            } else if (newAppInfoFile.exists() && !oldAppInfoFile.exists()) {
                ZLogger.d(TAG, "New AppInfo File exists");
                reader = new BufferedReader(
                        new InputStreamReader(Files.newInputStream(newAppInfoFile.toPath()), StandardCharsets.UTF_8));
                StringBuilder newAppInfoStringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    newAppInfoStringBuilder.append(line);
                }

                String newAppInfo = newAppInfoStringBuilder.toString();
                devicePreferences.setAppInfo(newAppInfo);

                reader.close();
                reader = null;

                if(!newAppInfoFile.delete()) {
                    ZLogger.e(TAG, "newAppInfo file delete failed");
                }
            }
        } catch (IOException e) {
            // After a read error the preference may be unset; the method still reaches the
            // conversion below, which returns early on null.
            ZLogger.e(TAG, "migrateConfigFiles error: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        } finally {
            try {
                if(fReader != null) {
                    fReader.close();
                }

                if(reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {

            }
        }
        // Reached after either import branch, after neither, or after an error; in each case the
        // conversion reads whatever app info preferences now hold.
        convertOldConfigToNewConfig(devicePreferences.getAppInfo());
    }

    /**
     * Only package-replaced actions proceed; any other action is logged and ignored before the
     * base receiver runs. Migration runs before ReceiverSetup and before the configuration is
     * read, so every later check sees the converted configuration.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String receiverAction = intent.getAction();
        assert receiverAction != null;
        switch (receiverAction) {
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                break; // continue
            default:
                ZLogger.d(TAG, "AppReplace Intent action didn't match with any of the intent actions with which the broadcast receiver is registered");
                return;
        }

        super.onReceive(context, intent);

        final String appVersion = Application.getAppVersionName();

        if (!ZLogger.isOpen()) {
            ZLogger.init(Application.processName, Application.getMetaDirPath());
        }
        ZLogger.d(TAG, "ZApp has been replaced to version " + appVersion);

        DevicePreferences devicePreferences = DevicePreferences.getInstance();
        AppPreferences appPreferences = AppPreferences.getInstance();

        migrateConfigFiles(context);

        ReceiverSetup.setUp();

        String upmVersion = Application.getAgentVersion();
        // The stored version is still the previous one here, because it is overwritten only
        // further down. An empty or different value, such as stored "3.1" against new "3.2",
        // counts as a version change and deletes the UPM database files.
        if (Objects.equals(devicePreferences.getAppVersion(), "") || !Objects.equals(devicePreferences.getAppVersion(), appVersion)) {
            ZLogger.d(TAG, "App Version is changed dropping ZDX DBs");
            TrayUtilities.deleteUpmDbFiles();
        }

        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();

        if (clientConfiguration != null && (clientConfiguration.clientPolicy != null) && (clientConfiguration.clientPolicy.companyInfo != null)) {
            // An empty stored version means none was recorded before, so enrollment flags are
            // derived from policy. Proxy enabled sets both the ZIA-enabled and ZIA-enrolled flags,
            // while UPM enabled alone sets only the enrolled flag.
            if (devicePreferences.getAppVersion() == null || devicePreferences.getAppVersion().isEmpty()) {
                ZLogger.d(TAG, "AppVersion is either null or empty!");
                if (clientConfiguration.clientPolicy.companyInfo.isProxyEnabled()) {
                    ZLogger.d(TAG, "setting DeviceZiaEnabled to true");
                    devicePreferences.setZiaEnabled(true);
                }
                if (clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser || clientConfiguration.clientPolicy.companyInfo.isProxyEnabled())
                    appPreferences.setZiaEnrolled(true);
            }
        }

        // Persists the configuration only when a missing oneIdDataObject had to be created, so
        // later code can assume it is non-null.
        if (clientConfiguration != null && clientConfiguration.oneIdDataObject == null) {
            clientConfiguration.oneIdDataObject = new OneIdDataObject();
            ConfigStore.getInstance().setClientConfiguration(clientConfiguration);
        }

        // Versions are recorded after the comparisons above and before the login check, so they
        // update even when no session exists.
        devicePreferences.setAppVersion(appVersion);
        devicePreferences.setUpmAppVersion(upmVersion);

        // Without a login the receiver stops here. If the auto-enroll configuration is satisfied,
        // it clears the AUP-in-progress flag and starts enrollment by fetching the AUP.
        if (!appPreferences.isLogged()) {
            if (Application.isAutoEnrollConfigSatisfied()) {
                devicePreferences.setAupInProgress(false);
                MobileIdpAutoEnrollManager enrollManager = new MobileIdpAutoEnrollManager();
                enrollManager.fetchAup();
            } else {
                ZLogger.d(TAG, "Session not logged in");
            }
            return;
        }

        ZLogger.d(TAG, "session logged in");
        // Refuse to run on emulators or rooted devices unless explicitly allowed
        if (DeviceInfoRetriever.isEmulator() && !devicePreferences.isAllowRunningOnEmulator()) {
            String msg = "ZCC running on Emulator";
            ZLogger.e(TAG, msg);
            Toaster.show(TAG, context.getString(StringIds.emulatorNotSupported));
            // After logout the method returns, so none of the restore steps below run.
            DevicePreferences.getInstance().logoutUser(context, false);
            return;
        }

        if (DeviceIntegrityChecker.isDeviceRooted() && !devicePreferences.isAllowRunningOnRootedDevice()) {
            String msg = "ZCC running on Rooted device";
            ZLogger.e(TAG, msg);
            Toaster.show(TAG, context.getString(StringIds.rootedDeviceNotSupported));
            DevicePreferences.getInstance().logoutUser(context, false);
            return;
        }

        if (devicePreferences.isPacketCapture()) {
            ZLogger.d(TAG, "stopping packet capture on app replace");
            devicePreferences.setPacketCapture(false);
            showNotification(new NotificationInfoObject(NotificationType.STOP_PACKET_CAPTURE,
                    context.getString(NotificationType.STOP_PACKET_CAPTURE.getMessageResId()),
                    Severity.LOW,
                    false));
        }

        // A logged-in session without a configuration, policy or company info cannot be restored,
        // so the session is cleared and the process exits. Every later access to
        // clientConfiguration relies on this check.
        if (clientConfiguration == null || (clientConfiguration.clientPolicy == null) || (clientConfiguration.clientPolicy.companyInfo == null)) {
            ZLogger.e(TAG, "onReceive : " + ((ConfigStore.getInstance().getClientConfiguration() == null) ? "ClientConfiguration is null" : "ClientPolicy is null"));
            Application.clearSessionAndExit();
            return;
        }

        if (!devicePreferences.isSelectiveZpnSupported()) {
            ZLogger.d(TAG, "SelectiveZpnSupported is false");
            // Without selective ZPN support, the device ZPN-enabled flag is overwritten from
            // company policy before it is tested below.
            devicePreferences.setZpnEnabled(clientConfiguration.clientPolicy.companyInfo.isZpnEnabled());
        }

        // The tunnel is reset when at least one service is both enabled and not turned off by the
        // user.
        if ((devicePreferences.isZpnEnabled() && !(devicePreferences.isPrivateAccessTurnedOff()))
                || (devicePreferences.isZiaEnabled() && !(devicePreferences.isWebsecurityTurnedOff()))) {
            ZLogger.d(TAG, "starting vpn");
            // Reset stored versions so that the configuration is fetched again
            clientConfiguration.clientPolicy.companyConfigVersion = -1;
            clientConfiguration.clientPolicy.policyVersion = -1;
            clientConfiguration.clientPolicy.postureVersion = 0;
            resetVpnState(context);
        }

        // For a logged-in session with valid policy, the upgrade notification is built each time,
        // with the new version formatted into the resource string.
        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(NotificationType.ZAPP_UPGRADED,
                String.format(context.getString(NotificationType.ZAPP_UPGRADED.getMessageResId()), appVersion),
                Severity.HIGH,
                false);

        AppNotificationManager notificationManager = new AppNotificationManager(context, notificationInfoObject);
        notificationManager.buildNotification(StringIds.appUpgraded);
        notificationManager.handleEvent();

        // ZDX starts only when UPM is enabled for the user and no browser authentication is in
        // progress.
        if (clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser && !devicePreferences.isBrowserAuthInProgress()) {
            TunnelConfigManager.getInstance().startZdx();
        }

        // The old policy version is reset to -1 before a keep-alive is sent, as the last step of
        // the restore.
        appPreferences.setOldPolicyVersion(-1);
        KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver(context);
        keepAliveReceiver.sendKeepAlive();
    }
}
