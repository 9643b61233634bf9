package com.landeto.modelobjects;

import x6.c_2;

/**
 * Proxy connection settings whose public fields hold digest credentials and a passphrase, with no
 * validation of hosts or ports.
 */
public class TunnelProxyObject {
	@c_2("digestUserName")
	public String digestUserName;
	@c_2("digestPassword")
	public String digestPassword;
	@c_2("ziaCloudName")
	public String ziaCloudName;
	@c_2("maHostName")
	public String maHostName;
	@c_2("msHostname")
	public String msHostname;
	@c_2("smePort")
	public int smePort;
	@c_2("pacUrl")
	public String pacUrl;
	@c_2("passphrase")
	public String passphrase;
	@c_2("tunnelTCPLocalPort")
	public int tunnelTCPLocalPort;

	public TunnelProxyObject(String digestUserName, String digestPassword, String ziaCloudName, String maHostName, String msHostname, int smePort, String pacUrl, String passphrase, int tunnelTCPLocalPort) {
		this.digestUserName = digestUserName;
		this.digestPassword = digestPassword;
		this.ziaCloudName = ziaCloudName;
		this.maHostName = maHostName;
		this.msHostname = msHostname;
		this.smePort = smePort;
		this.pacUrl = pacUrl;
		this.passphrase = passphrase;
		this.tunnelTCPLocalPort = tunnelTCPLocalPort;
	}

	@Override
	public String toString() {
		return
				"digestUserName : "+ (digestUserName != null ? "HIDDEN" : "null")+
				", digestPassword : "+ (digestPassword == null ? "null" : "HIDDEN")+
				", ziaCloudName : "+ ziaCloudName+
				", maHostName : "+ maHostName+
				", msHostName : "+ msHostname+
				", smePort : "+ smePort+
				", pacUrl : "+ pacUrl+
				", passphrase : "+ (passphrase != null ? "HIDDEN" : "null")+
				", tunnelTCPLocalPort : "+ tunnelTCPLocalPort;
	}



}
