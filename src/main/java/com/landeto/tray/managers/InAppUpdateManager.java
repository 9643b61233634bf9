package com.landeto.tray.managers;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.landeto.common.Logger.ZLogger;

/**
 * Manages in-app updates using Google Play Core API.
 *
 * <p>FUNCTIONS:</p>
 *   - checkForUpdates()           : Asynchronously checks if an update is available.
 *   - startUpdateFlow()           : Initiates the update flow if an update is available.
 *   - onInstallStateUpdated()     : Handles updates to the installation state.
 *   - onUpdateInfoReceived()      : Handles the result of the asynchronous update info retrieval.
 *   - onUpdateCheckFailed()       : Handles failure cases for update checking.
 *   - completeDownloadedUpdate()  : Completes the update if already downloaded.
 *   - checkDownloadedUpdate()     : Checks for a downloaded update and completes it if necessary.
 *   - stopUpdateListening()       : Stops listening for install state updates.
 *   - reset()                     : Resets the update status and notifies the listener.
 *   - unregisterInstallListener() : Unregisters the install state listener.
 *   - notifyStatusChanged()       : Notifies the registered update status listener about changes in status or progress.
 */
public class InAppUpdateManager {
    private final AppUpdateManager appUpdateManager;
    private UpdateStatusListener statusListener;
    private app.codes.UpdateState updateState = app.codes.UpdateState.UNKNOWN;
    /**
     * -1 means no progress applies. It is reset to -1 when a check starts and when installing
     * begins, so listeners can tell a percentage from none.
     */
    private int downloadProgress = -1;
    private InstallStateUpdatedListener installStateListener;

    /**
     * A listener interface to report status or progress updates to the UI.
     */
    public interface UpdateStatusListener {
        void onStatusChanged(app.codes.UpdateState state, int progress);
    }

    /**
     * Constructs an InAppUpdateManager instance with the provided context.
     *
     * @param context the application context.
     */
    public InAppUpdateManager(Context context) {
        appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    /**
     * Sets the update status listener that will be notified of update state changes.
     *
     * @param listener the listener to set; may be null.
     */
    public void setStatusListener(UpdateStatusListener listener) {
        // Setting a listener does not replay the current state, so the new listener hears only
        // later changes.
        this.statusListener = listener;
    }

    /**
     * Checks for available updates asynchronously.
     * If an update is available and a FLEXIBLE update is allowed for it, the update flow is started.
     *
     * @param activity the object handed to the update flow.
     */
    public void checkForUpdates(ActivityResultLauncher activity) {
        // State and progress are set before the asynchronous request so the notification below
        // reports CHECKING_UPDATE. The callbacks may overwrite it later.
        updateState = app.codes.UpdateState.CHECKING_UPDATE;
        downloadProgress = -1;
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> onUpdateInfoReceived(activity, updateInfo))
                .addOnFailureListener(this::onUpdateCheckFailed);
        notifyStatusChanged();
    }

