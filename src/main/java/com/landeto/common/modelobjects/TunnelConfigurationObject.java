package com.landeto.common.modelobjects;

import config.ClientConfiguration;
import config.ForwardingProfileAction;

import app.tunnel.PacMode;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.landeto.common.business.responsecontracts.SMCAResponseContract;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.configObjects.DeviceInfoObject;
import com.landeto.common.configObjects.ForwardingProfileZpaActionObject;
import com.landeto.common.configObjects.PolicyInfoObject;

import java.util.ArrayList;
import java.util.List;

import config.TrustedNetworkObject;

import w3.c_2;

/**
 * Tunnel configuration assembled in the constructor from a ClientConfiguration. Top-level fields
 * such as externalProxyList, sessionId, switchToCloud and the tunnel start time are not touched by
 * the constructor and keep their initializers unless a caller sets them.
 */
public class TunnelConfigurationObject {

    /**
     * Kept as text and parsed in the constructor, giving 50000 whenever the policy has no
     * lbzMinimalRttUs.
     */
    private static final String DEFAULT_RTTU = "50000";

    /**
     * Created eagerly, with each nested object also created by its initializer, so the constructor
     * can write deep paths without null checks.
     */
    @c_2("clientConfig")
    public ClientConfig clientConfig = new ClientConfig();

    @c_2("externalProxyList")
    public String externalProxyList = "";

    @c_2("tunnelUserAgent")
    public String tunnelUserAgent = "";

    @c_2("processAppIdentities")
    public String processAppIdentities = "";

    @c_2("stepUpAuthEnabled")
    public boolean stepUpAuthEnabled = false;

    @c_2("stepUpALToken")
    public String stepUpALToken = "";

    @c_2("sessionId")
    public int sessionId = 0;

    @c_2("switchToCloud")
    public boolean switchToCloud = false;

    @c_2("tunnelEstStartTime")
    public long tunnelEstStartTime = 0;

    @c_2("tunEstStartReason")
    public String tunEstStartReason = "";

    /**
     * The fields below have no initializer. They take their values from constructor arguments or
     * from policyInfo and stay at Java defaults when no source supplies them.
     */
    @c_2("isAlwaysOnVpn")
    public boolean isAlwaysOnVpn ;

    @c_2("useAndroidFdProtect")
    public boolean useAndroidFdProtect ;

    @c_2("enableFips")
    public int enableFips;

    @c_2("deviceTrustResult")
    public int deviceTrustResult;

    @c_2("isZIAEnrolled")
    public boolean isZIAEnrolled;

    @c_2("logMode")
    public int logMode;

    /**
     * Null unless clientConfiguration has posture profiles.
     */
    @c_2("postureResult")
    public List<PostureResult> postureResult;

