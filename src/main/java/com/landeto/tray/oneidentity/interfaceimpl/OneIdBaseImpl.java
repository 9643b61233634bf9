/*
 * Handles One::ID responses after the entitlement and registration steps, then moves the flow on
 * to the next step. Entitlement payloads are parsed from JSON and copied into the shared client
 * configuration. When at least one service is enabled, that data is used to build a device
 * registration request; otherwise the error goes to showErrorOneId. Two static flags are shared by
 * every instance, so checkAndFetchPolicy continues only after both are set, and then clears them.
 * Results reach the user by relaunching the held activity with Bundle extras through callActivity.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import config.ClientConfiguration;

import app.resources.StringIds;

import app.util.JsonManager;

import app.codes.AppCategory;
import app.codes.DeviceType;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;

import contracts.EntitlementResponseContract;

import store.ConfigStore;

import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceRegisterContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.modelobjects.UserObject;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Base class for One::ID completion handlers.
 */
public abstract class OneIdBaseImpl {
    /**
     * Static, so one handler instance can set it and another can read it; together with the ZPA
     * flag it gates checkAndFetchPolicy.
     */
    protected static boolean isZIARegistrationComplete = false;
    protected static boolean isZPARegistrationComplete = false;
    protected AppPreferences sessionManager;
    protected DevicePreferences deviceManager;
    protected ClientConfiguration clientConfiguration;
    /**
     * Held weakly so a pending callback does not keep a closed activity alive; every use checks
     * get() for null.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Base methods read this instance field, so the static TAG declared in
     * OneIdZidDeviceUpdateCompletionImpl does not change the tag these methods log with.
     */
    protected String TAG = OneIdBaseImpl.class.getSimpleName();

    public OneIdBaseImpl(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        sessionManager = AppPreferences.getInstance();
        // Captured once here; the entitlement handlers change this same object in place, and
        // saveClientConfiguration persists it.
        clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        deviceManager = DevicePreferences.getInstance();
    }

