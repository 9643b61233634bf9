package com.landeto.common.modelobjects;

import serialization.JsonField;

public class TunnelStatusObject {
    @JsonField("networkState")
    public int networkState;
    @JsonField("udpTxBytes")
    public long udpTxBytes;
    @JsonField("udpRxBytes")
    public long udpRxBytes;
    /**
     * The proxy and zpn byte counts are held as strings, unlike the long udp and others counters,
     * so arithmetic on them needs parsing first.
     */
    @JsonField("proxyTxBytes")
    public String proxyTxBytes;
    @JsonField("proxyRxBytes")
    public String proxyRxBytes;
    @JsonField("currentTotalBytes")
    public long currentTotalBytes;
    @JsonField("currentDiffBytes")
    public long currentDiffBytes;
    @JsonField("tunnelVersion")
    public String tunnelVersion;
    @JsonField("smeIp")
    public String smeIp;
    @JsonField("smePort")
    public int smePort;
    @JsonField("brokerIp")
    public String brokerIp;
    @JsonField("zpaProtocol")
    public String zpaProtocol;
    @JsonField("othersTxBytes")
    public long othersTxBytes;
    @JsonField("othersRxBytes")
    public long othersRxBytes;
    @JsonField("zpnTxBytes")
    public String zpnTxBytes;
    @JsonField("zpnRxBytes")
    public String zpnRxBytes;
    @JsonField("proxyPort")
    public int proxyPort;
    @JsonField("zpnDomains")
    public String zpnDomains;
    @JsonField("zpnState")
    public String zpnState;
    @JsonField("zpnAuthState")
    public int zpnAuthState;
    @JsonField("serviceStartTime")
    public String serviceStartTime;
    @JsonField("zpaStartTime")
    public String zpaStartTime;
    @JsonField("clientIp")
    public String clientIp;
    @JsonField("isCycleChanged")
    public boolean isCycleChanged;
    @JsonField("proxyState")
    public String proxyState;
    @JsonField("isDbUpdateRequired")
    public boolean isDbUpdateRequired;
}
