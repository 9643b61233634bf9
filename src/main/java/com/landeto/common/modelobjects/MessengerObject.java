/*
 * Immutable holder of one ServiceCommand, set in the constructor and read back through
 * getMessageCodeEnum.
 */
package com.landeto.common.modelobjects;

import app.tunnel.ServiceCommand;

public class MessengerObject {
    private final ServiceCommand messageCodeEnum;

    public MessengerObject(ServiceCommand messageCodeEnum) {
        this.messageCodeEnum = messageCodeEnum;
    }

    public ServiceCommand getMessageCodeEnum() {
        return messageCodeEnum;
    }
}
