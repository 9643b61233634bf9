/*
 * Holds the device identity fields shared by the register and de-register request bodies. Gson
 * maps each field to the JSON key in its SerializedName annotation.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("CanBeFinal")
public class DeviceRegisterBaseContract {

    @SerializedName("login_name")
    public String loginName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("udid")
    public String udid;
    @SerializedName("hardwareFingerprint")
    public String hardwareFingerprint;
    @SerializedName("type")
    public String type;
    @SerializedName("appType")
    public int appType;
    /**
     * In the shown code, only DeviceRegisterContract's constructor sets this field.
     */
    @SerializedName("deviceUid")
    public String deviceUid;

}
