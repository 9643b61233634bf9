/*
 * Periodically checks whether the ZPA tunnel needs re-authentication and shows or clears a notice.
 * startReauthNotificationTimer sets a repeating alarm aimed at this receiver, and each delivery
 * reaches onReceive, which reads the tunnel state and acts on its ZPA auth state.
 */
package com.landeto.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import parser.JsonParser;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import appinfo.AppInfoHolder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import enums.AuthState;
import enums.NotificationType;

import managers.EventNotifier;

public class ReauthNotificationTimerReceiver extends BroadcastReceiver {
    private static final String TAG = "ReauthNotificationTimerReceiver";

    /**
     * Set only by startReauthNotificationTimer; cancelling on an instance that never started does
     * nothing.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    public void cancelReauthNotificationTimer() {
        if (alarmManager != null) {
            ZLogger.d(TAG, "cancelReauthNotificationTimer");
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Uses the application context, so no caller context is needed. The period is the ZPA reauth
     * notification time in minutes, e.g. 30 gives 1800000 ms, or one hour when unavailable; the
     * first check fires now.
     */
    public void startReauthNotificationTimer() {
        ZLogger.d(TAG, "startReauthNotificationTimerReceiver");
        final ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        Intent receiverIntent = new Intent(Application.getAppContext(), ReauthNotificationTimerReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(Application.getAppContext(), 1, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        long delay = TimeUnit.HOURS.toMillis(1);

        if (applicationInfo != null && applicationInfo.zpnObject != null)
            delay = TimeUnit.MINUTES.toMillis(applicationInfo.zpnObject.getZpaReauthNotificationTime());

        Calendar calendar = Calendar.getInstance();
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delay, pendingIntent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ZLogger.d(TAG, "Received");
        // A null parse result skips both actions; any auth state other than
        // AUTHENTICATION_REQUIRED dismisses the notice.
        final TunnelStatusObject tunnelStatusObject = (TunnelStatusObject) JsonParser.fromJson(TunnelLibraryInterface.getTunnelState(), TunnelStatusObject.class);

        if (tunnelStatusObject != null) {
            final AuthState zpaAuthState = AuthState.fromValue(tunnelStatusObject.zpnAuthState);
            if (zpaAuthState == AuthState.AUTHENTICATION_REQUIRED)
                new EventNotifier(context, NotificationType.ZPA_REAUTH_REQUIRED).show();
            else
                EventNotifier.dismiss();
        }
    }
}
