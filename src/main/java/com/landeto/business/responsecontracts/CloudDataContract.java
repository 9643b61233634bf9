/*
 * One entry of the cloud_data list in CloudResponseContract, pairing a cloud name with its PAC
 * URL.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class CloudDataContract {

    @SerializedName("pac_url")
    public String pacUrl;

    @SerializedName("cloud_name")
    public String cloud;
}