    /**
     * Callback that is invoked when the update info is successfully retrieved.
     * Determines whether an update is available and whether a FLEXIBLE update is allowed for it.
     * If applicable, the update flow is started; otherwise, it notifies the listener that no updates are available.
     *
     * @param activity the object handed to the update flow.
     * @param updateInfo the retrieved update info.
     */
    private void onUpdateInfoReceived(ActivityResultLauncher activity, AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // Both conditions must hold. An available update for which FLEXIBLE is not allowed is
            // reported as UP_TO_DATE, not as a failure.
            ZLogger.d("InAppUpdateManager", "Update available. Starting update flow...");
            startUpdateFlow(updateInfo, activity);
        } else {
            ZLogger.d("InAppUpdateManager", "No updates available.");
            updateState = app.codes.UpdateState.UP_TO_DATE;
            notifyStatusChanged();
        }
    }

    /**
     * Callback that is invoked when the update info check fails.
     * Updates the internal state to FAILED_UPDATE and notifies the status listener.
     *
     * @param e the exception indicating the cause of the failure.
     */
    private void onUpdateCheckFailed(Exception e) {
        ZLogger.e("InAppUpdateManager", "Failed to check for updates: " + e.getMessage());
        updateState = app.codes.UpdateState.FAILED_UPDATE;
        notifyStatusChanged();
    }

    /**
     * Starts the update flow with update type FLEXIBLE.
     * Registers an install state listener to monitor the update process.
     *
     * @param updateInfo the update info indicating the update details.
     * @param activity the object handed to the update flow.
     */
    private void startUpdateFlow(AppUpdateInfo updateInfo, ActivityResultLauncher activity) {
        // The listener is kept in a field so the same instance can be passed again when
        // unregistering.
        unregisterInstallListener();
        installStateListener = this::onInstallStateUpdated;
        // Registered before the flow starts so install states reported once the flow runs reach
        // this manager.
        appUpdateManager.registerListener(installStateListener);
        try {
            appUpdateManager.startUpdateFlowForResult(
                    updateInfo,
                    activity,
                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
            );
        } catch (Exception e) {
            ZLogger.e("InAppUpdateManager", "Error starting update flow: " + e.getMessage());
            // If the flow cannot start, the listener is removed so no callbacks arrive for it.
            unregisterInstallListener();
            updateState = app.codes.UpdateState.FAILED_UPDATE;
            notifyStatusChanged();
        }
    }

    /**
     * Handles the installation state updates.
     * Processes various states such as downloading, installing, installed, failed, canceled or downloaded.
     *
     * @param state the current installation state represented by {@link InstallState}.
     */
    private void onInstallStateUpdated(InstallState state) {
        // Statuses not listed below are only logged and leave state and progress unchanged.
        switch (state.installStatus()) {
            case InstallStatus.PENDING:
                ZLogger.d("InAppUpdateManager", "Update pending.");
                break;
            case InstallStatus.DOWNLOADING:
                updateDownloadProgress(state);
                break;
            case InstallStatus.INSTALLING:
                ZLogger.d("InAppUpdateManager", "Installing update...");
                updateState = app.codes.UpdateState.INSTALLING_UPDATE;
                // Progress no longer applies once installing, so it is cleared to -1.
                downloadProgress = -1;
                notifyStatusChanged();
                break;
            case InstallStatus.INSTALLED:
                ZLogger.d("InAppUpdateManager", "Update installed.");
                // Installed and canceled both return to UNKNOWN. downloadProgress keeps its last
                // value in both cases.
                updateState = app.codes.UpdateState.UNKNOWN;
                notifyStatusChanged();
                break;
            case InstallStatus.FAILED:
                ZLogger.e("InAppUpdateManager", "Update flow failed.");
                updateState = app.codes.UpdateState.FAILED_UPDATE;
                notifyStatusChanged();
                break;
            case InstallStatus.CANCELED:
                ZLogger.d("InAppUpdateManager", "Update flow canceled.");
                updateState = app.codes.UpdateState.UNKNOWN;
                notifyStatusChanged();
                break;
            case InstallStatus.DOWNLOADED:
                ZLogger.d("InAppUpdateManager", "Update downloaded. Completing update...");
                // This status changes no state and sends no listener notification.
                appUpdateManager.completeUpdate();
                break;
            default:
                ZLogger.d("InAppUpdateManager", "Install status: " + state.installStatus());
        }
    }

    /**
     * Updates the download progress based on the current installation state.
     * Calculates the progress percentage and notifies the listener.
     *
     * @param state the current {@link InstallState} containing download progress details.
     */
    private void updateDownloadProgress(InstallState state) {
        long bytesDownloaded = state.bytesDownloaded();
        long totalBytes = state.totalBytesToDownload();
        // A total of zero or less is ignored entirely. This avoids division by zero, and state and
        // progress stay as they were.
        if (totalBytes > 0) {
            // Multiplying in long keeps bytesDownloaded * 100 from overflowing. Integer division
            // truncates, so 512 of 2048 bytes gives 25 and 2047 of 2048 gives 99.
            downloadProgress = (int) ((bytesDownloaded * 100) / totalBytes);
            updateState = app.codes.UpdateState.DOWNLOADING_UPDATE;
            notifyStatusChanged();
        }
    }

    /**
     * Checks if an update has been downloaded and, if found, completes the update process.
     */
    public void checkDownloadedUpdate() {
        // Unlike checkForUpdates, this changes no state and notifies no listener. It acts only
        // when the status is DOWNLOADED.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::completeDownloadedUpdate);
    }

    /**
     * Completes the update process by installing the downloaded update if available.
     *
     * @param updateInfo the update info representing the update.
     */
    private void completeDownloadedUpdate(AppUpdateInfo updateInfo) {
        if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            ZLogger.d("InAppUpdateManager", "Completing downloaded update...");
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Retrieves the current download progress.
     *
     * @return the download progress percentage, or -1 if not applicable.
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Retrieves the current update state.
     *
     * @return the current {@link app.codes.UpdateState} value.
     */
    public app.codes.UpdateState getStatus() {
        return updateState;
    }

    /**
     * Stops listening for update state changes.
     */
    public void stopUpdateListening() {
        // Only the install listener is removed. State and progress keep their last values.
        unregisterInstallListener();
    }

    /**
     * Resets the update status to UNKNOWN and clears any progress information.
     */
    public void reset() {
        updateState = app.codes.UpdateState.UNKNOWN;
        downloadProgress = -1;
        notifyStatusChanged();
    }

    /**
     * Unregisters the install state listener if it is currently registered.
     */
    private void unregisterInstallListener() {
        // The null check makes repeated calls a no-op, and clearing the field means the listener
        // is removed at most once.
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
            installStateListener = null;
        }
    }

    /**
     * Notifies the registered status listener of any changes to the update state or progress.
     */
    private void notifyStatusChanged() {
        // With no listener set, changes are only kept in the fields and read through getStatus and
        // getDownloadProgress.
        if (statusListener != null) {
            statusListener.onStatusChanged(updateState, downloadProgress);
        }
    }

    // The names MainActivity calls these by.

    public void setUpdateListener(UpdateStatusListener listener) {
        setStatusListener(listener);
    }

    public void startUpdate(ActivityResultLauncher<androidx.activity.result.IntentSenderRequest> launcher) {
        checkForUpdates(launcher);
    }

    /**
     * On return to the screen, an update downloaded meanwhile is completed.
     */
    public void resumeUpdate() {
        checkDownloadedUpdate();
    }

    public void resetUpdateState() {
        reset();
    }

    public void release() {
        stopUpdateListening();
    }

    public app.codes.UpdateState getUpdateStatus() {
        return getStatus();
    }

    public int getUpdateProgress() {
        return getDownloadProgress();
    }
}
