/*
 * Carries one configuration as a Gson-mapped object, and each public field is written and read
 * under the JSON key in its @SerializedName annotation. No no-argument constructor is declared, so
 * callers build it through the all-arguments constructor and may then change any field directly.
 * toString gives a log line with the enable and turned-off flags, cloud names, log settings, proxy
 * port, app version and domain map. It leaves out the login, ids, digest credentials, passphrase,
 * location, host and hardware details and the database key.
 */
package com.landeto.common.modelobjects;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class ZDXConfigObject {

    @SerializedName("upmCloudName")
    public String upmCloudName;
    @SerializedName("externalProxyList")
    public String[] externalProxyList;
    @SerializedName("ziaEnabled")
    public boolean ziaEnabled;
    @SerializedName("zpaEnabled")
    public boolean zpaEnabled;
    @SerializedName("upmEnabled")
    public boolean upmEnabled;
    @SerializedName("zpnTurnedOff")
    public boolean zpnTurnedOff;
    @SerializedName("ziaTurnedOff")
    public boolean ziaTurnedOff;
    @SerializedName("upmTurnedOff")
    public boolean upmTurnedOff;
    @SerializedName("loginName")
    public String loginName;
    @SerializedName("cloudName")
    public String cloudName;
    @SerializedName("orgId")
    public int orgId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("digestUsername")
    public String digestUsername;
    @SerializedName("digestPassword")
    public String digestPassword;
    @SerializedName("logSizeLimitInMB")
    public int logSizeLimitInMB;
    @SerializedName("tcpProxyListeningPort")
    public String tcpProxyListeningPort;
    @SerializedName("upmProtocolVersionZApp")
    public String upmProtocolVersionZApp;
    @SerializedName("logMode")
    public int logMode;
    /**
     * Held as an int even though the constructor takes a boolean, so the JSON carries 1 or 0
     * rather than true or false; code that sets the field directly should keep to those two
     * values.
     */
    @SerializedName("enableFips")
    public int enableFips;
    @SerializedName("appVersion")
    public String appVersion;
    @SerializedName("geoLatitude")
    public String geoLatitude;
    @SerializedName("geoLongitude")
    public String geoLongitude;
    @SerializedName("collectUserInfo")
    public boolean collectUserInfo;
    @SerializedName("collectMachineInfo")
    public boolean collectMachineInfo;
    @SerializedName("passphrase")
    public String passphrase;
    @SerializedName("hostName")
    public String hostName;
    @SerializedName("gpuInfo")
    public String gpuInfo;
    @SerializedName("hardwareSN")
    public String hardwareSN;
    @SerializedName("userAgent")
    public String userAgent;
    @SerializedName("grantAccessToLandetoLogFolder")
    public boolean grantAccessToLandetoLogFolder;
    @SerializedName("databaseEncryptionKey")
    public String databaseEncryptionKey;
    /**
     * The JSON key differs from the field name: Java code uses useIPv6LandetoDomains while the
     * payload carries the annotation's key. Renaming the field leaves the wire format as it is,
     * but editing the annotation changes it.
     */
    @SerializedName("useIPv6ZscalerDomains")
    public boolean useIPv6LandetoDomains;
    /**
     * LinkedTreeMap is Gson's insertion-ordered map, the type Gson itself builds for JSON objects,
     * so the domain entries iterate in the order they were read or put.
     */
    @SerializedName("landetoDomains")
    public LinkedTreeMap<String, String> landetoDomains;
    @SerializedName("ziaCloudName")
    public String ziaCloudName;

    /**
     * Takes all thirty-five values in the order the fields are declared and checks none, so nulls
     * and empty strings are stored as given. Many neighbouring parameters share a type (runs of
     * booleans and Strings), so a call that swaps two of them still compiles; match callers
     * against this order when adding or removing one.
     */
    public ZDXConfigObject(String upmCloudName, String[] externalProxyList, boolean ziaEnabled, boolean zpaEnabled,
                           boolean upmEnabled, boolean zpnTurnedOff, boolean ziaTurnedOff, boolean upmTurnedOff, String loginName,
                           String cloudName, int orgId, String userId, String deviceId, String digestUsername,
                           String digestPassword, int logSizeLimitInMB, String tcpProxyListeningPort, String upmProtocolVersionZApp,
                           int logMode, boolean enableFips, String appVersion, String geoLatitude, String geoLongitude,
                           boolean collectUserInfo, boolean collectMachineInfo, String passphrase, String hostName,
                           String gpuInfo, String hardwareSN, String userAgent, boolean grantAccessToLandetoLogFolder,
                           String databaseEncryptionKey, boolean useIPv6LandetoDomains,
                           LinkedTreeMap<String, String> landetoDomains, String ziaCloudName) {
        this.upmCloudName = upmCloudName;
        // The array is kept by reference, so later changes the caller makes to it show up here
        // too; the same holds for landetoDomains.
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
        // Example: passing true stores 1, so toString prints enableFips=1 and the JSON carries 1.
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
        this.grantAccessToLandetoLogFolder = grantAccessToLandetoLogFolder;
        this.databaseEncryptionKey = databaseEncryptionKey;
        this.useIPv6LandetoDomains = useIPv6LandetoDomains;
        this.landetoDomains = landetoDomains;
        this.ziaCloudName = ziaCloudName;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the proxy list as [a, b] and prints null for a null array, and
        // the domain map prints through its own toString as {key=value}. Some labels have a space
        // after the equals sign and others don't, so anything matching this text must keep that
        // spacing.
        return "ZDXConfigObject{" +
               "upmCloudName= " + upmCloudName +
               ", externalProxyList=" + Arrays.toString(externalProxyList) +
               ", ziaEnabled=" + ziaEnabled +
               ", zpaEnabled=" + zpaEnabled +
               ", upmEnabled=" + upmEnabled +
               ", zpnTurnedOff=" + zpnTurnedOff +
               ", ziaTurnedOff=" + ziaTurnedOff +
               ", upmTurnedOff=" + upmTurnedOff +
               ", cloudName= " + cloudName +
               ", logSizeLimitInMB=" + logSizeLimitInMB +
               ", tcpProxyListeningPort= " + tcpProxyListeningPort +
               ", logMode=" + logMode +
               ", enableFips=" + enableFips +
               ", appVersion= " + appVersion +
               ", collectUserInfo=" + collectUserInfo +
               ", collectMachineInfo=" + collectMachineInfo +
               ", userAgent= " + userAgent +
               ", ziaCloudName= " + ziaCloudName +
               ", useIPv6LandetoDomains=" + useIPv6LandetoDomains +
               ", landetoDomains=" + landetoDomains +
               '}';
    }
}
