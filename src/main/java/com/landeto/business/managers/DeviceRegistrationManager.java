/*
 * Registers the device for proxy service (through the ZIA call) or for ZPA service. The
 * constructor copies the device details into a DeviceRegisterContract. sendRequest blanks the
 * owner and machine hostname when cached privacy settings forbid collecting them. For ZPA it also
 * generates a CSR and private key, caches them in the ZPN settings and attaches them to the
 * request. processResponseString passes a successful reply to a PolicyManager set up for the
 * matching service. Cached application info with a user-privacy object, plus a ZPN object for ZPA,
 * must exist before sendRequest is called.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceRegisterContract;
import com.landeto.business.responsecontracts.AndroidPolicyResponseContract;
import com.landeto.business.responsecontracts.DeviceRegisterErrorResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.enums.ServiceTypeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.utilities.JsonManager;

import java.util.regex.Pattern;

public class DeviceRegistrationManager extends BaseBusinessManager {
    private final static String TAG = "DeviceRegManager";
    private final static int COMMON_NAME_MAX_LENGTH = 63;

    /**
     * Always overwritten by the constructor, so the PROXY default is never used.
     */
    private ServiceTypeEnum servieType = ServiceTypeEnum.PROXY;
    private DeviceRegisterContract deviceRegisterContract;
    private DeviceObject deviceObject;

    public DeviceRegistrationManager(ServiceTypeEnum type, String loginName, DeviceObject deviceObject, String phoneNumber, String authMethod, String authVersion, String cloudName){
        servieType = type;
        this.deviceObject = deviceObject;

        // The rooted state is sent as "1" or "0"; owner and machineHostname may later be blanked
        // in sendRequest.
        deviceRegisterContract = new DeviceRegisterContract(DEVICE_TYPE, loginName, deviceObject.getUdid(), deviceObject.getHardwareId(), deviceObject.getNotificationKey(), deviceObject.getOwner(),
                deviceObject.getManufacturer(), deviceObject.getModel(), deviceObject.getOSVersion(), deviceObject.getMacAddress(), deviceObject.getLocale(),
                deviceObject.getCarrier(), phoneNumber, deviceObject.isRooted() ? "1" : "0", deviceObject.getMiscellaneousInfo(), authMethod, authVersion, APPLICATION_TYPE, deviceObject.getDeviceUid(), deviceObject.getDeviceHostname());
        this.cloudName = cloudName;
    }

    @Override
    public ServerResponseObject sendRequest() {
        ServerResponseObject serverResponseObject = null;
        ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
        // Privacy checks run at send time rather than in the constructor, so they use whatever
        // settings are cached when the request goes out.
        if(!applicationInfoObject.userPrivacyObject.isCollectMachineHostname()){
            deviceRegisterContract.machineHostname = "";
        }
        if(!applicationInfoObject.userPrivacyObject.isCollectUserInfo()){
            deviceRegisterContract.owner = "";
        }

        switch(servieType){
            case ZPA:
                // The login must contain "@", otherwise index 1 throws and sendRequest does not
                // catch it. With more than one "@", only the text between the first and second is
                // used as the domain.
                String[] subUserName = deviceRegisterContract.loginName.split("@");
                String domainName = subUserName[1];
                deviceRegisterContract.zpnId = deviceObject.getZpnId();
                String commonName = deviceObject.getZpnId() + "@" + domainName;
                // The certificate common name keeps only its last COMMON_NAME_MAX_LENGTH characters
                if(commonName.length() > COMMON_NAME_MAX_LENGTH){
                    // Example: a 40-character ZPN id plus "@" plus a 30-character domain makes 71
                    // characters, so the first 8 characters of the ZPN id are dropped.
                    commonName = commonName.substring(commonName.length() - COMMON_NAME_MAX_LENGTH);
                }
                // The split is on a literal "|", quoted because split takes a regex, where a bare
                // | would split between every character. Part 0 is used as the private key and
                // part 1 as the CSR.
                String[] details = AuthLibraryInterface.generateCsr(commonName).split(Pattern.quote("|"));
                String csr = details[1];
                String privKey = details[0];
                applicationInfoObject.zpnObject.setCsr(csr);
                applicationInfoObject.zpnObject.setPrivKey(privKey);
                deviceRegisterContract.csr = csr;
                deviceRegisterContract.setZpaSubContract(applicationInfoObject.zpnObject);
                // The key pair is saved before the server call, so it stays cached even when
                // registration fails.
                ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject);
                serverResponseObject = processResponseString(AuthLibraryInterface.registerWithZPA(cloudName, JsonManager.parseObjectToJsonString(deviceRegisterContract)));
                break;
            case PROXY:
                serverResponseObject = processResponseString(AuthLibraryInterface.registerWithZIA(cloudName, JsonManager.parseObjectToJsonString(deviceRegisterContract)));
                break;
            default:
                // Any other service type sends nothing, and sendRequest returns null.
                ZLogger.e(TAG, "Unknown service type");
        }
        return serverResponseObject;
    }

    @Override
    protected ServerResponseObject processResponseString(String responseObject) {
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try{
            AndroidPolicyResponseContract policyContract = (AndroidPolicyResponseContract)super.parseResponse(responseObject, AndroidPolicyResponseContract.class);
            ZLogger.v(TAG, "response status " + policyContract.success);
            // A missing success field throws and leaves the default UNKNOWN_ERROR failure.
            if(policyContract.success.equalsIgnoreCase(SUCCESS_TAG)) {
                ZLogger.v(TAG, "processing response for service: " + servieType);
                PolicyManager policyManager;
                // PolicyManager is built with (true, false) for PROXY and (false, true) for ZPA,
                // and it parses the same reply string; its result replaces the default object.
                switch(servieType){
                    case PROXY:
                        policyManager = new PolicyManager(true, false);
                        serverResponseObject = policyManager.processResponseString(responseObject);
                        break;
                    case ZPA:
                        policyManager = new PolicyManager(false, true);
                        serverResponseObject = policyManager.processResponseString(responseObject);
                        break;
                    default:
                        ZLogger.e(TAG, "Unknown service type");
                }

            } else{
                ZLogger.v(TAG, "Device register failed. " + "Response: " + responseObject);
                // The reply is parsed a second time as an error contract to read errorCode and
                // smcaErrorCode.
                DeviceRegisterErrorResponseContract deviceRegisterErrorResponseContract = (DeviceRegisterErrorResponseContract) super.parseResponse(responseObject, DeviceRegisterErrorResponseContract.class);
                // Only SMCA registration failures get a message, looked up from smcaErrorCode,
                // while the error code stays UNKNOWN_ERROR. A non-numeric code throws into the
                // catch below.
                if(Integer.parseInt(deviceRegisterErrorResponseContract.errorCode) == ErrorCodeEnum.SMCA_REGISTER_FAILED.getValue()){
                    serverResponseObject.setErrorMessage(ErrorCodeEnum.getErrorMessage(Integer.parseInt(deviceRegisterErrorResponseContract.smcaErrorCode)));
                }
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing device register response");
        }
        return serverResponseObject;
    }
}
