/*
 * Base broadcast receiver giving subclasses helpers to show a notification through
 * AppNotificationManager and to set the tunnel service state via TunnelServiceStarter. Its
 * onReceive only loads the TunnelConfigManager singleton into tunnelManager, so a subclass that
 * reads that field should call super.onReceive first.
 */
package com.landeto.tray.receivers;

import app.resources.StringIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.TunnelConfigManager;

import app.diagnostics.TunnelServiceStarter;

public class BaseReceiver extends BroadcastReceiver {
    /**
     * Null until onReceive has run on this instance.
     */
    protected TunnelConfigManager tunnelManager;

    protected void showNotification(NotificationInfoObject notificationObject) {
        AppNotificationManager appNotificationManager = new AppNotificationManager(Application.getAppContext(), notificationObject);
        appNotificationManager.buildNotification(StringIds.notificationTitle);
        appNotificationManager.handleEvent();
    }

    /**
     * Same effect as setVpnState(context, false).
     */
    protected void resetVpnState(Context context) {
        TunnelServiceStarter.setState(context, false);
    }

    protected void setVpnState(Context context, boolean active) {
        TunnelServiceStarter.setState(context, active);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tunnelManager = TunnelConfigManager.getInstance();
    }
}
