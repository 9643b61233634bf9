package com.landeto.modelobjects;

import serialization.JsonField;

/**
 * JSON-bound record holding an int action code plus name and message strings.
 */
public class ZDXMessageObject {
    @JsonField("action")
    public int action;

    @JsonField("name")
    public String name;

    @JsonField("message")
    public String message;
}
