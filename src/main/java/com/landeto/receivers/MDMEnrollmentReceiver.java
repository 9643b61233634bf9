/*
 * Starts mobile auto-enrollment through an in-process local broadcast. registerForEvent must run
 * first: it creates a receiver, keeps it in a static field and registers it for the enrollment
 * action. sendBroadcast then posts that action, and onReceive starts fetchAup before unregistering
 * the stored receiver, so each registration handles one event. If sendBroadcast is called with no
 * receiver registered, nothing happens.
 */
package com.landeto.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import auth.manager.MobileIdpAutoEnrollManager;

public class MDMEnrollmentReceiver extends BroadcastReceiver {

    private static final String TAG = "MDMEnrollmentReceiver";
    private static final String MDM_ENROLL_ACTION = "com.landeto.enrollment.event.action";
    private static final String BROADCAST_VALUE_FOR_ENROLLMENT = "start_mdm_enrollment";
    private static final String KEY_MDM_ENROLL_KEY_UPDATE = "mdm.brodcast.enrollment.key";
    /**
     * Holds the most recently registered instance, so deregister knows what to unregister; it is
     * not cleared afterwards.
     */
    private static MDMEnrollmentReceiver receiver;

    public MDMEnrollmentReceiver() {
        ZLogger.d(TAG, "MDMEnrollmentReceiver::constructor");
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        ZLogger.d(TAG, "peekService");
        // Only adds a log line and otherwise behaves as the framework's peekService.
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.i(TAG, "onReceive");
        String action = intent.getAction();
        if (action != null && action.equals(MDM_ENROLL_ACTION)) {

            MobileIdpAutoEnrollManager manager = new MobileIdpAutoEnrollManager();
            // Start the auto enrollment
            manager.fetchAup();
            // Unregisters after the first matching event, so a later sendBroadcast does nothing
            // until registerForEvent runs again.
            deregister(context);
        }
    }

    /**
     * Sends a local broadcast carrying the enrollment key to the registered receiver
     */
    public static void sendBroadcast() {
        ZLogger.i(TAG, "sendBroadcast");
        Intent intent = new Intent();
        intent.putExtra(KEY_MDM_ENROLL_KEY_UPDATE, BROADCAST_VALUE_FOR_ENROLLMENT);
        intent.setAction(MDM_ENROLL_ACTION);
        intent.setPackage(Application.getAppContext().getPackageName());
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }

    public static void deregister(Context context) {
        // Returns quietly when registerForEvent was never called.
        if (receiver == null)
            return;
        ZLogger.i(TAG, "deregister");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void registerForEvent(Context context) {
        ZLogger.i(TAG, "registerEvent");
        IntentFilter filter = new IntentFilter();
        filter.addAction(MDM_ENROLL_ACTION);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Replaces any earlier stored instance with a new one on each call.
        receiver = new MDMEnrollmentReceiver();
        localBroadcastManager.registerReceiver(receiver, filter);

    }
}
