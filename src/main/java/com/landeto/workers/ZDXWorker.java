/*
 * An androidx.work Worker that reads a command number from its input and runs ZDX start, stop,
 * restart, config update or device-stats upload through ZDXLibraryInterface. The state field is
 * reloaded by updateStatus before any command and again after start and stop, and startZdx and
 * stopZdx choose what to do from it. When VpnControl reports a stop request, any command becomes a
 * stop. Each status refresh is saved back to SessionManager and posted on EventBus2, and
 * exceptions are logged without changing the returned result.
 */
package com.landeto.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import util.DeviceInfoProvider;
import util.JsonParser;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ZDXConfigObject;
import com.landeto.modelobjects.ZDXStatusObject;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;

import java.util.TimeZone;

import control.VpnControl;
import control.ZdxCallbackManager;

import events.EventBus2;

import types.AuthState;
import types.ZdxCommand;
import types.ZdxState;

import managers.DeviceManager;
import managers.SessionManager;

import stats.DeviceStats;
import stats.DeviceStatsManager;

public class ZDXWorker extends Worker {
    private static final String TAG = "ZDXWorker";

    /**
     * Set only by updateStatus from the saved status JSON; it is null until doWork's first
     * updateStatus call.
     */
    ZdxState state;
    private ZdxCommand command;

    public ZDXWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    private void startZdx() {
        // ON or CONNECTING means nothing to start, so only a null result is sent. DISCONNECTING
        // passes ON to the callback manager instead of starting.
        if ((state == ZdxState.ON) || (state == ZdxState.CONNECTING)) {
            ZLogger.d(TAG, "callStartZDX: ZDX start already done!");
            ZdxCallbackManager.getInstance().notifyResult(null);
        } else if (state == ZdxState.DISCONNECTING) {
            ZLogger.d(TAG, "callStartZDX: currently disconnecting waiting for Off state");
            ZdxCallbackManager.getInstance().notifyResult(ZdxState.ON);
        } else {
            // With no config, or an empty one, nothing starts, but updateStatus still runs below.
            if ((DeviceManager.getInstance().getZdxConfig() != null) && (!DeviceManager.getInstance().getZdxConfig().isEmpty())) {
                ZDXConfigObject zdxConfigObject = JsonParser.fromJson(DeviceManager.getInstance().getZdxConfig(), ZDXConfigObject.class);
                // These two early returns skip updateStatus, so the saved status stays as it was.
                if (zdxConfigObject == null) {
                    ZLogger.e(TAG, "zdxConfigObject is null");
                    return;
                }

                if (zdxConfigObject.upmCloudName == null) {
                    ZLogger.e(TAG, "zdxConfigObject upmCloudName is null");
                    return;
                }

                // initZdx runs only from OFF. Any other state that reaches here skips init but
                // still calls startZDX.
                if (state == ZdxState.OFF) {
                    ZDXLibraryInterface.initZdx(
                            Application.getLogDirPath() + "/",
                            zdxConfigObject.logMode,
                            zdxConfigObject.logSizeLimitInMB,
                            DeviceInfoProvider.getDeviceInfo(),
                            zdxConfigObject.deviceId,
                            zdxConfigObject.userId,
                            SessionManager.getInstance().getTenant().getDomain() + ".net",
                            zdxConfigObject.upmCloudName,
                            zdxConfigObject.digestPassword,
                            DeviceManager.getInstance().getZdxConfig(),
                            Application.isChromeOs(),
                            getTimezone()
                    );
                } else {
                    ZLogger.d(TAG, "ZDX init already done!");
                }

                // Stats are sent before starting only while the uptime string is still empty.
                if (DeviceStatsManager.getInstance().getUptime().isEmpty()) {
                    sendDeviceStats();
                }
                ZDXLibraryInterface.getInstance().startZDX(ZdxCallbackManager.getInstance());
            } else {
                ZLogger.d(TAG, "ZDX config values not available");
            }
            updateStatus();
        }
    }

    private void stopZdx() {
        if ((state == ZdxState.OFF) || (state == ZdxState.DISCONNECTING)) {
            ZLogger.d(TAG, "callStopZDX: ZDX stop already done!");
            ZdxCallbackManager.getInstance().notifyResult(null);
        } else {

            // CONNECTING passes OFF to the callback manager instead of calling stopZdx. ON and any
            // other state stop the library.
            if (state == ZdxState.CONNECTING) {
                ZLogger.d(TAG, "callStopZDX: currently connecting waiting for On state");
                ZdxCallbackManager.getInstance().notifyResult(ZdxState.OFF);
            } else {
                // The first flag is true when the session is not enrolled. The second is true for
                // a managed device or while VpnControl.stopping is set.
                ZDXLibraryInterface.stopZdx(!SessionManager.getInstance().isEnrolled(), (DeviceManager.getInstance().isManagedDevice() || VpnControl.stopping));
            }
        }
        updateStatus();
    }

