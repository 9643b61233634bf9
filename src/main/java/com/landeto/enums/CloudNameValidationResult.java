package com.landeto.enums;

public enum CloudNameValidationResult {
    NONE(-1), /* Cloud name currently being validated */
    VALID(0), /* Cloud name is valid */
    CLOUD_NAME_LONG(1), /* Cloud name is too long */
    INVALID_CLOUDNAME(2); /* Cloud name is totally invalid */


    private final int value;

    CloudNameValidationResult(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes map to NONE, the same constant used while validation is in progress, so
     * bad input reads as pending.
     */
    public static CloudNameValidationResult fromInteger(int i) {
        switch(i){
            case 0:
                return VALID;
            case 1:
                return CLOUD_NAME_LONG;
            case 2:
                return INVALID_CLOUDNAME;
            default:
                return NONE;
        }
    }

    public int getValue() { return value; }

}
