/*
 * Decides whether the tunnel service should be started, and asks it to start by broadcast.
 * startVpnIfPrepared is the entry point: it needs a logged-in session, a tun interface that is not
 * already up, and VPN consent from VpnService.prepare. It then hands off to
 * startVpnServiceIfNeeded, which reads the tunnel configuration from TunnelStateManager.
 * isVpnServiceStartNeeded applies a similar test to the same configuration without sending
 * anything.
 */
package brasavia;

import app.tunnel.NotificationType;
import app.tunnel.ServiceCommand;
import app.tunnel.Severity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.zsvpn.managers.TunnelStateManager;

import app.core.AppContext;
import app.resources.StringIds;

public class BrasaVia {
    private static void startVpnServiceIfNeeded() {
        TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
        TunnelConfigurationObject tunnelConfig = TunnelStateManager.getInstance().getTunnelConfig();
        // If any level of the configuration chain is missing, nothing can be decided, so the start
        // is skipped.
        if (tunnelConfig == null || tunnelConfig.clientConfig == null || tunnelConfig.clientConfig.clientPolicy == null || tunnelConfig.clientConfig.clientPolicy.companyInfo == null) {
            ZLogger.d("BrasaVia", "received null tunnel configuration");
            return;
        }
        TunnelConfigurationObject.ClientConfig.ClientPolicy.CompanyInfo companyInfo = tunnelConfig.clientConfig.clientPolicy.companyInfo;
        // Starts when zpaEnabledForUser is true and zpnTurnedOff is false, or when
        // ziaEnabledForUser is true and proxyTurnedOff is false, or when always-on VPN is set. For
        // example, zpaEnabledForUser true with zpnTurnedOff false is enough on its own.
        if ((companyInfo.zpaEnabledForUser && !tunnelConfig.clientConfig.zpnTurnedOff) || ((companyInfo.ziaEnabledForUser && !tunnelConfig.clientConfig.proxyTurnedOff) || tunnelStateManager.isAlwaysOnVpn())) {
            // The command goes out as a broadcast limited to one package, with the
            // START_VPN_SERVICE code under the extra "key".
            Intent intent = new Intent("ACTION_SEND_TO_SERVICE");
            intent.setPackage("landeto.com.landeto");
            intent.putExtra("key", ServiceCommand.START_VPN_SERVICE.getCode());
            AppContext.getContext().sendBroadcast(intent);
            return;
        }
        ZLogger.d("BrasaVia", "startVpnService skipped due to both ZIA & ZPN are turned off. ");
    }

    public static void startVpnIfPrepared(Context context) {
        if (!TunnelStateManager.getInstance().isLogged()) {
            ZLogger.d("BrasaVia", "session is not logged in");
            return;
        }
        boolean tunIfaceUp = AppContext.isTunIfaceUp();
        if (tunIfaceUp) {
            return;
        }
        // prepare returns null once the user has granted VPN consent. A non-null intent means
        // consent is still needed; that intent is not used here.
        Intent vpnIntent = VpnService.prepare(context);
        if (vpnIntent != null) {
            ZLogger.d("BrasaVia", "startVpn VpnService.prepare failed");
            // The user is notified, through a critical notification, only when the VPN is reported
            // as deleted.
            if (TunnelStateManager.getInstance().isVpnDeleted()) {
                ZLogger.d("BrasaVia", "Sending push notification as vpn is deleted by the user");
                NotificationInfoObject notificationInfoObject = new NotificationInfoObject(NotificationType.VPN_PREPARE_FAILED, context.getString(StringIds.vpnPrepareFailedMessage), Severity.CRITICAL, false);
                NotificationSender.sendNotification(notificationInfoObject);
                return;
            }
            return;
        }
        ZLogger.d("BrasaVia", "startVpn VpnService.prepare success");
        ZLogger.d("BrasaVia", "appTasksCount: " + ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size());
        startVpnServiceIfNeeded();
    }

    public static boolean isVpnServiceStartNeeded() {
        TunnelConfigurationObject tunnelConfig = TunnelStateManager.getInstance().getTunnelConfig();
        boolean tunIfaceUp = AppContext.isTunIfaceUp();
        ZLogger.d("BrasaVia", "vpnServiceStartNeeded : tunIfaceUp is " + tunIfaceUp);
        // Returns true only when the full configuration chain exists and the tun interface is
        // down, and also either zpnTurnedOff is false or ziaEnabledForUser is true with
        // proxyTurnedOff false. For example, zpnTurnedOff true, ziaEnabledForUser true,
        // proxyTurnedOff false and tun down gives true.
        return (tunnelConfig == null || tunnelConfig.clientConfig == null || tunnelConfig.clientConfig.clientPolicy == null || tunnelConfig.clientConfig.clientPolicy.companyInfo == null || ((tunnelConfig.clientConfig.zpnTurnedOff || tunIfaceUp) && (!tunnelConfig.clientConfig.clientPolicy.companyInfo.ziaEnabledForUser || tunnelConfig.clientConfig.proxyTurnedOff || tunIfaceUp))) ? false : true;
    }
}
