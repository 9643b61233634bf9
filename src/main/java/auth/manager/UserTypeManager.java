/*
 * Asks the auth library which sign-in type applies to a user and turns the reply into a
 * SamlObject. execute joins the auth library thread when Application.isLoggedIn() is true, then
 * passes every field of the request contract to getUserType. It hands the string result to
 * handleResponse.
 */
package auth.manager;

import app.api.response.ErrorResponse;
import app.api.response.SamlResponseWrapper;
import app.codes.ApiErrorCode;
import app.tunnel.LogLevel;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.UserTypeRequestContract;
import com.landeto.tray.modelobjects.SamlObject;
import com.landeto.tray.modelobjects.ServerResponseObject;

import errors.ExceptionUtils;

public class UserTypeManager extends AuthManagerBase {
    private final UserTypeRequestContract requestContract;

    public UserTypeManager(UserTypeRequestContract typeRequestContract) {
        ZLogger.v("UserTypeManager", "UserTypeRequestContract being sent to AuthLib : {"+typeRequestContract.toString()+"}");
        requestContract = typeRequestContract;
    }

    @Override
    public ServerResponseObject execute() {
        if (Application.isLoggedIn()) {
            ZLogger.d("UserTypeManager", "Auth Lib is not initialized");
            // Joins once, and only when isLoggedIn() is true; otherwise the call below runs
            // immediately.
            Application.joinAuthLibThread();
        }
        String result = AuthLibraryInterface.getUserType(requestContract.cloudName, requestContract.userName,
                requestContract.domain, requestContract.deviceType, requestContract.deviceId, requestContract.osVersion,
                requestContract.appVersion, requestContract.manufacturer, requestContract.model, requestContract.hostname,
                requestContract.language, requestContract.clientId);
        return handleResponse(result);
    }

    protected ServerResponseObject handleResponse(String result) {
        ZLogger.logWithCallback("UserTypeManager", result, LogLevel.DEBUG);
        ServerResponseObject responseObject = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try {
            // The reply is parsed twice: first as ErrorResponse just to read success, then as
            // SamlResponseWrapper for the SAML fields.
            ErrorResponse errorResponse = parseResponse(result, ErrorResponse.class);
            if (errorResponse != null &&  errorResponse.success.equalsIgnoreCase("true")){
                SamlResponseWrapper responseWrapper = parseResponse(result, SamlResponseWrapper.class);
                ZLogger.v("UserTypeManager", "UserTypeResponse received from MA : {"+ responseWrapper +"}");
                boolean mobileSSo;
                // A missing mobileSSO counts as false; otherwise only "1", in any letter case,
                // gives true, so "0" or "yes" both yield false.
                if (responseWrapper.samlResponse.mobileSSO == null) {
                    mobileSSo = false;
                }
                else {
                    mobileSSo = responseWrapper.samlResponse.mobileSSO.equalsIgnoreCase("1");
                }
                // saml follows the same "1" rule but has no null check, so a missing saml field
                // throws and the catch returns the UNKNOWN_ERROR default.
                responseObject.setResponseObject(new SamlObject(responseWrapper.samlResponse.saml.
                        equalsIgnoreCase("1"), responseWrapper.samlResponse.samlurl, mobileSSo,
                        responseWrapper.samlResponse.loginUrl));
                responseObject.setSuccess(true);
                responseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("UserTypeManager", "Failed getting Usertype. Response:"+result);
                // Failures, including a null parse result, go to the inherited handleError, whose
                // object replaces the default.
                responseObject = handleError(result);
            }
        } catch (Exception e) {
            ZLogger.e("UserTypeManager", "Error processing user type response: "+e.getLocalizedMessage());
            Log.e("UserTypeManager", "Exception: "+ ExceptionUtils.getStackTraceString(e));
        }
        return responseObject;
    }

}
