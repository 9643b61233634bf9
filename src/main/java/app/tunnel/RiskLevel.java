/*
 * Risk levels with codes 0 to 4, from NONE up to HIGH, which equal their declaration order.
 */
package app.tunnel;

public enum RiskLevel {
    NONE(0),
    UNKNOWN(1),
    LOW(2),
    MEDIUM(3),
    HIGH(4);

    private final int code;

    RiskLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
