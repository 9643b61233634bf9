/*
 * Handles the reply to MA cloud discovery by storing the returned cloud contract on the client
 * configuration and choosing the next step. During auto-enroll, the first listed contract's
 * hostname and service id go into the session and getAup is called; otherwise the activity is told
 * that discovery succeeded. A failed or unparseable reply, or an empty contract list during
 * auto-enroll, shows an error and ends auto-enroll.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.resources.StringIds;

import app.util.JsonManager;

import responses.MADiscoveryResponse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdMADiscoveryCompletion;

public class IOneIdMADiscoveryCompletionImpl extends OneIdBaseImpl implements IOneIdMADiscoveryCompletion {

    private String TAG = "IOneIdMADiscoveryCompletionImpl";

    public IOneIdMADiscoveryCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdMADiscoveryComplete(String responseJson) {
        ZLogger.d(TAG, "onOneIdMADiscoveryComplete: " + responseJson);
        try {
            MADiscoveryResponse maDiscoveryResponse = JsonManager.fromJson(responseJson, MADiscoveryResponse.class);
            if (maDiscoveryResponse != null && maDiscoveryResponse.success) {
                clientConfiguration.oneIdDataObject.setMaCloudContract(maDiscoveryResponse.maCloudContract);
                if (sessionManager.isAutoEnrollInProgress() && clientConfiguration.oneIdDataObject.getMaCloudContracts().isEmpty()) {
                    onOneIDMADiscoveryFailure();
                } else if (sessionManager.isAutoEnrollInProgress()) {
                    ZLogger.i(TAG, "onOneIdMADiscoveryComplete: Auto enroll is in progress, calling getAup");
                    // Only the first contract in the list is used on the auto-enroll path.
                    sessionManager.setMaHostName(clientConfiguration.oneIdDataObject.getMaCloudContracts().get(0).hostname);
                    sessionManager.setOneIdServiceId(clientConfiguration.oneIdDataObject.getMaCloudContracts().get(0).serviceId);
                    OneIdManager.getInstance().getAup(null);
                } else {
                    passMACloudListToActivity();
                }
            } else {
                onOneIDMADiscoveryFailure();
            }
        } catch (Exception e) {
            // An exception ends auto-enroll but, unlike the failure path, shows no error and only
            // logs its message.
            sessionManager.setAutoEnrollInProgress(false);
            ZLogger.i(TAG, e.getMessage());
        }
    }

    private void passMACloudListToActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ma_discovery_success", true);
        callActivity(bundle);
    }

    private void onOneIDMADiscoveryFailure() {
        // Falls back to the application context when the activity is gone, so the error text can
        // still be loaded. The error is shown with the fixed code "0".
        Context ctx = activityRef.get() != null? activityRef.get(): Application.getAppContext();
        showErrorOneId("0", ctx.getString(StringIds.ma_discovery_failed));
        sessionManager.setAutoEnrollInProgress(false);
    }
}
