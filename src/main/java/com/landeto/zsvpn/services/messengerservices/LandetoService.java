package com.landeto.zsvpn.services.messengerservices;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.tunnel.NotificationType;
import app.tunnel.ServiceCommand;
import app.tunnel.Severity;

import android.annotation.SuppressLint;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.tray.managers.ForegroundStartExceptions;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.managers.TunnelStatusManager;
import com.landeto.zsvpn.services.VPNServices.LandetoVPNService;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;
import com.landeto.zsvpn.workers.KeepAliveWorker;
import com.landeto.zsvpn.workers.PostureCheckWorker;
import com.landeto.zsvpn.workers.ReactivateWebSecurityWorker;

import errors.ExceptionUtils;

import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import app.service.MessengerService;

import app.tunnel2.TunnelExecutor;
import app.tunnel2.TunnelIntManager;
import app.tunnel2.TunnelWorker;

import app.stats.ZdxCommandQueue;

import app.core.AppContext;
import bus.RxBus;
import schedulers.Schedulers;
import com.landeto.enums.TunnelCommandEnum;
import network.NetworkUpdateListener;
import brasavia.NotificationSender;
import app.resources.StringIds;
import zdx.ZdxSession;

/**
 * @description this is LandetoService Class, it implements main service flow operations and extends @class {@link MessengerService} class to have a binder properties. It also implements @interface {@link Observer} interface to get notified when network changes.
 * 
 * @see MessengerService
 * @see Observer
 * 
 *
 */
