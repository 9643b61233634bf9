package com.landeto.interfaces;

/**
 * The Interface HandlerMessageReactor.
 */
public interface HandlerMessageReactor {

    /**
     * Processes a handler message.
     *
     * @param status the status
     */
    void handlerMessageProcess(final int status);
}
