/*
 * Names error codes returned by the ZSA service and turns a raw code into a user-facing message.
 * describeError works on the int directly rather than the enum, so it also covers codes that have
 * no constant. Most of its text comes from hard-coded English strings, and only code 13 is read
 * from the application's string resources.
 */
package app.codes;

import android.content.res.Resources;

import com.landeto.tray.application.Application;

import app.resources.StringIds;

public enum ZsaErrorCode {
    ZSA_RESPONSE_TIMEOUT(-2),
    ZSA_CONNECTION_WAIT_TIMEOUT(-3),

    ZSA_DISABLED(12),
    ZSA_NODEVICE(13),
    ZSA_NOORG(20),
    ZSA_TOOMANYDEVICES(21),
    ZSA_DEVICE_LIST_SUCCEED(28),
    ZSA_BULKLEN(29),
    ZSA_BULKMAX(30),
    ZSA_BULKFAIL(31),
    ZSA_BADIP(33),
    ZSA_NOMVER(34),
    ZSA_NOFEAT(35),
    ZSA_BDGFAIL(36),
    ZSA_NOMEM_3(39),
    ZSA_TIMEOUT(42),
    ZSA_PARTIAL_FAILURE_IN_BULK_DELETES(1000);


    private final int code;

    ZsaErrorCode(int code) {
        this.code = code;
    }

    /**
     * Code 22 has a message but no constant, while constants 33, 34 and 36 have no case and fall
     * through to the generic message.
     */
    public static String describeError(int code) {
        switch (code) {
            case 12:
                return "Device already disabled.";
            case 13:
                // Needs the application context to be available, since the string is looked up in
                // its resources at call time.
                Resources resources = Application.getAppContext().getResources();
                return resources.getString(StringIds.no_device_error);
            case 20:
                return "Device registration failed. Invalid domain.";
            case 21:
                return "Device registration failed. Per user device limit is reached. Please try again with different user id";
            case 22:
                return "App License not Subscribed.";
            case 28:
                return "device list deletion succeed";
            case 29:
                return "Incorrect length of data.";
            case 30:
                return "Choose up to 32 devices only.";
            case 31:
                return "Invalid device IDs.";
            case 35:
                return "The API is unavailable.";
            case 39:
                return "System error.";
            case 42:
                return "request already expired";
            case 1000:
                return "partial failure in bulk deletion";
            case -2:
                return "response timed out";

            case -3:
                return "timeout waiting for connection from pool";
        }
        // Unmatched codes embed the number, e.g. describeError(33) gives "Internet Security
        // Authentication Error.[33]".
        return "Internet Security Authentication Error.[" + code + "]";
    }

    public int getCode() {
        return code;
    }

}
