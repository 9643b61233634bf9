/*
 * Wraps the list of device posture entries mapped from the devicePosture key; the list is null
 * when that key is absent.
 */
package com.landeto.business.responsecontracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PostureInfoContract {

    @SerializedName("devicePosture")
    public List<DevicePostureContract> devicePosture;
}
