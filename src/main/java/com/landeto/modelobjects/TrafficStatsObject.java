/*
 * Snapshot of transmit and receive byte counts for mobile data, one named interface and the whole
 * device at a given timestamp. Each public field carries a c_2 annotation with a key string.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TrafficStatsObject {

    @c_2("timestamp")
    public long timestamp;

    @c_2("interfaceName")
    public String interfaceName;

    @c_2("mobileTx")
    public long mobileTx;

    @c_2("mobileRx")
    public long mobileRx;

    @c_2("interfaceRx")
    public long interfaceTx;

    @c_2("interfaceTx")
    public long interfaceRx;

    @c_2("deviceTx")
    public long deviceTx;

    @c_2("deviceRx")
    public long deviceRx;

    /**
     * Assigns the eight arguments positionally, with no checks; interfaceTx precedes interfaceRx
     * in the parameter list.
     */
    public TrafficStatsObject(long timestamp, String interfaceName, long mobileTx, long mobileRx,
                              long interfaceTx, long interfaceRx, long deviceTx, long deviceRx) {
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
