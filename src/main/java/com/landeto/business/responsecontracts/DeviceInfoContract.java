/*
 * Gson-mapped device registration result holding a device id, a registration timestamp kept as a
 * String, a login name and a nested SMCA response. toString prints the id and timestamp, but shows
 * loginName and smcaResponse only as HIDDEN or null.
 */
package com.landeto.business.responsecontracts;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoContract {

    @SerializedName("registration_timestamp")
    public String registrationTimeStamp;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("smca_response")
    public SMCAResponseContract smcaResponse;

    @SerializedName("loginName")
    public String loginName;

    @Override
    public String toString() {
        return ", deviceId : " + deviceId + ", registrationTimeStamp : " +
                registrationTimeStamp + ", loginName : " + ((loginName != null) ? "HIDDEN"
                : "null") + ", smcaResponse : " +  ((smcaResponse == null) ? "null" : "HIDDEN");
    }
}
