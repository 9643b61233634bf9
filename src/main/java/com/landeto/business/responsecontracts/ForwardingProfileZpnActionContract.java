/*
 * Holds three action codes, for trusted, VPN and non-trusted networks, as Gson-mapped bytes. An
 * absent key leaves a code at 0, and toString prints the codes as signed numbers from -128 to 127.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileZpnActionContract {

    @SerializedName("actionTypeTrusted")
    public byte actionTypeTrusted;

    @SerializedName("actionTypeVPN")
    public byte actionTypeVPN;

    @SerializedName("actionTypeNonTrusted")
    public byte actionTypeNonTrusted;

    @Override
    public String toString() {
        return "actionTypeTrusted : " + actionTypeTrusted + ", actionTypeVPN : " +actionTypeVPN +
                ", actionTypeNonTrusted : " + actionTypeNonTrusted;
    }
}
