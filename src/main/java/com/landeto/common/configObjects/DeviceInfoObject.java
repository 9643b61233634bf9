package com.landeto.common.configObjects;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import w3.c_2;

public class DeviceInfoObject {

    @c_2("device_id")
    public String deviceId;

    @c_2("registration_timestamp")
    public String registrationTimeStamp;

    @c_2("loginName")
    public String loginName;

    /**
     * Starts as an empty SMCAResponseContract rather than null.
     */
    @c_2("smca_response")
    public SMCAResponseContract smcaResponse = new SMCAResponseContract();

    @c_2("prezidmigration_device_id")
    public String preZidMigrationDeviceId;

    public DeviceInfoObject() {
    }

    /**
     * loginName, preZidMigrationDeviceId and the whole smcaResponse print as HIDDEN when set, and
     * as null when unset. deviceId and registrationTimeStamp print as they are.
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
