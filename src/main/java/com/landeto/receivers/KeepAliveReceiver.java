/*
 * Sends a periodic keep-alive to the server and acts on the reply. scheduleKeepAlive sets a
 * repeating wake-up alarm whose broadcast reaches onReceive, which calls sendKeepAlive; the reply
 * goes to processKeepAliveResponse. That method either requests an updated policy, turns on
 * verbose logging, or retires the device when the server reports it unregistered. A fetched policy
 * passes through applyPolicyUpdate and updateEntitlements, which compare the service flags stored
 * in DeviceManager with the company object's new flags, then deregister, notify or restart the
 * tunnel. The fields context, preferences and session are filled by the context constructor or by
 * onReceive, and later calls rely on them.
 */
package com.landeto.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ApplicationObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import vpn.VpnControl;

import appinfo.AppInfoHolder;

import events.EventBus;

import api.ApiRequest;

import logging.LogModeRequest;

import database.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import enums.ErrorCode;
import enums.LogLevel;
import enums.NotificationType;
import enums.PolicyType;
import enums.ServiceType;

import managers.DeviceManager;
import managers.EventNotifier;
import managers.SessionManager;
import managers.TunnelManager;

import callbacks.ApiCallback;

import device.DeviceInfoProvider;

public class KeepAliveReceiver extends BaseReceiver {
    private static final String TAG = "KeepAliveReceiver";

    /**
     * Used for notifications, alarms and log-mode requests; it stays null after the no-arg
     * constructor until onReceive assigns it.
     */
    private Context context;
    private DeviceManager preferences;
    /**
     * alarmIntent and alarmManager are set only by scheduleKeepAlive, so cancelKeepAliveAlarm does
     * nothing on an instance that never scheduled.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private SessionManager session;
    /**
     * Holds the version from the latest keep-alive reply that carried a policy, so the policy
     * callback can compare it with the session's stored version when the reply arrives.
     */
    private long policyVersion;

    /**
     * The platform creates broadcast receivers through this constructor, so every field stays
     * unset here until onReceive fills it.
     */
    public KeepAliveReceiver() {
        super();
    }

    /**
     * Used from app code to schedule, cancel or send directly; scheduleKeepAlive and
     * showNotification need the context passed here to be non-null.
     */
    public KeepAliveReceiver(final Context context) {
        this.context = context;
        preferences = DeviceManager.getInstance();
        session = SessionManager.getInstance();
        tunnelManager = TunnelManager.getInstance();
    }


    /**
     * Deletes the user row keyed by Application.getCurrentUser's id and closes the helper, then
     * clears the session and the cached application info held by AppInfoHolder.
     */
    private void clearUserSession() {
        ZLogger.d(TAG, "clearUserSession is called");
        final SessionManager sessionManager = SessionManager.getInstance();
        final DatabaseHelper databaseHelper = new DatabaseHelper(Application.getAppContext());
        databaseHelper.deleteUser(Application.getCurrentUser().getUserId());
        databaseHelper.close();
        sessionManager.clearSession();
        AppInfoHolder.getInstance().clear();
    }

    private void deregisterDevice(final ServiceType serviceType, final UserObject user) {
        final DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        final ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        // Company id falls back to 0 when no application info or company object is cached.
        int companyId = 0;
        if (applicationInfo != null && applicationInfo.companyObject != null)
            companyId = applicationInfo.companyObject.getCompanyId();

        // All follow-up work runs in onCompleted; onNext and onError are empty, so a failed
        // request leaves the tunnel, session and notifications as they were.
        final ApiCallback<ServerResponseObject> callback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                ZLogger.d(TAG, "deregisterDevice: onCompleted serviceType:" + serviceType);
                // ALL stops the VPN, turns ZDX off, wipes the session and shows the retired
                // notice; ZPA restarts the VPN and shows the ZPA-disabled notice that
                // updateEntitlements leaves to this point; other types such as PROXY take no
                // action on completion.
                switch (serviceType) {
                    case ALL:
                        tunnelManager.stopVpn();
                        VpnControl.disableZdx(false);
                        clearUserSession();
                        showNotification(NotificationType.DEVICE_RETIRED);
                        break;
                    case ZPA:
                        tunnelManager.restartVpn();
                        showNotification(NotificationType.ZPA_ACCESS_DISABLED);
                        break;
                }
            }


