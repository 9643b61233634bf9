/*
 * Loads two native libraries once, when the class is initialised, and declares native entry points
 * that start, stop and query a tunnel, run its core on a file descriptor, control a proxy and push
 * configuration, logging and connectivity changes. Two plain static methods pass a descriptor or
 * an event message on to TunnelBridge.
 */
package com.landeto.tuninterface;

import tunnel.TunnelBridge;

public class TunnelLibraryInterface {
    static {
        // The C++ shared runtime is loaded before tunnellibrary so it is present when that library
        // loads; if either load fails, an UnsatisfiedLinkError stops class initialisation.
        System.loadLibrary("c++_shared");
        System.loadLibrary("tunnellibrary");
    }

    public static native void startTunnel(
            String server,
            String cookie,
            String user,
            String displayName,
            String token,
            String[] captureIpAddresses
    );

    public static native void stopTunnel();

    public static native String getTunnelState();

    public static native String getTunnelInfo();

    public static native String getTunnelRoutes();

    public static native String tuninterface();

    public static native void packetCapture(boolean packetCapture, String outdir);
    public static native void updateConfig(String config);
    public static native void clearLogs();
    public static native void networkConnectivityChanged(String info);
    public static native void startZpn();
    public static native void stopZpn();
    /**
     * The tunnel core is started or restarted with a raw int file descriptor that the caller owns.
     */
    public static native void startTunCore(int fd);
    public static native void stopTunCore();
    public static native void startProxy();
    public static native void stopProxy();
    public static native void setLogMode(int mode);
    public static native void setVpnNotRequired();
    public static native void updateZPASamlAssertion(String assertion);
    public static native String getZpnSearchDomainsStr();
    public static native void restartTunCore(int fd);
    public static native int isFipsEnabled();

    // Send FD to be protected
    public static int protectTunnelFd(int fd) {
        // Returns TunnelBridge's int result unchanged.
        return TunnelBridge.protect(fd);
    }

    // Forward a tunnel event message
    public static void receiveTunnelEvent(String message) {
            TunnelBridge.onTunnelEvent(message);
        }

}
