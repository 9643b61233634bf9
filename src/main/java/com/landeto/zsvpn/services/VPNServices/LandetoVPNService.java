/*
 * Runs the device VPN: when the app starts it, the service asks the native tunnel to initialize,
 * goes foreground, and then a background thread gets the route JSON, fills a VpnService.Builder
 * (addresses, bypassed apps, DNS, search domains, included and excluded routes) and establishes
 * the tun descriptor. The descriptor's fd is published to AppContext, and a TunnelWorker gets
 * START or RESTART. A bound client talks through a Messenger whose ServiceHandler records the
 * client, restarts, updates or stops. disconnectVpn and establishVpn lock on the same instance and
 * share the volatile vpnDisconnected flag, so a descriptor established after a disconnect is
 * closed. Process-wide state lives in AppContext flags: running, launch in progress, native tunnel
 * running, and tunnel fd.
 */
package com.landeto.zsvpn.services.VPNServices;

import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.tunnel.ServiceCommand;

import app.util.CommonUtilities;
import app.util.JsonManager;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.IpPrefix;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.modelobjects.TunnelInfoObject;
import com.landeto.zsvpn.modelobjects.TunnelRouteObject;
import com.landeto.zsvpn.modelobjects.TunnelRouteWrapperObject;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import errors.ExceptionUtils;
import app.resources.StringIds;
import app.core.AppContext;
import com.landeto.enums.TunnelCommandEnum;
import app.network.NetworkConfigurationUtil;
import app.service.MessengerService;
import app.tunnel2.TunnelIntManager;
import app.tunnel2.TunnelWorker;
import brasavia.MessagingPackages;
import brasavia.NotificationSender;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * The LandetoVPNService is the main class for the VPN.
 * handles tunnel establishment as well as disconnecting.
 * it also responsible for calling all the interface methods
 * that route the traffic from the device into the tunnel
 *
 */
