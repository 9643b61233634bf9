/*
 * Network trust kinds with codes -1 to 2. fromInteger maps a stored code to a kind. getResValue
 * picks the Android string resource used to display it.
 */
package com.landeto.enums;

import landeto.com.landeto.R;

public enum NetworkTypeEnum {
    NONE(-1),
    TRUSTED(0),
    VPN(1),
    NON_TRUSTED(2);

    private final int value;

    NetworkTypeEnum(int value) {
        this.value = value;
    }

    public static NetworkTypeEnum fromInteger(int i) {
        switch(i){
            case 0:
                return TRUSTED;
            case 1:
                return VPN;
            case 2:
                return NON_TRUSTED;
            default:
                return NONE;
        }
    }

    public int getValue() { return value; }

    public int getResValue() {
        // Switches on the numeric value, so NONE (-1) falls to the default and shows
        // R.string.unknown; a new constant needs its own case here to get its own label.
        switch (value) {
            case 0:
                return R.string.trusted;
            case 1:
                return R.string.vpn_trusted;
            case 2:
                return R.string.off_trusted;
            default:
                return R.string.unknown;
        }

    }
}
