/*
 * Models a service state as an integer code: -1 to 6 for normal and forwarding states, and 50 to
 * 61 for error states. fromInteger turns a received code into a constant. getResValue picks the
 * string resource for the state's label, and getPowerStatusValue picks the label for the action
 * offered next. Each switch keys on the stored code rather than on declaration order.
 */
package com.landeto.enums;

import landeto.com.landeto.R;

public enum  ServiceStateEnum {

    /**
     * UNKNOWN (-1) is declared first, so ordinal() runs one above the code up to
     * ENFORCE_PAC_FORWARDING. From ADAPTER_DOWN_ERROR onward the two diverge: that constant has
     * code 50 but ordinal 8.
     */
    UNKNOWN(-1),
    OFF(0),
    ON(1),
    CONNECTING(2),
    NONE_FORWARDING(3),
    TUNNEL_FORWARDING(4),
    LOCAL_PROXY_FORWARDING(5),
    ENFORCE_PAC_FORWARDING(6),
    ADAPTER_DOWN_ERROR(50),
    SERVICE_DOWN_ERROR(51),
    CAPTIVE_PORTAL_ERROR(52),
    SERVER_DOWN_ERROR(53),
    INTERNET_UNREACHABLE_ERROR(54),
    FIREWALL_BLOCK_ERROR(55),
    SYSTEM_SOCKETS_EXHAUSTED_ERROR(56),
    DRIVER_ERROR(57),
    CAPTIVE_PORTAL_FAILOPEN(58),
    PRE_ENROLMENT_PROXY_ENFORCEMENT(59),
    SERVER_AUTH_ERROR(60),
    SERVER_AUTH_TERMINATED_AT_UNKNOWN(61);

    /**
     * The cast is lossless because every code lies between -1 and 61.
     */
    public short getValue()
    {
        return (short)value;
    }

    /**
     * fromInteger(58) returns CAPTIVE_PORTAL_FAILOPEN. Codes in the gap 7 to 49, or above 61, fall
     * to default and return UNKNOWN.
     */
    public static ServiceStateEnum fromInteger(int value)
    {
        switch (value)
        {
            case -1:
                return UNKNOWN;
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
                return CAPTIVE_PORTAL_FAILOPEN;
            case 59:
                return PRE_ENROLMENT_PROXY_ENFORCEMENT;
            case 60:
                return SERVER_AUTH_ERROR;
            case 61:
                return SERVER_AUTH_TERMINATED_AT_UNKNOWN;
            default:
                return UNKNOWN;
        }

    }

    /**
     * The cases are listed out of numeric order, with forwarding states 3 to 6 after the errors.
     * Every declared code still has its own label, and -1 gets R.string.unknown.
     */
    public int getResValue() {
        switch (value) {
            case 0:
                return R.string.off;
            case 1:
                return R.string.on;
            case 2:
                return R.string.connecting;
            case 50:
                return R.string.adapter_down_error;
            case 51:
                return R.string.service_down_error;
            case 52:
                return R.string.captive_portal_error;
            case 53:
                return R.string.server_down_error;
            case 54:
                return R.string.internal_unreachable_error;
            case 55:
                return R.string.firewall_block_error;
            case 56:
                return R.string.system_socket_exhausted_error;
            case 57:
                return R.string.driver_error;
            case 58:
                return R.string.captive_portal_failopen;
            case 59:
                return R.string.preenrolment_proxy_enforcement;
            case 60:
                return R.string.server_auth_error;
            case 61:
                return R.string.server_auth_terminated;
            case 3:
                return R.string.none_forwarding;
            case 4:
                return R.string.tunnel_forwarding;
            case 5:
                return R.string.local_proxy_forwarding;
            case 6:
                return R.string.enforce_pac_forwarding;
            case -1:
            default:
                return R.string.unknown;

        }
    }

    /**
     * Chooses the action label. OFF offers turn_on. ON, the forwarding states 3 to 6 and
     * PRE_ENROLMENT_PROXY_ENFORCEMENT (59) offer turn_off. Codes 50 to 54, 57, 58, 60 and 61 offer
     * retry. CONNECTING (2), FIREWALL_BLOCK_ERROR (55), SYSTEM_SOCKETS_EXHAUSTED_ERROR (56) and
     * UNKNOWN match no case and get R.string.empty.
     */
    public int getPowerStatusValue() {
        switch (value) {
            case 0:
                return R.string.turn_on;
            case 1:
                return R.string.turn_off;
            case 3:
            case 4:
            case 5:
            case 6:
                return R.string.turn_off;
            case 54:
            case 53:
            case 52:
            case 51:
            case 50:
                return R.string.retry;
            case 59:
                return R.string.turn_off;
            case 57:
            case 58:
            case 60:
            case 61:
                return R.string.retry;
        }
        return R.string.empty;
    }

    /**
     * Read by getValue, getResValue and getPowerStatusValue. The static fromInteger does not read
     * it.
     */
    private final int value;
    ServiceStateEnum(int value) {
        this.value = value;
    }
}
