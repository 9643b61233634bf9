/*
 * Handles the unregistration callbacks and decides when logout can finish. A successful device
 * unregistration starts ZIA and/or ZPA unregistration, according to which enrollments the session
 * still records. Each ZIA or ZPA callback clears its enrollment flag only on success. After every
 * callback, sendBroadcast checks that neither flag remains. Only then does it either broadcast
 * result 9 to the running service or log out and clear the user session in place. The ZPA callback
 * can also restart the service afterwards.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import store.ConfigStore;

import com.landeto.database.DatabaseHandler;

import android.app.Activity;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDeviceUnregistrationCompletion;

public class IOneIdDeviceUnregistrationCompletionImpl extends OneIdBaseImpl implements IOneIdDeviceUnregistrationCompletion {

    private final String TAG = "IOneIdDeviceUnregistrationCompletionImpl";
    /**
     * This singleton performs the logout when the service is not running.
     */
    private final TunnelConfigManager landetoServiceInteractionManager = TunnelConfigManager.getInstance();
    /**
     * The handler is built once per instance with the application context, and clearUserSession
     * closes it after deleting the user's rows.
     */
    private final DatabaseHandler databaseHandler = new DatabaseHandler(Application.getAppContext());
    /**
     * When true, the ZPA completion restarts the service after the logout check.
     */
    private boolean restartService;

    public IOneIdDeviceUnregistrationCompletionImpl(Activity activity, boolean restartService) {
        super(activity);
        this.restartService = restartService;
    }

    /**
     * The user's database rows are deleted by the current user id first, then the session and the
     * stored configuration are cleared.
     */
    private void clearUserSession() {
        ZLogger.d(TAG, "ClearUserSession Called");
        databaseHandler.deleteUserData(Application.getUserObject().getUserId());
        databaseHandler.close();
        sessionManager.clearUserSession();
        ConfigStore.getInstance().clear();
    }

    private void sendBroadcast() {
        // Nothing happens while any enrollment remains. For example, with ZIA cleared but ZPA
        // still enrolled, the call returns and the later ZPA callback repeats the check.
        if(!sessionManager.isZiaEnrolled() && !sessionManager.isZpaEnrolled()) {
            if(Application.isServiceRunning()) {
                ZLogger.d(TAG, "sendBroadcast");
                Intent intent = new Intent("landeto_service_intent");
                intent.setPackage(com.landeto.tray.application.Application.getAppContext().getPackageName());
                intent.putExtra("result", 9);
                intent.putExtra("showDialogue", 0);
                sendBroadcast(intent);
            } else {
                ZLogger.d(TAG, "logging out in background");
                landetoServiceInteractionManager.logout();
                clearUserSession();
            }
        }
    }

    @Override
    public void onOneIdDeviceUnregistrationCompletion(String response) {
        OneIdBaseResponseContract unRegisterResponseDeviceUnregister = JsonManager.fromJson(response, OneIdBaseResponseContract.class);
        if (unRegisterResponseDeviceUnregister != null && unRegisterResponseDeviceUnregister.success) {
            ZLogger.i(TAG, "One::ID::Unregister Device success");

            // The two checks are independent, so both unregistrations may start from one callback.
            if(sessionManager.isZiaEnrolled()) {
                ZLogger.d(TAG, "One::ID::unregisterWithZIA start.");
                OneIdManager.getInstance().unregisterWithZia(activityRef.get());
            }

            if(sessionManager.isZpaEnrolled()) {
                ZLogger.d(TAG, "One::ID::unregisterWithZPA start.");
                OneIdManager.getInstance().unregisterWithZpa(activityRef.get(), false);
            }

        } else {
            ZLogger.e(TAG, " One::ID::Unregister Device failed with error : " + (unRegisterResponseDeviceUnregister != null ? unRegisterResponseDeviceUnregister.errorCode : null));
        }

        // The check runs on success and on failure. With no enrollments it completes logout at
        // once. After a failure that left the flags set, it does nothing.
        sendBroadcast();
    }

    @Override
    public void onOneIdDeviceUnregistrationZIACompletion(String response) {
        OneIdBaseResponseContract unRegisterResponseZiaUnregister = JsonManager.fromJson(response, OneIdBaseResponseContract.class);
        if (unRegisterResponseZiaUnregister != null && unRegisterResponseZiaUnregister.success) {
            ZLogger.d(TAG, "One::ID::Unregistration ZIA complete.");
            // The flag is cleared only on success. After a failure it stays set and blocks the
            // logout in sendBroadcast.
            sessionManager.setZiaEnrolled(false);
        } else {
           ZLogger.e(TAG, "One::ID::Unregistration ZIA fail.");
        }
        sendBroadcast();
    }

    @Override
    public void onOneIdDeviceUnregistrationZPACompletion(String response) {
        OneIdBaseResponseContract unRegisterResponseZpaUnregister = JsonManager.fromJson(response, OneIdBaseResponseContract.class);
        if (unRegisterResponseZpaUnregister != null && unRegisterResponseZpaUnregister.success) {
            ZLogger.d(TAG, "One::ID::Unregistration ZPA complete.");
            sessionManager.setZpaEnrolled(false);
        } else {
            ZLogger.e(TAG, "One::ID::Unregistration ZPA fail: " + (unRegisterResponseZpaUnregister != null ? unRegisterResponseZpaUnregister.errorCode + ": " + unRegisterResponseZpaUnregister.errorDesc : null));
        }
      // The logout check runs before the optional restart.
      sendBroadcast();
      if(restartService) {
          TunnelConfigManager.getInstance().restartLandetoService();
      }
    }
}
