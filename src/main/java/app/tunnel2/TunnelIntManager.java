/*
 * Static bridge between the tunnel library and the Android side. protectSocket exempts sockets
 * from the VPN through the service stored by setVpnService, and lock guards that shared field.
 * handleTunnelEvent decodes a JSON event and, depending on its type, sends a broadcast, updates
 * tunnel state or forwards a user notification. runInBackground queues work on the shared
 * TunnelExecutor.
 */
package app.tunnel2;

import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.tunnel.ServiceCommand;
import app.util.JsonManager;
import brasavia.NotificationSender;

import app.core.AppContext;

import android.content.Context;
import android.content.Intent;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.managers.TunnelStatusManager;
import com.landeto.zsvpn.services.VPNServices.LandetoVPNService;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

public class TunnelIntManager {

    /**
     * Held by both setVpnService and protectSocket, so the service cannot be swapped while a
     * protect call is using it.
     */
    private static final Object lock = new Object();
    private static LandetoVPNService vpnService;

    public static int getTunnelState() {
        return AppContext.getTunnelState();
    }

    /**
     * Case is ignored, so "Corp.com" and "corp.com" count as the same. a is dereferenced, so it
     * must not be null.
     */
    private static boolean isDifferent(String a, String b) {
        return !a.equalsIgnoreCase(b);
    }

    /**
     * Returns 1 only when a service is set and protect succeeds. It returns 0 otherwise, including
     * before setVpnService has been called or after it was cleared with null.
     */
    public static int protectSocket(int socketFd) {
        synchronized (lock) {
            boolean success = false;
            if (vpnService != null) {
                success = vpnService.protect(socketFd);
                ZLogger.d("TunnelIntManager", " protect for socket " + socketFd + ", result " + (success ? 1 : 0));
            }
            return success ? 1 : 0;
        }
    }

