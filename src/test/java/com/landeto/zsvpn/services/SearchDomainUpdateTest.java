package com.landeto.zsvpn.services;

import static org.junit.Assert.assertTrue;

import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import org.junit.Test;

import app.core.AppContext;
import config.ClientConfiguration;

/**
 * Search domains: when private access (ZPA) comes up, the tunnel reports its search domains and
 * VpnInteractionReceiver has the VPN rebuilt with them.
 */
public class SearchDomainUpdateTest extends TunnelProcessHarness {

    @Override
    protected void configure(ClientConfiguration config) {
        config.clientPolicy.companyInfo.zpaEnabledForUser = true;
        DevicePreferences.getInstance().setZpnEnabled(true);
        DevicePreferences.getInstance().setPrivateAccessTurnedOff(true);
    }

    @Test
    public void privateAccessStarted_vpnRebuiltWithItsSearchDomains() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("VPN up", await(() -> AppContext.isVpnRunning() && status("1") != null));
        assertTrue("no search domain yet", HostVpnBuilder.established.searchDomains == null
                || !HostVpnBuilder.established.searchDomains.contains("example.com"));

        TunnelConfigManager.getInstance().startZpa();
        // START_ZPN → native search domains ready → landeto.filter.vpn setSearchDomain → VpnInteractionReceiver →
        // UPDATE_VPN_CONFIG → LandetoVPNService rebuilds the VPN with the user's domain.
        assertTrue("VPN rebuilt with the search domain", await(() -> HostVpnBuilder.established.searchDomains != null
                && HostVpnBuilder.established.searchDomains.contains("example.com")));
    }
}
