/*
 * Turns a downloaded client policy into the app's active configuration. sendRequest gathers user,
 * device and posture data, calls AuthLibraryInterface.downloadPolicy and passes the JSON reply to
 * processPolicyResponse. downloadPolicyOfType sends an already fetched reply through the same
 * method as a partial download. processPolicyResponse parses the reply and carries over fields
 * kept from the stored policy in the shared ClientConfiguration from ConfigStore. It then
 * normalizes forwarding actions, swaps in the new policy, and updates preferences, the ZPN object,
 * log size budgets and the custom root certificate file. sendRequest reads settingsManager and
 * deviceContract, which only the second constructor sets.
 */
package auth.manager;

import app.codes.ApiErrorCode;
import app.codes.PolicyDownloadType;
import app.codes.TunnelMode;
import config.ClientConfiguration;
import config.ForwardingProfileAction;
import errors.ExceptionUtils;
import store.ConfigStore;
import text.EmailUtils;
import app.util.CommonUtilities;
import app.util.JsonManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.business.responsecontracts.SMCAResponseContract;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.configObjects.DeviceInfoObject;
import com.landeto.common.configObjects.ForwardingProfileZpaActionObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.DevicePostureObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceStatusContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.FileManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import java.io.File;
import java.util.List;

public class PolicyDownloadManager extends AuthManagerBase {
    /**
     * When true, the reply is handled as a partial download. Sections not named by downloadType
     * come from the stored policy, ZIA credentials and ZPA certificates are not parsed, and
     * notification and bypass preferences are left alone.
     */
    private boolean policyDownload = false;
    /**
     * Honoured only when policyDownload is false, except that the OneID branch of
     * processPolicyResponse reads this field directly.
     */
    private boolean parseZiaCreds = true;
    private boolean parseZpaCerts = true;

    private final Context context;
    private  AppPreferences settingsManager;
    private DeviceStatusContract deviceContract;
    /**
     * Set by the second constructor or by downloadPolicyOfType, and read by the partial-download
     * switch and the posture early return.
     */
    PolicyDownloadType downloadType;
    private long requestTime;
    /**
     * Sent with the request only when the stored policy enables posture-based entitlement or
     * profiles.
     */
    List<DevicePostureObject> devicePostures;
    private static final String TAG = "PolicyManager";
    /**
     * Sets only the context and the two parse flags, so settingsManager, deviceContract and
     * downloadType stay null. An instance made here is usable through downloadPolicyOfType,
     * because processPolicyResponse fetches its own AppPreferences instance, but not through
     * sendRequest.
     */
    public PolicyDownloadManager(boolean parseZIACreds, boolean parseZPACerts) {
        String policyManagerParams = (
                "parseZIACreds : " + parseZIACreds + ", " +
                        "parseZPACerts : " + parseZPACerts
        );
        ZLogger.v(TAG, "PolicyManager Data being send to AuthLib : {" + policyManagerParams + "}");

        context = Application.getAppContext();
        this.parseZiaCreds = parseZIACreds;
        this.parseZpaCerts = parseZPACerts;
    }

    /**
     * deviceObject is dereferenced for logging and for the contract, so it must not be null.
     */
    public PolicyDownloadManager(String deviceId, DeviceObject deviceObject,
                                 String ziaCloudName, String maHostName, boolean policyDownload,
                                 PolicyDownloadType downloadType, long requestTime, List<DevicePostureObject> devicePostures) {
        String policyManagerParams = (
                "deviceId : " + deviceId + ", " +
                        "deviceObject : {" + deviceObject.toString() + "}, " +
                        "ziaCloudName : " + ziaCloudName + ", " +
                        "maHostName : " + maHostName + ", " +
                        "policyDownload : " + policyDownload
        );
        ZLogger.v(TAG, "PolicyManager Data being send to AuthLib : {" + policyManagerParams + "}");
        context = Application.getAppContext();
        settingsManager = AppPreferences.getInstance();
        // The device id, UDID and hardware id are bundled here and later unpacked into the
        // downloadPolicy call.
        deviceContract = new DeviceStatusContract(deviceId, deviceObject.getUdid(), deviceObject.getHardwareId());
        // ziaCloudName and maHostName are not declared in this class, so these assignments fill
        // fields inherited from AuthManagerBase.
        this.ziaCloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.policyDownload = policyDownload;
        this.downloadType = downloadType;
        this.requestTime = requestTime;
        this.devicePostures = devicePostures;
    }

