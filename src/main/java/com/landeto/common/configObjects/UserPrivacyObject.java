package com.landeto.common.configObjects;

import w3.c_2;

/**
 * These flags are held as strings. Each is-accessor returns true only for exactly "1", so null,
 * "0", "true" and "yes" all give false.
 */
public class UserPrivacyObject
{
    @c_2("collectUserInfo")
    public String collectUserInfo;

    @c_2("enablePacketCapture")
    public String enablePacketCapture;

    public boolean isEnablePacketCapture()
    {
        // A null field gives false here without throwing, because the call runs on the literal.
        return "1".equalsIgnoreCase(enablePacketCapture);
    }

    @c_2("disableCrashlytics")
    public String disableCrashlytics;

    public boolean isDisableCrashlytics()
    {
        return "1".equalsIgnoreCase(disableCrashlytics);
    }

    @c_2("collectMachineHostname")
    public String collectMachineHostname;

    public boolean isCollectMachineHostname()
    {
        return "1".equalsIgnoreCase(collectMachineHostname);
    }

    public boolean isCollectUserInfo()
    {
        return "1".equalsIgnoreCase(collectUserInfo);
    }

    /**
     * This field and the four below have no accessor, so callers read and interpret the raw string
     * themselves.
     */
    @c_2("overrideT2ProtocolSetting")
    public String overrideT2ProtocolSetting;

    @c_2("grantAccessToLandetoLogFolder")
    public String grantAccessToLandetoLogFolder;

    @c_2("collectZdxLocation")
    public String collectZdxLocation;

    @c_2("exportLogsForNonAdmin")
    public String exportLogsForNonAdmin;

    @c_2("restrictRemotePacketCapture")
    public String restrictRemotePacketCapture;

    @Override
    public String toString()
    {
        // Prints the raw strings, not the results of the is-accessors.
        return "collectUserInfo : " + collectUserInfo + ", enablePacketCapture : " + enablePacketCapture + ", disableCrashlytics : " + disableCrashlytics
                + ", collectMachineHostname : " + collectMachineHostname + ", overrideT2ProtocolSetting : " + overrideT2ProtocolSetting + ", grantAccessToLandetoLogFolder : " + grantAccessToLandetoLogFolder
                + ", collectZdxLocation : " + collectZdxLocation + ", exportLogsForNonAdmin : " + exportLogsForNonAdmin + ", restrictRemotePacketCapture : " + restrictRemotePacketCapture;
    }
}
