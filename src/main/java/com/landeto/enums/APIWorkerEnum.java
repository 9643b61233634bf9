/*
 * A single worker kind, whose code is stored as an int but returned as a short.
 */
package com.landeto.enums;

public enum APIWorkerEnum {
    UPLOAD_APPS(1);

    private final int value;

    APIWorkerEnum(int value) {
        this.value = value;
    }

    public short getValue() {
        return (short) value;
    }

}
