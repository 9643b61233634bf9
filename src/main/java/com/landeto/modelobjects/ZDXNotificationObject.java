package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson record in which the JSON key "message" fills the field messageObject.
 */
public class ZDXNotificationObject {
    @SerializedName("event")
    public int event;

    @SerializedName("message")
    public String messageObject;
}
