/*
 * Request body for de-registering a device from ZPA. It stands alone instead of extending
 * DeviceRegisterBaseContract, so its JSON keys differ: deviceId and loginName are camelCase here
 * instead of device_id and login_name.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * class for holding information for the zpa de-registration of the CA
 */
@SuppressWarnings({"CanBeFinal"})
public class ZpaDeregisterContract {

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("type")
    public String type;

    @SerializedName("loginName")
    public String loginName;

    @SerializedName("hardwareFingerprint")
    public String hardwareFingerprint;

    @SerializedName("zpnId")
    public String zpnId;

    @SerializedName("appType")
    public int appType;

    // The arguments put zpnId before hardwareFp, unlike the field order, so callers must follow
    // the signature.
    public ZpaDeregisterContract(String deviceId, String type, String loginName, String zpnId, String hardwareFp, int appType) {
        this.deviceId = deviceId;
        this.type = type;
        this.loginName = loginName;
        this.hardwareFingerprint = hardwareFp;
        this.zpnId = zpnId;
        this.appType = appType;
    }
}
