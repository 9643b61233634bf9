/*
 * Turns one tunnel notification into app-side effects. The constructor resolves the event id,
 * display text and NotificationType and registers the channel. handleEvent, or its aliases show
 * and post, then writes a history row, runs per-event side effects such as icon, shortcut,
 * reauth-timer and preference changes, and posts an alert if severity or the user's settings allow
 * it. The static iconResId and reauthTimer are shared by every instance, so one event's changes
 * carry into later alerts. Posted alerts rotate through five ids under one group summary.
 */
package com.landeto.tray.managers;

import app.resources.DrawableIds;
import app.resources.StringIds;

import store.ConfigStore;

import config.ClientConfiguration;

import com.landeto.database.DatabaseHandler;

import app.codes.ConfigSource;
import com.landeto.utilities.DateTimeManager;
import app.tunnel.NotificationType;
import app.tunnel.ServiceType;
import app.tunnel.Severity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.NotificationObject;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.application.Application;
import com.landeto.tray.receivers.ReauthNotificationTimerReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"unused", "deprecation"})
public class AppNotificationManager {
    // Source of every per-event value; its parsed message object is read again in
    // sendNotification, handleEvent and shouldShowNotification.
    private NotificationInfoObject notificationInfo;
    private Context context;
    // The current user's id, used as the owner key for history rows and as the request code of the
    // captive-portal PendingIntent.
    private int pendingRequestCode;
    private String displayText;
    private NotificationType event;
    private boolean messageLocked;
    private DatabaseHandler notifier;
    private int eventId;
    private String message;

    // Static so that a later instance's stopReauthTimer can cancel the timer an earlier instance
    // started.
    private static ReauthNotificationTimerReceiver reauthTimer;
    // Static and mutable: handleEvent switches it between the normal and reauth icons, and every
    // notification built afterwards, by any instance, uses the last value.
    public static int iconResId = DrawableIds.notificationIcon;

    private NotificationManagerCompat notificationManager;
    private final AppPreferences preferences;

    public AppNotificationManager(Context context, NotificationInfoObject notificationInfoObject) {
        this.notificationInfo = notificationInfoObject;
        this.preferences = AppPreferences.getInstance();
        init(context);
    }

    // Reuses the channel if its id is already registered and builds one otherwise; registering an
    // existing channel again leaves user-changed settings as they are, so this can run on every
    // construction.
    private void createNotificationChannel() {

        NotificationChannel channel = notificationManager.getNotificationChannel(context.getString(StringIds.notificationChannelId));
        if (channel == null) {
            String name = context.getString(StringIds.notificationChannelName);
            String description = context.getString(StringIds.notificationChannelName);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(context.getString(StringIds.notificationChannelId), name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
        }
        notificationManager.createNotificationChannel(channel);

        ZLogger.d("AppNotificationManager", "Registered channel id is : "
                + context.getString(StringIds.notificationChannelId));
    }

    // Order matters: eventId must be final before getDisplayMessage and NotificationType.fromValue
    // read it, and the manager must exist before the channel is created.
    private void init(Context context) {
        this.context = context;
        pendingRequestCode = Application.getUserObject().getUserId();
        notifier = new DatabaseHandler(context);
        eventId = notificationInfo.event;

        // A user-notify wrapper carries the real event id inside its notification fields, so that
        // inner id replaces the wrapper's and drives the rest of the handling.
        if (eventId == NotificationType.ZSATRAY_NOTIFY_USER.getValue()) {
            eventId = notificationInfo.getParsedMessageObject().notificationFields.id;
            ZLogger.d("AppNotificationManager", "ZSATRAY_NOTIFY_USER received, original id: " + eventId);
        }

        message = notificationInfo.getParsedMessageObject().notificationFields.message;
        if (!messageLocked) {
            // A null or empty message falls back to the event's resource text; any other message
            // is shown as sent.
            if (message == null || message.isEmpty()) {
                displayText = getDisplayMessage();
            } else {
                displayText = message;
            }
            event = NotificationType.fromValue(this.eventId);
        }

        notificationManager = NotificationManagerCompat.from(context);
        createNotificationChannel();
    }

    // Looks up the resource text for eventId; requireNonNull throws NullPointerException if
    // fromValue finds no type for that id.
    private String getDisplayMessage() {
        NotificationType notificationType = NotificationType.fromValue(eventId);
        Objects.requireNonNull(notificationType);

        if (notificationType == NotificationType.ZAPP_UPGRADED) {
            return String.format(context.getString(notificationType.getMessageResId(), message));
        }

        return context.getString(notificationType.getMessageResId());
    }

    // Fixed-text group summary in the same group as buildNotification's alerts. It is posted under
    // id 1003, outside the 0 to 4 alert slots, so it replaces itself and never displaces an alert.
    private Notification buildSummaryNotification() {
        androidx.core.app.NotificationCompat.Builder summaryBuilder = new androidx.core.app.NotificationCompat.Builder(context, context.getString(StringIds.notificationChannelId))
                .setContentTitle("Summary")
                .setContentText("Alert text")
                .setSmallIcon(iconResId)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                        .bigText("Event Summary Text"))
                .setGroup("Landeto Alerts")
                .setGroupSummary(true);
        return summaryBuilder.build();
    }

