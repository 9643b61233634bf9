/*
 * Keeps the device's current network as reported through updateActiveNetwork(handle): the handle,
 * interface name, search domains, whether every DNS server is IPv6, and the carrier name, all
 * exposed through getters that DeviceInfoRetriever reads for the carrier name and active network.
 * The other methods query live system state directly: a dump of all interface addresses, the first
 * global IPv6 address, and whether the system's active network has validated internet. The fields
 * are plain and updated without locking, and activeInterfaceName is static. Until
 * updateActiveNetwork runs, getActiveNetwork returns null and the carrier name is "".
 */
package deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.TunnelConfigManager;

import app.diagnostics.TrayUtilities;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkRetrieverUtil {

    /**
     * Instance of the current class
     */
    private static volatile NetworkRetrieverUtil instance;
    /**
     * Static so the static getActiveNetworkName can return it; it is null until
     * updateActiveNetwork sees link properties.
     */
    private static String activeInterfaceName;
    /**
     * Result of the last DNS scan; a change from true to false can trigger startZdx in
     * updateActiveNetwork.
     */
    private boolean ipv6Only = false;

    private String domains;
    private String carrierName = "";
    /**
     * 0 means no network has been recorded, and getActiveNetwork then returns null.
     */
    private long networkHandle = 0;

    /**
     * Private constructor to ensure singleton
     */
    private NetworkRetrieverUtil() {
    }

    public static String getActiveNetworkName() {
        ZLogger.d("NetworkRetrieverUtil", "get active nw : " + activeInterfaceName);
        return activeInterfaceName;
    }

    /**
     * Retrieves the single-instance of the class
     *
     * @return NetworkRetrieverUtil
     */
    public static NetworkRetrieverUtil getInstance() {
        // Double-checked locking on a volatile field, so only one instance is ever created.
        if (instance == null) {
            synchronized (NetworkRetrieverUtil.class) {
                if (instance == null) {
                    instance = new NetworkRetrieverUtil();
                }
            }
        }
        return instance;
    }

    private void updateCarrierName(NetworkCapabilities caps) {
        carrierName = "";// If this method called when network is wifi then reset the carrier name.
        // e.g. Network was cell ( carrier name is present ) and then user connected wifi. Then flush carrier name.
        try {
            // A network that has both wifi and cellular transports counts as wifi and keeps the
            // empty carrier name.
            boolean isWifiConnected = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            ZLogger.d("NetworkRetrieverUtil", " updateCarrierName : isWifiConnected: " + isWifiConnected + " caps : " + caps);
            if (!isWifiConnected) {
                TelephonyManager telephonyManager = (TelephonyManager) Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Any failure in this lookup is caught below and leaves carrierName as the empty
                // value set above.
                carrierName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace("NetworkRetrieverUtil", " Error in updateCarrierName ", e);
        }
    }

    public String getCarrierName() {
        return carrierName;
    }

    public Network getActiveNetwork() {
        // A Network object is rebuilt from the stored handle on each call; a failure is logged and
        // null returned.
        if (networkHandle != 0) {
            try {
                return Network.fromNetworkHandle(networkHandle);
            } catch (Exception e) {
                ZLogger.logErrorWithTrace("NetworkRetrieverUtil", "Error while retrieving network from handle: " + networkHandle, e);
            }
        }
        return null;
    }

    public String getDomains() {
        return domains;
    }

    public String getInterfaceDump() {
        // Each address gives one line, and every line is preceded by a newline, so a non-empty
        // dump starts with "\n". Lines gathered before a SocketException are kept.
        StringBuilder interfaceDump = new StringBuilder();
        try {
            if (NetworkInterface.getNetworkInterfaces() != null) {
                ArrayList<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                if (!networkInterfaces.isEmpty() || networkInterfaces.size() != 0) {
                    for (NetworkInterface nwInterface : networkInterfaces) {
                        if (nwInterface != null) {
                            for (InterfaceAddress ip : nwInterface.getInterfaceAddresses()) {
                                if (ip.getAddress() != null) {
                                    String line;
                                    // The two branches differ only in the cast and the isIPv6
                                    // label in the line.
                                    if (ip.getAddress() instanceof Inet6Address) {
                                        Inet6Address ipv6Address = (Inet6Address) ip.getAddress();
                                        line = "Name: " + nwInterface.getName() + " Address: " + ipv6Address +
                                                " UP: " + nwInterface.isUp() +
                                                " isIPv6: true" + " Link local: " + ipv6Address.isLinkLocalAddress() +
                                                " Loopback: " + ipv6Address.isLoopbackAddress();
                                        ZLogger.d("NetworkRetrieverUtil", line);
                                        interfaceDump.append("\n").append(line);
                                    } else {
                                        InetAddress ipv4Address = ip.getAddress();
                                        line = "Name: " + nwInterface.getName() + " Address: " + ipv4Address +
                                                " UP: " + nwInterface.isUp() +
                                                " isIPv6: false" + " Link local: " + ipv4Address.isLinkLocalAddress() +
                                                " Loopback: " + ipv4Address.isLoopbackAddress();
                                        ZLogger.d("NetworkRetrieverUtil", line);
                                        interfaceDump.append("\n").append(line);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException ignored) {

        }
        return interfaceDump.toString();
    }

    public boolean isIpv6Only() {
        return ipv6Only;
    }

    /**
     * The first IPv6 address of an interface that is up and is neither loopback nor link local,
     * or "" when the device has none.
     */
    public String getIpv6Address() {
        try {
            if (NetworkInterface.getNetworkInterfaces() != null) {
                for (NetworkInterface nwInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Interfaces that are down are skipped; only loopback and link-local addresses
                    // are excluded, so any other IPv6 address qualifies.
                    if (nwInterface == null || !nwInterface.isUp()) {
                        continue;
                    }
                    for (InterfaceAddress ip : nwInterface.getInterfaceAddresses()) {
                        InetAddress address = ip.getAddress();
                        if (address instanceof Inet6Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            ZLogger.w("NetworkRetrieverUtil", "getIpv6Address: " + e.getLocalizedMessage());
        }
        return "";
    }

    public boolean hasInternetCapability() {
        boolean hasInternet = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // This uses the system's own active network rather than the stored handle, and returns
        // true only when it has both the INTERNET and the VALIDATED capability.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if(activeNetwork == null)
            return hasInternet;

        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
        if(caps != null) {
            if(caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                hasInternet= true;
            }
        }
        return hasInternet;
    }

    /**
     * <p>Updates internal variables with the current active network information.
     * <p>These information include active network object for socket, name of interface</p>
     *
     * @param handle the active network handle.
     */
    public void updateActiveNetwork(long handle) {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean newIpV6Only = false;
        // The handle is stored before any lookup, so getActiveNetwork reflects it even if both
        // lookups below fail.
        networkHandle = handle;

        try {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(Network.fromNetworkHandle(handle));
            if (linkProperties != null) {
                boolean restartZdx = false;

                List<InetAddress> dnsList = linkProperties.getDnsServers();
                // IPv6-only means no DNS server is IPv4. One IPv4 server among IPv6 ones makes it
                // false, and an empty DNS list counts as IPv6-only.
                newIpV6Only = true;
                for (InetAddress dns : dnsList) {
                    if (dns instanceof Inet4Address) {
                        newIpV6Only = false;
                        break;
                    }
                }

                // The previous interface name is logged before it is overwritten.
                ZLogger.d("NetworkRetrieverUtil", "active nw: " + activeInterfaceName);
                activeInterfaceName = linkProperties.getInterfaceName();
                domains = linkProperties.getDomains();

                // startZdx is called only on a change from IPv6-only to having an IPv4 DNS server,
                // and only when TrayUtilities.isUpmRequired() is true; ipv6Only is updated before
                // the call so the new state is visible during it.
                if (ipv6Only && !newIpV6Only && TrayUtilities.isUpmRequired()) {
                    restartZdx = true;
                    ZLogger.d("NetworkRetrieverUtil", "Network changed from ipv6 to ipv4. Try start zdx if needed");
                }
                if (restartZdx) {
                    ipv6Only = newIpV6Only;
                    TunnelConfigManager.getInstance().startZdx();
                }
                ipv6Only = newIpV6Only;
            }
        } catch (Exception e) {
            ZLogger.w("NetworkRetrieverUtil", "updateActiveNetwork: unable to get network linkProperties");
        }

        try {
            // Capabilities are fetched in a separate try, so the carrier name is still updated
            // when link properties failed; null capabilities leave the previous carrier name in
            // place.
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(Network.fromNetworkHandle(handle));
            if(caps != null) {
                updateCarrierName(caps);
            } else {
                ZLogger.d("NetworkRetrieverUtil", "capabilities are null");
            }
        } catch (Exception e) {
            ZLogger.w("NetworkRetrieverUtil", "updateActiveNetwork: unable to get network capabilities");
        }

    }
}
