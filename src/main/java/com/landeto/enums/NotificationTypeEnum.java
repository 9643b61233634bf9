/*
 * Two notification categories, ZAPP and POLICY, each with a fixed integer code returned by
 * getValue.
 */
package com.landeto.enums;

public enum NotificationTypeEnum {
    ZAPP(0),
    POLICY(1);

    private final int value;
    NotificationTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
