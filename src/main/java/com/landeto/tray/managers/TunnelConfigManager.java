/*
 * Manages the lifecycle of a separate VPN service process from the app side. It binds to that
 * service, sends it commands as Android Message objects through a connector, and reacts to the
 * replies that come back on the main thread. A small state machine held in this singleton
 * (STOPPED, STARTING, RUNNING, STOPPING) decides which commands may go out. Many public methods
 * send only while RUNNING; the start methods bind first and send START_VPN_SERVICE when the
 * CLIENT_REGISTERED reply arrives. Stopping unbinds, and a background poller then waits for the
 * process to exit, finalizes state on the main thread and can restart the service. Config-carrying
 * commands attach JSON built at send time from the stored client configuration, the preferences
 * and the user object, and replies are rebroadcast to the app as result-code intents and status
 * events.
 */
package com.landeto.tray.managers;

import app.tunnel.ServiceCommand;

import app.util.JsonManager;
import app.util.CommonUtilities;

import store.ConfigStore;

import config.ClientConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.business.responsecontracts.SMCAResponseContract;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.modelobjects.MessengerObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXConfigObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.ServiceInfoObject;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.zsvpn.services.messengerservices.LandetoService;

import app.diagnostics.TrayUtilities;

import errors.ExceptionUtils;

import app.diagnostics.UserIdUtils;

import app.resources.StringIds;

import app.tunnel.ClientState;
import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.tunnel.TunnelState;

import app.codes.ServiceState;

import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;

import events.StatusPublisher;
import events.ZdxStatusEvents;

