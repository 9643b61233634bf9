package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for fetching the One::ID AUP. It declares no methods.
 */
public interface IOneIdGetAupCompletion {

}
