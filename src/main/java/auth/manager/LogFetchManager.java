/*
 * Collects an encrypted log bundle and uploads it in the background, then records the outcome for
 * the next keep-alive. submitReport queues reportLogs on a static single-thread executor shared by
 * all instances; reportLogs builds the bundle and, if a path comes back, sendLogs uploads it with
 * an AppUploadRequest. The callback deletes the bundle, decrements the verbose-log countdown and
 * stores the log URL, error code and "called" flag in DevicePreferences, which KeepAliveManager's
 * constructor reads to attach log-fetch info. onComplete then triggers a new keep-alive through
 * KeepAliveReceiver.
 */
package auth.manager;

import android.content.Context;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.business.requestcontracts.SupportTicketContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.FileManager;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.receivers.KeepAliveReceiver;
import app.api.response.LogUploadResponse;
import app.codes.ApiErrorCode;
import requests.RequestType;
import requests.AppUploadRequest;
import rx.subscriptions.CompositeSubscription;
import callbacks.ResponseCallback;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFetchManager {

    private final CompositeSubscription requestExecutor;
    private final DevicePreferences prefsManager;
    private final AppPreferences stateManager;
    /**
     * Created lazily and reset by clearReports, always under executorLock, so reports from any
     * instance run one at a time in submission order.
     */
    private static ExecutorService executor;
    private static final Object executorLock = new Object();

    public LogFetchManager(Context context) {
        requestExecutor = new CompositeSubscription();
        prefsManager = DevicePreferences.getInstance();
        stateManager = AppPreferences.getInstance();
    }

    /**
     * Every path ends with exactly one countdown decrement: here on a failed bundle or exception,
     * otherwise in the upload callback.
     */
    private void reportLogs(String password, String description, String category, String subCategory) {
        ZLogger.i("LogFetchManager", "reportLogs: Run called");
        try {
            FileManager fileManager = new FileManager(Application.getAppContext());
            String archivePath = fileManager.createEncryptedBundle(new ArrayList<>(), true, password, description);
            // An empty path means bundle creation failed, so no upload is attempted.
            if (!archivePath.isEmpty()) {
                SupportTicketContract supportTicketContract = new SupportTicketContract(RequestType.FETCHLOG.getCode(), category, subCategory, password);
                sendLogs(supportTicketContract, archivePath);
            } else {
                ZLogger.d("LogFetchManager", "Log collect failed");
                Application.decrementVerboseLogCountdown();
            }
        } catch (Exception ex) {
            ZLogger.logErrorWithTrace("LogFetchManager", "Exception in Report Issue Thread", ex);
            Application.decrementVerboseLogCountdown();
        }
        ZLogger.i("LogFetchManager", "Ending");
    }

    /**
     * A call after clearReports creates a new executor, so tasks can be submitted again.
     */
    public static void submitTask(Runnable task) {
        synchronized (executorLock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(task);
        }
    }

    /**
     * shutdown lets already queued tasks finish but refuses new ones; nulling the field makes the
     * next submitTask start a fresh executor.
     */
    public static void clearReports() {
        synchronized (executorLock) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    private void sendLogs(SupportTicketContract reportIssueContract, String filePath) {
        ConfigStore configStore = ConfigStore.getInstance();
        ClientConfiguration clientConfiguration = configStore.getClientConfig();

        ResponseCallback<ServerResponseObject> callback =
                new ResponseCallback<ServerResponseObject>() {
                    @Override
                    public void onComplete() {
                        // Sends a keep-alive after the upload finishes so the stored log-fetch
                        // info reaches the server.
                        new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
                    }

                    @Override
                    public void onResult(ServerResponseObject serverResponseObj) {
                        Application.decrementVerboseLogCountdown();
                        // The bundle is deleted whatever the outcome; a failed delete is only
                        // logged.
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (!file.delete()) {
                                ZLogger.e("LogFetchManager", "File delete failed for: " + file.getName());
                            }
                        }
                        if (serverResponseObj.isSuccess()) {
                            ZLogger.d("LogFetchManager", "Log reporting success");
                            Object respData = serverResponseObj.getResponseObject();
                            // On success the response object is expected to be a
                            // LogUploadResponse; its URL is stored for the keep-alive report.
                            LogUploadResponse logUploadResponse = (LogUploadResponse) respData;
                            prefsManager.setLogFetchUrl(logUploadResponse.logUrl);
                        } else {
                            ZLogger.d("LogFetchManager", "Log reporting error");
                        }
                        // Resets the fetch timestamp and marks the fetch as done with the server's
                        // error code, which is also stored on success.
                        prefsManager.setLogFetchTimestamp(0);
                        prefsManager.setLogFetchCalled(true);
                        prefsManager.setLogFetchError(serverResponseObj.getErrorCode());
                    }

                    @Override
                    public void onError(Throwable ex) {
                        Application.decrementVerboseLogCountdown();
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (!file.delete()) {
                                ZLogger.e("LogFetchManager", "File delete failed for: " + file.getName());
                            }
                        }
                        ZLogger.e("LogFetchManager", "Log reporting error: " + ex.getLocalizedMessage());
                        Log.e("LogFetchManager", "Exception: " + ExceptionUtils.getStackTrace(ex));
                        // Recorded as onResult records a failed upload, so the next keep-alive reports it.
                        prefsManager.setLogFetchTimestamp(0);
                        prefsManager.setLogFetchCalled(true);
                        prefsManager.setLogFetchError(ApiErrorCode.ZSA_NETWORKEXCEPTION.getCode());
                    }
                };

        // Keeping the subscription in requestExecutor holds it for this instance; the upload
        // target and keys come from the stored client policy's company info.
        requestExecutor.add(new AppUploadRequest(callback).buildRequest(reportIssueContract,
                filePath, Application.getUserObject().getCloudName(),
                clientConfiguration.clientPolicy.companyInfo.msHostname,
                clientConfiguration.clientPolicy.companyInfo.mobileSupportApiKey,
                clientConfiguration.clientPolicy.companyInfo.mobileSupportPublicKey));
    }

    public void submitReport(String category, String subCategory, String password, String description) {
        submitTask(() -> reportLogs(password, description, category, subCategory));
    }
}
