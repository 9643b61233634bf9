/*
 * Encodes permission outcomes as integers: 0 for none, 1 for granted.
 */
package app.codes;

public enum PermissionResult {
    NONE(0),
    PERMISSION_GRANTED_CODE(1);

    private final int code;

    PermissionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
