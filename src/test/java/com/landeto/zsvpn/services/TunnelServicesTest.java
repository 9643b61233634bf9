package com.landeto.zsvpn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;

import com.landeto.common.configObjects.ForwardingProfileObject;
import com.landeto.common.configObjects.ForwardingProfileZpaActionObject;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.zsvpn.managers.TunnelStateManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;

import app.core.AppContext;
import config.ClientConfiguration;

/**
 * The tunnel jobs: the tray's TunnelConfigManager starts and binds LandetoService, which starts
 * and binds LandetoVPNService over the native tunnel stand-in.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // services and stores are process-wide
public class TunnelServicesTest extends TunnelProcessHarness {

    @Override
    protected void configure(ClientConfiguration config) {
        // The company's forwarding profile has a private access action whose partner settings allow TLS fallback.
        ForwardingProfileZpaActionObject action = new ForwardingProfileZpaActionObject();
        action.partnerInfo = new ForwardingProfileZpaActionObject.PartnerInfoObject();
        action.partnerInfo.allowTlsFallback = 1;
        action.partnerInfo.mtuForZadapter = 1400;
        config.clientPolicy.policyInfo.forwardingProfile = new ForwardingProfileObject();
        config.clientPolicy.policyInfo.forwardingProfile.forwardingProfileZpaActions = new ArrayList<>();
        config.clientPolicy.policyInfo.forwardingProfile.forwardingProfileZpaActions.add(action);
    }

    @Test
    public void startAndStopVpn_fromTheTray() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        // The VPN is up on the host's tun descriptor and the tray hears internet access on (1).
        assertTrue("tray hears the tunnel on", await(() -> status("1") != null));
        assertTrue(AppContext.getTunnelState() > 0);
        // The tunnel process got the forwarding profile's private access partner settings.
        TunnelConfigurationObject.ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.ForwardingProfileZpaAction.PartnerInfoObject partner =
                TunnelStateManager.getInstance().getTunnelConfig().clientConfig.clientPolicy.policyInfo.onNetPolicy
                        .forwardingProfileZpaActions.get(0).partnerInfoObject;
        assertEquals(1, partner.allowTlsFallback);
        assertEquals(1400, partner.mtuForZadapter);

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

    @Test
    public void vpnConsentGivenAfterAStart_nextStartBringsTheVpnUp() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent(VpnService.SERVICE_INTERFACE)); // no VPN consent yet
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        // The tunnel starts, but the system gives the VPN no descriptor: internet access stays connecting (2).
        assertTrue(await(() -> "2".equals(tunnelState("proxyState")) && !AppContext.isVpnServiceLaunchInProgress()));

        ShadowVpnService.setPrepareResult(null); // the user gives consent
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("VPN up after consent", await(() -> "1".equals(tunnelState("proxyState"))));
    }
}
