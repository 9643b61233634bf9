package com.landeto.tray.managers;

import app.tunnel.ServiceType;

import app.util.JsonManager;

import app.codes.DeviceType;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;

import config.ClientConfiguration;

import deviceinfo.DeviceInfoRetriever;

import request.ZpaRegistrationRequest;

import store.ConfigStore;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.business.responsecontracts.oneid.OtpMapContract;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.common.modelobjects.ProfileOtpObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.business.responsecontracts.IamMigrationInfoContract;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.modelobjects.ZidMigrationTokenRefreshMeta;
import com.landeto.tray.oneidentity.interfaceimpl.IDeviceAccessTokenUpdateImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdDeviceRegistrationCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdDeviceUnregistrationCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdFetchPolicyCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdGetAupCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdServiceEntitlementsCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdUpdateOtpCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.IUserAuthencitationCompletionImpl;
import com.landeto.tray.oneidentity.interfaceimpl.OneIdZidDeviceUpdateCompletionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A singleton manager for all One Identity (ZIdentity/OneID) related business logic.
 * It acts as a stateless component that performs operations on the current client
 * configuration state, managed by the ConfigStore.
 */
public class OneIdManager {
    /**
     * volatile is what makes the double-checked locking in getInstance safe: a thread never sees a
     * partly built instance.
     */
    private static volatile OneIdManager instance;
    /**
     * The Android device type code, turned into a string once and sent with every One ID request
     * that needs a device type.
     */
    protected static final String deviceTypeAndroid = String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode());

    private OneIdManager() {
        // Private constructor to prevent instantiation
    }

    public static OneIdManager getInstance() {
        if (instance == null) {
            synchronized (OneIdManager.class) {
                if (instance == null) {
                    instance = new OneIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Updates the OTP hashes in the client configuration.
     * It compares the provided hashes with the ones currently in the configuration,
     * copies every hash that differs and saves the configuration.
     *
     * @param obj The new OtpMapContract.
     * @return true if the OTP hashes were changed, false otherwise.
     */
    public static boolean updateOtpHashes(OtpMapContract obj) {
        ZLogger.d("OneIdManager",  "processOneIdOtpChange");

        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        boolean updateRequired = false;

        if (configuration == null || configuration.oneIdDataObject == null) {
            ZLogger.d("OneIdManager", "ClientConfiguration or its OneIdData is null. Cannot process OTP changes.");
            return false;
        }

        ProfileOtpObject profileOTP = configuration.oneIdDataObject.getProfileOtp();
        // A null contract returns false without saving. The null-configuration case above also
        // returns false.
        if(obj == null)
        {
            ZLogger.d("OneIdManager", "New OTPs object is null. No changes to process.");
            return updateRequired;
        }

        // Compare and update each OTP hash
        if (profileOTP.logoutOtpHash == null || !profileOTP.logoutOtpHash.equals(obj.logoutOtpHash)) {
            // A stored null hash always counts as a change, even when the new value is null too.
            // So a profile with null hashes reports true on every call.
            profileOTP.logoutOtpHash = obj.logoutOtpHash;
            updateRequired = true;
        }
        if (profileOTP.revertOtpHash == null || !profileOTP.revertOtpHash.equals(obj.revertOtpHash)) {
            profileOTP.revertOtpHash = obj.revertOtpHash;
            updateRequired = true;
        }
        if (profileOTP.uninstallOtpHash == null || !profileOTP.uninstallOtpHash.equals(obj.uninstallOtpHash)) {
            profileOTP.uninstallOtpHash = obj.uninstallOtpHash;
            updateRequired = true;
        }
        if (profileOTP.exitOtpHash == null || !profileOTP.exitOtpHash.equals(obj.exitOtpHash)) {
            profileOTP.exitOtpHash = obj.exitOtpHash;
            updateRequired = true;
        }
        if (profileOTP.disableZiaOtpHash == null || !profileOTP.disableZiaOtpHash.equals(obj.disableZiaOtpHash)) {
            profileOTP.disableZiaOtpHash = obj.disableZiaOtpHash;
            updateRequired = true;
        }
        if (profileOTP.disableZpaOtpHash == null || !profileOTP.disableZpaOtpHash.equals(obj.disableZpaOtpHash)) {
            profileOTP.disableZpaOtpHash = obj.disableZpaOtpHash;
            updateRequired = true;
        }
        if (profileOTP.disableZdxOtpHash == null || !profileOTP.disableZdxOtpHash.equals(obj.disableZdxOtpHash)) {
            profileOTP.disableZdxOtpHash = obj.disableZdxOtpHash;
            updateRequired = true;
        }
        if (profileOTP.disableDeceptionOtpHash == null || !profileOTP.disableDeceptionOtpHash.equals(obj.disableDeceptionOtpHash)) {
            profileOTP.disableDeceptionOtpHash = obj.disableDeceptionOtpHash;
            updateRequired = true;
        }
        // The stored field antiTamperingOtpHash is fed from the contract's
        // disableAntiTamperingOtpHash; the two names differ.
        if (profileOTP.antiTamperingOtpHash == null || !profileOTP.antiTamperingOtpHash.equals(obj.disableAntiTamperingOtpHash)) {
            profileOTP.antiTamperingOtpHash = obj.disableAntiTamperingOtpHash;
            updateRequired = true;
        }
        if (profileOTP.disableZdpOtpHash == null || !profileOTP.disableZdpOtpHash.equals(obj.disableZdpOtpHash)) {
            profileOTP.disableZdpOtpHash = obj.disableZdpOtpHash;
            updateRequired = true;
        }

        if (updateRequired) {
            ZLogger.d("OneIdManager",  "OTP hashes have been updated in the clientConfiguration.");
        } else {
            ZLogger.d("OneIdManager",  "No changes to OTP hashes detected.");
        }
        configuration.oneIdDataObject.setProfileOtp(profileOTP);// update the profileOTP in configuration object
        // The configuration is saved even when no hash changed. The return value only tells the
        // caller whether something differed.
        ConfigStore.getInstance().saveConfiguration(configuration);
        return updateRequired;
    }

    public static String refreshZidMigrateToken(String maHostName, String serialNumber, String ziaCloudName, int companyId)
    {
        return AuthLibraryInterface.refreshZidMigrateToken(maHostName, serialNumber, ziaCloudName, companyId);
    }

    /**
     * Requests the Acceptable Use Policy (AUP) from One ID.
     */
    public void getAup(Activity activity) {

        UserObject userObject = AppPreferences.getInstance().getUserObject();
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        // The user's MA host name and tservice id overwrite the stored One ID values before the
        // request. They are not saved here.
        configuration.oneIdDataObject.setMaHostname(userObject.getMaHostname());
        configuration.oneIdDataObject.setTserviceId(userObject.getTserviceId());


        OneIdAuthLibraryInterface.oneIdGetAUP(
                configuration.oneIdDataObject.getMaHostname(),
                userObject.getUsername(),
                deviceTypeAndroid,
                configuration.oneIdDataObject.getTserviceId(),
                new IOneIdGetAupCompletionImpl(activity)
        );
    }

    /**
     * This stores the company values that handleZidRollback later copies back. It also stores the
     * current device id as the pre-migration id, both in the configuration and in preferences. The
     * configuration itself is not saved here.
     */
    public void copyCompanyInfoToOneId() {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        configuration.oneIdDataObject.setZpnSignedCert(configuration.clientPolicy.companyInfo.zpnSignedCert);
        configuration.oneIdDataObject.setZpnCloud(configuration.clientPolicy.companyInfo.zpnCloud);
        configuration.oneIdDataObject.setZpnBroker(configuration.clientPolicy.companyInfo.zpnBroker);
        configuration.oneIdDataObject.setZpnCACert(configuration.clientPolicy.companyInfo.zpnCACert);
        configuration.oneIdDataObject.setZpnCACert2(configuration.clientPolicy.companyInfo.zpnCACert2);
        // zpnPort is kept as a string in the company info. parseInt throws NumberFormatException
        // if it is not a number.
        configuration.oneIdDataObject.setZpnPort(Integer.parseInt(configuration.clientPolicy.companyInfo.zpnPort));

        // smcaResponse is copied only for a ZIA-enrolled user; otherwise the One ID copy keeps its
        // previous value.
        if (AppPreferences.getInstance().isZiaEnrolled()) {
            configuration.oneIdDataObject.smcaResponse = configuration.clientPolicy.deviceInfo.smcaResponse;
        }
        configuration.oneIdDataObject.setZiaCloudName(configuration.clientPolicy.companyInfo.ziaCloudName);
        configuration.oneIdDataObject.setMaHostname(configuration.maHostname);
        configuration.clientPolicy.deviceInfo.preZidMigrationDeviceId = configuration.clientPolicy.deviceInfo.deviceId;
        AppPreferences.getInstance().setPreMigrationDeviceId(configuration.clientPolicy.deviceInfo.preZidMigrationDeviceId);
    }

    /**
     * Both inputs must be non-null. When both are empty, both errors are logged before "" is
     * returned.
     */
    public String extractTokenForKey(String idToken, String key) {
        boolean isInputValid = true;

        // Validate id token
        if (idToken.isEmpty()) {
            isInputValid = false;
            ZLogger.e("OneIdManager",  "One::ID::extractTokenWithKey id token is empty");
        }

        // Validate key
        if (key.isEmpty()) {
            isInputValid = false;
            ZLogger.e("OneIdManager",  "One::ID::extractTokenWithKey key is empty");
        }

        // "" is returned for empty input without calling the library.
        if (!isInputValid) {
            return "";
        }

        // Let the authentication library extract the value for the key
        String result = OneIdAuthLibraryInterface.extractTokenForKey(idToken, key);
        return result;
    }

    /**
     * Asks the authentication library to exchange the user access token,
     * using the One ID data from the client configuration.
     */
    public void exchangeUserAccessToken(Activity activity) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        OneIdAuthLibraryInterface.exchangeUserAccessToken(
                configuration.oneIdDataObject.getTserviceId(),
                configuration.oneIdDataObject.getDeviceId(),
                configuration.oneIdDataObject.getPrivateKey(),
                configuration.oneIdDataObject.getPublicKey(),
                configuration.oneIdDataObject.getClientId(),
                new IUserAuthencitationCompletionImpl(activity, false)
        );
    }

    /**
     * Starts the ZIdentity migration.
     * Stores the migration data and a newly generated key pair in the client configuration,
     * then updates the migrated device through the authentication library.
     *
     * @param zidMigrationObject The IamMigrationInfoContract containing the data required to start the ZIdentity migration.
     */

    public void handleZidMigration(IamMigrationInfoContract  zidMigrationObject) {
        ZLogger.d("OneIdManager",  "handleZidMigration called");
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        if (zidMigrationObject == null) {
            ZLogger.e("OneIdManager",  "zidMigrationObject is null, cannot proceed.");
            return;
        }
        if(configuration == null)
        {
            ZLogger.i("OneIdManager","client configuration is null");
            return;
        }
        String iamDeviceId;
        String zccToken;
        String iamDomain;
        String iamTServiceId;
        String maDeviceId;
        // Any exception while reading the contract or fetching the token, such as a null token, is
        // logged. The method then returns with the configuration untouched.
        try {
            iamDeviceId = zidMigrationObject.iamDeviceId;
            zccToken = zidMigrationObject.zccToken;
            iamDomain = zidMigrationObject.iamDomain;
            iamTServiceId = zidMigrationObject.iamTserviceId;
            maDeviceId = String.valueOf(zidMigrationObject.maDeviceId);

            // companyId falls back to 0 when there is no client policy. The token-refresh branch
            // below is then skipped anyway.
            int companyId = configuration.clientPolicy != null ? configuration.clientPolicy.companyInfo.companyId : 0;

            // A migration token is fetched only when the contract's token is empty and a client
            // policy exists. If the fetch also returns an empty token, the migration stops before
            // any configuration change.
            if (zccToken.isEmpty() && configuration.clientPolicy != null) {
                zccToken = refreshZidMigrateToken(
                        configuration.clientPolicy.companyInfo.ziaCloudName,
                        configuration.maHostname,
                        configuration.clientPolicy.deviceInfo.deviceId,
                        companyId);
                if (zccToken.isEmpty()) {
                    return;
                }
            }
        } catch (Exception e) {
            ZLogger.e("OneIdManager", "Error processing zidMigrationObject: " + e.getMessage());
            return;
        }

        // Generate ECP256 key pair.
        String[] keyPair = OneIdAuthLibraryInterface.generateECP256KeyPair();
        // Index 0 is the private key and index 1 the public key. The public key is later sent with
        // "ES256", the JOSE name for ECDSA on P-256 with SHA-256, which matches this key type.
        String privateKey = keyPair[0];
        String publicKey = keyPair[1];

        // The new keys, ids and the migrating flag are written and saved before updateZidDevice is
        // called. That way the completion handler and any later start see the migration state.
        configuration.isZidMigrating = true;
        configuration.oneIdDataObject.setPrivateKey(privateKey);
        configuration.oneIdDataObject.setPublicKey(publicKey);
        configuration.oneIdDataObject.setDeviceId(iamDeviceId);
        configuration.oneIdDataObject.setTserviceId(iamTServiceId);
        configuration.oneIdDataObject.setMaDeviceId(Long.parseLong(maDeviceId));
        configuration.aupData.oneidDomain = iamDomain;

        // Initialize and store token refresh metadata.
        ZidMigrationTokenRefreshMeta tokenRefreshMeta = new ZidMigrationTokenRefreshMeta();
        tokenRefreshMeta.setMaHostname(configuration.maHostname);
        tokenRefreshMeta.setMaDeviceId(maDeviceId);

        if (configuration.clientPolicy != null) {
            tokenRefreshMeta.setZiaCloudName(configuration.clientPolicy.companyInfo.ziaCloudName);
            // ZIA cloud name and company id go into the refresh metadata only when a client policy
            // exists; otherwise they keep the object's defaults.
            tokenRefreshMeta.setCompanyId(configuration.clientPolicy.companyInfo.companyId);
        }
        ConfigStore.getInstance().saveConfiguration(configuration);

        // Update the ZIdentity device via the native library.
        updateZidDevice(iamDomain, iamDeviceId, publicKey, "ES256", zccToken, true, tokenRefreshMeta);
    }

    /**
     * Rolls back changes made during the ZIdentity migration process.
     */
    public void handleZidRollback() {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        // Runs only while One ID is enabled. The company info must be copied back before
        // setOneIdEnabled(false), because disabling replaces oneIdDataObject with a fresh object
        // and the stored values would be lost. The device id comes from the pre-migration id that
        // copyCompanyInfoToOneId stored in preferences.
        if (configuration.oneIdDataObject.isOneIdEnabled()  == true) {
            // Restore configuration settings from the oneIdData object.
            configuration.clientPolicy.companyInfo.zpnSignedCert = configuration.oneIdDataObject.getZpnSignedCert();
            configuration.clientPolicy.companyInfo.zpnCACert = configuration.oneIdDataObject.getZpnCACert();
            configuration.clientPolicy.companyInfo.zpnCACert2 = configuration.oneIdDataObject.getZpnCACert2();
            configuration.clientPolicy.companyInfo.zpnPort = String.valueOf(configuration.oneIdDataObject.getZpnPort());
            configuration.clientPolicy.companyInfo.ziaCloudName = configuration.oneIdDataObject.getZiaCloudName();
            configuration.clientPolicy.deviceInfo.deviceId = AppPreferences.getInstance().getPreMigrationDeviceId();
            AppPreferences.getInstance().setDeviceId(configuration.clientPolicy.deviceInfo.deviceId);

            // Disable One ID and reset its data
            setOneIdEnabled(false, "");

            // Saves after the reset, so the restored company info and the emptied One ID data are
            // stored together.
            ConfigStore.getInstance().saveConfiguration(configuration);
            ZLogger.d("OneIdManager", "handleZidRollback done.");
        }
    }

    /**
     * Checks if the user is logged in with the app acting as Identity Provider (IDP),
     * i.e. both a user domain and a device token are stored.
     *
     * @return true if the user is logged in as an IDP, false otherwise.
     */
    public boolean isZsLoginAsIdp() {
        DevicePreferences devicePref = DevicePreferences.getInstance();
        // Both the user domain and the device token must be non-null and non-empty.
        boolean isLoginAsIdp = (devicePref.getUserDomain() != null && !devicePref.getUserDomain().isEmpty()) && (devicePref.getDeviceToken() != null && !devicePref.getDeviceToken().isEmpty());
        ZLogger.i("OneIdManager", "isZSLoginAsIdp: " + isLoginAsIdp);
        return isLoginAsIdp;
    }

    /**
     * Retrieves a bitmask representing the used One ID OTPs.
     * This method checks the OTP hashes from the client configuration and sets a bit
     * for every OTP whose hash is empty.
     *
     * @return The bitmask as a decimal string, where each bit represents a specific OTP.
     */
    public String getUsedOtpBitmask() {
        // Each empty hash adds one bit. For example, empty logout and exit hashes give 1 + 8 = 9,
        // returned as "9". The bit order must stay the same as in updateUsedOtp, which turns these
        // bits back into OTP types.
        ZLogger.d("OneIdManager", "oneIdCheckUsedOTP");
        int otpMask = 0x000;
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        if ("".equals(configuration.oneIdDataObject.getProfileOtp().logoutOtpHash)) {
            otpMask += 1;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().revertOtpHash)) {
            otpMask += 2;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().uninstallOtpHash)) {
            otpMask += 4;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().exitOtpHash)) {
            otpMask += 8;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().disableZiaOtpHash)) {
            otpMask += 16;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().disableZpaOtpHash)) {
            otpMask += 32;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().disableZdxOtpHash)) {
            otpMask += 64;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().disableDeceptionOtpHash)) {
            otpMask += 128;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().antiTamperingOtpHash)) {
            otpMask += 256;
        }
        if ("".equals(configuration.oneIdDataObject.getProfileOtp().disableZdpOtpHash)) {
            otpMask += 512;
        }
        // Ten bits give a range of 0 to 1023. "0" means no hash is empty.
        return Integer.toString(otpMask);
    }

    /**
     * Registers a listener to receive updates when the device's access token is refreshed or fails to refresh.
     */
    public void registerAccessTokenListener() {
        ZLogger.i("OneIdManager", "One::ID::Device access token listener");
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        OneIdAuthLibraryInterface.registerAccessTokenUpdateListener(
                configuration.oneIdDataObject.getTserviceId(),
                configuration.oneIdDataObject.getDeviceId(),
                configuration.oneIdDataObject.getPrivateKey(),
                configuration.oneIdDataObject.getPublicKey(),
                configuration.oneIdDataObject.getClientId(),
                new IDeviceAccessTokenUpdateImpl(null)
        );
    }

    /**
     * Fetches the service entitlements through the authentication library.
     * The `useExchangedToken` flag determines which stored token is used for the request.
     */
    public void fetchServiceEntitlements(Activity activity, boolean useExchangedToken) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        String token;

        // true uses the exchanged access token and false the user access token. The same flag goes
        // to the completion handler.
        if (useExchangedToken) {
            token = configuration.oneIdDataObject.getAccessToken();
        } else {
            token = configuration.oneIdDataObject.getUserAccessToken();
        }

        OneIdAuthLibraryInterface.fetchServiceEntitlements(
                configuration.oneIdDataObject.getDeviceId(),
                deviceTypeAndroid,
                configuration.oneIdDataObject.getClientId(),
                configuration.getClientVersion(),
                token,
                new IOneIdServiceEntitlementsCompletionImpl(activity, useExchangedToken)
        );
    }

    /**
     * Builds the policy request from the One ID data, the device info, the stored user and the
     * company info. The org id is sent as a string and the company id as stored.
     */
    public void fetchDevicePolicy(PolicyDownloadType fetchRequest, boolean isIntegrated,TrafficScope trafficScope,Activity activity)
    {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        DeviceObject device =  DeviceInfoRetriever.getInstance().getDeviceObject();
        UserObject user = AppPreferences.getInstance().getUserObject();
        OneIdAuthLibraryInterface.fetchDevicePolicy(
                configuration.oneIdDataObject.getMaHostname(),
                configuration.oneIdDataObject.getAccessToken(),
                configuration.clientPolicy.companyInfo.companyId,
                deviceTypeAndroid,
                device.getOSVersion(),
                device.getModel(),
                String.valueOf(user.getUserId()),
                user.getUserToken(),
                String.valueOf(configuration.clientPolicy.companyInfo.companyOrgId),
                configuration.clientPolicy.companyInfo.companyId,
                fetchRequest.getCode(),
                configuration.clientPolicy.postureVersion,
                configuration.getClientVersion(),
                new IOneIdFetchPolicyCompletionImpl(activity, fetchRequest,isIntegrated,trafficScope)
        );
    }

    /**
     * Initiates the registration with the ZPA service.
     * This method generates a device certificate signing request and then sends a registration request to the ZPA service.
     */
    public void registerWithZpa(Activity activity) {
        // Two input rules hold here. The username must contain '@', because the domain is element
        // 1 of the split, the text after the first '@'. Identities longer than 63 characters keep
        // only their last 63, so the start of the ZPN id is cut and the domain stays. For example,
        // a 70-character identity loses its first 7 characters.
        ZpaRegistrationRequest request = new ZpaRegistrationRequest();
        DeviceObject deviceObject =  DeviceInfoRetriever.getInstance().getDeviceObject();
        AppPreferences appPreference = AppPreferences.getInstance();
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        // Extract the domain from the user's name by splitting the string at '@'.
        String domain = appPreference.getUserObject().getUsername().split("@")[1];

        // Set the device's ZPN ID for the ZPA registration.
        request.zpnId = deviceObject.getZpnId();

        // Construct the certificate's subject name (Common Name - CN).
        String zpnIdentity = deviceObject.getZpnId() + "@" + domain;
        // A Common Name (CN) in an X.509 certificate is limited to 64 characters. This logic ensures the generated CN does not exceed that limit.
        if (zpnIdentity.length() > 63) {
            // Keep only the last 63 characters of the string.
            zpnIdentity = zpnIdentity.substring(zpnIdentity.length() - 63);
        }

        // Generate the Certificate Signing Request (CSR).
        String deviceCertificateCSR = AuthLibraryInterface.generateCsr(zpnIdentity);

        // Parse the CSR string to separate the private key and the actual CSR.
        String[] deviceCertificateArray = deviceCertificateCSR.split(Pattern.quote("|"));
        // The library returns one string of the form "privateKey|csr", so index 0 is the key and
        // index 1 the request. The separator goes through Pattern.quote because split takes a
        // regex, and a bare "|" would split between every character.
        String csr = deviceCertificateArray[1];
        String zpnPrivateKey = deviceCertificateArray[0];

        // Store the generated private key in the configuration.
        configuration.zpnObject.setPrivateKey(zpnPrivateKey);
        // The same key goes into both zpnObject and zpnPrivateKey. Nothing here saves the
        // configuration, so both copies stay in memory until the next save.
        configuration.zpnPrivateKey = zpnPrivateKey;

        // Set the generated CSR in the registration request object.
        request.csr = csr;

        // Send the ZPA registration request via the native library.
        OneIdAuthLibraryInterface.registerWithZPA(
                configuration.oneIdDataObject.getDeviceId(),
                JsonManager.toJson(request),
                configuration.oneIdDataObject.getPrivateKey(),
                configuration.oneIdDataObject.getAccessToken(),
                new IOneIdDeviceRegistrationCompletionImpl(activity)
        );
    }

    /**
     * Starts a One ID sign-in from the activity: the identity provider's OpenID configuration is
     * fetched, and its completion leads the activity on to the authorization page.
     */
    public void startLogin(Activity activity) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        OneIdAuthLibraryInterface.fetchOpenIdConfig(configuration.oneIdDataObject.getOneIdCloudHost(),
                new IOneIdDiscoveryCompletionImpl(activity));
    }

    /**
     * After a policy with posture profiles is applied for a One ID user, evaluates the device
     * against those profiles again and stores the results; updateTunnel also hands them to the
     * tunnel.
     */
    public void refreshPosture(Activity activity, boolean updateTunnel) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        if (configuration == null || configuration.oneIdDataObject == null || !configuration.oneIdDataObject.isOneIdEnabled()
                || configuration.clientPolicy == null || configuration.clientPolicy.postureInfo == null) {
            return;
        }
        configuration.postureProfileTunnelObjects = Application.buildPostureProfiles(configuration.clientPolicy.postureInfo.devicePosture);
        ConfigStore.getInstance().saveConfiguration(configuration);
        if (updateTunnel) {
            TunnelConfigManager.getInstance().updateTunnelConfig();
        }
    }

    /**
     * Unregisters the device through the authentication library.
     */
    public void unregisterDevice(Activity activity) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        OneIdAuthLibraryInterface.unregisterDevice(
                configuration.oneIdDataObject.getDeviceId(),
                configuration.oneIdDataObject.getPrivateKey(),
                configuration.oneIdDataObject.getAccessToken(),
                new IOneIdDeviceUnregistrationCompletionImpl(activity, false)
        );
    }

    /**
     * Unregisters the device from the ZIA service.
     * The result is delivered to IOneIdDeviceUnregistrationCompletionImpl.
     */
    public void unregisterWithZia(Activity activity) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        OneIdAuthLibraryInterface.unregisterWithZIA(
        configuration.oneIdDataObject.getDeviceId(),
        configuration.oneIdDataObject.getPrivateKey(),
        configuration.oneIdDataObject.getAccessToken(),
                new IOneIdDeviceUnregistrationCompletionImpl(activity, false)
        );
    }

    /**
     * Unregisters the device from the ZPA service.
     * The result is delivered to IOneIdDeviceUnregistrationCompletionImpl.
     * @param isForcedUnenroll A boolean to indicate if the unenrollment is forced.
     */
    public void unregisterWithZpa(Activity activity, boolean isForcedUnenroll) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        OneIdAuthLibraryInterface.unregisterWithZPA(
                configuration.oneIdDataObject.getDeviceId(),
                configuration.oneIdDataObject.getPrivateKey(),
                configuration.oneIdDataObject.getAccessToken(),
                new IOneIdDeviceUnregistrationCompletionImpl(activity, isForcedUnenroll)
        );
    }

    /**
     * Updates one or more One ID OTPs (One-Time Passwords) via the native authentication library.
     */
    public void updateOtp(List<String> otpList) {
        ZLogger.d("OneIdManager",  "oneIdUpdateOtp");
        // Guard clause to ensure the list is not null or empty before proceeding.
        if (otpList == null || otpList.isEmpty()) {
            ZLogger.i("OneIdManager",  "oneIdUpdateOtp called with no OTP types to update. Skipping.");
            return;
        }
        // An empty list returns before this point, so the library always gets at least one OTP
        // type.
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        // Convert the List<String> to the String[] required by the native library.
        String[] otpTypesArray = otpList.toArray(new String[0]);

        OneIdAuthLibraryInterface.updateOtp(
                configuration.oneIdDataObject.getDeviceId(),
                configuration.oneIdDataObject.getPrivateKey(),
                otpTypesArray,
                configuration.oneIdDataObject.getAccessToken(),
                new IOneIdUpdateOtpCompletionImpl(null)
        );
    }

    /**
     * Updates the status of used One ID OTPs based on a bitmask string.
     * The bitmask indicates which OTPs were used and should be refreshed.
     * @param refreshServicePasswordStr A string representing a bitmask of the used OTPs.
     */
    public void updateUsedOtp(String refreshServicePasswordStr) {
        ZLogger.d("OneIdManager",  "oneIdUpdateUsedOTP");

        // "0" returns at once, so no update request is sent.
        boolean isZeroString = "0".equals(refreshServicePasswordStr);
        if (isZeroString) {
            return;
        }

        try {
            // A non-numeric string is caught below and only logged. Bits above 512 are ignored. A
            // negative number such as -1 has all low bits set and requests all ten OTP types. For
            // example, "9" requests LOGOUT and EXIT.
            int flag = Integer.parseInt(refreshServicePasswordStr);

            List<String> otpHashesToUpdate = new ArrayList<>();

            // Check each flag and add its corresponding Otp hash type if it's set
            if ((flag & 1) == 1) {
                otpHashesToUpdate.add("LOGOUT");
                ZLogger.i("OneIdManager",  "logout otp will be refreshed !");
            }
            if ((flag & 2) == 2) {
                otpHashesToUpdate.add("REVERT");
                ZLogger.i("OneIdManager",  "revert otp will be refreshed !");
            }
            if ((flag & 4) == 4) {
                otpHashesToUpdate.add("UNINSTALL");
                ZLogger.i("OneIdManager",  "uninstall otp will be refreshed !");
            }
            if ((flag & 8) == 8) {
                otpHashesToUpdate.add("EXIT");
                ZLogger.i("OneIdManager",  "exit otp will be refreshed !");
            }
            if ((flag & 16) == 16) {
                otpHashesToUpdate.add("DISABLE_ZIA");
                ZLogger.i("OneIdManager",  "zia otp will be refreshed !");
            }
            if ((flag & 32) == 32) {
                otpHashesToUpdate.add("DISABLE_ZPA");
                ZLogger.i("OneIdManager",  "zpa otp will be refreshed !");
            }
            if ((flag & 64) == 64) {
                otpHashesToUpdate.add("DISABLE_ZDX");
                ZLogger.i("OneIdManager",  "zdx otp will be refreshed !");
            }
            if ((flag & 128) == 128) {
                otpHashesToUpdate.add("DISABLE_DECEPTION");
                ZLogger.i("OneIdManager",  "zad otp will be refreshed !");
            }
            if ((flag & 256) == 256) {
                otpHashesToUpdate.add("DISABLE_ANTI_TAMPERING");
                ZLogger.i("OneIdManager",  "AT otp will be refreshed !");
            }
            if ((flag & 512) == 512) {
                otpHashesToUpdate.add("DISABLE_ZDP");
                ZLogger.i("OneIdManager",  "ZDP otp will be refreshed !");
            }
            // Only set bits add entries, so an input like "1024" ends with an empty list and no
            // request.
            if (!otpHashesToUpdate.isEmpty()) {
                updateOtp(otpHashesToUpdate);
            }
        } catch (NumberFormatException e) {
            ZLogger.e("OneIdManager",  "Failed to parse refreshServicePasswordStr: " + refreshServicePasswordStr);
        }
    }

    /**
     * Prepares the query parameters necessary to initiate the One ID authentication flow.
     * It stores the resulting full authentication URL and the expected redirect URI
     * back into the shared configuration.
     *
     * @param forceUserLogin A boolean flag indicating if the login prompt should be forced.
     *
     */
    public void prepareAuthentication(boolean forceUserLogin) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        String userHint = "";

        // The username is sent as a login hint only when the company enables autofill; otherwise
        // the hint is "".
        if(configuration.clientPolicy.companyInfo.autofillIDPUsername)
        {
            userHint = AppPreferences.getInstance().getUserObject().getUsername();
        }
        String queryParam = OneIdAuthLibraryInterface.getAuthenticationQueryParameter(forceUserLogin,userHint);
        // "?" is always appended, so the authorization URL is expected to carry no query of its
        // own.
        String authUrl = configuration.oneIdDataObject.getAuthorizationUrl() + "?" + queryParam;
        configuration.oneIdDataObject.setAuthenticationUrl(authUrl);
        // Neither URL is saved here; both stay in the in-memory configuration.
        configuration.oneIdDataObject.setRedirectUri(OneIdAuthLibraryInterface.getRedirectURI());
    }

    /**
     * Handles the redirect from the One ID authentication flow by validating the returned URI,
     * extracting the authorization code and state, and then initiating the process
     * to exchange the code for user access tokens.
     *
     * @param redirectUri The full redirect URI returned after authentication.
     * @param isReregister A boolean indicating if this is part of a re-registration flow.
     */
    public boolean handleAuthRedirect(String redirectUri, boolean isReregister, Activity activity) {

        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();

        Uri uri = Uri.parse(redirectUri);
        String code = uri.getQueryParameter("code");
        String state = uri.getQueryParameter("state");

        // TextUtils.isEmpty treats null and "" alike, so a missing parameter and an empty one both
        // fail.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(state)) {
            ZLogger.i("OneIdManager",  "One::ID::User authencitaion succeed");
            // Kept for the SAML assertion fetch that follows the ZPA registration.
            configuration.oneIdDataObject.setAuthCode(code);

            OneIdAuthLibraryInterface.fetchOneIDUserAccessToken(
                    configuration.oneIdDataObject.getTserviceId(),
                    code,
                    state,
                    new IUserAuthencitationCompletionImpl(activity, isReregister));
            // true only means the token request was started. Its result arrives in
            // IUserAuthencitationCompletionImpl.
            return true;
        } else {
            ZLogger.e("OneIdManager",  "One::ID::error code: " + code + "state: " + state);
            return false;
        }
    }

    /**
     * Registers the access token listener and refreshes the device access token by calling the native library.
     */
    public void refreshDeviceAccessToken() {
        // The listener is registered before the refresh so that the refreshed token reaches it.
        registerAccessTokenListener();
        OneIdAuthLibraryInterface.refreshDeviceAccessToken(new IDeviceAccessTokenUpdateImpl(null));
    }

    public void clearOtpHash(ServiceType serviceType) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        // Does nothing unless One ID is enabled and a profile OTP object exists.
        if (configuration == null || configuration.oneIdDataObject == null || !configuration.oneIdDataObject.isOneIdEnabled()) {
            ZLogger.d("OneIdManager",  "One ID is not enabled or client configuration is not available. Skipping OTP hash clearing.");
            return;
        }

        ProfileOtpObject profileOTP = configuration.oneIdDataObject.getProfileOtp();
        if(profileOTP == null)
        {
            ZLogger.d("OneIdManager",  "ProfileOtpObject is null for One ID. Cannot clear OTP hash.");
            return;
        }

        ZLogger.d("OneIdManager",  "Clearing One ID OTP hash for service: " + serviceType);

        // A cleared hash becomes "", which getUsedOtpBitmask then reports as used. Revert,
        // uninstall, exit and anti-tampering hashes are never cleared here.
        switch (serviceType) {
            case ZIA:
                profileOTP.disableZiaOtpHash = "";
                break;
            case ZPA:
                profileOTP.disableZpaOtpHash = "";
                break;
            case ZDX:
                profileOTP.disableZdxOtpHash = "";
                break;
            case ZDP:
                profileOTP.disableZdpOtpHash = "";
                break;
            case ZAD:
                profileOTP.disableDeceptionOtpHash = "";
                break;
            case LOGOUT:
                profileOTP.logoutOtpHash = "";
                break;
            default:
                break;
        }
        // Assign the modified object back
        configuration.oneIdDataObject.setProfileOtp(profileOTP);
        // The configuration is saved even when the service type matched no case and nothing
        // changed.
        ConfigStore.getInstance().saveConfiguration(configuration);
    }

    public void setOneIdEnabled(boolean isOneIdEnabled, String oneidDomain)
    {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        configuration.oneIdDataObject.setOneIdEnabled(isOneIdEnabled);
        if(isOneIdEnabled)
        {
            configuration.aupData.oneidDomain = oneidDomain;
            // The domain is stored only when enabling. Disabling clears it to "".
            configuration.aupData.installWebView2 = true;
        }
        else
        {
            configuration.aupData.oneidDomain = "";
            // Disabling replaces the whole One ID data, dropping keys, tokens, ids and OTP hashes;
            // enabling keeps the existing data. Neither branch saves the configuration, so callers
            // must save it.
            configuration.oneIdDataObject = new OneIdDataObject();
        }
    }

    public void updateZidDevice(String InstanceDomain, String deviceId, String key, String alg, String signedData, boolean forceupdate, ZidMigrationTokenRefreshMeta meta) {
        ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
        // The migrating flag is set in memory only; handleZidMigration has already saved it. The
        // metadata, domain and force flag are handed to the completion handler.
        configuration.isZidMigrating = true;
        OneIdAuthLibraryInterface.updateZidMigratedDevice(InstanceDomain, deviceId, key, alg, signedData, forceupdate, new OneIdZidDeviceUpdateCompletionImpl(null, meta, InstanceDomain, forceupdate));
    }

}
