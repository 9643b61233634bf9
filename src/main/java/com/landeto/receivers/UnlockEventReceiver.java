/*
 * Handles device unlock. When a session is logged in, it restarts the VPN if private access or web
 * security should be on, and it always queues a network-change tunnel command. When no session is
 * logged in, it starts auto-enrollment if managed configuration asks for it.
 */
package com.landeto.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import app.core.AppContext;
import com.landeto.application.ApplicationInfo;
import auth.manager.MobileIdpAutoEnrollManager;
import com.landeto.enums.TunnelCommandEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.CompanyObject;
import app.tunnel2.TunnelIntManager;
import app.tunnel2.TunnelWorker;

/**
 * The Unlock receiver listens to unlock events
 */
public class UnlockEventReceiver extends BroadcastReceiver {

    private static final String TAG = "com.landeto.receivers.UnlockEventReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.v(TAG, "Un-locked event received : " + intent.getAction());

        DeviceManager deviceManager = new DeviceManager(context);
        SessionManager sessionManager = new SessionManager(context);

        if (sessionManager.isLoggedIn()) {
            ZLogger.v(TAG, "session logged in");
            // The companyObject is read only for the proxy check below, and that check needs it to
            // be present.
            CompanyObject companyObject = ApplicationInfo.getInstance().getApplicationInfoObject().companyObject;

            //Start zApp
            if ((deviceManager.isDeviceZpnEnabled() && !deviceManager.getDevicePrivateAccessTurnedOff()) || (companyObject.isProxyEnabled() && (!deviceManager.getDeviceWebSecurityTurnedOff() || deviceManager.getReactivateWebSecurityMinutes() > 0))) {
                //device is zpn or web security enabled, the user didn't turn off the connection ( or they did and it is scheduled to re-enable)
                ZLogger.i(TAG, "Un-locked event, ZApp is set to launch");
                // Clears the native-tunnel flag before starting, so the start request does not see
                // a tunnel from before the unlock as already running.
                AppContext.setNativeTunnelRunning(false);
                // Not forced, so this sends the start broadcast rather than restarting the
                // service.
                StartVpnUtil.startVpn(context, false);
            }
            //TUNNEL COMMAND TriggerNetworkChange
            TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.NETWORK_CHANGE));
        } else {
            // Only the value 1 triggers enrollment; any other value leaves a logged-out device
            // idle.
            if (deviceManager.getManagedCofigEnrollAutomatically() == 1) {
                ZLogger.i(TAG, "Starting Auto-enrollment");
                MobileIdpAutoEnrollManager enrollManager = new MobileIdpAutoEnrollManager();
                enrollManager.fetchAup();
            }
        }
    }
}
