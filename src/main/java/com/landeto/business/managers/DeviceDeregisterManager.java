/*
 * Deregisters the device, either from ZPA or through the general deregister call. The constructor
 * prepares both request contracts up front, reading the proxy user name from cached
 * ApplicationInfo. sendRequest picks one contract by service type and hands the reply to
 * processResponseString. For ZPA, that method also clears the cached ZPN settings by storing an
 * empty ZpnObject, whether or not the server reported success.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceDeregisterContract;
import com.landeto.business.requestcontracts.ZpaDeregisterContract;
import com.landeto.business.responsecontracts.DeviceRegisterErrorResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.enums.ServiceTypeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.ZpnObject;
import com.landeto.utilities.JsonManager;

public class DeviceDeregisterManager extends BaseBusinessManager {
    private final static String TAG = "DeviceDeregisterManager";

    private ServiceTypeEnum serviceType;
    private DeviceDeregisterContract deviceDeregisterContract;
    private ZpaDeregisterContract zpaDeregisterContract;

    public DeviceDeregisterManager(ServiceTypeEnum type, String loginName, DeviceObject deviceObject, String deviceId, String cloudName){
        serviceType = type;
        int value;
        // Maps the service type to the number the general contract carries: PROXY gives 0, ZPA
        // gives 1, and any other type gives 2.
        switch(type){
            case PROXY:
                value = 0;
                break;
            case ZPA:
                value = 1;
                break;
            default:
                value = 2;
                break;
        }
        String proxyUserName = "";
        // Cached application info must already exist; only its smcaInfoObject may be absent, in
        // which case the proxy user name stays empty.
        SmcaInfoObject smcaInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject().smcaInfoObject;
        if(smcaInfoObject != null){
            proxyUserName = smcaInfoObject.getProxyUserName();
        }
        this.cloudName = cloudName;
        // The ZPA contract carries the ZPN id, while the general one carries the proxy user name,
        // UDID and type number. Both share the device id, login, hardware id and app type.
        zpaDeregisterContract = new ZpaDeregisterContract(deviceId, DEVICE_TYPE, loginName, deviceObject.getZpnId(), deviceObject.getHardwareId(), APPLICATION_TYPE);
        deviceDeregisterContract = new DeviceDeregisterContract(deviceId, DEVICE_TYPE, loginName, proxyUserName, deviceObject.getUdid(), deviceObject.getHardwareId(), APPLICATION_TYPE, value);
    }

    @Override
    public ServerResponseObject sendRequest() {
        ServerResponseObject serverResponseObject = null;
        switch(serviceType){
            case ZPA:
                serverResponseObject = processResponseString(AuthLibraryInterface.deregisterWithZPA(JsonManager.parseObjectToJsonString(zpaDeregisterContract), zpaDeregisterContract.deviceId, cloudName));
                break;
            // Every type except ZPA, including PROXY, goes through the general deregister call.
            default:
                serverResponseObject = processResponseString(AuthLibraryInterface.deviceDeregister(JsonManager.parseObjectToJsonString(deviceDeregisterContract), deviceDeregisterContract.deviceId, cloudName));
        }
        return serverResponseObject;
    }

    @Override
    protected ServerResponseObject processResponseString(String responseObject) {
        ZLogger.v(TAG, responseObject);
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try{
            DeviceRegisterErrorResponseContract deviceRegisterErrorResponseContract = (DeviceRegisterErrorResponseContract) super.parseResponse(responseObject, DeviceRegisterErrorResponseContract.class);
            // Success is set before the ZPA cleanup, so an exception while saving below still
            // returns success true.
            if(deviceRegisterErrorResponseContract.success.equalsIgnoreCase(SUCCESS_TAG)) {
                serverResponseObject.setSuccess(true);
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            }

            // Runs for failure replies too, as long as parsing did not throw.
            if(serviceType == ServiceTypeEnum.ZPA) {
                ApplicationInfoObject infoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                infoObject.zpnObject = new ZpnObject();
                ApplicationInfo.getInstance().updateApplicationInfoFile(infoObject);
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing device deregister response");
        }
        return serverResponseObject;
    }



}
