/*
 * Runs periodic device posture checks on one background thread and pushes tunnel config updates
 * when the result changes. A broadcast with the boolean extra trigger set queues one evaluation on
 * the shared executor, creating the executor if needed; any other broadcast shuts it down. Each
 * evaluation reads the saved posture profiles as JSON, evaluates them with PostureManager and
 * compares the result with the postures in the stored client configuration.
 */
package com.landeto.tray.receivers;

import store.ConfigStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.PostureProfileObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.PostureManager;
import com.landeto.tray.managers.TunnelConfigManager;

import config.ClientConfiguration;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receiver class for handling Posture related operations.
 *
 */
public class PostureCheckReceiver extends BroadcastReceiver {

	/**
	 * Shared by onReceive and cancelPostureCheck; creation and teardown happen under the class
	 * lock, and volatile makes a new reference visible to other threads.
	 */
	private static volatile ExecutorService executor;

	/**
	 * This method cancels the periodic posture routine.
	 *
	 */
	public static void cancelPostureCheck() {
		synchronized (PostureCheckReceiver.class) {
			if (null != executor) {
				ZLogger.d("PostureCheckReceiver", "Cancelling Periodic Posture Check");
				// shutdownNow interrupts a running evaluation and drops queued ones; the next
				// triggered broadcast builds a fresh executor.
				executor.shutdownNow();
				executor = null;
			} else {
				ZLogger.d("PostureCheckReceiver", "PostureCheckThreadExecutor is already null");
			}
		}
	}

	/**
	 * OnReceive method for Posture Checker.
	 *
	 * @param context the application context
	 * @param intent  the broadcast intent
	 *
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ZLogger.d("PostureCheckReceiver", "onReceive Called");
		// A missing extra counts as false, so it cancels the periodic check.
		if (!intent.getBooleanExtra("trigger", false)) {
			cancelPostureCheck();
			return;
		}
		synchronized (PostureCheckReceiver.class) {
			if (null == executor) {
				ZLogger.d("PostureCheckReceiver", "onReceive : Creating new single thread executor");
				executor = Executors.newSingleThreadExecutor();
			}
		}
		// Evaluations queue on one thread, so overlapping triggers run one after another rather
		// than in parallel.
		executor.execute(this::evaluatePosture);
	}

	private void evaluatePosture() {
		ZLogger.d("PostureCheckReceiver", "Starting evaluating periodic posture check");
		String postureProfileObjects = AppPreferences.getInstance().getPostureProfileObjects();
		Type listType = new PostureProfileListToken().getType();
		// Gson returns null for null or empty JSON input, and that is handled together with the
		// empty-list case below.
		List<PostureProfileObject> postureProfileObjectsList = new Gson().fromJson(postureProfileObjects, listType);
		if (postureProfileObjectsList == null || postureProfileObjectsList.isEmpty()) {
			ZLogger.d("PostureCheckReceiver", "PostureProfileObjects is Empty");
			// With no profiles there is nothing to evaluate, and triggerPostureCheck(true) is
			// called just as in the unchanged case.
			TunnelConfigManager.getInstance().triggerPostureCheck(true);
		} else {
			PostureManager postureManager = new PostureManager(postureProfileObjectsList);
			ClientConfiguration clientConfig = ConfigStore.getInstance().getConfiguration();
			List<PostureProfileTunnelObject> currentPostures = clientConfig.postureProfileTunnelObjects;
			List<PostureProfileTunnelObject> latestPostures = postureManager.evaluateDevicePosture();
			// List equality compares elements pairwise in order using
			// PostureProfileTunnelObject.equals; a trust level change alone still forces a tunnel
			// update even when the postures match.
			if (currentPostures.equals(latestPostures) && !PostureManager.trustLevelChanged) {
				ZLogger.d("PostureCheckReceiver", "Neither Postures have changes nor the device trust level. No need to update tunnel config");
				TunnelConfigManager.getInstance().triggerPostureCheck(true);
			} else {
				if (!currentPostures.equals(latestPostures)) {
					// New postures are saved only when they differ, so a trust-level-only change
					// updates the tunnel without rewriting the configuration.
					clientConfig.postureProfileTunnelObjects = latestPostures;
					ConfigStore.getInstance().saveConfiguration(clientConfig);
				}
				ZLogger.d("PostureCheckReceiver", "Update Tunnel Config");
				TunnelConfigManager.getInstance().updateTunnelConfig();
			}
		}
	}
}
