/*
 * Keeps one binding to LandetoService, sends it VPN, proxy, ZPN, route and config requests as
 * MessengerObjects in messages with what 3, and handles its replies on the main thread. Each
 * public request stores its code in messageCodeEnum and sends it at once only if the service has
 * confirmed registration. Otherwise the code waits until the CLIENT_REGISTERED reply, when
 * actionOnVpnState sends it. Replies are routed by actionOnLandetoServiceResponse, which may send
 * further requests or broadcast an Intent on FILTER_LANDETO_SERVICE carrying a result code. Shared
 * flags on Application (launch in progress, tun interface, native tunnel, skip start) decide
 * whether VPN starts and restarts go ahead.
 */
package com.landeto.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.enums.LandetoServiceMessageCodeEnum;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.MessengerObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.services.messengerservices.LandetoService;

import landeto.com.landeto.R;

/**
 * Process-wide singleton that relays VPN, proxy and ZPA requests to LandetoService over a
 * Messenger and broadcasts results back on FILTER_LANDETO_SERVICE.
 */
public class LandetoServiceInteractionManager {

    /**
     * Lazily created shared instance; getInstance is synchronized, so calls racing on the first
     * access still create only one.
     */
    private static LandetoServiceInteractionManager msingle = null;
    private static final String TAG = "ZServiceIntManager";

    /**
     * The first call builds the instance, which also begins binding through reInitSvcMgr. Each
     * later call retries starting the service while no registration has been confirmed.
     */
    public static synchronized LandetoServiceInteractionManager getInstance() {
        if (msingle == null) {
            msingle = new LandetoServiceInteractionManager(Application.getContext());
        } else {
            if (!msingle.clientRegisteredWithService) {
                msingle.startLandetoService();
            }
        }
        return msingle;
    }
    /**
     * Used for binding to the service, reading the extra key from string resources and sending
     * broadcasts.
     */
    private Context context;

    // private attributes
    private DeviceManager deviceManager;
    private MessengerServiceManager messengerServiceManager;
    /**
     * Set true only by the CLIENT_REGISTERED reply and false only by the STOP_SERVICE reply. It
     * decides whether a request is sent now or left pending.
     */
    private boolean clientRegisteredWithService;
    private boolean isStartedByKeepalive = false;
    /**
     * A single pending-action slot, not a queue: a second request made before registration
     * overwrites the first, and only the last one is sent when registration is confirmed.
     */
    private LandetoServiceMessageCodeEnum messageCodeEnum = LandetoServiceMessageCodeEnum.NONE;

    //result codes
    public static final int RESULT_OK = 0;
    /**
     * Values placed in the "result" extra of the broadcast; RESULT_OK goes out for any reply code
     * without its own case.
     */
    public static final int UPDATE_CONFIG_RESULT = 1;
    public static final int STOP_SERVICE_RESULT = 2;
    public static final int RESTART_SERVICE_RESULT = 3;
    public static final int STOP_FINISHED_START_SERVICE = 4;
    public static final int START_VPN_SERVICE = 5;

    // public filters
    public static final String FILTER_LANDETO_SERVICE = "landeto_service_intent";

    /**
     * Constructors
     */
    public LandetoServiceInteractionManager(Context context) {
        this.context = context;
        deviceManager = new DeviceManager(context);
        clientRegisteredWithService = false;
        reInitSvcMgr();
    }

