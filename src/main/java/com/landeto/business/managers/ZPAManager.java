/*
 * Sends the stored redirect URL to AuthLibraryInterface.processZpaRedirectUrl and parses the
 * returned string into a ZPARedirectResponseContract. When the response's success field reads
 * "true", it copies the org id, name id, SAML assertion, cookie and server into the shared
 * ApplicationInfo object's zpnObject and writes that file. sendRequest drives
 * processResponseString, so the result's success flag reports whether the file update worked, not
 * just what the server answered.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.responsecontracts.ZPARedirectResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;

/**
 * Performs processing for the zpa redirect
 */
public class ZPAManager extends BaseBusinessManager {

    private static final String TAG = "ZPAManager";
    private String redirectUrl;

    /**
     * constructor
     *
     * @param redirectUrl zpa redirect url
     */
    public ZPAManager(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public ServerResponseObject sendRequest() {
        return processResponseString(AuthLibraryInterface.processZpaRedirectUrl(redirectUrl));
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // Starts as a failure with UNKNOWN_ERROR. The catch leaves it unchanged, so any parse
        // failure or thrown exception ends with this default.
        ServerResponseObject serverResponse = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try {
            ZPARedirectResponseContract response = (ZPARedirectResponseContract) parseResponse(responseString,
                    ZPARedirectResponseContract.class);

            ZLogger.v(TAG, "response status " + response.success);

            // The comparison ignores case, so "TRUE" also counts. A null success field throws here
            // and lands in the catch, which returns UNKNOWN_ERROR.
            if (response.success.equalsIgnoreCase("true")) {
                // The error code becomes NO_ERROR before the file write runs. If the write fails,
                // the result is success false together with NO_ERROR.
                serverResponse.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
                serverResponse.setResponseObject(response);

                //set/update the new zpn values in the application-info file
                ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();

                applicationInfoObject.zpnObject.setOrgId(response.orgId);
                applicationInfoObject.zpnObject.setNameId(response.nameid);
                applicationInfoObject.zpnObject.setSamlAssertion(response.samlAssertion);
                applicationInfoObject.zpnObject.setZpaRegistrationCookie(response.cookie);
                applicationInfoObject.zpnObject.setZpnServer(response.server);

                // This is the only place success can become true. The else branch keeps success
                // false and sets ZPA_SAML_ERROR.
                boolean updateSuccess = ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject);
                serverResponse.setSuccess(updateSuccess);
            } else {
                ZLogger.v(TAG, "Failed processing ZPA redirect. Response: "
                        + responseString);
                serverResponse.setErrorCode(ErrorCodeEnum.ZPA_SAML_ERROR.getValue());
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing zpa redirect response");
        }
        return serverResponse;
    }
}
