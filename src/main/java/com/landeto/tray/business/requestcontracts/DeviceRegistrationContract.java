package com.landeto.tray.business.requestcontracts;

import androidx.annotation.NonNull;

import w3.c_2;

/**
 * Registration request body. Every field is final and set once, here.
 */
public class DeviceRegistrationContract {
    @c_2("type")
    public final String type;
    @c_2("deviceId")
    public final String deviceId;
    @c_2("loginName")
    public final String loginName;
    @c_2("hardwareFingerprint")
    public final String hardwareFingerprint;
    @c_2("zpnId")
    public final String zpnId;
    @c_2("appType")
    public final int appType;
    @c_2("udid")
    public final String udid;

    public DeviceRegistrationContract(@NonNull String deviceId,
                                      @NonNull String requestType,
                                      @NonNull String loginName,
                                      @NonNull String zccSdkVersion,
                                      @NonNull String hardwareFingerprint,
                                      int appClientId,
                                      @NonNull String udid) {
        // Parameters land in differently named fields: requestType in type, zccSdkVersion in
        // zpnId, appClientId in appType. Also note deviceId comes before requestType in the
        // argument order.
        this.type = requestType;
        this.deviceId = deviceId;
        this.loginName = loginName;
        this.hardwareFingerprint = hardwareFingerprint;
        this.zpnId = zccSdkVersion;
        this.appType = appClientId;
        this.udid = udid;
    }
}
