/*
 * Holds DNS server and DHCP domain string lists, tagged through c_2 with the keys DNSServers and
 * DHCPDomains, and compares two instances by list contents.
 */
package com.landeto.modelobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import x6.c_2;

public class DNSInformationObject {

    @c_2("DNSServers")
    public List<String> mDnsServers = new ArrayList<>();

    @c_2("DHCPDomains")
    public List<String> DHCPDomains = new ArrayList<>();

    public DNSInformationObject() {}

    /**
     * Stores the given list references as they are, so later changes made by the caller show up
     * here, and a null list makes isEmpty throw NullPointerException.
     */
    public DNSInformationObject(List<String> dnsServers, List<String> dhcpDomains) {
        this.mDnsServers = dnsServers;
        this.DHCPDomains = dhcpDomains;
    }

    public boolean isEmpty()
    {
        return mDnsServers.isEmpty() && DHCPDomains.isEmpty();
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a base instance. List
        // comparison is order-sensitive, so the same servers in a different order are unequal.
        if (object == null || getClass() != object.getClass())
        {
            return false;
        }

        final DNSInformationObject that = (DNSInformationObject) object;
        return Objects.equals(mDnsServers, that.mDnsServers) &&
                Objects.equals(DHCPDomains, that.DHCPDomains);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mDnsServers, DHCPDomains);
    }

    @Override
    public String toString()
    {
       return " , DNS : " + mDnsServers + ", Domains : " + DHCPDomains;
    }
}
