package com.landeto.business.responsecontracts;

import contracts.BaseContract;

import json.JsonKey;

/**
 * Company-level settings. Several numeric-looking values (ports, intervals, enabled flags) arrive
 * as strings and must be parsed by whoever reads them.
 */
public class CompanyInfoContract extends BaseContract {

    @JsonKey("zpn_server")
    public String zpnServer;

    @JsonKey("zpn_port")
    public String zpnPort;

    @JsonKey("zpn_cloud")
    public String zpnCloud;

    @JsonKey("zpn_enabled")
    public String zpnEnabled;

    @JsonKey("zpn_signedCert")
    public String zpnSignedCert;

    @JsonKey("cloud_name")
    public String cloudName;

    @JsonKey("companyId")
    public int companyId;

    @JsonKey("companyOrgId")
    public int companyOrgId;

    @JsonKey("zpn_broker")
    public String zpnBroker;

    @JsonKey("proxy_port")
    public String proxyPort;

    @JsonKey("zpn_ca_cert")
    public String zpnCACert;

    @JsonKey("zpn_ca_cert2")
    public String zpnCACert2;

    @JsonKey("keepAliveIntSeconds")
    public String keepAliveIntSeconds;

    @JsonKey("autoUpdateInterval")
    public String autoUpdateInterval;

    @JsonKey("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @JsonKey("customSslCert")
    public String customSslCert;

    @JsonKey("userPrivacy")
    public UserPrivacyContract userPrivacy;

    @JsonKey("passphrase")
    public String authHeaderPassphrase;

    @JsonKey("zpnServerV2")
    public String zpnServerV2;

    @JsonKey("proxy_enabled")
    public String proxyEnabled;

    @JsonKey("upm_enabled")
    public String upmEnabled;

    @JsonKey("enableClientNotification")
    public int enableClientNotification;

    @JsonKey("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @JsonKey("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @JsonKey("upmCloudName")
    public String upmCloudName;

    @JsonKey("upmEnabledForUser")
    public boolean upmEnabledForUser;

    @JsonKey("subscriptionStatus")
    public short subscriptionStatus;

    @JsonKey("failOpenPolicy")
    public FailOpenPolicyContract failOpenPolicy;

    @JsonKey("usePostureBasedEntitlement")
    public boolean usePostureBasedEntitlement;

    @JsonKey("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @JsonKey("enablePostureBasedProfile")
    public boolean enablePostureBasedProfile;

    @JsonKey("endpointIntegration")
    public EndPointIntegration endpointIntegration;

    @JsonKey("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @JsonKey("enableNotificationForZPAReauth")
    public boolean enableNotificationForZPAReauth;

    @JsonKey("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    @JsonKey("logoutZCCForZIAService")
    public boolean logoutZCCForZIAService;

    @JsonKey("logoutZCCForZDXService")
    public boolean logoutZCCForZDXService;

    /**
     * A non-static inner class, so an instance can only be created with an enclosing
     * CompanyInfoContract.
     */
    public class EndPointIntegration {
        @JsonKey("tunnelTCPLocalPort")
        public int tunnelTCPLocalPort;

        @Override
        public String toString() {
            return "tunnelTCPLocalPort : " + tunnelTCPLocalPort;
        }
    }

    /**
     * Secrets are reduced to "HIDDEN" or "null": certificates, the custom SSL cert, the passphrase
     * and the signed cert. companyOrgId is always printed as "HIDDEN", even though it is an int.
     * Nested objects print in braces, for example "endpointIntegration : {tunnelTCPLocalPort :
     * 0}". A null nested object prints as "null".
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
