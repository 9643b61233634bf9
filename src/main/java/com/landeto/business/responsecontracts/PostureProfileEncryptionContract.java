/*
 * Disk encryption criterion holding a single int status; an absent key gives 0.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PostureProfileEncryptionContract {

    @SerializedName("status")
    public int status;
}
