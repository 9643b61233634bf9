package com.landeto.enums;

//Tunnel command to send to the service
public enum  TunnelCommandEnum {
    INIT(1),
    START(2),
    NETWORK_CHANGE(3),
    UPDATE_TUNNEL_CONFIG(4),
    START_ZPN(5),
    STOP_ZPN(6),
    START_PROXY(7),
    STOP_PROXY(8),
    UPDATE_ZPA_SAML(9),
    VPN_NOT_REQUIRED(10),
    STOP(11),
    START_PACKET_CAPTURE(12),
    STOP_PACKET_CAPTURE(13),
    RESTART(14),
    SHUTDOWN_TUNNEL(15),
    ;

    /**
     * Sent as a short; codes 1-15 fit. Each command is identified by its number, not by
     * declaration order.
     */
    public short getValue()
    {
        return (short)value;
    }

    private final int value;
    TunnelCommandEnum(int value) {
        this.value = value;
    }
}
