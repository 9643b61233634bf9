/*
 * One action entry of a forwarding profile: byte-valued actionType, systemProxy and networkType
 * codes, plus a custom PAC string.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileActionSubContract {

    @SerializedName("actionType")
    public byte actionType;

    @SerializedName("systemProxy")
    public byte systemProxy;

    @SerializedName("customPac")
    public String customPac;

    @SerializedName("networkType")
    public byte networkType;

}
