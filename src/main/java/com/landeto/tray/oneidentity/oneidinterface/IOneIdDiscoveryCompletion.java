package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID discovery. It declares no methods.
 */
public interface IOneIdDiscoveryCompletion {

}
