/*
 * Builds a keep-alive request from the device details given to the constructor, sends it through
 * AuthLibraryInterface and turns the reply into a ServerResponseObject that carries a
 * KeepAliveObject. The constructor fills the request contract once and attaches the result of the
 * last remote log upload when DeviceManager has recorded one. sendRequest then adds the OS type,
 * the current config version, the password-refresh flag and the privacy setting for the hostname
 * before sending. processResponseString compares the config version that came back with the one
 * sent to decide whether a policy refresh is needed, and stores a returned service password hash
 * only when no refresh is pending and a refresh was asked for.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.LogFetchInfoContract;
import com.landeto.business.requestcontracts.PolicyRequestContract;
import com.landeto.business.responsecontracts.KeepAliveResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.utilities.JsonManager;

public class KeepAliveManager extends BaseBusinessManager {
    private static final String TAG = "KeepAliveManager";

    private DeviceManager deviceManager = new DeviceManager(Application.getContext());
    private PolicyRequestContract policyRequestContract;

    public KeepAliveManager(String emailAddress, DeviceObject deviceObject, String deviceModel, String zappVersion, String cloudName) {
        this.policyRequestContract = new PolicyRequestContract(emailAddress, deviceObject.getUdid(),
                deviceObject.getHardwareId(), deviceModel, deviceObject.getOSVersion(), zappVersion, deviceObject.getDeviceHostname());

        // LogFetchManager sets this flag after an upload attempt, so the upload URL and error code
        // ride along on the next keep-alive.
        if (deviceManager.isLogFetchCalled())
            this.policyRequestContract.logFetchInfoContract = new LogFetchInfoContract(deviceManager.getLogFetchUrl(), deviceManager.getLogFetchErrorCode());

        this.cloudName = cloudName;
    }

    @Override
    public ServerResponseObject sendRequest() {
        // When the privacy settings forbid collecting the machine hostname, it is blanked so the
        // value set in the constructor is not sent.
        if (!ApplicationInfo.getInstance().getApplicationInfoObject().userPrivacyObject.isCollectMachineHostname())
            policyRequestContract.machineHostname = "";

        policyRequestContract.osType = DEVICE_TYPE;
        policyRequestContract.configVersion = ApplicationInfo.getInstance().getApplicationInfoObject().proxyPolicyObject.getConfigVersion();
        String servicePassword = ApplicationInfo.getInstance().getApplicationInfoObject().proxyPolicyObject.getServicePassword();

        // An absent or empty stored service password asks the server for one;
        // processResponseString checks this same field to decide whether to save the hash that
        // comes back.
        if (servicePassword == null || servicePassword.isEmpty())
            policyRequestContract.refreshServicePassword = "1";

        // The contract is serialized only after every field above is set, and
        // processResponseString later reads configVersion and refreshServicePassword back from it.
        String result = AuthLibraryInterface.sendKeepAlive(getRequestTimestamp(), cloudName, JsonManager.parseObjectToJsonString(policyRequestContract));
        return processResponseString(result);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // The response can carry the service password hash, so its body is not logged
        ZLogger.v(TAG, "Keep alive response received");
        // Starts as a failure with UNKNOWN_ERROR and stays that way if parsing or any later step
        // throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");

        try {
            KeepAliveResponseContract keepAliveResponseContract = (KeepAliveResponseContract) parseResponse(responseString, KeepAliveResponseContract.class);

            if (keepAliveResponseContract.success.equalsIgnoreCase("true")) {
                responseObject.setSuccess(true);

                // The comparison ignores case; for example, sending config version "5" and getting
                // back "6" gives true, so the caller is told to refresh the policy.
                boolean isPolicyRefreshNeeded = !(policyRequestContract.configVersion.equalsIgnoreCase(keepAliveResponseContract.configVersion));
                KeepAliveObject keepAliveObject = new KeepAliveObject(isPolicyRefreshNeeded, keepAliveResponseContract.configVersion, keepAliveResponseContract.logFetchTs);
                responseObject.setResponseObject(keepAliveObject);
                responseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());

                // The returned password hash is saved only when the versions match.
                if (!isPolicyRefreshNeeded) {
                    if (policyRequestContract.refreshServicePassword.equalsIgnoreCase("1"))
                        ApplicationInfo.getInstance().getApplicationInfoObject().proxyPolicyObject.setServicePassword(keepAliveResponseContract.servicePasswordSha2);
                }
            } else {
                responseObject.setSuccess(false);
                // The server's error code arrives as a string; if it is not numeric, parseInt
                // throws and the catch below leaves the default UNKNOWN_ERROR code.
                responseObject.setErrorCode(Integer.parseInt(keepAliveResponseContract.errorCode));
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing keep alive response");
        }

        return responseObject;
    }
}
