/*
 * Base for a bound and started Android service that talks to clients through a Messenger whose
 * handler runs on the main looper. Clients send message 1 to register their replyTo Messenger and
 * message 2 to unregister it. The service announces each change to all clients as a message with
 * what 3, then passes every incoming message to the subclass through onMessage. Each start records
 * a timestamp, which becomes the title of the notification built by buildNotification for the
 * foreground promotion.
 */
package app.service;

import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.tunnel.ServiceCommand;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.zsvpn.managers.TunnelStateManager;

import errors.ExceptionUtils;

import app.resources.StringIds;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import brasavia.NotificationSender;

public abstract class MessengerService extends Service {

    private static final String TAG = "MessengerService";

    /**
     * The binder returned from onBind comes from this Messenger, so every client message reaches
     * IncomingHandler.
     */
    protected final Messenger messenger = new Messenger(new IncomingHandler(this));

    private final ArrayList<Messenger> clients = new ArrayList<>();

    /**
     * Static and rewritten on every start, so it holds the most recent start time; it stays null
     * until onStartCommand first runs, and a notification built before then has no title.
     */
    public static CharSequence startTime;

    public abstract void onMessage(Message message);

    @Override
    public void onCreate() {
        super.onCreate();

        ZLogger.i(TAG, "Service Started.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clients.clear();
        ZLogger.i(TAG, "Service Stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        startTime = dateFormat.format(new Date());
        NotificationInfoObject infoObject = new NotificationInfoObject(NotificationType.ZSATUNNEL_START_VPN_SERVICE,
                                                            getString(NotificationType.ZSATUNNEL_START_VPN_SERVICE.getMessageResId()),
                                                            Severity.MED, true);

        // The notification is built before startForeground because promoting the service to the
        // foreground needs one.
        Notification notification = buildNotification(this, infoObject);

        try {
            // On Android 12 and later this can throw if the app is not allowed to start a
            // foreground service; the catch below logs the failure and keeps the service running
            // in the background.
            startForeground(1002, notification);
        } catch (Exception e) {
            ZLogger.e(TAG, "Failed to launch the LandetoVpnService: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.toStackTraceString(e));
            // The version check has to come first because
            // ForegroundServiceStartNotAllowedException only exists from Android 12 (S).
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (e instanceof ForegroundServiceStartNotAllowedException)) {
                // A separate notification tells the user that the launch failed, but only for the
                // foreground-start restriction and not for other exceptions.
                NotificationSender.sendNotification(new NotificationInfoObject(NotificationType.ZSASERVICE_LAUNCH_FAILED,
                    getString(StringIds.service_launch_failed), Severity.MED, false));
            }
        }
        ZLogger.i(TAG, "Received start id " + startId + ": " + intent);

        // If this service's process is killed while it is started (after returning from onStartCommand()), 
        // then leave it in the started state but don't retain this delivered intent. 
        // Later the system will try to re-create the service. 
        return START_STICKY;
    }

    protected void broadcast(Message message) {
        // Walking from the end lets remove(i) drop a dead client without skipping the next one;
        // walking forward, removing index 1 would shift the client at index 2 into slot 1, and the
        // loop would then skip it.
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                // Each client gets its own copy, so the same Message is never handed to more than
                // one send.
                Message clientMsg = Message.obtain(message);
                clients.get(i).send(clientMsg);
            } catch (RemoteException e) {
                ZLogger.logErrorWithTrace(TAG, "Client is dead. Removing from list: " + i + ", client : " + clients.get(i), e);
                // A RemoteException means the client's process is gone, so it is dropped and later
                // broadcasts don't try it again.
                clients.remove(i);
            } catch (IllegalStateException e) {
                ZLogger.logErrorWithTrace(TAG, "Removing client for service :" + clients.get(i), e);
                clients.remove(i);
            }
        }
    }

    private static class IncomingHandler extends Handler {

        private final WeakReference<MessengerService> service;

        IncomingHandler(MessengerService service) {
            // Bound to the main looper, so client registration and onMessage run on the main
            // thread whatever thread delivered the message. The weak reference keeps a pending
            // message from holding the service alive after it is destroyed.
            super(Looper.getMainLooper());
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message message) {
            MessengerService mService = service.get();
            if (null != mService) {
                // Codes other than 1 and 2 skip the switch and go straight to onMessage.
                switch (message.what) {
                    // register the client
                    case 1:
                        ZLogger.i(TAG, "Client registered: " + message.replyTo);
                        mService.clients.add(message.replyTo);
						try {
							// The client is added before the broadcast, so the new client also
							// receives the notice; arg1 carries the command code.
							mService.broadcast(Message.obtain(null, 3,
															ServiceCommand.CLIENT_REGISTERED.getCode(), 0));
						} catch (Exception e) {
                            ZLogger.e(TAG, "Error sending message to registered clients: " + e.getMessage());
                            Log.e(TAG, "Exception: " + ExceptionUtils.toStackTraceString(e));
						}
                        break;
                    // unregister the client
                    case 2:
                        ZLogger.i(TAG, "Client un-registered: " + message.replyTo);
                        try {
                            // The broadcast happens before removal, so the leaving client still
                            // gets the notice that it was unregistered.
                            mService.broadcast(Message.obtain(null, 3,
                                    ServiceCommand.CLIENT_UNREGISTERED.getCode(), 0));
                        } catch (Exception e) {
                            ZLogger.e(TAG, "Error sending message to un-register client: " + e.getLocalizedMessage());
                            Log.e(TAG, "Exception: " + ExceptionUtils.toStackTraceString(e));
                        }
                        // Remove the client spawning the unregister
                        mService.clients.remove(message.replyTo);
                        break;
                }
                // Every message, including registration and unregistration, is forwarded to the
                // subclass once the built-in handling is done.
                mService.onMessage(message);
            }
        }

    }

    public static Notification buildNotification(Context context, NotificationInfoObject notification) {
        NotificationChannel channel;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // An existing channel with this id is reused as is; the settings below apply only when the
        // channel does not exist yet.
        channel = notificationManager.getNotificationChannel(context.getString(StringIds.notification_channel_id));
        if(channel == null) {
            channel = new NotificationChannel(context.getString(StringIds.notification_channel_id),
                    context.getString(StringIds.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(StringIds.notification_channel_name));
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
        }
        // Called on every build, whether or not the channel already existed; it creates the
        // channel if it is missing.
        notificationManager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(StringIds.notification_channel_id));

        builder.setChannelId(context.getString(StringIds.notification_channel_id))
                .setBadgeIconType(1);

        // The small icon comes from the current tunnel state, so each newly built notification can
        // show a different icon.
        int icon = TunnelStateManager.getInstance().getNotificationIcon();

        builder.setSmallIcon(icon)
                .setContentTitle(startTime)
                .setContentText(notification.getParsedMessageObject().notificationFields.message)
                .setAutoCancel(true).
                setGroup("Acme Alerts");

        return builder.build();
    }
}
