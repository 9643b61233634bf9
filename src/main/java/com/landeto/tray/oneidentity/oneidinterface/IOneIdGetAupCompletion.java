package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for fetching the One::ID AUP.
 */
public interface IOneIdGetAupCompletion {
    void onOneIdGetAupComplete(String response);
}
