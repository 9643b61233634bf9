package com.landeto.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.tray.managers.TunnelConfigManager;

/**
 * Subclasses must call super.onReceive before using landetoServiceInteractionManager; the field
 * stays null until then.
 */
public class BaseVpnStartReceiver extends BroadcastReceiver {
    protected TunnelConfigManager landetoServiceInteractionManager;

    /**
     * Obtains the service interaction manager instance
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        landetoServiceInteractionManager = TunnelConfigManager.getInstance();
    }

    /**
     * Same as startVpn(context, false): a normal start, not a forced restart.
     */
    protected void startVpn(Context context) {
        StartVpnUtil.startVpn(context, false);
    }

    protected void startVpn(Context context, boolean forceRestart) {
        StartVpnUtil.startVpn(context, forceRestart);
    }

}
