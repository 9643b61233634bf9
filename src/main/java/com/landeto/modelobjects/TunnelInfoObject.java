/*
 * Plain holder for the tunnel's IPv4 and IPv6 addresses and up to three DNS server addresses,
 * filled from outside.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TunnelInfoObject {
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
