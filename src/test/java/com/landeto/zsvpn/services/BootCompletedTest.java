package com.landeto.zsvpn.services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import app.core.AppContext;

/** After a boot, a signed-in device with internet access on brings its tunnel up again. */
public class BootCompletedTest extends TunnelProcessHarness {

    @Test
    public void bootCompleted_startsTheVpnAgainThroughTheServices() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // BootFinishReceiver → TunnelConfigManager → LandetoService → native tunnel → LandetoVPNService: the VPN is up
        // on the host's tun descriptor and internet access is on (1).
        assertTrue("tray hears the tunnel on", await(() -> status("1") != null));
        assertTrue(AppContext.getTunnelState() > 0);
    }
}
