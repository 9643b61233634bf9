/*
 * Network trust classes keyed by integer code, each with a string id for its label.
 */
package app.tunnel;

import app.resources.StringIds;

public enum NetworkTrust {
    NONE(-1),
    TRUSTED(0),
    VPN(1),
    NON_TRUSTED(2);

    private final int code;

    NetworkTrust(int code) {
        this.code = code;
    }

    /**
     * Codes other than 0, 1 and 2, including NONE's own -1, return NONE, so the mapping
     * round-trips for every constant.
     */
    public static NetworkTrust fromCode(int code) {
        switch (code) {
            case 0:
                return TRUSTED;
            case 1:
                return VPN;
            case 2:
                return NON_TRUSTED;
            default:
                return NONE;
        }
    }

    /**
     * NONE is the only constant without a case, so it is labelled notAvailable.
     */
    public int getLabelResId() {
        switch (code) {
            case 0:
                return StringIds.trustedNetwork;
            case 1:
                return StringIds.vpnNetwork;
            case 2:
                return StringIds.untrustedNetwork;
            default:
                return StringIds.notAvailable;
        }
    }
}
