/*
 * Tracks update progress states by integer code, decoding by code lookup and encoding as a short.
 */
package app.codes;

public enum UpdateState {
    UNKNOWN(0),
    CHECKING_UPDATE(1),
    DOWNLOADING_UPDATE(2),
    INSTALLING_UPDATE(3),
    FAILED_UPDATE(4),
    UP_TO_DATE(5);

    private final int code;

    UpdateState(int code) {
        this.code = code;
    }


    public static UpdateState fromCode(int code) {
        // A linear scan over all constants; a code with no match, e.g. 9, returns UNKNOWN.
        for (UpdateState state : UpdateState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return UNKNOWN;
    }

    public short getCode() {
        return (short) code;
    }

}
