/*
 * Watches for newly installed packages and, when one is on the bypass list from the stored client
 * policy, asks the tunnel config manager to rebuild the VPN configuration. A single static
 * receiver instance is registered on the application context by registerAppInstall and removed by
 * unregisterAppInstall, so those calls pair up on that same object. onReceive acts only for a
 * fresh install (not a replacement), a logged-in user and a running tun interface.
 */
package com.landeto.tray.receivers;

import store.ConfigStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import java.util.Arrays;
import java.util.List;

public class AppInstallReceiver extends BroadcastReceiver {

	/**
	 * Single instance shared by register and unregister, because unregistering needs the exact
	 * object that was registered.
	 */
	private static AppInstallReceiver receiver = new AppInstallReceiver();

	private boolean isAppBypassed(String packageName) {
		// bypassAndroidApps is a comma-separated package list split without trimming, so "a, b"
		// yields " b", which does not match the package name "b".
		String[] list = ConfigStore.getInstance().getConfiguration().clientPolicy.policyInfo.bypassAndroidApps.split(",");
		List<String> bypassList = Arrays.asList(list);
		return bypassList.contains(packageName);
	}

	public static void unregisterAppInstall() {
		ZLogger.d("AppInstallReceiver", "Unregistering app install receiver");
		Application.getAppContext().unregisterReceiver(receiver);
	}

	public static void registerAppInstall() {
		ZLogger.d("AppInstallReceiver", "Registering app install receiver");
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);

		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");

		// From Android 13 (TIRAMISU) a runtime receiver must declare its export state;
		// RECEIVER_EXPORTED lets broadcasts from the system and other apps reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			Application.getAppContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
		else
			Application.getAppContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ZLogger.d("AppInstallReceiver", "onReceive");
		if (null != intent && null != intent.getAction()) {
			Uri uri = intent.getData();
			if (null == uri)
				return;
			// For a package: URI the scheme-specific part is the package name itself.
			String packageName = uri.getSchemeSpecificPart();
			// EXTRA_REPLACING is true when the add is part of an app update, which the branches
			// below keep apart from a first install.
			boolean packageReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

			// response for new app install
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !packageReplace) {
				if (AppPreferences.getInstance().isLogged() && isAppBypassed(packageName)
						&& Application.isTunInterfaceRunning()) {
					ZLogger.d("AppInstallReceiver", "Updating VPN config");
					TunnelConfigManager.getInstance().updateVpnConfig();
				}
			}

			// response for existing app update
			else if (packageReplace) {
				ZLogger.d("AppInstallReceiver", "Existing app replaced");
			}

			// response for unknown
			else {
				ZLogger.d("AppInstallReceiver", "Unknown intent action");
			}
		}
	}
}
