/*
 * Subscribes to ConnectivityManager on API N and later and forwards network arrivals to
 * NetworkUpdateListener. registerForUpdates installs three things: a default-network callback, a
 * callback for any network with internet capability that delegates to the same handling, and an
 * active-network listener. deregister removes all three. Only onAvailable reaches the listener,
 * which then queues the network's interface name; the other callbacks just log.
 */
package com.landeto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.ConnectivityManager.OnNetworkActiveListener;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.retrievers.NetworkConfigurationUtil;

import java.lang.ref.WeakReference;

@RequiresApi(api = Build.VERSION_CODES.N)
public class NetworkUpdater {
  private ConnectivityManager connectivityManager;
  private NetworkConfigurationUtil nwUtil;
  private static final String TAG = "NetworkUpdater";
  /**
   * The listener is held weakly, so this updater does not keep it reachable. Once it is collected,
   * arrivals are logged and dropped.
   */
  private WeakReference<NetworkUpdateListener> listener;
  private ConnectivityManager.OnNetworkActiveListener activeNetworkListener =
      new OnNetworkActiveListener() {
        @Override
        public void onNetworkActive() {
            ZLogger.d(TAG, "onNetworkActive");
            ZLogger.d(TAG, "onNetworkActive");
        }
      };
  private NetworkCallback networkChangeCallback =
      new NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
          ZLogger.d(TAG, "onAvailable");
          updateNetworkState(network);
        }

        @Override
        public void onLinkPropertiesChanged(
            @NonNull Network network, @NonNull LinkProperties linkProperties) {
          // Only logs the interface name, so address changes on an existing network do not reach
          // the listener.
          ZLogger.d(
              TAG,
              "link property changed : "
                  + (linkProperties != null
                      ? linkProperties.getInterfaceName()
                      : "null"));
        }

        @Override
        public void onCapabilitiesChanged(
            @NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
          // Logs the interface when the network offers internet, is behind a captive portal, or is
          // a connected Wi-Fi peer-to-peer link. In no case is an update queued.
          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
              || networkCapabilities.hasCapability(
                  NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
              || (networkCapabilities.hasCapability(
                      NetworkCapabilities.NET_CAPABILITY_WIFI_P2P) && nwUtil.isNetworkConnected(network))) {
            ZLogger.d(TAG, "onCapabilitiesChanged : iface :  " + nwUtil.getInterfaceName(network));
          }  else {
              ZLogger.d(TAG, "not updating nw due to capability or connectivity :" + network.hashCode());
          }
        }
      };
  private NetworkCallback internetNetworkCallback =
      new NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
          networkChangeCallback.onAvailable(network);
        }

        @Override
        public void onLinkPropertiesChanged(
            @NonNull Network network, @NonNull LinkProperties linkProperties) {
          networkChangeCallback.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onCapabilitiesChanged(
            @NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
          networkChangeCallback.onCapabilitiesChanged(network, networkCapabilities);
        }
      };

  public NetworkUpdater(NetworkUpdateListener listener) {
    this.listener = new WeakReference<>(listener);
    nwUtil = NetworkConfigurationUtil.getInstance(Application.getContext());
  }

  /**
   * Must run before deregister, which uses the ConnectivityManager stored here. A
   * SecurityException from any registration call is logged and skips the registrations after it.
   */
  public void registerForUpdates() {
    try {
      connectivityManager =
          (ConnectivityManager)
              Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      // Fires onAvailable whenever a network becomes the default, including right away if one
      // already is.
      connectivityManager.registerDefaultNetworkCallback(networkChangeCallback);
      NetworkRequest.Builder builder = new NetworkRequest.Builder();
      builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      // A second callback with the same handling also hears any network with internet capability,
      // so onAvailable can fire for networks that are not the default.
      connectivityManager.registerNetworkCallback(builder.build(), internetNetworkCallback);
      connectivityManager.addDefaultNetworkActiveListener(activeNetworkListener);
    } catch (SecurityException e) {
      ZLogger.e(TAG, "Security Exception while registering n/w callback" + e.getLocalizedMessage());
    }
  }

  /**
   * Forwards without a network, so the listener resolves the interface from its stored active
   * name.
   */
  private void updateNetworkState() {
    if (listener.get() != null) {
      listener.get().onNetworkUpdate();
    } else {
      ZLogger.d(TAG, "callback object null");
    }
  }

  /**
   * Path used by onAvailable: the listener maps the network to an interface name and queues it.
   */
  private void updateNetworkState(Network network) {
    if (listener.get() != null) {
      listener.get().onNetworkUpdate(network);
    } else {
      ZLogger.d(TAG, "callback object null");
    }
  }

  /**
   * ConnectivityManager throws IllegalArgumentException for a callback that was never registered,
   * so this must follow a successful registerForUpdates.
   */
  public void deregister() {
    connectivityManager.unregisterNetworkCallback(networkChangeCallback);
    connectivityManager.unregisterNetworkCallback(internetNetworkCallback);
    connectivityManager.removeDefaultNetworkActiveListener(activeNetworkListener);
  }
}
