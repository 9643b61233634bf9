package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for a One::ID OTP update. It declares no methods.
 */
public interface IOneIdUpdateOtpCompletion {

}
