package com.landeto.common.modelobjects;

import java.util.List;

import json.JsonName;

/**
 * These are public fields with defaults. uid and category start at -1; id, action and priority
 * start at 0. A fresh object is therefore already complete enough to serialize.
 */
public class NotificationFieldsObject {
    @JsonName("id")
    public int id = 0;

    @JsonName("componentCategory")
    public int componentCategory;

    @JsonName("message")
    public String message;

    @JsonName("popupMessage")
    public String popupMessage;

    @JsonName("uid")
    public int uid = -1;

    @JsonName("action")
    public int action = 0;

    @JsonName("priority")
    public int priority = 0;

    @JsonName("category")
    public int category = -1;

    /**
     * Any sender that doesn't overwrite source sends this fixed label.
     */
    @JsonName("source")
    public String source = "Example Access Agent";

    @JsonName("isInteractive")
    public boolean isInteractive = false;

    @JsonName("suppressPopup")
    public boolean suppressPopup = false;

    @JsonName("skipHistoryIfSuppressed")
    public boolean skipHistoryIfSuppressed = false;

    @JsonName("persistentPopup")
    public boolean persistentPopup = false;

    @JsonName("aggregateToExistingPopup")
    public boolean aggregateToExistingPopup = false;

    @JsonName("timestamp")
    public long timestamp;

    @JsonName("stepUpAuthLevelID")
    public String stepUpAuthLevelID;

    @JsonName("extraDetails")
    public List<String> extraDetails;

    @JsonName("popupTimeout")
    public int popupTimeout;
}
