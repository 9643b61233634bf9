/*
 * Starts a messenger-based service in the foreground, binds to it and relays messages both ways:
 * outgoing ones go through the service's Messenger, and replies arrive on a main-looper handler
 * that forwards them to the handler given at construction. start() begins this by starting the
 * service and then requesting the bind. onServiceConnected then records the Messenger, links a
 * death recipient and sends a what 1 message carrying the reply Messenger. unbindService sends
 * what 2 and unbinds. A disconnect, binding death or binder death clears the shared isBound,
 * serviceMessenger and serviceBinder fields through cleanupBinding and reports to the
 * ServiceStateCallback.
 */
package com.landeto.tray.managers;

import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.service.MessengerService;
import app.util.JsonManager;
import app.resources.StringIds;

import android.app.BackgroundServiceStartNotAllowedException;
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
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.zsvpn.services.messengerservices.LandetoService;

import errors.ExceptionUtils;

public class LandetoServiceConnector {
    private final Context context;
    private final Class<? extends MessengerService> serviceClass;
    private String logTag = "Messenger";
    private ServiceStateCallback callback;
    /**
     * Sent as msg.replyTo with the what 1 and what 2 messages, so the service has somewhere to
     * answer; its handler runs on the main thread.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
    private boolean isBound = false;
    /**
     * Set as soon as the bind is requested, before any connection, so unbindService still unbinds
     * a bind that never connected.
     */
    private boolean bindRequested = false;
    private IBinder serviceBinder;
    /**
     * Set in onServiceConnected and cleared by cleanupBinding; sendMessage and isServiceAlive
     * depend on it being non-null.
     */
    private Messenger serviceMessenger = null;
    /**
     * May be null, in which case IncomingHandler drops every reply without logging it.
     */
    private final Handler handler;

    public LandetoServiceConnector(Context context,
                                   Class<? extends MessengerService> serviceClass,
                                   Handler handler,
                                   ServiceStateCallback callback) {
        this.context = context;
        this.serviceClass = serviceClass;
        // For example, LandetoService gives the tag "MessengerLandetoService".
        this.logTag = logTag + serviceClass.getSimpleName();
        this.handler = handler;
        this.callback = callback;
    }

