/*
 * Handles the three registration callbacks of the one-id enrollment flow, each parsing a JSON
 * response and writing the results into the shared client configuration and session state. A
 * successful device registration stores the device keys and ids and the company id, registers the
 * access token listener, and then starts the user access token exchange. A successful ZIA
 * registration builds the SMCA data, mirrors it into the session, and ends by calling the
 * inherited policy check. A successful ZPA registration copies the connection data into both the
 * one-id data and the ZPN object, marks ZPA as enrolled, and starts the SAML assertion fetch.
 * Every failure path logs the error, shows it only when the response parsed, and clears the
 * login-in-progress flag.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import response.DeviceRegistrationResponse;
import response.ZiaRegistrationResponse;
import response.ZpaRegistrationResponse;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.business.responsecontracts.SMCAResponseContract;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDeviceRegistrationCompletion;

public class IOneIdDeviceRegistrationCompletionImpl extends OneIdBaseImpl implements IOneIdDeviceRegistrationCompletion {

    private String TAG = "IOneIdDeviceRegistrationCompletionImpl";

    public IOneIdDeviceRegistrationCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdDeviceRegistrationCompletion(String response) {
        DeviceRegistrationResponse deviceRegistrationResponse = JsonManager.fromJson(response, DeviceRegistrationResponse.class);
        if (deviceRegistrationResponse != null && deviceRegistrationResponse.success) {
            ZLogger.i(TAG, "One::ID::Device registration success");

            clientConfiguration.oneIdDataObject.setDevicePrivKey(deviceRegistrationResponse.devicePrivKey);
            clientConfiguration.oneIdDataObject.setDevicePubKey(deviceRegistrationResponse.devicePubKey);
            clientConfiguration.oneIdDataObject.setOneIdDeviceId(deviceRegistrationResponse.oneIdDeviceId);
            clientConfiguration.oneIdDataObject.setDeviceId(deviceRegistrationResponse.deviceId);
            // The company id lands in the client policy, not the one-id data. This method never
            // saves the configuration itself.
            clientConfiguration.clientPolicy.companyInfo.companyId = deviceRegistrationResponse.companyId;

            // The listener is registered before the exchange call below is started.
            OneIdManager.getInstance().registerAccessTokenListener();

            // The client id, redirect URI and id token are read back from the one-id data together
            // with the device key pair. The false flag is handed to the new completion handler.
            OneIdAuthLibraryInterface.exchangeUserAccessToken(
                    clientConfiguration.oneIdDataObject.getClientId(), clientConfiguration.oneIdDataObject.getRedirectUri(),
                    clientConfiguration.oneIdDataObject.getIdToken(), clientConfiguration.oneIdDataObject.getDevicePrivateKey(),
                    clientConfiguration.oneIdDataObject.getDevicePublicKey(),
                    new IUserAuthencitationCompletionImpl(activityRef != null ? activityRef.get() : null, false));
        } else {
            // When parsing failed, the ternary logs the literal text null in place of an error
            // code and description.
            ZLogger.e(TAG, "One::ID::Device registration failed with error: " + (deviceRegistrationResponse != null ? deviceRegistrationResponse.errorCode + ": " + deviceRegistrationResponse.errorDesc : null));
            if (deviceRegistrationResponse != null) {
                showErrorOneId(deviceRegistrationResponse.errorCode, deviceRegistrationResponse.errorDesc);
            }
            // The login flag is cleared on this failure path whether or not an error was shown, so
            // the flow is no longer marked as running.
            sessionManager.setLoginInProgress(false);
        }
    }

    @Override
    public void onOneIdDeviceRegistrationZIACompletion(String response) {
        ZiaRegistrationResponse ziaRegistrationResponse = JsonManager.fromJson(response, ZiaRegistrationResponse.class);
        if (ziaRegistrationResponse != null && ziaRegistrationResponse.success) {
            ZLogger.i(TAG, "One::ID::Device ZIA registration success");

            // A fresh SMCA contract replaces any earlier one, so no field of a previous
            // registration survives.
            clientConfiguration.clientPolicy.deviceInfo.smcaResponse = new SMCAResponseContract();
            clientConfiguration.clientPolicy.deviceInfo.smcaResponse.smcaId = ziaRegistrationResponse.smcaId;
            // The user id is stored as text, so a numeric id 42 becomes "42".
            clientConfiguration.clientPolicy.deviceInfo.smcaResponse.userId = String.valueOf(ziaRegistrationResponse.userId);
            clientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyUserName = ziaRegistrationResponse.proxyUsername;
            clientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyPassword = ziaRegistrationResponse.proxyPassword;

            sessionManager.setSmcaId(clientConfiguration.clientPolicy.deviceInfo.smcaResponse.smcaId);
            sessionManager.setSmcaUserId(clientConfiguration.clientPolicy.deviceInfo.smcaResponse.userId);
            // The proxy password is what the session keeps as the SMCA pin.
            sessionManager.setSmcaPin(clientConfiguration.clientPolicy.deviceInfo.smcaResponse.proxyPassword);

            // Integer.parseInt turns "123" into 123. A null or non-numeric orgId throws
            // NumberFormatException, which is not caught here and skips the rest of this branch.
            clientConfiguration.clientPolicy.companyInfo.companyOrgId = Integer.parseInt(ziaRegistrationResponse.orgId);
            CompanyInfoObject companyInfo = clientConfiguration.clientPolicy.companyInfo;

            // The flags come from the stored company info, not from this response. For example,
            // ziaEnabledForUser true and upmEnabledForUser false marks ZIA as enrolled, enables
            // ZIA and disables ZDX. When both are false, enrollment and the device manager are
            // left untouched.
            if(companyInfo.ziaEnabledForUser || companyInfo.upmEnabledForUser)
            {
                sessionManager.setZiaEnrolled(true);
                deviceManager.setZiaEnabled(clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser);
                deviceManager.setZdxEnabled(clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser);
            }
            // The completion flag is already true by the time the inherited checkAndFetchPolicy
            // runs.
            isZIARegistrationComplete = true;
            checkAndFetchPolicy();
        } else {
            ZLogger.e(TAG, "One::ID::Device ZIA registration failed: " + (ziaRegistrationResponse != null ? ziaRegistrationResponse.errorCode + ": " + ziaRegistrationResponse.errorDesc : null));
            if (ziaRegistrationResponse != null) {
                showErrorOneId(ziaRegistrationResponse.errorCode, ziaRegistrationResponse.errorDesc);
            }
            sessionManager.setLoginInProgress(false);
        }
    }

    @Override
    public void onOneIdDeviceRegistrationZPACompletion(String response) {
        ZpaRegistrationResponse zpaRegistrationResponse = JsonManager.fromJson(response, ZpaRegistrationResponse.class);
        if (zpaRegistrationResponse != null && zpaRegistrationResponse.success) {
            ZLogger.i(TAG, "One::ID::Device ZPA registration success");

            // The ZPA values are first stored on the one-id data, then read back through its
            // getters into the ZPN object, so both hold the same values.
            clientConfiguration.oneIdDataObject.setSignedCert(zpaRegistrationResponse.signedCert);
            clientConfiguration.oneIdDataObject.setZpaCloudName(zpaRegistrationResponse.zpaCloudName);
            clientConfiguration.oneIdDataObject.setZpaBrokerUrl(zpaRegistrationResponse.zpaBrokerUrl);
            clientConfiguration.oneIdDataObject.setZpaRootCa(zpaRegistrationResponse.zpaRootCa);
            clientConfiguration.oneIdDataObject.setZpaRootCaV2(zpaRegistrationResponse.zpaRootCaV2);
            clientConfiguration.oneIdDataObject.setZpaPort(zpaRegistrationResponse.zpaPort);

            clientConfiguration.zpnObject.setZpaCloudName(clientConfiguration.oneIdDataObject.getZpaCloudName());
            clientConfiguration.zpnObject.setZpaBrokerUrl(clientConfiguration.oneIdDataObject.getZpaBrokerUrl());
            clientConfiguration.zpnObject.setZpaRootCa(clientConfiguration.oneIdDataObject.getZpaRootCa());
            clientConfiguration.zpnObject.setZpaRootCaV2(clientConfiguration.oneIdDataObject.getZpaRootCaV2());
            clientConfiguration.zpnObject.setZpaPort(clientConfiguration.oneIdDataObject.getZpaPort());
            clientConfiguration.zpnObject.setSignedCert(clientConfiguration.oneIdDataObject.getSignedCert());

            deviceManager.setZpnEnabled(true);
            sessionManager.setZpaEnrolled(true);
            // The SAML fetch uses the auth code and session token already held in the one-id data,
            // not values from this response.
            OneIdAuthLibraryInterface.fetchSAMLAsssertion(clientConfiguration.oneIdDataObject.getRedirectUri(),
                    clientConfiguration.oneIdDataObject.getAuthCode(), clientConfiguration.oneIdDataObject.getSessionToken(),
                    new IOneIdSAMLAssertionCompletionImpl(activityRef != null ? activityRef.get() : null, false));
        } else {
            ZLogger.e(TAG, "One::ID::Device ZPA registration failed: " + (zpaRegistrationResponse != null ? zpaRegistrationResponse.errorCode + ": " + zpaRegistrationResponse.errorDesc : null));
            if (zpaRegistrationResponse != null) {
                showErrorOneId(zpaRegistrationResponse.errorCode, zpaRegistrationResponse.errorDesc);
            }
            sessionManager.setLoginInProgress(false);
        }
    }

}
