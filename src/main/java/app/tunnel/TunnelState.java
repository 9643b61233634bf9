/*
 * Tunnel states keyed by integer code, each mapped to UI title and description string ids. Codes
 * 0–8 cover running and forwarding states, and 50–65 cover error and fail-open conditions.
 * fromCode maps each code back to its constant, so fromCode(s.getCode()) returns s for every
 * constant, and unassigned numbers such as 9–49 or 66 give UNKNOWN. The title and description
 * lookups switch on the stored code independently. Adding a state therefore takes a case in
 * fromCode and in each lookup, or it falls to the generic title and the not-available description.
 */
package app.tunnel;

import app.resources.StringIds;

public enum TunnelState {
    UNKNOWN(-1),
    OFF(0), // Tunnel is off
    ON(1), // Tunnel is on
    CONNECTING(2), // Tunnel is connecting
    NONE_FORWARDING(3), // No traffic forwarding
    TUNNEL_FORWARDING(4), // Forward traffic through Tunnel
    LOCAL_PROXY_FORWARDING(5), // Forward traffic through Local Proxy
    ENFORCE_PAC_FORWARDING(6), // Forward traffic according to PAC script
    DR_ON(7),
    DISCONNECTING(8),
    /**
     * Error and portal codes start at 50, which leaves 9 to 49 unassigned.
     */
    ADAPTER_DOWN_ERROR(50),
    SERVICE_DOWN_ERROR(51),
    CAPTIVE_PORTAL_ERROR(52),
    SERVER_DOWN_ERROR(53),
    INTERNET_UNREACHABLE_ERROR(54),
    FIREWALL_BLOCK_ERROR(55),
    SYSTEM_SOCKETS_EXHAUSTED_ERROR(56),
    DRIVER_ERROR(57),
    CAPTIVE_PORTAL_DETECTED(58),
    CAPTIVE_PORTAL_FAILOPEN(59),
    PRE_ENROLMENT_PROXY_ENFORCEMENT(60),
    SERVER_AUTH_ERROR(61),
    SERVER_AUTH_TERMINATED_AT_UNKNOWN(62),
    ZPA_UNTRUSTED_SERVER_CERT_ERROR(63),
    SAFEMODE_FAILOPEN(64),
    ZIA_REGISTRATION_REQUIRED(65);

    /**
     * The stored code drives every lookup, so each method's result for a constant follows from
     * this number, not from the constant's name.
     */
    private final int code;

    TunnelState(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(52) returns CAPTIVE_PORTAL_ERROR, and fromCode(20) returns UNKNOWN.
     */
    public static TunnelState fromCode(int code) {
        switch (code) {
            case 0:
                return OFF;
            case 1:
                return ON;
            case 2:
                return CONNECTING;
            case 3:
                return NONE_FORWARDING;
            case 4:
                return TUNNEL_FORWARDING;
            case 5:
                return LOCAL_PROXY_FORWARDING;
            case 6:
                return ENFORCE_PAC_FORWARDING;
            case 7:
                return DR_ON;
            case 8:
                return DISCONNECTING;
            case 50:
                return ADAPTER_DOWN_ERROR;
            case 51:
                return SERVICE_DOWN_ERROR;
            case 52:
                return CAPTIVE_PORTAL_ERROR;
            case 53:
                return SERVER_DOWN_ERROR;
            case 54:
                return INTERNET_UNREACHABLE_ERROR;
            case 55:
                return FIREWALL_BLOCK_ERROR;
            case 56:
                return SYSTEM_SOCKETS_EXHAUSTED_ERROR;
            case 57:
                return DRIVER_ERROR;
            case 58:
                return CAPTIVE_PORTAL_DETECTED;
            case 59:
                return CAPTIVE_PORTAL_FAILOPEN;
            case 60:
                return PRE_ENROLMENT_PROXY_ENFORCEMENT;
            case 61:
                return SERVER_AUTH_ERROR;
            case 62:
                return SERVER_AUTH_TERMINATED_AT_UNKNOWN;
            case 63:
                return ZPA_UNTRUSTED_SERVER_CERT_ERROR;
            case 64:
                return SAFEMODE_FAILOPEN;
            case 65:
                return ZIA_REGISTRATION_REQUIRED;
            default:
                return UNKNOWN;
        }
    }

    /**
     * The running and forwarding states 1 and 3–7 share the on title. CONNECTING and DISCONNECTING
     * reuse their description strings as the title.
     */
    public int getTitleResId() {
        switch (code) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return StringIds.titleOn;
            case 2:
                return StringIds.connecting;
            case 0:
                return StringIds.titleOff;
            case 8:
                return StringIds.disconnecting;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                return StringIds.titleError;
            // A second error group. FIREWALL_BLOCK_ERROR (55), SYSTEM_SOCKETS_EXHAUSTED_ERROR
            // (56), ZPA_UNTRUSTED_SERVER_CERT_ERROR (63), SAFEMODE_FAILOPEN (64) and
            // ZIA_REGISTRATION_REQUIRED (65) have no case, so they take the generic title at the
            // default, as UNKNOWN does.
            case 57:
            case 61:
            case 62:
                return StringIds.titleError;
            case 58:
            case 59:
                return StringIds.titleCaptivePortal;
            // PRE_ENROLMENT_PROXY_ENFORCEMENT (60) shows the on title rather than an error title.
            case 60:
                return StringIds.titleOn;
            default:
                return StringIds.titleGeneric;
        }
    }

    /**
     * Every constant except UNKNOWN has its own case, so only UNKNOWN reaches notAvailable.
     * ADAPTER_DOWN_ERROR (50) reuses the network-down text.
     */
    public int getDescriptionResId() {
        switch (code) {
            case 0:
                return StringIds.descriptionOff;
            case 1:
                return StringIds.descriptionOn;
            case 2:
                return StringIds.connecting;
            case 3:
                return StringIds.descriptionNoneForwarding;
            case 4:
                return StringIds.descriptionTunnelForwarding;
            case 5:
                return StringIds.descriptionLocalProxyForwarding;
            case 6:
                return StringIds.descriptionEnforcePacForwarding;
            case 7:
                return StringIds.descriptionDrOn;
            case 8:
                return StringIds.disconnecting;
            case 50:
                return StringIds.descriptionNetworkDown;
            case 51:
                return StringIds.descriptionServiceDown;
            case 52:
                return StringIds.descriptionCaptivePortalError;
            case 53:
                return StringIds.descriptionServerDown;
            case 54:
                return StringIds.descriptionInternetUnreachable;
            case 55:
                return StringIds.descriptionFirewallBlock;
            case 56:
                return StringIds.descriptionSocketsExhausted;
            case 57:
                return StringIds.descriptionDriverError;
            case 58:
                return StringIds.descriptionCaptivePortalDetected;
            case 59:
                return StringIds.descriptionCaptivePortalFailOpen;
            case 60:
                return StringIds.descriptionPreEnrolmentProxy;
            case 61:
                return StringIds.descriptionServerAuthError;
            case 62:
                return StringIds.descriptionServerAuthTerminated;
            case 63:
                return StringIds.descriptionUntrustedServerCert;
            case 64:
                return StringIds.descriptionSafeModeFailOpen;
            case 65:
                return StringIds.descriptionRegistrationRequired;
            default:
                return StringIds.notAvailable;
        }
    }

    /**
     * All codes lie between -1 and 65, so the cast to short keeps each value.
     */
    public short getCode() {
        return (short) code;
    }

    /**
     * An alias of fromCode that returns identical results.
     */
    public static TunnelState fromValue(int code) {
        return fromCode(code);
    }
}
