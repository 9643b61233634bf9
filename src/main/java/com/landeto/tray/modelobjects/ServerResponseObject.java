/*
 * Reports the outcome of a server call as a success flag, an error code and an error message, with
 * an optional payload object. The constructor sets only the status fields; the payload is attached
 * later through setResponseObject, and every field stays mutable.
 */
package com.landeto.tray.modelobjects;

public class ServerResponseObject {
    /**
     * Untyped payload, so callers cast it; null until setResponseObject is called.
     */
    private Object responseObject;
    private boolean success;
    private int errorCode;
    private String errorMessage;

    /**
     * The constructor takes no payload, so a successful response still needs setResponseObject to
     * carry data.
     */
    public ServerResponseObject(boolean success, int errorCode, String errorMessage) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the same payload as getResponseObject, under the name other callers use.
     */
    public Object getData() {
        return getResponseObject();
    }
}