    private class IncomingHandler extends Handler {
        public IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                ZLogger.i(logTag, "Incoming message. Passing to handler: " + msg);
                handler.handleMessage(msg);
            }
        }
    }
    private void bindService() {
        Intent serviceIntent = new Intent(context, serviceClass);
        // BIND_AUTO_CREATE creates the service if it is not running, so the bind can still succeed
        // after startService failed.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    private void startService() {
        // Every exception is caught and logged, so start() always goes on to bindService.
        try {
            Intent serviceIntent = new Intent(context, serviceClass);
            // Only LandetoService gets the configuration extras. Other service classes are started
            // with a bare intent.
            if(serviceClass == LandetoService.class) {
                String configStr = JsonManager.toJson(TunnelConfigManager.getTunnelConfig());
                serviceIntent.putExtra("TunnelConfigurationObjectStr", configStr);
                serviceIntent.putExtra("zdxConfigStr", TunnelConfigManager.buildZdxConfig());
            }
            context.startForegroundService(serviceIntent);
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(logTag, "Error in launching the LandetoService", e);
            // These start-not-allowed exceptions exist only on Android 12 (API 31) and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && (ForegroundStartExceptions.isForegroundStartNotAllowed(e)
                    || e instanceof BackgroundServiceStartNotAllowedException)) {
                // Only the two start-not-allowed exceptions raise a user notification; any other
                // failure is only logged.
                NotificationInfoObject notificationObj = new NotificationInfoObject(
                        NotificationType.ZSASERVICE_LAUNCH_FAILED,
                        context.getString(StringIds.zsaServiceLaunchFailed),
                        Severity.MED,
                        false
                );

                AppNotificationManager appNotificationManager = new AppNotificationManager(context, notificationObj);
                appNotificationManager.handleEvent();
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A null binder leaves isBound false and invokes no callback, so sendMessage keeps
            // throwing "Service not bound".
            if (iBinder == null) {
                ZLogger.e(logTag, "Service binding failed, IBinder is null");
                return;
            }

            serviceMessenger = new Messenger(iBinder);
            serviceBinder = serviceMessenger.getBinder();
            isBound = true;
            ZLogger.i(logTag, "Attached.");
            try {
                // Lets onServiceDied notice a crashed service even if onServiceDisconnected never
                // arrives. If this throws, the registration message below is skipped although
                // isBound is already true.
                serviceBinder.linkToDeath(deathRecipient, 0);
                ZLogger.i(logTag, "is remote connection alive class : " + iBinder.isBinderAlive());
                // what 1 registers replyMessenger with the service; the what 2 message in
                // unbindService is its counterpart.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(logTag, "remote exception" +  (e.getCause()!=null ? e.getCause(): " null" ) + " : " +  e.getLocalizedMessage());
                Log.e(logTag, "Exception: " + ExceptionUtils.getStackTraceString(e));
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ZLogger.i(logTag,"Disconnected.");
            // The null check stops a second cleanup and a second callback when onServiceDied or
            // onBindingDied already ran.
            if (serviceBinder != null) {
                cleanupBinding(false);
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            ZLogger.w(logTag, "onBindingDied: " + name);
            // No null check here, so onBinderDied is reported even if an earlier cleanup already
            // cleared the binder.
            cleanupBinding(true);

        }
    };

    /**
     * The flag picks the callback: true reports onBinderDied, false reports onUnbound. Unlink
     * failures are swallowed because the binder may already be dead. bindRequested is left set, so
     * a later unbindService still asks the context to unbind.
     */
    private void cleanupBinding(boolean bindingDied) {
        try {
            if(serviceBinder != null)
                serviceBinder.unlinkToDeath(deathRecipient, 0);
        }catch (Throwable ignored){}

        isBound = false;
        serviceMessenger = null;
        serviceBinder = null;

        if(callback == null) {
            return;
        }
        if(bindingDied) {
            callback.onBinderDied();
        } else {
            callback.onUnbound();
        }
    }

    private void onServiceDied() {
        // Death notifications arrive on a binder thread; posting to the main looper keeps these
        // field changes on the thread that runs the ServiceConnection callbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (serviceBinder != null) {
                cleanupBinding(true);
            }
        });
    }

    /**
     * Binder death is handled like onBindingDied and reports onBinderDied.
     */
    private final IBinder.DeathRecipient deathRecipient = this::onServiceDied;

    /**
     * Sends what 2 so the service can drop the reply Messenger, then unbinds. An
     * IllegalArgumentException from the context is only logged. Unlike cleanupBinding, this
     * invokes no ServiceStateCallback.
     */
    public void unbindService() {
        // When not bound and no bind is registered, no what 2 message is sent and the context is
        // never asked to unbind.
        if (!isBound && !bindRequested) {
            ZLogger.d(logTag, "doUnbindService: Service is not bound");
            return;
        }

        if(serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(logTag, "RemoteException while message send to service e: "+e.getLocalizedMessage());
            }
        }

        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e1) {
            ZLogger.e(logTag, "tried to unbind one of the unbound service: " + e1.getLocalizedMessage());
            Log.e(logTag, "Exception: " + ExceptionUtils.getStackTraceString(e1));
        } finally {
            try {
                if(serviceBinder != null) {
                    serviceBinder.unlinkToDeath(deathRecipient, 0);
                }
            }catch (Throwable ignored) {}

            serviceBinder = null;
            isBound = false;
            bindRequested = false;
            ZLogger.i(logTag, "Unbinding.");
        }
        isBound = false;
        ZLogger.i(logTag, "Unbinding.");

    }

    /**
     * Checks the live binder rather than the flag, so it can return false while isBound() still
     * returns true.
     */
    public boolean isServiceAlive() {
        return serviceMessenger != null
                && serviceMessenger.getBinder() != null
                && serviceMessenger.getBinder().isBinderAlive();
    }

    public boolean isBound() {
        return isBound;
    }

    public interface ServiceStateCallback {
        void onUnbound();
        void onBinderDied();
    }

    /**
     * Throws RemoteException in two cases: when no connection is recorded, and when the binder is
     * found dead, which also unbinds first.
     */
    public void sendMessage(Message message) throws RemoteException {
        if(!isBound || serviceMessenger == null) {
            ZLogger.d(logTag,"not bound to any service");
            throw new RemoteException("Service not bound");
        }

        if (serviceMessenger.getBinder().isBinderAlive()) {
            serviceMessenger.send(message);
            ZLogger.i(logTag," Binder present");
        } else {
            ZLogger.i(logTag," binder is not alive, unbinding");
            // A dead binder is unbound and reported through onBinderDied before the throw, so
            // the caller gets both the callback and the exception.
            unbindService();
            if(callback != null) {
                callback.onBinderDied();
            }
            throw new RemoteException("Binder not alive");
        }
    }

    /**
     * The start comes before the bind. A failed start is swallowed, so the bind is still
     * requested, and BIND_AUTO_CREATE may then create the service anyway.
     */
    public void start() {
        ZLogger.d(logTag, "start called");
        startService();
        bindService();
    }

}
