/*
 * Mutable set of notification fields, each mapped by Gson to a JSON key of the same name.
 */
package com.landeto.common.modelobjects;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NotificationFieldsObject {
    @SerializedName("id")
    public int id = 0;

    @SerializedName("componentCategory")
    public int componentCategory;

    @SerializedName("message")
    public String message;

    @SerializedName("popupMessage")
    public String popupMessage;

    /**
     * uid and category start at -1, while the other int fields start at 0 or have no initializer;
     * a key missing from the JSON keeps these defaults when Gson builds the object through the
     * class's no-arg constructor.
     */
    @SerializedName("uid")
    public int uid = -1;

    @SerializedName("action")
    public int action = 0;

    @SerializedName("priority")
    public int priority = 0;

    @SerializedName("category")
    public int category = -1;

    /**
     * source has a fixed default text and is replaced only when the JSON supplies a source value.
     */
    @SerializedName("source")
    public String source = "Example Access Agent";

    @SerializedName("isInteractive")
    public boolean isInteractive = false;

    @SerializedName("suppressPopup")
    public boolean suppressPopup = false;

    @SerializedName("skipHistoryIfSuppressed")
    public boolean skipHistoryIfSuppressed = false;

    @SerializedName("persistentPopup")
    public boolean persistentPopup = false;

    @SerializedName("aggregateToExistingPopup")
    public boolean aggregateToExistingPopup = false;

    /**
     * timestamp, popupTimeout and componentCategory have no initializer, so they default to 0, and
     * stepUpAuthLevelID and extraDetails default to null.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("stepUpAuthLevelID")
    public String stepUpAuthLevelID;

    @SerializedName("extraDetails")
    public List<String> extraDetails;

    @SerializedName("popupTimeout")
    public int popupTimeout;
}
