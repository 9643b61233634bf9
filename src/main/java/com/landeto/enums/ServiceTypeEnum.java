/*
 * Maps service-type codes 0 to 3 to UNKNOWN, PROXY, ZPA and ALL. getValue returns the code and
 * fromInteger reverses it, turning 0 or any unmatched number, for example 7, into UNKNOWN.
 */
package com.landeto.enums;

public enum  ServiceTypeEnum {
    UNKNOWN(0),
    PROXY(1),
    ZPA(2),
    ALL(3);

    public  int getValue()
    {
        return value;
    }

    private final int value;

    ServiceTypeEnum(int value) {
        this.value = value;
    }

    public static ServiceTypeEnum fromInteger(int value)
    {
        switch (value)
        {

            case 1:
                return PROXY;
            case 2:
                return ZPA;
            case 3:
                return ALL;
            case 0:
            default:
                return UNKNOWN;
        }
    }
}
