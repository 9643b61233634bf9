package com.landeto.common.configObjects;

import w3.c_2;

/**
 * Most switches here are ints, but proxyServerPort is a String.
 */
public class SystemProxyDataObject
{
    @c_2("enablePAC")
    public int enablePAC;

    @c_2("proxyAction")
    public int proxyAction;

    @c_2("pacDataPath")
    public String pacDataPath;

    @c_2("performGPUpdate")
    public int performGPUpdate;

    @c_2("enableAutoDetect")
    public int enableAutoDetect;

    @c_2("enableProxyServer")
    public int enableProxyServer;

    @c_2("proxyServerPort")
    public String proxyServerPort;

    @c_2("proxyServerAddress")
    public String proxyServerAddress;

    @c_2("bypassProxyForPrivateIP")
    public int bypassProxyForPrivateIP;

    /**
     * The key pacURL differs in case from the pac_url key that PolicyInfoObject uses, and the two
     * are unrelated fields.
     */
    @c_2("pacURL")
    public String pacURL;

    @Override
    public String toString()
    {
        return "enablePAC : " + enablePAC + ", proxyAction : " + proxyAction + ", pacDataPath : " + pacDataPath + ", performGPUpdate : " + performGPUpdate + ", enableAutoDetect : " + enableAutoDetect
                + ", enableProxyServer : " + enableProxyServer + ", proxyServerPort : " + proxyServerPort + ", proxyServerAddress : " + proxyServerAddress + ", bypassProxyForPrivateIP : " + bypassProxyForPrivateIP
                + ", pacURL : " + pacURL;
    }
}
