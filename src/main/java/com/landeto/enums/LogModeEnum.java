/*
 * Log levels ERROR to DEBUG have stored values 0 to 3, and NONE is -1.
 */
package com.landeto.enums;

public enum LogModeEnum {
    NONE(-1),
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3);

    private final int value;

    LogModeEnum(int value) {
        this.value = value;
    }

    // Input is one-based: 1 maps to ERROR, 4 to DEBUG
    public static LogModeEnum fromInteger(int i) {
        // fromInteger(getValue()) does not round-trip: fromInteger(ERROR.getValue()) is
        // fromInteger(0), which returns NONE.
        switch(i) {
            case 1:
                return ERROR;
            case 2:
                return WARNING;
            case 3:
                return INFO;
            case 4:
                return DEBUG;
            default:
                return NONE;
        }
    }

    public int getValue() {
        return value;
    }

}
