/*
 * Builds and sends the periodic device-status (keep-alive) report to the auth library and turns
 * the reply into a ServerResponseObject that says which policy pieces need downloading. The
 * constructor gathers device, health, version and log-fetch data into one DeviceStatusContract.
 * execute() then adjusts that request from the current ClientConfiguration, may pre-download
 * postures, and sends it either through the OneID library, which completes asynchronously and
 * returns null, or through AuthLibraryInterface, whose JSON reply handleKeepAliveResponse parses.
 * A posture-version-mismatch error makes the handler download postures and call execute() again,
 * bounded by Application's shared keep-alive retry counter.
 */
package auth.manager;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceStatusContract;
import com.landeto.tray.business.requestcontracts.LogFetchInfoContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.modelobjects.KeepAliveObject;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdKeepAliveCompletionImpl;
import app.api.response.PolicyInfoResponse;
import app.codes.ApiErrorCode;
import app.codes.PolicyDownloadType;
import app.tunnel.LogLevel;
import app.util.JsonManager;
import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

/**
 * Holds one request object per instance; execute() and downloadPostures mutate it in place, so a
 * retry resends the same object with updated fields.
 */
public class KeepAliveManager extends AuthManagerBase {
    private final DeviceStatusContract keepAliveRequest;
    private final AppPreferences stateManager = AppPreferences.getInstance();
    private boolean initialKeepAlive;

    public KeepAliveManager(String deviceId,
                            DeviceObject deviceObject,
                            String appVersion,
                            String upmVersion,
                            String cloudName,
                            String netIntfName,
                            String osInfo,
                            String loginName,
                            String ziaEnabled,
                            String zpaEnabled,
                            String zdxEnabled,
                            long postureVersion,
                            long companyConfigVersion,
                            String policyVersion,
                            int deviceTrust,
                            boolean initialKeepAlive,
                            boolean sendPostureResults) {
        // The MA host name comes from the stored user object, not from a parameter, and is kept in
        // maHostName for the send in execute().
        String maHostname = stateManager.getUserObject().getMaHostName();
        // Only used for the verbose log below, where the health and version fields are appended to
        // the same builder.
        StringBuilder logLine = new StringBuilder()
                .append("deviceId : ").append(deviceId)
                .append(", deviceObject : ").append("{").append(deviceObject.toString()).append("}")
                .append(", appVersion : ").append(appVersion)
                .append(", upmVersion : ").append(upmVersion)
                .append(", cloudName : ").append(cloudName)
                .append(", maHostName : ").append(maHostname)
                .append(", osInfo : ").append(osInfo)
                .append(", loginName : ").append(loginName)
                .append(", ziaEnabled : ").append(ziaEnabled)
                .append(", zpaEnabled : ").append(zpaEnabled)
                .append(", zdxEnabled : ").append(zdxEnabled);

        ConfigStore configStore = ConfigStore.getInstance();
        // Runs against the stored client policy before the health strings are read on the
        // following lines.
        UpdateServicesManager.applyServiceStates(configStore.getClientConfig().clientPolicy);
        
        String ziaHealth = stateManager.getZiaHealth();
        String zpaHealth = stateManager.getZpaHealth();
        String zdxHealth = stateManager.getZdxHealth();

        ZLogger.v("KeepAliveManager", "KeepAlive Data being send to AuthLib : {" + 
                logLine.append(", health : ").append(ziaHealth)
                .append(", zpaHealth : ").append(zpaHealth)
                .append(", zdxHealth : ").append(zdxHealth)
                .append(", postureVersion : ").append(postureVersion)
                .append(", companyConfigVersion : ").append(companyConfigVersion)
                .append(", policyVersion : ").append(policyVersion)
                .append(", deviceTrust : ").append(deviceTrust)
                .append(", initialKeepAlive : ").append(initialKeepAlive)
                .append(", rooted : ").append(deviceObject.isRooted() ? "1" : "0") + "}");

        DevicePreferences devicePrefs = DevicePreferences.getInstance();
        NetworkRetrieverUtil networkRetrieverUtil = NetworkRetrieverUtil.getInstance();
        // The value passed in the vpnEnabled position is "1" when the network is IPv6-only,
        // otherwise "0".
        String vpnEnabled = networkRetrieverUtil.isIpv6Only() ? "1" : "0";

        keepAliveRequest = new DeviceStatusContract(
                deviceId,
                deviceObject.getUdid(),
                deviceObject.getHardwareId(),
                ziaHealth, 
                osInfo,
                loginName, 
                appVersion,
                upmVersion,
                deviceObject.getDeviceHostname(),
                networkRetrieverUtil.getCarrierName(),
                vpnEnabled, 
                ziaEnabled,
                zpaEnabled,
                zdxEnabled,
                zpaHealth,
                zdxHealth,
                postureVersion,
                companyConfigVersion,
                policyVersion,
                (byte) deviceTrust,
                deviceObject.isRooted() ? "1" : "0",
                devicePrefs.getExternalDeviceId()

        );

        // When a log upload has finished since the flag was set, the keep-alive carries its URL
        // and error code, and the acknowledgement timestamp from that info is stored as the last
        // log-fetch time.
        if (devicePrefs.isLogFetchCalled()) {
            keepAliveRequest.logFetchInfoContract = new LogFetchInfoContract(devicePrefs.getLogFetchUrl(), devicePrefs.getLogFetchError());
            stateManager.setLastLogFetchTimestamp(keepAliveRequest.logFetchInfoContract.logAckTs);
        }

        // Posture results are attached only when the caller asks; downloadPostures can attach them
        // later too if the downloaded policy enables posture-based profiles.
        if(sendPostureResults) {
            ZLogger.i("KeepAliveManager", "sending posture results in keepAlive as posture based app profile is enabled.");
            keepAliveRequest.devicePostureResult = ConfigStore.getInstance().getClientConfig().getDevicePostureResult();
        }

        // cloudName and maHostName are inherited fields read by execute() when calling
        // sendKeepAlive.
        this.initialKeepAlive = initialKeepAlive;
        this.cloudName = cloudName;
        this.maHostName = maHostname;
    }