import app.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TunnelConfigManager {
    private static final String TAG = "ZServiceIntManager";

    /**
     * Lazily created by getInstance; there is one manager, so all callers share a single FSM state
     * and a single connector.
     */
    private static TunnelConfigManager instance;

    /**
     * Device-level toggles (turned-off flags for each feature, packet capture, always-on VPN) and
     * the app-level status store (connect and disconnect timers, tunnel status, user object). Both
     * singletons are fetched once in the constructor.
     */
    private final DevicePreferences settings;
    private final AppPreferences    statusStore;

    /**
     * Created on the first ensureBoundIfNeeded call and then reused. While it is null, every send
     * and stopLandetoService return early, so nothing reaches the service before
     * startLandetoAndVpnService has run.
     */
    private LandetoServiceConnector messengerManager;

    /**
     * A single daemon thread runs pollVpnExit. As a daemon it does not keep the process alive, and
     * because it is single-threaded, no two poll bodies run at the same time.
     */
    private final ScheduledExecutorService exitPollExecutor =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "zsvpn-exit-poller");
                t.setDaemon(true);
                return t;
            });

    /**
     * Lets the poller thread hand state changes (markStopped, onVpnProcessExited) back to the main
     * thread, where messageHandler also handles the service replies.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the active exit poll, or null when none is scheduled. pollVpnExit clears it when it
     * finishes. Set and clear happen under this object's monitor, so startExitPoller and a
     * finishing poll do not both swap it.
     */
    private final AtomicReference<ScheduledFuture<?>> exitPollFuture = new AtomicReference<>(null);

    /**
     * Service lifecycle FSM state.
     */
    private volatile ServiceState state = ServiceState.STOPPED;
    /**
     * Wall-clock time of the last accepted transition. transitionState and restartLandetoService
     * compare against it to detect a state stuck past STATE_STUCK_TIMEOUT_MS. It starts at 0, so
     * the first comparison always sees a very large gap.
     */
    private volatile long stateChangedAt = 0;
    /**
     * Set by restartLandetoService just before a stop. onVpnProcessExited consumes it to start the
     * service again. A stop that the FSM rejects clears it, so a stale restart cannot fire on some
     * later exit.
     */
    private volatile boolean restartPending = false;
    /**
     * Set when a policy update brought no new policy version. The next updateTunnelConfig then
     * only reports the update done (result 1), as nothing changed for the tunnel.
     */
    private volatile boolean policyUnchanged = false;

    /**
     * 60 seconds. A STARTING or STOPPING state older than this no longer blocks a transition.
     */
    private static final long   STATE_STUCK_TIMEOUT_MS = 60_000;

    /**
     * Atomic state transition. Returns true if transition succeeded.
     * During transition period (within stuck timeout), further transitions are rejected.
     * After timeout, forced transition is allowed to prevent permanent stuck.
     */
    private synchronized boolean transitionState(ServiceState newState) {
        // A request for the current state counts as success and leaves stateChangedAt untouched,
        // so repeated requests do not extend the stuck window.
        if (newState == state) return true;

        long now = System.currentTimeMillis();
        long gap = now - stateChangedAt;

        // The rules below only block requests. A request for STOPPED is never blocked. Example:
        // the state has been STOPPING for 5,000 ms and STARTING is requested; the gap of 5000 is
        // below 60000, so the request is rejected. After 61,000 ms the same request is accepted.
        if (newState == ServiceState.STARTING) {
            // From RUNNING, STARTING is refused however old the state is; only a stop can leave
            // RUNNING toward a new start.
            if (state == ServiceState.RUNNING) {
                ZLogger.d(TAG, "FSM: BLOCK " + state + " \u2192 " + newState);
                return false;
            }
            if ((state == ServiceState.STARTING || state == ServiceState.STOPPING) && gap < STATE_STUCK_TIMEOUT_MS) {
                ZLogger.d(TAG, "FSM: BLOCK " + state + " \u2192 " + newState + " (not STOPPED, " + gap + "ms < timeout)");
                return false;
            }
        } else if (newState == ServiceState.RUNNING) {
            // Only block RUNNING while a stop is in flight, unless the stop
            // has been stuck beyond the timeout.
            if (state == ServiceState.STOPPING && gap < STATE_STUCK_TIMEOUT_MS) {
                ZLogger.d(TAG, "FSM: BLOCK " + state + " \u2192 " + newState + " (stop in progress, " + gap + "ms < timeout)");
                return false;
            }
        } else if (newState == ServiceState.STOPPING) {
            // A stop is refused from STOPPED at any age. From STARTING it is refused only inside
            // the timeout, and from RUNNING it always passes.
            if (state == ServiceState.STOPPED) {
                ZLogger.d(TAG, "FSM: BLOCK " + state + " \u2192 " + newState);
                return false;
            }
            if ((state == ServiceState.STARTING || state == ServiceState.STOPPING) && gap < STATE_STUCK_TIMEOUT_MS) {
                ZLogger.d(TAG, "FSM: BLOCK " + state + " \u2192 " + newState + " (not RUNNING, " + gap + "ms < timeout)");
                return false;
            }
        }

        // Every accepted change stamps the time, which restarts the stuck window for the new
        // state.
        ZLogger.d(TAG, "FSM: TRANSIT " + state + " \u2192 " + newState);
        state = newState;
        stateChangedAt = now;
        return true;
    }

    /**
     * Handles responses from the service process.
     */
    private void handleServiceResponse(ServiceCommand command) {
        ZLogger.d(TAG, "Received response from Landeto Service, code :  " + command.toString());
        // Runs on the main thread through messageHandler. Each reply code maps to a local
        // reaction. The numbers passed to broadcastResult reach listeners as the intent extra
        // "result".
        switch (command) {
            case UPDATE_TUNNEL_CONFIG:
                broadcastResult(1);
                return;

            // The service stopped only the tunnel, so the FSM state is not changed here. The four
            // timers are reset and both tunnels are published as OFF before result 2 is broadcast.
            case STOP_VPN_SERVICE: {
                ZLogger.d(TAG, "=-= stopVpnService, Landeto service stopped");
                statusStore.setZpnConnectingSince(0);
                statusStore.setZpnDisconnectingSince(0);
                statusStore.setProxyConnectingSince(0);
                statusStore.setProxyDisconnectingSince(0);
                TunnelStatusObject statusObj = statusStore.getTunnelStatus();
                statusObj.proxyState = String.valueOf(TunnelState.OFF.getCode());
                statusObj.zpnState = String.valueOf(TunnelState.OFF.getCode());
                StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));
                broadcastResult(2);
                return;
            }

            // Forces STARTING if needed, then asks for START_VPN_SERVICE. When startVpnService
            // declines because no tunnel is wanted, the FSM moves straight to RUNNING so later
            // commands are not blocked. Otherwise RUNNING waits for VPN_START_COMPLETE.
            case CLIENT_REGISTERED: {
                if (state != ServiceState.STARTING) {
                    transitionState(ServiceState.STARTING);
                }
                boolean serviceStarted = startVpnService();
                if (!serviceStarted) {
                    transitionState(ServiceState.RUNNING);
                }
                // startZdx only sends START_ZDX when the FSM is RUNNING. On the normal path it is
                // therefore repeated from VPN_START_COMPLETE.
                if (TrayUtilities.isUpmRequired()) {
                    startZdx();
                }
                return;
            }

            // Finalization is left to the exit poller, which sets STOPPED only after the process
            // is really gone.
            case CLIENT_UNREGISTERED:
                startExitPoller();
                return;

            case RESTART_SERVICE:
                broadcastResult(3);
                return;

            // This reply sends START_VPN_SERVICE directly, without the feature checks in
            // startVpnService.
            case INIT_VPN:
                sendToService(new MessengerObject(ServiceCommand.START_VPN_SERVICE));
                return;

            case PACKET_CAPTURE:
                // The local packet-capture setting is switched off whenever this reply arrives,
                // whatever value was requested.
                settings.setPacketCapture(false);
                return;

            case LOG_OUT:
                return;

            case CLEAR_ZDX_DATA:
                broadcastResult(14);
                return;

            case CLEAR_ZDX_DATA_FAILED:
                broadcastResult(13);
                return;

            case VPN_START_COMPLETE:
                // Moves to RUNNING unless a stop has begun. A completion that arrives after a stop
                // is dropped, so it cannot revive the FSM. ZDX is started and its config pushed
                // only after RUNNING is set, because both methods check the state.
                if (state != ServiceState.STOPPING && state != ServiceState.STOPPED) {
                    transitionState(ServiceState.RUNNING);
                    if (TrayUtilities.isUpmRequired()) {
                        startZdx();
                        updateZdxConfig();
                    }
                } else {
                    ZLogger.w(TAG, "Ignoring VPN_START_COMPLETE: FSM is " + state);
                    return;
                }
                // falls through to the default handling

            default:
                // Reached by every reply not listed above and by a VPN_START_COMPLETE that was
                // accepted. Result 0 is broadcast only while the auth library is not loaded.
                ZLogger.d(TAG, "actionOnLandetoServiceResponse: action: default");
                if (!Application.isAuthLibLoaded()) {
                    broadcastResult(0);
                }
                break;
        }
    }
    /**
     * Makes sure the service is bound before any cross-process send; returns false while binding.
     */
    private boolean ensureBoundIfNeeded() {
        // The connector is built once, with messageHandler as the target for replies. Both an
        // unbind and the death of the binder lead to onPeerGone, which starts the exit poller.
        if (messengerManager == null) {
            messengerManager = new LandetoServiceConnector(
                    Application.getAppContext(),
                    LandetoService.class,
                    messageHandler,
                    new LandetoServiceConnector.ServiceStateCallback() {
                        @Override public void onUnbound() {
                            ZLogger.w(TAG, "onPeerDisconnected \u2192 notify InteractionManager");
                            onPeerGone();
                        }
                        @Override public void onBinderDied() {
                            ZLogger.w(TAG, "onPeerBinderDied \u2192 notify InteractionManager");
                            onPeerGone();
                        }
                    }
                    );
        }
        // Returns true only when the connector is already bound and the service is alive.
        // Otherwise binding starts and the caller returns without sending, so that command is
        // dropped rather than queued.
        if (messengerManager.isBound() && messengerManager.isServiceAlive()) {
            return true;
        }
        ZLogger.d(TAG, "ensureBoundIfNeeded: binding to service...");
        messengerManager.start();
        return false;
    }

    /**
     * Receives replies on the main looper. Only messages with what equal to 3 are handled; all
     * others are ignored. arg1 carries the command code, and the bundle may also carry a tun
     * interface name and a network handle.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                Bundle data = msg.getData();
                if (data != null) {
                    if (data.getString("TUN_INTERFACE") != null) {
                        updateTunInterface(data);
                    }

                    // -1 marks a missing handle, so a handle whose value is -1 is never applied.
                    if (data.getLong("networkHandle", -1) != -1) {
                        NetworkRetrieverUtil.getInstance().updateActiveNetwork(data.getLong("networkHandle"));
                        if (Application.isChromeOs()) {
                            DeviceInfoRetriever.getInstance().updateChromeOsNetwork();
                        }
                    }
                }
                // The extras are applied before the command is dispatched, so the response
                // handling already sees the new interface and network.
                handleServiceResponse(ServiceCommand.fromCode(msg.arg1));
            }
        }

        private void updateTunInterface(Bundle data) {
            // The app is marked not ready before the interface changes. The fallback argument
            // keeps the current name if the key is missing, although the caller has already
            // checked that it is present.
            Application.setAppReady(false);
            ZLogger.d(TAG, "Updating tun interface as:" + data.getString("TUN_INTERFACE"));
            DeviceInfoRetriever.getInstance().getDeviceObject().setTunInterface(data.getString("TUN_INTERFACE", DeviceInfoRetriever.getInstance().getDeviceObject().getTunInterface()));
        }
    };

    private TunnelConfigManager(Context context) {
        settings      = DevicePreferences.getInstance();
        statusStore   = AppPreferences.getInstance();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build only one instance, using the
     * application context.
     */
    public static synchronized TunnelConfigManager getInstance() {
        if (instance == null) {
            instance = new TunnelConfigManager(Application.getAppContext());
        }
        return instance;
    }

    /**
     * Returns null when no client configuration is stored. Otherwise the current turned-off flags,
     * the proxy turned-off timestamp and the MA hostname are written into the stored
     * configuration, which is saved back before it is wrapped with device flags.
     */
    public static TunnelConfigurationObject getTunnelConfig() {
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();
        if (config == null) {
            ZLogger.e(TAG, "getTunnelConfig: Failed to get ClientConfigurationObject. It is null.");
            return null;
        }

        DevicePreferences preferences = DevicePreferences.getInstance();
        AppPreferences appPrefs = AppPreferences.getInstance();

        // Manufacturers in this set get the hide-root-message flag. The match is an exact,
        // case-sensitive comparison with DeviceInfo.getManufacturer().
        Set<String> shouldHideRootMessageManufacturers = new HashSet<>();
        shouldHideRootMessageManufacturers.add("Xiaomi");
        shouldHideRootMessageManufacturers.add("FUJITSU");

        boolean isSamsungXiaomiViveFUJITSU = shouldHideRootMessageManufacturers.contains(DeviceInfo.getManufacturer());

        config.proxyTurnedOff = preferences.isWebsecurityTurnedOff();
        config.zpnTurnedOff = preferences.isPrivateAccessTurnedOff();
        config.proxyTurnedOffUTCTimestamp = preferences.getProxyTurnedOffTimestamp();

        // getUserObject is dereferenced directly here, so a stored user object is required before
        // any full-config send.
        config.maHostname = appPrefs.getUserObject().getMaHostName();
        ConfigStore.getInstance().saveClientConfiguration(config);
        return new TunnelConfigurationObject(config,
                preferences.isAlwaysOnVpn(),
                isSamsungXiaomiViveFUJITSU,
                0,
                appPrefs.getDeviceTrustLevel(),
                appPrefs.isZiaEnrolled(),
                "4.1.0.77");
    }

    /**
     * Marks the service as stopped and resets the connecting/disconnecting timers.
     */
    private void markStopped() {
        // Used by the poller when it gives up. Unlike onVpnProcessExited, it publishes no tunnel
        // status, broadcasts nothing and never restarts the service.
        transitionState(ServiceState.STOPPED);
        statusStore.setZpnConnectingSince(0);
        statusStore.setZpnDisconnectingSince(0);
        statusStore.setProxyConnectingSince(0);
        statusStore.setProxyDisconnectingSince(0);
    }

    private void onVpnProcessExited() {
        // Runs on the main thread, posted by pollVpnExit once the process is no longer found
        // running.
        ZLogger.d(TAG, "VPN process has exited.");

        // STOPPED must be set before a pending restart below, because startLandetoAndVpnService
        // only binds from STOPPED.
        transitionState(ServiceState.STOPPED);
        // Result 2 is broadcast here, the same result as the STOP_VPN_SERVICE reply, so listeners
        // treat a full exit and a tunnel-only stop alike.
        broadcastResult(2);

        statusStore.setZpnConnectingSince(0);
        statusStore.setZpnDisconnectingSince(0);
        statusStore.setProxyConnectingSince(0);
        statusStore.setProxyDisconnectingSince(0);

        // Both tunnels are published as OFF whichever stop led here.
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        statusObj.proxyState = String.valueOf(TunnelState.OFF.getCode());
        statusObj.zpnState = String.valueOf(TunnelState.OFF.getCode());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));

        // Report ZDX as off and notify the user
        String zdxStatus = AppPreferences.getInstance().getZdxStatus();
        // Only when ZDX is enabled and the stored status parses is an OFF state published and a
        // high-severity service-down notification raised. An empty or absent status skips both.
        if (settings.isZdxEnabled() && zdxStatus != null && !zdxStatus.isEmpty()) {
            ZDXStatusObject zdxStatusObject = JsonManager.fromJson(zdxStatus, ZDXStatusObject.class);
            if (zdxStatusObject != null) {
                zdxStatusObject.upmServiceState = ClientState.OFF.getCode();
                ZdxStatusEvents.getInstance().publish(JsonManager.toJson(zdxStatusObject));

                AppNotificationManager mAppNotifyManager = new AppNotificationManager(Application.getAppContext(),
                        new NotificationInfoObject(NotificationType.ZUSER_NOTIFY_ZSAUPM_SERVICE_DOWN,
                                "Digital Experience is Disabled.",
                                Severity.HIGH, true));
                mAppNotifyManager.handleEvent();
            }
        }

        // The flag is consumed once. STOPPED was already set above, so startLandetoAndVpnService
        // takes its bind path.
        if (restartPending) {
            restartPending = false;
            startLandetoAndVpnService();
        }
    }

    /**
     * Runs on the poller thread about once per second. retryCount is shared by all runs of one
     * poll, and the 61st run gives up, so the wait lasts roughly 60 seconds.
     */
    private void pollVpnExit(AtomicInteger retryCount) {
        if (retryCount.incrementAndGet() > 60) {
            ZLogger.e(TAG, "Max retry count (60) reached, giving up");
            // Last resort: force stop via system API and clean up state
            try {
                // Asks the system to stop the service component directly. Any failure is only
                // logged, and cleanup carries on.
                Application.getAppContext().stopService(new Intent(Application.getAppContext(), LandetoService.class));
            } catch (Throwable t) {
                ZLogger.e(TAG, "stopService fallback failed: " + t.getMessage());
            }
            // Clean up connecting/disconnecting timers and state
            mainHandler.post(this::markStopped);
            // The slot is cleared before cancelling so that startExitPoller can schedule a new
            // poll. cancel(false) does not interrupt the task that is running now, and a cancelled
            // periodic task is not run again.
            Future<?> old;
            synchronized (exitPollFuture) {
                old = exitPollFuture.getAndSet(null);
            }
            if (old != null) old.cancel(false);
            return;
        }

        // A running process simply ends this run; the next run comes from the fixed delay.
        if (TrayUtilities.isVpnProcessRunning()) {
            ZLogger.d(TAG, "VPN process is still running, waiting 1 second for it to exit.");
        } else {
            // The exit is handed to the main thread, and this poll then removes itself so no
            // further runs occur.
            mainHandler.post(this::onVpnProcessExited);
            // The process has exited: stop polling
            Future<?> old;
            synchronized (exitPollFuture) {
                old = exitPollFuture.getAndSet(null);
            }
            if (old != null) old.cancel(false);
        }
    }

    /**
     * Returns an empty string when no configuration is stored or ZDX is off for the user.
     * Otherwise it returns a ZDXConfigObject serialized as JSON. Missing policy parts leave their
     * defaults: -1 for numbers, false for flags, null for strings.
     */
    public static String buildZdxConfig() {
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();
        if (config == null) {
            ZLogger.e(TAG, "refreshZDXConfig: clientConfiguration is null, return");
            return "";
        }
        ClientPolicyObject clientPolicyObject = config.clientPolicy;
        if (clientPolicyObject != null) {
            CompanyInfoObject companyInfoObject = clientPolicyObject.companyInfo;
            // check if zdx is enabled
            if (!companyInfoObject.upmEnabledForUser && TextUtils.isEmpty(companyInfoObject.upmCloudName)) {
                ZLogger.e(TAG, "refreshZDXConfig: zdx is not enabled for the user");
                return "";
            }
        }

        int logSize = -1;
        int logMode = -1;
        if (config.clientPolicy != null) {
            // CommonUtilities.getFreeLogSizeMb derives the size from the policy log file size and
            // the meta directory.
            logSize = CommonUtilities.getFreeLogSizeMb(config.clientPolicy.policyInfo.logFileSize, Application.getMetaDirPath());
            logMode = config.clientPolicy.policyInfo.logMode;
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: clientPolicy is null");
        }

        AppPreferences preferences = AppPreferences.getInstance();
        int userLogMode = preferences.getUserLogMode();
        String dom = null, upn = null, userGroup = null;
        UserObject userObject = preferences.getUserObject();
        if (userObject != null) {
            // With no user object, dom stays null, and the string concatenation below then
            // produces an identifier ending in "@null".
            dom = UserIdUtils.getDomain(userObject.getEmail());
            upn = userObject.getEmail();
            userGroup = userObject.getCloudName();
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: userObject is null");
        }

        int companyId = -1;
        boolean isZpaEnabledForUser = false;
        boolean isZiaEnabledForUser = false;
        boolean isUpmEnabledForUser = false;
        if (config.clientPolicy != null) {
            isZpaEnabledForUser = config.clientPolicy.companyInfo.zpaEnabledForUser;
            isUpmEnabledForUser = config.clientPolicy.companyInfo.isUpmEnabled();
            companyId = config.clientPolicy.companyInfo.companyOrgId;
            isZiaEnabledForUser = config.clientPolicy.companyInfo.ziaEnabledForUser;
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: clientPolicy is null");
        }

        String pstu = null, uid = null, smcaId = null, epk = null;

        if (config.clientPolicy != null) {
            // These four values come from the SMCA response in the policy's device info; without
            // that response all four stay null.
            SMCAResponseContract smcaResponseData = config.clientPolicy.deviceInfo.smcaResponse;
            if (smcaResponseData != null) {
                pstu = smcaResponseData.proxyUserName;
                epk = smcaResponseData.proxyPassword;
                uid = smcaResponseData.userId;
                smcaId = smcaResponseData.smcaId;
            } else {
                ZLogger.e(TAG, "refreshZDXConfig: smcaResponse is null");
            }
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: clientPolicy is null");
        }

        String appPortNumber = null;
        String authHeaderPassphrase = null;
        // Port and passphrase need the endpoint integration block. The port is converted to a
        // string, so a port of 0 is sent as "0".
        if (config.clientPolicy != null && config.clientPolicy.companyInfo != null && config.clientPolicy.companyInfo.endpointIntegration != null) {
            appPortNumber = String.valueOf(config.clientPolicy.companyInfo.endpointIntegration.tunnelTCPLocalPort);
            authHeaderPassphrase = config.clientPolicy.companyInfo.authHeaderPassphrase;
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: companyInfo is null");
        }

        boolean collectUser = false;
        boolean collectHostname = false;
        if (config.clientPolicy != null && config.clientPolicy.companyInfo != null && config.clientPolicy.companyInfo.userPrivacy != null) {
            collectUser = config.clientPolicy.companyInfo.userPrivacy.isCollectUserInfo();
            collectHostname = config.clientPolicy.companyInfo.userPrivacy.isCollectMachineHostname();
        } else {
            ZLogger.e(TAG, "refreshZDXConfig: userPrivacy is null");
        }

        // Log folder access is granted for any value other than "0"
        boolean grantAccessToLandetoLogFolder = false;
        LinkedTreeMap<String, String> landetoDomains = null;
        boolean useIPv6LandetoDomains = false;
        CompanyInfoObject loginCompanyInfo = config.clientPolicy != null ? config.clientPolicy.companyInfo : null;
        if (loginCompanyInfo != null) {
            if (loginCompanyInfo.userPrivacy != null) {
                String landetoLogFolder = loginCompanyInfo.userPrivacy.grantAccessToLandetoLogFolder;
                if (landetoLogFolder != null) {
                    // A missing value leaves access false, while any present value other than "0"
                    // grants it.
                    grantAccessToLandetoLogFolder = "0".equals(landetoLogFolder) ? false : true;
                }
            }
            useIPv6LandetoDomains = loginCompanyInfo.useIPv6LandetoDomains;
            if (loginCompanyInfo.landetoDomains != null) {
                // The domains are copied into a new LinkedTreeMap, so later changes to the
                // policy's map object do not alter this config.
                landetoDomains = new LinkedTreeMap<>();
                landetoDomains.putAll(loginCompanyInfo.landetoDomains);
            }
        }

        DevicePreferences settings = DevicePreferences.getInstance();
        // This identifier is used twice below: alone, and joined with the user's domain.
        String installationId = DeviceInfoRetriever.getInstance().getAndroidId();
        // Arguments are positional and must follow the ZDXConfigObject constructor order; several
        // slots are filled with empty strings or null.
        ZDXConfigObject zdxConfig = new ZDXConfigObject(preferences.getZdxCloud(), null,
                isZiaEnabledForUser, isZpaEnabledForUser, isUpmEnabledForUser,
                settings.isPrivateAccessTurnedOff(),
                settings.isWebsecurityTurnedOff(),
                settings.isZdxTurnedOff(),
                upn,
                userGroup,
                companyId,
                uid, smcaId, pstu, epk,
                logSize, appPortNumber,
                Application.getAgentVersion(),
                userLogMode,
                settings.isAdHocCloudFips(),
                Application.getVersionName(),
                "", "",
                collectUser,
                collectHostname, authHeaderPassphrase,
                installationId + "@" + dom,
                settings.getDeviceIdentifier(), installationId, settings.getUserAgent(),
                grantAccessToLandetoLogFolder, "", useIPv6LandetoDomains, landetoDomains, preferences.getCloudName());
        return JsonManager.toJson(zdxConfig);
    }

    private void sendToService(MessengerObject object) {
        // Before the first ensureBoundIfNeeded call from startLandetoAndVpnService, no connector
        // exists and every send is a no-op.
        if (messengerManager == null) {
        	ZLogger.d(TAG, "sendMessageToLandetoService: messengerServiceManager is null");
            return;
        }
        // A RemoteException during the send is treated as the peer being gone, so it starts the
        // exit poller.
        try {
            // While binding is still in progress, the command is dropped and is not queued.
            if (!ensureBoundIfNeeded()) {
                return;
            }
            // 1. Create the basic Message object first
            int commandCode = object.getMessageCodeEnum().getCode();
            // Every outgoing message uses what equal to 3, the same code messageHandler accepts
            // for replies; arg1 carries the command code.
            Message message = Message.obtain(null, 3, commandCode, 0);

            // 2. Build the Bundle for data-heavy commands
            Bundle bundle = new Bundle();
            switch (object.getMessageCodeEnum()) {
                // Combined case for all messages that need the standard full config bundle
                case START_VPN_SERVICE:
                case UPDATE_TUNNEL_CONFIG:
                case UPDATE_VPN_CONFIG:
                case STOP_VPN_SERVICE:
                    // Full-config commands take a snapshot, at send time, of the tunnel config,
                    // the user, the ZDX config and the auto-enroll flag, so the service receives
                    // the current preferences.
                    bundle.putString("TunnelConfigurationObjectStr", JsonManager.toJson(getTunnelConfig()));
                    bundle.putString("userObjectStr", JsonManager.toJson(AppPreferences.getInstance().getUserObject()));
                    bundle.putString("zdxConfigStr", buildZdxConfig());
                    // True only when the auto-enroll config is satisfied and the auto-enrollment
                    // setting equals 1.
                    bundle.putBoolean("isAutoEnrolConfigSatisfied", Application.isAutoEnrollConfigSatisfied() && (DevicePreferences.getInstance().getAutoEnrollment() == 1));

                    // Each bypass list is attached only when at least one of its two sources is
                    // non-empty. Custom-app routes come first, then the excluded routes, and
                    // duplicates are kept.
                    if (!statusStore.getExcludeCustomAppIpv4Routes().isEmpty() || !statusStore.getExcludeIpv4Routes().isEmpty()) {
                        Collection<String> combineIpv4bypasses = statusStore.getExcludeCustomAppIpv4Routes();
                        combineIpv4bypasses.addAll(statusStore.getExcludeIpv4Routes());
                        bundle.putStringArrayList("ipv4Bypasses", new ArrayList<>(combineIpv4bypasses));
                    }

                    if (!statusStore.getExcludeCustomAppIpv6Routes().isEmpty() || !statusStore.getExcludeIpv6Routes().isEmpty()) {
                        Collection<String> combineIpv6bypasses = statusStore.getExcludeCustomAppIpv6Routes();
                        combineIpv6bypasses.addAll(statusStore.getExcludeIpv6Routes());
                        bundle.putStringArrayList("ipv6Bypasses", new ArrayList<>(combineIpv6bypasses));
                    }
                    message.setData(bundle);
                    break;

                // The SAML update carries only the tunnel configuration.
                case UPDATE_ZPA_SAML:
                    bundle.putString("TunnelConfigurationObjectStr", JsonManager.toJson(getTunnelConfig()));
                    message.setData(bundle);
                    break;

                case START_ZDX:
                // ZDX commands carry only the ZDX JSON, which may be an empty string when ZDX is
                // off for the user.
                case UPDATE_ZDX_CONFIG:
                    bundle.putString("zdxConfigStr", buildZdxConfig());
                    message.setData(bundle);
                    break;

                default:
                    // Other commands carry no bundle
                    break;
            }
            messengerManager.sendMessage(message);
        } catch (RemoteException e) {
            ZLogger.e(TAG, "Remote exception while sendMessageToLandetoService: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            onPeerGone();
        }
    }

    /**
     * Same binding and error handling as sendToService, but the caller supplies the bundle and no
     * config is attached; a null bundle sends just the command.
     */
    private void sendToServiceWithBundle(MessengerObject object, Bundle bundle) {
        if (messengerManager == null) {
        	ZLogger.d(TAG, "sendMessageToLandetoService: messengerServiceManager is null");
            return;
        }
        try {
            if (!ensureBoundIfNeeded()) {
                return;
            }
            ZLogger.d(TAG, "sending " + object.getMessageCodeEnum() + " to service ");
            Message message = Message.obtain(null, 3, object.getMessageCodeEnum().getCode(), 0);
            if (bundle != null) {
                message.setData(bundle);
            }
            messengerManager.sendMessage(message);
        } catch (RemoteException e) {
            ZLogger.e(TAG, "Remote exception while sendMessageToLandetoService: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            onPeerGone();
        }
    }

    /**
     * Broadcasts a result code together with the current service info.
     */
    private void broadcastResult(int resultCode) {
        // The broadcast is limited to this app's package. The service info reports each feature as
        // enabled when its turned-off flag is false, and showDialogue is always -1.
        Intent intent = new Intent("landeto_service_intent");
        intent.setPackage(Application.getAppContext().getPackageName());

        intent.putExtra(Application.getAppContext().getString(StringIds.serviceInfoKey),
                new ServiceInfoObject("",
                        !settings.isWebsecurityTurnedOff(),
                        !settings.isPrivateAccessTurnedOff(),
                        !settings.isZdxTurnedOff()));

        intent.putExtra("result", resultCode);
        intent.putExtra("showDialogue", -1);
        ZLogger.d(TAG, "Sending result to calling context !");
        Application.getAppContext().sendBroadcast(intent);
    }

    /**
     * Skips the send when a config exists, ZPN and ZIA are each disabled or turned off, and
     * always-on VPN is off. Example: ZPN enabled but turned off, ZIA disabled, always-on false
     * gives a skip and result 0. With no stored config the command is always sent.
     */
    private boolean startVpnService() {
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();

        if (config != null && (!settings.isZpnEnabled() || settings.isPrivateAccessTurnedOff())
                && (!settings.isZiaEnabled() || settings.isWebsecurityTurnedOff())
                && !settings.isAlwaysOnVpn()) {
            ZLogger.d(TAG, "startVpnService skipped due to both ZIA & ZPN are turned off. ");
            broadcastResult(0);
            // Returning false lets the CLIENT_REGISTERED handler mark the FSM RUNNING anyway.
            return false;
        }
        sendToService(new MessengerObject(ServiceCommand.START_VPN_SERVICE));
        return true;
    }

    // Set log size.
    public void setLogSize(int logSize) {
        // While not RUNNING the new size is dropped and not kept for a later start.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "setLogSize, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "setLogSize");
        Bundle bundle = new Bundle();
        bundle.putInt("logSize", logSize);
        sendToServiceWithBundle(new MessengerObject(ServiceCommand.LOG_SIZE), bundle);
    }

    /**
     * The turned-off flag is cleared and CONNECTING is published before anything is sent, so the
     * status changes even if the service must start first. The start path later sends the full
     * config, which reads the cleared flag.
     */
    public void startProxy() {
        ZLogger.d(TAG, "Start Proxy");
        settings.setWebsecurityTurnedOff(false);
        // Update tunnel status to show proxy is connecting
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        statusObj.proxyState = String.valueOf(TunnelState.CONNECTING.getCode());
        statusStore.setProxyConnectingSince(System.currentTimeMillis());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));

        // A RUNNING service gets only START_PROXY; any other state goes through the start path,
        // which may do nothing while the FSM is STARTING or STOPPING.
        if (state == ServiceState.RUNNING) {
            sendToService(new MessengerObject(ServiceCommand.START_PROXY));
        } else {
            startLandetoAndVpnService();
        }
    }

    /**
     * The turned-off flag is cleared in every case. When the FSM is not RUNNING, only the service
     * start is triggered; START_ZDX then comes from the reply handling if isUpmRequired holds.
     */
    public void startZdx() {
        settings.setZdxTurnedOff(false);
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "startZDX, Landeto service not running, going to start");
            startLandetoAndVpnService();
        } else {
            // Publish the ZDX service state
            boolean isIpv6OnlyNetwork = NetworkRetrieverUtil.getInstance().isIpv6Only();
            ZDXStatusObject zdxStatusObject =
                    JsonManager.fromJson(AppPreferences.getInstance().getZdxStatus(), ZDXStatusObject.class);
            // If the stored status does not yield an object, a fresh status object is used, so a
            // state is still published.
            if(zdxStatusObject == null){
                zdxStatusObject = new ZDXStatusObject();
            }
            zdxStatusObject.upmServiceState =
                    (isIpv6OnlyNetwork ? ClientState.OFF : ClientState.CONNECTING).getCode();
            ZdxStatusEvents.getInstance().publish(JsonManager.toJson(zdxStatusObject));

            if (isIpv6OnlyNetwork) {
                ZLogger.w(TAG, "ignore startZDX as isDeviceNetworkIPv6Only true");
            } else {
                ZLogger.d(TAG, "startZDX");
                sendToService(new MessengerObject(ServiceCommand.START_ZDX));
            }
        }
    }

    /**
     * Mirrors startProxy for the ZPN side, with START_ZPN and the ZPN connecting timer.
     */
    public void startZpa() {
        ZLogger.d(TAG, "Start ZPA");
        settings.setPrivateAccessTurnedOff(false);
        // Update tunnel status to show ZPA is connecting
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        statusObj.zpnState = String.valueOf(TunnelState.CONNECTING.getCode());
        statusStore.setZpnConnectingSince(System.currentTimeMillis());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));

        if (state == ServiceState.RUNNING) {
            sendToService(new MessengerObject(ServiceCommand.START_ZPN));
        } else {
            startLandetoAndVpnService();
        }
    }

    public void startLandetoAndVpnService() {
        ZLogger.d(TAG, "startLandetoAndVpnService");
        // Requires a logged-in user and at least one reason to run: needsUpmRestart,
        // isUpmRequired, or a reactivation flag set on the stored config.
        if (!statusStore.isLogged()) {
            ZLogger.d(TAG, "startLandetoAndVpnService skipped: user not logged in");
            return;
        }
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();
        if (!TrayUtilities.needsUpmRestart() && !TrayUtilities.isUpmRequired()
                && (config == null || !config.scheduleZiaReactivationOnPolicyChange)) {
            ZLogger.d(TAG, "startLandetoAndVpnService skipped: ZIA,ZPA and ZDX are not required.");
            return;
        }

        // When already RUNNING, only START_VPN_SERVICE is sent again, and only if the connector is
        // bound at this moment.
        if (state == ServiceState.RUNNING) {
        	ZLogger.d(TAG, "startLandetoAndVpnService : starting");
            if (ensureBoundIfNeeded()) {
                startVpnService();
            }
            return;
        }

        if (state == ServiceState.STOPPED) {
            ZLogger.d(TAG, "startLandetoAndVpnService : client is not registered, init");
            // transitionState is synchronized, so if another caller changed the state first, this
            // call stops here instead of binding a second time.
            if (!transitionState(ServiceState.STARTING)) {
                ZLogger.d(TAG, "startLandetoAndVpnService skipped: state not changed");
                return;
            }
            // START_VPN_SERVICE is not sent here. It is sent later by startVpnService from the
            // CLIENT_REGISTERED response handler or directly on INIT_VPN.
            ensureBoundIfNeeded();
        } else {
            // STARTING and STOPPING are left alone here; restartLandetoService handles states
            // stuck past the timeout.
            ZLogger.d(TAG, "startLandetoAndVpnService : state " + state + " not supported.");
        }
    }

    public boolean stopProxy() {
        ZLogger.d(TAG, "Stop Proxy");
        // The turned-off flag is saved even when the FSM is not RUNNING, so a later start honours
        // it; false is returned in that case.
        settings.setWebsecurityTurnedOff(true);
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "stopProxy, Landeto service not running");
            return false;
        }
        // Update tunnel status to show proxy is disconnecting
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        statusObj.proxyState = String.valueOf(TunnelState.DISCONNECTING.getCode());
        statusStore.setProxyDisconnectingSince(System.currentTimeMillis());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));
        // This timestamp is later copied into the tunnel config as proxyTurnedOffUTCTimestamp.
        settings.setProxyTurnedOffTimestamp(System.currentTimeMillis());
        sendToService(new MessengerObject(ServiceCommand.STOP_PROXY));
        // When needsUpmRestart is false after this change, the whole VPN service is stopped as
        // well.
        if (!TrayUtilities.needsUpmRestart()) {
            ZLogger.d(TAG, "Stop the VPN service because both ZIA & ZPA are off");
            stopVpnService();
        }
        return true;
    }

    public void stopVpnService() {
        ZLogger.d(TAG, "Stop VPN");
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();

        // Kills the process only when isUpmRequired is false and web security reactivation cannot
        // apply: proxy disabled in policy, ZIA enabled and not turned off, or a delay of 0 or
        // less. Example: proxy enabled, web security turned off, delay 15 gives only
        // STOP_VPN_SERVICE. This path needs a stored config with a client policy.
        if (state == ServiceState.RUNNING) {
            // stop the service only if ZDX is disabled AND proxy reactivation is not scheduled, otherwise only stop the tunnel
            if (!TrayUtilities.isUpmRequired()
                    && (!config.clientPolicy.companyInfo.isProxyEnabled()
                            || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff())
                            || config.clientPolicy.policyInfo.reactivateWebSecurityMinutes <= 0)) {
                ZLogger.d(TAG, "stopVpnService, ZDX is disabled, kill VPN process");
                stopLandetoService();
            } else {
                ZLogger.d(TAG, "stopVpnService, ZDX is enabled or reactivate web security > 0, stop service");
                sendToService(new MessengerObject(ServiceCommand.STOP_VPN_SERVICE));
            }
        } else {
            ZLogger.d(TAG, "stopVpnService, Landeto service state " + state + " not running");
        }
    }

    public void stopZdx() {
        // The turned-off flag is saved even when the FSM is not RUNNING.
        settings.setZdxTurnedOff(true);
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "stopZDX, Landeto service not running");
            return;
        }

        String zdxStatus = AppPreferences.getInstance().getZdxStatus();
        // DISCONNECTING is published only when a stored status exists and parses.
        if (zdxStatus != null && !zdxStatus.isEmpty()) {
            ZDXStatusObject zdxStatusObject =
                    JsonManager.fromJson(zdxStatus, ZDXStatusObject.class);
            if (zdxStatusObject != null) {
                zdxStatusObject.upmServiceState = ClientState.DISCONNECTING.getCode();
                ZdxStatusEvents.getInstance().publish(JsonManager.toJson(zdxStatusObject));
            }
        }

        ZLogger.d(TAG, "stopZDX");
        // STOP_ZDX is sent before the kill check below. If the process is then killed, the unbind
        // that follows may come before the service handles it.
        sendToService(new MessengerObject(ServiceCommand.STOP_ZDX));

        // The reactivation test matches the one in stopVpnService.
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();
        // kill the VPN process only if no tunnel is required AND web security reactivation is not scheduled
        if (!TrayUtilities.needsUpmRestart()
                && (!config.clientPolicy.companyInfo.isProxyEnabled()
                        || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff())
                        || config.clientPolicy.policyInfo.reactivateWebSecurityMinutes <= 0)) {
            ZLogger.d(TAG, "stopZDX, both ZPA and ZIA are not required so we kill VPN process.");
            stopLandetoService();
        }
    }

    /**
     * Stops ZPA and, if no tunnel is required any more, the VPN service.
     */
    public boolean stopZpa() {
        ZLogger.d(TAG, "Stop ZPA");
        settings.setPrivateAccessTurnedOff(true);
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "stopZpa, Landeto service not running");
            return false;
        }
        // Update tunnel status to show ZPA is disconnecting
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        // Mirrors stopProxy for the ZPN side, without recording a turned-off timestamp.
        statusObj.zpnState = String.valueOf(TunnelState.DISCONNECTING.getCode());
        statusStore.setZpnDisconnectingSince(System.currentTimeMillis());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));
        sendToService(new MessengerObject(ServiceCommand.STOP_ZPN));
        if (!TrayUtilities.needsUpmRestart()) {
            ZLogger.d(TAG, "Stop the VPN service because both ZIA & ZPA are off");
            stopVpnService();
        }
        return true;
    }

    public void stopLandetoService() {
        // No connector means nothing was ever bound, so there is nothing to stop.
        if (messengerManager == null) {
        	ZLogger.d(TAG, "stopLandetoService skipped: messengerServiceManager is null");
            return;
        }
        // Atomic: test-and-set state to prevent two concurrent callers from both proceeding
        if (!transitionState(ServiceState.STOPPING)) {
        	ZLogger.d(TAG, "stopLandetoService skipped: state not changed");
            // A rejected stop also cancels any restart queued by restartLandetoService, so that
            // restart cannot fire on a later exit.
            restartPending = false;
            return;
        }

        ZLogger.d(TAG, "stopLandetoService");

        // Update tunnel status to show both services are disconnecting
        TunnelStatusObject statusObj = statusStore.getTunnelStatus();
        statusObj.proxyState = String.valueOf(TunnelState.DISCONNECTING.getCode());
        statusStore.setProxyDisconnectingSince(System.currentTimeMillis());
        statusObj.zpnState = String.valueOf(TunnelState.DISCONNECTING.getCode());
        statusStore.setZpnDisconnectingSince(System.currentTimeMillis());
        StatusPublisher.getInstance().publish(JsonManager.toJson(statusObj));

        // If the peer is still alive, finalization comes later from the connector callbacks or
        // from the CLIENT_UNREGISTERED response. Both of these start the exit poller.
        messengerManager.unbindService();

        // After unbindService(), if the peer process is already gone,
        // finalize locally through the exit poller.
        if (!TrayUtilities.isVpnProcessRunning()) {
            ZLogger.w(TAG, "stopLandetoService: peer process not running, finalize locally");
            startExitPoller();
        }
    }

    public void switchPacketCapture(boolean pcap) {
        // When the FSM is not RUNNING, the auto-enroll latch is counted down so that anyone
        // waiting on it is released without a reply; when RUNNING, this method does not touch the
        // latch.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "switchPacketCapture, Landeto service not running");
            Application.getAutoEnrollDone().countDown();
            return;
        }
        ZLogger.d(TAG, "switchPacketCapture");
        Bundle bundle = new Bundle();
        bundle.putBoolean("switchPcap", pcap);
        sendToServiceWithBundle(new MessengerObject(ServiceCommand.PACKET_CAPTURE), bundle);
    }

    public void triggerPostureCheck(boolean isAutoEnrollmentRetry) {
        // The flag put in the bundle is the caller's auto-enrollment retry marker; nothing is sent
        // while not RUNNING.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "triggerPostureCheck, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "triggerPostureCheck");
        Bundle bundle = new Bundle();
        bundle.putBoolean("triggerPostureCheck", isAutoEnrollmentRetry);
        sendToServiceWithBundle(new MessengerObject(ServiceCommand.TRIGGER_POSTURE_CHECK), bundle);
    }

    public void updateNat64VpnRoutes() {
        // The route update carries no bundle, since UPDATE_NAT_ROUTES is not one of the
        // full-config cases.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "updateNAT64VpnRoutes, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "updateNAT64VpnRoutes");
        sendToService(new MessengerObject(ServiceCommand.UPDATE_NAT_ROUTES));
    }

    /**
     * Rule:
     *   - Service not running: do not send UPDATE_TUNNEL_CONFIG
     *   - if scheduleZiaReactivationOnPolicyChange is set: start the service
     *   - policy unchanged (setPolicyUnchanged): report the update done without sending it
     */
    public boolean updateTunnelConfig() {
        // config is dereferenced in the not-RUNNING branch, so a stored configuration is needed
        // there.
        ClientConfiguration config = ConfigStore.getInstance().getClientConfiguration();
        // The unchanged-policy mark applies to this one update only.
        boolean skipUpdate = policyUnchanged;
        policyUnchanged = false;
        // Example: policy unchanged and RUNNING: result 1 is broadcast, nothing is sent, and true
        // is returned. Policy unchanged and STOPPED: the mark is still consumed and false is
        // returned.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "updateTunnelConfig, Landeto service not running");
            if (config.scheduleZiaReactivationOnPolicyChange) {
            	ZLogger.d(TAG, "reactivation policy changed, starting landeto service");
                startLandetoAndVpnService();
            }
            return false;
        }
        if (skipUpdate) {
            ZLogger.d(TAG, "updateTunnelConfig skipped: policy unchanged");
            broadcastResult(1);
            return true;
        }
        ZLogger.d(TAG, "updateTunnelConfig");
        sendToService(new MessengerObject(ServiceCommand.UPDATE_TUNNEL_CONFIG));

        // The reactivation flag is cleared only after the update is sent. While not running it
        // stays set, so startLandetoAndVpnService keeps treating it as a reason to start.
        config.scheduleZiaReactivationOnPolicyChange = false;
        ConfigStore.getInstance().saveClientConfiguration(config);
        return true;
    }

    /**
     * The value is read and reset by the next updateTunnelConfig, whatever path that call takes.
     */
    public void setPolicyUnchanged(boolean unchanged) {
        policyUnchanged = unchanged;
    }

    public void updateVpnConfig() {
        // The VPN update is sent with the same full-config bundle as START_VPN_SERVICE.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "updateVPNConfig, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "updateVPNConfig");
        sendToService(new MessengerObject(ServiceCommand.UPDATE_VPN_CONFIG));
    }

    public void updateZdxConfig() {
        // Builds the ZDX JSON here and sends it through the plain bundle path. When ZDX is off for
        // the user, the string sent is empty.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "updateZDXConfig, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "updateZDXConfig");
        String zdxConfig = buildZdxConfig();
        Bundle bundle = new Bundle();
        bundle.putString("zdxConfigStr", zdxConfig);
        sendToServiceWithBundle(new MessengerObject(ServiceCommand.UPDATE_ZDX_CONFIG), bundle);
    }

    public void updateZpaSaml() {
        // The SAML update carries only the tunnel configuration bundle.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "updateZpaSaml, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "updateZpaSaml");
        sendToService(new MessengerObject(ServiceCommand.UPDATE_ZPA_SAML));
    }

    public void cancelWebSecurityReactivation() {
        ZLogger.d(TAG, "Cancel Web Security Reactivation");
        // Outside RUNNING there is no reactivation to cancel, so nothing is recorded for later.
        if (state == ServiceState.RUNNING) {
            sendToService(new MessengerObject(ServiceCommand.CANCEL_WEB_SECURITY_REACTIVATION));
        } else {
            ZLogger.d(TAG, "cancelReactivation, Landeto service not running, nothing to cancel.");
        }
    }
    /**
     * Clears the logs in the service process.
     */
    public void clearLogs() {
        // Clear requests made while the FSM is not RUNNING are dropped.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "clearLogs, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "clearLogs");
        sendToService(new MessengerObject(ServiceCommand.CLEAR_LOGS));
    }

    /**
     * Clears the ZDX data in the service process.
     */
    public void clearZdxData() {
        // The outcome arrives as a CLEAR_ZDX_DATA or CLEAR_ZDX_DATA_FAILED reply, which is
        // broadcast as result 14 or 13.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "clearZDXData, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "clearZDXData");
        sendToService(new MessengerObject(ServiceCommand.CLEAR_ZDX_DATA));
    }

    public void logout() {
        // The RUNNING check happens once, at entry. LOG_OUT is sent first, then ZDX and the
        // service are stopped; each later step runs its own checks.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "logout, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "logout");
        sendToService(new MessengerObject(ServiceCommand.LOG_OUT));
        // stopZdx may already call stopLandetoService. The second call below is then rejected by
        // the FSM, because STOPPING was set within the timeout.
        stopZdx();
        stopLandetoService();
    }
    /**
     * Fallback: when the service process disappears at runtime,
     * start a polling loop to finalize cleanup.
     */
    void onPeerGone() {
        // Called from the connector callbacks and from failed sends. Repeated calls are absorbed
        // by the active-poll check in startExitPoller.
        ZLogger.w(TAG, "Peer service gone, finalize");
        startExitPoller();
    }

    /**
     * Starts polling for the VPN process to exit, unless a poll is already active.
     */
    private void startExitPoller() {
        // Fast path: a live future means a poll is already scheduled. The check and the schedule
        // are not atomic together, so the compareAndSet below cancels a second schedule that loses
        // the race.
        ScheduledFuture<?> current = exitPollFuture.get();
        if (current != null && !current.isDone()) {
            ZLogger.d(TAG, "vpn-exit poll already active, skip");
            return;
        }
        // Each poll gets a fresh counter and so its own budget of 60 tries.
        final AtomicInteger retry = new AtomicInteger(0);
        Runnable task = () -> pollVpnExit(retry);
        synchronized (exitPollFuture) {
            // An initial delay of 0 runs the first check at once. With a fixed delay, each later
            // run starts 1000 ms after the previous run ends.
            ScheduledFuture<?> newFuture = exitPollExecutor.scheduleWithFixedDelay(
                    task, 0, 1000, TimeUnit.MILLISECONDS
            );
            if (!exitPollFuture.compareAndSet(null, newFuture)) {
                newFuture.cancel(false);
            }
        }
    }

    public void restartZdx() {
        // Restart requests made while the FSM is not RUNNING are dropped and not replayed.
        if (state != ServiceState.RUNNING) {
            ZLogger.d(TAG, "restartZDX, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "restartZDX");
        sendToService(new MessengerObject(ServiceCommand.RESTART_ZDX));
    }

    /**
     * Restarts the service, or starts it if it is not running.
     */
    public synchronized void restartLandetoService() {
        // From RUNNING, the service is stopped and restartPending makes onVpnProcessExited start
        // it again.
        if (state == ServiceState.RUNNING) { // last known state is active
            ZLogger.d(TAG, "restartLandetoService landeto service running, going to restart");
            restartPending = true;
            stopLandetoService();
        } else if (state == ServiceState.STOPPED) {
            ZLogger.d(TAG, "restartLandetoService, landeto service not running, going to start");
            startLandetoAndVpnService();
        } else if (System.currentTimeMillis() - stateChangedAt > STATE_STUCK_TIMEOUT_MS) {
            if (TrayUtilities.isVpnProcessRunning()) {
                ZLogger.d(TAG, "restartLandetoService landeto service running and state " + state +
                        " timed out, going to restart");
                // RUNNING is forced so that stopLandetoService can move to STOPPING and the
                // restart follows the normal exit path.
                state = ServiceState.RUNNING;
                stateChangedAt = System.currentTimeMillis();
                restartPending = true;
                stopLandetoService();
            } else {
                ZLogger.d(TAG, "restartLandetoService, landeto service not running and state " + state +
                        " timed out, going to start");
                // STOPPED is forced so startLandetoAndVpnService takes its bind path instead of
                // logging an unsupported state.
                state = ServiceState.STOPPED;
                stateChangedAt = System.currentTimeMillis();
                startLandetoAndVpnService();
            }
        }
    }

    // Set log mode
    public void setLogMode(int logMode) {
        // While not RUNNING, the new mode is dropped and not kept for a later start.
        if (state != ServiceState.RUNNING) {
        	ZLogger.d(TAG, "setLogMode, Landeto service not running");
            return;
        }
        ZLogger.d(TAG, "setLogMode");
        Bundle bundle = new Bundle();
        bundle.putInt("logMode", logMode);
        sendToServiceWithBundle(new MessengerObject(ServiceCommand.LOG_MODE), bundle);
        // The ZDX config is rebuilt and resent as well; its JSON includes the user log mode taken
        // from preferences.
        updateZdxConfig();
    }
}
