/*
 * Holds the company-wide client policy that Gson fills from one JSON object, each public field
 * bound to the key named in its @SerializedName annotation, several of which differ from the Java
 * name (passphrase, proxy_enabled, zpn_broker and others). Gson builds the object through the
 * public no-argument constructor, so the field initialisers run first, and any key absent from the
 * JSON leaves that initial value or the Java default (0, false, null) in place. Flags arrive in
 * three encodings: real booleans, ints where only 1 counts as on, and strings compared with "true"
 * ignoring case. The is... helpers turn the int and string forms into booleans, and the
 * troubleshoot helpers build only on those helpers. toString gives a one-line text dump that
 * replaces several key, certificate and passphrase values with HIDDEN.
 */
package com.landeto.common.configObjects;

import com.google.gson.internal.LinkedTreeMap;
import com.landeto.common.business.responsecontracts.FailOpenPolicyContract;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is public and mutable, and nothing checks values on assignment. Numeric settings
 * that arrive as strings (autoUpdateInterval, keepAliveInterval, keepAliveIntSeconds, proxyPort,
 * zpnPort and the lbz and lbb values) stay as raw text, because this class never parses them.
 */
public class CompanyInfoObject {

    @SerializedName("autoUpdateInterval")
	public String autoUpdateInterval;