    /**
     * Downloads the posture policy for the given version and returns whether it succeeded. On
     * success it writes the server's posture version into the pending request, so a retried
     * execute() sends the fresh value, and refreshes posture results if the new policy enables
     * posture-based profiles.
     */
    private boolean downloadPostures(long postureVersion)
    {
        ZLogger.i("KeepAliveManager", "Downloading latest postures from MA");
        UserObject userObject = stateManager.getUserObject();
        DeviceObject deviceObject =  DeviceInfoRetriever.getInstance().getDeviceObject();

        PolicyDownloadManager policyDownloadManager =
                     new PolicyDownloadManager(
                            userObject.getDeviceId(),
                            deviceObject,
                            userObject.getCloudName(),
                            userObject.getMaHostName(),
                            true,
                            PolicyDownloadType.POSTURE,
                            postureVersion,
                            null);
        ServerResponseObject response = policyDownloadManager.downloadPolicy();
        // The cast happens before the success check; the policy object is only read inside the
        // success branch.
        ClientPolicyObject clientPolicy = (ClientPolicyObject) response.getResponseObject();
        if(response.isSuccess()) {
            keepAliveRequest.postureVersion = clientPolicy.postureVersion;
            if(clientPolicy.companyInfo.enablePostureBasedProfile) {
                keepAliveRequest.devicePostureResult = ConfigStore.getInstance().getClientConfig().getDevicePostureResult();
            }
        }
        return response.isSuccess();
    }

