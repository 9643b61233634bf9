package com.landeto.common.modelobjects;

/**
 * A user's log mode and notification setting as the database row holds them (0 when unset).
 */
public class UserPreferenceObject {

    private int logMode;
    private int showNotifications;

    public UserPreferenceObject() {
        super();
    }

    public UserPreferenceObject(int logMode, int showNotifications) {
        this.logMode = logMode;
        this.showNotifications = showNotifications;
    }

    public void setLogMode(int logMode) {
        this.logMode = logMode;
    }

    public void setShowNotifications(int showNotifications) {
        this.showNotifications = showNotifications;
    }

}
