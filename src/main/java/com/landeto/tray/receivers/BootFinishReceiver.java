/*
 * Restores the session after a device boot, or when the system auto-starts the VPN service,
 * without running the boot path twice. A VPN-service start sets the always-on and
 * launched-by-system flags. The next boot broadcast then clears that flag and returns. On a locked
 * boot, work continues only if storage encryption is active. When logged in, it stops packet
 * capture, checks the configuration, turns the VPN on, starts ZDX and may reset the AUP time. When
 * logged out, it may start auto-enrollment.
 */
package com.landeto.tray.receivers;

import app.tunnel.NotificationType;
import app.tunnel.Severity;

import auth.manager.MobileIdpAutoEnrollManager;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import config.ClientConfiguration;

import store.ConfigStore;

/**
 * Broadcast receiver for boot completion (including locked boot on encrypted devices) and
 * VPN service auto-start, restarting ZApp if needed.
 */
public class BootFinishReceiver extends BaseReceiver {

    private static final String TAG = "BootFinishReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final UserManager um;
        final DevicePolicyManager dpm;

        super.onReceive(context, intent);
        // The extra defaults to false, so a plain boot broadcast takes the else branch.
        boolean isFromVpnService = intent.getBooleanExtra("AutoStartFromVpnService", false);
        if(isFromVpnService){
            ZLogger.i(TAG, "received from vpn service");
            DevicePreferences.getInstance().setAlwaysOnVpn(true);
            ZLogger.d(TAG, "onReceive: setting Application.setVpnServiceLaunchedBySystem : true");
            Application.setVpnServiceLaunchedBySystem(true);
        } else {
            ZLogger.i(TAG, "received boot finish");
            // The flag is consumed once: the first boot broadcast after a system VPN launch clears
            // it and stops, so later boots run the full path.
            if (Application.isVpnServiceLaunchedBySystem()) {
                ZLogger.i(TAG, "vpn service already launched by system, returning");
                ZLogger.d(TAG, "onReceive: setting Application.setVpnServiceLaunchedBySystem : false");
                Application.setVpnServiceLaunchedBySystem(false);
                return;
            }
        }

        ReceiverSetup.setUp();
        um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An unlocked user always continues; before unlock, work continues only when device
        // encryption status is active.
        if (!um.isUserUnlocked()) {
            ZLogger.d(TAG, "onLock-Boot event");
            if (dpm.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
                ZLogger.d(TAG, "onLock-Boot , device not encrypted");
                return;
            }
        }
        ZLogger.d(TAG, "Boot completed : " + intent.getAction());

        DevicePreferences devicePreferences = DevicePreferences.getInstance();
        AppPreferences appPreferences = AppPreferences.getInstance();

        if (appPreferences.isLogged()) {
            ZLogger.d(TAG, "session logged in");
            if (devicePreferences.isPacketCapture()) {
                ZLogger.d(TAG, "stopping packet capture on reboot");
                devicePreferences.setPacketCapture(false);
                showNotification(new NotificationInfoObject(NotificationType.STOP_PACKET_CAPTURE,
                        context.getString(NotificationType.STOP_PACKET_CAPTURE.getMessageResId()),
                        Severity.LOW,
                        false));
            }

            // A logged-in session with no configuration or policy is cleared and the process
            // exits. From here clientPolicy is assumed non-null, and companyInfo is read without a
            // further check.
            if ((ConfigStore.getInstance().getClientConfiguration() == null) || (ConfigStore.getInstance().getClientConfiguration().clientPolicy == null)) {
                ZLogger.e(TAG, "onReceive : " + ((ConfigStore.getInstance().getClientConfiguration() == null) ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                Application.clearSessionAndExit();
                return;
            }

            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
            if ((devicePreferences.isZpnEnabled() && !(devicePreferences.isPrivateAccessTurnedOff()))
                    || (devicePreferences.isZiaEnabled() && !(devicePreferences.isWebsecurityTurnedOff()))) {
                ZLogger.i(TAG, "Post boot, ZApp is set to launch");
                ZLogger.d(TAG, "onReceive: setting Application.setNativeTunnelRunning : false");
                // The VPN is turned on when either service is enabled and not turned off by the
                // user.
                setVpnState(context, true);
            }
            if(clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser && !devicePreferences.isBrowserAuthInProgress()) {
                TunnelConfigManager.getInstance().startZdx();
            }

            AupInfoObject aupInfoObject = clientConfiguration.clientPolicy.companyInfo.aupInfo;
            if (aupInfoObject != null) {
                // For an enabled AUP of type 2, the last AUP time is reset to 0 on each boot.
                if (aupInfoObject.isAupEnabled() && aupInfoObject.aupType == 2) {
                    AppPreferences.getInstance().setLastAupTime(0);
                }
            }
        } else {
            // A logged-out device starts auto-enrollment only when the auto-enroll configuration
            // is satisfied; otherwise nothing happens.
            if (Application.isAutoEnrollConfigSatisfied()) {
                ZLogger.d(TAG, "Enrolling device");
                devicePreferences.setAupInProgress(false);
                MobileIdpAutoEnrollManager enrollManager = new MobileIdpAutoEnrollManager();
                enrollManager.fetchAup();
            }
        }
    }
}