    @SerializedName("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @SerializedName("customSslCert")
    public String customSslCert;

    @SerializedName("zia_cloud_name")
    public String ziaCloudName;

	@SerializedName("enableLbzIcmpProbeType")
	public String enableLbzIcmpProbeType;

	@SerializedName("lbzIcmpPacketLossThreshold")
	public String lbzIcmpPacketLossThreshold;

	@SerializedName("lbzIcmpPacketsCountPerSet")
	public String lbzIcmpPacketsCountPerSet;

	@SerializedName("lbzMinimalRttUs")
	public String lbzMinimalRttUs;

	@SerializedName("lbbMinimalRttUs")
	public String lbbMinimalRttUs;

    /**
     * A missing companyId key leaves 0, the int default. For this and the other primitive fields,
     * an absent key cannot be told apart from an explicit 0 or false.
     */
    @SerializedName("companyId")
	public int companyId;

	@SerializedName("companyOrgId")
	public int companyOrgId;

	@SerializedName("customTimer")
	public int customTimer;

    /**
     * Starts as an empty FailOpenPolicyContract, so a freshly constructed object needs no null
     * check here. traceroutePolicy, landetoURLs, aupInfo and zadInfo start as null instead.
     */
    @SerializedName("failOpenPolicy")
	public FailOpenPolicyContract failOpenPolicy = new FailOpenPolicyContract();

    /**
     * This is an int, while the neighbouring notification switches are booleans or strings, and
     * this class has no helper that says which int value means on.
     */
    @SerializedName("enableClientNotification")
	public int enableClientNotification;

    @SerializedName("ziaNotificationPersistant")
	public String ziaNotificationPersistant;

	@SerializedName("enablePersistantNotification")
	public String enablePersistantNotification;

    @SerializedName("enableNotificationForZPAReauth")
	public boolean enableNotificationForZPAReauth;

    @SerializedName("zpaReauthNotificationTime")
	public int zpaReauthNotificationTime;

    @SerializedName("disableRealtimePosture")
	public boolean disableRealtimePosture;

	@SerializedName("enablePortBasedZPAFilter")
    public int  enablePortBasedZPAFilter;

    @SerializedName("customPortsForT1")
	public String customPortsForT1;

    @SerializedName("customPortsForT2")
	public String customPortsForT2;

	@SerializedName("enablePostureBasedProfile")
	public boolean enablePostureBasedProfile;

	@SerializedName("zccHostname")
	public String zccHostname;

	@SerializedName("zdpHostname")
	public String zdpHostname;

	@SerializedName("zdp_enabled")
	public boolean zdp_enabled;

	@SerializedName("zdxHostname")
	public String zdxHostname;

	@SerializedName("msHostname")
	public String msHostname;

	@SerializedName("zadHostname")
	public String zadHostname;

	@SerializedName("disableSCCMLocationHint")
	public boolean disableSCCMLocationHint;

    @SerializedName("enableZpaAuthUserName")
	public String enableZpaAuthUserName;

	@SerializedName("supportEnabled")
	public int supportEnabled;

	@SerializedName("supportTicketEnabled")
	public int supportTicketEnabled;

	@SerializedName("supportAdminEmail")
	public String supportAdminEmail;

	@SerializedName("sendZCCProfile")
	public boolean sendZCCProfile;

	@SerializedName("installWebView2")
	public boolean installWebView2;

	@SerializedName("executeGpoUpdate")
	public boolean executeGpoUpdate;

	@SerializedName("enableSecureCipher")
	public boolean enableSecureCipher;

	@SerializedName("fetchLogsForAdminsEnabled")
	public int fetchLogsForAdminsEnabled;

	@SerializedName("useDefaultBrowser")
	public boolean useDefaultBrowser;

	@SerializedName("denyAdminsToStopZccServices")
	public boolean denyAdminsToStopZccServices;

    /**
     * Like userPrivacy and failOpenPolicy, this starts as a fresh instance until the JSON supplies
     * the key. An explicit JSON null still overwrites it with null, which is why toString checks
     * it before printing.
     */
    @SerializedName("endpointIntegration")
	public EndPointIntegration endpointIntegration = new EndPointIntegration();

	@SerializedName("vpnBypassRefreshInterval")
	public int vpnBypassRefreshInterval;

	@SerializedName("enableQuickAckForZPA")
	public boolean enableQuickAckForZPA;

	@SerializedName("ipv6Support")
	public boolean ipv6Support;

	@SerializedName("enableAppUpdatesNotification")
	public boolean enableAppUpdatesNotification;

	@SerializedName("keepAliveInterval")
	public String keepAliveInterval;

	@SerializedName("keepAliveIntSeconds")
	public String keepAliveIntSeconds;

	@SerializedName("mobileSupportUrl")
	public String mobileSupportUrl;

	@SerializedName("mobileSupportPublicKey")
	public String mobileSupportPublicKey;

	@SerializedName("mobileSupportApiKey")
	public String mobileSupportApiKey;

	@SerializedName("upmCloudName")
	public String upmCloudName;

	@SerializedName("enableRectifyUtils")
	public int enableRectifyUtils;

	@SerializedName("secureCipherData")
	public String secureCipherData;

	@SerializedName("disableSupportability")
	public int disableSupportability;

	@SerializedName("enableServiceStatusNotification")
	public boolean enableServiceStatusNotification;

	@SerializedName("serviceStatusNotifDelaySec")
	public int serviceStatusNotifDelaySec;

	@SerializedName("usePollsetForSocketReactor")
	public int usePollsetForSocketReactor;

	@SerializedName("autofillIDPUsername")
	public boolean autofillIDPUsername;

	@SerializedName("autoFillUsingLoginHint")
	public boolean autoFillUsingLoginHint;

	@SerializedName("disableZPAAltCloudSupport")
	public boolean disableZPAAltCloudSupport;

	@SerializedName("userAllowedToAddPartner")
	public boolean userAllowedToAddPartner;

	@SerializedName("partnersAllowedToLogin")
	public boolean partnersAllowedToLogin;

	@SerializedName("disableZIAAltCloudSupport")
	public boolean disableZIAAltCloudSupport;

	@SerializedName("enableDbEncryption")
	public boolean enableDbEncryption;

	@SerializedName("enableZiaNotifications")
	public boolean enableZiaNotifications;

	@SerializedName("logoutZCCForZADService")
	public boolean logoutZCCForZADService;

	@SerializedName("logoutZCCForZDXService")
	public boolean logoutZCCForZDXService;

	@SerializedName("logoutZCCForZIAService")
	public boolean logoutZCCForZIAService;

	/**
	 * Starts as null, and stays null whenever the JSON omits the key, so readers must check it
	 * before use.
	 */
	@SerializedName("traceroutePolicy")
	public TraceroutePolicyObject traceroutePolicy;

	@SerializedName("browser_auth")
	public boolean browser_auth;

	@SerializedName("clearMupCache")
    public boolean clearMupCache;

	@SerializedName("allowZdxUpgradeCLI")
	public boolean allowZdxUpgradeCLI;

	@SerializedName("useTunnel2SmeForTunnel1")
    public boolean useTunnel2SmeForTunnel1;

	@SerializedName("companySize")
	public int companySize;

	@SerializedName("dnsCacheTTL")
	public int dnsCacheTTL;

	/**
	 * Declaring Gson's own LinkedTreeMap lets Gson build exactly this type, and it keeps the
	 * entries in the order they appear in the JSON. toString prints it with the map's own
	 * {key=value} form, not wrapped in extra braces.
	 */
	@SerializedName("landetoDomains")
	public LinkedTreeMap<String, String> landetoDomains;

	@SerializedName("landetoURLs")
	public LandetoUrls landetoURLs;

	/**
	 * The JSON key differs from the field name, so a rename of either side must keep the
	 * annotation value unchanged.
	 */
	@SerializedName("useIPv6ZscalerDomains")
	public boolean useIPv6LandetoDomains;

	@SerializedName("usePostureBasedEntitlement")
	public boolean usePostureBasedEntitlement;

	@SerializedName("restoreLWFAdapterBinding")
	public String restoreLWFAdapterBinding;

	@SerializedName("zt2HealthProbeInterval")
	public int zt2HealthProbeInterval;

	@SerializedName("userPrivacy")
	public UserPrivacyObject userPrivacy = new UserPrivacyObject();

	@SerializedName("skipProxyRefreshIfNotChanged")
	public int skipProxyRefreshIfNotChanged;

	@SerializedName("aupInfo")
	public AupInfoObject aupInfo;

	/**
	 * Declared long, unlike the int counters around it, so version values above Integer.MAX_VALUE
	 * are kept without wrap-around.
	 */
	@SerializedName("fastPropPolicyVersion")
	public long fastPropPolicyVersion;

    @SerializedName("use37TunnelForAndroid")
	public boolean use37TunnelForAndroid;

	@SerializedName("zappLogsPublicKey")
	public String zappLogsPublicKey;

	@SerializedName("wbcUserAgentSuffix")
	public String wbcUserAgentSuffix;

	@SerializedName("zappLogsFileExtension")
	public String zappLogsFileExtension;

	/**
	 * Read from the plain key "passphrase". toString prints only HIDDEN or null for it.
	 */
	@SerializedName("passphrase")
	public String authHeaderPassphrase;

	@SerializedName("proxy_enabled")
	public String proxyEnabled;

	@SerializedName("proxy_port")
	public String proxyPort;

	@SerializedName("zpnServerV2")
	public String zpnServerV2;

	@SerializedName("upmEnabledForUser")
	public boolean upmEnabledForUser;

	@SerializedName("zadInfo")
	public ZadInfoObject zadInfo;

	/**
	 * Declared short, so only values within -32768 to 32767 fit this field.
	 */
	@SerializedName("subscriptionStatus")
    public short subscriptionStatus;

	@SerializedName("upm_enabled")
	public String upmEnabled;

	@SerializedName("zpaAutoReauthTimeout")
	public int zpaAutoReauthTimeout;

	@SerializedName("zpaClientCertExpInDays")
	public int zpaClientCertExpInDays;

	@SerializedName("zpaReauthEnabled")
	public int zpaReauthEnabled;

	@SerializedName("zpnAuthRedirect")
	public String zpnAuthRedirect;

	@SerializedName("zpn_broker")
	public String zpnBroker;

	@SerializedName("zpn_ca_cert")
	public String zpnCACert;

	@SerializedName("zpn_ca_cert2")
	public String zpnCACert2;

	@SerializedName("zpn_cloud")
	public String zpnCloud;

	@SerializedName("zpn_enabled")
	public String zpnEnabled;

	@SerializedName("zpn_port")
	public String zpnPort;

	@SerializedName("zpn_server")
	public String zpnServer;

	@SerializedName("zpn_signedCert")
	public String zpnSignedCert;

	@SerializedName("zadEnabledForUser")
	public boolean zadEnabledForUser;

	@SerializedName("zad_enabled")
	public boolean zad_enabled;

	@SerializedName("zpaEnabledForUser")
	public boolean zpaEnabledForUser;

	@SerializedName("ziaEnabledForUser")
	public boolean ziaEnabledForUser;

	/**
	 * The body is empty; the only setup comes from the three field initialisers (failOpenPolicy,
	 * endpointIntegration, userPrivacy).
	 */
	public CompanyInfoObject() {
	}

	/**
	 * Only exactly 1 counts. A value of 0, 2 or -1 returns false, so the JSON must send 1 to
	 * disable supportability.
	 */
	public boolean isSupportabilityDisabled() {
		return disableSupportability == 1;
	}

	/**
	 * Same exact-1 rule: enableRectifyUtils = 1 gives true, and any other value, including a
	 * missing key (0), gives false.
	 */
	public boolean isRectifyUtilsEnabled() {
		return enableRectifyUtils == 1;
	}

	/**
	 * The comparison starts from the constant, so a null proxyEnabled (missing key) returns false
	 * instead of throwing. For example "TRUE" and "True" return true, while "1" or "yes" return
	 * false.
	 */
	public boolean isProxyEnabled() { return "true".equalsIgnoreCase(proxyEnabled); }

	/**
	 * Exact-1 rule again: supportEnabled = 1 returns true, and 0 or any other number returns
	 * false.
	 */
	public boolean isSupportEnabled() {
		return supportEnabled == 1;
	}

	public boolean isUpmEnabled() {
		// Unlike isProxyEnabled, this calls equalsIgnoreCase on the field itself, so upmEnabled
		// must be non-null. A response without upm_enabled leaves it null, and this line then
		// throws NullPointerException.
		return upmEnabled.equalsIgnoreCase("true");
	}

	public boolean isZpnEnabled() {
		// Same precondition as isUpmEnabled: zpnEnabled must be non-null or this throws
		// NullPointerException. "true" in any letter case returns true.
		return zpnEnabled.equalsIgnoreCase("true");
	}

	public boolean isZiaEnabledForUser() {
		// Returns the boolean field directly with no string parsing, so a missing key reads as
		// false.
		return ziaEnabledForUser;
	}

	/**
	 * The troubleshoot entries follow the support settings above: report issue needs support
	 * enabled, restarting a service (ZCC or ZDX) needs the rectify utilities, and disabled
	 * supportability locks the log controls and clearing ZDX data.
	 */
	public boolean isReportIssueEnabled() {
		return isSupportEnabled();
	}

	public boolean isRestartServiceEnabled() {
		// This and isRestartZdxAllowed share one check, so they cannot differ. With
		// enableRectifyUtils = 1 both return true, and with 0 or 2 both return false.
		return isRectifyUtilsEnabled();
	}

	public boolean isRestartZdxAllowed() {
		return isRectifyUtilsEnabled();
	}

	public boolean isLogControlDisabled() {
		// This and isClearZdxDataLocked share one check. For example, disableSupportability = 1
		// makes both true, and 0 makes both false.
		return isSupportabilityDisabled();
	}

	public boolean isClearZdxDataLocked() {
		return isSupportabilityDisabled();
	}

	@Override
	public String toString() {
		// The text begins with ", " because every entry, including the first, carries its own
		// separator, e.g. ", autoUpdateInterval : 24, captiveDetectionUrl : null, ...". For masked
		// fields a non-null value prints as HIDDEN and a null prints as "null", so the dump shows
		// whether a value was set without showing it. zpnSignedCert writes the same test with the
		// condition reversed, with the same result. Nested objects are wrapped in braces around
		// their own toString. Not every field is listed, for example aupInfo,
		// logoutZCCForZDXService and logoutZCCForZIAService, so a new field appears here only if
		// an entry is added.
		return
				", autoUpdateInterval : " + autoUpdateInterval +
						", captiveDetectionUrl : " + captiveDetectionUrl +
						", ziaCloudName : " + ziaCloudName +
						", companyID : " + companyId +
						", customSslCert : " + ((customSslCert != null) ? "HIDDEN" : customSslCert) +
						", enableClientNotification : " + enableClientNotification +
						", enableNotificationForZPAReauth : " + enableNotificationForZPAReauth +
						", zpaReauthNotificationTime : " + zpaReauthNotificationTime +
						", enablePostureBasedProfile : " + enablePostureBasedProfile +
						", enableZpaAuthUserName : " + ((enableZpaAuthUserName != null) ? "{" + enableZpaAuthUserName + "}" : enableZpaAuthUserName) +
						", endpointIntegration : " + ((endpointIntegration != null) ? "{" + endpointIntegration + "}" : endpointIntegration) +
						", failOpenPolicy : " + ((failOpenPolicy != null) ? "{" + failOpenPolicy + "}" : failOpenPolicy) +
						", keepAliveIntSeconds : " + keepAliveIntSeconds +
						", authHeaderPassphrase : " + ((authHeaderPassphrase != null) ? "HIDDEN" : authHeaderPassphrase) +
						", proxyEnabled : " + proxyEnabled +
						", proxyPort : " + proxyPort +
						", subscriptionStatus : " + subscriptionStatus +
						", userPrivacy : " + ((userPrivacy != null) ? "{" + userPrivacy + "}" : userPrivacy) +
						", upmEnabledForUser : " + upmEnabledForUser +
						", upmEnabled : " + upmEnabled +
						", upmCloudName : " + upmCloudName +
						", zpaEnabledForUser : " + zpaEnabledForUser +
						", zpnServerV2 : " + zpnServerV2 +
						", zpnBroker : " + zpnBroker +
						", zpnCACert : " + ((zpnCACert != null) ? "HIDDEN" : zpnCACert) +
						", zpnCACert2 : " + ((zpnCACert2 != null) ? "HIDDEN" : zpnCACert2) +
						", zpnServer : " + zpnServer +
						", zpnPort : " + zpnPort +
						", zpnCloud : " + zpnCloud +
						", zpnEnabled : " + zpnEnabled +
						", zpnSignedCert : " + ((zpnSignedCert == null) ? zpnSignedCert : "HIDDEN") +
						", enableRectifyUtils : " + enableRectifyUtils +
						", disableSupportability : " + disableSupportability +
						", supportEnabled : " + supportEnabled +
						", supportTicketEnabled : " + supportTicketEnabled +
						", supportAdminEmail : " + supportAdminEmail +
						", mobileSupportPublicKey : " + mobileSupportPublicKey +
						", mobileSupportApiKey : " + ((mobileSupportApiKey != null) ? "HIDDEN" : mobileSupportApiKey) +
						", msHostname : " + msHostname +
						", zappLogsPublicKey : " + zappLogsPublicKey +
						", zappLogsFileExtension : " + zappLogsFileExtension +
                        ", allowZdxUpgradeCLI : " + allowZdxUpgradeCLI +
						", autoFillUsingLoginHint : " + autoFillUsingLoginHint +
						", browser_auth : " + browser_auth +
						", clearMupCache : " + clearMupCache +
						", companySize : " + companySize +
						", customPortsForT1 : " + customPortsForT1 +
						", customPortsForT2 : " + customPortsForT2 +
						", customTimer : " + customTimer +
						", denyAdminsToStopZccServices : " + denyAdminsToStopZccServices +
						", disableRealtimePosture : " + disableRealtimePosture +
						", disableSCCMLocationHint : " + disableSCCMLocationHint +
						", disableZIAAltCloudSupport : " + disableZIAAltCloudSupport +
						", disableZPAAltCloudSupport : " + disableZPAAltCloudSupport +
						", dnsCacheTTL : " + dnsCacheTTL +
						", enableAppUpdatesNotification : " + enableAppUpdatesNotification +
						", enableDbEncryption : " + enableDbEncryption +
						", enableLbzIcmpProbeType : " + enableLbzIcmpProbeType +
						", enablePersistantNotification : " + enablePersistantNotification +
						", enablePortBasedZPAFilter : " + enablePortBasedZPAFilter +
						", enableQuickAckForZPA : " + enableQuickAckForZPA +
						", enableSecureCipher : " + enableSecureCipher +
						", enableServiceStatusNotification : " + enableServiceStatusNotification +
						", enableZiaNotifications : " + enableZiaNotifications +
						", executeGpoUpdate : " + executeGpoUpdate +
						", fastPropPolicyVersion : " + fastPropPolicyVersion +
						", fetchLogsForAdminsEnabled : " + fetchLogsForAdminsEnabled +
						", installWebView2 : " + installWebView2 +
						", ipv6Support : " + ipv6Support +
						", keepAliveInterval : " + keepAliveInterval +
						", lbbMinimalRttUs : " + lbbMinimalRttUs +
						", lbzIcmpPacketLossThreshold : " + lbzIcmpPacketLossThreshold +
						", lbzIcmpPacketsCountPerSet : " + lbzIcmpPacketsCountPerSet +
						", lbzMinimalRttUs : " + lbzMinimalRttUs +
						", logoutZCCForZADService : " + logoutZCCForZADService +
						", mobileSupportUrl : " + mobileSupportUrl +
						", partnersAllowedToLogin : " + partnersAllowedToLogin +
						", secureCipherData : " + secureCipherData +
						", sendZCCProfile : " + sendZCCProfile +
						", serviceStatusNotifDelaySec : " + serviceStatusNotifDelaySec +
						", skipProxyRefreshIfNotChanged : " + skipProxyRefreshIfNotChanged +
						", traceroutePolicy : " + ((traceroutePolicy != null) ? "{" + traceroutePolicy + "}" : traceroutePolicy) +
						", use37TunnelForAndroid : " + use37TunnelForAndroid +
						", useDefaultBrowser : " + useDefaultBrowser +
						", usePollsetForSocketReactor : " + usePollsetForSocketReactor +
						", useTunnel2SmeForTunnel1 : " + useTunnel2SmeForTunnel1 +
						", userAllowedToAddPartner : " + userAllowedToAddPartner +
						", vpnBypassRefreshInterval : " + vpnBypassRefreshInterval +
						", wbcUserAgentSuffix : " + wbcUserAgentSuffix +
						", zadEnabledForUser : " + zadEnabledForUser +
						", zadHostname : " + zadHostname +
						", zadInfo : " + ((zadInfo != null) ? "{" + zadInfo + "}" : zadInfo) +
						", zad_enabled : " + zad_enabled +
						", zccHostname : " + zccHostname +
						", zdpHostname : " + zdpHostname +
						", zdp_enabled : " + zdp_enabled +
						", zdxHostname : " + zdxHostname +
						", ziaNotificationPersistant : " + ziaNotificationPersistant +
						", zpaAutoReauthTimeout : " + zpaAutoReauthTimeout +
						", zpaClientCertExpInDays : " + zpaClientCertExpInDays +
						", zpaReauthEnabled : " + zpaReauthEnabled +
						", zpnAuthRedirect : " + zpnAuthRedirect +
						", landetoURLs : " + ((landetoURLs != null) ? "{" + landetoURLs + "}" : landetoURLs) +
						", useIPv6LandetoDomains : " + useIPv6LandetoDomains +
						", landetoDomains : " + landetoDomains +
						", autofillIDPUsername : " + autofillIDPUsername +
						", companyOrgId : " + companyOrgId +
						", usePostureBasedEntitlement : " + usePostureBasedEntitlement +
						", ziaEnabledForUser : " + ziaEnabledForUser+
                        ", zt2HealthProbeInterval : " + zt2HealthProbeInterval +
                        ", restoreLWFAdapterBinding : " + restoreLWFAdapterBinding;
	}

	/**
	 * Its seven keys share names with top-level fields of the outer class, but no code here copies
	 * values between them. The nested copy and the top-level field can therefore hold different
	 * values, and readers must pick one.
	 */
	public static class LandetoUrls {
		@SerializedName("captiveDetectionUrl")
		public String captiveDetectionUrl;

		@SerializedName("msHostname")
		public String msHostname;

		@SerializedName("zccHostname")
		public String zccHostname;

		@SerializedName("zdpHostname")
		public String zdpHostname;

		@SerializedName("zdxHostname")
		public String zdxHostname;

		@SerializedName("zadHostname")
		public String zadHostname;

		@SerializedName("zpnServerV2")
		public String zpnServerV2;

		@Override
		public String toString() {
			// Prints every field in plain form, with nothing masked and no surrounding braces; the
			// outer toString adds the braces around this text.
			return "captiveDetectionUrl : " + captiveDetectionUrl +
					", msHostname : " + msHostname +
					", zadHostname : " + zadHostname +
					", zccHostname : " + zccHostname +
					", zdpHostname : " + zdpHostname +
					", zdxHostname : " + zdxHostname +
					", zpnServerV2 : " + zpnServerV2;
		}
	}

	/**
	 * The flag-like fields here (dropNonLandetoPacket, firefoxIntegrationEnabled) are ints. This
	 * class defines no helper saying which values count as on.
	 */
	public static class EndPointIntegration {
		/**
		 * A missing key leaves 0, and nothing here checks the value against the valid port range.
		 */
		@SerializedName("tunnelTCPLocalPort")
		public int tunnelTCPLocalPort;

		@SerializedName("dropNonLandetoPacket")
		public int dropNonLandetoPacket;

		/**
		 * Kept as raw text; this class never parses or checks the range format.
		 */
		@SerializedName("syntheticIPRange")
		public String syntheticIPRange;

		@SerializedName("firefoxIntegrationEnabled")
		public int firefoxIntegrationEnabled;

		@SerializedName("vpnTrustedNetworkAdapters")
		public String vpnTrustedNetworkAdapters;

		@SerializedName("vpnServices")
		public String vpnServices;

		@Override
		public String toString() {
			// Lists all six fields unmasked, with numbers printed as their int values.
			return "tunnelTCPLocalPort : " + tunnelTCPLocalPort +
					", dropNonLandetoPacket : " + dropNonLandetoPacket +
					", syntheticIPRange : " + syntheticIPRange +
					", firefoxIntegrationEnabled : " + firefoxIntegrationEnabled +
					", vpnTrustedNetworkAdapters : " + vpnTrustedNetworkAdapters +
					", vpnServices : " + vpnServices;
		}
	}

}
