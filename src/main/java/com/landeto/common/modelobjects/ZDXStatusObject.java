package com.landeto.common.modelobjects;

import serialization.JsonField;

/**
 * The auth and service states are plain int codes, and the start time is a string.
 */
public class ZDXStatusObject {

    @JsonField("upmAuthState")
    public int upmAuthState;
    @JsonField("upmServiceState")
    public int upmServiceState;
    @JsonField("tpgServerIp")
    public String tpgServerIp;
    @JsonField("zdxStartTime")
    public String zdxStartTime;

}
