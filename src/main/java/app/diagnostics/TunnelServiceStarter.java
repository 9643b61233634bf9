package app.diagnostics;

import android.content.Context;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.TunnelConfigManager;

/**
 * Brings the tunnel to the state a receiver asks for after boot, an upgrade or an enrollment,
 * where no screen is shown: active starts the service and VPN, otherwise the service is reset
 * (restarted, or started when it is not running).
 */
public class TunnelServiceStarter {

    private TunnelServiceStarter() {
    }

    public static void setState(Context context, boolean active) {
        ZLogger.d("NotificationHelper", "setState active: " + active);
        if (active) {
            TunnelConfigManager.getInstance().startLandetoAndVpnService();
        } else {
            TunnelConfigManager.getInstance().restartLandetoService();
        }
    }
}
