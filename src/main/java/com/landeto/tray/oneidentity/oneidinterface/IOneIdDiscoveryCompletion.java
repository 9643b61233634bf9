package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID discovery.
 */
public interface IOneIdDiscoveryCompletion {
    void onOneIdDiscoveryComplete(Object object, Object object2);
    void onFetchOpenIDConfigComplete(String response);
}
