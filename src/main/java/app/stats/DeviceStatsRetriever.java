/*
 * Collects device telemetry into JSON objects and stores each one as a string preference under a
 * key passed through StringEncryption.hmacSha256. The telemetry covers network interfaces, Wi-Fi
 * details, storage volumes, and this app's CPU and memory use. The three overridden update methods
 * are the entry points. updateNetworkDetails reads connected networks from NetworkUpdateListener
 * and system services, then uses the private helpers to fill each network's object. Rate values
 * such as traffic speed and CPU percentage are computed against the previous sample kept in the
 * same preferences, so each call reads the last sample and writes the new one as the next
 * baseline.
 */
package app.stats;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.system.Os;
import android.system.OsConstants;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeto.common.Logger.ZLogger;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.modelobjects.NetworkStatusUpdateObject;
import com.landeto.zsvpn.modelobjects.TrafficStatsObject;
import app.core.AppContext;
import app.network.NetworkConfigurationUtil;
import app.util.JsonManager;
import app.util.StringEncryption;
import network.NetworkUpdateListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DeviceStatsRetriever extends DeviceStatsManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DeviceStatsRetriever instance;
    /**
     * Refreshed at the start of each updateNetworkDetails pass and read by getWifiStandardName and
     * fillWifiDetails; it may be null, so the Wi-Fi branch checks it before calling those helpers.
     */
    private WifiInfo wifiInfo;

    private DeviceStatsRetriever() {
        super();
    }

    public static DeviceStatsRetriever getInstance() {
        if (instance == null) {
            synchronized (DeviceStatsRetriever.class) {
                if (instance == null) {
                    instance = new DeviceStatsRetriever();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the connection's Wi-Fi standard to a display name on Android 11+ (API 30), where
     * WifiInfo.getWifiStandard exists; unlisted standards and older releases yield the generic
     * "Wireless". Requires wifiInfo to be non-null.
     */
    private String getWifiStandardName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String list = "Wireless";

            if (wifiInfo.getWifiStandard() == ScanResult.WIFI_STANDARD_11N) {
                list = "802.11n";
            }
            if (wifiInfo.getWifiStandard() == ScanResult.WIFI_STANDARD_11AC) {
                list = "802.11ac";
            }
            if (wifiInfo.getWifiStandard() == ScanResult.WIFI_STANDARD_11AX) {
                list = "802.11ax";
            }
            if (wifiInfo.getWifiStandard() == ScanResult.WIFI_STANDARD_LEGACY) {
                list = "802.11(legacy)";
            }
            if (wifiInfo.getWifiStandard() == ScanResult.WIFI_STANDARD_11N) {
                return "802.11n";
            }

            return list;
        }
        return "Wireless";
    }

    /**
     * Stores an inactive Wi-Fi placeholder with the -127 dBm floor, so readers see a disconnected
     * state instead of the previous pass's data when no Wi-Fi network turns up.
     */
    private void reportEmptyWifiStats() {
        JsonObject stats = new JsonObject();
        stats.addProperty("isActive", false);
        stats.addProperty("rssi", -127);
        savePref(StringEncryption.hmacSha256("wifiStats"), stats.toString(), false);
    }

    /**
     * Converts a Wi-Fi frequency in MHz to the corresponding channel number.
     * <p>
     * Handles 2.4 GHz (including channel 14 at 2484 MHz), 5 GHz, 6 GHz and 60 GHz frequencies.
     * On Android 12+ (API 31), delegates to
     * {@link ScanResult#convertFrequencyMhzToChannelIfSupported(int)}.
     *
     * @param freqMhz the Wi-Fi frequency in MHz
     * @return the channel number; on older Android versions {@code 0} if the frequency does not map to a known channel
     */
    private static long frequencyToChannel(int freqMhz) {
        int channel = 0;
        // API 31 provides the conversion directly; the manual table below runs only on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            channel = ScanResult.convertFrequencyMhzToChannelIfSupported(freqMhz);
        } else {
            // Mapping for 2.4 GHz channels (802.11b/g/n)
            if (freqMhz >= 2412 && freqMhz <= 2484) {
                if (freqMhz == 2484) {
                    return 14; // Special case for Channel 14
                }
                // Channels step by 5 MHz from channel 1 at 2412 MHz, so 2437 gives (25 / 5) + 1 =
                // 6.
                channel = ((freqMhz - 2412) / 5) + 1;

                // Mapping for 5 GHz channels (802.11a/n/ac)
            } else if (freqMhz >= 5160 && freqMhz <= 5885) {
                // Channel 32 sits at 5160 MHz, so 5180 gives (20 / 5) + 32 = 36; integer division
                // rounds an off-grid frequency down to the channel below.
                channel = ((freqMhz - 5160) / 5) + 32;

                // Mapping for 6 GHz channels (Wi-Fi 6E)
            } else if (freqMhz == 5935 || (freqMhz >= 5955 && freqMhz <= 7115)) {
                if (freqMhz == 5935) {
                    return 2; // Special case
                } else {
                    // 6 GHz channels count from channel 1 at 5955 MHz, so 5975 gives 1 + 20 / 5 =
                    // 5.
                    channel = 1 + ((freqMhz - 5955) / 5);
                }
            } else if (freqMhz >= 58320 && freqMhz <= 70200) {
                // 60 GHz
                channel = (freqMhz - 58320) / 2160 + 1;
            }
        }
        // A frequency outside every range above leaves 0; 60 GHz uses 2160 MHz steps from 58320,
        // so 60480 gives 2.
        return channel;
    }

    /**
     * Adds Wi-Fi-specific fields to a network's object. The caller must ensure wifiInfo is
     * non-null.
     */
    private void fillWifiDetails(JsonObject stats) {
        int rssi = wifiInfo.getRssi();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        // ignore SSID field when hidden or unknown
        if (wifiInfo.getHiddenSSID() || "<unknown ssid>".equals(ssid)) {
            ssid = "";
        }

        // ignore BSSID field when it is in masked form
        if ("02:00:00:00:00:00".equals(bssid)) {
            bssid = "";
        }

        stats.addProperty("phyNetworkType", getWifiStandardName());
        stats.addProperty("type", "Wireless");

        stats.addProperty("ssid", ssid);
        stats.addProperty("bssid", bssid);

        // Valid readings are negative dBm values; zero or positive readings are replaced with the
        // same -127 floor that the inactive placeholder uses.
        if (rssi < 0) {
            stats.addProperty("rssi", rssi);
        } else {
            stats.addProperty("rssi", -127);
        }
        stats.addProperty("channel", frequencyToChannel(wifiInfo.getFrequency()));
    }

    private static Pair<String, String> collectDnsServers(LinkProperties linkProperties) {
        StringBuilder dnsv4 = new StringBuilder();
        StringBuilder dnsv6 = new StringBuilder();
        List<InetAddress> dnsServers = linkProperties.getDnsServers();
        for (InetAddress svr : dnsServers) {
            if (svr instanceof Inet4Address) {
                if (dnsv4.length() > 0) {
                    dnsv4.append(",");
                }
                dnsv4.append(svr.getHostAddress());
            }
            if (svr instanceof Inet6Address) {
                if (dnsv6.length() > 0) {
                    dnsv6.append(",");
                }
                dnsv6.append(svr.getHostAddress());
            }
        }
        String clientDns = TunnelStateManager.getInstance().getClientDns();
        List<String> clientDnsList = clientDns != null ? new ArrayList<>(Arrays.asList(clientDns.split(","))) : null;
        return new Pair<>(dnsv4.toString(), dnsv6.toString());
    }

    /**
     * Computes upload and download speed in bytes per second by diffing counters against the
     * sample saved on the previous call. The new sample is saved before the null check, so the
     * first call only seeds the baseline and adds no speed fields. Requires stats to already hold
     * "ifDescription".
     */
    @SuppressLint("ApplySharedPref")
    private void fillTrafficStats(JsonObject stats, String interfaceKey) {
        String interfaceName = stats.get("ifDescription").getAsString();
        // Mobile and whole-device counters are always captured; the per-interface counters start
        // at 0 and are filled only on Android 12+, where TrafficStats supports per-interface
        // queries.
        TrafficStatsObject currentStats = new TrafficStatsObject(System.currentTimeMillis(), interfaceName, TrafficStats.getMobileTxBytes(), TrafficStats.getMobileRxBytes(), 0, 0, TrafficStats.getTotalTxBytes(), TrafficStats.getTotalRxBytes());
        TrafficStatsObject previousStats = JsonManager.fromJson(getPref(StringEncryption.hmacSha256("trafficStats"), ""), TrafficStatsObject.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            currentStats.interfaceTx = TrafficStats.getTxBytes(interfaceName);
            currentStats.interfaceRx = TrafficStats.getRxBytes(interfaceName);
        }
        savePref(StringEncryption.hmacSha256("trafficStats"), JsonManager.toJson(currentStats), true);

        if (previousStats == null) {
            ZLogger.w("ZDXDeviceStatsRetriever", "getTrafficStats prevStats is null");
            return;
        }

        // Clamped to at least 1 ms so two samples with the same timestamp cannot cause a division
        // by zero.
        float diffTimeMsec = Math.max(currentStats.timestamp - previousStats.timestamp, 1);
        long txBytes;
        long rxBytes;

        // When the interface changed since the last sample, per-interface or mobile deltas would
        // mix two interfaces, so whole-device totals are used instead.
        if (!previousStats.interfaceName.equals(currentStats.interfaceName)) {
            txBytes = currentStats.deviceTx - previousStats.deviceTx;
            rxBytes = currentStats.deviceRx - previousStats.deviceRx;
        } else if ("cellStats".equals(interfaceKey)) {
            txBytes = currentStats.mobileTx - previousStats.mobileTx;
            rxBytes = currentStats.mobileRx - previousStats.mobileRx;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            txBytes = currentStats.interfaceTx - previousStats.interfaceTx;
            rxBytes = currentStats.interfaceRx - previousStats.interfaceRx;
        } else {
            txBytes = currentStats.deviceTx - previousStats.deviceTx;
            rxBytes = currentStats.deviceRx - previousStats.deviceRx;
        }

        // Bytes per millisecond scaled to per second: 500000 received bytes over 2000 ms gives
        // 250000 bytes/s.
        float rxSpeed = rxBytes * 1000.0f / diffTimeMsec;
        float txSpeed = txBytes * 1000.0f / diffTimeMsec;
        stats.addProperty("downSpeed", rxSpeed);
        stats.addProperty("upSpeed", txSpeed);
    }

    @Override
    protected void updateDiskStats() {
        // Builds one entry per storage volume with its name, percent used, free megabytes and
        // total bytes. The primary volume (null UUID) is measured through StorageStatsManager, and
        // other volumes need a directory, which is available from Android 11; volumes that fit
        // neither case are skipped. A failure on one volume is logged and drops only that volume,
        // and the preference is left unchanged when no volume could be measured.
        try {
            JsonArray diskArray = new JsonArray();
            StorageManager sm = AppContext.getContext().getSystemService(StorageManager.class);
            StorageStatsManager stats = (StorageStatsManager) AppContext.getContext().getSystemService(Context.STORAGE_STATS_SERVICE);

            if (stats == null || sm == null) {
                return;
            }

            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                JsonObject diskStats = new JsonObject();

                String path = volume.getDescription(AppContext.getContext());

                diskStats.addProperty("name", path);
                try {
                    String volumeUuid = volume.getUuid();
                    long totalSpace;
                    long freeSpace;
                    if (volumeUuid == null) {
                        totalSpace = stats.getTotalBytes(StorageManager.UUID_DEFAULT);
                        freeSpace = stats.getFreeBytes(StorageManager.UUID_DEFAULT);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && volume.getDirectory() != null) {
                        totalSpace = volume.getDirectory().getTotalSpace();
                        freeSpace = volume.getDirectory().getFreeSpace();
                    } else {
                        continue;
                    }
                    // For 64 GiB total and 16 GiB free this gives 75.0; freeMB divides bytes by
                    // 1048576, so 16 GiB becomes 16384.0.
                    diskStats.addProperty("usedPercent", (float) (totalSpace - freeSpace) / totalSpace * 100);
                    diskStats.addProperty("freeMB", freeSpace / (1024.0f * 1024.0f));
                    diskStats.addProperty("totalSpace", Long.toString(totalSpace));
                    diskArray.add(diskStats);
                } catch (Exception e) {
                    ZLogger.d("ZDXDeviceStatsRetriever", "getDiskDetails volume error:" + diskStats + " : " + e.getMessage());
                }
            }
            if (!diskArray.isEmpty()) {
                savePref(StringEncryption.hmacSha256("diskStats"), diskArray.toString(), false);
            }
        } catch (Exception e) {
            ZLogger.e("ZDXDeviceStatsRetriever", "getDiskDetails" + e.getMessage());
        }
    }

    /**
     * Rebuilds one JSON object per connected non-VPN network and stores it under its transport's
     * key. Every known source is reset first, so a transport that has disappeared is reported as
     * empty, or as inactive Wi-Fi, instead of keeping old values. Only the network whose interface
     * matches the active interface gets traffic, DNS, address, gateway and bandwidth fields.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void updateNetworkDetails() {
        for (StatsSource item : statsSources) {
            if (Objects.equals(item.key, "wifiStats")) {
                reportEmptyWifiStats();
            } else {
                savePref(StringEncryption.hmacSha256(item.key), "", false);
            }
        }

        List<Network> connectedNetworks = NetworkUpdateListener.getInstance().getConnectedNetworks();
        // Up to Android 11 the connection info is read from WifiManager; later releases take it
        // from NetworkUpdateListener.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            wifiInfo = ((WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } else {
            wifiInfo = NetworkUpdateListener.getInstance().getWifiInfo();
        }
        for (Network connectedNetwork : connectedNetworks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectedNetwork);
            LinkProperties linkProperty = connectivityManager.getLinkProperties(connectedNetwork);

            // Skips networks without capabilities or link properties, VPN networks, and links with
            // no address.
            if ((networkCapabilities == null) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || (linkProperty == null) || linkProperty.getLinkAddresses().isEmpty()) {
                continue;
            }

            StatsSource zdxNetworkStat = null;

            // Each matching check overwrites the previous one, so a network with several
            // transports is filed under the last match; Wi-Fi plus cellular, for example, lands
            // under cellStats.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                zdxNetworkStat = new StatsSource("wifiStats", "Wireless", NetworkCapabilities.TRANSPORT_WIFI);
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                zdxNetworkStat = new StatsSource("cellStats", "Cellular", NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                zdxNetworkStat = new StatsSource("ethernetStats", "Ethernet", NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                zdxNetworkStat = new StatsSource("bluetoothStats", "Bluetooth", NetworkCapabilities.TRANSPORT_BLUETOOTH);
            }
            // A network with none of the four transports is logged and skipped.
            if (zdxNetworkStat == null) {
                ZLogger.d("ZDXDeviceStatsRetriever", "updateNetworkDetails zdxNetworkStat null NetworkCapabilities:" + networkCapabilities);
                continue;
            }

            JsonObject stats = new JsonObject();

            // Falls back to the transport label when the link reports no interface name.
            if (linkProperty.getInterfaceName() == null) {
                stats.addProperty("ifDescription", zdxNetworkStat.label);
            } else {
                stats.addProperty("ifDescription", linkProperty.getInterfaceName());
            }

            boolean isWifi = zdxNetworkStat.label.equals("Wireless");
            stats.addProperty("isWifi", isWifi);

            String activeInterface = NetworkConfigurationUtil.getActiveNetworkInterface();
            // Matching by interface name means only the network carrying the active interface
            // receives the detailed fields below.
            boolean isActive = Objects.equals(activeInterface, linkProperty.getInterfaceName());
            stats.addProperty("isActive", isActive);
            stats.addProperty("type", zdxNetworkStat.label);
            if (isActive) {
                fillTrafficStats(stats, zdxNetworkStat.key);

                Pair<String, String> dnsServers = collectDnsServers(linkProperty);

                stats.addProperty("dnsSvrs", dnsServers.first);
                stats.addProperty("dnsSvrs6", dnsServers.second);

                // For each family the first address is taken, then replaced by any later
                // non-link-local one. The result is the last non-link-local address, or the first
                // address when all of them are link-local.
                String v4 = "";
                String v6 = "";
                for (LinkAddress linkAddress : linkProperty.getLinkAddresses()) {
                    if (linkAddress.getAddress() instanceof Inet4Address) {
                        if (v4 == null || v4.isEmpty() || !linkAddress.getAddress().isLinkLocalAddress()) {
                            v4 = ((Inet4Address) linkAddress.getAddress()).getHostAddress();
                        }
                    }
                    if (linkAddress.getAddress() instanceof Inet6Address) {
                        if (v6 == null || v6.isEmpty() || !linkAddress.getAddress().isLinkLocalAddress()) {
                            v6 = ((Inet6Address) linkAddress.getAddress()).getHostAddress();
                        }
                    }
                }

                if (v4 != null && !v4.isEmpty()) {
                    stats.addProperty("ipv4", v4);
                }
                String clientIp = TunnelStateManager.getInstance().getClientIp();
                if (v6 != null && !v6.isEmpty()) {
                    stats.addProperty("ipv6", v6);
                }

                // Only default routes count; when several carry a gateway of the same family, the
                // last one listed wins.
                for (RouteInfo routeInfo : linkProperty.getRoutes()) {
                    if (routeInfo.isDefaultRoute() && (routeInfo.getGateway() instanceof Inet4Address)) {
                        stats.addProperty("gateway", routeInfo.getGateway().getHostAddress());
                    }
                    if (routeInfo.isDefaultRoute() && (routeInfo.getGateway() instanceof Inet6Address)) {
                        stats.addProperty("gateway6", routeInfo.getGateway().getHostAddress());
                    }
                }
                String clientGateway = TunnelStateManager.getInstance().getClientGateway();

                // Both values derive from the upstream bandwidth estimate: 20000 kbps gives
                // 20480000 for linkSpeedBPS and 19 Mbps after integer division.
                stats.addProperty("linkSpeedBPS", networkCapabilities.getLinkUpstreamBandwidthKbps() * 1024L);
                stats.addProperty("bandwidthMbps", networkCapabilities.getLinkUpstreamBandwidthKbps() / 1024);
                try {
                    String activeNwInterfaceDetails = TunnelStateManager.getInstance().getActiveNwInterfaceDetails();
                    NetworkStatusUpdateObject networkStatusUpdateObject = JsonManager.fromJson(activeNwInterfaceDetails, NetworkStatusUpdateObject.class);
                    stats.addProperty("isIpv6OnlyNetwork", networkStatusUpdateObject.isIpv6OnlyNetwork);
                    stats.addProperty("isIpv4OnlyNetwork", networkStatusUpdateObject.isIpv4OnlyNetwork);
                } catch (Exception e) {
                    // leave the IP-family flags unset when the network status is unavailable
                }
            }
            // On the active Wi-Fi network, the adapter's link speed replaces the bandwidth
            // estimate; Wi-Fi details are added whether or not the network is active. A speed of
            // 300 gives bandwidthMbps 300 and linkSpeedBPS "314572800", stored as a string.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && (wifiInfo != null)) {
                if (isActive) {
                    stats.addProperty("bandwidthMbps", wifiInfo.getLinkSpeed());
                    stats.addProperty("linkSpeedBPS", Long.toString(wifiInfo.getLinkSpeed() * 1024L * 1024L));
                }
                fillWifiDetails(stats);
            }
            // Overwrites the reset value written at the top of the method; a second network of the
            // same transport replaces the first.
            savePref(StringEncryption.hmacSha256(zdxNetworkStat.key), stats.toString(), false);
        }
    }

    /**
     * Records this app's pid, package name, CPU usage and memory use. CPU ticks come from
     * /proc/<pid>/stat and become a percentage only against the previous sample stored under
     * processStats. The first run therefore stores tick counts without avgUsagePercent.
     */
    @Override
    protected void updateProcessStats() {
        int[] pids = new int[]{android.os.Process.myPid()};
        JsonObject data = new JsonObject();
        data.addProperty("pid", pids[0]);
        data.addProperty("name", AppContext.getContext().getPackageName());

        Debug.MemoryInfo[] myMemMetrics = activityManager.getProcessMemoryInfo(pids);

        // Fields 14-17 and 22 of /proc/<pid>/stat: utime, stime, cutime, cstime and starttime,
        // all measured in clock ticks (divide by sysconf(_SC_CLK_TCK)).
        BufferedReader cpuBr = null;
        try {
            // All counters start at 0, so an empty stat file still yields zero values rather than
            // skipping the fields.
            long utime, stime, cutime, cstime, starttime = utime = stime = cutime = cstime = 0;
            cpuBr = new BufferedReader(new FileReader("/proc/" + pids[0] + "/stat"));
            String line = cpuBr.readLine();
            if (line != null) {
                // Indexes are zero-based, so arr[13] is field 14; a tick count beyond int range
                // makes parseInt throw, which the outer catch logs.
                String[] arr = line.split(" ");
                utime = Integer.parseInt(arr[13]);
                stime = Integer.parseInt(arr[14]);
                cutime = Integer.parseInt(arr[15]);
                cstime = Integer.parseInt(arr[16]);
                starttime = Long.parseLong(arr[21]);
            }
            long clockSpeedHz = Os.sysconf(OsConstants._SC_CLK_TCK);
            double cpuTimeSec = (utime + stime + cutime + cstime) / (double) clockSpeedHz;
            double uptimeSec = SystemClock.elapsedRealtime() / 1000.0;
            int processors = Runtime.getRuntime().availableProcessors();
            // Seconds the process has been alive: with 1000 s of uptime and a start at 90000 ticks
            // at 100 Hz, 1000 - 900 = 100 s.
            double processTimeSec = uptimeSec - starttime / (double) clockSpeedHz;
            ZLogger.d("ZDXDeviceStatsRetriever", "clockSpeedHz:" + clockSpeedHz + " uptimeSec:" + uptimeSec + "utime:" + utime + " stime:" + stime + " cutime:" + cutime + " cstime:" + cstime + " starttime:" + starttime);
            try {
                JsonObject prevProcessStats = (JsonObject) JsonParser.parseString(getPref(StringEncryption.hmacSha256("processStats"), ""));
                JsonElement prevUTime = prevProcessStats.get("cpuUser");
                JsonElement prevSTime = prevProcessStats.get("cpuKernel");
                JsonElement prevProcessTime = prevProcessStats.get("processTimeSec");
                // CPU usage is only reported as a delta against the previously stored sample
                if (prevProcessTime != null && prevSTime != null && prevUTime != null) {
                    // Subtracts the previous sample's user and kernel ticks, so cpuTimeSec becomes
                    // the CPU seconds used since that sample.
                    cpuTimeSec = cpuTimeSec - ((prevUTime.getAsInt() + prevSTime.getAsInt()) / (double) clockSpeedHz);
                    // CPU seconds over elapsed seconds, spread across cores and truncated to two
                    // decimals: 0.5 s over 10 s on 4 cores gives 1.25.
                    double pct = cpuTimeSec / (processTimeSec - prevProcessTime.getAsDouble()) * 100 / processors;
                    pct = (int) (pct * 100.0) / 100.0;
                    data.addProperty("avgUsagePercent", pct);
                }
            } catch (Exception e) {
                ZLogger.w("ZDXDeviceStatsRetriever", "Exception while pasrsing CPU stat " + e.getLocalizedMessage());
            }
            // Stored as the next baseline; user and kernel include the children's ticks so they
            // match the four-field sum subtracted above.
            data.addProperty("processTimeSec", processTimeSec);
            data.addProperty("cpuUser", utime + cutime);
            data.addProperty("cpuKernel", stime + cstime);
        } catch (Exception e) {
            ZLogger.w("ZDXDeviceStatsRetriever", "Exception while reading CPU stat " + e.getLocalizedMessage());
        } finally {
            if (cpuBr != null) {
                try {
                    cpuBr.close();
                } catch (IOException e) {
                    ZLogger.logErrorWithTrace("ZDXDeviceStatsRetriever", "exception while closing reader", e);
                }
            }
        }
        for (Debug.MemoryInfo pidMemInfo : myMemMetrics) {
            // Total PSS is reported in kilobytes; multiplying by 1024 gives bytes.
            long memSize = pidMemInfo.getTotalPss() * 1024L;
            data.addProperty("memSize", memSize);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(info);
            // Share of device RAM truncated to two decimals, so 200 MiB of 4 GiB gives 4.88.
            float usage = memSize * 100f / info.totalMem;
            float usagePct = (int) (usage * 100) / 100f;
            data.addProperty("memUsagePct", usagePct);
        }
        // Saved even when reading the CPU stat failed, in which case only the pid, name and memory
        // fields are present.
        savePref(StringEncryption.hmacSha256("processStats"), data.toString(), false);
    }

    public void resetStats() {
        // Clears all entries through the inherited editor and applies the change asynchronously.
        editor.clear().apply();
    }

}
