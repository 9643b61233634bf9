/*
 * Holds four privacy flags, set once by the constructor and read through getters; toString prints
 * all four for logging.
 */
package com.landeto.modelobjects;

public class UserPrivacyObject {
    private boolean collectUserInfo;
    private boolean enablePacketCapture;
    private boolean disableCrashlytics;
    private boolean collectMachineHostname;

    /**
     * All four parameters are booleans, so swapping two arguments still compiles; the order must
     * stay info, packet capture, crashlytics, hostname.
     */
    public UserPrivacyObject(boolean info, boolean packetCapture, boolean crashlytics, boolean hostname) {
        collectUserInfo = info;
        enablePacketCapture = packetCapture;
        // The value is stored as given, so passing true sets the disable flag rather than enabling
        // anything.
        disableCrashlytics = crashlytics;
        collectMachineHostname = hostname;
    }

    public boolean isCollectMachineHostname() {
        return collectMachineHostname;
    }

    public boolean isCollectUserInfo() {
        return collectUserInfo;
    }

    public boolean isDisableCrashlytics() {
        return disableCrashlytics;
    }

    public boolean isEnablePacketCapture() {
        return enablePacketCapture;
    }


    @Override
    public String toString() {
        return "collectUserInfo : " + isCollectUserInfo() +
                ", enablePacketCapture : " + isEnablePacketCapture() +
                ", disableCrashlytics : " + isDisableCrashlytics() +
                ", collectMachineHostname : " + isCollectMachineHostname();
    }
}
