/*
 * Default authentication kinds with codes 0 to 2, converted both ways by fromInteger and getValue.
 */
package com.landeto.enums;

public enum DefaultAuthenticationTypeEnum {
    UNKNOWN(0),
    ZIA_AUTH(1),
    ZPA_AUTH(2);

    private final int value;

    DefaultAuthenticationTypeEnum(int value) {
        this.value = value;
    }

    public static DefaultAuthenticationTypeEnum fromInteger(int i) {
        switch(i){
            case 0:
                return UNKNOWN;
            case 1:
                return ZIA_AUTH;
            case 2:
                return ZPA_AUTH;
            // Unlike the other lookups here, an unlisted code such as 7 falls back to ZIA_AUTH
            // rather than UNKNOWN; only 0 gives UNKNOWN.
            default:
                return ZIA_AUTH;
        }
    }

    public short getValue() {
        return (short) value;
    }
}