    /**
     * Returns an empty string rather than null when there is no stored tunnel status or it has no
     * version.
     */
    private String getTunnelVersion() {
        String tunnelVersion = "";
        TunnelStatusObject tunnelStatusObj = AppPreferences.getInstance().getTunnelStatus();
        if (tunnelStatusObj != null && tunnelStatusObj.tunnelVersion != null) {
            tunnelVersion = tunnelStatusObj.tunnelVersion;
        }
        return tunnelVersion;
    }

    @Override
    public ServerResponseObject execute() {

        // Waits on the auth library thread at most three times, and only while the user is logged
        // in; a logged-out state skips the wait entirely.
        int retryCount = 3;
        while (retryCount > 0 && Application.isLoggedIn()) {
            Application.joinAuthLibThread();
            retryCount--;
        }


        ConfigStore configStore = ConfigStore.getInstance();
        ClientConfiguration clientConfiguration = configStore.getClientConfig();
        ClientPolicyObject clientPolicy = clientConfiguration.clientPolicy;
        // Every link is null-checked; the hostname is blanked only when a privacy setting exists
        // and forbids hostname collection.
        if(clientPolicy!=null && clientPolicy.companyInfo!=null && clientPolicy.companyInfo.userPrivacy != null) {
             if(!clientPolicy.companyInfo.userPrivacy.isCollectMachineHostname()) {
                 keepAliveRequest.machineHostname = "";
             }
        }
        // osType is inherited and sent both as text and as a byte device type.
        keepAliveRequest.osType = String.valueOf(osType);
        keepAliveRequest.deviceType = (byte) osType;

        AppPreferences stateManager = this.stateManager;
        // Any version sent as -1 forces a keep-alive; for example policyVersion "-1" with real
        // posture and company versions still sets the flag, which is stored in preferences and
        // later passed to sendKeepAlive.
        boolean isForceKeepAlive = (keepAliveRequest.policyVersion.equalsIgnoreCase("-1")) ||
                                keepAliveRequest.postureVersion == -1 ||
                                keepAliveRequest.companyConfigVersion == -1;
        stateManager.setForceKeepAlive(isForceKeepAlive);

        // Postures are pre-downloaded only on a forced keep-alive whose posture version is known
        // (not -1) and only on the non-OneID path; a failed download is ignored and the request
        // keeps its old posture version.
        if(stateManager.isForceKeepAlive() && keepAliveRequest.postureVersion != -1 && !clientConfiguration.oneIdDataObject.isOneIdEnabled()) {
            boolean result = downloadPostures(keepAliveRequest.postureVersion);
            if(result)
                ZLogger.d("KeepAliveManager", "Downloaded latest postures successfully before calling forceKeepAlive");
        }

        // Stays 0 when there is no client policy; companyInfo itself is not null-checked here.
        int cliPolCompInfoCompanyId = 0;
        if(clientConfiguration.clientPolicy!=null) {
            cliPolCompInfoCompanyId = clientConfiguration.clientPolicy.companyInfo.companyId;
        }
        ZLogger.d("KeepAliveManager", "companyIdFromCliPolCompInfo " + cliPolCompInfoCompanyId);
        // On OneID the used-OTP bitmask is sent and then recorded as used, so the next keep-alive
        // reports what changed after this one.
        if (clientConfiguration.oneIdDataObject.isOneIdEnabled()) {
            keepAliveRequest.refreshServicePassword = OneIdManager.getInstance().getUsedOtpBitmask();
            OneIdManager.getInstance().updateUsedOtp(keepAliveRequest.refreshServicePassword);
            ZLogger.d("KeepAliveManager", "One::ID::Sending Keep Alive with refreshServicePassword key: " + keepAliveRequest.refreshServicePassword);
        } else {
            // A stored value of 0 leaves the request's refreshServicePassword untouched.
            int refreshServicePassword = AppPreferences.getInstance().getRefreshServicePassword();
            if (refreshServicePassword != 0)
                keepAliveRequest.refreshServicePassword = String.valueOf(refreshServicePassword);
        }

        // Version 2 is chosen only when the client policy enables posture-based profiles;
        // otherwise version 1.
        int keepAliveApiVersion = 1;
        if(clientConfiguration.clientPolicy!=null && clientConfiguration.clientPolicy.companyInfo.enablePostureBasedProfile) {
            keepAliveApiVersion = 2;
        }
        ZLogger.d("KeepAliveManager", "Using keepalive API version: v" + keepAliveApiVersion);
        keepAliveRequest.tunnelVersion = getTunnelVersion();
        ZLogger.d("KeepAliveManager", "companyOrgId : " + keepAliveRequest.companyOrgId + ",login name: " + keepAliveRequest.loginName);
        ZLogger.d("KeepAliveManager", "Sending Keep Alive with policy version: " + keepAliveRequest.policyVersion + ", posture version: " + keepAliveRequest.postureVersion + ", company version: " + keepAliveRequest.companyConfigVersion);

        // The OneID path hands the request to IOneIdKeepAliveCompletionImpl and returns null, so
        // callers must handle a null result; only the other path produces a parsed response here.
        if (clientConfiguration.oneIdDataObject.isOneIdEnabled()) {
            OneIdAuthLibraryInterface.triggerKeepAlive(clientConfiguration.oneIdDataObject.getAccessToken(), JsonManager.toJson(keepAliveRequest),
                                                        clientConfiguration.oneIdDataObject.getSessionKey(), new IOneIdKeepAliveCompletionImpl(null));
            return null;
        } else {
            String keepAliveResponse = AuthLibraryInterface.
                    sendKeepAlive(getDeviceId(), cloudName, maHostName, JsonManager.toJson(keepAliveRequest), cliPolCompInfoCompanyId, stateManager.isForceKeepAlive(), keepAliveApiVersion, initialKeepAlive);
            return handleKeepAliveResponse(keepAliveResponse);
        }
    }

