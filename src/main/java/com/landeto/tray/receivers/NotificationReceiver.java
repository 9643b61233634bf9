/*
 * Rebuilds a notification from the intent's "notifyObject" string extra and hands it to
 * AppNotificationManager for handling.
 */
package com.landeto.tray.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.managers.AppNotificationManager;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and ignored.
        if (intent == null) {
            ZLogger.d("NotificationReceiver", "Received null intent");
            return;
        }
        ZLogger.d("NotificationReceiver", "Notification Received");

        // Intents without that extra do nothing beyond the log line above.
        if (intent.getStringExtra("notifyObject") != null) {
            NotificationInfoObject notificationInfoObject = new NotificationInfoObject(intent.getStringExtra("notifyObject"));
            AppNotificationManager notificationManager = new AppNotificationManager(context, notificationInfoObject);
            notificationManager.handleEvent();
        }
    }
}
