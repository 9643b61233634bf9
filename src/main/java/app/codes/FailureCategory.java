/*
 * Classifies failures into categories, each carrying an integer code from 1 to 5 read through
 * getCode.
 */
package app.codes;

public enum FailureCategory {
    AUTHENTICATION(1),
    USER_INTERFACE(2),
    NETWORK_CONNECTIVITY(3),
    LANDETO_CONNECT_AVAILABILITY(4),
    OTHER(5);

    private final int code;
    FailureCategory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
