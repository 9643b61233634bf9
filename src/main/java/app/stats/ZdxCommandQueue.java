package app.stats;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXConfigObject;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.zdxinterface.ZDXWorker;

import app.core.AppContext;
import app.util.JsonManager;
import command.ZDXCommand;
import zdx.ZdxSession;

import java.util.List;

/**
 * Runs the ZDX commands of the tunnel process. Each command is one ZDXWorker run; the runs are
 * chained under one unique work name, so they execute one after another in the order given.
 */
public class ZdxCommandQueue {
    private static final String TAG = "WidgetUpdater";
    private static final String WORK_NAME = "zdx-command-work";

    /**
     * Set by stop: true makes that stop a forced one (ZDXWorker hands it to the library).
     */
    public static volatile boolean forceStop = false;

    /**
     * Network state and service states of the last tunnel status seen by update.
     */
    private static volatile String lastTunnelState = "";

    private ZdxCommandQueue() {
    }

    public static void start() {
        enqueue(ZDXCommand.START_ZDX);
    }

    public static void stop(boolean force) {
        forceStop = force;
        enqueue(ZDXCommand.STOP_ZDX);
    }

    public static void restart() {
        enqueue(ZDXCommand.RESTART_ZDX);
    }

    public static void updateConfig() {
        enqueue(ZDXCommand.UPDATE_ZDX_CONFIG);
    }

    /**
     * Called after each tunnel status. When the tunnel's network or service states changed and
     * ZDX runs, ZDX is sent the current network details.
     */
    public static void update() {
        TunnelStatusObject status = JsonManager.fromJson(TunnelStateManager.getInstance().getTunStatus(), TunnelStatusObject.class);
        if (status == null) {
            return;
        }
        String state = status.networkState + "/" + status.proxyState + "/" + status.zpnState;
        if (state.equals(lastTunnelState)) {
            return;
        }
        lastTunnelState = state;
        if (AppContext.isZdxInitialized() && ZdxSession.isActive()) {
            enqueue(ZDXCommand.UPDATE_ZDX_NETWORK_INFO);
        }
    }

    /**
     * Once the ZDX session of the service has ended, every queued command runs as a stop.
     */
    public static boolean isStopRequired() {
        return !ZdxSession.isActive();
    }

    /**
     * True when no ZDX command is queued or running. Blocks while WorkManager is asked, so it is
     * called off the main thread.
     */
    public static boolean isReady() {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(AppContext.getContext()).getWorkInfosForUniqueWork(WORK_NAME).get();
            for (WorkInfo info : infos) {
                if (!info.getState().isFinished()) {
                    return false;
                }
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "isReady: " + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * The device ZDX config as the library's init takes it: read as a ZDXConfigObject and written
     * again, so fields the object does not hold are left out. A config that does not parse is
     * returned as it is.
     */
    public static String processConfig(String zdxConfig) {
        ZDXConfigObject configObject = JsonManager.fromJson(zdxConfig, ZDXConfigObject.class);
        return configObject != null ? JsonManager.toJson(configObject) : zdxConfig;
    }

    static void enqueue(ZDXCommand command) {
        ZLogger.d(TAG, "enqueue " + command.getName());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ZDXWorker.class)
                .setInputData(new Data.Builder().putInt("command_key", command.getCode()).build())
                .build();
        WorkManager.getInstance(AppContext.getContext())
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }
}
