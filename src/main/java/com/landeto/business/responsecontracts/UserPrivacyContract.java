/*
 * Carries four privacy settings as strings, each bound through Gson's SerializedName to a JSON key
 * spelled like the field, and prints all four for logging.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class UserPrivacyContract {
    @SerializedName("collectUserInfo")
    public String collectUserInfo;

    @SerializedName("enablePacketCapture")
    public String enablePacketCapture;

    @SerializedName("disableCrashlytics")
    public String disableCrashlytics;

    @SerializedName("collectMachineHostname")
    public String collectMachineHostname;

    @Override
    public String toString()
    {
        // Values print as raw strings, so a key missing from the payload shows as null.
        return "collectUserInfo : " + collectUserInfo + ", enablePacketCapture : " + enablePacketCapture + ", disableCrashlytics : " +
        disableCrashlytics + ", collectMachineHostname : " + collectMachineHostname;
    }
}
