/*
 * Holds the One ID sign-in and provisioning state: auth endpoints, tokens, the device key pair,
 * cloud and MA service names, ZPA connection values in the zpn fields, OTP hashes and an SMCA
 * response. It is a plain mutable holder: each setter stores its argument as given and each getter
 * returns the field, with no validation or copying. Many values are reachable under several names,
 * listed after the main accessors, and all names for one value share one field, so a write through
 * one alias shows through every other. attempts holds whichever of setAttempts, setExpiresIn or
 * setAccessTokenExpiresIn ran last.
 */
package com.landeto.common.modelobjects;

import cloud.CloudAppEntry;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import java.util.List;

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
	/**
	 * No setter exists for oneIdEntitlementVersion, so code outside this class cannot assign it
	 * through an accessor.
	 */
	private String oneIdEntitlementVersion;
	private String authorizationEndpoint;
	private String tokenEndpoint;
	private String jwkEndpoint;
	/**
	 * The zpn_ fields are reached through both getZpn and getZpa names; e.g. setZpaRootCa(x) makes
	 * getZpnCaCert, getZpnCACert and getZpaRootCa all return x.
	 */
	private String zpn_cloud;
	private String zpn_broker;
	private String zpn_ca_cert;
	private String zpn_ca_cert2;
	private String zpn_signedCert;
	private String idToken;
	/**
	 * accessToken is separate from userAccessToken and deviceAccessToken; setAccessToken and
	 * getAccessToken touch only this field.
	 */
	private String accessToken;
	private String registrationToken;
	/**
	 * attempts and port are package-private, so classes in this package can change them without
	 * setters; port starts at 443, which getPort, getZpnPort and getZpaPort return until a port
	 * setter runs.
	 */
	int attempts = 0;
	int port = 443;
	/**
	 * profileOtp starts as a ProfileOtpObject with all hashes empty, so getProfileOtp returns
	 * non-null until setProfileOtp stores null.
	 */
	private ProfileOtpObject profileOtp = new ProfileOtpObject();

	private boolean sendPrimaryTrayPolicyChangeEvent;
	/**
	 * Nothing in the app sets these four; they hold what the stored One ID JSON brings.
	 */
	private String authCode;
	private String sessionToken;
	private String sessionKey;
	private String userName;

	/**
	 * Public field, read and written directly rather than through accessors.
	 */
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

	/*
	 * The same values as above, under the names other callers use: the device keys and id, the MA
	 * service id (also the One ID client id), the expiry kept in attempts, and the ZPA registration
	 * values kept in the zpn fields.
	 */
	public boolean isEnabled() { return this.isOneIdEnabled; }
	/**
	 * isEnabled, isOneIdAccount, isOneIdUser and isOneIdEnabled all return the flag that
	 * setOneIdEnabled writes.
	 */
	public boolean isOneIdAccount() { return this.isOneIdEnabled; }
	public boolean isOneIdUser() { return this.isOneIdEnabled; }
	/**
	 * authCode and userName have setters here, while sessionToken and sessionKey have only
	 * getters.
	 */
	public String getAuthCode() { return this.authCode; }
	public void setAuthCode(String authCode) { this.authCode = authCode; }
	public String getSessionToken() { return this.sessionToken; }
	public String getSessionKey() { return this.sessionKey; }
	public String getUserName() { return this.userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * setAuthenticationUrl writes authUrl, while getAuthorizationUrl reads authorizationEndpoint;
	 * the two URL fields are distinct despite the similar names.
	 */
	public void setAuthenticationUrl(String authUrl) { this.authUrl = authUrl; }
	public String getAuthorizationUrl() { return this.authorizationEndpoint; }
	public void setJwksUri(String jwkEndpoint) { this.jwkEndpoint = jwkEndpoint; }
	public String getRedirectUri() { return this.redirectUrl; }
	public void setRedirectUri(String redirectUrl) { this.redirectUrl = redirectUrl; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	/**
	 * The cast narrows to int, so values above Integer.MAX_VALUE wrap; e.g. 2147483648 becomes
	 * -2147483648.
	 */
	public void setExpiresIn(long expiresIn) { this.attempts = (int) expiresIn; }
	/**
	 * Same narrowing and same field as setExpiresIn, so whichever of the two runs last wins.
	 */
	public void setAccessTokenExpiresIn(long expiresIn) { this.attempts = (int) expiresIn; }
	public String getCloudName() { return this.oneIdCloudName; }
	public String getDeviceId() { return this.oneIdDeviceId; }
	public void setDeviceId(String deviceId) { this.oneIdDeviceId = deviceId; }
	/**
	 * Each key has three names; e.g. setPrivateKey(k) is read back by getDevicePrivKey,
	 * getDevicePrivateKey and getPrivateKey.
	 */
	public String getDevicePrivateKey() { return this.devicePrivKey; }
	public String getPrivateKey() { return this.devicePrivKey; }
	public void setPrivateKey(String privateKey) { this.devicePrivKey = privateKey; }
	public String getDevicePublicKey() { return this.devicePubKey; }
	public String getPublicKey() { return this.devicePubKey; }
	public void setPublicKey(String publicKey) { this.devicePubKey = publicKey; }
	public List<CloudAppEntry> getMaCloudContracts() { return this.maCloudList; }
	/**
	 * Stores the list itself, so later changes to the caller's list show through getMaCloudList
	 * and getMaCloudContracts.
	 */
	public void setMaCloudContract(List<CloudAppEntry> maCloudList) { this.maCloudList = maCloudList; }
	public String getMaHostname() { return this.oneIdMAHostName; }
	public void setMaHostname(String maHostname) { this.oneIdMAHostName = maHostname; }
	/**
	 * getClientId, getOneIdServiceId and getTserviceId all read oneIdMAServiceId, which
	 * setTserviceId and setOneIdMAServiceId both write.
	 */
	public String getClientId() { return this.oneIdMAServiceId; }
	public String getOneIdServiceId() { return this.oneIdMAServiceId; }
	public String getTserviceId() { return this.oneIdMAServiceId; }
	public void setTserviceId(String tserviceId) { this.oneIdMAServiceId = tserviceId; }
	public String getZiaCloudName() { return this.oneIdZIACloudName; }
	public void setZiaCloudName(String ziaCloudName) { this.oneIdZIACloudName = ziaCloudName; }
	/**
	 * Returns the same ProfileOtpObject as getProfileOtp, not a copy, so edits to its public hash
	 * fields change this object's state.
	 */
	public ProfileOtpObject getProfilePass() { return this.profileOtp; }
	public String getZpnCACert() { return this.zpn_ca_cert; }
	public void setZpnCACert(String zpnCACert) { this.zpn_ca_cert = zpnCACert; }
	public String getZpnCACert2() { return this.zpn_ca_cert2; }
	public void setZpnCACert2(String zpnCACert2) { this.zpn_ca_cert2 = zpnCACert2; }
	public int getZpnPort() { return this.port; }
	public void setZpnPort(int zpnPort) { this.port = zpnPort; }
	public String getSignedCert() { return this.zpn_signedCert; }
	public void setSignedCert(String signedCert) { this.zpn_signedCert = signedCert; }
	public String getZpaCloudName() { return this.zpn_cloud; }
	public void setZpaCloudName(String zpaCloudName) { this.zpn_cloud = zpaCloudName; }
	public String getZpaBrokerUrl() { return this.zpn_broker; }
	public void setZpaBrokerUrl(String zpaBrokerUrl) { this.zpn_broker = zpaBrokerUrl; }
	public String getZpaRootCa() { return this.zpn_ca_cert; }
	public void setZpaRootCa(String zpaRootCa) { this.zpn_ca_cert = zpaRootCa; }
	public String getZpaRootCaV2() { return this.zpn_ca_cert2; }
	public void setZpaRootCaV2(String zpaRootCaV2) { this.zpn_ca_cert2 = zpaRootCaV2; }
	public int getZpaPort() { return this.port; }
	public void setZpaPort(int zpaPort) { this.port = zpaPort; }
}
