/*
 * Runs an Android VPN service that builds a tun interface from tunnel-library data, passes its
 * file descriptor to a tunnel through TunnelBridge, and tears everything down again. A start flows
 * from onStartCommand or a restart through startVpn to setUpAndStartVpn, then establishTunnel and
 * addTunnelRoutes, and ends with a START or RESTART command carrying the fd. Bound clients send
 * codes through serviceMessenger and get replies on the one registered clientMessenger. Shared
 * state is kept in the Application flags (launch in progress, running, prompted), the static
 * mainHandler and tunnelDescriptor. disconnectVpn is the single teardown path used by revoke,
 * destroy, failures and client stop or restart requests.
 */
package com.landeto.services.VPNServices;

import tunnel.TunnelBridge;
import tunnel.TunnelCommandMessage;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.text.TextUtils;

import util.JsonParser;
import util.PackageUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.TunnelInfoObject;
import com.landeto.modelobjects.TunnelRouteObject;
import com.landeto.modelobjects.TunnelRouteWrapperObject;
import com.landeto.receivers.BootFinishReceiver;
import com.landeto.tuninterface.TunnelLibraryInterface;

import appinfo.AppInfoHolder;

import strings.AppStrings;

import java.util.Set;
import java.util.TreeSet;

import enums.ServiceMessageCode;
import enums.NotificationType;
import enums.TunnelCommandType;

import managers.EventNotifier;
import managers.DeviceManager;

import network.NetworkDomainInfo;

/**
 * Implements Handler.Callback because mainHandler is built with this service as its callback, so
 * messages posted to mainHandler land in handleMessage below.
 */
public class LandetoVPNService extends VpnService implements Handler.Callback {
    private final static String TAG = "LandetoVPNService";
    /**
     * The tun interface from Builder.establish; every establishTunnel closes and replaces it, and
     * disconnectVpn closes it and sets it to null.
     */
    private ParcelFileDescriptor tunnelDescriptor;
    private PendingIntent configureIntent;
    /**
     * Last code received from a bound client; onDestroy reads it to avoid a second disconnect
     * after RESTART_SERVICE.
     */
    private ServiceMessageCode serviceMessageCode;
    private Builder vpnBuilder;
    private DeviceManager settings;
    /**
     * Static and volatile so every instance shares one handler, created lazily in startVpn with
     * double-checked locking; setUpAndStartVpn relies on startVpn having created it first.
     */
    private static volatile Handler mainHandler;
    /**
     * Only one client is tracked; a new CLIENT_REGISTERED replaces the previous reply messenger.
     */
    private Messenger clientMessenger;

    /*
     * Messenger handed out to bound clients; their messages are handled by ServiceMessageHandler.
     */
    private final Messenger serviceMessenger = new Messenger(new ServiceMessageHandler());

    @Override
    public IBinder onBind(Intent intent) {
        ZLogger.i(TAG, "onBind");
        // Clients get only the Messenger binder, so all binding clients talk to the service
        // through Message codes.
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        ZLogger.d(TAG, "onRevoke");
        // Called when the system withdraws VPN permission; disconnectVpn shuts the tunnel down and
        // stops the service.
        this.disconnectVpn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLogger.i(TAG, "onStartCommand");
        // Only an extra ZTStart equal to 1 counts as an in-app start; a null intent, which
        // START_STICKY recreation can deliver, takes the auto-start branch.
        if (intent != null && intent.getIntExtra("ZTStart", 0) == 1) {
            ZLogger.i(TAG, "invoked within the app");
            startVpn(false); // started from within the app.
        } else {
            // OS invokes the service because auto start is configured.
            ZLogger.i(TAG, "auto start vpn is configured, started by system");
            // The receiver is called directly with a built intent flagged AutoStartFromVpnService,
            // so its onReceive decides how the auto start proceeds.
            BootFinishReceiver br = new BootFinishReceiver();
            intent = new Intent(LandetoVPNService.this, BootFinishReceiver.class);
            intent.putExtra("AutoStartFromVpnService", true);
            br.onReceive(getApplicationContext(), intent);
        }

        // START_STICKY asks the system to recreate the service after it is killed, arriving here
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ZLogger.d(TAG, "VPN Service Task Removed!");
    }

