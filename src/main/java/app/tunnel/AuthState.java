/*
 * Maps integer authentication codes to states and back. fromCode turns 0 and 1 into their states
 * and any other value, such as -1 or 2, into UNKNOWN.
 */
package app.tunnel;

public enum AuthState {
    UNKNOWN(-1),
    AUTHENTICATED(0),
    AUTHENTICATION_REQUIRED(1);

    private final int code;

    AuthState(int code) {
        this.code = code;
    }

    public static AuthState fromCode(int code) {
        switch (code) {
            case 0:
                return AUTHENTICATED;
            case 1:
                return AUTHENTICATION_REQUIRED;
            default:
                return UNKNOWN;
        }
    }

    public short getCode() {
        return (short) code;
    }
}