    /**
     * Builds the tunnel configuration from clientConfiguration, which must be non-null because it
     * is dereferenced right away. Absent sub-objects (device, company or policy info, forwarding
     * profile, zpnObject, oneIdData) leave the matching nested fields at their defaults. Most
     * string fields map null to "", while parse failures on numeric strings throw out of the
     * constructor.
     */
    public TunnelConfigurationObject(ClientConfiguration clientConfiguration, boolean alwaysOnVpn,
                                     boolean useAndroidFdProtect, int enableFips,
                                     int deviceTrustResult, boolean isZIAEnrolled,String version) {
        ClientPolicyObject clientPolicy = clientConfiguration.clientPolicy;
        // These assignments run before the clientPolicy null check, so they are set even when the
        // policy is missing.
        this.isAlwaysOnVpn = alwaysOnVpn;
        this.useAndroidFdProtect = useAndroidFdProtect;
        this.enableFips = enableFips;
        this.deviceTrustResult = deviceTrustResult;
        this.isZIAEnrolled = isZIAEnrolled;
        if(clientPolicy != null) {
            PolicyInfoObject policyInfo = clientPolicy.policyInfo;
            CompanyInfoObject companyInfo = clientPolicy.companyInfo;
            DeviceInfoObject deviceInfo = clientPolicy.deviceInfo;

            if(deviceInfo != null) {
                SMCAResponseContract smcaResponse = deviceInfo.smcaResponse;
                if (smcaResponse != null) {
                    // The source field is named group_ids while the target is groupIds. When
                    // smcaResponse is absent, all five target fields stay null instead of "".
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.groupIds = smcaResponse.group_ids == null ? "" : smcaResponse.group_ids ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.userId = smcaResponse.userId == null ? "" : smcaResponse.userId ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.smcaId = smcaResponse.smcaId == null ? "" : smcaResponse.smcaId ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyUsername = smcaResponse.proxyUserName == null ? "" : smcaResponse.proxyUserName ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyPassword = smcaResponse.proxyPassword == null ? "" : smcaResponse.proxyPassword ;
                }
                // loginName is set only when deviceInfo exists. Otherwise it stays null and no
                // empty-string mapping applies.
                this.clientConfig.clientPolicy.deviceInfo.loginName = deviceInfo.loginName == null ? "" : deviceInfo.loginName ;
            }

            if (companyInfo != null) {
                if (companyInfo.endpointIntegration != null) {
                    // This is an alias to the nested object, so the writes below go directly into
                    // clientConfig. It is filled only when the source has endpointIntegration, and
                    // integer fields otherwise stay 0.
                    ClientConfig.ClientPolicy.CompanyInfo.EndpointIntegration endpointIntegration = this.clientConfig.clientPolicy.companyInfo.endpointIntegration;
                    endpointIntegration.tunnelTCPLocalPort = companyInfo.endpointIntegration.tunnelTCPLocalPort;
                    endpointIntegration.firefoxIntegrationEnabled = companyInfo.endpointIntegration.firefoxIntegrationEnabled;
                    endpointIntegration.vpnTrustedNetworkAdapters = companyInfo.endpointIntegration.vpnTrustedNetworkAdapters == null ? "" : companyInfo.endpointIntegration.vpnTrustedNetworkAdapters ;
                    endpointIntegration.vpnServices = companyInfo.endpointIntegration.vpnServices ==  null ? "" : companyInfo.endpointIntegration.vpnServices;
                    endpointIntegration.dropNonLandetoPacket = companyInfo.endpointIntegration.dropNonLandetoPacket;
                    endpointIntegration.syntheticIPRange = companyInfo.endpointIntegration.syntheticIPRange == null ? "" : companyInfo.endpointIntegration.syntheticIPRange;
                }
                this.clientConfig.clientPolicy.companyInfo.disableZIAAltCloudSupport = companyInfo.disableZIAAltCloudSupport;
                this.clientConfig.clientPolicy.companyInfo.proxyEnabled = companyInfo.proxyEnabled == null ? "" : companyInfo.proxyEnabled;
                // Only null maps to 0. Integer.parseInt throws NumberFormatException for an empty
                // or non-numeric string, and nothing here catches it, so the whole constructor
                // fails. The same holds for every other parseInt call in this constructor.
                this.clientConfig.clientPolicy.companyInfo.proxyPort = companyInfo.proxyPort == null ? 0 :  Integer.parseInt(companyInfo.proxyPort);
                this.clientConfig.clientPolicy.companyInfo.customPortsForT1 = companyInfo.customPortsForT1  == null ? "" : companyInfo.customPortsForT1;
                this.clientConfig.clientPolicy.companyInfo.customPortsForT2 = companyInfo.customPortsForT2== null ? "" :companyInfo.customPortsForT2;
                this.clientConfig.clientPolicy.companyInfo.zt2HealthProbeInterval = companyInfo.zt2HealthProbeInterval;
                // No null-to-empty mapping is applied to these String.valueOf conversions, unlike
                // the neighbouring string fields; the result is the text form of whatever
                // companyInfo holds.
                this.clientConfig.clientPolicy.companyInfo.companyOrgId = String.valueOf(companyInfo.companyOrgId);
                this.clientConfig.clientPolicy.companyInfo.ziaCloudName = companyInfo.ziaCloudName==null ? "" :companyInfo.ziaCloudName;
                this.clientConfig.clientPolicy.companyInfo.passphrase = companyInfo.authHeaderPassphrase==null ? "" :companyInfo.authHeaderPassphrase;
                this.clientConfig.clientPolicy.companyInfo.companySize = String.valueOf(companyInfo.companySize);
                this.clientConfig.clientPolicy.companyInfo.fastPropPolicyVersion = String.valueOf(companyInfo.fastPropPolicyVersion);
                this.clientConfig.clientPolicy.companyInfo.enableZiaNotifications = companyInfo.enableZiaNotifications;
                this.clientConfig.clientPolicy.companyInfo.useTunnel2SmeForTunnel1 = companyInfo.useTunnel2SmeForTunnel1;
                // A missing lbzMinimalRttUs becomes DEFAULT_RTTU parsed to 50000. A missing
                // lbbMinimalRttUs below becomes 0, so the two latency thresholds have different
                // defaults.
                this.clientConfig.clientPolicy.companyInfo.lbzMinimalRttUs = companyInfo.lbzMinimalRttUs == null ? Integer.parseInt(DEFAULT_RTTU) : Integer.parseInt(companyInfo.lbzMinimalRttUs);
                // Only "1" counts as enabled, compared without regard to case. Any other value,
                // including "true" or "yes", gives false, and so does null.
                this.clientConfig.clientPolicy.companyInfo.enableLbzIcmpProbeType = companyInfo.enableLbzIcmpProbeType != null && companyInfo.enableLbzIcmpProbeType.equalsIgnoreCase("1");
                // Null maps to 0, and both ICMP settings fail the constructor if the text is not a
                // number.
                this.clientConfig.clientPolicy.companyInfo.lbzIcmpPacketsCountPerSet = companyInfo.lbzIcmpPacketsCountPerSet == null ? 0 : Integer.parseInt(companyInfo.lbzIcmpPacketsCountPerSet) ;
                this.clientConfig.clientPolicy.companyInfo.lbzIcmpPacketLossThreshold = companyInfo.lbzIcmpPacketLossThreshold == null ? 0 :  Integer.parseInt(companyInfo.lbzIcmpPacketLossThreshold) ;
                this.clientConfig.clientPolicy.companyInfo.disableZPAAltCloudSupport = companyInfo.disableZPAAltCloudSupport ;
                this.clientConfig.clientPolicy.companyInfo.zpnServerV2 = companyInfo.zpnServerV2 == null ? "" : companyInfo.zpnServerV2 ;
                // A missing zpn_port becomes 0, and non-numeric text throws.
                this.clientConfig.clientPolicy.companyInfo.zpnPort = companyInfo.zpnPort == null ? 0 : Integer.parseInt(companyInfo.zpnPort) ;
                this.clientConfig.clientPolicy.companyInfo.zpnCloud = companyInfo.zpnCloud == null ? "" : companyInfo.zpnCloud ;
                this.clientConfig.clientPolicy.companyInfo.zpnEnabled = companyInfo.zpnEnabled == null ? "" : companyInfo.zpnEnabled;
                this.clientConfig.clientPolicy.companyInfo.zpnCaCert = companyInfo.zpnCACert == null ? "" : companyInfo.zpnCACert ;
                this.clientConfig.clientPolicy.companyInfo.zpnCaCert2 = companyInfo.zpnCACert2 == null ? "" : companyInfo.zpnCACert2 ;
                this.clientConfig.clientPolicy.companyInfo.zpaReauthNotificationTime = companyInfo.zpaReauthNotificationTime;
                // An integer in the source becomes a boolean: 0 gives false and any other value
                // gives true.
                this.clientConfig.clientPolicy.companyInfo.usePollsetForSocketReactor = companyInfo.usePollsetForSocketReactor == 0 ? false : true ;
                this.clientConfig.clientPolicy.companyInfo.zpnSignedCert = companyInfo.zpnSignedCert == null ? "" : companyInfo.zpnSignedCert ;
                // A missing value becomes 0 here, unlike the 50000 default used for
                // lbzMinimalRttUs.
                this.clientConfig.clientPolicy.companyInfo.lbbMinimalRttUs = companyInfo.lbbMinimalRttUs == null ? 0 : Integer.parseInt(companyInfo.lbbMinimalRttUs) ;
                this.clientConfig.clientPolicy.companyInfo.zpaClientCertExpInDays = companyInfo.zpaClientCertExpInDays ;
                this.clientConfig.clientPolicy.companyInfo.enableQuickAckForZPA = companyInfo.enableQuickAckForZPA ;
                this.clientConfig.clientPolicy.companyInfo.disableSCCMLocationHint = companyInfo.disableSCCMLocationHint ;
                this.clientConfig.clientPolicy.companyInfo.installWebView2 = companyInfo.installWebView2;
                this.clientConfig.clientPolicy.companyInfo.captiveDetectionUrl = companyInfo.captiveDetectionUrl == null ? "" : companyInfo.captiveDetectionUrl ;
                this.clientConfig.clientPolicy.companyInfo.keepAliveIntSeconds = companyInfo.keepAliveIntSeconds == null ? "" :  companyInfo.keepAliveIntSeconds ;

                if (companyInfo.failOpenPolicy != null) {
                    // This flag and the next are negative tests: any non-null value other than
                    // exactly "0" is taken as enabled, so "1", "yes" and "false" all give true.
                    // Only null and "0" give false.
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable = companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable != null && !companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure = companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure != null && !companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.tunnelFailureRetryCount = companyInfo.failOpenPolicy.tunnelFailureRetryCount;
                    // 0 means false and any other integer means true.
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableStrictEnforcementPrompt = companyInfo.failOpenPolicy.enableStrictEnforcementPrompt != 0;
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.strictEnforcementPromptDelaySeconds = companyInfo.failOpenPolicy.strictEnforcementPromptDelaySeconds;
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.strictEnforcementPromptMessage = companyInfo.failOpenPolicy.strictEnforcementPromptMessage == null ? "" : companyInfo.failOpenPolicy.strictEnforcementPromptMessage;
                }
                if (companyInfo.userPrivacy != null) {
                    // Same rule as the fail-open flags: non-null and not exactly "0" means true.
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.grantAccessToLandetoLogFolder = companyInfo.userPrivacy.grantAccessToLandetoLogFolder != null && !companyInfo.userPrivacy.grantAccessToLandetoLogFolder.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.disableCrashlytics = companyInfo.userPrivacy.disableCrashlytics != null && !companyInfo.userPrivacy.disableCrashlytics.equals("0");
                    // Null maps to 0, but a non-numeric string throws from parseInt.
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.enablePacketCapture = companyInfo.userPrivacy.enablePacketCapture == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.enablePacketCapture);
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.overrideT2ProtocolSetting = companyInfo.userPrivacy.overrideT2ProtocolSetting == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.overrideT2ProtocolSetting);
                    // The same two userPrivacy strings are parsed a second time into top-level
                    // clientPolicy fields. The two copies must stay in step, and a non-numeric
                    // value throws from either pair of calls.
                    this.clientConfig.clientPolicy.enablePacketCapture = companyInfo.userPrivacy.enablePacketCapture == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.enablePacketCapture);
                    this.clientConfig.clientPolicy.overrideT2ProtocolSetting = companyInfo.userPrivacy.overrideT2ProtocolSetting == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.overrideT2ProtocolSetting);
                }
                this.clientConfig.clientPolicy.companyInfo.upmCloudName = companyInfo.upmCloudName == null ? "" : companyInfo.upmCloudName ;
                this.clientConfig.clientPolicy.companyInfo.supportEnabled = companyInfo.supportEnabled ;
                this.clientConfig.clientPolicy.companyInfo.secureCipherData = companyInfo.secureCipherData == null ? "" : companyInfo.secureCipherData ;
                this.clientConfig.clientPolicy.companyInfo.enableSecureCipher = companyInfo.enableSecureCipher ;
                this.clientConfig.clientPolicy.companyInfo.ipv6Support = companyInfo.ipv6Support ;
                // ipvPolicy is always empty, whatever companyInfo holds.
                this.clientConfig.clientPolicy.companyInfo.ipvPolicy = "" ;
                this.clientConfig.clientPolicy.companyInfo.ziaEnabledForUser = companyInfo.ziaEnabledForUser ;
                this.clientConfig.clientPolicy.companyInfo.upmEnabledForUser = companyInfo.upmEnabledForUser ;
                this.clientConfig.clientPolicy.companyInfo.zpaEnabledForUser = companyInfo.zpaEnabledForUser ;
                // The source object is turned into its toString form. Only null maps to an empty
                // string.
                this.clientConfig.clientPolicy.companyInfo.traceroutePolicy = companyInfo.traceroutePolicy == null ? "" : companyInfo.traceroutePolicy.toString();
                this.clientConfig.clientPolicy.companyInfo.enableNotificationForZPAReauth =  companyInfo.enableNotificationForZPAReauth;
                this.clientConfig.clientPolicy.companyInfo.clearMupCache = companyInfo.clearMupCache;
                this.clientConfig.clientPolicy.companyInfo.executeGpoUpdate = companyInfo.executeGpoUpdate;
                this.clientConfig.clientPolicy.companyInfo.serviceStatusNotifDelaySec = companyInfo.serviceStatusNotifDelaySec;
                // Exact, case-sensitive match on "1". Unlike the userPrivacy flags, a value such
                // as "yes" gives false here.
                this.clientConfig.clientPolicy.companyInfo.restoreLWFAdapterBinding = companyInfo.restoreLWFAdapterBinding != null && companyInfo.restoreLWFAdapterBinding.equals("1");
                this.clientConfig.clientPolicy.companyInfo.vpnBypassRefreshInterval = companyInfo.vpnBypassRefreshInterval;
                this.clientConfig.clientPolicy.companyInfo.zappLogsFileExtension = companyInfo.zappLogsFileExtension == null ? "" : companyInfo.zappLogsFileExtension ;
                this.clientConfig.clientPolicy.companyInfo.zappLogsPublicKey = companyInfo.zappLogsPublicKey == null ? "" : companyInfo.zappLogsPublicKey ;
                this.clientConfig.clientPolicy.companyInfo.msHostname = companyInfo.msHostname == null ? "" : companyInfo.msHostname ;
                this.clientConfig.clientPolicy.companyInfo.enablePortBasedZPAFilter = companyInfo.enablePortBasedZPAFilter ;
                // The nested stepUpAuthEnabled is always false. The top-level stepUpAuthEnabled
                // keeps its own initializer.
                this.clientConfig.clientPolicy.companyInfo.stepUpAuthEnabled = false ;
                this.clientConfig.clientPolicy.companyInfo.useIPv6LandetoDomains = companyInfo.useIPv6LandetoDomains;
                // Assigns the map reference, so this object and companyInfo share one
                // LinkedTreeMap, and later changes to either show in both. It may also be null,
                // because no null mapping is applied.
                this.clientConfig.clientPolicy.companyInfo.landetoDomains = companyInfo.landetoDomains;
                this.clientConfig.clientPolicy.companyInfo.zccHostname = companyInfo.zccHostname == null ? "" : companyInfo.zccHostname ;
                this.clientConfig.clientPolicy.companyInfo.zadHostname = companyInfo.zadHostname == null ? "" : companyInfo.zadHostname ;
                this.clientConfig.clientPolicy.companyInfo.zdxHostname = companyInfo.zdxHostname == null ? "" : companyInfo.zdxHostname ;
                this.clientConfig.clientPolicy.companyInfo.zdpHostname = companyInfo.zdpHostname == null ? "" : companyInfo.zdpHostname ;
                // Reads through clientPolicy.companyInfo, which is the same object as the local
                // companyInfo taken from it above. These three values therefore come from the same
                // source as the rest of this block.
                this.clientConfig.clientPolicy.dnsCacheTTL = clientPolicy.companyInfo.dnsCacheTTL;
                this.clientConfig.clientPolicy.enableZiaNotifications = clientPolicy.companyInfo.enableZiaNotifications;
                this.clientConfig.clientPolicy.zadEnabledForUser = companyInfo.zadEnabledForUser;
            }

            if(policyInfo != null) {
                // logMode is written both at the top level and at policyInfo.logMode further down.
                // Both stay 0 when policyInfo is absent.
                this.logMode = policyInfo.logMode;
                this.clientConfig.clientPolicy.policyInfo.bypassMmsApps = policyInfo.bypassMmsApps;
                this.clientConfig.clientPolicy.policyInfo.bypassAndroidApps = policyInfo.bypassAndroidApps == null ? "" : policyInfo.bypassAndroidApps;
                this.clientConfig.clientPolicy.policyInfo.pacDataPath = policyInfo.pacDataPath == null ? "" : policyInfo.pacDataPath;
                // pacUrl is used only when pacDataPath is null or empty, so a policy that carries
                // both always takes pacDataPath.
                if(this.clientConfig.clientPolicy.policyInfo.pacDataPath.isEmpty()){
                    this.clientConfig.clientPolicy.policyInfo.pacDataPath = policyInfo.pacUrl == null ? "" : policyInfo.pacUrl;
                }
                // pacType is chosen from the unresolved path, before resolvePacDataPath rewrites
                // it below, so the resolved value cannot change pacType. Moving the resolve call
                // above this check would make pacType depend on its result.
                if(!this.clientConfig.clientPolicy.policyInfo.pacDataPath.isEmpty()){
                    //PAC URL Case
                    this.clientConfig.clientPolicy.policyInfo.pacType = PacMode.PAC_URL.getCode();
                }else {
                    //NO PAC case
                    this.clientConfig.clientPolicy.policyInfo.pacType = PacMode.NO_PAC.getCode();
                }
                // Runs after pacType is set, so only the stored path reflects the resolver's
                // result.
                this.clientConfig.clientPolicy.policyInfo.pacDataPath = ClientConfiguration.resolvePacDataPath(clientConfiguration, this.clientConfig.clientPolicy.policyInfo.pacDataPath);
                this.clientConfig.clientPolicy.policyInfo.fallbackToGatewayDomain = policyInfo.fallbackToGatewayDomain;
                this.clientConfig.clientPolicy.policyInfo.allowZiaOnAnyAdapter = policyInfo.allowZiaOnAnyAdapter;
                this.clientConfig.clientPolicy.policyInfo.usePacPortForT1 = policyInfo.usePacPortForT1;
                this.clientConfig.clientPolicy.policyInfo.usePacPortForT2 = policyInfo.usePacPortForT2;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelIncludeList = policyInfo.packetTunnelIncludeList == null ? "" : policyInfo.packetTunnelIncludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelExcludeList = policyInfo.packetTunnelExcludeList == null ? "" : policyInfo.packetTunnelExcludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelIncludeListForIPv6 = policyInfo.packetTunnelIncludeListForIPv6 == null ? "" : policyInfo.packetTunnelIncludeListForIPv6;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelExcludeListForIPv6 = policyInfo.packetTunnelExcludeListForIPv6 == null ? "" : policyInfo.packetTunnelExcludeListForIPv6;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelDnsIncludeList = policyInfo.packetTunnelDnsIncludeList == null ? "" : policyInfo.packetTunnelDnsIncludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelDnsExcludeList = policyInfo.packetTunnelDnsExcludeList == null ? "" : policyInfo.packetTunnelDnsExcludeList;
                // Unlike the other numeric strings, zpaAdvanceReauthTime goes through
                // TextUtils.isEmpty, so both null and an empty string give 0. Any other
                // non-numeric text still throws from parseInt.
                this.clientConfig.clientPolicy.policyInfo.zpaAdvanceReauthTime = TextUtils.isEmpty(policyInfo.zpaAdvanceReauthTime) ? 0 : Integer.parseInt(policyInfo.zpaAdvanceReauthTime);
                this.clientConfig.clientPolicy.policyInfo.enableZpaAdvanceReauth = policyInfo.enableZpaAdvanceReauth;
                // Always false, whatever the policy holds.
                this.clientConfig.clientPolicy.policyInfo.forceLocationRefreshSccm = false;

                if (policyInfo.zdxConfig != null) {
                    if (policyInfo.zdxConfig.endToEndDiagnostics != null) {
                        ClientConfig.ClientPolicy.PolicyInfo.ZdxConfig.EndToEndDiagnostics zdxAdpater = this.clientConfig.clientPolicy.policyInfo.zdxConfig.endToEndDiagnostics;
                        // Each integer becomes a boolean (0 gives false, anything else true). The
                        // nested object is filled only when both zdxConfig and endToEndDiagnostics
                        // exist, so these flags otherwise stay false.
                        zdxAdpater.trusted = policyInfo.zdxConfig.endToEndDiagnostics.trusted != 0;
                        zdxAdpater.vpnTrusted = policyInfo.zdxConfig.endToEndDiagnostics.vpnTrusted != 0;
                        zdxAdpater.offTrusted = policyInfo.zdxConfig.endToEndDiagnostics.offTrusted != 0;
                        zdxAdpater.splitVpnTrusted = policyInfo.zdxConfig.endToEndDiagnostics.splitVpnTrusted != 0;
                    }
                }

                if (policyInfo.notificationTemplate != null) {
                    // The template fields are copied as they are. Unlike most strings here, null
                    // values are not mapped to "".
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.doNotDisturb = policyInfo.notificationTemplate.doNotDisturb;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.customTimer = policyInfo.notificationTemplate.customTimer;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enableAppUpdatesNotification = policyInfo.notificationTemplate.enableAppUpdatesNotification;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enableClientNotification = policyInfo.notificationTemplate.enableClientNotification;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enableNotificationForZPAReauth = policyInfo.notificationTemplate.enableNotificationForZPAReauth;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enableServiceStatusNotification = policyInfo.notificationTemplate.enableServiceStatusNotification;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enableZiaNotification = policyInfo.notificationTemplate.enableZiaNotification;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.enablePersistantNotification = policyInfo.notificationTemplate.enablePersistantNotification;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.zpaReauthNotificationTime = policyInfo.notificationTemplate.zpaReauthNotificationTime;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaDNS = policyInfo.notificationTemplate.ziaDNS;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaDNSPopup = policyInfo.notificationTemplate.ziaDNSPopup;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaFirewall = policyInfo.notificationTemplate.ziaFirewall;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaFirewallPopup = policyInfo.notificationTemplate.ziaFirewallPopup;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaIPSPopup = policyInfo.notificationTemplate.ziaIPSPopup;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaIPS = policyInfo.notificationTemplate.ziaIPS;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.ziaNotificationPersistant = policyInfo.notificationTemplate.ziaNotificationPersistant;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.defaultTemplate = policyInfo.notificationTemplate.defaultTemplate;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.templateName = policyInfo.notificationTemplate.templateName;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.createdBy = policyInfo.notificationTemplate.createdBy;
                    this.clientConfig.clientPolicy.policyInfo.notificationTemplate.editedBy = policyInfo.notificationTemplate.editedBy;
                }

                if (policyInfo.forwardingProfile != null) {
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.hostname = policyInfo.forwardingProfile.hostname == null ? "" : policyInfo.forwardingProfile.hostname;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.name = policyInfo.forwardingProfile.name == null ? "" : policyInfo.forwardingProfile.name;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.dnsServers = policyInfo.forwardingProfile.dnsServers == null ? "" : policyInfo.forwardingProfile.dnsServers;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.dnsSearchDomains = policyInfo.forwardingProfile.dnsSearchDomains == null ? "" : policyInfo.forwardingProfile.dnsSearchDomains;

                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.predefinedTrustedNetworks = policyInfo.forwardingProfile.predefinedTrustedNetworks;
                    if (policyInfo.forwardingProfile.trustedNetworks != null) {
                        // The list is replaced only when the source has trustedNetworks. Otherwise
                        // it keeps the empty list from the field initializer, so consumers see an
                        // empty list rather than null.
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedNetworks = new ArrayList<>();
                        for (TrustedNetworkObject trustedNetworkObject : policyInfo.forwardingProfile.trustedNetworks) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork trustedNetwork = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork();
                            trustedNetwork.id = trustedNetworkObject.id == null ? "" : trustedNetworkObject.id;
                            trustedNetwork.active = trustedNetworkObject.active;
                            trustedNetwork.companyId = trustedNetworkObject.companyId == null ? "" : trustedNetworkObject.companyId;
                            trustedNetwork.conditionType = trustedNetworkObject.conditionType;
                            trustedNetwork.createdBy = trustedNetworkObject.createdBy == null ? "" : trustedNetworkObject.createdBy;
                            trustedNetwork.dnsSearchDomains = trustedNetworkObject.dnsSearchDomains == null ? "" : trustedNetworkObject.dnsSearchDomains;
                            trustedNetwork.dnsServers = trustedNetworkObject.dnsServers == null ? "" : trustedNetworkObject.dnsServers;
                            trustedNetwork.editedBy = trustedNetworkObject.editedBy == null ? "" : trustedNetworkObject.editedBy;
                            trustedNetwork.guid = trustedNetworkObject.guid == null ? "" : trustedNetworkObject.guid;
                            trustedNetwork.hostnames = trustedNetworkObject.hostnames == null ? "" : trustedNetworkObject.hostnames;
                            trustedNetwork.ssids = trustedNetworkObject.ssids == null ? "" : trustedNetworkObject.ssids;
                            trustedNetwork.networkName = trustedNetworkObject.networkName == null ? "" : trustedNetworkObject.networkName;
                            trustedNetwork.resolvedIpsForHostname = trustedNetworkObject.resolvedIpsForHostname == null ? "" : trustedNetworkObject.resolvedIpsForHostname;
                            trustedNetwork.trustedDhcpServers = trustedNetworkObject.trustedDhcpServers == null ? "" : trustedNetworkObject.trustedDhcpServers;
                            trustedNetwork.trustedEgressIps = trustedNetworkObject.trustedEgressIps == null ? "" : trustedNetworkObject.trustedEgressIps;
                            trustedNetwork.trustedGateways = trustedNetworkObject.trustedGateways == null ? "" : trustedNetworkObject.trustedGateways;
                            trustedNetwork.trustedSubnets = trustedNetworkObject.trustedSubnets == null ? "" : trustedNetworkObject.trustedSubnets;
                            this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedNetworks.add(trustedNetwork);
                        }
                    }
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.resolvedIpsForHostname = policyInfo.forwardingProfile.resolvedIpsForHostname == null ? "" : policyInfo.forwardingProfile.resolvedIpsForHostname;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedSubnets = policyInfo.forwardingProfile.trustedSubnets == null ? "" : policyInfo.forwardingProfile.trustedSubnets;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedGateways = policyInfo.forwardingProfile.trustedGateways == null ? "" : policyInfo.forwardingProfile.trustedGateways;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedDhcpServers = policyInfo.forwardingProfile.trustedDhcpServers == null ? "" : policyInfo.forwardingProfile.trustedDhcpServers;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedEgressIps = policyInfo.forwardingProfile.trustedEgressIps == null ? "" : policyInfo.forwardingProfile.trustedEgressIps;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.conditionType = policyInfo.forwardingProfile.conditionType;

                    if (policyInfo.forwardingProfile.forwardingProfileZPNAction != null) {
                        // Three action types are copied through getters. The split-VPN type is
                        // fixed at 0 whatever the source holds.
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeTrusted = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeTrusted();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeVPN = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeVPN();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeNonTrusted = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeNonTrusted();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeSplitVPN = 0;
                    }

                    if (policyInfo.forwardingProfile.forwardingProfileZpaActions != null) {
                        // Unlike trustedNetworks, this list has no initializer, so it stays null
                        // when the forwarding profile has no ZPA actions. Entries keep the source
                        // order.
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZpaActions = new ArrayList<>();
                        for (ForwardingProfileZpaActionObject zpaAction : policyInfo.forwardingProfile.forwardingProfileZpaActions) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction znpAction = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction();
                            znpAction.actionType = zpaAction.actionType;
                            znpAction.networkType = zpaAction.networkType;
                            znpAction.DTLSTimeout = zpaAction.DTLSTimeout;
                            znpAction.TLSTimeout = zpaAction.TLSTimeout;
                            // Set to 0 for every action, while the MT variant on the next line is
                            // copied from the source.
                            znpAction.latencyBasedServerEnablement = 0 ;
                            znpAction.latencyBasedServerMTEnablement = zpaAction.latencyBasedServerMTEnablement;
                            znpAction.lbsProbeInterval = zpaAction.lbsProbeInterval;
                            znpAction.lbsProbeSampleSize = zpaAction.lbsProbeSampleSize;
                            znpAction.lbsThresholdLimit = zpaAction.lbsThresholdLimit;
                            znpAction.mtuForZadapter = zpaAction.mtuForZadapter;
                            znpAction.primaryTransport = zpaAction.primaryTransport;
                            znpAction.sendTrustedNetworkResultToZpa = zpaAction.sendTrustedNetworkResultToZpa;
                            if(zpaAction.partnerInfo != null) {
                                ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction.PartnerInfoObject objPartnerInfo = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction.PartnerInfoObject();
                                objPartnerInfo.allowTlsFallback = zpaAction.partnerInfo.allowTlsFallback;
                                objPartnerInfo.primaryTransport = zpaAction.partnerInfo.primaryTransport;
                                objPartnerInfo.mtuForZadapter = zpaAction.partnerInfo.mtuForZadapter;
                            }
                            this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZpaActions.add(znpAction);
                        }
                    }

                    if (policyInfo.forwardingProfile.forwardingProfileActions != null) {
                        // Stays null when the source list is null, because the field has no
                        // initializer. Entries keep the source order, one per
                        // ForwardingProfileAction.
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileActions = new ArrayList<>();
                        for (ForwardingProfileAction objAct : policyInfo.forwardingProfile.forwardingProfileActions) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction act = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction();
                            act.TLSTimeout = objAct.TLSTimeout;
                            act.DTLSTimeout = objAct.DTLSTimeout;
                            act.actionType = objAct.actionType;
                            act.tunnel2FallbackType = objAct.tunnel2FallbackType;
                            // An integer becomes a boolean: 0 gives false and any other value
                            // gives true. The fail-close DNS server strings below are always
                            // empty.
                            act.sendAllDNSToTrustedServer = !(objAct.sendAllDNSToTrustedServer == 0);
                            act.v4FailCloseTrustedDNSServer = "";
                            act.v6FailCloseTrustedDNSServer = "";
                            act.redirectWebTraffic = objAct.redirectWebTraffic;
                            act.useTunnel2ForProxiedWebTraffic = objAct.useTunnel2ForProxiedWebTraffic;
                            // Always 0, whatever the source action holds.
                            act.useTunnel2ForUnencryptedWebTraffic = 0;
                            act.latencyBasedZenEnablement = objAct.latencyBasedZenEnablement;
                            act.zenProbeInterval = objAct.zenProbeInterval;
                            act.zenProbeSampleSize = objAct.zenProbeSampleSize;
                            act.zenThresholdLimit = objAct.zenThresholdLimit;
                            act.mtuForZadapter = objAct.mtuForZadapter;
                            act.pathMtuDiscovery = objAct.pathMtuDiscovery;
                            act.blockUnreachableDomainsTraffic = objAct.blockUnreachableDomainsTraffic;
                            // Both IPv6 drop flags become booleans (0 gives false), while
                            // dropIpv6IncludeTrafficInT2 stays an int copied unchanged.
                            act.dropIpv6Traffic = !(objAct.dropIpv6Traffic == 0);
                            act.dropIpv6TrafficInIpv6Network = !(objAct.dropIpv6TrafficInIpv6Network == 0);
                            act.dropIpv6IncludeTrafficInT2 = objAct.dropIpv6IncludeTrafficInT2;
                            act.customPac = objAct.customPac;
                            act.allowTLSFallback = objAct.allowTLSFallback;
                            act.primaryTransport = objAct.primaryTransport;
                            act.enablePacketTunnel = objAct.enablePacketTunnel;
                            if (objAct.systemProxyData != null) {
                                ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction.SystemProxyData systemProxyData = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction.SystemProxyData();
                                systemProxyData.enablePAC = objAct.systemProxyData.enablePAC;
                                systemProxyData.proxyAction = objAct.systemProxyData.proxyAction;
                                // Source priority for the action's PAC path is a non-empty
                                // pacDataPath, then a non-empty pacURL, else an empty string.
                                // resolvePacDataPath is then called even when the result is empty.
                                systemProxyData.pacDataPath = "";
                                if(objAct.systemProxyData.pacDataPath != null && !objAct.systemProxyData.pacDataPath.isEmpty()){
                                    systemProxyData.pacDataPath = objAct.systemProxyData.pacDataPath;
                                }else if (objAct.systemProxyData.pacURL != null && !objAct.systemProxyData.pacURL.isEmpty()){
                                    systemProxyData.pacDataPath = objAct.systemProxyData.pacURL;
                                }
                                systemProxyData.pacDataPath = ClientConfiguration.resolvePacDataPath(clientConfiguration, systemProxyData.pacDataPath);
                                systemProxyData.performGPUpdate = objAct.systemProxyData.performGPUpdate;
                                systemProxyData.enableAutoDetect = objAct.systemProxyData.enableAutoDetect;
                                systemProxyData.enableProxyServer = objAct.systemProxyData.enableProxyServer;
                                systemProxyData.proxyServerPort = objAct.systemProxyData.proxyServerPort == null ? "" : objAct.systemProxyData.proxyServerPort;
                                systemProxyData.proxyServerAddress = objAct.systemProxyData.proxyServerAddress == null ? "" : objAct.systemProxyData.proxyServerAddress;
                                systemProxyData.bypassProxyForPrivateIP = objAct.systemProxyData.bypassProxyForPrivateIP;
                                // Assigned only when the source action has systemProxyData.
                                // Otherwise the action keeps the default SystemProxyData instance
                                // from its field initializer, whose string fields are null rather
                                // than "".
                                act.systemProxyData = systemProxyData;
                            }
                            act.networkType = objAct.networkType;
                            this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileActions.add(act);
                        }
                    }
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableLWFDriver = policyInfo.forwardingProfile.enableLWFDriver;
                    // These two flags are always 0. enableLWFDriver and skipTrustedCriteriaMatch
                    // are copied from the forwarding profile.
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableSplitVpnTN = 0;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableAllDefaultAdaptersTN = 0;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.skipTrustedCriteriaMatch = policyInfo.forwardingProfile.skipTrustedCriteriaMatch;

                }

                // A fresh LockdownConfig is built, so lockdown flags are always false and the
                // bypass lists are always empty, whatever the policy holds.
                this.clientConfig.clientPolicy.policyInfo.lockdownConfig = new ClientConfig.ClientPolicy.PolicyInfo.LockdownConfig();
                // The fixed values in this run (false, 0 or "") are written for every policy. Only
                // the fields read from policyInfo vary.
                this.clientConfig.clientPolicy.policyInfo.installWindowsFirewallInboundRule = false;
                this.clientConfig.clientPolicy.policyInfo.useV8JsEngine = policyInfo.useV8JsEngine;
                this.clientConfig.clientPolicy.policyInfo.prioritizeDnsExclusions = false;
                this.clientConfig.clientPolicy.policyInfo.logMode = policyInfo.logMode;
                this.clientConfig.clientPolicy.policyInfo.logFileSize = policyInfo.logFileSize;
                this.clientConfig.clientPolicy.policyInfo.enableZdpForPolicy = policyInfo.enableZdpForPolicy;
                this.clientConfig.clientPolicy.policyInfo.restartWinHttpSvc = 0;
                this.clientConfig.clientPolicy.policyInfo.removeExemptedContainers = false;
                this.clientConfig.clientPolicy.policyInfo.disableLoopBackRestriction = 0;
                this.clientConfig.clientPolicy.policyInfo.prioritizeIPv4 = policyInfo.prioritizeIPv4;
                this.clientConfig.clientPolicy.policyInfo.reactivateWebSecurityMinutes = policyInfo.reactivateWebSecurityMinutes;
                this.clientConfig.clientPolicy.policyInfo.enableAntiTampering =  false;
                this.clientConfig.clientPolicy.policyInfo.zccAppFailOpenPolicy = 0;
                this.clientConfig.clientPolicy.policyInfo.zccTunnelFailPolicy = 0;
                this.clientConfig.clientPolicy.policyInfo.stepUpALToken = "";
                this.clientConfig.clientPolicy.policyInfo.truncateLargeUDPDNSResponse = false;
                this.clientConfig.clientPolicy.policyInfo.purgeKerberosPreferredDCCache = false;
                this.clientConfig.clientPolicy.policyInfo.disableParallelIpv4AndIPv6 = policyInfo.disableParallelIpv4AndIPv6;
                this.clientConfig.clientPolicy.policyInfo.tunnelZappTraffic = policyInfo.tunnelZappTraffic;
                this.clientConfig.clientPolicy.policyInfo.followRoutingTable = policyInfo.followRoutingTable;
                this.clientConfig.clientPolicy.policyInfo.useDefaultAdapterForDNS = policyInfo.useDefaultAdapterForDNS;
                this.clientConfig.clientPolicy.policyInfo.vpnGateways = policyInfo.vpnGateways == null ? "" : policyInfo.vpnGateways ;
                this.clientConfig.clientPolicy.policyInfo.sourcePortBasedBypasses = "" ;

                if (policyInfo.drPolicyObject != null) {
                    // The source names differ from the target names (for example ziaAllowed goes
                    // to enableZiaDR). Strings map null to "". If drPolicyObject is absent, the
                    // DisasterRecovery defaults remain: false, 0 and null strings.
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.enableZiaDR = policyInfo.drPolicyObject.ziaAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.enableZpaDR = policyInfo.drPolicyObject.zpaAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.allowZiaTest = policyInfo.drPolicyObject.ziaTestAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.allowZpaTest = policyInfo.drPolicyObject.zpaTestAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaDRMethod = policyInfo.drPolicyObject.ziaMethod;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaDRBroker = policyInfo.drPolicyObject.zpaBroker == null ? "" : policyInfo.drPolicyObject.zpaBroker;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaGlobalDbUrl = policyInfo.drPolicyObject.globalDBUrl == null ? "" : policyInfo.drPolicyObject.globalDBUrl;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaCustomDbUrl =  policyInfo.drPolicyObject.customDBUrl == null ? "" : policyInfo.drPolicyObject.customDBUrl;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaDomainName = policyInfo.drPolicyObject.ziaDomain == null ? "" : policyInfo.drPolicyObject.ziaDomain;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaDomainName = policyInfo.drPolicyObject.zpaDomain == null ? "" : policyInfo.drPolicyObject.zpaDomain;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaRSAPubKey = policyInfo.drPolicyObject.ziaRSAPubKey == null ? "" : policyInfo.drPolicyObject.ziaRSAPubKey;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaRSAPubKey = policyInfo.drPolicyObject.zpaRSAPubKey == null ? "" : policyInfo.drPolicyObject.zpaRSAPubKey;
                }
                // Both source integers become booleans: 0 gives false and any other value gives
                // true.
                this.clientConfig.clientPolicy.policyInfo.dropQuicTraffic = policyInfo.dropQuicTraffic != 0;
                this.clientConfig.clientPolicy.updateDnsSearchOrder = policyInfo.updateDnsSearchOrder != 0;
             }
            // Fixed values written whenever clientPolicy is present.
            this.clientConfig.clientPolicy.userSID = "";
            this.clientConfig.clientPolicy.dnsPriorityOrderingForTrustedDnsCriteria = false;
            // deviceTrustResult is also stored at the top level. This nested copy is written only
            // when clientPolicy is present and stays 0 otherwise.
            this.clientConfig.clientPolicy.deviceTrustResult = deviceTrustResult;
            // Guarantees captivePortalConfig is non-null before the write below. When the object
            // is created here, every field other than captivePortalWebSecDisableMinutes keeps the
            // defaults set in CaptivePortalConfig.
            if (this.clientConfig.clientPolicy.policyInfo.captivePortalConfig == null) {
                this.clientConfig.clientPolicy.policyInfo.captivePortalConfig = new ClientConfig.ClientPolicy.PolicyInfo.CaptivePortalConfig();
            }
            // Needs its own null checks because this part runs whenever clientPolicy is present,
            // even if companyInfo or its failOpenPolicy was absent. In that case the config keeps
            // its default of 0 minutes.
            if (companyInfo != null && companyInfo.failOpenPolicy != null) {
                this.clientConfig.clientPolicy.policyInfo.captivePortalConfig.captivePortalWebSecDisableMinutes = companyInfo.failOpenPolicy.captivePortalWebSecDisableMinutes;
            }
        }
        // Runs even when clientPolicy is null, because it sits outside that block. Each getter
        // result that is null becomes an empty string, and samlForceExpired and machineDnsDomain
        // are always set to fixed values.
        if(clientConfiguration.zpnObject!=null) {
            this.clientConfig.zpaAuthData.osVersion = (clientConfiguration.zpnObject.getOsVersion() != null) ? clientConfiguration.zpnObject.getOsVersion() : "";
            this.clientConfig.zpaAuthData.nameid = (clientConfiguration.zpnObject.getNameId() != null) ? clientConfiguration.zpnObject.getNameId() : "";
            this.clientConfig.zpaAuthData.samlAssertion = (clientConfiguration.zpnObject.getSamlassertion() != null) ? clientConfiguration.zpnObject.getSamlassertion() : "";
            this.clientConfig.zpaAuthData.samlForceExpired = false;
            this.clientConfig.zpaAuthData.machineHostName = (clientConfiguration.zpnObject.getMachineHostName() != null) ? clientConfiguration.zpnObject.getMachineHostName() : "";
            this.clientConfig.zpaAuthData.machineDnsDomain = "";
            this.clientConfig.zpaAuthData.platform = (clientConfiguration.zpnObject.getPlatform() != null) ? clientConfiguration.zpnObject.getPlatform() : "";
            this.clientConfig.zpaAuthData.manufacturer = (clientConfiguration.zpnObject.getManufacturer() != null) ? clientConfiguration.zpnObject.getManufacturer() : "";
            this.clientConfig.zpaAuthData.deviceModel = (clientConfiguration.zpnObject.getDeviceModel() != null) ? clientConfiguration.zpnObject.getDeviceModel() : "";
            // Falls back to the signed certificate from zpnObject only when the policy left
            // zpnSignedCert empty. The policy copy above maps null to "", so this test passes only
            // after that copy ran; if clientPolicy or companyInfo was null the field is still
            // null, the test fails, and zpnObject's certificate is not used.
            if (clientConfig.clientPolicy.companyInfo.zpnSignedCert != null && clientConfig.clientPolicy.companyInfo.zpnSignedCert.isEmpty()) {
                this.clientConfig.clientPolicy.companyInfo.zpnSignedCert = (clientConfiguration.zpnObject.getZpnSignedCert() != null) ? clientConfiguration.zpnObject.getZpnSignedCert() : "";
            }
        }
        OneIdDataObject oneIdData = clientConfiguration.oneIdDataObject;
        if(oneIdData != null) {
            this.clientConfig.oneIdData.isOneIdEnabled = oneIdData.isOneIdEnabled();
            this.clientConfig.oneIdData.oneIdCloudName = oneIdData.getOneIdCloudName() != null ? oneIdData.getOneIdCloudName() : "" ;
            this.clientConfig.oneIdData.oneIdCloudHost = oneIdData.getOneIdCloudHost() != null ? oneIdData.getOneIdCloudHost() : "";
            this.clientConfig.oneIdData.oneIdMAHostName = oneIdData.getOneIdMAHostName() != null ? oneIdData.getOneIdMAHostName() : "";
            this.clientConfig.oneIdData.oneIdMAServiceId = oneIdData.getOneIdMAServiceId() != null ? oneIdData.getOneIdMAServiceId() : "";
            this.clientConfig.oneIdData.oneIdDeviceId = oneIdData.getOneIdDeviceId() != null ? oneIdData.getOneIdDeviceId() : "";
            // maDeviceId is a long copied as it is, so no empty-string mapping applies to it.
            this.clientConfig.oneIdData.maDeviceId = oneIdData.getMaDeviceId();
            this.clientConfig.oneIdData.oneIdEntitlementVersion = oneIdData.getOneIdEntitlementVersion() != null ? oneIdData.getOneIdEntitlementVersion() : "";
            this.clientConfig.oneIdData.tokenEndpoint = oneIdData.getTokenEndpoint() != null ? oneIdData.getTokenEndpoint() : "";
            this.clientConfig.oneIdData.authorizationEndpoint = oneIdData.getAuthorizationEndpoint() != null ? oneIdData.getAuthorizationEndpoint() : "";
            this.clientConfig.oneIdData.jwkEndpoint = oneIdData.getJwkEndpoint() !=  null ? oneIdData.getJwkEndpoint(): "";
            this.clientConfig.oneIdData.registrationToken = oneIdData.getRegistrationToken() != null ? oneIdData.getRegistrationToken() : "";
            this.clientConfig.oneIdData.userAccessToken = oneIdData.getUserAccessToken() != null  ? oneIdData.getUserAccessToken():"";
            this.clientConfig.oneIdData.deviceAccessToken = oneIdData.getDeviceAccessToken() != null ? oneIdData.getDeviceAccessToken() : "";
            this.clientConfig.oneIdData.devicePrivKey = oneIdData.getDevicePrivKey() != null ? oneIdData.getDevicePrivKey() : "";
            this.clientConfig.oneIdData.devicePubKey = oneIdData.getDevicePubKey() != null ? oneIdData.getDevicePubKey() : "";
            this.clientConfig.oneIdData.accessToken = oneIdData.getAccessToken() != null ? oneIdData.getAccessToken() : "";
            this.clientConfig.oneIdData.idToken = oneIdData.getIdToken() != null ? oneIdData.getIdToken() : "";
            // expireIn is filled from getAttempts().
            this.clientConfig.oneIdData.expireIn = oneIdData.getAttempts();
            this.clientConfig.oneIdData.authUrl = oneIdData.getAuthUrl() != null ? oneIdData.getAuthUrl() : "";
            this.clientConfig.oneIdData.redirectUrl = oneIdData.getRedirectUrl() != null ? oneIdData.getRedirectUrl() : "";
            // zccSessionId is always 0 when oneIdData is present.
            this.clientConfig.oneIdData.zccSessionId = 0;
        }
        // These fixed values are written whatever clientConfiguration holds.
        this.clientConfig.cmcHostName = "";
        this.clientConfig.zadServiceName = "";
        // maHostname and zpnPrivateKey map null to "", but appVersion below takes version as
        // passed, including null.
        this.clientConfig.maHostname = clientConfiguration.maHostname == null ? "" : clientConfiguration.maHostname ;
        this.clientConfig.externalDeviceId = "";
        this.clientConfig.zpnPrivateKey = clientConfiguration.zpnPrivateKey == null ? "" : clientConfiguration.zpnPrivateKey ;
        this.clientConfig.userEnrolled = false;
        this.clientConfig.zpnTurnedOff = clientConfiguration.zpnTurnedOff ;
        this.clientConfig.proxyTurnedOff = clientConfiguration.proxyTurnedOff ;
        // Stored without a null check.
        this.clientConfig.appVersion = version;
        this.clientConfig.proxyTurnedOffUTCTimestamp = clientConfiguration.proxyTurnedOffUTCTimestamp ;
        // Sends the enum's ordinal, so the number depends on the declaration order of the enum's
        // constants; reordering or inserting a constant changes what is sent. A null
        // zpaReauthNotificationUserControl throws NullPointerException here.
        this.clientConfig.zpaReauthNotificationUserControl = clientConfiguration.zpaReauthNotificationUserControl.ordinal() ;
        this.clientConfig.scheduleZiaReactivationOnPolicyChange = clientConfiguration.scheduleZiaReactivationOnPolicyChange ;
        this.clientConfig.ddilBrokerDNS = "" ;
        this.clientConfig.ddilDomain = "" ;
        this.clientConfig.enableDDIL = false;

        // When the configuration has no posture profiles, postureResult stays null rather than an
        // empty list. There is one PostureResult per profile, in the source order.
        if (clientConfiguration.postureProfileTunnelObjects != null) {
            this.postureResult = new ArrayList<>();
            // Name and udid map null to "". type, id and result are copied unchanged.
            for (PostureProfileTunnelObject postureProfileTunnelObject : clientConfiguration.postureProfileTunnelObjects) {
                PostureResult postureResult = new PostureResult();
                postureResult.type = postureProfileTunnelObject.getType();
                postureResult.name = postureProfileTunnelObject.getName() != null ? postureProfileTunnelObject.getName() : "";
                postureResult.id = postureProfileTunnelObject.getPostureId();
                postureResult.result = postureProfileTunnelObject.getResultCode();
                postureResult.udid = postureProfileTunnelObject.getUdid() != null ? postureProfileTunnelObject.getUdid() : "";

                this.postureResult.add(postureResult);
            }
        }
    }

    public static class ClientConfig {

        @c_2("clientPolicy")
        public ClientPolicy clientPolicy = new ClientPolicy();

        @c_2("zpaAuthData")
        public ZpaAuthData zpaAuthData = new ZpaAuthData();

        @c_2("oneIdData")
        public OneIdData oneIdData = new OneIdData();

        @c_2("cmcHostName")
        public String cmcHostName;

        @c_2("zadServiceName")
        public String zadServiceName;

        @c_2("ma_hostname")
        public String maHostname;

        @c_2("externalDeviceId")
        public String externalDeviceId;

        @c_2("zpnPrivateKey")
        public String zpnPrivateKey;

        @c_2("userEnrolled")
        public boolean userEnrolled;

        @c_2("zpnTurnedOff")
        public boolean zpnTurnedOff;

        @c_2("proxyTurnedOff")
        public boolean proxyTurnedOff;

        @c_2("appVersion")
        public String appVersion;

        @c_2("proxyTurnedOffUTCTimestamp")
        public long proxyTurnedOffUTCTimestamp;

        @c_2("zpaReauthNotificationUserControl")
        public int zpaReauthNotificationUserControl;

        @c_2("scheduleZiaReactivationOnPolicyChange")
        public boolean scheduleZiaReactivationOnPolicyChange;

        @c_2("ddilBrokerDNS")
        public String ddilBrokerDNS;

        @c_2("ddilDomain")
        public String ddilDomain;

        @c_2("enableDDIL")
        public boolean enableDDIL;

        /**
         * Nested policy holder. deviceInfo, companyInfo and policyInfo are always non-null because
         * of their initializers, even when the source has none.
         */
        public static class ClientPolicy {
            @c_2("deviceInfo")
            public DeviceInfo deviceInfo = new DeviceInfo();

            @c_2("companyInfo")
            public CompanyInfo companyInfo = new CompanyInfo();

            @c_2("policyInfo")
            public PolicyInfo policyInfo = new PolicyInfo();

            /**
             * Mirrors userPrivacy.enablePacketCapture and is parsed from the same source string.
             */
            @c_2("enablePacketCapture")
            public int enablePacketCapture;

            /**
             * Mirrors userPrivacy.overrideT2ProtocolSetting and is parsed from the same source
             * string.
             */
            @c_2("overrideT2ProtocolSetting")
            public int overrideT2ProtocolSetting;

            @c_2("userSID")
            public String userSID;

            @c_2("dnsPriorityOrderingForTrustedDnsCriteria")
            public boolean dnsPriorityOrderingForTrustedDnsCriteria;

            /**
             * Duplicate of the top-level deviceTrustResult. It is set only when clientPolicy is
             * present.
             */
            @c_2("deviceTrustResult")
            public int deviceTrustResult;

            @c_2("dnsCacheTTL")
            public int dnsCacheTTL;

            @c_2("enableZiaNotifications")
            public boolean enableZiaNotifications;

            @c_2("zadEnabledForUser")
            public boolean zadEnabledForUser;

            @c_2("updateDnsSearchOrder")
            public boolean updateDnsSearchOrder;

            public static class DeviceInfo {
                @c_2("loginName")
                public String loginName;

                /**
                 * Always present. Its fields stay null when the source has no smcaResponse.
                 */
                @c_2("smca_response")
                public SmcaResponse smcaResponse = new SmcaResponse();

                public static class SmcaResponse {
                    @c_2("group_ids")
                    public String groupIds;

                    @c_2("user_id")
                    public String userId;

                    @c_2("smca_id")
                    public String smcaId;

                    @c_2("proxy_username")
                    public String proxyUsername;

                    @c_2("proxy_password")
                    public String proxyPassword;
                }
            }

            public static class CompanyInfo {
                @c_2("traceroutePolicy")
                public String traceroutePolicy;

                @c_2("enableNotificationForZPAReauth")
                public boolean enableNotificationForZPAReauth;

                @c_2("captiveDetectionUrl")
                public String captiveDetectionUrl;

                @c_2("clearMupCache")
                public boolean clearMupCache;

                @c_2("disableZPAAltCloudSupport")
                public boolean disableZPAAltCloudSupport;

                @c_2("disableSCCMLocationHint")
                public boolean disableSCCMLocationHint;

                @c_2("stepUpAuthEnabled")
                public boolean stepUpAuthEnabled;

                @c_2("enableSecureCipher")
                public boolean enableSecureCipher;

                @c_2("proxy_enabled")
                public String proxyEnabled;

                @c_2("landetoDomains")
                public LinkedTreeMap<String, String> landetoDomains;

                /**
                 * Always non-null, so the constructor can write through an alias without checking.
                 */
                @c_2("endpointIntegration")
                public EndpointIntegration endpointIntegration = new EndpointIntegration();

                @c_2("disableZIAAltCloudSupport")
                public boolean disableZIAAltCloudSupport;

                @c_2("customPortsForT1")
                public String customPortsForT1;

                @c_2("customPortsForT2")
                public String customPortsForT2;

                @c_2("zt2HealthProbeInterval")
                public int zt2HealthProbeInterval;

                /**
                 * Parsed from the source's proxyPort string, with 0 when it is absent.
                 */
                @c_2("proxy_port")
                public int proxyPort;

                @c_2("companyOrgId")
                public String companyOrgId;

                @c_2("zia_cloud_name")
                public String ziaCloudName;

                @c_2("passphrase")
                public String passphrase;

                @c_2("companySize")
                public String companySize;

                @c_2("fastPropPolicyVersion")
                public String fastPropPolicyVersion;

                @c_2("enableZiaNotifications")
                public boolean enableZiaNotifications;

                @c_2("useTunnel2SmeForTunnel1")
                public boolean useTunnel2SmeForTunnel1;

                /**
                 * 50000 when the policy does not supply a value.
                 */
                @c_2("lbzMinimalRttUs")
                public int lbzMinimalRttUs;

                @c_2("enableLbzIcmpProbeType")
                public boolean enableLbzIcmpProbeType;

                @c_2("lbzIcmpPacketsCountPerSet")
                public int lbzIcmpPacketsCountPerSet;

                @c_2("lbzIcmpPacketLossThreshold")
                public int lbzIcmpPacketLossThreshold;

                @c_2("zpaClientCertExpInDays")
                public int zpaClientCertExpInDays;

                @c_2("enableQuickAckForZPA")
                public boolean enableQuickAckForZPA;

                @c_2("zpn_signedCert")
                public String zpnSignedCert;

                @c_2("lbbMinimalRttUs")
                public int lbbMinimalRttUs;

                @c_2("zpnServerV2")
                public String zpnServerV2;

                @c_2("zpn_port")
                public int zpnPort;

                @c_2("zpn_cloud")
                public String zpnCloud;

                @c_2("zpn_enabled")
                public String zpnEnabled;

                @c_2("zpn_ca_cert")
                public String zpnCaCert;

                @c_2("zpn_ca_cert2")
                public String zpnCaCert2;

                @c_2("zpaReauthNotificationTime")
                public int zpaReauthNotificationTime;

                @c_2("usePollsetForSocketReactor")
                public boolean usePollsetForSocketReactor;

                @c_2("installWebView2")
                public boolean installWebView2;

                @c_2("zdxHostname")
                public String zdxHostname;

                @c_2("zadHostname")
                public String zadHostname;

                @c_2("zccHostname")
                public String zccHostname;

                @c_2("msHostname")
                public String msHostname;

                /**
                 * Always non-null. Fields stay at Java defaults when the source has no
                 * failOpenPolicy.
                 */
                @c_2("failOpenPolicy")
                public FailOpenPolicy failOpenPolicy = new FailOpenPolicy();

                /**
                 * Always non-null. Fields stay at Java defaults when the source has no
                 * userPrivacy.
                 */
                @c_2("userPrivacy")
                public UserPrivacy userPrivacy = new UserPrivacy();

                @c_2("upmCloudName")
                public String upmCloudName;

                @c_2("supportEnabled")
                public int supportEnabled;

                @c_2("secureCipherData")
                public String secureCipherData;

                @c_2("ipv6Support")
                public boolean ipv6Support;

                @c_2("ipvPolicy")
                public String ipvPolicy;

                @c_2("ziaEnabledForUser")
                public boolean ziaEnabledForUser;

                @c_2("upmEnabledForUser")
                public boolean upmEnabledForUser;

                @c_2("zpaEnabledForUser")
                public boolean zpaEnabledForUser;

                @c_2("zdpHostname")
                public String zdpHostname;

                @c_2("executeGpoUpdate")
                public boolean executeGpoUpdate;

                @c_2("serviceStatusNotifDelaySec")
                public int serviceStatusNotifDelaySec;

                @c_2("restoreLWFAdapterBinding")
                public boolean restoreLWFAdapterBinding;

                @c_2("vpnBypassRefreshInterval")
                public int vpnBypassRefreshInterval;

                @c_2("zappLogsFileExtension")
                public String zappLogsFileExtension;

                @c_2("zappLogsPublicKey")
                public String zappLogsPublicKey;

                @c_2("enablePortBasedZPAFilter")
                public int enablePortBasedZPAFilter;

                @c_2("useIPv6ZscalerDomains")
                public boolean useIPv6LandetoDomains;

                @c_2("keepAliveIntSeconds")
                public String keepAliveIntSeconds;

                public static class EndpointIntegration {
                    @c_2("tunnelTCPLocalPort")
                    public int tunnelTCPLocalPort;

                    @c_2("vpnTrustedNetworkAdapters")
                    public String vpnTrustedNetworkAdapters;

                    @c_2("dropNonLandetoPacket")
                    public int dropNonLandetoPacket;

                    @c_2("firefoxIntegrationEnabled")
                    public int firefoxIntegrationEnabled;

                    @c_2("vpnServices")
                    public String vpnServices;

                    @c_2("syntheticIPRange")
                    public String syntheticIPRange;
                }

                public static class FailOpenPolicy {
                    @c_2("enableWebSecOnProxyUnreachable")
                    public boolean enableWebSecOnProxyUnreachable;

                    @c_2("enableWebSecOnTunnelFailure")
                    public boolean enableWebSecOnTunnelFailure;

                    @c_2("tunnelFailureRetryCount")
                    public int tunnelFailureRetryCount;

                    @c_2("enableStrictEnforcementPrompt")
                    public boolean enableStrictEnforcementPrompt;

                    @c_2("strictEnforcementPromptDelaySeconds")
                    public int strictEnforcementPromptDelaySeconds;

                    @c_2("strictEnforcementPromptMessage")
                    public String strictEnforcementPromptMessage;
                }

                public static class UserPrivacy {
                    @c_2("grantAccessToLandetoLogFolder")
                    public boolean grantAccessToLandetoLogFolder;

                    @c_2("disableCrashlytics")
                    public boolean disableCrashlytics;

                    @c_2("enablePacketCapture")
                    public int enablePacketCapture;

                    @c_2("overrideT2ProtocolSetting")
                    public int overrideT2ProtocolSetting;
                }
            }

            public static class PolicyInfo {
                @c_2("log_file_size")
                public int logFileSize;

                @c_2("logMode")
                public int logMode;

                @c_2("bypass_mms_apps")
                public int bypassMmsApps;

                @c_2("bypass_android_apps")
                public String bypassAndroidApps;

                /**
                 * After construction this holds the resolved path. The path chosen before
                 * resolving is pacDataPath or else pacUrl.
                 */
                @c_2("pacDataPath")
                public String pacDataPath;

                /**
                 * Set from the PacMode code: PAC_URL when a path was found, otherwise NO_PAC.
                 */
                @c_2("pacType")
                public int pacType;

                @c_2("fallbackToGatewayDomain")
                public boolean fallbackToGatewayDomain;

                @c_2("allowZiaOnAnyAdapter")
                public boolean allowZiaOnAnyAdapter;

                @c_2("usePacPortForT1")
                public boolean usePacPortForT1;

                @c_2("usePacPortForT2")
                public boolean usePacPortForT2;

                @c_2("installWindowsFirewallInboundRule")
                public boolean installWindowsFirewallInboundRule;

                @c_2("packetTunnelIncludeList")
                public String packetTunnelIncludeList;

                @c_2("packetTunnelExcludeList")
                public String packetTunnelExcludeList;

                @c_2("packetTunnelIncludeListForIPv6")
                public String packetTunnelIncludeListForIPv6;

                @c_2("packetTunnelExcludeListForIPv6")
                public String packetTunnelExcludeListForIPv6;

                @c_2("packetTunnelDnsIncludeList")
                public String packetTunnelDnsIncludeList;

                @c_2("packetTunnelDnsExcludeList")
                public String packetTunnelDnsExcludeList;

                @c_2("useV8JsEngine")
                public boolean useV8JsEngine;

                @c_2("prioritizeDnsExclusions")
                public boolean prioritizeDnsExclusions;

                @c_2("zpaAdvanceReauthTime")
                public int zpaAdvanceReauthTime;

                @c_2("enableZdpForPolicy")
                public boolean enableZdpForPolicy;

                @c_2("restartWinHttpSvc")
                public int restartWinHttpSvc;

                @c_2("removeExemptedContainers")
                public boolean removeExemptedContainers;

                @c_2("disableLoopBackRestriction")
                public int disableLoopBackRestriction;

                @c_2("prioritizeIPv4")
                public int prioritizeIPv4;

                @c_2("reactivateWebSecurityMinutes")
                public int reactivateWebSecurityMinutes;

                @c_2("enableAntiTampering")
                public boolean enableAntiTampering;

                @c_2("zccTunnelFailPolicy")
                public int zccTunnelFailPolicy;

                @c_2("stepUpALToken")
                public String stepUpALToken;

                @c_2("onNetPolicy")
                public OnNetPolicy onNetPolicy = new OnNetPolicy();

                @c_2("zccAppFailOpenPolicy")
                public int zccAppFailOpenPolicy;

                @c_2("notificationTemplate")
                public NotificationTemplate notificationTemplate = new NotificationTemplate();

                @c_2("truncateLargeUDPDNSResponse")
                public boolean truncateLargeUDPDNSResponse;

                @c_2("purgeKerberosPreferredDCCache")
                public boolean purgeKerberosPreferredDCCache;

                /**
                 * Always non-null. The constructor overwrites only
                 * captivePortalWebSecDisableMinutes, so the other values come from
                 * CaptivePortalConfig's initializers.
                 */
                @c_2("captivePortalConfig")
                public CaptivePortalConfig captivePortalConfig = new CaptivePortalConfig();

                @c_2("disableParallelIpv4AndIPv6")
                public int disableParallelIpv4AndIPv6;

                @c_2("tunnelZappTraffic")
                public boolean tunnelZappTraffic;

                @c_2("enableZpaAdvanceReauth")
                public boolean enableZpaAdvanceReauth;

                @c_2("zdxConfig")
                public ZdxConfig zdxConfig = new ZdxConfig();

                @c_2("dropQuicTraffic")
                public boolean dropQuicTraffic;

                @c_2("followRoutingTable")
                public boolean followRoutingTable;

                @c_2("forceLocationRefreshSccm")
                public boolean forceLocationRefreshSccm;

                @c_2("disasterRecovery")
                public DisasterRecovery disasterRecovery = new DisasterRecovery();

                /**
                 * Replaced by a new instance in the constructor whenever policyInfo is present, so
                 * its defaults always apply.
                 */
                @c_2("lockdownConfig")
                public LockdownConfig lockdownConfig = new LockdownConfig();

                @c_2("sourcePortBasedBypasses")
                public String sourcePortBasedBypasses;

                @c_2("vpnGateways")
                public String vpnGateways;

                @c_2("useDefaultAdapterForDNS")
                public boolean useDefaultAdapterForDNS;

                public static class ZdxConfig {
                    @c_2("endToEndDiagnostics")
                    public EndToEndDiagnostics endToEndDiagnostics = new EndToEndDiagnostics();

                    /**
                     * Each flag is converted from an integer, with 0 giving false.
                     */
                    public static class EndToEndDiagnostics {
                        @c_2("trusted")
                        public boolean trusted;

                        @c_2("vpnTrusted")
                        public boolean vpnTrusted;

                        @c_2("offTrusted")
                        public boolean offTrusted;

                        @c_2("splitVpnTrusted")
                        public boolean splitVpnTrusted;
                    }
                }

                public static class NotificationTemplate {
                    @c_2("doNotDisturb")
                    public String doNotDisturb;

                    @c_2("customTimer")
                    public int customTimer;

                    @c_2("enableAppUpdatesNotification")
                    public String enableAppUpdatesNotification;

                    @c_2("enableClientNotification")
                    public String enableClientNotification;

                    @c_2("enableNotificationForZPAReauth")
                    public String enableNotificationForZPAReauth;

                    @c_2("enableServiceStatusNotification")
                    public String enableServiceStatusNotification;

                    @c_2("enableZiaNotification")
                    public String enableZiaNotification;

                    @c_2("enablePersistantNotification")
                    public String enablePersistantNotification;

                    @c_2("zpaReauthNotificationTime")
                    public int zpaReauthNotificationTime;

                    @c_2("ziaDNS")
                    public String ziaDNS;

                    @c_2("ziaDNSPopup")
                    public String ziaDNSPopup;

                    @c_2("ziaFirewall")
                    public String ziaFirewall;

                    @c_2("ziaFirewallPopup")
                    public String ziaFirewallPopup;

                    @c_2("ziaIPSPopup")
                    public String ziaIPSPopup;

                    @c_2("ziaIPS")
                    public String ziaIPS;

                    @c_2("ziaNotificationPersistant")
                    public String ziaNotificationPersistant;

                    @c_2("defaultTemplate")
                    public String defaultTemplate;

                    @c_2("templateName")
                    public String templateName;

                    @c_2("createdBy")
                    public String createdBy;

                    @c_2("editedBy")
                    public String editedBy;
                }

                /**
                 * Defaults used whenever no policy value overrides them: detection, fail-open and
                 * automatic capture on, embedded portal off, capture duration 5, web-security
                 * disable minutes 0.
                 */
                public static class CaptivePortalConfig {
                    @c_2("enableCaptivePortalDetection")
                    public boolean enableCaptivePortalDetection = true;
                    @c_2("enableEmbeddedCaptivePortal")
                    public boolean enableEmbeddedCaptivePortal = false;
                    @c_2("captivePortalWebSecDisableMinutes")
                    public int captivePortalWebSecDisableMinutes = 0;
                    @c_2("enableFailOpen")
                    public boolean enableFailOpen = true;
                    @c_2("automaticCapture")
                    public boolean automaticCapture = true;
                    @c_2("automaticCaptureDuration")
                    public int automaticCaptureDuration = 5;
                }

                public static class OnNetPolicy {
                    @c_2("hostname")
                    public String hostname;

                    @c_2("name")
                    public String name;

                    @c_2("dnsServers")
                    public String dnsServers;

                    @c_2("dnsSearchDomains")
                    public String dnsSearchDomains;

                    @c_2("predefinedTrustedNetworks")
                    public boolean predefinedTrustedNetworks;

                    /**
                     * Starts as an empty list, so it is never null even when no trusted networks
                     * are supplied.
                     */
                    @c_2("trustedNetworks")
                    public List<TrustedNetwork> trustedNetworks = new ArrayList<>();

                    @c_2("resolvedIpsForHostname")
                    public String resolvedIpsForHostname;

                    @c_2("trustedSubnets")
                    public String trustedSubnets;

                    @c_2("trustedGateways")
                    public String trustedGateways;

                    @c_2("trustedDhcpServers")
                    public String trustedDhcpServers;

                    @c_2("trustedEgressIps")
                    public String trustedEgressIps;

                    @c_2("conditionType")
                    public int conditionType;

                    @c_2("enableLWFDriver")
                    public int enableLWFDriver;

                    /**
                     * No initializer, so this is null when the source profile has no actions.
                     */
                    @c_2("forwardingProfileActions")
                    public List<ForwardingProfileAction> forwardingProfileActions;

                    /**
                     * Always non-null. actionTypeSplitVPN is always 0 after construction.
                     */
                    @c_2("forwardingProfileZPNAction")
                    public ForwardingProfileZPNAction forwardingProfileZPNAction = new ForwardingProfileZPNAction();

                    /**
                     * No initializer, so this is null when the source profile has no ZPA actions.
                     */
                    @c_2("forwardingProfileZpaActions")
                    public List<ForwardingProfileZpaAction> forwardingProfileZpaActions;

                    public static class TrustedNetwork {
                        @c_2("id")
                        public String id;

                        @c_2("active")
                        public boolean active;

                        @c_2("companyId")
                        public String companyId;

                        @c_2("conditionType")
                        public int conditionType;

                        @c_2("createdBy")
                        public String createdBy;

                        @c_2("dnsSearchDomains")
                        public String dnsSearchDomains;

                        @c_2("dnsServers")
                        public String dnsServers;

                        @c_2("editedBy")
                        public String editedBy;

                        @c_2("guid")
                        public String guid;

                        @c_2("hostnames")
                        public String hostnames;

                        @c_2("ssids")
                        public String ssids;

                        @c_2("networkName")
                        public String networkName;

                        @c_2("resolvedIpsForHostname")
                        public String resolvedIpsForHostname;

                        @c_2("trustedDhcpServers")
                        public String trustedDhcpServers;

                        @c_2("trustedEgressIps")
                        public String trustedEgressIps;

                        @c_2("trustedGateways")
                        public String trustedGateways;

                        @c_2("trustedSubnets")
                        public String trustedSubnets;
                    }

                    public static class ForwardingProfileZPNAction {
                        @c_2("actionTypeTrusted")
                        public int actionTypeTrusted;

                        @c_2("actionTypeVPN")
                        public int actionTypeVPN;

                        @c_2("actionTypeNonTrusted")
                        public int actionTypeNonTrusted;

                        @c_2("actionTypeSplitVPN")
                        public int actionTypeSplitVPN;
                    }

                    static public class ForwardingProfileZpaAction {
                        @c_2("actionType")
                        public int actionType;

                        @c_2("networkType")
                        public int networkType;

                        @c_2("DTLSTimeout")
                        public int DTLSTimeout;

                        @c_2("TLSTimeout")
                        public int TLSTimeout;

                        @c_2("latencyBasedServerEnablement")
                        public int latencyBasedServerEnablement;

                        @c_2("latencyBasedServerMTEnablement")
                        public int latencyBasedServerMTEnablement;

                        @c_2("lbsProbeInterval")
                        public int lbsProbeInterval;

                        @c_2("lbsProbeSampleSize")
                        public int lbsProbeSampleSize;

                        @c_2("lbsThresholdLimit")
                        public int lbsThresholdLimit;

                        @c_2("mtuForZadapter")
                        public int mtuForZadapter;

                        @c_2("primaryTransport")
                        public int primaryTransport;

                        @c_2("sendTrustedNetworkResultToZpa")
                        public int sendTrustedNetworkResultToZpa;

                        @c_2("partnerInfo")
                        public PartnerInfoObject partnerInfoObject = new PartnerInfoObject();

                        static public class PartnerInfoObject {
                            @c_2("allowTlsFallback")
                            public int allowTlsFallback;

                            @c_2("mtuForZadapter")
                            public int mtuForZadapter;

                            @c_2("primaryTransport")
                            public int primaryTransport;
                        }
                    }

                    static public class ForwardingProfileAction {
                        @c_2("TLSTimeout")
                        public int TLSTimeout;

                        @c_2("DTLSTimeout")
                        public int DTLSTimeout;

                        @c_2("actionType")
                        public int actionType;

                        @c_2("tunnel2FallbackType")
                        public int tunnel2FallbackType;

                        @c_2("sendAllDNSToTrustedServer")
                        public boolean sendAllDNSToTrustedServer;

                        @c_2("v4FailCloseTrustedDNSServer")
                        public String v4FailCloseTrustedDNSServer;

                        @c_2("v6FailCloseTrustedDNSServer")
                        public String v6FailCloseTrustedDNSServer;

                        @c_2("redirectWebTraffic")
                        public int redirectWebTraffic;

                        @c_2("useTunnel2ForProxiedWebTraffic")
                        public int useTunnel2ForProxiedWebTraffic;

                        @c_2("useTunnel2ForUnencryptedWebTraffic")
                        public int useTunnel2ForUnencryptedWebTraffic;

                        @c_2("latencyBasedZenEnablement")
                        public int latencyBasedZenEnablement;

                        @c_2("zenProbeInterval")
                        public int zenProbeInterval;

                        @c_2("zenProbeSampleSize")
                        public int zenProbeSampleSize;

                        @c_2("zenThresholdLimit")
                        public int zenThresholdLimit;

                        @c_2("mtuForZadapter")
                        public int mtuForZadapter;

                        @c_2("pathMtuDiscovery")
                        public int pathMtuDiscovery;

                        @c_2("blockUnreachableDomainsTraffic")
                        public int blockUnreachableDomainsTraffic;

                        @c_2("dropIpv6Traffic")
                        public boolean dropIpv6Traffic;

                        @c_2("dropIpv6TrafficInIpv6Network")
                        public boolean dropIpv6TrafficInIpv6Network;

                        @c_2("dropIpv6IncludeTrafficInT2")
                        public int dropIpv6IncludeTrafficInT2;

                        @c_2("customPac")
                        public String customPac;

                        @c_2("allowTLSFallback")
                        public int allowTLSFallback;

                        @c_2("primaryTransport")
                        public int primaryTransport;

                        @c_2("enablePacketTunnel")
                        public int enablePacketTunnel;

                        /**
                         * Default instance used when the source action has no systemProxyData. Its
                         * strings are null in that case.
                         */
                        @c_2("systemProxyData")
                        public SystemProxyData systemProxyData = new SystemProxyData();

                        @c_2("networkType")
                        public int networkType;

                        static public class SystemProxyData {
                            @c_2("enablePAC")
                            public int enablePAC;

                            @c_2("proxyAction")
                            public int proxyAction;

                            @c_2("pacDataPath")
                            public String pacDataPath;

                            @c_2("performGPUpdate")
                            public int performGPUpdate;

                            @c_2("enableAutoDetect")
                            public int enableAutoDetect;

                            @c_2("enableProxyServer")
                            public int enableProxyServer;

                            @c_2("proxyServerPort")
                            public String proxyServerPort;

                            @c_2("proxyServerAddress")
                            public String proxyServerAddress;

                            @c_2("bypassProxyForPrivateIP")
                            public int bypassProxyForPrivateIP;
                        }
                    }

                    @c_2("enableSplitVpnTN")
                    public int enableSplitVpnTN;

                    @c_2("enableAllDefaultAdaptersTN")
                    public int enableAllDefaultAdaptersTN;

                    @c_2("skipTrustedCriteriaMatch")
                    public int skipTrustedCriteriaMatch;
                }

                /**
                 * All-off defaults: both lockdown flags false and both bypass lists empty.
                 */
                public static class LockdownConfig {
                    @c_2("lockdownOnFwAvError")
                    public boolean lockdownOnFwAvError = false;
                    @c_2("lockdownOnDriverError")
                    public boolean lockdownOnDriverError = false;
                    @c_2("ipBypasses")
                    public String ipBypasses = "";
                    @c_2("appBypasses")
                    public String appBypasses = "";
                }

                /**
                 * Filled only when the policy has drPolicyObject, and otherwise left at Java
                 * defaults.
                 */
                public static class DisasterRecovery {
                    @c_2("enableZiaDR")
                    public boolean enableZiaDR;

                    @c_2("enableZpaDR")
                    public boolean enableZpaDR;

                    @c_2("allowZiaTest")
                    public boolean allowZiaTest;

                    @c_2("allowZpaTest")
                    public boolean allowZpaTest;

                    @c_2("ziaDRMethod")
                    public int ziaDRMethod;

                    @c_2("zpaDRBroker")
                    public String zpaDRBroker;

                    @c_2("ziaGlobalDbUrl")
                    public String ziaGlobalDbUrl;

                    @c_2("ziaCustomDbUrl")
                    public String ziaCustomDbUrl;

                    @c_2("ziaDomainName")
                    public String ziaDomainName;

                    @c_2("zpaDomainName")
                    public String zpaDomainName;

                    @c_2("ziaRSAPubKey")
                    public String ziaRSAPubKey;

                    @c_2("zpaRSAPubKey")
                    public String zpaRSAPubKey;

                    @c_2("checkInterval")
                    public int checkInterval;
                }
            }
        }

        /**
         * Filled only when clientConfiguration has zpnObject. samlForceExpired is always false and
         * machineDnsDomain always empty when it is filled.
         */
        public static class ZpaAuthData  {
            @c_2("os_version")
            public String osVersion;

            @c_2("nameid")
            public String nameid;

            @c_2("samlassertion")
            public String samlAssertion;

            @c_2("samlForceExpired")
            public boolean samlForceExpired;

            @c_2("machineHostName")
            public String machineHostName;

            @c_2("machineDnsDomain")
            public String machineDnsDomain;

            @c_2("platform")
            public String platform;

            @c_2("manufacturer")
            public String manufacturer;

            @c_2("device_model")
            public String deviceModel;
        }

        /**
         * Filled only when clientConfiguration has oneIdData. Otherwise all strings stay null and
         * numbers stay 0.
         */
        public static class OneIdData {
            @c_2("isOneIdEnabled")
            public boolean isOneIdEnabled;

            @c_2("oneIdCloudName")
            public String oneIdCloudName;

            @c_2("oneIdCloudHost")
            public String oneIdCloudHost;

            @c_2("oneIdMAHostName")
            public String oneIdMAHostName;

            @c_2("oneIdMAServiceId")
            public String oneIdMAServiceId;

            @c_2("oneIdDeviceId")
            public String oneIdDeviceId;

            @c_2("maDeviceId")
            public long maDeviceId;

            @c_2("oneIdEntitlementVersion")
            public String oneIdEntitlementVersion;

            @c_2("tokenEndpoint")
            public String tokenEndpoint;

            @c_2("authorizationEndpoint")
            public String authorizationEndpoint;

            @c_2("jwkEndpoint")
            public String jwkEndpoint;

            @c_2("registrationToken")
            public String registrationToken;

            @c_2("userAccessToken")
            public String userAccessToken;

            @c_2("deviceAccessToken")
            public String deviceAccessToken;

            @c_2("devicePrivKey")
            public String devicePrivKey;

            @c_2("devicePubKey")
            public String devicePubKey;

            @c_2("accessToken")
            public String accessToken;

            @c_2("idToken")
            public String idToken;

            @c_2("expireIn")
            public long expireIn;

            @c_2("authUrl")
            public String authUrl;

            @c_2("redirectUrl")
            public String redirectUrl;

            @c_2("zccSessionId")
            public long zccSessionId;
        }
    }

    /**
     * One entry per posture profile. name and udid are never null after construction, while type,
     * id and result are copied unchanged.
     */
    public static class PostureResult {
        @c_2("type")
        public int type;
        @c_2("name")
        public String name;
        @c_2("id")
        public long id;
        @c_2("result")
        public int result;
        @c_2("udid")
        public String udid;
    }
}