    private String getCaptivePortalUrl() {
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
        if (clientConfiguration != null && !clientConfiguration.clientPolicy.companyInfo.captiveDetectionUrl.isEmpty()) {
            return "http://" + clientConfiguration.clientPolicy.companyInfo.captiveDetectionUrl;
        } else {
            String prefix = ClientConfiguration.getHostPrefix(clientConfiguration, "gateway.");
            return "http://" + prefix + preferences.getCloudName() + "/generate_204";
        }
    }

    /**
     * Notifies the user with the event
     *
     * @param event Event enum from Tunnel
     */
    private void sendNotification(NotificationType event) {
        int optionCode = StringIds.optionDefault;
        // suppressPopup stops the alert even for CRITICAL events, because handleEvent sends those
        // through here too.
        if (notificationInfo.getParsedMessageObject().notificationFields.suppressPopup) {
            // Do not show notification if this flag bit is on, no matter which notification.
            return;
        }


        if (notificationInfo.getParsedMessageObject().notificationFields.componentCategory ==
                Integer.parseInt(ServiceType.ZIA.getCode())) {
            optionCode = StringIds.optionZia;
        } else if (notificationInfo.getParsedMessageObject().notificationFields.componentCategory ==
                Integer.parseInt(ServiceType.ZPA.getCode())) {
            optionCode = StringIds.optionZpa;
        } else if (notificationInfo.getParsedMessageObject().notificationFields.componentCategory
                == Integer.parseInt(ServiceType.ZDX.getCode())) {
            optionCode = StringIds.optionZdx;
        }

        // ZDX events force the ZDX option whatever the category said, and ZDX_ENABLED also clears
        // the idle-mode flag.
        switch (event) {
            case ZDX_ENABLED:
            case ZDX_DISABLED:
            case ZDX_NOTIFY:
                optionCode = StringIds.optionZdx;
                DevicePreferences.getInstance().isDeviceInIdleMode();
                if (event == NotificationType.ZDX_ENABLED) {
                    DevicePreferences.getInstance().setDeviceInIdleMode(false);
                }
                break;
        }

        // Alerts for a service the device has disabled are dropped here, after the option code is
        // chosen.
        if (shouldShowNotification()) {
            ZLogger.d("AppNotificationManager", "Sending push notification for code: " + event);

            Notification notification = buildNotification(optionCode);
            int notificationId = preferences.getNotificationChannel();
            // Without notification permission nothing is posted and the stored slot is not
            // advanced.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED) {
                // The stored value is the last slot used. For example, a last slot of 4 gives (4 +
                // 1) % 5 = 0, so slot 0 is cancelled and reused; at most five alerts stay on
                // screen, and the oldest is replaced.
                notificationId += 1;
                notificationId = notificationId % 5;
                notificationManager.cancel(notificationId);
                notificationManager.notify(notificationId, notification);
                notificationManager.notify(1003, buildSummaryNotification());
                // Remember the slot used last; the modulus cycles through 5 slots
                preferences.setNotificationChannel(notificationId);
            }
        }

    }

    // Each call stores a new receiver in the static field, so stopReauthTimer reaches only the
    // most recent one.
    public static void startReauthTimer() {
        reauthTimer = new ReauthNotificationTimerReceiver();
        reauthTimer.startReauthTimer();
    }

    public static void stopReauthTimer() {
        if (reauthTimer != null) {
            reauthTimer.cancelReauthTimer();
        }
    }

    // NOTIFY_ICON_CHANGE returns before the history write, so that event is never stored.
    private void updateMessageFromEvent() {
        int type = ConfigSource.ZAPP.getCode();
        switch (event) {
            case NOTIFY_ICON_CHANGE:
                return;
            case ZUSER_NOTIFY_ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED:
            case ZUSER_NOTIFY_ZSATUNNEL_ZPN_REGISTRATION_REQUIRED:
                // Both ZPN reauth events flag that registration is required before handleEvent
                // treats them as reauth alerts.
                AppPreferences.getInstance().setZpaRegisterRequired(true);
                break;
            case ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED:
            case ZSATUNNEL_QUOTA_NOTIFICATION:
            case ZSATUNNEL_WARNING_NOTIFICATION:
            case ZUSER_NOTIFY_ZSATUNNEL_CAPTIVE_PORTAL_DETECTED_FAILOPEN:
            case ZDX_NOTIFY: {
                if (message != null && !message.isEmpty()) {
                    displayText = message;
                }
                break;
            }
            default:
                break;
        }

        // The history row uses the same service gate as the alert, so events of a disabled service
        // leave no row. Each row gets id 0, the current time string and the display text, and is
        // stored under the current user's id.
        if (shouldShowNotification()) {
            notifier.addNotification(new NotificationObject(0, DateTimeManager.getCurrentDateTimeString(), displayText, false, type), pendingRequestCode);
        }

    }

    // Runs in a fixed order: the history row first, then the event's side effects, then the alert
    // decision, where reauth events follow their own preference and all other events follow the
    // general one.
    public void handleEvent() {
        updateMessageFromEvent();

        boolean reauthEvent = false;
        ZLogger.i("AppNotificationManager", "event : " + event.name());
        switch (event) {
            case ZUSER_NOTIFY_ZSATUNNEL_ZPN_REGISTRATION_REQUIRED:
            case ZUSER_NOTIFY_ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED: {
                reauthEvent = true;
                // The icon is set before sendNotification runs below, so the alert for this event
                // already uses the reauth icon.
                iconResId = DrawableIds.reauthNotificationIcon;
                AppShortcutManager.addReauthenticateShortcut(context);
                // Only these two ZPN events start the reauth timer; ZPA_REAUTH_REQUIRED adds the
                // shortcut but no timer.
                startReauthTimer();
                break;
            }
            case ZPA_REAUTH_REQUIRED: {
                reauthEvent = true;
                iconResId = DrawableIds.reauthNotificationIcon;
                AppShortcutManager.addReauthenticateShortcut(context);
                break;
            }
            case ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS: {
                // Success also counts as a reauth event, so its alert obeys the reauth
                // notification preference.
                reauthEvent = true;
                iconResId = DrawableIds.notificationIcon;
                AppShortcutManager.removeReauthenticateShortcut(context);
                stopReauthTimer();
                break;
            }

            case ZSATUNNEL_STOP_PACKET_CAPTURE: {
                ZLogger.d("AppNotificationManager", "Tunnel stopped packet capture");
                // Releases one count of the application's init latch, letting code that waits on
                // it continue.
                Application.getInitLatch().countDown();
                DevicePreferences.getInstance().setPacketCapture(false);
                break;
            }

            case NOTIFY_ICON_CHANGE:
                // The display text chooses the icon: it is compared with the normal and reauth
                // resource strings, and any other text leaves the icon unchanged.
                if (Objects.equals(displayText, context.getString(StringIds.iconChangeNormal))) {
                    iconResId = DrawableIds.notificationIcon;
                } else if (Objects.equals(displayText, context.getString(StringIds.iconChangeReauth))) {
                    iconResId = DrawableIds.reauthNotificationIcon;
                }
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
                        != PackageManager.PERMISSION_GRANTED) {
                    // Returning here skips the alert decision entirely; with permission, the
                    // summary is reposted and the usual alert gating still runs.
                    return;
                }
                notificationManager.notify(1003, buildSummaryNotification());
                break;
            case ZUSER_NOTIFY_ZSATUNNEL_PROXY_SERVICE_UP:
                ZLogger.d("AppNotificationManager", "Proxy-On");
                DevicePreferences.getInstance().setWebsecurityTurnedOff(false);
                break;
            case ZUSER_NOTIFY_ZSATUNNEL_ZPN_SERVICE_UP:
                ZLogger.d("AppNotificationManager", "ZPN-On");
                DevicePreferences.getInstance().setPrivateAccessTurnedOff(false);
                break;
            default:
                ZLogger.i("AppNotificationManager", "Notification received : value ("
                        + event.getValue() + ") and message : "
                        + context.getString(event.getMessageResId()));
                break;
        }

        // CRITICAL bypasses the user's notification preferences but still passes through
        // suppressPopup and the service gate in sendNotification.
        if (notificationInfo.getParsedMessageObject().notificationFields.priority == Severity.CRITICAL.getCode()) {
            ZLogger.d("AppNotificationManager", "sending CRITICAL notification");
            sendNotification(event);
            return;
        }

        if (reauthEvent) {
            if (AppPreferences.getInstance().isShowZpaReauthNotificationsForUser()) {
                sendNotification(event);
            } else {
                ZLogger.d("AppNotificationManager", "Skipping sending push notification as reauth notifications are not enabled!!");
            }
        } else {
            if (AppPreferences.getInstance().isShowNotificationsForUser()) {
                sendNotification(event);
            } else {
                ZLogger.d("AppNotificationManager", "Skipping sending push notification as notifications are not enabled!!");
            }
        }
    }

    /**
     * The activities' form of the buildNotification(title) + handleEvent() pair the receivers
     * use: the alert built here is not kept, and the posted one still has the time as its title.
     */
    public void setTitle(int titleResId) {
        buildNotification(titleResId);
    }

    // show and post both run handleEvent unchanged, so each call writes another history row and
    // may post another alert.
    public void show() {
        handleEvent();
    }

    public void post() {
        handleEvent();
    }

    // Builds the alert without posting it: a tap opens MainActivity with the option code in a
    // bundle under OPTION_TAG, on a back stack of its declared parents.
    public Notification buildNotification(int optionCode) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("OPTION_TAG", optionCode);

        resultIntent.putExtra("OPTION_TAG", bundle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // The option code doubles as the request code, so each option gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one; FLAG_IMMUTABLE supplies
        // the mutability flag that newer Android versions require.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        optionCode,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        // For a captive portal event, a tap instead opens the detection URL with a viewing app,
        // using the user id as the request code.
        if(event == NotificationType.ZUSER_NOTIFY_ZSATUNNEL_CAPTIVE_PORTAL_DETECTED_FAILOPEN) {
            String url = getCaptivePortalUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            resultPendingIntent = PendingIntent.getActivity(context, pendingRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(context, context.getString(StringIds.notificationChannelId));
        mBuilder.setChannelId(context.getString(StringIds.notificationChannelId)).setBadgeIconType(1);

        // The title is the current local time in day-month-year hour:minute:second form, so alerts
        // with the same text still differ by title.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

        // Auto-cancel removes the alert once it is tapped, and the shared group places it under
        // the summary that sendNotification posts.
        mBuilder
                .setSmallIcon(iconResId)
                .setContentTitle(simpleDateFormat.format(new Date()))
                .setContentText(displayText).setAutoCancel(true)
                .setGroup("Landeto Alerts")
                .setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    /**
     * Determines if a push notification should be shown based on the service component category.
     *
     * @return {@code true} if the notification should be shown, {@code false} otherwise.
     *
     */
    protected boolean shouldShowNotification() {
        // The service comes from the component category, turned into text for
        // ServiceType.fromCode, or from the event when no parsed message exists. ZIA, ZPA and ZDX
        // each return their enabled flag, and any other or unknown service returns true.
        ServiceType serviceIdEnum;

        if (notificationInfo == null || notificationInfo.getParsedMessageObject() == null) {
            serviceIdEnum = event.getServiceType();
        } else {
            serviceIdEnum = ServiceType.fromCode(String.valueOf(notificationInfo.getParsedMessageObject().notificationFields.componentCategory));
        }

        ZLogger.d("AppNotificationManager", "shouldShowNotification: serviceIdEnum: " + serviceIdEnum);
        if (serviceIdEnum == ServiceType.ZIA) {
            return DevicePreferences.getInstance().isZiaEnabled();
        } else if (serviceIdEnum == ServiceType.ZPA) {
            return DevicePreferences.getInstance().isZpnEnabled();
        } else if (serviceIdEnum == ServiceType.ZDX) {
            return DevicePreferences.getInstance().isZdxEnabled();
        }

        return true;
    }
}
