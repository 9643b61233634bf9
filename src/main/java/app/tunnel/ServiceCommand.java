/*
 * Commands exchanged with the tunnel service, each identified by an integer code from 0 to 38 that
 * matches its declaration order. fromCode turns a received code back into a command, and toString
 * gives a fixed text name; both work through hand-written switches on the code. As a result,
 * fromCode(c.getCode()) returns c for every constant. Any code without a case maps to NONE and
 * prints as "NONE", whether it is negative, above 38, or belongs to a newly added constant not yet
 * listed.
 */
package app.tunnel;

public enum ServiceCommand {
    NONE(0), // No command
    START_VPN_SERVICE(1), // Start VPN Service
    STOP_VPN_SERVICE(2), // Stop VPN Service
    CLIENT_REGISTERED(3),
    CONFIGURE_ROUTES(4),
    CONFIGURE_ROUTE_FD_RESPONSE(5),
    RESTART_SERVICE(6),
    START_LANDETO_SERVICE(7),
    START_ZPN(8),
    STOP_ZPN(9),
    START_PROXY(10),
    STOP_PROXY(11),
    UPDATE_TUNNEL_CONFIG(12),
    INIT_VPN(13),
    REMOVE_CLIENT(14),
    UPDATE_VPN_CONFIG(15),
    STOP_COMPLETE(16),
    VPN_START_COMPLETE(17),
    CLIENT_UNREGISTERED(18),
    UPDATE_NAT_ROUTES(19),
    UPDATE_ZPA_SAML(20),
    START_ZDX(21),
    STOP_ZDX(22),
    UPDATE_ZDX_CONFIG(23),
    RESTART_ZDX(24),
    SESSION_UUID(25),
    FORCE_RESTART(26),
    LOG_MODE(27),
    PACKET_CAPTURE(28),
    LOG_OUT(29),
    LOG_SIZE(30),
    CLEAR_ZDX_DATA(31),
    UPDATE_ACTIVE_NETWORK(32),
    TRIGGER_POSTURE_CHECK(33),
    CLEAR_LOGS(34),
    REACTIVATE_WEB_SECURITY(35),
    CLEAR_ZDX_DATA_FAILED(36),
    SCHEDULE_WEB_SECURITY_REACTIVATION(37),
    CANCEL_WEB_SECURITY_REACTIVATION(38);

    /**
     * This is the wire value for the command. Codes are unique and contiguous, and both switches
     * below depend on this exact numbering, so changing one constant's number changes which
     * constant fromCode returns for that code.
     */
    private final int code;

