/*
 * Records app events as notification history for the current user and, where the event type and
 * the user's preference allow, shows them as system notifications that open MainActivity. Every
 * constructor funnels into createObject, which captures the context, user id, event code and
 * optional message, resolves the display text and registers the notification channel. A caller
 * then runs actionOnNotificationEvent: it writes the database row first, then picks through
 * sendNotificationAsPushNotification whether to post. The notification text in notificationValue
 * is shared state: the database step may replace it, and the built notification reads it
 * afterwards.
 */
package com.landeto.managers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.database.DatabaseHandler;
import com.landeto.enums.NotificationEnum;
import com.landeto.enums.NotificationTypeEnum;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.NotificationObject;
import com.landeto.modelobjects.UserPreferenceObject;
import com.landeto.utilities.DateTimeManager;

import landeto.com.landeto.R;

/**
 *	Class that controls logging of Landeto App notifications
 */
public class AppNotificationManager {

    /**
     * Each push from sendNotificationAsPushNotification is posted under this one id, so a newer
     * notification replaces the one still on screen rather than adding another.
     */
    public static final int NOTIFICATION_ID = 1001;
    public static final int NOTIFICATION_ID_FOR_VPN = 1002;
    private Context context;
    private NotificationManager notificationManager;
    private NotificationEnum notificationEnum;
    private final static String TAG = "AppNotificationManager";
    private DatabaseHandler databaseHandler;
    private int userId;
    /**
     * Text that is both stored in history and shown as the notification body; createObject fills
     * it from the event's string resource, and updateNotificationToDatabase may overwrite it with
     * eventMessage.
     */
    private String notificationValue;
    /**
     * Raw integer event code; notificationEnum is resolved from it, and getStringForEvent resolves
     * it again on its own.
     */
    private int event;
    private String eventMessage;

    /**
     * The message becomes eventMessage, which ZAPP_UPGRADED formats into its text and a few
     * ZPN/VPN events use in place of their resource text.
     */
    public AppNotificationManager(Context context, NotificationEnum event,
                                  String actionMessage) {

        NotificationInfoObject notificationInfoObject = new NotificationInfoObject();
        notificationInfoObject.event = event.getValue();
        notificationInfoObject.message = actionMessage;

        createObject(context, notificationInfoObject);
    }

    /**
     * No message is set, so eventMessage stays null and the resource text is kept for every event.
     */
    public AppNotificationManager(Context context, NotificationEnum event) {
        NotificationInfoObject notificationInfoObject = new NotificationInfoObject();
        notificationInfoObject.event = event.getValue();

        createObject(context, notificationInfoObject);
    }

    public AppNotificationManager(Context context, NotificationInfoObject
            notificationInfoObject) {
        createObject(context, notificationInfoObject);
    }

    public static Notification createNotification(Context context, NotificationEnum ev1) {
    	NotificationInfoObject notificationInfoObject = new NotificationInfoObject();
        notificationInfoObject.event = ev1.getValue();
        notificationInfoObject.message = context.getString(R.string.app_name);
        // The helper is built with the app name as its message, and the notification opens
        // MainActivity with R.string.notifications as its option tag; nothing is posted or stored
        // here.
        AppNotificationManager notificationManager = new AppNotificationManager(context, ev1, 
        		context.getString(R.string.app_name));
        return notificationManager.createNotification(R.string.notifications);
    }
        
    /**
     * Order matters: context, event and eventMessage must be set before getStringForEvent runs,
     * and notificationManager must exist before createNotificationChannel uses it.
     */
    private void createObject(Context context, NotificationInfoObject
            notificationInfoObject) {
        this.context = context;
        userId = Application.getUserObject().getUserId();
        databaseHandler = new DatabaseHandler(context);
        event = notificationInfoObject.event;
        eventMessage = notificationInfoObject.message;
        notificationValue = getStringForEvent();
        notificationEnum = NotificationEnum.fromInteger(event);
        notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
    }

    public void actionOnNotificationEvent() {
        // The history row is written before any filtering, so UNKNOWN events and events muted by
        // the user preference are still recorded.
        updateNotificationToDatabase();
        ZLogger.i(TAG, "event : " + notificationEnum);
        UserPreferenceObject currentPreference = 
        		databaseHandler.getUserPreference(userId);

        // VPN restart and license activation are posted whatever the preference says. UNKNOWN is
        // only logged. Every other event is posted only when the user has notifications switched
        // on.
        switch (notificationEnum) {
            case ZSATUNNEL_VPN_RESTART:
            case SAMSUNG_LICENSE_ACTIVATION:
            	sendNotificationAsPushNotification(notificationEnum);
            	break;
            case UNKNOWN:
                //Skipping unknown enums
            	ZLogger.i(TAG, " skipping Notification received : value (" + notificationEnum.getValue()
                + ") and message : " + context.getString(notificationEnum.getResId()));
            	break;            	
            default:
			    ZLogger.i(TAG, " Notification received : value (" + notificationEnum.getValue()
			            + ") and message : " + context.getString(notificationEnum.getResId()));
			    // check if user enabled show notifications
			    if (currentPreference.getShowNotifications() == 1) {
			        sendNotificationAsPushNotification(notificationEnum);
			    } else {
			        ZLogger.v(TAG, "Skipping sending push notification as notifications are not " +
			                "enabled!!");
			    }
            break;
        }
    }

