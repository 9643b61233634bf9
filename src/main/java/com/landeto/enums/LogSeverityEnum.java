/*
 * Three severity levels with codes 0 to 2 and no reverse lookup.
 */
package com.landeto.enums;

public enum LogSeverityEnum {
    LOW(0),
    NORMAL(1),
    HIGH(2);

    private final int value;

    LogSeverityEnum(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

}
