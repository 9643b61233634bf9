/*
 * Turns a ClientConfiguration into a tree of tunnel settings that Gson can serialize, with each
 * JSON key set by @SerializedName. The constructor walks the client policy's device, company and
 * policy sections, then the zpn object, the one-id data and the posture profiles, and copies each
 * value into nested ClientConfig classes. Along the way most null strings become empty strings,
 * number-like strings go through Integer.parseInt, and int or text flags become booleans. Field
 * initializers create the nested targets up front, so an absent source section leaves defaults
 * rather than null. Lists are the exception: they are built only when their source exists. Some
 * fields get fixed values whatever the input holds.
 */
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


import com.google.gson.annotations.SerializedName;

/**
 * The class has no behavior beyond its one constructor. Whatever serializes an instance sees the
 * values the constructor left, plus any changes callers make to the public fields afterwards.
 */
public class TunnelConfigurationObject {

    /**
     * Kept as text and parsed where it is used, so the fallback for lbzMinimalRttUs is the int
     * 50000. It applies only when the source string is null. An empty source string still reaches
     * Integer.parseInt and throws NumberFormatException.
     */
    private static final String DEFAULT_RTTU = "50000";

    /**
     * Created eagerly, and so are the objects nested inside it. This lets the constructor assign
     * deep paths such as clientConfig.clientPolicy.companyInfo.proxyPort without a null check at
     * each level.
     */
    @SerializedName("clientConfig")
    public ClientConfig clientConfig = new ClientConfig();

    /**
     * The constructor never touches this field or the ones after it up to tunEstStartReason. They
     * keep these initial values unless a caller assigns them after construction.
     */
    @SerializedName("externalProxyList")
    public String externalProxyList = "";

    @SerializedName("tunnelUserAgent")
    public String tunnelUserAgent = "";

    @SerializedName("processAppIdentities")
    public String processAppIdentities = "";

    /**
     * Separate from clientConfig.clientPolicy.companyInfo.stepUpAuthEnabled, which the constructor
     * sets to false. Setting this top-level flag does not change the nested one.
     */
    @SerializedName("stepUpAuthEnabled")
    public boolean stepUpAuthEnabled = false;

    /**
     * Separate from clientConfig.clientPolicy.policyInfo.stepUpALToken. The constructor sets that
     * nested token to an empty string, and only when the source policy info is present.
     */
    @SerializedName("stepUpALToken")
    public String stepUpALToken = "";

    /**
     * Not linked to clientConfig.oneIdData.zccSessionId, which the constructor writes as 0
     * whenever one-id data exists.
     */
    @SerializedName("sessionId")
    public int sessionId = 0;

    @SerializedName("switchToCloud")
    public boolean switchToCloud = false;

    /**
     * A long that stays 0 until something outside the constructor records a start time. Its
     * companion reason string likewise stays empty.
     */
    @SerializedName("tunnelEstStartTime")
    public long tunnelEstStartTime = 0;

    @SerializedName("tunEstStartReason")
    public String tunEstStartReason = "";

    /**
     * Has no initializer. The constructor copies it from the alwaysOnVpn argument, as it does the
     * next four fields, before reading any policy. These five values are therefore set even when
     * the client policy is null.
     */
    @SerializedName("isAlwaysOnVpn")
    public boolean isAlwaysOnVpn ;

    @SerializedName("useAndroidFdProtect")
    public boolean useAndroidFdProtect ;

    /**
     * Passed through from the enableFips argument as an int; the constructor does not interpret
     * it.
     */
    @SerializedName("enableFips")
    public int enableFips;

    /**
     * The same argument is written again into clientConfig.clientPolicy.deviceTrustResult, but
     * only in the branch for a non-null client policy. With a null policy the nested copy stays 0
     * while this one holds the argument.
     */
    @SerializedName("deviceTrustResult")
    public int deviceTrustResult;

    @SerializedName("isZIAEnrolled")
    public boolean isZIAEnrolled;

    /**
     * Filled from policyInfo.logMode, which is also stored as
     * clientConfig.clientPolicy.policyInfo.logMode. When the source policy info is null, both stay
     * 0.
     */
    @SerializedName("logMode")
    public int logMode;

    /**
     * Null when the configuration has no posture list, and an empty list when that list exists but
     * is empty. Readers tell "absent" from "empty" by checking for null.
     */
    @SerializedName("postureResult")
    public List<PostureResult> postureResult;

