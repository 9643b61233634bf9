package com.landeto.business.responsecontracts;

import json.JsonKey;

/**
 * Device registration result. smcaResponse carries the proxy credentials.
 */
public class DeviceInfoContract {

    @JsonKey("registration_timestamp")
    public String registrationTimeStamp;

    @JsonKey("device_id")
    public String deviceId;

    @JsonKey("smca_response")
    public SMCAResponseContract smcaResponse;

    @JsonKey("loginName")
    public String loginName;

    /**
     * loginName and smcaResponse only ever print as "HIDDEN" or "null", which keeps the proxy
     * password out of logs.
     */
    @Override
    public String toString() {
        return ", deviceId : " + deviceId + ", registrationTimeStamp : " +
                registrationTimeStamp + ", loginName : " + ((loginName != null) ? "HIDDEN"
                : "null") + ", smcaResponse : " +  ((smcaResponse == null) ? "null" : "HIDDEN");
    }
}
