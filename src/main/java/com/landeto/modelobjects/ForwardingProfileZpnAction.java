/*
 * Holds three byte action codes, named for trusted, VPN and non-trusted cases, set once by the
 * constructor and read through getters. toString lists them in constructor order, so arguments 1,
 * 2, 3 print as actionTypeTrusted : 1, actionTypeVPN : 2, actionTypeNonTrusted : 3.
 */
package com.landeto.modelobjects;

public class ForwardingProfileZpnAction
{
    private byte actionTypeTrusted;

    private byte actionTypeVPN;

    private byte actionTypeNonTrusted;


    public ForwardingProfileZpnAction(byte actionTypeTrusted, byte actionTypeVPN, byte actionTypeNonTrusted)
    {
        this.actionTypeTrusted = actionTypeTrusted;
        this.actionTypeVPN = actionTypeVPN;
        this.actionTypeNonTrusted = actionTypeNonTrusted;
    }


    public byte getActionTypeNonTrusted()
    {
        return actionTypeNonTrusted;
    }


    public byte getActionTypeTrusted()
    {
        return actionTypeTrusted;
    }


    public byte getActionTypeVPN()
    {
        return actionTypeVPN;
    }
    
    public String toString()
    {
        return "actionTypeTrusted : " + getActionTypeTrusted() + ", "
        + "actionTypeVPN : " + getActionTypeVPN() + ", "
        + "actionTypeNonTrusted : " + getActionTypeNonTrusted();
    }

}
