/*
 * Exchanges a SAML redirect URL and passphrase for a registration cookie through
 * AuthLibraryInterface.getCookieFromRedirectUrl and keeps that cookie in the shared
 * ApplicationInfoObject. sendRequest fetches the raw reply, and processResponseString parses it,
 * stores the cookie and writes the info file through ApplicationInfo.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.responsecontracts.SamlRedirectResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class SamlManager extends BaseBusinessManager {
    private static final String TAG = "SamlManager";

    /**
     * Both values are passed unchanged to the library call in sendRequest.
     */
    private String redirectUrl;
    private String passphrase;

    public SamlManager(String redirectUrl, String passphrase) {
        this.redirectUrl = redirectUrl;
        this.passphrase = passphrase;
    }

    @Override
    public ServerResponseObject sendRequest() {
        String responseString = AuthLibraryInterface.getCookieFromRedirectUrl(redirectUrl, passphrase);

        return processResponseString(responseString);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // Starts as a failure with UNKNOWN_ERROR and is returned unchanged when parsing throws or
        // success is not "true".
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        ApplicationInfoObject applicationInfoObject;
        try {
            SamlRedirectResponseContract response = (SamlRedirectResponseContract) parseResponse(responseString, SamlRedirectResponseContract.class);
            ZLogger.v(TAG, "response status " + response.success);
            // success is a string compared with "true" ignoring case; any other value only logs
            // the reply.
            if (response.success.equalsIgnoreCase("true")) {

                applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                // A new SmcaInfoObject replaces the old one, so any earlier SMCA id, proxy
                // credentials and user id are dropped and only the cookie remains.
                applicationInfoObject.smcaInfoObject = new SmcaInfoObject();
                applicationInfoObject.smcaInfoObject.setSmcaRegistrationCookie(response.responseCookie);

                // success mirrors the file write, while NO_ERROR is set whenever the reply parsed.
                serverResponseObject.setSuccess(ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject));
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            } else {
                ZLogger.v(TAG, "Failed getting cookie from URL. Response: " + responseString);
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing saml redirect response");
        }

        return serverResponseObject;
    }
}
