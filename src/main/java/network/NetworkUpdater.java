/*
 * Tracks the device's networks through two ConnectivityManager callbacks and reports the chosen
 * network's interface details to a listener. One callback covers every internet-capable network,
 * VPNs included, and the other follows the system default network. Both feed one map of
 * AvailableNetwork entries keyed by the Network hash code. onAvailable adds or resets an entry,
 * and capability and link-property changes fill in its type, validation flag and event statuses;
 * when these change, selectBestNetwork picks a network and notifyListener gathers its DNS servers,
 * domains, addresses, default gateways and DHCP server. tun/ppp interfaces are dropped from the
 * map and reported to TunnelStateManager instead, and start and stop register and unregister the
 * callbacks.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.landeto.common.Logger.ZLogger;
import com.landeto.zsvpn.managers.TunnelStateManager;

import app.core.AppContext;
import bus.RxBus;
import app.network.NetworkConfigurationUtil;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors device network and notifies listener about network changes
 * Consolidates tracking of multiple networks changes and returns the highest
 * priority network available
 * eg ethernet is preferred over wifi, bluetooth and cellular
 * Local IPv6 addresses are skipped while building the ipList
 */
public class NetworkUpdater {
    private final String tag = "NetworkUpdater";

    private final ConnectivityManager connectivityManager;
    /**
     * Shared by both callbacks and keyed by Network.hashCode(); the synchronized methods and the
     * block in onLost guard it with the instance lock.
     */
    private final HashMap<Integer, AvailableNetwork> networks;
    private final ConnectivityManager.NetworkCallback defaultCallback;
    private final ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Held weakly; notifyListener dereferences it with get() each time it reports.
     */
    private final WeakReference<NetworkUpdateListener> listener;
    private final NetworkConfigurationUtil vpnStatus;
    /**
     * Static, so every instance shares it. The delayed recheck after the last network is lost sets
     * it, it gates clearing the listener when the map is empty, and a selection over a non-empty
     * map resets it.
     */
    private static final AtomicBoolean sleepDone = new AtomicBoolean(false);
    /**
     * Rank of the network last handed to notifyListener: 0 ethernet, 1 wifi, 2 bluetooth, 3
     * cellular, or -1 if no transport matched.
     */
    private int networkType;

    /**
     * Count onAvailable calls from each callback since the last reset; resetIfStale clears the map
     * once their sum reaches 100.
     */
    private int defaultCallbackCount = 0;
    private int networkCallbackCount = 0;

    /**
     * Last WifiInfo found in capability transport info, filled only on API level S and above, so
     * it stays null on older devices.
     */
    private WifiInfo wifiInfo;

