/*
 * Carries one posture check's type, id, result code, name and device udid; Gson writes postureId
 * under the JSON key id.
 */
package com.landeto.common.modelobjects;

import com.google.gson.annotations.SerializedName;

public class DevicePostureObject {
    private final int type;

    @SerializedName("id")
    private final long postureId;

    private final int result;
    private String name;
    private String udid;

    public DevicePostureObject(int type, long postureId, int result, String name, String udid) {
        this.type = type;
        this.postureId = postureId;
        this.result = result;
        this.name = name;
        this.udid = udid;
    }
}
