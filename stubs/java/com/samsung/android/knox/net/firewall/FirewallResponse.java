/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. The outcome of one firewall call.
 */
package com.samsung.android.knox.net.firewall;

public class FirewallResponse {

    public enum Result { SUCCESS, FAILED }

    public enum ErrorCode { NO_ERROR, INVALID_PARAMETER_ERROR }

    private final Result result;
    private final ErrorCode errorCode;
    private final String message;

    FirewallResponse(Result result, ErrorCode errorCode, String message) {
        this.result = result;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
