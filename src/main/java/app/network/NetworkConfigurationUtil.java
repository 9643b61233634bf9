package app.network;

import app.tunnel.ClientState;
import app.tunnel.TunnelState;

import app.util.JsonManager;

import app.core.AppContext;

import com.landeto.zsvpn.managers.TunnelStateManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.zsvpn.modelobjects.NetworkStatusUpdateObject;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Contains the util functions regarding network configuration.
 * The code follows the Singleton design pattern to provide a single instance
 * for network configuration management.
 */
public class NetworkConfigurationUtil {

    private static final String TAG = "NetworkConfigurationUtil";

    // Lock guarding the active network name
    private static final Object activeNetworkLock = new Object();
    // Instance of the NetworkConfigurationUtil class
    private static volatile NetworkConfigurationUtil instance = null;
    /**
     * Static, so it is shared by every caller whatever the instance. It is read and written only
     * under activeNetworkLock, and stays null until setActiveNetworkInterface runs.
     */
    private static String activeNetworkName;
    private boolean probeDone = false;
    // Variable to store the name of the mobile carrier
    private String carrierName = "";
    /**
     * Holds the raw comma separated string. It keeps its old value when a matched network reports
     * no domains.
     */
    private String searchDomains;

    /**
     * Private constructor to prevent external instantiation.
     * Following the Singleton design pattern.
     */
    private NetworkConfigurationUtil() {
    }

    /**
     * Public method to retrieve the current active network interface.
     *
     * @return The name of the active network interface.
     */
    public static String getActiveNetworkInterface() {
        // Taking the same lock as the setter makes a read see the latest name that was set.
        synchronized (activeNetworkLock) {
            ZLogger.d(TAG, "get active nw : " + activeNetworkName);
            return activeNetworkName;
        }
    }

