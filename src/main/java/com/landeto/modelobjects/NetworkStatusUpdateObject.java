/*
 * Captures the active network interface name, its DNS details and two IP-family flags, and
 * compares such snapshots. equals and hashCode use only the DNS object and the interface name,
 * treating names that differ only in case as equal. The flags never affect equality.
 */
package com.landeto.modelobjects;

import java.util.List;
import java.util.Objects;

import x6.c_2;

public class NetworkStatusUpdateObject
{

    @c_2("mDnsObject")
    public DNSInformationObject mDnsObject = new DNSInformationObject();

    @c_2("mActiveInterface")
    public String mActiveNetworkInterface = "";

    @c_2("isOnlyIpv6Network")
    public boolean isIpv6ony = false;

    @c_2("isOnlyIpv4Network")
    public boolean isIpv4ony = false;

    /**
     * Field initializers give an empty interface name, false flags and a default
     * DNSInformationObject.
     */
    public NetworkStatusUpdateObject()
    {
    }

    public NetworkStatusUpdateObject(String activeNetworkInterface, List<String> dnsServers, List<String> dnsSearchDomains, boolean isIpv6ony, boolean isIpv4ony)
    {
        mDnsObject = new DNSInformationObject(dnsServers, dnsSearchDomains);
        mActiveNetworkInterface = activeNetworkInterface;
        this.isIpv6ony = isIpv6ony;
        this.isIpv4ony = isIpv4ony;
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

        NetworkStatusUpdateObject that = (NetworkStatusUpdateObject) o;

        // mActiveNetworkInterface must be non-null here or equalsIgnoreCase throws, and snapshots
        // differing only in the two flags compare equal.
        return Objects.equals(mDnsObject, that.mDnsObject) && mActiveNetworkInterface.equalsIgnoreCase(that.mActiveNetworkInterface);
    }

    public boolean isEmpty()
    {
        // Counts as empty when both the DNS data and the interface name are empty, whatever the
        // flags hold.
        return mDnsObject.isEmpty() && mActiveNetworkInterface.isEmpty();
    }

    @Override
    public int hashCode()
    {
        // Hashes the case-folded name so that names equal under equalsIgnoreCase, such as WLAN0
        // and wlan0, get the same hash and the equals and hashCode contract holds.
        return Objects.hash(mDnsObject, foldCase(mActiveNetworkInterface));
    }

    private static String foldCase(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            // Upper then lower follows the per-character comparison equalsIgnoreCase makes, so
            // folding agrees with equals even for characters whose cases do not map one to one.
            sb.append(Character.toLowerCase(Character.toUpperCase(s.charAt(i))));
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return "Interface  " + mActiveNetworkInterface + ", " + mDnsObject.toString();
    }

}
