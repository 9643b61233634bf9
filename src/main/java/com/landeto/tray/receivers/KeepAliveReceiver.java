/*
 * Sends a keep-alive request to the server and acts on the reply: it refreshes policy, reconciles
 * which services the user may use, restarts or reconfigures the tunnel, and starts log uploads. A
 * broadcast enters through onReceive, which calls sendKeepAlive; the request callback passes each
 * non-null reply to processKeepAliveResponse. On success it either asks for a policy download,
 * whose result goes to applyServerResponse and then uploadLogsIfNeeded, or goes straight to
 * uploadLogsIfNeeded. A not-registered error leads to handleDeviceRetired and a full
 * deregistration. Handlers share the preferences, sessionManager, context, lastPolicyVersion and
 * keepAliveRetryCount fields, so those must be set before sendKeepAlive runs.
 */
package com.landeto.tray.receivers;

import store.ConfigStore;

import auth.manager.CustomAppsDownloadManager;
import auth.manager.LogFetchManager;

import app.codes.ApiErrorCode;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.AppShortcutManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.KeepAliveObject;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import app.diagnostics.TrayUtilities;

import errors.ExceptionUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import callbacks.ResponseCallback;

import requests.AppUploadRequest;
import com.landeto.database.DatabaseHandler;
import deviceinfo.DeviceInfoRetriever;
import config.ClientConfiguration;
import app.tunnel.LogLevel;
import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.notifications.NotificationManager;

public class KeepAliveReceiver extends BaseReceiver {

    /**
     * Read once in the context constructor from Application.isKeepAliveEnabled() and never
     * refreshed. It is sent with every keep-alive and decides whether the DNS-error retry branch
     * runs. It stays false for instances built with the no-arg constructor.
     */
    boolean isVpnActive;
    private Context context;
    private DevicePreferences preferences;
    private AppPreferences sessionManager;
    /**
     * New policy version taken from the last successful keep-alive reply. It is kept in a field so
     * the later updatePolicy callback can compare it with the stored old version.
     */
    private long lastPolicyVersion;
    /**
     * Counts keep-alive sends since the last successful reply. sendKeepAlive increments it and a
     * success resets it to 0. It caps the DNS-error resends in processKeepAliveResponse.
     */
    private int keepAliveRetryCount;

    /**
     * Fills every field used by sendKeepAlive and the response handlers, including the inherited
     * tunnelManager, so keep-alives can be sent without a broadcast.
     */
    public KeepAliveReceiver(Context context) {
        this.context = context;
        this.keepAliveRetryCount = 0;
        isVpnActive = Application.isKeepAliveEnabled();
        preferences = DevicePreferences.getInstance();
        sessionManager = AppPreferences.getInstance();
        tunnelManager = TunnelConfigManager.getInstance();
    }

    /**
     * Leaves every field at its default. onReceive later sets context, preferences and
     * sessionManager, while isVpnActive stays false.
     */
    public KeepAliveReceiver() {
    }

    /**
     * Deletes the current user's rows from the database, then clears the session preferences and
     * the stored configuration. The user id is read from Application before the session is
     * cleared.
     */
    private void clearUserSession() {
        ZLogger.d("KeepAliveReceiver", "clearUserSession is called");
        AppPreferences sessionManager = AppPreferences.getInstance();
        DatabaseHandler db = new DatabaseHandler(Application.getAppContext());
        db.deleteUserData(Application.getUserObject().getUserId());
        db.close();
        sessionManager.clearUserSession();
        ConfigStore.getInstance().clear();
    }

