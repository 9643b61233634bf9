/*
 * WorkManager worker that sends a landeto.tray.postureCheck broadcast to the package
 * landeto.com.landeto, carrying this run's trigger input flag. It then logs and reports success.
 */
package com.landeto.zsvpn.workers;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.landeto.common.Logger.ZLogger;

import app.core.AppContext;

public class PostureCheckWorker extends Worker
{
    private final WorkerParameters parameters;
    private final String tag = "PostureCheckWorker";

    public PostureCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        parameters = workerParams;
    }

    @Override
    public Result doWork() {
        Intent intent = new Intent("landeto.tray.postureCheck");
        intent.setPackage("landeto.com.landeto");
        // When the work request's input data has no trigger key, the extra is sent as false.
        intent.putExtra("trigger",parameters.getInputData().getBoolean("trigger",false));
        AppContext.getContext().sendBroadcast(intent);
        ZLogger.d(tag,"Successfully send postureCheckBroadcast");
        return Result.success();
    }
}
