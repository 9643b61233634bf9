/*
 * Reports to the auth library which services are enabled for the user and how healthy each one is.
 * applyServiceStates recomputes the ZIA, ZPA and ZDX health strings in AppPreferences from the
 * saved tunnel status and ZDX status. execute then reads those strings back as integers, adds
 * enabled flags from the client policy, serialises the contract to JSON and sends it with the
 * user's cloud, host and device id. handleResponse turns the library reply into a
 * ServerResponseObject.
 */
package auth.manager;

import app.api.response.ErrorResponse;
import app.codes.ApiErrorCode;
import app.tunnel.ClientState;
import app.tunnel.TunnelState;
import app.util.CommonUtilities;
import app.util.JsonManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.UpdateServicesContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import store.ConfigStore;

public class UpdateServicesManager extends AuthManagerBase {

    private final UpdateServicesContract updateContract;

    public UpdateServicesManager(UpdateServicesContract requestContract, int requestType) {
        this.updateContract = requestContract;
        // requestType is inherited from AuthManagerBase and is passed unchanged to updateServices.
        this.requestType = requestType;
    }

    public static void applyServiceStates(ClientPolicyObject ClientPolicy) {
        AppPreferences prefs = AppPreferences.getInstance();
        // Each health value is reset to "0" first, so a disabled service, or one with no tunnel
        // status, reports "0" rather than a stale value.
        prefs.setZiaHealth("0");
        prefs.setZpaHealth("0");

        TunnelStatusObject tunnelStatus = prefs.getTunnelStatus();
        if (tunnelStatus != null) {
            // The states are stored as numeric strings; a non-numeric value makes Integer.parseInt
            // throw, and nothing in this method catches it.
            TunnelState zpnState = TunnelState.fromCode(Integer.parseInt(tunnelStatus.zpnState));
            TunnelState proxyState = TunnelState.fromCode(Integer.parseInt(tunnelStatus.proxyState));

            if (ClientPolicy.companyInfo.ziaEnabledForUser) {
                prefs.setZiaHealth(CommonUtilities.getForwardingFlag(proxyState));
            }

            if (ClientPolicy.companyInfo.zpaEnabledForUser) {
                prefs.setZpaHealth(CommonUtilities.getProxyFlag(zpnState));
            }
        }

        prefs.setZdxHealth("0");
        String zdxStatus = AppPreferences.getInstance().getZdxStatus();

        // This check reads the policy from ConfigStore rather than the ClientPolicy argument;
        // execute passes that same stored policy, so the two agree there.
        if (ConfigStore.getInstance().getConfiguration() != null && ConfigStore.getInstance().getConfiguration().clientPolicy != null &&
                ConfigStore.getInstance().getConfiguration().clientPolicy.companyInfo.upmEnabledForUser && zdxStatus != null) {

            ZDXStatusObject clientState = JsonManager.fromJson(zdxStatus, ZDXStatusObject.class);

            if (clientState != null) {
                // ZDX is enabled only in one state i.e. ClientState.ON
                ClientState upmServiceState = ClientState.fromCode(clientState.upmServiceState);
                if (upmServiceState == ClientState.ON) {
                    prefs.setZdxHealth("1");
                }
            }
        }
    }

    @Override
    public ServerResponseObject execute() {
        UserObject userObject = AppPreferences.getInstance().getUserObject();
        ClientPolicyObject clientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;

        applyServiceStates(clientPolicy);

        // These parses rely on applyServiceStates having just written numeric strings into the
        // preferences.
        updateContract.ziaHealth = Integer.parseInt(AppPreferences.getInstance().getZiaHealth());
        updateContract.zpaHealth = Integer.parseInt(AppPreferences.getInstance().getZpaHealth());
        updateContract.zdxHealth = Integer.parseInt(AppPreferences.getInstance().getZdxHealth());

        // Enabled flags become 1 or 0, so a user with only ZPA enabled sends zdxEnabled 0,
        // zpaEnabled 1 and ziaEnabled 0.
        updateContract.zdxEnabled = clientPolicy.companyInfo.upmEnabledForUser ? 1 : 0;
        updateContract.zpaEnabled = clientPolicy.companyInfo.zpaEnabledForUser ? 1 : 0;
        updateContract.ziaEnabled = clientPolicy.companyInfo.ziaEnabledForUser ? 1 : 0;

        ZLogger.v("UpdateServicesManager", "UpdateServicesContract being send to AuthLib : {" + updateContract +"}");
        String result = AuthLibraryInterface.updateServices(userObject.getCloudName(), userObject.getMaHostName(),
                JsonManager.toJson(updateContract), userObject.getDeviceId(), requestType);
        return handleResponse(result);
    }

    protected ServerResponseObject handleResponse(String result) {
        ZLogger.v("UpdateServicesManager", "updateServices response from MA: "+result);
        ServerResponseObject responseObject = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        // No exception is caught here, so a reply that fails to parse, or a failure carrying a
        // non-numeric errorCode, propagates to the caller.
        ErrorResponse errorResponse = parseResponse(result, ErrorResponse.class);
        if (errorResponse.success.equalsIgnoreCase("true")){
            responseObject.setSuccess(true);
            responseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            return responseObject;
        }

        responseObject.setSuccess(false);
        // On failure the reply's own errorCode replaces UNKNOWN_ERROR; for example "5" becomes
        // error code 5.
        responseObject.setErrorCode(Integer.parseInt(errorResponse.errorCode));
        return responseObject;
    }
}
