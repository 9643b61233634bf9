/*
 * Menu list items numbered 0 to 6; fromInteger maps a code to its item, and getValue returns the
 * code.
 */
package com.landeto.enums;

public enum  ListItemEnum {
    NONE(0),
    NETWORK_ACTIVITY(1),
    NOTIFICATION(2),
    PREFERENCE(3),
    TROUBLESHOOT(4),
    HELP(5),
    ABOUT(6);

    private final int value;

    ListItemEnum(int value) {
        this.value = value;
    }

    public static ListItemEnum fromInteger(int i) {
        switch(i){
            case 1:
                return NETWORK_ACTIVITY;
            case 2:
                return NOTIFICATION;
            case 3:
                return PREFERENCE;
            case 4:
                return TROUBLESHOOT;
            case 5:
                return HELP;
            case 6:
                return ABOUT;
            // Both 0 and any code outside 1 to 6, such as 7 or -1, give NONE, so NONE round-trips
            // even though it has no case of its own.
            default:
                return NONE;
        }
    }

    public int getValue() {
        return value;
    }
}
