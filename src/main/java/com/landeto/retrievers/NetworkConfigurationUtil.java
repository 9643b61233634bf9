/*
 * Looks up network state through Android's ConnectivityManager and java.net.NetworkInterface,
 * turning it into interface names, IPv4 addresses, DNS server lists and status model objects. One
 * instance is shared per process through getInstance, while the active interface name is static
 * state. Other code stores that name with setActiveInterfaceName, and the DNS, default network and
 * status methods later read it back. Most lookups walk every Network from getAllNetworks and match
 * LinkProperties by interface name, ignoring case. Building a DNS object for an interface also
 * caches that link's DHCP search domains, which getDomainList returns afterwards.
 */
package com.landeto.retrievers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.DNSInformationObject;
import com.landeto.modelobjects.NetworkStatusUpdateObject;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * NetworkConfigurationUtil class gets needed network information from
 * the native platform
 */
public class NetworkConfigurationUtil {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile NetworkConfigurationUtil NetworkConfigurationUtilInstance = null;
    private static String TAG = "NetworkConfigurationUtil";
    /**
     * Lock that guards only defaultIfacName; it is separate from the class lock used by
     * getInstance.
     */
    private static Object syncObject = new Object();
    /**
     * Stays null until setActiveInterfaceName is called. While it is null, the name-matching
     * lookups below find nothing.
     */
    private static String defaultIfacName; // Current system active interface name
    private Context context;
    /**
     * Comma-separated DHCP search domains from the last link read by getDNSObjectForInterface. It
     * is null until then and keeps its old value when no link properties are found.
     */
    private String dhcpDomains;

