/*
 * Shared base for the request managers. A subclass implements sendRequest to call the server and
 * passes the raw reply to its own processResponseString. The helpers here handle JSON parsing,
 * seconds timestamps and user-privacy flags, and the constants fix the success marker, the device
 * type string and the app type.
 */
package com.landeto.business.managers;

import com.landeto.business.responsecontracts.UserPrivacyContract;
import com.landeto.enums.AppTypeEnum;
import com.landeto.enums.DeviceTypeEnum;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserPrivacyObject;
import com.landeto.utilities.JsonManager;

public abstract class BaseBusinessManager {
    /**
     * Compared case-insensitively against reply success fields, so "TRUE" also counts.
     */
    protected final static String SUCCESS_TAG = "true";

    protected final static String DEVICE_TYPE = String.valueOf(DeviceTypeEnum.DEVICE_TYPE_ANDROID.getValue());

    protected final static int APPLICATION_TYPE = AppTypeEnum.LANDETO_APP.getValue();

    /**
     * Set by subclass constructors and sent with their requests.
     */
    protected String cloudName;

    public abstract ServerResponseObject sendRequest();

    protected abstract ServerResponseObject processResponseString(String responseString);

    protected Object parseResponse(String responseString, Class<?> cls){
        return JsonManager.parseFromJSONToObject(responseString, cls);
    }

    protected String getRequestTimestamp(){
        // Truncates to whole seconds; for example, 1234567 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    protected UserPrivacyObject getUserPrivacyResponse(UserPrivacyContract userPrivacyContract){
        UserPrivacyObject userPrivacyObject = null;
        // A null contract gives a null result. Otherwise the first three fields must be non-null,
        // while a missing disableCrashlytics counts as false. Each flag is true only for "1".
        if(userPrivacyContract != null){
            boolean collectUserInfo = userPrivacyContract.collectUserInfo.equalsIgnoreCase("1");
            boolean enablePcap = userPrivacyContract.enablePacketCapture.equalsIgnoreCase("1");
            boolean enableHostName = userPrivacyContract.collectMachineHostname.equalsIgnoreCase("1");
            boolean disableCrashlytics = userPrivacyContract.disableCrashlytics != null ? userPrivacyContract.disableCrashlytics.equalsIgnoreCase("1") : false;

            userPrivacyObject = new UserPrivacyObject(collectUserInfo, enablePcap, disableCrashlytics, enableHostName);
        }
        return userPrivacyObject;
    }

}
