/*
 * Carries one tunnel status report as public fields that Gson reads from and writes to JSON, each
 * under the key in its @SerializedName annotation. There are no methods and only the implicit
 * constructor, so keys missing from the JSON leave numbers at 0, booleans false and Strings null.
 */
package com.landeto.common.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelStatusObject {
    @SerializedName("networkState")
    public int networkState;
    @SerializedName("udpTxBytes")
    public long udpTxBytes;
    @SerializedName("udpRxBytes")
    public long udpRxBytes;
    /**
     * proxyTxBytes and proxyRxBytes, like zpnTxBytes and zpnRxBytes, are Strings while the other
     * byte counts are longs, so callers must parse them before doing any arithmetic.
     */
    @SerializedName("proxyTxBytes")
    public String proxyTxBytes;
    @SerializedName("proxyRxBytes")
    public String proxyRxBytes;
    @SerializedName("currentTotalBytes")
    public long currentTotalBytes;
    @SerializedName("currentDiffBytes")
    public long currentDiffBytes;
    @SerializedName("tunnelVersion")
    public String tunnelVersion;
    @SerializedName("smeIp")
    public String smeIp;
    @SerializedName("smePort")
    public int smePort;
    @SerializedName("brokerIp")
    public String brokerIp;
    @SerializedName("zpaProtocol")
    public String zpaProtocol;
    @SerializedName("othersTxBytes")
    public long othersTxBytes;
    @SerializedName("othersRxBytes")
    public long othersRxBytes;
    @SerializedName("zpnTxBytes")
    public String zpnTxBytes;
    @SerializedName("zpnRxBytes")
    public String zpnRxBytes;
    @SerializedName("proxyPort")
    public int proxyPort;
    @SerializedName("zpnDomains")
    public String zpnDomains;
    @SerializedName("zpnState")
    public String zpnState;
    @SerializedName("zpnAuthState")
    public int zpnAuthState;
    @SerializedName("serviceStartTime")
    public String serviceStartTime;
    @SerializedName("zpaStartTime")
    public String zpaStartTime;
    @SerializedName("clientIp")
    public String clientIp;
    @SerializedName("isCycleChanged")
    public boolean isCycleChanged;
    @SerializedName("proxyState")
    public String proxyState;
    @SerializedName("isDbUpdateRequired")
    public boolean isDbUpdateRequired;
}
