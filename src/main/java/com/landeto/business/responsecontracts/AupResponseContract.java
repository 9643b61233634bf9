/*
 * Holds one parsed reply: the aup settings, proxy and zpn connection values, auth hints, a cookie
 * blob, an external redirect, privacy settings and the outcome. Gson fills each field from the
 * JSON key named in its @SerializedName.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class AupResponseContract
{
    @SerializedName("aup_enabled")
    public String aupEnabled;
    @SerializedName("aup_data")
    public String aupData;
    /**
     * aupDays and aupType are ints, so an absent key reads as 0, while aupEnabled is a String and
     * reads as null.
     */
    @SerializedName("aup_days")
    public int aupDays;
    @SerializedName("aup_type")
    public int aupType;
    @SerializedName("proxy_enabled")
    public String proxyEnabled;
    @SerializedName("pac_url")
    public String pacUrl;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;
    @SerializedName("zpn_server")
    public String zpnServer;
    @SerializedName("zpnServerV2")
    public String zpnServerV2;
    @SerializedName("zpn_cloud")
    public String zpnCloud;
    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("defaultAuthType")
    public int defaultAuthType;

    @SerializedName("authVersion")
    public String authVersion;

    @SerializedName("zpnAuthRedirect")
    public String zpnAuthRedirect;

    @SerializedName("cookieBlob")
    public String cookieBlob;

    @SerializedName("extRedir")
    public String externalRedirect;

    @SerializedName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    /**
     * This contract reads its error from the errorCode key, while several sibling contracts map
     * the key error instead.
     */
    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("success")
    public String success;
}