    /**
     * Requires a non-null clientConfiguration and a non-null zpaReauthNotificationUserControl
     * inside it; both are dereferenced without checks. Steps run in a fixed order: the arguments,
     * then the client policy sections, then zpn data, one-id data, the top-level client fields and
     * finally the posture results. A number-like source string that is non-null but not a decimal
     * integer, such as "" for proxyPort, makes Integer.parseInt throw NumberFormatException. The
     * exception leaves the constructor, so no object is produced.
     */
    public TunnelConfigurationObject(ClientConfiguration clientConfiguration, boolean alwaysOnVpn,
                                     boolean useAndroidFdProtect, int enableFips,
                                     int deviceTrustResult, boolean isZIAEnrolled,String version) {
        // Read once up front. When it is null, the whole policy block is skipped. Device, company
        // and policy targets then keep their pre-created objects, with null strings and zero
        // numbers.
        ClientPolicyObject clientPolicy = clientConfiguration.clientPolicy;
        this.isAlwaysOnVpn = alwaysOnVpn;
        this.useAndroidFdProtect = useAndroidFdProtect;
        this.enableFips = enableFips;
        this.deviceTrustResult = deviceTrustResult;
        this.isZIAEnrolled = isZIAEnrolled;
        if(clientPolicy != null) {
            // Each of the three sections is optional and is checked on its own below, so any
            // combination of them may be present.
            PolicyInfoObject policyInfo = clientPolicy.policyInfo;
            CompanyInfoObject companyInfo = clientPolicy.companyInfo;
            DeviceInfoObject deviceInfo = clientPolicy.deviceInfo;

            if(deviceInfo != null) {
                // The response fields are copied only when both device info and its response
                // exist. Otherwise the pre-created SmcaResponse keeps null strings, not empty
                // ones.
                SMCAResponseContract smcaResponse = deviceInfo.smcaResponse;
                if (smcaResponse != null) {
                    // Each value is normalized so that null becomes an empty string. Source and
                    // target names differ here: for example, the source proxyUserName lands in
                    // proxyUsername, which serializes under the snake_case key proxy_username.
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.groupIds = smcaResponse.group_ids == null ? "" : smcaResponse.group_ids ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.userId = smcaResponse.userId == null ? "" : smcaResponse.userId ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.smcaId = smcaResponse.smcaId == null ? "" : smcaResponse.smcaId ;
                    // The proxy credentials are copied as plain text with the same null-to-empty
                    // rule; nothing here transforms them.
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyUsername = smcaResponse.proxyUserName == null ? "" : smcaResponse.proxyUserName ;
                    this.clientConfig.clientPolicy.deviceInfo.smcaResponse.proxyPassword = smcaResponse.proxyPassword == null ? "" : smcaResponse.proxyPassword ;
                }
                // Copied whenever device info exists, even when its response object is absent.
                this.clientConfig.clientPolicy.deviceInfo.loginName = deviceInfo.loginName == null ? "" : deviceInfo.loginName ;
            }

            if (companyInfo != null) {
                // Endpoint settings are copied only when the source has them. Otherwise the
                // pre-created target keeps zero ints and null strings.
                if (companyInfo.endpointIntegration != null) {
                    ClientConfig.ClientPolicy.CompanyInfo.EndpointIntegration endpointIntegration = this.clientConfig.clientPolicy.companyInfo.endpointIntegration;
                    // The int values tunnelTCPLocalPort, firefoxIntegrationEnabled and
                    // dropNonLandetoPacket are copied directly. Only the three string values get
                    // the null-to-empty rule.
                    endpointIntegration.tunnelTCPLocalPort = companyInfo.endpointIntegration.tunnelTCPLocalPort;
                    endpointIntegration.firefoxIntegrationEnabled = companyInfo.endpointIntegration.firefoxIntegrationEnabled;
                    endpointIntegration.vpnTrustedNetworkAdapters = companyInfo.endpointIntegration.vpnTrustedNetworkAdapters == null ? "" : companyInfo.endpointIntegration.vpnTrustedNetworkAdapters ;
                    endpointIntegration.vpnServices = companyInfo.endpointIntegration.vpnServices ==  null ? "" : companyInfo.endpointIntegration.vpnServices;
                    endpointIntegration.dropNonLandetoPacket = companyInfo.endpointIntegration.dropNonLandetoPacket;
                    endpointIntegration.syntheticIPRange = companyInfo.endpointIntegration.syntheticIPRange == null ? "" : companyInfo.endpointIntegration.syntheticIPRange;
                }
                this.clientConfig.clientPolicy.companyInfo.disableZIAAltCloudSupport = companyInfo.disableZIAAltCloudSupport;
                this.clientConfig.clientPolicy.companyInfo.proxyEnabled = companyInfo.proxyEnabled == null ? "" : companyInfo.proxyEnabled;
                // Parsed from text to int. Null gives 0 and "8080" gives 8080, but "" or "abc"
                // throws NumberFormatException out of the constructor. The same null-or-parse
                // pattern is used below for the lbz ICMP counts, zpnPort and lbbMinimalRttUs.
                this.clientConfig.clientPolicy.companyInfo.proxyPort = companyInfo.proxyPort == null ? 0 :  Integer.parseInt(companyInfo.proxyPort);
                // Custom port lists stay text, with null becoming empty; they are not parsed or
                // split here.
                this.clientConfig.clientPolicy.companyInfo.customPortsForT1 = companyInfo.customPortsForT1  == null ? "" : companyInfo.customPortsForT1;
                this.clientConfig.clientPolicy.companyInfo.customPortsForT2 = companyInfo.customPortsForT2== null ? "" :companyInfo.customPortsForT2;
                // A plain int copy with no conversion, so a source value of 0 stays 0.
                this.clientConfig.clientPolicy.companyInfo.zt2HealthProbeInterval = companyInfo.zt2HealthProbeInterval;
                // Converted with String.valueOf instead of the null-to-empty check used on the
                // neighbouring strings; companySize and fastPropPolicyVersion are handled the same
                // way. A value of 42 becomes "42".
                this.clientConfig.clientPolicy.companyInfo.companyOrgId = String.valueOf(companyInfo.companyOrgId);
                this.clientConfig.clientPolicy.companyInfo.ziaCloudName = companyInfo.ziaCloudName==null ? "" :companyInfo.ziaCloudName;
                // The source field authHeaderPassphrase is stored under the shorter target name
                // passphrase and the key of the same name.
                this.clientConfig.clientPolicy.companyInfo.passphrase = companyInfo.authHeaderPassphrase==null ? "" :companyInfo.authHeaderPassphrase;
                this.clientConfig.clientPolicy.companyInfo.companySize = String.valueOf(companyInfo.companySize);
                this.clientConfig.clientPolicy.companyInfo.fastPropPolicyVersion = String.valueOf(companyInfo.fastPropPolicyVersion);
                this.clientConfig.clientPolicy.companyInfo.enableZiaNotifications = companyInfo.enableZiaNotifications;
                this.clientConfig.clientPolicy.companyInfo.useTunnel2SmeForTunnel1 = companyInfo.useTunnel2SmeForTunnel1;
                // Unlike the other parsed numbers, a null here falls back to DEFAULT_RTTU instead
                // of 0. An absent value yields 50000, while "20000" yields 20000.
                this.clientConfig.clientPolicy.companyInfo.lbzMinimalRttUs = companyInfo.lbzMinimalRttUs == null ? Integer.parseInt(DEFAULT_RTTU) : Integer.parseInt(companyInfo.lbzMinimalRttUs);
                // True only for the text "1". Null, "0", "true" and "yes" all give false. Compare
                // the fail-open and privacy flags further down, where any non-null value other
                // than "0" counts as true.
                this.clientConfig.clientPolicy.companyInfo.enableLbzIcmpProbeType = companyInfo.enableLbzIcmpProbeType != null && companyInfo.enableLbzIcmpProbeType.equalsIgnoreCase("1");
                this.clientConfig.clientPolicy.companyInfo.lbzIcmpPacketsCountPerSet = companyInfo.lbzIcmpPacketsCountPerSet == null ? 0 : Integer.parseInt(companyInfo.lbzIcmpPacketsCountPerSet) ;
                this.clientConfig.clientPolicy.companyInfo.lbzIcmpPacketLossThreshold = companyInfo.lbzIcmpPacketLossThreshold == null ? 0 :  Integer.parseInt(companyInfo.lbzIcmpPacketLossThreshold) ;
                this.clientConfig.clientPolicy.companyInfo.disableZPAAltCloudSupport = companyInfo.disableZPAAltCloudSupport ;
                // The zpn server, cloud, enabled flag and both CA certificates are strings
                // normalized to empty. Only the port between them is parsed to an int.
                this.clientConfig.clientPolicy.companyInfo.zpnServerV2 = companyInfo.zpnServerV2 == null ? "" : companyInfo.zpnServerV2 ;
                this.clientConfig.clientPolicy.companyInfo.zpnPort = companyInfo.zpnPort == null ? 0 : Integer.parseInt(companyInfo.zpnPort) ;
                this.clientConfig.clientPolicy.companyInfo.zpnCloud = companyInfo.zpnCloud == null ? "" : companyInfo.zpnCloud ;
                this.clientConfig.clientPolicy.companyInfo.zpnEnabled = companyInfo.zpnEnabled == null ? "" : companyInfo.zpnEnabled;
                this.clientConfig.clientPolicy.companyInfo.zpnCaCert = companyInfo.zpnCACert == null ? "" : companyInfo.zpnCACert ;
                this.clientConfig.clientPolicy.companyInfo.zpnCaCert2 = companyInfo.zpnCACert2 == null ? "" : companyInfo.zpnCACert2 ;
                // Company-level reauth notification time. The notification template, when present,
                // carries its own separate zpaReauthNotificationTime.
                this.clientConfig.clientPolicy.companyInfo.zpaReauthNotificationTime = companyInfo.zpaReauthNotificationTime;
                // The source is an int here. 0 maps to false, and any other value, negative ones
                // included, maps to true.
                this.clientConfig.clientPolicy.companyInfo.usePollsetForSocketReactor = companyInfo.usePollsetForSocketReactor == 0 ? false : true ;
                // May be replaced later in the constructor by the zpn object's certificate, but
                // only if this assignment leaves an empty string.
                this.clientConfig.clientPolicy.companyInfo.zpnSignedCert = companyInfo.zpnSignedCert == null ? "" : companyInfo.zpnSignedCert ;
                // Null gives 0 here, unlike lbzMinimalRttUs above, which falls back to 50000.
                this.clientConfig.clientPolicy.companyInfo.lbbMinimalRttUs = companyInfo.lbbMinimalRttUs == null ? 0 : Integer.parseInt(companyInfo.lbbMinimalRttUs) ;
                this.clientConfig.clientPolicy.companyInfo.zpaClientCertExpInDays = companyInfo.zpaClientCertExpInDays ;
                this.clientConfig.clientPolicy.companyInfo.enableQuickAckForZPA = companyInfo.enableQuickAckForZPA ;
                this.clientConfig.clientPolicy.companyInfo.disableSCCMLocationHint = companyInfo.disableSCCMLocationHint ;
                this.clientConfig.clientPolicy.companyInfo.installWebView2 = companyInfo.installWebView2;
                // A captive detection URL copied as text, normalized to empty when null.
                this.clientConfig.clientPolicy.companyInfo.captiveDetectionUrl = companyInfo.captiveDetectionUrl == null ? "" : companyInfo.captiveDetectionUrl ;
                // Kept as text rather than parsed, so a non-numeric value passes through unchanged
                // and cannot throw here.
                this.clientConfig.clientPolicy.companyInfo.keepAliveIntSeconds = companyInfo.keepAliveIntSeconds == null ? "" :  companyInfo.keepAliveIntSeconds ;

                // Fail-open values are copied only when the source has that section. Otherwise the
                // pre-created FailOpenPolicy keeps false flags, 0 counts and a null message.
                if (companyInfo.failOpenPolicy != null) {
                    // Text flag rule: null gives false and "0" gives false. Every other string
                    // gives true, including "1", "true" and even "".
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable = companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable != null && !companyInfo.failOpenPolicy.enableWebSecOnProxyUnreachable.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure = companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure != null && !companyInfo.failOpenPolicy.enableWebSecOnTunnelFailure.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.tunnelFailureRetryCount = companyInfo.failOpenPolicy.tunnelFailureRetryCount;
                    // The source is numeric here, so any non-zero value enables the prompt.
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.enableStrictEnforcementPrompt = companyInfo.failOpenPolicy.enableStrictEnforcementPrompt != 0;
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.strictEnforcementPromptDelaySeconds = companyInfo.failOpenPolicy.strictEnforcementPromptDelaySeconds;
                    this.clientConfig.clientPolicy.companyInfo.failOpenPolicy.strictEnforcementPromptMessage = companyInfo.failOpenPolicy.strictEnforcementPromptMessage == null ? "" : companyInfo.failOpenPolicy.strictEnforcementPromptMessage;
                }
                // The privacy section feeds two places: its own target object, and two values
                // copied up to clientPolicy itself. When the section is absent, both places keep
                // 0.
                if (companyInfo.userPrivacy != null) {
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.grantAccessToLandetoLogFolder = companyInfo.userPrivacy.grantAccessToLandetoLogFolder != null && !companyInfo.userPrivacy.grantAccessToLandetoLogFolder.equals("0");
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.disableCrashlytics = companyInfo.userPrivacy.disableCrashlytics != null && !companyInfo.userPrivacy.disableCrashlytics.equals("0");
                    // Parsed like proxyPort: null becomes 0, and a non-numeric string throws. The
                    // same source string is parsed again for the clientPolicy-level copy, so both
                    // copies hold the same number.
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.enablePacketCapture = companyInfo.userPrivacy.enablePacketCapture == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.enablePacketCapture);
                    this.clientConfig.clientPolicy.companyInfo.userPrivacy.overrideT2ProtocolSetting = companyInfo.userPrivacy.overrideT2ProtocolSetting == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.overrideT2ProtocolSetting);
                    this.clientConfig.clientPolicy.enablePacketCapture = companyInfo.userPrivacy.enablePacketCapture == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.enablePacketCapture);
                    this.clientConfig.clientPolicy.overrideT2ProtocolSetting = companyInfo.userPrivacy.overrideT2ProtocolSetting == null ? 0 : Integer.parseInt(companyInfo.userPrivacy.overrideT2ProtocolSetting);
                }
                this.clientConfig.clientPolicy.companyInfo.upmCloudName = companyInfo.upmCloudName == null ? "" : companyInfo.upmCloudName ;
                // An int copy with no conversion, unlike the boolean flags around it.
                this.clientConfig.clientPolicy.companyInfo.supportEnabled = companyInfo.supportEnabled ;
                // Cipher data stays text normalized to empty. The enable flag that follows is
                // copied as a boolean.
                this.clientConfig.clientPolicy.companyInfo.secureCipherData = companyInfo.secureCipherData == null ? "" : companyInfo.secureCipherData ;
                this.clientConfig.clientPolicy.companyInfo.enableSecureCipher = companyInfo.enableSecureCipher ;
                this.clientConfig.clientPolicy.companyInfo.ipv6Support = companyInfo.ipv6Support ;
                // Fixed to an empty string; no source value is read for it.
                this.clientConfig.clientPolicy.companyInfo.ipvPolicy = "" ;
                this.clientConfig.clientPolicy.companyInfo.ziaEnabledForUser = companyInfo.ziaEnabledForUser ;
                this.clientConfig.clientPolicy.companyInfo.upmEnabledForUser = companyInfo.upmEnabledForUser ;
                this.clientConfig.clientPolicy.companyInfo.zpaEnabledForUser = companyInfo.zpaEnabledForUser ;
                // Stores the source object's toString() output, so the target holds whatever text
                // that type produces. Null yields an empty string.
                this.clientConfig.clientPolicy.companyInfo.traceroutePolicy = companyInfo.traceroutePolicy == null ? "" : companyInfo.traceroutePolicy.toString();
                this.clientConfig.clientPolicy.companyInfo.enableNotificationForZPAReauth =  companyInfo.enableNotificationForZPAReauth;
                this.clientConfig.clientPolicy.companyInfo.clearMupCache = companyInfo.clearMupCache;
                this.clientConfig.clientPolicy.companyInfo.executeGpoUpdate = companyInfo.executeGpoUpdate;
                this.clientConfig.clientPolicy.companyInfo.serviceStatusNotifDelaySec = companyInfo.serviceStatusNotifDelaySec;
                // Stricter than the fail-open flags: only the exact text "1" gives true, so "true"
                // or "2" give false.
                this.clientConfig.clientPolicy.companyInfo.restoreLWFAdapterBinding = companyInfo.restoreLWFAdapterBinding != null && companyInfo.restoreLWFAdapterBinding.equals("1");
                this.clientConfig.clientPolicy.companyInfo.vpnBypassRefreshInterval = companyInfo.vpnBypassRefreshInterval;
                // The log file extension and public key are copied as text, with null becoming
                // empty; no key parsing happens here.
                this.clientConfig.clientPolicy.companyInfo.zappLogsFileExtension = companyInfo.zappLogsFileExtension == null ? "" : companyInfo.zappLogsFileExtension ;
                this.clientConfig.clientPolicy.companyInfo.zappLogsPublicKey = companyInfo.zappLogsPublicKey == null ? "" : companyInfo.zappLogsPublicKey ;
                this.clientConfig.clientPolicy.companyInfo.msHostname = companyInfo.msHostname == null ? "" : companyInfo.msHostname ;
                // Copied as an int, not converted to a boolean.
                this.clientConfig.clientPolicy.companyInfo.enablePortBasedZPAFilter = companyInfo.enablePortBasedZPAFilter ;
                // Fixed to false whatever the company info holds.
                this.clientConfig.clientPolicy.companyInfo.stepUpAuthEnabled = false ;
                this.clientConfig.clientPolicy.companyInfo.useIPv6LandetoDomains = companyInfo.useIPv6LandetoDomains;
                // Assigned by reference, so the target and the source company info share one map,
                // and a change made through either is seen by both. There is no null check: a null
                // map stays null.
                this.clientConfig.clientPolicy.companyInfo.landetoDomains = companyInfo.landetoDomains;
                // The four service hostnames are normalized to empty when null. No parsing or
                // validation is done.
                this.clientConfig.clientPolicy.companyInfo.zccHostname = companyInfo.zccHostname == null ? "" : companyInfo.zccHostname ;
                this.clientConfig.clientPolicy.companyInfo.zadHostname = companyInfo.zadHostname == null ? "" : companyInfo.zadHostname ;
                this.clientConfig.clientPolicy.companyInfo.zdxHostname = companyInfo.zdxHostname == null ? "" : companyInfo.zdxHostname ;
                this.clientConfig.clientPolicy.companyInfo.zdpHostname = companyInfo.zdpHostname == null ? "" : companyInfo.zdpHostname ;
                // These three company values are stored on clientPolicy itself rather than on its
                // companyInfo. enableZiaNotifications therefore appears in both places with the
                // same value. clientPolicy.companyInfo here refers to the same object as the local
                // companyInfo.
                this.clientConfig.clientPolicy.dnsCacheTTL = clientPolicy.companyInfo.dnsCacheTTL;
                this.clientConfig.clientPolicy.enableZiaNotifications = clientPolicy.companyInfo.enableZiaNotifications;
                this.clientConfig.clientPolicy.zadEnabledForUser = companyInfo.zadEnabledForUser;
            }

            // When policy info is null, this whole block is skipped. pacType stays 0, onNetPolicy
            // keeps an empty trusted list and null action lists, and the top-level logMode stays
            // 0.
            if(policyInfo != null) {
                this.logMode = policyInfo.logMode;
                // bypassMmsApps is an int copied directly. The Android bypass list on the next
                // line is text normalized to empty.
                this.clientConfig.clientPolicy.policyInfo.bypassMmsApps = policyInfo.bypassMmsApps;
                this.clientConfig.clientPolicy.policyInfo.bypassAndroidApps = policyInfo.bypassAndroidApps == null ? "" : policyInfo.bypassAndroidApps;
                // PAC source choice: a non-empty pacDataPath wins, otherwise pacUrl is used, and
                // if both are null or empty the result is "". For example, pacDataPath "" with
                // pacUrl "p.pac" gives "p.pac".
                this.clientConfig.clientPolicy.policyInfo.pacDataPath = policyInfo.pacDataPath == null ? "" : policyInfo.pacDataPath;
                if(this.clientConfig.clientPolicy.policyInfo.pacDataPath.isEmpty()){
                    this.clientConfig.clientPolicy.policyInfo.pacDataPath = policyInfo.pacUrl == null ? "" : policyInfo.pacUrl;
                }
                // pacType is decided from the chosen path before resolvePacDataPath runs. A
                // non-empty path gives PAC_URL's code and an empty one gives NO_PAC's code,
                // whatever the resolution later returns.
                if(!this.clientConfig.clientPolicy.policyInfo.pacDataPath.isEmpty()){
                    //PAC URL Case
                    this.clientConfig.clientPolicy.policyInfo.pacType = PacMode.PAC_URL.getCode();
                }else {
                    //NO PAC case
                    this.clientConfig.clientPolicy.policyInfo.pacType = PacMode.NO_PAC.getCode();
                }
                // The resolved path replaces the chosen one, and pacType is not recomputed
                // afterwards. The same helper is applied to each forwarding action's system proxy
                // path further down.
                this.clientConfig.clientPolicy.policyInfo.pacDataPath = ClientConfiguration.resolvePacDataPath(clientConfiguration, this.clientConfig.clientPolicy.policyInfo.pacDataPath);
                this.clientConfig.clientPolicy.policyInfo.fallbackToGatewayDomain = policyInfo.fallbackToGatewayDomain;
                this.clientConfig.clientPolicy.policyInfo.allowZiaOnAnyAdapter = policyInfo.allowZiaOnAnyAdapter;
                this.clientConfig.clientPolicy.policyInfo.usePacPortForT1 = policyInfo.usePacPortForT1;
                this.clientConfig.clientPolicy.policyInfo.usePacPortForT2 = policyInfo.usePacPortForT2;
                // The IPv4, IPv6 and DNS include and exclude lists are copied as text, with null
                // becoming empty. No parsing or validation happens here.
                this.clientConfig.clientPolicy.policyInfo.packetTunnelIncludeList = policyInfo.packetTunnelIncludeList == null ? "" : policyInfo.packetTunnelIncludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelExcludeList = policyInfo.packetTunnelExcludeList == null ? "" : policyInfo.packetTunnelExcludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelIncludeListForIPv6 = policyInfo.packetTunnelIncludeListForIPv6 == null ? "" : policyInfo.packetTunnelIncludeListForIPv6;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelExcludeListForIPv6 = policyInfo.packetTunnelExcludeListForIPv6 == null ? "" : policyInfo.packetTunnelExcludeListForIPv6;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelDnsIncludeList = policyInfo.packetTunnelDnsIncludeList == null ? "" : policyInfo.packetTunnelDnsIncludeList;
                this.clientConfig.clientPolicy.policyInfo.packetTunnelDnsExcludeList = policyInfo.packetTunnelDnsExcludeList == null ? "" : policyInfo.packetTunnelDnsExcludeList;
                // TextUtils.isEmpty treats both null and "" as empty, so either gives 0. This is
                // more tolerant than the null-only checks on the company numbers, where "" throws.
                // A value such as "abc" still throws NumberFormatException.
                this.clientConfig.clientPolicy.policyInfo.zpaAdvanceReauthTime = TextUtils.isEmpty(policyInfo.zpaAdvanceReauthTime) ? 0 : Integer.parseInt(policyInfo.zpaAdvanceReauthTime);
                this.clientConfig.clientPolicy.policyInfo.enableZpaAdvanceReauth = policyInfo.enableZpaAdvanceReauth;
                // Fixed to false; the source policy is not consulted.
                this.clientConfig.clientPolicy.policyInfo.forceLocationRefreshSccm = false;

                // Both the zdx config and its end-to-end section must exist, otherwise the four
                // flags stay false. Each source int maps to true when it is non-zero, so 2 gives
                // true and 0 gives false.
                if (policyInfo.zdxConfig != null) {
                    if (policyInfo.zdxConfig.endToEndDiagnostics != null) {
                        ClientConfig.ClientPolicy.PolicyInfo.ZdxConfig.EndToEndDiagnostics zdxAdpater = this.clientConfig.clientPolicy.policyInfo.zdxConfig.endToEndDiagnostics;
                        zdxAdpater.trusted = policyInfo.zdxConfig.endToEndDiagnostics.trusted != 0;
                        zdxAdpater.vpnTrusted = policyInfo.zdxConfig.endToEndDiagnostics.vpnTrusted != 0;
                        zdxAdpater.offTrusted = policyInfo.zdxConfig.endToEndDiagnostics.offTrusted != 0;
                        zdxAdpater.splitVpnTrusted = policyInfo.zdxConfig.endToEndDiagnostics.splitVpnTrusted != 0;
                    }
                }

                // Unlike most sections, the template strings are copied without null
                // normalization, so a null in the source stays null in the target.
                if (policyInfo.notificationTemplate != null) {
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

                // Forwarding profile data fills onNetPolicy. Without a forwarding profile,
                // onNetPolicy keeps an empty trusted network list, null action lists, a zeroed ZPN
                // action and null strings.
                if (policyInfo.forwardingProfile != null) {
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.hostname = policyInfo.forwardingProfile.hostname == null ? "" : policyInfo.forwardingProfile.hostname;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.name = policyInfo.forwardingProfile.name == null ? "" : policyInfo.forwardingProfile.name;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.dnsServers = policyInfo.forwardingProfile.dnsServers == null ? "" : policyInfo.forwardingProfile.dnsServers;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.dnsSearchDomains = policyInfo.forwardingProfile.dnsSearchDomains == null ? "" : policyInfo.forwardingProfile.dnsSearchDomains;

                    // A boolean copied directly; it is set whether or not the explicit trusted
                    // network list below is present.
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.predefinedTrustedNetworks = policyInfo.forwardingProfile.predefinedTrustedNetworks;
                    if (policyInfo.forwardingProfile.trustedNetworks != null) {
                        // A fresh list replaces the initial empty one. Each source entry is copied
                        // into a new TrustedNetwork, with null strings turned into empty ones, so
                        // the target does not share entry objects with the source. A null element
                        // in the source list would throw NullPointerException when its fields are
                        // read.
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedNetworks = new ArrayList<>();
                        // The source list already holds this same target class. The loop still
                        // copies it field by field so the null-to-empty rule applies to every
                        // string.
                        for (ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork trustedNetworkObject : policyInfo.forwardingProfile.trustedNetworks) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork trustedNetwork = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork();
                            trustedNetwork.id = trustedNetworkObject.id == null ? "" : trustedNetworkObject.id;
                            trustedNetwork.active = trustedNetworkObject.active;
                            trustedNetwork.companyId = trustedNetworkObject.companyId == null ? "" : trustedNetworkObject.companyId;
                            // conditionType is an int and active a boolean, so both are copied
                            // without normalization.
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
                    // These profile-level criteria are normalized separately from the per-network
                    // values above; the two sets are not merged.
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.resolvedIpsForHostname = policyInfo.forwardingProfile.resolvedIpsForHostname == null ? "" : policyInfo.forwardingProfile.resolvedIpsForHostname;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedSubnets = policyInfo.forwardingProfile.trustedSubnets == null ? "" : policyInfo.forwardingProfile.trustedSubnets;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedGateways = policyInfo.forwardingProfile.trustedGateways == null ? "" : policyInfo.forwardingProfile.trustedGateways;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedDhcpServers = policyInfo.forwardingProfile.trustedDhcpServers == null ? "" : policyInfo.forwardingProfile.trustedDhcpServers;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.trustedEgressIps = policyInfo.forwardingProfile.trustedEgressIps == null ? "" : policyInfo.forwardingProfile.trustedEgressIps;
                    // Copied as an int. The per-network conditionType values are kept on each
                    // entry independently.
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.conditionType = policyInfo.forwardingProfile.conditionType;

                    // The three action types come from the source getters. actionTypeSplitVPN is
                    // written as 0 whenever the source action exists, and stays 0 otherwise
                    // through the int default.
                    if (policyInfo.forwardingProfile.forwardingProfileZPNAction != null) {
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeTrusted = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeTrusted();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeVPN = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeVPN();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeNonTrusted = policyInfo.forwardingProfile.forwardingProfileZPNAction.getActionTypeNonTrusted();
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZPNAction.actionTypeSplitVPN = 0;
                    }

                    // Built only when the source list exists, so otherwise the target list stays
                    // null. Each entry becomes a new target object. latencyBasedServerEnablement
                    // is forced to 0, while the MT variant is copied.
                    if (policyInfo.forwardingProfile.forwardingProfileZpaActions != null) {
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZpaActions = new ArrayList<>();
                        for (ForwardingProfileZpaActionObject zpaAction : policyInfo.forwardingProfile.forwardingProfileZpaActions) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction znpAction = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction();
                            znpAction.actionType = zpaAction.actionType;
                            znpAction.networkType = zpaAction.networkType;
                            // The DTLS and TLS timeouts, probe values, MTU and transport are int
                            // copies with no range checks.
                            znpAction.DTLSTimeout = zpaAction.DTLSTimeout;
                            znpAction.TLSTimeout = zpaAction.TLSTimeout;
                            znpAction.latencyBasedServerEnablement = 0 ;
                            znpAction.latencyBasedServerMTEnablement = zpaAction.latencyBasedServerMTEnablement;
                            znpAction.lbsProbeInterval = zpaAction.lbsProbeInterval;
                            znpAction.lbsProbeSampleSize = zpaAction.lbsProbeSampleSize;
                            znpAction.lbsThresholdLimit = zpaAction.lbsThresholdLimit;
                            znpAction.mtuForZadapter = zpaAction.mtuForZadapter;
                            znpAction.primaryTransport = zpaAction.primaryTransport;
                            znpAction.sendTrustedNetworkResultToZpa = zpaAction.sendTrustedNetworkResultToZpa;
                            // When the source partner info is null, the new action keeps its
                            // pre-created PartnerInfoObject with zero values. The partnerInfo
                            // field is therefore non-null for every entry built here.
                            if(zpaAction.partnerInfo != null) {
                                ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction.PartnerInfoObject objPartnerInfo = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction.PartnerInfoObject();
                                objPartnerInfo.allowTlsFallback = zpaAction.partnerInfo.allowTlsFallback;
                                objPartnerInfo.primaryTransport = zpaAction.partnerInfo.primaryTransport;
                                objPartnerInfo.mtuForZadapter = zpaAction.partnerInfo.mtuForZadapter;
                                znpAction.partnerInfoObject = objPartnerInfo;
                            }
                            this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileZpaActions.add(znpAction);
                        }
                    }

                    // Same pattern as the ZPA actions: a new list only when the source has one,
                    // and one new target object per source entry, in source order.
                    if (policyInfo.forwardingProfile.forwardingProfileActions != null) {
                        this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileActions = new ArrayList<>();
                        for (ForwardingProfileAction objAct : policyInfo.forwardingProfile.forwardingProfileActions) {
                            ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction act = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction();
                            act.TLSTimeout = objAct.TLSTimeout;
                            act.DTLSTimeout = objAct.DTLSTimeout;
                            act.actionType = objAct.actionType;
                            act.tunnel2FallbackType = objAct.tunnel2FallbackType;
                            // Source int to boolean: 0 gives false, anything else gives true. The
                            // two fail-close DNS server strings that follow are set to empty, and
                            // useTunnel2ForUnencryptedWebTraffic is set to 0, whatever the source
                            // holds.
                            act.sendAllDNSToTrustedServer = !(objAct.sendAllDNSToTrustedServer == 0);
                            act.v4FailCloseTrustedDNSServer = "";
                            act.v6FailCloseTrustedDNSServer = "";
                            // redirectWebTraffic and useTunnel2ForProxiedWebTraffic are copied as
                            // ints, not converted to booleans.
                            act.redirectWebTraffic = objAct.redirectWebTraffic;
                            act.useTunnel2ForProxiedWebTraffic = objAct.useTunnel2ForProxiedWebTraffic;
                            act.useTunnel2ForUnencryptedWebTraffic = 0;
                            act.latencyBasedZenEnablement = objAct.latencyBasedZenEnablement;
                            act.zenProbeInterval = objAct.zenProbeInterval;
                            act.zenProbeSampleSize = objAct.zenProbeSampleSize;
                            act.zenThresholdLimit = objAct.zenThresholdLimit;
                            act.mtuForZadapter = objAct.mtuForZadapter;
                            act.pathMtuDiscovery = objAct.pathMtuDiscovery;
                            act.blockUnreachableDomainsTraffic = objAct.blockUnreachableDomainsTraffic;
                            // Both IPv6 drop flags use the same non-zero rule.
                            // dropIpv6IncludeTrafficInT2 stays an int copied as is.
                            act.dropIpv6Traffic = !(objAct.dropIpv6Traffic == 0);
                            act.dropIpv6TrafficInIpv6Network = !(objAct.dropIpv6TrafficInIpv6Network == 0);
                            act.dropIpv6IncludeTrafficInT2 = objAct.dropIpv6IncludeTrafficInT2;
                            // Copied as is, so a null custom PAC stays null rather than becoming
                            // empty.
                            act.customPac = objAct.customPac;
                            act.allowTLSFallback = objAct.allowTLSFallback;
                            act.primaryTransport = objAct.primaryTransport;
                            act.enablePacketTunnel = objAct.enablePacketTunnel;
                            // Without source proxy data, the action keeps its pre-created
                            // SystemProxyData, whose strings, pacDataPath included, stay null
                            // rather than empty and whose ints stay 0.
                            if (objAct.systemProxyData != null) {
                                ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction.SystemProxyData systemProxyData = new ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileAction.SystemProxyData();
                                systemProxyData.enablePAC = objAct.systemProxyData.enablePAC;
                                systemProxyData.proxyAction = objAct.systemProxyData.proxyAction;
                                // Same precedence as the policy-level path: a non-empty
                                // pacDataPath first, then a non-empty pacURL, else the empty
                                // string set here. The result is then passed through
                                // resolvePacDataPath.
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
                                // Port and address stay text, with null becoming empty and no
                                // parsing, so unlike proxyPort a malformed port cannot throw here.
                                systemProxyData.proxyServerPort = objAct.systemProxyData.proxyServerPort == null ? "" : objAct.systemProxyData.proxyServerPort;
                                systemProxyData.proxyServerAddress = objAct.systemProxyData.proxyServerAddress == null ? "" : objAct.systemProxyData.proxyServerAddress;
                                systemProxyData.bypassProxyForPrivateIP = objAct.systemProxyData.bypassProxyForPrivateIP;
                                act.systemProxyData = systemProxyData;
                            }
                            // Copied for every action entry, including those without proxy data.
                            act.networkType = objAct.networkType;
                            this.clientConfig.clientPolicy.policyInfo.onNetPolicy.forwardingProfileActions.add(act);
                        }
                    }
                    // The split-VPN and all-default-adapters trusted network switches are fixed to
                    // 0. Only the LWF driver and skip-criteria values come from the profile.
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableLWFDriver = policyInfo.forwardingProfile.enableLWFDriver;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableSplitVpnTN = 0;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.enableAllDefaultAdaptersTN = 0;
                    this.clientConfig.clientPolicy.policyInfo.onNetPolicy.skipTrustedCriteriaMatch = policyInfo.forwardingProfile.skipTrustedCriteriaMatch;

                }

                // A new LockdownConfig replaces the initial one. Its values equal the initializers
                // (both flags false, both bypass strings empty), so the result does not depend on
                // the source policy.
                this.clientConfig.clientPolicy.policyInfo.lockdownConfig = new ClientConfig.ClientPolicy.PolicyInfo.LockdownConfig();
                // Several values in this run are fixed constants rather than copied: the firewall
                // rule flag, DNS exclusion priority, WinHttp restart, exempted containers,
                // loopback restriction, anti-tampering, both fail policies, the step-up token, UDP
                // DNS truncation, Kerberos cache purge and source-port bypasses.
                this.clientConfig.clientPolicy.policyInfo.installWindowsFirewallInboundRule = false;
                this.clientConfig.clientPolicy.policyInfo.useV8JsEngine = policyInfo.useV8JsEngine;
                this.clientConfig.clientPolicy.policyInfo.prioritizeDnsExclusions = false;
                // The same source value as the top-level logMode set at the start of this block.
                this.clientConfig.clientPolicy.policyInfo.logMode = policyInfo.logMode;
                this.clientConfig.clientPolicy.policyInfo.logFileSize = policyInfo.logFileSize;
                this.clientConfig.clientPolicy.policyInfo.enableZdpForPolicy = policyInfo.enableZdpForPolicy;
                this.clientConfig.clientPolicy.policyInfo.restartWinHttpSvc = 0;
                this.clientConfig.clientPolicy.policyInfo.removeExemptedContainers = false;
                this.clientConfig.clientPolicy.policyInfo.disableLoopBackRestriction = 0;
                // prioritizeIPv4 and disableParallelIpv4AndIPv6 are int copies; the routing and
                // DNS adapter flags next to them are boolean copies.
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
                // VPN gateway text is normalized to empty when null, while sourcePortBasedBypasses
                // next to it is fixed to empty.
                this.clientConfig.clientPolicy.policyInfo.vpnGateways = policyInfo.vpnGateways == null ? "" : policyInfo.vpnGateways ;
                this.clientConfig.clientPolicy.policyInfo.sourcePortBasedBypasses = "" ;

                // Disaster recovery values are copied only when the source object exists. Source
                // names differ from target names: for example, ziaAllowed becomes enableZiaDR and
                // globalDBUrl becomes ziaGlobalDbUrl.
                if (policyInfo.drPolicyObject != null) {
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.enableZiaDR = policyInfo.drPolicyObject.ziaAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.enableZpaDR = policyInfo.drPolicyObject.zpaAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.allowZiaTest = policyInfo.drPolicyObject.ziaTestAllowed;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.allowZpaTest = policyInfo.drPolicyObject.zpaTestAllowed;
                    // ziaDRMethod is an int copy. The broker, database URLs, domains and RSA
                    // public keys after it are text normalized to empty.
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaDRMethod = policyInfo.drPolicyObject.ziaMethod;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaDRBroker = policyInfo.drPolicyObject.zpaBroker == null ? "" : policyInfo.drPolicyObject.zpaBroker;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaGlobalDbUrl = policyInfo.drPolicyObject.globalDBUrl == null ? "" : policyInfo.drPolicyObject.globalDBUrl;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaCustomDbUrl =  policyInfo.drPolicyObject.customDBUrl == null ? "" : policyInfo.drPolicyObject.customDBUrl;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaDomainName = policyInfo.drPolicyObject.ziaDomain == null ? "" : policyInfo.drPolicyObject.ziaDomain;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaDomainName = policyInfo.drPolicyObject.zpaDomain == null ? "" : policyInfo.drPolicyObject.zpaDomain;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.ziaRSAPubKey = policyInfo.drPolicyObject.ziaRSAPubKey == null ? "" : policyInfo.drPolicyObject.ziaRSAPubKey;
                    this.clientConfig.clientPolicy.policyInfo.disasterRecovery.zpaRSAPubKey = policyInfo.drPolicyObject.zpaRSAPubKey == null ? "" : policyInfo.drPolicyObject.zpaRSAPubKey;
                }
                // Both ints become booleans by the non-zero rule. updateDnsSearchOrder is stored
                // on clientPolicy rather than on policyInfo.
                this.clientConfig.clientPolicy.policyInfo.dropQuicTraffic = policyInfo.dropQuicTraffic != 0;
                this.clientConfig.clientPolicy.updateDnsSearchOrder = policyInfo.updateDnsSearchOrder != 0;
             }
            // These run whenever the client policy exists, even if all three sections were null.
            // userSID and DNS priority ordering get fixed values, and deviceTrustResult repeats
            // the constructor argument.
            this.clientConfig.clientPolicy.userSID = "";
            this.clientConfig.clientPolicy.dnsPriorityOrderingForTrustedDnsCriteria = false;
            this.clientConfig.clientPolicy.deviceTrustResult = deviceTrustResult;
            if (this.clientConfig.clientPolicy.policyInfo.captivePortalConfig == null) {
                this.clientConfig.clientPolicy.policyInfo.captivePortalConfig = new ClientConfig.ClientPolicy.PolicyInfo.CaptivePortalConfig();
            }
            // The minutes come from the company fail-open section. Without that section the value
            // keeps its initializer of 0, and the other captive portal defaults stay untouched.
            if (companyInfo != null && companyInfo.failOpenPolicy != null) {
                this.clientConfig.clientPolicy.policyInfo.captivePortalConfig.captivePortalWebSecDisableMinutes = companyInfo.failOpenPolicy.captivePortalWebSecDisableMinutes;
            }
        }
        // The zpn object supplies auth data independently of the client policy, so it is filled
        // even when the policy is null. Each getter result is normalized so that null becomes
        // empty.
        if(clientConfiguration.zpnObject!=null) {
            this.clientConfig.zpaAuthData.osVersion = (clientConfiguration.zpnObject.getOsVersion() != null) ? clientConfiguration.zpnObject.getOsVersion() : "";
            this.clientConfig.zpaAuthData.nameid = (clientConfiguration.zpnObject.getNameId() != null) ? clientConfiguration.zpnObject.getNameId() : "";
            this.clientConfig.zpaAuthData.samlAssertion = (clientConfiguration.zpnObject.getSamlassertion() != null) ? clientConfiguration.zpnObject.getSamlassertion() : "";
            // samlForceExpired is fixed to false and machineDnsDomain to empty; neither is read
            // from the zpn object.
            this.clientConfig.zpaAuthData.samlForceExpired = false;
            this.clientConfig.zpaAuthData.machineHostName = (clientConfiguration.zpnObject.getMachineHostName() != null) ? clientConfiguration.zpnObject.getMachineHostName() : "";
            this.clientConfig.zpaAuthData.machineDnsDomain = "";
            this.clientConfig.zpaAuthData.platform = (clientConfiguration.zpnObject.getPlatform() != null) ? clientConfiguration.zpnObject.getPlatform() : "";
            this.clientConfig.zpaAuthData.manufacturer = (clientConfiguration.zpnObject.getManufacturer() != null) ? clientConfiguration.zpnObject.getManufacturer() : "";
            this.clientConfig.zpaAuthData.deviceModel = (clientConfiguration.zpnObject.getDeviceModel() != null) ? clientConfiguration.zpnObject.getDeviceModel() : "";
            // The zpn object's certificate is used only when company info left this field as "",
            // which happens when the company's zpnSignedCert was null. A non-empty company
            // certificate wins. When company info was absent the field is still null, the check
            // fails, and nothing is copied.
            if (clientConfig.clientPolicy.companyInfo.zpnSignedCert != null && clientConfig.clientPolicy.companyInfo.zpnSignedCert.isEmpty()) {
                this.clientConfig.clientPolicy.companyInfo.zpnSignedCert = (clientConfiguration.zpnObject.getZpnSignedCert() != null) ? clientConfiguration.zpnObject.getZpnSignedCert() : "";
            }
        }
        // One-id data is optional. Without it, OneIdData keeps false, zero and null values.
        OneIdDataObject oneIdData = clientConfiguration.oneIdDataObject;
        if(oneIdData != null) {
            this.clientConfig.oneIdData.isOneIdEnabled = oneIdData.isOneIdEnabled();
            // Strings from the getters are normalized to empty. maDeviceId further down is copied
            // as a number without a check, and zccSessionId is written as 0.
            this.clientConfig.oneIdData.oneIdCloudName = oneIdData.getOneIdCloudName() != null ? oneIdData.getOneIdCloudName() : "" ;
            this.clientConfig.oneIdData.oneIdCloudHost = oneIdData.getOneIdCloudHost() != null ? oneIdData.getOneIdCloudHost() : "";
            this.clientConfig.oneIdData.oneIdMAHostName = oneIdData.getOneIdMAHostName() != null ? oneIdData.getOneIdMAHostName() : "";
            this.clientConfig.oneIdData.oneIdMAServiceId = oneIdData.getOneIdMAServiceId() != null ? oneIdData.getOneIdMAServiceId() : "";
            this.clientConfig.oneIdData.oneIdDeviceId = oneIdData.getOneIdDeviceId() != null ? oneIdData.getOneIdDeviceId() : "";
            this.clientConfig.oneIdData.maDeviceId = oneIdData.getMaDeviceId();
            this.clientConfig.oneIdData.oneIdEntitlementVersion = oneIdData.getOneIdEntitlementVersion() != null ? oneIdData.getOneIdEntitlementVersion() : "";
            this.clientConfig.oneIdData.tokenEndpoint = oneIdData.getTokenEndpoint() != null ? oneIdData.getTokenEndpoint() : "";
            this.clientConfig.oneIdData.authorizationEndpoint = oneIdData.getAuthorizationEndpoint() != null ? oneIdData.getAuthorizationEndpoint() : "";
            this.clientConfig.oneIdData.jwkEndpoint = oneIdData.getJwkEndpoint() !=  null ? oneIdData.getJwkEndpoint(): "";
            this.clientConfig.oneIdData.registrationToken = oneIdData.getRegistrationToken() != null ? oneIdData.getRegistrationToken() : "";
            // Access, ID and device tokens and the device key pair are copied as text, null
            // becoming empty, with no parsing or validation here.
            this.clientConfig.oneIdData.userAccessToken = oneIdData.getUserAccessToken() != null  ? oneIdData.getUserAccessToken():"";
            this.clientConfig.oneIdData.deviceAccessToken = oneIdData.getDeviceAccessToken() != null ? oneIdData.getDeviceAccessToken() : "";
            this.clientConfig.oneIdData.devicePrivKey = oneIdData.getDevicePrivKey() != null ? oneIdData.getDevicePrivKey() : "";
            this.clientConfig.oneIdData.devicePubKey = oneIdData.getDevicePubKey() != null ? oneIdData.getDevicePubKey() : "";
            this.clientConfig.oneIdData.accessToken = oneIdData.getAccessToken() != null ? oneIdData.getAccessToken() : "";
            this.clientConfig.oneIdData.idToken = oneIdData.getIdToken() != null ? oneIdData.getIdToken() : "";
            this.clientConfig.oneIdData.expireIn = oneIdData.getAttempts();
            this.clientConfig.oneIdData.authUrl = oneIdData.getAuthUrl() != null ? oneIdData.getAuthUrl() : "";
            this.clientConfig.oneIdData.redirectUrl = oneIdData.getRedirectUrl() != null ? oneIdData.getRedirectUrl() : "";
            this.clientConfig.oneIdData.zccSessionId = 0;
        }
        // These top-level values are set whether or not any optional section exists. cmcHostName,
        // zadServiceName, externalDeviceId, userEnrolled and the DDIL fields are fixed; the others
        // come from the configuration.
        this.clientConfig.cmcHostName = "";
        this.clientConfig.zadServiceName = "";
        // The host name and the zpn private key are normalized to empty when null.
        this.clientConfig.maHostname = clientConfiguration.maHostname == null ? "" : clientConfiguration.maHostname ;
        this.clientConfig.externalDeviceId = "";
        this.clientConfig.zpnPrivateKey = clientConfiguration.zpnPrivateKey == null ? "" : clientConfiguration.zpnPrivateKey ;
        this.clientConfig.userEnrolled = false;
        // Both turned-off flags and the timestamp after them are copied without conversion.
        this.clientConfig.zpnTurnedOff = clientConfiguration.zpnTurnedOff ;
        this.clientConfig.proxyTurnedOff = clientConfiguration.proxyTurnedOff ;
        // version is stored unchanged, so a null argument leaves appVersion null.
        this.clientConfig.appVersion = version;
        this.clientConfig.proxyTurnedOffUTCTimestamp = clientConfiguration.proxyTurnedOffUTCTimestamp ;
        // Stored as the integer from ordinal(), not as a name. For an enum constant this is its
        // declaration position, so reordering the constants changes the number sent. A null value
        // throws NullPointerException here.
        this.clientConfig.zpaReauthNotificationUserControl = clientConfiguration.zpaReauthNotificationUserControl.ordinal() ;
        this.clientConfig.scheduleZiaReactivationOnPolicyChange = clientConfiguration.scheduleZiaReactivationOnPolicyChange ;
        this.clientConfig.ddilBrokerDNS = "" ;
        this.clientConfig.ddilDomain = "" ;
        this.clientConfig.enableDDIL = false;

        // Each posture profile becomes one PostureResult, in the same order.
        if (clientConfiguration.postureProfileTunnelObjects != null) {
            this.postureResult = new ArrayList<>();
            for (PostureProfileTunnelObject postureProfileTunnelObject : clientConfiguration.postureProfileTunnelObjects) {
                // This local variable shadows the list field of the same name, so the list is
                // reached through this.postureResult.
                PostureResult postureResult = new PostureResult();
                postureResult.type = postureProfileTunnelObject.getType();
                // name and udid are normalized to empty, while type, id and result are copied as
                // numbers.
                postureResult.name = postureProfileTunnelObject.getName() != null ? postureProfileTunnelObject.getName() : "";
                postureResult.id = postureProfileTunnelObject.getPostureId();
                postureResult.result = postureProfileTunnelObject.getResultCode();
                postureResult.udid = postureProfileTunnelObject.getUdid() != null ? postureProfileTunnelObject.getUdid() : "";

                this.postureResult.add(postureResult);
            }
        }
    }

    /**
     * Root of the serialized tree. Its three nested objects are created eagerly. The string fields
     * have no initializer, but the constructor assigns every one of them. After construction, only
     * appVersion can be null, when the version argument is null.
     */
    public static class ClientConfig {

        @SerializedName("clientPolicy")
        public ClientPolicy clientPolicy = new ClientPolicy();

        @SerializedName("zpaAuthData")
        public ZpaAuthData zpaAuthData = new ZpaAuthData();

        @SerializedName("oneIdData")
        public OneIdData oneIdData = new OneIdData();

        @SerializedName("cmcHostName")
        public String cmcHostName;

        @SerializedName("zadServiceName")
        public String zadServiceName;

        /**
         * Serialized under the snake_case key ma_hostname, unlike most keys in this class.
         */
        @SerializedName("ma_hostname")
        public String maHostname;

        @SerializedName("externalDeviceId")
        public String externalDeviceId;

        @SerializedName("zpnPrivateKey")
        public String zpnPrivateKey;

        @SerializedName("userEnrolled")
        public boolean userEnrolled;

        @SerializedName("zpnTurnedOff")
        public boolean zpnTurnedOff;

        @SerializedName("proxyTurnedOff")
        public boolean proxyTurnedOff;

        @SerializedName("appVersion")
        public String appVersion;

        @SerializedName("proxyTurnedOffUTCTimestamp")
        public long proxyTurnedOffUTCTimestamp;

        /**
         * Holds ordinal() output taken from the configuration; its meaning depends on the constant
         * order in that source type.
         */
        @SerializedName("zpaReauthNotificationUserControl")
        public int zpaReauthNotificationUserControl;

        @SerializedName("scheduleZiaReactivationOnPolicyChange")
        public boolean scheduleZiaReactivationOnPolicyChange;

        @SerializedName("ddilBrokerDNS")
        public String ddilBrokerDNS;

        @SerializedName("ddilDomain")
        public String ddilDomain;

        @SerializedName("enableDDIL")
        public boolean enableDDIL;

        /**
         * Besides the three sections, carries values lifted out of them. Packet capture and the T2
         * override come from user privacy; dnsCacheTTL, enableZiaNotifications and
         * zadEnabledForUser come from company info; updateDnsSearchOrder comes from policy info.
         */
        public static class ClientPolicy {
            @SerializedName("deviceInfo")
            public DeviceInfo deviceInfo = new DeviceInfo();

            @SerializedName("companyInfo")
            public CompanyInfo companyInfo = new CompanyInfo();

            @SerializedName("policyInfo")
            public PolicyInfo policyInfo = new PolicyInfo();

            /**
             * Duplicates companyInfo.userPrivacy.enablePacketCapture; both are parsed from the
             * same source string.
             */
            @SerializedName("enablePacketCapture")
            public int enablePacketCapture;

            @SerializedName("overrideT2ProtocolSetting")
            public int overrideT2ProtocolSetting;

            @SerializedName("userSID")
            public String userSID;

            @SerializedName("dnsPriorityOrderingForTrustedDnsCriteria")
            public boolean dnsPriorityOrderingForTrustedDnsCriteria;

            /**
             * Copies the constructor argument of the same name, but only when the client policy
             * exists.
             */
            @SerializedName("deviceTrustResult")
            public int deviceTrustResult;

            @SerializedName("dnsCacheTTL")
            public int dnsCacheTTL;

            @SerializedName("enableZiaNotifications")
            public boolean enableZiaNotifications;

            @SerializedName("zadEnabledForUser")
            public boolean zadEnabledForUser;

            @SerializedName("updateDnsSearchOrder")
            public boolean updateDnsSearchOrder;

            /**
             * Only loginName and the response object. The response is pre-created so its fields
             * can be assigned without a null check.
             */
            public static class DeviceInfo {
                @SerializedName("loginName")
                public String loginName;

                @SerializedName("smca_response")
                public SmcaResponse smcaResponse = new SmcaResponse();

                /**
                 * The JSON keys use snake_case while the Java fields use camelCase, so the
                 * annotations, not the field names, fix the keys.
                 */
                public static class SmcaResponse {
                    @SerializedName("group_ids")
                    public String groupIds;

                    @SerializedName("user_id")
                    public String userId;

                    @SerializedName("smca_id")
                    public String smcaId;

                    @SerializedName("proxy_username")
                    public String proxyUsername;

                    @SerializedName("proxy_password")
                    public String proxyPassword;
                }
            }

            /**
             * Target for company-level settings. Text fields are null until the constructor fills
             * them, and ints and flags default to 0 and false. Three sub-objects are pre-created.
             */
            public static class CompanyInfo {
                @SerializedName("traceroutePolicy")
                public String traceroutePolicy;

                @SerializedName("enableNotificationForZPAReauth")
                public boolean enableNotificationForZPAReauth;

                @SerializedName("captiveDetectionUrl")
                public String captiveDetectionUrl;

                @SerializedName("clearMupCache")
                public boolean clearMupCache;

                @SerializedName("disableZPAAltCloudSupport")
                public boolean disableZPAAltCloudSupport;

                @SerializedName("disableSCCMLocationHint")
                public boolean disableSCCMLocationHint;

                @SerializedName("stepUpAuthEnabled")
                public boolean stepUpAuthEnabled;

                @SerializedName("enableSecureCipher")
                public boolean enableSecureCipher;

                /**
                 * Kept as text. Its key uses snake_case, as do proxy_port, zia_cloud_name and the
                 * zpn keys.
                 */
                @SerializedName("proxy_enabled")
                public String proxyEnabled;

                /**
                 * A map type from Gson's internal package. The constructor stores the source
                 * company map itself here.
                 */
                @SerializedName("landetoDomains")
                public LinkedTreeMap<String, String> landetoDomains;

                @SerializedName("endpointIntegration")
                public EndpointIntegration endpointIntegration = new EndpointIntegration();

                @SerializedName("disableZIAAltCloudSupport")
                public boolean disableZIAAltCloudSupport;

                @SerializedName("customPortsForT1")
                public String customPortsForT1;

                @SerializedName("customPortsForT2")
                public String customPortsForT2;

                @SerializedName("zt2HealthProbeInterval")
                public int zt2HealthProbeInterval;

                /**
                 * A parsed int; 0 when the source is null.
                 */
                @SerializedName("proxy_port")
                public int proxyPort;

                @SerializedName("companyOrgId")
                public String companyOrgId;

                @SerializedName("zia_cloud_name")
                public String ziaCloudName;

                @SerializedName("passphrase")
                public String passphrase;

                @SerializedName("companySize")
                public String companySize;

                @SerializedName("fastPropPolicyVersion")
                public String fastPropPolicyVersion;

                @SerializedName("enableZiaNotifications")
                public boolean enableZiaNotifications;

                @SerializedName("useTunnel2SmeForTunnel1")
                public boolean useTunnel2SmeForTunnel1;

                /**
                 * Defaults to 50000 through DEFAULT_RTTU when the source is null, not to 0.
                 */
                @SerializedName("lbzMinimalRttUs")
                public int lbzMinimalRttUs;

                @SerializedName("enableLbzIcmpProbeType")
                public boolean enableLbzIcmpProbeType;

                @SerializedName("lbzIcmpPacketsCountPerSet")
                public int lbzIcmpPacketsCountPerSet;

                @SerializedName("lbzIcmpPacketLossThreshold")
                public int lbzIcmpPacketLossThreshold;

                @SerializedName("zpaClientCertExpInDays")
                public int zpaClientCertExpInDays;

                @SerializedName("enableQuickAckForZPA")
                public boolean enableQuickAckForZPA;

                /**
                 * Filled first from company info. When that leaves it empty, it may be filled
                 * later from the zpn object's certificate.
                 */
                @SerializedName("zpn_signedCert")
                public String zpnSignedCert;

                @SerializedName("lbbMinimalRttUs")
                public int lbbMinimalRttUs;

                @SerializedName("zpnServerV2")
                public String zpnServerV2;

                @SerializedName("zpn_port")
                public int zpnPort;

                @SerializedName("zpn_cloud")
                public String zpnCloud;

                @SerializedName("zpn_enabled")
                public String zpnEnabled;

                @SerializedName("zpn_ca_cert")
                public String zpnCaCert;

                @SerializedName("zpn_ca_cert2")
                public String zpnCaCert2;

                @SerializedName("zpaReauthNotificationTime")
                public int zpaReauthNotificationTime;

                /**
                 * Derived from an int source: any non-zero value is true.
                 */
                @SerializedName("usePollsetForSocketReactor")
                public boolean usePollsetForSocketReactor;

                @SerializedName("installWebView2")
                public boolean installWebView2;

                @SerializedName("zdxHostname")
                public String zdxHostname;

                @SerializedName("zadHostname")
                public String zadHostname;

                @SerializedName("zccHostname")
                public String zccHostname;

                @SerializedName("msHostname")
                public String msHostname;

                /**
                 * Pre-created, so it holds default values even when the source has no fail-open
                 * section.
                 */
                @SerializedName("failOpenPolicy")
                public FailOpenPolicy failOpenPolicy = new FailOpenPolicy();

                @SerializedName("userPrivacy")
                public UserPrivacy userPrivacy = new UserPrivacy();

                @SerializedName("upmCloudName")
                public String upmCloudName;

                @SerializedName("supportEnabled")
                public int supportEnabled;

                @SerializedName("secureCipherData")
                public String secureCipherData;

                @SerializedName("ipv6Support")
                public boolean ipv6Support;

                @SerializedName("ipvPolicy")
                public String ipvPolicy;

                @SerializedName("ziaEnabledForUser")
                public boolean ziaEnabledForUser;

                @SerializedName("upmEnabledForUser")
                public boolean upmEnabledForUser;

                @SerializedName("zpaEnabledForUser")
                public boolean zpaEnabledForUser;

                @SerializedName("zdpHostname")
                public String zdpHostname;

                @SerializedName("executeGpoUpdate")
                public boolean executeGpoUpdate;

                @SerializedName("serviceStatusNotifDelaySec")
                public int serviceStatusNotifDelaySec;

                /**
                 * True only for the exact source text "1".
                 */
                @SerializedName("restoreLWFAdapterBinding")
                public boolean restoreLWFAdapterBinding;

                @SerializedName("vpnBypassRefreshInterval")
                public int vpnBypassRefreshInterval;

                @SerializedName("zappLogsFileExtension")
                public String zappLogsFileExtension;

                @SerializedName("zappLogsPublicKey")
                public String zappLogsPublicKey;

                @SerializedName("enablePortBasedZPAFilter")
                public int enablePortBasedZPAFilter;

                /**
                 * The JSON key here is spelled differently from the field name. The annotation
                 * decides the key, so renaming the field does not change it.
                 */
                @SerializedName("useIPv6ZscalerDomains")
                public boolean useIPv6LandetoDomains;

                @SerializedName("keepAliveIntSeconds")
                public String keepAliveIntSeconds;

                /**
                 * Holds the source endpoint settings when the source has that section: ints copied
                 * directly, strings normalized to empty.
                 */
                public static class EndpointIntegration {
                    @SerializedName("tunnelTCPLocalPort")
                    public int tunnelTCPLocalPort;

                    @SerializedName("vpnTrustedNetworkAdapters")
                    public String vpnTrustedNetworkAdapters;

                    @SerializedName("dropNonLandetoPacket")
                    public int dropNonLandetoPacket;

                    @SerializedName("firefoxIntegrationEnabled")
                    public int firefoxIntegrationEnabled;

                    @SerializedName("vpnServices")
                    public String vpnServices;

                    @SerializedName("syntheticIPRange")
                    public String syntheticIPRange;
                }

                /**
                 * The constructor turns the source text or int flags into these booleans, and
                 * normalizes the message to empty.
                 */
                public static class FailOpenPolicy {
                    @SerializedName("enableWebSecOnProxyUnreachable")
                    public boolean enableWebSecOnProxyUnreachable;

                    @SerializedName("enableWebSecOnTunnelFailure")
                    public boolean enableWebSecOnTunnelFailure;

                    @SerializedName("tunnelFailureRetryCount")
                    public int tunnelFailureRetryCount;

                    @SerializedName("enableStrictEnforcementPrompt")
                    public boolean enableStrictEnforcementPrompt;

                    @SerializedName("strictEnforcementPromptDelaySeconds")
                    public int strictEnforcementPromptDelaySeconds;

                    @SerializedName("strictEnforcementPromptMessage")
                    public String strictEnforcementPromptMessage;
                }

                /**
                 * The two booleans come from text flags by the not-"0" rule; the two ints are
                 * parsed from text.
                 */
                public static class UserPrivacy {
                    @SerializedName("grantAccessToLandetoLogFolder")
                    public boolean grantAccessToLandetoLogFolder;

                    @SerializedName("disableCrashlytics")
                    public boolean disableCrashlytics;

                    @SerializedName("enablePacketCapture")
                    public int enablePacketCapture;

                    @SerializedName("overrideT2ProtocolSetting")
                    public int overrideT2ProtocolSetting;
                }
            }

            /**
             * Target for policy-level settings. Its sub-objects are pre-created, and pacType is
             * computed rather than copied.
             */
            public static class PolicyInfo {
                @SerializedName("log_file_size")
                public int logFileSize;

                @SerializedName("logMode")
                public int logMode;

                @SerializedName("bypass_mms_apps")
                public int bypassMmsApps;

                @SerializedName("bypass_android_apps")
                public String bypassAndroidApps;

                @SerializedName("pacDataPath")
                public String pacDataPath;

                /**
                 * Holds the code of PacMode.PAC_URL or PacMode.NO_PAC, chosen by whether the PAC
                 * path is empty before resolution.
                 */
                @SerializedName("pacType")
                public int pacType;

                @SerializedName("fallbackToGatewayDomain")
                public boolean fallbackToGatewayDomain;

                @SerializedName("allowZiaOnAnyAdapter")
                public boolean allowZiaOnAnyAdapter;

                @SerializedName("usePacPortForT1")
                public boolean usePacPortForT1;

                @SerializedName("usePacPortForT2")
                public boolean usePacPortForT2;

                @SerializedName("installWindowsFirewallInboundRule")
                public boolean installWindowsFirewallInboundRule;

                @SerializedName("packetTunnelIncludeList")
                public String packetTunnelIncludeList;

                @SerializedName("packetTunnelExcludeList")
                public String packetTunnelExcludeList;

                @SerializedName("packetTunnelIncludeListForIPv6")
                public String packetTunnelIncludeListForIPv6;

                @SerializedName("packetTunnelExcludeListForIPv6")
                public String packetTunnelExcludeListForIPv6;

                @SerializedName("packetTunnelDnsIncludeList")
                public String packetTunnelDnsIncludeList;

                @SerializedName("packetTunnelDnsExcludeList")
                public String packetTunnelDnsExcludeList;

                @SerializedName("useV8JsEngine")
                public boolean useV8JsEngine;

                @SerializedName("prioritizeDnsExclusions")
                public boolean prioritizeDnsExclusions;

                @SerializedName("zpaAdvanceReauthTime")
                public int zpaAdvanceReauthTime;

                @SerializedName("enableZdpForPolicy")
                public boolean enableZdpForPolicy;

                @SerializedName("restartWinHttpSvc")
                public int restartWinHttpSvc;

                @SerializedName("removeExemptedContainers")
                public boolean removeExemptedContainers;

                @SerializedName("disableLoopBackRestriction")
                public int disableLoopBackRestriction;

                @SerializedName("prioritizeIPv4")
                public int prioritizeIPv4;

                @SerializedName("reactivateWebSecurityMinutes")
                public int reactivateWebSecurityMinutes;

                @SerializedName("enableAntiTampering")
                public boolean enableAntiTampering;

                @SerializedName("zccTunnelFailPolicy")
                public int zccTunnelFailPolicy;

                @SerializedName("stepUpALToken")
                public String stepUpALToken;

                /**
                 * Pre-created so the forwarding profile block can write into it directly.
                 */
                @SerializedName("onNetPolicy")
                public OnNetPolicy onNetPolicy = new OnNetPolicy();

                @SerializedName("zccAppFailOpenPolicy")
                public int zccAppFailOpenPolicy;

                @SerializedName("notificationTemplate")
                public NotificationTemplate notificationTemplate = new NotificationTemplate();

                @SerializedName("truncateLargeUDPDNSResponse")
                public boolean truncateLargeUDPDNSResponse;

                @SerializedName("purgeKerberosPreferredDCCache")
                public boolean purgeKerberosPreferredDCCache;

                /**
                 * Pre-created with its own defaults. Only captivePortalWebSecDisableMinutes is
                 * overwritten by the constructor.
                 */
                @SerializedName("captivePortalConfig")
                public CaptivePortalConfig captivePortalConfig = new CaptivePortalConfig();

                @SerializedName("disableParallelIpv4AndIPv6")
                public int disableParallelIpv4AndIPv6;

                @SerializedName("tunnelZappTraffic")
                public boolean tunnelZappTraffic;

                @SerializedName("enableZpaAdvanceReauth")
                public boolean enableZpaAdvanceReauth;

                @SerializedName("zdxConfig")
                public ZdxConfig zdxConfig = new ZdxConfig();

                @SerializedName("dropQuicTraffic")
                public boolean dropQuicTraffic;

                @SerializedName("followRoutingTable")
                public boolean followRoutingTable;

                @SerializedName("forceLocationRefreshSccm")
                public boolean forceLocationRefreshSccm;

                /**
                 * Pre-created. It stays at defaults when the policy has no disaster recovery
                 * object.
                 */
                @SerializedName("disasterRecovery")
                public DisasterRecovery disasterRecovery = new DisasterRecovery();

                /**
                 * The constructor replaces this with a fresh instance when policy info exists; the
                 * initializer covers the case when it does not.
                 */
                @SerializedName("lockdownConfig")
                public LockdownConfig lockdownConfig = new LockdownConfig();

                @SerializedName("sourcePortBasedBypasses")
                public String sourcePortBasedBypasses;

                @SerializedName("vpnGateways")
                public String vpnGateways;

                @SerializedName("useDefaultAdapterForDNS")
                public boolean useDefaultAdapterForDNS;

                public static class ZdxConfig {
                    @SerializedName("endToEndDiagnostics")
                    public EndToEndDiagnostics endToEndDiagnostics = new EndToEndDiagnostics();

                    public static class EndToEndDiagnostics {
                        @SerializedName("trusted")
                        public boolean trusted;

                        @SerializedName("vpnTrusted")
                        public boolean vpnTrusted;

                        @SerializedName("offTrusted")
                        public boolean offTrusted;

                        @SerializedName("splitVpnTrusted")
                        public boolean splitVpnTrusted;
                    }
                }

                /**
                 * Most fields are strings holding whatever the source template holds, null
                 * included. Only customTimer and zpaReauthNotificationTime are ints.
                 */
                public static class NotificationTemplate {
                    @SerializedName("doNotDisturb")
                    public String doNotDisturb;

                    @SerializedName("customTimer")
                    public int customTimer;

                    @SerializedName("enableAppUpdatesNotification")
                    public String enableAppUpdatesNotification;

                    @SerializedName("enableClientNotification")
                    public String enableClientNotification;

                    @SerializedName("enableNotificationForZPAReauth")
                    public String enableNotificationForZPAReauth;

                    @SerializedName("enableServiceStatusNotification")
                    public String enableServiceStatusNotification;

                    @SerializedName("enableZiaNotification")
                    public String enableZiaNotification;

                    @SerializedName("enablePersistantNotification")
                    public String enablePersistantNotification;

                    @SerializedName("zpaReauthNotificationTime")
                    public int zpaReauthNotificationTime;

                    @SerializedName("ziaDNS")
                    public String ziaDNS;

                    @SerializedName("ziaDNSPopup")
                    public String ziaDNSPopup;

                    @SerializedName("ziaFirewall")
                    public String ziaFirewall;

                    @SerializedName("ziaFirewallPopup")
                    public String ziaFirewallPopup;

                    @SerializedName("ziaIPSPopup")
                    public String ziaIPSPopup;

                    @SerializedName("ziaIPS")
                    public String ziaIPS;

                    @SerializedName("ziaNotificationPersistant")
                    public String ziaNotificationPersistant;

                    @SerializedName("defaultTemplate")
                    public String defaultTemplate;

                    @SerializedName("templateName")
                    public String templateName;

                    @SerializedName("createdBy")
                    public String createdBy;

                    @SerializedName("editedBy")
                    public String editedBy;
                }

                /**
                 * These defaults apply unless the constructor overwrites them: detection on,
                 * embedded portal off, fail-open on, automatic capture on with a duration of 5,
                 * and 0 minutes.
                 */
                public static class CaptivePortalConfig {
                    @SerializedName("enableCaptivePortalDetection")
                    public boolean enableCaptivePortalDetection = true;
                    @SerializedName("enableEmbeddedCaptivePortal")
                    public boolean enableEmbeddedCaptivePortal = false;
                    @SerializedName("captivePortalWebSecDisableMinutes")
                    public int captivePortalWebSecDisableMinutes = 0;
                    @SerializedName("enableFailOpen")
                    public boolean enableFailOpen = true;
                    @SerializedName("automaticCapture")
                    public boolean automaticCapture = true;
                    @SerializedName("automaticCaptureDuration")
                    public int automaticCaptureDuration = 5;
                }

                /**
                 * Built from the forwarding profile. trustedNetworks starts as an empty list while
                 * the two action lists start as null, so an absent source list leaves them in
                 * different states.
                 */
                public static class OnNetPolicy {
                    @SerializedName("hostname")
                    public String hostname;

                    @SerializedName("name")
                    public String name;

                    @SerializedName("dnsServers")
                    public String dnsServers;

                    @SerializedName("dnsSearchDomains")
                    public String dnsSearchDomains;

                    @SerializedName("predefinedTrustedNetworks")
                    public boolean predefinedTrustedNetworks;

                    @SerializedName("trustedNetworks")
                    public List<TrustedNetwork> trustedNetworks = new ArrayList<>();

                    @SerializedName("resolvedIpsForHostname")
                    public String resolvedIpsForHostname;

                    @SerializedName("trustedSubnets")
                    public String trustedSubnets;

                    @SerializedName("trustedGateways")
                    public String trustedGateways;

                    @SerializedName("trustedDhcpServers")
                    public String trustedDhcpServers;

                    @SerializedName("trustedEgressIps")
                    public String trustedEgressIps;

                    @SerializedName("conditionType")
                    public int conditionType;

                    @SerializedName("enableLWFDriver")
                    public int enableLWFDriver;

                    @SerializedName("forwardingProfileActions")
                    public List<ForwardingProfileAction> forwardingProfileActions;

                    @SerializedName("forwardingProfileZPNAction")
                    public ForwardingProfileZPNAction forwardingProfileZPNAction = new ForwardingProfileZPNAction();

                    @SerializedName("forwardingProfileZpaActions")
                    public List<ForwardingProfileZpaAction> forwardingProfileZpaActions;

                    /**
                     * Also the element type of the source trusted network list. The constructor
                     * copies those elements into new instances.
                     */
                    public static class TrustedNetwork {
                        @SerializedName("id")
                        public String id;

                        @SerializedName("active")
                        public boolean active;

                        @SerializedName("companyId")
                        public String companyId;

                        @SerializedName("conditionType")
                        public int conditionType;

                        @SerializedName("createdBy")
                        public String createdBy;

                        @SerializedName("dnsSearchDomains")
                        public String dnsSearchDomains;

                        @SerializedName("dnsServers")
                        public String dnsServers;

                        @SerializedName("editedBy")
                        public String editedBy;

                        @SerializedName("guid")
                        public String guid;

                        @SerializedName("hostnames")
                        public String hostnames;

                        @SerializedName("ssids")
                        public String ssids;

                        @SerializedName("networkName")
                        public String networkName;

                        @SerializedName("resolvedIpsForHostname")
                        public String resolvedIpsForHostname;

                        @SerializedName("trustedDhcpServers")
                        public String trustedDhcpServers;

                        @SerializedName("trustedEgressIps")
                        public String trustedEgressIps;

                        @SerializedName("trustedGateways")
                        public String trustedGateways;

                        @SerializedName("trustedSubnets")
                        public String trustedSubnets;
                    }

                    /**
                     * Four int action types. Objects built by the constructor have
                     * actionTypeSplitVPN set to 0.
                     */
                    public static class ForwardingProfileZPNAction {
                        @SerializedName("actionTypeTrusted")
                        public int actionTypeTrusted;

                        @SerializedName("actionTypeVPN")
                        public int actionTypeVPN;

                        @SerializedName("actionTypeNonTrusted")
                        public int actionTypeNonTrusted;

                        @SerializedName("actionTypeSplitVPN")
                        public int actionTypeSplitVPN;
                    }

                    /**
                     * Per-network action entry. The constructor forces
                     * latencyBasedServerEnablement to 0 and copies the rest.
                     */
                    static public class ForwardingProfileZpaAction {
                        @SerializedName("actionType")
                        public int actionType;

                        @SerializedName("networkType")
                        public int networkType;

                        @SerializedName("DTLSTimeout")
                        public int DTLSTimeout;

                        @SerializedName("TLSTimeout")
                        public int TLSTimeout;

                        @SerializedName("latencyBasedServerEnablement")
                        public int latencyBasedServerEnablement;

                        @SerializedName("latencyBasedServerMTEnablement")
                        public int latencyBasedServerMTEnablement;

                        @SerializedName("lbsProbeInterval")
                        public int lbsProbeInterval;

                        @SerializedName("lbsProbeSampleSize")
                        public int lbsProbeSampleSize;

                        @SerializedName("lbsThresholdLimit")
                        public int lbsThresholdLimit;

                        @SerializedName("mtuForZadapter")
                        public int mtuForZadapter;

                        @SerializedName("primaryTransport")
                        public int primaryTransport;

                        @SerializedName("sendTrustedNetworkResultToZpa")
                        public int sendTrustedNetworkResultToZpa;

                        /**
                         * The field name differs from its JSON key partnerInfo. It is pre-created
                         * so it starts non-null.
                         */
                        @SerializedName("partnerInfo")
                        public PartnerInfoObject partnerInfoObject = new PartnerInfoObject();

                        static public class PartnerInfoObject {
                            @SerializedName("allowTlsFallback")
                            public int allowTlsFallback;

                            @SerializedName("mtuForZadapter")
                            public int mtuForZadapter;

                            @SerializedName("primaryTransport")
                            public int primaryTransport;
                        }
                    }

                    /**
                     * Per-network forwarding action. Three values are booleans here although their
                     * sources are ints: sendAllDNSToTrustedServer and the two IPv6 drop flags,
                     * converted by the non-zero rule.
                     */
                    static public class ForwardingProfileAction {
                        @SerializedName("TLSTimeout")
                        public int TLSTimeout;

                        @SerializedName("DTLSTimeout")
                        public int DTLSTimeout;

                        @SerializedName("actionType")
                        public int actionType;

                        @SerializedName("tunnel2FallbackType")
                        public int tunnel2FallbackType;

                        @SerializedName("sendAllDNSToTrustedServer")
                        public boolean sendAllDNSToTrustedServer;

                        @SerializedName("v4FailCloseTrustedDNSServer")
                        public String v4FailCloseTrustedDNSServer;

                        @SerializedName("v6FailCloseTrustedDNSServer")
                        public String v6FailCloseTrustedDNSServer;

                        @SerializedName("redirectWebTraffic")
                        public int redirectWebTraffic;

                        @SerializedName("useTunnel2ForProxiedWebTraffic")
                        public int useTunnel2ForProxiedWebTraffic;

                        @SerializedName("useTunnel2ForUnencryptedWebTraffic")
                        public int useTunnel2ForUnencryptedWebTraffic;

                        @SerializedName("latencyBasedZenEnablement")
                        public int latencyBasedZenEnablement;

                        @SerializedName("zenProbeInterval")
                        public int zenProbeInterval;

                        @SerializedName("zenProbeSampleSize")
                        public int zenProbeSampleSize;

                        @SerializedName("zenThresholdLimit")
                        public int zenThresholdLimit;

                        @SerializedName("mtuForZadapter")
                        public int mtuForZadapter;

                        @SerializedName("pathMtuDiscovery")
                        public int pathMtuDiscovery;

                        @SerializedName("blockUnreachableDomainsTraffic")
                        public int blockUnreachableDomainsTraffic;

                        @SerializedName("dropIpv6Traffic")
                        public boolean dropIpv6Traffic;

                        @SerializedName("dropIpv6TrafficInIpv6Network")
                        public boolean dropIpv6TrafficInIpv6Network;

                        @SerializedName("dropIpv6IncludeTrafficInT2")
                        public int dropIpv6IncludeTrafficInT2;

                        @SerializedName("customPac")
                        public String customPac;

                        @SerializedName("allowTLSFallback")
                        public int allowTLSFallback;

                        @SerializedName("primaryTransport")
                        public int primaryTransport;

                        @SerializedName("enablePacketTunnel")
                        public int enablePacketTunnel;

                        /**
                         * Pre-created. The constructor replaces it only when the source action has
                         * proxy data.
                         */
                        @SerializedName("systemProxyData")
                        public SystemProxyData systemProxyData = new SystemProxyData();

                        @SerializedName("networkType")
                        public int networkType;

                        /**
                         * pacDataPath holds the resolved result of the pacDataPath-or-pacURL
                         * choice. Port and address stay text.
                         */
                        static public class SystemProxyData {
                            @SerializedName("enablePAC")
                            public int enablePAC;

                            @SerializedName("proxyAction")
                            public int proxyAction;

                            @SerializedName("pacDataPath")
                            public String pacDataPath;

                            @SerializedName("performGPUpdate")
                            public int performGPUpdate;

                            @SerializedName("enableAutoDetect")
                            public int enableAutoDetect;

                            @SerializedName("enableProxyServer")
                            public int enableProxyServer;

                            @SerializedName("proxyServerPort")
                            public String proxyServerPort;

                            @SerializedName("proxyServerAddress")
                            public String proxyServerAddress;

                            @SerializedName("bypassProxyForPrivateIP")
                            public int bypassProxyForPrivateIP;
                        }
                    }

                    @SerializedName("enableSplitVpnTN")
                    public int enableSplitVpnTN;

                    @SerializedName("enableAllDefaultAdaptersTN")
                    public int enableAllDefaultAdaptersTN;

                    @SerializedName("skipTrustedCriteriaMatch")
                    public int skipTrustedCriteriaMatch;
                }

                /**
                 * All four values are fixed defaults; the constructor copies no lockdown settings
                 * from the source.
                 */
                public static class LockdownConfig {
                    @SerializedName("lockdownOnFwAvError")
                    public boolean lockdownOnFwAvError = false;
                    @SerializedName("lockdownOnDriverError")
                    public boolean lockdownOnDriverError = false;
                    @SerializedName("ipBypasses")
                    public String ipBypasses = "";
                    @SerializedName("appBypasses")
                    public String appBypasses = "";
                }

                /**
                 * Filled from the source disaster recovery object under different names, with text
                 * fields becoming empty when null.
                 */
                public static class DisasterRecovery {
                    @SerializedName("enableZiaDR")
                    public boolean enableZiaDR;

                    @SerializedName("enableZpaDR")
                    public boolean enableZpaDR;

                    @SerializedName("allowZiaTest")
                    public boolean allowZiaTest;

                    @SerializedName("allowZpaTest")
                    public boolean allowZpaTest;

                    @SerializedName("ziaDRMethod")
                    public int ziaDRMethod;

                    @SerializedName("zpaDRBroker")
                    public String zpaDRBroker;

                    @SerializedName("ziaGlobalDbUrl")
                    public String ziaGlobalDbUrl;

                    @SerializedName("ziaCustomDbUrl")
                    public String ziaCustomDbUrl;

                    @SerializedName("ziaDomainName")
                    public String ziaDomainName;

                    @SerializedName("zpaDomainName")
                    public String zpaDomainName;

                    @SerializedName("ziaRSAPubKey")
                    public String ziaRSAPubKey;

                    @SerializedName("zpaRSAPubKey")
                    public String zpaRSAPubKey;

                    /**
                     * Never assigned by the constructor, so it keeps 0.
                     */
                    @SerializedName("checkInterval")
                    public int checkInterval;
                }
            }
        }

        /**
         * Device and SAML data from the zpn object. The keys os_version, samlassertion and
         * device_model are spelled differently from the fields.
         */
        public static class ZpaAuthData  {
            @SerializedName("os_version")
            public String osVersion;

            @SerializedName("nameid")
            public String nameid;

            @SerializedName("samlassertion")
            public String samlAssertion;

            @SerializedName("samlForceExpired")
            public boolean samlForceExpired;

            @SerializedName("machineHostName")
            public String machineHostName;

            @SerializedName("machineDnsDomain")
            public String machineDnsDomain;

            @SerializedName("platform")
            public String platform;

            @SerializedName("manufacturer")
            public String manufacturer;

            @SerializedName("device_model")
            public String deviceModel;
        }

        /**
         * Identity data copied from the one-id object. Without that object, every field keeps its
         * Java default.
         */
        public static class OneIdData {
            @SerializedName("isOneIdEnabled")
            public boolean isOneIdEnabled;

            @SerializedName("oneIdCloudName")
            public String oneIdCloudName;

            @SerializedName("oneIdCloudHost")
            public String oneIdCloudHost;

            @SerializedName("oneIdMAHostName")
            public String oneIdMAHostName;

            @SerializedName("oneIdMAServiceId")
            public String oneIdMAServiceId;

            @SerializedName("oneIdDeviceId")
            public String oneIdDeviceId;

            @SerializedName("maDeviceId")
            public long maDeviceId;

            @SerializedName("oneIdEntitlementVersion")
            public String oneIdEntitlementVersion;

            @SerializedName("tokenEndpoint")
            public String tokenEndpoint;

            @SerializedName("authorizationEndpoint")
            public String authorizationEndpoint;

            @SerializedName("jwkEndpoint")
            public String jwkEndpoint;

            @SerializedName("registrationToken")
            public String registrationToken;

            @SerializedName("userAccessToken")
            public String userAccessToken;

            @SerializedName("deviceAccessToken")
            public String deviceAccessToken;

            @SerializedName("devicePrivKey")
            public String devicePrivKey;

            @SerializedName("devicePubKey")
            public String devicePubKey;

            @SerializedName("accessToken")
            public String accessToken;

            @SerializedName("idToken")
            public String idToken;

            @SerializedName("expireIn")
            public long expireIn;

            @SerializedName("authUrl")
            public String authUrl;

            @SerializedName("redirectUrl")
            public String redirectUrl;

            /**
             * Set to 0 by the constructor whenever one-id data exists.
             */
            @SerializedName("zccSessionId")
            public long zccSessionId;
        }
    }

    /**
     * One entry per posture profile, built by the constructor in source order.
     */
    public static class PostureResult {
        @SerializedName("type")
        public int type;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public long id;
        @SerializedName("result")
        public int result;
        @SerializedName("udid")
        public String udid;
    }
}
