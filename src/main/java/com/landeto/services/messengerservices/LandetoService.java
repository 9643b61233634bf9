/*
 * Routes control messages between clients and the VPN tunnel. A message whose what is 3 reaches
 * onMessage and is dispatched on its MessengerObject code. Each handler either sends a command
 * straight to TunnelBridge or forwards a message over the bound LandetoVPNService's Messenger, and
 * then reports back through postStatus. Binding registers replyMessenger with the VPN service so
 * that VpnHandler receives its completion notices. The bound flag, serviceMessenger, the static
 * vpnStopped flag and the Application flags tie these paths together. onStart must run before any
 * dispatch because settings is only assigned there.
 */
package com.landeto.services.messengerservices;

import android.app.BackgroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.MessengerObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;

import ia.AppStrings;
import ha.DisposableBag;

import p7.NotificationType;
import p7.ServiceMessageCode;
import p7.TunnelCommandType;

import t7.DeviceManager;
import t7.EventNotifier;
import t7.ServiceStartErrors;
import t7.SessionManager;

import u7.NetworkManager;
import t9.Observer;
import j7.NetworkStateObservable;
import v9.SchedulerProvider;
import w7.DeviceInfoProvider;
import a8.TunnelBridge;
import a8.TunnelCommandMessage;
import z7.BaseService;

public class LandetoService extends BaseService {
    private final static String TAG = "LandetoService";

    /**
     * True only between onServiceConnected and the end of stopVpnService; the route, search-domain
     * and stop paths pick local or remote handling from it.
     */
    private boolean bound;
    /**
     * Null until onServiceConnected wraps the VPN service's binder, and set back to null when an
     * unexpected disconnect is handled.
     */
    private Messenger serviceMessenger = null;
    /**
     * Given to the VPN service as replyTo on registration, so its replies land in VpnHandler on
     * the main looper.
     */
    private final Messenger replyMessenger = new Messenger(new VpnHandler());
    private KeepAliveReceiver keepAliveReceiver;
    private DeviceManager settings;
    private NetworkUpdateObserver networkObserver;
    private final DisposableBag subscriptions = new DisposableBag();
    /**
     * Static so that VpnHandler, a static nested class, can set it on STOP_COMPLETE;
     * onServiceDisconnected reads it to tell a requested stop from an unexpected loss.
     */
    private static boolean vpnStopped = false;

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ZLogger.d(TAG, "LandetoVpnService connected");
            // Registration must come before any other message: it is the only message here that
            // carries replyMessenger, so without it the VPN service has nowhere to send its
            // completion notices.
            serviceMessenger = new Messenger(service);

