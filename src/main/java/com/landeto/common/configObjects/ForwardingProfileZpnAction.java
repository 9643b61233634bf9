/*
 * Holds three byte-sized action codes, for the trusted, VPN and non-trusted cases, that Gson
 * writes into the private fields by reflection; only getters exist, so other code can read these
 * values but cannot set them through this class.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileZpnAction {

    @SerializedName("actionTypeNonTrusted")
    private byte actionTypeNonTrusted;

    @SerializedName("actionTypeTrusted")
    private byte actionTypeTrusted;

    @SerializedName("actionTypeVPN")
    private byte actionTypeVPN;


    public byte getActionTypeNonTrusted() {
        return actionTypeNonTrusted;
    }

    public byte getActionTypeTrusted() {
        return actionTypeTrusted;
    }

    public byte getActionTypeVPN() {
        return actionTypeVPN;
    }

    @Override
    public String toString() {
        // Prints in trusted, VPN, non-trusted order.
        return "actionTypeTrusted : " + getActionTypeTrusted() +
                ", actionTypeVPN : " + getActionTypeVPN() +
                ", actionTypeNonTrusted : " + getActionTypeNonTrusted();
    }
}
