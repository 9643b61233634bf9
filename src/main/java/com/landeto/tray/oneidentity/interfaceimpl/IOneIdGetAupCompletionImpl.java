/*
 * Processes the AUP response returned during one-id login. It stores the normalized cloud name in
 * the session and fills the client configuration's AUP data, posture list, posture profiles,
 * company id and posture version. It then picks the next step: in the login flow it fetches
 * service entitlements without an activity; if AUP is enabled it asks the activity to show the AUP
 * screen; otherwise it fetches entitlements with the activity. A failed response or any exception
 * clears the login-in-progress flag. The configuration is not saved in this method.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import config.ClientConfiguration;

import app.util.CommonUtilities;
import app.util.JsonManager;

import response.AupResponse;

import com.landeto.business.responsecontracts.DevicePostureContract;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdGetAupCompletion;

import java.util.ArrayList;
import java.util.List;

public class IOneIdGetAupCompletionImpl extends OneIdBaseImpl implements IOneIdGetAupCompletion {
    private static final String TAG = "IOneIdGetAupCompletionImpl";

    public IOneIdGetAupCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdGetAupComplete(String response) {
        try {
            AupResponse aupResponse = JsonManager.fromJson(response, AupResponse.class);
            if (aupResponse.success) {
                if(aupResponse.aupEnabled)
                    ZLogger.i(TAG, "One::ID::AUP was enabled.");
                else
                    ZLogger.i(TAG, "One::ID::AUP is not enabled.");

                ZLogger.d(TAG, "ZIA cloud name: " + aupResponse.ziaCloudName);
                // The session and aupData both get the name as returned by ensureTopLevelDomain,
                // not the raw response value.
                String ziaCloudName = CommonUtilities.ensureTopLevelDomain(aupResponse.ziaCloudName);
                sessionManager.setCloudName(ziaCloudName);

                // When no configuration is loaded yet, a new one is created so the assignments
                // below have an object to write into.
                if (clientConfiguration == null) {
                    clientConfiguration = new ClientConfiguration();
                }

                // The boolean is kept as the string "1" or "0", which isAupEnabled reads back
                // below.
                clientConfiguration.aupData.aupEnabled = aupResponse.aupEnabled ? "1" : "0";
                clientConfiguration.aupData.aupType = aupResponse.aupType;
                clientConfiguration.aupData.aupData = aupResponse.aupData;
                clientConfiguration.aupData.aupDays = aupResponse.aup_days;
                clientConfiguration.aupData.ziaCloudName = ziaCloudName;
                clientConfiguration.aupData.enablePkce = aupResponse.enablePKCE;
                clientConfiguration.aupData.postureVersion = aupResponse.postureVersion;

                List<String> devicePosture = aupResponse.devicePosture;
                List<DevicePostureContract> profileData = new ArrayList<>();
                // Each posture entry is itself a JSON string and is parsed on its own, so a list
                // of two strings gives two contracts. A null list throws here, and the catch then
                // clears the login flag.
                for (String deviceposture : devicePosture) {
                    profileData.add(JsonManager.fromJson(deviceposture, DevicePostureContract.class));
                }
                clientConfiguration.aupData.devicePosture = profileData;
                clientConfiguration.postureProfileTunnelObjects = Application.buildPostureProfiles(profileData);
                clientConfiguration.clientPolicy.companyInfo.companyId = aupResponse.companyId;
                clientConfiguration.clientPolicy.postureVersion = aupResponse.postureVersion;

                // The login flow takes priority: entitlements are fetched even when AUP is
                // enabled, and the AUP screen is shown only outside it.
                if (sessionManager.isLoginFlow()) {
                    OneIdManager.getInstance().fetchServiceEntitlements(null, false);
                } else if(clientConfiguration.aupData.isAupEnabled()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("call_aup_activity", true);
                    callActivity(bundle);
                } else {
                    OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(), false);
                }
            } else {
                sessionManager.setLoginInProgress(false);
            }
        } catch (Exception e) {
            sessionManager.setLoginInProgress(false);
            ZLogger.i(TAG, e.getMessage());
        }
    }

}
