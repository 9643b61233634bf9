/*
 * A single callback that receives the JSON payload of a ZID device update.
 */
package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Implemented by OneIdZidDeviceUpdateCompletionImpl.
 */
public interface OneIdZidDeviceUpdateCompletion {
    void onOneIdDeviceUpdateCompletion(String payload);
}
