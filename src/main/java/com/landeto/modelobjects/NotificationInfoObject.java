package com.landeto.modelobjects;

import x6.c_2;

/**
 * A public, mutable event record.
 */
public class NotificationInfoObject
{
    @c_2("event")
    public int event;

    @c_2("message")
    public String message;
    /* Any additional relevant message that may be needed corresponding to this event */

    public NotificationInfoObject()
    {
        // default constructor for json library
    }

    /**
     * With the no-argument constructor, event stays 0 and message stays null.
     */
    public NotificationInfoObject(int event, String message)
    {
        this.event = event;
        this.message = message;
    }
}