    ServiceCommand(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(25) returns SESSION_UUID and fromCode(38) returns
     * CANCEL_WEB_SECURITY_REACTIVATION. fromCode(0), fromCode(39) and fromCode(-1) all return NONE
     * through the default.
     */
    public static ServiceCommand fromCode(int code) {
        switch (code) {
            case 1:
                return START_VPN_SERVICE;
            case 2:
                return STOP_VPN_SERVICE;
            case 3:
                return CLIENT_REGISTERED;
            case 4:
                return CONFIGURE_ROUTES;
            case 5:
                return CONFIGURE_ROUTE_FD_RESPONSE;
            case 6:
                return RESTART_SERVICE;
            case 7:
                return START_LANDETO_SERVICE;
            case 8:
                return START_ZPN;
            case 9:
                return STOP_ZPN;
            case 10:
                return START_PROXY;
            case 11:
                return STOP_PROXY;
            case 12:
                return UPDATE_TUNNEL_CONFIG;
            case 13:
                return INIT_VPN;
            case 14:
                return REMOVE_CLIENT;
            case 15:
                return UPDATE_VPN_CONFIG;
            case 16:
                return STOP_COMPLETE;
            case 17:
                return VPN_START_COMPLETE;
            case 18:
                return CLIENT_UNREGISTERED;
            case 19:
                return UPDATE_NAT_ROUTES;
            case 20:
                return UPDATE_ZPA_SAML;
            case 21:
                return START_ZDX;
            case 22:
                return STOP_ZDX;
            case 23:
                return UPDATE_ZDX_CONFIG;
            case 24:
                return RESTART_ZDX;
            case 25:
                return SESSION_UUID;
            case 26:
                return FORCE_RESTART;
            case 27:
                return LOG_MODE;
            case 28:
                return PACKET_CAPTURE;
            case 29:
                return LOG_OUT;
            case 30:
                return LOG_SIZE;
            case 31:
                return CLEAR_ZDX_DATA;
            case 32:
                return UPDATE_ACTIVE_NETWORK;
            case 33:
                return TRIGGER_POSTURE_CHECK;
            case 34:
                return CLEAR_LOGS;
            case 35:
                return REACTIVATE_WEB_SECURITY;
            case 36:
                return CLEAR_ZDX_DATA_FAILED;
            case 37:
                return SCHEDULE_WEB_SECURITY_REACTIVATION;
            case 38:
                return CANCEL_WEB_SECURITY_REACTIVATION;
            // Code 0 has no case of its own, so it reaches NONE here along with every unlisted
            // code.
            default:
                return NONE;
        }
    }

    /**
     * Returns the int unchanged, with no narrowing, unlike the short-returning getCode of
     * AuthState, ClientState and TunnelState.
     */
    public int getCode() {
        return code;
    }

    /**
     * Each returned string equals the constant's own name, so for every current constant this
     * matches name(). A constant added without a case here would print as "NONE".
     */
    @Override
    public String toString() {
        switch (code) {
            case 1:
                return "START_VPN_SERVICE";
            case 2:
                return "STOP_VPN_SERVICE";
            case 3:
                return "CLIENT_REGISTERED";
            case 4:
                return "CONFIGURE_ROUTES";
            case 5:
                return "CONFIGURE_ROUTE_FD_RESPONSE";
            case 6:
                return "RESTART_SERVICE";
            case 7:
                return "START_LANDETO_SERVICE";
            case 8:
                return "START_ZPN";
            case 9:
                return "STOP_ZPN";
            case 10:
                return "START_PROXY";
            case 11:
                return "STOP_PROXY";
            case 12:
                return "UPDATE_TUNNEL_CONFIG";
            case 13:
                return "INIT_VPN";
            case 14:
                return "REMOVE_CLIENT";
            case 15:
                return "UPDATE_VPN_CONFIG";
            case 16:
                return "STOP_COMPLETE";
            case 17:
                return "VPN_START_COMPLETE";
            case 18:
                return "CLIENT_UNREGISTERED";
            case 19:
                return "UPDATE_NAT_ROUTES";
            case 20:
                return "UPDATE_ZPA_SAML";
            case 21:
                return "START_ZDX";
            case 22:
                return "STOP_ZDX";
            case 23:
                return "UPDATE_ZDX_CONFIG";
            case 24:
                return "RESTART_ZDX";
            case 25:
                return "SESSION_UUID";
            case 26:
                return "FORCE_RESTART";
            case 27:
                return "LOG_MODE";
            case 28:
                return "PACKET_CAPTURE";
            case 29:
                return "LOG_OUT";
            case 30:
                return "LOG_SIZE";
            case 31:
                return "CLEAR_ZDX_DATA";
            case 32:
                return "UPDATE_ACTIVE_NETWORK";
            case 33:
                return "TRIGGER_POSTURE_CHECK";
            case 34:
                return "CLEAR_LOGS";
            case 35:
                return "REACTIVATE_WEB_SECURITY";
            case 36:
                return "CLEAR_ZDX_DATA_FAILED";
            case 37:
                return "SCHEDULE_WEB_SECURITY_REACTIVATION";
            case 38:
                return "CANCEL_WEB_SECURITY_REACTIVATION";
            // Only NONE reaches this line, because its code 0 has no case above.
            default:
                return "NONE";
        }
    }
}
