/*
 * Encodes tunnel modes as integers, with getCode and fromCode converting between the two.
 */
package app.codes;

public enum TunnelMode {
    OTHER(-1), NONE(0), TUNNEL(1), TUNNEL_LOCAL_PROXY(2), ENFORCE_PAC(3);

    private final int code;

    TunnelMode(int code) {
        this.code = code;
    }

    public static TunnelMode fromCode(int code) {
        switch (code) {
            case 0:
                return NONE;
            case 1:
                return TUNNEL;
            case 2:
                return TUNNEL_LOCAL_PROXY;
            case 3:
                return ENFORCE_PAC;
            // OTHER's own code -1 has no case but still decodes to OTHER here, as does any value
            // above 3.
            default:
                return OTHER;
        }
    }

    public int getCode() {
        return code;
    }

}
