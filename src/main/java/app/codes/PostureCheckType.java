/*
 * Lists posture check types with their integer codes and decodes a received code through fromCode.
 * The codes are sparse, running 1 to 8 plus 13 and 17, so the switch names each one explicitly.
 */
package app.codes;

public enum PostureCheckType {
    NONE(0),
    CERTIFICATE(1),
    FILE_PATH(2),
    REGISTRY_KEY(3),
    CLIENT_CERTIFICATE(4),
    FIREWALL(5),
    DISK_ENCRYPTION(6),
    JOINED_DOMAIN(7),
    UNAUTHORIZED_MODIFICATION(8),
    OWNERSHIP(13),
    OS(17);

    private final int code;

    PostureCheckType(int code) {
        this.code = code;
    }

    /**
     * Code 0 has no case of its own; it and any unlisted value, such as 9 or 14, fall to the
     * default and return NONE.
     */
    public static PostureCheckType fromCode(int value) {
        switch (value) {
            case 1 -> {
                return CERTIFICATE;
            }
            case 2 -> {
                return FILE_PATH;
            }
            case 3 -> {
                return REGISTRY_KEY;
            }
            case 4 -> {
                return CLIENT_CERTIFICATE;
            }
            case 5 -> {
                return FIREWALL;
            }
            case 6 -> {
                return DISK_ENCRYPTION;
            }
            case 7 -> {
                return JOINED_DOMAIN;
            }
            case 8 -> {
                return UNAUTHORIZED_MODIFICATION;
            }
            case 13 -> {
                return OWNERSHIP;
            }
            case 17 -> {
                return OS;
            }
            default -> {
                return NONE;
            }
        }
    }

}
