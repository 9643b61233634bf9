package app.codes;

/**
 * Which parts of the policy a download fetches, as bits: POLICY, COMPANY and POSTURE each name one
 * part and _ALL is all three. NONE means no download is needed.
 */
public enum PolicyDownloadType {
    NONE(0), POLICY(1), COMPANY(2), POSTURE(4), _ALL(7);

    private final int value;

    PolicyDownloadType(int value) {
        this.value = value;
    }

    /**
     * Any value without a constant gives NONE.
     */
    public static PolicyDownloadType fromValue(int value) {
        for (PolicyDownloadType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    public int getType() {
        return value;
    }
}
