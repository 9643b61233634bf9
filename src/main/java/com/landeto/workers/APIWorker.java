package com.landeto.workers;

import android.content.Context;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.interactor.APIInteractor;
import com.landeto.enums.APIWorkerEnum;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.retrievers.DeviceInfoRetriever;

import rx.Subscriber;

public class APIWorker implements Runnable
{
    private static final String TAG = "APIWorker";

    private APIWorkerEnum command;

    private Context context;

    private static final long INTERVAL = 1000 * 20; // unit is millisec

    public APIWorker(APIWorkerEnum command)
    {
        // The Context comes from Application, so callers pass only the command.
        context = Application.getContext();
        this.command = command;
    }

    @Override
    public void run() {
        try {
            // Waits 20 s (1000 * 20 ms) on the calling thread before every command. An interrupt
            // here throws InterruptedException, which the catch below swallows, so the command
            // never runs.
            Thread.sleep(INTERVAL);
            ZLogger.i(TAG, "Start. Command = " + (int) command.getValue());
            processCommand();
            ZLogger.i(TAG, "End.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void processCommand() {
        // Only UPLOAD_APPS does any work; any other command just sleeps and logs.
        switch (command) {
            case UPLOAD_APPS:
                uploadApps();
                break;
            default: {
                break;
            }
        }
    }


    private void uploadApps() {
        UserObject userSessionObject = new SessionManager(context).getUserSessionObject();
        String udid = DeviceInfoRetriever.getInstance(context).getDeviceObject().getUdid();

        Subscriber<ServerResponseObject> subscriber =  new Subscriber<ServerResponseObject>() {

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                ZLogger.i(TAG, "Failed to upload installed apps to server");
            }

            @Override
            public void onNext(ServerResponseObject responseObject) {
                // An unsuccessful response logs nothing; only onError reports a failure.
                if (responseObject.isSuccess()) {
                    ZLogger.i(TAG, "Uploaded installed apps to server");
                }
            }
        };

        new APIInteractor(subscriber).uploadApps(userSessionObject.getDeviceId(), userSessionObject.getCloudName(), udid);
    }
}
