package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Completion callback for a One::ID SAML assertion.
 */
public interface IOneIdSAMLAssertionCompletion {
    void onFetchSAMLAssertionComplete(String samlAssertion, String errInfo);
}
