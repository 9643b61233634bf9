/*
 * Holds the device identity fields shared by request bodies, with Gson annotations fixing their
 * JSON keys. No constructor is declared, so subclasses assign these fields directly, and Gson
 * serializes them as part of the subclass.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class DeviceBaseContract {
    @SerializedName("device_id") public String deviceId;
    @SerializedName("type") public String type;
    @SerializedName("login_name") public String loginName;
    @SerializedName("udid") public String udid;
    @SerializedName("hardwareFingerprint") public String hardwareFingerprint;
    @SerializedName("appType") public int appType;
    @SerializedName("deviceUid") public String deviceUid;

    @Override
    public String toString() {
        // Prints HIDDEN for any non-null login name instead of its value. The other fields appear
        // as they are, and appType shows 0 when never assigned.
        return "deviceId : " + deviceId
                + ", type : " + type
                + ", loginName : " + (loginName != null ? "HIDDEN" : "null")
                + ", udid : " + udid
                + ", hardwareFingerprint : " + hardwareFingerprint
                + ", appType : " + appType
                + ", deviceUid : " + deviceUid;
    }
}
