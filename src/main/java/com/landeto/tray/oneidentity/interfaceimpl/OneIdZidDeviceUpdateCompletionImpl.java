package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import store.ConfigStore;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.modelobjects.ZidMigrationTokenRefreshMeta;
import com.landeto.tray.oneidentity.oneidinterface.OneIdZidDeviceUpdateCompletion;

/**
 * Implementation of {@link OneIdZidDeviceUpdateCompletion} for handling responses
 * from the One::ID update device operation during ZID migration flow.
 * <p>
 * This class processes success or failure responses from the One::ID server
 * after attempting to update a migrated device. It handles token refresh retries,
 * success confirmation, and error logging.
 */
public class OneIdZidDeviceUpdateCompletionImpl extends OneIdBaseImpl implements OneIdZidDeviceUpdateCompletion {

    /**
     * Tag used for logging within this class.
     */
    private static final String TAG = OneIdZidDeviceUpdateCompletionImpl.class.getSimpleName();

    /**
     * Metadata required to refresh the ZID migration token.
     */
    private ZidMigrationTokenRefreshMeta refreshMeta;
    /**
     * IAM domain used for ZID migration.
     */
    private String iamDomain;
    /**
     * Whether the migration is user-type.
     */
    private boolean isUsertype;
    /**
     * Flag to ensure token refresh is attempted only once per migration attempt.
     */
    private static boolean isTokenRefreshCalled = false;

    /**
     * Constructs a new completion handler for the One::ID device update operation.
     *
     * @param activity     the current activity context.
     * @param refreshMeta  metadata required for refreshing the migration token.
     * @param iamDomain    the IAM domain used in ZID migration.
     * @param isUsertype   whether the migration is user-type.
     */
    public OneIdZidDeviceUpdateCompletionImpl(Activity activity, ZidMigrationTokenRefreshMeta refreshMeta, String iamDomain, boolean isUsertype) {
        super(activity);
        this.refreshMeta = refreshMeta;
        this.iamDomain = iamDomain;
        this.isUsertype = isUsertype;

    }

    /**
     * Callback invoked on successful One::ID device update.
     * <p>
     * Responsible for:
     * <ul>
     *   <li>Copying existing company info to One::ID</li>
     *   <li>Updating and saving the One::ID configuration</li>
     *   <li>Initiating OpenId Discovery via {@link OneIdAuthLibraryInterface#fetchOpenIdConfig}</li>
     * </ul>
     */
    private void onZidMigrationUpdateSuccess() {
        // Company info is copied before One::ID is enabled and the host and name are set.
        OneIdManager.getInstance().copyCompanyInfoToOneId();
        OneIdManager.getInstance().setOneIdEnabled(true, iamDomain);
        clientConfiguration.oneIdDataObject.setOneIdCloudHost(iamDomain);
        // The cloud name is the domain after its first dot, e.g. "a.b.c" gives "b.c". With no dot,
        // indexOf returns -1 and the whole domain is kept.
        clientConfiguration.oneIdDataObject.setOneIdCloudName(iamDomain.substring(iamDomain.indexOf('.') + 1));
        // Saved before discovery starts, so the new host and name are persisted first.
        ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
        OneIdAuthLibraryInterface.fetchOpenIdConfig(clientConfiguration.oneIdDataObject.getOneIdCloudHost(), new IOneIdDiscoveryCompletionImpl(null));
    }

    /**
     * Handles the result of the One::ID device update operation.
     * <p>
     * If the request failed due to an expired token, attempts a token refresh and retries once.
     * If successful, triggers migration completion; otherwise, cleans up migrating flags and config data.
     *
     * @param payload JSON response string from the One::ID server.
     */
    public void onOneIdDeviceUpdateCompletion(String payload) {
        OneIdBaseResponseContract response = JsonManager.fromJson(payload, OneIdBaseResponseContract.class);

        // Only an INVALID_TOKEN failure gets a refresh, and only while the static flag is false.
        // Any later INVALID_TOKEN falls through to the failure branch, which resets the flag.
        if (response != null && !response.success && response.failType == OneIdBaseResponseContract.ZSOneIdFailType.INVALID_TOKEN && !isTokenRefreshCalled) {
            isTokenRefreshCalled = true;

            String newAccessToken = OneIdManager.refreshZidMigrateToken(refreshMeta.getCloud(), refreshMeta.getMaHost(), refreshMeta.getMaDeviceId(), refreshMeta.getCompanyId());

            if (newAccessToken != null && !newAccessToken.isEmpty()) {
                ZLogger.i(TAG, "Token expired, retrying updateZidMigratedDevice with refreshed token.");

                // Retries with the same device id, public key and refreshMeta, but with the
                // refreshed access token.
                OneIdManager.getInstance().updateZidDevice(iamDomain, clientConfiguration.oneIdDataObject.getOneIdDeviceId(), clientConfiguration.oneIdDataObject.getDevicePubKey(), "ES256", newAccessToken, true, refreshMeta);
            } else {
                ZLogger.e(TAG, "Failed to refresh ZID migration token.");
                // No token came back, so migration stops here without a retry.
                isTokenRefreshCalled = false;
                clientConfiguration.isZidMigrating = false;
                clientConfiguration.oneIdDataObject = new OneIdDataObject();
                clientConfiguration.aupData.oneidDomain = "";
                ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
            }
        } else if (response != null && response.success) {
            ZLogger.i(TAG, "One::ID::updateZidMigratedDevice successful.");
            // Reset so a later migration attempt may refresh once more.
            isTokenRefreshCalled = false;
            onZidMigrationUpdateSuccess();
        } else {
            ZLogger.e(TAG, "updateZidMigratedDevice failed with error: " + (response != null ? response.errorCode : null));
            // Any other failure resets the retry flag, discards the One::ID data and domain, and
            // persists that.
            isTokenRefreshCalled = false;
            clientConfiguration.isZidMigrating = false;
            clientConfiguration.oneIdDataObject = new OneIdDataObject();
            clientConfiguration.aupData.oneidDomain = "";
            ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);
        }
    }

}
