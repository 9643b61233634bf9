package com.landeto.zsvpn.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landeto.tray.managers.TunnelConfigManager;

import org.junit.Test;

import app.core.AppContext;

/**
 * The tunnel jobs (JOBS.md 5, 5b, 9.5): the tray's TunnelConfigManager starts and binds LandetoService, which starts
 * and binds LandetoVPNService over the native tunnel stand-in.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // services and stores are process-wide
public class TunnelServicesTest extends TunnelProcessHarness {

    @Test
    public void startAndStopVpn_fromTheTray() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        // The VPN is up on the host's tun descriptor and the tray hears internet access on (1).
        assertTrue("tray hears the tunnel on", await(() -> status("1") != null));
        assertTrue(AppContext.getTunnelState() > 0);

        TunnelConfigManager.getInstance().stopVpnService();
        assertTrue("tray hears the VPN stopped", await(() -> result(2) != null));
        assertTrue("native tunnel stopped", await(() -> "0".equals(tunnelState("proxyState"))));
    }

    @Test
    public void unknownCommand_refusedByService() throws Exception {
        // What earlier work left behind is drained first.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent("ACTION_SEND_TO_SERVICE").setPackage(app.getPackageName()).putExtra("key", 99));
        // Nothing is started and nothing is answered to the tray for that code.
        assertFalse(await(() -> shadowOf(app).peekNextStartedService() != null || result(99) != null));
    }
}
