/*
 * Forwarding profile actions with codes -1 to 3; fromInteger converts a stored int to an action,
 * and getValue converts it back.
 */
package com.landeto.enums;

public enum ForwardingProfileActionTypeEnum {
    OTHER(-1),
    NONE(0),
    TUNNEL(1),
    TUNNEL_LOCAL_PROXY(2),
    ENFORCE_PAC(3);


    private final int value;

    ForwardingProfileActionTypeEnum(int value) {
        this.value = value;
    }

    public static ForwardingProfileActionTypeEnum fromInteger(int i) {
        switch(i){
            case 0:
                return NONE;
            case 1:
                return TUNNEL;
            case 2:
                return TUNNEL_LOCAL_PROXY;
            case 3:
                return ENFORCE_PAC;
            default:
                // Any code outside 0 to 3 becomes OTHER, whose own value is -1.
                return OTHER;
        }
    }

    public int getValue() {
        return value;
    }

}
