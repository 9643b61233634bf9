package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Callback interface for handling the result of fetching the One::ID configuration policy.
 */
public interface IOneIdFetchPolicyCompletion {
    void onFetchDevicePolicyByTokenCompletion(String response);
    void onFetchDevicePolicyCompletion(String policyResponse);
}
