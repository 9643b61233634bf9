/*
 * Holds credentials and endpoints for the proxy side of the tunnel; Gson's SerializedName ties
 * each field to a JSON key identical to its name.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelProxyObject {
	@SerializedName("digestUserName")
	public String digestUserName;
	@SerializedName("digestPassword")
	public String digestPassword;
	@SerializedName("ziaCloudName")
	public String ziaCloudName;
	@SerializedName("maHostName")
	public String maHostName;
	@SerializedName("msHostname")
	public String msHostname;
	@SerializedName("smePort")
	public int smePort;
	@SerializedName("pacUrl")
	public String pacUrl;
	@SerializedName("passphrase")
	public String passphrase;
	@SerializedName("tunnelTCPLocalPort")
	public int tunnelTCPLocalPort;

	/**
	 * Arguments map one to one onto fields, with no null or port-range checks.
	 */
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

	/**
	 * digestUserName, digestPassword and passphrase show only as HIDDEN or null; the msHostname
	 * value is printed under the label msHostName.
	 */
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
