/*
 * Deregisters the device from one service through the auth library and updates local state from
 * the reply. The constructor maps the TrafficScope to a numeric service code and prepares two
 * contracts up front: a registration contract and an SMCA contract. execute serialises one of them
 * to JSON, chosen by scope, and calls the matching deregister function. parseDeregisterResponse
 * then reports success or the default UNKNOWN_ERROR. After a successful PROXY deregistration it
 * clears the ZIA enrollment flag, and for ZPA it resets the stored ZPN data.
 */
package auth.manager;

import android.annotation.SuppressLint;
import android.util.Log;

import app.api.response.ZpaStatusResponse;
import app.codes.ApiErrorCode;
import app.codes.TrafficScope;
import app.tunnel.LogLevel;
import app.util.JsonManager;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceRegistrationContract;
import com.landeto.tray.business.requestcontracts.SmcaDeviceContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

public class DeviceDeregisterManager extends AuthManagerBase
{
    private final TrafficScope serviceType;
    /**
     * Used by execute for PROXY and ZPA.
     */
    private final DeviceRegistrationContract registrationContract;
    /**
     * Used by execute for every other scope.
     */
    private final SmcaDeviceContract smcaContract;

    @SuppressLint("DefaultLocale")
    public DeviceDeregisterManager(TrafficScope serviceType, String loginName, DeviceObject deviceObject,
                                   String deviceId, String ziaCloudName, String maHostName,
                                   String osInfo, int companyId)
    {
        // The login name is kept out of the log text and written as HIDDEN.
        String data = "serviceType : " + serviceType +
                ", loginName : HIDDEN" +
                ", deviceObject : {" + deviceObject.toString() + "}" +
                ", deviceId : " + deviceId +
                ", ziaCloudName : " + ziaCloudName +
                ", maHostName : " + maHostName +
                ", osInfo : " + osInfo;
        ZLogger.v("DeviceDeregisterManager", "DeviceDeregistration data being send to AuthLib : {" + data + "}");

        this.serviceType = serviceType;

        // Service type code sent in the SMCA deregistration contract
        int smcaServiceType;
        // PROXY maps to 0, ZPA to 1 and any other scope to 2; the value only goes into
        // smcaContract.
        switch (serviceType)
        {
            case PROXY:
                smcaServiceType = 0;
                break;
            case ZPA:
                smcaServiceType = 1;
                break;
            default :
                smcaServiceType = 2;
        }

        // Stays empty when no client configuration is stored.
        String smcaUserName = "";
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        if(clientConfiguration != null)
        {
            smcaUserName = clientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyUserName;
        }

        // Base class fields passed to every deregister call in execute.
        this.ziaCloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.companyId = companyId;

        registrationContract = new DeviceRegistrationContract(deviceId, DEVICE_TYPE,
                loginName, deviceObject.getZpnId(), deviceObject.getHardwareId(),
                PLATFORM_ID, deviceObject.getUdid());
        smcaContract = new SmcaDeviceContract(deviceId, DEVICE_TYPE, loginName,
                smcaUserName, deviceObject.getUdid(), deviceObject.getHardwareId(), PLATFORM_ID,
                smcaServiceType, osInfo);
    }

    @Override
    public ServerResponseObject execute()
    {
        String responseStr;
        // Both contracts exist regardless of scope; only the one chosen here is serialised and
        // sent.
        switch (serviceType)
        {
            case PROXY:
                String contractStringWIA = JsonManager.toJson(registrationContract);
                responseStr = AuthLibraryInterface.deregisterWithZIA(contractStringWIA,
                        registrationContract.deviceId, ziaCloudName, maHostName, companyId);
                break;
            case ZPA:
                String contractStringWPA = JsonManager.toJson(registrationContract);
                responseStr = AuthLibraryInterface.deregisterWithZPA(contractStringWPA,
                        registrationContract.deviceId, ziaCloudName, maHostName, companyId);
                break;
            default:
                String contractStringDevice = JsonManager.toJson(smcaContract);
                // The SMCA contract carries the service code and SMCA user name, which the
                // registration contract lacks.
                responseStr = AuthLibraryInterface.deviceDeregister(contractStringDevice,
                        smcaContract.deviceId, ziaCloudName, maHostName, companyId);
        }

        return parseDeregisterResponse(responseStr);
    }

    protected ServerResponseObject parseDeregisterResponse(String responseStr)
    {
        ZLogger.logWithCallback("DeviceDeregisterManager", responseStr, LogLevel.DEBUG);
        // Kept as the result when the reply says false or parsing throws, since the failure branch
        // sets nothing.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false,
                ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try
        {
            ZpaStatusResponse zpaStatusResponse = super.parseJson(responseStr, ZpaStatusResponse.class);
            ZLogger.v("DeviceDeregisterManager", "DeviceRegisterErrorResponse being received from MA : {" +
                    zpaStatusResponse.toString() + "}");

            if(zpaStatusResponse.success.equalsIgnoreCase("true"))
            {
                serverResponseObject.setSuccess(true);
                serverResponseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());

                AppPreferences appPreferences = AppPreferences.getInstance();
                // Only PROXY clears the enrolled flag; ZPA and the other scopes leave it
                // untouched.
                if (serviceType == TrafficScope.PROXY)
                {
                    appPreferences.setZiaEnrolled(false);
                    ZLogger.i("DeviceDeregisterManager", "unregisterWithZIA success.");
                }
            }
            else
            {
                ZLogger.i("DeviceDeregisterManager", "Unregister failed");
            }

            // Runs whether or not deregistration succeeded, so a failed ZPA deregistration also
            // discards the stored ZPN data.
            if(serviceType == TrafficScope.ZPA)
            {
                ClientConfiguration clientConfiguration = ConfigStore.getInstance().
                        getClientConfiguration();

                // Saving afterwards persists this empty ZpnObject in place of the previous ZPN
                // fields.
                clientConfiguration.zpnObject = new ZpnObject();

                //updating zpa related fields after unregister.
                ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
            }
        }
        catch (Exception e)
        {
            // An exception here returns the result as it stands. A ZPA reply that already set
            // success but then throws while saving the configuration still reports success.
            ZLogger.e("DeviceDeregisterManager", "Error processing device deregister response: "
                    + e.getLocalizedMessage());
            Log.e("DeviceDeregisterManager", "Exception: " + ExceptionUtils.toLogString(e));
        }

        return serverResponseObject;
    }


}
