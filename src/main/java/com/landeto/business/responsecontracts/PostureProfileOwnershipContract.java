/*
 * Ownership criterion pairing a byte type code with an ownership string.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PostureProfileOwnershipContract {

    @SerializedName("type")
    public byte type;

    @SerializedName("ownership")
    public String ownership;
}
