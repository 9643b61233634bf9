/*
 * Holds one proxy policy as the constructor receives it: string settings such as the port,
 * suppression minutes and certificate flag are parsed to ints, the comma-separated bypass list
 * becomes a sorted set, and every other argument is stored as given. Callers read the result
 * through the getters, and toString builds a text line that shows only HIDDEN or null for
 * certificate, passphrase and app-profile contents. There are no setters; only the two public
 * fields can be reassigned from outside after construction.
 */
package com.landeto.modelobjects;

import com.landeto.common.configObjects.AppProfilePassObject;
import com.landeto.common.configObjects.DRPolicyObject;
import com.landeto.common.configObjects.ForwardingProfileObject;

import com.landeto.common.Logger.ZLogger;

import java.util.Set;
import java.util.TreeSet;

public class ProxyPolicyObject {

    private String customSslCert;
    /**
     * Stored as a long although the constructor accepts an int, so the value widens without loss
     * and getQuotalimit returns a long.
     */
    private long quotalimit;
    private String policyName;
    private String pacURL;
    private String wifiSSID;
    private int suppressionMinutes;
    private int quotaEnforced;
    private int quotaInRoaming;
    private int billingDay;
    private String whiteListedApps;
    private String customNotificationText;
    private String configVersion;
    private String[] sslCertArray;
    private int proxyPort;
    /**
     * Holds 1 or 3 when the parsed input was positive, otherwise the parsed value itself, and 0
     * when the input was null or empty.
     */
    private int installCertificates;
    private int disableSystemProxy;
    private String authHeaderPassphrase;
    private ForwardingProfileObject forwardingProfileObject;
    private FailOpenPolicyObject failOpenPolicyObject;
    public int bypassMmsApps;
    /**
     * Sorted, de-duplicated set of trimmed entries, or null when the constructor got no list;
     * being public, it can be replaced from outside.
     */
    public Set<String> appsToBypass;
    private int sendDisableServiceReason;
    private int tunnelTCPLocalPort;
    private AppProfilePassObject appProfilePassObject;
    private DRPolicyObject zsdrPolicy;

    /**
     * Numeric settings arriving as strings are parsed only when non-null and non-empty, leaving
     * the int default 0 otherwise; Integer.parseInt throws NumberFormatException for any other
     * non-numeric text, so callers must pass digits or nothing.
     */
    public ProxyPolicyObject(String policyName, String pacURL, String proxyPort, String wifiSSID, String suppressionMinutes, String installCertificates,
                             String customSslCert, int quotaEnforced, int quotaInRoaming, int quotalimit, int billingDay, String whiteListedApps, String customNotificationText,
                             String[] sslCertArray, int disableSystemProxy, String authHeaderPassphrase, int bypassMmsApps, String appsToBypass, ForwardingProfileObject forwardingProfileObject,
                             FailOpenPolicyObject failOpenPolicyObject, int tunnelTCPLocalPort, AppProfilePassObject appProfilePassObject, DRPolicyObject zsdrPolicy, int sendDisableServiceReason) {
        this.policyName = policyName;
        this.pacURL = pacURL;
        if (proxyPort != null && !proxyPort.isEmpty()){
            this.proxyPort = Integer.parseInt(proxyPort);
        }
        this.wifiSSID = wifiSSID;
        if (suppressionMinutes != null && !suppressionMinutes.isEmpty()){
            this.suppressionMinutes = Integer.parseInt(suppressionMinutes);
        }
        // Any positive value collapses to 1 so that only the two low bits carry meaning: "5" with
        // a non-empty customSslCert gives 1 | (1 << 1) = 3, without one it gives 1, while "0" or
        // "-2" are kept as parsed.
        if (installCertificates != null && !installCertificates.isEmpty()){
             this.installCertificates = Integer.parseInt(installCertificates);
              if (this.installCertificates > 0) {
                  this.installCertificates = 1;
                  if (customSslCert != null && !customSslCert.isEmpty()){
                      // bit 1 marks that a custom certificate is present
                      this.installCertificates |= this.installCertificates << 1;
                  }
              }
        }
        // Normalised so getCustomSslCert never returns null; the certificate check above reads the
        // raw argument, so it has to run before this line.
        this.customSslCert = customSslCert != null ? customSslCert : "";
        this.quotaEnforced = quotaEnforced;
        this.quotaInRoaming = quotaInRoaming;
        this.quotalimit = quotalimit;
        this.billingDay = billingDay;
        this.whiteListedApps = whiteListedApps;
        this.customNotificationText = customNotificationText;
        this.sslCertArray = sslCertArray;
        this.disableSystemProxy = disableSystemProxy;
        this.authHeaderPassphrase = authHeaderPassphrase;
        this.forwardingProfileObject = forwardingProfileObject;
        this.failOpenPolicyObject = failOpenPolicyObject;
        this.bypassMmsApps = bypassMmsApps;
        this.tunnelTCPLocalPort = tunnelTCPLocalPort;
        // Splits on commas, trims each entry and drops blanks; the TreeSet sorts and removes
        // duplicates, so " b, a,,b " becomes {a, b}. Input of only commas and spaces yields an
        // empty set, not null.
        if ( appsToBypass != null && !appsToBypass.isEmpty() ){
            this.appsToBypass = new TreeSet<>() ;
            String[] appsToBypass_Array = appsToBypass.split(",");
            for (String appName : appsToBypass_Array){
                appName = appName.trim();
                if (!appName.isEmpty()) this.appsToBypass.add(appName);
            }
        }
        else{
            ZLogger.e("ProxyObject", "No Whitelist provided for app exclusion from FW/VPN");
            // A null or empty list leaves the field null rather than an empty set, so readers of
            // getAppsToBypass must check for null.
            this.appsToBypass = null;
        }
        this.appProfilePassObject = appProfilePassObject;
        this.zsdrPolicy = zsdrPolicy;
        this.sendDisableServiceReason = sendDisableServiceReason;
    }

