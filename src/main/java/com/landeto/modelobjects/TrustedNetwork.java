/*
 * Describes a network by the conditions that identify it: DNS servers, search domains, hostnames
 * with their resolved IPs, and SSIDs, each kept as a single string, plus a guid, a name and a
 * condition type byte. Values are stored as given, with no parsing or null checks, and only the
 * getters read them back.
 */
package com.landeto.modelobjects;

public class TrustedNetwork {
    private String guid;
    private String networkName;
    private byte conditionType;
    private String dnsServers;
    private String dnsSearchDomains;
    private String hostnames;
    private String resolvedIpsForHostname;
    private String ssids;

    public TrustedNetwork(String guid, String networkName, byte conditionType, String dnsServers,
                          String dnsSearchDomains, String hostnames, String resolvedIpsForHostname, String ssids) {
        this.guid = guid;
        this.networkName = networkName;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostnames = hostnames;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        this.ssids = ssids;
    }

    public byte getConditionType() {
        return conditionType;
    }

    public String getDnsSearchDomains() {
        return dnsSearchDomains;
    }

    public String getDnsServers() {
        return dnsServers;
    }

    public String getGuid() {
        return guid;
    }

    public String getHostnames() {
        return hostnames;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getResolvedIpsForHostname() {
        return resolvedIpsForHostname;
    }

    public String getSsids() {
        return ssids;
    }

    /**
     * Nothing is masked here, so SSIDs, hostnames and addresses appear in full, and null fields
     * print as the text null.
     */
    @Override
    public String toString() {
        return "guid : "+getGuid()+
                ", networkName : "+getNetworkName()+
                ", conditionType : "+getConditionType()+
                ", dnsServers : "+getDnsServers()+
                ", dnsSearchDomains : "+getDnsSearchDomains()+
                ", hostnames : "+getHostnames()+
                ", resolvedIpsForHostname : "+getResolvedIpsForHostname()+
                ", ssids : "+getSsids();
    }
}