    public NetworkUpdater(NetworkUpdateListener networkUpdateListener) {
        networks = new HashMap<>();
        listener = new WeakReference<>(networkUpdateListener);
        vpnStatus = NetworkConfigurationUtil.getInstance();
        connectivityManager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Follows the system default network. Unlike networkCallback it has no onLost, so a switch
        // of default never removes map entries.
        defaultCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                ZLogger.d(tag, "nwchange : onAvailable (D) " + network);
                defaultCallbackCount++;
                addOrUpdateNetwork(network);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network,
                                              @NonNull NetworkCapabilities networkCapabilities) {
                ZLogger.d(tag, "nwchange : onCapabilitiesChanged (D) " + network);
                ZLogger.v(tag, "nwchange : onCapabilitiesChanged (D) " + network +
                        " networkCapabilities : " + networkCapabilities);
                // Reselection runs only when the entry's type was just assigned or its validated
                // flag flipped.
                if (updateCapabilities(network, networkCapabilities)) {
                    selectBestNetwork();
                }

                // getTransportInfo exists only from API S; on earlier levels wifiInfo is never set
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    TransportInfo ti = networkCapabilities.getTransportInfo();
                    if (ti instanceof WifiInfo) {
                        wifiInfo = (WifiInfo) ti;
                    }
                }
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network,
                                                @NonNull LinkProperties linkProperties) {
                ZLogger.d(tag, "nwchange : onLinkPropertiesChanged (D) " + network);
                ZLogger.v(tag, "nwchange : onLinkPropertiesChanged (D) " + network +
                        " linkProperties : " + linkProperties);
                // True only for a known, non-VPN network with an interface name, which has then
                // been stamped with the current time.
                if (updateLinkProperties(network, linkProperties)) {
                    selectBestNetwork();
                }
            }
        };

        // Registered in start with the internet request that also admits VPNs; its onLost is the
        // only path that drops a network because the system lost it.
        networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    ZLogger.d(tag, "nwchange : onAvailable (N) "+network );
                    networkCallbackCount++;
                    addOrUpdateNetwork(network);
                }

                @Override
                public void onBlockedStatusChanged(@NonNull Network network,
                                                   boolean blocked) {
                    ZLogger.d(tag, "nwchange : onBlockedStatusChanged (N) "+network +" blocked:"+blocked);
                }

                @Override
                public void onCapabilitiesChanged(
                        @NonNull Network network,
                        @NonNull NetworkCapabilities networkCapabilities) {
                    ZLogger.d(tag, "nwchange : onCapabilitiesChanged (N) "+network );
                    ZLogger.v(tag, "nwchange : onCapabilitiesChanged (N) "+network+" networkCapabilities : " + networkCapabilities);
                    if (updateCapabilities(network, networkCapabilities)) {
                        selectBestNetwork();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        TransportInfo ti = networkCapabilities.getTransportInfo();
                        if (ti instanceof WifiInfo) {
                            wifiInfo = (WifiInfo) ti;
                        }
                    }
                }

                @Override
                public void onLinkPropertiesChanged(
                        @NonNull Network network,
                        @NonNull LinkProperties linkProperties) {
                    ZLogger.d(tag, "nwchange : onLinkPropertiesChanged (N) "+network );
                    ZLogger.v(tag, "nwchange : onLinkPropertiesChanged (N) "+network+" linkProperties : " + linkProperties);
                    if (updateLinkProperties(network, linkProperties)) {
                        selectBestNetwork();
                    }
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    ZLogger.d(tag, "nwchange : onLosing (N) "+network +" maxMsToLive: "+maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    ZLogger.d(tag, "nwchange : onLost (N) "+network );
                    synchronized (NetworkUpdater.this) {
                    // A lost network with no entry, or with no transport rank, is taken as the VPN
                    // interface, since VPN entries are removed in updateLinkProperties and
                    // notifyListener.
                    if((networks.get(network.hashCode()) == null) || networks.get(network.hashCode()).type==-1){
                        ZLogger.d(tag,"vpn interface is disconnected/deleted");
                        TunnelStateManager.getInstance().setVpnDeleted(true);
                    }
                    networks.remove(network.hashCode());
                     // When the last network goes, the listener isn't cleared at once: a
                     // background thread waits 1500 ms and reruns the selection, which clears it
                     // only if the map is still empty then.
                     if (networks.isEmpty()) {
                        new Thread(this::recheckAfterDelay).start();
                    } else selectBestNetwork();
                    }
                }

                // Runs on its own thread, not under the instance lock; selectBestNetwork takes the
                // lock itself.
                private void recheckAfterDelay(){
                    try {
                        ZLogger.d(tag, "No networks, waiting 1500 millisec before updating tunnel");
                        Thread.sleep(1500);
                        sleepDone.set(true);
                    } catch (InterruptedException e) {
                        ZLogger.logErrorWithTrace(tag, "Caught error while sleeping thread on onLost",e);
                    }
                    // If the sleep was interrupted the flag isn't set here, so the selection runs
                    // only if it was already true.
                    if(sleepDone.get()){
                        selectBestNetwork();
                    }
                }

                @Override
                public void onUnavailable() {
                    ZLogger.d(tag, "nwchange : onUnavailable (N)");
                }
                

            };
    }


    public enum NetworkEvent {
        available,
        capChange,
        linkProperty
    }

    /**
     * Orders so poll() returns the lowest rank first, and among equal ranks the newest timestamp.
     * For wifi (1) against cellular (3), compare returns -1 and wifi wins; for two wifi entries
     * stamped 500 and 900, compare returns 1, so the 900 one wins. type is a boxed Integer, hence
     * equals rather than ==.
     */
    static class NetworkPriorityComparator implements Comparator<AvailableNetwork> {
        @Override
        public int compare(AvailableNetwork an1, AvailableNetwork an2) {
            //get highest priority interface first
            if (an1.type > an2.type) return 1;
            //if same type, return more recently changed one
            if (an1.type.equals(an2.type)) {
                if (an1.timestamp < an2.timestamp) return 1;
                else if (an1.timestamp == an2.timestamp) return 0;
            }
            return -1;
        }
    }

    /**
     * Per-network record built from callback events; it is ready once it has seen all three
     * NetworkEvent kinds since its last available event and is validated.
     */
    public class AvailableNetwork {
        /**
         * Holds each event kind at most once, so a size of 3 means available, capChange and
         * linkProperty have all arrived.
         */
        private final ArrayList<NetworkEvent> statuses = new ArrayList<>();
        private final Network network;
        /**
         * Stays -1 until the first capability change assigns a rank.
         */
        private Integer type;
        /**
         * Set to the wall-clock time of the latest link-property change; the comparator uses it to
         * break ties.
         */
        private long timestamp;
        /**
         * Mirrors NET_CAPABILITY_VALIDATED from the latest capability change.
         */
        private boolean internetCapable;

        public AvailableNetwork(NetworkEvent status, Network network) {
            this.statuses.add(status);
            this.network = network;
            this.type = -1;
            this.timestamp = -1;
            this.internetCapable = false;
        }

        protected boolean isReady() {
            //we are only interested in networks that are ready, not available,
            //and can reach internet.
            return this.statuses.size() == 3 && this.internetCapable;
        }

        /**
         * Ignores validation; selectBestNetwork uses it only when a single network is known.
         */
        protected boolean isAvailable() {
            return this.statuses.size() == 3;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * An available event starts the record over: statuses, timestamp and validation are
         * cleared, so a re-announced network must again see both other events before it counts.
         * Other repeated events are ignored.
         */
        public void addStatus(NetworkEvent status) {
            if (status == NetworkEvent.available) {
                this.statuses.clear();
                this.timestamp = -1;
                this.internetCapable = false;
            }
            for (NetworkEvent e : this.statuses) {
                if (e == status)
                    return;//event already added
            }
            this.statuses.add(status);
            ZLogger.d(tag, " updateNetworkState: " + this.statuses + " network:"+network+" type:"+type);
        }

        /**
         * Reports whether the value changed so callers can skip a needless reselection.
         */
        public boolean setInternetCapable(boolean capable) {
            if (this.internetCapable != capable) {
                this.internetCapable = capable;
                return true;
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "network " + this.network +
                    " type " + this.type +
                    " status " + this.statuses +
                    " timestamp " + this.timestamp;
        }

    }

    /**
     * From the list of networks that are ready for tunnel traffic, select
     * the highest priority one. Ethernet is preferred, then wifi, bluetooth
     * and cellular; among networks of the same type the most recently
     * changed one is chosen
     */
    private synchronized void selectBestNetwork() {
        // With nothing tracked, the listener is cleared only after the delayed recheck has set
        // sleepDone; otherwise the last report stands.
        if (networks.isEmpty()) {
            ZLogger.d(tag, "findNetworkAndUpdateListener allNetworks is empty");
            if (sleepDone.get())
                notifyListener(null); //to clear any cached values
        } else {
            sleepDone.set(false);//reset flag

            // if there is only one network and is usable, use it
            if (networks.size() == 1) {
                AvailableNetwork onlynetwork = networks.values().iterator().next();
                if (onlynetwork.isAvailable()) {
                    ZLogger.d(tag, "findNetworkAndUpdateListener allNetworks only one");
                    networkType = onlynetwork.type;
                    notifyListener(onlynetwork.network);
                } else ZLogger.d(tag, "findNetworkAndUpdateListener availableNetwork.isAvailable false");

            }
            else{
                // find usable network and store in priority queue
                PriorityQueue<AvailableNetwork> priorityQueue = new PriorityQueue<>(new NetworkPriorityComparator());
                for (AvailableNetwork an : networks.values()) {
                    if (an.isReady()) {
                        ZLogger.d(tag, "findNetworkAndUpdateListener priorityQueue add network "+an);
                        priorityQueue.add(an);
                    }
                }

                //select the first one, which is highest priority
                AvailableNetwork highestPriorityNetwork = priorityQueue.poll();
                // If no network is ready the listener keeps its last report.
                if (highestPriorityNetwork != null && highestPriorityNetwork.network != null) {
                    networkType = highestPriorityNetwork.type;
                    notifyListener(highestPriorityNetwork.network);
                } else ZLogger.d(tag, "findNetworkAndUpdateListener priorityQueue network is empty ");
            }

        }
    }

    /**
     * Checks whether a given IPv6 address is a local (ULA or link-local) address.
     * <p> IPv6 local addresses are either: </p>
     * <ul>
     *   <li> a link-local address </li>
     *   <li> a ULA address </li>
     * </ul>
     * @param address ip address
     * @return boolean
     */
    private boolean isLocalIpv6(InetAddress address) {
        // Only IPv6 addresses can be local here; IPv4 always returns false.
        if (!(address instanceof Inet6Address)) return false;
        if (address.isLinkLocalAddress()) return true;
        byte[] addrBytes = address.getAddress();
        // Masking the low bit matches fc00::/7, so both 0xfc and 0xfd first bytes count as ULA; a
        // 0x20 first byte, as in 2001:..., gives 0x20 and is kept.
        return (addrBytes[0] & 0xff & 0xfe) == 0xfc;
    }

    private boolean isVpnInterface(String interfaceName) {
        // Requires a digit after tun or ppp anywhere in the name: "tun0" matches, "tun" alone does
        // not.
        return interfaceName.matches(".*tun\\d.*") || interfaceName.matches(".*ppp\\d.*");
    }


    /**
     * Returns true only when a known non-VPN network records a link-property event, the case that
     * can change the selection.
     */
    private synchronized boolean updateLinkProperties(
            @NonNull Network network, @NonNull LinkProperties linkProperties) {
        String personalnsname = linkProperties.getInterfaceName();
        if (personalnsname == null) {
            ZLogger.d(tag, "linkPropertiesChanged netInterface is null");
            // Without an interface name the network can't be reported, so its entry is dropped.
            networks.remove(network.hashCode());
            return false;
        }

        if(isVpnInterface(personalnsname)) {
            ZLogger.d(tag, "linkPropertiesChanged tun interface detected:" + personalnsname);
            // VPN interfaces never compete for selection; their entry goes and the tunnel state is
            // recorded instead.
            TunnelStateManager.getInstance().setLastTunnelState(personalnsname);
            networks.remove(network.hashCode());
            //set to false in case of vpn event
            AppContext.setVpnServiceLaunchInProgress(false);
            ZLogger.d(tag, "setVpnServiceLaunchInProgress false");
            return false;
        }else {
            AvailableNetwork availableNetwork = networks.get(network.hashCode());
            if (availableNetwork != null) {
                availableNetwork.addStatus(NetworkEvent.linkProperty);
                availableNetwork.setTimestamp(System.currentTimeMillis());
            } else {
                ZLogger.d(tag, "linkPropertiesChanged availableNetwork: null");
                return false;
            }
        }
        return true;
    }

    private synchronized boolean updateCapabilities(
            @NonNull Network network,
            @NonNull NetworkCapabilities capabilities) {
        // Assigns the transport rank once, on the first capability change after the entry is made.
        // Ethernet is checked first, and cellular before wifi, so a network with several
        // transports gets the first match.
        AvailableNetwork availableNetwork = networks.get(network.hashCode());
        if (availableNetwork != null) {
            boolean typeChanged = false;
            if (availableNetwork.type == -1) {
                //NetworkCapabilities.TRANSPORT_ETHERNET is given highest priority
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    availableNetwork.setType(0);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    availableNetwork.setType(3);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    availableNetwork.setType(1);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    availableNetwork.setType(2);
                }
                // Set whenever the type was -1, even if no transport matched and the type stays
                // -1, so the first capability change always triggers reselection.
                typeChanged = true;
            }
            availableNetwork.addStatus(NetworkEvent.capChange);
            // setInternetCapable sits on the left of || so it always runs and the flag is updated
            // even when typeChanged is true.
            return availableNetwork.setInternetCapable(
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) ||
                    typeChanged;
        } else {
            ZLogger.d(tag, "capabilitiesChanged availableNetwork: null");
            return false;
        }
    }

    /**
     * A second onAvailable for a known network, such as one reported by both callbacks, resets its
     * record through addStatus.
     */
    private synchronized void addOrUpdateNetwork(Network network) {
        // if there is no entry capture it for future events
        // else update the status to available
        AvailableNetwork availableNetwork =
                networks.get(network.hashCode());
        if (availableNetwork == null) {
            AvailableNetwork newNetwork =
                    new AvailableNetwork(NetworkEvent.available, network);
            networks.put(network.hashCode(), newNetwork);
        } else {
            availableNetwork.addStatus(NetworkEvent.available);
        }
    }

    private void notifyListener(Network network) {
        // A null network clears the listener's values: an empty interface name, empty lists, and
        // false for both address flags.
        if (network == null) {
            listener.get().onNetworkUpdate("",
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    false,false);
            return;
        }

        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        // Returns without notifying if the system has no link properties for the network, as for
        // one already gone.
        if (linkProperties == null) {
            ZLogger.d(tag, "Got null linkProperties obj");
            return;
        }

        ZLogger.d(tag, "updateListener : " + linkProperties.getInterfaceName() + " Dns : " + linkProperties.getDnsServers());

        String localifname = linkProperties.getInterfaceName();
        if (localifname == null) {
            ZLogger.d(tag, "Got null interface name, returning");
            return;
        }
        // A VPN reaching this point is dropped and recorded, and the listener isn't told.
        if(isVpnInterface(localifname)) {
            ZLogger.d(tag, "updateListener tun interface detected:" + localifname);
            TunnelStateManager.getInstance().setLastTunnelState(localifname);
            networks.remove(network.hashCode());
            return;
        }
        List<String> dnsList = new ArrayList<>();
        List<String> domainList = new ArrayList<>();
        for (InetAddress inetAddress : linkProperties.getDnsServers())
            dnsList.add(inetAddress.getHostAddress());

        String domains = linkProperties.getDomains();
        // Domains come as one comma-separated string; null gives an empty list.
        Collections.addAll(domainList, domains != null ? domains.split(",") : new String[]{});

        List<String> ipList = new ArrayList<>();

        // Each flag stays true unless a non-local address of that family is present, so a network
        // with only link-local IPv6 reports noIpv6 as true.
        boolean noIpv4 = true, noIpv6 = true;
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress ip = linkAddress.getAddress();
            if(isLocalIpv6(ip)) {
                ZLogger.i(tag, "ipList: skipping local ipv6 address:" + ip);
                continue;
            }

            if (ip instanceof Inet4Address) noIpv4 = false;
            if (ip instanceof Inet6Address) noIpv6 = false;

            ipList.add(ip.getHostAddress());
        }

        List<String> defaultRouteGatewayList = new ArrayList<>();
        for (RouteInfo routeInfo : linkProperties.getRoutes()) {
            // Only default routes contribute, and routes without a gateway are skipped.
            if (routeInfo.isDefaultRoute()) {
                InetAddress gateway = routeInfo.getGateway();
                if (gateway != null) {
                    defaultRouteGatewayList.add(gateway.getHostAddress());
                }
            }
        }

        List<String> dhcpList = new ArrayList<>();
        // getDhcpServerAddress exists only from API R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Inet4Address dhcpServer = linkProperties.getDhcpServerAddress();
            if (dhcpServer != null) {
                dhcpList.add(dhcpServer.getHostAddress());
            }
        }

        // Fallback for Wi-Fi when no DHCP server was found: serverAddress packs the first octet in
        // its lowest byte, so 0x0101A8C0 becomes 192.168.1.1. A value of 0 is skipped.
        if (dhcpList.isEmpty()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if(networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                WifiManager wifiManager = (WifiManager) AppContext.getContext()
                        .getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if (dhcpInfo != null && dhcpInfo.serverAddress != 0) {
                    String dhcpServerAddress = ((dhcpInfo.serverAddress & 0xFF) + "."
                            + ((dhcpInfo.serverAddress >> 8) & 0xFF) + "."
                            + ((dhcpInfo.serverAddress >> 16) & 0xFF) + "."
                            + ((dhcpInfo.serverAddress >> 24) & 0xFF));
                    dhcpList.add(dhcpServerAddress);
                }
            }

        }

        listener.get().onNetworkUpdate(localifname, dnsList, domainList, ipList, defaultRouteGatewayList, dhcpList, noIpv4,noIpv6);

        // Records the handle of the network just reported.
        RxBus.getInstance().record(network.getNetworkHandle());

        // Each report also checks whether the onAvailable counters have reached the reset
        // threshold.
        resetIfStale(false);
        vpnStatus.setProbeDone(noIpv4);

        // Capabilities are fetched again here, and the carrier name is updated only when they are
        // non-null.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if(networkCapabilities != null)
            vpnStatus.updateCarrierName(networkCapabilities);
    }


    /**
     * Unregister network callbacks
     */
    public void stop() {
        // If either unregister throws, the rest of the block is skipped, so the counters and map
        // keep their values.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager.unregisterNetworkCallback(defaultCallback);

            networkCallbackCount = 0;
            defaultCallbackCount = 0;
            networks.clear();
        } catch (Exception e) {
            ZLogger.e(tag, "removing/de-registering network callback : " + e.getMessage());
        }
    }

    /**
     * Returns a new list of the tracked Network objects in HashMap order, which is unspecified.
     */
    public List<Network> getNetworkList() {
        List<Network> networks = new ArrayList<>();
        for (AvailableNetwork an : this.networks.values()) {
            networks.add(an.network);
        }

        return networks;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    /**
     * Clears the map and both counters when forced or when their sum reaches 100, for example 60
     * default and 40 network callbacks; the next events must rebuild every entry from an available
     * event.
     */
    void resetIfStale(boolean forceRefresh){
        if (forceRefresh || (networkCallbackCount + defaultCallbackCount) >= 100){
            RxBus.getInstance().record(-5);
            ZLogger.d(tag, "RC "+" : "+networkCallbackCount+" , DC : "+defaultCallbackCount+" , forceRefresh : "+forceRefresh);
            networks.clear();
            defaultCallbackCount = 0;
            networkCallbackCount = 0;
        }
    }

    /**
     * Register to monitor new network interface (tun0) addition
     */
    public void start() {
        // Call before expecting updates; only a SecurityException during registration is caught
        // and logged.
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Network requests exclude VPNs unless NOT_VPN is removed, so this lets tun/ppp
            // networks reach the callbacks and be detected.
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

            //also track the system default network
            connectivityManager.registerDefaultNetworkCallback(defaultCallback);
        } catch (SecurityException e) {
            ZLogger.e(tag, "Security Exception while registering n/w callback" + e.getLocalizedMessage());
        }
    }

}
