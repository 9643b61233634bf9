/*
 * Holds four fail-open settings, two int counts and two boolean flags. The constructor sets them
 * once and no setter exists, so an instance never changes. Getters and a labeled toString line
 * expose the values.
 */
package com.landeto.modelobjects;

public class FailOpenPolicyObject
{

    /**
     * The constructor stores any int here, including zero or negative values, without checking it.
     */
    private int captivePortalWebSecDisableMinutes;

    private boolean enableWebSecOnProxyUnreachable;

    private int tunnelFailureRetryCount;

    private boolean enableWebSecOnTunnelFailure;


    public FailOpenPolicyObject(int captivePortalWebSecDisableMinutes, boolean enableWebSecOnProxyUnreachable,
        int tunnelFailureRetryCount, boolean enableWebSecOnTunnelFailure)
    {
        this.captivePortalWebSecDisableMinutes = captivePortalWebSecDisableMinutes;
        this.enableWebSecOnProxyUnreachable = enableWebSecOnProxyUnreachable;
        this.tunnelFailureRetryCount = tunnelFailureRetryCount;
        this.enableWebSecOnTunnelFailure = enableWebSecOnTunnelFailure;
    }


    public int getCaptivePortalWebSecDisableMinutes()
    {
        return captivePortalWebSecDisableMinutes;
    }


    public boolean getEnableWebSecOnProxyUnreachable()
    {
        return enableWebSecOnProxyUnreachable;
    }


    public boolean getEnableWebSecOnTunnelFailure()
    {
        return enableWebSecOnTunnelFailure;
    }


    public int getTunnelFailureRetryCount()
    {
        return tunnelFailureRetryCount;
    }

    public String toString()
    {
        // Produces labeled pairs joined by commas. For example, arguments 5, true, 3, false give
        // captivePortalWebSecDisableMinutes : 5, enableWebSecOnProxyUnreachable : true,
        // tunnelFailureRetryCount : 3, enableWebSecOnTunnelFailure : false.
        return "captivePortalWebSecDisableMinutes : " + getCaptivePortalWebSecDisableMinutes() + ", "
            + "enableWebSecOnProxyUnreachable : " + getEnableWebSecOnProxyUnreachable() + ", "
            + "tunnelFailureRetryCount : " + getTunnelFailureRetryCount() + ", "
            + "enableWebSecOnTunnelFailure : " + getEnableWebSecOnTunnelFailure();
    }

}
