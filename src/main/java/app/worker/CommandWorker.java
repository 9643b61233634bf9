/*
 * Runs a single upload command on whatever thread executes it. run() waits a fixed 20 seconds and
 * then dispatches on the AppUploadCommand. For UPLOAD_APPS it reads the stored user and the
 * device's udid and passes them to an AppUploadRequest, whose callback only logs the outcome.
 * Exceptions thrown inside run() are caught and logged, so the worker ends quietly rather than
 * propagating them.
 */
package app.worker;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;

import requests.AppUploadRequest;
import callbacks.ResponseCallback;
import app.codes.AppUploadCommand;
import deviceinfo.DeviceInfoRetriever;
import errors.ExceptionUtils;

public class CommandWorker  implements Runnable {
    private final AppUploadCommand command;

    public CommandWorker(AppUploadCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        try {
            // Wait for 20 seconds before running the command.
            Thread.sleep(20000);

            ZLogger.i("APIWorker", "Start. Command = " + command.getCode());
            dispatch();
            ZLogger.i("APIWorker", "End.");
        } catch (Exception e) {
            ZLogger.e("APIWorker", "Error while running command: " + e.getLocalizedMessage());
            Log.e("APIWorker", "Exception: " + ExceptionUtils.getStackTrace(e));
        }
    }

    private void dispatch() {
        // Switching on a null enum throws NullPointerException, so the check has to precede the
        // switch.
        if (command == null) {
            Log.e("APIWorker", "command is null");
            return;
        }

        // Only UPLOAD_APPS has a branch; any other constant falls through without action.
        switch (command){
            case UPLOAD_APPS:
                uploadInstalledApps();
                break;
        }
    }

    private void uploadInstalledApps() {
        // User and device data are read here, after the wait, so they reflect the state at
        // dispatch time.
        final UserObject userObject = AppPreferences.getInstance().getUserObject();
        final String udid = DeviceInfoRetriever.getInstance().getDeviceObject().getUdid();

        // Make a call back.
        ResponseCallback callback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                // Do nothing
            }

            @Override
            public void onResponse(ServerResponseObject serverResponseObject) {
                // An unsuccessful response is neither logged nor retried.
                if (serverResponseObject.isSuccess()) {
                    ZLogger.i("APIWorker", "Uploaded installed apps to server");
                }
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e("APIWorker", "Error in uploading installed apps to server: " + ex.getLocalizedMessage());
                Log.e("APIWorker", "Exception: " + ExceptionUtils.getStackTrace(ex));
            }
        };

        // Make a call
        AppUploadRequest request = new AppUploadRequest(callback);
        // Arguments go in this order: device id, cloud name, host name, udid.
        request.upload(
                userObject.getDeviceId(),
                userObject.getCloudName(),
                userObject.getMaHostName(),
                udid);
    }
}