    /**
     * Sends a deregistration for one traffic scope. companyId stays 0 when there is no
     * configuration or client policy, but companyInfo must be non-null once a policy exists. Local
     * side effects happen only in onCompleted. For ZPA, the tunnel service restarts and a
     * ZPA-disabled notice is shown. For ALL, ZDX and the tunnel service stop, the session is
     * cleared and a device-retired notice is shown. Any other scope, such as PROXY, has no
     * follow-up. onError and onNext do nothing, so a failed request leaves local state unchanged.
     */
    private void deregisterDevice(final TrafficScope serviceType, UserObject userObject) {
        final UserObject user = userObject;
        DeviceObject device = DeviceInfoRetriever.getInstance().getDeviceObject();

        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        int companyId = 0;
        if (config != null && config.clientPolicy != null) {
            companyId = config.clientPolicy.companyInfo.companyId;
        }

        ResponseCallback<ServerResponseObject> deregisterCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                ZLogger.d("KeepAliveReceiver", "deregisterDevice: onCompleted serviceType:" + String.valueOf(serviceType));

                switch (serviceType) {
                    case ZPA:
                        tunnelManager.restartLandetoService();
                        NotificationInfoObject okNotificationInfoObject = new NotificationInfoObject(NotificationType.ZPA_ACCESS_DISABLED,
                                context.getString(NotificationType.ZPA_ACCESS_DISABLED.getMessageResId()),
                                Severity.LOW, false);
                        recordAndShowNotification(okNotificationInfoObject);
                        break;
                    // Both services are stopped before clearUserSession wipes the user data and
                    // stored configuration.
                    case ALL:
                        tunnelManager.stopZdx();
                        tunnelManager.stopLandetoService();
                        clearUserSession();
                        NotificationInfoObject notificationInfoObject = new NotificationInfoObject(NotificationType.DEVICE_RETIRED,
                                context.getString(NotificationType.DEVICE_RETIRED.getMessageResId()),
                                Severity.LOW, false);
                        recordAndShowNotification(notificationInfoObject);
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {

            }
        };

        new AppUploadRequest(deregisterCallback).deregister(serviceType, user.getEmail(), device, user.getDeviceId(),
                user.getCloudName(), user.getMaHostName(), DeviceInfoRetriever.getInstance().getOsInfo(), companyId);
    }


    /**
     * Acts only when a user is logged in. The three service flags are switched off locally before
     * an ALL deregistration is sent, and that deregistration's completion handler stops the
     * services and clears the session.
     */
    private void handleDeviceRetired() {
        ZLogger.i("KeepAliveReceiver", "Device retire received, unregister to be called");
        AppPreferences sessionManager = AppPreferences.getInstance();
        if (sessionManager.isLogged()) {
            DevicePreferences preferences = DevicePreferences.getInstance();
            preferences.setZpnEnabled(false);
            preferences.setZiaEnabled(false);
            preferences.setZdxEnabled(false);
            TrafficScope serviceType = TrafficScope.ALL;
            deregisterDevice(serviceType, sessionManager.getUserObject());
        }
    }

