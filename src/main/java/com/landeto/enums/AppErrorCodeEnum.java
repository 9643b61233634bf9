/*
 * Result codes for app-side log and report actions. getValue gives the stored code, and
 * fromInteger maps a code back to its constant. Success codes sit at 0 to 2, and failures start at
 * 10.
 */
package com.landeto.enums;

public enum AppErrorCodeEnum {
    UNKNOWN_ERROR(-1),
    NO_ERROR(0),
    LOG_DELETE_SUCCESS(1),
    LOG_MODE_CHANGED_SUCCESS(2),
    LOG_COLLECT_FAILED(10),
    LOG_DELETE_FAILED(11),
    REPORT_ISSUE_ERROR(12),
    EXPORT_LOG_ERROR(13),
    EXPORT_LOG_IN_DOWNLOAD(14),
    EXPORT_LOG_NOT_SUPPORTED_APP_ERROR(15),
    MISSING_MANDATORY_FIELD(16);

    private final int value;

    AppErrorCodeEnum(int value) {
        this.value = value;
    }

    public static AppErrorCodeEnum fromInteger(int i) {

        switch (i) {
            case 0:
                return NO_ERROR;
            case 1:
                return LOG_DELETE_SUCCESS;
            case 2:
                return LOG_MODE_CHANGED_SUCCESS;
            case 10:
                return LOG_COLLECT_FAILED;
            case 11:
                return LOG_DELETE_FAILED;
            case 12:
                return REPORT_ISSUE_ERROR;
            case 13:
                return EXPORT_LOG_ERROR;
            case 14:
                return EXPORT_LOG_IN_DOWNLOAD;
            case 15:
                return EXPORT_LOG_NOT_SUPPORTED_APP_ERROR;
            case 16:
                return MISSING_MANDATORY_FIELD;
            // Any code without a case maps to UNKNOWN_ERROR, including -1 itself and gaps such as
            // 3 to 9. fromInteger(UNKNOWN_ERROR.getValue()) therefore still returns UNKNOWN_ERROR.
            default:
                return UNKNOWN_ERROR;
        }

    }

    public int getValue() { return value; }

}
