package com.landeto.zsvpn.modelobjects;

import w3.c_2;

/**
 * One route entry. isExclude is an int, not a boolean, so callers compare it numerically.
 */
public class TunnelRouteObject
{
    @c_2("address")
    public String address;

    @c_2("mask")
    public int mask;

    @c_2("isExclude")
    public int isExclude;

    @Override
    public String toString()
    {
        return "TunnelRouteObject: address" + address + " mask: " + mask + " isExclude" + isExclude;
    }
}
