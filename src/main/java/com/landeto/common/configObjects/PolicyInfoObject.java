package com.landeto.common.configObjects;

import java.util.Arrays;

import w3.c_2;

/**
 * Flat holder for one policy, with public mutable fields and no checks. A field never assigned
 * keeps its Java default of 0, false or null, so an unset field looks the same as one set to that
 * value.
 */
public class PolicyInfoObject
{

    /**
     * The annotation key and the field name differ here, so a search by one will not find the
     * other.
     */
    @c_2("policy_name")
    public String policyName;

    @c_2("config_version")
    public String configVersion;

    @c_2("custom_text")
    public String customNotificationText;

    @c_2("pac_url")
    public String pacUrl;

    @c_2("logMode")
    public int logMode;

    @c_2("logLevel")
    public int logLevel;

    @c_2("enableVerboseLog")
    public boolean enableVerboseLog;

    @c_2("log_file_size")
    public int logFileSize;

    @c_2("logInterval")
    public String logInterval;

    /**
     * Annotated onNetPolicy but named forwardingProfile, and toString labels it forwardingProfile.
     */
    @c_2("onNetPolicy")
    public ForwardingProfileObject forwardingProfile;

    @c_2("disableSystemProxy")
    public int disableSystemProxy;

    @c_2("dropQuicTraffic")
    public int dropQuicTraffic;

    /**
     * Annotated disasterRecovery but named drPolicyObject, and toString labels it by the field
     * name.
     */
    @c_2("disasterRecovery")
    public DRPolicyObject drPolicyObject;

    /**
     * Annotated install_certs, a different spelling from the field name installCertificates.
     */
    @c_2("install_certs")
    public String installCertificates;

    @c_2("billing_day")
    public int billingDay;

    /**
     * Annotated allowed_apps, and toString prints it under the field name whiteListedApps.
     */
    @c_2("allowed_apps")
    public String whiteListedApps;

    @c_2("appBypassesForAndroid")
    public String appBypassesForAndroid;
    
    @c_2("ipv6AppBypassesForAndroid")
    public String ipv6AppBypassesForAndroid;

    /**
     * toString prints this element by element through Arrays.toString, because a plain array would
     * print only its type and hash.
     */
    @c_2("bypassCustomApps")
    public BypassCustomAppsContract[] bypassCustomAppsContract;

    @c_2("bypass_android_apps")
    public String bypassAndroidApps;

    @c_2("bypass_mms_apps")
    public int bypassMmsApps;

    /**
     * toString reports only HIDDEN or null for this object and never prints its contents.
     */
    @c_2("profilePass")
    public AppProfilePassObject profilePass;

    @c_2("quota_enforced")
    public int quotaEnforced;

    @c_2("quota_in_roaming")
    public int quotaInRoaming;

    @c_2("quota_limit_mb")
    public int quotalimit;

