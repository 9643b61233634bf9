/*
 * Watches connectivity-change broadcasts and passes a freshly built network status to one
 * listener. The listener is held weakly, so this receiver does not keep it alive, and once it has
 * been collected further changes are dropped quietly.
 */
package com.landeto.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.landeto.common.Logger.ZLogger;
import network.NetworkUpdateListener;
import app.network.NetworkConfigurationUtil;
import com.landeto.zsvpn.modelobjects.NetworkStatusUpdateObject;

import java.lang.ref.WeakReference;

public class NetworkStateReceiver extends BaseVpnStartReceiver {
    private WeakReference<NetworkUpdateListener> listener;

    private static final String TAG = "NetworkStateReceiver";

    public NetworkStateReceiver(NetworkUpdateListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first so the inherited landetoServiceInteractionManager is set, even though
        // this method does not use it.
        super.onReceive(context, intent);
        ZLogger.v(TAG, "onReceive");

        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Inform the listener of the network change.
            NetworkUpdateListener networkUpdateListener = listener.get();
            // Skips the update when the weakly held listener has already been garbage collected.
            if (networkUpdateListener != null) {
                NetworkStatusUpdateObject status = NetworkConfigurationUtil.getInstance().buildNetworkStatus(NetworkConfigurationUtil.getActiveNetworkInterface());
                // Flattens the status object into separate arguments: interface, DNS servers, DHCP
                // domains, IP lists and the IPv6-only and IPv4-only flags.
                networkUpdateListener.onNetworkUpdate(status.mActiveNetworkInterface, status.mDnsObject.mDnsServers, status.mDnsObject.DHCPDomains,
                        status.mIpList, status.mGatewayIPList, status.mDhcpSvrIPList, status.isIpv6OnlyNetwork, status.isIpv4OnlyNetwork);
            }
        }
    }

}
