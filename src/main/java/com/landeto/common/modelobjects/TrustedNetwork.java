/*
 * Read-only description of a trusted network: an id, a name, a condition type and several values
 * each kept as one string. With no setters and only the implicit constructor, code in this class
 * never assigns the fields, so a plain new instance reports null for every string and 0 for
 * conditionType.
 */
package com.landeto.common.modelobjects;

public class TrustedNetwork {
    private String guid;
    private String networkName;
    /**
     * A byte, so the condition type holds values from -128 to 127.
     */
    private byte conditionType;
    private String dnsServers;
    private String dnsSearchDomains;
    private String hostnames;
    private String resolvedIpsForHostname;
    private String ssids;

    public String getGuid() {
        return this.guid;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public byte getConditionType() {
        return this.conditionType;
    }

    public String getDnsServers() {
        return this.dnsServers;
    }

    public String getDnsSearchDomains() {
        return this.dnsSearchDomains;
    }

    public String getHostnames() {
        return this.hostnames;
    }

    public String getResolvedIpsForHostname() {
        return this.resolvedIpsForHostname;
    }

    public String getSsids() {
        return this.ssids;
    }

    /**
     * Prints every field in declared order; conditionType prints as a signed decimal number.
     */
    @Override
    public String toString() {
        return "guid : " + this.getGuid()
                + ", networkName : " + this.getNetworkName()
                + ", conditionType : " + this.getConditionType()
                + ", dnsServers : " + this.getDnsServers()
                + ", dnsSearchDomains : " + this.getDnsSearchDomains()
                + ", hostnames : " + this.getHostnames()
                + ", resolvedIpsForHostname : " + this.getResolvedIpsForHostname()
                + ", ssids : " + this.getSsids();
    }
}