            try {
                Message msg = Message.obtain(null, ServiceMessageCode.CLIENT_REGISTERED.getCode());
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException remoteException) {
                ZLogger.e(TAG, " error while sending to zvpnservice: " + remoteException.getLocalizedMessage());
                remoteException.printStackTrace();
            }
            bound = true;
            vpnStopped = false;
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {
            ZLogger.d(TAG, "LandetoVpnService onServiceDisconnected");
            ZLogger.d(TAG, "onServiceDisconnected: setting Application.setVpnServiceLaunchInProgress : false");
            Application.setTunnelRunning(false);
            ZLogger.d(TAG, "onServiceDisconnected: setting Application.setVpnServiceRunning : false");
            Application.setAuthLibLoaded(false);
            // vpnStopped is still false when the VPN service went away without reporting
            // STOP_COMPLETE. The connection is then dropped and a restart is attempted, and
            // because bound is already false the restart takes the unbound shutdown path in
            // stopVpnService.
            if (!vpnStopped) {
                unbindService(vpnConnection);
                serviceMessenger = null;
                bound = false;
                restartService();
            } else {
                ZLogger.i(TAG, "VpnService is disconnected");
            }
        }
    };

    /**
     * The new configuration is pushed to the tunnel only once the auth-lib flag is set, which
     * VpnHandler does on VPN_START_COMPLETE; the UPDATE_CONFIG status is posted either way.
     */
    private void updateConfig() {
        if (Application.getAuthLibLoaded()) {
            TunnelConfigurationObject tunnelConfigurationObject = TunnelBridge.buildConfiguration(!settings.isZpnTurnedOff(), !settings.isProxyTurnedOff());
            TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.UPDATE_CONFIG, "", tunnelConfigurationObject));
        }
        postStatus(ServiceMessageCode.UPDATE_CONFIG, null);
    }

    /**
     * message.obj must be a MessengerObject; onMessage only forwards messages whose what is 3,
     * which is the value postStatus also uses.
     */
    private void dispatchMessage(Message message) {
        MessengerObject messengerObject = (MessengerObject) message.obj;
        ZLogger.d(TAG, " code : " + messengerObject.getMessageCodeEnum().getCode());
        switch (messengerObject.getMessageCodeEnum()) {
            case INIT_VPN: initVpn(); break;
            case START_SERVICE: startVpnService(); break;
            case STOP_SERVICE: stopLandetoVpn(); break;
            case CONFIGURE_ROUTES: configureRoutes(); break;
            case CONFIGURE_ROUTE_FD_RESPONSE: handleRouteFdResponse(message); break;
            case RESTART_SERVICE: restartService(); break;
            case START_ZPN: startZpn(); break;
            case STOP_ZPN: stopZpn(); break;
            case START_PROXY: startProxy(); break;
            case STOP_PROXY: stopProxy(); break;
            case UPDATE_CONFIG: updateConfig(); break;
            case SET_SEARCH_DOMAIN: setSearchDomain(); break;
            default: ZLogger.d(TAG, "Invalid Message Code"); break;
        }
    }
    /**
     * Passes the bundle from the incoming message on unchanged inside a
     * CONFIGURE_ROUTE_FD_RESPONSE status.
     */
    private void handleRouteFdResponse(Message msg) {
        ZLogger.i(TAG, "Configure routes fd response");
        postStatus(ServiceMessageCode.CONFIGURE_ROUTE_FD_RESPONSE, msg.getData());
    }

    private void configureRoutes(){
        ZLogger.i(TAG, "Configure routes called");
        // The request is only forwarded while bound; replies are addressed to clientMessenger, not
        // replyMessenger. The CONFIGURE_ROUTES status is posted whether or not anything was sent.
        if (bound) {
            Message operationMessage = Message.obtain(null, ServiceMessageCode.CONFIGURE_ROUTES.getCode(), 0, 0);
            try {
                operationMessage.replyTo = clientMessenger;
                serviceMessenger.send(operationMessage);
            } catch (RemoteException remoteException) {
                ZLogger.e(TAG, "configureVpnServiceRoutes, remote Exception: " + remoteException.getLocalizedMessage());
                remoteException.printStackTrace();
            }
        }
        postStatus(ServiceMessageCode.CONFIGURE_ROUTES, null);
    }

    private void initVpn() {
        ZLogger.d(TAG, "initVPN called!");

        try {
            // && binds tighter than ||, so this reads as (proxy policy and proxy on) or (ZPN
            // policy and (ZPN on or at least one ZPN entry)). Example: no proxy policy, a ZPN
            // policy, ZPN turned off and 2 entries still gives true, so INIT is sent.
            if (settings.hasProxyPolicy() && !settings.isProxyTurnedOff()
                    || settings.hasZpnPolicy() && (!settings.isZpnTurnedOff() || settings.getZpnEntryCount() > 0)) {
                String identity = DeviceInfoProvider.getInstance().getDeviceInfo().getIdentity();
                TunnelConfigurationObject tunnelConfigurationObject = TunnelBridge
                        .buildConfiguration(!settings.isZpnTurnedOff(), !settings.isProxyTurnedOff());
                TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.INIT, identity,
                        tunnelConfigurationObject));
                ZLogger.d(TAG, "initVPN: setting Application.setNativeTunnelRunning : true");
                Application.setEnrolled(true);
                postStatus(ServiceMessageCode.INIT_VPN, null);
            } else {
                // Skip initVPN if proxy and zpn are both turned off
                ZLogger.i(TAG, "Skipping initVPN as both proxy and zpn are turned off!");
                // Reports START_SERVICE instead of INIT_VPN so the caller can go on to start the
                // service without a tunnel init.
                postStatus(ServiceMessageCode.START_SERVICE, null);
            }
        } catch (Exception e) {
            // An exception here is only logged, so neither INIT_VPN nor START_SERVICE is posted
            // for this request.
            ZLogger.d(TAG, "Exception Occurred in initVPN : " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    private void startVpnService() {
        // Does nothing except post START_SERVICE when the tun interface is already up.
        if (!Application.isTunInterfaceRunning()) {
            ZLogger.i(TAG, "Start vpn service called ");
            Intent startZapp = new Intent(LandetoService.this, LandetoVPNService.class);
            startZapp.putExtra("ZTStart", 1);

            try {
                // On Android 8 and later startForegroundService requires the started service to
                // call startForeground soon after it starts.
                startForegroundService(startZapp);
            } catch (Exception ex) {
                ZLogger.d(TAG, "Failed to launch the LandetoVPNService: " + ex.getLocalizedMessage());
                ex.printStackTrace();

                // Launch restrictions on background and foreground service starts are checked only
                // on Android 12 (API 31, S) and above, where
                // BackgroundServiceStartNotAllowedException exists. Other failures are only
                // logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ServiceStartErrors.isForegroundRestricted(ex)
                            || ex instanceof BackgroundServiceStartNotAllowedException) {
                        // Notify that the VPN service could not be launched
                        EventNotifier notification = new EventNotifier(LandetoService.this,
                                NotificationType.ZSASERVICE_LAUNCH_FAILED,
                                getString(AppStrings.serviceLaunchFailedTitle));
                        notification.setContentText(AppStrings.serviceLaunchFailedText);
                        notification.show();
                    }
                }
            }

            // Binding is attempted even when the foreground start failed, because BIND_AUTO_CREATE
            // can still create the service. A false result is not logged.
            if (!bound) {
                //If not bound, bind to the service
                boolean isStarted = bindService(new Intent(this, LandetoVPNService.class),
                        vpnConnection, Context.BIND_AUTO_CREATE);
                if (isStarted) {
                    ZLogger.d(TAG, "LandetoVpnService created.");
                }
            } else {
                ZLogger.d(TAG, "starVpnService, already bound and running");
            }
        } else {
            ZLogger.d(TAG, "vpn service already running");
        }
        postStatus(ServiceMessageCode.START_SERVICE, null);
    }

    private void stopLandetoVpn(){
        ZLogger.i(TAG, "Stop vpn service called ");
        stopVpnService(ServiceMessageCode.STOP_SERVICE);
    }

    private void restartService(){
        // If the tunnel-running flag is still set, nothing is stopped and START_SERVICE is posted
        // instead. Otherwise a stop with RESTART_SERVICE is done, which posts STOP_COMPLETE, and
        // the receiver of that status can start the service again.
        if (Application.getTunnelRunning()) {
            ZLogger.d(TAG, "skipping restart, start is in progress.");
            postStatus(ServiceMessageCode.START_SERVICE,null);
        } else {
            ZLogger.i(TAG, "restart vpn service called ");
            stopVpnService(ServiceMessageCode.RESTART_SERVICE);
        }
    }

    /**
     * Every status is sent with what 3 and the handled code wrapped in a MessengerObject. The
     * bundle is attached only when non-null.
     */
    private void postStatus(ServiceMessageCode serviceCode, Bundle data) {
        // 3 is the "what" value of service status messages
        Message response = Message.obtain(null, 3, 0, 0);
        response.obj = new MessengerObject(serviceCode);
        if (null != data) {
            response.setData(data);
        }
        sendMessage(response);
    }


    private void setSearchDomain(){
        ZLogger.i(TAG, "setSearchDomain");
        if (bound) {
            // Sent without replyTo. The VPN service's SET_SEARCH_DOMAIN reply, logged by
            // VpnHandler, reaches it through the replyMessenger given at registration.
            Message operationMessage = Message.obtain(null,
                    ServiceMessageCode.SET_SEARCH_DOMAIN.getCode(), 0, 0);
            try {
                serviceMessenger.send(operationMessage);
            } catch (RemoteException remoteException) {
                ZLogger.e(TAG, "unable to udpate vpnservice for search domain: " + remoteException.getLocalizedMessage());
                remoteException.printStackTrace();
            }
        } else {
            ZLogger.d(TAG, "not bound service");
        }
        postStatus(ServiceMessageCode.SET_SEARCH_DOMAIN, null);
    }

    private void stopVpnService(ServiceMessageCode code){
        ZLogger.d(TAG, "stopServiceAndUpdateActivity " + code.getCode() );
        // When not bound there is no Messenger to the VPN service, so the tunnel is shut down
        // through TunnelBridge. With an active session a restart also posts START_SERVICE here,
        // before the STOP_COMPLETE posted below.
        if(!bound || vpnConnection == null){
            try {
                //If not bound, shut down the native tunnel directly
                //Send stop command to Tunnel Bridge
                TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.SHUTDOWN_TUNNEL));
                if (SessionManager.getInstance().isActive() && code == ServiceMessageCode.RESTART_SERVICE) {
                    postStatus(ServiceMessageCode.START_SERVICE, null);
                }
            } catch (Exception e) {
                ZLogger.e(TAG, "stopVpnService (un-bounded): " + e.getMessage() + ", Cause: " + e.getCause());
                e.printStackTrace();
            }
            ZLogger.d(TAG, "stopServiceAndUpdateActivity: setting Application.setVpnServiceRunning : false");
            Application.setAuthLibLoaded(false);
        }else{
            try {
                //if bound command to stop vpn
                Message operationMessage = Message.obtain(null, code.getCode(), 0, 0);
                // The finally block unbinds even when send throws RemoteException. An
                // IllegalArgumentException from unbindService is caught by the outer catch.
                try {
                    serviceMessenger.send(operationMessage);
                } finally {
                    //Unbind the VPNService
                    unbindService(vpnConnection);
                }
            } catch (RemoteException | IllegalArgumentException e) {
                ZLogger.e(TAG, "stopVpnService (bounded): " + e.getMessage() + ", Cause: " + e.getCause());
                e.printStackTrace();
            }
        }
        // For RESTART_SERVICE the final status is STOP_COMPLETE; for any other code it is
        // STOP_SERVICE. Example: restartService with an active session and no binding posts
        // START_SERVICE and then STOP_COMPLETE.
        if (code == ServiceMessageCode.RESTART_SERVICE && vpnConnection != null) {
            postStatus(ServiceMessageCode.STOP_COMPLETE, null);
        } else {
            postStatus(ServiceMessageCode.STOP_SERVICE, null);
        }
        // 1 is the value of Service.STOP_FOREGROUND_REMOVE. This service stops itself after every
        // stop, including a restart, so whoever receives STOP_COMPLETE must start it again.
        stopForeground(1);
        stopSelf();
        bound = false;
    }

    /**
     * The proxy and ZPN start/stop handlers go straight to TunnelBridge, whether or not the VPN
     * service is bound, and then echo their own code as the status.
     */
    private void startProxy() {
        TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.START_PROXY));
        postStatus(ServiceMessageCode.START_PROXY, null);
    }

    private void stopProxy() {
        TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.STOP_PROXY));
        postStatus(ServiceMessageCode.STOP_PROXY, null);
    }

    private void startZpn() {
        TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.START_ZPN));
        postStatus(ServiceMessageCode.START_ZPN, null);
    }



    private void stopZpn() {
        TunnelBridge.sendCommand(new TunnelCommandMessage(TunnelCommandType.STOP_ZPN));
        postStatus(ServiceMessageCode.STOP_ZPN, null);
    }

    /**
     * Static and bound to the main looper, so it can reach only static state: the Application
     * flags and vpnStopped. Codes other than the three cases are ignored.
     */
    private static class VpnHandler extends Handler {

        public VpnHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceMessageCode code = ServiceMessageCode.fromValue(msg.what);
            switch (code) {
                case VPN_START_COMPLETE:
                    ZLogger.d(TAG, "LandetoVpnService finished start");
                    ZLogger.d(TAG, "VpnHandler.handleMessage: setting Application.setVpnServiceLaunchInProgress : false");
                    // A finished start clears the tunnel-running flag, which lets restartService
                    // go ahead again, and sets the auth-lib flag that updateConfig checks.
                    Application.setTunnelRunning(false);
                    ZLogger.d(TAG, "VpnHandler.handleMessage: setting Application.setVpnServiceRunning : true");
                    Application.setAuthLibLoaded(true);
                    break;
                case SET_SEARCH_DOMAIN:
                    ZLogger.d(TAG, "ZVpnService has set search domain ");
                    break;
                case STOP_COMPLETE :
                    ZLogger.d(TAG, "ZVpnService has stopped");
                    // Marks the next disconnect as expected, so onServiceDisconnected does not
                    // attempt a restart; onServiceConnected clears it again. Falling into default
                    // only breaks.
                    vpnStopped = true;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps NetworkManager monitoring running: it starts on construction and restarts on every
     * network-state event. onCompleted and onError do nothing.
     */
    private static class NetworkUpdateObserver implements Observer<Void> {
        private NetworkManager networkManager;

        public NetworkUpdateObserver() {
            networkManager = NetworkManager.getInstance();
            networkManager.startMonitoring();
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Void aVoid) {
            ZLogger.d(TAG, "NetworkUpdateObserver onNext");

            ZLogger.d(TAG, "NetworkUpdateObserver Reset");
            // Stopping before starting again makes each event a full reset rather than a second
            // start on a running monitor.
            this.networkManager.stopMonitoring();
            this.networkManager.startMonitoring();
        }

        /**
         * Stops monitoring, releases the manager and drops the reference; onStop calls this before
         * clearing the subscription.
         */
        public void cleanUp() {
            ZLogger.d(TAG, "NetworkUpdateObserver performCleanUp");
            this.networkManager.stopMonitoring();
            this.networkManager.release();
            this.networkManager = null;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 3 is handled. Any other what is dropped without logging.
        switch (msg.what) {
            case 3:
                MessengerObject obj = (MessengerObject) msg.obj;
                ZLogger.i(TAG, "Received message " + obj.getMessageCodeEnum());
                dispatchMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        ZLogger.i(TAG, "Service Started.");
        // Fills settings, which initVpn and updateConfig read, so messages handled before this
        // point would meet a null field.
        settings = DeviceManager.getInstance();
        settings.setMode(0);
        keepAliveReceiver = new KeepAliveReceiver(this);
        keepAliveReceiver.scheduleKeepAlive();

        networkObserver = new NetworkUpdateObserver();
        // Network events are delivered on the main thread, the same looper VpnHandler uses. The
        // subscription is kept in subscriptions so that onStop can clear it.
        subscriptions.add(NetworkStateObservable.getInstance()
                .asObservable()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(networkObserver));
    }

    @Override
    public void onStop() {
        ZLogger.i(TAG, "Service Stopped.");
        // Tears down in the reverse order of onStart and then stops the VPN, which posts
        // STOP_SERVICE and calls stopSelf.
        keepAliveReceiver.cancelKeepAliveAlarm();
        networkObserver.cleanUp();
        subscriptions.clear();
        stopLandetoVpn();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZLogger.d(TAG, "onCreate");
    }

}
