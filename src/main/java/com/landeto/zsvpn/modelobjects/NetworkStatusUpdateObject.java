/*
 * Gson-mapped snapshot of a network's state: the active interface name, a nested
 * DNSInformationObject, the address, gateway and DHCP server lists, and two IP-family flags.
 * equals compares the interface name without regard to case and every other field exactly.
 * caseInsensitiveHash keeps hashCode consistent with that equals. isEmpty looks only at the lists,
 * the DNS data and the interface name.
 */
package com.landeto.zsvpn.modelobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class NetworkStatusUpdateObject
{
    @SerializedName("mDnsObject")
    public DNSInformationObject mDnsObject = new DNSInformationObject();

    /**
     * The JSON key is mActiveInterface, which differs from the field name; Gson reads and writes
     * that key.
     */
    @SerializedName("mActiveInterface")
    public String mActiveNetworkInterface = "";

    @SerializedName("mIpList")
    public List<String> mIpList = new ArrayList<>();

    @SerializedName("mGatewayIPList")
    public List<String> mGatewayIPList = new ArrayList<>();

    @SerializedName("mDhcpSvrIPList")
    public List<String> mDhcpSvrIPList = new ArrayList<>();

    @SerializedName("isIpv6OnlyNetwork")
    public boolean isIpv6OnlyNetwork;

    @SerializedName("isIpv4OnlyNetwork")
    public boolean isIpv4OnlyNetwork;

    public NetworkStatusUpdateObject()
    {
    }

    /**
     * DNS servers and domains are wrapped in a new DNSInformationObject, and every list argument
     * is stored by reference.
     */
    public NetworkStatusUpdateObject(String activeInterfaceName, List<String> dnsList, List<String> domains,
                                     List<String> ipList, List<String> gatewayIPList, List<String> dhcpSvrIpList, boolean isIpv6OnlyNetwork, boolean isIpv4OnlyNetwork)
    {
        mDnsObject = new DNSInformationObject(dnsList, domains);
        mActiveNetworkInterface = activeInterfaceName;
        this.isIpv6OnlyNetwork = isIpv6OnlyNetwork;
        this.isIpv4OnlyNetwork = isIpv4OnlyNetwork;
        mIpList = ipList;
        mGatewayIPList = gatewayIPList;
        mDhcpSvrIPList = dhcpSvrIpList;
    }

    /**
     * The two IPv6-only and IPv4-only flags are not checked, so an object with a flag set and
     * everything else empty still counts as empty.
     */
    public boolean isEmpty()
    {
        return mDnsObject.isEmpty() && mActiveNetworkInterface.isEmpty() && mIpList.isEmpty() && mGatewayIPList.isEmpty()
                && mDhcpSvrIPList.isEmpty();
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
        return Objects.equals(mDnsObject, that.mDnsObject)
                && mActiveNetworkInterface.equalsIgnoreCase(that.mActiveNetworkInterface)
                && isIpv6OnlyNetwork == that.isIpv6OnlyNetwork && isIpv4OnlyNetwork == that.isIpv4OnlyNetwork
                && Objects.equals(mIpList, that.mIpList) && Objects.equals(mGatewayIPList, that.mGatewayIPList)
                && Objects.equals(mDhcpSvrIPList, that.mDhcpSvrIPList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mDnsObject, caseInsensitiveHash(mActiveNetworkInterface), isIpv6OnlyNetwork,
                isIpv4OnlyNetwork, mIpList, mGatewayIPList, mDhcpSvrIPList);
    }

    /**
     * Folds each code point with toUpperCase and then toLowerCase, the same folding
     * equalsIgnoreCase uses, and combines the results with String.hashCode's 31*h+c rule, so names
     * that equalsIgnoreCase treats as equal get the same value. Example: "A" gives 65, then 97, so
     * h=97, the same as "a"; "Ab" gives 31*97+98=3105.
     */
    private static int caseInsensitiveHash(String s)
    {
        int h = 0;
        for (int i = 0; i < s.length(); )
        {
            int c = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            i += Character.charCount(c);
        }
        return h;
    }

    @Override
    public String toString()
    {
        return "Interface  " + mActiveNetworkInterface + ", " + mDnsObject.toString() + ", isIpv6OnlyNetwork : "
                + isIpv6OnlyNetwork + ", isIpv4OnlyNetwork : " + isIpv4OnlyNetwork + ", mIpList : " + mIpList
                + ", mGatewayIPList : " + mGatewayIPList + ", mDhcpSvrIPList : " + mDhcpSvrIPList;
    }
}
