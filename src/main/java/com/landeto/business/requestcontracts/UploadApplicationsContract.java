package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * Class that holds the applications data for sending to the cloud
 */
public class UploadApplicationsContract {

    /**
     * deviceHash is sent under the key deviceInfo, and applications under apps_data.
     */
    @SerializedName("deviceInfo")
    public String deviceHash;

    @SerializedName("apps_data")
    public String applications;
}
