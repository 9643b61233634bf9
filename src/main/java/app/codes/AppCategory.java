/*
 * Maps app categories to fixed integer codes, read back through getCode.
 */
package app.codes;

public enum AppCategory {

    OTHER(0),
    LANDETO_APP(2);
    private final int code;

    AppCategory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }


}
