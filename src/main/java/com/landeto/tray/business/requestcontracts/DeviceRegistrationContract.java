/*
 * Immutable Gson request body for registering a device: the constructor fills every field once,
 * and the JSON keys come from the annotations rather than the field names.
 */
package com.landeto.tray.business.requestcontracts;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationContract {
    @SerializedName("type")
    public final String type;
    @SerializedName("deviceId")
    public final String deviceId;
    @SerializedName("loginName")
    public final String loginName;
    @SerializedName("hardwareFingerprint")
    public final String hardwareFingerprint;
    @SerializedName("zpnId")
    public final String zpnId;
    @SerializedName("appType")
    public final int appType;
    @SerializedName("udid")
    public final String udid;

    /**
     * Parameter names differ from the fields they fill: requestType goes to type, zccSdkVersion to
     * zpnId and appClientId to appType, so callers must pass values in this parameter order.
     */
    public DeviceRegistrationContract(@NonNull String deviceId,
                                      @NonNull String requestType,
                                      @NonNull String loginName,
                                      @NonNull String zccSdkVersion,
                                      @NonNull String hardwareFingerprint,
                                      int appClientId,
                                      @NonNull String udid) {
        this.type = requestType;
        this.deviceId = deviceId;
        this.loginName = loginName;
        this.hardwareFingerprint = hardwareFingerprint;
        this.zpnId = zccSdkVersion;
        this.appType = appClientId;
        this.udid = udid;
    }
}
