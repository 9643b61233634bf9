/*
 * Performs a username and password login through the auth library and stores the returned
 * registration cookie in the client configuration. execute() passes the request fields to
 * AuthLibraryInterface.doLogin and hands the JSON reply to handleLoginResponse, which parses it
 * with the inherited parseResponse and parseError helpers.
 */
package auth.manager;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.tray.modelobjects.ServerResponseObject;
import app.api.response.CookieResponse;
import app.codes.ApiErrorCode;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

public class LoginManager extends AuthManagerBase {
    private final LoginRequestContract loginRequest;

    public LoginManager(LoginRequestContract loginRequest) {
        ZLogger.v("LoginManager", "LoginRequestContract being send to AuthLib : {" + loginRequest.toString() + "}");
        this.loginRequest = loginRequest;
    }

    @Override
    public ServerResponseObject execute() {
        String samlResponse = AuthLibraryInterface.doLogin(
                loginRequest.username,
                loginRequest.password,
                loginRequest.cloudName,
                loginRequest.deviceId,
                loginRequest.osInfo,
                loginRequest.appVersion,
                loginRequest.deviceType);
        return handleLoginResponse(samlResponse);
    }

    protected ServerResponseObject handleLoginResponse(String loginResponse) {
        // Stays as UNKNOWN_ERROR when parsing throws, since the catch block only logs.
        ServerResponseObject loginResponseObj = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");

        try {
            CookieResponse cookieResponse = parseResponse(loginResponse, CookieResponse.class);
            ZLogger.d("LoginManager", "response status " + cookieResponse.success);
            if (cookieResponse.success.equalsIgnoreCase("true")) {
                ConfigStore configStore = ConfigStore.getInstance();
                ClientConfiguration clientConfiguration = configStore.getClientConfig();
                clientConfiguration.smcaRegistrationCookie = cookieResponse.cookie;
                // Success reflects whether the updated configuration was saved, so a failed save
                // gives success false while the code is still NO_ERROR.
                loginResponseObj.setSuccess(configStore.updateConfig(clientConfiguration));
                loginResponseObj.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("LoginManager", "DoLogin failed. Response: " + loginResponse);
                // On a non-"true" status the whole reply is reparsed as an error, replacing the
                // default object.
                loginResponseObj = parseError(loginResponse);
            }
        } catch (Exception ex) {
            ZLogger.e("LoginManager", "Error in processing response string: " + ex.getLocalizedMessage());
            Log.e("LoginManager", "Exception: " + ExceptionUtils.getStackTrace(ex));
        }
        return loginResponseObj;
    }
}
