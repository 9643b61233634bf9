package com.landeto.modelobjects;

/**
 * Support settings of the company: the log settings that log bundles are built with.
 */
public class SupportInfoObject {

    private String primaryLogSetting;
    private String secondaryLogSetting;

    public String getPrimaryLogSetting() {
        return primaryLogSetting;
    }

    public String getSecondaryLogSetting() {
        return secondaryLogSetting;
    }

    @Override
    public String toString() {
        return "primaryLogSetting : " + primaryLogSetting + ", secondaryLogSetting : " + secondaryLogSetting;
    }
}
