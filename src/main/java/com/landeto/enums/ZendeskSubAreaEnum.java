/*
 * Numbers five issue sub-areas from 1 to 5 in declaration order. getValue returns the number, and
 * there is no reverse lookup.
 */
package com.landeto.enums;

public enum ZendeskSubAreaEnum {
    AUTHENTICATION(1),
    USER_INTERFACE(2),
    NETWORK_CONNECTIVITY(3),
    LANDETO_CONNECT_AVAILABILITY(4),
    OTHER(5);

    private final int value;
    ZendeskSubAreaEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
