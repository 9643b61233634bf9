/*
 * Polls the native tunnel library for its status JSON on a background thread every five seconds.
 * Each reading is persisted through TunnelStateManager, broadcast inside the app, and used to
 * choose the notification icon. When the auto-enrol config is satisfied, the loop also tracks
 * server authentication errors and broadcasts a logout request once they have lasted ten minutes.
 * startMonitoring and stopMonitoring own the single polling thread, and refreshStatusAsync makes a
 * one-off read on its own thread. The set of auth-error servers is shared state guarded by its own
 * lock.
 */
package com.landeto.zsvpn.managers;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.stats.ZdxCommandQueue;

import app.tunnel.AuthState;
import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.tunnel.TunnelState;

import app.service.MessengerService;

import app.util.JsonManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import errors.ExceptionUtils;

import app.resources.DrawableIds;
import app.resources.StringIds;

import app.core.AppContext;

import brasavia.NotificationSender;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TunnelStatusManager {
    private static final String TAG = "TunnelStatusManager";
    private static volatile TunnelStatusManager instance;

    /**
     * The current polling thread. forceUpdateTunnelStatus broadcasts only while this is non-null.
     */
    private Thread statusThread;
    /**
     * Holds "ip:port" for each server seen in SERVER_AUTH_ERROR during the current error window.
     * The set lives in memory while the window start is persisted in TunnelStateManager, so after
     * a process restart the window continues from the stored time with an empty set.
     */
    private Set<String> authErrorServers = new HashSet<>();
    /**
     * 10 minutes is 600000 ms, and the retry interval below is 2 minutes, or 120000 ms.
     */
    private static final long logoutThresholdMillis = TimeUnit.MINUTES.toMillis(10);
    private static final long retryIntervalMillis = TimeUnit.MINUTES.toMillis(2);

    private TunnelStatusManager() {
    }

    public static TunnelStatusManager getInstance() {
        if (instance == null) {
            synchronized (TunnelStatusManager.class) {
                if (instance == null) {
                    instance = new TunnelStatusManager();
                }
            }
        }
        return instance;
    }

    private void forceUpdateTunnelStatus() {
        String tunnelState = TunnelLibraryInterface.getTunnelState();
        ZLogger.d(TAG, "forceUpdateTunnelStatus");
        // The status is stored whether or not monitoring runs. While it does,
        // broadcastTunnelStatus stores the same value again and sends the broadcast.
        TunnelStateManager.getInstance().setTunStatus(tunnelState);
        if (statusThread != null) {
            broadcastTunnelStatus(tunnelState);
        }
    }

    private void monitorTunnelState(TunnelStateManager tunnelStateManager) {
        ZLogger.i(TAG, "Get tunnel state called");
        // The loop ends, after logging, on any exception. That includes the InterruptedException
        // thrown from sleep after startMonitoring or stopMonitoring interrupts this thread, and a
        // failure to parse the status fields. An interrupt that arrives mid-iteration stays
        // flagged and makes the next sleep throw at once.
        while (true) {
            try {
                String tunnelState = TunnelLibraryInterface.getTunnelState();
                broadcastTunnelStatus(tunnelState);
                TunnelStatusObject statusObject = JsonManager.fromJson(tunnelState, TunnelStatusObject.class);
                // Locked because startMonitoring can start a new thread while the interrupted one
                // is still finishing an iteration, so two threads may touch this set.
                synchronized (authErrorServers) {
                if (tunnelStateManager.isAutoEnrolConfigSatisfied()) {
                    TunnelState proxyState = TunnelState.fromCode(Integer.parseInt(statusObject.proxyState));
                    String smeIp = statusObject.smeIp;
                    int smePort = statusObject.smePort;
                    // Example: the first error from server A at time T stores T, because the
                    // timestamp was 0. Later polls that report A change nothing. If server B
                    // appears at T+3 min, the start moves to T+2 min, so the logout comes at T+12
                    // min instead of T+10 min. Each new server extends the window only once, since
                    // it then stays in the set.
                    if (proxyState == TunnelState.SERVER_AUTH_ERROR) {
                        ZLogger.d(TAG, "Zia is in SERVER_AUTH_ERROR state");
                        if (!authErrorServers.isEmpty()) {
                            // if the previous entry is not the same as the current entry
                            // we add retryInterval to the timestamp
                            if (!authErrorServers.contains(smeIp + ":" + smePort)) {
                                long currentTimestamp = tunnelStateManager.getZiaAuthErrorTimestamp();
                                tunnelStateManager.setZiaAuthErrorTimestamp(currentTimestamp + retryIntervalMillis);
                            }
                        }
                        // Add each authentication error server to the set
                        authErrorServers.add(smeIp + ":" + smePort);

                        // A timestamp of zero means no error window is open.
                        if (tunnelStateManager.getZiaAuthErrorTimestamp() == 0) {
                            // Store the current timestamp when the first server auth error occurs
                            tunnelStateManager.setZiaAuthErrorTimestamp(System.currentTimeMillis());
                        } else {
                            long currentTimestamp = System.currentTimeMillis();
                            if (currentTimestamp - tunnelStateManager.getZiaAuthErrorTimestamp() >= logoutThresholdMillis) {
                                // Logging out user
                                ZLogger.d(TAG, "Logging out user!");
                                // The logout broadcast targets the "landeto.com.landeto" package
                                // only. The reset afterwards makes a later error start a fresh
                                // 10-minute window.
                                Intent intent = new Intent("landeto.filter.vpn");
                                intent.setPackage("landeto.com.landeto");
                                intent.putExtra("logoutUser", true);
                                AppContext.getContext().sendBroadcast(intent);

                                // Resetting both the set and the timestamp means a later error
                                // starts a fresh window.
                                authErrorServers.clear();
                                tunnelStateManager.setZiaAuthErrorTimestamp(0);
                            }
                        }
                    } else {
                        // Clear the authentication errors if the state is not an error
                        authErrorServers.clear();
                        // Any proxy state other than SERVER_AUTH_ERROR closes the window.
                        tunnelStateManager.setZiaAuthErrorTimestamp(0);
                    }
                }
                }

                int zpnAuthState = statusObject.zpnAuthState;
                // Each icon branch acts only when the stored icon differs from its target, so the
                // service notification and the icon-change message go out once per change, not on
                // every poll.
                if (zpnAuthState == AuthState.AUTHENTICATED.getCode()) {
                    if (tunnelStateManager.getNotificationIcon() != DrawableIds.DEFAULT_ICON) {
                        tunnelStateManager.setNotificationIcon(DrawableIds.DEFAULT_ICON);
                        postVpnServiceNotification();

                        String notificationText = AppContext.getContext().getString(StringIds.VPN_NOT_CONNECTED_TEXT);
                        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(
                                NotificationType.NOTIFY_ICON_CHANGE,
                                notificationText,
                                Severity.LOW,
                                true
                        );

                        NotificationSender.sendNotification(notificationInfoObject);
                    }
                } else if (zpnAuthState == AuthState.AUTHENTICATION_REQUIRED.getCode()) {
                    // Only for AUTHENTICATION_REQUIRED does zpnState pick the icon: the listed
                    // error and off states fall back to the default icon, and any other state
                    // switches to the alternate icon with TUNNEL_STATE_TEXT.
                    TunnelState tunnelStateType = TunnelState.fromCode(Integer.parseInt(statusObject.zpnState));
                    switch (tunnelStateType) {
                        case ADAPTER_DOWN_ERROR:
                        case DRIVER_ERROR:
                        case FIREWALL_BLOCK_ERROR:
                        case INTERNET_UNREACHABLE_ERROR:
                        case OFF:
                        case NONE_FORWARDING:
                        case SERVER_DOWN_ERROR:
                        case SERVICE_DOWN_ERROR:
                        case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                        case ZPA_UNTRUSTED_SERVER_CERT_ERROR: {
                            if (tunnelStateManager.getNotificationIcon() != DrawableIds.DEFAULT_ICON) {
                                tunnelStateManager.setNotificationIcon(DrawableIds.DEFAULT_ICON);
                                postVpnServiceNotification();

                                String notificationMessage = AppContext.getContext().getString(StringIds.VPN_NOT_CONNECTED_TEXT);
                                NotificationInfoObject notificationInfoObject = new NotificationInfoObject(
                                        NotificationType.NOTIFY_ICON_CHANGE,
                                        notificationMessage,
                                        Severity.LOW,
                                        true
                                );

                                NotificationSender.sendNotification(notificationInfoObject);
                            }
                            break;
                        }
                        default: {
                            if (tunnelStateManager.getNotificationIcon() != DrawableIds.ALTERNATE_ICON) {
                                tunnelStateManager.setNotificationIcon(DrawableIds.ALTERNATE_ICON);
                                postVpnServiceNotification();

                                String notificationText = AppContext.getContext().getString(StringIds.TUNNEL_STATE_TEXT);
                                NotificationInfoObject notificationInfoObject = new NotificationInfoObject(
                                        NotificationType.NOTIFY_ICON_CHANGE,
                                        notificationText,
                                        Severity.LOW,
                                        true
                                );

                                NotificationSender.sendNotification(notificationInfoObject);
                            }
                        }
                    }
                } else {
                    // Any other auth state also falls back to the default icon.
                    int currentIconId = tunnelStateManager.getNotificationIcon();

                    int defaultIconId = DrawableIds.DEFAULT_ICON;

                    if (currentIconId != defaultIconId) {
                        // Set the notification icon to the default value
                        tunnelStateManager.setNotificationIcon(defaultIconId);

                        // Post a notification for the VPN service
                        postVpnServiceNotification();

                        String vpnNotConnectedText = AppContext.getContext().getString(StringIds.VPN_NOT_CONNECTED_TEXT);
                        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(
                                NotificationType.NOTIFY_ICON_CHANGE,
                                vpnNotConnectedText,
                                Severity.LOW,
                                true
                        );

                        NotificationSender.sendNotification(notificationInfoObject);
                    }
                }

                // A 5000 ms poll interval. This sleep is also where an interrupt ends the loop.
                Thread.sleep(5000);
            } catch (Exception e) {
                ZLogger.e(TAG, "Error getting tunnel state: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.format(e));
                ZLogger.i(TAG, "Ending");
                return;
            }
        }
    }

    private static void postVpnServiceNotification() {

        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(
                NotificationType.ZSATUNNEL_START_VPN_SERVICE,
                AppContext.getContext().getString(NotificationType.ZSATUNNEL_START_VPN_SERVICE.getTitleResId()),
                Severity.MED,
                true
        );
        // The notification is built before the permission check. Without POST_NOTIFICATIONS the
        // method returns without posting, though the caller has already changed the stored icon.
        Notification notification = MessengerService.buildNotification(AppContext.getContext(), notificationInfoObject);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext.getContext());
        if (ContextCompat.checkSelfPermission(AppContext.getContext(),
                "android.permission.POST_NOTIFICATIONS") !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fixed id 1002 makes each post replace the previous notification with that id.
        notificationManager.notify(1002, notification);
    }

    private void broadcastTunnelStatus(String zccStatus) {
        // An empty or null status is ignored completely: it is not stored, not broadcast, and
        // ZdxCommandQueue is not updated.
        if (!TextUtils.isEmpty(zccStatus)) {
            ZLogger.v(TAG, "updateTunnelStatusToTray:statusJson:: " + zccStatus);
            TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
            tunnelStateManager.setTunStatus(zccStatus);
            Intent responseIntent = new Intent("landeto_service_intent");
            // The broadcast is limited to this app's own package. It carries result code 11 and
            // the raw status JSON.
            responseIntent.setPackage(AppContext.getContext().getPackageName());
            responseIntent.putExtra("result", 11);
            responseIntent.putExtra("zccStatus", zccStatus);
            AppContext.getContext().sendBroadcast(responseIntent);

            ZdxCommandQueue.update();
        }
    }

    public void refreshStatusAsync() {
        // Each call starts its own thread; concurrent calls neither wait for one another nor
        // merge.
        new Thread(() -> forceUpdateTunnelStatus()).start();
    }

    public void startMonitoring() {
        TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
        if (statusThread != null) {
            // The previous thread is interrupted but not joined, and it exits at its next sleep.
            statusThread.interrupt();
        }
        statusThread = new Thread(() -> monitorTunnelState(tunnelStateManager));
        statusThread.start();
    }

    public void stopMonitoring() {
        ZLogger.i(TAG, "stop obtaining status called");
        if (statusThread != null) {
            statusThread.interrupt();
            // Nulling the field also stops forceUpdateTunnelStatus from broadcasting.
            statusThread = null;
        }
    }
}
