package com.landeto.business.responsecontracts;

import x6.c_2;

/**
 * Each privacy flag arrives as a String, not a boolean, so callers must parse the value
 * themselves.
 */
public class UserPrivacyContract {
    @c_2("collectUserInfo")
    public String collectUserInfo;

    @c_2("enablePacketCapture")
    public String enablePacketCapture;

    @c_2("disableCrashlytics")
    public String disableCrashlytics;

    @c_2("collectMachineHostname")
    public String collectMachineHostname;

    @Override
    public String toString()
    {
        return "collectUserInfo : " + collectUserInfo + ", enablePacketCapture : " + enablePacketCapture + ", disableCrashlytics : " +
        disableCrashlytics + ", collectMachineHostname : " + collectMachineHostname;
    }
}
