/*
 * Handles completion of the OpenID configuration fetch; the generic discovery callback does
 * nothing. On success the token endpoint, authorization endpoint and JWKS URI are stored and the
 * configuration is persisted. Then the next step is chosen from two inputs: whether ZS login acts
 * as the identity provider and whether a ZID migration is in progress. A failed response or any
 * exception clears the login-in-progress flag.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import store.ConfigStore;

import response.OpenIdConfigResponse;

import app.util.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDiscoveryCompletion;

public class IOneIdDiscoveryCompletionImpl extends OneIdBaseImpl implements IOneIdDiscoveryCompletion {

    private static final String TAG = "IOneIdDiscoveryCompletionImpl";

    public IOneIdDiscoveryCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdDiscoveryComplete(Object object, Object object2) {
    }

    @Override
    public void onFetchOpenIDConfigComplete(String response) {

        // A null parse result makes the success check throw NullPointerException, which the catch
        // below handles like a failed response.
        try {
            OpenIdConfigResponse openIdConfigResponse = JsonManager.fromJson(response, OpenIdConfigResponse.class);
            if (openIdConfigResponse.success) {
                clientConfiguration.oneIdDataObject.setTokenEndpoint(openIdConfigResponse.tokenEndpoint);
                clientConfiguration.oneIdDataObject.setAuthorizationEndpoint(openIdConfigResponse.authorizationEndpoint);
                clientConfiguration.oneIdDataObject.setJwksUri(openIdConfigResponse.jwks_uri);
                ConfigStore.getInstance().save(clientConfiguration);

                // With the IdP mode on, a user access token is requested with the session username
                // and the device UDID, plus a device token refresh when migrating. With IdP mode
                // off, a migration refreshes the device token and otherwise the activity is told
                // the fetch succeeded.
                if (OneIdManager.getInstance().isZsLoginAsIdp()) {
                    ZLogger.i(TAG, "One::ID::fetch user access token for ZSLogin as Idp");
                    OneIdAuthLibraryInterface.fetchUserAccessTokenForZSLoginAsIdp(
                            clientConfiguration.oneIdDataObject.getClientId(), clientConfiguration.oneIdDataObject.getRedirectUri(),
                            sessionManager.getUserObject().getUsername(), deviceManager.getUdid(),
                            new IUserAuthencitationCompletionImpl(activityRef.get(), false));
                    // In this branch the refresh is started after the user token request, so both
                    // may be pending at once.
                    if(clientConfiguration.isZidMigrating) {
                        OneIdManager.getInstance().refreshDeviceAccessToken();
                    }
                } else {
                    if (clientConfiguration.isZidMigrating) {
                        OneIdManager.getInstance().refreshDeviceAccessToken();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fetch_success", true);
                        // The fetch_success bundle is sent only when IdP mode is off and no
                        // migration is running.
                        callActivity(bundle);
                    }
                }
            } else {
                sessionManager.setLoginInProgress(false);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Error processing OneIdFetchConfig Response: " + e.getLocalizedMessage());
            sessionManager.setLoginInProgress(false);
            e.printStackTrace();
        }
    }

}
