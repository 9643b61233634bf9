/*
 * Carries the ZPN connection inputs: cloud, broker port, SAML assertion, key and certificate
 * material, and device descriptors, each mapped to a JSON key equal to its field name through
 * Gson's SerializedName.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelZpnObject {

	@SerializedName("brokerPort")
	public int brokerPort;

	@SerializedName("zpnCloud")
	public String zpnCloud;

	@SerializedName("samlAssertion")
	public String samlAssertion;

	@SerializedName("privateKey")
	public String privateKey;
	@SerializedName("caCert")
	public String caCert;

	@SerializedName("caCert2")
	public String caCert2;

	@SerializedName("signedCert")
	public String signedCert;

	@SerializedName("platform")
	public String platform;

	@SerializedName("machineHostname")
	public String machineHostname;

	@SerializedName("manufacturer")
	public String manufacturer;

	@SerializedName("model")
	public String model;

	@SerializedName("osVersion")
	public String osVersion;

	/**
	 * Leaves every field null or 0, so Gson can create the object before filling its fields, or
	 * code can set the public fields directly.
	 */
	public TunnelZpnObject() {
	}

	/**
	 * zpnCloud comes before brokerPort here, the reverse of the field order; all twelve values are
	 * stored unchanged.
	 */
	public TunnelZpnObject(String zpnCloud, int brokerPort, String samlAssertion, String privateKey,
						   String caCert, String caCert2, String signedCert, String platform,
						   String machineHostname, String manufacturer, String model, String osVersion) {
		this.zpnCloud = zpnCloud;
		this.brokerPort = brokerPort;
		this.samlAssertion = samlAssertion;
		this.privateKey = privateKey;
		this.caCert = caCert;
		this.caCert2 = caCert2;
		this.signedCert = signedCert;
		this.platform = platform;
		this.machineHostname = machineHostname;
		this.manufacturer = manufacturer;
		this.model = model;
		this.osVersion = osVersion;
	}

	/**
	 * samlAssertion, privateKey, caCert, caCert2 and signedCert print only as HIDDEN or null,
	 * while the hostname, platform and device details print in full.
	 */
	@Override
	public String toString() {
		return
			"zpnCloud : "+ zpnCloud+
			", brokerPort : "+ brokerPort+
			", samlAssertion : "+ (samlAssertion != null ? "HIDDEN" : "null")+
			", machineHostname : "+ machineHostname+
			", platform : "+ platform+
			", privateKey : "+ (privateKey != null ? "HIDDEN" : "null")+
			", caCert : "+ (caCert != null ? "HIDDEN" : "null")+
			", caCert2 : "+ (caCert2 != null ? "HIDDEN" : "null")+
			", signedCert : "+ (signedCert == null ? "null" : "HIDDEN")+
			", manufacturer : "+ manufacturer+
			", model : "+ model+
			", osVersion : "+ osVersion
			;
	}
}
