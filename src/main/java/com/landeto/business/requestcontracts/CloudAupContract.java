/*
 * Request body for the cloud AUP call; Gson writes the login name and device type under the keys
 * login_name and device_type.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding the information about the cloud AUP
 */
@SuppressWarnings({"CanBeFinal"})
public class CloudAupContract {

    @SerializedName("login_name")
    public String loginName;

    @SerializedName("device_type")
    public String deviceType;

    public CloudAupContract(String loginName, String deviceType) {
        this.loginName = loginName;
        this.deviceType = deviceType;
    }
}