    private void updateNotificationToDatabase() {	
        // Every row written here is tagged as raised by the app itself.
        int triggeredBy = NotificationTypeEnum.ZAPP.getValue();
        Application.getAppName();
        switch (notificationEnum) {
            // if message has to be set dynamically for SSO domain
            case ZSATUNNEL_ZPN_REGISTRATION_REQUIRED:
                // Only sets the session flag; the notification text stays the resource string.
                new SessionManager(Application.getContext()).setRegisterZPARequired(true);
                break;
            case ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED:
            case ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED:
            case ZSATUNNEL_VPN_CONNECTED:
            case ZSATUNNEL_VPN_DISCONNECTED:
                // A caller message replaces the resource text only when it is non-empty. For
                // example, VPN_CONNECTED with message "" keeps the resource text, while a
                // non-empty message is stored and later shown instead.
                if (eventMessage != null && !eventMessage.isEmpty()) {
                    notificationValue = eventMessage;
                }
                break;
        }

        String dateTime = DateTimeManager.getCurrentDateTimeString();
        // Id 0 and false are passed as fixed values, and the timestamp is taken at write time.
        databaseHandler.addNotification(new NotificationObject(0,
                dateTime, notificationValue, false, triggeredBy), userId);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support
            // library
            NotificationChannel channel = notificationManager.getNotificationChannel(context
                    .getString(R.string.landeto));
            // A new channel object is built only when none exists under this id, so repeated
            // construction reuses the registered channel.
            if (channel == null) {
                channel = new NotificationChannel(context.getString(R
                        .string.landeto), context
                        .getString(R.string.notification), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.notification));

                // Configure the notification channel.
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(false);
            }
            // Register the channel with the system.  You can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
            ZLogger.v(TAG, "Registered channel id is : " + context.getString(R.string.landeto)
            );
        } else {
            ZLogger.v(TAG, "Not registering any notification channel");
        }
    }

    @SuppressLint("NewApi")
    private void sendNotificationAsPushNotification(NotificationEnum notificationEnum) {
        ZLogger.v(TAG, "Sending push notification for code: " + notificationEnum);
        boolean send = false;

        // Default tag handed to MainActivity; private-access events switch it to
        // R.string.secure_access.
        int composeId = R.string.notifications;
        switch (notificationEnum) {

            // Landeto info/alert notifications
            case ZSATUNNEL_VPN_CONNECTED:
            case ZSATUNNEL_VPN_DISCONNECTED:
            case ZSATUNNEL_PROXY_ON:
            case ZSATUNNEL_PROXY_OFF:
            case ZSATUNNEL_ZPN_OFF:
            case ZSATUNNEL_ZPN_ON:
            case ZSATUNNEL_WARNING_NOTIFICATION:
            case ZSATUNNEL_VPN_RESTART:
            case DEVICE_RETIRED:
            case ZAPP_UPGRADED:
            case ZPA_REATUH_REQUIRED:
            case STOP_PACKET_CAPTURE:
                send = true;
                break;

            // Landeto Private Access notifications
            case ZSATUNNEL_ZPN_REGISTRATION_REQUIRED:
            case ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED:
            case ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS:
            case ZPA_ACCESS_ENABLED:
            case ZPA_ACCESS_DISABLED:
                send = true;
                composeId = R.string.secure_access;
                break;

            case ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED:
            case SAMSUNG_LICENSE_ACTIVATION:
                send = true;
                break;
        }

        // Events not listed in the switch leave send false, so no notification is built for them
        // even after they were recorded.
        if (send) {
            Notification pushNotification = createNotification(composeId);
            notificationManager.notify(NOTIFICATION_ID, pushNotification);
        }
    }

    @SuppressWarnings({"deprecation"})
    public Notification createNotification(int optionTag) {
        // Create an explicit intent for an Activity in your
        // app
        Intent resultIntent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", optionTag);
        resultIntent.putExtra("OPTION_TAG", bundle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding the parent stack gives Back from the opened activity the parents declared for
        // MainActivity instead of leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent and
        // overwrite its extras, so only the latest option tag reaches MainActivity.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Using channel ID
            notification = new Notification.Builder(context.getApplicationContext(),
                    context.getString(R.string.landeto));
            notification.setChannelId(context.getString(R.string.landeto))
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL);
        } else {
            notification = new Notification.Builder(context);
        }

        notification
                .setSmallIcon(R.mipmap.landeto_icon)
                .setContentTitle(context.getString(R.string.notification))
                .setContentText(notificationValue)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        return notification.build();
    }

    /**
     * Builds the text from the event's string resource; only ZAPP_UPGRADED passes eventMessage as
     * a format argument to getString, and every other event uses the resource text unchanged.
     */
    private String getStringForEvent() {
        String message = "";
        NotificationEnum notificationEnum = NotificationEnum.fromInteger(event);

        switch (notificationEnum) {
            case ZAPP_UPGRADED:
                message = String.format(context.getString(notificationEnum
                                .getResId(),
                        eventMessage));
                break;
            default:
                message = context.getString(notificationEnum.getResId());
        }

        return message;
    }
}
