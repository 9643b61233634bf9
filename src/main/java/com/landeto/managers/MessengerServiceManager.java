package com.landeto.managers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.MessengerObject;
import app.service.MessengerService;

/**
 * @category Connection Manager to the service
 * Controls the binding and unbinding of the `MessengerService`
 */

public class MessengerServiceManager {
    private static final String TAG = "MessengerServiceManager";
    /**
     * Replies from the service arrive on the main thread through this messenger, which is sent as
     * replyTo in the register and unregister messages.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
    /**
     * Set only in onServiceConnected, which runs asynchronously after bindService, so it stays
     * false until then.
     */
    private boolean isBound = false;
    /**
     * Set when bindService is called and cleared on unbind, so the connection can be released
     * before onServiceConnected arrives or after the service process died.
     */
    private boolean bindRequested = false;
    private Handler incomingHandler;
    private Context context;
    private Class<? extends MessengerService> messengerServiceClass;
    private Messenger messengerService = null;
/** 
 * @param context
 * @param backgroundServiceClass Service class to connect
 * @param handler outside (activity) handler class to receive responses from the background service
 * */
    public MessengerServiceManager(Context context, Class<? extends MessengerService> backgroundServiceClass, Handler handler)
    {
        this.context = context;
        this.messengerServiceClass = backgroundServiceClass;
        this.incomingHandler = handler; // handler to receive responses from the background service

        if (isRunning())
        {
            if (!isBound) doBindService();
        } else {
            doStartService();
        }
    }
/** 
 * starts and binds the service
 * */
    public void start()
    {
        doStartService();
        doBindService();
    }
/**
 * stop the service
 */
    public void stop()
    {
        doUnbindService();
        doStopService();
    }
/** 
 * unbind the service
 * */
    public void unbind() {
        doUnbindService();
    }
/**
 * @return boolean
 * Check whether the service is in running state
 * */
    public boolean isRunning()
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (messengerServiceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
/** 
 * @param message
 * Sends a message to the bound service
 * If the service's binder is no longer alive, the service is unbound instead
 * */
    public void sendMessageToService(Message message) throws RemoteException {
        if (this.isBound)
        {
            if (this.messengerService != null)
            {
                ZLogger.i(TAG," messenger is present, sending "+((MessengerObject) message.obj).getMessageCodeEnum());
                if (this.messengerService.getBinder().isBinderAlive()) {
                    this.messengerService.send(message);
                    ZLogger.i(TAG," Binder present");
                } else {
                    ZLogger.i(TAG," could not find the binder, unbinding");
                    doUnbindService();
                }

            } else {
                ZLogger.d(TAG,"messengerService is null");
            }
        } else {
            ZLogger.d(TAG,"not bound to any service");
        }
    }
/**
 * Starts the service
 * */
    private void doStartService()
    {
        // From API 26 on, the started service must call startForeground soon after starting, or
        // the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, messengerServiceClass));
        } else {
            context.startService(new Intent(context, messengerServiceClass));
        }
    }
/**
 * Stops the service
 * */
    private void doStopService()
    {
        context.stopService(new Intent(context, messengerServiceClass));
    }
/** 
 * binds the service
 * */
    private void doBindService()
    {
        context.bindService(new Intent(context, messengerServiceClass), serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }
/**
 * Unbinds the service
 * */
    private void doUnbindService()
    {
        if (bindRequested)
        {
            if (messengerService != null)
            {
                try
                {
                    // unregister the client with the service
                    Message message = Message.obtain(null, 2);
                    // What 2 undoes the what 1 registration sent in onServiceConnected.
                    message.replyTo = messenger;
                    messengerService.send(message);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try {
            context.unbindService(serviceConnection);
            } catch (IllegalArgumentException ex) {
              ZLogger.d(TAG,"tried to unbind one of the unbound service");
            }
            // Reset here because onServiceDisconnected is not called for a voluntary unbind.
            isBound = false;
            bindRequested = false;
            ZLogger.i(TAG, "Unbinding.");
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            messengerService = new Messenger(binder);
            isBound = true;
            ZLogger.i(TAG, "Attached.");

            try {
                // Register the client with the service
                ZLogger.i(TAG, "is remote connection alive class : "+ binder.isBinderAlive());
                // What 1 registers this client; replyTo lets the service answer through messenger.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = messenger;
                messengerService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
                ZLogger.i(TAG, "remote exception" + (e.getCause() != null ? e.getCause() : " null"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            ZLogger.i(TAG, "Disconnected.");
            // Called when the service process dies. The binding stays, and onServiceConnected runs
            // again if the service restarts.
            isBound = false;
            messengerService = null;
        }
    };

    private class IncomingHandler extends Handler
    {
        public IncomingHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            //Hand over the message to the external activity
            if (incomingHandler != null) {
                ZLogger.i(TAG, "Incoming message. Passing to handler: " + msg);
                // Called directly, not posted, so the outer handler's code runs on the main thread
                // whatever its looper. Messages are dropped when no handler was given.
                incomingHandler.handleMessage(msg);
            }
        }
    }
}
