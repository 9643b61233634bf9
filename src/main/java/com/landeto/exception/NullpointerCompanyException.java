/*
 * Checked exception that only passes its message up to Exception.
 */
package com.landeto.exception;

public class NullpointerCompanyException extends Exception {

    public NullpointerCompanyException(String message) {
        super(message);
    }
}
