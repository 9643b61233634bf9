/*
 * Three-state switch for tray notifications: off, default, or on.
 */
package com.landeto.common.enums;

public enum TrayNotificationControlEnum {
    DISABLE,
    DEFAULT,
    ENABLE;

    private TrayNotificationControlEnum() {
    }
}
