/*
 * Pairs authentication providers with integer codes and converts codes back to providers.
 */
package app.codes;

public enum AuthProvider {
    UNKNOWN(0),
    ZIA_AUTH(1),
    ZPA_AUTH(2);
    private final int code;

    AuthProvider(int code) {
        this.code = code;
    }

    public static AuthProvider fromCode(int code) {
        switch (code) {
            case 0:
                return UNKNOWN;
            case 2:
                return ZPA_AUTH;
            // Codes other than 0 and 2, such as 1 or 7, give ZIA_AUTH.
            default:
                return ZIA_AUTH;
        }
    }
}
