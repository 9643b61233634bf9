/*
 * Drives the main signed-in screen of a VPN client. It keeps the services fragment and the detail
 * fragment in step with per-user service flags, starts the VPN through the platform consent flow,
 * and reacts to local broadcasts, event-bus notifications and keep-alive or policy responses. A
 * manual refresh runs updatePolicy, then handleKeepAliveResponse, then an optional policy
 * download, then handleUpdatePolicyResponse, which calls updateEntitlements and then decides what
 * to do with the tunnel; keepAlivePolicyVersion and policyUpdatePending are shared across those
 * callbacks. Toggles and password-guarded dialogs change deviceManager flags first and then ask
 * TunnelManager or VpnControl to act. validateSession is the common re-entry point that rebuilds
 * the fragments after a state change, and logout ends in a deregistration whose callback makes
 * goToLogin clear the session and restart the application.
 */
package com.landeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dialogs.DialogView;
import dialogs.ProgressDialogs;

import toast.ToastHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.tuninterface.TunnelLibraryInterface;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;

import tunnel.TunnelBridge;
import tunnel.TunnelCommandMessage;
import tunnel.TunnelStateManager;

import tasks.UploadTask;

import control.VpnControl;

import appinfo.AppInfoHolder;

import res.AppStrings;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MenuRes;

import events.EventBus;

import api.ApiRequest;

import logging.LogModeRequest;

import payloads.UpdateServicesPayload;

import enums.ActivityMessage;
import enums.ErrorCode;
import enums.LogLevel;
import enums.NotificationType;
import enums.PasswordAction;
import enums.PolicyType;
import enums.ServiceType;
import enums.TaskType;
import enums.TunnelCommandType;

import fragments.DeviceInfoFragment;
import fragments.DigitalExperienceFragment;
import fragments.InternetSecurityFragment;
import fragments.NoServicesFragment;
import fragments.PrivateAccessFragment;
import fragments.ServicesFragment;

import managers.AppDataCleaner;
import managers.EventNotifier;
import managers.SessionController;
import managers.SessionManager;
import managers.TunnelManager;

import java.util.concurrent.TimeUnit;

import observers.ApiCallback;
import observers.SignalObserver;

import schedulers.SchedulerProvider;

import device.DeviceInfoProvider;
import device.NetworkDomainInfo;

/**
 * Uses deviceManager, configManager, progressDialog, disposables, mainHandler, pendingLogout,
 * dismissProgress, verifyPassword and similar members without declaring them, so they come from
 * BaseActivity or its ancestors; changes to their behaviour affect every flow below.
 */
public class MainActivity extends BaseActivity {
    private FirebaseAnalytics analytics;
    protected Toolbar toolbar;
    private FragmentManager fragmentManager;
    /**
     * Holds an AppStrings resource id rather than an index. The same id selects the detail
     * fragment, is turned into the option string for commitFragment through getString, and is
     * saved and restored under "OPTION_TAG". It starts as 0 until validateSession, onCreate or
     * showFragment assigns it.
     */
    private int selectedOption;
    /**
     * Snapshot of the user id and the three "service on" flags (internet security, private access,
     * digital experience) handed to the detail fragments. It is rebuilt in the receiver's default
     * branch and round-trips through onSaveInstanceState and onCreate.
     */
    private ServiceInfoObject serviceInfo;

