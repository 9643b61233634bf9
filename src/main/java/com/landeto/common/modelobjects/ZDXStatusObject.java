/*
 * Carries auth and service states, a server IP and a start time as Gson-mapped public fields;
 * missing keys leave 0 or null.
 */
package com.landeto.common.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXStatusObject {

    @SerializedName("upmAuthState")
    public int upmAuthState;
    @SerializedName("upmServiceState")
    public int upmServiceState;
    @SerializedName("tpgServerIp")
    public String tpgServerIp;
    @SerializedName("zdxStartTime")
    public String zdxStartTime;

}
