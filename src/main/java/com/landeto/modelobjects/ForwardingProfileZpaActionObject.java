/*
 * Holds a ZPA action type and network type as two bytes fixed by the constructor; toString prints
 * actionType first, the reverse of ForwardingProfileActionObject, which leads with networkType.
 */
package com.landeto.modelobjects;

public class ForwardingProfileZpaActionObject
{

    private byte actionType;

    private byte networkType;


    public ForwardingProfileZpaActionObject(byte actionType, byte networkType)
    {
        this.actionType = actionType;
        this.networkType = networkType;
    }


    public byte getActionType()
    {
        return actionType;
    }


    public byte getNetworkType()
    {
        return networkType;
    }

    public String toString()
    {
        return "actionType : " + getActionType() + ", " + "networkType : " + getNetworkType();
    }

}
