/*
 * Turns an incoming broadcast into one tunnel action chosen by its boolean extras: starting or
 * restarting the tunnel, or setting the search domain.
 */
package com.landeto.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import managers.TunnelManager;

public class VpnInteractionReceiver extends BroadcastReceiver {
    private static final String TAG = "VpnInteractionReceiver";

    private TunnelManager tunnelManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        tunnelManager = TunnelManager.getInstance();
        ZLogger.d(TAG, "VpnInteractionReceiver called!");
        // A null intent does nothing.
        if (intent != null) {
            final boolean isSkipTunInterface = intent.getBooleanExtra("skipTunInterfaceStart", false);
            final boolean isSetSearchDomain = intent.getBooleanExtra("setSearchDomain", false);
            // skipTunInterfaceStart takes priority when both extras are true; it sets the app
            // flag, then starts the tunnel if the auth library is not loaded or restarts the VPN
            // if it is. With neither extra, the flag is cleared before starting.
            if(isSkipTunInterface) {
                ZLogger.d(TAG, "skipTunInterfaceStart is true!");
                Application.setSkipTunInterfaceStart(true);
                if (!Application.getAuthLibLoaded()) {
                    tunnelManager.startTunnel();
                } else {
                    tunnelManager.restartVpn();
                }
            } else if(isSetSearchDomain) {
                ZLogger.d(TAG,"setSearchDomain is true!");
                tunnelManager.setSearchDomain();
            } else {
                Application.setSkipTunInterfaceStart(false);
                tunnelManager.startTunnel();
            }
        }
    }

}
