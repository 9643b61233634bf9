/*
 * Connects app state to the native tunnel library. getTunnelConfiguration assembles a
 * TunnelConfigurationObject from ApplicationInfo, the user session, SMCA and ZPN policy and device
 * settings. receiveTunnelEvent decodes a JSON event and turns it into broadcasts to
 * VpnInteractionReceiver, device-state updates and user notifications. protectSocket lets sockets
 * be exempted through the VpnService registered with setVpnService, and both lock the same object.
 * sendTunnelCommand queues Runnables on TunnelExecutor's single thread, so commands run in order.
 */
package com.landeto.tuninterface;

import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.enums.NotificationEnum;
import com.landeto.managers.AppNotificationManager;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.PostureProfileManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.FailOpenPolicyObject;
import com.landeto.modelobjects.ForwardingProfileObject;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.ProxyPolicyObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelProxyObject;
import com.landeto.modelobjects.TunnelZpnObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZpnObject;
import com.landeto.network.NetworkUpdateListener;
import com.landeto.receivers.VpnInteractionReceiver;
import com.landeto.retrievers.DeviceInfoRetriever;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.utilities.JsonManager;

public class TunnelInteractionManager {
    private static final String TAG = "TunnelIntManager";

    /**
     * Null until setVpnService is called, and read or written only while holding syncObj.
     */
    private static LandetoVPNService ms_service = null;
    private static Object syncObj = new Object();

    /**
     * The arguments say whether each feature is on, and the result carries the inverse as "turned
     * off" flags. applicationInfoObject, its companyObject and proxyPolicyObject, and the session
     * user are dereferenced without null checks. smcaInfoObject and zpnObject may be null.
     */
    public static TunnelConfigurationObject getTunnelConfiguration(boolean p_proxy_turned_on, boolean p_zpa_turned_on) {
        ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();

        CompanyObject     l_company_obj       = applicationInfoObject.companyObject;
        ProxyPolicyObject proxyPolicyObj = applicationInfoObject.proxyPolicyObject;
        SmcaInfoObject    smcaInfoObject = applicationInfoObject.smcaInfoObject;

        ForwardingProfileObject forwardingProfileObject = proxyPolicyObj.getForwardingProfileObject();
        FailOpenPolicyObject failOpenPolicyObject =  proxyPolicyObj.getFailOpenPolicyObject();
        ZpnObject l_zpn_policy_obj = applicationInfoObject.zpnObject;
        DeviceManager l_device_manager = new DeviceManager(Application.getContext());

        TunnelProxyObject l_proxy_obj;

        // These empty strings are what the tunnel receives when there is no SMCA info or the
        // company has proxy disabled.
        String l_proxy_username = "";
        String l_proxy_password = "";
        String l_authHeaderPassphrase = "";

        if (smcaInfoObject != null) {
            l_proxy_username = smcaInfoObject.getProxyUserName();
            l_proxy_password = smcaInfoObject.getProxyPassword();
        }

        // The auth header passphrase is passed only when the company has proxy enabled, and
        // otherwise stays empty.
        if (l_company_obj.isProxyEnabled()) {
            l_authHeaderPassphrase = proxyPolicyObj.getAuthHeaderPassphrase();
        }

        SessionManager l_sessionMngr = new SessionManager(Application.getContext());
        UserObject l_user_obj = l_sessionMngr.getUserSessionObject();

        int l_tunnelTCPLocalPort = proxyPolicyObj.gettunnelTCPLocalPort();

        l_proxy_obj = new TunnelProxyObject(l_proxy_username, l_proxy_password, l_user_obj.getCloudName(), proxyPolicyObj.getProxyPort(),
                proxyPolicyObj.getPacURL(), l_authHeaderPassphrase, l_tunnelTCPLocalPort);

        // Without a ZPN policy the tunnel gets a default-constructed TunnelZpnObject and an empty
        // posture JSON string.
        TunnelZpnObject l_zpn_obj = new TunnelZpnObject();
        String l_posture_evaluation_json = new String();
        if (l_zpn_policy_obj != null) {
            l_zpn_obj = new TunnelZpnObject(l_zpn_policy_obj.getZpnCloud(), l_zpn_policy_obj.getZpnPort(), l_zpn_policy_obj.getSamlAssertion(),
                    l_zpn_policy_obj.getPrivKey(), l_zpn_policy_obj.getZpnCACert(), l_zpn_policy_obj.getZpnCACert2(), l_zpn_policy_obj.getZpnSignedCert());
            //evaluate all the device posture profiles and get the json string array
            PostureProfileManager postureProfileManager = new PostureProfileManager(ApplicationInfo.getInstance().getApplicationInfoObject().postureProfileObjects);
            // Posture profiles are evaluated only when a ZPN policy exists, and the result is
            // serialized to JSON for the tunnel.
            l_posture_evaluation_json = JsonManager.parseObjectToJsonString(postureProfileManager.evaluateDevicePosture());
        }
        ZLogger.v(TAG, "Proxy Turned Off: " + !p_proxy_turned_on + " ZPA Turned Off: " + !p_zpa_turned_on);
        ZLogger.v(TAG, "ReactivateWebSecurityMinutes = " + l_device_manager.getReactivateWebSecurityMinutes());

        // The packet capture flag sent to the tunnel follows DeviceInfoRetriever's
        // useAndroidProtectFd setting.
        boolean packetCaptureEnable = false;
        if(DeviceInfoRetriever.getInstance(Application.getContext()).useAndroidProtectFd()) {
            packetCaptureEnable = true;
        }
        // Example: with proxy on and ZPA off, the third and fourth arguments are false and true.
        // The fifth argument is always false.
        return new TunnelConfigurationObject(l_company_obj.isProxyEnabled(), l_company_obj.isZpaEnabledForUser(),
                !p_proxy_turned_on, !p_zpa_turned_on, false, l_user_obj.getEmail(), l_proxy_obj, l_zpn_obj,
                forwardingProfileObject, failOpenPolicyObject, l_posture_evaluation_json, l_device_manager.getReactivateWebSecurityMinutes(),
                l_device_manager.getProxyTurnedOffTimestamp(), packetCaptureEnable);
    }

