/*
 * Enumerates log-operation results with integer codes and converts a received code back to a
 * constant through fromCode. Codes 0 to 2 and 10 to 17 each have an explicit case, and everything
 * else, including -1, maps to UNKNOWN_ERROR. As a result, getCode followed by fromCode returns the
 * same constant for every constant.
 */
package app.codes;

public enum LogErrorCode {
    UNKNOWN_ERROR(-1),
    NO_ERROR(0),
    LOG_DELETE_SUCCESS(1),
    LOG_MODE_CHANGED_SUCCESS(2),
    LOG_COLLECT_FAILED(10),
    LOG_DELETE_FAILED(11),
    REPORT_ISSUE_ERROR(12),
    EXPORT_LOG_ERROR(13),
    EXPORT_LOG_IN_DOWNLOAD(14),
    MISSING_MANDATORY_FIELD(15),
    ZDX_DATA_CLEARED(16),
    ZDX_DATA_CLEAR_FAILED(17);


    private final int code;

    LogErrorCode(int code) {
        this.code = code;
    }

    /**
     * The switch lists each code explicitly instead of scanning values(), so a new constant needs
     * its own case here or it will decode as UNKNOWN_ERROR.
     */
    public static LogErrorCode fromCode(int code) {
        switch (code) {
            case 0 -> {
                return NO_ERROR;
            }
            case 1 -> {
                return LOG_DELETE_SUCCESS;
            }
            case 2 -> {
                return LOG_MODE_CHANGED_SUCCESS;
            }
            case 10 -> {
                return LOG_COLLECT_FAILED;
            }
            case 11 -> {
                return LOG_DELETE_FAILED;
            }
            case 12 -> {
                return REPORT_ISSUE_ERROR;
            }
            case 13 -> {
                return EXPORT_LOG_ERROR;
            }
            case 14 -> {
                return EXPORT_LOG_IN_DOWNLOAD;
            }
            case 15 -> {
                return MISSING_MANDATORY_FIELD;
            }
            case 16 -> {
                return ZDX_DATA_CLEARED;
            }
            case 17 -> {
                return ZDX_DATA_CLEAR_FAILED;
            }
            // Gaps such as 3 to 9 land here, e.g. fromCode(5) returns UNKNOWN_ERROR.
            default -> {
                return UNKNOWN_ERROR;
            }
        }
    }

    public int getCode() {
        return code;
    }
}