    private String getTimezone() {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken at the current instant, so daylight saving is included. Example:
        // -5:30 gives -19800000 ms, so secondsDiff is -19800.
        int timezoneOffset = timeZone.getOffset(System.currentTimeMillis());
        int secondsDiff = timezoneOffset / 1000;
        // The sign is written separately, so hour and minute are absolute
        int hour = Math.abs(secondsDiff / 3600);
        // Java's remainder keeps the sign: -19800 % 3600 is -1800, /60 is -30, and abs gives 30.
        // So the string is "UTC-5:30 ", with no zero padding unless the part is 0.
        int minute = Math.abs((secondsDiff % 3600) / 60);

        String offsetStr = "UTC";
        if (secondsDiff < 0) {
            offsetStr = offsetStr + "-";
        } else {
            offsetStr = offsetStr + "+";
        }
        if (hour == 0) {
            offsetStr = offsetStr + "00:";
        } else {
            offsetStr = offsetStr + hour + ":";
        }
        if (minute == 0) {
            offsetStr = offsetStr + "00 ";
        } else {
            offsetStr = offsetStr + minute + " ";
        }

        // getDisplayName() returns the long standard-time name in the default locale, followed by
        // the zone ID in parentheses.
        offsetStr = offsetStr + TimeZone.getDefault().getDisplayName();
        offsetStr = offsetStr + " (" + TimeZone.getDefault().getID() + ")";

        ZLogger.d(TAG, "getTimezone: " + offsetStr);
        return offsetStr;
    }

    private void runCommand() {
        // A command with no matching case does nothing.
        switch (this.command) {
            case START_ZDX:
                startZdx();
                break;
            case STOP_ZDX:
                stopZdx();
                break;
            // stopZdx's own updateStatus reloads state before startZdx checks it.
            case RESTART_ZDX:
                stopZdx();
                startZdx();
                break;
            case UPDATE_ZDX_CONFIG:
                ZDXLibraryInterface.updateConfig(DeviceManager.getInstance().getZdxConfig());
                break;
            case UPDATE_ZDX_DEVICE_STATS:
                sendDeviceStats();
                break;
        }
    }

    private void sendDeviceStats() {
        DeviceStats deviceStats = DeviceStatsManager.getInstance();
        ZDXLibraryInterface.setDeviceStats(
                deviceStats.getCpuLoad(),
                deviceStats.getMemoryUsage(),
                deviceStats.getDiskUsage(),
                deviceStats.getNetworkStats(),
                deviceStats.getUptime(),
                deviceStats.getBatteryLevel()
        );
    }

    private void updateStatus() {
        // If the saved JSON does not parse, a default OFF status is built and written back.
        ZDXStatusObject obj = JsonParser.fromJson(SessionManager.getInstance().getZdxStatus(), ZDXStatusObject.class);
        if (obj != null) {
            state = ZdxState.fromString(obj.upmServiceState);
        } else {
            state = ZdxState.OFF;
            obj = new ZDXStatusObject();
            obj.upmServiceState = state.getServiceState();
            obj.tpgServerIp = "0.0.0.0";
            // Milliseconds times 1000 gives a microsecond-scale start time.
            obj.zdxStartTime = String.valueOf(System.currentTimeMillis() * 1000);
            obj.upmAuthState = AuthState.AUTHENTICATED.getValue();
        }
        // Both the parsed and the default status are saved and posted, so listeners always receive
        // the current JSON.
        String objString = JsonParser.toJson(obj);
        SessionManager.getInstance().saveZdxStatus(objString);
        EventBus2.getInstance().post(objString);
    }

    @Override
    public Result doWork() {
        try {
            // State must be loaded before runCommand, because startZdx and stopZdx branch on it.
            updateStatus();
            this.command = ZdxCommand.fromValue(this.f().h("command_key", 0));
            // A pending stop request overrides whatever command was queued.
            if (VpnControl.isStopRequested()) {
                ZLogger.d(TAG, "Start. Command = " + (int) this.command.getValue() + " changed to stop");
                this.command = ZdxCommand.STOP_ZDX;
            } else {
                ZLogger.d(TAG, "Start. Command = " + (int) this.command.getValue());
            }
            runCommand();
            ZLogger.d(TAG, "End. Command = " + (int) this.command.getValue());
        } catch (Exception e) {
            ZLogger.e(TAG, "Error while running command: " + e.getMessage());
            e.printStackTrace();
        }
        return Result.c();
    }
}