    /**
     * Detects whether the policy provided WebSecurity Reactivation minute has changed.
     * - If so, then:
     *      - cancel WebSecurity turn-on task if the re-activation minute is zero or less,
     *      - otherwise flag a reschedule if WebSecurity is currently turned off.
     */
    private void applyReactivationPolicy(ClientPolicyObject currentPolicy, ClientPolicyObject newPolicy) {
        // If the stored policy or the new one lacks policyInfo, nothing happens, so a first
        // download with no stored policy neither cancels nor schedules anything.
        if(currentPolicy != null && currentPolicy.policyInfo != null &&
            newPolicy != null && newPolicy.policyInfo != null) {

            int currentReactivationPolicy = currentPolicy.policyInfo.reactivateWebSecurityMinutes;
            int newReactivationPolicy = newPolicy.policyInfo.reactivateWebSecurityMinutes;
            if(currentReactivationPolicy != newReactivationPolicy) {
                DevicePreferences devicePreferences = DevicePreferences.getInstance();
                TunnelConfigManager configManger = TunnelConfigManager.getInstance();

                // Example: a change from 30 to 0 cancels the pending task. A change from 0 to 15
                // while Web Security is off only sets the reschedule flag. The same change while
                // it is on does nothing here.
                if(newReactivationPolicy <= 0) {
                    ZLogger.d(TAG, "Web Security reactivation disabled by policy. Cancelling any pending task.");
                    configManger.cancelWebSecurityReactivation();
                }
                else if(devicePreferences.isWebsecurityTurnedOff()) {
                    ZLogger.d(TAG, "Web Security reactivation policy changed while service is off. Rescheduling timer.");
                    // Only a flag on the shared configuration is set here. Acting on it is left to
                    // whoever reads scheduleZiaReactivationOnPolicyChange.
                    ConfigStore.getInstance().getClientConfiguration().scheduleZiaReactivationOnPolicyChange = true;
                }
            }
        }
    }

