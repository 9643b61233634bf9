package com.landeto.common.modelobjects;

/**
 * Both fields are private with no accessors, so they stay 0 here.
 */
public class UserPreferenceObject {

    private int logMode;
    private int showNotifications;

    public UserPreferenceObject() {
        super();
    }

}
