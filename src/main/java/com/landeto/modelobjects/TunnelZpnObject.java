package com.landeto.modelobjects;

import x6.c_2;

public class TunnelZpnObject {

	@c_2("brokerPort")
	public int brokerPort;

	@c_2("zpnCloud")
	public String zpnCloud;

	@c_2("samlAssertion")
	public String samlAssertion;

	@c_2("privateKey")
	public String privateKey;
	@c_2("caCert")
	public String caCert;

	@c_2("caCert2")
	public String caCert2;

	@c_2("signedCert")
	public String signedCert;

	@c_2("platform")
	public String platform;

	@c_2("machineHostname")
	public String machineHostname;

	@c_2("manufacturer")
	public String manufacturer;

	@c_2("model")
	public String model;

	@c_2("osVersion")
	public String osVersion;

	/**
	 * Leaves every string null and brokerPort 0.
	 */
	public TunnelZpnObject() {
	}

	/**
	 * zpnCloud comes before brokerPort here, the reverse of field order, so positional callers
	 * must follow this signature.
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