    @c_2("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;

    @c_2("reauth_period")
    public String reauthPeriod;

    @c_2("sendDisableServiceReason")
    public int sendDisableServiceReason;

    /**
     * The two certificate arrays are kept as separate fields, and toString shows only whether each
     * one is non-null.
     */
    @c_2("ssl_cert_array")
    public String sslCertArray[];

    @c_2("ssl_cert_array_v2")
    public String sslCertArrayV2[];

    @c_2("suppression_minutes")
    public String suppressionMinutes;

    /**
     * This field, zpaDisablePasswordSha2 and exitPasswordSha2 always print as null, so a log line
     * never shows whether a hash is set.
     */
    @c_2("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;

    @c_2("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;

    @c_2("wifi_ssid")
    public String wifiSSID;

    @c_2("ziaPosture")
    public ZIAPostureObject ziaPosture;

    @c_2("allowZiaOnAnyAdapter")
    public boolean allowZiaOnAnyAdapter;

    @c_2("customDNS")
    public String customDNS;

    @c_2("enableSetProxyOnVPNAdapters")
    public int enableSetProxyOnVPNAdapters;

    @c_2("enableZCCRevert")
    public boolean enableZCCRevert;

    @c_2("enableZpaAdvanceReauth")
    public boolean enableZpaAdvanceReauth;

    @c_2("exitPasswordSha2")
    public String exitPasswordSha2;

    @c_2("fallbackToGatewayDomain")
    public boolean fallbackToGatewayDomain;

    @c_2("followRoutingTable")
    public boolean followRoutingTable;

    @c_2("highlightActiveControl")
    public int highlightActiveControl;

    @c_2("keepAliveDisabled")
    public int keepAliveDisabled;

    /**
     * When set, machineToken and policyToken print as HIDDEN rather than their value.
     */
    @c_2("machineToken")
    public String machineToken;

    @c_2("mssForTcp")
    public int mssForTcp;

    @c_2("mtAuthRequired")
    public boolean mtAuthRequired;

    @c_2("packetTunnelDnsExcludeList")
    public String packetTunnelDnsExcludeList;

    @c_2("packetTunnelDnsIncludeList")
    public String packetTunnelDnsIncludeList;

    @c_2("packetTunnelExcludeList")
    public String packetTunnelExcludeList;

    @c_2("packetTunnelExcludeListForIPv6")
    public String packetTunnelExcludeListForIPv6;

    @c_2("packetTunnelIncludeList")
    public String packetTunnelIncludeList;

    @c_2("packetTunnelIncludeListForIPv6")
    public String packetTunnelIncludeListForIPv6;

    @c_2("policyId")
    public int policyId;

    @c_2("policyTimestamp")
    public long policyTimestamp;

    @c_2("policyToken")
    public String policyToken;

    @c_2("switchFocusToNotification")
    public boolean switchFocusToNotification;

    @c_2("tunnelZappTraffic")
    public boolean tunnelZappTraffic;

    @c_2("updateDnsSearchOrder")
    public int updateDnsSearchOrder;

    @c_2("useDefaultAdapterForDNS")
    public boolean useDefaultAdapterForDNS;

    @c_2("useV8JsEngine")
    public boolean useV8JsEngine;

    @c_2("useWsaPollForZpa")
    public boolean useWsaPollForZpa;

    @c_2("useLandetoNotificationFramework")
    public boolean useLandetoNotificationFramework;

    @c_2("vpnGateways")
    public String vpnGateways;

    @c_2("zdxConfig")
    public ZdxConfigInfoObject zdxConfig;

    @c_2("zpaAuthExpOnNetIpChange")
    public int zpaAuthExpOnNetIpChange;

    @c_2("zpaAuthExpOnSleep")
    public int zpaAuthExpOnSleep;

    @c_2("zpaAuthExpOnSysRestart")
    public int zpaAuthExpOnSysRestart;

    @c_2("zpaAuthExpOnWinLogonSession")
    public int zpaAuthExpOnWinLogonSession;

    @c_2("zpaAuthExpOnWinSessionLock")
    public int zpaAuthExpOnWinSessionLock;

    @c_2("zpaAuthExpSessionLockStateMinTimeInSecond")
    public int zpaAuthExpSessionLockStateMinTimeInSecond;

    @c_2("enableZdpForPolicy")
    public boolean enableZdpForPolicy;

    @c_2("zpaAdvanceReauthTime")
    public String zpaAdvanceReauthTime;

    @c_2("usePacPortForT1")
    public boolean usePacPortForT1;

    @c_2("usePacPortForT2")
    public boolean usePacPortForT2;

    @c_2("disableParallelIpv4AndIPv6")
    public int disableParallelIpv4AndIPv6;

    /**
     * Uses the same key as SystemProxyDataObject.pacDataPath, but they are separate fields and
     * nothing here keeps them in sync.
     */
    @c_2("pacDataPath")
    public String pacDataPath;

    @c_2("prioritizeIPv4")
    public int prioritizeIPv4;

    @c_2("notificationTemplate")
    public NotificationTemplateObject notificationTemplate;

    /**
     * Nested objects appear wrapped in braces, and a missing one appears as a bare null. Strings
     * and numbers print as they are, and a null string prints as null.
     */
    @Override
    public String toString()
    {
        // Password hashes are never printed; other secrets only show whether they are set.
        final String HIDDEN = "HIDDEN";
        // Output mostly follows declaration order, but wifiSSID comes before suppressionMinutes.
        // Keep the labels stable, because readers of these lines search by them.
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
