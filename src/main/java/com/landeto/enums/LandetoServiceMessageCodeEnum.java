/*
 * Maps the integer message codes 0 to 17 to named constants and back. Each constant stores its
 * code, getValue returns it, and fromInteger turns a received integer into the matching constant.
 * Any code outside 1 to 17 becomes NONE, so unrecognised input never throws.
 */
package com.landeto.enums;

public enum LandetoServiceMessageCodeEnum {
    NONE(0),
    START_SERVICE(1),
    STOP_SERVICE(2),
    CLIENT_REGISTERED(3),
    CONFIGURE_ROUTES(4),
    CONFIGURE_ROUTE_FD_RESPONSE(5),
    RESTART_SERVICE(6),
    START_LANDETO_SERVICE(7),
    START_ZPN(8),
    STOP_ZPN(9),
    START_PROXY(10),
    STOP_PROXY(11),
    UPDATE_CONFIG(12),
    INIT_VPN(13),
    REMOVE_CLIENT(14),
    SET_SEARCH_DOMAIN(15),
    STOP_COMPLETE(16),
    VPN_START_COMPLETE(17);

    /**
     * The fixed code for each constant. The lookups use this number rather than ordinal(), though
     * here the two agree because the codes are declared in order from 0.
     */
    private final int value;
    LandetoServiceMessageCodeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * This hand-written switch has to be kept in step with the constructor arguments, so a new
     * constant also needs a case here. For example, fromInteger(17) gives VPN_START_COMPLETE,
     * while 18 or -5 fall to default and give NONE.
     */
    public static LandetoServiceMessageCodeEnum fromInteger(int value)
    {
        switch (value)
        {
            case 1:
                return START_SERVICE;
            case 2:
                return STOP_SERVICE;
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
                return UPDATE_CONFIG;
            case 13:
                return INIT_VPN;
            case 14:
                return REMOVE_CLIENT;
            case 15:
                return SET_SEARCH_DOMAIN;
            case 16:
                return STOP_COMPLETE;
            case 17:
                return VPN_START_COMPLETE;
            case 0:
            default:
                return NONE;
        }
    }
}
