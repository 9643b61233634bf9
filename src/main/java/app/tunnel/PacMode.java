/*
 * Two PAC modes whose numeric codes, 0 and 1, equal their declaration order.
 */
package app.tunnel;

public enum PacMode {
    NO_PAC(0),
    PAC_URL(1);

    private final int code;

    PacMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