            @Override
            public void onNext(final ServerResponseObject serverResponseObject) {

            }

            @Override
            public void onError(final Throwable throwable) {
            }
        };
        new ApiRequest(callback).deregister(serviceType, user.getEmail(), deviceInfoProvider.getDevice(), user.getDeviceId(), user.getCloudName(), user.getHostName(), deviceInfoProvider.getDeviceToken(), companyId);
    }

    /**
     * Acts only for a logged-in user, and clears all three stored service flags before the
     * deregister request, so they are already off even if that request fails.
     */
    private void handleDeviceRetired() {
        ZLogger.i(TAG, "Device retire received, unregister to be called");
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isUserLoggedIn()) {
            DeviceManager deviceManager = DeviceManager.getInstance();
            deviceManager.setZpaEnabled(false);
            deviceManager.setZiaEnabled(false);
            deviceManager.setZdxEnabled(false);
            deregisterDevice(ServiceType.ALL, sessionManager.getUser());
        }
    }

    /**
     * A successful reply records the log fetch timestamp and clears the keep-alive failure state;
     * a policy type other than NONE triggers updatePolicy, with verbose logging left to that
     * request's onCompleted, while NONE enables it at once. A failed reply retires the device only
     * for the DEVICE_NOT_REGISTERED code and ignores other codes. Any exception, including a
     * failed cast of the data to KeepAliveObject, is logged and swallowed.
     */
    private void processKeepAliveResponse(final ServerResponseObject response,
                                          final UserObject user,
                                          final DeviceObject device,
                                          final CompanyObject company) {
        try {
            if (response.isSuccess()) {
                final KeepAliveObject keepAliveObject = (KeepAliveObject) response.getData();
                preferences.setLogFetchTs(keepAliveObject.logFetchTs);
                preferences.setKeepAliveFailed(false);
                preferences.setKeepAliveErrorMessage("");
                if (keepAliveObject.getPolicyType() != PolicyType.NONE) {
                    ZLogger.i(TAG, "New Policy Version post keep alive : " + keepAliveObject.getPolicyVersion());
                    policyVersion = keepAliveObject.getPolicyVersion();
                    ApiCallback<ServerResponseObject> policyCallback = new ApiCallback<ServerResponseObject>() {
                        @Override
                        public void onCompleted() {
                            enableVerboseLogging(user, company);
                        }

                        @Override
                        public void onNext(final ServerResponseObject serverResponseObject) {
                            // Compared before setPolicyVersion runs, so the flag reflects the
                            // version held before this update: session 5 and reply 6 gives true,
                            // and a later reply of 6 against the stored 6 gives false.
                            final boolean isPolicyChanged = policyVersion != session.getPolicyVersion();
                            applyPolicyUpdate(serverResponseObject, isPolicyChanged);
                            session.setPolicyVersion(policyVersion);
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            ZLogger.e(TAG, "Error Occured while updatePolicy : " + throwable.getLocalizedMessage());
                            throwable.printStackTrace();
                        }
                    };
                    new ApiRequest(policyCallback).updatePolicy(user.getDeviceId(), device, user.getCloudName(), user.getHostName(), keepAliveObject.getPolicyType(), keepAliveObject.getPolicyData(), AppInfoHolder.getInstance().getApplicationInfo().getPolicyInfo());
                } else {
                    ZLogger.i(TAG, "Policy up to date.");
                    enableVerboseLogging(user, company);
                }
            } else {
                if (response.getErrorCode() == ErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                    handleDeviceRetired();
                }
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Error while processing serverResponseObject: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unsuccessful replies are ignored. Otherwise it syncs crash collection with the policy's
     * privacy setting, applies entitlement changes, then picks at most one tunnel action.
     */
    private void applyPolicyUpdate(final ServerResponseObject serverResponseObject, final boolean isPolicyChanged) {
        if (serverResponseObject.isSuccess()) {
            final ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
            final CompanyObject company = applicationInfoObject.companyObject;
            final boolean crashlyticsEnabledInPolicy = !applicationInfoObject.userPrivacyObject.isCrashReportingDisabled();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashlyticsEnabledInPolicy);
            updateEntitlements();
            // When the company enables the proxy, the user has turned it off and the auth library
            // is not loaded, a positive reactivation time starts the VPN and otherwise only a
            // version change reloads policy. Outside that case a tunnel mismatch restarts the VPN,
            // and a plain version change only reloads policy.
            if (company.getProxyEnabled() && preferences.isProxyTurnedOff() && (!Application.getAuthLibLoaded())) {
                if (preferences.getReactivateWebSecurityMinutes() > 0) {
                    ZLogger.d(TAG, "Proxy is turned off but reactivateWebSecurityMinutes > 0. Starting VPN...");
                    startVpn(context);
                } else if (isPolicyChanged) {
                    tunnelManager.reloadPolicy();
                }
            } else if (isTunnelChanged()) {
                ZLogger.d(TAG, "Tunnel changed, will restart VPN");
                tunnelManager.restartVpn();
            } else if (isPolicyChanged) {
                tunnelManager.reloadPolicy();
            }
            // The pending flag is cleared before the extra keep-alive, so the nested keep-alive's
            // own policy update does not trigger yet another one.
            if (session.isReloginPending()) {
                session.setReloginPending(false);
                sendKeepAlive();
            }

        }
    }

    /**
     * Compares the stored ZIA, ZPA and ZDX flags with the company's new flags and reports whether
     * they differed. It returns early after a full deregistration, and returns false when no
     * service is left on.
     */
    private boolean updateEntitlements() {
        final ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        final CompanyObject company = applicationInfo.companyObject;
        ZLogger.d(TAG, "usePostureBasedEntitlement old value: " + preferences.getUsePostureBasedEntitlement() + ", new value: " + company.getUsePostureBasedEntitlement());
        // Old entitlements.
        boolean oldZIAEnabledForUser = preferences.isZiaEnabled();
        boolean oldZPAEnabledForUser = preferences.isZpaEnabled();
        boolean oldZDXEnabledForUser = preferences.isZdxEnabled();
        // New entitlements.
        boolean newZIAEnabledForUser = company.getZiaEnabledForUser();
        boolean newZPAEnabledForUser = company.getZpaEnabledForUser();
        boolean newZDXEnabledForUser = company.getZdxEnabledForUser();

        boolean isEntitlementChanged = false;

        boolean oldUsePostureBasedEntitlement = preferences.getUsePostureBasedEntitlement();
        // When posture-based entitlement switches from off to on, the company flags are put back
        // to the stored values so no service change applies this round. The preference is updated,
        // and the next keep-alive sends a posture version of -1.
        if (!oldUsePostureBasedEntitlement && company.getUsePostureBasedEntitlement()) {
            ZLogger.i(TAG, "Skipping dynamic service entitlement change.");
            // Skipping dynamic service entitlement change here.
            company.setZiaEnabledForUser(oldZIAEnabledForUser);
            company.setZpaEnabledForUser(oldZPAEnabledForUser);
            company.setZdxEnabledForUser(oldZDXEnabledForUser);
            preferences.setUsePostureBasedEntitlement(company.getUsePostureBasedEntitlement());

            // Resetting posture version.
            company.setPostureVersion(-1);

        } else {

            if (oldZIAEnabledForUser == newZIAEnabledForUser
                    && oldZPAEnabledForUser == newZPAEnabledForUser
                    && oldZDXEnabledForUser == newZDXEnabledForUser) {
                ZLogger.i(TAG, "No dynamic services Entitlement change.");
            } else {
                isEntitlementChanged = true;
                //Dynamic service entitlement changed.
                ZLogger.i(TAG, "Dynamic services entitlement change detected.");
                ZLogger.i(TAG, "Old Entitlements: ZIAEnabledForUser: " + oldZIAEnabledForUser
                        + ", ZPAEnabledForUser: " + oldZPAEnabledForUser
                        + ", ZDXEnabledForUser: " + oldZDXEnabledForUser);
                ZLogger.i(TAG, "New Entitlements: ZIAEnabledForUser: " + newZIAEnabledForUser
                        + ", ZPAEnabledForUser: " + newZPAEnabledForUser
                        + ", ZDXEnabledForUser: " + newZDXEnabledForUser);
                // True only when ZIA or ZDX goes from off to on and the company asks for logout
                // for that service; for example ZIA false to true with getLogoutZCCForZIAService
                // true gives true.
                boolean shouldLogoutZCC = (!oldZIAEnabledForUser && newZIAEnabledForUser && company.getLogoutZCCForZIAService())
                        || (!oldZDXEnabledForUser && newZDXEnabledForUser && company.getLogoutZCCForZDXService());
                boolean needReloginForZIA = !oldZIAEnabledForUser && newZIAEnabledForUser;
                boolean isZIADisabledInLatestPolicy = oldZIAEnabledForUser && !newZIAEnabledForUser;
                boolean needReloginForUPM = !oldZDXEnabledForUser && newZDXEnabledForUser;
                NotificationType clickAction = NotificationType.ZSATUNNEL_VPN_RESTART;

                // Before registration completes, a logout case deregisters everything and returns;
                // otherwise newly granted ZIA or ZDX is forced back to false in both the company
                // and the preferences, and a relogin notice is shown. Those cleared locals feed
                // the checks below. After registration, losing ZIA is stored and marked as
                // disabled by policy, and the proxy is deregistered only if ZDX is off too.
                if (!session.isRegistrationComplete()) {
                    if (shouldLogoutZCC) {
                        ZLogger.d(TAG, "Logout ZCC for ZIA :" + company.getLogoutZCCForZIAService()
                                + ", ZDX : " + company.getLogoutZCCForZDXService());
                        deregisterDevice(ServiceType.ALL, session.getUser());
                        return isEntitlementChanged;
                    } else {
                        if (needReloginForZIA) {
                            ZLogger.i(TAG, "ZIA is enabled as per latest policy. Re-login to register with ZIA");
                            newZIAEnabledForUser = false;
                            company.setZiaEnabledForUser(newZIAEnabledForUser);
                            preferences.setZiaEnabled(newZIAEnabledForUser);
                            showNotification(NotificationType.RELOGIN_FOR_ZIA_ACCESS);
                        }

                        if (needReloginForUPM) {
                            ZLogger.i(TAG, "UPM is enabled as per latest policy. Re-login to register with UPM");
                            newZDXEnabledForUser = false;
                            company.setZdxEnabledForUser(newZDXEnabledForUser);
                            preferences.setZdxEnabled(newZDXEnabledForUser);
                            showNotification(NotificationType.RELOGIN_FOR_UPM_ACCESS);
                        }
                    }
                } else {
                    if (isZIADisabledInLatestPolicy) {
                        ZLogger.i(TAG, "ZIA is disabled in latest policy");
                        preferences.setZiaEnabled(newZIAEnabledForUser);
                        preferences.setZiaDisabledByPolicy(true);
                        if (!newZDXEnabledForUser) {
                            deregisterDevice(ServiceType.PROXY, session.getUser());
                        }
                        showNotification(NotificationType.UNKNOWN);
                    }
                }

                // Sees the locals after the relogin reset above: old ZIA off, ZPA on, ZDX off,
                // with new ZIA on and ZPA off, leaves ZIA forced off, so all three are off and the
                // device is fully deregistered.
                if (!newZIAEnabledForUser && !newZPAEnabledForUser && !newZDXEnabledForUser) {
                    ZLogger.i(TAG, "No service is enabled for the user. Unregistering device from MA.");
                    deregisterDevice(ServiceType.ALL, session.getUser());
                    return false;
                } else if ((oldZIAEnabledForUser || oldZDXEnabledForUser)
                        && !newZIAEnabledForUser && !newZDXEnabledForUser) {
                    ZLogger.i(TAG, "Unregistering with ZIA as ZIA/ZDX are disabled for the user.");
                    deregisterDevice(ServiceType.PROXY, session.getUser());
                }

                // Enabling ZPA stores the flag and shows the enabled notice here; disabling stores
                // the flag and deregisters ZPA, and that request's completion restarts the VPN and
                // shows the notice.
                if (oldZPAEnabledForUser != newZPAEnabledForUser) {
                    if (newZPAEnabledForUser) {
                        ZLogger.d(TAG, "ZPA is enabled");
                        preferences.setZpaEnabled(true);
                        preferences.setZpaDisabledByPolicy(false);
                        clickAction = NotificationType.ZPA_ACCESS_ENABLED;
                    } else {
                        ZLogger.d(TAG, "ZPA is disabled");
                        ZLogger.i(TAG, "Unregistering with ZPA as ZPA is disabled for the user.");
                        preferences.setZpaEnabled(false);
                        deregisterDevice(ServiceType.ZPA, session.getUser());
                        clickAction = NotificationType.ZPA_ACCESS_DISABLED;
                    }

                    isTunnelChanged();
                    // When disabling, the ZPA deregistration completion shows the notice.
                    if (newZPAEnabledForUser) {
                        showNotification(clickAction);
                    }
                }

                // Newly granted ZDX is applied only if ZIA was already on; otherwise it is skipped
                // and the stored flag stays off. Losing ZDX deregisters the proxy when ZIA is also
                // off, then stores the flag, turns ZDX off and notifies.
                if (oldZDXEnabledForUser != newZDXEnabledForUser) {
                    if (newZDXEnabledForUser) {
                        if (oldZIAEnabledForUser) {
                            ZLogger.d(TAG, "ZDX is enabled");
                            preferences.setZdxEnabled(newZDXEnabledForUser);
                            preferences.setZdxDisabledByPolicy(false);
                            clickAction = NotificationType.ZDX_ENABLED;
                            VpnControl.enableZdx();
                            showNotification(clickAction);
                        } else {
                            ZLogger.i(TAG, "Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                        }
                    } else {
                        ZLogger.d(TAG, "ZDX is disabled");
                        if (!newZIAEnabledForUser) {
                            ZLogger.i(TAG, "ZIA and ZDX both are disabled, calling deregister");
                            deregisterDevice(ServiceType.PROXY, session.getUser());
                        }
                        preferences.setZdxEnabled(newZDXEnabledForUser);
                        clickAction = NotificationType.ZDX_DISABLED;
                        VpnControl.disableZdx(false);
                        showNotification(clickAction);
                    }
                }
            }
        }
        return isEntitlementChanged;
    }

    /**
     * True exactly when the loaded state of the auth library disagrees with whether ZIA or ZPA
     * needs a tunnel; for example, the library loaded while neither service needs a tunnel gives
     * true.
     */
    private boolean isTunnelChanged() {
        boolean isAuthLibLoaded = Application.getAuthLibLoaded();
        boolean isTunnelRequired = Application.isTunnelRequiredForZia() || Application.isTunnelRequiredForZpa();

        if ((!isAuthLibLoaded && isTunnelRequired) || (isAuthLibLoaded && !isTunnelRequired)) {
            return true;
        }
        return false;
    }

    /**
     * Posts the notification's code on the event bus for in-app listeners, then shows the system
     * notice built from the instance context.
     */
    private void showNotification(final NotificationType notificationType) {
        EventBus.getInstance().post(notificationType.getCode());
        new EventNotifier(context, notificationType).show();
    }


    /**
     * Static so it can run without an instance; it pushes the same mode to both the tunnel and the
     * auth library.
     */
    public static void setLogMode(int logMode) {
        ZLogger.d(TAG, "Setting log mode as: " + logMode);
        TunnelLibraryInterface.setLogMode(logMode);
        AuthLibraryInterface.setLogMode(logMode);
    }

    /**
     * Runs only when the server has set a positive log fetch timestamp. A switch to verbose also
     * bumps the change count, while an already-verbose mode skips both; either way a log-mode
     * request goes out with the company's support contact details.
     */
    private void enableVerboseLogging(UserObject user, final CompanyObject company) {
        if (preferences.getLogFetchTs() > 0) {
            if (session.getLogMode() != LogLevel.VERBOSE.getValue()) {
                ZLogger.d(TAG, "Current log mode is : " + session.getLogMode());
                setLogMode(LogLevel.VERBOSE.getValue());

                preferences.setLogModeChangeCount(preferences.getLogModeChangeCount() + 1);
                new LogModeRequest(context).send(user.getEmail(), company.getSupportInfo().getSupportEmail(), company.getSupportInfo().getCcEmail(), company.getSupportInfo().getSubject());

            } else {
                ZLogger.d(TAG, "Current log mode is already Verbose");
                new LogModeRequest(context).send(user.getEmail(), company.getSupportInfo().getSupportEmail(), company.getSupportInfo().getCcEmail(), company.getSupportInfo().getSubject());
            }
        }
    }


    /**
     * Uses only this instance's alarm fields, so it cancels only after scheduleKeepAlive ran on
     * the same object.
     */
    public void cancelKeepAliveAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Alarm entry point: refreshes the context and singletons because a platform-created instance
     * has only the no-arg constructor's state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        ZLogger.d(TAG, "Received");
        this.context = context;
        preferences = DeviceManager.getInstance();
        session = SessionManager.getInstance();
        sendKeepAlive();
    }

    /**
     * Does nothing when no application info or company object is cached, or when no user is logged
     * in. The failure count is reset before the request is sent.
     */
    public void sendKeepAlive() {
        session = SessionManager.getInstance();
        ZLogger.d(TAG, "KeepAlive " + new Date());
        preferences = DeviceManager.getInstance();
        final ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        if (applicationInfo == null || applicationInfo.companyObject == null)
            ZLogger.d(TAG, "AppInfoObject or CompanyObject is null");
        else if (session.isUserLoggedIn()) {
            final UserObject user = session.getUser();
            final DeviceObject device = DeviceInfoProvider.getInstance().getDevice();
            final CompanyObject company = applicationInfo.companyObject;
            preferences.setKeepAliveFailureCount(0);
            // Runs once until the flag is set: config and policy versions are set to -1, and the
            // posture version too unless posture-based profiles are enabled, so this request
            // reports -1 for them.
            if (!preferences.isVersionsReset()) {
                AppInfoHolder.getInstance().getApplicationInfo().companyObject.setCompanyConfigVersion(-1);
                AppInfoHolder.getInstance().getApplicationInfo().companyObject.setPolicyVersion(-1);
                if (!AppInfoHolder.getInstance().getApplicationInfo().companyObject.getEnablePostureBasedProfile()) {
                    AppInfoHolder.getInstance().getApplicationInfo().companyObject.setPostureVersion(-1);
                }
                preferences.setVersionsReset(true);
            }
            final ApiCallback<ServerResponseObject> keepAliveCallback = new ApiCallback<ServerResponseObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(final ServerResponseObject serverResponseObject) {
                    processKeepAliveResponse(serverResponseObject, user, device, company);
                }

                @Override
                public void onError(final Throwable throwable) {
                    ZLogger.e(TAG, "Error Occured while keep alive : " + throwable.getLocalizedMessage());
                    throwable.printStackTrace();
                }
            };
            // Service flags go as "1" or "0" strings; the versions are read from the company
            // object after the reset above.
            new ApiRequest(keepAliveCallback).keepAlive(user.getDeviceId(), device, Application.getAppVersionName(), user.getCloudName(), user.getHostName(),
                    DeviceInfoProvider.getInstance().getDeviceToken(), session.getUser().getAuthToken(), company.getZiaEnabledForUser() ? "1" : "0", company.getZpaEnabledForUser() ? "1" : "0",
                    company.getZdxEnabledForUser() ? "1" : "0", company.getPostureVersion(), company.getCompanyConfigVersion(), company.getPolicyVersion());
        }
    }

    /**
     * Cancels any earlier alarm for the same intent, then sets a repeating RTC_WAKEUP alarm
     * starting now, so the first keep-alive fires at once. The interval is the application's
     * keep-alive seconds when available, e.g. 900 gives 900000 ms, otherwise one hour. Being
     * inexact, the system may shift deliveries.
     */
    public void scheduleKeepAlive() {
        final ApplicationInfoObject applicationInfo = AppInfoHolder.getInstance().getApplicationInfo();
        Intent receiverIntent = new Intent(context, KeepAliveReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        long keepAliveInterval = TimeUnit.HOURS.toMillis(1);

        if (applicationInfo != null && applicationInfo.applicationObject != null)
            keepAliveInterval = TimeUnit.SECONDS.toMillis(applicationInfo.applicationObject.getKeepAliveIntSeconds());

        Calendar calendar = Calendar.getInstance();
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), keepAliveInterval, alarmIntent);
    }

}
