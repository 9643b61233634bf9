/*
 * Completes a mobile-admin SAML identity-provider login through the auth library and stores the
 * session cookie it returns. execute() sends the SAML request and cloud name to
 * AuthLibraryInterface, then handleSamlResponse parses the JSON reply with the inherited
 * parseResponse and parseError helpers.
 */
package auth.manager;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.MobileAdminIDPRequestContract;
import com.landeto.tray.modelobjects.ServerResponseObject;
import app.api.response.SessionCookieResponse;
import app.codes.ApiErrorCode;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

public class MobileAdminIdpManager extends AuthManagerBase {
    private final MobileAdminIDPRequestContract samlRequest;

    public MobileAdminIdpManager(MobileAdminIDPRequestContract samlRequest) {
        ZLogger.v("MobileAdminIDPManager", "MobileAdminIDPRequestContract being send to Auth lib : {" + samlRequest.toString() + "}");
        this.samlRequest = samlRequest;
    }

    @Override
    public ServerResponseObject execute() {
        String samlResponse = AuthLibraryInterface.processMobileAdminSAMLIDPRequest(
                samlRequest.samlRequest,
                samlRequest.cloudName);
        return handleSamlResponse(samlResponse);
    }

    protected ServerResponseObject handleSamlResponse(String samlResponse) {
        // Returned unchanged, with UNKNOWN_ERROR, when parsing or saving throws.
        ServerResponseObject samlResponseObj = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            SessionCookieResponse samlRedirectResponse = parseResponse(samlResponse, SessionCookieResponse.class);
            ZLogger.v("MobileAdminIDPManager", "SamlRedirectResponse being received from MA : {" + samlRedirectResponse.toString() + "}");
            ZLogger.d("MobileAdminIDPManager", "response status " + samlRedirectResponse.success);
            if (samlRedirectResponse.success.equalsIgnoreCase("true")) {
                ConfigStore configStore = ConfigStore.getInstance();
                ClientConfiguration clientConfiguration = configStore.getClientConfig();
                // The response cookie becomes the client configuration's registration cookie, the
                // same field LoginManager sets.
                clientConfiguration.smcaRegistrationCookie = samlRedirectResponse.responseCookie;
                // Success mirrors whether the configuration was saved, while the error code is set
                // to NO_ERROR either way.
                samlResponseObj.setSuccess(configStore.updateConfig(clientConfiguration));
                samlResponseObj.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("MobileAdminIDPManager", "MobileIDP login failed. Response: " + samlResponse);
                samlResponseObj = parseError(samlResponse);
            }
        } catch (Exception ex) {
            ZLogger.e("MobileAdminIDPManager", "Error processing Mobile Admin saml IDP response: " + ex.getLocalizedMessage());
            Log.e("MobileAdminIDPManager", "Exception: " + ExceptionUtils.getStackTrace(ex));
        }
        return samlResponseObj;
    }
}
