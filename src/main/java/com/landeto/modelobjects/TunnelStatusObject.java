/*
 * Status report for the tunnel: proxy and ZPN states, byte counters, network and auth state codes,
 * endpoint addresses and ports, and start times. There is no constructor, so unset references
 * default to null and numbers to 0; the others and UDP counters are zeroed explicitly. The proxy
 * and ZPN byte counts are strings rather than longs, so readers must parse them.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TunnelStatusObject {
	
	@c_2("proxyState")
	public String proxyState;
	
	@c_2("zpnState")
	public String zpnState;
	
	@c_2("currentTotalBytes")
	public long currentTotalBytes;

	@c_2("currentDiffBytes")
	public long currentDiffBytes;

	@c_2("isDbUpdateRequired")
	public boolean isDbUpdateRequired;

	@c_2("isCycleChanged")
	public boolean isCycleChanged;

	@c_2("networkState")
	public int networkState;

	@c_2("proxyRxBytes")
	public String proxyRxBytes;

	@c_2("proxyTxBytes")
	public String proxyTxBytes;

	@c_2("zpnRxBytes")
	public String zpnRxBytes;

	@c_2("zpnTxBytes")
	public String zpnTxBytes;

	@c_2("othersTxBytes")
	public long othersTxBytes = 0;

	@c_2("othersRxBytes")
	public long othersRxBytes = 0;

	@c_2("udpTxBytes")
	public long udpTxBytes = 0;

	@c_2("udpRxBytes")
	public long udpRxBytes = 0;

	@c_2("zpnDomains")
	public String zpnDomains;

	@c_2("zpnAuthState")
	public int zpnAuthState;

	@c_2("zpaStartTime")
	public String zpaStartTime;

	@c_2("serviceStartTime")
	public String serviceStartTime;

	@c_2("clientIp")
	public String clientIp;

	@c_2("smeIp")
	public String smeIp;

	@c_2("smePort")
	public int smePort;

	@c_2("brokerIp")
	public String brokerIp;

	@c_2("proxyPort")
	public int proxyPort;

	@c_2("tunnelVersion")
	public String tunnelVersion;

}
