package com.landeto.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.landeto.tray.activities.BaseActivity;

import landeto.com.landeto.R;

/**
 * The Knox Admin activation receiver receives status updates after our device admin is activated or de-activated
 */
public class KnoxAdminActivationReceiver extends DeviceAdminReceiver {

    public KnoxAdminActivationReceiver() {
    }

    /**
     * Static, so a handler set through the one-argument constructor is also used by instances the
     * system creates with the no-argument constructor.
     */
    private static Handler handler;

    /**
     * Constructor that sets the handler receiving the activation results
     */
    public KnoxAdminActivationReceiver(Handler incomingHandler) {
        handler = incomingHandler;
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        // Message code 1 means the admin was enabled and code 2 means it was disabled.
        sendHandlerMessage(1);
    }

    ///////////////////////////////////////// On Disable Methods Below ///////////////////////////////////////////
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(R.string.knox_admin_disable_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        // Wake up anyone waiting for the admin to be disabled
        if (BaseActivity.knoxAdminDisableLock != null) {
            // notifyAll requires holding the lock's monitor, so the call sits inside this block.
            synchronized (BaseActivity.knoxAdminDisableLock) {
                try {
                    BaseActivity.knoxAdminDisableLock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // if there is a handler then send a message to say the admin was disabled
        sendHandlerMessage(2);
    }

    /**
     * Utility function to send a message to the handler to let them know, the activation of the change has completed
     * @param which message code relating to the Knox admin broadcasts
     */
    private void sendHandlerMessage(int which) {
        // With no handler set, the result is silently dropped.
        if (handler != null) {
            Message handlerMessage = handler.obtainMessage();
            handlerMessage.what = which;
            handler.sendMessage(handlerMessage);
        }
    }
}
