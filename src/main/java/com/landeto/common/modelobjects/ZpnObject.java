/*
 * Holds the server, port, cloud, broker, certificate, key, SAML, reauthentication and device
 * values that travel together, all in private fields reached through getters and setters. Many
 * fields have two setters, a zpn-named one and an alias near the end under another name, and both
 * write the same field, so the last call wins. toString builds a one-line summary. In it, each
 * String field reads null, empty or its value, and the credential fields show HIDDEN in place of a
 * non-empty value.
 */
package com.landeto.common.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZpnObject {

    private String zpnServer;
    private String zpnAuthRedirect;
    private int zpnPort;
    private String zpnCloud;
    private String zpnBroker;
    private String zpnSignedCert;
    private String zpnCACert2;
    private String zpnCACert;
    private String reauthPeriod;
    private String zpnServerV2;
    /**
     * Only this field carries an annotation, so Gson reads and writes it under the key nameid.
     * Under Gson's default naming the other fields use their own names as keys, so renaming a
     * field such as device_model or os_version changes the JSON.
     */
    @SerializedName("nameid")
    private String nameId;
    private String samlassertion;
    private String privKey;
    private String orgId;
    private String zpaRegistrationCookie;
    /**
     * The no-argument constructor starts this at 5, while the five-argument constructor leaves it
     * at 0.
     */
    private int zpaReauthNotificationTime;
    private String machineHostName;
    private String platform;
    private String manufacturer;
    private String device_model;
    private String os_version;

    /**
     * Gives the no-argument path its defaults: port 443, notification time 5, and empty strings
     * rather than null for the server, cloud, certificate, key and SAML fields, so toString
     * reports those as empty. The redirect, broker, reauth period, name id, org id, cookie and
     * device fields still start null.
     */
    public ZpnObject() {
        zpnPort = 443;
        samlassertion = "";
        zpnCloud = "";
        zpnServer = "";
        zpnServerV2 = "";
        zpnSignedCert = "";
        zpnCACert2 = "";
        zpnCACert = "";
        privKey = "";
        zpaReauthNotificationTime = 5;
    }

    /**
     * Parses the port text with Integer.parseInt, so "8443" becomes 8443, while a null, blank or
     * non-numeric value throws NumberFormatException and no object is made. The fields not passed
     * here keep Java defaults, unlike with the no-argument constructor: the certificate, key and
     * SAML strings are null rather than empty, and the notification time is 0 rather than 5.
     * Within this class only this constructor assigns zpnAuthRedirect, and no setter writes it.
     */
    public ZpnObject(String zpnServer, String zpnAuthRedirect, String zpnPort, String zpnCloud, String zpnServerV2) {
        this.zpnServer = zpnServer;
        this.zpnAuthRedirect = zpnAuthRedirect;
        this.zpnPort = Integer.parseInt(zpnPort);
        this.zpnCloud = zpnCloud;
        this.zpnServerV2 = zpnServerV2;
    }

    public void setOsVersion(String osVersion) {
        this.os_version = osVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrivKey(String privKey) {
        this.privKey = privKey;
    }

    public void setReauthPeriod(String reauthPeriod) {
        this.reauthPeriod = reauthPeriod;
    }

    public void setSamlassertion(String samlassertion) {
        this.samlassertion = samlassertion;
    }

    public void setZpaReauthNotificationTime(int zpaReauthNotificationTime) {
        this.zpaReauthNotificationTime = zpaReauthNotificationTime;
    }

    public void setZpaRegistrationCookie(String zpaRegistrationCookie) {
        this.zpaRegistrationCookie = zpaRegistrationCookie;
    }

    public void setZpnBroker(String zpnBroker) {
        this.zpnBroker = zpnBroker;
    }

    public void setZpnCACert(String zpnCACert) {
        this.zpnCACert = zpnCACert;
    }

    public void setZpnCACert2(String zpnCACert2) {
        this.zpnCACert2 = zpnCACert2;
    }

    public void setZpnCloud(String zpnCloud) {
        this.zpnCloud = zpnCloud;
    }

    public void setZpnPort(int zpnPort) {
        this.zpnPort = zpnPort;
    }

    public void setZpnServer(String zpnServer) {
        this.zpnServer = zpnServer;
    }

    public void setZpnServerV2(String zpnServerV2) {
        this.zpnServerV2 = zpnServerV2;
    }

    public void setZpnSignedCert(String zpnSignedCert) {
        this.zpnSignedCert = zpnSignedCert;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public String getMachineHostName() {
        return machineHostName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getNameId() {
        return nameId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOsVersion() {
        return os_version;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPrivKey() {
        return privKey;
    }

    public String getReauthPeriod() {
        return reauthPeriod;
    }

    public String getSamlassertion() {
        return samlassertion;
    }

    public int getZpaReauthNotificationTime() {
        return zpaReauthNotificationTime;
    }

    public String getZpaRegistrationCookie() {
        return zpaRegistrationCookie;
    }

    public String getZpnAuthRedirect() {
        return zpnAuthRedirect;
    }

    public String getZpnBroker() {
        return zpnBroker;
    }

    public String getZpnCACert() {
        return zpnCACert;
    }

    public String getZpnCACert2() {
        return zpnCACert2;
    }

    public String getZpnCloud() {
        return zpnCloud;
    }

    public int getZpnPort() {
        return zpnPort;
    }

    public String getZpnServer() {
        return zpnServer;
    }

    public String getZpnServerV2() {
        return zpnServerV2;
    }

    @Override
    public String toString() {

        // Every String field goes through the same two tests. A null field prints null and an
        // empty one prints empty. Otherwise the value is printed, except for the signed and CA
        // certificates, name id, SAML assertion, private key, org id and registration cookie,
        // which print HIDDEN. Example: after the no-argument constructor privKey shows "privKey :
        // empty", and once setPrivKey stores any non-empty text it shows "privKey : HIDDEN". A new
        // credential field added here needs the HIDDEN form to stay out of logs.
        return "zpnServer : " + (getZpnServer() == null ? "null" : (getZpnServer().isEmpty() ? "empty" : getZpnServer())) +
               ", zpnAuthRedirect : " + (getZpnAuthRedirect() == null ? "null" : (getZpnAuthRedirect().isEmpty() ? "empty" : getZpnAuthRedirect())) +
               ", zpnPort : " + getZpnPort() +
               ", zpnCloud : " + (getZpnCloud() == null ? "null" : (getZpnCloud().isEmpty() ? "empty" : getZpnCloud())) +
               ", zpnBroker : " + (getZpnBroker() == null ? "null" : (getZpnBroker().isEmpty() ? "empty" : getZpnBroker())) +
               ", zpnSignedCert : " + (getZpnSignedCert() == null ? "null" : (getZpnSignedCert().isEmpty() ? "empty" : "HIDDEN")) +
               ", zpnCACert : " + (getZpnCACert() == null ? "null" : (getZpnCACert().isEmpty() ? "empty" : "HIDDEN")) +
               ", zpnCACert2 : " + (getZpnCACert2() == null ? "null" : (getZpnCACert2().isEmpty() ? "empty" : "HIDDEN")) +
               ", reauthPeriod : " + (getReauthPeriod() == null ? "null" : (getReauthPeriod().isEmpty() ? "empty" : getReauthPeriod())) +
               ", zpnServerV2 : " + (getZpnServerV2() == null ? "null" : (getZpnServerV2().isEmpty() ? "empty" : getZpnServerV2())) +
               ", nameId : " + (getNameId() == null ? "null" : (getNameId().isEmpty() ? "empty" : "HIDDEN")) +
               ", samlAssertion : " + (getSamlassertion() == null ? "null" : (getSamlassertion().isEmpty() ? "empty" : "HIDDEN")) +
               ", privKey : " + (getPrivKey() == null ? "null" : (getPrivKey().isEmpty() ? "empty" : "HIDDEN")) +
               ", orgId : " + (getOrgId() == null ? "null" : (getOrgId().isEmpty() ? "empty" : "HIDDEN")) +
               ", zpaRegistrationCookie : " + (getZpaRegistrationCookie() == null ? "null" : (getZpaRegistrationCookie().isEmpty() ? "empty" : "HIDDEN")) +
               ", zpaReauthNotificationTime: " + getZpaReauthNotificationTime() +
               ", machineHostName : " + (getMachineHostName() == null ? "null" : (getMachineHostName().isEmpty() ? "empty" : getMachineHostName())) +
               ", platform : " + (getPlatform() == null ? "null" : (getPlatform().isEmpty() ? "empty" : getPlatform())) +
               ", manufacturer : " + (getManufacturer() == null ? "null" : (getManufacturer().isEmpty() ? "empty" : getManufacturer())) +
               ", device_model : " + (getDeviceModel() == null ? "null" : (getDeviceModel().isEmpty() ? "empty" : getDeviceModel())) +
               ", os_version : " + (getOsVersion() == null ? "null" : (getOsVersion().isEmpty() ? "empty" : getOsVersion()));
    }

    public String getZpnSignedCert() {
        return zpnSignedCert;
    }

    public void setDeviceModel(String deviceModel) {
        this.device_model = deviceModel;
    }

    public void setMachineHostName(String machineHostName) {
        this.machineHostName = machineHostName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /*
     * The same values under the names other callers use: the ZPA redirect and registration
     * values are the zpn fields above.
     */
    public String getAuthUrl() { return zpnAuthRedirect; }
    public String getRegistrationToken() { return zpaRegistrationCookie; }
    /**
     * setCookie changes the same field as setZpaRegistrationCookie, so whichever of the two runs
     * last decides what getZpaRegistrationCookie and getRegistrationToken return.
     */
    public void setCookie(String cookie) { this.zpaRegistrationCookie = cookie; }
    /**
     * Writes zpnServer only; zpnServerV2 keeps its own value and is set only by setZpnServerV2 or
     * the five-argument constructor.
     */
    public void setServer(String server) { this.zpnServer = server; }
    public void setDeviceHostname(String deviceHostname) { this.machineHostName = deviceHostname; }
    public void setDeviceType(String deviceType) { this.platform = deviceType; }
    public void setModel(String model) { this.device_model = model; }
    public void setPrivateKey(String privateKey) { this.privKey = privateKey; }
    public void setSamlAssertion(String samlAssertion) { this.samlassertion = samlAssertion; }
    public void setSignedCert(String signedCert) { this.zpnSignedCert = signedCert; }
    public void setZpaBrokerUrl(String zpaBrokerUrl) { this.zpnBroker = zpaBrokerUrl; }
    public void setZpaCloudName(String zpaCloudName) { this.zpnCloud = zpaCloudName; }
    /**
     * Stores any int unchecked, including 0 or negatives, in the same field that the no-argument
     * constructor sets to 443.
     */
    public void setZpaPort(int zpaPort) { this.zpnPort = zpaPort; }
    /**
     * The root CA aliases fill zpnCACert and zpnCACert2, which toString masks as HIDDEN when they
     * are non-empty.
     */
    public void setZpaRootCa(String zpaRootCa) { this.zpnCACert = zpaRootCa; }
    public void setZpaRootCaV2(String zpaRootCaV2) { this.zpnCACert2 = zpaRootCaV2; }
}
