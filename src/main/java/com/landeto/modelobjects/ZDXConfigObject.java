/*
 * Carries a configuration record whose public fields are each bound through a JsonField annotation
 * to a JSON key of the same name. The only constructor takes every field in declaration order and
 * copies each argument straight into its field. There is one conversion: enableFips comes in as a
 * boolean but is kept as an int, so the record holds 1 or 0 for it rather than true or false.
 */
package com.landeto.modelobjects;

import serialization.JsonField;

public class ZDXConfigObject {
    @JsonField("upmCloudName")
    public String upmCloudName;
    /**
     * The constructor stores the caller's array reference as it is, so any later change to that
     * array also shows up here.
     */
    @JsonField("externalProxyList")
    public String[] externalProxyList;

    @JsonField("ziaEnabled")
    public boolean ziaEnabled;
    @JsonField("zpaEnabled")
    public boolean zpaEnabled;
    @JsonField("upmEnabled")
    public boolean upmEnabled;

    @JsonField("zpnTurnedOff")
    public boolean zpnTurnedOff;
    @JsonField("ziaTurnedOff")
    public boolean ziaTurnedOff;
    @JsonField("upmTurnedOff")
    public boolean upmTurnedOff;

    @JsonField("loginName")
    public String loginName;
    @JsonField("cloudName")
    public String cloudName;
    /**
     * orgId is an int here, while userId below is held as a String.
     */
    @JsonField("orgId")
    public int orgId;
    @JsonField("userId")
    public String userId;
    @JsonField("deviceId")
    public String deviceId;
    @JsonField("digestUsername")
    public String digestUsername;
    @JsonField("digestPassword")
    public String digestPassword;
    @JsonField("logSizeLimitInMB")
    public int logSizeLimitInMB;
    /**
     * The port is kept as text, and nothing in this class checks that it is numeric.
     */
    @JsonField("tcpProxyListeningPort")
    public String tcpProxyListeningPort;
    @JsonField("upmProtocolVersionZApp")
    public String upmProtocolVersionZApp;
    @JsonField("logMode")
    public int logMode;
    /**
     * This field is declared int, although the constructor's parameter for it is a boolean.
     */
    @JsonField("enableFips")
    public int enableFips;
    @JsonField("appVersion")
    public String appVersion;
    @JsonField("geoLatitude")
    public String geoLatitude;
    @JsonField("geoLongitude")
    public String geoLongitude;
    @JsonField("collectUserInfo")
    public boolean collectUserInfo;
    @JsonField("collectMachineInfo")
    public boolean collectMachineInfo;
    @JsonField("passphrase")
    public String passphrase;
    @JsonField("hostName")
    public String hostName;
    @JsonField("gpuInfo")
    public String gpuInfo;
    @JsonField("hardwareSN")
    public String hardwareSN;
    @JsonField("userAgent")
    public String userAgent;

    /**
     * Takes thirty positional parameters, with long runs of the same type; for example, six
     * booleans follow the proxy list. Swapped arguments still compile, so every call must follow
     * this exact order.
     */
    public ZDXConfigObject(String upmCloudName, String[] externalProxyList, boolean ziaEnabled, boolean zpaEnabled, boolean upmEnabled, boolean zpnTurnedOff, boolean ziaTurnedOff, boolean upmTurnedOff, String loginName, String cloudName, int orgId, String userId, String deviceId, String digestUsername, String digestPassword, int logSizeLimitInMB, String tcpProxyListeningPort, String upmProtocolVersionZApp, int logMode, boolean enableFips, String appVersion, String geoLatitude, String geoLongitude, boolean collectUserInfo, boolean collectMachineInfo, String passphrase, String hostName, String gpuInfo, String hardwareSN, String userAgent) {
        this.upmCloudName = upmCloudName;
        this.externalProxyList = externalProxyList;
        this.ziaEnabled = ziaEnabled;
        this.zpaEnabled = zpaEnabled;
        this.upmEnabled = upmEnabled;
        this.zpnTurnedOff = zpnTurnedOff;
        this.ziaTurnedOff = ziaTurnedOff;
        this.upmTurnedOff = upmTurnedOff;
        this.loginName = loginName;
        this.cloudName = cloudName;
        this.orgId = orgId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.digestUsername = digestUsername;
        this.digestPassword = digestPassword;
        this.logSizeLimitInMB = logSizeLimitInMB;
        this.tcpProxyListeningPort = tcpProxyListeningPort;
        this.upmProtocolVersionZApp = upmProtocolVersionZApp;
        this.logMode = logMode;
        // Maps true to 1 and false to 0, so the serialized key carries a number.
        this.enableFips = enableFips ? 1 : 0;
        this.appVersion = appVersion;
        this.geoLatitude = geoLatitude;
        this.geoLongitude = geoLongitude;
        this.collectUserInfo = collectUserInfo;
        this.collectMachineInfo = collectMachineInfo;
        this.passphrase = passphrase;
        this.hostName = hostName;
        this.gpuInfo = gpuInfo;
        this.hardwareSN = hardwareSN;
        this.userAgent = userAgent;


    }
}