    protected void callActivity(Bundle bundle) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // The intent targets the activity's own class, so the same screen is started again
                // and receives the extras.
                Intent activityIntent = new Intent(activity, activity.getClass());
                // If the activity is finishing or destroyed, nothing is started and the bundle is
                // dropped with only a log line.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activityIntent.putExtras(bundle);
                    activity.startActivity(activityIntent);
                } else {
                    ZLogger.e(TAG, "callActivity: Activity has been finished/destroyed");
                }
            } else ZLogger.e(TAG, "callActivity: activity is null");
        } else {
            ZLogger.e(TAG, "callActivity: ActivityRef is null");
        }
    }

    protected void checkAndFetchPolicy() {
        ZLogger.d(TAG, "checkAndFetchPolicy called");
        // Continue only once both ZIA and ZPA registration are completed
        if (!(isZIARegistrationComplete && isZPARegistrationComplete)) {
            return;
        }
        // Both flags are cleared before the fetch, so a later call returns early until both
        // registrations set them again.
        isZPARegistrationComplete = false;
        isZIARegistrationComplete = false;
        ZLogger.d(TAG, "checkAndFetchPolicy: ZIA/ZDX and ZPA registration completed");

        if (!sessionManager.isOneIdPolicyFetched()) {
            ZLogger.d(TAG, "checkAndFetchPolicy: fetching policy");
            // Set before the fetch begins, so the next completed pair takes the else branch and
            // reports register_success instead of fetching a second time.
            sessionManager.setOneIdPolicyFetched(true);
            // Passes null when the weakly held activity has already been released.
            OneIdManager.getInstance().fetchDevicePolicy(PolicyDownloadType._ALL, true, TrafficScope.PROXY, activityRef != null ? activityRef.get() : null);
        } else {
            ZLogger.i(TAG, "One::ID::checkAndFetchPolicy: skip fetch device policy. Policy already fetched");

            Bundle bundle = new Bundle();
            bundle.putBoolean("register_success", true);
            callActivity(bundle);
        }
    }

    public void processOneIdFetchEntitlement(String payload) {
        EntitlementResponseContract entitlementResponse = JsonManager.fromJson(payload, EntitlementResponseContract.class);
        if (entitlementResponse.success) {
            ZLogger.i(TAG, "One::ID::Fetch entitlement success");
            ZLogger.d(TAG, "One::ID::ziaEnabledForUser: " + entitlementResponse.ziaEnabled + ", zpaEnabledForUser: " + entitlementResponse.zpaEnabled + ", upmEnabledForUser: " + entitlementResponse.zdxEnabled);

            // The response's zdxEnabled value is stored as upmEnabledForUser.
            clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser = entitlementResponse.ziaEnabled;
            clientConfiguration.clientPolicy.companyInfo.zpaEnabledForUser = entitlementResponse.zpaEnabled;
            clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser = entitlementResponse.zdxEnabled;

            clientConfiguration.oneIdDataObject.setRegistrationToken(entitlementResponse.registrationToken);

            // The error applies only when all three flags are false; for example,
            // ziaEnabled=false, zpaEnabled=true and zdxEnabled=false still registers the device.
            if (!entitlementResponse.ziaEnabled && !entitlementResponse.zpaEnabled && !entitlementResponse.zdxEnabled) {
                ZLogger.d(TAG, "One::ID::No entitlement assigned");
                // The code "0" is parsed to the integer 0 inside showErrorOneId.
                showErrorOneId("0", String.valueOf(StringIds.no_entitlement_assigned));
            } else {
                UserObject userObject = AppPreferences.getInstance().getUserObject();
                DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
                // The request combines the device public key, the user email, device details, the
                // carrier, the app version and the external device id; the rooted state is sent as
                // "1" or "0".
                DeviceRegisterContract deviceRegisterRequest = new DeviceRegisterContract(clientConfiguration.oneIdDataObject.getDevicePubKey(),
                        userObject.getEmail(),
                        deviceObject.getUdid(),
                        deviceObject.getHardwareId(),
                        deviceObject.getOwner(),
                        deviceObject.getManufacturer(),
                        deviceObject.getModel(),
                        deviceObject.getOSVersion(),
                        deviceObject.getMacAddress(),
                        deviceObject.getLocale(),
                        NetworkRetrieverUtil.getInstance().getCarrierName(),
                        Application.getAppVersionName(),
                        deviceObject.isRooted() ? "1" : "0",
                        "",
                        AppCategory.LANDETO_APP.getCode(),
                        deviceObject.getDeviceUid(),
                        deviceObject.getDeviceHostname(),
                        clientConfiguration.clientPolicy.postureVersion,
                        String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode()),
                        deviceManager.getExternalDeviceId());

                // The registration token stored just above is read back here, and the completion
                // handler receives the same activity, or null if it has been released.
                OneIdAuthLibraryInterface.registerDevice(clientConfiguration.oneIdDataObject.getOneIdCloudHost(), JsonManager.toJson(deviceRegisterRequest), clientConfiguration.oneIdDataObject.getUserAccessToken(), clientConfiguration.oneIdDataObject.getRegistrationToken(), new IOneIdDeviceRegistrationCompletionImpl(activityRef != null ? activityRef.get() : null));
            }
        } else {
            ZLogger.e(TAG, "One::ID::Fetch entitlement fail with error = " + entitlementResponse.errorCode);
            showErrorOneId(entitlementResponse.errorCode, entitlementResponse.errorDesc);
        }
    }

    public void processOneIdUpdatedEntitlement(String payload) {
        EntitlementResponseContract entitlementResponse = JsonManager.fromJson(payload, EntitlementResponseContract.class);
        if (entitlementResponse.success) {
            ZLogger.i(TAG, "One::ID::Fetch entitlement success");
            ZLogger.d(TAG, "One::ID::ziaEnabledForUser: " + entitlementResponse.ziaEnabled + ", zpaEnabledForUser: " + entitlementResponse.zpaEnabled + ", upmEnabledForUser: " + entitlementResponse.zdxEnabled);

            clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser = entitlementResponse.ziaEnabled;
            clientConfiguration.clientPolicy.companyInfo.zpaEnabledForUser = entitlementResponse.zpaEnabled;
            clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser = entitlementResponse.zdxEnabled;

            clientConfiguration.oneIdDataObject.setRegistrationToken(entitlementResponse.registrationToken);

            // setPackage limits delivery of this broadcast to receivers in this app's own package.
            Intent intent = new Intent("landeto_service_intent");
            intent.setPackage(Application.getAppContext().getPackageName());
            intent.putExtra("result", 7);
            intent.putExtra("showDialogue", 0);
            sendBroadcast(intent);
            // During migration, the used-OTP bitmask is reported only when ZIA or ZPA is enabled.
            // The migrating flag is cleared and the configuration saved in either case.
            if (clientConfiguration.isZidMigrating) {
                if (entitlementResponse.ziaEnabled || entitlementResponse.zpaEnabled) {
                    OneIdManager.getInstance().updateUsedOtp(OneIdManager.getInstance().getUsedOtpBitmask());
                }
                clientConfiguration.isZidMigrating = false;
                ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
                ZLogger.d(TAG, "handleZidMigration device migration done!");
            }
        } else {
            // On failure this method only logs; unlike processOneIdFetchEntitlement, it shows no
            // error.
            ZLogger.e(TAG, "One::ID::Fetch entitlement fail with error = " + entitlementResponse.errorCode + ": " + entitlementResponse.errorDesc);
        }
    }

    /**
     * Protected and non-final, so a subclass can override how broadcasts are sent.
     */
    protected void sendBroadcast(Intent intent) {
        Application.getAppContext().sendBroadcast(intent);
    }

    public void showErrorOneId(String errorCode, String errorDesc) {
        ZLogger.d(TAG, "showErrorOneId: " + errorCode + " : " + errorDesc);
        // The error is shown only while the user is not logged in; otherwise only the log line
        // above remains.
        if (!sessionManager.isLogged()) {
            Bundle bundle = new Bundle();
            // errorCode must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException for anything else.
            bundle.putInt("one_id_show_error", Integer.parseInt(errorCode));
            bundle.putString("error_desc", errorDesc);
            callActivity(bundle);
        }
    }
}
