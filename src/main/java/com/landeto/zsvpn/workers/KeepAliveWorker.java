/*
 * WorkManager worker that, on each run, sends a landeto.tray.keepAlive broadcast restricted to the
 * package landeto.com.landeto through the application context. It then logs and reports success
 * without checking whether anything received the broadcast.
 */
package com.landeto.zsvpn.workers;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.landeto.common.Logger.ZLogger;

import app.core.AppContext;

public class KeepAliveWorker extends Worker
{
    private final String tag = "KeepAliveWorker";
    public KeepAliveWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Intent intent = new Intent("landeto.tray.keepAlive");
        intent.setPackage("landeto.com.landeto");
        AppContext.getContext().sendBroadcast(intent);
        ZLogger.d(tag,"Successfully send keepAliveBroadcast");
        return Result.success();
    }
}
