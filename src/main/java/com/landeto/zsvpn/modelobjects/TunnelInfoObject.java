package com.landeto.zsvpn.modelobjects;

import w3.c_2;

/**
 * Tunnel interface addresses for IPv4 and IPv6, and up to three DNS server addresses.
 */
public class TunnelInfoObject
{
    @c_2("tunIp")
    public String tunIp;

    @c_2("tunIPv6")
    public String tunIPv6;

    @c_2("dns1Ip")
    public String dns1Ip;

    @c_2("dns2Ip")
    public String dns2Ip;

    @c_2("dns3Ip")
    public String dns3Ip;
}
