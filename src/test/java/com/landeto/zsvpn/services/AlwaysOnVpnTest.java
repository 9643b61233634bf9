package com.landeto.zsvpn.services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.VpnService;

import com.landeto.tray.managers.DevicePreferences;
import com.landeto.zsvpn.services.VPNServices.LandetoVPNService;

import org.junit.Test;

import app.core.AppContext;

/** Always-on VPN: the system starts the VPN service itself, and the app brings the whole tunnel up. */
public class AlwaysOnVpnTest extends TunnelProcessHarness {

    @Test
    public void systemStartOfTheVpnService_startsTheTunnelThroughBootFinish() throws Exception {
        vpn.withIntent(new Intent(VpnService.SERVICE_INTERFACE).setClass(app, LandetoVPNService.class)).startCommand(0, 1);
        // landeto.tray.bootFinish → BootFinishReceiver → TunnelConfigManager → LandetoService → native tunnel → VPN.
        assertTrue("tray hears the tunnel on", await(() -> status("1") != null));
        assertTrue(AppContext.getTunnelState() > 0);
        assertTrue("always-on recorded", DevicePreferences.getInstance().isAlwaysOnVpn());
    }
}
