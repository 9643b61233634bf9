/*
 * Asks the auth library for the cloud mapping of the contract's login name and turns the JSON
 * reply into a list of MA host names. The constructor stamps the device type onto the supplied
 * contract, execute makes the library call, and parseCloudResponse builds the result. The returned
 * ServerResponseObject holds either the host list with NO_ERROR or whatever handleFailure returns
 * for an unsuccessful reply. Any exception while parsing leaves the default UNKNOWN_ERROR result.
 */
package auth.manager;

import android.util.Log;

import app.api.response.CloudDataResponse;
import app.api.response.CloudInfo;
import app.codes.ApiErrorCode;
import app.tunnel.LogLevel;
import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceLoginContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;
import errors.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudManager extends AuthManagerBase
{

    /**
     * Shared with the caller, not copied: the constructor writes deviceType into this same object.
     */
    private final DeviceLoginContract contract;

    public CloudManager(DeviceLoginContract contract)
    {
        ZLogger.v("CloudManager", "CloudContract being send to AuthLib : {" + contract.toString() + "}");

        this.contract = contract;
        // Overwrites whatever deviceType the caller set, so execute always sends DEVICE_TYPE.
        contract.deviceType = DEVICE_TYPE;
    }

    @Override
    public ServerResponseObject execute()
    {
        if (Application.isLoggedIn())
        {
            ZLogger.d("CloudManager", "Auth lib is not initialized");
            // joinAuthLibThread runs before the library call only when Application.isLoggedIn() is
            // true.
            joinAuthLibThread();
        }

        String responseStr = AuthLibraryInterface.getCloudMapping(getBaseUrl(), contract.loginName, contract.deviceType);

        return parseCloudResponse(responseStr);
    }

    protected ServerResponseObject parseCloudResponse(String responseStr)
    {
        ZLogger.logWithCallback("CloudManager", responseStr, LogLevel.DEBUG);
        // Default result: any exception below, including a null success field, is caught and this
        // is returned unchanged.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false,
                ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try
        {
            CloudDataResponse cloudDataResponse = super.parseJson(responseStr, CloudDataResponse.class);
            ZLogger.v("CloudManager", "CloudResponse being received from MA : {" + cloudDataResponse.toString() + "}");
            UserObject userObject = AppPreferences.getInstance().getUserObject();

            if(cloudDataResponse.success.equalsIgnoreCase("true"))
            {
               List<CloudInfo> cloudInfoData = cloudDataResponse.cloudData;
               List<String> mahostList = new ArrayList<>();

               for(CloudInfo cloudInfo : cloudInfoData)
               {
                   // Null entries are skipped, so the host list can be shorter than cloudData.
                   if(cloudInfo != null )
                   {
                       String hostname = null;

                      if(cloudInfo.maHostName != null)
                       {
                           hostname = cloudInfo.maHostName;
                       }
                       else
                      {
                          // Without an MA host name, derive it from the cloud name
                          hostname = cloudInfo.cloud;

                          if(hostname != null && !hostname.isEmpty())
                          {
                              // Only a non-empty cloud name goes through buildMaHostName; a null
                              // or empty one is added to the list as it is, so cloud null gives a
                              // null entry.
                              hostname = userObject.buildMaHostName(hostname);
                          }
                      }


                       mahostList.add(hostname);
                   }
               }
               serverResponseObject.setResponseObject(mahostList);
               serverResponseObject.setSuccess(true);
               serverResponseObject.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            }
            else
            {
                ZLogger.d("CloudManager", "Failed getting Cloud. Response: " + responseStr);
                // Replaces the default result entirely with the base class's failure handling.
                serverResponseObject = handleFailure(responseStr);
            }
        }
        catch (Exception e)
        {
            ZLogger.e("CloudManager", "Error while processing response string: " +e.getLocalizedMessage());
            Log.e("CloudManager","Exception: " + ExceptionUtils.toLogString(e));
        }

        return serverResponseObject;
    }
}
