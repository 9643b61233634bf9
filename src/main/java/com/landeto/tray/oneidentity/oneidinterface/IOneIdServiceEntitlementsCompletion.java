package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Callback interface used when fetching service entitlements from the One::ID SDK.
 */
public interface IOneIdServiceEntitlementsCompletion {
    void onOneIdServiceEntitlementsComplete(String response);
}
