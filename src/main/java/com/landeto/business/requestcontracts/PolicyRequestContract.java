/*
 * Request body for the policy fetch. It identifies the device by hardware fingerprint, device id
 * and udid and, through the longer constructor, also reports health, OS and app versions and the
 * host name. Several Gson keys differ from the field names; for example, hardwareFingerprint is
 * sent as hwid and configVersion as policyVersion.
 */
package com.landeto.business.requestcontracts;

import com.landeto.tray.business.requestcontracts.LogFetchInfoContract;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding the information for the Policy request
 */
@SuppressWarnings({"CanBeFinal", "NullableProblems"})
public class PolicyRequestContract {

    @SerializedName("hwid")
    public String hardwareFingerprint;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("udid")
    public String udid;

    @SerializedName("loginName")
    public String loginName;

    @SerializedName("osType")
    public String osType;

    @SerializedName("osVersion")
    public String osVersion;

    @SerializedName("appVersion")
    public String appVersion;

    @SerializedName("policyVersion")
    public String configVersion;

    @SerializedName("health")
    public String health;

    // Being an int, this is sent as 0 when never set rather than being left null.
    @SerializedName("companyOrgId")
    public int companyOrgId;

    @SerializedName("logFetchInfo")
    public LogFetchInfoContract logFetchInfoContract;

    @SerializedName("refreshServicePassword")
    public String refreshServicePassword;

    @SerializedName("machineHostname")
    public String machineHostname;

    public PolicyRequestContract(String deviceId, String udid, String hardwareFingerprint, String health,
                                 String osVersion, String appVersion, String machineName) {
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.health = health;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        // The long constructor fixes refreshServicePassword at "0", while the short one leaves it
        // null.
        this.refreshServicePassword = "0";
        this.machineHostname = machineName;
    }

    // Sets only the three identifiers. Every other field stays null, or 0 for companyOrgId, unless
    // assigned afterwards.
    public PolicyRequestContract(String deviceId, String udid, String hardwareFingerprint) {
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
    }
}
