/*
 * Completes a ZPA sign-in by sending the redirect URL, PKCE code verifier and current username to
 * the auth library. It then stores the returned ZPA credentials and the device details in the
 * client configuration. execute waits on the auth library thread and passes the library's string
 * result to handleResponse. On success handleResponse also records the first enrolled name id and,
 * for ZPA-only users, may replace the user's email with the name id. On failure it extracts a
 * numeric error code from the reply.
 */
package auth.manager;

import app.api.response.SamlRedirectResponse;
import app.api.response.ZpaStatusResponse;
import app.codes.ApiErrorCode;
import app.codes.DeviceType;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import config.ClientConfiguration;
import store.ConfigStore;
import deviceinfo.DeviceInfoRetriever;
import errors.ExceptionUtils;
import text.EmailUtils;

public class ZpaRedirectManager extends AuthManagerBase {

    private final String redirectUrl;
    private final String pkceCodeVerifier;
    private final String existingUsername;

    public ZpaRedirectManager(String redirectUrl, String pkceCodeVerifier, String username) {
        // Only the username is logged as is; the URL and code verifier appear as fixed placeholder
        // text.
        String data = "redirectUrl : HIDDEN" + ", " + "pkceCodeVerifier : HIDDEN" + ", " +
                "existingUsername : " + username;
        ZLogger.v("ZPAManager", "ZPARedirect Data being send to AuthLib : {"+data+"}");
        this.redirectUrl = redirectUrl;
        this.pkceCodeVerifier = pkceCodeVerifier;
        existingUsername = username;
    }

    @Override
    public ServerResponseObject execute() {

        // Wait for the auth library thread, at most three times
        int sleep = 3;
        // Joins the auth library thread while Application.isLoggedIn() is true, at most three
        // times, and stops early once it turns false.
        while (sleep > 0){
            if (!Application.isLoggedIn()){
                break;
            }
            Application.joinAuthLibThread();
            sleep--;
        }

        String result = AuthLibraryInterface.processZpaRedirectUrl(redirectUrl, pkceCodeVerifier, existingUsername);
        return handleResponse(result);
    }

    protected ServerResponseObject handleResponse(String result) {
        ServerResponseObject responseObject = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try {
            SamlRedirectResponse zpaRedirectResponse = parseResponse(result, SamlRedirectResponse.class);
            ZLogger.v("ZPAManager", "ZPARedirectResponse being received from MA : {"+zpaRedirectResponse.toString()+"}");
            ZLogger.d("ZPAManager", "response status: "+zpaRedirectResponse.success);
            if (zpaRedirectResponse.success.equalsIgnoreCase("true")){
                responseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
                // The parsed reply itself becomes the response object, so the caller receives
                // nameId as possibly changed further down.
                responseObject.setResponseObject(zpaRedirectResponse);
                ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
                configuration.zpnObject.setOrgId(zpaRedirectResponse.orgId);
                configuration.zpnObject.setNameId(zpaRedirectResponse.nameId);
                configuration.zpnObject.setSamlAssertion(zpaRedirectResponse.samlAssertion);
                configuration.zpnObject.setCookie(zpaRedirectResponse.cookie);
                configuration.zpnObject.setServer(zpaRedirectResponse.server);

                DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
                configuration.zpnObject.setDeviceHostname(deviceObject.getDeviceHostname());
                configuration.zpnObject.setDeviceType(DeviceType.DEVICE_TYPE_ANDROID.getPlatformName());
                configuration.zpnObject.setManufacturer(deviceObject.getManufacturer());
                configuration.zpnObject.setModel(deviceObject.getModel());
                configuration.zpnObject.setOsVersion(deviceObject.getOSVersion());

                boolean success = ConfigStore.getInstance().saveConfiguration(configuration);
                // success mirrors the configuration save, while the error code was already set to
                // NO_ERROR.
                responseObject.setSuccess(success);

                AppPreferences preferences = AppPreferences.getInstance();
                UserObject tempUserObject = preferences.getUserObject();
                // The name id is recorded only when none is stored yet, so later redirects keep
                // the first enrolled value.
                if (preferences.getNameIdForUser().isEmpty()) {
                    ZLogger.i("ZPAManager", "Setting initial ZPA enrolled username as: " + zpaRedirectResponse.nameId);
                    preferences.setNameIdForUser(zpaRedirectResponse.nameId);
                }

                CompanyInfoObject companyInfoObject = configuration.clientPolicy.companyInfo;
                // The email is rewritten only when all of these hold: ZPA is enabled while neither
                // UPM nor ZIA is, the AUP flag enables ZPA auth usernames, and the name id differs
                // from the stored email.
                if (companyInfoObject != null && (!companyInfoObject.upmEnabledForUser &&
                        !companyInfoObject.ziaEnabledForUser) && companyInfoObject.zpaEnabledForUser &&
                        configuration.aupData.enableZpaAuthUserName && !EmailUtils.isSameEmail(tempUserObject.getEmail(), zpaRedirectResponse.nameId)) {
                    // Append the current user's domain when the ZPA name id has none
                    String[] emails = preferences.getUserObject().getEmail().split("@");
                    // Takes the part after the first "@" of the stored email; an email with no "@"
                    // makes this index throw, and the catch then returns the response as filled so
                    // far.
                    String domain = emails[1];
                    String[] username = zpaRedirectResponse.nameId.split("@");
                    if (username.length == 1) {
                        // For example, stored email ann@corp and name id bob give bob@corp, while
                        // a name id already holding "@" is kept. The saved configuration and
                        // stored name id keep the unsuffixed value.
                        zpaRedirectResponse.nameId += "@" + domain;
                    }
                    preferences.setUserEmail(zpaRedirectResponse.nameId);
                    ZLogger.i("ZPAManager", "changing the email ID of the user from " + tempUserObject.getEmail() + " to new one : " + zpaRedirectResponse.nameId);
                }

            } else {

                ZLogger.d("ZPAManager", "Failed processing ZPA redirect. Response: "+result);

                // The failure reply is parsed again as ZpaStatusResponse. A non-empty zpaErrorCode
                // wins over errorCode, so zpaErrorCode "" with errorCode "12" gives 12. When both
                // are null or empty, the code stays UNKNOWN_ERROR.
                ZpaStatusResponse zpaErrorResponse = super.parseResponse(result, ZpaStatusResponse.class);
                if (zpaErrorResponse.zpaErrorCode != null && !zpaErrorResponse.zpaErrorCode.isEmpty()){
                    responseObject.setErrorCode(Integer.parseInt(zpaErrorResponse.zpaErrorCode));
                }
                else if (zpaErrorResponse.errorCode != null && !zpaErrorResponse.errorCode.isEmpty()){
                    responseObject.setErrorCode(Integer.parseInt(zpaErrorResponse.errorCode));
                }
            }
        } catch (Exception e) {
            ZLogger.e("ZPAManager", "Error processing zpa redirect response: "+e.getLocalizedMessage());
            Log.e("ZPAManager", "Exception: "+ ExceptionUtils.getStackTraceString(e));
        }
        return responseObject;
    }
}