    public AppProfilePassObject getAppProfilePassObject() {
        return appProfilePassObject;
    }

    /**
     * Returns the set itself, so changes made by the caller show up in this object.
     */
    public Set<String> getAppsToBypass() {
        return appsToBypass;
    }

    public String getAuthHeaderPassphrase() {
        return authHeaderPassphrase;
    }

    public int getBillingDay() {
        return billingDay;
    }

    public int getBypassMmsApps() {
        return bypassMmsApps;
    }

    public String getCustomNotificationText() {
        return customNotificationText;
    }

    public String getCustomSslCert() {
        return customSslCert;
    }

    public DRPolicyObject getZsdrPolicy() {
        return zsdrPolicy;
    }

    public int getDisableSystemProxy() {
        return disableSystemProxy;
    }

    public FailOpenPolicyObject getFailOpenPolicyObject() {
        return failOpenPolicyObject;
    }

    public ForwardingProfileObject getForwardingProfileObject() {
        return forwardingProfileObject;
    }

    public int getInstallCertificates() {
        return installCertificates;
    }

    public String getPacURL() {
        return pacURL;
    }

    /**
     * Null becomes an empty string only here; the field keeps whatever the constructor received.
     */
    public String getPolicyName() {
        return policyName != null ? policyName : "";
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public int getQuotaEnforced() {
        return quotaEnforced;
    }

    public int getQuotaInRoaming() {
        return quotaInRoaming;
    }

    public long getQuotalimit() {
        return quotalimit;
    }

    public String[] getSslCertArray() {
        return sslCertArray;
    }

    public int getSuppressionMinutes() {
        return suppressionMinutes;
    }

    /**
     * Nested forwarding, fail-open and DR policy objects are expanded through their own toString
     * inside braces. customSslCert is never null after construction, so it always prints HIDDEN,
     * even when empty.
     */
    @Override
    public String toString() {
        return "appsToBypass : "+ (getAppsToBypass() != null ? "{"+getAppsToBypass()+"}" : "null")+
              ", bypassMmsApps : "+ getBypassMmsApps()+
              ", policyName : "+ getPolicyName()+
              ", pacURL : "+ getPacURL()+
              ", wifiSSID : "+ getWifiSSID()+
              ", whiteListedApps : "+ getWhiteListedApps()+
              ", customNotificationText : "+ getCustomNotificationText()+
              ", customSslCert : "+ (customSslCert != null ? "HIDDEN" : "null")+
              ", authHeaderPassphrase : "+ (getAuthHeaderPassphrase() != null ? "HIDDEN" : "null")+
              ", sslCertArray : "+ (getSslCertArray() != null ? "HIDDEN" : "null")+
              ", proxyPort : "+ getProxyPort()+
              ", suppressionMinutes : "+ getSuppressionMinutes()+
              ", installCertificates : "+ getInstallCertificates()+
              ", quotaEnforced : "+ getQuotaEnforced()+
              ", quotaInRoaming : "+ getQuotaInRoaming()+
              ", billingDay : "+ getBillingDay()+
              ", disableSystemProxy : "+ getDisableSystemProxy()+
              ", quotalimit : "+ getQuotalimit()+
              ", tunnelTCPLocalPort : "+ getTunnelTCPLocalPort()+
              ", forwardingProfileObject : "+ 	(getForwardingProfileObject() != null ? "{"+getForwardingProfileObject().toString()+"}" : "null")+
              ", failOpenPolicyObject : "+	(getFailOpenPolicyObject() != null ? "{"+getFailOpenPolicyObject().toString()+"}" : "null")+
              ", appProfilePassObject : "+ (getAppProfilePassObject() == null ? "null" : "HIDDEN")+
              ", zsdrPolicy : "+ (getZsdrPolicy() != null ? "{"+getZsdrPolicy().toString()+"}" : "null")
                ;
    }

    public String getWhiteListedApps() {
        return whiteListedApps;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public int getTunnelTCPLocalPort() {
        return tunnelTCPLocalPort;
    }

    /**
     * True only for exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isSendDisableServiceReason() {
        return sendDisableServiceReason == 1;
    }
}