    /**
     * p_value is a JSON object with an integer event code and a message, mapped to a
     * NotificationEnum that picks the branch below.
     */
    public static void receiveTunnelEvent(String p_value) {
        NotificationInfoObject notificationInfoObject = (NotificationInfoObject) JsonManager.parseFromJSONToObject(p_value, NotificationInfoObject.class);

        ZLogger.v(TAG, "Received tunnel event : " + notificationInfoObject.event);
        ZLogger.v(TAG, "Received tunnel event message : " + notificationInfoObject.message);

        NotificationEnum l_notification = NotificationEnum.fromInteger(notificationInfoObject.event);

        Context l_context = Application.getContext();
        DeviceManager l_device_manager = new DeviceManager(l_context);
        // One explicit intent to VpnInteractionReceiver is prepared up front. Only the
        // search-domain, VPN-start and start-complete branches actually broadcast it.
        Intent intent = new Intent(l_context, VpnInteractionReceiver.class);
        intent.setAction("landeto.filter.vpn");
        switch (l_notification) {
            // A null domain string from the tunnel counts as unchanged. The comparison ignores
            // case, and the saved device value must not be null.
            case ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE: {
                ZLogger.v(TAG, "zpn_client_search_domain_complete received!");
                String l_search_domains = TunnelLibraryInterface.getZpnSearchDomainsStr();
                boolean l_is_domains_changed = false;
                if (l_search_domains != null) {
                    l_is_domains_changed = isZpnSearchDomainsChanged(l_device_manager.getZpnSearchDomainsStr(), l_search_domains);
                }
                // When the VPN service is not running, the new domains are not saved, so the next
                // event compares against the old stored value again.
                if (Application.isVpnServiceRunning.get()) {
                    if (l_is_domains_changed) {
                        ZLogger.v(TAG, "Automatically set Zpn search domains on VpnService");
                        l_device_manager.setZpnSearchDomainsStr(l_search_domains);
                        // The search-domain update is broadcast with skipTunInterfaceStart set,
                        // and then the ZSATUNNEL_SET_SEARCHDOMAIN notification is shown.
                        intent.putExtra("skipTunInterfaceStart", true);
                        l_context.sendBroadcast(intent);
                        AppNotificationManager ntMngr = new AppNotificationManager(l_context, NotificationEnum.ZSATUNNEL_SET_SEARCHDOMAIN);
                        ntMngr.actionOnNotificationEvent();
                    } else {
                        ZLogger.v(TAG, "ZPN search domains not changed, skip setting it.");
                    }
                }
                break;
            }
            case ZSATUNNEL_START_VPN_SERVICE:
                // A start already under way makes this a no-op, so repeated start events do not
                // launch the service twice.
                if (Application.vpnServiceLaunchInProgress.get()) {
                    ZLogger.i(TAG, "VPN start is already in progress, not going to start.");
                    break;
                }
                ZLogger.v(TAG, "Sending Vpn start broadcast intent!");
                // This broadcast has no skipTunInterfaceStart extra, unlike the search-domain and
                // start-complete ones.
                l_context.sendBroadcast(intent);
                break;
            case ZS_NO_DEFAULT_INTERFACE:
                // On ChromeOS, mark the VPN service as not running and schedule a network update
                ZLogger.v(TAG, "No default interface");
                if (Application.isRunningOnChromeOS()) {
                    Application.isVpnServiceRunning.set(false);
                    NetworkUpdateListener.getInstance().delayedNWUpdate();
                }
                break;
            case ZSATUNNEL_EXTERNAL_PROXY_REFRESH:
                ZLogger.v(TAG, "Refresh external proxy (not supported for android) - do nothing");
                break;
            // The native-running flag is always set. The broadcast goes out only when the message
            // equals "skipTunInterfaceStart", ignoring case.
            case ZSATUNNEL_START_COMPLETE:
                ZLogger.v(TAG, "Tunnel start completed!");
                /* Tunnel has started - let the VPN service continue its setup
                    without starting the tun interface again
                */
                Application.setNativeTunnelRunning(true);
                if (!notificationInfoObject.message.isEmpty() &&
                        notificationInfoObject.message.equalsIgnoreCase("skipTunInterfaceStart")) {
                    intent.putExtra("skipTunInterfaceStart", true);
                    l_context.sendBroadcast(intent);
                }
                break;
            case ZSATUNNEL_PROXY_ON:
                ZLogger.d(TAG, "Proxy-On");
                // Web security is active again, so clear the device flag
                l_device_manager.setDeviceWebsecurityTurnedOff(false);
                // The notification uses the tunnel's own message text, without the fallback the
                // default branch applies.
                AppNotificationManager ns = new AppNotificationManager(l_context, notificationInfoObject);
                ns.actionOnNotificationEvent();
                break;
            case ZSATUNNEL_ZPN_OFF:
                ZLogger.d(TAG, "ZPN stopped");
                ns = new AppNotificationManager(l_context, notificationInfoObject);
                ns.actionOnNotificationEvent();
                break;
            case ZSATUNNEL_PROXY_OFF:
                ZLogger.d(TAG, "Tunnel has stopped");
                ns = new AppNotificationManager(l_context, notificationInfoObject);
                ns.actionOnNotificationEvent();
                break;
            case UNKNOWN:
                ZLogger.d(TAG, "Unknown " + l_notification);
                break;
            // The persisted capture state is cleared before the user is notified.
            case STOP_PACKET_CAPTURE:
                ZLogger.d(TAG, "Stop packet capture " + l_notification);
                l_device_manager.setPacketCaptureState(false);
                ns = new AppNotificationManager(l_context, notificationInfoObject);
                ns.actionOnNotificationEvent();
                break;
            // A null or empty message is replaced by the enum's string resource, so the
            // notification always has text.
            default:
                String l_notification_text = l_context.getString(l_notification.getResId());
                if (notificationInfoObject.message == null || notificationInfoObject.message.isEmpty()) {
                    notificationInfoObject.message = l_notification_text;
                }
                ZLogger.v(TAG, "default:  event detail " + l_notification_text);
                AppNotificationManager n = new AppNotificationManager(l_context, notificationInfoObject);
                n.actionOnNotificationEvent();
        }
    }

