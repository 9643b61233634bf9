package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Callback interface for handling completion of the One::ID keep-alive operation.
 */
public interface IOneIdKeepAliveCompletion {
    void onKeepAliveCompletion(String responseJson);
}
