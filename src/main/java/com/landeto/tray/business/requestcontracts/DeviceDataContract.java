package com.landeto.tray.business.requestcontracts;

import w3.c_2;

/**
 * Both fields stay null until a caller assigns them.
 */
public class DeviceDataContract {
    @c_2("deviceInfo")
    public String deviceHash;

    @c_2("apps_data")
    public String applications;
}
