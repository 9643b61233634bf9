/*
 * Holds application-level settings for keep-alive, auto-update, web security reactivation, logging
 * and notifications. The constructor sets them once, getters read them, and no setters exist;
 * toString prints all ten values.
 */
package com.landeto.modelobjects;

public class ApplicationObject {

    /**
     * Int settings are stored as given with no range check, so zero or negative values reach
     * callers unchanged.
     */
    private int keepAliveIntSeconds;
    private int autoUpdateInterval;
    private int reactivateWebSecurityMinutes;
    private int logMode;
    private int logLevel;
    private boolean enableVerboseLog;
    private int logFileSize;
    private int logInterval;
    private boolean enableClientNotification;
    private boolean enableNotificationForZPAReauth;


    /**
     * enableClientNotification arrives as an int while the other flags arrive as booleans, so the
     * constructor converts it.
     */
    public ApplicationObject(int keepAliveIntSeconds, int autoUpdateInterval, int reactivateWebSecurityMinutes,
                             int logMode, int logLevel, boolean enableVerboseLog, int logFileSize, int logInterval,
                             int enableClientNotification, boolean enableNotificationForZPAReauth) {
        this.keepAliveIntSeconds = keepAliveIntSeconds;
        this.autoUpdateInterval = autoUpdateInterval;
        this.reactivateWebSecurityMinutes = reactivateWebSecurityMinutes;
        this.logMode = logMode;
        this.logLevel = logLevel;
        this.enableVerboseLog = enableVerboseLog;
        this.logFileSize = logFileSize;
        this.logInterval = logInterval;
        // Only exactly 1 maps to true; 0, 2 or -1 all give false.
        this.enableClientNotification = enableClientNotification == 1;
        this.enableNotificationForZPAReauth = enableNotificationForZPAReauth;
    }

    public int getAutoUpdateInterval() {
        return autoUpdateInterval;
    }

    public int getKeepAliveIntSeconds() {
        return keepAliveIntSeconds;
    }

    public int getLogFileSize() {
        return logFileSize;
    }

    public int getLogInterval() {
        return logInterval;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getLogMode() {
        return logMode;
    }

    public int getReactivateWebSecurityMinutes() {
        return reactivateWebSecurityMinutes;
    }

    /**
     * Returns the converted boolean, not the int the constructor received.
     */
    public boolean getEnableClientNotification() {
        return enableClientNotification;
    }

    public boolean getEnableVerboseLog() {
        return enableVerboseLog;
    }

    public boolean getEnableNotificationForZPAReauth() {
        return enableNotificationForZPAReauth;
    }

    @Override
    public String toString() {
        // Builds the text through the getters rather than the fields, so overriding a getter also
        // changes the log output.
        return "keepAliveIntSeconds : " + getKeepAliveIntSeconds() +
                ", autoUpdateInterval : " + getAutoUpdateInterval() +
                ", reactivateWebSecurityMinutes : " + getReactivateWebSecurityMinutes()+
                ", logMode : " + getLogMode() +
                ", logLevel : " + getLogLevel() +
                ", enableVerboseLog : " + getEnableVerboseLog() +
                ", logFileSize : " + getLogFileSize() +
                ", logInterval : " + getLogInterval() +
                ", enableClientNotification : " + getEnableClientNotification()
                + ", enableNotificationForZPAReauth : " + getEnableNotificationForZPAReauth();
    }
}
