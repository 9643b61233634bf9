/*
 * Runs one ZDX command per WorkManager execution and keeps the ZDX status JSON stored in
 * TunnelStateManager in step with it. doWork first reads that status into the state field. It then
 * either forces a guarded stop, when ZdxCommandQueue reports that a stop is required, or
 * dispatches the command code from the input data. startZdx and stopZdx branch on state: finished
 * transitions are acknowledged, opposite in-progress ones are queued with setUpmState, and real
 * ones mark the status CONNECTING or DISCONNECTING before calling the library.
 */
package com.landeto.zsvpn.zdxinterface;

import app.tunnel.AuthState;
import app.tunnel.ClientState;

import app.util.CertUtility;
import app.util.CommonUtilities;
import app.util.JsonManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.ZDXConfigObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;
import com.landeto.zsvpn.managers.TunnelStateManager;

import command.ZDXCommand;

import app.core.AppContext;

import errors.ExceptionUtils;

import java.util.Objects;
import java.util.TimeZone;

import app.stats.DeviceStatsManager;
import app.stats.DeviceStatsRetriever;
import app.stats.ZdxCommandQueue;
import app.stats.ZdxEventListener;

/**
 * This class implements an ZDX worker that runs in the background and handles ZDX commands.
 * It starts ZDX, stops ZDX, and updates ZDX configuration.
 *
 */
public class ZDXWorker extends Worker
{
    private static final String TAG = "ZDXWorker";

    private ZDXCommand command;
    /**
     * Last state read from the stored status by publishStatus. startZdx and stopZdx rely on doWork
     * having called publishStatus before them.
     */
    ClientState state;


