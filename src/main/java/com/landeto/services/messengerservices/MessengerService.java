/*
 * Abstract bound service that lets clients exchange Messages with it through a Messenger. onBind
 * hands out the Messenger's binder, and IncomingHandler adds or removes client reply Messengers
 * for the register and unregister codes. Every other code goes to the subclass through
 * onReceiveMessage. Subclasses push data back with sendMessageToRegisteredClients, which sends
 * each client its own copy and drops clients whose send fails. onCreate and onDestroy call the
 * subclass hooks onStartService and onStopService.
 */
package com.landeto.services.messengerservices;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obvevo.util.KnoxStateManager;
import com.landeto.Logger.ZLogger;
import com.landeto.enums.NotificationEnum;
import com.landeto.enums.LandetoServiceMessageCodeEnum;
import com.landeto.managers.AppNotificationManager;
import com.landeto.modelobjects.MessengerObject;

import java.util.ArrayList;

public abstract class MessengerService extends Service {
    private static final String TAG = "MessengerService";

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_PASS_DATA = 3;

    protected KnoxStateManager knoxStateManager;
    /**
     * The Handler is built during field initialization, so it is bound to the looper of the thread
     * creating the service, and all register, unregister and onReceiveMessage work runs there.
     */
    protected final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Changed by the handler on register and unregister and walked by
     * sendMessageToRegisteredClients, with no locking around either.
     */
    private ArrayList<Messenger> registeredClients = new ArrayList();

    @Override
    public void onCreate() {
        super.onCreate();
        // The hook runs before knoxStateManager is assigned, so a subclass's onStartService sees
        // that field as null.
        this.onStartService();
        knoxStateManager = new KnoxStateManager(this);
        ZLogger.i("MessengerService", "Service Started.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the service is put in the foreground under notification id
            // 1002, showing the notification built for ZSATUNNEL_START_VPN_SERVICE.
            startForeground(1002,
                    AppNotificationManager.createNotification(this,
                            NotificationEnum.ZSATUNNEL_START_VPN_SERVICE));
        }
        ZLogger.i(TAG, "Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // may deliver a null intent, which the log line prints as "null".
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStopService runs after super.onDestroy, unlike start, where the hook runs right after
        // super.onCreate.
        this.onStopService();
        ZLogger.i("MessengerService", "Service Stopped.");
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void onReceiveMessage(Message msg);

    protected void sendMessageToRegisteredClients(Message msg) {
        for (int i = registeredClients.size() - 1; i >= 0; --i) {
            try {
                // Each client gets a fresh copy because one Message object cannot be queued more
                // than once. The caller's msg is never sent itself.
                Message msgCopy = new Message();
                msgCopy.copyFrom(msg);
                this.registeredClients.get(i).send(msgCopy);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                ZLogger.e("MessengerService", "Client is dead. Removing from list: " + i + ", client : " + String.valueOf(registeredClients.get(i)), e);
                this.registeredClients.remove(i);

            } catch (IllegalStateException e) {
                // The client is dead. Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                ZLogger.e("MessengerService", "Removing client for service :" + String.valueOf(registeredClients.get(i)), e);
                this.registeredClients.remove(i);

            }
        }
    }

    /**
     * Handler of incoming messages from clients.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    ZLogger.i("MessengerService", "Client registered: " + msg.replyTo);
                    // Duplicates are not checked, so a client that registers twice gets every
                    // broadcast twice until both entries are removed.
                    MessengerService.this.registeredClients.add(msg.replyTo);
                    try {
                        // The CLIENT_REGISTERED reply goes through the broadcast path, so every
                        // registered client receives it, not only the newcomer.
                        Message msgResponse = Message.obtain(null,
                                MSG_PASS_DATA, 0, 0);
                        MessengerObject messengerObject = new MessengerObject(LandetoServiceMessageCodeEnum.CLIENT_REGISTERED);
                        msgResponse.obj = messengerObject;
                        sendMessageToRegisteredClients(msgResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    ZLogger.i("MessengerService", "Client un-registered: " + msg.replyTo);
                    // List.remove(Object) drops only the first equal entry. Messenger equality
                    // follows the underlying binder, so a new Messenger for the same client still
                    // matches.
                    MessengerService.this.registeredClients.remove(msg.replyTo);
                    break;
                default:
                    // Any other code, MSG_PASS_DATA included, reaches the subclass on the
                    // handler's thread.
                    onReceiveMessage(msg);
                    break;
            }
        }
    }
}
