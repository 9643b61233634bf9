/*
 * Starts the VPN by one of two paths: a forced restart through TunnelConfigManager, or a broadcast
 * asking the service to start.
 */
package com.landeto.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.TunnelConfigManager;

public class StartVpnUtil {

    public static void startVpn(Context context, boolean forceRestartZapp) {

        TunnelConfigManager landetoServiceInteractionManager = TunnelConfigManager.getInstance();
        // The value returned by prepare is not used.
        VpnService.prepare(context);

        if (forceRestartZapp) {
            ZLogger.i("StartVpnUtil", "forceRestart");
            landetoServiceInteractionManager.restartLandetoService();
        } else {
            // Without forceRestartZapp, no restart is attempted; only the start broadcast is sent.
            startVpn(context);
        }
    }

    /**
     * This method will send message to a service to start .
     *
     * @param context context used to send the broadcast
     */
    private static void startVpn(Context context) {
        // The service is expected to listen for this action; the extras carry result 5 and
        // showDialogue 0.
        Intent serviceIntent = new Intent("landeto_service_intent");
        serviceIntent.putExtra("result", 5);
        serviceIntent.putExtra("showDialogue", 0);
        ZLogger.d("StartVpnUtil", "start Vpn !");
        context.sendBroadcast(serviceIntent);
    }
}
