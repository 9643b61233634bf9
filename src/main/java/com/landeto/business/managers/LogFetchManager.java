/*
 * Uploads an encrypted log archive as a feedback report on a background thread, then records the
 * outcome in DeviceManager so that a later keep-alive can report it. reportLogs builds the archive
 * and a ReportIssueContract, and sendRequest subscribes to APIInteractor.reportIssue with that
 * contract. The onNext and onError callbacks both delete the archive and set the log-fetch flag,
 * timestamp and error code, and onCompleted asks KeepAliveReceiver to send a keep-alive. Each call
 * to reportLogs replaces the stored thread and interrupts the one before it.
 */
package com.landeto.business.managers;

import android.content.Context;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.interactor.APIInteractor;
import com.landeto.business.requestcontracts.ReportIssueContract;
import com.landeto.business.responsecontracts.ZappFeedbackResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.FileManager;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.receivers.KeepAliveReceiver;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import landeto.com.landeto.R;

public class LogFetchManager {
    private static final String TAG = "LogFetchManager";

    /**
     * Holds every reportIssue subscription this instance creates.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private Subscriber<ServerResponseObject> subscriber;
    private Context context;
    private DeviceManager deviceManager;
    private Thread reportIssueThread;

    public LogFetchManager(Context context) {
        this.context = context;
        this.deviceManager = new DeviceManager(context);
    }

    public void reportLogs(String username, String userEmail, int companyId, String adminEmail) {
        if (reportIssueThread != null) {
            // interrupt only sets the thread's interrupt flag, so an earlier report already under
            // way may still finish its upload.
            reportIssueThread.interrupt();
        }

        reportIssueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZLogger.i(TAG, "reportLogs: Run called");
                String archiveFile;
                try {
                    FileManager fileManager = new FileManager(Application.getContext());
                    // A null or empty path means log collection failed, and the branch below then
                    // sends nothing.
                    archiveFile = fileManager.createEncryptedLogArchive(new ArrayList(), true);

                    String logArchiveFile = "";
                    if (logArchiveFile != null && !logArchiveFile.isEmpty()) {
                        File fileToDelete = new File(logArchiveFile);
                        fileToDelete.delete();
                    }

                    String landeto = context.getResources().getString(R.string.landeto);
                    String feedback = context.getResources().getString(R.string.feedback);
                    String afterKeepAlive = context.getResources().getString(R.string.fetched_remotely);
                    // The title joins localized strings with the app version name.
                    String title = "Android " + landeto + " " + Application.getAppVersionName() + " " + feedback + afterKeepAlive;

                    if(archiveFile!=null && !archiveFile.isEmpty()) {

                        // The archive path is the last argument and sendRequest reads it back
                        // through getLogFile, so the callbacks can delete the file.
                        ReportIssueContract reportIssueContract = new ReportIssueContract(username, userEmail,
                                context.getResources().getString(R.string.remote_fetch_comments),
                                title, "", "0", "0", 0, 0, companyId,
                                adminEmail, Application.getAppVersionName(), archiveFile);

                        sendRequest(reportIssueContract);
                    }
                    else
                    {
                        ZLogger.d(TAG,"Log collect failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ZLogger.i(TAG, "Ending");
            }
        });
        reportIssueThread.start();
    }

    private void sendRequest(ReportIssueContract reportIssueContract) {
        // A final copy is needed so the anonymous subscriber callbacks can capture the path.
        final String archiveFile = reportIssueContract.getLogFile();
        subscriber = new Subscriber<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                // Runs after onNext has recorded the result, so the keep-alive it triggers comes
                // after the log-fetch state is stored.
                KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver();
                keepAliveReceiver.sendKeepAlive(Application.getContext());
            }

            @Override
            public void onError(Throwable e) {
                // The archive is deleted whether or not the upload succeeded.
                if (archiveFile != null) {
                    File fileToDelete = new File(archiveFile);
                    fileToDelete.delete();
                }

                ZLogger.d(TAG, "Log reporting error");
                // Recorded as onNext records a failed upload, so the next keep-alive reports it.
                deviceManager.setLogFetchTimestamp(0);
                deviceManager.setLogFetchCalled(true);
                deviceManager.setLogFetchErrorCode(ErrorCodeEnum.UNKNOWN_ERROR.getValue());
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                if (archiveFile != null) {
                    File fileToDelete = new File(archiveFile);
                    fileToDelete.delete();
                }

                // On success the response object is a ZappFeedbackResponseContract, and its logUrl
                // becomes the URL that KeepAliveManager attaches to the next request.
                if (serverResponseObject.isSuccess()) {
                    ZLogger.d(TAG, "Log reporting success");
                    ZappFeedbackResponseContract zappFeedbackResponseContract = (ZappFeedbackResponseContract) serverResponseObject.getResponseObject();
                    deviceManager.setLogFetchUrl(zappFeedbackResponseContract.logUrl);
                } else {
                    ZLogger.d(TAG, "Log reporting error");
                }

                // The error code comes from the server on both success and failure; the flag set
                // next makes KeepAliveManager attach the URL and code.
                deviceManager.setLogFetchTimestamp(0);
                deviceManager.setLogFetchCalled(true);
                deviceManager.setLogFetchErrorCode(serverResponseObject.getErrorCode());
            }
        };

        compositeSubscription.add(
                new APIInteractor(subscriber).reportIssue(reportIssueContract)
        );
    }
}
