/*
 * Debounces network-change notifications and pushes settled changes to the tunnel and VPN start
 * logic. Callbacks resolve an interface name and queue it through delayedNWUpdate. A single worker
 * thread started in the constructor drains the queue and applies an update only when at least
 * eight seconds have passed since the last applied one. Otherwise it holds the newest arrival
 * until that window closes. Each applied update snapshots address and DNS, compares them with the
 * previous snapshot and, when logged in, notifies the tunnel and decides whether to start the VPN.
 */
package com.landeto.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Message;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.enums.TunnelCommandEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.receivers.NetworkStateReceiver;
import com.landeto.receivers.StartVpnUtil;
import com.landeto.retrievers.NetworkConfigurationUtil;
import com.landeto.tuninterface.TunnelInteractionManager;
import com.landeto.tuninterface.TunnelWorker;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetworkUpdateListener {
  private static final String TAG = "NetworkUpdateListener";
  private static final int TIME_MS_DELAY_FOR_POLL = 100; // ms
  /**
   * Minimum seconds between applied updates, compared with the whole seconds truncated by
   * isTimerExpired.
   */
  private static final int TIME_TO_SETTLE_NW = 8; // sec
  private static final int UDPATE_EVT = 11;
  private Context context = Application.getContext();
  private DeviceManager deviceManager = new DeviceManager(context);
  private SessionManager sessionManager = new SessionManager(context);
  private static volatile NetworkUpdateListener instance;
  private String activeInterfaceName;
  /**
   * Time in milliseconds of the last applied update. It starts at 0, so the first queued update is
   * applied at once.
   */
  private long lastUpdateTime;
  private Thread networkUpdateHandler;
  private NetworkConfigurationUtil nwConfigUtil =
      NetworkConfigurationUtil.getInstance(context);
  private LinkedBlockingQueue<Message> mQs = new LinkedBlockingQueue<>();
  private NetworkStateReceiver oldNetworkReceiver;
  private NetworkUpdater networkListener;
  /**
   * Snapshot from the last applied update. It starts null, which equals never matches, so the
   * first update counts as changed unless a VPN launch is in progress.
   */
  private NetworkInterfaceInfo oldIface;

  public static NetworkUpdateListener getInstance() {
    if (instance == null) {
      synchronized (NetworkUpdateListener.class) {
        if (instance == null) {
          instance = new NetworkUpdateListener();
        }
      }
    }
    return instance;
  }

  private NetworkUpdateListener() {
    NetworkConfigurationUtil.setActiveInterfaceName(
        nwConfigUtil.getActiveInterface());
    networkUpdateHandler =
        new Thread(
            new Runnable() {
              @Override
              public void run() {

                // Holds an update that arrived before the network settled
                Message pending = null;
                while (!Thread.interrupted()) {
                  try {
                    Message m;

                    // While a message is held, the worker polls with a 100 ms timeout so the held
                    // message can be applied once the window ends even if nothing new arrives.
                    // Otherwise it blocks until something is queued.
                    if (pending != null) {
                      m = mQs.poll(TIME_MS_DELAY_FOR_POLL, TimeUnit.MILLISECONDS);
                    } else {
                      m = mQs.take();
                    }
                    long currentTIme = System.currentTimeMillis();

                    if (m == null && pending == null) continue;
                    // Example: an update arrives 3 s after the last applied one and is held. Polls
                    // then time out every 100 ms until 8 s have passed, and the held message is
                    // applied.
                    if (m == null) {
                      if (isTimerExpired()) {
                        m = pending;
                      } else {
                        continue;
                      }
                    }
                    String ifacename = (String) m.obj;
                    if (isTimerExpired() && ifacename != null) {
                      ZLogger.d(
                          TAG,
                          "updateNetworkInformation (old): "
                              + activeInterfaceName
                              + " new :"
                              + ifacename);
                      NetworkInterfaceInfo iface = getNWInfo(ifacename);
                      // A snapshot with an empty name or address is skipped without touching the
                      // timer or the held message, so a held message is tried again after the next
                      // poll.
                      if (iface.isEmpty()) {
                        ZLogger.d(TAG, "Network is not right for selection : " + iface);
                        continue;
                      }
                      boolean isChanged = false;
                      // While a VPN launch is in progress a difference is reported as unchanged,
                      // yet the snapshot below is still replaced.
                      if (!iface.equals(oldIface)  && !Application.vpnServiceLaunchInProgress.get()) isChanged = true;
                      ZLogger.i(TAG, "Old : " + oldIface + "| New : " + iface + "| Changed : " + isChanged);
                      NetworkConfigurationUtil.setActiveInterfaceName(ifacename);
                      lastUpdateTime = currentTIme;
                      activeInterfaceName = ifacename;
                      oldIface = iface;
                      udpateTunnelWithNetworkInformation(isChanged);
                      pending = null;
                    } else {
                      // A message arriving inside the window, or one with a null name, replaces
                      // any earlier held one, so only the latest name of a burst is applied.
                      pending = m;
                    }
                  } catch (InterruptedException ie) {
                    ZLogger.d(TAG, "Queue interrupted");
                  }
                }
              }
            });
    networkUpdateHandler.start();
  }

  /**
   * Only the first DNS server is kept, and a fixed fallback address is used when the list is
   * empty.
   */
  private NetworkInterfaceInfo getNWInfo(String iface) {
    List<String> dns = nwConfigUtil.getDNSForNWInterface(context, iface);
    String ip4addr = nwConfigUtil.getIp4AddressOfDevice(context, iface);
    NetworkInterfaceInfo info = new NetworkInterfaceInfo(iface, ip4addr, dns.isEmpty() ?"8.8.8.8":dns.get(0));
    return info;
  }

  /**
   * Elapsed time is truncated to whole seconds, so 7,999 ms gives 7 and fails while 8,000 ms gives
   * 8 and passes.
   */
  private boolean isTimerExpired() {

    long lastUpdateSec =
        TimeUnit.SECONDS.convert(System.currentTimeMillis() - lastUpdateTime, TimeUnit.MILLISECONDS);
    return lastUpdateSec >= TIME_TO_SETTLE_NW;
  }

  /**
   * The interface-change flag is forced false on ChromeOS. Nothing happens without a default
   * network. A running tunnel is left alone unless the interface changed. Otherwise the VPN starts
   * only when logged in and either the device setting is on with private access not turned off, or
   * the company proxy is enabled and web security is not turned off or has reactivation minutes.
   */
  private void startVpnIfNeeded(Context context, boolean interfaceChanged) {
    Network activeNetwork = nwConfigUtil.getDefaultActiveNetwork();
    boolean ifaceChanged = (interfaceChanged &&  !Application.isRunningOnChromeOS());
    if (activeNetwork!=null) {
      ZLogger.v(TAG, "startVpnIfNeeded: network connection state is ON");
      if (Application.isTunInterfaceRunning() && !ifaceChanged) {
          ZLogger.w(TAG, "Not starting vpn, as tunnel and vpn service is running");
      } else {
          try {
            CompanyObject companyObject = ApplicationInfo.getInstance().getApplicationInfoObject().companyObject;
            if ((sessionManager.isLoggedIn()) &&
                         ((deviceManager.isDeviceZpnEnabled() && !deviceManager.getDevicePrivateAccessTurnedOff()) ||
                          (companyObject.isProxyEnabled() && (!deviceManager.getDeviceWebSecurityTurnedOff() || deviceManager.getReactivateWebSecurityMinutes() > 0)))) {
              StartVpnUtil.startVpn(context, ifaceChanged);
            } else {
              ZLogger.v(TAG, "Not starting as proxy or zpa is not enabled");
            }
          } catch (NullPointerException e) {
            ZLogger.e(TAG, e.getLocalizedMessage());
            Application.clearUpSessionState(context);
          }
      }
    } else{
      ZLogger.d(TAG, "None interface active for network connection.");
    }
  }


  /**
   * Runs on the worker thread after each applied update. The tunnel command is sent before the VPN
   * start decision.
   */
  private void udpateTunnelWithNetworkInformation(boolean isChanged) {
	if (sessionManager.isLoggedIn()) {
	  TunnelInteractionManager.sendTunnelCommand(new TunnelWorker(TunnelCommandEnum.NETWORK_CHANGE));
	  startVpnIfNeeded(context, isChanged);
	}
  }

  public void delayedNWUpdate() {
    String ifaceName = nwConfigUtil.getActiveInterfaceName();
    if (ifaceName == null) ifaceName = nwConfigUtil.getActiveInterface();
    delayedNWUpdate(ifaceName);
  }

  /**
   * The worker reads only obj, not what. The queue is unbounded, so put does not wait, and a null
   * name is queued and later held rather than applied.
   */
  public void delayedNWUpdate(String ifaceName) {
    Message msg = Message.obtain();
    msg.what = UDPATE_EVT;
    msg.obj = ifaceName;
    try {
      mQs.put(msg);
    } catch (Exception e) {
    }
  }

  /**
   * API levels above N use NetworkUpdater callbacks; older ones use a CONNECTIVITY_ACTION
   * broadcast receiver.
   */
  public void registerForNeworkEvents() {
      ZLogger.d(TAG, "registerForNeworkEvents");
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
      networkListener = new NetworkUpdater(this);
      networkListener.registerForUpdates();
    } else {
      oldNetworkReceiver = new NetworkStateReceiver(this);
      context.registerReceiver(
          oldNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  /**
   * Must follow registerForNeworkEvents, since it uses the listener or receiver that call created.
   */
  public void deregisterForNetworkEvents() {
      ZLogger.d(TAG, "deregisterForNetworkEvents");
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
      networkListener.deregister();
    } else {
      context.unregisterReceiver(oldNetworkReceiver);
    }
  }

  public void onNetworkUpdate() {
      ZLogger.d(TAG, "onNetworkUpdate ");
      String iface = nwConfigUtil.getActiveInterfaceName();
      if (iface == null) {
          ZLogger.d(TAG, "onNetworkUpdate : no active interface found");
          iface = nwConfigUtil.getPriorityInterface();
      }
      if (iface != null) {
          ZLogger.i(TAG, "network change to : " + iface);
          delayedNWUpdate(iface);
      }
  }

  /**
   * The callback's network is mapped to its interface, falling back to the priority interface. A
   * name equal to tun0, ignoring case, is dropped, unlike in the no-argument variant.
   */
  public void onNetworkUpdate(Network network) {
      ZLogger.d(TAG, "onNetworkUpdate ");
      String iface = nwConfigUtil.getInterfaceFromNework(network);
      if (iface == null) {
          iface = nwConfigUtil.getPriorityInterface();
      }

      if (iface != null && !iface.equalsIgnoreCase("tun0")) {
          ZLogger.i(TAG, "network change to : " + iface);
          delayedNWUpdate(iface);
      }
  }
}
