package com.landeto.tray.receivers;

import com.landeto.tray.application.Application;

/**
 * Readies what the boot and upgrade receivers use before they act: the authentication library,
 * which Application.onCreate loads on its own thread.
 */
public class ReceiverSetup {

    private ReceiverSetup() {
    }

    public static void setUp() {
        Application.joinAuthLibThread();
    }
}
