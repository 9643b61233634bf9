/*
 * Priority codes 1 to 4, running from URGENT to LOW, returned by getValue.
 */
package com.landeto.enums;

public enum ZendeskTicketPriorityEnum {
    URGENT(1),
    HIGH(2),
    NORMAL(3),
    LOW(4);

    private final int value;
    ZendeskTicketPriorityEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
