/*
 * Holds the JSON body of a device status report: identifiers, version numbers, per-service enabled
 * and health strings, posture and log-fetch results, and the trust and rooted flags. The three
 * identifier fields are final and set by both constructors. Every other field is public and is
 * either filled by the long constructor or assigned by callers afterwards.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;
import com.landeto.common.modelobjects.DevicePostureObject;

import java.util.List;

public class DeviceStatusContract {
    @SerializedName("deviceId") public final String deviceId;
    @SerializedName("loginName") public String loginName;
    @SerializedName("osType") public String osType;
    @SerializedName("udid") public final String udid;
    @SerializedName("osVersion") public String osVersion;
    @SerializedName("tunnelVersion") public String tunnelVersion;
    @SerializedName("upmVersion") public String upmVersion;
    @SerializedName("hwid") public final String hardwareFingerprint;
    @SerializedName("refreshServicePassword") public String refreshServicePassword;
    @SerializedName("policyVersion") public String policyVersion;
    @SerializedName("health") public String health;
    @SerializedName("appVersion") public String appVersion;
    @SerializedName("companyOrgId") public int companyOrgId;
    /**
     * deviceType and deviceTrust are boxed Byte values, so they can be left null. companyOrgId is
     * a plain int and defaults to 0 when not assigned.
     */
    @SerializedName("deviceType") public Byte deviceType;
    @SerializedName("machineHostname") public String machineHostname;
    @SerializedName("devicePostureResult") public List<DevicePostureObject> devicePostureResult;
    @SerializedName("zdxEnabled") public String zdxEnabled;
    @SerializedName("zpaEnabled") public String zpaEnabled;
    @SerializedName("ziaEnabled") public String ziaEnabled;
    @SerializedName("zdxHealth") public String zdxHealth;
    @SerializedName("zpaHealth") public String zpaHealth;
    @SerializedName("carrier") public String carrier;
    @SerializedName("ipv6") public String ipv6;
    @SerializedName("postureVersion") public long postureVersion;
    @SerializedName("companyConfigVersion") public long companyConfigVersion;
    @SerializedName("logFetchInfo") public LogFetchInfoContract logFetchInfoContract;
    @SerializedName("deviceTrust") public Byte deviceTrust;
    @SerializedName("rooted") public String rooted;
    @SerializedName("serialNumber") public String serialNumber;

    /**
     * Full form. osType, tunnelVersion, companyOrgId, deviceType, devicePostureResult and
     * logFetchInfoContract are not among its parameters, so they keep their defaults until a
     * caller sets them.
     */
    public DeviceStatusContract(String deviceId, String udid, String hardwareFingerprint, String health, String osVersion, String loginName, String appVersion, String upmVersion, String machineHostname, String carrier, String ipv6,
                                String ziaEnabled, String zpaEnabled, String zdxEnabled, String zpaHealth, String zdxHealth, long postureVersion, long companyConfigVersion, String policyVersion, Byte deviceTrust, String rooted, String serialNumber
    ) {
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.health = health;
        this.osVersion = osVersion;
        this.loginName = loginName;
        this.appVersion = appVersion;
        this.upmVersion = upmVersion;
        // refreshServicePassword is fixed to "0" here; the short constructor leaves it null.
        this.refreshServicePassword = "0";
        this.machineHostname = machineHostname;
        this.carrier = carrier;
        this.ipv6 = ipv6;
        this.ziaEnabled = ziaEnabled;
        this.zpaEnabled = zpaEnabled;
        this.zdxEnabled = zdxEnabled;
        this.zpaHealth = zpaHealth;
        this.zdxHealth = zdxHealth;
        this.postureVersion = postureVersion;
        this.companyConfigVersion = companyConfigVersion;
        this.policyVersion = policyVersion;
        this.deviceTrust = deviceTrust;
        this.rooted = rooted;
        this.serialNumber = serialNumber;
    }

    /**
     * Short form that sets only the three final identifiers. Every other reference field stays
     * null and the numeric fields stay 0 until assigned.
     */
    public DeviceStatusContract(String deviceId, String udid, String hardwareFingerprint) {
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
    }
}