    private NetworkConfigurationUtil(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is the one kept. Contexts passed on later calls are
     * ignored.
     */
    public static NetworkConfigurationUtil getInstance(Context context) {
        if (null == NetworkConfigurationUtilInstance) {
            synchronized(NetworkConfigurationUtil.class) {
                if (null == NetworkConfigurationUtilInstance) {
                    NetworkConfigurationUtilInstance = new NetworkConfigurationUtil(context);
                }
            }
        }
        return NetworkConfigurationUtilInstance;
    }

    /**
     * getActiveInterfaceName  Method to get the currently active interface
     *
     * @return String name of the active interface.
     */
    public static String getActiveInterfaceName() {
        // Reads under the same lock as the setter, so a caller always sees the most recent name
        // that was set.
        synchronized(syncObject) {
            ZLogger.d(TAG, "get active nw : " + defaultIfacName);
            return defaultIfacName;
        }
    }

    /**
     * setActiveInterfaceName  Method to set the currently active interface
     *
     * @param ifc Network interface name
     */
    public static void setActiveInterfaceName(String ifc) {
        synchronized(syncObject) {
            ZLogger.d(TAG, "set active nw : " + ifc);
            defaultIfacName = ifc;
        }
    }

    /**
     * Method to get the DHCP domains attached to an interface
     *
     * @return String returns the comma delimited or empty String.
     */
    public String getDomainList() {
        // Returns whatever getDNSObjectForInterface last cached, which may be null. Call
        // getNetworkStatusObject or build a DNS object first if a current value is needed.
        return dhcpDomains;
    }

    /**
     * Collects the names of every network whose legacy type matches the active network's type and
     * joins them with commas, for example two Wi-Fi links give "wlan0,wlan1". Returns an empty
     * string if there is no active network, the manager is null, or any call throws.
     */
    private String getActiveNetworkIfaceNameBeforeP(ConnectivityManager connectivityManager) {
        String interfaceName = "";

        if (connectivityManager != null) {
            try {
                Network[] networks = connectivityManager.getAllNetworks();
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo == null) continue;
                        ZLogger.e(TAG, "getActiveNetworkInterfaceName Interface name: " +
                                connectivityManager.getLinkProperties(network).getInterfaceName() + " Type: " + networkInfo.getType());
                        if (activeNetworkInfo.getType() == networkInfo.getType()) {
                            // A trailing comma is appended to each name and trimmed once after the
                            // loop.
                            interfaceName += connectivityManager.getLinkProperties(network).getInterfaceName() + ",";
                        }
                    }
                }

            } catch (Exception e) {
                ZLogger.e(TAG, "Unable to get interface name " + e.getMessage());
                return "";
            }
        }

        ZLogger.d(TAG, "getActiveNetworkInterfaceName Active Interfaces names: " + interfaceName);
        // The guard keeps substring from failing when no interface matched.
        if (interfaceName.length() >= 1) {
            interfaceName = interfaceName.substring(0, interfaceName.length() - 1);
        }

        return interfaceName;
    }

    /**
     * Returns an empty string when the network or its link properties are null. It may return null
     * if the link reports no interface name.
     */
    private String getActiveNetworkIfaceNameAfterP(ConnectivityManager connectivityManager, Network network) {
        String interfaceName = new String();
        if (network != null) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null) {
                //Retrieve interface name from Link Property
                interfaceName = linkProperties.getInterfaceName();
                ZLogger.d(TAG, "Interface name :" + interfaceName);
            }
        }
        return interfaceName;
    }

    /**
     * Uses the application-wide context rather than the stored one. Returns the first network's
     * LinkProperties whose interface name equals ifaceName ignoring case, or null when the name is
     * null or nothing matches.
     */
    private LinkProperties getLinkPropertyForInterface(String ifaceName) {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        LinkProperties returnLinkProperty = null;
        if (ifaceName != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                LinkProperties linkProperty = connectivityManager.getLinkProperties(network);
                if (linkProperty != null && linkProperty.getInterfaceName() != null) {
                    if (linkProperty.getInterfaceName().equalsIgnoreCase(ifaceName)) {
                        returnLinkProperty = linkProperty;
                        break;
                    }
                }
            }
        }
        return returnLinkProperty;
    }

    /**
     * getPriorityInterface is used to get list of all interfaces in device
     * and return the first interface, other than lo and tun0, that has an IPv4 address.
     *
     * @return name of the interface found, or null.
     */
    public String getPriorityInterface() {
        // Interfaces are probed in the order NetworkInterface.getNetworkInterfaces reports them,
        // so the result depends on platform ordering rather than on which link is the default.
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaces = Collections.list(networkInterfaces);
            for (NetworkInterface networkInterface : interfaces) {
                if (null == networkInterface) continue;
                // The name is trimmed and compared ignoring case, so "LO" or "tun0 " are also
                // skipped.
                String name = networkInterface.getName().trim();
                // skip lo and tun0
                if (name.equalsIgnoreCase("lo") || name.equalsIgnoreCase("tun0")) {
                    ZLogger.w(TAG, "skipping network interface : " + name);
                    continue;
                }
                ZLogger.d(TAG, "Probing interface : " + name);
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = address.getAddress();
                    // Only IPv4 addresses qualify. An interface with only IPv6 addresses is passed
                    // over, and a SocketException makes the method return null.
                    if (inetAddress instanceof Inet4Address) {
                        ZLogger.i(TAG, " Found a valid interface : " + name);
                        return name;
                    }
                }
            }
        } catch (SocketException ex) {
            ZLogger.e(TAG, "Error while getting all intefaces ", ex);
        }
        return null;
    }


    /**
     * getNetworkInterfaces returns a description of every address of all the network
     * interfaces that are available for a device
     *
     * @return newline separated interface address descriptions
     */
    public String getNetworkInterfaces() {
        // Each address becomes one line prefixed by a newline, so a non-empty result starts with
        // "\n".
        String interfaceList = "";
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> networkInterfaces = Collections.list(networkInterfaceEnumeration);
            // Interface up state and address scope are read for every address, so an interface
            // with three addresses produces three lines.
            if (networkInterfaces.size() > 0) {
                for (NetworkInterface netint : networkInterfaces) {
                    for (InterfaceAddress inetAddress : netint.getInterfaceAddresses()) {
                        if (inetAddress.getAddress() instanceof Inet6Address) {
                            Inet6Address igmpAddress6 = (Inet6Address) inetAddress.getAddress();
                            String description = "Name: " + netint.getName() + " Address: " + igmpAddress6 + " UP: " + netint.isUp() + " isIPv6: " + true + " Link local: " + igmpAddress6.isLinkLocalAddress() + " Loopback: " + igmpAddress6.isLoopbackAddress();
                            ZLogger.v(TAG, description);
                            interfaceList += "\n" + description;
                        } else {
                            InetAddress igmpAddress4 = inetAddress.getAddress();
                            String description = "Name: " + netint.getName() + " Address: " + igmpAddress4 + " UP: " + netint.isUp() + " isIPv6: " + false + " Link local: " + igmpAddress4.isLinkLocalAddress() + " Loopback: " + igmpAddress4.isLoopbackAddress();
                            ZLogger.v(TAG, description);
                            interfaceList += "\n" + description;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        // If enumeration throws, the method returns the lines gathered before the failure, or an
        // empty string.
        return interfaceList;
    }

    /**
     * isActiveAddressIPv6  used to find if ipv6 addresses are available
     * on a device
     *
     * @return true if a global scope IPv6 address is available, false otherwise
     */
    public boolean isActiveAddressIPv6() {
        // IPv4 addresses are only logged. The first IPv6 address that is neither loopback nor
        // link-local returns true at once.
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> networkInterfaces = Collections.list(networkInterfaceEnumeration);
            if (networkInterfaces.size() > 0) {
                for (NetworkInterface netint : networkInterfaces) {
                    for (InterfaceAddress inetAddress : netint.getInterfaceAddresses()) {
                        if (inetAddress.getAddress() instanceof Inet6Address) {
                            Inet6Address igmpAddress6 = (Inet6Address) inetAddress.getAddress();
                            ZLogger.v(TAG, "Address is instance of ipv6: " + igmpAddress6.getHostAddress());
                            // Only fe80::/10 counts as link-local here, so a unique local address
                            // such as one in fd00::/8 is treated as global and returns true.
                            if (!igmpAddress6.isLoopbackAddress() && !igmpAddress6.isLinkLocalAddress()) {
                                ZLogger.v(TAG, "Address is global scope ipv6.");
                                return true;
                            } else {
                                ZLogger.v(TAG, "Address is local scope ipv6.");
                            }
                        } else {
                            InetAddress igmpAddress4 = inetAddress.getAddress();
                            ZLogger.v(TAG, "Address is instance of ipv4: " + igmpAddress4.getHostAddress());
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during enumeration is reported as no IPv6 address rather than
            // propagated.
            return false;
        }
        ZLogger.v(TAG, "isActiveAddressIPv6 result: " + false);
        return false;
    }

    /**
     * getInterfaceFromNework method to get the interface object
     * from corresponding Android network object
     *
     * @param network nativeAndroid network object
     * @return Interface name as string of the network
     */
    public String getInterfaceFromNework(Network network) {
        // Returns the interface name only when the network carries at least one IPv4 link address.
        // Networks with only IPv6 addresses, or without link properties, yield null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = cm.getLinkProperties(network);
        if (properties != null) {
            List<LinkAddress> addresses = properties.getLinkAddresses();
            for (LinkAddress addr : addresses) {
                if (addr.getAddress() instanceof Inet4Address) {
                    return properties.getInterfaceName();
                }
            }
            ZLogger.e(TAG, "Network does not have any ipv4 address");
        }
        ZLogger.d(TAG, "No interface available for this nw object");
        return null;
    }

    /**
     * getActiveInterface used to get the current active network interface of a device.
     *
     * @return String name of the active interface.
     */
    public String getActiveInterface() {
        // The first network, in getAllNetworks order, that has a default route with an IPv4
        // gateway wins. A link with only an IPv6 default route is not reported.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // loop through all the available network interfaces to find the current active interface
        Network[] networks = cm.getAllNetworks();
        for (Network network : networks) {
            LinkProperties linkProperties = cm.getLinkProperties(network);
            if (linkProperties != null) {
                ZLogger.d(TAG, " Interface name : " + linkProperties.getInterfaceName());
                for (RouteInfo route : linkProperties.getRoutes()) {
                    if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                        return linkProperties.getInterfaceName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * getIp4AddressOfDevice method to get the IPV4 address of a device
     *
     * @param context       context of the app
     * @param interfaceName name of the interface
     * @return iP address of current network as string
     */
    public String getIp4AddressOfDevice(Context context, String interfaceName) {
        // A null name short-circuits to an empty string, so callers get "" rather than null for
        // both the missing-name and no-address cases.
        if (interfaceName == null) {
            return "";
        }

        if (interfaceName != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    (Context.CONNECTIVITY_SERVICE));
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if (linkProperties != null && linkProperties.getInterfaceName() != null) {
                    // Interface names are matched ignoring case, and the first IPv4 link address
                    // of the first matching network is returned as dotted text.
                    if (linkProperties.getInterfaceName().equalsIgnoreCase(interfaceName)) {
                        List<LinkAddress> addresses = linkProperties.getLinkAddresses();
                        for (LinkAddress address : addresses) {
                            if (address.getAddress() instanceof Inet4Address) {
                                ZLogger.d(TAG, "ipv4 address found on " + interfaceName + " : " + address.getAddress().getHostAddress());
                                return address.getAddress().getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        ZLogger.d(TAG, "No address found on iface : " + interfaceName);
        return "";
    }

    /**
     * getDNSFromDefaultInterface method used to get the dns servers configured for
     * the active interface
     *
     * @param context android context of the app
     * @return list of ipv4 dns servers
     */
    public List<String> getDNSFromDefaultInterface(Context context) {
        List<String> dnsServers = new ArrayList<String>();
        // Takes the name stored by setActiveInterfaceName. While that name is null,
        // equalsIgnoreCase never matches and only the fallback entry is returned.
        String activeInterfaceName = getActiveInterfaceName();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                (Context.CONNECTIVITY_SERVICE));
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null && linkProperties.getInterfaceName() != null) {
                // Every network on the same interface contributes its servers, so the list can
                // hold duplicates if two networks share an interface.
                if (linkProperties.getInterfaceName().equalsIgnoreCase(activeInterfaceName)) {
                    ZLogger.d(TAG, "found default interface : " + getActiveInterfaceName());
                    List<InetAddress> dns = linkProperties.getDnsServers();
                    for (InetAddress address : dns) {
                        // IPv6 DNS servers are dropped. A link offering only IPv6 resolvers
                        // therefore ends up with the fallback below.
                        if (address instanceof Inet4Address) {
                            dnsServers.add(address.getHostAddress());
                        }
                    }
                }
            }
        }
        // A fixed default address is added when no IPv4 server was found, so the returned list is
        // never empty. This differs from getDNSForNWInterface, which can return an empty list.
        if (dnsServers.isEmpty()) {
            dnsServers.add("8.8.8.8");
        }
        return dnsServers;
    }

    /**
     * getDNSForNWInterface method used to get the dns servers configured for
     * the given network interface
     *
     * @param context          android context of the app
     * @param networkInterface interface name, matched ignoring case
     * @return list of ipv4 dns servers
     */
    public List<String> getDNSForNWInterface(Context context, String networkInterface) {
        // Same matching as getDNSFromDefaultInterface, but for a caller-supplied interface name
        // and without a fallback entry.
        List<String> dnsServers = new ArrayList<String>();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                (Context.CONNECTIVITY_SERVICE));
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null && linkProperties.getInterfaceName() != null) {
                if (linkProperties.getInterfaceName().equalsIgnoreCase(networkInterface)) {
                    ZLogger.d(TAG, "found default interface : " + getActiveInterfaceName());
                    List<InetAddress> dns = linkProperties.getDnsServers();
                    for (InetAddress address : dns) {
                        if (address instanceof Inet4Address) {
                            dnsServers.add(address.getHostAddress());
                        }
                    }
                }
            }
        }
        return dnsServers;

    }

    /**
     * Method to get the dns info for the default active network
     *
     * @return returns the dns information of the active network.
     */
    private DNSInformationObject getDNSObjectForDefaultInterface() {
        // Reads the stored active name; a null or empty name yields an empty DNSInformationObject.
        String ifName = getActiveInterfaceName();
        return getDNSObjectForInterface(ifName);
    }

    /**
     * getDNSObjectForInterface used to get the dns objects configured for an interface.
     *
     * @param interfaceName interface name
     * @return interface information as DNSInformationObject object
     */
    private DNSInformationObject getDNSObjectForInterface(String interfaceName) {
        // A fresh object is returned every time. Its lists are filled only when the interface name
        // is non-empty and link properties are found for it.
        DNSInformationObject dnso = new DNSInformationObject();
        if (interfaceName != null && !interfaceName.isEmpty()) {
            LinkProperties linkProperties = getLinkPropertyForInterface(interfaceName);
            if (linkProperties != null) {
                // Get the DHCP domains
                this.dhcpDomains = linkProperties.getDomains();
                if (this.dhcpDomains != null && !this.dhcpDomains.isEmpty()) {
                    // LinkProperties reports domains as one comma-separated string, for example
                    // "a.local,b.local" becomes a two-element list. The list is left as
                    // constructed when there are no domains.
                    dnso.DHCPDomains = Arrays.asList(this.dhcpDomains.split(","));
                }
                ZLogger.d(TAG, "dhcp domains : " + dnso.DHCPDomains);
                // Get the DNS servers
                List<InetAddress> dns = linkProperties.getDnsServers();
                for (InetAddress address : dns) {
                    // Only IPv4 resolvers are kept, in the order the link reports them.
                    if (address instanceof Inet4Address) {
                        dnso.mDnsServers.add(address.getHostAddress());
                    }
                }
            }
            ZLogger.d(TAG, "dns servers : " + dnso.mDnsServers);
        }
        return dnso;
    }

    /**
     * Method to get all the network status and dns information
     *
     * @return returns NetworkStatusUpdateObject model object.
     */
    public NetworkStatusUpdateObject getNetworkStatusObject() {
        // Reads the active interface name and then builds its DNS object. As a side effect, this
        // refreshes the cached DHCP domains.
        NetworkStatusUpdateObject nso = new NetworkStatusUpdateObject();
        nso.mActiveNetworkInterface = getActiveInterfaceName();
        nso.mDnsObject = getDNSObjectForDefaultInterface();
        return nso;
    }

    public boolean isNetworkConnected(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // A network counts as connected if it reports internet access, a captive portal, or
            // Wi-Fi peer-to-peer. Any one of the three is enough.
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
            boolean isConnected = false;
            if (caps != null) {
                isConnected =
                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                                || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P);

                if (isConnected) {
                    return isConnected;
                }
            }
        } catch (Exception e) {
        }

        // Null capabilities, a thrown exception, or none of the three capabilities all end in
        // false.
        return false;
    }

    public Network getDefaultActiveNetwork() {
        // Uses the application-wide context rather than the one kept by getInstance.
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        String ifName = null;

        ifName = getActiveInterfaceName();

        // Without a stored active name there is nothing to match, so null is returned without
        // querying networks.
        if (ifName != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if (linkProperties != null) {
                    String iName = linkProperties.getInterfaceName();
                    // The first network whose interface name equals the stored name, ignoring
                    // case, is returned. Other networks on the same interface are never seen.
                    if (iName != null && iName.equalsIgnoreCase(ifName)) {
                        return network;
                    }
                }
            }
        }
        return null;
    }

    /**
     * getInterfaceName  used to get the interface name of a network stack.
     *
     * @param network network object
     * @return interface name as string
     */
    public String getInterfaceName(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null network or missing link properties gives null rather than an empty string, unlike
        // getActiveNetworkIfaceNameAfterP.
        if (network != null) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null) {
                return linkProperties.getInterfaceName();
            }
        }
        return null;
    }
}
