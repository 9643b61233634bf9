package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID MA discovery.
 */
public interface IOneIdMADiscoveryCompletion {
    void onOneIdMADiscoveryComplete(String responseJson);
}
