/*
 * Gson target for a reply listing clouds: a success flag as text plus a list of CloudDataContract
 * entries, which stays null rather than empty when cloud_data is absent.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudResponseContract {

    @SerializedName("success")
    public String success;

    @SerializedName("cloud_data")
    public List<CloudDataContract> cloudData;
}
