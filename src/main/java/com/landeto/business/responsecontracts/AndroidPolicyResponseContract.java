/*
 * Gson target for the Android policy reply. It extends PolicyBaseResponseContract, so parsing into
 * this class fills the shared policy fields and the Android-only keys below in one pass. Each
 * @SerializedName string is the JSON key that fills the field under it, so the annotation text,
 * not the Java field name, has to match the payload.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class AndroidPolicyResponseContract extends PolicyBaseResponseContract {
    @SerializedName("suppression_minutes")
    public String suppressionMinutes;
    @SerializedName("custom_text")
    public String customNotificationText;
    @SerializedName("install_certs")
    public String installCertificates;
    /**
     * These four keys are camelCase, unlike the snake_case keys around them, and must be copied
     * exactly as sent.
     */
    @SerializedName("disablePasswordSha2")
    public String disablePasswordSha2;
    @SerializedName("servicePasswordSha2")
    public String servicePasswordSha2;
    @SerializedName("logoutPasswordSha2")
    public String logoutPasswordSha2;
    @SerializedName("uninstallPasswordSha2")
    public String uninstallPasswordSha2;
    @SerializedName("logout_password")
    public String logoutPassword;

    @SerializedName("uninstall_password")
    public String uninstallPassword;
    @SerializedName("ssl_cert_array")
    public String[] sslCertArray;
    /**
     * Gson leaves an int at 0 when its key is absent, so for the quota and billing fields a sent 0
     * and a missing key look the same.
     */
    @SerializedName("quota_limit_mb")
    public int quotalimit;

    @SerializedName("quota_enforced")
    public int quotaEnforced;

    @SerializedName("quota_in_roaming")
    public int quotaInRoaming;
    @SerializedName("billing_day")
    public int billingDay;
    @SerializedName("allowed_apps")
    public String whiteListedApps;
    @SerializedName("bypass_android_apps")
    public String bypassAndroidApps;
    /**
     * bypass_mms_apps arrives as an int, while the neighbouring bypass_android_apps is kept as a
     * String.
     */
    @SerializedName("bypass_mms_apps")
    public int bypassMmsApps;
    @SerializedName("wifi_ssid")
    public String wifiSSID;
    @SerializedName("customSslCert")
    public String customSslCert;
    /**
     * Stays null when the payload has no endpointIntegration object, so reading tunnelTCPLocalPort
     * needs a null check first.
     */
    @SerializedName("endpointIntegration")
    public EndPointIntegration endpointIntegration;
    @SerializedName("enableClientNotification")
    public int enableClientNotification;


    public class EndPointIntegration
    {
        @SerializedName("tunnelTCPLocalPort")
        public int tunnelTCPLocalPort;
    }
}