    /**
     * Handles one keep-alive reply. The success branch and the not-registered branch are
     * exclusive, but the VPN retry block below runs after either of them. Any exception is logged
     * and swallowed, which also skips the remaining steps, including a ClassCastException when the
     * payload is not a KeepAliveObject.
     */
    private void processKeepAliveResponse(ServerResponseObject serverResponseObject, UserObject user,
                                          DeviceObject device, ClientPolicyObject clientPolicy) {
        try {
            if (serverResponseObject.isSuccess()) {
                // A successful reply clears Application's keep-alive flag and restarts the retry
                // count from zero.
                Application.setKeepAliveEnabled(false);
                keepAliveRetryCount = 0;
                KeepAliveObject keepAliveObject = (KeepAliveObject) serverResponseObject.getResponseObject();

                // Stores the server's log-fetch timestamp and resets the fetch-called flag and
                // URL. uploadLogsIfNeeded only acts when this timestamp is greater than 0.
                preferences.setLogFetchTimestamp(keepAliveObject.logFetchTs);
                preferences.setLogFetchCalled(false);
                preferences.setLogFetchUrl("");

                // For any download type other than NONE, a policy update is requested with that
                // type, the new posture version and the current policy data. Log upload is then
                // deferred to the update's onCompleted, so it runs after applyServerResponse.
                if (keepAliveObject.getPolicyDownloadType() != PolicyDownloadType.NONE) {

                    ZLogger.i("KeepAliveReceiver", "New Policy Version post keep alive : " + keepAliveObject.getNewPolicyVersion());
                    this.lastPolicyVersion = keepAliveObject.getNewPolicyVersion();

                    ResponseCallback<ServerResponseObject> serverResponseObjectResponseCallback = new ResponseCallback<ServerResponseObject>() {
                        @Override
                        public void onCompleted() {
                            uploadLogsIfNeeded(user, clientPolicy);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ZLogger.e("KeepAliveReceiver", "Error Occured while updatePolicy : " + e.getLocalizedMessage());
                            Log.e("KeepAliveReceiver", "Exception: " + ExceptionUtils.getStackTrace(e));
                        }

                        @Override
                        public void onNext(ServerResponseObject serverResponseObject) {
                            // The policy counts as updated when the new version differs from the
                            // stored old one. For example, stored 12 and new 13 give true. After
                            // that, 13 is stored, so an identical later reply gives false. The
                            // comparison must run before setOldPolicyVersion.
                            applyServerResponse(serverResponseObject, lastPolicyVersion != sessionManager.getOldPolicyVersion());
                            sessionManager.setOldPolicyVersion(lastPolicyVersion);
                        }
                    };

                    // getConfiguration() is dereferenced without a check; sendKeepAlive already
                    // returned when the configuration was null at send time.
                    new AppUploadRequest(serverResponseObjectResponseCallback).updatePolicy(user.getDeviceId(), device,
                            user.getCloudName(), user.getMaHostName(), keepAliveObject.getPolicyDownloadType(), keepAliveObject.getNewPostureVersion(), ConfigStore.getInstance().getConfiguration().getPolicyData());

                } else {
                    ZLogger.i("KeepAliveReceiver", "Policy up to date.");
                    uploadLogsIfNeeded(user, clientPolicy);
                }
            } else if (serverResponseObject.getErrorCode() == ApiErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                handleDeviceRetired();
            }

            // Runs only when keep-alive was enabled at construction. A DNS-exception code flips
            // AppPreferences.isEnabledFlag, resets the host name to the user's default and may
            // resend. Any other code, including success, just clears the keep-alive flag.
            if (isVpnActive) {
                if (serverResponseObject.getErrorCode() == ApiErrorCode.ZSA_DNSEXCEPTION.getCode()) {
                    AppPreferences.isEnabledFlag = !AppPreferences.isEnabledFlag;
                    String sessionMaHostName = sessionManager.getUserObject().getDefaultMaHostName();
                    sessionManager.setMaHostName(sessionMaHostName);
                    // Worked trace: the first send makes the count 1. A DNS error then gives 1 <
                    // 2, so the request is resent and the count becomes 2. A second DNS error
                    // gives 2 < 2 false, so keep-alive is disabled instead.
                    if (keepAliveRetryCount < 2) {
                        ZLogger.i("KeepAliveReceiver", "onKeepAliveResponse sendKeepAlive again with maHostName:" +
                                sessionManager.getUserObject().getMaHostName());
                        sendKeepAlive();
                    } else {
                        Application.setKeepAliveEnabled(false);
                    }
                } else {
                    Application.setKeepAliveEnabled(false);
                }
            }
        } catch (Exception e) {
            ZLogger.e("KeepAliveReceiver", "Error while processing serverResponseObject: " + e.getLocalizedMessage());
            Log.e("KeepAliveReceiver", "Exception: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Applies the result of a policy download; a failed result is ignored. checkEntitlementChanges
     * runs before the required-service flags are read, because it may rewrite the ZIA, ZPN and ZDX
     * preferences.
     */
    private void applyServerResponse(ServerResponseObject serverResponseObject, boolean isPolicyUpdated) {
        if (serverResponseObject.isSuccess()) {
            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
            // Crash reporting collection follows the company's user-privacy setting on every
            // successful update.
            boolean isCrashLyticsEnabled = !clientConfiguration.clientPolicy.companyInfo.userPrivacy.isCrashReportingDisabled();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashLyticsEnabled);
            boolean isEntitlementChanged = checkEntitlementChanges();
            // A service counts as required only when it is enabled and not turned off in
            // preferences; the same test is repeated in restartVpnIfTunnelChanged.
            boolean isZiaRequired = preferences.isZiaEnabled() && !preferences.isWebsecurityTurnedOff();
            boolean isZpaRequired = preferences.isZpnEnabled() && !preferences.isPrivateAccessTurnedOff();

            // When the tun interface is down but a service needs it, resetVpnState brings it back
            // before the config checks below.
            if (!Application.isTunInterfaceRunning() && (isZiaRequired || isZpaRequired)) {
                ZLogger.d("KeepAliveReceiver", "Starting VPN, isZiaRequired: " + isZiaRequired + ", isZpaRequired: " + isZpaRequired);
                resetVpnState(context);
            }

            // Called unconditionally so its result can feed the VPN-config check even when other
            // lists are unchanged.
            boolean isCustomAppsChanged = CustomAppsDownloadManager.downloadCustomApps();

            // When the tunnel service was restarted here, the incremental VPN and tunnel config
            // updates are skipped.
            if (!restartVpnIfTunnelChanged()) {
                boolean isAndroidAppsChanged = TrayUtilities.hasBypassAndroidAppsChanged();
                boolean isGatewaysChanged = TrayUtilities.hasVpnGatewaysChanged();
                ZLogger.d("KeepAliveReceiver", "Predefined apps changed : " + isCustomAppsChanged + ", appBypassListChanged : " + isAndroidAppsChanged + ", vpnBypassRouteChanged : " + isGatewaysChanged);
                // Any one changed list (predefined apps, bypass apps or gateways) is enough to
                // push a new VPN configuration.
                if (isCustomAppsChanged || isAndroidAppsChanged || isGatewaysChanged) {
                    tunnelManager.updateVpnConfig();
                }

                if (isPolicyUpdated) {
                    tunnelManager.updateTunnelConfig();
                }
            }

            // TrayUtilities.updateServices runs only when checkEntitlementChanges reports true.
            if (isEntitlementChanged) {
                TrayUtilities.updateServices(null);
            }

            // ZDX configuration is refreshed only for a changed policy, when the user has upm
            // enabled and ZDX is not turned off locally.
            if (isPolicyUpdated) {
                if (clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser && !preferences.isZdxTurnedOff()) {
                    TunnelConfigManager.getInstance().updateZdxConfig();
                }
            }

            // An unchanged policy triggers a posture check instead of the config updates above.
            if (!isPolicyUpdated) {
                tunnelManager.triggerPostureCheck(true);
            }

            // One-shot flag: it is cleared before sending, so the reply to this extra keep-alive
            // does not trigger another.
            if (sessionManager.isKeepAliveV2Required()) {
                sessionManager.setKeepAliveV2Required(false);
                sendKeepAlive();
            }

            // Shortcuts are rebuilt from the current client policy after every successful update.
            AppShortcutManager.updateShortcuts(context, clientConfiguration.clientPolicy);
        }
    }


    /**
     * Compares the entitlements saved in preferences (old) with the flags in the stored client
     * policy (new) and applies the differences. It returns true when a change was handled and
     * services need updating. It returns false when nothing changed, when posture-based
     * entitlement was just switched on, or when every service ended up disabled, in which case an
     * ALL deregistration has already been sent. Edits to latestClientPolicy write into the stored
     * configuration.
     */
    private boolean checkEntitlementChanges() {
        ClientPolicyObject oldClientPolicy, latestClientPolicy;
        oldClientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;
        // Both names refer to the same stored policy object, so the "old" values come only from
        // preferences.
        latestClientPolicy = oldClientPolicy;

        ZLogger.d("KeepAliveReceiver", "usePostureBasedEntitlement old value: " + preferences.isPostureEntitlementEnabled() +
                ", new value: " + latestClientPolicy.companyInfo.usePostureBasedEntitlement);

        boolean oldZiaEnabledForUser = preferences.isZiaEnabled();
        boolean oldZpaEnabledForUser = preferences.isZpnEnabled();
        boolean oldZdxEnabledForUser = preferences.isZdxEnabled();

        boolean zdxEnabledForUser = latestClientPolicy.companyInfo.upmEnabledForUser;
        boolean zpaEnabledForUser = latestClientPolicy.companyInfo.zpaEnabledForUser;
        boolean ziaEnabledForUser = latestClientPolicy.companyInfo.ziaEnabledForUser;

        // Posture-based entitlement was just turned on: keep the previous entitlements
        if (!preferences.isPostureEntitlementEnabled() && latestClientPolicy.companyInfo.usePostureBasedEntitlement) {
            ZLogger.i("KeepAliveReceiver", "Skipping dynamic service entitlement change.");
            // Writes the previous entitlements back into the stored policy, so the next keep-alive
            // reports them unchanged. policyVersion becomes -1, which sendKeepAlive sends in the
            // next request.
            latestClientPolicy.companyInfo.ziaEnabledForUser = oldZiaEnabledForUser;
            latestClientPolicy.companyInfo.zpaEnabledForUser = oldZpaEnabledForUser;
            latestClientPolicy.companyInfo.upmEnabledForUser = oldZdxEnabledForUser;
            // Recording the posture flag makes this branch run only on the transition from off to
            // on.
            preferences.setPostureEntitlementEnabled(latestClientPolicy.companyInfo.usePostureBasedEntitlement);
            latestClientPolicy.policyVersion = -1;
            return false;
        }

        if (oldZiaEnabledForUser == ziaEnabledForUser && oldZpaEnabledForUser == zpaEnabledForUser && oldZdxEnabledForUser == zdxEnabledForUser) {
            ZLogger.i("KeepAliveReceiver", "No dynamic services Entitlement change.");
            return false;
        }

        ZLogger.i("KeepAliveReceiver", "Dynamic services entitlement change detected.");
        ZLogger.i("KeepAliveReceiver", "Old Entitlements: ZIAEnabledForUser: " + oldZiaEnabledForUser + ", ZPAEnabledForUser: "
                + oldZpaEnabledForUser + ", ZDXEnabledForUser: " + oldZdxEnabledForUser);
        ZLogger.i("KeepAliveReceiver", "New Entitlements: ZIAEnabledForUser: " + ziaEnabledForUser + ", ZPAEnabledForUser: "
                + zpaEnabledForUser + ", ZDXEnabledForUser: " + zdxEnabledForUser);

        // Logout applies when ZIA or ZDX is entitled and its matching logout flag is set. It is
        // only checked when the device is not ZIA-enrolled.
        boolean isLogoutRequired = (ziaEnabledForUser && latestClientPolicy.companyInfo.logoutZCCForZIAService) ||
                (zdxEnabledForUser && latestClientPolicy.companyInfo.logoutZCCForZDXService);
        boolean isZiaNewlyEnabled = (!oldZiaEnabledForUser && ziaEnabledForUser);
        boolean isZiaNewlyDisabled = (oldZiaEnabledForUser && !ziaEnabledForUser);
        boolean isZdxNewlyEnabled = (!oldZdxEnabledForUser && zdxEnabledForUser);

        // For a device not enrolled with ZIA, a required logout deregisters everything and ends
        // here. Newly granted ZIA or ZDX is refused until re-login by forcing it false in the
        // stored policy, the local variable and preferences.
        if (!sessionManager.isZiaEnrolled()) {
            if (isLogoutRequired) {
                ZLogger.d("KeepAliveReceiver", "Logout ZCC for ZIA :" + latestClientPolicy.companyInfo.logoutZCCForZIAService +
                        ", ZDX : " + latestClientPolicy.companyInfo.logoutZCCForZDXService);
                TrafficScope serviceType = TrafficScope.ALL;
                deregisterDevice(serviceType, sessionManager.getUserObject());
                return true;
            } else if (isZiaNewlyEnabled) {
                ZLogger.i("KeepAliveReceiver", "ZIA is enabled as per latest policy. Re-login to register with ZIA");
                latestClientPolicy.companyInfo.ziaEnabledForUser = false;
                // The local copy is cleared too, so later steps treat ZIA as off. For example, old
                // false and new true become false and false, so no ZIA change is acted on below.
                ziaEnabledForUser = false;
                preferences.setZiaEnabled(false);
                NotificationInfoObject loginNecessaryZIAInfo = new NotificationInfoObject(NotificationType.RELOGIN_FOR_ZIA_ACCESS,
                        context.getString(NotificationType.RELOGIN_FOR_ZIA_ACCESS.getMessageResId()),
                        Severity.CRITICAL, false);
                recordAndShowNotification(loginNecessaryZIAInfo);
            }
            if (isZdxNewlyEnabled) {
                ZLogger.i("KeepAliveReceiver", "UPM is enabled as per latest policy. Re-login to register with UPM");
                latestClientPolicy.companyInfo.upmEnabledForUser = false;
                zdxEnabledForUser = false;
                preferences.setZdxEnabled(false);
                NotificationInfoObject loginNecessaryZdxInfo = new NotificationInfoObject(NotificationType.RELOGIN_FOR_UPM_ACCESS,
                        context.getString(NotificationType.RELOGIN_FOR_UPM_ACCESS.getMessageResId()),
                        Severity.CRITICAL, false);
                recordAndShowNotification(loginNecessaryZdxInfo);
            }
        } else {
            //client Enrolled already
            if (isZiaNewlyDisabled) {
                ZLogger.i("KeepAliveReceiver", "ZIA is disabled in latest policy");
                preferences.setZiaEnabled(false);
                preferences.setWebsecurityTurnedOff(true);
                if (!latestClientPolicy.companyInfo.upmEnabledForUser) {
                    deregisterDevice(TrafficScope.PROXY, sessionManager.getUserObject());
                    sessionManager.setZiaEnrolled(false);
                }
                NotificationInfoObject internetSecurityDisabledInfoObject = new NotificationInfoObject(NotificationType.INTERNET_SECURITY_DISABLED,
                        context.getString(NotificationType.INTERNET_SECURITY_DISABLED.getMessageResId()),
                        Severity.CRITICAL, false);
                recordAndShowNotification(internetSecurityDisabledInfoObject);
            } else if (isZiaNewlyEnabled) {
                preferences.setZiaEnabled(true);
                preferences.setWebsecurityTurnedOff(false);
                tunnelManager.restartLandetoService();
                NotificationInfoObject internetSecurityDisabledInfoObject = new NotificationInfoObject(NotificationType.INTERNET_SECURITY_ENABLED,
                        context.getString(NotificationType.INTERNET_SECURITY_ENABLED.getMessageResId()),
                        Severity.CRITICAL, false);
                recordAndShowNotification(internetSecurityDisabledInfoObject);
            }
        }


        // When the stored policy leaves no service enabled, the whole device is deregistered. ZPN
        // and ZDX preferences are cleared only if they were on, and false is returned even though
        // entitlements changed.
        if (!latestClientPolicy.companyInfo.ziaEnabledForUser && !latestClientPolicy.companyInfo.zpaEnabledForUser && !latestClientPolicy.companyInfo.upmEnabledForUser) {
            ZLogger.i("KeepAliveReceiver", "No service is enabled for the user. Unregistering device from MA.");
            TrafficScope serviceType = TrafficScope.ALL;
            if (oldZpaEnabledForUser) {
                preferences.setZpnEnabled(false);
            }
            if (oldZdxEnabledForUser) {
                preferences.setZdxEnabled(false);
            }
            deregisterDevice(serviceType, sessionManager.getUserObject());
            return false;
        }

        // ZIA or ZDX was on and both are now off, so the proxy scope is deregistered and ZIA
        // enrollment is cleared.
        if ((oldZiaEnabledForUser || oldZdxEnabledForUser) && !ziaEnabledForUser && !zdxEnabledForUser) {
            ZLogger.i("KeepAliveReceiver", "Unregistering with ZIA as ZIA/ZDX are disabled for the user.");
            TrafficScope serviceType = TrafficScope.PROXY;
            deregisterDevice(serviceType, sessionManager.getUserObject());
            sessionManager.setZiaEnrolled(false);
        }

        // Enabling restarts the tunnel service and notifies the user; when disabling, the ZPA
        // deregistration completion does both.
        if (oldZpaEnabledForUser != zpaEnabledForUser) {
            NotificationInfoObject loginNecessaryNotification;
            if (zpaEnabledForUser) {
                ZLogger.d("KeepAliveReceiver", "ZPA is enabled");
                preferences.setZpnEnabled(true);
                preferences.setPrivateAccessTurnedOff(false);
                loginNecessaryNotification = new NotificationInfoObject(NotificationType.ZPA_ACCESS_ENABLED,
                        context.getString(NotificationType.ZPA_ACCESS_ENABLED.getMessageResId()),
                        Severity.HIGH, false);
            } else {
                ZLogger.d("KeepAliveReceiver", "ZPA is disabled");
                ZLogger.i("KeepAliveReceiver", "Unregistering with ZPA as ZPA is disabled for the user.");
                preferences.setZpnEnabled(false);
                TrafficScope serviceType = TrafficScope.ZPA;
                deregisterDevice(serviceType, sessionManager.getUserObject());
                loginNecessaryNotification = new NotificationInfoObject(NotificationType.ZPA_ACCESS_DISABLED,
                        context.getString(NotificationType.ZPA_ACCESS_DISABLED.getMessageResId()),
                        Severity.HIGH, false);
            }
            // Only the enable path restarts and notifies here; the ZPA deregistration callback
            // handles the disabled case.
            if (zpaEnabledForUser) {
                tunnelManager.restartLandetoService();
                recordAndShowNotification(loginNecessaryNotification);
            }
        }


        // A newly granted ZDX is accepted only if ZIA was already entitled; otherwise the ZDX
        // preference stays false and nothing starts. When ZDX is removed, the proxy scope is
        // deregistered only if ZIA is also off in the policy, and ZDX is stopped either way.
        if (oldZdxEnabledForUser != zdxEnabledForUser) {
            if (zdxEnabledForUser) {
                if (oldZiaEnabledForUser) {
                    ZLogger.d("KeepAliveReceiver", "ZDX is enabled");
                    preferences.setZdxEnabled(true);
                    preferences.setZdxTurnedOff(false);
                    NotificationInfoObject zdxEnabledNotification = new NotificationInfoObject(NotificationType.ZDX_ENABLED,
                            context.getString(NotificationType.ZDX_ENABLED.getMessageResId()),
                            Severity.HIGH, false);
                    tunnelManager.startZdx();
                    recordAndShowNotification(zdxEnabledNotification);

                } else {
                    ZLogger.i("KeepAliveReceiver", "Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                }
            } else {
                ZLogger.d("KeepAliveReceiver", "ZDX is disabled");
                if (!latestClientPolicy.companyInfo.ziaEnabledForUser) {
                    ZLogger.i("KeepAliveReceiver", "ZIA and ZDX both are disabled, calling deregister");
                    TrafficScope serviceType = TrafficScope.PROXY;
                    deregisterDevice(serviceType, sessionManager.getUserObject());
                    sessionManager.setZiaEnrolled(false);
                }
                preferences.setZdxEnabled(false);
                NotificationInfoObject zdxDisabledNotification = new NotificationInfoObject(NotificationType.ZDX_DISABLED,
                        context.getString(NotificationType.ZDX_DISABLED.getMessageResId()),
                        Severity.HIGH, false);
                tunnelManager.stopZdx();
                recordAndShowNotification(zdxDisabledNotification);
            }
        }

        // Reached only after a real entitlement difference that left at least one service enabled.
        return true;
    }

    /**
     * Restarts the tunnel service when its running state disagrees with what the preferences need.
     * Down while ZIA or ZPA is required means restart, and up with neither required also means
     * restart. Any other combination returns false without action.
     */
    private boolean restartVpnIfTunnelChanged() {
        boolean isZiaRequired = preferences.isZiaEnabled() && !preferences.isWebsecurityTurnedOff();
        boolean isZpaRequired = preferences.isZpnEnabled() && !preferences.isPrivateAccessTurnedOff();

        boolean isVpnRunning = Application.isTunInterfaceRunning();
        if (((!isVpnRunning) && (isZiaRequired || isZpaRequired)) || (isVpnRunning && ((!isZiaRequired) && (!isZpaRequired)))) {
            ZLogger.d("KeepAliveReceiver", "Tunnel changed, will restart VPN");
            TunnelConfigManager.getInstance().restartLandetoService();
            return true;
        }
        return false;
    }

    /**
     * The event id is narrowed to a short for the event log before AppNotificationManager handles
     * the display.
     */
    private void recordAndShowNotification(NotificationInfoObject notificationInfoObject) {
        NotificationManager.getInstance().recordEvent((short) notificationInfoObject.event);
        AppNotificationManager notificationManager = new AppNotificationManager(context, notificationInfoObject);
        notificationManager.handleEvent();
    }


    /**
     * Applies one log mode to both the tunnel manager and the auth library, so the two stay in
     * step.
     */
    public static void setLogMode(int mode) {
        ZLogger.d("KeepAliveReceiver", "Setting log mode as: " + mode);
        TunnelConfigManager.getInstance().setLogMode(mode);
        AuthLibraryInterface.setLogMode(mode);
    }

    /**
     * Refreshes context and the preference singletons on every broadcast, because the instance may
     * come from the no-arg constructor.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        ZLogger.d("KeepAliveReceiver", "Received");
        this.context = context;
        this.preferences = DevicePreferences.getInstance();
        this.sessionManager = AppPreferences.getInstance();
        sendKeepAlive();
    }

    /**
     * Builds and sends one keep-alive. The counter is incremented before the early returns, so a
     * skipped send still counts toward the DNS retry limit. Nothing is sent without a client
     * policy or a logged-in session.
     */
    public void sendKeepAlive() {
        sessionManager = AppPreferences.getInstance();
        ZLogger.d("KeepAliveReceiver", "KeepAlive " + new Date());
        preferences = DevicePreferences.getInstance();

        //called again from applyServerResponse
        keepAliveRetryCount++;

        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        if (config == null || config.clientPolicy == null) {
            ZLogger.d("KeepAliveReceiver", "AppInfoObject or CompanyObject is null");
            return;
        }

        if (!sessionManager.isLogged()) {
            return;
        }

        UserObject user = sessionManager.getUserObject();
        DeviceObject device = DeviceInfoRetriever.getInstance().getDeviceObject();
        String cliVersion = Application.getAgentVersion();
        // The callback captures the user, device and configuration from send time. Only non-null
        // replies reach processKeepAliveResponse.
        ResponseCallback<ServerResponseObject> serverResponseObjectResponseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("KeepAliveReceiver", "Error Occured while keep alive : " + e.getLocalizedMessage());
                Log.e("KeepAliveReceiver", "Exception: " + ExceptionUtils.getStackTrace(e));
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                if (serverResponseObject != null) {
                    processKeepAliveResponse(serverResponseObject, user, device, config.clientPolicy);
                }
            }
        };

        // Runs once per device, until the selective flag is saved. It resets the config and policy
        // versions to -1, and the posture version too unless posture-based profiles are enabled.
        // These writes go into the stored configuration object before it is sent.
        if (!preferences.isSelectiveZpnSupported()) {
            config.clientPolicy.companyConfigVersion = -1;
            config.clientPolicy.policyVersion = -1;
            if (!config.clientPolicy.companyInfo.enablePostureBasedProfile) {
                config.clientPolicy.postureVersion = -1;
            }
            preferences.setSelectiveZpnSupported(true);
        }

        // Each service entitlement is sent as "1" or "0", taken from the stored policy.
        new AppUploadRequest(serverResponseObjectResponseCallback).keepAlive(user.getDeviceId(), device, Application.getAppVersionName(),
                cliVersion,
                user.getCloudName(),
                user.getMaHostName(),
                DeviceInfoRetriever.getInstance().getOsInfo(),
                sessionManager.getUserObject().getLoginName(),
                config.clientPolicy.companyInfo.ziaEnabledForUser ? "1" : "0",
                config.clientPolicy.companyInfo.zpaEnabledForUser ? "1" : "0",
                config.clientPolicy.companyInfo.upmEnabledForUser ? "1" : "0",
                config.clientPolicy.postureVersion,
                config.clientPolicy.companyConfigVersion,
                config.clientPolicy.policyVersion,
                sessionManager.getDeviceTrustLevel(),
                isVpnActive,
                config.clientPolicy.companyInfo.enablePostureBasedProfile);
    }

    /**
     * Submits a log report when the server set a log-fetch timestamp above 0 and more than two
     * minutes have passed since the last fetch in the session. For example, with the last fetch at
     * t, a call at t+90s is skipped and one at t+150s submits. Logging is switched to verbose
     * first if it is not already, and each such switch is counted.
     */
    public void uploadLogsIfNeeded(UserObject user, ClientPolicyObject clientPolicy) {

        Date currentDate = new Date();

        if (preferences.getLogFetchTimestamp() > 0 &&
                currentDate.getTime() - sessionManager.getLastLogFetchTimestamp() > TimeUnit.MINUTES.toMillis(2)) {

            if (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getLevel()) {

                ZLogger.d("KeepAliveReceiver", "Current log mode is : " + sessionManager.getUserLogMode());
                setLogMode(LogLevel.VERBOSE.getLevel());
                // Increments the stored count of times verbose logging was turned on for exporting
                // logs.
                preferences.setVerboseLogEnabledForExportingZccLogsCount(preferences.getVerboseLogEnabledForExportingZccLogsCount() + 1);

                LogFetchManager logFetchManager = new LogFetchManager(context);
                logFetchManager.submitReport(user.getEmail(),
                        clientPolicy.companyInfo.supportAdminEmail,
                        clientPolicy.companyInfo.zappLogsFileExtension,
                        clientPolicy.companyInfo.zappLogsPublicKey);


            } else {
                ZLogger.d("KeepAliveReceiver", "Current log mode is already Verbose");

                LogFetchManager logFetchManager = new LogFetchManager(context);
                logFetchManager.submitReport(user.getEmail(),
                        clientPolicy.companyInfo.supportAdminEmail,
                        clientPolicy.companyInfo.zappLogsFileExtension,
                        clientPolicy.companyInfo.zappLogsPublicKey);
            }

        }

    }


}
