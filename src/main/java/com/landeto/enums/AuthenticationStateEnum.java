/*
 * Authentication states with codes -1 to 1; fromInteger turns a stored code back into a state, and
 * getValue returns it as a short.
 */
package com.landeto.enums;

public enum AuthenticationStateEnum {
    UNKNOWN(-1),
    AUTHENTICATED(0),
    AUTHENTICATION_REQUIRED(1);

    private final int value;

    AuthenticationStateEnum(int value) {
        this.value = value;
    }

    public static AuthenticationStateEnum fromInteger(int i) {
        switch(i){
            case 0:
                return AUTHENTICATED;
            case 1:
                return AUTHENTICATION_REQUIRED;
            default:
                // Any other code, such as 5 or -1, becomes UNKNOWN.
                return UNKNOWN;
        }
    }

    public short getValue() {
        return (short) value;
    }

}
