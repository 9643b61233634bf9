/*
 * Logs in with a username and password through AuthLibraryInterface and, on success, stores the
 * returned cookie as the SMCA registration cookie in the persisted application info. sendRequest
 * passes the contract's fields to doLogin and hands the raw reply to processResponseString, which
 * reports success only if the application info file is written.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.business.responsecontracts.LoginResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class LoginManager extends BaseBusinessManager {
    private static final String TAG = "LoginManager";

    private LoginRequestContract loginRequestContract;

    public LoginManager(LoginRequestContract loginRequestContract) {
        this.loginRequestContract = loginRequestContract;
    }

    @Override
    public ServerResponseObject sendRequest() {
        String result = AuthLibraryInterface.doLogin(loginRequestContract.username, loginRequestContract.password, loginRequestContract.redirectURL, loginRequestContract.passphrase, loginRequestContract.cloudName);
        return processResponseString(result);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // Defaults to failure with UNKNOWN_ERROR, which is what callers get if parsing throws or
        // success is not "true".
        ServerResponseObject responseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");

        try {
            LoginResponseContract loginResponseContract = (LoginResponseContract) parseResponse(responseString, LoginResponseContract.class);
            ZLogger.v(TAG, "response status " + loginResponseContract.success);

            if (loginResponseContract.success.equalsIgnoreCase("true")) {
                ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                // A new SmcaInfoObject replaces any earlier one, so only the cookie is set on it.
                applicationInfoObject.smcaInfoObject = new SmcaInfoObject();
                applicationInfoObject.smcaInfoObject.setSmcaRegistrationCookie(loginResponseContract.cookie);
                // Success follows the result of writing the file, while the error code is set to
                // NO_ERROR even when that write returns false.
                responseObject.setSuccess(ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject));
                responseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
            } else {
                ZLogger.v(TAG, "DoLogin failed. Response: " + responseString);
            }
        } catch (Exception e) {
            // A parse failure, or a missing success field, lands here and returns the default
            // failure.
            ZLogger.v(TAG, e.getLocalizedMessage());
        }

        return responseObject;
    }
}
