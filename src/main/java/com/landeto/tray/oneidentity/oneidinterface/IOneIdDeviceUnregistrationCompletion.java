/*
 * Callback contract for unregistration results: one overall completion plus separate ZIA and ZPA
 * completions, each receiving a response string.
 */
package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for One::ID device unregistration.
 */
public interface IOneIdDeviceUnregistrationCompletion {
    void onOneIdDeviceUnregistrationCompletion(String response);
    void onOneIdDeviceUnregistrationZIACompletion(String response);
    void onOneIdDeviceUnregistrationZPACompletion(String response);
}
