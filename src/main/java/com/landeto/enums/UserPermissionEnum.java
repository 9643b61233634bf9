/*
 * A two-state permission code. fromInteger returns PERMISSION_GRANTED_CODE only for 1, and NONE
 * for every other integer, including 0 and negatives. getValue gives the code back.
 */
package com.landeto.enums;

public enum UserPermissionEnum {
    NONE(0),
    PERMISSION_GRANTED_CODE(1);

    private final int value;
    UserPermissionEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static UserPermissionEnum fromInteger(int value) {
        switch (value) {
            case 1: return PERMISSION_GRANTED_CODE;
            default:
                return NONE;
        }
    }
}
