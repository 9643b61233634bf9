/*
 * Service kinds keyed by the decimal digit strings "0" to "6", with value-named aliases for the
 * two code accessors.
 */
package app.tunnel;

public enum ServiceType {
    UNKNOWN("0"),
    ZIA("1"),
    ZPA("2"),
    ZDX("3"),
    ZAD("4"),
    ZDP("5"),
    LOGOUT("6");

    private final String code;

    ServiceType(String code) {
        this.code = code;
    }

    /**
     * Matches the exact string: "3" gives ZDX, while "0", " 3" or "03" give UNKNOWN. A null code
     * throws NullPointerException from the string switch.
     */
    public static ServiceType fromCode(String code) {
        switch (code) {
            case "1":
                return ZIA;
            case "2":
                return ZPA;
            case "3":
                return ZDX;
            case "4":
                return ZAD;
            case "5":
                return ZDP;
            case "6":
                return LOGOUT;
            default:
                return UNKNOWN;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Gives the same result as fromCode, including the NullPointerException on null.
     */
    public static ServiceType fromValue(String code) {
        return fromCode(code);
    }

    public String getValue() {
        return getCode();
    }
}
