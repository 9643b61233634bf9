/*
 * Static bridge between Java and the tunnel's native code. Three methods forward to
 * TunnelIntManager, and every other method is native, bound to the libraries that the static block
 * loads. The first use of the class runs that block, so the libraries are in place before any
 * native method is called. If loading fails, the class cannot be initialised and calls on it
 * throw.
 */
package com.landeto.zsvpn.tuninterface;

import android.content.Context;

import app.tunnel2.TunnelIntManager;

public class TunnelLibraryInterface
{
    /**
     * c++_shared is the NDK's shared C++ runtime. It is loaded before zccnative so that runtime is
     * already in the process when zccnative loads.
     */
    static
    {
        System.loadLibrary("c++_shared");
        System.loadLibrary("zccnative");
    }

    /**
     * Returns the value of TunnelIntManager.getTunnelState unchanged.
     */
    public static int getLatestFd()
    {
        return TunnelIntManager.getTunnelState();
    }

    public static void receiveTunnelEvent(String jsonStatusObject)
    {
        TunnelIntManager.handleTunnelEvent(jsonStatusObject);
    }

    public static int protectTunnelFd(int fd)
    {
        return TunnelIntManager.protectSocket(fd);
    }

    public static native void startTunCore();

    public static native void stopTunCore();

    public static native void restartTunCore();

    public static native void startZpn();

    public static native void stopZpn();

    public static native void setVpnNotRequired();

    public static native void startProxy();

    public static native void stopProxy();

    public static native String tuninterface(Context context);

    public static native void startTunnel(String server, String username, String password, String proxy,
                                       String jsonRequest, String[] excludeSubnets);

    public static native void stopTunnel();

    public static native void packetCapture(boolean capture, String pcapFilter);

    public static native String getTunnelState();

    public static native String getTunnelInfo();

    public static native void updateZPASamlAssertion(String samlCookie);

    public static native void setLogMode(int newLevel);

    public static native void clearLogs();

    public static native String getTunnelRoutes(String destination);

    public static native String discoverAndGetNATRoutes();

    public static native String getNAT64Routes();

    public static native void updateConfig(String json);

    public static native void networkConnectivityChanged(String iF);

    public static native String getZpnSearchDomainsStr();

    public static native int isFipsEnabled();
}
