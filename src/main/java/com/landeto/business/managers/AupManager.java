/*
 * Fetches a cloud's AUP and company settings and caches them in the app-wide ApplicationInfo file.
 * sendRequest sends the login name, device type and cloud with a seconds timestamp.
 * processResponseString turns the reply's string flags into booleans and builds company, AUP,
 * optional ZPN and user-privacy objects. These are written into the existing
 * ApplicationInfoObject, or a new one, and the success flag returned mirrors whether that file
 * update succeeded.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.CloudAupContract;
import com.landeto.business.responsecontracts.AupResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ZpnObject;

public class AupManager extends BaseBusinessManager{
    private final static String TAG = "AupManager";
    private CloudAupContract aupContract;

    /**
     * Sets deviceType on the contract it is given, so the caller's contract object changes too.
     */
    public AupManager(CloudAupContract contract, String cloudName){
        aupContract = contract;
        aupContract.deviceType = DEVICE_TYPE;
        this.cloudName = cloudName;
    }

    @Override
    public ServerResponseObject sendRequest() {
        ZLogger.e(TAG, "name  : " + aupContract.loginName + ", cloud : " + cloudName);
        return processResponseString(AuthLibraryInterface.sendAup(getRequestTimestamp(), aupContract.loginName, aupContract.deviceType, cloudName));
    }

    @Override
    protected ServerResponseObject processResponseString(String responseObject) {
        // Starts as an UNKNOWN_ERROR failure and stays so on a non-success reply or any exception,
        // such as a null flag field.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try {
            AupResponseContract aupResponseContract = (AupResponseContract) super.parseResponse(responseObject, AupResponseContract.class);
            ZLogger.v(TAG, "response status " + aupResponseContract.success);
            if (aupResponseContract.success.equalsIgnoreCase(SUCCESS_TAG)) {
                // The proxy and ZPN flags must equal "true", but the AUP flag must equal "1" (any
                // case); values such as "false" or "0" give false.
                boolean isProxyEnabled = aupResponseContract.proxyEnabled.equalsIgnoreCase("true");
                boolean isZPNEnabled = aupResponseContract.zpnEnabled.equalsIgnoreCase("true");
                boolean isAUPEnabled = aupResponseContract.aupEnabled.equalsIgnoreCase("1");
                CompanyObject companyObject = new CompanyObject(isAUPEnabled, isProxyEnabled, isZPNEnabled, aupResponseContract.authVersion, aupResponseContract.externalRedirect, aupResponseContract.cookieBlob, aupResponseContract.defaultAuthType);
                AupObject aupObject = new AupObject(aupResponseContract.aupType, aupResponseContract.aupDays, aupResponseContract.aupData);
                // Stays null when ZPN is disabled, and that null then replaces any previously
                // stored zpnObject below.
                ZpnObject zpnObject = null;
                if (isZPNEnabled) {
                    zpnObject = new ZpnObject(aupResponseContract.zpnServer, aupResponseContract.zpnAuthRedirect, aupResponseContract.zpnPort, aupResponseContract.zpnCloud, aupResponseContract.zpnServerV2);
                }
                ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                // With no cached info yet, a fresh object is created, so the first successful
                // reply seeds the file.
                if (applicationInfoObject == null) {
                    applicationInfoObject = new ApplicationInfoObject();
                }
                applicationInfoObject.aupObject = aupObject;
                applicationInfoObject.companyObject = companyObject;
                applicationInfoObject.zpnObject = zpnObject;
                // Null when the reply has no userPrivacy block.
                applicationInfoObject.userPrivacyObject = getUserPrivacyResponse(aupResponseContract.userPrivacy);
                boolean status = ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject);
                serverResponseObject.setSuccess(status);
                // The error code is set to NO_ERROR even when the file write returned false; only
                // the success flag reports that outcome.
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            } else {
                ZLogger.v(TAG, "Failed getting AUP. Response: " + responseObject);
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing Aup Response");
        }

        return serverResponseObject;
    }

}
