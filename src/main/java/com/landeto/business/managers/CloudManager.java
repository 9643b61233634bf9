/*
 * Asks the server which clouds a login maps to. sendRequest sends the login name and device type
 * with a seconds timestamp. processResponseString turns each non-null cloud entry in the reply
 * into a CloudObject with its cloud name and PAC URL, and on success stores that list as the
 * response object.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.CloudAupContract;
import com.landeto.business.responsecontracts.CloudDataContract;
import com.landeto.business.responsecontracts.CloudResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.CloudObject;
import com.landeto.modelobjects.ServerResponseObject;

import java.util.ArrayList;
import java.util.List;

public class CloudManager extends BaseBusinessManager {
    private final static String TAG = "CloudManager";

    private CloudAupContract cloudContract;

    public CloudManager(CloudAupContract contract){
        cloudContract = contract;
        // Sets deviceType on the contract it is given, so the caller's contract object changes
        // too.
        cloudContract.deviceType = DEVICE_TYPE;
    }

    @Override
    public ServerResponseObject sendRequest() {
        return processResponseString(AuthLibraryInterface.getCloudMapping(getRequestTimestamp(), cloudContract.loginName, cloudContract.deviceType));
    }

    @Override
    protected ServerResponseObject processResponseString(String responseObject) {
        ZLogger.v(TAG, responseObject);
        // Returned unchanged as an UNKNOWN_ERROR failure for a non-success reply or any exception,
        // for example a reply whose cloudData list is null.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try{
            CloudResponseContract cloudResponseContract = (CloudResponseContract) super.parseResponse(responseObject, CloudResponseContract.class);
            if(cloudResponseContract.success.equalsIgnoreCase(SUCCESS_TAG)){
                List<CloudDataContract> cloudDataContractList = cloudResponseContract.cloudData;
                List<CloudObject> cloudObjectList = new ArrayList<>();
                for(CloudDataContract cloudDataContract : cloudDataContractList){
                    // Null entries are skipped, so the list can be shorter than the reply's array,
                    // or empty.
                    if(cloudDataContract != null) {
                        cloudObjectList.add(new CloudObject(cloudDataContract.cloud, cloudDataContract.pacUrl));
                    }
                }
                serverResponseObject.setResponseObject(cloudObjectList);
                serverResponseObject.setSuccess(true);
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            }
        } catch (Exception e) {
            ZLogger.v(TAG, e.getLocalizedMessage());
        }
        return serverResponseObject;
    }

}
