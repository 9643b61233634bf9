package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Implemented by OneIdZidDeviceUpdateCompletionImpl. It declares no methods itself.
 */
public interface OneIdZidDeviceUpdateCompletion {

}
