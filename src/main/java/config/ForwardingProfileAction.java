package config;

import com.google.gson.annotations.SerializedName;
import com.landeto.common.configObjects.SystemProxyDataObject;

/**
 * One entry of forwardingProfileActions in the policy's forwarding profile. The switches arrive as
 * ints; TunnelConfigurationObject turns some of them into booleans for the tunnel.
 */
public class ForwardingProfileAction {
    @SerializedName("actionType")
    public byte actionType;

    @SerializedName("networkType")
    public int networkType;

    @SerializedName("TLSTimeout")
    public int TLSTimeout;

    @SerializedName("DTLSTimeout")
    public int DTLSTimeout;

    @SerializedName("tunnel2FallbackType")
    public int tunnel2FallbackType;

    @SerializedName("sendAllDNSToTrustedServer")
    public int sendAllDNSToTrustedServer;

    @SerializedName("redirectWebTraffic")
    public int redirectWebTraffic;

    @SerializedName("useTunnel2ForProxiedWebTraffic")
    public int useTunnel2ForProxiedWebTraffic;

    @SerializedName("latencyBasedZenEnablement")
    public int latencyBasedZenEnablement;

    @SerializedName("zenProbeInterval")
    public int zenProbeInterval;

    @SerializedName("zenProbeSampleSize")
    public int zenProbeSampleSize;

    @SerializedName("zenThresholdLimit")
    public int zenThresholdLimit;

    @SerializedName("mtuForZadapter")
    public int mtuForZadapter;

    @SerializedName("pathMtuDiscovery")
    public int pathMtuDiscovery;

    @SerializedName("blockUnreachableDomainsTraffic")
    public int blockUnreachableDomainsTraffic;

    @SerializedName("dropIpv6Traffic")
    public int dropIpv6Traffic;

    @SerializedName("dropIpv6TrafficInIpv6Network")
    public int dropIpv6TrafficInIpv6Network;

    @SerializedName("dropIpv6IncludeTrafficInT2")
    public int dropIpv6IncludeTrafficInT2;

    @SerializedName("customPac")
    public String customPac;

    @SerializedName("allowTLSFallback")
    public int allowTLSFallback;

    @SerializedName("primaryTransport")
    public int primaryTransport;

    @SerializedName("enablePacketTunnel")
    public int enablePacketTunnel;

    @SerializedName("systemProxyData")
    public SystemProxyDataObject systemProxyData;

    @Override
    public String toString() {
        return "actionType : " + actionType +
                ", networkType : " + networkType +
                ", customPac : " + customPac +
                ", primaryTransport : " + primaryTransport +
                ", systemProxyData : " + (systemProxyData != null ? "{" + systemProxyData + "}" : "null");
    }
}
