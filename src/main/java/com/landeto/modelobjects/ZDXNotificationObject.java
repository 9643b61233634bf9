package com.landeto.modelobjects;

import serialization.JsonField;

public class ZDXNotificationObject {
    @JsonField("event")
    public int event;

    /**
     * The JSON key is "message" while the field is messageObject. Keep the key when renaming the
     * field.
     */
    @JsonField("message")
    public String messageObject;
}