    /**
     * Public method to retrieve the Singleton instance of NetworkConfigurationUtil.
     *
     * @return The Singleton instance of NetworkConfigurationUtil.
     */
    public static NetworkConfigurationUtil getInstance() {
        // Double-checked locking on the volatile field. Only the first callers take the class
        // lock, and only one instance is ever built.
        if (null == instance) {
            synchronized (NetworkConfigurationUtil.class) {
                if (null == instance) {
                    instance = new NetworkConfigurationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Private method to probe the specified network interface for active network configuration.
     *
     * @param mActiveNetworkInterface The name of the active network interface.
     * @return An object containing updates on the network status.
     */
    private NetworkStatusUpdateObject probeNetworkInterface(String mActiveNetworkInterface) {

        NetworkInterface networkInterface;
        NetworkStatusUpdateObject networkStatusUpdateObject = new NetworkStatusUpdateObject();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // No interfaces found gives back the empty object, the same as no match.
            if (en == null) {
                return networkStatusUpdateObject;
            }
            for (NetworkInterface intf : Collections.list(en)) {
                networkInterface = intf;
                if (null == networkInterface) {
                    // skip null entries
                    continue;
                }
                // Only the interface name is trimmed, so an argument with surrounding spaces never
                // matches.
                String interfaceName = networkInterface.getName().trim();

                if (interfaceName.equalsIgnoreCase(mActiveNetworkInterface)) {
                    for (InterfaceAddress ifAddr : networkInterface.getInterfaceAddresses()) {
                        ZLogger.i(TAG, "address " + ifAddr.getAddress().getHostAddress());
                        if (ifAddr.getAddress() != null) {
                            ZLogger.i(TAG, " Found a valid interface : " + interfaceName + "address " + ifAddr.getAddress().getHostAddress());
                            networkStatusUpdateObject.mActiveNetworkInterface = mActiveNetworkInterface;
                            networkStatusUpdateObject.mDnsObject.mDnsServers.add("8.8.8.8");
                            // Note: DHCPDomains is not populated while probing
                            return networkStatusUpdateObject;
                        }
                    }
                }
            }
            return networkStatusUpdateObject;
        } catch (SocketException e) {
            ZLogger.logErrorWithTrace(TAG, "Error while getting all interfaces ", e);
            return networkStatusUpdateObject;
        }
    }

    /**
     * Static method to check the status of the tunnel.
     *
     * @return True if the tunnel status is OK, false otherwise.
     */
    public static boolean isTunnelStatusOk() {         // Get the tunnel status
        // A missing or empty status, a status that does not parse, or a null configuration all
        // count as "not OK".
        String tunnelStatusStr = TunnelStateManager.getInstance().getTunStatus();
        if (tunnelStatusStr == null || tunnelStatusStr.isEmpty()) {
            return false;
        }

        TunnelStatusObject tunStatus = JsonManager.fromJson(tunnelStatusStr, TunnelStatusObject.class);
        if (tunStatus == null) {
            return false;
        }

        TunnelConfigurationObject tunnelConfiguration = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunnelConfiguration == null) {
            ZLogger.d(TAG, "Received null tunnel configuration, ignoring tunnel status check");
            return false;
        }

        // Extract the tunnel state from the tunnel status
        TunnelState proxyStatus = TunnelState.fromCode(Integer.parseInt(tunStatus.proxyState));

// Extract the ZPA and ZIA access status from the tunnel configuration
        TunnelConfigurationObject.ClientConfig.ClientPolicy.CompanyInfo companyInfo = tunnelConfiguration.clientConfig.clientPolicy.companyInfo;
        boolean zpaAccess = companyInfo.zpaEnabledForUser;
        boolean ziaAccess = companyInfo.ziaEnabledForUser;

// If ZIA access is not available but ZPA access is available, update the proxy status with ZPN status
        if (!ziaAccess && zpaAccess) {
            // The ZPN state is used only when ZIA is off and ZPA is on. With both on, proxyState
            // decides.
            proxyStatus = TunnelState.fromCode(Integer.parseInt(tunStatus.zpnState));
        }

// If either ZPA or ZIA access is available, check the proxy status
        if (zpaAccess || ziaAccess) {
            // Only these five states count as failures. Every other state returns true.
            switch (proxyStatus) {
                // If the tunnel is still connecting or in any error state, return false
                case CONNECTING:
                case ADAPTER_DOWN_ERROR:
                case SERVER_DOWN_ERROR:
                case SERVICE_DOWN_ERROR:
                case INTERNET_UNREACHABLE_ERROR:
                    ZLogger.i(TAG, "tunnel status : " + proxyStatus);
                    return false;
                default:
                    // If no error states are detected, return true
                    ZLogger.d(TAG, "status is fine");
                    return true;
            }
        }

        // Neither ZPA nor ZIA access is available
        return false;
    }

    /**
     * Static method to check if the ZDX is in an error state.
     *
     * @return True if ZDX is in an error state or its status is unavailable, false otherwise.
     */
    public static boolean isZdxInErrorState() {
        // If fromJson yields null, the flag stays true, so an unavailable status reads as an
        // error.
        ZDXStatusObject zdxStatus = JsonManager.fromJson(TunnelStateManager.getInstance().getZdxStatus(), ZDXStatusObject.class);

        // Flag to track if ZDX is in an error state
        boolean zdxInErrorState = true;

        // Check if ZDX status is available
        if (null != zdxStatus) {
            // Checking the ZDX service state
            switch (ClientState.fromCode(zdxStatus.upmServiceState)) {
                // Only these four states clear the flag. Any other code leaves ZDX flagged as in
                // error.
                case ON:
                case OFF:
                case CONNECTING:
                case DISCONNECTING:
                    // Known service states are not errors
                    zdxInErrorState = false;
                    break;

                default:
                    // The ZDX service is in an undefined error state
                    break;
            }
        }

        ZLogger.d(TAG, "isZDXInErrorState " + zdxInErrorState);
        return zdxInErrorState;
    }

    /**
     * Static method to set the active network interface.
     *
     * @param activenetworkname The name of the active network interface.
     */
    public static void setActiveNetworkInterface(String activenetworkname) {
        // Same lock as getActiveNetworkInterface, so readers see this write.
        synchronized (activeNetworkLock) {
            ZLogger.d(TAG, "set active nw : " + activenetworkname);
            activeNetworkName = activenetworkname;
        }
    }

    /**
     * Gets the search domains last read from the active interface.
     *
     * @return The comma separated search domains.
     */
    public String getSearchDomains() {
        return searchDomains;
    }

    /**
     * Gets the network status for the specified network interface.
     *
     * @param activeNetworkingInterface The name of the active network interface.
     * @return The network status update object.
     */
    public NetworkStatusUpdateObject getNetworkStatusForInterface(String activeNetworkingInterface) {
        // Build the network status object for the provided interface
        NetworkStatusUpdateObject networkStatusUpdateObject = buildNetworkStatus(activeNetworkingInterface);

        // If the active network interface has been discovered but there
        // are no associated DNS servers, attempt to 'probe' the interface
        // to gain the required information.
        if (activeNetworkingInterface != null) {
            // The probe result replaces the built object entirely. Nothing from buildNetworkStatus
            // is kept.
            if (networkStatusUpdateObject.isEmpty()) {
                ZLogger.d(TAG, "Did not Dns detail of (" + activeNetworkingInterface + "), probing");
                networkStatusUpdateObject = probeNetworkInterface(activeNetworkingInterface);
            }
        }

        return networkStatusUpdateObject;
    }

    /**
     * Builds the network status for the specified network interface.
     *
     * @param activeNetworkingInterface The name of the active network interface.
     * @return The network status update object.
     */
    public NetworkStatusUpdateObject buildNetworkStatus(String activeNetworkingInterface) {
        // A null name returns an empty object without querying ConnectivityManager.
        NetworkStatusUpdateObject networkStatusUpdateObject = new NetworkStatusUpdateObject();
        if (activeNetworkingInterface != null) {
            // Retrieve all the network states.
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networkList = connectivityManager.getAllNetworks();

            // Parse network features.
            for (Network network : networkList) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

                if (linkProperties != null) {
                    ZLogger.d(TAG, "iterating iface : " + linkProperties.getLinkAddresses());

                    // Compare the name of each interface with the
                    // provided activeNetworkingInterface.
                    if (linkProperties.getInterfaceName() != null && linkProperties.getInterfaceName().equalsIgnoreCase(activeNetworkingInterface)) {

                        // Logs the stored active interface, which may differ from the name being
                        // matched.
                        ZLogger.d(TAG, "found default interface : " + getActiveNetworkInterface());

                        // Retrieve the DNS servers assigned to the network.
                        for (InetAddress dnsFound : linkProperties.getDnsServers()) {
                            // Add the found DNS server to the object.
                            networkStatusUpdateObject.mDnsObject.mDnsServers.add(dnsFound.getHostAddress());
                        }

                        // If we have no DNS servers add google DNS.
                        if (networkStatusUpdateObject.mDnsObject.mDnsServers.isEmpty()) {
                            ZLogger.d(TAG, "No DNS on the interface : " + activeNetworkingInterface + ", using google dns");
                            networkStatusUpdateObject.mDnsObject.mDnsServers.add("8.8.8.8");
                        }
                        // read domain list and update DHCP domains as well
                        String domains = linkProperties.getDomains();
                        if (domains != null) {
                            // Split on commas with no trimming, so "a.com, b.com" gives "a.com"
                            // and " b.com". Arrays.asList returns a fixed-size list, so adding to
                            // it throws UnsupportedOperationException.
                            networkStatusUpdateObject.mDnsObject.DHCPDomains = Arrays.asList(domains.split(","));

                            setSearchDomains(domains);
                        }
                        String interfaceName = linkProperties.getInterfaceName();
                        // Cannot be null here because the match above checked it. The stored name
                        // is trimmed, unlike the lookup name.
                        networkStatusUpdateObject.mActiveNetworkInterface = interfaceName.trim();
                    }
                }
            }
        }
        return networkStatusUpdateObject;
    }

    public boolean getProbeDone() {
        return probeDone;
    }

    /**
     * Sets the probe done status.
     *
     * @param probeDone The probe done status to set.
     */
    public void setProbeDone(boolean probeDone) {
        this.probeDone = probeDone;
    }

    /**
     * Also overwritten by buildNetworkStatus whenever a matched network reports domains.
     */
    public void setSearchDomains(String domains) {
        searchDomains = domains;
    }

    /**
     * Updates the name of the mobile carrier based on the network capabilities.
     *
     * @param networkCapabilities The network capabilities containing information about connected networks.
     */
    public void updateCarrierName(NetworkCapabilities networkCapabilities) {
        // Reset first, so Wi-Fi, a failure in the try block, or a null argument all leave an empty
        // name. A network with both Wi-Fi and cellular transports counts as Wi-Fi.
        carrierName = "";
        try {
            // Check if the device is connected to a Wi-Fi network
            boolean isWifiConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

            ZLogger.d(TAG, " updateCarrierName : isWifiConnected: " + isWifiConnected + " caps : " + networkCapabilities);

            // If not connected to a Wi-Fi network, update the carrier name
            if (!isWifiConnected) {
                // Get the TelephonyManager instance to retrieve carrier information
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

                // Update carrier name with the network operator name obtained from TelephonyManager
                carrierName = telephonyManager.getNetworkOperatorName();
            }

        } catch (Exception e) {
            // Log any exceptions that occur during the carrier name update
            ZLogger.logErrorWithTrace(TAG, " Error in updateCarrierName ", e);
        }
    }
}
