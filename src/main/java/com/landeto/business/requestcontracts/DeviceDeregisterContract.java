/*
 * Request body for de-registering a device. It adds a proxy user name and an integer service value
 * to the inherited identity fields, and Gson writes each field under its SerializedName key.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * class for holding the information for the device de-registration of the CA
 */
@SuppressWarnings({"CanBeFinal"})
public class DeviceDeregisterContract extends DeviceRegisterBaseContract {
    @SerializedName("smcaProxyUserName")
    public String smcaProxyUserName;

    @SerializedName("landetoService")
    public int landetoService;

    // The parameter order (deviceId, type, loginName, proxy user, udid, ...) differs from the
    // field order, so callers must follow this signature. The inherited deviceUid is never set
    // here and stays null.
    public DeviceDeregisterContract(String deviceId, String type, String loginName, String smcaProxyUserName,
                                    String udid, String hardwareFingerprint, int appType, int landetoService) {
        this.deviceId = deviceId;
        this.type = type;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.smcaProxyUserName = smcaProxyUserName;
        this.appType = appType;
        this.landetoService = landetoService;
    }
}
