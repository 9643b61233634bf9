/*
 * Extends DeviceBaseContract with an SMCA proxy user name, an int landetoService value and an OS
 * string, all final and fixed by the single constructor. That constructor also fills every base
 * field except deviceUid. toString is inherited, so these three fields never appear in it.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class SmcaDeviceContract extends DeviceBaseContract {

    @SerializedName("smcaProxyUserName") public final String smcaProxyUserName;
    @SerializedName("landetoService") public final int landetoService;
    @SerializedName("os") public final String os;

    public SmcaDeviceContract(String deviceId, String type, String loginName, String smcaProxyUserName, String udid, String hardwareFingerprint, int appType, int landetoService, String os) {
        this.deviceId = deviceId;
        this.type = type;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.smcaProxyUserName = smcaProxyUserName;
        this.appType = appType;
        this.landetoService = landetoService;
        this.os = os;
    }
}
