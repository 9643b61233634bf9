/*
 * Unauthorized modification criterion holding a single int status.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PostureProfileRootContract {
    @SerializedName("status")
    public int status;
}
