/*
 * Gson-mapped description of the company and cloud settings, extending BaseContract with tunnel
 * server, port, certificate, proxy, keep-alive and per-service fields. Many number-like values,
 * such as ports, intervals and enable flags, arrive as Strings and are left to the reader to
 * parse. Others are typed int, short or boolean and default to 0 or false when their key is
 * absent. Nested objects (userPrivacy, failOpenPolicy, endpointIntegration) stay null when
 * missing. toString builds one log line that shows secrets and certificates only as HIDDEN or
 * null.
 */
package com.landeto.business.responsecontracts;

import com.landeto.common.business.responsecontracts.FailOpenPolicyContract;

import contracts.BaseContract;

import com.google.gson.annotations.SerializedName;

public class CompanyInfoContract extends BaseContract {

    /**
     * The ports, intervals and String enable flags in this class give null, not 0, when their key
     * is missing.
     */
    @SerializedName("zpn_server")
    public String zpnServer;

    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("zpn_cloud")
    public String zpnCloud;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("zpn_signedCert")
    public String zpnSignedCert;

    @SerializedName("cloud_name")
    public String cloudName;

    @SerializedName("companyId")
    public int companyId;

    /**
     * Never shown in toString, which prints HIDDEN for it even when its value is 0.
     */
    @SerializedName("companyOrgId")
    public int companyOrgId;

    @SerializedName("zpn_broker")
    public String zpnBroker;

    @SerializedName("proxy_port")
    public String proxyPort;

    @SerializedName("zpn_ca_cert")
    public String zpnCACert;

    @SerializedName("zpn_ca_cert2")
    public String zpnCACert2;

    @SerializedName("keepAliveIntSeconds")
    public String keepAliveIntSeconds;

    @SerializedName("autoUpdateInterval")
    public String autoUpdateInterval;

    @SerializedName("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @SerializedName("customSslCert")
    public String customSslCert;

    @SerializedName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    @SerializedName("passphrase")
    public String authHeaderPassphrase;

    @SerializedName("zpnServerV2")
    public String zpnServerV2;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    @SerializedName("upm_enabled")
    public String upmEnabled;

    @SerializedName("enableClientNotification")
    public int enableClientNotification;

    @SerializedName("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @SerializedName("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @SerializedName("upmCloudName")
    public String upmCloudName;

    @SerializedName("upmEnabledForUser")
    public boolean upmEnabledForUser;

    /**
     * Declared as a short, so it can only hold values in the range -32768 to 32767.
     */
    @SerializedName("subscriptionStatus")
    public short subscriptionStatus;

    @SerializedName("failOpenPolicy")
    public FailOpenPolicyContract failOpenPolicy;

    @SerializedName("usePostureBasedEntitlement")
    public boolean usePostureBasedEntitlement;

    @SerializedName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @SerializedName("enablePostureBasedProfile")
    public boolean enablePostureBasedProfile;

    @SerializedName("endpointIntegration")
    public EndPointIntegration endpointIntegration;

    @SerializedName("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @SerializedName("enableNotificationForZPAReauth")
    public boolean enableNotificationForZPAReauth;

    @SerializedName("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    @SerializedName("logoutZCCForZIAService")
    public boolean logoutZCCForZIAService;

    @SerializedName("logoutZCCForZDXService")
    public boolean logoutZCCForZDXService;

    /**
     * This is a non-static inner class, so each instance holds a reference to an enclosing
     * CompanyInfoContract.
     */
    public class EndPointIntegration {
        @SerializedName("tunnelTCPLocalPort")
        public int tunnelTCPLocalPort;

        @Override
        public String toString() {
            return "tunnelTCPLocalPort : " + tunnelTCPLocalPort;
        }
    }

    /**
     * The result starts with ", " and lists the fields in a fixed order. customSslCert, the
     * passphrase, both CA certificates and the signed certificate print HIDDEN when set and null
     * otherwise, so their contents never reach a log; companyOrgId prints HIDDEN in every case.
     * Nested objects, and enableZpaAuthUserName, are wrapped in braces or printed as null. For
     * example, with proxyPort "8080" and no failOpenPolicy, the output contains ", proxyPort :
     * 8080" and ", failOpenPolicy : null".
     */
    @Override
    public String toString() {
        return ", autoUpdateInterval : " + autoUpdateInterval + ", captiveDetectionUrl : " +
                captiveDetectionUrl + ", cloudName : " +  cloudName +
        ", companyID : " + companyId + ", companyOrgId : " + "HIDDEN" +
        ", customSslCert : " + ((customSslCert != null) ? "HIDDEN" : "null") +
        ", enableClientNotification : " + enableClientNotification +
        ", enableNotificationForZPAReauth : " + enableNotificationForZPAReauth +
        ", zpaReauthNotificationTime : " + zpaReauthNotificationTime  +
        ", enablePostureBasedProfile : " + enablePostureBasedProfile +
        ", enableZpaAuthUserName : " + ((enableZpaAuthUserName != null) ? "{"
                + enableZpaAuthUserName + "}" : "null") +
        ", endpointIntegration : " + ((endpointIntegration != null) ? "{"
                + endpointIntegration.toString() + "}" : "null") +
        ", failOpenPolicy : " + ((failOpenPolicy != null) ? "{" +
                failOpenPolicy.toString() + "}" : "null") +
        ", keepAliveIntSeconds : " + keepAliveIntSeconds +
        ", authHeaderPassphrase : " +  ((authHeaderPassphrase != null) ? "HIDDEN" : "null") +
        ", proxyEnabled : " + proxyEnabled +  ", proxyPort : " + proxyPort +
        ", subscriptionStatus : " + subscriptionStatus  +
        ", userPrivacy : " + ((userPrivacy != null) ? "{" + userPrivacy.toString() + "}"
                : "null") + ", upmEnabledForUser : " + upmEnabledForUser  +
                ", upmEnabled : " + upmEnabled + ", upmCloudName : " + upmCloudName +
        ", zpaEnabledForUser : " + zpaEnabledForUser +  ", zpnServerV2 : " + zpnServerV2  +
        ", zpnBroker : " + zpnBroker + ", zpnCACert : " +  ((zpnCACert != null) ? "HIDDEN" : "null") +
        ", zpnCACert2 : " + ((zpnCACert2  != null) ? "HIDDEN" : "null") + ", zpnServer : " +
        zpnServer + ", zpnPort : " + zpnPort + ", zpnCloud : " + zpnCloud +
        ", zpnEnabled : " + zpnEnabled + ", zpnSignedCert : " + ((zpnSignedCert == null) ?
        "null" : "HIDDEN");
    }
}
