/*
 * Handles the two device access token callbacks. When a refresh finishes, the manager continues by
 * exchanging for a user access token. When an update arrives, the JSON response is parsed and its
 * id token, access token and expiry are copied into the shared client configuration, which is then
 * persisted. A response that fails to parse or reports no success is only logged.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import response.DeviceAccessTokenResponse;

import store.ConfigStore;

import app.util.JsonManager;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IDeviceAccessTokenUpdate;

public class IDeviceAccessTokenUpdateImpl extends OneIdBaseImpl implements IDeviceAccessTokenUpdate {

    private String TAG = "IDeviceAccessTokenUpdateImpl";

    public IDeviceAccessTokenUpdateImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onDeviceAccessTokenRefreshed() {
        ZLogger.d(TAG, "One::ID::Zidmigration device access token refreshed, now fetching user access token.");
        // When no activity reference is held, null is passed on rather than skipping the exchange.
        OneIdManager.getInstance().exchangeUserAccessToken(activityRef != null ? activityRef.get() : null);
    }

    @Override
    public void onDeviceAccessTokenUpdated(String response) {
        DeviceAccessTokenResponse deviceAccessTokenResponse = JsonManager.fromJson(response, DeviceAccessTokenResponse.class);
        // A null parse result and a response with success false both take the log-only branch, so
        // the stored tokens stay as they were.
        if (deviceAccessTokenResponse != null && deviceAccessTokenResponse.success) {
        ZLogger.i(TAG, "One::ID: Updated Device access token");
        ZLogger.i(TAG, "One::ID::onDeviceAccessTokenUpdated: got access token expireIn = " + deviceAccessTokenResponse.expiresIn);
        clientConfiguration.oneIdDataObject.setIdToken(deviceAccessTokenResponse.idToken);
        clientConfiguration.oneIdDataObject.setAccessToken(deviceAccessTokenResponse.accessToken);
        clientConfiguration.oneIdDataObject.setExpiresIn(deviceAccessTokenResponse.expiresIn);
          // The configuration is saved once, after all three values are set, so the stored copy
          // holds id token, access token and expiry from the same response.
          ConfigStore.getInstance().save(clientConfiguration);
        } else {
          ZLogger.d(TAG, "One::ID::onDeviceAccessTokenUpdated: got access token null");
        }
    }
}
