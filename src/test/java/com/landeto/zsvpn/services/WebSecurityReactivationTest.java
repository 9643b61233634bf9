package com.landeto.zsvpn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import config.ClientConfiguration;

/**
 * Internet access (ZIA) turned off by the user while private access keeps the tunnel comes back on by itself
 * after the policy's delay: ReactivateWebSecurityWorker → REACTIVATE_WEB_SECURITY → startProxy, and the tray, told
 * that it is up, starts the tunnel with it on the next time. WorkManager runs in this process and reads Robolectric's
 * clock.
 */
@Config(instrumentedPackages = "androidx.work")
public class WebSecurityReactivationTest extends TunnelProcessHarness {

    @Override
    protected void configure(ClientConfiguration config) {
        config.clientPolicy.companyInfo.zpaEnabledForUser = true;
        config.clientPolicy.policyInfo.reactivateWebSecurityMinutes = 5;
        DevicePreferences.getInstance().setZpnEnabled(true);
    }

    @Override
    protected androidx.work.Configuration.Builder workManager() {
        return super.workManager().setDefaultProcessName(android.app.Application.getProcessName());
    }

    @Test
    public void webSecurityTurnedOff_reactivatedAfterThePolicyDelay() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("internet access on", await(() -> "1".equals(tunnelState("proxyState"))));

        assertTrue(TunnelConfigManager.getInstance().stopProxy());
        assertTrue("internet access off", await(() -> "0".equals(tunnelState("proxyState"))));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still off before the delay", "0", tunnelState("proxyState"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("internet access back on", await(() -> "1".equals(tunnelState("proxyState"))));

        // The tray heard internet access come up: the next start brings it up on, not turned off.
        assertTrue("tray heard it up", await(() -> !DevicePreferences.getInstance().isWebsecurityTurnedOff()));
        TunnelConfigManager.getInstance().stopVpnService();
        assertTrue("tunnel stopped", await(() -> result(2) != null && "0".equals(tunnelState("proxyState"))));
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("internet access on at the next start", await(() -> "1".equals(tunnelState("proxyState"))));
    }
}
