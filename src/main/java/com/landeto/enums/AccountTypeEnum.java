/*
 * Account kinds with codes 1 to 7; there is no reverse lookup, so getValue is the only conversion.
 */
package com.landeto.enums;

public enum AccountTypeEnum {
    CUSTOMER(1),
    INTERNAL(2),
    PROSPECT(3),
    PRESS(4),
    ANALYST(5),
    PARTNER(6),
    TRIAL_WITH_APP(7);

    private final int value;

    AccountTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

}
