package com.landeto.common.modelobjects;

import serialization.JsonField;

/**
 * Pairs an int action code with message text, each bound by its JSON key.
 */
public class ZDXMessageObject {
    @JsonField("action")
    public int action;
    @JsonField("message")
    public String message;
}
