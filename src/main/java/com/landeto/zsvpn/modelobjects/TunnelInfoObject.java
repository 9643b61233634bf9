/*
 * Gson holder for the tunnel's IPv4 and IPv6 addresses and up to three DNS addresses; keys missing
 * from the JSON leave their fields null.
 */
package com.landeto.zsvpn.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelInfoObject
{
    @SerializedName("tunIp")
    public String tunIp;

    @SerializedName("tunIPv6")
    public String tunIPv6;

    @SerializedName("dns1Ip")
    public String dns1Ip;

    @SerializedName("dns2Ip")
    public String dns2Ip;

    @SerializedName("dns3Ip")
    public String dns3Ip;
}
