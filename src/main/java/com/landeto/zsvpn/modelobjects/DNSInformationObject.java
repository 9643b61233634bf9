/*
 * Gson-mapped pair of string lists, DNS servers under the key DNSServers and domains under
 * DHCPDomains, with value equality over both lists. The no-argument constructor leaves both lists
 * empty. The two-argument constructor stores the given list references as they are, so later
 * changes to those lists show through this object.
 */
package com.landeto.zsvpn.modelobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class DNSInformationObject
{
    @SerializedName("DNSServers")
    public List<String> mDnsServers = new ArrayList<>();

    @SerializedName("DHCPDomains")
    public List<String> DHCPDomains = new ArrayList<>();

    public DNSInformationObject()
    {
    }

    public DNSInformationObject(List<String> dnsServers, List<String> domains)
    {
        mDnsServers = dnsServers;
        DHCPDomains = domains;
    }

    /**
     * True only when both lists are empty; one server and no domains gives false.
     */
    public boolean isEmpty()
    {
        return mDnsServers.isEmpty() && DHCPDomains.isEmpty();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DNSInformationObject that = (DNSInformationObject) o;
        return Objects.equals(mDnsServers, that.mDnsServers) && Objects.equals(DHCPDomains, that.DHCPDomains);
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
