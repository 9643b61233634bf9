/*
 * Starts automatic enrollment when the screen turns on or the user unlocks the device, but only
 * while nobody is logged in and the auto-enroll configuration is satisfied. registerScreenReceiver
 * creates a new receiver held in a static field and registers it. unregisterScreenReceiver removes
 * that instance and clears the field, so a second unregister does nothing.
 */
package com.landeto.tray.receivers;

import auth.manager.MobileIdpAutoEnrollManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;

public class AutoEnrollReceiver extends BroadcastReceiver {

	private static final String TAG = "com.landeto.tray.receivers.d";
	private static AutoEnrollReceiver receiver;

	public static void registerScreenReceiver() {
		ZLogger.d(TAG, "register");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// The static field keeps only the latest instance, and that is the one
		// unregisterScreenReceiver removes.
		receiver = new AutoEnrollReceiver();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			Application.getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			Application.getAppContext().registerReceiver(receiver, filter);
	}

	public static void unregisterScreenReceiver() {
		if(receiver != null) {
			ZLogger.d(TAG, "Unregistering receiver");
			Application.getAppContext().unregisterReceiver(receiver);
			//setting receiver as null after un-registering the broadcast receiver
			receiver = null;
		} else {
			ZLogger.d(TAG, "Skipping unregistering receiver as it is already null");
		}


	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ZLogger.d(TAG, "action: " + intent.getAction());
		final AppPreferences appPreferences = AppPreferences.getInstance();
		// Either action qualifies; once a user is logged in, later screen events do nothing here.
		if ((Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
				&& !appPreferences.isLogged() && Application.isAutoEnrollConfigSatisfied()) {
			ZLogger.i(TAG, "Starting Auto-enrollment");
			new MobileIdpAutoEnrollManager().fetchAup();
		}
	}
}
