package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID MA discovery. It declares no methods.
 */
public interface IOneIdMADiscoveryCompletion {

}
