/*
 * Privacy switches read by Gson as strings, each turned into a boolean by an is- method that is
 * true only for the text 1, so 0, true, an empty string or a missing key all give false. The alias
 * methods below forward to those checks, and the five fields declared after them have no
 * accessors. toString prints all nine raw strings.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class UserPrivacyObject
{
    @SerializedName("collectUserInfo")
    public String collectUserInfo;

    @SerializedName("enablePacketCapture")
    public String enablePacketCapture;

    public boolean isEnablePacketCapture()
    {
        // Called on the constant, so a null field gives false instead of throwing; ignoring case
        // has no effect on a single digit.
        return "1".equalsIgnoreCase(enablePacketCapture);
    }

    @SerializedName("disableCrashlytics")
    public String disableCrashlytics;

    public boolean isDisableCrashlytics()
    {
        return "1".equalsIgnoreCase(disableCrashlytics);
    }

    @SerializedName("collectMachineHostname")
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
     * The same flags under the names other callers use: the host name and the owner are shared
     * when they are collected, and crash reports stop when Crashlytics is disabled.
     */
    public boolean isHostnameShared()
    {
        return isCollectMachineHostname();
    }

    public boolean isOwnerShared()
    {
        return isCollectUserInfo();
    }

    public boolean isPacketCaptureEnabled()
    {
        return isEnablePacketCapture();
    }

    public boolean isCrashReportingDisabled()
    {
        return isDisableCrashlytics();
    }

    /**
     * Reads the same disableCrashlytics flag as isCrashReportingDisabled, so both always return
     * the same value.
     */
    public boolean isCollectionDisabled()
    {
        return isDisableCrashlytics();
    }

    /**
     * These five stay raw strings with no is- method, so any check on their text happens outside
     * this class.
     */
    @SerializedName("overrideT2ProtocolSetting")
    public String overrideT2ProtocolSetting;

    @SerializedName("grantAccessToLandetoLogFolder")
    public String grantAccessToLandetoLogFolder;

    @SerializedName("collectZdxLocation")
    public String collectZdxLocation;

    @SerializedName("exportLogsForNonAdmin")
    public String exportLogsForNonAdmin;

    @SerializedName("restrictRemotePacketCapture")
    public String restrictRemotePacketCapture;

    @Override
    public String toString()
    {
        return "collectUserInfo : " + collectUserInfo + ", enablePacketCapture : " + enablePacketCapture + ", disableCrashlytics : " + disableCrashlytics
                + ", collectMachineHostname : " + collectMachineHostname + ", overrideT2ProtocolSetting : " + overrideT2ProtocolSetting + ", grantAccessToLandetoLogFolder : " + grantAccessToLandetoLogFolder
                + ", collectZdxLocation : " + collectZdxLocation + ", exportLogsForNonAdmin : " + exportLogsForNonAdmin + ", restrictRemotePacketCapture : " + restrictRemotePacketCapture;
    }
}
