package app.core;

import android.content.Context;

import androidx.security.crypto.MasterKey;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state of the tunnel process (":zsvpn"). Application.onCreate hands it the context,
 * the meta directory and the master key there; the VPN services and tunnel workers keep their
 * run flags here.
 */
public final class AppContext {
    private static Context context;
    private static MasterKey masterKey;
    private static String dataDirectory;

    /** Option string handed to the native startTunnel; set by prepareTunnelStart. */
    public static String tunnelStartOption;

    private static final AtomicBoolean vpnServiceRunning = new AtomicBoolean(false);
    private static final AtomicBoolean vpnServiceLaunchInProgress = new AtomicBoolean(false);
    private static final AtomicBoolean vpnInitialized = new AtomicBoolean(false);
    private static final AtomicBoolean nativeTunnelRunning = new AtomicBoolean(false);
    private static final AtomicBoolean zdxInitialized = new AtomicBoolean(false);
    /** File descriptor of the established VPN interface, -1 when there is none. */
    private static volatile int tunnelFd = -1;

    private AppContext() {
    }

    public static void init(Context appContext, String metaDir, MasterKey key, String version) {
        context = appContext;
        dataDirectory = metaDir;
        masterKey = key;
        ZLogger.i("AppContext", "Tunnel process state initialised, version " + version);
    }

    /**
     * The context given to init. A process where init has not run (the tray) gets the
     * Application's values here and in the getters below.
     */
    public static Context getContext() {
        return context != null ? context : Application.getAppContext();
    }

    /** Master key of the tunnel-side preference stores. */
    public static MasterKey getSecretKey() {
        return masterKey != null ? masterKey : Application.getMasterKey();
    }

    public static MasterKey getStorageKey() {
        return getSecretKey();
    }

    public static String getDataDirectory() {
        return dataDirectory != null ? dataDirectory : Application.getMetaDirPath();
    }

    public static String getDataPath() {
        return getDataDirectory();
    }

    public static boolean isChromeOs() {
        return Application.isChromeOs();
    }

    /**
     * The device flag of the ZDX init: true on Chrome OS (the older version passed isChromeOs()
     * in the same place).
     */
    public static boolean getDeviceInfo() {
        return isChromeOs();
    }

    /** Initialises the native tunnel for this process; its answer is the start option. */
    public static void prepareTunnelStart() {
        tunnelStartOption = TunnelLibraryInterface.tuninterface(getContext());
    }

    /** The descriptor the native tunnel reads through getLatestFd. */
    public static int getTunnelState() {
        return tunnelFd;
    }

    public static void setTunnelFd(int fd) {
        tunnelFd = fd;
    }

    public static boolean isTunIfaceUp() {
        return tunnelFd >= 0;
    }

    public static boolean isVpnServiceRunning() {
        return vpnServiceRunning.get();
    }

    public static void setVpnServiceRunning(boolean running) {
        vpnServiceRunning.set(running);
    }

    public static boolean isVpnRunning() {
        return vpnServiceRunning.get();
    }

    public static boolean isVpnServiceLaunchInProgress() {
        return vpnServiceLaunchInProgress.get();
    }

    public static void setVpnServiceLaunchInProgress(boolean inProgress) {
        vpnServiceLaunchInProgress.set(inProgress);
    }

    public static boolean isVpnStartInProgress() {
        return vpnServiceLaunchInProgress.get();
    }

    /** Network updates wait while the VPN service is being launched. */
    public static boolean shouldDeferNetworkUpdates() {
        return vpnServiceLaunchInProgress.get();
    }

    /** ZPN search domains are applied only to a running VPN service. */
    public static boolean canApplySearchDomains() {
        return vpnServiceRunning.get();
    }

    public static boolean isVpnInitializedOrSetup() {
        return vpnInitialized.get();
    }

    public static void setVpnInitialized(boolean initialized) {
        vpnInitialized.set(initialized);
    }

    public static boolean isNativeTunnelRunning() {
        return nativeTunnelRunning.get();
    }

    public static void setNativeTunnelRunning(boolean running) {
        nativeTunnelRunning.set(running);
    }

    public static boolean isTunnelRunning() {
        return nativeTunnelRunning.get();
    }

    public static boolean isZdxInitialized() {
        return zdxInitialized.get();
    }

    public static void setZdxInitialized(boolean initialized) {
        zdxInitialized.set(initialized);
    }

    /**
     * Stores the NAT routes the tunnel discovered as the NAT64 route set the VPN builder adds.
     */
    public static void setNatRoutes(String natRoutes) {
        TunnelStateManager.getInstance().setNat64Routes(parseRoutes(natRoutes));
    }

    /**
     * Compares the tunnel's NAT64 routes with the stored set; a different set is stored and
     * reported as changed.
     */
    public static boolean hasNat64RoutesChanged(String nat64Routes) {
        HashSet<String> routes = parseRoutes(nat64Routes);
        TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
        if (routes.equals(tunnelStateManager.getNat64Routes())) {
            return false;
        }
        tunnelStateManager.setNat64Routes(routes);
        return true;
    }

    /** Routes come as a comma separated list of "address/prefix" entries. */
    private static HashSet<String> parseRoutes(String routes) {
        HashSet<String> result = new HashSet<>();
        if (routes == null) {
            return result;
        }
        for (String route : routes.split(",")) {
            if (!route.trim().isEmpty()) {
                result.add(route.trim());
            }
        }
        return result;
    }
}
