package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for a One::ID OTP update.
 */
public interface IOneIdUpdateOtpCompletion {
    void onOneIdUpdateOtpComplete(String responseJson);
}
