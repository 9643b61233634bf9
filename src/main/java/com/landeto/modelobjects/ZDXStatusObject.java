package com.landeto.modelobjects;

import serialization.JsonField;

/**
 * JSON-bound status record: the server address and start time are strings, and both state values
 * are int codes.
 */
public class ZDXStatusObject {

    @JsonField("tpgServerIp")
    public String tpgServerIp;
    @JsonField("upmAuthState")
    public int upmAuthState;
    @JsonField("upmServiceState")
    public int upmServiceState;
    @JsonField("zdxStartTime")
    public String zdxStartTime;

}