    /**
     * Start the actual VPN tunnel.
     *
     * @param restart - indicates whether it is for restart or just start
     */
    public void startVpn(boolean restart) {
        // A plain start returns while another launch is in progress; a restart skips this guard so
        // it can run during an active session.
        if (!restart && Application.isVpnServiceLaunchInProgress()) {
            return;
        }
        ZLogger.d(TAG, "startVpn: setting Application.setVpnServiceLaunchInProgress : true");
        // The flag is set before any work so overlapping plain starts return at the guard above;
        // each exit path clears it again.
        Application.setVpnServiceLaunchInProgress(true);

        //Display the notification
        final Notification notification = EventNotifier.createNotification(LandetoVPNService.this, NotificationType.ZSATUNNEL_START_VPN_SERVICE);

        try {
            // On Android 12 and later this can throw ForegroundServiceStartNotAllowedException
            // when started from the background. The user is then notified, but tunnel setup below
            // still continues.
            startForeground(1002, notification);
        } catch (Exception e) {
            ZLogger.e(TAG, "Failed to launch the LandetoVpnService " + e.getMessage());
            e.printStackTrace();
            // ForegroundServiceStartNotAllowedException only exists from API 31 (S), so the type
            // check is gated on the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e instanceof ForegroundServiceStartNotAllowedException) {
                    // Notify the user that the service could not be launched
                    EventNotifier eventNotifier = new EventNotifier(LandetoVPNService.this, NotificationType.ZSASERVICE_LAUNCH_FAILED, getString(AppStrings.failedToLaunchService));
                    eventNotifier.setShortMessage(AppStrings.shortErrorToLaunchService);
                    eventNotifier.show();
                }
            }
        }

        if (null == mainHandler) {
            synchronized (LandetoVPNService.class) {
                if (null == mainHandler) {
                    // Uses the calling thread's looper when it has one, otherwise the main looper,
                    // with this service as the callback.
                    mainHandler = new Handler(Looper.myLooper() == null ? this.getMainLooper() : Looper.myLooper(), this);
                }
            }
        }

        settings = DeviceManager.getInstance();
        try {
            ZLogger.i(TAG, "Starting");
            // An exception or a false return from setUpAndStartVpn stops this method; disconnectVpn
            // then also clears the launch flag.
            if (!setUpAndStartVpn(restart)) {
                disconnectVpn();
                return;
            }
        } catch (Exception ex) {
            ZLogger.logException(TAG, "Error in Starting VPN", ex);
            disconnectVpn();
            return;
        }

        // The service is registered with the bridge only after a successful setup; disconnectVpn
        // unregisters it by passing null.
        TunnelBridge.setService(this);
        ZLogger.d(TAG, "startVpn: setting Application.setVpnServiceLaunchInProgress : false");
        Application.setVpnServiceLaunchInProgress(false);
        // Tells the registered client, if any, that the start finished.
        sendMessageBack(ServiceMessageCode.VPN_START_COMPLETE);
    }

    @Override
    public void onDestroy() {
        ZLogger.i(TAG, "Destroy VPN service");
        super.onDestroy();
        ZLogger.i(TAG, "serviceMessageCodeEnum is set as " + serviceMessageCode);
        // RESTART_SERVICE already ran disconnectVpn, whose stopSelf led here, so the second
        // disconnect is skipped and the code is reset to NONE.
        if (ServiceMessageCode.RESTART_SERVICE == serviceMessageCode) {
            ZLogger.i(TAG, "skipping disconnectVPN() getting called again for RESTART_SERVICE");
            serviceMessageCode = ServiceMessageCode.NONE;
            return;
        }
        disconnectVpn();
    }

    /**
     * Throws when the tunnel info JSON does not parse, so setUpAndStartVpn turns that into a
     * failed start.
     */
    private void establishTunnel() throws Exception {
        final String tunnelInfoObjectJs = TunnelLibraryInterface.getTunnelInfo();
        final TunnelInfoObject tunnelInfoObject = JsonParser.parse(tunnelInfoObjectJs, TunnelInfoObject.class);

        final ApplicationInfoObject appInfo = AppInfoHolder.getInstance().getApplicationInfo();

        if (null == tunnelInfoObject) {
            throw new Exception("no tunnel info received");
        }

        ZLogger.i(TAG, tunnelInfoObjectJs);
        // A fresh builder per call, so settings from an earlier start never carry over.
        vpnBuilder = new VpnService.Builder();

        // setup of VPN builder
        vpnBuilder.setSession("landeto");
        vpnBuilder.setMtu(1500);
        // Prefix lengths are fixed: /16 for the IPv4 tunnel address and /64 for the IPv6 one.
        vpnBuilder.addAddress(tunnelInfoObject.tunIp, 16);
        vpnBuilder.addAddress(tunnelInfoObject.tunIPv6, 64);
        // Blocking mode makes reads on the tun fd wait for packets instead of returning
        // immediately.
        vpnBuilder.setBlocking(true);
        vpnBuilder.allowFamily(OsConstants.AF_INET);
        vpnBuilder.allowFamily(OsConstants.AF_INET6);

        //setup bypass applications
        Set<String> bypassApps = new TreeSet<String>();

        // A non-zero bypassMmsApps turns on exclusion of the installed MMS packages.
        if (appInfo.proxyPolicyObject.bypassMmsApps != 0) {
            for (String mmsApp : PackageUtils.getMmsPackages(this))
            {
                if(PackageUtils.isPackageInstalled(this, mmsApp))
                    bypassApps.add(mmsApp);
            }
        }

        //bypass list from policy
        final Set<String> bypassPackages = appInfo.proxyPolicyObject.appsToBypass;
        if (null != bypassPackages && !bypassPackages.isEmpty()) {
            for (String packageToBypass : bypassPackages) {
                // Uninstalled packages are dropped here because addDisallowedApplication throws
                // NameNotFoundException for unknown packages.
                if (!PackageUtils.isPackageInstalled(this, packageToBypass)) {
                    continue;
                }
                bypassApps.add(packageToBypass);
            }
        }

        // setMetered exists only from API 29 (Q); false reports the VPN as unmetered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vpnBuilder.setMetered(false);
        }

        // Exclude apps to be bypassed from VPN
        for (String appToBypass : bypassApps) {
            // Each package has its own try, so one failing exclusion does not stop the rest or the
            // tunnel setup.
            try {
                ZLogger.d(TAG, "excluding app from VPN : " + appToBypass);
                vpnBuilder.addDisallowedApplication(appToBypass);
            } catch(PackageManager.NameNotFoundException nameNotFoundException) {
                ZLogger.e(TAG, "Package not available on device : " + appToBypass + " :" + nameNotFoundException.getLocalizedMessage());
                nameNotFoundException.printStackTrace();
            } catch (Exception ex) {
                ZLogger.e(TAG, "Exception while adding package for exclusion "  + " :" + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }

        final NetworkDomainInfo networkDomainInfo = NetworkDomainInfo.getInstance();
        // Starts as the tunnel's first DNS server and can be overridden by the settings DNS in the
        // default-DNS branch.
        String defaultDns1 = tunnelInfoObject.dns1Ip;

        // Tunnel DNS applies when it is not disabled locally and the company enables it; otherwise
        // the default-DNS branch is tried, and if neither applies no DNS server is added.
        if (!settings.isTunnelDnsDisabled() && (appInfo.companyObject.isTunnelDnsEnabled())) {

            //add the DNS IP for resolving the domain names
            vpnBuilder.addDnsServer(tunnelInfoObject.dns1Ip);
            if (!TextUtils.isEmpty(tunnelInfoObject.dns2Ip)) {
                vpnBuilder.addDnsServer(tunnelInfoObject.dns2Ip);
            }

            // search domain(s), if available
            final String searchDomain = settings.getSearchDomain();

            //Adding search domain(s)
            if (null != searchDomain && !searchDomain.isEmpty()) {
                // Search domains are split on commas and trimmed, like the network domain
                // list below.
                final String[] searchDomains = searchDomain.split(",");
                // For example, a stored value "alpha, beta" gives the search domains "alpha" and
                // "beta" after trimming.
                for (final String searchDomainNameString : searchDomains) {
                    ZLogger.d(TAG, "Setting search domain: " + searchDomainNameString);
                    vpnBuilder.addSearchDomain(searchDomainNameString.trim());
                }
            }
        } else if (appInfo.companyObject.isDefaultDnsEnabled()) {

            // Use the DNS server from the settings if available
            String dns = this.settings.getDnsServer();
            // A non-empty DNS server from the settings replaces the tunnel's dns1Ip as the only
            // DNS server.
            if (null != dns && !dns.isEmpty()) {
                defaultDns1 = dns;
            }

            //Adding only default DNS IP
            vpnBuilder.addDnsServer(defaultDns1);

            //Add the domain name here
            final String networkDomainString = networkDomainInfo.getDomain();
            if(null != networkDomainString) {
                ZLogger.d(TAG, "Domain for the network : " + networkDomainString);
                final String[] networkDomainStringArray = networkDomainString.split(",");
                String newString;
                for(int i = 0; i < networkDomainStringArray.length; i++)
                {
                    newString = networkDomainStringArray[i].trim();
                    vpnBuilder.addSearchDomain(newString);
                }
            }
        }

        //setup the routes
        addTunnelRoutes();

        // The previous interface is closed before a new one is established; a failed close is
        // logged and setup goes on.
        try {
            if (null != this.tunnelDescriptor) {
                this.tunnelDescriptor.close();
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "error closing descriptor: " + ex.getMessage());
            ex.printStackTrace();
        }

        final Intent intent = new Intent(LandetoVPNService.this, MainActivity.class);

        intent.setPackage(getPackageName());

        // One-shot and immutable PendingIntent that opens MainActivity when the user picks the
        // configure action in the system VPN settings.
        configureIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        vpnBuilder.setConfigureIntent(configureIntent);
        // establish returns null when the app is not prepared for VPN or its permission was
        // revoked.
        tunnelDescriptor = vpnBuilder.establish();

        if (null == tunnelDescriptor) {
            ZLogger.e(TAG, "File descriptor is null. Trying once again!");
            // One retry only; if it is still null, setUpAndStartVpn treats the start as failed.
            tunnelDescriptor = vpnBuilder.establish();
        }

        try {
            // Waits 500 ms on the calling thread before the new fd is handed to the tunnel.
            Thread.sleep(500);
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error while sleeping thread: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void addTunnelRoutes() {

        //fetch the routes
        final String jsonRoutes = TunnelLibraryInterface.getTunnelRoutes();
        final TunnelRouteWrapperObject tunnelRouteWrapperObject = JsonParser.parse(jsonRoutes, TunnelRouteWrapperObject.class);

        if (tunnelRouteWrapperObject != null) {
            // Only routes with isExclude equal to 0 are added; for example an entry with isExclude
            // 1 is skipped and nothing else is done with it.
            for (int i = 0; i < tunnelRouteWrapperObject.desiredRoutes.length; i++) {
                final TunnelRouteObject route = tunnelRouteWrapperObject.desiredRoutes[i];
                if (route != null) {
                    //exclude has to be false for adding the route
                    if (0 == route.isExclude) {
                        ZLogger.i(TAG, "Address: " + route.address + " Mask: " + route.mask);
                        vpnBuilder.addRoute(route.address, route.mask);
                    }
                }
            }
        }
    }

    /**
     * disconnect the VPN connection and cleanup variables.
     */
    public void disconnectVpn() {
        ZLogger.i(TAG, "disconnect VPN is called");

        try {
            // The shutdown command is sent only while the tunnel reports running; if it throws,
            // the close below in the same try is skipped, but the reference is still cleared.
            if (Application.isTunnelRunning()) {
                TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.SHUTDOWN_TUNNEL));
            }

            if (null != tunnelDescriptor) {
                tunnelDescriptor.close();
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "Exception sending tunnel command: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        tunnelDescriptor = null;
        ZLogger.d(TAG, "disconnectVPN: setting Application.setVpnServiceRunning : false");
        Application.setVpnServiceRunning(false);
        ZLogger.d(TAG, "disconnectVPN: setting Application.setVpnServiceLaunchInProgress : false");
        Application.setVpnServiceLaunchInProgress(false);

        // The handler is null when startVpn never ran in this process, so the STOP_PROXY post is
        // skipped then.
        if(null != mainHandler) {
            mainHandler.sendEmptyMessage(ServiceMessageCode.STOP_PROXY.getValue());
        }

        ZLogger.i(TAG, "Exiting");
        TunnelBridge.setService(null);
        // STOP_FOREGROUND_REMOVE also removes the foreground notification before the service stops
        // itself.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * Send a message from this service to the registered client.
     */
    private void sendMessageBack(ServiceMessageCode reason) {
        // Sends only when a client has registered and its binder is still alive; otherwise the
        // reply is logged and dropped.
        if (null != clientMessenger && clientMessenger.getBinder().isBinderAlive()) {
            try {
                // The code goes in what, with arg1 and arg2 both 0.
                final Message message = Message.obtain(null, reason.getValue(), 0, 0);
                clientMessenger.send(message);
            } catch (RemoteException e) {
                ZLogger.e(TAG, "sendMessageBack, remote exception: " + e.getMessage() + ", cause: " + e.getCause());
                e.printStackTrace();
            }
        } else {
            ZLogger.e(TAG, "no messenger attached");
        }
    }

    private void updateSearchDomain()
    {
        // This checks isVpnStartInProgress, a different flag from the launch guard in startVpn.
        if(Application.isVpnStartInProgress())
        {
            ZLogger.d(TAG, "vpn start in progress, skip set search domain");
        }
        else {
            // Restart the VPN so the new search domain is applied
            startVpn(true);
        }
        // The client gets SET_SEARCH_DOMAIN whether or not a restart happened.
        sendMessageBack(ServiceMessageCode.SET_SEARCH_DOMAIN);
    }

    /**
     * Setup the VPN settings and start the tunnel. Called by Service.
     * @param isFromRestart  - flag if it is a restart
     */
    private boolean setUpAndStartVpn(final boolean isFromRestart) {

        boolean returnValue = true;

        try {

            establishTunnel();

            if (null != tunnelDescriptor) {
                // The tunnel gets RESTART or START together with the raw fd, while the
                // ParcelFileDescriptor stays held in tunnelDescriptor.
                final TunnelCommandType tunnelCommandType = (isFromRestart) ? TunnelCommandType.RESTART : TunnelCommandType.START;
                TunnelBridge.sendCommand(new TunnelCommandMessage(tunnelCommandType, tunnelDescriptor.getFd()));
                // Posts START_PROXY to mainHandler, which shows the VPN-connected notification in
                // handleMessage.
                mainHandler.sendEmptyMessage(ServiceMessageCode.START_PROXY.getValue());
                ZLogger.i(TAG, "Tunnel established and new fd is " + tunnelDescriptor.getFd());
            } else {
                ZLogger.e(TAG, "descriptor is null");
                // The flags below are still set in this case, but startVpn then calls
                // disconnectVpn, which clears running again.
                returnValue = false;
            }
        } catch (Exception ex) {
            // On any exception all three Application flags are cleared before the failure is
            // returned.
            ZLogger.logException(TAG, " Error while setting up", ex);
            ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
            Application.setVpnServiceLaunchInProgress(false);
            ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceRunning : false");
            Application.setVpnServiceRunning(false);
            ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnStartPrompted : false");
            Application.setVpnStartPrompted(false);
            return false;
        }

        ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
        Application.setVpnServiceLaunchInProgress(false);
        ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnServiceRunning : true");
        Application.setVpnServiceRunning(true);
        ZLogger.d(TAG, "setUpAndStartVPN: setting Application.setVpnStartPrompted : false");
        Application.setVpnStartPrompted(false);

        return returnValue;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Receives messages this service posts to mainHandler; only START_PROXY and STOP_SERVICE
        // show a notification.
        final ServiceMessageCode serviceMessageCode = ServiceMessageCode.fromValue(msg.what);
        final Context context = Application.getAppContext();

        switch (serviceMessageCode) {
            case START_PROXY:
                new EventNotifier(context, NotificationType.ZSATUNNEL_VPN_CONNECTED, getString(AppStrings.notificationVpnConnected)).show();
                break;
            case STOP_SERVICE:
                new EventNotifier(context, NotificationType.ZSATUNNEL_VPN_DISCONNECTED, getString(AppStrings.notificationVpnDisconnected)).show();
                break;
            default:
                break;
        }

        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }

    /**
     * Implementation of the {@link Handler} for the {@link LandetoVPNService#serviceMessenger}
     */
    private class ServiceMessageHandler extends Handler {
        ServiceMessageHandler() {
            super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            ZLogger.i(TAG , "handle message  : "+msg.what);
            // Stored in the outer field so onDestroy can tell a restart from a stop.
            serviceMessageCode = ServiceMessageCode.fromValue(msg.what);

            switch (serviceMessageCode) {

                // Client Telling us to shut down
                case STOP_SERVICE:
                    disconnectVpn();
                    break;

                // Handled the same as STOP_SERVICE here; the difference shows only in onDestroy,
                // which skips its second disconnect.
                case RESTART_SERVICE:
                    disconnectVpn();
                    break;

                // Clients telling us they are registered
                case CLIENT_REGISTERED:
                    ZLogger.i(TAG, " registration :" + msg.replyTo);
                    // replyTo becomes the only target of sendMessageBack.
                    clientMessenger = msg.replyTo;
                    break;

                // Clients telling us they are de-registered
                case CLIENT_UNREGISTERED:
                    ZLogger.i(TAG, "de-registration :" + msg.replyTo);
                    clientMessenger = null;
                    break;

                case SET_SEARCH_DOMAIN:
                {
                    // The previous value is only logged; updateSearchDomain restarts the VPN so
                    // the new value takes effect.
                    final String previousSearchDomain = settings.getSearchDomain();
                    ZLogger.d(TAG, "Previous search domain  : " + previousSearchDomain);
                    updateSearchDomain();
                    break;
                }

                case CONFIGURE_ROUTES:
                {
                    // Only logged; routes are read from the tunnel library each time
                    // establishTunnel runs.
                    ZLogger.i(TAG, "Configure routes called");
                    break;
                }
            }
        }
    }
}