public class LandetoVPNService extends
        android.net.VpnService implements Handler.Callback {
    private static final String TAG = "LandetoVPNService";
    /**
     * Static route JSON. loadRoutesAndStart writes it on the routes thread, and addTunnelRoutes
     * reads it later on that same thread during establishVpn; as a static it outlives any single
     * service instance.
     */
    private static String tunnelRoutes = "";

    /**
     * Handler which will route incoming messages.
     */
    private final Messenger messenger = new Messenger(new ServiceHandler(this));
    /**
     * VPN specific interface.
     */
    private ParcelFileDescriptor vpnInterface;
    /**
     * VPN builder.
     */
    private VpnService.Builder vpnBuilder;
    /**
     * tunnel state and configuration
     */
    private TunnelStateManager configManager;
    /**
     * reference to the client.
     */
    private Messenger clientMessenger;

    /**
     * Last command decoded by ServiceHandler for any message. onDestroy reads it to avoid a second
     * disconnect after RESTART_SERVICE or STOP_VPN_SERVICE, then resets it to NONE.
     */
    private ServiceCommand messageCode;
    /**
     * Set when the VPN is disconnected; a setup thread still establishing discards its interface.
     */
    private volatile boolean vpnDisconnected;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the "exited" value set in onDestroy, so crash reports show whether the
        // service was alive.
        FirebaseCrashlytics.getInstance().setCustomKey("in_landeto_vpn_service", "created");
        ZLogger.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLogger.i(TAG, "onStartCommand");

        // Only an explicit start whose "ZTStart" extra equals 1 brings up the tunnel. A null
        // intent, which START_STICKY recreation delivers, or any other value takes the
        // system-start branch.
        if (intent != null && intent.getIntExtra("ZTStart", 0) == 1) {

            ZLogger.i(TAG, "invoked within the app");
            // Native init is queued first; startVpnForeground then returns early if AppContext
            // already says the VPN is running.
            startNativeTunnel();
            startVpnForeground(false);

        } else {
            // This branch does not build a tunnel itself. It only persists the always-on setting
            // and broadcasts with AutoStartFromVpnService set to true.
            ZLogger.i(TAG, "auto start vpn is configured, started by system");
            /* set always on persist for VPN auto start */
            TunnelStateManager.getInstance().setAlwaysOnVpn(true);

            //Set intent
            Intent bootIntent = new Intent("landeto.tray.bootFinish").setPackage("landeto.com.landeto");
            bootIntent.putExtra("AutoStartFromVpnService", true);
            AppContext.getContext().sendBroadcast(bootIntent);
        }

        // START_STICKY lets the system recreate the service with a null intent, which lands in the
        // else branch above.
        return START_STICKY;
    }

    /**
     * establish a new tunnel
     *
     * @throws Exception
     */
    private void establishVpn() throws Exception {
        // Steps in order: read tunnel info, configure the builder, collect bypass apps, choose
        // DNS, add routes, close any old descriptor, establish, store the result under the lock,
        // then pause. Throws when the JSON yields no object; setUpAndStartVpn catches it and
        // reports failure.
        String configuration = TunnelLibraryInterface.getTunnelInfo();
        TunnelInfoObject tunnelConfiguration = JsonManager.fromJson(configuration, TunnelInfoObject.class);
        TunnelConfigurationObject tunnelConfig = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunnelConfiguration == null) {
            throw new Exception("no tunnel info received");
        }
        ZLogger.i(TAG, configuration);

        vpnBuilder = new Builder();
        vpnBuilder.setSession("securetunnel");
        vpnBuilder.setMtu(1500);
        // The prefix lengths set the on-link subnet of each tunnel address; for example, /16 on
        // the IPv4 address covers 65,536 addresses.
        vpnBuilder.addAddress(tunnelConfiguration.tunIp, 16);
        vpnBuilder.addAddress(tunnelConfiguration.tunIPv6, 112);
        // A blocking descriptor makes reads on the tun fd wait for packets instead of returning
        // immediately.
        vpnBuilder.setBlocking(true);
        vpnBuilder.allowFamily(OsConstants.AF_INET);
        vpnBuilder.allowFamily(OsConstants.AF_INET6);
        // A TreeSet merges both bypass sources without duplicates, so each package reaches
        // addDisallowedApplication once, in sorted order.
        final Set<String> bypassApps = new TreeSet<>();
        // A nonzero bypassMmsApps adds the messaging packages, but only those isPackageInstalled
        // confirms.
        if (tunnelConfig != null && tunnelConfig.clientConfig != null && tunnelConfig.clientConfig.clientPolicy != null && tunnelConfig.clientConfig.clientPolicy.policyInfo != null &&
                tunnelConfig.clientConfig.clientPolicy.policyInfo.bypassMmsApps != 0) {
            Set<String> packagesInfo = MessagingPackages.getMessagingPackages(this);
            for (String pkg : packagesInfo) {
                if (MessagingPackages.isPackageInstalled(this, pkg)) {
                    bypassApps.add(pkg);
                }
            }
        }

        if (tunnelConfig != null && tunnelConfig.clientConfig != null && tunnelConfig.clientConfig.clientPolicy != null && tunnelConfig.clientConfig.clientPolicy.policyInfo != null &&
                tunnelConfig.clientConfig.clientPolicy.policyInfo.bypassAndroidApps != null) {
            // Comma-separated package list. For example, " a.b , ,c.d" yields "a.b" and "c.d";
            // blank pieces are dropped after trimming.
            String[] apps = tunnelConfig.clientConfig.clientPolicy.policyInfo.bypassAndroidApps.split(",");
            for (String app : apps) {
                String trimmedApp = app.trim();
                if (!trimmedApp.isEmpty()) {
                    bypassApps.add(trimmedApp);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setMetered exists from Android Q; it marks the VPN network as unmetered.
            vpnBuilder.setMetered(false);
        }

        // Each exclusion failure is logged and skipped, so one missing package does not stop the
        // interface from being established.
        for (String app : bypassApps) {
            try {
                ZLogger.d(TAG, "excluding app from VPN : " + app);
                vpnBuilder.addDisallowedApplication(app);
            } catch (PackageManager.NameNotFoundException e) {
                // This exception thrown when package is not available on the user device, we can ignore it.
                ZLogger.e(TAG, "Package not available on device : " + app + " :" + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            } catch (Exception e) {
                ZLogger.e(TAG, "Exception while adding package for exclusion  :" + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            }
        }

        NetworkConfigurationUtil networkUtil = NetworkConfigurationUtil.getInstance();

        String androidDns = tunnelConfiguration.dns1Ip;

        // DNS choice. The first branch (ZPN not turned off and ZPA enabled) uses tunnel dns1, plus
        // dns2 if set, and the ZPN search domains. The second (ZIA enabled) uses the managed
        // custom DNS or dns1, plus the current network's search domains. If neither matches, no
        // DNS server is added.
        if (tunnelConfig != null && tunnelConfig.clientConfig != null &&
                !tunnelConfig.clientConfig.zpnTurnedOff &&
                tunnelConfig.clientConfig.clientPolicy != null &&
                tunnelConfig.clientConfig.clientPolicy.companyInfo != null &&
                tunnelConfig.clientConfig.clientPolicy.companyInfo.zpaEnabledForUser) {

            vpnBuilder.addDnsServer(androidDns);
            if (!TextUtils.isEmpty(tunnelConfiguration.dns2Ip)) {
                vpnBuilder.addDnsServer(tunnelConfiguration.dns2Ip);
            }
            // configManager is non-null here because startVpn assigns it before calling
            // setUpAndStartVpn.
            String zpnSearchDomains = configManager.getZpnSearchDomains();
            if (zpnSearchDomains != null && !zpnSearchDomains.isEmpty()) {
                String[] domainInfo = zpnSearchDomains.split(",");

                for (String domainName : domainInfo) {
                    ZLogger.d(TAG, "Setting search domain: " + domainName);
                    vpnBuilder.addSearchDomain(domainName.trim());
                }
            }
        } else if (tunnelConfig != null && tunnelConfig.clientConfig != null &&
                tunnelConfig.clientConfig.clientPolicy != null &&
                tunnelConfig.clientConfig.clientPolicy.companyInfo != null &&
                tunnelConfig.clientConfig.clientPolicy.companyInfo.ziaEnabledForUser) {

            // If custom DNS is provided in Managed configuration (MDM), then use that else use the tunnel's dns server
            String dnsServer = getCustomDns();
            // getCustomDns can return null (getString) or empty; either falls back to the tunnel's
            // dns1.
            if (dnsServer == null || dnsServer.isEmpty()) {
                dnsServer = androidDns;
            }
            vpnBuilder.addDnsServer(dnsServer);

            String domains = networkUtil.getSearchDomains();
            if (domains != null) {
                ZLogger.d(TAG, "Domain for the network : " + domains);
                String[] domainInfo = domains.split(",");
                for (String domainName : domainInfo) {
                    String domainNameTrimmed = domainName.trim();
                    vpnBuilder.addSearchDomain(domainNameTrimmed);
                }
            }
        }

        // Route order: tunnel routes (include or exclude), NAT64 routes, then per-user IP
        // exclusions.
        addTunnelRoutes();

        addNatRoutes();
        excludeIpRoutes();

        try {
            // The previous descriptor is closed and the published fd reset to -1 before a new
            // interface is built, so a restart replaces the interface rather than stacking two.
            if (vpnInterface != null) {
                AppContext.setTunnelFd(-1);
                vpnInterface.close();
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "error closing descriptor: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        }
        Intent configureIntent = new Intent("landeto.tray.mainActivity");
        configureIntent.setPackage(getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12+ targets. FLAG_ONE_SHOT lets
        // the intent be used once.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingConfigureIntent = PendingIntent.getActivity(this, 0, configureIntent, flags);
        vpnBuilder.setConfigureIntent(pendingConfigureIntent);
        // establish() returns null when the app is not prepared as the VPN or its permission was
        // revoked. One retry is made before the null reaches the caller.
        ParcelFileDescriptor established = vpnBuilder.establish();
        if (established == null) {
            ZLogger.e(TAG, "File descriptor is null. Trying once again!");
            established = vpnBuilder.establish();
        }
        // Shares the instance lock with disconnectVpn. If a disconnect ran while the builder was
        // being filled, the new descriptor is closed and vpnInterface stays null, so
        // setUpAndStartVpn reports failure.
        synchronized (this) {
            if (vpnDisconnected && established != null) {
                established.close();
                established = null;
            }
            vpnInterface = established;
        }

        // Brief pause after establishing the interface
        try {
            // Fixed 500 ms pause before the caller publishes the fd and queues the tunnel worker.
            Thread.sleep(500);
        } catch (Exception e) {
            ZLogger.e(TAG, "Error while sleeping thread: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        }
    }

    /**
     * Exclude the routes that are to be excluded for the current user in the tunnel
     * only for Android SDK >= 33
     */
    private void excludeIpRoutes() {
        int androidVer = Build.VERSION.SDK_INT;

        // Builder.excludeRoute was added in API 33; S_V2 is API 32, so older releases skip all
        // exclusions.
        if (androidVer <= Build.VERSION_CODES.S_V2) {
            ZLogger.e(TAG, "IP exclude api is available from Android SDK 33, but current Android SDK version: " + androidVer);
            return;
        } else {
            if (AppContext.isChromeOs()) {
                int versionNumber = CommonUtilities.getBuildNumber();

                // getBuildNumber returns -1 when the ChromeOS build ID cannot be parsed;
                // exclusions are then skipped, as they are for builds below 132.
                if (-1 == versionNumber) {
                    ZLogger.e(TAG, "IP exclusion not possible as ChromeOS version not found due to unexpected Build ID format: " + Build.ID);
                    return;
                }

                if (versionNumber < 132) {
                    ZLogger.e(TAG, "IP exclude api does not work on ChromeOS version: " + Build.ID);
                    return;
                }
            }
            TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
            ZLogger.i(TAG, "Excluding ips:");
            HashSet<String> ipv4Routes = tunnelStateManager.getExcludeIpv4Routes();
            // The set is turned into a string only for logging; the length tells
            // printLengthyLogInfo how much to print.
            String excpetionCidrIpv4 = ipv4Routes.toString();
            ZLogger.i(TAG, "Ipv4 Routes: ");
            ZLogger.printLengthyLogInfo(excpetionCidrIpv4, excpetionCidrIpv4.length());
            // The boolean tells the parser which address family to expect: false for IPv4 here,
            // true for IPv6 below.
            excludeRoutes(ipv4Routes, false);

            HashSet<String> ipv6Routes = tunnelStateManager.getExcludeIpv6Routes();
            String exceptionCidrIpv6 = ipv6Routes.toString();
            ZLogger.i(TAG, "Ipv6 Routes: ");
            ZLogger.printLengthyLogInfo(exceptionCidrIpv6, exceptionCidrIpv6.length());
            excludeRoutes(ipv6Routes, true);

        }
    }

    /**
     * Uses the restrictionsManager to fetch any configurations to the app via an EMM
     * We only use it to fecth the custom DNS configuration.
     *
     * @return custom DNS provided in Managed Configuration (EMM Configuration)
     */
    private String getCustomDns() {
        // Managed app restrictions take precedence. If the "customDNS" key is absent there, the
        // manifest-declared default entry is used. Returns the empty string when neither source
        // has it, or null if the stored value is null.
        String customDns = "";
        RestrictionsManager restrictionsMgr = (RestrictionsManager) AppContext.getContext()
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = restrictionsMgr.getApplicationRestrictions();
        // A present key stops the lookup even if its value is empty, so the manifest default is
        // not consulted then.
        if (appRestrictions != null && appRestrictions.containsKey("customDNS")) {
            customDns = appRestrictions.getString("customDNS");
        } else {
            List<RestrictionEntry> restrictionsList = restrictionsMgr
                    .getManifestRestrictions(AppContext.getContext().getPackageName());
            if (restrictionsList != null) {
                for (final RestrictionEntry entry : restrictionsList) {
                    if (entry.getKey().equals("customDNS")) {
                        customDns = entry.getSelectedString();
                        break;
                    }
                }
            }
        }
        if (customDns != null && !customDns.isEmpty()) {
            ZLogger.i(TAG, "Managed configuration custom dns: " + customDns);
        } else {
            ZLogger.i(TAG, "MangedConfig : customDns not provided");
        }
        return customDns;
    }

    /**
     * fetch the tunnel routes and start the VPN in a separate thread
     */
    private void startRoutesThread(boolean restart) {
        ZLogger.d(TAG, "getRoutesAndStartVPN called");
        // Without a restart request, a running VPN is left alone. Clearing vpnDisconnected lets
        // the coming establish keep its descriptor until a later disconnect sets the flag again.
        if (!restart && AppContext.isVpnServiceRunning()) {
            return;
        }
        vpnDisconnected = false;
        // Runs off the calling thread because the native route call, establish() and the 500 ms
        // sleep all block.
        new Thread(() -> {
            loadRoutesAndStart(restart);
        }).start();
    }

    /**
     * Start vpn Routes
     *
     * @param restart
     */
    private void loadRoutesAndStart(boolean restart) {
        TunnelConfigurationObject tc = TunnelStateManager.getInstance().getTunnelConfig();

        // The policy's gateway list is passed to the native route computation; when the policy
        // chain is missing or the list is empty, an empty string is passed instead.
        if ((tc != null && tc.clientConfig != null && tc.clientConfig.clientPolicy != null && tc.clientConfig.clientPolicy.policyInfo != null)
                && !TextUtils.isEmpty(tc.clientConfig.clientPolicy.policyInfo.vpnGateways)) {
            ZLogger.d(TAG, "vpnGateways: " + tc.clientConfig.clientPolicy.policyInfo.vpnGateways);
            tunnelRoutes = TunnelLibraryInterface.getTunnelRoutes(tc.clientConfig.clientPolicy.policyInfo.vpnGateways);

        } else {
            ZLogger.d(TAG, "vpnGateways empty");
            tunnelRoutes = TunnelLibraryInterface.getTunnelRoutes("");
        }
        // Launch-in-progress is cleared after startVpn returns, whether or not the interface came
        // up.
        startVpn(restart);
        ZLogger.d(TAG, "getRoutesAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
        AppContext.setVpnServiceLaunchInProgress(false);
    }

    /**
     * add tunnel routes to routes in vpn builder
     */
    private void addTunnelRoutes() {
        TunnelRouteWrapperObject wrapperObj = JsonManager.fromJson(tunnelRoutes, TunnelRouteWrapperObject.class);
        if (wrapperObj != null) {
            for (int i = 0; i < wrapperObj.desiredRoutes.length; i++) {
                TunnelRouteObject routeObject = wrapperObj.desiredRoutes[i];
                if (routeObject != null) {
                    try {
                        if (routeObject.isExclude == 0) {
                            vpnBuilder.addRoute(routeObject.address, routeObject.mask);
                        }
                        if (routeObject.isExclude == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            vpnBuilder.excludeRoute(
                                    new IpPrefix(InetAddress.getByName(routeObject.address), routeObject.mask)
                            );
                        }
                    } catch (Exception e) {
                        // A bad address or prefix on one entry is logged, and the loop continues
                        // with the rest.
                        ZLogger.w(TAG, "addTunnelRoutes error routeObject:" + routeObject + " e:" + e.getLocalizedMessage());
                    }
                }
            }
            ZLogger.i(TAG, "addTunnelRoutes total routes:" + wrapperObj.desiredRoutes.length);
        }
    }

    /**
     * Get nat dns, and nat routes
     */
    private void addNatRoutes() {
        // Discovered NAT routes are only stored in AppContext, not added to the builder. The
        // routes actually added come from the NAT64 set.
        String natRoutes = TunnelLibraryInterface.discoverAndGetNATRoutes();
        if (!TextUtils.isEmpty(natRoutes)) {
            ZLogger.d(TAG, "got non empty nat routes");
            AppContext.setNatRoutes(natRoutes);
        }
        TunnelStateManager tsm = TunnelStateManager.getInstance();
        HashSet<String> nat64Routes = tsm.getNat64Routes();

        for (String route : nat64Routes) {
            String[] ipPortArray = CommonUtilities.parseIpAndSubnet(route, true); //true for IPv6
            // Element 0 of the parsed pair is the address and element 1 the prefix length. There
            // is no try here, so a malformed entry throws out of establishVpn and setUpAndStartVpn
            // returns false.
            vpnBuilder.addRoute(ipPortArray[0], Integer.parseInt(ipPortArray[1]));
        }
    }

    /**
     * Exclude the routes that are to be excluded for the current user in the tunnel
     *
     * @param routes       : set of routes in CIDR notation
     * @param isIpv6Route: boolean
     */
    private void excludeRoutes(HashSet<String> routes, boolean isIpv6Route) {

        for (String route : routes) {
            // Parsing is outside the try; only the IpPrefix build and excludeRoute failures are
            // logged and skipped.
            String[] ipPortArray = CommonUtilities.parseIpAndSubnet(route, isIpv6Route);
            try {
                vpnBuilder.excludeRoute(
                        new IpPrefix(InetAddress.getByName(ipPortArray[0]), Integer.parseInt(ipPortArray[1]))
                );
            } catch (Exception e) {
                ZLogger.e(TAG, "error excluding route: " + e.getMessage());
            }
        }
    } // excludeRoutes

    /**
     * Entry point to set up the vpn
     *
     * @param restart
     */
    private boolean setUpAndStartVpn(boolean restart) {

        // Returns true only when establishVpn left a non-null vpnInterface; that value also
        // becomes AppContext's running flag.
        boolean isVpnEstablished = false;

        try {
            establishVpn();

            if (vpnInterface != null) {
                // The fd is published before the worker is queued. The first launch sends START,
                // and a restart sends RESTART.
                AppContext.setTunnelFd(vpnInterface.getFd());

                TunnelCommandEnum event = !restart ? TunnelCommandEnum.START : TunnelCommandEnum.RESTART;
                TunnelIntManager.runInBackground(new TunnelWorker(event));

                ZLogger.i(TAG, "Tunnel established and new fd is " + vpnInterface.getFd());
                isVpnEstablished = true;
            } else {
                ZLogger.e(TAG, "descriptor is null");
            }
        } catch (Exception e) {
            // On an exception both AppContext flags are cleared and false is returned, before the
            // delayed reset below is scheduled.
            ZLogger.logErrorWithTrace(TAG, " Error while setting up", e);
            ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
            AppContext.setVpnServiceLaunchInProgress(false);
            ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceRunning : false");
            AppContext.setVpnServiceRunning(false);
            return false;
        }

        // Safety net: after 2000 ms on the main looper, launch-in-progress is cleared if it is
        // still set. loadRoutesAndStart normally clears it first.
        new Handler(getMainLooper()).postDelayed(() -> {
            if (AppContext.isVpnServiceLaunchInProgress()) {
                ZLogger.d(TAG, "setUpAndStartVPN: Force setting setVpnServiceLaunchInProgress : false");
                AppContext.setVpnServiceLaunchInProgress(false);
            }
        }, 2000);

        ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceRunning : " + isVpnEstablished);
        // Running is set true only once a descriptor is established.
        AppContext.setVpnServiceRunning(isVpnEstablished);
        return isVpnEstablished;
    }

    /**
     * build a notification to start in foreground
     *
     * @param restart true to restart an already running VPN
     */
    private void startVpnForeground(boolean restart) {
        /*
         * do not relaunch the vpn service when it is already running,
         * unless a restart was requested
         */
        if (!restart && AppContext.isVpnServiceRunning()) {
            return;
        }

        // The start time is recorded in MessengerService as day-month-year and 24-hour time in the
        // default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        MessengerService.startTime = simpleDateFormat.format(new Date());
        NotificationType notificationType = NotificationType.ZSATUNNEL_START_VPN_SERVICE;
        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(notificationType, getString(notificationType.getMessageResId()), Severity.MED, true);
        Notification notification = MessengerService.buildNotification(this, notificationInfoObject);

        try {
            // If startForeground fails, the crash is recorded and the service stops itself. No
            // routes thread is started. The user is notified only for
            // ForegroundServiceStartNotAllowedException on Android S and later.
            startForeground(1002, notification);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ZLogger.e(TAG, "Failed to launch the LandetoVpnService " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));

            // The launch-failed notification is sent only for
            // ForegroundServiceStartNotAllowedException on API 31+; other exceptions are only
            // logged and recorded.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (e instanceof ForegroundServiceStartNotAllowedException)) {

                NotificationInfoObject launchFailedNotification = new NotificationInfoObject(NotificationType.ZSASERVICE_LAUNCH_FAILED, getString(StringIds.serviceLaunchFailed), Severity.MED, false);
                NotificationSender.sendNotification(launchFailedNotification);
            }
            // stopSelf leads to onDestroy, which disconnects unless messageCode holds
            // RESTART_SERVICE or STOP_VPN_SERVICE, and then sends STOP_COMPLETE.
            stopSelf();
            return;
        }

        ZLogger.d(TAG, "Starting VPN setup.");
        // Only reached after startForeground succeeds, so the routes thread always runs with the
        // foreground notification up.
        startRoutesThread(restart);
    }

    private void startNativeTunnel() {
        // Guarded by the AppContext flag, which is set right after INIT is queued without waiting
        // for it to finish. A second call, even before init completes, does nothing.
        if (AppContext.isNativeTunnelRunning()) {
            return;
        }
        ZLogger.d(TAG, "Native tunnel not running, starting native tunnel");
        String deviceId = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Only assigned on this path when the native tunnel was not running; startVpn assigns it
        // again so establishVpn never sees null.
        configManager = TunnelStateManager.getInstance();
        TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.INIT, deviceId));
        AppContext.setNativeTunnelRunning(true);
    }

    /**
     * call the native apis to start the tunnel.
     *
     * @param restart is true when a new tunnel needs to be started
     */
    private void startVpn(boolean restart) {
        // Reassigned here because startNativeTunnel returns early when the native tunnel already
        // runs, which would leave configManager unset for establishVpn.
        configManager = TunnelStateManager.getInstance();
        try {
            ZLogger.i(TAG, "Starting");
            boolean isVpnEstablished = setUpAndStartVpn(restart);
            if (!isVpnEstablished) {
                ZLogger.e(TAG, "Failed to start VPN");
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Error in Starting VPN", e);
            // setUpAndStartVpn handles its own setup exceptions, so this catches anything else
            // that escapes, tears down, and skips registering with TunnelIntManager.
            disconnectVpn();
            return;
        }
        TunnelIntManager.setVpnService(this);
    }

    /**
     * restart the vpn with the updated config unless a launch is already in progress
     */
    private void updateVpnConfig() {
        // While a launch is in progress the update is skipped, since that launch will read the
        // current config. Otherwise startVpnForeground(true) re-enters foreground and runs a
        // restart. In both cases the client gets UPDATE_VPN_CONFIG.
        if (AppContext.isVpnServiceLaunchInProgress()) {
            ZLogger.d(TAG, "vpn start in progress, skip updateVPNConfig");
        } else {
            startVpnForeground(true);
        }
        sendMessageBack(ServiceCommand.UPDATE_VPN_CONFIG);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handler.Callback path: START_PROXY sends a connected notification and STOP_VPN_SERVICE a
        // disconnected one. Every code, known or not, is reported handled by returning true.
        switch (ServiceCommand.fromCode(msg.what)) {
            case START_PROXY:
                //VPN connection state connected
                NotificationInfoObject notification = new NotificationInfoObject(NotificationType.ZSATUNNEL_VPN_CONNECTED, getString(StringIds.vpnConnected), Severity.HIGH, false);
                NotificationSender.sendNotification(notification);
                break;
            case STOP_VPN_SERVICE:
                //VPN connection state disconnected
                NotificationInfoObject disconnectedNotification = new NotificationInfoObject(NotificationType.ZSATUNNEL_VPN_DISCONNECTED, getString(StringIds.vpnDisconnected), Severity.HIGH, false);
                NotificationSender.sendNotification(disconnectedNotification);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * disconnect all your resources
     */
    public synchronized void disconnectVpn() {
        ZLogger.i(TAG, "disconnect VPN is called");
        // Set first, under the instance lock, so an establishVpn that has not yet stored its
        // descriptor closes it instead.
        vpnDisconnected = true;

        AppContext.setTunnelFd(-1);

        try {
            // SHUTDOWN is queued only when the native tunnel is marked running. The native-running
            // flag itself is not cleared here.
            if (AppContext.isNativeTunnelRunning()) {
                TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.SHUTDOWN_TUNNEL));
            }

            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception sending tunnel command: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        }

        // Nulled even if close threw. A second call then skips the close and just reclears the
        // flags.
        vpnInterface = null;
        ZLogger.d(TAG, "disconnectVPN: setting Application.setVpnServiceRunning : false");
        AppContext.setVpnServiceRunning(false);
        ZLogger.d(TAG, "disconnectVPN: setting Application.setVpnServiceLaunchInProgress : false");
        AppContext.setVpnServiceLaunchInProgress(false);
        // Unregisters this service from TunnelIntManager, matching the registration in startVpn.
        TunnelIntManager.setVpnService(null);
    }

    /**
     * registers the message handler
     *
     * @return a messenger linked to a ServiceHandler
     */
    @Override
    public IBinder onBind(Intent intent) {
        ZLogger.i(TAG, "onBind");

        // Every bound client gets the same Messenger, so all their messages reach one
        // ServiceHandler.
        return messenger.getBinder();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        ZLogger.d(TAG, "onRevoke");
        // Revocation tears down the interface and flags but does not stop the service.
        disconnectVpn();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        ZLogger.i(TAG, "Destroy VPN service");
        super.onDestroy();

        ZLogger.i(TAG, "serviceMessageCodeEnum is set as " + this.messageCode);
        // RESTART_SERVICE and STOP_VPN_SERVICE have already called disconnectVpn in
        // ServiceHandler, so a second call is skipped and the code reset.
        if (this.messageCode == ServiceCommand.RESTART_SERVICE || this.messageCode == ServiceCommand.STOP_VPN_SERVICE) {
            ZLogger.i(TAG, "skipping disconnectVPN() getting called again for RESTART_SERVICE/STOP_SERVICE");
            this.messageCode = ServiceCommand.NONE;
        } else {
            disconnectVpn();
        }

        // Reaches the client only if one is still registered with a live binder; otherwise
        // sendMessageBack just logs.
        sendMessageBack(ServiceCommand.STOP_COMPLETE);
        FirebaseCrashlytics.getInstance().setCustomKey("in_landeto_vpn_service", "exited");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ZLogger.d(TAG, "VPN Service Task Removed!");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Use a weak reference on the service handler so that if the
     * service goes out of scope, we do not receive a message
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<LandetoVPNService> serviceRef;


        ServiceHandler(LandetoVPNService service) {
            // Uses the constructing thread's looper, or the main looper if that thread has none.
            super(Looper.myLooper() == null ? Looper.getMainLooper() : Objects.requireNonNull(Looper.myLooper()));

            this.serviceRef = new WeakReference<>(service);
        }


        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the service be collected while messages are queued; those
            // messages are then dropped with a warning.
            LandetoVPNService service = serviceRef.get();
            if (service == null) {
                ZLogger.w(TAG, "LandetoVPNService reference is null. Possible memory cleanup.");
                return;
            }

            // Stored before the switch, for every message, so onDestroy sees the latest command
            // even if it was not handled.
            service.messageCode = ServiceCommand.fromCode(msg.what);
            ZLogger.i(TAG, "handle message  : " + service.messageCode.toString());
            switch (service.messageCode) {
                case CLIENT_REGISTERED:
                    ZLogger.i(TAG, " registration :" + msg.replyTo);
                    service.clientMessenger = msg.replyTo;
                    // Registration is answered at once with VPN_START_COMPLETE, whether or not a
                    // tunnel is up.
                    service.sendMessageBack(ServiceCommand.VPN_START_COMPLETE);
                    break;
                case CLIENT_UNREGISTERED:
                    ZLogger.i(TAG, "de-registration :" + msg.replyTo);
                    service.clientMessenger = null;
                    break;
                case CONFIGURE_ROUTES:
                    ZLogger.i(TAG, "Configure routes called");
                    break;
                case RESTART_SERVICE:
                    // Only disconnects; nothing here brings the VPN back up.
                    service.disconnectVpn();

                    break;
                case UPDATE_VPN_CONFIG:
                    service.updateVpnConfig();
                    break;
                case STOP_VPN_SERVICE:
                    // Disconnect, remove the notification, then stopSelf. The stored
                    // STOP_VPN_SERVICE code makes onDestroy skip a second disconnect.
                    service.disconnectVpn();
                    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    service.stopSelf();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * send a message back to the registered client.
     *
     * @param message to send
     */
    private void sendMessageBack(ServiceCommand message) {
        // Sends only the command code, with arg1 and arg2 zero; without a registered client or a
        // live binder the message is logged and dropped.
        if (clientMessenger != null && clientMessenger.getBinder().isBinderAlive()) {
            try {
                Message msg = Message.obtain(null, message.getCode(), 0, 0);
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(TAG, "sendMessageBack, remote exception: " + e.getMessage() + ", cause: " + e.getCause());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            }
        } else {
            ZLogger.e(TAG, "no messenger attached to send message " + message.toString());
        }
    }
}
