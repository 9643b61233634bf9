/*
 * Ranks priorities by integer code, with URGENT at 1 and LOW at 4.
 */
package app.codes;

public enum Priority {
    URGENT(1),
    HIGH(2),
    NORMAL(3),
    LOW(4);

    private final int code;

    Priority(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
