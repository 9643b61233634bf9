package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID device unregistration. It declares no methods.
 */
public interface IOneIdDeviceUnregistrationCompletion {

}
