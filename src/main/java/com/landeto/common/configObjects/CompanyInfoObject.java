package com.landeto.common.configObjects;

import com.google.gson.internal.LinkedTreeMap;
import com.landeto.common.business.responsecontracts.FailOpenPolicyContract;

import w3.c_2;

/**
 * Holds per-company settings as a flat set of public fields. On/off settings come in three forms:
 * int fields where only 1 means on (see the is... helpers below), String fields compared against
 * "true" without regard to case, and plain booleans. Check a field's type before testing it.
 */
public class CompanyInfoObject {

    @c_2("autoUpdateInterval")
	public String autoUpdateInterval;

    @c_2("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @c_2("customSslCert")
    public String customSslCert;

    @c_2("zia_cloud_name")
    public String ziaCloudName;

	@c_2("enableLbzIcmpProbeType")
	public String enableLbzIcmpProbeType;

	@c_2("lbzIcmpPacketLossThreshold")
	public String lbzIcmpPacketLossThreshold;

	@c_2("lbzIcmpPacketsCountPerSet")
	public String lbzIcmpPacketsCountPerSet;

	@c_2("lbzMinimalRttUs")
	public String lbzMinimalRttUs;

	@c_2("lbbMinimalRttUs")
	public String lbbMinimalRttUs;

    @c_2("companyId")
	public int companyId;

	@c_2("companyOrgId")
	public int companyOrgId;

	@c_2("customTimer")
	public int customTimer;

    /**
     * Starts as an empty FailOpenPolicyContract, so a freshly constructed object needs no null
     * check here. traceroutePolicy, landetoURLs, aupInfo and zadInfo start as null instead.
     */
    @c_2("failOpenPolicy")
	public FailOpenPolicyContract failOpenPolicy = new FailOpenPolicyContract();

    @c_2("enableClientNotification")
	public int enableClientNotification;

    @c_2("ziaNotificationPersistant")
	public String ziaNotificationPersistant;

	@c_2("enablePersistantNotification")
	public String enablePersistantNotification;

    @c_2("enableNotificationForZPAReauth")
	public boolean enableNotificationForZPAReauth;

    @c_2("zpaReauthNotificationTime")
	public int zpaReauthNotificationTime;

    @c_2("disableRealtimePosture")
	public boolean disableRealtimePosture;

	@c_2("enablePortBasedZPAFilter")
    public int  enablePortBasedZPAFilter;

    @c_2("customPortsForT1")
	public String customPortsForT1;

    @c_2("customPortsForT2")
	public String customPortsForT2;

	@c_2("enablePostureBasedProfile")
	public boolean enablePostureBasedProfile;

	@c_2("zccHostname")
	public String zccHostname;

	@c_2("zdpHostname")
	public String zdpHostname;

	@c_2("zdp_enabled")
	public boolean zdp_enabled;

	@c_2("zdxHostname")
	public String zdxHostname;

	@c_2("msHostname")
	public String msHostname;

	@c_2("zadHostname")
	public String zadHostname;

	@c_2("disableSCCMLocationHint")
	public boolean disableSCCMLocationHint;

    @c_2("enableZpaAuthUserName")
	public String enableZpaAuthUserName;

	@c_2("supportEnabled")
	public int supportEnabled;

	@c_2("supportTicketEnabled")
	public int supportTicketEnabled;

	@c_2("supportAdminEmail")
	public String supportAdminEmail;

	@c_2("sendZCCProfile")
	public boolean sendZCCProfile;

	@c_2("installWebView2")
	public boolean installWebView2;

	@c_2("executeGpoUpdate")
	public boolean executeGpoUpdate;

	@c_2("enableSecureCipher")
	public boolean enableSecureCipher;

	@c_2("fetchLogsForAdminsEnabled")
	public int fetchLogsForAdminsEnabled;

	@c_2("useDefaultBrowser")
	public boolean useDefaultBrowser;

	@c_2("denyAdminsToStopZccServices")
	public boolean denyAdminsToStopZccServices;

    /**
     * Like failOpenPolicy, this is non-null right after construction.
     */
    @c_2("endpointIntegration")
	public EndPointIntegration endpointIntegration = new EndPointIntegration();

	@c_2("vpnBypassRefreshInterval")
	public int vpnBypassRefreshInterval;

	@c_2("enableQuickAckForZPA")
	public boolean enableQuickAckForZPA;

	@c_2("ipv6Support")
	public boolean ipv6Support;

	@c_2("enableAppUpdatesNotification")
	public boolean enableAppUpdatesNotification;

	@c_2("keepAliveInterval")
	public String keepAliveInterval;

	@c_2("keepAliveIntSeconds")
	public String keepAliveIntSeconds;

	@c_2("mobileSupportUrl")
	public String mobileSupportUrl;

	@c_2("mobileSupportPublicKey")
	public String mobileSupportPublicKey;

	@c_2("mobileSupportApiKey")
	public String mobileSupportApiKey;

	@c_2("upmCloudName")
	public String upmCloudName;

	@c_2("enableRectifyUtils")
	public int enableRectifyUtils;

	@c_2("secureCipherData")
	public String secureCipherData;

	@c_2("disableSupportability")
	public int disableSupportability;

	@c_2("enableServiceStatusNotification")
	public boolean enableServiceStatusNotification;

	@c_2("serviceStatusNotifDelaySec")
	public int serviceStatusNotifDelaySec;

	@c_2("usePollsetForSocketReactor")
	public int usePollsetForSocketReactor;

	@c_2("autofillIDPUsername")
	public boolean autofillIDPUsername;

	@c_2("autoFillUsingLoginHint")
	public boolean autoFillUsingLoginHint;

	@c_2("disableZPAAltCloudSupport")
	public boolean disableZPAAltCloudSupport;

	@c_2("userAllowedToAddPartner")
	public boolean userAllowedToAddPartner;

	@c_2("partnersAllowedToLogin")
	public boolean partnersAllowedToLogin;

	@c_2("disableZIAAltCloudSupport")
	public boolean disableZIAAltCloudSupport;

	@c_2("enableDbEncryption")
	public boolean enableDbEncryption;

	@c_2("enableZiaNotifications")
	public boolean enableZiaNotifications;

	@c_2("logoutZCCForZADService")
	public boolean logoutZCCForZADService;

	@c_2("logoutZCCForZDXService")
	public boolean logoutZCCForZDXService;

	@c_2("logoutZCCForZIAService")
	public boolean logoutZCCForZIAService;

	@c_2("traceroutePolicy")
	public TraceroutePolicyObject traceroutePolicy;

	@c_2("browser_auth")
	public boolean browser_auth;

	@c_2("clearMupCache")
    public boolean clearMupCache;

	@c_2("allowZdxUpgradeCLI")
	public boolean allowZdxUpgradeCLI;

	@c_2("useTunnel2SmeForTunnel1")
    public boolean useTunnel2SmeForTunnel1;

	@c_2("companySize")
	public int companySize;

	@c_2("dnsCacheTTL")
	public int dnsCacheTTL;

	/**
	 * LinkedTreeMap keeps insertion order, so iteration and toString list domains in the order
	 * they were added. toString prints the map as {key=value, ...}.
	 */
	@c_2("landetoDomains")
	public LinkedTreeMap<String, String> landetoDomains;

	/**
	 * This is held apart from the top-level fields of the same names (captiveDetectionUrl,
	 * msHostname, zccHostname, ...). Nothing in this class copies values between the two.
	 */
	@c_2("landetoURLs")
	public LandetoUrls landetoURLs;

	@c_2("useIPv6ZscalerDomains")
	public boolean useIPv6LandetoDomains;

	@c_2("usePostureBasedEntitlement")
	public boolean usePostureBasedEntitlement;

	@c_2("restoreLWFAdapterBinding")
	public String restoreLWFAdapterBinding;

	@c_2("zt2HealthProbeInterval")
	public int zt2HealthProbeInterval;

	/**
	 * Like failOpenPolicy, this is non-null right after construction.
	 */
	@c_2("userPrivacy")
	public UserPrivacyObject userPrivacy = new UserPrivacyObject();

	@c_2("skipProxyRefreshIfNotChanged")
	public int skipProxyRefreshIfNotChanged;

	@c_2("aupInfo")
	public AupInfoObject aupInfo;

	/**
	 * This is a long, unlike the other numeric settings, so a version above 2147483647
	 * (Integer.MAX_VALUE) still fits.
	 */
	@c_2("fastPropPolicyVersion")
	public long fastPropPolicyVersion;

    @c_2("use37TunnelForAndroid")
	public boolean use37TunnelForAndroid;

	@c_2("zappLogsPublicKey")
	public String zappLogsPublicKey;

	@c_2("wbcUserAgentSuffix")
	public String wbcUserAgentSuffix;

	@c_2("zappLogsFileExtension")
	public String zappLogsFileExtension;

	/**
	 * The annotation string "passphrase" differs from the field name, so search for both when
	 * tracing this value. toString masks it.
	 */
	@c_2("passphrase")
	public String authHeaderPassphrase;

	@c_2("proxy_enabled")
	public String proxyEnabled;

	@c_2("proxy_port")
	public String proxyPort;

	@c_2("zpnServerV2")
	public String zpnServerV2;

	@c_2("upmEnabledForUser")
	public boolean upmEnabledForUser;

	@c_2("zadInfo")
	public ZadInfoObject zadInfo;

	/**
	 * A short only holds -32768 to 32767.
	 */
	@c_2("subscriptionStatus")
    public short subscriptionStatus;

	@c_2("upm_enabled")
	public String upmEnabled;

	@c_2("zpaAutoReauthTimeout")
	public int zpaAutoReauthTimeout;

	@c_2("zpaClientCertExpInDays")
	public int zpaClientCertExpInDays;

	@c_2("zpaReauthEnabled")
	public int zpaReauthEnabled;

	@c_2("zpnAuthRedirect")
	public String zpnAuthRedirect;

	@c_2("zpn_broker")
	public String zpnBroker;

	@c_2("zpn_ca_cert")
	public String zpnCACert;

	@c_2("zpn_ca_cert2")
	public String zpnCACert2;

	@c_2("zpn_cloud")
	public String zpnCloud;

	@c_2("zpn_enabled")
	public String zpnEnabled;

	@c_2("zpn_port")
	public String zpnPort;

	@c_2("zpn_server")
	public String zpnServer;

	@c_2("zpn_signedCert")
	public String zpnSignedCert;

	@c_2("zadEnabledForUser")
	public boolean zadEnabledForUser;

	@c_2("zad_enabled")
	public boolean zad_enabled;

	@c_2("zpaEnabledForUser")
	public boolean zpaEnabledForUser;

	@c_2("ziaEnabledForUser")
	public boolean ziaEnabledForUser;

	public CompanyInfoObject() {
	}

	/**
	 * True only for exactly 1. Values such as 0, 2 or -1 all read as not disabled.
	 */
	public boolean isSupportabilityDisabled() {
		return disableSupportability == 1;
	}

	/**
	 * Only exactly 1 counts as enabled. Any other value, including 2, reads as off.
	 */
	public boolean isRectifyUtilsEnabled() {
		return enableRectifyUtils == 1;
	}

	/**
	 * equalsIgnoreCase is called on the literal, so a null proxyEnabled returns false instead of
	 * throwing. "TRUE" and "True" both return true.
	 */
	public boolean isProxyEnabled() { return "true".equalsIgnoreCase(proxyEnabled); }

	/**
	 * Only exactly 1 counts as enabled.
	 */
	public boolean isSupportEnabled() {
		return supportEnabled == 1;
	}

	/**
	 * Requires upmEnabled to be non-null. The call is made on the field itself, so a null value
	 * throws NullPointerException, unlike isProxyEnabled.
	 */
	public boolean isUpmEnabled() {
		return upmEnabled.equalsIgnoreCase("true");
	}

	/**
	 * Requires zpnEnabled to be non-null. A null value throws NullPointerException here, as in
	 * isUpmEnabled.
	 */
	public boolean isZpnEnabled() {
		return zpnEnabled.equalsIgnoreCase("true");
	}

	/**
	 * Builds a one-line dump for logging. Credential fields (customSslCert, authHeaderPassphrase,
	 * zpnCACert, zpnCACert2, zpnSignedCert, mobileSupportApiKey) print as HIDDEN when set and as
	 * null when unset. The log therefore shows whether they are present without their value, and a
	 * newly added secret field needs the same pattern. Nested objects are wrapped in braces around
	 * their own toString, and an unset one prints as null.
	 */
	@Override
	public String toString() {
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
	 * Groups host names and URLs that also exist as top-level fields of CompanyInfoObject. The two
	 * sets are stored independently and may hold different values.
	 */
	public static class LandetoUrls {
		@c_2("captiveDetectionUrl")
		public String captiveDetectionUrl;

		@c_2("msHostname")
		public String msHostname;

		@c_2("zccHostname")
		public String zccHostname;

		@c_2("zdpHostname")
		public String zdpHostname;

		@c_2("zdxHostname")
		public String zdxHostname;

		@c_2("zadHostname")
		public String zadHostname;

		@c_2("zpnServerV2")
		public String zpnServerV2;

		@Override
		public String toString() {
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
		@c_2("tunnelTCPLocalPort")
		public int tunnelTCPLocalPort;

		@c_2("dropNonLandetoPacket")
		public int dropNonLandetoPacket;

		@c_2("syntheticIPRange")
		public String syntheticIPRange;

		@c_2("firefoxIntegrationEnabled")
		public int firefoxIntegrationEnabled;

		@c_2("vpnTrustedNetworkAdapters")
		public String vpnTrustedNetworkAdapters;

		@c_2("vpnServices")
		public String vpnServices;

		/**
		 * Prints all six fields unmasked. The outer toString embeds the result in braces.
		 */
		@Override
		public String toString() {
			return "tunnelTCPLocalPort : " + tunnelTCPLocalPort +
					", dropNonLandetoPacket : " + dropNonLandetoPacket +
					", syntheticIPRange : " + syntheticIPRange +
					", firefoxIntegrationEnabled : " + firefoxIntegrationEnabled +
					", vpnTrustedNetworkAdapters : " + vpnTrustedNetworkAdapters +
					", vpnServices : " + vpnServices;
		}
	}

}
