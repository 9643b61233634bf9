/*
 * Parsed keep-alive reply: config version, service password hash, success and error, aup day and
 * type values, zpn and proxy enable flags, and a log fetch timestamp.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class KeepAliveResponseContract {

    @SerializedName("config_version")
    public String configVersion;

    @SerializedName("servicePasswordSha2")
    public String servicePasswordSha2;

    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String errorCode;

    @SerializedName("aup_days")
    public int aupDays;

    @SerializedName("aup_type")
    public int aupType;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    /**
     * Kept as a long so timestamps beyond the int range fit; an absent key gives 0.
     */
    @SerializedName("logFetchTs")
    public long logFetchTs;


}