    private TunnelManager vpnController;
    private SessionController sessionManager;
    /**
     * Policy version reported by the last keep-alive that asked for a download.
     * handleUpdatePolicyResponse compares it with configManager's stored version to decide whether
     * the tunnel must be updated, then stores it on success.
     */
    private long keepAlivePolicyVersion = 0;
    /**
     * Counts VPN consent attempts since the last reset; sendVpnServiceIntent gives up once it
     * passes 2. It is reset in onStart and after the broadcast-driven startVpn.
     */
    private int vpnPrepareCount = 0;
    /**
     * Shared by the keep-alive and policy-download callbacks. onNext sets it so the matching
     * onComplete leaves the progress dialog open for the follow-up step, and onComplete clears it
     * afterwards.
     */
    private boolean policyUpdatePending = false;
    /**
     * Once true, goToLogin clears the user session and restarts the application instead of opening
     * the login screen. It is set by the all-services deregistration callbacks and by a
     * DEVICE_RETIRED notification, and nothing in this class resets it.
     */
    private boolean sessionClearPending;
    /**
     * Must be created in onCreate because registerForActivityResult has to be called before the
     * activity reaches the started state; sendVpnServiceIntent launches it with the consent intent
     * from VpnService.prepare.
     */
    private ActivityResultLauncher<Intent> vpnPrepareLauncher;
    /**
     * Kept in a field so hideEnableServiceDialog can dismiss the current instance before a new one
     * is shown, or when validateSession finds an enabled service.
     */
    private DialogView enableServiceDialog = null;
    /**
     * Registered in onCreate as not exported and unregistered in onDestroy. It dispatches on the
     * integer "result" extra; the codes are only those matched in the switch below.
     */
    private BroadcastReceiver serviceIntentReceiver = new BroadcastReceiver() {
        // Time of the last accepted refresh for result code 1. The value 0 means no refresh has
        // happened yet, so the first event always goes through.
        private long lastRefreshMillis = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" extra defaults to 0 and therefore takes the same path as an
            // explicit code 0.
            int result = intent.getIntExtra("result", 0);
            // The extra defaults to -1, so only an explicit value of 1 asks startVpn to show a
            // progress dialog.
            boolean showDialog = intent.getIntExtra("showDialogue", -1) == 1;
            ZLogger.d("MainActivity", "LandetoServiceIntReceiver called : " + result);
            switch (result) {
                case 0:
                    onServiceStatusChanged(false);
                    break;
                case 1:
                    // Refresh at most once per second
                    if (lastRefreshMillis == 0 || (System.currentTimeMillis() - lastRefreshMillis) >= TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)) {
                        // Example: with refreshes at 1000 ms, 1500 ms and 2100 ms, the second is
                        // dropped (500 < 1000) and the third runs (1100 >= 1000). The timestamp
                        // moves only when a refresh runs, so dropped events do not push the window
                        // forward.
                        applyKeepAliveResult(false);
                        lastRefreshMillis = System.currentTimeMillis();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    dismissProgress();
                    // The VPN is started only if private access is entitled and not switched off,
                    // or internet security is entitled and either not switched off or has a
                    // pending reactivation timer. Example: ZPA entitled with private access off,
                    // ZIA entitled with internet security off and 0 reactivation minutes skips the
                    // start and shows a toast.
                    if ((deviceManager.isZpaEnabledForUser() && !deviceManager.isPrivateAccessOff()) || (deviceManager.isZiaEnabledForUser() && (!deviceManager.isInternetSecurityOff() || deviceManager.getReactivateWebSecurityMinutes() > 0))) {
                        startVpn(AppStrings.starting_vpn, showDialog);
                        // The prepare counter is cleared after startVpn, so the next
                        // broadcast-driven start again gets two consent attempts.
                        vpnPrepareCount = 0;
                    } else {
                        ZLogger.i("MainActivity", "Skipping startVPN as both proxy and zpn are turned off!");
                        ToastHelper.showToast("MainActivity", getString(AppStrings.services_turned_off));
                    }
                    break;
                case 6:
                    // Code 6 runs the full logout sequence, including deregistration and the later
                    // application restart.
                    logout();
                    break;
                default:
                    // Any other code rebuilds serviceInfo from the current flags and re-commits
                    // the selected detail fragment so it shows them. If selectedOption matches
                    // none of the five ids, only serviceInfo is refreshed.
                    serviceInfo = new ServiceInfoObject(configManager.getUserObject().getUserId(), !deviceManager.isInternetSecurityOff(),
                            !deviceManager.isPrivateAccessOff(), !deviceManager.isDigitalExperienceOff());
                    if (selectedOption == AppStrings.internet_security) {
                        commitFragment(IdRes.fragment_container, InternetSecurityFragment.newInstance(MainActivity.this, serviceInfo),
                                getString(AppStrings.internet_security));
                    } else if (selectedOption == AppStrings.private_access) {
                        commitFragment(IdRes.fragment_container, PrivateAccessFragment.newInstance(MainActivity.this, serviceInfo),
                                getString(AppStrings.private_access));
                    } else if (selectedOption == AppStrings.digital_experience) {
                        commitFragment(IdRes.fragment_container, DigitalExperienceFragment.newInstance(MainActivity.this, serviceInfo),
                                getString(AppStrings.digital_experience));
                    } else if (selectedOption == AppStrings.no_services) {
                        commitFragment(IdRes.fragment_container, NoServicesFragment.newInstance(),
                                getString(AppStrings.no_services));
                    } else if (selectedOption == AppStrings.device_info) {
                        commitFragment(IdRes.fragment_container, DeviceInfoFragment.newInstance(configManager.getUserObject().getDeviceDetails()), getString(AppStrings.device_info));
                    }
                    break;
            }

        }
    };

    /**
     * Applies the outcome of a policy download, or of a keep-alive that needed no download. On
     * success it refreshes crash-report consent and the device fragment, runs updateEntitlements,
     * picks a VPN action, reports service changes and refreshes ZDX. On failure it only notifies
     * the user and closes the progress dialog. In both cases it finishes by storing the version
     * and sending any pending keep-alive.
     */
    private void handleUpdatePolicyResponse(ServerResponseObject responseObject) {
        EventNotifier notifier;
        if (responseObject.isSuccess()) {
            ToastHelper.showToast("MainActivity", getString(AppStrings.update_policy_success));
            notifier = new EventNotifier(this, NotificationType.UPDATE_POLICY_SUCCESS, getString(AppStrings.update_policy_success));
            notifier.setTitle(AppStrings.notification_title);
            notifier.post();
            // The policy counts as updated when the version from the keep-alive differs from the
            // stored one. Example: stored 5, keep-alive reported 6, so isPolicyUpdated is true and
            // applyKeepAliveResult(true) starts a tunnel update. After the version is stored, a
            // repeat keep-alive with 6 gives false.
            boolean isPolicyUpdated = !(keepAlivePolicyVersion == configManager.getPolicyVersion());
            if (!isPolicyUpdated) {
                ZLogger.d("MainActivity", "isPolicyUpdated is false. keepAlivePolicyVersion: " + keepAlivePolicyVersion);
            }
            ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
            CompanyObject companyObject = applicationInfoObject.companyObject;

            // Crash collection follows the privacy flag of the current application info on every
            // successful update, so turning it off in policy stops Crashlytics collection from
            // then on.
            boolean crashReportsEnabled = !applicationInfoObject.userPrivacyObject.isCrashReportingDisabled();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashReportsEnabled);

            refreshDeviceFragment();

            // updateEntitlements runs before the branches below because it can change
            // deviceManager flags they read. Example: losing ZIA sets internet security off before
            // the proxy check.
            deviceManager.setPolicyUpdated(true);
            boolean servicesUpdated = updateEntitlements();
            // When the proxy is enabled for the company but internet security is off and no VPN
            // runs, a pending reactivation timer still forces a VPN start. Otherwise only the
            // keep-alive result is applied.
            if (companyObject.isProxyEnabled() && deviceManager.isInternetSecurityOff() && !Application.isVpnRunning()) {
                if (deviceManager.getReactivateWebSecurityMinutes() > 0) {
                    ZLogger.d("MainActivity", "Proxy is turned off and Vpn is not running, but reactivateWebSecurityMinutes > 0. Starting VPN...");
                    startVpn(AppStrings.starting_vpn, true);
                } else {
                    applyKeepAliveResult(isPolicyUpdated);
                }
            } else {
                // When checkTunnelChanged restarts the service it shows its own progress dialog,
                // so applyKeepAliveResult is skipped to avoid a second dialog and a redundant
                // tunnel update.
                boolean tunnelUpdated = checkTunnelChanged();
                if (!tunnelUpdated) {
                    applyKeepAliveResult(isPolicyUpdated);
                }
            }
            // Tells the server about service status only when updateEntitlements reports a change.
            if (servicesUpdated) {
                updateServicesStatus();
            }

            // ZDX is refreshed only for a new policy version, and only while ZDX is entitled in
            // the company object and not switched off on the device.
            if (isPolicyUpdated) {
                if (companyObject.isZdxEnabledForUser() && !deviceManager.isDigitalExperienceOff()) {
                    VpnControl.refreshZdx();
                }
            }

        } else {
            // The failure path leaves the stored policy version and entitlements untouched and
            // only closes the progress dialog after the toast and notification.
            ToastHelper.showToast("MainActivity", getString(AppStrings.update_policy_failed));
            notifier = new EventNotifier(this, NotificationType.UPDATE_POLICY_FAILURE, getString(AppStrings.update_policy_failed));
            notifier.setTitle(AppStrings.notification_title);
            notifier.post();
            dismissProgress();
        }

        // The keep-alive version is recorded only after a successful download. A pending
        // keep-alive goes out after both success and failure, and its flag is cleared first so it
        // is sent once.
        if (responseObject.isSuccess()) {
            configManager.setPolicyVersion(keepAlivePolicyVersion);
        }
        if (configManager.isKeepAlivePending()) {
            configManager.setKeepAlivePending(false);
            KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver(Application.getContext());
            keepAliveReceiver.sendKeepAlive();
        }

    }

    /**
     * Sends the start or stop command to the tunnel, then records the requested state in
     * deviceManager. startVpnService and logout read that flag to stop a running capture first.
     */
    private void startStopPacketCapture(boolean startCapture) {

        if (startCapture) {
            ZLogger.d("MainActivity", "Start packet capture!");
            TunnelBridge.send(new TunnelCommandMessage(TunnelCommandType.START_PACKET_CAPTURE));

        } else {
            ZLogger.d("MainActivity", "Stop packet capture!");
            TunnelBridge.send(new TunnelCommandMessage(TunnelCommandType.STOP_PACKET_CAPTURE));
        }
        deviceManager.setPacketCaptureRunning(startCapture);
    }


    /**
     * Compares the entitlements stored in deviceManager (old) with those in the freshly downloaded
     * company object (new) and applies the differences. It returns false when nothing should be
     * reported: posture-based entitlement was just turned on, nothing changed, or no service is
     * left and logout was started. It returns true otherwise, including the logout case in the
     * path without dynamic entitlement support, and the caller then calls updateServicesStatus.
     */
    private boolean updateEntitlements() {
        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        CompanyObject companyObject = applicationInfoObject.companyObject;

        ZLogger.d("MainActivity", "usePostureBasedEntitlement old value: " + deviceManager.usePostureBasedEntitlement() + ", new value: " + companyObject.usePostureBasedEntitlement());
        boolean entitlementEnabled = deviceManager.isZiaEnabledForUser();
        boolean entitlementAccess = deviceManager.isZpaEnabledForUser();
        boolean dynamicEnabled = deviceManager.isZdxEnabledForUser();

        // Values from the latest policy
        boolean newentitlementEnabled = companyObject.isZiaEnabledForUser();
        boolean newentitlementAccess = companyObject.isZpaEnabledForUser();
        boolean newdynamicEnabled = companyObject.isZdxEnabledForUser();

        // Keep the stored entitlements when posture based entitlement was off and is now on
        if (!deviceManager.usePostureBasedEntitlement() && companyObject.usePostureBasedEntitlement()) {
            ZLogger.i("MainActivity", "Skipping dynamic service entitlement change.");
            // Writes the old values back into the company object so this policy changes no
            // entitlement. It also stores the new posture setting, so the next policy is compared
            // normally, and sets the entitlement timestamp to -1.
            companyObject.setZiaEnabledForUser(entitlementEnabled);
            companyObject.setZpaEnabledForUser(entitlementAccess);
            companyObject.setZdxEnabledForUser(dynamicEnabled);
            deviceManager.setUsePostureBasedEntitlement(companyObject.usePostureBasedEntitlement());
            companyObject.setEntitlementTimestamp(-1);
            return false;
        } else if (entitlementEnabled == newentitlementEnabled &&
                entitlementAccess == newentitlementAccess &&
                dynamicEnabled == newdynamicEnabled) {
            ZLogger.i("MainActivity", "No dynamic services Entitlement change.");
            return false;
        } else {
            ZLogger.i("MainActivity", "Dynamic services entitlement change detected.");
            ZLogger.i("MainActivity", "Old Entitlements: ZIAEnabledForUser: " + entitlementEnabled +
                    ", ZPAEnabledForUser: " + entitlementAccess +
                    ", ZDXEnabledForUser: " + dynamicEnabled);
            ZLogger.i("MainActivity", "New Entitlements: ZIAEnabledForUser: " + newentitlementEnabled +
                    ", ZPAEnabledForUser: " + newentitlementAccess +
                    ", ZDXEnabledForUser: " + newdynamicEnabled);

            // Java gives && higher precedence than ||, so this reads as (new ZIA and ZIA logout
            // required) or (new ZDX and ZDX logout required).
            boolean askLogout = newentitlementEnabled && companyObject.isZiaLogoutRequired() || newdynamicEnabled && companyObject.isZdxLogoutRequired();
            boolean askReLogin_for_zia = !entitlementEnabled && newentitlementEnabled;
            boolean removeZia = entitlementEnabled && !newentitlementEnabled;
            boolean askReLogin_for_upm = !dynamicEnabled && newdynamicEnabled;

            // Without dynamic entitlement support, a newly granted service is not started in
            // place. It is either handled by logging out or recorded as disabled with a re-login
            // notification.
            if (!configManager.isDynamicEntitlementSupported()) {

                if (askLogout) {

                    ZLogger.d("MainActivity", "Logout ZCC for ZIA :" + companyObject.isZiaLogoutRequired() + ", ZDX : " + companyObject.isZdxLogoutRequired());
                    logout();
                    return true;
                }

                if (askReLogin_for_zia) {
                    ZLogger.i("MainActivity", "ZIA is enabled as per latest policy. Re-login to register with ZIA");
                    // The local new value is forced to false as well, so the checks further down
                    // treat ZIA as still off. Example: if ZPA and ZDX are also off in the new
                    // policy, all three values are now false and the user is logged out.
                    newentitlementEnabled = false;
                    companyObject.setZiaEnabledForUser(newentitlementEnabled);
                    deviceManager.setZiaEnabledForUser(newentitlementEnabled);
                    NotificationType type1 = NotificationType.RELOGIN_FOR_ZIA_ACCESS;
                    EventNotifier notifier = new EventNotifier(this, type1);
                    notifier.setTitle(AppStrings.notification_title);
                    notifier.post();
                }

                if (askReLogin_for_upm) {
                    ZLogger.i("MainActivity", "UPM is enabled as per latest policy. Re-login to register with UPM");
                    newdynamicEnabled = false;
                    companyObject.setZdxEnabledForUser(newdynamicEnabled);
                    deviceManager.setZdxEnabledForUser(newdynamicEnabled);
                    NotificationType type2 = NotificationType.RELOGIN_FOR_UPM_ACCESS;
                    EventNotifier notifier = new EventNotifier(this, type2);
                    notifier.setTitle(AppStrings.notification_title);
                    notifier.post();
                }

            } else {
                // With dynamic support, a removed ZIA turns internet security off immediately. The
                // proxy registration is dropped only when ZDX, which also depends on it, is not
                // granted either. The screen is then rebuilt through validateSession.
                if (removeZia) {
                    ZLogger.i("MainActivity", "ZIA is disabled in latest policy");
                    deviceManager.setZiaEnabledForUser(false);
                    deviceManager.setInternetSecurityOff(true);
                    if (!newdynamicEnabled) {
                        deviceDeregister(ServiceType.PROXY);
                        configManager.setZiaRegistered(false);
                    }
                    validateSession(true);
                } else if (askReLogin_for_zia) {
                    // A newly granted ZIA is switched on in place. refreshTunnelState restarts the
                    // tunnel so it takes effect, and handleNotification shows the toast and
                    // rebuilds the screen.
                    deviceManager.setZiaEnabledForUser(true);
                    deviceManager.setInternetSecurityOff(false);
                    NotificationType type = NotificationType.INTERNET_SECURITY_ENABLED;
                    refreshTunnelState();
                    handleNotification(type);

                }
            }
            // No service left for the user: logout is started and false is returned, so the caller
            // does not also send a services update.
            if (!newentitlementEnabled && !newentitlementAccess && !newdynamicEnabled) {
                ZLogger.i("MainActivity", "No service is enabled for the user. Unregistering device from MA.");
                logout();
                return false;
            } else if ((entitlementEnabled || dynamicEnabled) && !newentitlementEnabled && !newdynamicEnabled) {
                ZLogger.i("MainActivity", "Unregistering with ZIA as ZIA/ZDX are disabled for the user.");
                deviceDeregister(ServiceType.PROXY);

                configManager.setZiaRegistered(false);
            }

            // Example: old ZPA false and new ZPA true sets ZPA entitled, clears the private access
            // off flag, closes any progress dialog, restarts the tunnel and shows
            // ZPA_ACCESS_ENABLED. Going the other way deregisters ZPA without changing the off
            // flag.
            if (entitlementAccess != newentitlementAccess) {
                NotificationType type3 = null;
                if (newentitlementAccess) {
                    ZLogger.d("MainActivity", "ZPA is enabled");
                    deviceManager.setZpaEnabledForUser(true);
                    deviceManager.setPrivateAccessOff(false);
                    type3 = NotificationType.ZPA_ACCESS_ENABLED;
                } else {
                    ZLogger.d("MainActivity", "ZPA is disabled");
                    ZLogger.i("MainActivity", "Unregistering with ZPA as ZPA is disabled for the user.");
                    deviceManager.setZpaEnabledForUser(false);
                    deviceDeregister(ServiceType.ZPA);
                    type3 = NotificationType.ZPA_ACCESS_DISABLED;
                }
                dismissProgress();
                refreshTunnelState();
                handleNotification(type3);
            }

            // A ZDX change starts or stops ZDX through VpnControl and shows a toast. When ZDX is
            // dropped while ZIA is also off, the proxy registration is released before ZDX stops.
            if (dynamicEnabled != newdynamicEnabled) {
                if (newdynamicEnabled) {
                    // ZDX is only enabled for a user that already had ZIA
                    if (entitlementEnabled) {
                        ZLogger.d("MainActivity", "ZDX is enabled");
                        deviceManager.setZdxEnabledForUser(true);
                        deviceManager.setDigitalExperienceOff(false);
                        NotificationType type4 = NotificationType.ZDX_ENABLED;
                        //Enable ZDX
                        VpnControl.startZdx();
                        handleNotification(type4);
                    } else {
                        ZLogger.i("MainActivity", "Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                    }
                } else {
                    ZLogger.d("MainActivity", "ZDX is disabled");
                    // Only the new ZIA value matters here, because a device still entitled to ZIA
                    // keeps its proxy registration after ZDX goes away.
                    if (!newentitlementEnabled) {
                        ZLogger.i("MainActivity", "ZIA and ZDX both are disabled, calling deregister");
                        deviceDeregister(ServiceType.PROXY);
                        configManager.setZiaRegistered(false);
                    }
                    deviceManager.setZdxEnabledForUser(false);
                    NotificationType type5 = NotificationType.ZDX_DISABLED;
                    //Disable ZDX
                    VpnControl.stopZdx(false);
                    handleNotification(type5);
                }
            }

        }
        return true;
    }


    /**
     * Commits the fragment only while the check on fragmentManager passes; otherwise the request
     * is logged as dropped and lost. A non-null option string (the detail container) uses the
     * chain that takes it, and a null one (the services container from postServicesFragment) uses
     * the chain without it.
     */
    private void commitFragment(int container, Fragment fragment, String option) {
        ZLogger.d("MainActivity", "committed : " + container);
        if (!fragmentManager.P0()) {
            if (option != null) {
                ZLogger.d("MainActivity", "done");
                fragmentManager.o()
                        .o(container, fragment, option).f();
            } else {
                fragmentManager.o()
                        .n(container, fragment).f();
            }

        } else {
            ZLogger.d("MainActivity", "dropped");
        }
    }

    /**
     * Restarts the tunnel through TunnelManager. Callers show their own progress dialog or toast
     * around it.
     */
    private void refreshTunnelState() {
        vpnController.restart();
    }

    /**
     * Restarts the service when the running state and the need for a tunnel disagree. Example: the
     * VPN is running but neither the ZIA nor the ZPA tunnel is enabled any more, so it restarts
     * and returns true. Running with a tunnel needed, or stopped with none needed, returns false.
     */
    private boolean checkTunnelChanged() {
        boolean vpnRunning = Application.isVpnRunning();
        boolean tunnelRequired = Application.isZiaTunnelEnabled() || Application.isZpaTunnelEnabled();

        if ((!vpnRunning && tunnelRequired) || (vpnRunning && !tunnelRequired)) {
            ZLogger.d("MainActivity", "Tunnel changed, will restart VPN");
            dismissProgress();
            restartService();
            return true;
        }
        return false;
    }

    /**
     * The counter goes up before the check, so the third call since the last reset gives up with a
     * toast and a notification. A declined consent calls back in here through
     * handleVpnPrepareResult, which allows at most two consent prompts per reset.
     */
    private void sendVpnServiceIntent() {
        vpnPrepareCount++;
        if (vpnPrepareCount > 2) {
            ZLogger.d("MainActivity", "sendVPNServiceIntent: vpnPrepareCount: " + vpnPrepareCount);
            ToastHelper.showToast("MainActivity", getString(AppStrings.vpn_prepare_failed));
            EventNotifier notifier = new EventNotifier(this, NotificationType.VPN_PREPARE_FAILED, getString(AppStrings.vpn_prepare_failed));
            notifier.post();
            return;
        }

        // VpnService.prepare returns null when consent is already granted. In that case the result
        // handler is called directly with RESULT_OK instead of launching the system dialog.
        Intent intent = VpnService.prepare(this);
        ZLogger.d("MainActivity", "sendVPNServiceIntent: setting Application.setVpnStartPrompted : true");
        Application.setVpnStartPrompted(true);
        if (intent != null) {
            vpnPrepareLauncher.launch(intent);
        } else {
            handleVpnPrepareResult(new ActivityResult(RESULT_OK, null));
        }
    }

    /**
     * Replaces any dialog already showing with a new one whose only action opens the login screen
     * with an alert. validateSession shows it when neither ZIA nor ZPA is entitled.
     */
    private void showEnableServiceDialog() {
        ZLogger.d("MainActivity", "Showing Enable Service Dialog...");
        hideEnableServiceDialog();
        enableServiceDialog = new DialogView(this, LayoutRes.enable_service_dialog, getString(AppStrings.dialog_title));
        TextView dialogTitle = (TextView) enableServiceDialog.findViewById(IdRes.dialog_message);
        dialogTitle.setText(getString(AppStrings.enable_service_prompt));

        // The cancel button is hidden, so the only way out of the dialog is through the login
        // screen.
        enableServiceDialog.findViewById(IdRes.cancel_button).setVisibility(View.GONE);
        TextView okButton = (TextView) enableServiceDialog.findViewById(IdRes.ok_button);
        okButton.setText(getString(AppStrings.enable_service_button));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZLogger.d("MainActivity", "Closing Enable Service Dialog and calling Login Activity...");
                enableServiceDialog.dismiss();
                goToLogin(true, null);
            }
        });


        enableServiceDialog.show();
    }

    /**
     * Runs only when the keep-alive stored a log fetch timestamp above 0. If the log mode is not
     * verbose yet, it switches to verbose and counts the mode change before uploading. In both
     * cases the upload goes to the company's log upload URL, path and token.
     */
    private void sendLogsIfVerbose(UserObject userObject, CompanyObject companyObject) {
        if (!(deviceManager.getLogFetchTs() <= 0)) {
            if (configManager.getLogMode() != LogLevel.VERBOSE.getValue()) {
                ZLogger.d("MainActivity", "Current log mode is : " + configManager.getLogMode());
                setLogMode(LogLevel.VERBOSE.getValue());
                deviceManager.setLogModeChangeCount(deviceManager.getLogModeChangeCount() + 1);
                LogModeRequest logModeRequest = new LogModeRequest(getApplicationContext());
                logModeRequest.uploadLogs(userObject.getUserId(), companyObject.getLogUploadConfig().getUrl(), companyObject.getLogUploadConfig().getPath(), companyObject.getLogUploadConfig().getToken());
            } else {
                ZLogger.d("MainActivity", "Current log mode is already Verbose");
                LogModeRequest logModeRequest = new LogModeRequest(getApplicationContext());
                logModeRequest.uploadLogs(userObject.getUserId(), companyObject.getLogUploadConfig().getUrl(), companyObject.getLogUploadConfig().getPath(), companyObject.getLogUploadConfig().getToken());
            }
        }
    }

    /**
     * A failure to show the progress dialog is logged and swallowed, so internet security is
     * started whether or not the dialog appears. The start, stop and private-access variants below
     * follow the same pattern.
     */
    private void showInternetSecurityStartDialog() {
        try {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.starting_internet_security));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Internet Security");
            progressDialog.show();
        } catch (Exception exp) {
            ZLogger.e("MainActivity", "Error Showing Progress dialog for Starting Internet Security " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }

        vpnController.startInternetSecurity();
    }

    /**
     * Refuses to start when no service would use the VPN. With showDialog false, any progress
     * dialog still showing is closed so it does not stay open during a silent start.
     */
    private void startVpn(int messageId, boolean showDialog) {
        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        CompanyObject companyObject = applicationInfoObject.companyObject;
        // Starts when an entitled service is not switched off, when the company has the proxy
        // disabled, or when a reactivation timer is set. Example: ZIA entitled with internet
        // security off, proxy enabled and 0 minutes, and no ZPA, means nothing starts.
        if ((deviceManager.isZpaEnabledForUser() && !deviceManager.isPrivateAccessOff()) ||
                (deviceManager.isZiaEnabledForUser() && !deviceManager.isInternetSecurityOff()) ||
                !companyObject.isProxyEnabled() || (deviceManager.getReactivateWebSecurityMinutes() != 0)) {
            if (showDialog) {
                try {
                    progressDialog = ProgressDialogs.create(MainActivity.this, getString(messageId));
                    ZLogger.d("MainActivity", "Showing Process Dialog for" + getString(messageId));
                    progressDialog.show();
                } catch (Exception exp) {
                    ZLogger.e("MainActivity", "Error showing progress dialog for startVPN: " + exp.getLocalizedMessage());
                    exp.printStackTrace();
                }
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startVpnService();
        } else {
            ZLogger.i("MainActivity", "Skipping startVPN as both proxy and zpn are turned off!");
        }
    }

    /**
     * Requests consent or starts the VPN unless a consent request is already waiting. Any
     * exception is logged through ZLogger and not rethrown.
     */
    private void startVpnService() {
        ZLogger.d("MainActivity", "startVPNService Called");
        try {
            // A running packet capture is stopped before the VPN is started again.
            if (deviceManager.isPacketCaptureRunning()) {
                startStopPacketCapture(false);
            }
            ZLogger.d("MainActivity", "message received to start vpn");
            // The condition passes whenever the VPN is not established, even while it is running
            // or connecting. Example: running=true, connecting=false, established=false passes;
            // running=false, connecting=true, established=true does not.
            if ((!Application.isVpnRunning() && !Application.isVpnConnecting())
                    || !(Application.isVpnEstablished())) {
                if (!Application.isVpnPermissionPending()) {
                    sendVpnServiceIntent();
                }
            }

        } catch (Exception e) {
            ZLogger.c("MainActivity", "Exception in Starting Vpn Srevices", e);
        }
    }

    private void showPrivateAccessStartDialog() {
        try {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.starting_private_access));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Private Access");
            progressDialog.show();
        } catch (Exception exp) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Starting Private Access " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }

        vpnController.startPrivateAccess();
    }

    private void showInternetSecurityStopDialog() {
        try {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.stopping_internet_security));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Internet Security");
            progressDialog.show();
        } catch (Exception exp) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Internet Security " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }

        vpnController.stopInternetSecurity();

    }

    private void showPrivateAccessStopDialog() {
        try {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.stopping_private_access));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Private Access");
            progressDialog.show();
        } catch (Exception exp) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Private  " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }

        vpnController.stopPrivateAccess();

    }

    /**
     * Re-creates the device info fragment only when it is the selected option, so its details
     * reflect the latest user object.
     */
    private void refreshDeviceFragment() {
        if (selectedOption == AppStrings.device_info) {
            commitFragment(IdRes.fragment_container, DeviceInfoFragment.newInstance(configManager.getUserObject().getDeviceDetails()), getString(AppStrings.device_info));
        }
    }

    /**
     * Reports to the server that a service was switched off, with the reason the user typed. The
     * response is only logged and the request is kept in disposables.
     */
    private void reportServiceDisabled(String service, String reason) {
        // PasswordAction.fromValue turns the service value back into its enum only for the log
        // line.
        ZLogger.i("MainActivity", "Service Disabled: " + PasswordAction.fromValue(service) + " Reason : " + reason);

        ApiCallback<ServerResponseObject> updateCallback = new ApiCallback<ServerResponseObject>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                if (serverResponseObject.isSuccess()) {
                    ZLogger.d("MainActivity", "UpdateService successful");
                } else {
                    ZLogger.d("MainActivity", "UpdateService unsuccessful");
                }
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("MainActivity", "Error Occurred while updateServices : " + e.getLocalizedMessage());
                e.printStackTrace();

            }
        };

        ApiRequest apiRequest = new ApiRequest(updateCallback);

        UpdateServicesPayload payload = new UpdateServicesPayload(service, reason);
        disposables.add(apiRequest.updateServices(payload));
    }

    /**
     * Sends the no-argument services payload after an entitlement change. As with
     * reportServiceDisabled, success and failure are only logged.
     */
    private void updateServicesStatus() {
        ZLogger.i("MainActivity", "Updating services status");

        ApiCallback<ServerResponseObject> updateCallback = new ApiCallback<ServerResponseObject>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                if (serverResponseObject.isSuccess()) {
                    ZLogger.d("MainActivity", "UpdateService successful");
                } else {
                    ZLogger.d("MainActivity", "UpdateService unsuccessful");
                }
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("MainActivity", "Error Occurred while updateServices : " + e.getLocalizedMessage());
                e.printStackTrace();

            }
        };

        ApiRequest apiRequest = new ApiRequest(updateCallback);

        UpdateServicesPayload payload = new UpdateServicesPayload();
        disposables.add(apiRequest.updateServices(payload));
    }

    /**
     * Closes any current dialog first, so at most one progress dialog is open. For a new policy it
     * opens the tunnel-update dialog and asks TunnelManager to update the tunnel; otherwise it
     * just refreshes the device fragment.
     */
    private void applyKeepAliveResult(boolean policyUpdated) {

        dismissProgress();
        if (policyUpdated) {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.updating_tunnel));
            ZLogger.d("MainActivity", "Showing Process Dialog for Updating Tunnel");
            progressDialog.show();

            vpnController.updateTunnel();
        } else {
            refreshDeviceFragment();
            if (!configManager.hasPolicyUpdateError()) {
                ZLogger.d("MainActivity", "Keep Alive Policy Update was successful");
            }
        }
    }

    /**
     * The app list upload runs on its own thread so it does not block onCreate.
     */
    private void uploadApps() {
        Thread uploadAppThread = new Thread(new UploadTask(TaskType.UPLOAD_APPS));
        uploadAppThread.start();
    }

    /**
     * Any result other than RESULT_OK asks for consent again, and sendVpnServiceIntent's counter
     * limits how many times that can happen. On success the VPN is started through TunnelManager.
     */
    private void handleVpnPrepareResult(ActivityResult result) {
        ZLogger.d("MainActivity", " Service Int activity result :" + result);
        if (result.b() == RESULT_OK) {
            ZLogger.d("MainActivity", "Vpn prepare success");
            vpnController.startVpn();
        } else {
            ZLogger.d("MainActivity", "Vpn prepare error: " + result);
            sendVpnServiceIntent();

        }
    }

    /**
     * Deregisters the device for one service type. For ServiceType.ALL, both completion and error
     * end in goToLogin with sessionClearPending set, which clears the session and restarts the
     * application.
     */
    private void deviceDeregister(ServiceType serviceType) {
        ZLogger.d("MainActivity", "deviceDeregister called for serviceType : " + serviceType.toString());

        UserObject userObject = configManager.getUserObject();
        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();

        // The company id stays 0 when there is no application info or company object, and the
        // request is still sent.
        int companyId = 0;

        if (!(applicationInfoObject == null || applicationInfoObject.companyObject == null)) {
            companyId = applicationInfoObject.companyObject.getCompanyId();
        }

        ApiCallback<ServerResponseObject> deregisterCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                // Only the all-services case leaves the screen; single-service deregistrations
                // stay here.
                if (serviceType == ServiceType.ALL) {
                    sessionClearPending = true;
                    ZLogger.d("MainActivity", "Device Deregister case for All Service Type, clearing session and Login Activity called");
                    goToLogin(true, null);
                }
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                onDeregistrationResult(serverResponseObject, serviceType);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e("MainActivity", "Error Occurred while deviceDeregister : " + e.getLocalizedMessage());
                e.printStackTrace();
                ToastHelper.showMessage("MainActivity", getString(AppStrings.request_failed));
                if (serviceType == ServiceType.ALL) {
                    sessionClearPending = true;
                    goToLogin(true, null);
                }
            }
        };

        ApiRequest apiRequest = new ApiRequest(deregisterCallback);
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();

        // All request arguments are read now, before this method returns. logout relies on this
        // because it clears the user object right after calling this.
        disposables.add(apiRequest.deregisterDevice(serviceType, userObject.getUserId(), deviceInfoProvider.getDeviceObject(),
                userObject.getSessionToken(), userObject.getCloudId(), userObject.getUdid(), deviceInfoProvider.getDeviceId(), companyId));
    }

    /**
     * Builds the confirmation dialog for turning private access off. The password field appears
     * only when the policy holds a non-empty ZPA password, and the reason field only when the
     * policy requires a reason. The checks happen in onPrivateAccessDisableConfirm.
     */
    private void showDisablePrivateAccessDialog() {
        ZLogger.d("MainActivity", "disablePrivateAccess is called");
        final DialogView dialog = new DialogView(this, LayoutRes.password_dialog, getString(AppStrings.dialog_title));

        final TextView disableServiceStatus = (TextView) dialog.findViewById(IdRes.status_text);
        disableServiceStatus.setVisibility(View.INVISIBLE);
        TextView disableServicePrompt = (TextView) dialog.findViewById(IdRes.dialog_message);
        disableServicePrompt.setText(getString(AppStrings.disable_private_access_prompt));

        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        String password = null;
        // With no password policy the password stays null, so no password is asked for.
        if (applicationInfoObject.proxyPolicyObject.getPasswordPolicy() != null) {
            password = applicationInfoObject.proxyPolicyObject.getPasswordPolicy().getZpaPassword();
        }

        final EditText privateAccessPassword = (EditText) dialog.findViewById(IdRes.password_input);
        privateAccessPassword.setHint(AppStrings.password_hint);
        TextView disableServiceOkButton = (TextView) dialog.findViewById(IdRes.ok_button);
        disableServiceOkButton.setText(getString(AppStrings.turn_off));
        final boolean passwordRequired;
        if (password != null && !password.isEmpty()) {
            passwordRequired = true;
        } else {
            passwordRequired = false;
        }
        if (passwordRequired) {
            privateAccessPassword.setVisibility(View.VISIBLE);
        }
        final EditText reasonText = (EditText) dialog.findViewById(IdRes.reason_input);
        boolean reasonRequired = applicationInfoObject.proxyPolicyObject.isDisableReasonRequired();
        if (reasonRequired) {
            reasonText.setVisibility(View.VISIBLE);
        }
        boolean finalReasonRequired = reasonRequired;
        // password is assigned twice, so it is not effectively final and cannot be captured by the
        // lambda; this copy can be captured.
        String finalPassword = password;
        disableServiceOkButton.setOnClickListener(clicked -> onPrivateAccessDisableConfirm(passwordRequired, privateAccessPassword, disableServiceStatus, reasonText, finalReasonRequired, finalPassword, dialog, clicked));


        TextView disableServiceCancelButton = (TextView) dialog.findViewById(IdRes.cancel_button);
        disableServiceCancelButton.setOnClickListener(clicked -> closePrivateAccessDialog(dialog, clicked));


        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling ZPA");
        dialog.show();

    }

    /**
     * Same flow as the private access dialog, but with the ZIA password and
     * onInternetSecurityDisableConfirm; cancelling only closes the dialog.
     */
    private void showDisableInternetSecurityDialog() {
        DialogView dialog = new DialogView(this, LayoutRes.password_dialog, getString(AppStrings.dialog_title));
        final TextView disableServiceStatus = (TextView) dialog.findViewById(IdRes.status_text);
        disableServiceStatus.setVisibility(View.INVISIBLE);
        TextView disableServicePrompt = (TextView) dialog.findViewById(IdRes.dialog_message);
        disableServicePrompt.setText(getString(AppStrings.disable_internet_security_prompt));

        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        String password = null;
        if (applicationInfoObject.proxyPolicyObject.getPasswordPolicy() != null) {
            password = applicationInfoObject.proxyPolicyObject.getPasswordPolicy().getZiaPassword();
        }
        final EditText disableServicePassword = (EditText) dialog.findViewById(IdRes.password_input);
        disableServicePassword.setHint(AppStrings.password_hint);
        TextView disableServiceOkButton = (TextView) dialog.findViewById(IdRes.ok_button);
        disableServiceOkButton.setText(getString(AppStrings.turn_off));
        final boolean passwordRequired;
        if (password != null && !password.isEmpty()) {
            passwordRequired = true;
        } else {
            passwordRequired = false;
        }
        if (passwordRequired) {
            disableServicePassword.setVisibility(View.VISIBLE);
        }
        final EditText reasonText = (EditText) dialog.findViewById(IdRes.reason_input);
        boolean reasonRequired = applicationInfoObject.proxyPolicyObject.isDisableReasonRequired();
        if (reasonRequired) {
            reasonText.setVisibility(View.VISIBLE);
        }
        boolean finalReasonRequired = reasonRequired;
        String finalPassword1 = password;
        disableServiceOkButton.setOnClickListener(clicked -> onInternetSecurityDisableConfirm(passwordRequired, disableServicePassword, disableServiceStatus, reasonText, finalReasonRequired, finalPassword1, dialog, clicked));


        TextView disableServiceCancelButton = (TextView) dialog.findViewById(IdRes.cancel_button);
        disableServiceCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZLogger.d("MainActivity", "Cancelling Turning Off Internet Security...");
                dialog.dismiss();
            }
        });

        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling Internet Security");
        dialog.show();

    }

    /**
     * Same flow again for digital experience, using the ZDX password and onZdxDisableConfirm.
     */
    private void showDisableZdxDialog() {
        ZLogger.d("MainActivity", "disableZDX is called");
        final DialogView dialog = new DialogView(this, LayoutRes.password_dialog, getString(AppStrings.dialog_title));
        final TextView disableServiceStatus = (TextView) dialog.findViewById(IdRes.status_text);
        disableServiceStatus.setVisibility(View.INVISIBLE);
        TextView disableServicePrompt = (TextView) dialog.findViewById(IdRes.dialog_message);
        disableServicePrompt.setText(getString(AppStrings.disable_digital_experience_prompt));

        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        String password = null;
        if (applicationInfoObject.proxyPolicyObject.getPasswordPolicy() != null) {
            password = applicationInfoObject.proxyPolicyObject.getPasswordPolicy().getZdxPassword();
        }

        final EditText disableServicePassword = (EditText) dialog.findViewById(IdRes.password_input);
        disableServicePassword.setHint(AppStrings.password_hint);
        TextView disableServiceOkButton = (TextView) dialog.findViewById(IdRes.ok_button);
        disableServiceOkButton.setText(getString(AppStrings.turn_off));
        final boolean passwordRequired;
        if (password != null && !password.isEmpty()) {
            passwordRequired = true;
        } else {
            passwordRequired = false;
        }
        if (passwordRequired) {
            disableServicePassword.setVisibility(View.VISIBLE);
        }
        final EditText reasonText = (EditText) dialog.findViewById(IdRes.reason_input);
        boolean reasonRequired = applicationInfoObject.proxyPolicyObject.isDisableReasonRequired();
        if (reasonRequired) {
            reasonText.setVisibility(View.VISIBLE);
        }
        boolean finalReasonRequired = reasonRequired;
        String finalPassword2 = password;
        disableServiceOkButton.setOnClickListener(clicked -> onZdxDisableConfirm(passwordRequired, disableServicePassword, disableServiceStatus, reasonText, finalReasonRequired, finalPassword2, dialog, clicked));

        TextView disableServiceCancelButton = (TextView) dialog.findViewById(IdRes.cancel_button);
        disableServiceCancelButton.setOnClickListener(clicked -> closeZdxDialog(dialog, clicked));


        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling ZDX");
        dialog.show();

    }

    /**
     * Shows a toast for the known notification types and ignores the text for other types. It
     * always ends by calling validateSession(true), which rebuilds the fragments while keeping the
     * current selection.
     */
    private void handleNotification(NotificationType type) {
        switch (type) {
            case ZPA_ACCESS_ENABLED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.zpa_access_enabled));
                break;

            case ZPA_ACCESS_DISABLED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.zpa_access_disabled));
                break;
            // Marks the session for clearing, so the next goToLogin restarts the application
            // instead of only opening the login screen.
            case DEVICE_RETIRED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.device_retired));
                sessionClearPending = true;
                break;
            case START_PACKET_CAPTURE:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.packet_capture_started));
                break;
            case STOP_PACKET_CAPTURE:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.packet_capture_stopped));
                break;
            case ZDX_ENABLED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.zdx_enabled));
                break;
            case ZDX_DISABLED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.zdx_disabled));
                break;
            case INTERNET_SECURITY_ENABLED:
                ToastHelper.showMessage("MainActivity", getString(AppStrings.internet_security_enabled));
                break;
            default:
                break;
        }
        validateSession(true);

    }

    private void hideEnableServiceDialog() {
        ZLogger.d("MainActivity", "Hide Enable Service Dialog...");
        if (enableServiceDialog != null && enableServiceDialog.isShowing()) {
            enableServiceDialog.dismiss();
        }

    }

    /**
     * Receives notification values from the EventBus. onCreate subscribes it on the main thread,
     * so handleNotification can touch views directly.
     */
    private class UiNotificationListener implements SignalObserver<Short> {
        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(Short val) {

            // The Short is converted back to its enum. The toString call in the next line would
            // fail if fromValue returned null for an unknown value.
            NotificationType notType = NotificationType.fromValue(val.shortValue());
            ZLogger.d("MainActivity", "UIBroadcast Received with Notification : " + notType.toString());

            handleNotification(notType);
        }

        @Override
        public void onError(Throwable e) {
            ZLogger.e("MainActivity", "Error Occurred while receiving NotificationEnum : " + e.getLocalizedMessage());
            e.printStackTrace();

        }
    }

    /**
     * Checks run in a fixed order: empty password, then empty trimmed reason, then verifyPassword.
     * Each failure shows its message in the status view and leaves the dialog open. Only when all
     * pass is private access marked off and stopped.
     */
    private void onPrivateAccessDisableConfirm(boolean passwordRequired, EditText disableServicePassword, TextView disableServiceStatus, EditText reasonText, boolean reasonRequired, String password, DialogView dialog, View clicked) {
        if (passwordRequired && disableServicePassword.getText().toString().isEmpty()) {
            disableServiceStatus.setVisibility(View.VISIBLE);
            disableServiceStatus.setText(getString(AppStrings.password_required));
            return;
        }

        // The reason is trimmed only for the emptiness check, so whitespace-only text counts as
        // missing.
        String newreason = reasonText.getText().toString().trim();
        if (reasonRequired && newreason.isEmpty()) {
            disableServiceStatus.setVisibility(View.VISIBLE);
            disableServiceStatus.setText(getString(AppStrings.reason_required));
            return;
        }

        if (passwordRequired) {
            if (!verifyPassword(disableServicePassword.getText().toString(), password, PasswordAction.ZPA)) {
                disableServiceStatus.setVisibility(View.VISIBLE);
                disableServiceStatus.setText(getString(AppStrings.invalid_password));
                ZLogger.d("MainActivity", "Invalid password, unable to turn off Private Access");
                return;
            }

        }
        ZLogger.d("MainActivity", "Turning off Private Access...");
        dialog.dismiss();
        // The off flag is set before the stop so that startVpn checks and later keep-alives see
        // private access as switched off.
        deviceManager.setPrivateAccessOff(true);
        showPrivateAccessStopDialog();

        // An immediate keep-alive is sent only when SessionManager has a nonzero keep-alive
        // interval.
        if (SessionManager.getInstance().getKeepAliveInterval() != 0) {
            KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver(Application.getContext());
            keepAliveReceiver.sendKeepAlive();
        }

        // The reason is reported without trimming, and only when the policy requires one.
        if (reasonRequired)
            reportServiceDisabled(PasswordAction.ZPA.getValue(), reasonText.getText().toString());

    }

    private static void closePrivateAccessDialog(DialogView dialog, View clicked) {
        dialog.dismiss();
    }

    /**
     * Same checks as the private access confirmation; on success it also records when internet
     * security was turned off.
     */
    private void onInternetSecurityDisableConfirm(boolean passwordRequired, EditText disableServicePassword, TextView disableServiceStatus, EditText reasonText, boolean reasonRequired, String password, DialogView dialog, View clicked) {
        if (passwordRequired && disableServicePassword.getText().toString().isEmpty()) {
            disableServiceStatus.setText(getString(AppStrings.password_required));
            disableServiceStatus.setVisibility(View.VISIBLE);
            return;
        }

        String newreason = reasonText.getText().toString().trim();
        if (reasonRequired && newreason.isEmpty()) {
            disableServiceStatus.setVisibility(View.VISIBLE);
            disableServiceStatus.setText(getString(AppStrings.reason_required));
            return;
        }

        if (passwordRequired) {
            if (!verifyPassword(disableServicePassword.getText().toString(), password, PasswordAction.ZIA)) {
                ZLogger.d("MainActivity", "Invalid password, unable to turn off Internet Security");
                disableServiceStatus.setVisibility(View.VISIBLE);
                disableServiceStatus.setText(getString(AppStrings.invalid_password));
                return;
            }
        }
        ZLogger.d("MainActivity", "Turning off Internet Security...");
        dialog.dismiss();
        deviceManager.setInternetSecurityOff(true);
        // The off time is taken from the wall clock in milliseconds, just after the off flag is
        // set.
        deviceManager.setInternetSecurityOffTime(System.currentTimeMillis());
        showInternetSecurityStopDialog();

        if (SessionManager.getInstance().getKeepAliveInterval() != 0) {
            KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver(Application.getContext());
            keepAliveReceiver.sendKeepAlive();
        }

        if (reasonRequired)
            reportServiceDisabled(PasswordAction.ZIA.getValue(), reasonText.getText().toString());

    }

    /**
     * Same checks as the other confirmations. The ZDX stop and its short progress dialog happen
     * only while ZDX is entitled and not already off, but the off flag, keep-alive and reason
     * report happen in every successful case.
     */
    private void onZdxDisableConfirm(boolean passwordRequired, EditText disableServicePassword, TextView disableServiceStatus, EditText reasonText, boolean reasonRequired, String password, DialogView dialog, View clicked) {
        if (passwordRequired && disableServicePassword.getText().toString().isEmpty()) {
            ZLogger.d("MainActivity", "Invalid password, unable to turn off Digital Experience");
            disableServiceStatus.setVisibility(View.VISIBLE);
            disableServiceStatus.setText(getString(AppStrings.password_required));
            return;
        }

        String newreason = reasonText.getText().toString().trim();
        if (reasonRequired && newreason.isEmpty()) {
            disableServiceStatus.setVisibility(View.VISIBLE);
            disableServiceStatus.setText(getString(AppStrings.reason_required));
            return;
        }

        if (passwordRequired) {
            if (!verifyPassword(disableServicePassword.getText().toString(), password, PasswordAction.ZDX)) {
                ZLogger.d("MainActivity", "Invalid password, unable to turn off Digital Experience");
                disableServiceStatus.setVisibility(View.VISIBLE);
                disableServiceStatus.setText(getString(AppStrings.invalid_password));
                return;
            }
        }
        ZLogger.d("MainActivity", "Turning off Internet Digital Experience...");

        dialog.dismiss();

        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        CompanyObject companyObject = applicationInfoObject.companyObject;
        if ((companyObject.isZdxEnabledForUser() && !deviceManager.isDigitalExperienceOff())) {
            try {
                progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.stopping_digital_experience));
                progressDialog.show();
                // The dialog closes itself after 3000 ms, because VpnControl.stopZdx gives no
                // completion callback here.
                new Handler().postDelayed(this::dismissProgress, 3000L);
            } catch (Exception exp) {
                ZLogger.e("MainActivity", "Error displaying progress dialog " + exp.getLocalizedMessage());

            }

            VpnControl.stopZdx(false);

        }
        deviceManager.setDigitalExperienceOff(true);
        if (SessionManager.getInstance().getKeepAliveInterval() != 0) {
            KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver(Application.getContext());
            keepAliveReceiver.sendKeepAlive();
        }

        if (reasonRequired)
            reportServiceDisabled(PasswordAction.ZDX.getValue(), reasonText.getText().toString());
    }

    private static void closeZdxDialog(DialogView dialog, View clicked) {
        dialog.dismiss();
    }

    /**
     * Target of vpnPrepareLauncher; it forwards the consent result unchanged.
     */
    private void onVpnPrepareResult(ActivityResult result) {
        handleVpnPrepareResult(result);
    }


    /**
     * Unlike dismissProgress, this also clears the field, so a later check for an existing dialog
     * sees none.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on a worker thread started by startPacketCaptureWithDialog: it waits 3000 ms, sends the
     * capture command, then closes the dialog on the UI thread. An interrupted wait is logged and
     * the command is still sent.
     */
    private void togglePacketCaptureAsync(boolean startCapture) {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException exp) {
            ZLogger.e("MainActivity", "Error while sleeping thread: " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }
        startStopPacketCapture(startCapture);
        // Dialogs must be touched on the UI thread, so the dismissal is posted there from the
        // worker thread.
        this.runOnUiThread(() -> dismissProgressDialog());
    }

    /**
     * Maps a known error title to its longer description and shows it with a help button and an OK
     * button. Titles are compared to the localized strings, so callers must pass the text in the
     * current locale.
     */
    private void showTunnelErrorDialog(String errorString) {

        ZLogger.d("MainActivity", "Showing Error Dialog for Tunnel error : " + errorString);
        DialogView dialog = new DialogView(this, LayoutRes.error_dialog, getString(AppStrings.dialog_title));

        View contactHelpButton = (TextView) dialog.findViewById(IdRes.help_button);
        TextView errorDescription = (TextView) dialog.findViewById(IdRes.status_text);
        String errorText;

        if (errorString.equals(getString(AppStrings.captive_portal_error))) {
            errorText = getString(AppStrings.captive_portal_error_description);
        } else if (errorString.equals(getString(AppStrings.connection_error))) {
            errorText = getString(AppStrings.connection_error_description);
        } else if (errorString.equals(getString(AppStrings.network_error))) {
            errorText = getString(AppStrings.network_error_description);
        } else if (errorString.equals(getString(AppStrings.driver_error))) {
            errorText = getString(AppStrings.driver_error_description);
        } else if (errorString.equals(getString(AppStrings.internal_error))) {
            errorText = getString(AppStrings.internal_error_description);
        } else if (errorString.equals(getString(AppStrings.vpn_error))) {
            errorText = getString(AppStrings.vpn_error_description);
        } else if (errorString.equals(getString(AppStrings.firewall_error))) {
            errorText = getString(AppStrings.firewall_error_description);
        } else if (errorString.equals(getString((AppStrings.dns_error)))) {
            errorText = getString(AppStrings.dns_error_description);
        } else if (errorString.equals(getString((AppStrings.end_fwav_error)))) {
            errorText = getString(AppStrings.end_fwav_error_description);
        } else if (errorString.equals(getString((AppStrings.auth_error)))) {
            errorText = getString(AppStrings.auth_error_description);
        } else if (errorString.equals(getString((AppStrings.chaining_auth_error)))) {
            errorText = getString(AppStrings.chaining_auth_error_description);
        } else if (errorString.equals(getString((AppStrings.service_error)))) {
            errorText = getString(AppStrings.service_error_description);
            // For the service error the help button is made invisible, so no help page is offered.
            contactHelpButton.setVisibility(View.INVISIBLE);
        } else {
            // Unrecognised titles are shown as the description itself.
            errorText = errorString;
        }
        errorDescription.setText(errorText);

        Button errorOkButton = (Button) dialog.findViewById(IdRes.error_ok_button);

        contactHelpButton.setOnClickListener(clicked -> openErrorHelp(errorString, clicked));
        errorOkButton.setOnClickListener(clicked -> closeErrorDialog(dialog, clicked));
        dialog.show();
    }

    /**
     * Builds the anchor for the help page from the error title and opens it with openUrl.
     */
    private void openErrorHelp(String errorString, View clicked) {
        String code;

        if (errorString.equals(getString(AppStrings.captive_portal_error)) ||
                errorString.equals(getString(AppStrings.connection_error)) ||
                errorString.equals(getString(AppStrings.network_error)) ||
                errorString.equals(getString(AppStrings.driver_error)) ||
                errorString.equals(getString(AppStrings.internal_error)) ||
                errorString.equals(getString(AppStrings.vpn_error)) ||
                errorString.equals(getString(AppStrings.firewall_error)) ||
                errorString.equals(getString(AppStrings.dns_error))) {
            // For these titles the anchor is the localized title with spaces replaced by
            // underscores and lowercased. Example: "Network Error" becomes "network_error".
            code = errorString.replace(" ", "_").toLowerCase();
        } else if (errorString.equals(getString(AppStrings.end_fwav_error))) {
            code = "end_fwav_error";
        } else if (errorString.equals(getString(AppStrings.auth_error))) {
            code = "auth_error";
        } else if (errorString.equals(getString(AppStrings.chaining_auth_error))) {
            code = "chaining_auth_error";
        } else {
            // Any other title, including the service error, gets a null anchor.
            code = null;
        }
        String url = "https://help.landeto.com/client-connector/landeto-client-connector-connection-status-errors#" + code;
        openUrl(url);
    }

    private static void closeErrorDialog(DialogView dialog, View clicked) {
        ZLogger.d("MainActivity", "Closing Error Dialog...");
        dialog.dismiss();
    }

    /**
     * Posts the services fragment commit through mainHandler, creating it on first use or pointing
     * the existing one at this activity.
     */
    private void postServicesFragment(final boolean[] servicesStatus) {


        // The handler outlives this activity across recreation, so setActivity moves it to the
        // current instance.
        if (mainHandler == null) {
            mainHandler = new MainHandler(this);
            ZLogger.d("MainActivity", "Creating new handler with target : " + MainActivity.this.getClass().getSimpleName());
        } else {
            ZLogger.d("MainActivity", "Handler existing, setting new target : " + MainActivity.this.getClass().getSimpleName());
            ((MainHandler) mainHandler).setActivity(this);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment servicesFragment = ServicesFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBooleanArray("services", servicesStatus);
                    // selectedOption is read when the runnable runs, not when it is posted, so a
                    // selection changed in between is the one the fragment receives.
                    bundle.putInt("selectedOption", selectedOption);
                    servicesFragment.w1(bundle);
                    commitFragment(IdRes.services_container, servicesFragment, null);
                } catch (Exception exp) {
                    ZLogger.e("MainActivity", "Error while replacing fragment : " + exp.getLocalizedMessage());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Ties crash reports and analytics to the user id.
     */
    private void reportSessionValidated() {

        // Also logs a "session_validated" analytics event with success set to true each time
        // validateSession reaches an entitled user.
        FirebaseCrashlytics.getInstance().setUserId(configManager.getUserObject().getUserId());
        analytics.setUserId(configManager.getUserObject().getUserId());
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", true);
        analytics.logEvent("session_validated", bundle);

    }

    /**
     * Handles the keep-alive reply that updatePolicy requested. On success it stores the log
     * fields, then either downloads the policy the reply asks for or treats the reply itself as an
     * up-to-date policy response. A "not registered" error logs out; other errors notify the user.
     * Any exception closes the progress dialog.
     */
    private void handleKeepAliveResponse(ServerResponseObject serverResponseObject, UserObject userObject, DeviceObject deviceObject, CompanyObject companyObject) {
        try {
            if (serverResponseObject.isSuccess()) {
                KeepAliveObject keepAliveObject = (KeepAliveObject) serverResponseObject.getData();

                // Store values from the latest keep-alive response
                deviceManager.setLogFetchTs(keepAliveObject.logFetchTs);
                // A successful keep-alive clears any pending log upload request and its id.
                deviceManager.setLogUploadRequested(false);
                deviceManager.setLogUploadId("");

                // Any policy type other than NONE needs a download; its version is kept for the
                // comparison in handleUpdatePolicyResponse.
                if (keepAliveObject.getPolicyType() != PolicyType.NONE) {
                    ZLogger.d("MainActivity", "Downloading policy from MA.");
                    keepAlivePolicyVersion = keepAliveObject.getPolicyVersion();
                    ApiCallback<ServerResponseObject> policyCallback = new ApiCallback<ServerResponseObject>() {
                        @Override
                        public void onComplete() {
                            sendLogsIfVerbose(userObject, companyObject);
                            // Shares policyUpdatePending with the keep-alive callback. The dialog
                            // stays open when onNext already handled a response, because that
                            // handler opens or closes dialogs itself.
                            if (!policyUpdatePending) {
                                dismissProgress();
                            }
                            policyUpdatePending = false;
                        }

                        @Override
                        public void onNext(ServerResponseObject serverResponseObject) {
                            policyUpdatePending = true;
                            handleUpdatePolicyResponse(serverResponseObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                        }
                    };
                    ApiRequest policyApiRequest = new ApiRequest(policyCallback);
                    policyApiRequest.downloadPolicy(userObject.getSessionToken(), deviceObject, userObject.getCloudId(),
                            userObject.getUdid(), keepAliveObject.getPolicyType(),
                            keepAliveObject.getPolicyKey(), AppInfoHolder.getInstance().getApplicationInfo().getPolicyToken());


                } else {
                    ZLogger.i("MainActivity", "Policy up to date.");
                    // No download is needed, so the keep-alive reply goes through the same success
                    // path as a downloaded policy.
                    sendLogsIfVerbose(userObject, companyObject);
                    handleUpdatePolicyResponse(serverResponseObject);
                }
            } else {
                // A device that the server no longer knows is logged out, which also deregisters
                // it for all services.
                if (serverResponseObject.getErrorCode() == ErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                    ZLogger.i("MainActivity", "Device retire received, unregister to be called");
                    logout();
                } else {
                    ZLogger.i("MainActivity", "Keepalive failed.");
                    dismissProgress();
                    ToastHelper.showToast("MainActivity", getString(AppStrings.update_policy_failed));
                    EventNotifier notifier = new EventNotifier(this, NotificationType.UPDATE_POLICY_FAILURE, getString(AppStrings.update_policy_failed));
                    notifier.setTitle(AppStrings.notification_title);
                    notifier.post();
                }

            }

        } catch (Exception exp) {
            ZLogger.e("MainActivity", "onKeepAliveResponse error : " + exp.getLocalizedMessage());
            exp.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Opens the company's captive portal host when one is configured; otherwise it opens a check
     * address on the gateway of the configured cloud name.
     */
    public void openCaptivePortal() {
        String portalUrl;
        ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
        if (applicationInfoObject != null && !applicationInfoObject.companyObject.getCaptivePortalHost().isEmpty()) {
            portalUrl = "http://" + applicationInfoObject.companyObject.getCaptivePortalHost();
        } else {
            portalUrl = "http://gateway." + configManager.getCloudName() + ".net/generate_204";
        }
        // This is a plain ACTION_VIEW intent, so the system picks the app that handles the
        // address.
        Intent customTabsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl));
        startActivity(customTabsIntent);
    }


    /**
     * Shows the start or stop dialog on the UI thread, then does the 3000 ms wait and the command
     * on a new thread so the UI is not blocked.
     */
    public void startPacketCaptureWithDialog(boolean startCapture) {
        if (startCapture) {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.starting_packet_capture));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Packet Capture");
        } else {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.stopping_packet_capture));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Packet Capture");
        }

        progressDialog.show();
        new Thread(() -> togglePacketCaptureAsync(startCapture)).start();
    }


    /**
     * Public so fragments and the broadcast flow can restart the tunnel. A failure to show the
     * dialog does not prevent the restart.
     */
    public void restartService() {
        try {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.restarting_service));
            ZLogger.d("MainActivity", "Showing Process Dialog for Restarting service");
            progressDialog.show();
        } catch (Exception exp) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Restarting services " + exp.getLocalizedMessage());
            exp.printStackTrace();
        }
        refreshTunnelState();
    }

    /**
     * ZDX is restarted only when NetworkDomainInfo reports itself available; otherwise the user
     * only gets a toast.
     */
    public void restartZdx() {
        if (NetworkDomainInfo.getInstance().isAvailable()) {
            progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.restarting_zdx));
            ZLogger.d("MainActivity", "restartZdx");
            progressDialog.show();
            new Handler().postDelayed(this::dismissProgress, 3000L);
            VpnControl.restartZdx();
        } else {
            ToastHelper.showToast("MainActivity", getString(AppStrings.zdx_restart_failed));
        }
    }

    /**
     * Skips the dialog once the activity is finishing or destroyed. runOnUiThread lets callers on
     * any thread use this method.
     */
    public void showErrorForCode(String errorMsg) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.runOnUiThread(() -> showTunnelErrorDialog(errorMsg));
        }

    }

    /**
     * Stops the VPN and ZDX and resets tunnel state before leaving. With sessionClearPending set
     * it clears the session and restarts the application; otherwise the base class opens the login
     * screen.
     */
    @Override
    protected void goToLogin(boolean showAlert, String messageId) {
        vpnController.stopVpn();
        VpnControl.stopZdx(false);
        TunnelStateManager.getInstance().reset();
        if (sessionClearPending) {
            clearUserSession();
            ZLogger.d("MainActivity", "Clearing user session and restarting Application");
            Application.restartApplication(this);
        } else {
            super.goToLogin(showAlert, messageId);
        }
    }

    /**
     * Also called from onDestroy and logout, so SessionController.stop may run more than once.
     */
    protected void stopSessionManager() {
        sessionManager.stop();
    }

    /**
     * Guards uninstall with the policy's uninstall password when one is set. A signed-in user is
     * logged out first with pendingLogout set, so the logout dialog reads "uninstalling"; a
     * signed-out user goes straight to uninstallApp.
     */
    public void showUninstallDialog() {
        ZLogger.i("MainActivity", "Uninstall called and Showing Uninstall Dialog...");
        final DialogView dialog = new DialogView(this, LayoutRes.password_dialog, getString(AppStrings.dialog_title));

        String password;

        if (AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPasswordPolicy() != null) {
            password = AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPasswordPolicy().getUninstallPassword();
        } else {
            password = null;
        }

        EditText passwordEntryText = (EditText) dialog.findViewById(IdRes.password_input);

        final TextView uninstallStatus = (TextView) dialog.findViewById(IdRes.status_text);
        uninstallStatus.setVisibility(View.INVISIBLE);

        final boolean passwordRequired;
        if (password != null && !password.isEmpty()) {
            passwordRequired = true;
        } else {
            passwordRequired = false;
        }

        TextView uninstallPromptView = (TextView) dialog.findViewById(IdRes.dialog_message);
        uninstallPromptView.setText(getString(AppStrings.uninstall_prompt));
        TextView uninstallOkButton = (TextView) dialog.findViewById(IdRes.ok_button);
        uninstallOkButton.setText(getString(AppStrings.uninstall));
        if (passwordRequired) {
            passwordEntryText.setVisibility(View.VISIBLE);
        }

        uninstallOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (passwordRequired) {
                    if (!verifyPassword(passwordEntryText.getText().toString(), password, PasswordAction.UNINSTALL)) {
                        uninstallStatus.setVisibility(View.VISIBLE);
                        ZLogger.d("MainActivity", "Incorrect Uninstall Password!");
                        uninstallStatus.setText(getString(AppStrings.invalid_password));
                        return;
                    }
                }
                ZLogger.d("MainActivity", "Uninstalling ZAPP and Closing Uninstall Dialog...");
                dialog.dismiss();

                if (configManager.isLoggedIn()) {
                    pendingLogout = true;
                    logout();
                } else {
                    uninstallApp();
                }
            }
        });

        TextView uninstallCancelButton = (TextView) dialog.findViewById(IdRes.cancel_button);
        uninstallCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZLogger.d("MainActivity", "Cancelling Uninstall and Closing Uninstall Dialog...");
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Forces a full refresh: the keep-alive and policy timestamps are set to -1, and the
     * entitlement timestamp too unless an override exists. It then sends a keep-alive whose reply
     * goes to handleKeepAliveResponse.
     */
    public void updatePolicy() {
        progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.updating_policy));
        ZLogger.d("MainActivity", "Showing Process Dialog for Updating Policy");
        progressDialog.show();
        final UserObject userObject = configManager.getUserObject();
        final DeviceObject deviceObject = DeviceInfoProvider.getInstance().getDeviceObject();
        // These timestamps are reset before the request and before the company object is captured,
        // so the request reads the reset values.
        AppInfoHolder.getInstance().getApplicationInfo().companyObject.setKeepAliveTimestamp(-1);
        AppInfoHolder.getInstance().getApplicationInfo().companyObject.setPolicyTimestamp(-1);
        if (!AppInfoHolder.getInstance().getApplicationInfo().companyObject.hasEntitlementOverride()) {
            AppInfoHolder.getInstance().getApplicationInfo().companyObject.setEntitlementTimestamp(-1);
        }
        final CompanyObject companyObject = AppInfoHolder.getInstance().getApplicationInfo().companyObject;
        ApiCallback<ServerResponseObject> policyCallback = new ApiCallback<ServerResponseObject>() {

            @Override
            public void onComplete() {
                if (!policyUpdatePending) {
                    dismissProgress();
                }
                policyUpdatePending = false;
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                policyUpdatePending = true;
                handleKeepAliveResponse(serverResponseObject, userObject, deviceObject, companyObject);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                ZLogger.e("MainActivity", "Error Occurred while sendKeepAlive : " + e.getLocalizedMessage());
                e.printStackTrace();
                ToastHelper.showToast("MainActivity", getString(AppStrings.request_failed));

            }
        };

        // Cleared before the request so a leftover value from an earlier refresh cannot keep the
        // dialog open.
        policyUpdatePending = false;
        ApiRequest apiRequest = new ApiRequest(policyCallback);
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        // Service flags are sent as "1" or "0", together with each service's policy version from
        // the company object.
        disposables.add(apiRequest.sendKeepAlive(userObject.getSessionToken(),
                deviceObject,
                Application.getAppVersion(),
                userObject.getCloudId(),
                userObject.getUdid(),
                deviceInfoProvider.getDeviceId(),
                configManager.getUserObject().getPolicyToken(),
                companyObject.isProxyEnabled() ? "1" : "0",
                companyObject.isZpaEnabledForUser() ? "1" : "0",
                companyObject.isZdxEnabledForUser() ? "1" : "0",
                companyObject.getProxyPolicyVersion(),
                companyObject.getZpaPolicyVersion(),
                companyObject.getZdxPolicyVersion()));
    }


    /**
     * Shows the logout or uninstall dialog, switches every service flag off, stops capture,
     * services, VPN and ZDX, resets logging and tunnel state, and stops the session manager. It
     * then deregisters all services and clears local data; the deregistration callback later
     * restarts the application.
     */
    public void logout() {
        ZLogger.d("MainActivity", "Starting Logout Tasks");

        // pendingLogout is set only by the uninstall dialog, so only that path shows the
        // uninstalling text.
        progressDialog = ProgressDialogs.create(MainActivity.this, getString(pendingLogout ? AppStrings.uninstalling : AppStrings.logging_out));
        progressDialog.show();

        // Passing true makes the ZDX clear run without posting a result back, since the screen is
        // about to go away.
        clearZdxData(true);
        deviceManager.setDigitalExperienceOff(true);
        deviceManager.setInternetSecurityOff(true);
        deviceManager.setPrivateAccessOff(true);
        if (deviceManager.isPacketCaptureRunning()) {
            startStopPacketCapture(false);
        }
        vpnController.stopAllServices();
        vpnController.stopVpn();
        configManager.setLoggedIn(false);
        VpnControl.stopZdx(false);
        LogModeRequest.reset();
        TunnelStateManager.getInstance().reset();
        ZLogger.d("MainActivity", "actionOnLogout: setting Application.setVpnStartPrompted : false");
        Application.setVpnStartPrompted(false);
        stopSessionManager();
        // Must come before setUserObject(null), because deviceDeregister reads the session token
        // and ids from the user object during this call.
        deviceDeregister(ServiceType.ALL);
        configManager.setUserObject(null);
        deviceManager.clear();
        configManager.setLoggedIn(false);
        deleteConfigFile();
    }

    /**
     * Clears logs on a worker thread: it asks the app's content provider to clear the zipped logs,
     * asks the three libraries to clear theirs, then deletes log, encrypted, capture and related
     * files from the app and tunnel log directories. The outcome is posted to mainHandler as a
     * success or failure message.
     */
    public void clearLogs() {
        Thread clearLogsThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ZLogger.d("MainActivity", "clearLogs called");
                boolean isLogsDeleted = true;

                String packageName = getBaseContext().getPackageName();
                // The query is used only to trigger the provider; the returned cursor is closed
                // without being read.
                Cursor cursor = getBaseContext().getContentResolver().query(Uri.parse("content://" + packageName + ".zapp_content_provider/zip_log_clear"), null, null, null, null);

                if (cursor != null) {
                    cursor.close();
                }

                TunnelLibraryInterface.clearLogs();
                AuthLibraryInterface.clearLogs();
                ZDXLibraryInterface.clearLogs();
                String[] directoryPaths = {Application.getAppLogDir(), Application.getTunnelLogDir()};

                for (String path : directoryPaths) {
                    ZLogger.d("MainActivity", "Directory path is " + path);
                    AppDataCleaner appDataCleaner = new AppDataCleaner(MainActivity.this);
                    // The non-short-circuit & makes deleteFiles run for both directories even
                    // after the first one fails; any single failure makes the overall result
                    // false.
                    isLogsDeleted = isLogsDeleted & appDataCleaner.deleteFiles(path, new String[]{".log", ".enc", ".enc2", ".ztc", ".pcap"});
                }

                // mainHandler receives the message, so the result is handled on the handler's
                // thread and not on this worker thread.
                if (isLogsDeleted) {
                    ZLogger.d("MainActivity", "logs are successfully deleted");
                    mainHandler.sendEmptyMessage(ActivityMessage.LOG_DELETE_SUCCESS.getValue());
                } else {
                    ZLogger.d("MainActivity", "logs deletion failed");
                    mainHandler.sendEmptyMessage(ActivityMessage.LOG_DELETE_FAILED.getValue());
                }
            }
        });

        clearLogsThread.start();
    }

    /**
     * Clears ZDX data on a worker thread. Only when not logging out is the outcome posted to
     * mainHandler.
     */
    public void clearZdxData(final boolean onLogout) {
        Thread clearZDXThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZLogger.d("MainActivity", "clearZDXData called");
                if (onLogout) {
                    ZDXLibraryInterface.clearZdxData();
                    return;
                }
                if (ZDXLibraryInterface.clearZdxData()) {
                    ZLogger.d("MainActivity", "ZDX data are successfully deleted");
                    mainHandler.sendEmptyMessage(ActivityMessage.ZDX_DATA_CLEARED.getValue());
                } else {
                    ZLogger.d("MainActivity", "ZDX data deletion failed");
                    mainHandler.sendEmptyMessage(ActivityMessage.ZDX_DATA_CLEAR_FAILED.getValue());
                }

            }
        });

        clearZDXThread.start();
    }

    /**
     * The off flag is cleared before startVpn runs so its condition sees private access as on.
     * Example: ZPA entitled, private access off, VPN stopped: after clearing, ZPA-and-not-off is
     * true and startVpn proceeds.
     */
    public void togglePrivateAccess() {
        if (deviceManager.isPrivateAccessOff()) {
            // ZPA is currently off, turn it back on
            deviceManager.setPrivateAccessOff(false);
            if (Application.isVpnRunning()) {
                // VPN is running. Show dialog for starting Private Access
                showPrivateAccessStartDialog();

            } else {
                // VPN is not running. Start VPN and show start Private Access Dialog
                startVpn(AppStrings.starting_private_access, true);
            }

        } else {
            // ZPA is currently on. Ask for confirmation before turning it off
            showDisablePrivateAccessDialog();
        }
    }

    /**
     * Same pattern as togglePrivateAccess: the off flag is cleared first so startVpn or the start
     * dialog sees internet security as on.
     */
    public void toggleInternetSecurity() {
        if (deviceManager.isInternetSecurityOff()) {
            // ZIA is currently off, turn it back on
            deviceManager.setInternetSecurityOff(false);
            if (Application.isVpnRunning()) {
                // VPN is running. Show dialog for starting Internet Security
                showInternetSecurityStartDialog();

            } else {
                // VPN is not running. Start VPN and show start Internet Security Dialog
                startVpn(AppStrings.starting_internet_security, true);
            }

        } else {
            // ZIA is currently on. Ask for confirmation before turning it off
            showDisableInternetSecurityDialog();
        }
    }

    /**
     * Rebuilds the screen for a signed-in user with application info, relaunches the activity when
     * that info is missing, and otherwise uninstalls or opens the login screen. With hasSavedState
     * true the current selectedOption is kept; with false it is reset to private access when ZPA
     * is entitled, or to internet security otherwise.
     */
    protected void validateSession(boolean hasSavedState) {
        ZLogger.d("MainActivity", "validateSession Called");
        if (configManager.isLoggedIn()) {
            ZLogger.d("MainActivity", "validateSession : User is Logged In");
            if (!(AppInfoHolder.getInstance().getApplicationInfo() == null || AppInfoHolder.getInstance().getApplicationInfo().companyObject == null)) {
                CompanyObject companyObject = AppInfoHolder.getInstance().getApplicationInfo().companyObject;
                // Only ZIA and ZPA count here. Example: a user with only ZDX entitled gets the
                // enable-service dialog instead of the fragments.
                if (!(deviceManager.isZiaEnabledForUser()) && !(deviceManager.isZpaEnabledForUser())) {
                    showEnableServiceDialog();
                } else {
                    reportSessionValidated();
                    // When selective ZPN is not supported, the device's ZPA entitlement simply
                    // follows the company object.
                    if (!deviceManager.isSelectiveZpnSupported()) {
                        ZLogger.d("MainActivity", "SelectiveZpnSupported is false");
                        deviceManager.setZpaEnabledForUser(companyObject.isZpaEnabledForUser());
                    }
                    // The array order is ZIA, ZPA, ZDX, and ServicesFragment receives it in that
                    // order. ZPA and ZDX must be on in both deviceManager and the company object;
                    // ZIA only in deviceManager.
                    boolean[] servicesStatus = {deviceManager.isZiaEnabledForUser(), deviceManager.isZpaEnabledForUser() && companyObject.isZpaEnabledForUser(), deviceManager.isZdxEnabledForUser() && companyObject.isZdxEnabledForUser()};
                    configManager.setZiaEnabled(servicesStatus[0]);
                    configManager.setZpaEnabled(servicesStatus[1]);

                    if (servicesStatus[2]) {
                        collectDeviceInfo();
                    }
                    if (!hasSavedState) {
                        selectedOption = (deviceManager.isZpaEnabledForUser()
                                && companyObject.isZpaEnabledForUser()) ? AppStrings.private_access : AppStrings.internet_security;
                    }

                    postServicesFragment(servicesStatus);
                    showFragment(selectedOption);


                    FirebaseCrashlytics.getInstance().setUserId(configManager.getUserObject().getUserId());

                    hideEnableServiceDialog();

                    if (deviceManager.isBrowserAuthPending()) {
                        showBrowserAuthDialog();
                    }
                }
            } else {
                ZLogger.e("MainActivity", "validateSession : " + (AppInfoHolder.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                // Missing application info or company object restarts this screen with the same
                // intent, so onCreate runs again.
                startActivity(new Intent(getIntent()));
                finish();

            }

        } else if (configManager.isUninstallRequired()) {
            // Reached only when no user is signed in and an uninstall was requested.
            ZLogger.d("MainActivity", "Uninstall event called");
            uninstallApp();
        } else {
            ZLogger.d("MainActivity", "Validate Session: User Not Logged In, calling Login Activity");
            // Re-applies verbose mode before leaving so it stays active on the login screen.
            if (configManager.getLogMode() == LogLevel.VERBOSE.getValue()) {
                setLogMode(LogLevel.VERBOSE.getValue());
            }

            goToLogin(false, null);
        }
    }

    /**
     * The argument means ZDX is currently off: then ZDX is started with a 3000 ms progress dialog
     * and the off flag is cleared. Otherwise the password-guarded disable dialog is shown.
     */
    public void controlZdx(boolean isAlreadyOff) {
        if (isAlreadyOff) {
            try {
                progressDialog = ProgressDialogs.create(MainActivity.this, getString(AppStrings.starting_digital_experience));
                ZLogger.d("MainActivity", "Showing Process Dialog for controlZDX isAlreadyOff:" + isAlreadyOff);
                progressDialog.show();
                new Handler().postDelayed(this::dismissProgress, 3000L);
            } catch (Exception exp) {
                ZLogger.e("MainActivity", "Error displaying progress dialog " + exp.getLocalizedMessage());

            }

            VpnControl.startZdx();
            deviceManager.setDigitalExperienceOff(false);

        } else {
            showDisableZdxDialog();
        }

    }

    /**
     * Sets up the toolbar, the broadcast receiver, the event bus subscription and the consent
     * launcher, then restores the selection from saved state, from the launching bundle, or from a
     * fresh start. It then validates the session, starts the session manager and starts or
     * restarts the VPN as needed. Finally it handles a browser-auth token passed in the intent
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("MainActivity", "onCreate called");
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        fragmentManager = W();

        setContentView(LayoutRes.activity_main);
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        IntentFilter intentFilter = new IntentFilter("landeto_service_intent");
        Application.setMainActivityRunning(true);
        deviceManager.setAppVersion(Application.getAppVersion());

        // On API 33 and above registerReceiver takes the export flag directly; older versions go
        // through ContextCompat with the same not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, serviceIntentReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Observing on the main thread lets UiNotificationListener update views. The subscription
        // is added to disposables with the other requests.
        disposables.add(EventBus.getInstance().observe().observeOn(SchedulerProvider.mainThread())
                .subscribeWith(new UiNotificationListener()));
        new EventNotifier(this, new NotificationInfoObject());
        h0().t(false);
        toolbar.setLogo(DrawableRes.toolbar_logo);
        toolbar.L(0, 0);

        // This default is replaced below when saved state holds a restored copy.
        serviceInfo = new ServiceInfoObject(configManager.getUserObject().getUserId(), !deviceManager.isInternetSecurityOff(),
                !deviceManager.isPrivateAccessOff(), !deviceManager.isDigitalExperienceOff());

        Bundle toolBarbundleExtra = getIntent().getBundleExtra("OPTION_TAG");

        vpnController = TunnelManager.getInstance();
        sessionManager = SessionController.getInstance();
        // Registered during onCreate, before the activity is started, as registerForActivityResult
        // requires.
        vpnPrepareLauncher = registerForActivityResult(new e.c_2(),
                result -> onVpnPrepareResult(result));

        boolean validateState = false;
        boolean restartRequired = false;
        // The typed getParcelable overload exists from API 33, so older versions use the untyped
        // call.
        if (savedInstanceState != null) {
            ZLogger.d("MainActivity", "Saved Instance State is not null");
            selectedOption = savedInstanceState.getInt("OPTION_TAG");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                serviceInfo = savedInstanceState.getParcelable(getString(AppStrings.service_info_key), ServiceInfoObject.class);
            } else {
                serviceInfo = savedInstanceState.getParcelable(getString(AppStrings.service_info_key));
            }

            validateState = true;
        } else if (toolBarbundleExtra != null) {
            // A launching bundle restores the option and may request a service restart when its
            // restart key is 1.
            selectedOption = toolBarbundleExtra.getInt("OPTION_TAG");
            restartRequired = toolBarbundleExtra.getInt(getString(AppStrings.restart_service_key), 0) == 1;
            validateState = true;
        } else if (!configManager.isUninstallRequired()) {
            // On a fresh start the tunnel controller is initialized, and ZDX is started for a
            // signed-in user when it is entitled and not off.
            ZLogger.d("MainActivity", "Uninstall is not Required");
            vpnController.initialize();
            if (configManager.isLoggedIn()) {
                ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
                if (applicationInfoObject.companyObject.isZdxEnabledForUser() && !deviceManager.isDigitalExperienceOff()) {
                    VpnControl.startZdx();
                }
            }
        }

        // true keeps the restored or passed-in selection; false lets validateSession choose the
        // default option.
        validateSession(validateState);
        sessionManager.start();
        if (configManager.isLoggedIn()) {
            ZLogger.d("MainActivity", "onCreate : User is Logged In");
            // A requested restart replaces the normal VPN start logic below.
            if (restartRequired) {
                ZLogger.d("MainActivity", "Restart Service is Required");
                restartService();
            } else {
                if (!Application.isVpnRunning()) {
                    if (getIntent().getBooleanExtra(getString(AppStrings.upload_apps_key), false)) {
                        // The extra is cleared so a later pass over the same intent does not
                        // upload the app list again.
                        getIntent().putExtra(getString(AppStrings.upload_apps_key), false);
                        uploadApps();
                    }
                    ZLogger.d("MainActivity", "getDeviceVPNStatus result is false. Starting VPN!");
                    startVpn(AppStrings.starting_vpn, true);
                } else {
                    ZLogger.d("MainActivity", "VPN Service is Running");
                    // The VPN service is running but its interface is not, so it is started again
                    // without a dialog.
                    if (!Application.isTunInterfaceRunning()) {
                        ZLogger.d("MainActivity", "isTunInterfaceRunning result is false. Starting VPN!");
                        startVpn(AppStrings.starting_vpn, false);
                    }
                }
            }

        }
        // A token URI is handled only while browser authentication is pending. The data is then
        // removed from the intent so it is not handled twice.
        if (getIntent() != null && getIntent().getData() != null) {

            String uriString = getIntent().getDataString();
            ZLogger.d("MainActivity", "Uri in main is not null");

            if (uriString.contains("zsa://token") && deviceManager.isBrowserAuthPending()) {
                closeCustomTab(uriString);
                getIntent().setData(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.main_menu, menu);
        return true;
    }

    /**
     * Stops the session manager and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        ZLogger.d("MainActivity", "onDestroy called");
        super.onDestroy();
        stopSessionManager();

        Application.setMainActivityRunning(false);
        unregisterReceiver(serviceIntentReceiver);

    }

    /**
     * Bringing the screen back with a new intent starts the VPN with a dialog when either the VPN
     * or its interface is not running.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        ZLogger.d("MainActivity", "onNewIntent");
        if (configManager.isLoggedIn()) {
            if (!Application.isVpnRunning() || !Application.isTunInterfaceRunning()) {
                ZLogger.d("MainActivity", "Vpn is not running! Starting VPN!");
                startVpn(AppStrings.starting_vpn, true);
            }
        }


    }

    /**
     * Only the logout item is handled here; every item is still passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == IdRes.action_logout) {
            ZLogger.d("MainActivity", "logout clicked...");
            showLogoutDialog(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ZLogger.d("MainActivity", "onPause");
        super.onPause();

    }

    @Override
    protected void onPostResume() {
        ZLogger.d("MainActivity", "onPostResume");

        super.onPostResume();
    }

    /**
     * On API 33 and above a permission answer may change what the device info fragment shows, so
     * it is refreshed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            refreshDeviceFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        ZLogger.i("MainActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(saveInstanceState);

    }

    /**
     * validateSession(true) keeps the current selection. The VPN is started silently when its
     * interface is not running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.d("MainActivity", "onResume ");
        validateSession(true);
        if (configManager.isLoggedIn()) {
            if (!Application.isTunInterfaceRunning()) {
                ZLogger.d("MainActivity", "Starting VPN!");
                startVpn(AppStrings.starting_vpn, false);
            }
        }


    }

    /**
     * Writes the same keys that onCreate reads back from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("OPTION_TAG", selectedOption);
        outState.putParcelable(getString(AppStrings.service_info_key), serviceInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each return to the foreground allows two more consent prompts.
     */
    @Override
    protected void onStart() {
        ZLogger.i("MainActivity", "onStart");
        vpnPrepareCount = 0;
        super.onStart();

    }

    /**
     * Delegates the numeric variant to the base class; the string variant above shows the tunnel
     * error dialog.
     */
    @Override
    public void showErrorForCode(int code) {
        super.showErrorForCode(code);
    }

    /**
     * Reuses a fragment found for the option string, creates one for a known option, and commits
     * it as the selected detail. Unknown ids change nothing.
     */
    public void showFragment(int optionId) {
        FragmentManager manager = W();

        Fragment retFragment = null;
        // getString throws Resources.NotFoundException for an id that is not a string resource.
        // Example: the initial selectedOption of 0 lands here, no branch matches, and nothing is
        // committed.
        try {
            retFragment = manager.h0(getString(optionId));
        } catch (Resources.NotFoundException e) {
            retFragment = null;
        }

        if (optionId == AppStrings.internet_security) {
            if (retFragment == null) {
                retFragment = InternetSecurityFragment.newInstance(this, serviceInfo);
            }
        } else if (optionId == AppStrings.private_access) {
            if (retFragment == null) {
                retFragment = PrivateAccessFragment.newInstance(this, serviceInfo);
            }
        } else if (optionId == AppStrings.digital_experience) {
            if (retFragment == null) {
                retFragment = DigitalExperienceFragment.newInstance(this, serviceInfo);
            }
        } else if (optionId == AppStrings.no_services) {
            if (retFragment == null) {
                retFragment = NoServicesFragment.newInstance();
            }
        } else if (optionId == AppStrings.device_info) {
            if (retFragment == null) {
                retFragment = DeviceInfoFragment.newInstance(configManager.getUserObject().getDeviceDetails());
            }
        }

        if (retFragment != null) {
            selectedOption = optionId;
            commitFragment(IdRes.fragment_container, retFragment, getString(optionId));
        }

    }

    /**
     * The menu item is disabled while the dialog is open, so repeated taps cannot open a second
     * dialog. A non-empty logout password from policy is checked with verifyPassword before logout
     * runs.
     */
    protected void showLogoutDialog(final MenuItem menuItem) {
        ZLogger.i("MainActivity", "Logout Called!");
        menuItem.setEnabled(false);


        final DialogView dialog = new DialogView(this, LayoutRes.password_dialog, getString(AppStrings.dialog_title));

        String password;
        if (AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPasswordPolicy() != null) {
            password = AppInfoHolder.getInstance().getApplicationInfo().proxyPolicyObject.getPasswordPolicy().getLogoutPassword();
        } else {
            password = null;
        }

        EditText passwordEntryText = (EditText) dialog.findViewById(IdRes.password_input);
        passwordEntryText.setHint("Logout Password");

        final TextView logoutStatus = (TextView) dialog.findViewById(IdRes.status_text);
        logoutStatus.setVisibility(View.GONE);

        final boolean passwordRequired;
        if (password != null && !password.isEmpty()) {
            passwordRequired = true;
        } else {
            passwordRequired = false;
        }

        TextView logoutPromptView = (TextView) dialog.findViewById(IdRes.dialog_message);
        logoutPromptView.setText(getString(AppStrings.logout_prompt));
        TextView logoutOkButton = (TextView) dialog.findViewById(IdRes.ok_button);
        logoutOkButton.setText(getString(AppStrings.logout));
        if (passwordRequired) {
            passwordEntryText.setVisibility(View.VISIBLE);
        }

        String finalPassword = password;
        logoutOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ZLogger.d("MainActivity", "Logout: ok");


                if (passwordRequired) {
                    if (!verifyPassword(passwordEntryText.getText().toString(), finalPassword, PasswordAction.LOGOUT)) {
                        logoutStatus.setVisibility(View.VISIBLE);
                        logoutStatus.setText(getString(AppStrings.invalid_password));
                    } else {
                        logoutStatus.setVisibility(View.GONE);
                        dialog.dismiss();
                        logout();

                    }
                } else {
                    logoutStatus.setVisibility(View.GONE);
                    dialog.dismiss();
                    logout();
                }
                // The menu item is enabled again after every OK tap, even after a wrong password
                // while the dialog stays open.
                menuItem.setEnabled(true);
            }
        });

        TextView logoutCancelButton = (TextView) dialog.findViewById(IdRes.cancel_button);
        logoutCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZLogger.d("MainActivity", "Logout: cancel");
                dialog.dismiss();
                menuItem.setEnabled(true);
            }
        });

        ZLogger.d("MainActivity", "Showing dialog to confirm for Logout");
        dialog.show();
    }

}
