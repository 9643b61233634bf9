/*
 * Runs a periodic posture check off the main thread and re-arms itself through AlarmManager.
 * onReceive queues evaluatePostureCheck on a lazily created single-thread executor. That method
 * rebuilds the posture tunnel list from stored settings, then either saves it and updates the
 * tunnel config, or schedules the next alarm. The static fields are shared by all instances, and
 * the lock orders cancellation against rescheduling.
 */
package com.landeto.receivers;

import managers.PostureProfilesHandler;
import managers.SettingsManager;
import managers.TunnelManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;

import h3.e_2;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.ApplicationInfoStore;

public class PostureCheckReceiver extends BroadcastReceiver {
    /**
     * Null until the first broadcast and again after cancelPostureCheck; its single worker keeps
     * evaluations sequential.
     */
    private static ExecutorService executor = null;
    private static PendingIntent pendingIntent = null;
    private static AlarmManager alarmManager = null;
    private static final Object lock = new Object();

    /**
     * Shuts the executor down under the lock, which interrupts any running evaluation, then
     * removes the pending alarm.
     */
    public static void cancelPostureCheck() {
        ZLogger.d("PostureCheckReceiver", "Cancelling Periodic Posture Check");
        synchronized (lock) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        // Both fields are assigned in scheduleAlarm, so a non-null intent implies alarmManager is
        // set; this also removes an alarm that was set just before the lock here was taken.
        if (null != pendingIntent) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static boolean isExecutorActive() {
        return executor != null;
    }

    private void evaluatePostureCheck() {
        ZLogger.d("PostureCheckReceiver", "Starting evaluating periodic posture check");
        String postureProfileObjectsVal = SettingsManager.getInstance().getPostureProfileObjects();
        PostureProfileListType pl = new PostureProfileListType();
        Type postureProfileListType = pl.d();
        // The Type from PostureProfileListType carries the ArrayList<PostureProfileObject>
        // argument, which a plain class literal would lose to erasure.
        List<PostureProfileObject> postureProfileObjects = new e_2().i(postureProfileObjectsVal, postureProfileListType);
        if (postureProfileObjects != null && !postureProfileObjects.isEmpty()) {
            PostureProfilesHandler postureProfilesHandler = new PostureProfilesHandler(postureProfileObjects);
            ApplicationInfoObject applicationInfoObject = ApplicationInfoStore.getInstance().getApplicationInfo();
            List<PostureProfileTunnelObject> postureProfileTunnelObjectsOld = applicationInfoObject.postureProfileTunnelObjects;
            List<PostureProfileTunnelObject> postureProfileTunnelObjectsNew = postureProfilesHandler.getPostureProfileTunnelObjects();
            // A changed trust level alone forces a tunnel update even when the lists match; for
            // example, equal lists with deviceTrustLevelChanged true skip the save but still call
            // updateTunnelConfig.
            if (!postureProfileTunnelObjectsOld.equals(postureProfileTunnelObjectsNew) || PostureProfilesHandler.deviceTrustLevelChanged) {
                if (!postureProfileTunnelObjectsOld.equals(postureProfileTunnelObjectsNew)) {
                    // Store the new posture tunnel objects
                    applicationInfoObject.postureProfileTunnelObjects = postureProfileTunnelObjectsNew;
                    ApplicationInfoStore.getInstance().saveApplicationInfo(applicationInfoObject);
                }
                ZLogger.d("PostureCheckReceiver", "Update Tunnel Config");
                TunnelManager.getInstance().updateTunnelConfig();
            } else {
                ZLogger.d("PostureCheckReceiver", "Neither Postures have changes nor the device trust level. No need to update tunnel config");
                scheduleAlarmUnlessCancelled();
            }
        } else {
            ZLogger.d("PostureCheckReceiver", "PostureProfileObjects is Empty");
            scheduleAlarmUnlessCancelled();
        }
    }

    private static void scheduleAlarmUnlessCancelled() {
        synchronized (lock) {
            // shutdownNow interrupts the worker thread, and this check holds the same lock, so
            // either cancellation is seen here or the alarm is set before cancelPostureCheck
            // cancels it.
            if (Thread.currentThread().isInterrupted()) {
                ZLogger.d("PostureCheckReceiver", "Posture check cancelled, not scheduling alarm");
                return;
            }
            scheduleAlarm();
        }
    }

    public static void scheduleAlarm() {
        ZLogger.d("PostureCheckReceiver", "Alarm for Triggering Periodic Posture Check");
        Intent intent = new Intent(Application.getAppContext(), PostureCheckReceiver.class);
        // The same context, request code 0 and intent target yield a matching PendingIntent on
        // each call, which lets cancel find earlier alarms.
        pendingIntent =
                PendingIntent.getBroadcast(Application.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        alarmManager = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Next check in 15 minutes
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 900000L,
                pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.d("PostureCheckReceiver", "onReceive Called");
        // A new executor is created after cancellation, so the next broadcast restarts evaluation.
        if (executor == null) {
            ZLogger.d("PostureCheckReceiver", "onReceive : Creating new single thread executor");
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(this::evaluatePostureCheck);
    }
}
