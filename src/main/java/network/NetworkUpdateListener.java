/*
 * Collects network change reports and debounces them on one background thread, then applies the
 * resulting network status to the tunnel. onNetworkUpdate wraps each report in a Message and puts
 * it on an unbounded queue. processMessages takes each message and resolves it to a status object,
 * holding the latest one as pending until at least two seconds have passed since the last applied
 * update. An applied status is stored as JSON in the tunnel state manager, where the worker reads
 * it back on the next message, and it can trigger a NETWORK_CHANGE tunnel command, a VPN start
 * check and a ZDX start or stop. The worker thread starts with the singleton, and stop ends both.
 */
package network;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.util.Log;

import app.core.AppContext;
import com.landeto.enums.TunnelCommandEnum;
import app.stats.DeviceStatsUpdater;
import app.stats.ZdxCommandQueue;
import app.tunnel2.TunnelIntManager;
import app.tunnel2.TunnelWorker;
import app.util.JsonManager;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.modelobjects.NetworkStatusUpdateObject;
import errors.ExceptionUtils;
import app.network.NetworkConfigurationUtil;
import brasavia.BrasaVia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkUpdateListener {

    private static final String TAG = "NetworkUpdateListener";
    /**
     * Compared in whole seconds after truncation, so a gap of 1999 ms counts as 1 second and is
     * still held back, while 2000 ms passes.
     */
    private static final int UPDATE_DEBOUNCE_SECONDS = 2;
    private static final int MSG_NW_CHANGED = 11;
    private static volatile NetworkUpdateListener instance;

    /**
     * Unbounded queue shared between callers of onNetworkUpdate, who add to it, and the worker
     * thread, which is its only consumer.
     */
    private final LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<>();
    private final Thread workerThread;
    private final NetworkConfigurationUtil networkPolicy = NetworkConfigurationUtil.getInstance();
    private NetworkUpdater networkMonitor;
    private String activeInterfaceName;
    /**
     * Time of the last applied update, written only by the worker; it starts at zero, so the first
     * message is never held by the debounce.
     */
    private long lastUpdateMillis;
    /**
     * Last status passed to handleNetworkUpdate; a status equal to it skips that call unless the
     * tunnel or VPN checks ask for it.
     */
    private NetworkStatusUpdateObject lastNetworkStatus = new NetworkStatusUpdateObject();

    private final TunnelStateManager tunnelManager = TunnelStateManager.getInstance();

    private NetworkUpdateListener() {
        new ScheduledThreadPoolExecutor(1);
        // The worker begins consuming the queue as soon as the singleton is constructed.
        workerThread = new Thread(this::processMessages);
        workerThread.start();
    }

    /**
     * Every call locks the class, so only the first caller creates the instance and starts its
     * worker; after stop clears the field, a new instance with a new thread is built.
     */
    public static NetworkUpdateListener getInstance() {
        synchronized (NetworkUpdateListener.class) {
            if (instance == null) {
                instance = new NetworkUpdateListener();
            }
            return instance;
        }
    }

    private boolean isDebounceElapsed(long now) {
        long seconds = TimeUnit.SECONDS.convert(now - lastUpdateMillis, TimeUnit.MILLISECONDS);
        return seconds >= UPDATE_DEBOUNCE_SECONDS;
    }

    private void processMessages() {
        Message pendingMessage = null;

        while (!Thread.interrupted()) {
            try {
                // With a message held back, poll wakes every 100 ms so the held one can be retried
                // once the debounce ends; otherwise the thread blocks until something arrives.
                Message currentMessage = pendingMessage != null
                        ? messageQueue.poll(100, TimeUnit.MILLISECONDS)
                        : messageQueue.take();

                long now = System.currentTimeMillis();

                if (currentMessage == null && pendingMessage == null) {
                    continue;
                }

                // A timed-out poll falls back to the held message once two seconds have passed
                // since the last applied update; for example, a report arriving 500 ms after an
                // update is retried on the first poll that sees a 2000 ms gap.
                if (currentMessage == null || currentMessage.obj == null) {
                    if (!isDebounceElapsed(now)) {
                        continue;
                    }
                    currentMessage = pendingMessage != null ? pendingMessage : currentMessage;
                }

                // Refreshes activeInterfaceName from the details handleNetworkUpdate last stored;
                // this decoded status is also the fallback when the message carries a null status
                // object.
                NetworkStatusUpdateObject currentNetwork = JsonManager.fromJson(tunnelManager.getActiveNwInterfaceDetails(), NetworkStatusUpdateObject.class);
                if (currentNetwork != null) {
                    activeInterfaceName = currentNetwork.mActiveNetworkInterface;
                }

                NetworkStatusUpdateObject networkStatusUpdateObject = currentNetwork;

                // A String payload is an interface name resolved through the policy helper, and
                // any other payload is cast to a status object.
                if (currentMessage.obj instanceof String) {
                    networkStatusUpdateObject = networkPolicy.getNetworkStatusForInterface((String) currentMessage.obj);
                    ZLogger.d(TAG, "Got the interface Name " + currentMessage.obj);
                }else{
                    NetworkStatusUpdateObject receivedStatus = (NetworkStatusUpdateObject) currentMessage.obj;
                    if (receivedStatus != null)
                    {
                        networkStatusUpdateObject = receivedStatus;
                    }
                    ZLogger.d(TAG, "Got the interface Obj with ifaceName : " + (receivedStatus != null ? receivedStatus.mActiveNetworkInterface : null));
                }

                // Keep the message until the debounce interval has passed
                if (!isDebounceElapsed(now) || networkStatusUpdateObject == null || AppContext.shouldDeferNetworkUpdates()) {
                    // Only the newest message is kept, so a report arriving during the wait
                    // replaces the held one and a burst collapses to a single update; a null
                    // status or a deferral also keeps the message held and retried every 100 ms.
                    pendingMessage = currentMessage;
                    continue;
                }

                ZLogger.d(TAG, "UpdateNetworkInformation (old): " + activeInterfaceName + " new :" + networkStatusUpdateObject.mActiveNetworkInterface);
                NetworkConfigurationUtil.setActiveNetworkInterface(networkStatusUpdateObject.mActiveNetworkInterface);
                // Resetting the timestamp here opens a new two-second window for the next message.
                lastUpdateMillis = now;
                activeInterfaceName = networkStatusUpdateObject.mActiveNetworkInterface;

                boolean isSameNetwork = lastNetworkStatus.equals(networkStatusUpdateObject);
                ZLogger.i(TAG, "Old : " + lastNetworkStatus + "| New : " + networkStatusUpdateObject + " sameIface: " + isSameNetwork);

                // Even an unchanged network is reapplied while the tunnel status is not OK or the
                // VPN service still needs starting, so those states are retried on later reports.
                if (!isSameNetwork || !NetworkConfigurationUtil.isTunnelStatusOk() || BrasaVia.isVpnServiceStartNeeded()) {
                    lastNetworkStatus = networkStatusUpdateObject;
                    handleNetworkUpdate(networkStatusUpdateObject);
                }

                // ZDX support is re-evaluated on a network change or while ZDX is in an error
                // state.
                if (!isSameNetwork || NetworkConfigurationUtil.isZdxInErrorState()) {
                    updateZdxSupport();
                }
                // Cleared only after a successful apply, which returns the loop to a blocking
                // take.
                pendingMessage = null;

            } catch (InterruptedException e) {
                ZLogger.d(TAG, "Queue interrupted: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.format(e));
                // Restoring the interrupt flag makes the while check end the loop, which is how
                // stop shuts the worker down.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the VPN only when BrasaVia reports that a start is needed; otherwise it only logs.
     */
    private void startVpnIfNeeded(Context context, boolean isProxyAuthenticationFailed) {
        ZLogger.d(TAG, "startVpnIfNeeded: network connection state is ON");
        boolean needStart = BrasaVia.isVpnServiceStartNeeded();
        if (needStart) {
            BrasaVia.startVpnIfPrepared(context);
        } else {
            ZLogger.d(TAG, "Not starting as proxy or zpa is not enabled or tun Interface is already up");
        }
    }

    /**
     * Does nothing unless the user is logged in. The stored JSON is what processMessages decodes
     * on its next pass. The NETWORK_CHANGE command is queued only while the VPN is running, but
     * the start check runs in either case.
     */
    private void handleNetworkUpdate(NetworkStatusUpdateObject networkStatusObj) {
        if (tunnelManager.isLogged()) {
            String activeNetworkInterface = JsonManager.toJson(networkStatusObj);
            tunnelManager.setActiveNwInterfaceDetails(activeNetworkInterface);
            if (AppContext.isVpnRunning()) {
               TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.NETWORK_CHANGE, networkStatusObj));
            } else {
                ZLogger.d(TAG, "Ignore network update as VPN is not running");
            }
            startVpnIfNeeded(AppContext.getContext(), false);
        }
    }

    /**
     * Acts only for a logged-in user whose tunnel config has every nested level down to
     * companyInfo present and upmEnabledForUser set. After preparing device stats, ZDX is stopped
     * when the probe is done, and otherwise started unless ZDX is turned off on the device.
     */
    private void updateZdxSupport() {
        try {
            TunnelConfigurationObject response = TunnelStateManager.getInstance().getTunnelConfig();
            if (tunnelManager.isLogged() && response != null && response.clientConfig != null &&
                    response.clientConfig.clientPolicy != null && response.clientConfig.clientPolicy.companyInfo != null &&
                    response.clientConfig.clientPolicy.companyInfo.upmEnabledForUser) {
                DeviceStatsUpdater.prepare();
                if (NetworkConfigurationUtil.getInstance().getProbeDone()) {
                    ZLogger.d(TAG, "updateZDXSupportedNW : try to stop ZDX in ipv6 network");
                    ZdxCommandQueue.stop(true);
                } else if (!TunnelStateManager.getInstance().isDeviceZdxTurnedOff()) {
                    ZLogger.d(TAG, "updateZDXSupportedNW : try to start ZDX in non ipv6 network");
                    ZdxCommandQueue.start();
                }
            }
        } catch (Exception e) {
            // failures while updating ZDX are ignored
        }
    }

    /**
     * Creates at most one NetworkUpdater, hands it this listener and starts it; repeated calls are
     * ignored until deregister runs.
     */
    public void registerForNetworkEvents() {
        ZLogger.d(TAG, "registerForNetworkEvents");
        if (networkMonitor == null) {
            networkMonitor = new NetworkUpdater(this);
            networkMonitor.start();
        } else {
            ZLogger.d(TAG, "NetworkUpdater already exists. Skipping registration.");
        }
    }

    /**
     * Stops and drops the updater so that a later register builds a fresh one.
     */
    public void deregisterForNetworkEvents() {
        ZLogger.d(TAG, "deregisterForNetworkEvents");
        if (networkMonitor != null) {
            networkMonitor.stop();
            networkMonitor = null;
        } else {
            ZLogger.d(TAG, "NetworkUpdater was already null. Nothing to deregister.");
        }
    }

    /**
     * Without a registered updater this returns a new empty list rather than null.
     */
    public List<Network> getConnectedNetworks() {
        if (networkMonitor != null) {
            return networkMonitor.getNetworkList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null when no updater is registered.
     */
    public WifiInfo getWifiInfo() {
        return networkMonitor != null ? networkMonitor.getWifiInfo() : null;
    }

    /**
     * The caller only enqueues the report and does no processing itself; the worker thread picks
     * it up from the queue.
     */
    public void onNetworkUpdate(String interfaceName, List<String> dnsServers, List<String> searchDomains,
                                List<String> prefixes, List<String> gatewayIPAddress, List<String> dhcpServer,
                                boolean onlyIpv6, boolean onlyIpv4) {

        NetworkStatusUpdateObject updateObject = new NetworkStatusUpdateObject(
                interfaceName, dnsServers, searchDomains, prefixes, gatewayIPAddress,
                dhcpServer, onlyIpv6, onlyIpv4
        );

        ZLogger.d(TAG, " onNetworkUpdate : " + interfaceName +
                " , DNS : " + dnsServers +
                " domain : " + searchDomains +
                " isIpv6Only : " + onlyIpv6 +
                "isIpv4Only : " + onlyIpv4 +
                " ipList : " + prefixes +
                " gatewayIPList : " + gatewayIPAddress +
                " dhcpSvrIPList : " + dhcpServer);

        // Message.obtain takes a Message from Android's shared pool; the worker reads only obj,
        // never what.
        Message message = Message.obtain();
        message.what = MSG_NW_CHANGED;
        message.obj = updateObject;

        try {
            // The queue is unbounded, so put does not wait for the worker.
            messageQueue.put(message);
        } catch (Exception e) {
        }
    }


    /**
     * Interrupting ends the worker loop either at its next loop check or inside take or poll
     * through the InterruptedException path.
     */
    public void stop() {
        if (!workerThread.isInterrupted()) {
            workerThread.interrupt();
        }
        // The stopped worker does not run again, so the next getInstance builds a new listener.
        synchronized (NetworkUpdateListener.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
