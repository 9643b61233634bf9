/*
 * Handles the server's reply to a keep-alive request. It parses the JSON, resets the log-fetch
 * state, and then either applies a Zid migration rollback or compares the server's posture,
 * policy, company-config and entitlement versions with the cached client policy to decide what to
 * re-download. Downloads and entitlement refreshes are handed to OneIdManager. A forced keep-alive
 * reports its outcome by a broadcast to this app's own service intent; an unforced one uploads
 * logs instead. An unregistered-device error unregisters the device and clears both enrollment
 * flags without any broadcast.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import responses.KeepAliveResponse;

import app.codes.ApiErrorCode;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;

import android.app.Activity;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdKeepAliveCompletion;
import com.landeto.tray.receivers.KeepAliveReceiver;

public class IOneIdKeepAliveCompletionImpl extends OneIdBaseImpl implements IOneIdKeepAliveCompletion {
    private static final String TAG = IOneIdKeepAliveCompletionImpl.class.getSimpleName();

    public IOneIdKeepAliveCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onKeepAliveCompletion(String responseJson) {
        // isEmpty is called on the reply directly, so it must be non-null. An empty reply makes
        // the whole method a no-op, with no log, no state change and no broadcast.
        if (!responseJson.isEmpty()) {
            ZLogger.i(TAG, "One::ID::Keep Alive Response received");
            ZLogger.v(TAG, "Keep alive response: ".concat(responseJson));

            ZLogger.printLengthyLog(responseJson, responseJson.length());

            KeepAliveResponse response = JsonManager.fromJson(responseJson, KeepAliveResponse.class);

            // A reply that fails to parse yields null and falls to the failure branch below, as
            // success false does.
            if (response != null && response.success) {
                ZLogger.i(TAG, "One::ID::Keep Alive success");

                // downloadType gathers every version mismatch into one request: a single mismatch
                // picks its own type, and any second one turns it into _ALL.
                PolicyDownloadType downloadType = PolicyDownloadType.NONE;
                boolean postureChanged = clientConfiguration.clientPolicy.postureVersion != response.postureVersion;
                boolean entitlementChanged = clientConfiguration.clientPolicy.entitlementVersion != response.entitlementVersion;
                // A stored entitlement version of 0 marks the first keep-alive. A mismatch on that
                // call is recorded at the end without fetching entitlements.
                boolean isFirstKeepAlive = clientConfiguration.clientPolicy.entitlementVersion == 0;

                // These log-fetch resets run on every successful reply and come before the
                // rollback check, so the rollback path gets them too.
                deviceManager.setLogFetchTimestamp(response.logFetchTs);
                deviceManager.setLogFetchCalled(false);
                deviceManager.setLogFetchUrl("");

                // On rollback the version checks, the credential hash update and the log upload
                // are all skipped. Only a forced keep-alive gets a broadcast, and it carries
                // iamRollback.
                if(response.zidMigrationRollback) {
                    // Handle Zid rollback
                    OneIdManager.getInstance().handleZidRollback();
                    if(sessionManager.isForceKeepAlive()) {
                        Intent intent = new Intent("landeto_service_intent");
                        // setPackage limits delivery to this app's own package; all three
                        // broadcasts in this method are built the same way.
                        intent.setPackage(Application.getAppContext().getPackageName());
                        intent.putExtra("result", 8);
                        intent.putExtra("iamRollback", true);
                        intent.putExtra("success", true);
                        intent.putExtra("showDialogue", 0);
                        sendBroadcast(intent);
                    }
                    return;
                }

                // check posture version with the one on the client, both must be same
                if (postureChanged){
                    ZLogger.e(TAG, "One::ID::Posture version mismatch. Posture Version: old [" + clientConfiguration.clientPolicy.postureVersion +
                            "], new [" + response.postureVersion + "]");
                    downloadType = PolicyDownloadType.POSTURE;
                    // Only the posture version is written back here; this method leaves the policy
                    // and company-config versions as cached.
                    clientConfiguration.clientPolicy.postureVersion = response.postureVersion;
                }

                // check policy version with the one on the client, both must match
                if (downloadType != PolicyDownloadType._ALL) {
                    if (clientConfiguration.clientPolicy.policyVersion != response.policyVersion) {
                        downloadType = (downloadType == PolicyDownloadType.NONE) ? PolicyDownloadType.POLICY : PolicyDownloadType._ALL;
                    }

                    if (clientConfiguration.clientPolicy.companyConfigVersion != response.companyConfigVersion) {
                        downloadType = (downloadType == PolicyDownloadType.NONE) ? PolicyDownloadType.COMPANY : PolicyDownloadType._ALL;
                    }
                }

                boolean isShow = false;
                // A policy download takes precedence, so an entitlement change is not fetched
                // separately when one is started.
                if (downloadType != PolicyDownloadType.NONE) {
                    // need to request for client policy
                    OneIdManager.getInstance().fetchDevicePolicy(downloadType, false, TrafficScope.ALL, activityRef.get());
                    isShow = true;
                } else {
                    if (entitlementChanged && !isFirstKeepAlive) {
                        ZLogger.i(TAG, "One::ID::Entitlement version mismatch. Entitlement Version: old [" + clientConfiguration.clientPolicy.entitlementVersion +
                                "], new [" + response.entitlementVersion + "]");
                        OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(), true);
                        isShow = true;
                    }
                    ZLogger.i(TAG, "One::ID::Skipping sending config download request.");
                }

                // The entitlement version is stored on every non-rollback success, even when the
                // refresh was skipped, so the next keep-alive compares against this new value.
                clientConfiguration.clientPolicy.entitlementVersion = response.entitlementVersion;
                Application.updateCredentialHashes(response.deviceOtpSha256Array);

                if (sessionManager.isForceKeepAlive()) {
                    Intent intent = new Intent("landeto_service_intent");
                    intent.setPackage(Application.getAppContext().getPackageName());
                    intent.putExtra("result", 8);
                    intent.putExtra("success", true);
                    // showDialogue is 1 only when a policy download or an entitlement refresh was
                    // started above.
                    intent.putExtra("showDialogue", isShow ? 1 : 0);
                    sendBroadcast(intent);
                } else {
                    // Without a forced keep-alive no broadcast is sent. Instead a new receiver
                    // checks the session user and the cached policy to see whether logs need
                    // uploading.
                    UserObject userObject = sessionManager.getUserObject();
                    KeepAliveReceiver receiver = new KeepAliveReceiver(Application.getAppContext());
                    receiver.uploadLogsIfNeeded(userObject, clientConfiguration.clientPolicy);
                }
            } else {
                ZLogger.d(TAG, "Failed getting KeepAlive. Response: ".concat(responseJson));
                // This case returns without broadcasting, so listeners of a forced keep-alive get
                // no result.
                if (response != null && response.error == ApiErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                    ZLogger.e(TAG, "Device not registered, unregistering device");
                    // Unregister the device and ask for re-registration.
                    OneIdManager.getInstance().unregisterDevice(activityRef.get());
                    AppPreferences.getInstance().setZiaEnrolled(false);
                    AppPreferences.getInstance().setZpaEnrolled(false);
                    return;
                } else if (response != null && response.error == ApiErrorCode.DEVICE_POSTURE_RESULT_MISSING.getCode()) {
                    ZLogger.e(TAG, "One::ID::Received posture results missing error.");
                }
                // Every other failure is broadcast with success false and no dialog. This includes
                // an unparseable reply and the posture-results error, which is only logged.
                Intent intent = new Intent("landeto_service_intent");
                intent.setPackage(Application.getAppContext().getPackageName());
                intent.putExtra("result", 8);
                intent.putExtra("success", false);
                intent.putExtra("showDialogue", 0);
                sendBroadcast(intent);
            }
        }
    }
}
