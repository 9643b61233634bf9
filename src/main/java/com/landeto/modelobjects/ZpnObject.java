/*
 * Mutable holder of connection and credential settings, filled through setters and read back
 * through getters. The no-argument constructor sets defaults: port 443, a reauth notification time
 * of 5, and empty strings for the SAML assertion, the cloud, both servers, all three certificates
 * and the private key. The five-argument constructor sets only the server, redirect, port, cloud
 * and second server, and leaves every other field at its Java default of null or 0. toString
 * prints some fields in plain form and masks the credential-like ones as HIDDEN or null.
 */
package com.landeto.modelobjects;

public class ZpnObject {
    /**
     * orgId is a String and counts as a masked field in toString.
     */
    private String orgId;
    private String privKey;
    private String samlAssertion;
    private String csr;
    /**
     * The reauth period is kept as text; this class neither parses nor checks it.
     */
    private String reauthPeriod;
    private String zpnAuthRedirect;
    private String zpnBroker;
    private String zpnCloud;
    private String nameId;
    private String zpnServer;
    private String zpnServerV2;
    private String zpaRegistrationCookie;
    private String zpnSignedCert;
    private String zpnCACert2;
    private String zpnCACert;
    private int zpnPort;
    private int zpaReauthNotificationTime;

    /**
     * orgId, csr, reauthPeriod, zpnAuthRedirect, zpnBroker, nameId and zpaRegistrationCookie get
     * no default here and so start as null.
     */
    public ZpnObject() {
        //Empty constructor we have this to set default values to these properties...
        zpnPort = 443;
        samlAssertion = "";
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
     * The port arrives as text and is parsed here. "443" gives 443, while null or "443a" throws
     * NumberFormatException. Unlike the empty constructor, this one leaves
     * zpaReauthNotificationTime at 0 and the certificates, key and assertion at null.
     */
    public ZpnObject(String newServer, String newRedirect, String newPortString, String newCloud, String newZpnServerV2) {
        zpnServer = newServer;
        zpnAuthRedirect = newRedirect;
        zpnPort = Integer.parseInt(newPortString);
        zpnCloud = newCloud;
        zpnServerV2 = newZpnServerV2;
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

    public String getOrgId() {
        return orgId;
    }

    public String getPrivKey() {
        return privKey;
    }

    public String getReauthPeriod() {
        return reauthPeriod;
    }

    public String getSamlAssertion() {
        return samlAssertion;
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

    public String getZpnSignedCert() {
        return zpnSignedCert;
    }

    /**
     * Within this class, csr and nameId are read only by toString, which prints HIDDEN or null for
     * them.
     */
    public void setCsr(String newCsr) {
        csr = newCsr;
    }

    public void setNameId(String newNameId) {
        nameId = newNameId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPrivKey(String privKey) {
        this.privKey = privKey;
    }

    public void setReauthPeriod(String reAuthPeriod) {
        this.reauthPeriod = reAuthPeriod;
    }

    @Override
    public String toString() {
        // A masked field prints HIDDEN whenever it is non-null, even when it is empty. After the
        // no-argument constructor, for example, privKey, samlAssertion and all three certificates
        // show HIDDEN, while orgId shows null.
        return "zpnServer : " + getZpnServer() +
                ", zpnAuthRedirect : " + getZpnAuthRedirect() +
                ", zpnPort : " + getZpnPort() +
                ", zpnCloud : " + getZpnCloud() +
                ", zpnBroker : " + getZpnBroker() +
                ", zpnSignedCert : " + (zpnSignedCert != null? "HIDDEN" : "null") +
                ", zpnCACert : " + (zpnCACert != null ? "HIDDEN" : "null") +
                ", zpnCACert2 : " + (zpnCACert2 != null ? "HIDDEN" : "null") +
                ", reauthPeriod : " + getReauthPeriod() +
                ", zpnServerV2 : " + getZpnServerV2() +
                ", nameId : " + (nameId != null ? "HIDDEN" : "null") +
                ", samlAssertion : " + (samlAssertion != null ? "HIDDEN" : "null") +
                ", csr : " + (csr != null ? "HIDDEN" : "null") +
                ", privKey : " + (privKey != null ? "HIDDEN" : "null") +
                ", orgId : " + (orgId != null ? "HIDDEN" : "null") +
                ", zpaRegistrationCookie : " + (zpaRegistrationCookie != null ? "HIDDEN" : "null") +
                ", zpaReauthNotificationTime: " + getZpaReauthNotificationTime();
    }

    public void setSamlAssertion(String samlAssertion) {
        this.samlAssertion = samlAssertion;
    }

    public void setZpaReauthNotificationTime(int zpaReauthNotificationTime) {
        this.zpaReauthNotificationTime = zpaReauthNotificationTime;
    }

    public void setZpaRegistrationCookie(String zpaRegistrationCookie) {
        this.zpaRegistrationCookie = zpaRegistrationCookie;
    }

    /**
     * The value goes into zpnBroker and is read back through getZpnBroker.
     */
    public void setZpnBroker(String zpaBroker) {
        this.zpnBroker = zpaBroker;
    }

    public void setZpnCACert(String zpnCACert) {
        this.zpnCACert = zpnCACert;
    }

    public void setZpnCACert2(String zpnCACert2) {
        this.zpnCACert2 = zpnCACert2;
    }
}
