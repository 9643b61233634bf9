/*
 * Proxy settings that Gson reads from JSON by the annotated keys: switches as int flags, and the
 * proxy server address, port and PAC location as strings. toString lists every field on one line
 * for logging, with nothing masked.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class SystemProxyDataObject
{
    @SerializedName("enablePAC")
    public int enablePAC;

    @SerializedName("proxyAction")
    public int proxyAction;

    @SerializedName("pacDataPath")
    public String pacDataPath;

    @SerializedName("performGPUpdate")
    public int performGPUpdate;

    @SerializedName("enableAutoDetect")
    public int enableAutoDetect;

    @SerializedName("enableProxyServer")
    public int enableProxyServer;

    /**
     * The port is a string, so it is kept exactly as read from JSON and never checked as a number
     * here.
     */
    @SerializedName("proxyServerPort")
    public String proxyServerPort;

    @SerializedName("proxyServerAddress")
    public String proxyServerAddress;

    @SerializedName("bypassProxyForPrivateIP")
    public int bypassProxyForPrivateIP;

    @SerializedName("pacURL")
    public String pacURL;

    @Override
    public String toString()
    {
        return "enablePAC : " + enablePAC + ", proxyAction : " + proxyAction + ", pacDataPath : " + pacDataPath + ", performGPUpdate : " + performGPUpdate + ", enableAutoDetect : " + enableAutoDetect
                + ", enableProxyServer : " + enableProxyServer + ", proxyServerPort : " + proxyServerPort + ", proxyServerAddress : " + proxyServerAddress + ", bypassProxyForPrivateIP : " + bypassProxyForPrivateIP
                + ", pacURL : " + pacURL;
    }
}
