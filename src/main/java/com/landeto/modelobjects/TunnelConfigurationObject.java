/*
 * Bundles the inputs for a tunnel: on/off flags for the proxy and ZPN paths, the login name, the
 * nested proxy, ZPN, forwarding, fail-open and DR policy objects, posture data and timing values.
 * The constructor copies its arguments as given, except dropQuicTraffic, which arrives as an int.
 * The fields are public and carry c_2 annotations keyed by their own names. toString prints the
 * flags and the nested objects in braces, while the login name shows only as HIDDEN or null.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TunnelConfigurationObject {
	@c_2("proxyEnabled")
	public boolean proxyEnabled;
	@c_2("zpnEnabled")
	public boolean zpnEnabled;
	@c_2("webSecurityOff")
	public boolean webSecurityOff;
	@c_2("zpnOff")
	public boolean zpnOff;
	@c_2("localCaptive")
	public boolean localCaptive;
	@c_2("loginName")
	public String loginName;
	@c_2("tunnelProxyObject")
	public TunnelProxyObject tunnelProxyObject;
	@c_2("tunnelZpnObject")
	public TunnelZpnObject tunnelZpnObject;
	@c_2("forwardingProfileObject")
	public ForwardingProfileObject forwardingProfileObject;
	@c_2("failOpenPolicyObject")
	public FailOpenPolicyObject failOpenPolicyObject;
	@c_2("postureProfiles")
	public String postureProfiles;
	@c_2("reactivateWebSecurityMinutes")
	public int reactivateWebSecurityMinutes;
	//the time when client turned off webproxy
	@c_2("proxyTurnedOffUTCTimestamp")
	public long proxyTurnedOffUTCTimestamp;

	@c_2("useAndroidFdProtect")
	public boolean useAndroidFdProtect;

	@c_2("captiveDetectionUrl")
	public String captiveDetectionUrl;

	@c_2("dropQuicTraffic")
	public boolean dropQuicTraffic;

	@c_2("drPolicyObject")
	public DRPolicyObject drPolicyObject;

	@c_2("supportEnabled")
	public boolean supportEnabled;

	/**
	 * Parameter order differs from field order: dropQuicTraffic comes before
	 * proxyTurnedOffUTCTimestamp and is an int, so callers must match positions with care.
	 */
	public TunnelConfigurationObject(boolean proxyEnabled, boolean zpnEnabled, boolean webSecurityOff, boolean zpnOff,
									 boolean localCaptive, String loginName, TunnelProxyObject tunnelProxyObject, TunnelZpnObject tunnelZpnObject,
									 ForwardingProfileObject forwardingProfileObject, FailOpenPolicyObject failOpenPolicyObject, String postureProfiles,
									 int reactivateWebSecurityMinutes, int dropQuicTraffic,
									 long proxyTurnedOffUTCTimestamp, boolean useAndroidFdProtect, String captiveDetectionUrl, DRPolicyObject drPolicyObject, boolean supportEnabled) {
		this.proxyEnabled = proxyEnabled;
		this.zpnEnabled = zpnEnabled;
		this.webSecurityOff = webSecurityOff;
		this.zpnOff = zpnOff;
		this.localCaptive = localCaptive;
		this.loginName = loginName;
		this.tunnelProxyObject = tunnelProxyObject;
		this.tunnelZpnObject = tunnelZpnObject;
		this.forwardingProfileObject = forwardingProfileObject;
		this.failOpenPolicyObject = failOpenPolicyObject;
		this.postureProfiles = postureProfiles;
		this.reactivateWebSecurityMinutes = reactivateWebSecurityMinutes;
		this.proxyTurnedOffUTCTimestamp = proxyTurnedOffUTCTimestamp;
		this.useAndroidFdProtect = useAndroidFdProtect;
		this.captiveDetectionUrl = captiveDetectionUrl;
		// Only 1 maps to true; 0, 2 or -1 all give false.
		this.dropQuicTraffic = dropQuicTraffic == 1;
		this.drPolicyObject = drPolicyObject;
		this.supportEnabled = supportEnabled;
	}

	/**
	 * Each nested object is expanded through its own toString, so any masking it does applies here
	 * too; postureProfiles and captiveDetectionUrl print verbatim.
	 */
	@Override
	public String toString() {

		return
				"proxyEnabled : "+ proxyEnabled+
				", zpnEnabled : "+ zpnEnabled+
				", webSecurityOff : "+ webSecurityOff+
				", zpnOff : "+ zpnOff+
				", localCaptive : "+ localCaptive+
				", useAndroidFdProtect : "+ useAndroidFdProtect+
				", dropQuicTraffic : "+ dropQuicTraffic+
				", loginName : "+ (loginName == null ? "null" : "HIDDEN")+
				", tunnelProxyObject : "+	(tunnelProxyObject != null ? "{"+tunnelProxyObject.toString()+"}" : "null")+
				", tunnelZpnObject : "+ (tunnelZpnObject != null ? "{"+tunnelZpnObject.toString()+"}" : "null")+
				", forwardingProfileObject : "+ (forwardingProfileObject != null ? "{"+forwardingProfileObject.toString()+"}" : "null")+
				", failOpenPolicyObject : "+ (failOpenPolicyObject != null ? "{"+failOpenPolicyObject.toString()+"}" : "null")+
				", postureProfiles : "+ postureProfiles+
				", reactivateWebSecurityMinutes : "+ reactivateWebSecurityMinutes+
				", proxyTurnedOffUTCTimestamp : "+ proxyTurnedOffUTCTimestamp+
				", captiveDetectionUrl : "+ captiveDetectionUrl+
				", supportEnabled : "+ supportEnabled+
				", drPolicyObject : "+ (drPolicyObject != null ? "{"+drPolicyObject.toString()+"}" : "null")
				;
	}
}
