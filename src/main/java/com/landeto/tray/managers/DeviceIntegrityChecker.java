/*
 * Runs a root check with the RootBeer library off the caller's thread and saves the result, so
 * isDeviceRooted can return the last stored root status at once while a fresh check runs.
 * startIntegrityCheck submits the check to a single-thread executor and waits for it on a separate
 * watcher thread, with a 60-second limit. An AtomicBoolean lets only one check run at a time. When
 * the result differs from the stored status, the watcher saves it, may log the user out, and
 * re-runs posture evaluation through PostureManager, which itself calls back into isDeviceRooted.
 */
package com.landeto.tray.managers;

import com.scottyab.rootbeer.RootBeer;

import config.ClientConfiguration;

import app.resources.StringIds;

import store.ConfigStore;

import app.diagnostics.Toaster;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.PostureProfileObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.tray.application.Application;

import deviceinfo.DeviceInfoRetriever;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceIntegrityChecker {

    /**
     * A single worker thread, so submitted checks run one after another rather than in parallel.
     */
    private static final ExecutorService integrityExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from the moment a check is claimed until its watcher thread finishes, including the
     * posture re-evaluation, so nested calls made during that work start no second check.
     */
    private static final AtomicBoolean checkInProgress = new AtomicBoolean(false);

    /**
     * Starts the device integrity check in a background thread.
     * The result will be updated in DevicePreferences asynchronously.
     */
    private static void startIntegrityCheck() {
        // Check if a check is already in progress.
        if (checkInProgress.compareAndSet(false, true)) {
            Callable<Boolean> integrityCheckCallable = () -> {
                RootBeer deviceIntegrityCheck = new RootBeer(Application.getAppContext());
                deviceIntegrityCheck.setLogging(false);
                return deviceIntegrityCheck.isRooted();
            };

            Future<Boolean> future = integrityExecutor.submit(integrityCheckCallable);

            // The watcher thread blocks on the future so that neither the caller nor the executor
            // thread waits for the result; it also owns the flag reset in the finally block.
            new Thread(() -> {
                try {
                    // Waits at most 60 seconds; a slower check ends in the TimeoutException
                    // branch.
                    boolean isRooted = future.get(60, TimeUnit.SECONDS);
                    ZLogger.i("DeviceIntegrity", "Background device integrity check completed. Result: " + isRooted);

                    boolean wasRooted = DevicePreferences.getInstance().isRootStatus();
                    // Nothing below runs when the status is unchanged, so repeated checks with the
                    // same result cause no logout and no posture update.
                    if (isRooted != wasRooted) {
                        DevicePreferences.getInstance().setRootStatus(isRooted);
                        ZLogger.i("DeviceIntegrity", "Root status changed from " + wasRooted + " to " + isRooted);

                        // Logout needs all three: a change to rooted, a logged-in user, and
                        // running on rooted devices not being allowed; a change back to not rooted
                        // never logs out.
                        if (isRooted && AppPreferences.getInstance().isLogged() && !DevicePreferences.getInstance().isAllowRunningOnRootedDevice()) {
                            ZLogger.i("DeviceIntegrity", "user is logged in. Logout user first before exit");
                            Toaster.show("DeviceIntegrity", Application.getAppContext().getString(StringIds.rootedDeviceDetected));
                            DevicePreferences.getInstance().logoutUser(Application.getAppContext(), false);
                        }

                        // Runs while checkInProgress is still true, so the isDeviceRooted call
                        // made during posture evaluation returns the status just stored instead of
                        // starting another check.
                        evaluatePostureOnIntegrityChange();
                        DeviceInfoRetriever.getInstance().setDeviceObject(null);
                        DeviceInfoRetriever.getInstance().getDeviceObject();
                    }
                } catch (TimeoutException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ZLogger.w("DeviceIntegrity", "Background device integrity check exceeded its time limit.");
                    // Passing true interrupts the executor thread if the check is still running.
                    future.cancel(true);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ZLogger.logErrorWithTrace("DeviceIntegrity", "An error occurred during the background device integrity check.", e);
                } finally {
                    // Always reset the flag.
                    checkInProgress.set(false);
                }
            }).start();
        } else {
            ZLogger.d("DeviceIntegrity", "Device integrity check is already in progress.");
        }
    }

    /**
     * Re-evaluates the stored posture profiles after the root status changes.
     * evaluateDevicePosture must run before trustLevelChanged is read, because it resets and sets
     * that flag. The new list is saved to the configuration only when it differs from the stored
     * one, and the tunnel config is updated when either the list or the trust level changed; a
     * missing or empty profile list does nothing.
     */
    private static void evaluatePostureOnIntegrityChange() {
        ZLogger.d("DeviceIntegrity", "evaluatePostureIfDeviceIntegrityHasChanged called");
        String tmpPostureProfileObjects = AppPreferences.getInstance().getPostureProfileObjects();
        Type listType = new TypeToken<ArrayList<PostureProfileObject>>(){}.getType();
        List<PostureProfileObject> postureProfileObjectList = new Gson().fromJson(tmpPostureProfileObjects, listType);
        if(postureProfileObjectList != null && !postureProfileObjectList.isEmpty()) {

            PostureManager postureManager = new PostureManager(postureProfileObjectList);
            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
            List<PostureProfileTunnelObject> postureProfileTunnelObjectList = clientConfiguration.postureProfileTunnelObjects;

            List<PostureProfileTunnelObject> updatedPostureProfileTunnelObjectList = postureManager.evaluateDevicePosture();
            if(postureProfileTunnelObjectList.equals(updatedPostureProfileTunnelObjectList)
                    && !PostureManager.trustLevelChanged) {
                ZLogger.d("DeviceIntegrity", "Neither Postures have changes nor the device trust level. No need to update tunnel config");
                return;
            }

            // Update Tunnel Config
            if(!postureProfileTunnelObjectList.equals(updatedPostureProfileTunnelObjectList)) {
                clientConfiguration.postureProfileTunnelObjects = updatedPostureProfileTunnelObjectList;
                ConfigStore.getInstance().setConfiguration(clientConfiguration);
            }
            ZLogger.d("DeviceIntegrity", "Update Tunnel Config");
            TunnelConfigManager.getInstance().updateTunnelConfig();
        } else {
            ZLogger.d("DeviceIntegrity", "PostureProfileObjects is Empty");
        }
    }

    /**
     * Returns the stored root status, not the result of the check it starts, so the first call
     * after the device state changes still returns the old value; later calls see the new one once
     * the watcher has saved it.
     */
    public static boolean isDeviceRooted() {
        startIntegrityCheck();
        // Return the last known value.
        return DevicePreferences.getInstance().isRootStatus();
    }
}
