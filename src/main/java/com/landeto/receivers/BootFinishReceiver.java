/*
 * Reacts to boot completion and to an intent carrying the AutoStartFromVpnService extra, using the
 * application's tunnel-connected flag to coordinate the two. The VPN-service intent sets the flag
 * and proceeds; a boot intent that then finds the flag set clears it and stops, so only one of
 * that pair does the work. Before the user unlocks the device, work continues only if storage
 * encryption is active. A logged-in session gets packet capture stopped, the app launched when ZIA
 * or ZPN should run, and ZDX started; without a session, auto-enrollment may start.
 */
package com.landeto.receivers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;

import appinfo.AppInfoHolder;

import enrollment.AutoEnrollTask;

import notification.NotificationType;

import managers.DeviceManager;
import managers.EventNotifier;
import managers.SessionManager;

import resources.AppStrings;

import vpn.VpnControl;

public class BootFinishReceiver extends BaseReceiver {
    private static final String TAG = "BootFinishReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // A boot intent that arrives before the VPN-service intent sees the flag as false and
        // proceeds, and the later VPN-service intent proceeds as well.
        if (intent.getBooleanExtra("AutoStartFromVpnService", false)) {
            ZLogger.i(TAG, "received from vpn service");
            ZLogger.d(TAG, "onReceive: setting Application.setVpnServiceLaunchedBySystem : true");
            Application.setTunnelConnected(true);
        } else {
            ZLogger.i(TAG, "received boot finish");
            if (Application.getTunnelConnected()) {
                ZLogger.i(TAG, "vpn service already launched by system, returning");
                ZLogger.d(TAG, "onReceive: setting Application.setVpnServiceLaunchedBySystem : false");
                Application.setTunnelConnected(false);
                return;
            }
        }
        AppBootstrap.ensureInitialized();
        UserManager um = (UserManager) context.getSystemService (Context.USER_SERVICE);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // While the user has not unlocked the device, processing stops here unless
        // DevicePolicyManager reports the encryption status as ACTIVE.
        if (!um.isUserUnlocked()) { // before unlock, continue only on an encrypted device
            ZLogger.d(TAG,"onLock-Boot event");
            if(dpm.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE){
                ZLogger.d(TAG, "onLock-Boot , device not encrypted");
                return;
            }
        }
        ZLogger.d(TAG, "Boot completed : " + intent.getAction());
        DeviceManager dm = DeviceManager.getInstance();

        if (SessionManager.getInstance().isLoggedIn()) {
            ZLogger.d(TAG, "session logged in");
            //check if packet capture enabled and stop packet capture
            if (DeviceManager.getInstance().isPacketCaptureEnabled()) {
                ZLogger.d(TAG, "stopping packet capture on reboot");
                DeviceManager.getInstance().setPacketCaptureEnabled(false);
                EventNotifier stopPacketCaptureNotification = new EventNotifier(Application.getAppContext(), NotificationType.STOP_PACKET_CAPTURE);
                stopPacketCaptureNotification.setTitle(AppStrings.notificationTitle);
                stopPacketCaptureNotification.send();
            }

            if (AppInfoHolder.getInstance().getApplicationInfo() != null && AppInfoHolder.getInstance().getApplicationInfo().companyObject != null) {
                CompanyObject companyObject = AppInfoHolder.getInstance ().getApplicationInfo ().companyObject;
                // The same start rule as on app replace applies: a positive ZPN disable timeout
                // still counts even when the user disabled ZPN.
                if ((dm.isZiaEnabled() && !dm.isZiaDisabledByUser()) || (dm.isZpnEnabled() && (!dm.isZpnDisabledByUser() || dm.getZpnDisableTimeout() > 0))) {
                    ZLogger.i(TAG, "Post boot, ZApp is set to launch");
                    ZLogger.d(TAG, "onReceive: setting Application.setNativeTunnelRunning : false");
                    // The enrolled flag is cleared just before launchZApp is called with true.
                    Application.setEnrolled(false);
                    launchZApp(context, true);
                }

                // ZDX is decided separately from the launch above, using the company setting and
                // the user's own disable flag.
                if (companyObject.getZdxEnabledForUser() && !dm.isZdxDisabledByUser()) {
                    VpnControl.startZdx();
                }
            } else {
                // With application info or the company object missing, the session data is cleared
                // and nothing is launched.
                ZLogger.e(TAG, "onReceive : " + (AppInfoHolder.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                Application.clearSessionData(context);
            }
        } else if (Application.isAutoEnrollReady()) {
            ZLogger.d(TAG, "Enrolling device");
            new AutoEnrollTask(context).start();
        }
    }
}
