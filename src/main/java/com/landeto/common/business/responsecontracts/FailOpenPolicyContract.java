package com.landeto.common.business.responsecontracts;

import json.JsonName;

/**
 * These are the fail-open settings, bound to their JSON keys. The two enableWebSec flags are
 * strings, but enableStrictEnforcementPrompt is an int, so callers must compare them differently.
 */
public class FailOpenPolicyContract
{
    @JsonName("tunnelFailureRetryCount")
    public int tunnelFailureRetryCount;

    @JsonName("captivePortalWebSecDisableMinutes")
    public int captivePortalWebSecDisableMinutes;

    @JsonName("enableWebSecOnTunnelFailure")
    public String enableWebSecOnTunnelFailure;

    @JsonName("enableWebSecOnProxyUnreachable")
    public String enableWebSecOnProxyUnreachable;

    @JsonName("enableStrictEnforcementPrompt")
    public int enableStrictEnforcementPrompt;

    @JsonName("strictEnforcementPromptDelaySeconds")
    public int strictEnforcementPromptDelaySeconds;

    @JsonName("strictEnforcementPromptMessage")
    public String strictEnforcementPromptMessage;

    @Override
    public String toString() {
        // Fields are printed in a different order from the declarations. The prompt message is
        // included as received.
        return "captivePortalWebSecDisableMinutes : " + captivePortalWebSecDisableMinutes + ", "
                + "enableWebSecOnProxyUnreachable : " + enableWebSecOnProxyUnreachable + ", "
                + "tunnelFailureRetryCount : " + tunnelFailureRetryCount + ", "
                + "enableWebSecOnTunnelFailure : " + enableWebSecOnTunnelFailure+ ", "
                + "enableStrictEnforcementPrompt : " + enableStrictEnforcementPrompt+ ", "
                + "strictEnforcementPromptDelaySeconds : " + strictEnforcementPromptDelaySeconds+ ", "
                + "strictEnforcementPromptMessage : " + strictEnforcementPromptMessage;
    }
}