public class LandetoService extends MessengerService implements Observer<Long>{
    private static final String LOG_TAG = "LandetoService";
    /**
     * Null until onStartCommand fetches and registers the listener; performNetworkCleanUp nulls it
     * again so the next start command registers afresh.
     */
    private NetworkUpdateListener networkObserver;
    /**
     * Static so that the static LandetoServiceHandler can set it. STOP_COMPLETE sets it to tell an
     * expected stop apart from a lost connection in onServiceDisconnected.
     */
    private static boolean vpnStopped = false;
    /**
     * Messenger to LandetoVPNService built from the binder in onServiceConnected; it is only sent
     * to behind a check of bound.
     */
    private Messenger serviceMessenger = null;
    /**
     * True from onServiceConnected until stopServiceAndUpdate or an unexpected disconnect clears
     * it. It picks between messaging the VPN service and the local path in stopServiceAndUpdate,
     * and it keeps startVpnService from binding twice.
     */
    private boolean bound;
    /**
     * Replies from LandetoVPNService arrive here after CLIENT_REGISTERED hands it this messenger
     * as replyTo.
     */
    private final Messenger localMessenger = new Messenger(new LandetoServiceHandler(this));
    /**
     * Assigned only in initVpn, which starts monitoring; onServiceDisconnected later stops that
     * monitoring through this reference.
     */
    private TunnelStatusManager vpnInitializer;
    /**
     * Holds the same TunnelStateManager singleton that other methods fetch with getInstance, so
     * changes through either path land in one shared state.
     */
    private TunnelStateManager configManager;
    /**
     * Holds the RxBus subscription made in onStartCommand; clear in onServiceStopped empties it
     * while leaving it usable, so a later start command can subscribe again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Callbacks for the bind made in startVpnService. Android calls onServiceDisconnected only
     * when the bound service's process is lost, not on unbindService, so the restart path there
     * covers the VPN service dying or being killed.
     */
    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ZLogger.d(LOG_TAG, "LandetoVpnService connected");
            serviceMessenger = new Messenger(iBinder);
            try {
                // Registers localMessenger as the reply target, so VPN_START_COMPLETE and
                // STOP_COMPLETE from the VPN service reach LandetoServiceHandler.
                Message msg = Message.obtain(null, ServiceCommand.CLIENT_REGISTERED.getCode());
                msg.replyTo = localMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(LOG_TAG," error while sending to LandetoVpnService: " + e.getLocalizedMessage());
                Log.e(LOG_TAG,"Exception: "+ExceptionUtils.getStackTraceString(e));
            }
            // bound is set even when the registration send failed, so later stop and config
            // messages are still attempted against this messenger.
            bound = true;
            // Clears a STOP_COMPLETE left from an earlier connection, so a later loss of this one
            // counts as unexpected.
            vpnStopped = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ZLogger.d(LOG_TAG, "LandetoVpnService onServiceDisconnected");
            ZLogger.d(LOG_TAG, "onServiceDisconnected: setting Application.setVpnServiceLaunchInProgress : false");
            // Clearing launch-in-progress here is what lets restartVpnService below pass its
            // guard.
            AppContext.setVpnServiceLaunchInProgress(false);
            ZLogger.d(LOG_TAG, "onServiceDisconnected: setting Application.setVpnServiceRunning : false");
            AppContext.setVpnServiceRunning(false);
            vpnInitializer.stopMonitoring();
            TunnelExecutor.getInstance().shutdown();
            // Example: if the VPN service process dies without having sent STOP_COMPLETE,
            // vpnStopped is false. The messenger is then dropped and restartVpnService runs the
            // unbound branch of stopServiceAndUpdate with RESTART_SERVICE, which queues
            // SHUTDOWN_TUNNEL.
            if(!vpnStopped) {
                serviceMessenger = null;
                bound = false;
                restartVpnService();
            }
            else{
                ZLogger.i(LOG_TAG, "VpnService is disconnected");
            }
        }
    };

    /**
     * Registered non-exported in onCreate, so only broadcasts from this app reach it. It rebuilds
     * the key extra into a what-3 message with the command code in arg1, the same shape onMessage
     * passes on.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "ACTION_SEND_TO_SERVICE".equals(intent.getAction())) {
                // A missing key extra yields -1, which is passed to ServiceCommand.fromCode
                // unchanged.
                int code = intent.getIntExtra("key",-1);
                ZLogger.d(LOG_TAG,"Received message on service via broadcast : " + code);

                // Only handleCommand runs, so unlike onMessage no bundle fields such as tunnel
                // configuration are stored from a broadcast.
                Message msg = Message.obtain(null, 3, code, 0);
                handleCommand(msg);
            }
        }
    };

    /**
     * Receives replies from LandetoVPNService on the main looper. The weak reference keeps queued
     * messages from holding this service alive; if the service has been collected,
     * VPN_START_COMPLETE is dropped without notifying clients.
     */
    private static class LandetoServiceHandler extends Handler {
        private final WeakReference<LandetoService> serviceRef;
        public LandetoServiceHandler(LandetoService service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<>(service);
        }
            
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case here are ignored, since the switch has no default.
            ServiceCommand code = ServiceCommand.fromCode(msg.what);
                switch (code) {
                    case UPDATE_VPN_CONFIG:
                        ZLogger.d(LOG_TAG, "LandetoVpnService has updated with new config");
                        break;
                    case VPN_START_COMPLETE:
                        ZLogger.d(LOG_TAG, "LandetoVpnService finished start");
                        LandetoService service = serviceRef.get();
                        if (service != null) {
                            Bundle bundle = new Bundle();
                            // The last tunnel state is attached so clients get the interface
                            // together with the completion notice.
                            bundle.putString("TUN_INTERFACE", TunnelStateManager.getInstance().getLastTunnelState());
                            serviceRef.get().notifyClient(ServiceCommand.VPN_START_COMPLETE, bundle);
                        }
                        break;
                    case STOP_COMPLETE:
                        ZLogger.d(LOG_TAG, "LandetoVpnService has stopped");
                        // Marks the stop as expected, so a following onServiceDisconnected skips
                        // restartVpnService.
                        vpnStopped = true;
                        AppContext.setVpnServiceRunning(false);
                        break;
                }
        }
    }

    /**
     * Runs on a thread started by handleCommand, so the library call does not hold up command
     * handling. When ZDX is not initialized it returns before notifying, and clients get neither
     * CLEAR_ZDX_DATA nor CLEAR_ZDX_DATA_FAILED.
     */
    private void clearZdxData() {
        ZLogger.d(LOG_TAG, "clearZDXData called");
        boolean isClearSuccess;
        if (AppContext.isZdxInitialized()) {
            isClearSuccess = ZDXLibraryInterface.clearZdxData();
        } else {
            ZLogger.d(LOG_TAG, "isZDXInitialized false");
            return;
        }

        if (isClearSuccess) {
            ZLogger.d(LOG_TAG, "ZDX data are successfully deleted");
            notifyClient(ServiceCommand.CLEAR_ZDX_DATA, null);
        } else {
            ZLogger.d(LOG_TAG, "ZDX data deletion failed");
            notifyClient(ServiceCommand.CLEAR_ZDX_DATA_FAILED, null);
        }
    }

    /* Ensure all background threads and jobs are finished prior to app exit */
    private void stopAfterThreadsFinish()
    {
        // Polls every 500 ms while the tunnel executor runs, the tunnel is marked running or the
        // ZDX queue is not ready. The counter allows ten sleeps, about five seconds; on the
        // eleventh busy check it breaks and stops anyway. Example: if everything settles after 1.2
        // s, three sleeps happen and the loop exits on the next check.
        int retries = 0;
        int MAX_RETRIES = 10;
        while(TunnelExecutor.getInstance().isRunning() || AppContext.isTunnelRunning() || !ZdxCommandQueue.isReady()){
            if(retries++ < MAX_RETRIES){
                try {
                    ZLogger.d(LOG_TAG, "Waiting for threads to finish, tries : "+retries);
                    Thread.sleep(500);
                }catch(InterruptedException e){
                    // An interrupt ends this thread with an unchecked exception, so pruneWork and
                    // stopSelf below are skipped.
                    throw new RuntimeException(e);
                }
            }else{
                break;
            }
        }
        // pruneWork removes finished work records from WorkManager's database; it does not cancel
        // pending jobs.
        WorkManager.getInstance(AppContext.getContext()).pruneWork();
        stopSelf();
    }

    /**
     * Turns web security back on through startProxy, which also cancels the pending reactivation
     * job.
     */
    private void reactivateWebSecurity() {
        ZLogger.d(LOG_TAG, "Reactivating web security now.");
        startProxy();
    }

    private void restartVpnService() {
        // The guard only blocks calls made while a launch is in progress. onServiceDisconnected
        // clears that flag right before calling, so its calls pass.
        if (!AppContext.isVpnServiceLaunchInProgress()) {
            ZLogger.i(LOG_TAG, "restart vpn service called ");
            stopServiceAndUpdate(ServiceCommand.RESTART_SERVICE, true);
        }
    }

    private void scheduleReactivation() {
        ZLogger.d(LOG_TAG, "scheduleReactivation");
        // Stays 0 when any link of the policy chain is null, and then nothing is scheduled.
        int reactivationMinutes = 0;

        TunnelConfigurationObject config = configManager.getTunnelConfig();
        if (config != null 
            && config.clientConfig != null 
            && config.clientConfig.clientPolicy != null 
            && config.clientConfig.clientPolicy.policyInfo != null) {
            
            reactivationMinutes = config.clientConfig.clientPolicy.policyInfo.reactivateWebSecurityMinutes;
        }
        
        ZLogger.d(LOG_TAG, "reactivationMinutes: " + reactivationMinutes);

        // Example: reactivateWebSecurityMinutes of 30 enqueues one ReactivateWebSecurityWorker
        // delayed 30 minutes. REPLACE cancels an earlier pending request under the same unique
        // name, so a second call restarts the 30-minute countdown.
        if (reactivationMinutes > 0) {
            ZLogger.d(LOG_TAG, "Scheduling web security reactivation in " + reactivationMinutes + " minutes.");
            
            OneTimeWorkRequest reactivationWork = new OneTimeWorkRequest.Builder(ReactivateWebSecurityWorker.class)
                    .setInitialDelay(reactivationMinutes, TimeUnit.MINUTES)
                    .addTag("reactivate-web-security-work")
                    .build();

            WorkManager.getInstance(this)
                    .enqueueUniqueWork(
                            "reactivate-web-security-work",
                            ExistingWorkPolicy.REPLACE,
                            reactivationWork);
        }
    }

    /**
     * Puts a result code in arg1 of a what-3 message, the same shape handleCommand reads, and
     * passes it to the inherited broadcast. A null bundle leaves the message data unset.
     */
    private void notifyClient(ServiceCommand cmd, Bundle bundle) {
        Message message = Message.obtain(null, 3, cmd.getCode(), 0);
        if (bundle != null) {
            message.setData(bundle);
        }
        broadcast(message);
    }

    private void scheduleKeepAlive() {
        // The policy's keepAliveIntSeconds overrides this default when present and non-empty.
        long keepAliveIntervalSeconds = TimeUnit.HOURS.toSeconds(1); // fallback Default to 1 hour
        TunnelConfigurationObject config = TunnelStateManager.getInstance().getTunnelConfig();
        if (config != null) {
            TunnelConfigurationObject.ClientConfig clientConfig = config.clientConfig;
            if (clientConfig != null && clientConfig.clientPolicy != null && clientConfig.clientPolicy.companyInfo != null) {
                String apiValue = clientConfig.clientPolicy.companyInfo.keepAliveIntSeconds;
                if (apiValue != null && !apiValue.isEmpty()) {
                    // The string is read as a count of seconds, and toSeconds on SECONDS returns
                    // it unchanged; for example "1800" gives an 1800-second period and first
                    // delay. WorkManager raises periods under 15 minutes to that minimum.
                    keepAliveIntervalSeconds = TimeUnit.SECONDS.toSeconds(Long.parseLong(apiValue));
                }
            }
        }
        // The initial delay matches the period, so the first keep-alive runs one interval after
        // scheduling instead of at once.
        PeriodicWorkRequest keepAliveWork = new PeriodicWorkRequest.Builder(
                KeepAliveWorker.class,
                keepAliveIntervalSeconds,
                TimeUnit.SECONDS)
                .setInitialDelay(keepAliveIntervalSeconds, TimeUnit.SECONDS)
                .addTag("keepAlive_work")
                .build();

        // CANCEL_AND_REENQUEUE replaces an existing keep-alive, so a changed interval takes effect
        // each time the service is created.
        WorkManager.getInstance(AppContext.getContext()).enqueueUniquePeriodicWork(
                "keepAliveUniqueName",
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                keepAliveWork);
    }

    /**
     * Queues a posture check 15 minutes out with trigger true. Under KEEP, a pending request with
     * the same unique name wins and this one is dropped, so repeated calls do not push the check
     * back.
     */
    private void schedulePostureCheck() {
        Data input = new Data.Builder()
                .putBoolean("trigger", true)
                .build();

        OneTimeWorkRequest postureCheckWork = new OneTimeWorkRequest.Builder(PostureCheckWorker.class)
                .setInitialDelay(15L, TimeUnit.MINUTES)
                .addTag("postureCheck_work")
                .setInputData(input)
                .build();

        WorkManager.getInstance(AppContext.getContext()).enqueueUniqueWork(
                "postureCheckUniqueName",
                ExistingWorkPolicy.KEEP,
                postureCheckWork);
    }

    /**
     * Clears proxyTurnedOff in the stored config before either branch, so the stored state matches
     * the request. When the VPN service is not running, startVpnService takes over and no
     * START_PROXY notice is sent from here.
     */
    private void startProxy() {

        TunnelConfigurationObject tunCfg = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunCfg != null && tunCfg.clientConfig != null) {
            tunCfg.clientConfig.proxyTurnedOff = false;
            TunnelStateManager.getInstance().setTunnelConfig(tunCfg);
        }

        if (AppContext.isVpnServiceRunning()) {
            TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.START_PROXY));
            notifyClient(ServiceCommand.START_PROXY,null);
        } else {
            startVpnService();
        }

        // Runs in both branches, so a manual start also drops a pending timed reactivation.
        cancelWebSecurityReactivation();
    }

    /**
     * Picks one of four paths from AppContext flags. Example: on a first START_VPN_SERVICE nothing
     * is initialized, so only initVpn runs and the VPN service is not launched. A later request,
     * once AppContext reports initialization and the service is neither running nor launching,
     * takes the last branch and launches and binds it.
     */
    private void startVpnService() {
        if (!AppContext.isVpnInitializedOrSetup()) {
            initVpn();
        } else if (AppContext.isVpnServiceRunning()) {
            ZLogger.d(LOG_TAG, "vpn service already running");
            Bundle bundle = new Bundle();
            bundle.putString("TUN_INTERFACE", TunnelStateManager.getInstance().getLastTunnelState());
            notifyClient(ServiceCommand.VPN_START_COMPLETE, bundle);
        } else if(AppContext.isVpnServiceLaunchInProgress()) {
            ZLogger.d(LOG_TAG, "Vpn launch in progress");
        } else /* Launch VPN required */{
            // Packet capture is turned off before launching, and clients are told through
            // PACKET_CAPTURE.
            if(configManager.isPacketCapture()){
                ZLogger.d(LOG_TAG, "Stop packet capture!");
                TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.STOP_PACKET_CAPTURE));
                configManager.setPacketCapture(false);
                notifyClient(ServiceCommand.PACKET_CAPTURE, null);
            }

            ZLogger.i(LOG_TAG, "Start vpn service called ");
            Intent vpnService = new Intent(this, LandetoVPNService.class);
            vpnService.putExtra("ZTStart", 1);
            try {
                // A failure is logged. On Android 12 and later, a foreground or background start
                // restriction is also shown to the user as a notification. Binding below still
                // runs either way.
                startForegroundService(vpnService);
            } catch (Exception e) {
                ZLogger.d(LOG_TAG, "Failed to launch the LandetoVPNService: "+e.getLocalizedMessage());
                Log.e(LOG_TAG, "Exception: "+ExceptionUtils.getStackTraceString(e));
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                    if (ForegroundStartExceptions.isForegroundStartNotAllowed(e) || (e instanceof BackgroundServiceStartNotAllowedException)) {
                        NotificationSender.sendNotification(new NotificationInfoObject(NotificationType.ZSASERVICE_LAUNCH_FAILED,
                                this.getString(StringIds.service_launch_failed), Severity.MED, false));
                    }
                }
            }

            // With BIND_AUTO_CREATE the bind also creates the service if the start above failed.
            if (!bound) {
                if (bindService(new Intent(this, LandetoVPNService.class),
                        vpnConnection, Context.BIND_AUTO_CREATE)) {
                    ZLogger.d(LOG_TAG, "LandetoVpnService created.");
                }
            }
            else{
                ZLogger.d(LOG_TAG, "starVpnService, already bound and running");
            }
            ZLogger.d(LOG_TAG, "startVpnService: setting Application.setVpnServiceLaunchInProgress : true");
            // Stays true until onServiceDisconnected or a stop clears it. Meanwhile repeated start requests
            // are ignored and restartVpnService is suppressed.
            AppContext.setVpnServiceLaunchInProgress(true);
        }
    }

    /**
     * Mirrors startProxy for ZPN: it clears zpnTurnedOff, then queues START_ZPN on a running VPN
     * service or falls back to startVpnService, without touching reactivation.
     */
    private void startZpn() {

        TunnelConfigurationObject tunCfg = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunCfg != null && tunCfg.clientConfig != null) {
            tunCfg.clientConfig.zpnTurnedOff = false;
            TunnelStateManager.getInstance().setTunnelConfig(tunCfg);
        }

        if (AppContext.isVpnServiceRunning()) {
            TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.START_ZPN));
            notifyClient(ServiceCommand.START_ZPN,null);
        } else {
            startVpnService();
        }
    }

    /**
     * Sets proxyTurnedOff and, when the policy carries a positive reactivation delay, schedules
     * the timed reactivation before queuing STOP_PROXY. Without a stored config the stop worker
     * and notice still go out, but nothing is scheduled.
     */
    private void stopProxy() {

        TunnelConfigurationObject tunCfg = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunCfg != null && tunCfg.clientConfig != null) {
            tunCfg.clientConfig.proxyTurnedOff = true;
            TunnelStateManager.getInstance().setTunnelConfig(tunCfg);

            // Check if reactivation is required and schedule it
            if (tunCfg.clientConfig.clientPolicy != null 
                && tunCfg.clientConfig.clientPolicy.policyInfo != null
                && tunCfg.clientConfig.clientPolicy.policyInfo.reactivateWebSecurityMinutes > 0) {
                // scheduleReactivation rereads the config through configManager, the same
                // singleton, so it sees the flag just stored.
                scheduleReactivation();
            }
        }
        TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.STOP_PROXY));
        notifyClient(ServiceCommand.STOP_PROXY, null);
    }

    /**
     * Stops or restarts through the VPN service when bound, otherwise locally. Either way it ends
     * by clearing launch-in-progress and bound, which lets the next startVpnService launch and
     * bind again.
     */
    private void stopServiceAndUpdate(ServiceCommand code, boolean shutdown) {
        ZLogger.d(LOG_TAG, "stopServiceAndUpdateActivity "+code.getCode());
        if (bound) {
            Message msg = Message.obtain(null, code.getCode(), 0, 0);
            try {
                try {
                    // unbindService sits in finally so the binding is released even when the send
                    // fails. Unbinding a connection that is not registered throws
                    // IllegalArgumentException, caught below.
                    serviceMessenger.send(msg);
                } finally {
                    unbindService(vpnConnection);
                }
            } catch (RemoteException | IllegalArgumentException e) {
                ZLogger.e(LOG_TAG,"stopVpnService (bounded): "+e.getMessage()+", Cause: "+e.getCause());
                Log.e(LOG_TAG,"Exception: "+ExceptionUtils.getStackTraceString(e));
            }
        } else {
            // shutdown is false when called from onServiceStopped, so among the callers here the
            // tunnel shutdown worker is queued only for explicit stops and restarts.
            if (shutdown) {
                try {
                    TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.SHUTDOWN_TUNNEL));
                } catch (Exception e) {
                    ZLogger.e(LOG_TAG, "stopVpnService (un-bounded): " + e.getMessage() + ", Cause: " + e.getCause());
                    Log.e(LOG_TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
                }
            }
            ZLogger.d(LOG_TAG, "stopServiceAndUpdateActivity: setting Application.setVpnServiceRunning : false");
            // Only the unbound path marks the VPN service not running here; on the bound path that
            // happens when STOP_COMPLETE arrives or the connection is lost.
            AppContext.setVpnServiceRunning(false);
        }
        
        // RESTART_SERVICE sends no notice, so clients hear only about explicit stops.
        if (code == ServiceCommand.STOP_VPN_SERVICE){
            notifyClient(ServiceCommand.STOP_VPN_SERVICE, null);
        }
        AppContext.setVpnServiceLaunchInProgress(false);
        bound = false;
    }

    private void stopVpnService(boolean shutdown) {
        ZLogger.i(LOG_TAG, "Stop vpn service called ");
        stopServiceAndUpdate(ServiceCommand.STOP_VPN_SERVICE, shutdown);
    }

    /**
     * Sets zpnTurnedOff, then queues STOP_ZPN and notifies; unlike stopProxy, no reactivation is
     * scheduled.
     */
    private void stopZpn() {

        TunnelConfigurationObject tunCfg = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunCfg != null && tunCfg.clientConfig != null) {
            tunCfg.clientConfig.zpnTurnedOff = true;
            TunnelStateManager.getInstance().setTunnelConfig(tunCfg);
        }
        TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.STOP_ZPN));
        notifyClient(ServiceCommand.STOP_ZPN, null);
    }

    /* Called whenever a new tunnel configuration is received */
    private void updateCrashlyticsConfig() {
        // One catch covers Crashlytics and the config reads, so a failure only logs and does not
        // break the config delivery that called this.
        try {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Stays null unless deviceInfo supplies a login name; null and empty both fall back to the
        // fixed label passed to setUserId.
        String username = null;

            TunnelConfigurationObject config = TunnelStateManager.getInstance().getTunnelConfig();
            if (config != null && config.clientConfig != null && config.clientConfig.clientPolicy != null) {
                if (config.clientConfig.clientPolicy.deviceInfo != null) {
                    username = config.clientConfig.clientPolicy.deviceInfo.loginName;
                }

                if (config.clientConfig.clientPolicy.companyInfo != null && config.clientConfig.clientPolicy.companyInfo.userPrivacy != null) {
                    // Collection follows the inverse of disableCrashlytics and is left unchanged
                    // when companyInfo or userPrivacy is missing.
                    crashlytics.setCrashlyticsCollectionEnabled(!config.clientConfig.clientPolicy.companyInfo.userPrivacy.disableCrashlytics);
                }
            }

            // Set user id for crash diagnosis if available
            crashlytics.setUserId((username == null || username.isEmpty()) ? "Not Available in VPN process" : username);

        } catch (Exception ex) {
            ZLogger.e(LOG_TAG, "updateCrashlyticsConfig. failed: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Hands the tunnel library's current NAT64 routes to AppContext.hasNat64RoutesChanged. Only a
     * true result forwards UPDATE_VPN_CONFIG to the VPN service and clients.
     */
    private void updateNat64Routes() {
        ZLogger.i(LOG_TAG, "updateNAT64Routes");
        boolean hasNat64RoutesChanged;
        hasNat64RoutesChanged = AppContext.hasNat64RoutesChanged(TunnelLibraryInterface.getNAT64Routes());
        if (hasNat64RoutesChanged) {
            updateVpnConfig();
        }
    }

    /**
     * The worker is queued only while the tunnel is running, but clients are notified either way.
     */
    private void updateTunnelConfig() {
        if (AppContext.isTunnelRunning()) {
            TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.UPDATE_TUNNEL_CONFIG, ""));
        }
        notifyClient(ServiceCommand.UPDATE_TUNNEL_CONFIG, null);
    }

    /**
     * Forwards UPDATE_VPN_CONFIG to the VPN service when bound; its echo back is only logged by
     * LandetoServiceHandler. Clients are notified whether or not it was sent.
     */
    private void updateVpnConfig() {
        ZLogger.i(LOG_TAG, "updateVPNConfig");
        if (bound) {
            Message msg = Message.obtain(null, ServiceCommand.UPDATE_VPN_CONFIG.getCode(), 0, 0);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(LOG_TAG,"unable to updateVPNConfig: "+e.getLocalizedMessage());
                Log.e(LOG_TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
            }
        } else {
            ZLogger.d(LOG_TAG,"not bound service");
        }
        notifyClient(ServiceCommand.UPDATE_VPN_CONFIG, null);
    }

    private void updateZpaSaml() {
        TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.UPDATE_ZPA_SAML));
    }

    /**
     * Dispatches on arg1, not what, because onMessage and commandReceiver both put the command
     * code there. Cases that need data read it from the message bundle, whose configuration fields
     * onMessage has already stored in TunnelStateManager.
     */
    private void handleCommand(Message msg) {
        ServiceCommand code = ServiceCommand.fromCode(msg.arg1);
        ZLogger.d(LOG_TAG," code : "+code.toString());
        switch (code) {
            case START_VPN_SERVICE:
                startVpnService();
                break;
            case STOP_VPN_SERVICE:
                stopVpnService(true);
                break;
            case CONFIGURE_ROUTES:
                configureRoutes();
                break;
            case CONFIGURE_ROUTE_FD_RESPONSE:
                handleRouteFdResponse(msg);
                break;
            case START_ZPN:
                startZpn();
                break;
            case STOP_ZPN:
                stopZpn();
                break;
            case START_PROXY:
                startProxy();
                break;
            case STOP_PROXY:
                stopProxy();
                break;
            case UPDATE_TUNNEL_CONFIG:
                updateTunnelConfig();
                // Runs after updateTunnelConfig, so a reschedule flag in the newly applied policy
                // triggers reactivation.
                rescheduleReactivationIfNeeded();
                break;
            case UPDATE_VPN_CONFIG:
                updateVpnConfig();
                break;
            case UPDATE_NAT_ROUTES:
                updateNat64Routes();
                break;
            case UPDATE_ZPA_SAML:
                updateZpaSaml();
                break;
            case START_ZDX:
                ZdxCommandQueue.start();
                break;
            case STOP_ZDX:
                ZdxCommandQueue.stop(false);
                break;
            case UPDATE_ZDX_CONFIG:
                ZdxCommandQueue.updateConfig();
                break;
            case RESTART_ZDX:
                ZdxCommandQueue.restart();
                break;
            case SESSION_UUID:
                // getData returns an empty bundle when none was set, so a missing uuid is passed
                // on as null.
                TunnelStateManager.getInstance().setUuidForUser(msg.getData().getString("uuid"));
                break;
            case LOG_MODE:
                // Missing logMode or logSize keys read as 0 from the bundle.
                TunnelLibraryInterface.setLogMode(msg.getData().getInt("logMode"));
                break;
            case LOG_SIZE:
                ZLogger.setMaxLogSize(msg.getData().getInt("logSize"));
                break;
            case PACKET_CAPTURE:{
                // A missing switchPcap defaults to false, so a bare PACKET_CAPTURE stops capture.
                // The flag is stored before the worker runs, so startVpnService sees the new
                // state.
                if(msg.getData().getBoolean("switchPcap", false)){
                    ZLogger.d(LOG_TAG, "Start packet capture!");
                    configManager.setPacketCapture(true);
                    TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.START_PACKET_CAPTURE));
                }else{
                    ZLogger.d(LOG_TAG, "Stop packet capture!");
                    configManager.setPacketCapture(false);
                    TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.STOP_PACKET_CAPTURE));
                }
                break;
            }
            case LOG_OUT:{
                ZLogger.d(LOG_TAG, "LOG_OUT received");
                TunnelStateManager.getInstance().clearUserSession();
                notifyClient(ServiceCommand.LOG_OUT, null);
                break;
            }
            case CLEAR_ZDX_DATA:{
                // clearZdxData runs off this thread and notifies clients from there when done.
                new Thread(this::clearZdxData).start();
                break;
            }
            case TRIGGER_POSTURE_CHECK:{
                // Defaults to true, so a bare request schedules the delayed check; false replaces
                // any pending check with an immediate one.
                if(msg.getData().getBoolean("triggerPostureCheck", true)){
                    schedulePostureCheck();
                }else{
                    schedulePostureCheckOnce();
                }
                break;
            }
            case CLEAR_LOGS:{
                TunnelLibraryInterface.clearLogs();
                if(AppContext.isZdxInitialized()){
                    ZLogger.d(LOG_TAG, "ZDX Library clearLogs called");
                    ZDXLibraryInterface.clearLogs();
                }
                break;
            }
            case SCHEDULE_WEB_SECURITY_REACTIVATION:{
                scheduleReactivation();
                break;
            }
            case CANCEL_WEB_SECURITY_REACTIVATION:{
                cancelWebSecurityReactivation();
                break;
            }
            case REACTIVATE_WEB_SECURITY:{
                reactivateWebSecurity();
                break;
            }
            default:
                ZLogger.d(LOG_TAG,"Invalid Message Code");
        }
    }

    /**
     * Shares the unique name with schedulePostureCheck but uses REPLACE and no delay. It therefore
     * cancels a pending 15-minute check and runs one now with trigger false.
     */
    private void schedulePostureCheckOnce() {
        Data input = new Data.Builder()
                .putBoolean("trigger", false)
                .build();

        OneTimeWorkRequest postureCheckWork = new OneTimeWorkRequest.Builder(PostureCheckWorker.class)
                .addTag("postureCheck_work")
                .setInputData(input)
                .build();

        WorkManager.getInstance(AppContext.getContext()).enqueueUniqueWork(
                "postureCheckUniqueName",
                ExistingWorkPolicy.REPLACE,
                postureCheckWork);
    }

    /**
     * Errors from WorkManager are logged and swallowed, so the start paths that call this
     * continue.
     */
    private void cancelWebSecurityReactivation() {
        ZLogger.d(LOG_TAG, "Cancelling any scheduled web security reactivation.");
        try {
            WorkManager.getInstance(this)
                    .cancelUniqueWork("reactivate-web-security-work");
        } catch (Exception e) {
            ZLogger.e(LOG_TAG, "Error cancelling reactivation worker: " + e.getMessage());
        }
    }

    /**
     * Schedules reactivation only when web security is off and the config flags a reschedule on
     * policy change. It then clears that flag and stores the config, so the same config does not
     * reschedule again on the next call.
     */
    private void rescheduleReactivationIfNeeded() {
        ZLogger.d(LOG_TAG, "checkAndStartReactivateTimer");
        TunnelConfigurationObject tunCfg = TunnelStateManager.getInstance().getTunnelConfig();
        if (tunCfg != null && tunCfg.clientConfig != null && tunCfg.clientConfig.proxyTurnedOff && tunCfg.clientConfig.scheduleZiaReactivationOnPolicyChange) {
            scheduleReactivation();
            tunCfg.clientConfig.scheduleZiaReactivationOnPolicyChange = false;
            TunnelStateManager.getInstance().setTunnelConfig(tunCfg);
        }
    }

    /**
     * Reached when the VPN service answers configureRoutes through the inherited messenger; its
     * bundle is relayed to clients unchanged.
     */
    private void handleRouteFdResponse(Message msg) {
        ZLogger.i(LOG_TAG, "Configure routes fd response");
        notifyClient(ServiceCommand.CONFIGURE_ROUTE_FD_RESPONSE, msg.getData());
    }

    private void configureRoutes() {
        ZLogger.i(LOG_TAG, "Configure routes called");
        if (bound) {
            Message msg = Message.obtain(null, ServiceCommand.CONFIGURE_ROUTES.getCode(), 0, 0);
            try {
                // The reply target is the inherited messenger, not localMessenger, so the route
                // reply goes through onMessage and handleCommand as CONFIGURE_ROUTE_FD_RESPONSE
                // rather than to LandetoServiceHandler.
                msg.replyTo = messenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(LOG_TAG, "configureVpnServiceRoutes, remote Exception: " + e.getLocalizedMessage());
                Log.e(LOG_TAG,"Exception: "+ExceptionUtils.getStackTraceString(e));
            }
        }
        // Clients are notified even when not bound and nothing was sent.
        notifyClient(ServiceCommand.CONFIGURE_ROUTES, null);
    }

    /**
     * Teardown for a what-2 message. A posture check is queued first, and network listening and
     * the bus subscription end so no further network events reach clients. The VPN service is then
     * stopped without the tunnel shutdown worker. Last, a separate thread waits for background
     * work and calls stopSelf, keeping the wait of up to five seconds off the calling thread.
     */
    private void onServiceStopped() {
        ZLogger.i(LOG_TAG,"Service Stopped.");

        // Schedule posture check
        schedulePostureCheckOnce();

        performNetworkCleanUp();

        // Disable ZDX session
        ZdxSession.stop();

        subscriptions.clear();

        stopVpnService(false);
        new Thread(this::stopAfterThreadsFinish).start();
    }

    /**
     * Starts tunnel status monitoring, then queues the tunnel INIT worker with the device's
     * ANDROID_ID and marks the VPN initialized. An exception before setVpnInitialized leaves the
     * flag unset, so the next startVpnService tries initVpn again.
     */
    private void initVpn() {

        ZLogger.d(LOG_TAG, "initVPN called!");
        try {
            vpnInitializer = TunnelStatusManager.getInstance();
            vpnInitializer.startMonitoring();

            String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            TunnelIntManager.runInBackground(new TunnelWorker(TunnelCommandEnum.INIT, androidId));
            AppContext.setVpnInitialized(true);
            notifyClient(ServiceCommand.INIT_VPN, null);
        } catch (Exception e) {
            ZLogger.d(LOG_TAG, "Exception Occurred in initVPN : " + e.getLocalizedMessage());
            Log.e(LOG_TAG,"Exception: "+ExceptionUtils.getStackTraceString(e));
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Long event) {

        ZLogger.d(LOG_TAG, "NetworkUpdateObserver onNext");

        // -5 re-registers the listener and sends nothing. A positive value is broadcast as the
        // network handle together with the last tunnel state. 0 and other negative values are
        // ignored.
        if (event == -5) {
            ZLogger.d(LOG_TAG, "NetworkUpdateObserver Reset");
            networkObserver.deregisterForNetworkEvents();
            networkObserver.registerForNetworkEvents();
            return;
        }
        else if (event > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("networkHandle", event);
            bundle.putString("TUN_INTERFACE", TunnelStateManager.getInstance().getLastTunnelState());
            notifyClient(ServiceCommand.UPDATE_ACTIVE_NETWORK, bundle);
        }
    }

    /**
     * Stops and drops the listener; a second call finds networkObserver null and does nothing.
     */
    public void performNetworkCleanUp() {
        ZLogger.d(LOG_TAG, "NetworkUpdateObserver performNetworkCleanUp");
        if (networkObserver != null) {
            networkObserver.deregisterForNetworkEvents();
            networkObserver.stop();
            networkObserver = null;
        }
    }

    @Override
    public void onMessage(Message message) {

        ZLogger.i(LOG_TAG, "Received message what:" + message.what +" arg1: " + message.arg1);

        // what 3 carries a command in arg1, optionally with configuration in the bundle; what 2
        // starts teardown; other values are only logged. Bundle fields are stored before
        // handleCommand, so the command sees the new state, for example UPDATE_TUNNEL_CONFIG
        // acting on a config delivered in the same message.
        if (message.what == 3) {
            if (message.getData() != null) {
                if (message.getData().getString("TunnelConfigurationObjectStr") != null) {
                    String tunCfgStr;
                    tunCfgStr = message.getData().getString("TunnelConfigurationObjectStr");
                    TunnelStateManager.getInstance().setTunnelConfigFromJson(tunCfgStr);
                    updateCrashlyticsConfig();
                }
                if (message.getData().getString("userObjectStr") != null) {
                    TunnelStateManager.getInstance().setUserSession(message.getData().getString("userObjectStr"));
                }
                // Unlike the other strings, an empty ZDX config is ignored as well.
                if (message.getData().getString("zdxConfigStr") != null && !message.getData().getString("zdxConfigStr").isEmpty()) {
                    TunnelStateManager.getInstance().setDeviceZdxConfig(message.getData().getString("zdxConfigStr"));
                }
                if (message.getData().getStringArrayList("ipv4Bypasses") != null) {
                    // Each list is copied into a set, so duplicate routes collapse.
                    HashSet<String> excludedIpv4Routes = new HashSet<>(message.getData().getStringArrayList("ipv4Bypasses"));
                    TunnelStateManager.getInstance().setExcludeIpv4Routes(excludedIpv4Routes);
                }

                if (message.getData().getStringArrayList("ipv6Bypasses") != null) {
                    HashSet<String> excludedIpv6Routes = new HashSet<>(message.getData().getStringArrayList("ipv6Bypasses"));
                    TunnelStateManager.getInstance().setExcludeIpv6Routes(excludedIpv6Routes);
                }
                // Only a true value is applied; false or missing leaves the stored state as it
                // was.
                if (message.getData().getBoolean("isAutoEnrolConfigSatisfied")) {
                    TunnelStateManager.getInstance().setAutoEnrolConfigSatisfied(true);
                }
            }
            handleCommand(message);

        } else if (message.what == 2) {
            onServiceStopped();
        }
    }

    /**
     * Runs once per service instance before any start command is delivered. It resets the last
     * tunnel state, marks the session logged, registers the command receiver non-exported and
     * schedules the keep-alive and posture workers.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onCreate() {
        super.onCreate();

        ZLogger.i(LOG_TAG, "Service onCreate.");

        TunnelStateManager.getInstance().setLastTunnelState("");
        configManager = TunnelStateManager.getInstance();
        // Set isLogged to true when starting the service.
        configManager.setLogged(true);

        IntentFilter filter = new IntentFilter("ACTION_SEND_TO_SERVICE");
        // On Android 13 and later the platform call takes the export flag directly; earlier
        // versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, commandReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Set keep alive worker
        scheduleKeepAlive();

        // Set posture check worker
        schedulePostureCheck();

        // Enable ZDX session
        ZdxSession.start();
    }

    /**
     * Unregisters the receiver registered in onCreate, then kills its own process, so static state
     * such as vpnStopped and any in-process work end with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandReceiver);

        ZLogger.i(LOG_TAG, "Service onDestroy. killing the process");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Applies configuration from the start intent before anything reads it. A null intent skips
     * that part, but ZDX, network registration and the bus subscription still run.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String tunnelConfig = intent.getStringExtra("TunnelConfigurationObjectStr");
            if (tunnelConfig != null) {
                TunnelStateManager.getInstance().setTunnelConfigFromJson(tunnelConfig);
                // check if we need to reschedule the reactivation timer
                rescheduleReactivationIfNeeded();
                updateCrashlyticsConfig();
            }

            String zdxConfig = intent.getStringExtra("zdxConfigStr");
            if (zdxConfig != null) {
                TunnelStateManager.getInstance().setDeviceZdxConfig(zdxConfig);
            }
        }

        //Enable ZDX session
        ZdxSession.start();
        // A start command registers for network events and adds a bus subscription only when
        // none is active. onServiceStopped clears them.
        if (networkObserver == null) {
            networkObserver = NetworkUpdateListener.getInstance();
            networkObserver.registerForNetworkEvents();
        }
        if (!subscriptions.hasSubscriptions()) {
            // Subscribes this service as the observer, so bus events reach onNext; subscribeOn
            // runs the subscription on the main-thread scheduler.
            subscriptions.add(RxBus.getInstance().toObservable().subscribeOn(Schedulers.mainThread()).subscribe(this));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
