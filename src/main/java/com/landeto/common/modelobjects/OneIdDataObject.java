package com.landeto.common.modelobjects;

import cloud.CloudAppEntry;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import java.util.List;

/**
 * This is a mutable holder for endpoints, tokens, keys and certificates, all kept as plain
 * strings. smcaResponse is public and bypasses the accessors.
 */
public class OneIdDataObject {
	private String authUrl;
	private List<CloudAppEntry> maCloudList;
	private long maDeviceId;
	private boolean isOneIdEnabled;
	private String devicePubKey;
	private String devicePrivKey;
	private String userAccessToken;
	private String deviceAccessToken;
	private String redirectUrl;
	private String oneIdCloudName;
	private String oneIdCloudHost;
	private String oneIdMAServiceId;
	private String oneIdMAHostName;
	private String oneIdZIACloudName;
	private String oneIdDeviceId;
	private String oneIdEntitlementVersion;
	private String authorizationEndpoint;
	private String tokenEndpoint;
	private String jwkEndpoint;
	private String zpn_cloud;
	private String zpn_broker;
	private String zpn_ca_cert;
	private String zpn_ca_cert2;
	private String zpn_signedCert;
	private String idToken;
	private String accessToken;
	private String registrationToken;
	/**
	 * attempts and port are package-private, so code in this package can change them without the
	 * setters. port starts at 443.
	 */
	int attempts = 0;
	int port = 443;
	/**
	 * getProfileOtp starts non-null with all hashes "", and becomes null only through
	 * setProfileOtp(null).
	 */
	private ProfileOtpObject profileOtp = new ProfileOtpObject();

	private boolean sendPrimaryTrayPolicyChangeEvent;

	public SMCAResponseContract smcaResponse;

	public String getZpnCloud() {
		return this.zpn_cloud;
	}
	public int getPort() {
		return this.port;
	}
	
	public String getZpnSignedCert() {
		return this.zpn_signedCert;
	}

	public boolean isOneIdEnabled() {
		return this.isOneIdEnabled;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	public void setAuthorizationEndpoint(String authorizationEndpoint) {
		this.authorizationEndpoint = authorizationEndpoint;
	}

	public void setDeviceAccessToken(String deviceAccessToken) {
		this.deviceAccessToken = deviceAccessToken;
	}

	public void setDevicePrivKey(String devicePrivKey) {
		this.devicePrivKey = devicePrivKey;
	}

	public void setDevicePubKey(String devicePubKey) {
		this.devicePubKey = devicePubKey;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public void setJwkEndpoint(String jwkEndpoint) {
		this.jwkEndpoint = jwkEndpoint;
	}

	/**
	 * Keeps the caller's list reference, so later changes by the caller show through
	 * getMaCloudList.
	 */
	public void setMaCloudList(List<CloudAppEntry> maCloudList) {
		this.maCloudList = maCloudList;
	}

	public void setMaDeviceId(long maDeviceId) {
		this.maDeviceId = maDeviceId;
	}

	public void setOneIdCloudHost(String oneIdCloudHost) {
		this.oneIdCloudHost = oneIdCloudHost;
	}

	public void setOneIdCloudName(String oneIdCloudName) {
		this.oneIdCloudName = oneIdCloudName;
	}

	public void setOneIdDeviceId(String oneIdDeviceId) {
		this.oneIdDeviceId = oneIdDeviceId;
	}

	public void setOneIdEnabled(boolean oneIdEnabled) {
		this.isOneIdEnabled = oneIdEnabled;
	}

	public void setOneIdMAHostName(String oneIdMAHostName) {
		this.oneIdMAHostName = oneIdMAHostName;
	}

	public void setOneIdMAServiceId(String oneIdMAServiceId) {
		this.oneIdMAServiceId = oneIdMAServiceId;
	}

	public void setOneIdZIACloudName(String oneIdZIACloudName) {
		this.oneIdZIACloudName = oneIdZIACloudName;
	}

	/**
	 * null is accepted, and getProfileOtp then returns null.
	 */
	public void setProfileOtp(ProfileOtpObject profileOtpObject) {
		this.profileOtp = profileOtpObject;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setRegistrationToken(String registrationToken) {
		this.registrationToken = registrationToken;
	}

	public void setTokenEndpoint(String tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setZpnBroker(String zpn_broker) {
		this.zpn_broker = zpn_broker;
	}

	public String getAuthUrl() {
		return this.authUrl;
	}

	public void setZpnCaCert(String zpn_ca_cert) {
		this.zpn_ca_cert = zpn_ca_cert;
	}

	public String getAuthorizationEndpoint() {
		return this.authorizationEndpoint;
	}

	public void setZpnCaCert2(String zpn_ca_cert2) {
		this.zpn_ca_cert2 = zpn_ca_cert2;
	}

	public String getDeviceAccessToken() {
		return this.deviceAccessToken;
	}

	public void setZpnCloud(String zpn_cloud) {
		this.zpn_cloud = zpn_cloud;
	}

	/**
	 * Returned exactly as stored. Nothing in this class masks it, unlike zpnId in
	 * DeviceObject.toString.
	 */
	public String getDevicePrivKey() {
		return this.devicePrivKey;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDevicePubKey() {
		return this.devicePubKey;
	}
	
	public void setZpnSignedCert(String zpn_signedCert)	{
		this.zpn_signedCert = zpn_signedCert;
	}

	public int getAttempts() {
		return this.attempts;
	}

	public String getIdToken() {
		return this.idToken;
	}
	
	public String getJwkEndpoint() {
		return this.jwkEndpoint;
	}

	public List<CloudAppEntry> getMaCloudList() {
		return this.maCloudList;
	}

	public long getMaDeviceId() {
		return this.maDeviceId;
	}

	public String getOneIdCloudHost() {
		return this.oneIdCloudHost;
	}

	public String getOneIdCloudName() {
		return this.oneIdCloudName;
	}

	public String getOneIdDeviceId() {
		return this.oneIdDeviceId;
	}

	public String getOneIdEntitlementVersion() {
		return this.oneIdEntitlementVersion;
	}

	public String getOneIdMAHostName() {
		return this.oneIdMAHostName;
	}

	public String getOneIdMAServiceId() {
		return this.oneIdMAServiceId;
	}

	public String getOneIdZIACloudName() {
		return this.oneIdZIACloudName;
	}

	public ProfileOtpObject getProfileOtp() {
		return this.profileOtp;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}

	public String getRegistrationToken() {
		return this.registrationToken;
	}
	
	public String getTokenEndpoint() {
		return this.tokenEndpoint;
	}

	public String getUserAccessToken() {
		return this.userAccessToken;
	}

	public String getZpnBroker() {
		return this.zpn_broker;
	}

	public String getZpnCaCert() {
		return this.zpn_ca_cert;
	}

	public String getZpnCaCert2() {
		return this.zpn_ca_cert2;
	}
}
