/*
 * Polls the tunnel state every five seconds on a background thread and rebroadcasts each non-empty
 * state string inside the app. The poll thread posts the string to a main-looper Handler, which
 * wraps it in an Intent with action FILTER_STATUS and extra KEY_UIUPDATE and sends it through
 * LocalBroadcastManager. startObtainingStatus interrupts any earlier thread before starting a new
 * one, and stopObtainingStatus interrupts it and drops the reference.
 */
package com.landeto.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landeto.Logger.ZLogger;
import com.landeto.tuninterface.TunnelLibraryInterface;

public class TunnelStatusManager {
    private static final String TAG = "TunnelStatusManager";
    public static final String FILTER_STATUS = "filter.status";
    public static final String KEY_UIUPDATE = "uiupdate";
    private static final long INTERVAL = 5 * 1000;
    private Thread statusThread;
    /**
     * Static, so the handler of the most recently built manager receives the messages from every
     * running poll thread.
     */
    private static Handler messageHandler;
    private Context context;

    public TunnelStatusManager(Context context) {
        this.context = context;
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    sendUpdate((String) msg.obj);
                }
            }
        };
    }

    public void startObtainingStatus() {
        if (statusThread != null) {
            statusThread.interrupt();
        }
        statusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZLogger.i(TAG, "Get tunnel state called");
                // Polls at once, then sleeps; an interrupt during the sleep throws
                // InterruptedException, which the catch below handles, ending the loop.
                try {
                    while (true) {
                        Message msg = new Message();
                        String tunStatus = TunnelLibraryInterface.getTunnelState();
                        // Null or empty states are skipped, so listeners only ever see non-empty
                        // strings.
                        if (tunStatus != null && !tunStatus.isEmpty()) {
                            msg.obj = tunStatus;
                            messageHandler.sendMessage(msg);
                        }
                        Thread.sleep(INTERVAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ZLogger.i(TAG, "Ending");
            }
        });
        statusThread.start();
    }

    public void stopObtainingStatus() {
        ZLogger.i(TAG, "stop obtaining status called");
        if(statusThread != null) {
            statusThread.interrupt();
            statusThread = null;
        }
    }

    private void sendUpdate(String msg) {
        Intent intent = new Intent();
        intent.putExtra(KEY_UIUPDATE, msg);
        intent.setAction(FILTER_STATUS);
        // Restricts the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
