/*
 * Gson-mapped device policy. It covers naming and version, logging settings, the forwarding
 * profile, disaster recovery, certificate installation, app allow and bypass lists, data quota
 * settings, reauthentication timing and protection password hashes. Nested objects stay null when
 * their key is absent, and numeric fields default to 0. toString builds one log line, starting
 * with a comma, that masks the password contract and the certificate array.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PolicyInfoContract {

    @SerializedName("policy_name")
    public String policyName;

    @SerializedName("config_version")
    public String configVersion;

    @SerializedName("custom_text")
    public String customNotificationText;

    @SerializedName("pac_url")
    public String pacUrl;

    @SerializedName("logMode")
    public int logMode;

    @SerializedName("logLevel")
    public int logLevel;

    @SerializedName("enableVerboseLog")
    public boolean enableVerboseLog;

    @SerializedName("log_file_size")
    public int logFileSize;

    @SerializedName("logInterval")
    public String logInterval;

    /**
     * Filled from the JSON key onNetPolicy, not from a key that matches the field name.
     */
    @SerializedName("onNetPolicy")
    public ForwardingProfileContract forwardingProfile;

    @SerializedName("disableSystemProxy")
    public int disableSystemProxy;

    @SerializedName("dropQuicTraffic")
    public int dropQuicTraffic;

    @SerializedName("disasterRecovery")
    public ZSDRPolicy drPolicyObject;

    @SerializedName("install_certs")
    public String installCertificates;

    @SerializedName("billing_day")
    public int billingDay;

    /**
     * The allowed and bypassed app sets arrive as single Strings rather than as lists.
     */
    @SerializedName("allowed_apps")
    public String whiteListedApps;

    @SerializedName("bypass_android_apps")
    public String bypassAndroidApps;

    @SerializedName("bypass_mms_apps")
    public int bypassMmsApps;

    @SerializedName("suppression_minutes")
    public String suppressionMinutes;

    @SerializedName("quota_enforced")
    public int quotaEnforced;

    @SerializedName("quota_in_roaming")
    public int quotaInRoaming;

    @SerializedName("quota_limit_mb")
    public int quotalimit;

    @SerializedName("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;

    @SerializedName("reauth_period")
    public String reauthPeriod;

    @SerializedName("sendDisableServiceReason")
    public int sendDisableServiceReason;

    /**
     * The only array field here; toString reports only whether it is set, never its elements.
     */
    @SerializedName("ssl_cert_array")
    public String[] sslCertArray;

    @SerializedName("wifi_ssid")
    public String wifiSSID;

    @SerializedName("profilePass")
    public AppProfilePassContract profilePass;

    @SerializedName("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;

    @SerializedName("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;


    /**
     * profilePass, labelled appProfilePassContract in the output, and sslCertArray print HIDDEN
     * when set. zdxDisablePasswordSha2 and zpaDisablePasswordSha2 print the literal "null"
     * whatever they hold, so those hashes never appear. forwardingProfile and drPolicyObject are
     * wrapped in braces through their own toString. For example, logMode 2 with no drPolicyObject
     * gives ", logMode : 2" and ", drPolicyObject : null".
     */
    @Override
    public String toString() {
        return ", policyName : " + policyName + ", configVersion : " + configVersion +
                ", customNotificationText : " + customNotificationText + ", pacUrl : " +  pacUrl +
                ", logMode : " + logMode + ", logLevel : " + logLevel +
                ", enableVerboseLog : " + enableVerboseLog + ", logFileSize : " +logFileSize +
                ", logInterval : " +  logInterval + ", forwardingProfile : " + ((forwardingProfile != null) ? "{" +
                forwardingProfile.toString() + "}" : "null") +
                ", disableSystemProxy : " + disableSystemProxy + ", dropQuicTraffic : " +
                dropQuicTraffic + ", drPolicyObject : " + ((drPolicyObject != null) ? "{" +
                drPolicyObject.toString() + "}" : "null") + ", installCertificates : " +
                installCertificates + ", billingDay : " + billingDay +
                ", whiteListedApps : " + whiteListedApps + ", bypassAndroidApps : " +
                bypassAndroidApps + ", bypassMmsApps : " + bypassMmsApps +
                ", appProfilePassContract : " + ((profilePass != null) ?
                "HIDDEN" : "null" ) + ", quotaEnforced : " +  quotaEnforced +
                ", quotaInRoaming : " + quotaInRoaming + ", quotalimit : " + quotalimit +
                ", reactivateWebSecurityMinutes : " + reactivateWebSecurityMinutes +
                ", reauthPeriod : " + reauthPeriod + ", sendDisableServiceReason : " +
                sendDisableServiceReason + ", sslCertArray : " + ((sslCertArray == null) ?
                "null" : "HIDDEN") + ", wifiSSID : " + wifiSSID + ", suppressionMinutes : " +
                suppressionMinutes + ", zdxDisablePasswordSha2 : " + "null" +
                ", zpaDisablePasswordSha2 : " + "null";
    }
}
