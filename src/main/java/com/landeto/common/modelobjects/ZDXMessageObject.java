/*
 * Pairs an int action code with a message text for Gson JSON mapping.
 */
package com.landeto.common.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXMessageObject {
    @SerializedName("action")
    public int action;
    @SerializedName("message")
    public String message;
}
