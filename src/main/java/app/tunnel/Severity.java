package app.tunnel;

/**
 * Codes rise with severity, from LOW at 0 to CRITICAL at 3.
 */
public enum Severity {
    LOW(0), MED(1), HIGH(2), CRITICAL(3);

    private final int code;

    Severity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
