/*
 * Gson request body pairing a device description string with an applications data string.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class DeviceDataContract {
    @SerializedName("deviceInfo")
    public String deviceHash;

    @SerializedName("apps_data")
    public String applications;
}