    /**
     * Base64-decodes the certificate and writes the decoded text as ZCustomRootCert.cer in the log
     * directory. A failed write or any exception is logged and never thrown, so policy processing
     * goes on either way.
     */
    private void storeCustomRootCert (String customRootCert) {
        try {
            byte[] rootCertDecBytes = Base64.decode(customRootCert, Base64.DEFAULT);
            // The decoded bytes are turned into a String with the platform default charset before
            // being written.
            String rootCertDecodedStr = new String(rootCertDecBytes);
            FileManager fileManager = new FileManager(context);
            boolean isCustomCertStored = fileManager.writeToCustomStorage(Application.getLogDirPath(), "ZCustomRootCert.cer", rootCertDecodedStr);
            if (!isCustomCertStored) {
                ZLogger.e(TAG,"Failed to store custom root certs");
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Failed to store custom root certs", e);
        }
    }

    /**
     * Removes the same file name and directory that storeCustomRootCert writes, so both must
     * change together. A missing folder or file is a silent no-op.
     */
    private void deleteCustomRootCert () {
        try {
            File certStoreFolder = new File(Application.getLogDirPath());
            if (certStoreFolder.exists()) {
                File certStoreFile = new File(certStoreFolder, "ZCustomRootCert.cer");
                if (certStoreFile.exists() && certStoreFile.delete()) {
                    ZLogger.d(TAG, "Custom cert file successfully deleted");
                }
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Failed to uninstall custom root certs", e);
        }
    }

    /**
     * This method merges url data coming from MA to companyInfo object
     */
    private CompanyInfoObject mergeLandetoUrls(CompanyInfoObject companyInfoObj, CompanyInfoObject.LandetoUrls landetoUrls) {
        // landetoURLs is always replaced, but single URLs override only when non-empty, so an
        // empty value keeps the previous one. The same object is returned, and null passes
        // through.
        if (landetoUrls != null && companyInfoObj != null) {
            // After this step both company info objects hold the same URL bundle instance, because
            // processPolicyResponse merges it into the stored and the new one.
            companyInfoObj.landetoURLs = landetoUrls;
            if (landetoUrls.captiveDetectionUrl != null && !landetoUrls.captiveDetectionUrl.isEmpty()) {
                companyInfoObj.captiveDetectionUrl = landetoUrls.captiveDetectionUrl;
            }
            if (landetoUrls.msHostname != null && !landetoUrls.msHostname.isEmpty()) {
                companyInfoObj.msHostname = landetoUrls.msHostname;
            }
            if (landetoUrls.zpnServerV2 != null && !landetoUrls.zpnServerV2.isEmpty()) {
                companyInfoObj.zpnServerV2 = landetoUrls.zpnServerV2;
            }
        }
        return companyInfoObj;
    }

    @Override
    public ServerResponseObject sendRequest() {
        // The stored configuration supplies the version and company id and decides whether
        // postures are sent.
        ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();

        // With no stored user object, the login name and both host names go to the library as
        // empty strings.
        String loginName ="", resolvedMobileHost="", gatewayHostName="";
        if(settingsManager.getUserObject() != null)
        {
            loginName =  settingsManager.getUserObject().getLoginName();
            // Host names from the user object are passed through
            // ClientConfiguration.resolveHostName against the current configuration before being
            // sent.
            resolvedMobileHost = ClientConfiguration.resolveHostName(clientConfig,settingsManager.getUserObject().getMobileHostName());
            gatewayHostName = ClientConfiguration.resolveHostName(clientConfig,settingsManager.getUserObject().getGatewayHostName());
        }

        // Defaults for a device with no stored policy: version "0" and company id 0. Otherwise
        // companyOrgId, not a policy version, is sent as the version string.
        String versionString = "0";
        int companyId = 0;

        if (clientConfig != null &&
                clientConfig.clientPolicy != null) {
            // companyInfo is dereferenced directly, so a stored clientPolicy is expected to carry
            // one.
            versionString = String.valueOf(clientConfig.clientPolicy.companyInfo.companyOrgId);
            companyId = clientConfig.clientPolicy.companyInfo.companyId;
        }

        // Postures stay null unless a list was given and the stored policy has
        // usePostureBasedEntitlement or enablePostureBasedProfile set. With no stored policy, even
        // a non-empty list is not sent.
        DevicePostureObject[] devicePostures = null;
        if(this.devicePostures != null) {
            if(clientConfig != null &&
                    clientConfig.clientPolicy != null) {
                CompanyInfoObject companyInfo = clientConfig.clientPolicy.companyInfo;
                if(companyInfo.usePostureBasedEntitlement || companyInfo.enablePostureBasedProfile) {
                    devicePostures = this.devicePostures.toArray(new DevicePostureObject[0]);
                }
            }
        }

        String cloudUrl = getCloudUrl();
        // The library returns the raw JSON reply, which goes unchanged into the shared processing
        // path.
        String policyDownloadDetails =
                AuthLibraryInterface.downloadPolicy(
                        cloudUrl,
                        deviceContract.deviceId,
                        DEVICE_TYPE,
                        deviceContract.udid,
                        deviceContract.hardwareFingerprint,
                        this.ziaCloudName,
                        this.maHostName,
                        resolvedMobileHost,
                        gatewayHostName,
                        loginName,
                        versionString,
                        companyId,
                        downloadType.getValue(),
                        requestTime,
                        settingsManager.isForceKeepAlive(),
                        devicePostures
                );

        return processPolicyResponse(policyDownloadDetails);
    }
    /**
     * Maps the policy's installCertificates string to an install mode. Null or empty gives 0. Any
     * positive value becomes 3 when the company has a custom SSL certificate and 1 otherwise. Zero
     * or negative values are returned as parsed. Example: "2" with a certificate gives 3, and "-1"
     * gives -1. A non-numeric string throws NumberFormatException, which processPolicyResponse
     * catches as a failed download.
     */
    public int resolveCertInstallMode(ClientPolicyObject aupResponse){
        String installCertStr = aupResponse.policyInfo.installCertificates;
        if(installCertStr != null && !installCertStr.isEmpty()) {
            int installCert = Integer.parseInt(installCertStr);
            if(installCert > 0) {
                if(aupResponse.companyInfo.customSslCert != null && !aupResponse.companyInfo.customSslCert.isEmpty()) {
                    installCert = 3;
                }
                else {
                    installCert = 1;
                }
            }

            return installCert;
        }

        return 0;
    }
    /**
     * Copies ZPN server, broker, cloud, port and certificate fields into the given object and
     * returns that same object. If the object, the policy or its companyInfo is null, the input is
     * returned untouched, possibly null. policyInfo is dereferenced without a check.
     */
    public ZpnObject populateZpnObject(ClientPolicyObject aupResponse, ZpnObject zpnObject, boolean parseZpaCerts){
        if(zpnObject != null && aupResponse != null && aupResponse.companyInfo != null){
            zpnObject.setZpnServerV2(aupResponse.companyInfo.zpnServerV2);
            zpnObject.setZpnServer(aupResponse.companyInfo.zpnServer);
            zpnObject.setReauthPeriod(aupResponse.policyInfo.reauthPeriod);

            // When parsing is off, the CA and signed certificates already on the object are kept,
            // while zpnCACert2 below is copied either way.
            if(parseZpaCerts){
                zpnObject.setZpnCACert(aupResponse.companyInfo.zpnCACert);
                zpnObject.setZpnSignedCert(aupResponse.companyInfo.zpnSignedCert);
            }
            zpnObject.setZpnCACert2(aupResponse.companyInfo.zpnCACert2);
            zpnObject.setZpnBroker(aupResponse.companyInfo.zpnBroker);
            zpnObject.setZpnCloud(aupResponse.companyInfo.zpnCloud);
            String zpnPortString;
            // An empty port string becomes 0. Example: "443" gives 443, and "" or null gives 0.
            // Non-numeric text throws out of this method.
            if(!TextUtils.isEmpty(aupResponse.companyInfo.zpnPort)){
                zpnPortString = aupResponse.companyInfo.zpnPort;
            }else {
                ZLogger.d(TAG,"aupResponseContract.zpnPort is null, setting it to 0");
                zpnPortString = String.valueOf(0);
            }
            zpnObject.setZpnPort(Integer.parseInt(zpnPortString));
            zpnObject.setZpaReauthNotificationTime(aupResponse.companyInfo.zpaReauthNotificationTime);
            return zpnObject;
        }
        else
        return zpnObject;
    }

    /**
     * Switches this instance to partial-download mode for good: policyDownload is never reset, so
     * later calls also skip credential parsing.
     */
    public ServerResponseObject downloadPolicyOfType(String policyDownloadDetails, PolicyDownloadType downloadStatus){
        downloadType = downloadStatus;
        policyDownload = true;
        return processPolicyResponse(policyDownloadDetails);
    }

    protected ServerResponseObject processPolicyResponse(String responseString) {
        // This single object is returned on every path. It starts as a failure with UNKNOWN_ERROR
        // and is only turned into success near the end.
        ServerResponseObject failedResponse = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");
        // Locals shadow the fields, so a partial download disables ZIA credential and ZPA
        // certificate parsing whatever the constructor was given.
        boolean parseZiaCreds = !policyDownload && this.parseZiaCreds;
        boolean parseZpaCerts = !policyDownload && this.parseZpaCerts;
        try {
            // If parsing gives null or the reply has no success field, the dereference below
            // throws and the catch returns the failure.
            ClientPolicyObject aupResponse = super.fromJson(responseString, ClientPolicyObject.class);
            ZLogger.d(TAG, "response status " + aupResponse.success);
            if (!aupResponse.success.equalsIgnoreCase("true")) {
                ZLogger.e(TAG, "Failed downloading policy. Response: " + responseString);
                return failedResponse;
            }

            String aupResponseParamLog = "AndroidPolicyResponse being received from MA : {" + aupResponse + "}";
            ZLogger.printLengthyLog(aupResponseParamLog, aupResponseParamLog.length());
            ClientConfiguration clientConfig = ConfigStore.getInstance().getClientConfiguration();
            AppPreferences settingsManager = AppPreferences.getInstance();
            // Under OneID, entitlement and enablement flags, the company id and the entitlement
            // version are taken from the stored policy instead of the reply. A stored clientPolicy
            // with companyInfo is therefore required here.
            if (clientConfig.oneIdDataObject != null && clientConfig.oneIdDataObject.isOneIdEnabled()) {
                if (aupResponse.companyInfo == null)
                    aupResponse.companyInfo = new CompanyInfoObject();

                //Store the user's old values in the response
                aupResponse.companyInfo.zpaEnabledForUser = clientConfig.clientPolicy.companyInfo.zpaEnabledForUser;
                aupResponse.companyInfo.ziaEnabledForUser = clientConfig.clientPolicy.companyInfo.ziaEnabledForUser;
                aupResponse.companyInfo.upmEnabledForUser = clientConfig.clientPolicy.companyInfo.upmEnabledForUser;
                aupResponse.companyInfo.companyId = clientConfig.clientPolicy.companyInfo.companyId;
                aupResponse.companyInfo.proxyEnabled = String.valueOf(clientConfig.clientPolicy.companyInfo.proxyEnabled);
                aupResponse.companyInfo.zpnEnabled = String.valueOf(clientConfig.clientPolicy.companyInfo.zpnEnabled);
                aupResponse.companyInfo.upmEnabled = String.valueOf(clientConfig.clientPolicy.companyInfo.upmEnabled);
                aupResponse.entitlementVersion = clientConfig.clientPolicy.entitlementVersion;
                ZLogger.i(TAG, "One::ID::ZIAEnrolledForUser: " + aupResponse.companyInfo.ziaEnabledForUser + ", ZPAEnrolledForUser: " + aupResponse.companyInfo.zpaEnabledForUser + ", ZDXEnrolledForUser: " + aupResponse.companyInfo.upmEnabledForUser);
                ZLogger.i(TAG, "One::ID::policy_name = " + aupResponse.policyInfo.policyName);

                // deviceInfo is rebuilt from local data: the login name is the stored user's email
                // and the device id comes from the OneID data.
                aupResponse.deviceInfo = new DeviceInfoObject();
                aupResponse.deviceInfo.loginName = settingsManager.getUserObject().getEmail();

                aupResponse.deviceInfo.deviceId = String.valueOf(clientConfig.oneIdDataObject.getMaDeviceId());
                // Reads the field, not the local, so stored SMCA credentials are copied under
                // OneID even on a partial download.
                if (this.parseZiaCreds) {
                    aupResponse.deviceInfo.smcaResponse = new SMCAResponseContract();
                    aupResponse.deviceInfo.smcaResponse.smcaId = clientConfig.clientPolicy.deviceInfo.smcaResponse.smcaId;
                    aupResponse.deviceInfo.smcaResponse.userId = clientConfig.clientPolicy.deviceInfo.smcaResponse.userId;
                    aupResponse.deviceInfo.smcaResponse.proxyUserName = clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyUserName;
                    aupResponse.deviceInfo.smcaResponse.proxyPassword = clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyPassword;
                }
            }

            //landetoURLs
            CompanyInfoObject.LandetoUrls landetoURLs = aupResponse.companyInfo == null ? null : aupResponse.companyInfo.landetoURLs;
            if (landetoURLs != null) {
                if (clientConfig.clientPolicy != null) {
                    clientConfig.clientPolicy.companyInfo = mergeLandetoUrls(clientConfig.clientPolicy.companyInfo, landetoURLs);
                }
                aupResponse.companyInfo = mergeLandetoUrls(aupResponse.companyInfo, landetoURLs);
                ZLogger.d(TAG, "companyInfo is updated with LandetoURLs:  " + landetoURLs);
            }

            ZLogger.d(TAG, "policyDownloadType: " + downloadType);
            if(policyDownload) {
                // Each partial type keeps the sections it did not download from the stored policy,
                // so a stored clientPolicy must exist. COMPANY keeps policy and posture info.
                // POSTURE keeps policy and company info and both versions, and also copies the new
                // postureVersion into the stored policy. POLICY keeps posture and company info.
                // Any other type replaces nothing.
                switch (downloadType){
                    case COMPANY:
                        aupResponse.policyInfo = clientConfig.clientPolicy.policyInfo;
                        aupResponse.postureInfo = clientConfig.clientPolicy.postureInfo;
                        break;
                    case POSTURE:
                        aupResponse.policyInfo = clientConfig.clientPolicy.policyInfo;
                        aupResponse.companyInfo = clientConfig.clientPolicy.companyInfo;
                        aupResponse.companyConfigVersion = clientConfig.clientPolicy.companyConfigVersion;
                        aupResponse.policyVersion = clientConfig.clientPolicy.policyVersion;
                        clientConfig.clientPolicy.postureVersion = aupResponse.postureVersion;
                        break;
                    case POLICY:
                        aupResponse.postureInfo = clientConfig.clientPolicy.postureInfo;
                        aupResponse.companyInfo = clientConfig.clientPolicy.companyInfo;
                        break;
                }
            }

            // deviceInfo must be present in the reply, or under OneID rebuilt above, or this
            // throws and the download fails.
            AppPreferences.getInstance().setDeviceId(aupResponse.deviceInfo.deviceId);

            TunnelConfigManager.getInstance().triggerPostureCheck(false);

            if (aupResponse.companyInfo != null) {
                ZLogger.d(TAG, "useIPv6LandetoDomains: " + aupResponse.companyInfo.useIPv6LandetoDomains + " domains: " + aupResponse.companyInfo.landetoDomains);
            }

            //Every action type other than NONE is changed to Tunnel
            for (ForwardingProfileAction profileAction : aupResponse.policyInfo.forwardingProfile.forwardingProfileActions) {
                if (TunnelMode.fromCode(profileAction.actionType) != TunnelMode.NONE) {
                    profileAction.actionType = (byte) TunnelMode.TUNNEL.getCode();
                }
            }

            //Same for the ZPA actions
            for (ForwardingProfileZpaActionObject profileAction : aupResponse.policyInfo.forwardingProfile.forwardingProfileZpaActions) {
                if (TunnelMode.fromCode(profileAction.getActionType()) != TunnelMode.NONE) {
                    profileAction.setActionType((byte) TunnelMode.TUNNEL.getCode());
                }
            }

            // Must run before the stored policy is replaced below, since it compares old and new
            // reactivation minutes.
            applyReactivationPolicy(clientConfig.clientPolicy, aupResponse);

            // The stored SMCA response survives the swap only when it has a proxy user name.
            // Otherwise the reply's own smcaResponse stays.
            if(null != clientConfig.clientPolicy && null != clientConfig.clientPolicy.deviceInfo) {
                SMCAResponseContract smcaResponseContract = clientConfig.clientPolicy.deviceInfo.smcaResponse;
                clientConfig.clientPolicy = aupResponse;
                if (smcaResponseContract != null && smcaResponseContract.hasProxyUserName()) {
                    clientConfig.clientPolicy.deviceInfo.smcaResponse = smcaResponseContract;
                }
            }
            else {
                clientConfig.clientPolicy = aupResponse;
            }

            // postureInfo must be present, which partial downloads ensure by copying it from the
            // stored policy when the reply's own section was not downloaded.
            clientConfig.postureProfileTunnelObjects = Application.buildPostureProfiles(aupResponse.postureInfo.devicePosture);

            // A POSTURE download outside OneID returns here with success taken from the reply and
            // the error code still UNKNOWN_ERROR. It skips email, ZPN, notification, log size and
            // certificate handling. A null oneIdDataObject does not take this exit.
            if (downloadType == PolicyDownloadType.POSTURE && (null != clientConfig.oneIdDataObject && !clientConfig.oneIdDataObject.isOneIdEnabled())) {
                failedResponse.setSuccess(aupResponse.success.equalsIgnoreCase("true"));
                failedResponse.setResponseObject(clientConfig.clientPolicy);
                return failedResponse;
            }

            DevicePreferences devicePreferences = DevicePreferences.getInstance();
            ZLogger.d(TAG, "Login-name in response is " + aupResponse.deviceInfo.loginName);
            UserObject user = settingsManager.getUserObject();
            // Only a login name with text after an '@' can replace the stored email. Example:
            // "a@b" splits into 2 parts and qualifies, but "alice" and "a@" give 1 part, since
            // split drops trailing empty strings.
            if (aupResponse.deviceInfo.loginName.split("@").length > 1 &&
                    (!EmailUtils.isSameEmail(user.getEmail(), aupResponse.deviceInfo.loginName))) {
                settingsManager.setUserEmail(aupResponse.deviceInfo.loginName);
                ZLogger.i(TAG, "changing the email ID of the user " + "from " + user.getEmail() + " to new one : " + aupResponse.deviceInfo.loginName);
            }

            // Uses the local flag, so a partial download keeps the ZPN certificates already held.
            clientConfig.zpnObject = populateZpnObject(aupResponse, clientConfig.zpnObject, parseZpaCerts);
            
            // Preferences are written first and the configuration's control values are then
            // derived from those stored preferences, so the two stay in step.
            if (!policyDownload) {
                settingsManager.setShowNotificationsForUser(CommonUtilities
                        .isTrayNotificationEnabled(
                                (aupResponse.companyInfo.enableClientNotification == 1),
                                ConfigStore.getInstance().getClientConfiguration().trayNotificationsUserControl
                        ));

                settingsManager.setShowZpaReauthNotificationsForUser(
                        CommonUtilities.isTrayNotificationEnabled(aupResponse.companyInfo.enableNotificationForZPAReauth,
                                ConfigStore.getInstance().getClientConfiguration().zpaReauthNotificationUserControl)
                );

                clientConfig.trayNotificationsUserControl =
                        CommonUtilities.toTrayNotificationControl(settingsManager.isShowNotificationsForUser());
                clientConfig.zpaReauthNotificationUserControl =
                        CommonUtilities.toTrayNotificationControl(settingsManager.isShowZpaReauthNotificationsForUser());
                AppPreferences.getInstance().setByPassAndroidApps(clientConfig.clientPolicy.policyInfo.bypassAndroidApps);
            }
            // Reached only on full downloads outside OneID. A null oneIdDataObject counts as outside
            // OneID, and the stored credentials are those kept by the merge above.
            if (parseZiaCreds && (clientConfig.oneIdDataObject == null || !clientConfig.oneIdDataObject.isOneIdEnabled())) {
                settingsManager.setSmcaId(clientConfig.clientPolicy.deviceInfo.smcaResponse.smcaId);
                settingsManager.setSmcaUserId(clientConfig.clientPolicy.deviceInfo.smcaResponse.userId);
                settingsManager.setSmcaPin(clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyPassword);
            }
            // success reflects ConfigStore's validity check, while the error code is set to
            // NO_ERROR even when that check fails.
            failedResponse.setResponseObject(clientConfig.clientPolicy);
            boolean isPolicyValid = ConfigStore.getInstance().isPolicyValid(clientConfig);
            failedResponse.setSuccess(isPolicyValid);
            failedResponse.setErrorCode(ApiErrorCode.NO_ERROR.getCode());

            // Splits the free log budget. Without ZDX entitlement and cloud name, or on an
            // unsupported ABI, it is 70% and 30%. With ZDX it is 40% and 20%. Example: 500 MB
            // gives 350 and 150, or 200 and 100. The int casts truncate, so 333.3 times 0.7 gives
            // 233.
            float freeLogStorage = CommonUtilities.getFreeLogSizeMb(clientConfig.clientPolicy.policyInfo.logFileSize, Application.getMetaDirPath());
            if(!clientConfig.clientPolicy.companyInfo.upmEnabledForUser  && (clientConfig.clientPolicy.companyInfo.upmCloudName == null || clientConfig.clientPolicy.companyInfo.upmCloudName.isEmpty() )) {
                ZLogger.d(TAG, "ZDX not entitled for user, giving logFileSize 100% weightage to ZCC logs");
                TunnelConfigManager.getInstance().setLogSize((int)(freeLogStorage * 0.7F));
                ZLogger.setMaxLogSize((int) (freeLogStorage * 0.3F));
            } else {
                if (Application.hasSupportedAbi()) {
                    ZLogger.d(TAG, "ZDX enabled for user");
                    settingsManager.setZdxCloud(CommonUtilities.ensureTopLevelDomain(clientConfig.clientPolicy.companyInfo.upmCloudName));
                    TunnelConfigManager.getInstance().updateZdxConfig();
                    TunnelConfigManager.getInstance().setLogSize((int) (freeLogStorage * 0.4F));
                    ZLogger.setMaxLogSize((int) (freeLogStorage * 0.2F));

                } else {
                    ZLogger.d(TAG, "ZDX not supported on ABI, giving logFileSize 100% weightage to ZCC logs");
                    TunnelConfigManager.getInstance().setLogSize((int)(freeLogStorage * 0.7F));
                    ZLogger.setMaxLogSize((int) (freeLogStorage * 0.3F));
                    // On an unsupported ABI, ZDX is switched off in both the active policy and
                    // device preferences, so later reads see it disabled.
                    clientConfig.clientPolicy.companyInfo.upmEnabledForUser = false;
                    devicePreferences.setZdxEnabled(false);
                    ZLogger.d(TAG, "No Supported ABI, setting zdx enabled to false");
                }
            }
            // aupResponse is the same object as clientConfig.clientPolicy by now, so the mode and
            // the certificate below read the same company info.
            int installCert = resolveCertInstallMode(aupResponse);

            //set custom SSL root cert if we have one
            String customSslCert = clientConfig.clientPolicy.companyInfo.customSslCert;
            // The file is written when a certificate is configured and removed otherwise. The
            // install mode then gets the final say: with mode 0 a just-written certificate is
            // deleted again.
            if (customSslCert != null && !customSslCert.isEmpty()) {
                ZLogger.e(TAG,"storing customSslCert");
                storeCustomRootCert(customSslCert);
            } else {
                ZLogger.d(TAG, "Custom CA certificate not configured");
                deleteCustomRootCert();
            }

            if (installCert > 0) {
                    ZLogger.d(TAG, "installCert > 0");
            } else {
                deleteCustomRootCert();
            }
            // The serialized policy is stored only on paths that reach the end, so early returns
            // and exceptions leave the previous copy.
            settingsManager.setOldAndroidPolicy(JsonManager.toJson(clientConfig.clientPolicy));
            return failedResponse;
        } catch (Exception e) {
            ZLogger.e(TAG, "Error processing policy download response : " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " +  ExceptionUtils.formatException(e));
            return failedResponse;
        }
    }
}
