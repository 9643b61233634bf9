package com.landeto.zsvpn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;

import com.landeto.tray.managers.TunnelConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;

import app.core.AppContext;

/** A network change the system reports while the VPN runs is handed to the native tunnel. */
public class NetworkChangeTest extends TunnelProcessHarness {

    @Test
    public void networkChange_handedToTheTunnel() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        assertTrue("VPN up", await(() -> AppContext.isVpnRunning() && status("1") != null));
        assertEquals("no default interface yet", "-1", tunnelState("networkState"));

        // The system reports a validated Wi-Fi network to the callbacks the tunnel side registered.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = ShadowNetwork.newInstance(100);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 20}), 24));
        link.addDnsServer(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 1}));
        link.addRoute(new RouteInfo((android.net.IpPrefix) null, InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 1}), "wlan0"));
        shadowOf(cm).setNetworkCapabilities(wifi, caps);
        shadowOf(cm).setLinkProperties(wifi, link);
        assertTrue("tunnel side listens for network changes", !shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onCapabilitiesChanged(wifi, caps);
            callback.onLinkPropertiesChanged(wifi, link);
        }

        // NetworkUpdater → NetworkUpdateListener → TunnelWorker NETWORK_CHANGE → native networkConnectivityChanged:
        // the tunnel now has a default interface, an untrusted network (2).
        assertTrue("tunnel told of the network", await(() -> "2".equals(tunnelState("networkState"))));
    }
}
