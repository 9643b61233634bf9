package com.landeto.business.responsecontracts;

import json.JsonKey;

/**
 * Policy downloaded for the device. Log settings, quota and bypass lists arrive in mixed types;
 * logInterval, reauthPeriod and suppressionMinutes are strings.
 */
public class PolicyInfoContract {

    @JsonKey("policy_name")
    public String policyName;

    @JsonKey("config_version")
    public String configVersion;

    @JsonKey("custom_text")
    public String customNotificationText;

    @JsonKey("pac_url")
    public String pacUrl;

    @JsonKey("logMode")
    public int logMode;

    @JsonKey("logLevel")
    public int logLevel;

    @JsonKey("enableVerboseLog")
    public boolean enableVerboseLog;

    @JsonKey("log_file_size")
    public int logFileSize;

    @JsonKey("logInterval")
    public String logInterval;

    @JsonKey("onNetPolicy")
    public ForwardingProfileContract forwardingProfile;

    @JsonKey("disableSystemProxy")
    public int disableSystemProxy;

    @JsonKey("dropQuicTraffic")
    public int dropQuicTraffic;

    @JsonKey("disasterRecovery")
    public ZSDRPolicy drPolicyObject;

    @JsonKey("install_certs")
    public String installCertificates;

    @JsonKey("billing_day")
    public int billingDay;

    @JsonKey("allowed_apps")
    public String whiteListedApps;

    @JsonKey("bypass_android_apps")
    public String bypassAndroidApps;

    @JsonKey("bypass_mms_apps")
    public int bypassMmsApps;

    @JsonKey("suppression_minutes")
    public String suppressionMinutes;

    @JsonKey("quota_enforced")
    public int quotaEnforced;

    @JsonKey("quota_in_roaming")
    public int quotaInRoaming;

    @JsonKey("quota_limit_mb")
    public int quotalimit;

    @JsonKey("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;

    @JsonKey("reauth_period")
    public String reauthPeriod;

    @JsonKey("sendDisableServiceReason")
    public int sendDisableServiceReason;

    /**
     * Certificates go out only as "HIDDEN" or "null" in toString.
     */
    @JsonKey("ssl_cert_array")
    public String[] sslCertArray;

    @JsonKey("wifi_ssid")
    public String wifiSSID;

    @JsonKey("profilePass")
    public AppProfilePassContract profilePass;

    @JsonKey("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;

    @JsonKey("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;


    /**
     * profilePass and sslCertArray print as "HIDDEN" or "null". zdxDisablePasswordSha2 and
     * zpaDisablePasswordSha2 always print as "null" whatever they hold. So the log can never show
     * whether those hashes are present.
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
