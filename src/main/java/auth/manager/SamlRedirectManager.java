/*
 * Exchanges a SAML redirect URL and passphrase for a session cookie through the auth library, then
 * stores that cookie in the client configuration. execute first waits on the auth library thread,
 * then passes the library's string result to handleResponse. handleResponse parses it and either
 * saves the cookie or hands the reply to the inherited handleError.
 */
package auth.manager;

import app.api.response.SessionCookieResponse;
import app.codes.ApiErrorCode;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.modelobjects.ServerResponseObject;

import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

public class SamlRedirectManager extends AuthManagerBase {

    private final String redirectUrl;
    private final String passphrase;


    public SamlRedirectManager(String redirectUrl, String passphrase) {
        // The log line carries fixed placeholder text, so neither the URL nor the passphrase
        // reaches the log.
        String data = "redirectUrl : HIDDEN"  + ", " + "passphrase : HIDDEN";
        ZLogger.v("SamlManager", "SamlRedirect Data being send to Auth lib : {"+data+"}");
        this.redirectUrl = redirectUrl;
        this.passphrase = passphrase;
    }

    @Override
    public ServerResponseObject execute() {

        // Wait for the auth library thread, at most three times
        int sleep = 3;
        // Joins the auth library thread while Application.isLoggedIn() stays true, up to three
        // joins; the loop ends early once it turns false, and the library call below runs either
        // way.
        while (sleep > 0){
            if (!Application.isLoggedIn()){
                break;
            }
            Application.joinAuthLibThread();
            sleep--;
        }

        String result = AuthLibraryInterface.getCookieFromRedirectUrl(redirectUrl, passphrase);
        return handleResponse(result);
    }

    protected ServerResponseObject handleResponse(String result) {
        // Starts as a failure with UNKNOWN_ERROR, and that default is what gets returned if
        // parsing or any later step throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try {
            SessionCookieResponse cookieResponse = parseResponse(result, SessionCookieResponse.class);
            ZLogger.v("SamlManager", "SamlRedirectResponse being received from MA : {"+ cookieResponse.toString() +"}");
            ZLogger.d("SamlManager", "response status "+cookieResponse.success);
            if (cookieResponse.success.equalsIgnoreCase("true")){
                ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
                configuration.smcaRegistrationCookie = cookieResponse.responseCookie;
                boolean success = ConfigStore.getInstance().saveConfiguration(configuration);
                // The reported success is the result of saving the configuration, so a failed save
                // yields false even though the error code below is NO_ERROR.
                responseObject.setSuccess(success);
                responseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("SamlManager", "Failed getting cookie from URL. Response: "+result);
                responseObject = handleError(result);
            }

        } catch (Exception e) {
            ZLogger.e("SamlManager", "Error processing saml redirect response: "+e.getLocalizedMessage());
            Log.e("SamlManager", "Exception: "+ ExceptionUtils.getStackTraceString(e));
        }
        return responseObject;
    }
}
