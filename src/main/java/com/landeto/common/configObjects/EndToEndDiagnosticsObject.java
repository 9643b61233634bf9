package com.landeto.common.configObjects;

import json.JsonKey;

/**
 * Primitive int fields start at 0, so a value never set looks the same as an explicit 0.
 */
public class EndToEndDiagnosticsObject {

    @JsonKey("offTrusted")
    public int offTrusted;

    @JsonKey("trusted")
    public int trusted;

    @JsonKey("splitVpnTrusted")
    public int splitVpnTrusted;

    @JsonKey("vpnTrusted")
    public int vpnTrusted;

    @Override
    public String toString() {
        return "trusted : " + this.trusted +
                ", vpnTrusted : " + this.vpnTrusted +
                ", offTrusted : " + this.offTrusted +
                ", splitVpnTrusted : " + this.splitVpnTrusted;
    }
}