    /**
     * Unparseable input that yields null is only logged. Every parsed event first requests a
     * status refresh and then is dispatched by type.
     */
    public static void handleTunnelEvent(String serializedNotificationObject) {
        ZLogger.d("TunnelIntManager", "receiveTunnelEvent notification: " + serializedNotificationObject);
        com.landeto.common.modelobjects.NotificationInfoObject notification = JsonManager.fromJson(serializedNotificationObject, NotificationInfoObject.class);
        if (notification != null) {
            NotificationType notificationType = NotificationType.fromEvent(notification.event);
            ZLogger.d("TunnelIntManager", "Received tunnel event : " + notificationType.name());
            ZLogger.d("TunnelIntManager", "Received tunnel event message : " + notification.message);
            Context context = AppContext.getContext();
            TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
            // One package-restricted intent is shared by the branches below, and each branch adds
            // its own extra before broadcasting.
            Intent intent = new Intent("landeto.filter.vpn");
            intent.setPackage("landeto.com.landeto");
            TunnelStatusManager.getInstance().refreshStatusAsync();

            switch (notificationType) {
                case ZSATUNNEL_START_VPN_SERVICE:
                    // Boolean.TRUE.equals treats a null result as "not in progress", so the start
                    // broadcast is still sent.
                    if (Boolean.TRUE.equals(AppContext.isVpnStartInProgress())) {
                        ZLogger.i("TunnelIntManager", "VPN start is already in progress, not going to start.");
                    } else {
                        ZLogger.d("TunnelIntManager", "Sending Vpn start broadcast intent!");
                        context.sendBroadcast(intent);
                    }
                    break;
                case ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE:
                    ZLogger.d("TunnelIntManager", "zpn_client_search_domain_complete received!");
                    String zpnDomains = TunnelLibraryInterface.getZpnSearchDomainsStr();
                    // A null domain string counts as unchanged, so nothing is stored or broadcast
                    // for it.
                    boolean zpnDomainsChanged = zpnDomains != null ? isDifferent(tunnelStateManager.getZpnSearchDomains(), zpnDomains) : false;

                    // When applying is not allowed, the new domains are not stored, so the next
                    // completion event still compares against the old value.
                    if (Boolean.TRUE.equals(AppContext.canApplySearchDomains())) {
                        if (zpnDomainsChanged) {
                            ZLogger.d("TunnelIntManager", "Automatically set Zpn search domains on VpnService");
                            tunnelStateManager.setZpnSearchDomains(zpnDomains);
                            intent.putExtra("setSearchDomain", true);
                            context.sendBroadcast(intent);
                            // The user sees a SET_SEARCHDOMAIN notice with MED severity, not the
                            // original completion event.
                            notificationType = NotificationType.ZSATUNNEL_SET_SEARCHDOMAIN;
                            String notificationLabel = context.getString(notificationType.getStringResId());
                            Severity severity = Severity.MED;
                            NotificationInfoObject notificationInfoObject = new NotificationInfoObject(notificationType, notificationLabel, severity, false);
                            NotificationSender.sendNotification(notificationInfoObject);
                        } else {
                            ZLogger.d("TunnelIntManager", "ZPN search domains not changed, skip setting it.");
                        }
                    }
                    break;
                case UNKNOWN:
                    ZLogger.d("TunnelIntManager", "Unknown " + notificationType);
                    break;
                case ZSATUNNEL_UPDATE_CONFIG:
                    // ask the service to run a posture check
                    Intent postureIntent = new Intent("ACTION_SEND_TO_SERVICE");
                    postureIntent.setPackage("landeto.com.landeto");
                    // The receiver reads the command from the "key" extra as the posture-check
                    // code.
                    postureIntent.putExtra("key", ServiceCommand.TRIGGER_POSTURE_CHECK.getCode());
                    AppContext.getContext().sendBroadcast(postureIntent);
                    break;
                case ZSATUNNEL_PREFIX_CHANGED:
                    intent.putExtra("prefixChanged", true);
                    context.sendBroadcast(intent);
                    break;
                case START_PACKET_CAPTURE:
                case STOP_PACKET_CAPTURE:
                    // Both capture events share this branch, and the flag is true only for
                    // START_PACKET_CAPTURE.
                    tunnelStateManager.setPacketCapture(notificationType == NotificationType.START_PACKET_CAPTURE);
                    break;
                case ZSATUNNEL_START_COMPLETE:
                    ZLogger.d("TunnelIntManager", "Tunnel start completed!");
                    ZLogger.d("TunnelIntManager", "receiveTunnelEvent: ZSATUNNEL_START_COMPLETE: setting Application.setNativeTunnelRunning : true");
                    // TunnelWorker's SHUTDOWN_TUNNEL branch reads this flag to decide whether to
                    // stop the native tunnel.
                    AppContext.setNativeTunnelRunning(true);
                    break;
                case ZSATUNNEL_NO_DEFAULT_INTERFACE:
                    ZLogger.d("TunnelIntManager", "No default interface");
                    break;
                case ZSATUNNEL_EXTERNAL_PROXY_REFRESH:
                    ZLogger.d("TunnelIntManager", "Refresh external proxy (not supported for android) - do nothing");
                    break;
                case ZSATRAY_NOTIFY_USER:
                    // The decoded object is forwarded as received, with no label filled in.
                    NotificationSender.sendNotification(notification);
                    break;
                default:
                    // fill in the message from the event's string resource when none was sent
                    String notificationStr = context.getString(notificationType.getStringResId());
                    // A missing field and an explicit JSON null both count as "no message". The
                    // label is then written into the object returned by getParsedMessageObject
                    // before sending.
                    if (notification.message == null || notification.message.isJsonNull()) {
                        notification.getParsedMessageObject().notificationFields.message = notificationStr;
                    }
                    ZLogger.d("TunnelIntManager", "default:  event detail " + notificationStr);
                    NotificationSender.sendNotification(notification);
                    break;
            }

        } else {
            ZLogger.e("TunnelIntManager", "receiveTunnelEvent: Notification object is null");
        }
    }

    // This uses TunnelExecutor.getInstance() to manage executor lifecycle
    public static void runInBackground(Runnable command) {
        // Commands share one single-thread executor and run strictly in order. If
        // TunnelExecutor.shutdown has been called, this call creates a fresh executor.
        TunnelExecutor.getInstance().execute(command);
    }

    /**
     * Passing null clears the service, after which protectSocket returns 0.
     */
    public static void setVpnService(LandetoVPNService vpnService) {
        synchronized (lock) {
            TunnelIntManager.vpnService = vpnService;
        }
    }
}
