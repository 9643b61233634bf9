package com.landeto.zsvpn.modelobjects;

import com.google.gson.annotations.SerializedName;

/**
 * One sample of byte counters for an interface, for mobile data and for the whole device, taken at
 * timestamp. The interface counters are not final, so they can be changed after construction; the
 * rest are fixed once built.
 */
public class TrafficStatsObject
{

    /**
     * Unix time stamp
     */
    @SerializedName("timestamp")
    final public long timestamp;

    /**
     * Type of Network that was monitored.
     */
    @SerializedName("interfaceName")
    final public String interfaceName;

    /**
     * Number of Mobile bytes transmitted.
     */
    @SerializedName("mobileTx")
    final public long mobileTx;

    /**
     * Number of Mobile bytes received.
     */
    @SerializedName("mobileRx")
    final public long mobileRx;

    /**
     * Number of interface bytes transmitted.
     */
    @SerializedName("interfaceRx")
    public long interfaceTx;

    /**
     * Number of interface bytes received.
     */
    @SerializedName("interfaceTx")
    public long interfaceRx;

    /**
     * Number of Total bytes transmitted.
     */
    @SerializedName("deviceTx")
    final public long deviceTx;


    /**
     * Number of Total bytes received.
     */
    @SerializedName("deviceRx")
    final public long deviceRx;

    /**
     * Arguments follow the field order, with tx before rx for each of mobile, interface and
     * device.
     */
    public TrafficStatsObject(
            long timestamp,
            String interfaceName,
            long mobileTx,
            long mobileRx,
            long interfaceTx,
            long interfaceRx,
            long deviceTx,
            long deviceRx
    )
    {
        this.timestamp = timestamp;
        this.interfaceName = interfaceName;
        this.mobileTx = mobileTx;
        this.mobileRx = mobileRx;
        this.interfaceTx = interfaceTx;
        this.interfaceRx = interfaceRx;
        this.deviceTx = deviceTx;
        this.deviceRx = deviceRx;
    }
}
