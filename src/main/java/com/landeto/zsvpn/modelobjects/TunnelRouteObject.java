/*
 * Gson holder for one route: an address string, an integer mask, and isExclude kept as an int
 * rather than a boolean.
 */
package com.landeto.zsvpn.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelRouteObject
{
    @SerializedName("address")
    public String address;

    @SerializedName("mask")
    public int mask;

    @SerializedName("isExclude")
    public int isExclude;

    @Override
    public String toString()
    {
        return "TunnelRouteObject: address" + address + " mask: " + mask + " isExclude" + isExclude;
    }
}
