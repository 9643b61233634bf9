/*
 * Sends a SAML request and a passphrase through AuthLibraryInterface and, when the reply reports
 * success, stores its response cookie as the SMCA registration cookie in the persisted application
 * info. It follows the same steps as LoginManager but uses a SAML redirect response. The stored
 * cookie is what deviceRegister in MobileIdpAutoEnrollManager reads from smcaInfoObject.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.MobileAdminIDPRequestContract;
import com.landeto.business.responsecontracts.SamlRedirectResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class MobileAdminIDPManager extends BaseBusinessManager {
    private static final String TAG = "MobileAdminIDPManager";

    private MobileAdminIDPRequestContract mobileAdminIDPRequestContract;

    public MobileAdminIDPManager(MobileAdminIDPRequestContract mobileAdminIDPRequestContract) {
        this.mobileAdminIDPRequestContract = mobileAdminIDPRequestContract;
    }

    @Override
    public ServerResponseObject sendRequest() {
        String result = AuthLibraryInterface.processMobileAdminSAMLIDPRequest(mobileAdminIDPRequestContract.samlRequest, mobileAdminIDPRequestContract.passphrase);
        return processResponseString(result);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // Stays a failure with UNKNOWN_ERROR unless the success branch runs.
        ServerResponseObject responseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");

        try {
            SamlRedirectResponseContract samlRedirectResponseContract = (SamlRedirectResponseContract) parseResponse(responseString, SamlRedirectResponseContract.class);
            ZLogger.v(TAG, "response status " + samlRedirectResponseContract.success);

            if (samlRedirectResponseContract.success.equalsIgnoreCase("true")) {
                ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                // Replacing the whole SmcaInfoObject drops any earlier SMCA fields, so only the
                // new cookie is kept.
                applicationInfoObject.smcaInfoObject = new SmcaInfoObject();
                applicationInfoObject.smcaInfoObject.setSmcaRegistrationCookie(samlRedirectResponseContract.responseCookie);
                // Success reflects whether the application info file was written, so a reply that
                // reports success can still return false here.
                responseObject.setSuccess(ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject));
                responseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            } else {
                ZLogger.v(TAG, "MobileIDP login failed. Response: " + responseString);
            }
        } catch (Exception e) {
            // Any exception, including a reply with no success field, leaves the default failure
            // in place.
            ZLogger.v(TAG, "Error processing Mobile Admin saml IDP response");
        }

        return responseObject;
    }
}
