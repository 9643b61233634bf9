/*
 * WorkManager worker that asks this app's own service side to turn web security back on. It reads
 * the current tunnel configuration and broadcasts REACTIVATE_WEB_SECURITY's code only when the
 * client config says the proxy is turned off.
 */
package com.landeto.zsvpn.workers;

import app.tunnel.ServiceCommand;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.zsvpn.managers.TunnelStateManager;

public class ReactivateWebSecurityWorker extends Worker
{
    private static final String TAG = "ReactivateWebSecurityWorker";

    public ReactivateWebSecurityWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    public Result doWork()
    {
        ZLogger.d(TAG, "Executing web security reactivation.");

        TunnelConfigurationObject config = TunnelStateManager.getInstance().getTunnelConfig();
        // The null checks run before proxyTurnedOff is read, so a missing config or client config
        // falls to the skip branch instead of throwing.
        if (config != null && config.clientConfig != null && config.clientConfig.proxyTurnedOff)
        {
            Intent intent = new Intent("ACTION_SEND_TO_SERVICE");
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("key", ServiceCommand.REACTIVATE_WEB_SECURITY.getCode());
            getApplicationContext().sendBroadcast(intent);
            ZLogger.d(TAG, "Sent broadcast to reactivate web security.");
        }
        else
        {
            ZLogger.i(TAG, "Web security is already on or config is null. Skipping reactivation.");
        }

        // Success is returned on both paths, so a skipped run is not retried.
        return Result.success();
    }
}
