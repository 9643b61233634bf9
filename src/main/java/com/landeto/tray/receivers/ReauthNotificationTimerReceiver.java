/*
 * Schedules a repeating wake-up alarm that reminds the user to re-authenticate, and on each firing
 * shows a critical notification while the tunnel status still reports authentication required.
 * startReauthTimer builds the broadcast PendingIntent, clears any earlier alarm for it and sets a
 * new inexact repeating alarm. cancelReauthTimer cancels through the same instance's fields, so it
 * has an effect only after startReauthTimer ran on that instance. When authentication is no longer
 * required, a firing calls AppNotificationManager.stopReauthTimer instead.
 */
package com.landeto.tray.receivers;

import store.ConfigStore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tunnel.AuthState;
import app.tunnel.NotificationType;
import app.tunnel.Severity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.AppPreferences;

import config.ClientConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ReauthNotificationTimerReceiver extends BroadcastReceiver {

    /**
     * Both stay null until startReauthTimer runs; cancelReauthTimer checks alarmManager to tell.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public void cancelReauthTimer() {
        if (alarmManager != null) {
            ZLogger.d("ReauthNotificationTimerReceiver", "cancelReauthNotificationTimer");
            alarmManager.cancel(pendingIntent);
        }
    }

    public void startReauthTimer() {
        ZLogger.d("ReauthNotificationTimerReceiver", "startReauthNotificationTimerReceiver");
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
        int flag = PendingIntent.FLAG_IMMUTABLE;
        Intent reauthIntent = new Intent(Application.getAppContext(), ReauthNotificationTimerReceiver.class);

        // Request code 1 with an equal intent yields a matching PendingIntent every time, so the
        // cancel below also clears an alarm set by an earlier call or another instance.
        pendingIntent = PendingIntent.getBroadcast(Application.getAppContext(), 1, reauthIntent, flag);
        alarmManager = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // One-hour default, used when no configuration is available.
        long alarmTimer = TimeUnit.HOURS.toMillis(1);
        if (clientConfiguration != null && clientConfiguration.zpnObject != null) {
            // The configured value is in minutes; for example 30 gives 1,800,000 ms, used both as
            // the first delay and as the repeat interval.
            alarmTimer = TimeUnit.MINUTES.toMillis(clientConfiguration.zpnObject.getZpaReauthNotificationTime());
            ZLogger.d("ReauthNotificationTimerReceiver", "scheduling reauth notification alarm after : " + clientConfiguration.zpnObject.getZpaReauthNotificationTime() + " minutes");
        } else {
            ZLogger.d("ReauthNotificationTimerReceiver", "Either clientConfiguration or clientConfiguration.zpnObject is null");
        }

        long currentSysTime = Calendar.getInstance().getTimeInMillis();
        // RTC_WAKEUP uses wall-clock time and wakes the device; because the alarm is inexact, the
        // system may shift deliveries to batch them.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, currentSysTime + alarmTimer, alarmTimer, pendingIntent);
    }

    /**
     * ReauthNotificationTimerReceiver OnReceive method for the alarm schedule.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //handle the intent for reauth notification
        ZLogger.d("ReauthNotificationTimerReceiver", "Received");

        TunnelStatusObject tunnelStatus = AppPreferences.getInstance().getTunnelStatus();
        // With no saved tunnel status a firing does nothing and the alarm keeps repeating.
        if (tunnelStatus != null) {
            if (AuthState.fromCode(tunnelStatus.zpnAuthState) == AuthState.AUTHENTICATION_REQUIRED) {
                NotificationInfoObject notificationObject = new NotificationInfoObject(NotificationType.ZPA_REAUTH_REQUIRED, context.getString(NotificationType.ZPA_REAUTH_REQUIRED.getMessageResId()), Severity.CRITICAL, false);
                new AppNotificationManager(context, notificationObject).handleEvent();
            } else {
                AppNotificationManager.stopReauthTimer();
            }
        }
    }
}
