/*
 * Tags each configuration source with an integer code exposed by getCode.
 */
package app.codes;

public enum ConfigSource {
    ZAPP(0),
    POLICY(1);

    private final int code;

    ConfigSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
