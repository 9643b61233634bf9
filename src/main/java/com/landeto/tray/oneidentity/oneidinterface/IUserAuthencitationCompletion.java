package com.landeto.tray.oneidentity.oneidinterface;

/**
 * Callback interface for handling completion of One::ID user authentication.
 */
public interface IUserAuthencitationCompletion {
    void onUserAccessTokenComplete(String responseJson);
    void onExchanceAccessTokenComplete(String responseJson);
}