    public ZDXWorker(Context context,
                     WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    /**
     * Stops only when AppContext marks ZDX as initialised. ZdxEventListener's enabled flag serves
     * as a busy marker, which the logs call isStopZDXCalled: it is true during the native stop and
     * false afterwards, and a call that finds it true skips the stop. The first stopZdx argument
     * is true when the user is not logged in; the second is always false here.
     */
    private void stopZdxGuarded()
    {
        if (!AppContext.isZdxInitialized())
        {
            ZLogger.d(TAG, "Skipping Stop ZDX call, as init was not called.");
            return;
        }
        if (!ZdxEventListener.isZdxEnabled())
        {
            ZdxEventListener.setZdxEnabled(true);
            ZLogger.d("ZDXWorker", "Stop ZDX is called, isStopZDXCalled set to true");

            ZDXLibraryInterface.stopZdx(!TunnelStateManager.getInstance().isLogged(), false);

            ZdxEventListener.setZdxEnabled(false);
            ZLogger.d("ZDXWorker", "Stop ZDX is completed, isStopZDXCalled set to false");

            publishStatus(true);
        }
        else
        {
            ZLogger.d(TAG, "Skipping Stop ZDX call, as StopZDX is currently running");
        }


    }

    /**
     * On ON or CONNECTING a start is done or under way, so any pending listener state is cleared.
     * On DISCONNECTING, ON is recorded as pending instead of starting now. Any other state needs a
     * non-empty device ZDX config. initZdx runs only from OFF, and the method then marks the
     * status CONNECTING and starts the library.
     */
    private void startZdx()
    {

        if (state == ClientState.ON)
        {
            ZLogger.d(TAG, "callStartZDX: ZDX start already done!");
            ZdxEventListener.getInstance().setUpmState(null);
        }
        else if (state == ClientState.CONNECTING)
        {
            ZLogger.d(TAG, "callStartZDX: ZDX start already done!");
            ZdxEventListener.getInstance().setUpmState(null);
        }
        else if (state == ClientState.DISCONNECTING)
        {
            ZLogger.d(TAG, "callStartZDX: currently disconnecting waiting for Off state");
            ZdxEventListener.getInstance().setUpmState(ClientState.ON);
        }
        else
        {
            // Without a config the stop path runs instead; with state OFF that only clears the
            // pending state and publishes.
            if(TunnelStateManager.getInstance().getDeviceZdxConfig() == null ||
                    TunnelStateManager.getInstance().getDeviceZdxConfig().isEmpty())
            {
                ZLogger.d(TAG, "ZDX config values not available");
                stopZdx();
                publishStatus(true);
                return;
            }
            else if (state == ClientState.OFF)
            {
                // A failed init leaves AppContext's flag false and returns without publishing, so
                // later guarded stops are skipped.
                boolean initStatus = initZdx();
                if (initStatus)
                {
                    AppContext.setZdxInitialized(true);
                }
                else
                {
                    AppContext.setZdxInitialized(false);
                    ZLogger.d(TAG, "ZDX init failed!");
                    return;
                }
            }
            else
            {
                ZLogger.d(TAG, "ZDX init already done!");
            }


            // Device stats are sent before starting only when no process stats have been gathered
            // yet.
            if (DeviceStatsRetriever.getInstance().getProcessStats().isEmpty())
            {
                updateDeviceStats();
            }

            // CONNECTING is written before startZDX, so the publishStatus below reads CONNECTING
            // back unless the status changes meanwhile, and a repeated START then takes the
            // already-started branch. If no status is stored, nothing is written here.
            ZDXStatusObject status = JsonManager.fromJson(TunnelStateManager.getInstance().getZdxStatus(), ZDXStatusObject.class);
            if(Objects.nonNull(status))
            {
                status.upmServiceState = ClientState.CONNECTING.getCode();
                TunnelStateManager.getInstance().setZdxStatus(JsonManager.toJson(status));
            }

            ZDXLibraryInterface.getInstance().startZDX(ZdxEventListener.getInstance());
        }
        publishStatus(true);
    }

    /**
     * Mirror of startZdx: OFF or DISCONNECTING clear the pending state, CONNECTING records OFF as
     * pending, and any other state marks the status DISCONNECTING and calls the native stop.
     */
    private void stopZdx()
    {
        if (state == ClientState.OFF)
        {
            ZLogger.d(TAG, "callStopZDX: ZDX stop already done!");
            ZdxEventListener.getInstance().setUpmState(null);
            publishStatus(true);
        }

        else if (state == ClientState.DISCONNECTING)
        {
            ZLogger.d(TAG, "callStopZDX: ZDX stop already done!");
            ZdxEventListener.getInstance().setUpmState(null);
            publishStatus(true);
        }
        else if (state == ClientState.CONNECTING)
        {
            ZLogger.d(TAG, "callStopZDX: currently connecting waiting for On state");
            ZdxEventListener.getInstance().setUpmState(ClientState.OFF);
        }
        else
        {
            // DISCONNECTING is stored before the native stop, so a repeated STOP arriving
            // meanwhile takes the DISCONNECTING branch.
            ZDXStatusObject status = JsonManager.fromJson(TunnelStateManager.getInstance().getZdxStatus(), ZDXStatusObject.class);
            if(Objects.nonNull(status))
            {
                status.upmServiceState = ClientState.DISCONNECTING.getCode();
                TunnelStateManager.getInstance().setZdxStatus(JsonManager.toJson(status));
            }

            // The second argument is true when the device is idle or ZdxCommandQueue.forceStop is
            // set.
            ZDXLibraryInterface.stopZdx(!TunnelStateManager.getInstance().isLogged(),
                    TunnelStateManager.getInstance().isDeviceInIdleMode() || ZdxCommandQueue.forceStop);
        }
        publishStatus(true);
    }

    /**
     * The offset comes from getOffset at the current time, so daylight saving is included. Hours
     * are not zero-padded, but a zero hour or minute prints as 00. Example: -10800 s gives hour 3
     * and minute 0, so "UTC-3:00 " followed by the display name and " (ID)"; +19800 s gives
     * "UTC+5:30 ".
     */
    private String getTimezoneString()
    {

        long currentTime = System.currentTimeMillis();
        long tzOffset = TimeZone.getDefault().getOffset(currentTime) / 1000;
        long hourOffset = Math.abs(tzOffset) / 3600;
        long minuteOffset = (Math.abs(tzOffset) % 3600) / 60;

        String zdxTimeZone;
        if (tzOffset < 0)
        {
            zdxTimeZone = "UTC" + "-";
        }
        else
        {
            zdxTimeZone = "UTC" + "+";
        }

        if (hourOffset == 0)
        {
            zdxTimeZone += "00:";
        }
        else
        {
            zdxTimeZone += hourOffset + ":";
        }

        if (minuteOffset == 0)
        {
            zdxTimeZone += "00 ";
        }
        else
        {
            zdxTimeZone += minuteOffset + " ";
        }

        zdxTimeZone += TimeZone.getDefault().getDisplayName();
        zdxTimeZone += " (" + TimeZone.getDefault().getID() + ")";
        ZLogger.d(TAG, "getTimezone: " + zdxTimeZone);

        return zdxTimeZone;
    }

    /**
     * Passes the device config through ZdxCommandQueue.processConfig and returns false when
     * parsing fails or when upmCloudName, deviceId, userId or digestPassword is null; other fields
     * are not checked. The cloud name goes through ensureTopLevelDomain, and the data directory
     * gets a trailing slash. The result is whatever the native init returns.
     */
    private boolean initZdx()
    {
        String configObject = ZdxCommandQueue.processConfig(TunnelStateManager.getInstance().getDeviceZdxConfig());
        ZDXConfigObject zdxConfigObject = JsonManager.fromJson(configObject, ZDXConfigObject.class);
        if (zdxConfigObject == null)
        {
            ZLogger.e(TAG, "zdxConfigObject is null");
            return false;
        }

        if (zdxConfigObject.upmCloudName == null)
        {
            ZLogger.e(TAG, "zdxConfigObject upmCloudName is null");
            return false;
        }

        if (zdxConfigObject.deviceId == null)
        {
            ZLogger.e(TAG, "zdxConfigObject deviceId is null");
            return false;
        }

        if (zdxConfigObject.userId == null)
        {
            ZLogger.e(TAG, "zdxConfigObject userId is null");
            return false;
        }

        if (zdxConfigObject.digestPassword == null)
        {
            ZLogger.e(TAG, "zdxConfigObject digestPassword is null");
            return false;
        }

        String cloudName = zdxConfigObject.upmCloudName;
        cloudName = CommonUtilities.ensureTopLevelDomain(cloudName);

        ZLogger.d(TAG, "isInitZDXSuccess zdxConfigObject: " + zdxConfigObject);

        return ZDXLibraryInterface.initZdx(
                AppContext.getDataDirectory() + "/",
                zdxConfigObject.logMode,
                zdxConfigObject.logSizeLimitInMB,
                CertUtility.getSystemCaCertificates(),
                zdxConfigObject.deviceId,
                zdxConfigObject.userId,
                zdxConfigObject.ziaCloudName,
                cloudName,
                zdxConfigObject.digestPassword,
                configObject,
                AppContext.getDeviceInfo(),
                getTimezoneString());
    }

    /**
     * Commands missing from the switch do nothing. RESTART runs stopZdx and then startZdx.
     * startZdx sees the state that stopZdx's final publishStatus read back, so if the stored
     * status still says DISCONNECTING, it records ON as pending instead of starting.
     */
    private void dispatchCommand()
    {
        switch (command)
        {
            case START_ZDX:
                startZdx();
                break;

            case STOP_ZDX:
                stopZdx();
                break;

            case RESTART_ZDX:
                stopZdx();
                startZdx();
                break;

            // The config is parsed only for the log line; updateConfig receives the raw stored
            // string, not the processConfig output that initZdx uses.
            case UPDATE_ZDX_CONFIG:
            {
                String jsonString = TunnelStateManager.getInstance().getDeviceZdxConfig();

                ZDXConfigObject zdxConfigObject = JsonManager.fromJson(jsonString, ZDXConfigObject.class);
                ZLogger.v(TAG, "UPDATE_ZDX_CONFIG: " + zdxConfigObject);
                ZDXLibraryInterface.updateConfig(jsonString);
                break;
            }

            case UPDATE_ZDX_DEVICE_STATS:
                updateDeviceStats();
                break;

            case UPDATE_ZDX_NETWORK_INFO:
                updateNetworkInfo();
                break;
        }
    }

    private void updateDeviceStats()
    {

        DeviceStatsManager deviceStatsObj = DeviceStatsRetriever.getInstance();
        ZDXLibraryInterface.setDeviceStats(deviceStatsObj.getNetworkDetails(), deviceStatsObj.getDiskStats(),
                deviceStatsObj.getWifiStats(), deviceStatsObj.getMemoryDetails(), deviceStatsObj.getProcessStats(), deviceStatsObj.getBatteryPercentage());

    }

    private void updateNetworkInfo()
    {
        DeviceStatsManager deviceStatsObj = DeviceStatsRetriever.getInstance();

        ZDXLibraryInterface.setNetworkDetails(deviceStatsObj.getNetworkDetails(), deviceStatsObj.getWifiStats());
        ZLogger.d(TAG, "updateZDXNetworkInfo: setNetworkDetails done");
    }

    private void publishStatus(boolean sendIntent)
    {
        ZDXStatusObject zdxStatusObject = JsonManager.fromJson(TunnelStateManager.getInstance().getZdxStatus(), ZDXStatusObject.class);
        if (zdxStatusObject != null)
        {
            state = ClientState.fromCode(zdxStatusObject.upmServiceState);
        }
        else
        {
            state = ClientState.OFF;
            zdxStatusObject = new ZDXStatusObject();
            zdxStatusObject.upmServiceState = state.getCode();
            zdxStatusObject.tpgServerIp = "0.0.0.0";
            zdxStatusObject.zdxStartTime = String.valueOf(System.currentTimeMillis() * 1000);
            zdxStatusObject.upmAuthState = AuthState.AUTHENTICATED.getCode();
        }

        String zdxStatusJson = JsonManager.toJson(zdxStatusObject);

        TunnelStateManager.getInstance().setZdxStatus(zdxStatusJson);

        if(sendIntent)
        {
            Intent zdxIntent = new Intent("landeto_service_intent");
            zdxIntent.setPackage(AppContext.getContext().getPackageName());
            zdxIntent.putExtra("result", 12);
            zdxIntent.putExtra("zdxStatus", zdxStatusJson);
            AppContext.getContext().sendBroadcast(zdxIntent);
        }
    }

    @Override
    public Result doWork()
    {
        try
        {
            // Refreshes state, seeding a default status if none is stored, without broadcasting
            // and before any branch reads state.
            publishStatus(false);

            command = ZDXCommand.fromCode(getInputData().getInt("command_key", 0));

            // A pending stop in the queue overrides whatever command was requested.
            if (ZdxCommandQueue.isStopRequired())
            {
                ZLogger.d(TAG, "Start. Command = " + command.getName() + " changed to stop");
                stopZdxGuarded();
            }
            else
            {
                ZLogger.d(TAG, "Start. Command = " + command.getName());
                dispatchCommand();
            }

            ZLogger.d(TAG, "End. Command = " + command.getName());
        }
        catch (Exception e)
        {
            ZLogger.e(TAG, "Error while running command: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        }

        return Result.success();
    }
}
