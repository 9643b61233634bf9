/*
 * Shared policy reply fields parsed by Gson; AndroidPolicyResponseContract extends this class, so
 * parsing into the subclass fills these fields too. The fields cover device and org identity,
 * proxy and zpn connection settings with their CA and signed certificates, logging and interval
 * settings, posture entries, forwarding profile, fail-open and SMCA sub-objects, privacy and
 * support options. Nested objects and lists stay null when their key is absent, and numeric fields
 * stay 0.
 */
package com.landeto.business.responsecontracts;

import com.landeto.common.business.responsecontracts.FailOpenPolicyContract;
import com.landeto.common.business.responsecontracts.SMCAResponseContract;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolicyBaseResponseContract {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("companyOrgId")
    public int companyOrgId;

    @SerializedName("policy_name")
    public String policyName;

    @SerializedName("reauth_period")
    public String reauthPeriod;

    @SerializedName("zpn_cloud")
    public String zpnCloud;

    @SerializedName("pac_url")
    public String pacUrl;

    /**
     * The JSON key passphrase fills authHeaderPassphrase, so search by key, not field name, when
     * matching payloads.
     */
    @SerializedName("passphrase")
    public String authHeaderPassphrase;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    @SerializedName("proxy_port")
    public String proxyPort;

    @SerializedName("log_file_size")
    public int logFileSize;

    @SerializedName("zpn_server")
    public String zpnServer;

    @SerializedName("zpn_ca_cert")
    public String zpnCACert;

    @SerializedName("zpn_ca_cert2")
    public String zpnCACert2;

    @SerializedName("zpn_signedCert")
    public String zpnSignedCert;

    /**
     * zpn_server and zpnServerV2 come from different keys and are kept side by side, each with its
     * own value.
     */
    @SerializedName("zpnServerV2")
    public String zpnServerV2;

    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("config_version")
    public String configVersion;

    @SerializedName("cloud_name")
    public String cloudName;

    @SerializedName("zpn_broker")
    public String zpnBroker;

    @SerializedName("failOpenPolicy")
    public FailOpenPolicyContract failOpenPolicy;

    @SerializedName("logMode")
    public int logMode;

    @SerializedName("logLevel")
    public int logLevel;

    @SerializedName("enableRectifyUtils")
    public int enableRectifyUtils;

    /**
     * These intervals arrive as strings, not numbers, so callers must parse them; an absent key
     * leaves null rather than 0.
     */
    @SerializedName("logInterval")
    public String logInterval;

    @SerializedName("keepAliveInterval")
    public String keepAliveInterval;

    @SerializedName("autoUpdateInterval")
    public String autoUpdateInterval;

    @SerializedName("devicePosture")
    public List<DevicePostureContract> devicePosture;

    @SerializedName("registration_timestamp")
    public String registrationTimeStamp;

    /**
     * Stored as a short, so the value must fit in -32768 to 32767.
     */
    @SerializedName("subscriptionStatus")
    public short subscriptionStatus;

    @SerializedName("disableSystemProxy")
    public int disableSystemProxy;

    @SerializedName("loginName")
    public String loginName;


    /**
     * The JSON key onNetPolicy fills forwardingProfile, so the field name does not match the
     * payload key.
     */
    @SerializedName("onNetPolicy")
    public ForwardingProfileContract forwardingProfile;

    @SerializedName("disableSupportability")
    public int disableSupportability;

    @SerializedName("smca_response")
    public SMCAResponseContract smcaResponse;

    @SerializedName("zpaEnabledForUser")
    public String zpaEnabledForUser;

    @SerializedName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    @SerializedName("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;

    @SerializedName("supportEnabled")
    public int supportEnabled;

    @SerializedName("supportAdminEmail")
    public String supportAdminEmail;

    @SerializedName("supportTicketEnabled")
    public int supportTicketEnabled;

    @SerializedName("success")
    public String success;

}
