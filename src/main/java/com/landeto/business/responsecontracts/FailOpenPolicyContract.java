/*
 * Fail-open settings read through JsonKey annotations. They cover a captive-portal disable period
 * in minutes, a tunnel-failure retry count, and two enable flags carried as Strings rather than
 * booleans. toString prints all four fields unmasked: unset ints print 0 and unset String flags
 * print null.
 */
package com.landeto.business.responsecontracts;

import json.JsonKey;

public class FailOpenPolicyContract {

    @JsonKey("captivePortalWebSecDisableMinutes")
    public int captivePortalWebSecDisableMinutes;

    @JsonKey("enableWebSecOnProxyUnreachable")
    public String enableWebSecOnProxyUnreachable;

    @JsonKey("tunnelFailureRetryCount")
    public int tunnelFailureRetryCount;

    @JsonKey("enableWebSecOnTunnelFailure")
    public String enableWebSecOnTunnelFailure;

    @Override
    public String toString() {
        return "captivePortalWebSecDisableMinutes : " + captivePortalWebSecDisableMinutes +
                ", enableWebSecOnProxyUnreachable : " + enableWebSecOnProxyUnreachable +
                ", tunnelFailureRetryCount : " + tunnelFailureRetryCount +
                ", enableWebSecOnTunnelFailure : " + enableWebSecOnTunnelFailure;
    }
}
