/*
 * Holds four integer counters that Gson fills from the JSON keys named in the annotations, and
 * renders them as one log line; a key absent from the JSON leaves its counter at 0.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class EndToEndDiagnosticsObject {

    @SerializedName("offTrusted")
    public int offTrusted;

    @SerializedName("trusted")
    public int trusted;

    @SerializedName("splitVpnTrusted")
    public int splitVpnTrusted;

    @SerializedName("vpnTrusted")
    public int vpnTrusted;

    @Override
    public String toString() {
        // Output order is trusted, vpnTrusted, offTrusted, splitVpnTrusted, which differs from the
        // order the fields are declared in.
        return "trusted : " + this.trusted +
                ", vpnTrusted : " + this.vpnTrusted +
                ", offTrusted : " + this.offTrusted +
                ", splitVpnTrusted : " + this.splitVpnTrusted;
    }
}
