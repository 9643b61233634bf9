package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Callback interface for handling completion of One::ID device registration.
 */
public interface IOneIdDeviceRegistrationCompletion {
    void onOneIdDeviceRegistrationCompletion(String response);
    void onOneIdDeviceRegistrationZIACompletion(String response);
    void onOneIdDeviceRegistrationZPACompletion(String response);
}
