/*
 * Uploads the device's installed-application list to the server. sendRequest serialises each app's
 * name, package and icon to JSON and adds a SHA-1 device hash. It then posts the contract through
 * AuthLibraryInterface together with the session host name. processResponseString writes the reply
 * into the serverResponseObject field, which starts as an UNKNOWN_ERROR failure and is returned
 * whenever no reply was processed.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.AppInfoContract;
import com.landeto.business.requestcontracts.UploadApplicationsContract;
import com.landeto.business.responsecontracts.CommonResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.InstalledAppInfo;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.security.SHA1HashManager;
import com.landeto.utilities.JsonManager;

import java.util.ArrayList;
import java.util.List;

public class AndroidApplicationManager extends BaseBusinessManager {

    private final static String TAG = "AndroidAppManager";
    private UploadApplicationsContract uploadApplicationsContract = new UploadApplicationsContract();
    /**
     * Reused as the result: processResponseString mutates this instance, and sendRequest falls
     * back to it when the upload is skipped or throws.
     */
    private ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
    private String deviceId;
    private String udId;

    public AndroidApplicationManager(String cloudName, String deviceId, String udId){
        this.cloudName = cloudName;
        this.deviceId = deviceId;
        this.udId = udId;
    }

    @Override
    public ServerResponseObject sendRequest() {
        ServerResponseObject object = null;
        try{
            uploadApplicationsContract.applications = JsonManager.parseObjectToJsonString(getInstalledAppInfo());
            String unixTimestamp = getRequestTimestamp();
            // The hash input is udId, device type and the same seconds timestamp sent with the
            // request, joined by colons (for example "u1:<device type>:1000"), then SHA-1 hashed
            // and Base64 encoded.
            uploadApplicationsContract.deviceHash = SHA1HashManager.calculateSHA1Base64(udId + ":" + DEVICE_TYPE + ":" + unixTimestamp);
            String body = JsonManager.parseObjectToJsonString(uploadApplicationsContract);
            // If any required value is null, nothing is sent and the default failure is returned.
            if(cloudName != null && deviceId != null && unixTimestamp != null && body != null){
                object = processResponseString(AuthLibraryInterface.uploadAndroidApplications(unixTimestamp, cloudName, deviceId,
                        SessionManager.getInstance().getUserSessionObject().getHostName(), body));
            }
        }
        catch (Exception ex){
            // Exceptions from processResponseString land here too, such as a null success field or
            // a non-numeric errorCode, and the field is returned in whatever state it reached.
            ZLogger.v(TAG, "sendRequest " + ex.getMessage());
        }
        return (object != null ? object : serverResponseObject);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseObject) {
        CommonResponseContract commonResponseContract = (CommonResponseContract) parseResponse(responseObject, CommonResponseContract.class);
        if(commonResponseContract.success.equalsIgnoreCase(SUCCESS_TAG)) {
            serverResponseObject.setSuccess(true);
            serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
        } else{
            serverResponseObject.setSuccess(false);
            // A non-numeric errorCode throws NumberFormatException after success was already set
            // to false, leaving the error code at UNKNOWN_ERROR.
            serverResponseObject.setErrorCode(Integer.parseInt(commonResponseContract.errorCode));
        }
        return serverResponseObject;
    }

    private List<AppInfoContract> getInstalledAppInfo(){
        List<AppInfoContract> appInfoContracts = new ArrayList<>();
        try {
            List<InstalledAppInfo> appInfoList = Application.getInstalledApplicationList();
            // A null or empty list, or any exception, yields an empty list, so the upload still
            // proceeds with no entries.
            if (appInfoList != null && appInfoList.size() > 0) {
                for (InstalledAppInfo appInfo : appInfoList) {
                    appInfoContracts.add(new AppInfoContract(appInfo.getAppName(), appInfo.getPackageName(), appInfo.getAppIcon()));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return appInfoContracts;
    }

}