    /**
     * Passing null detaches the service, after which protectSocket returns 0.
     */
    public static void setVpnService(LandetoVPNService p_service) {
        synchronized(syncObj) {
            ms_service = p_service;
        }
    }

    /**
     * The lock is held during protect, so setVpnService waits for an in-flight call. With no
     * service registered the result is 0.
     */
    public static int protectSocket(int p_socket) {
        boolean l_result = false;

        synchronized(syncObj) {
            if (null != ms_service) {
                l_result = ms_service.protect(p_socket);
                ZLogger.v(TAG, " protect for socket " + p_socket + ", result " + ((l_result) ? 1 : 0));
            }
        }

        // the native layer expects 1 for success and 0 for failure
        return (l_result) ? 1 : 0;
    }

    /**
     * The call returns at once and the worker runs later on the single executor thread. After
     * TunnelExecutor.shutdown a fresh executor is created instead of the task being rejected.
     */
    public static void sendTunnelCommand(Runnable p_worker) {
        TunnelExecutor.getInstance().getExecutorService().execute(p_worker);
    }

    /**
     * Example: "a.com" and "A.COM" count as unchanged.
     */
    private static boolean isZpnSearchDomainsChanged(String device_search_domains, String tunnel_search_domains) {
        return !device_search_domains.equalsIgnoreCase(tunnel_search_domains);
    }
}
