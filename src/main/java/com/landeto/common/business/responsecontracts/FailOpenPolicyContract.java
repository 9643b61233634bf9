/*
 * Gson-mapped fail-open policy from a server response, with a toString used to print its values.
 */
package com.landeto.common.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class FailOpenPolicyContract
{
    @SerializedName("tunnelFailureRetryCount")
    public int tunnelFailureRetryCount;

    @SerializedName("captivePortalWebSecDisableMinutes")
    public int captivePortalWebSecDisableMinutes;

    /**
     * The two web-security switches are strings, while the strict prompt switch is an int. If a
     * key is missing, a string stays null and an int stays 0.
     */
    @SerializedName("enableWebSecOnTunnelFailure")
    public String enableWebSecOnTunnelFailure;

    @SerializedName("enableWebSecOnProxyUnreachable")
    public String enableWebSecOnProxyUnreachable;

    @SerializedName("enableStrictEnforcementPrompt")
    public int enableStrictEnforcementPrompt;

    @SerializedName("strictEnforcementPromptDelaySeconds")
    public int strictEnforcementPromptDelaySeconds;

    @SerializedName("strictEnforcementPromptMessage")
    public String strictEnforcementPromptMessage;

    /**
     * Prints fields in a different order than they are declared. An absent string shows as "null",
     * and an absent number shows as 0.
     */
    @Override
    public String toString() {
        return "captivePortalWebSecDisableMinutes : " + captivePortalWebSecDisableMinutes + ", "
                + "enableWebSecOnProxyUnreachable : " + enableWebSecOnProxyUnreachable + ", "
                + "tunnelFailureRetryCount : " + tunnelFailureRetryCount + ", "
                + "enableWebSecOnTunnelFailure : " + enableWebSecOnTunnelFailure+ ", "
                + "enableStrictEnforcementPrompt : " + enableStrictEnforcementPrompt+ ", "
                + "strictEnforcementPromptDelaySeconds : " + strictEnforcementPromptDelaySeconds+ ", "
                + "strictEnforcementPromptMessage : " + strictEnforcementPromptMessage;
    }
}
