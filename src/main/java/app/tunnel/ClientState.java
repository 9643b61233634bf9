/*
 * Client connection states keyed by integer code, each mapped to UI title and description string
 * ids from StringIds. fromCode rebuilds a state from its code, so fromCode(s.getCode()) returns s
 * for every constant, and any code outside 0–9 yields UNKNOWN. The title and description switches
 * go by the stored code rather than by the constant. A new constant therefore needs a case in
 * fromCode and in both switches, or it falls to the generic or not-available text.
 */
package app.tunnel;

import app.resources.StringIds;

public enum ClientState {
    UNKNOWN(-1),
    OFF(0),
    ON(1),
    CONNECTING(2), // Connecting
    INSTALLING(3),
    INSTALLATION_ERROR(4),
    INTERNAL_ERROR(5),
    SERVER_ERROR(6),
    NETWORK_ERROR(7),
    DISCONNECTING(8),
    UNSUPPORTED_NW(9);

    private final int code;

    ClientState(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(7) returns NETWORK_ERROR, while fromCode(10) and fromCode(-1) both
     * return UNKNOWN.
     */
    public static ClientState fromCode(int code) {
        switch (code) {
            case 0:
                return OFF;
            case 1:
                return ON;
            case 2:
                return CONNECTING;
            case 3:
                return INSTALLING;
            case 4:
                return INSTALLATION_ERROR;
            case 5:
                return INTERNAL_ERROR;
            case 6:
                return SERVER_ERROR;
            case 7:
                return NETWORK_ERROR;
            case 8:
                return DISCONNECTING;
            case 9:
                return UNSUPPORTED_NW;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Groups the error states (codes 3–7 and 9) under one error title, and CONNECTING and
     * DISCONNECTING share the generic title.
     */
    public int getTitleResId() {
        switch (code) {
            case 1:
                return StringIds.titleOn;
            case 2:
                return StringIds.titleGeneric;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                return StringIds.titleError;
            case 0:
                return StringIds.titleOff;
            case 8:
                return StringIds.titleGeneric;
        }
        // Only UNKNOWN (code -1) reaches this line, because it matches no case.
        return StringIds.titleGeneric;
    }

    /**
     * INSTALLING (3) has no case here, so like UNKNOWN it gets notAvailable, even though its title
     * is the error title.
     */
    public int getDescriptionResId() {
        switch (code) {
            case 0:
                return StringIds.descriptionOff;
            case 1:
                return StringIds.descriptionOn;
            case 2:
                return StringIds.connecting;
            case 4:
                return StringIds.descriptionInstallationError;
            case 5:
                return StringIds.descriptionServiceDown;
            case 6:
                return StringIds.descriptionServerError;
            case 7:
                return StringIds.descriptionNetworkDown;
            case 8:
                return StringIds.disconnecting;
            case 9:
                return StringIds.descriptionUnsupportedNetwork;
            default:
                return StringIds.notAvailable;
        }
    }

    /**
     * Codes run from -1 to 9, so narrowing to short keeps every value unchanged.
     */
    public short getCode() {
        return (short) code;
    }
}
