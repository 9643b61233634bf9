/*
 * Keeps the VPN's excluded routes in step with bypassed custom apps. The static downloadCustomApps
 * checks whether bypass apps changed and collects the stored custom app ids. It then either
 * refreshes the VPN config at once or sends the ids through an AppUploadRequest, whose callback
 * refreshes the VPN config on success. An instance built from cloud, host, company and device
 * values calls the auth library in execute. parseAppIdentityResponse then turns the reply's IPv4
 * and IPv6 endpoints into deduplicated subnet sets saved in AppPreferences.
 */
package auth.manager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import app.api.response.CustomAppIdentity;
import app.api.response.CustomAppResponse;
import app.api.response.IpEndpoint;
import app.codes.ApiErrorCode;
import app.diagnostics.TrayUtilities;
import app.util.CommonUtilities;
import config.ClientConfiguration;
import store.ConfigStore;
import requests.AppUploadRequest;
import callbacks.ResponseCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CustomAppsDownloadManager extends AuthManagerBase
{

    private final String deviceId;

    /**
     * Both id arrays are stored as given, not copied, and execute sends them to the auth library
     * unchanged.
     */
    long [] knownAppIds;
    long [] bypassAppIds;

    public CustomAppsDownloadManager(String serviceName, String tenantName, int companyId,
                                     String deviceId, long[] knownAppIds, long[] bypassAppIds)
    {
        String data = "ziaCloudName : " + serviceName +
                ", maHostName : " + tenantName +
                ", deviceId : " + deviceId +
                ", companyId : " + companyId;
        ZLogger.v("CustomAppsDownloadManager", "CustomAppsDownloadManager Data sent to AuthLib : {" + data + "}");


        // These fields live in the base class; execute reads them back for the library call.
        this.ziaCloudName = serviceName;
        this.maHostName = tenantName;
        this.deviceId = deviceId;
        this.companyId = companyId;

        this.knownAppIds = knownAppIds;
        this.bypassAppIds = bypassAppIds;
    }
    
    /**
     * Returns whether TrayUtilities reported a change, not whether the upload succeeded; the
     * upload result only reaches the callback.
     */
    public static boolean downloadCustomApps()
    {
        // Runs on every call, before the change check and even when nothing has changed.
        TrayUtilities.updateVpnExcludeIps();
        boolean customAppChanged = TrayUtilities.hasBypassCustomAppsChanged();
        ZLogger.d("CustomAppsDownloadManager", "Custom Apps changed : " + customAppChanged);

        if(customAppChanged)
        {
            UserObject userObject = AppPreferences.getInstance().getUserObject();

            // Stays 0 when there is no client configuration or no client policy.
            int companyId = 0;
            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
            ClientPolicyObject clientPolicyObject;
            if((clientConfiguration != null) && ((clientPolicyObject = clientConfiguration.clientPolicy)!= null))
            {
                companyId = clientPolicyObject.companyInfo.companyId;
            }

            Map<Long, Long> customAppIdsMap = AppPreferences.getInstance().getCustomAppIds();

            // Only the map's values are sent; its keys are not used here.
            long[] knownAppIds = customAppIdsMap.values()
                    .stream()
                    .mapToLong(Long::longValue)
                    .toArray();

            ResponseCallback<ServerResponseObject> responseCallback =
                    new ResponseCallback<ServerResponseObject>()
            {
                @Override
                public void onError(Throwable e)
                {
                    ZLogger.logErrorWithTrace("CustomAppsDownloadManager",
                            "error while downloading custom app ids", e);
                }

                @Override
                public void onResponse(ServerResponseObject responseObject)
                {
                    // Only a successful response refreshes the VPN config; a failure is just
                    // logged with its code.
                    if(responseObject.isSuccess())
                    {
                        TunnelConfigManager.getInstance().updateVpnConfig();
                    }
                    else
                    {
                        ZLogger.d("CustomAppsDownloadManager",
                                "Custom app ids download failed with resp code : "
                                        + responseObject.getErrorCode());
                    }
                }

                @Override
                public void onComplete()
                {
                    ZLogger.d("CustomAppsDownloadManager", "Custom app ids download completed");
                }
            };

            ZLogger.d("CustomAppsDownloadManager", "Custom app id size : " + knownAppIds.length);

            // With no stored ids no request is made and the VPN config is refreshed directly; the
            // return is true because this branch is reached only after a change.
            if(knownAppIds.length == 0)
            {
                TunnelConfigManager.getInstance().updateVpnConfig();
                return customAppChanged;
            }

            // A one-element array holding 0 is passed in the bypass position of the request.
            long [] bypassAppIds = {0L};

            // Cloud name, host name and device id come from the stored user object, not from any
            // instance fields.
            AppUploadRequest appUploadRequest = new AppUploadRequest(responseCallback);
            appUploadRequest.execute(userObject.getCloudName(), userObject.getMaHostName(), companyId,
                    userObject.getDeviceId(), bypassAppIds, knownAppIds);
        }

        return customAppChanged;
    }

    @Override
    public ServerResponseObject execute()
    {
        String appIdentityJsonResponseString = AuthLibraryInterface.downloadBypassAppIdentities(
                ziaCloudName, maHostName, companyId, deviceId, knownAppIds, bypassAppIds);

        return parseAppIdentityResponse(appIdentityJsonResponseString);
    }

    /**
     * Nothing is caught here, so a failed parse, a null identity list or a non-numeric error code
     * propagates to execute's caller.
     */
    protected ServerResponseObject parseAppIdentityResponse(String appIdentityJsonResponseString)
    {
        ServerResponseObject serverResponseObject = new ServerResponseObject(false,
                ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        CustomAppResponse customAppResponse = parseJson(appIdentityJsonResponseString, CustomAppResponse.class);
        ZLogger.v("CustomAppsDownloadManager", "AppIdentityJsonResponse being received from MA : {" + customAppResponse.toString() + "}");

        if(customAppResponse.success.equalsIgnoreCase("true"))
        {
            ZLogger.d("CustomAppsDownloadManager", "CustomAppIdentity successful");

            // The sets drop duplicate subnets when several apps or endpoints share a range.
            HashSet<String> excludeCustomAppIpv4Routes = new HashSet<>();
            HashSet<String> excludeCustomAppIpv6Routes = new HashSet<>();

            for (CustomAppIdentity appIdentity : customAppResponse.customAppIdentities)
            {
                List<IpEndpoint> appDataV4 = appIdentity.appDataV4;
                // Either address family may be absent for an app; a null list is skipped.
                if (appDataV4 != null)
                {
                    for (IpEndpoint endpoint : appDataV4)
                    {
                        excludeCustomAppIpv4Routes.addAll(CommonUtilities.parseIpv4Subnets(endpoint.ipaddr));
                    }
                }

                List<IpEndpoint> appDataV6 = appIdentity.appDataV6;
                if (appDataV6 != null)
                {
                    for (IpEndpoint endpoint : appDataV6)
                    {
                        excludeCustomAppIpv6Routes.addAll(CommonUtilities.parseIpv6Subnets(endpoint.ipaddr));
                    }
                }
            }

            // Both sets are stored even when empty, as when no identity has any endpoints.
            AppPreferences.getInstance().setExcludeCustomAppIpv4Routes(excludeCustomAppIpv4Routes);
            AppPreferences.getInstance().setExcludeCustomAppIpv6Routes(excludeCustomAppIpv6Routes);
            serverResponseObject.setSuccess(true);
            serverResponseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
        }
        else
        {
            ZLogger.d("CustomAppsDownloadManager", "Failed processing Custom Apps. Response : "
                    + appIdentityJsonResponseString);

            serverResponseObject.setSuccess(false);
            // The error code is set only when present; otherwise the default UNKNOWN_ERROR stays.
            if(customAppResponse.error != null && !customAppResponse.error.isEmpty())
            {
                serverResponseObject.setErrorCode(Integer.parseInt(customAppResponse.error));
            }

            if(customAppResponse.errorMessage != null && !customAppResponse.errorMessage.isEmpty())
            {
                serverResponseObject.setErrorMessage(customAppResponse.errorMessage);
            }
        }
        return serverResponseObject;
    }
}
