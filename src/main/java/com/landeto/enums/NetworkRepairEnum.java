/*
 * Network repair states with codes 1 to 4; fromInteger reads a code back, and getValue returns it
 * as a short.
 */
package com.landeto.enums;

public enum NetworkRepairEnum {
    STABLE(1),
    REPAIR(2),
    UNKNOWN(3),
    REPAIR_RESTART(4);

    private final int value;

    NetworkRepairEnum(int value) {
        this.value = value;
    }

    public static NetworkRepairEnum fromInteger(int i) {
        switch(i){
            case 1:
                return STABLE;
            case 2:
                return REPAIR;
            case 4:
                return REPAIR_RESTART;
            // Code 3 has no case but still returns UNKNOWN through the default, as does any other
            // unlisted code.
            default:
                return UNKNOWN;
        }
    }

    public short getValue() {
        return (short) value;
    }

}
