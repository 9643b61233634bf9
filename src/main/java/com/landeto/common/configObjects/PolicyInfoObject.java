/*
 * Holds one policy as Gson reads it from JSON: each public field is filled from the key in its
 * @SerializedName annotation, and a key missing from the JSON leaves the field at 0, false or
 * null. Switches arrive as int or boolean fields, address and app lists as single strings, and
 * larger sections such as forwarding, disaster recovery, posture, the zdx settings and the
 * notification template as nested config objects parsed by their own annotations. toString, the
 * only method, turns the whole object into one log line with sensitive values masked.
 */
package com.landeto.common.configObjects;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class PolicyInfoObject
{

    /**
     * Key names mix snake_case and camelCase, and several differ from the field name, so a field
     * may be renamed but the annotation string must keep matching the server key exactly.
     */
    @SerializedName("policy_name")
    public String policyName;

    @SerializedName("config_version")
    public String configVersion;

    @SerializedName("custom_text")
    public String customNotificationText;

    @SerializedName("pac_url")
    public String pacUrl;

    /**
     * logMode, logLevel and logFileSize are plain numeric codes; nothing here checks their range,
     * so any integer in the JSON is accepted as is.
     */
    @SerializedName("logMode")
    public int logMode;

    @SerializedName("logLevel")
    public int logLevel;

    @SerializedName("enableVerboseLog")
    public boolean enableVerboseLog;

    @SerializedName("log_file_size")
    public int logFileSize;

    /**
     * Kept as the raw JSON text; no conversion to a number happens in this class.
     */
    @SerializedName("logInterval")
    public String logInterval;

    /**
     * Read from the onNetPolicy key, not a key named after the field; null when the policy has no
     * such section, which toString prints as null.
     */
    @SerializedName("onNetPolicy")
    public ForwardingProfileObject forwardingProfile;

    /**
     * Like many switches here this is an int rather than a boolean, so the JSON must carry a
     * number such as 1 or 0; a true or false literal does not parse into an int field.
     */
    @SerializedName("disableSystemProxy")
    public int disableSystemProxy;

    @SerializedName("dropQuicTraffic")
    public int dropQuicTraffic;

    @SerializedName("disasterRecovery")
    public DRPolicyObject drPolicyObject;

    @SerializedName("install_certs")
    public String installCertificates;

    @SerializedName("billing_day")
    public int billingDay;

    /**
     * Read from the allowed_apps key; like the next two bypass lists it is one string, not an
     * array.
     */
    @SerializedName("allowed_apps")
    public String whiteListedApps;

    @SerializedName("appBypassesForAndroid")
    public String appBypassesForAndroid;
    
    @SerializedName("ipv6AppBypassesForAndroid")
    public String ipv6AppBypassesForAndroid;

    /**
     * Unlike the string app lists around it, this is an array parsed element by element into
     * BypassCustomAppsContract, and toString prints it with Arrays.toString because an array's own
     * toString gives only its type and hash code.
     */
    @SerializedName("bypassCustomApps")
    public BypassCustomAppsContract[] bypassCustomAppsContract;

    @SerializedName("bypass_android_apps")
    public String bypassAndroidApps;

    @SerializedName("bypass_mms_apps")
    public int bypassMmsApps;

    /**
     * Printed only as HIDDEN or null, so its contents never reach the log line.
     */
    @SerializedName("profilePass")
    public AppProfilePassObject profilePass;

    @SerializedName("quota_enforced")
    public int quotaEnforced;

    @SerializedName("quota_in_roaming")
    public int quotaInRoaming;

    /**
     * The JSON key gives the unit as megabytes; the field name drops it.
     */
    @SerializedName("quota_limit_mb")
    public int quotalimit;

    @SerializedName("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;

    /**
     * reauthPeriod and suppressionMinutes are strings even though they read like numbers, so any
     * numeric parsing has to happen where they are used.
     */
    @SerializedName("reauth_period")
    public String reauthPeriod;

    @SerializedName("sendDisableServiceReason")
    public int sendDisableServiceReason;

    /**
     * Declared with brackets after the name, which Java treats the same as String[]; both
     * certificate arrays show only as HIDDEN or null in toString.
     */
    @SerializedName("ssl_cert_array")
    public String sslCertArray[];

    @SerializedName("ssl_cert_array_v2")
    public String sslCertArrayV2[];

    @SerializedName("suppression_minutes")
    public String suppressionMinutes;

    @SerializedName("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;

    @SerializedName("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;

    @SerializedName("wifi_ssid")
    public String wifiSSID;

    @SerializedName("ziaPosture")
    public ZIAPostureObject ziaPosture;

    @SerializedName("allowZiaOnAnyAdapter")
    public boolean allowZiaOnAnyAdapter;

    @SerializedName("customDNS")
    public String customDNS;

    @SerializedName("enableSetProxyOnVPNAdapters")
    public int enableSetProxyOnVPNAdapters;

    @SerializedName("enableZCCRevert")
    public boolean enableZCCRevert;

    @SerializedName("enableZpaAdvanceReauth")
    public boolean enableZpaAdvanceReauth;

    @SerializedName("exitPasswordSha2")
    public String exitPasswordSha2;

    @SerializedName("fallbackToGatewayDomain")
    public boolean fallbackToGatewayDomain;

    @SerializedName("followRoutingTable")
    public boolean followRoutingTable;

    @SerializedName("highlightActiveControl")
    public int highlightActiveControl;

    @SerializedName("keepAliveDisabled")
    public int keepAliveDisabled;

    /**
     * machineToken and policyToken are strings printed only as HIDDEN or null.
     */
    @SerializedName("machineToken")
    public String machineToken;

    @SerializedName("mssForTcp")
    public int mssForTcp;

    @SerializedName("mtAuthRequired")
    public boolean mtAuthRequired;

    @SerializedName("packetTunnelDnsExcludeList")
    public String packetTunnelDnsExcludeList;

    @SerializedName("packetTunnelDnsIncludeList")
    public String packetTunnelDnsIncludeList;

    @SerializedName("packetTunnelExcludeList")
    public String packetTunnelExcludeList;

    @SerializedName("packetTunnelExcludeListForIPv6")
    public String packetTunnelExcludeListForIPv6;

    @SerializedName("packetTunnelIncludeList")
    public String packetTunnelIncludeList;

    @SerializedName("packetTunnelIncludeListForIPv6")
    public String packetTunnelIncludeListForIPv6;

    @SerializedName("policyId")
    public int policyId;

    /**
     * The only long field, so a value above 2147483647 parses here without overflowing, which an
     * int field would not allow.
     */
    @SerializedName("policyTimestamp")
    public long policyTimestamp;

    @SerializedName("policyToken")
    public String policyToken;

    @SerializedName("switchFocusToNotification")
    public boolean switchFocusToNotification;

    @SerializedName("tunnelZappTraffic")
    public boolean tunnelZappTraffic;

    @SerializedName("updateDnsSearchOrder")
    public int updateDnsSearchOrder;

    @SerializedName("useDefaultAdapterForDNS")
    public boolean useDefaultAdapterForDNS;

    @SerializedName("useV8JsEngine")
    public boolean useV8JsEngine;

    @SerializedName("useWsaPollForZpa")
    public boolean useWsaPollForZpa;

    @SerializedName("useLandetoNotificationFramework")
    public boolean useLandetoNotificationFramework;

    @SerializedName("vpnGateways")
    public String vpnGateways;

    @SerializedName("zdxConfig")
    public ZdxConfigInfoObject zdxConfig;

    @SerializedName("zpaAuthExpOnNetIpChange")
    public int zpaAuthExpOnNetIpChange;

    @SerializedName("zpaAuthExpOnSleep")
    public int zpaAuthExpOnSleep;

    @SerializedName("zpaAuthExpOnSysRestart")
    public int zpaAuthExpOnSysRestart;

    @SerializedName("zpaAuthExpOnWinLogonSession")
    public int zpaAuthExpOnWinLogonSession;

    @SerializedName("zpaAuthExpOnWinSessionLock")
    public int zpaAuthExpOnWinSessionLock;

    /**
     * The key gives the unit as seconds.
     */
    @SerializedName("zpaAuthExpSessionLockStateMinTimeInSecond")
    public int zpaAuthExpSessionLockStateMinTimeInSecond;

    @SerializedName("enableZdpForPolicy")
    public boolean enableZdpForPolicy;

    @SerializedName("zpaAdvanceReauthTime")
    public String zpaAdvanceReauthTime;

    @SerializedName("usePacPortForT1")
    public boolean usePacPortForT1;

    @SerializedName("usePacPortForT2")
    public boolean usePacPortForT2;

    @SerializedName("disableParallelIpv4AndIPv6")
    public int disableParallelIpv4AndIPv6;

    @SerializedName("pacDataPath")
    public String pacDataPath;

    @SerializedName("prioritizeIPv4")
    public int prioritizeIPv4;

    /**
     * Parsed by NotificationTemplateObject's own annotations and printed last in toString, inside
     * braces.
     */
    @SerializedName("notificationTemplate")
    public NotificationTemplateObject notificationTemplate;

    /**
     * Lists the fields as label : value pairs separated by commas; nested config objects go
     * through their own toString inside braces, and the profile pass, both certificate arrays and
     * the two tokens print only HIDDEN or null.
     */
    @Override
    public String toString()
    {
        // Password hashes are never printed; other secrets only show whether they are set.
        final String HIDDEN = "HIDDEN";
        // The three SHA2 fields print the literal null whatever they hold, so the line cannot tell
        // a set hash from a missing one; for other fields the explicit null branches match what
        // concatenation would print for null anyway, and only add braces or masking when a value
        // is present.
        return "policyName : " + policyName + ", configVersion : " + configVersion + ", customNotificationText : " + customNotificationText + ", pacUrl : " + pacUrl
                + ", logMode : " + logMode + ", logLevel : " + logLevel + ", enableVerboseLog : " + enableVerboseLog + ", logFileSize : " + logFileSize
                + ", logInterval : " + logInterval + ", forwardingProfile : " + ((forwardingProfile != null) ? "{" + forwardingProfile + "}" : "null") + ", disableSystemProxy : " + disableSystemProxy
                + ", dropQuicTraffic : " + dropQuicTraffic + ", drPolicyObject : " + ((drPolicyObject != null) ? "{" + drPolicyObject + "}" : "null") + ", installCertificates : " + installCertificates
                + ", billingDay : " + billingDay + ", whiteListedApps : " + whiteListedApps + ", appBypassesForAndroid :" + appBypassesForAndroid +", ipv6AppBypassesForAndroid :" + ipv6AppBypassesForAndroid
                + ", bypassCustomApps :" + ((bypassCustomAppsContract != null) ? Arrays.toString(bypassCustomAppsContract) : "null") + ", bypassAndroidApps : " + bypassAndroidApps
                + ", bypassMmsApps : " + bypassMmsApps + ", profilePass : " + ((profilePass != null) ? HIDDEN : "null") + ", quotaEnforced : " + quotaEnforced
                + ", quotaInRoaming : " + quotaInRoaming + ", quotalimit : " + quotalimit + ", reactivateWebSecurityMinutes : " + reactivateWebSecurityMinutes
                + ", reauthPeriod : " + reauthPeriod + ", sendDisableServiceReason : " + sendDisableServiceReason + ", sslCertArray : " + ((sslCertArray != null) ? HIDDEN : "null") + ", sslCertArrayV2 : " + ((sslCertArrayV2 != null) ? HIDDEN : "null")
                + ", wifiSSID : " + wifiSSID + ", suppressionMinutes : " + suppressionMinutes + ", zdxDisablePasswordSha2 : " + "null"
                + ", zpaDisablePasswordSha2 : " + "null" + ", ziaPosture : " + ((ziaPosture != null) ? "{" + ziaPosture + "}" : "null")
                + ", allowZiaOnAnyAdapter : " + allowZiaOnAnyAdapter + ", customDNS : " + customDNS + ", enableSetProxyOnVPNAdapters : " + enableSetProxyOnVPNAdapters + ", enableZCCRevert : " + enableZCCRevert
                + ", enableZpaAdvanceReauth : " + enableZpaAdvanceReauth + ", exitPasswordSha2 : " + "null" + ", fallbackToGatewayDomain : " + fallbackToGatewayDomain
                + ", followRoutingTable : " + followRoutingTable + ", highlightActiveControl : " + highlightActiveControl + ", keepAliveDisabled : " + keepAliveDisabled
                + ", machineToken : " + ((machineToken != null) ? HIDDEN : "null") + ", mssForTcp : " + mssForTcp + ", mtAuthRequired : " + mtAuthRequired + ", packetTunnelDnsExcludeList : " + packetTunnelDnsExcludeList
                + ", packetTunnelDnsIncludeList : " + packetTunnelDnsIncludeList + ", packetTunnelExcludeList : " + packetTunnelExcludeList + ", packetTunnelExcludeListForIPv6 : " + packetTunnelExcludeListForIPv6
                + ", packetTunnelIncludeList : " + packetTunnelIncludeList + ", packetTunnelIncludeListForIPv6 : " + packetTunnelIncludeListForIPv6 + ", policyId : " + policyId
                + ", policyTimestamp : " + policyTimestamp + ", policyToken : " + ((policyToken != null) ? HIDDEN : "null") + ", switchFocusToNotification : " + switchFocusToNotification
                + ", tunnelZappTraffic : " + tunnelZappTraffic + ", updateDnsSearchOrder : " + updateDnsSearchOrder + ", useDefaultAdapterForDNS : " + useDefaultAdapterForDNS
                + ", useV8JsEngine : " + useV8JsEngine + ", useWsaPollForZpa : " + useWsaPollForZpa + ", useLandetoNotificationFramework : " + useLandetoNotificationFramework
                + ", vpnGateways : " + vpnGateways + ", zdxConfig : " + ((zdxConfig != null) ? "{" + zdxConfig + "}" : "null") + ", zpaAuthExpOnNetIpChange : " + zpaAuthExpOnNetIpChange
                + ", zpaAuthExpOnSleep : " + zpaAuthExpOnSleep + ", zpaAuthExpOnSysRestart : " + zpaAuthExpOnSysRestart + ", zpaAuthExpOnWinLogonSession : " + zpaAuthExpOnWinLogonSession
                + ", zpaAuthExpOnWinSessionLock : " + zpaAuthExpOnWinSessionLock + ", zpaAuthExpSessionLockStateMinTimeInSecond : " + zpaAuthExpSessionLockStateMinTimeInSecond
                + ", enableZdpForPolicy : " + enableZdpForPolicy + ", zpaAdvanceReauthTime : " + zpaAdvanceReauthTime + ", usePacPortForT1 : " + usePacPortForT1 + ", usePacPortForT2 : " + usePacPortForT2
                + ", disableParallelIpv4AndIPv6 : " + disableParallelIpv4AndIPv6 + ", pacDataPath : " + pacDataPath + ", prioritizeIPv4 : " + prioritizeIPv4 
                + ", notificationTemplate : " +((notificationTemplate != null) ? "{" + notificationTemplate + "}" : "null");
    }
}