    /**
     * Starts from an UNKNOWN_ERROR failure and replaces it as parsing proceeds; any exception
     * discards partial results and returns a fresh UNKNOWN_ERROR object.
     */
    protected ServerResponseObject handleKeepAliveResponse(String keepAliveResponse) {

        ZLogger.logWithCallback("KeepAliveManager", keepAliveResponse, LogLevel.DEBUG);
        ServerResponseObject serverResponseObj = new ServerResponseObject(false,
                ApiErrorCode.UNKNOWN_ERROR.getCode(),
                "");
        try {
            PolicyInfoResponse statusResponse = parseResponse(keepAliveResponse, PolicyInfoResponse.class);
            ZLogger.v("KeepAliveManager", "KeepAliveResponse being received from MA : {" + statusResponse.toString() + "}");
            if (statusResponse.success.equalsIgnoreCase("true")) {
                // A successful reply resets the shared retry counter used by the posture-mismatch
                // retry below.
                Application.setKeepAliveRetries(0);
                serverResponseObj.setSuccess(true);
                // True when the policy version sent equals the one the server returned; it gates
                // the credential hash update further down.
                boolean isForceKeepAliveCalled = keepAliveRequest.policyVersion
                        .equalsIgnoreCase(String.valueOf(statusResponse.policyVersion));
                PolicyDownloadType downloadPolicyType = PolicyDownloadType.NONE;
                ConfigStore configStore = ConfigStore.getInstance();
                ClientConfiguration clientConfiguration = configStore.getClientConfig();
                // Decides what to download by comparing stored versions with the server's.
                // Example: posture differs without posture-based entitlement gives POSTURE; if the
                // policy version also differs it becomes _ALL. With entitlement, a successful
                // inline posture download gives _ALL and skips the policy and company checks; a
                // failed one leaves NONE.
                if (clientConfiguration.clientPolicy.postureVersion != statusResponse.postureVersion) {
                    ZLogger.d("KeepAliveManager", "Posture version mismatch. Posture Version: old : " +
                             clientConfiguration.clientPolicy.postureVersion + ", new: " + statusResponse.postureVersion);
                    if(clientConfiguration.clientPolicy.companyInfo.usePostureBasedEntitlement) {
                        if(downloadPostures(statusResponse.postureVersion))
                            downloadPolicyType = PolicyDownloadType._ALL;
                    } else {
                        downloadPolicyType = PolicyDownloadType.POSTURE;
                    }
                }
                // Each further mismatch upgrades NONE to that single type, or any existing type to
                // _ALL; policy and company both differing therefore yields _ALL.
                if (downloadPolicyType != PolicyDownloadType._ALL) {
                    if (clientConfiguration.clientPolicy.policyVersion != statusResponse.policyVersion)
                        downloadPolicyType = downloadPolicyType == PolicyDownloadType.NONE ?
                                        PolicyDownloadType.POLICY : PolicyDownloadType._ALL;
                    if (clientConfiguration.clientPolicy.companyConfigVersion != statusResponse.companyConfigVersion)
                        downloadPolicyType = downloadPolicyType == PolicyDownloadType.NONE ?
                                        PolicyDownloadType.COMPANY : PolicyDownloadType._ALL;
                }

                // Migration is started before the result object is built, regardless of the
                // download type chosen.
                if (statusResponse.iamMigrationInfo != null) {
                    ZLogger.d("KeepAliveManager", "Received iamMigrationInfo in keep alive response, starting migration");
                    OneIdManager.getInstance().handleZidMigration(statusResponse.iamMigrationInfo);
                }

                serverResponseObj.setResponseObject(new KeepAliveObject(statusResponse.policyVersion,
                        statusResponse.logFetchTs,
                        statusResponse.companyConfigVersion,
                        statusResponse.postureVersion,
                        downloadPolicyType));
                serverResponseObj.setErrorCode(ApiErrorCode.NO_ERROR.getCode());

                // Credential hashes are updated only when the policy version matched and a refresh
                // value other than "0" was sent.
                if (isForceKeepAliveCalled && !keepAliveRequest.refreshServicePassword.equalsIgnoreCase("0")) {
                    Application.updateCredentialHashes(statusResponse.deviceOtpSha256Array);
                }
            } else {
                ZLogger.d("KeepAliveManager", "Failed getting KeepAlive. Response: " + keepAliveResponse);
                serverResponseObj = parseError(keepAliveResponse);

            // Posture mismatch increments the retry counter, downloads the server's posture
            // version and re-runs execute() while the counter is at most 3; for example counts 1,
            // 2 and 3 retry, the fourth mismatch returns the error. A failed posture download
            // returns the error without retrying.
            if(serverResponseObj.getErrorCode() == ApiErrorCode.POSTURE_VERSION_MISMATCH.getCode()) {
                ZLogger.e("KeepAliveManager", "Received posture profile stale error code in keepAlive, downloading postures.");
                Application.setKeepAliveRetries(Application.getKeepAliveRetries()+1);
                if(downloadPostures(statusResponse.postureVersion)) {
                    if(Application.getKeepAliveRetries() <= 3) {
                        ZLogger.i("KeepAliveManager", "Retrying KeepAlive");
                        return execute();
                    }
                }
            } else if(serverResponseObj.getErrorCode() == ApiErrorCode.DEVICE_POSTURE_RESULT_MISSING.getCode()) {
                ZLogger.e("KeepAliveManager", "Received posure results missing error.");
            }
        }
        } catch (Exception ex) {
            // The stack trace goes to the platform log, while the ZLogger line carries only the
            // message.
            ZLogger.e("KeepAliveManager", "Error processing keep alive response: " + ex.getLocalizedMessage());
            Log.e("KeepAliveManager", "Exception: " + ExceptionUtils.getStackTrace(ex));
            serverResponseObj = new ServerResponseObject(false,
                    ApiErrorCode.UNKNOWN_ERROR.getCode(),
                    "");
        }
        return serverResponseObj;
    }
}
