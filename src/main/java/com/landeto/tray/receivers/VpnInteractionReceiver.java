/*
 * Acts on control flags carried by tunnel broadcasts: logoutUser, setSearchDomain and
 * prefixChanged are checked in that order, and only the first true one acts. With none set, the
 * tunnel manager is asked to start its service and the VPN; a null intent does nothing.
 */
package com.landeto.tray.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

public class VpnInteractionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TunnelConfigManager tunnelManager = TunnelConfigManager.getInstance();
		ZLogger.d("VpnInteractionReceiver", "VpnInteractionReceiver called!");
		if (intent != null) {
			// Missing extras count as false, so an intent with no flags reaches the final branch.
			boolean dnsGatewaySearchDomain = intent.getBooleanExtra("setSearchDomain", false);
			boolean prefixChange = intent.getBooleanExtra("prefixChanged", false);
			boolean logoutUser = intent.getBooleanExtra("logoutUser", false);
			// Logout takes priority, so the other flags are ignored when it is set.
			if (logoutUser) {
				ZLogger.d("VpnInteractionReceiver", "logoutUser is true!. Hence logging out User");
				DevicePreferences devicePreferences = DevicePreferences.getInstance();
				devicePreferences.logoutUser(context, true);
			} else if(dnsGatewaySearchDomain) {
				ZLogger.d("VpnInteractionReceiver", "setSearchDomain is true. updating VPN config");
				tunnelManager.updateVpnConfig();
			} else if (prefixChange) {
				ZLogger.d("VpnInteractionReceiver", "prefixChange. Check if VPN config update required.");
				tunnelManager.updateNat64VpnRoutes();
			} else{
				tunnelManager.startLandetoAndVpnService();
			}
		}
	}
}
