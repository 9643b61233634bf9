/*
 * Describes one forwarding action as four byte codes plus an optional custom PAC string, fixed by
 * the constructor and read through getters. The constructor's argument order differs from the
 * field order: customPac comes fourth, between systemProxy and dropIpv6Traffic.
 */
package com.landeto.modelobjects;

public class ForwardingProfileActionObject
{
    private String customPac;

    private byte networkType;

    private byte actionType;

    private byte systemProxy;

    private byte dropIpv6Traffic;

    public ForwardingProfileActionObject(byte networkType, byte actionType, byte systemProxy, String customPac
    , byte dropIpv6Traffic)
    {
        this.networkType = networkType;
        this.actionType = actionType;
        this.systemProxy = systemProxy;
        this.customPac = customPac;
        this.dropIpv6Traffic = dropIpv6Traffic;
    }


    public byte getActionType()
    {
        return actionType;
    }


    public String getCustomPac()
    {
        return customPac;
    }


    public byte getDropIpv6Traffic()
    {
        return dropIpv6Traffic;
    }


    public byte getNetworkType()
    {
        return networkType;
    }


    public byte getSystemProxy()
    {
        return systemProxy;
    }

    public String toString()
    {
        // Bytes print as signed decimals, so a value cast from above 127 shows as negative, and an
        // absent customPac prints as null.
        return "networkType : " + getNetworkType() + ", " + "actionType : " + getActionType() + ", "
                + "systemProxy : " + getSystemProxy() + ", " + "customPac : " + getCustomPac() + ", "
                + "dropIpv6Traffic : " + getDropIpv6Traffic();
    }
}
