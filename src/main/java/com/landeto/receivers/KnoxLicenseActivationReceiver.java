/*
 * Turns Knox license status broadcasts into a single result code and posts it as the what of a
 * message to a shared Handler. The Handler is static and is set by the one-argument constructor,
 * so a receiver created with no arguments reports to whichever Handler was set last, and nothing
 * is sent while none has been set. The two license-status actions are mapped from their error-code
 * extras, and any other action yields 0. Errors thrown while reading the intent are logged and
 * swallowed, so no message is sent for that broadcast.
 */
package com.landeto.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obvevo.api.KnoxApiInteractor;
import com.landeto.common.Logger.ZLogger;
import com.landeto.knoxinterface.ObveVoManager;

/**
 * This receiver listens for Knox license status results and reports them to the handler
 */
public class KnoxLicenseActivationReceiver extends BroadcastReceiver {

    private static final int NO_ERROR = 0;
    private static final int DEFAULT_ERROR = -888;
    private static final String TAG = "KnoxLicenseActivRecvr";
    /**
     * Shared by every instance of this receiver; onReceive checks it for null before any message
     * is built.
     */
    private static Handler handler;

    public KnoxLicenseActivationReceiver() {

    }

    /**
     * Constructor that sets the handler receiving the license results
     */
    public KnoxLicenseActivationReceiver(Handler incomingHandler) {
        // Overwrites the static handler for all instances, not only this one.
        handler = incomingHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.v(TAG, "onReceive called!");

        try {
            // only perform these calls if this is a Samsung device
            if (KnoxApiInteractor.isSamsungDevice() && intent != null && intent.getAction() != null && handler != null) {
                int activationResult;

                String action = intent.getAction();
                if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS") || action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                    // Stays -1 when the matching error-code extra is absent, and -1 is then
                    // handled the same as NO_ERROR.
                    int kpeActivationError = -1;
                    if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                        kpeActivationError = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1);
                    } else if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                        kpeActivationError = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                    }
                    ZLogger.v(TAG, "KPE activation Error code: " + kpeActivationError);

                    // For example, LICENSE_STATUS carrying error 601 while the admin license is
                    // not active gives 7; error 5 gives 6; the same errors with the admin license
                    // already active give 4.
                    if (kpeActivationError != NO_ERROR && kpeActivationError != -1) {
                        if (ObveVoManager.isAdminLicenseActive(context)) {
                            ZLogger.d("License receiver", "License key already activated!");
                            activationResult = 4;
                        } else {
                            // 601 is reported as a separate failure code
                            activationResult = kpeActivationError == 601 ? 7 : 6;
                        }
                    } else {
                        activationResult = 4;
                        ZLogger.v("License receiver", "kpe activated");
                    }
                } else {
                    // For any other action, a "fail" status only logs the error code, and the
                    // result sent is still 0.
                    if (intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS").equalsIgnoreCase("fail")) {
                        int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 0);
                        ZLogger.e(TAG," Error code for KLM license is :"+errorCode);
                    }
                    activationResult = 0;
                }
                sendHandlerMessage(activationResult);
            }
        } catch (NoSuchMethodError e) {
            ZLogger.e(TAG, "NoSuchMethodError in onReceive");
            e.printStackTrace();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception in onReceive");
            e.printStackTrace();
        }
    }

    /**
     * Method to send a message to the handler telling them the license deployment was successful or not
     * @param activationResult result code of the license activation
     */
    private void sendHandlerMessage(int activationResult) {
        // Relies on the null check in onReceive, because this method does not check handler
        // itself.
        Message handlerMessage = handler.obtainMessage();
        handlerMessage.what = activationResult;
        handler.sendMessage(handlerMessage);
    }
}
