/*
 * Handles the two access-token replies of sign-in. The user access token reply is routed, in order
 * of precedence, to ZPA re-register, reauth or first sign-in. First sign-in stores the user name
 * and tokens and starts MA cloud discovery. Reauth checks the user and fetches a SAML assertion in
 * reauth mode. Re-register checks the user and either refreshes entitlements or registers with
 * ZPA. The exchanged-token reply stores the final tokens and starts ZIA and ZPA registration;
 * during Zid migration it only saves the token and refreshes entitlements.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import store.ConfigStore;

import response.DeviceAccessTokenResponse;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IUserAuthencitationCompletion;

import java.util.Objects;

public class IUserAuthencitationCompletionImpl extends OneIdBaseImpl implements IUserAuthencitationCompletion {
    private String TAG = IUserAuthencitationCompletionImpl.class.getSimpleName();
    /**
     * Set once by the constructor; it only matters when no ZPA re-register is pending.
     */
    private boolean isReauth;

    public IUserAuthencitationCompletionImpl(Activity activity, boolean isReauth) {
        super(activity);
        this.isReauth = isReauth;
    }

    @Override
    public void onUserAccessTokenComplete(String responseJson) {
        if (sessionManager.isZpaRegisterRequired()) {
            processOneIdReRegisterUserAccessToken(responseJson);
            return;
        }

        if (isReauth) {
            processOneIdReauthUserAccessToken(responseJson);
            return;
        }

        processOneIdUserAccessToken(responseJson);
    }

    @Override
    public void onExchanceAccessTokenComplete(String responseJson) {
        DeviceAccessTokenResponse deviceAccessTokenResponse = JsonManager.fromJson(responseJson, DeviceAccessTokenResponse.class);
        if (deviceAccessTokenResponse != null && deviceAccessTokenResponse.success) {
            ZLogger.i(TAG, "One::ID::Exchange User access token success");

            // During migration only the access token is replaced and the configuration is saved at
            // once. The ID token and expiry keep their old values, and no ZIA or ZPA registration
            // starts here.
            if(clientConfiguration.isZidMigrating) {
                ZLogger.d(TAG, "processOneIdUserAccessToken: Zid is migrating");
                clientConfiguration.oneIdDataObject.setAccessToken(deviceAccessTokenResponse.accessToken);
                ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
                OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(),true);
                return;
            }

            // Outside migration too, the exchanged token is stored as the access token that the
            // registrations below and the later calls use, and the ID token is stored as well.
            clientConfiguration.oneIdDataObject.setIdToken(deviceAccessTokenResponse.idToken);
            clientConfiguration.oneIdDataObject.setAccessToken(deviceAccessTokenResponse.accessToken);
            clientConfiguration.oneIdDataObject.setAccessTokenExpiresIn(deviceAccessTokenResponse.expiresIn);

            // The ZDX choice is read from upmEnabledForUser; ZIA and ZDX share the single ZIA
            // registration call below.
            boolean isZiaEnabledForUser = clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser;
            boolean isZdxEnabledForUser = clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser;
            boolean isZpaEnabledForUser = clientConfiguration.clientPolicy.companyInfo.zpaEnabledForUser;

            if(isZiaEnabledForUser || isZdxEnabledForUser) {
                OneIdAuthLibraryInterface.registerWithZIA(clientConfiguration.oneIdDataObject.getCloudName(), clientConfiguration.oneIdDataObject.getIdToken(), clientConfiguration.oneIdDataObject.getUserName(), clientConfiguration.oneIdDataObject.getAccessToken(), new IOneIdDeviceRegistrationCompletionImpl(activityRef.get()));
            } else {
                ZLogger.d(TAG, "ZIA and ZDX both are not enabled, setting isZIARegistrationComplete to true");
                // A disabled service gets its completion flag set directly, so the flag reads as
                // done without a registration call.
                isZIARegistrationComplete = true;
            }

            if(isZpaEnabledForUser) {
                OneIdManager.getInstance().registerWithZpa(activityRef.get());
            } else {
                ZLogger.d(TAG, "ZPA is not enabled, setting isZPARegistrationComplete to true");
                isZPARegistrationComplete = true;
            }

        } else {
            // A failed exchange is only logged: no error is shown and no state changes.
            ZLogger.d(TAG, "One::ID::Exchange User access token failed: " + (deviceAccessTokenResponse != null ? deviceAccessTokenResponse.errorCode : null));
        }
    }

    private void processOneIdUserAccessToken(String responseJson) {
        DeviceAccessTokenResponse deviceAccessTokenResponse = JsonManager.fromJson(responseJson, DeviceAccessTokenResponse.class);
        if (deviceAccessTokenResponse != null && deviceAccessTokenResponse.success) {
            // The login name is the "sub" claim of the ID token.
            String loginName = OneIdManager.getInstance().extractTokenForKey(deviceAccessTokenResponse.idToken, "sub");

            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: " + loginName);
            if (!loginName.isEmpty()) {
                // The session user name is the text before the first @, so user@domain gives user;
                // a login without @ is used whole.
                sessionManager.setUserCredentials(loginName.split("@")[0], loginName);
                clientConfiguration.oneIdDataObject.setUserName(loginName);
            } else {
                ZLogger.e(TAG, "One::ID::Username is empty in ID token");
            }
            clientConfiguration.oneIdDataObject.setAccessTokenExpiresIn(deviceAccessTokenResponse.expiresIn);
            // The user access token, which the entitlement fetch and the device registration use
            // until it is exchanged, and the ID token, which the exchange after registration sends.
            clientConfiguration.oneIdDataObject.setUserAccessToken(deviceAccessTokenResponse.accessToken);
            clientConfiguration.oneIdDataObject.setIdToken(deviceAccessTokenResponse.idToken);
            ZLogger.i(TAG, "One::ID::Fetch user Access Token done.");
            // Discovery is called with the access token taken straight from the reply. Its
            // completion gets a null activity when activityRef itself is null.
            OneIdAuthLibraryInterface.discoverOneIdMACloud(clientConfiguration.oneIdDataObject.getCloudName(), deviceAccessTokenResponse.accessToken, new IOneIdMADiscoveryCompletionImpl(activityRef != null? activityRef.get(): null));
        } else {
            ZLogger.e(TAG, "One::ID::Fetch user Access Token fail.");
            // Auto-enroll ends on every failure, but an error is shown only when the reply parsed
            // and so carries a code and description.
            sessionManager.setAutoEnrollInProgress(false);
            if (deviceAccessTokenResponse != null) {
                showErrorOneId(deviceAccessTokenResponse.errorCode, deviceAccessTokenResponse.errorDesc);
            }
        }
    }

    private void processOneIdReauthUserAccessToken(String responseJson) {
        DeviceAccessTokenResponse deviceAccessTokenResponse = JsonManager.fromJson(responseJson, DeviceAccessTokenResponse.class);
        if (deviceAccessTokenResponse != null && deviceAccessTokenResponse.success) {
            String loginName = OneIdManager.getInstance().extractTokenForKey(deviceAccessTokenResponse.idToken, "sub");

            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: " + loginName);

            // Reauth compares the session user's email with the login name, while re-register
            // below compares the session login name. A mismatch stops either flow with only a log.
            if (!Objects.equals(sessionManager.getUserObject().getEmail(), loginName)) {
                ZLogger.e(TAG, "One::ID::Inconsistency in user credentials is detected.");
                return;
            }

            clientConfiguration.oneIdDataObject.setAccessTokenExpiresIn(deviceAccessTokenResponse.expiresIn);
            // Reauth stores the reply's token as the access token directly, with no exchange step.
            // It then requests a SAML assertion whose completion runs in reauth mode.
            clientConfiguration.oneIdDataObject.setAccessToken(deviceAccessTokenResponse.accessToken);
            ZLogger.i(TAG,"One::ID::ZPA reauth Fetch user Access Token done.");

            OneIdAuthLibraryInterface.fetchSAMLAsssertion(clientConfiguration.oneIdDataObject.getCloudName(), clientConfiguration.oneIdDataObject.getUserName(), clientConfiguration.oneIdDataObject.getOneIdServiceId(), new IOneIdSAMLAssertionCompletionImpl(activityRef.get(), true));
        } else {
            ZLogger.e(TAG,"One::ID::ZPA reauth Fetch user Access Token fail.");
        }
    }

    private void processOneIdReRegisterUserAccessToken(String responseJson) {
        DeviceAccessTokenResponse deviceAccessTokenResponse = JsonManager.fromJson(responseJson, DeviceAccessTokenResponse.class);
        if (deviceAccessTokenResponse != null && deviceAccessTokenResponse.success) {
            String loginName = OneIdManager.getInstance().extractTokenForKey(deviceAccessTokenResponse.idToken, "sub");

            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: " + loginName);
            if (Objects.equals(sessionManager.getUserObject().getLoginName(), loginName)) {
                clientConfiguration.oneIdDataObject.setAccessTokenExpiresIn(deviceAccessTokenResponse.expiresIn);
                clientConfiguration.oneIdDataObject.setAccessToken(deviceAccessTokenResponse.accessToken);
                ZLogger.i(TAG, "One::ID::ZPA re-register Fetch user Access Token done.");

                afterUserAccessToken();
            } else {
                ZLogger.e(TAG, "One::ID::Inconsistency in user credentials is detected.");
            }
        } else {
            ZLogger.i(TAG, "One::ID::ZPA reauth Fetch user Access Token fail.");
        }
    }

    private void afterUserAccessToken() {
        if(sessionManager.isZpaRegisterRequired()) {
            // The expiry test reads the token just stored. An expired token leads to an
            // entitlement refresh instead of a direct ZPA registration.
            if(OneIdAuthLibraryInterface.isTokenExpired( clientConfiguration.oneIdDataObject.getAccessToken())) {
                OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(),true);
            } else {
                OneIdManager.getInstance().registerWithZpa(activityRef.get());
            }
        }
    }
}