    /**
     * Unbinds any previous manager before creating a new one, so that at most one binding is held.
     * The handler runs on the main looper, so replies and the state changes they cause happen on
     * the main thread.
     */
    private void reInitSvcMgr() {
        if (messengerServiceManager != null) {
            messengerServiceManager.unbind();
        }
        messengerServiceManager = new MessengerServiceManager(context, LandetoService.class, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // message code used for exchanging MessengerObjects with the service
                    case 3:
                        MessengerObject returnedObject = (MessengerObject) msg.obj;
                        ZLogger.d(TAG, " message found : " + returnedObject.getMessageCodeEnum());
                        actionOnLandetoServiceResponse(returnedObject);
                        break;
                }
            }
        });
        startLandetoService();
    }

    /**
     * A registered client is already bound, so starting again is skipped.
     */
    public void startLandetoService() {
        //it means a client is already registered with service do nothing. if client is not registers start messengerservice manager
        if (!clientRegisteredWithService) {
            messengerServiceManager.start();
        }
    }

    /**
     * Stops only while no registration is confirmed; once registered, the stop is done by the
     * STOP_SERVICE reply handler.
     */
    public void stopLandetoService() {
        //it means a client is already registered with service do nothing.
        if (!clientRegisteredWithService) {
            messengerServiceManager.stop();
        }
    }

    /**
     * Like the proxy, ZPN and route requests below, this records the code first, so that if the
     * client is not registered yet the CLIENT_REGISTERED reply still sends it.
     */
    public void updateConfig() {
        ZLogger.v(TAG, "Update Config");
        messageCodeEnum = LandetoServiceMessageCodeEnum.UPDATE_CONFIG;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.UPDATE_CONFIG));
        }
    }

    /**
     * Any failure while unbinding is logged and swallowed, so callers are never interrupted by it.
     */
    public void unbind() {
        try {
            if (messengerServiceManager.isRunning()) {
                messengerServiceManager.unbind();
            }
        } catch (Throwable e) {
            ZLogger.e(TAG, "Failed to unbind from the messengerService", e);
        }
    }

    public void startProxy() {
        ZLogger.v(TAG, "Start Proxy");
        messageCodeEnum = LandetoServiceMessageCodeEnum.START_PROXY;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.START_PROXY));
        } else {
            ZLogger.d(TAG, "startProxy, not registered client");
        }
    }

    public void stopProxy() {
        ZLogger.v(TAG, "Stop Proxy");
        messageCodeEnum = LandetoServiceMessageCodeEnum.STOP_PROXY;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_PROXY));
        }
    }

    public void startZpa() {
        ZLogger.v(TAG, "Start ZPA");
        messageCodeEnum = LandetoServiceMessageCodeEnum.START_ZPN;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.START_ZPN));
        }
    }

    public void stopZpa() {
        ZLogger.v(TAG, "Stop ZPA");
        messageCodeEnum = LandetoServiceMessageCodeEnum.STOP_ZPN;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_ZPN));
        }
    }

    public void stopVpnService() {
        ZLogger.v(TAG, "Stop VPN");
        messageCodeEnum = LandetoServiceMessageCodeEnum.STOP_SERVICE;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_SERVICE));
        } else {
            ZLogger.d(TAG, "stopVpnService, not registered client");
        }
    }

    /**
     * When not registered, the action to replay is chosen before rebinding. For example, with the
     * tun interface up and no launch in progress it picks RESTART_SERVICE, and callRestartVpn runs
     * after registration; in every other case START_SERVICE is replayed through callStartVpn.
     */
    public void restartVpnService() {
        ZLogger.v(TAG, "Restart VPN");
        if (clientRegisteredWithService) {
            ZLogger.d(TAG, "registered client, going to restart");
            callRestartVpn();
        } else {
            ZLogger.d(TAG, "restartVpnService, not registered client");
            if (Application.isTunInterfaceRunning() == true && Application.vpnServiceLaunchInProgress.get() == false) {
                messageCodeEnum = LandetoServiceMessageCodeEnum.RESTART_SERVICE;
            } else {
                messageCodeEnum = LandetoServiceMessageCodeEnum.START_SERVICE;
            }
            reInitSvcMgr();
        }
    }

    public void startVpnService() {
        // Nothing is recorded or sent when the tun interface is already up or a launch is in
        // progress, so a pending code from an earlier request is kept.
        if (!Application.isTunInterfaceRunning() && Application.vpnServiceLaunchInProgress.get() == false) {
            messageCodeEnum = LandetoServiceMessageCodeEnum.START_SERVICE;
            if (clientRegisteredWithService) {
                ZLogger.v(TAG, "startVpnService : starting");
                callStartVpn();
            } else {
                ZLogger.d(TAG, "startVpnService : client is not registered, init");
                reInitSvcMgr();
            }
        } else {
            ZLogger.i(TAG, "startVpnService: skipping it as tun interface is already up");
        }
    }

    public void configureRoutes() {
        ZLogger.v(TAG, "Configure routes");
        messageCodeEnum = LandetoServiceMessageCodeEnum.CONFIGURE_ROUTES;
        if (clientRegisteredWithService) {
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.CONFIGURE_ROUTES));
        }
    }

    /**
     * Wraps the object in a message with what 3 and zero args. A RemoteException is only logged,
     * so the caller gets no error and no broadcast for that request.
     */
    private void sendMessageToLandetoService(MessengerObject object) {
        try {
            Message msg;
            ZLogger.d(TAG, "sending " + object.getMessageCodeEnum() + " to service ");
            msg = Message.obtain(null, 3, 0, 0);
            msg.obj = object;
            messengerServiceManager.sendMessageToService(msg);
        } catch (RemoteException e) {
            ZLogger.d(TAG, "Remote exception");
        }
    }

    /**
     * this method will be called from messenger handler
     *
     * @param returnedObject
     */
    private void actionOnLandetoServiceResponse(MessengerObject returnedObject) {
        ZLogger.v(TAG, "Received response from Landeto Service");
        ZLogger.v(TAG, "code :  " + returnedObject.getMessageCodeEnum().getValue());
        switch (returnedObject.getMessageCodeEnum()) {
            case CLIENT_REGISTERED:
                // Registration confirmed: the pending code in messageCodeEnum is now sent.
                clientRegisteredWithService = true;
                actionOnVpnState();
                break;
            case UPDATE_CONFIG:
                sendResultToCallingContext(UPDATE_CONFIG_RESULT);
                break;
            case STOP_SERVICE:
                // The manager is stopped and registration cleared before the broadcast, so the
                // next request starts a fresh binding.
                messengerServiceManager.stop();
                clientRegisteredWithService = false;
                sendResultToCallingContext(STOP_SERVICE_RESULT);
                break;
            case STOP_COMPLETE:
                // During a restart, completion of the stop leads into startVpnService, which still
                // checks the tun interface and launch flags before starting.
                if (messageCodeEnum == LandetoServiceMessageCodeEnum.RESTART_SERVICE) {
                    startVpnService();
                } else {
                    actionOnVpnState();
                }
                break;
            case RESTART_SERVICE:
                if (isStartedByKeepalive) {
                    CompanyObject companyObject = ApplicationInfo.getInstance().getApplicationInfoObject().companyObject;
                    // The VPN is started again only if ZPN is enabled with private access not
                    // turned off, or the company enables proxy with web security not turned off.
                    if ((deviceManager.isDeviceZpnEnabled() && !deviceManager.getDevicePrivateAccessTurnedOff()) ||
                            ((companyObject.isProxyEnabled() && !deviceManager.getDeviceWebSecurityTurnedOff()))) {
                        ZLogger.v(TAG, "Starting VPN by " + (isStartedByKeepalive ? " keepAlive " : "restart result"));
                        startVpnService();
                    }
                } else {
                    sendResultToCallingContext(RESTART_SERVICE_RESULT);
                }
                break;
            case INIT_VPN: // Start vpn service after init VPN message
                startVpnService();
                break;
            default:
                // Any reply without its own case ends a launch: the in-progress flag is cleared
                // and RESULT_OK is broadcast.
                Application.vpnServiceLaunchInProgress.set(false);
                sendResultToCallingContext(RESULT_OK);
                break;
        }
    }

    /**
     * Broadcasts the result to the calling context
     *
     * @param result
     */
    private void sendResultToCallingContext(int result) {
        Intent intent = new Intent(FILTER_LANDETO_SERVICE);
        // The two flags are the negated "turned off" device settings, so true means web security
        // or private access is on.
        ServiceInfoObject messageObj = new ServiceInfoObject("", !deviceManager.getDeviceWebSecurityTurnedOff(), !deviceManager.getDevicePrivateAccessTurnedOff());
        intent.putExtra(context.getString(R.string.service_info_obj_tag), messageObj);
        intent.putExtra("result", result);
        intent.putExtra("showDialogue", -1);
        ZLogger.d(TAG, "Sending result to calling context !");
        context.sendBroadcast(intent);
    }

    /**
     * @Description: This defines the action to be performed for the corresponding state of the vpn-service
     * Based on the state of the service performs
     *     STOP_SERVICE
     *     Init Vpn
     *     Restart service etc.
     */
    private void actionOnVpnState() {
        // Sends the request matching the pending code; NONE, and any code without a case, does
        // nothing.
        switch (messageCodeEnum) {
            case UPDATE_CONFIG:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.UPDATE_CONFIG));
                break;
            case STOP_SERVICE:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_SERVICE));
                break;
            case RESTART_SERVICE:
                callRestartVpn();
                break;
            case START_SERVICE:
                callStartVpn();
                break;
            case START_PROXY:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.START_PROXY));
                break;
            case STOP_PROXY:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_PROXY));
                break;
            case START_ZPN:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.START_ZPN));
                break;
            case STOP_ZPN:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.STOP_ZPN));
                break;
            case CONFIGURE_ROUTES:
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.CONFIGURE_ROUTES));
                break;
            default:
                break;
        }
    }

    private void callRestartVpn() {
        ZLogger.v(TAG, "Restart VPN..");
        // A restart while a launch is in progress is dropped: the pending code is cleared and
        // RESULT_OK is reported as if it had finished.
        if (Application.vpnServiceLaunchInProgress.get()) {
            ZLogger.d(TAG, "skipping restart, start is in progress.");
            messageCodeEnum = LandetoServiceMessageCodeEnum.NONE;
            sendResultToCallingContext(RESULT_OK);
        } else {
            messageCodeEnum = LandetoServiceMessageCodeEnum.RESTART_SERVICE;
            // The skip flag is cleared so that callStartVpn, reached after STOP_COMPLETE during
            // this restart, does not take its skip branch.
            Application.setSkipTunInterfaceStart(false);
            ZLogger.v(TAG, "Restart VPN..");
            sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.RESTART_SERVICE));
        }
    }

    /**
     * With the native tunnel marked running, START_SERVICE is sent only when the skip flag is off
     * and the tun interface is down; otherwise RESULT_OK is broadcast and the pending code
     * cleared. Without it, INIT_VPN is sent first when the tun interface is down.
     */
    private void callStartVpn() {
        boolean isVpnRunning = Application.isTunInterfaceRunning();
        ZLogger.v(TAG, "Start VPN");
        messageCodeEnum = LandetoServiceMessageCodeEnum.START_SERVICE;
        if (Application.istNativeTunnelRunning()) {
            if (Application.getSkipTunInterfaceStart()) {
                ZLogger.v(TAG, "SkipTunInterfaceStart is set. Skipping starting VPN service!");
                messageCodeEnum = LandetoServiceMessageCodeEnum.NONE;
                sendResultToCallingContext(RESULT_OK);
            } else if (!isVpnRunning) {
                //if VPN service is not running, start VPN service
                ZLogger.v(TAG, "native tunnel not running, starting VPN service!");
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.START_SERVICE));
            } else {
                ZLogger.d(TAG, "VpnService already running");
                messageCodeEnum = LandetoServiceMessageCodeEnum.NONE;
                sendResultToCallingContext(RESULT_OK);
            }
        } else {
            ZLogger.v(TAG, "Init VPN");
            if (!isVpnRunning) {
                sendMessageToLandetoService(new MessengerObject(LandetoServiceMessageCodeEnum.INIT_VPN));
                // Set right after INIT_VPN is sent, so when the INIT_VPN reply calls
                // startVpnService, this method takes the native-tunnel branch and sends
                // START_SERVICE.
                Application.setNativeTunnelRunning(true);
            } else {
                // Nothing is sent here and messageCodeEnum stays START_SERVICE, so a later
                // registration would replay this start.
                ZLogger.d(TAG, "Already vpn start is in progress");
            }
        }
    }
}
