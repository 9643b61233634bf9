package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for a One::ID SAML assertion. It declares no methods.
 */
public interface IOneIdSAMLAssertionCompletion {

}
