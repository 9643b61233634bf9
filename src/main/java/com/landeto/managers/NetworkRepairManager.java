/*
 * Watches the tunnel from a background loop and asks the main thread to repair it when it reports
 * an error. Every 30 seconds the loop first probes a fixed web address, then reads and parses the
 * tunnel state JSON, and posts a NetworkRepairEnum code as msg.arg1 to a main-looper Handler. The
 * handler either just logs, bumps a persisted repair counter, or restarts the VPN service through
 * LandetoServiceInteractionManager. startRepairThread cancels any earlier loop before submitting a
 * new one to a single-thread executor, stopRepairThread cancels it, and the loop also ends by
 * itself after enough stable readings.
 */
package com.landeto.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.enums.NetworkRepairEnum;
import com.landeto.enums.ServiceStateEnum;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.tuninterface.TunnelLibraryInterface;
import com.landeto.utilities.JsonManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkRepairManager {
    private static final String TAG = "NetworkRepair chrome";
    /**
     * Single worker thread, so a newly submitted loop only runs once the previous one has
     * returned; cancel(true) in startRepairThread interrupts the old one so that it does.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Thread repairThread;
    /**
     * Handle used for cancellation: cancel(true) interrupts the executor's worker, which breaks
     * out of Thread.sleep in the loop with InterruptedException.
     */
    private Future<?> repairFuture;
    /**
     * Static, so each newly constructed manager replaces the handler that every running loop posts
     * to.
     */
    private static Handler messageHandler;
    private LandetoServiceInteractionManager landetoServiceInteractionManager;
    /**
     * Delay before each poll, in milliseconds (30 s).
     */
    private static long INIT_INTERVAL = 30 * 1000;


    public NetworkRepairManager(final Context context) {
        landetoServiceInteractionManager = LandetoServiceInteractionManager.getInstance();
        // Bound to the main looper so repair actions run on the UI thread rather than on the
        // polling thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    NetworkRepairEnum networkRepairEnum = NetworkRepairEnum.fromInteger(msg.arg1);
                    switch (networkRepairEnum) {
                        case STABLE:
                            ZLogger.i(TAG, "tunnel on status sent");
                            break;
                        case REPAIR:
                            DeviceManager deviceManager = new DeviceManager(context);
                            int repairCount = deviceManager.getNetworkRepairCount();
                            ZLogger.i(TAG, "tunnel status down, repairing : " + repairCount);
                            // On ChromeOS the first three repair requests only increment the
                            // stored counter: with the count at 0, 1 and 2 it becomes 1, 2 and 3,
                            // and the fourth request restarts the service. On other platforms
                            // every request restarts it.
                            if (Application.isRunningOnChromeOS() && repairCount < 3) {
                                ZLogger.i(TAG, "update network info");
                                deviceManager.setNetworkRepairCount(deviceManager.getNetworkRepairCount() + 1);
                            } else {
                                ZLogger.i(TAG, "restarting service");
                                landetoServiceInteractionManager.restartVpnService();
                            }
                            break;
                        // Sent when the probe in checkGoogleRequest fails; after restarting,
                        // control also runs the default branch's log line.
                        case REPAIR_RESTART:
                            ZLogger.i(TAG, "repair restart called");
                            landetoServiceInteractionManager.restartVpnService();
                            // falls through
                        default:
                            ZLogger.i(TAG, "tunnel status not in list");
                            break;
                    }
                }
            }
        };
    }

    public void startRepairThread() {
        if(repairThread != null) {
            repairThread.interrupt();
        }
        if (repairFuture != null) {
            repairFuture.cancel(true);
        }
        // The Thread object is only used as a Runnable: it is handed to the executor, so run()
        // executes on the executor's worker and Thread.start() is never called.
        repairThread = new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    ZLogger.i(TAG, "repair thread called");
                    int stableCount = 0;
                    // Each pass sleeps first, so the first probe happens 30 s after start.
                    while (true) {
                        boolean markExit = false;
                        Thread.sleep(INIT_INTERVAL);
                        // Posts its own STABLE or REPAIR_RESTART message before the tunnel state
                        // is read, so one pass can send two messages.
                        checkGoogleRequest();
                        String tunnelState = TunnelLibraryInterface.getTunnelState();
                        // A null or empty state skips the rest of the pass without sending
                        // anything.
                        if (tunnelState != null && !tunnelState.isEmpty()) {
                            TunnelStatusObject tunnelStatusObject = (TunnelStatusObject) JsonManager.parseFromJSONToObject(tunnelState, TunnelStatusObject.class);
                            if (tunnelStatusObject != null) {
                                Message msg = new Message();
                                ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                                // State codes arrive as numeric strings; a non-numeric value
                                // throws NumberFormatException, which the generic catch below
                                // handles, ending the loop.
                                ServiceStateEnum serviceStateEnum = ServiceStateEnum.fromInteger(Integer.parseInt(tunnelStatusObject.proxyState));
                                // When isZpaEnabledForUser is set, zpnState replaces proxyState as
                                // the value judged.
                                if (applicationInfoObject.companyObject.isZpaEnabledForUser()) {
                                    serviceStateEnum = ServiceStateEnum.fromInteger(Integer.parseInt(tunnelStatusObject.zpnState));
                                }
                                switch (serviceStateEnum) {
                                    case DRIVER_ERROR:
                                    case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                                    case ADAPTER_DOWN_ERROR:
                                    case SERVER_DOWN_ERROR:
                                    case SERVICE_DOWN_ERROR:
                                    case INTERNET_UNREACHABLE_ERROR:
                                    case FIREWALL_BLOCK_ERROR:
                                        msg.arg1 = NetworkRepairEnum.REPAIR.getValue();
                                        messageHandler.sendMessage(msg);
                                        ZLogger.i(TAG, "repair thread break, tunnel down error, send message to repair");
                                        markExit = false;
                                        break;
                                    case TUNNEL_FORWARDING:
                                        msg.arg1 = NetworkRepairEnum.STABLE.getValue();
                                        messageHandler.sendMessage(msg);
                                        // Counts forwarding readings over the loop's whole life
                                        // and is not reset by errors; the 11th one (11 > 10) ends
                                        // the loop, at least 330 s after start.
                                        if (++stableCount > 10) {
                                            markExit = true;
                                        }
                                        break;
                                    default:
                                        ZLogger.i(TAG, "repair thread break, tunnel unknown state");
                                        msg.arg1 = NetworkRepairEnum.UNKNOWN.getValue();
                                        messageHandler.sendMessage(msg);
                                        break;
                                }
                                if (markExit) {
                                    ZLogger.v(TAG, "mark for exit");
                                    break;
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on interruption, on any other exception, or after the exit mark.
                ZLogger.i(TAG, "Ending");
            }
        });
        // The returned future is what a later startRepairThread or stopRepairThread cancels.
        repairFuture = executor.submit(repairThread);
    }

    public void stopRepairThread() {
        ZLogger.i(TAG, "stop obtaining status called");
        if(repairThread != null) {
            repairThread.interrupt();
            repairThread = null;
        }
        if (repairFuture != null) {
            repairFuture.cancel(true);
            repairFuture = null;
        }
    }

    private void checkGoogleRequest() {
        ZLogger.i(TAG, "Making google request");
        // A status code of 0 counts as success; any other value asks the handler to restart the
        // VPN service.
        int statusCode = AuthLibraryInterface.executeHttpGetRequest("https://www.landeto.com/");
        if (statusCode != 0) {
            ZLogger.i(TAG, "Google request error");
            Message msg = new Message();
            msg.arg1 = NetworkRepairEnum.REPAIR_RESTART.getValue();
            messageHandler.sendMessage(msg);
        } else {
            ZLogger.i(TAG,"Google request success");
            Message msg = new Message();
            msg.arg1 = NetworkRepairEnum.STABLE.getValue();
            messageHandler.sendMessage(msg);
        }
    }
}
