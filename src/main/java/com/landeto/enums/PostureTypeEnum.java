/*
 * Names kinds of posture check by integer code. getValue returns the code and fromInteger maps a
 * code back to its constant. The codes have a gap: 9 to 12 are unused and OWNERSHIP is 13.
 */
package com.landeto.enums;

public enum PostureTypeEnum {
    NONE(0),
    CERTIFICATE(1),
    FILE_PATH(2),
    REGISTRY_KEY(3),
    CLIENT_CERTIFICATE(4),
    FIREWALL(5),
    DISK_ENCRYPTION(6),
    JOINED_DOMAIN(7),
    UNAUTHORIZED_MODIFICATION(8),
    /**
     * Because of the gap after 8, OWNERSHIP's ordinal() is 9 while its code is 13.
     */
    OWNERSHIP (13);



    private final int value;
    PostureTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Anything unmatched returns NONE, including 0, 9 and negative numbers.
     */
    public static PostureTypeEnum fromInteger(int type) {
        switch (type) {
            case 1:
                return CERTIFICATE;
            case 2:
                return FILE_PATH;
            case 3:
                return REGISTRY_KEY;
            case 4:
                return CLIENT_CERTIFICATE;
            case 5:
                return FIREWALL;
            case 6:
                return DISK_ENCRYPTION;
            case 7:
                return JOINED_DOMAIN;
            case 8:
                return UNAUTHORIZED_MODIFICATION;
            case 13:
                return OWNERSHIP;
            default:
                return NONE;
        }
    }
}
