package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Interface for device access token update completion operation.
 */
public interface IDeviceAccessTokenUpdate {
    void onDeviceAccessTokenRefreshed();
    void onDeviceAccessTokenUpdated(String response);
}
