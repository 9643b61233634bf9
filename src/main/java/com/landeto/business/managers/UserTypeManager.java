/*
 * Asks the server through AuthLibraryInterface.getUserType whether a user signs in with SAML, and
 * returns the answer as a SamlObject inside a ServerResponseObject. sendRequest passes the request
 * contract's fields to the library, and processResponseString parses the raw reply into the
 * result.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.UserTypeRequestContract;
import com.landeto.business.responsecontracts.UserTypeResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;

public class UserTypeManager extends BaseBusinessManager {

    private static final String TAG = "UserTypeManager";

    /**
     * sendRequest reads seven fields from it, from userName to deviceToken, in the order the
     * library call takes them.
     */
    private UserTypeRequestContract userTypeRequestContract;

    public UserTypeManager(UserTypeRequestContract userTypeRequestContract) {
        this.userTypeRequestContract = userTypeRequestContract;
    }

    @Override
    public ServerResponseObject sendRequest() {
        String responseString = AuthLibraryInterface.getUserType(userTypeRequestContract.userName,
                userTypeRequestContract.cloudName,
                userTypeRequestContract.redirectUrl,
                userTypeRequestContract.macAddress,
                userTypeRequestContract.UDID,
                userTypeRequestContract.displayName,
                userTypeRequestContract.deviceToken);

        return processResponseString(responseString);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // The raw reply is logged in full before parsing.
        ZLogger.v(TAG, responseString);

        // Starts as a failure with UNKNOWN_ERROR and stays that way unless success is "true" and
        // the SAML fields parse.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try {

            UserTypeResponseContract userTypeResponseContract = (UserTypeResponseContract) parseResponse(responseString, UserTypeResponseContract.class);

            if (userTypeResponseContract.success.equalsIgnoreCase("true")) {
                // mobileSSO may be absent: null gives false, and only "1" (ignoring case) gives
                // true.
                boolean mobileSso = userTypeResponseContract.samlResponse.mobileSSO != null && userTypeResponseContract.samlResponse.mobileSSO.equalsIgnoreCase("1");
                // saml counts as true only when it equals "1", and samlurl is passed as received;
                // if samlResponse or saml is missing, the exception is caught and the failure
                // result is returned.
                serverResponseObject.setResponseObject(new SamlObject(userTypeResponseContract.samlResponse.saml.equalsIgnoreCase("1"), userTypeResponseContract.samlResponse.samlurl, mobileSso));
                serverResponseObject.setSuccess(true);
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            }
        } catch (Exception e) {
            // Logs only the exception message, and the result keeps its failure values.
            ZLogger.v(TAG, e.getLocalizedMessage());
        }

        return serverResponseObject;
    }
}
