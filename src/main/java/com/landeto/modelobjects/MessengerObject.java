/*
 * Wraps a single ServiceMessageCode, set by the constructor and returned by its one getter.
 */
package com.landeto.modelobjects;

import enums.ServiceMessageCode;

public class MessengerObject
{
    private ServiceMessageCode messageCodeEnum;


    public MessengerObject(ServiceMessageCode messageCodeEnum)
    {
        this.messageCodeEnum = messageCodeEnum;
    }


    public ServiceMessageCode getMessageCodeEnum()
    {
        return messageCodeEnum;
    }
}
