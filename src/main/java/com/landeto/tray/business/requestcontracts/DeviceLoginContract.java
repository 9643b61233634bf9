/*
 * Carries a login name and device type as a Gson request body, under the JSON keys login_name and
 * device_type. toString prints HIDDEN in place of any non-null login name.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class DeviceLoginContract {

    @SerializedName("login_name") public final String loginName;
    @SerializedName("device_type") public String deviceType;

    public DeviceLoginContract(String loginName, String deviceType) {
        this.loginName = loginName;
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "loginName : " + (loginName != null ? "HIDDEN" : "null")
                + ", deviceType : " + deviceType;
    }
}
