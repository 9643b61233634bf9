/*
 * Names service lifecycle states, each stored with an integer code 1 to 4.
 */
package app.codes;

public enum ServiceState {
    STOPPED(1), STARTING(2), RUNNING(3), STOPPING(4);
    private final int code;

    ServiceState(int code) {
        this.code = code;
    }
}
