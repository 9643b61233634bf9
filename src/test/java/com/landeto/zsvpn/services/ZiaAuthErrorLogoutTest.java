package com.landeto.zsvpn.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landeto.common.business.responsecontracts.SMCAResponseContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.zsvpn.managers.TunnelStateManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import config.ClientConfiguration;

/**
 * A device enrolled automatically by its MDM whose internet-access server refuses the proxy credentials
 * (SERVER_AUTH_ERROR, 61) for the code's 10 minutes is logged out. The status poll reads Robolectric's clock.
 */
@Config(instrumentedPackages = "com.landeto.zsvpn.managers")
public class ZiaAuthErrorLogoutTest extends TunnelProcessHarness {

    @Override
    protected void configure(ClientConfiguration config) {
        // The managed configuration as RestrictionsReceiver stored it when the MDM enrolled the device.
        DevicePreferences mdm = DevicePreferences.getInstance();
        mdm.setCloudName("landeto.net");
        mdm.setUserDomain("example.com");
        mdm.setDeviceToken("mdm-device-token");
        mdm.setAutoEnrollment(1);
        // Proxy credentials that the cloud did not issue to this device.
        config.clientPolicy.deviceInfo.smcaResponse = new SMCAResponseContract();
        config.clientPolicy.deviceInfo.smcaResponse.proxyUserName = "1000000000000-example.com";
        config.clientPolicy.deviceInfo.smcaResponse.proxyPassword = "stale-password";
    }

    private long authErrorStatuses() {
        return trayResults.stream().filter(i -> i.getIntExtra("result", -1) == 11
                && i.getStringExtra("zccStatus").contains("\"proxyState\":\"61\"")).count();
    }

    @Test
    public void serverAuthErrorForTenMinutes_logsTheUserOut() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("tray hears the server auth error", await(() -> status("61") != null));
        assertTrue("error window opened", await(() -> TunnelStateManager.getInstance().getZiaAuthErrorTimestamp() != 0));
        long seen = authErrorStatuses();
        assertTrue("next poll", await(() -> authErrorStatuses() > seen));
        assertTrue("still signed in before 10 minutes", AppPreferences.getInstance().isLogged());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Next poll: landeto.filter.vpn logoutUser → VpnInteractionReceiver → logout in the background.
        assertTrue("logged out", await(() -> !AppPreferences.getInstance().isLogged()));
    }
}
