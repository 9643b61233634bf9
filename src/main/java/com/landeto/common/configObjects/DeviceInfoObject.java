/*
 * Holds device registration details that Gson fills from JSON keys such as device_id and
 * smca_response. smcaResponse starts as an empty SMCAResponseContract, and the other fields start
 * as null.
 */
package com.landeto.common.configObjects;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoObject {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("registration_timestamp")
    public String registrationTimeStamp;

    @SerializedName("loginName")
    public String loginName;

    @SerializedName("smca_response")
    public SMCAResponseContract smcaResponse = new SMCAResponseContract();

    @SerializedName("prezidmigration_device_id")
    public String preZidMigrationDeviceId;

    public DeviceInfoObject() {
    }

    /**
     * Masks loginName, smcaResponse and preZidMigrationDeviceId, printing HIDDEN when set and
     * "null" otherwise; deviceId and registrationTimeStamp print as is.
     */
    @Override
    public String toString() {
        return  "deviceId : " + deviceId +
                ", registrationTimeStamp : " + registrationTimeStamp +
                ", loginName : " + ((loginName != null) ? "HIDDEN" : loginName) +
                ", smcaResponse : " + ((smcaResponse != null) ? "HIDDEN" : smcaResponse) +
                ", preZidMigrationDeviceId : " + ((preZidMigrationDeviceId != null) ? "HIDDEN" : preZidMigrationDeviceId);
    }
}
