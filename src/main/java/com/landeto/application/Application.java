/*
 * Holds the app's process-wide state and runs its startup sequence. Static atomic flags track the
 * auth library, the tunnel, enrollment, ZDX and keep-alive, and sit alongside retry counters, the
 * application context and the database master key. onCreate sets up the log directory and logger,
 * then the context and master key, then activity callbacks and managed-config and cloud checks. It
 * then initialises the auth library, inline or on its own thread, and finally may post a logout or
 * start auto-enrollment. Static helpers decide whether the current network needs a tunnel for ZIA
 * or ZPA, turn posture rules into tunnel posture profiles, and gather diagnostics. Helpers that
 * read appContext work only after onCreate has assigned it.
 */
package com.landeto.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.security.crypto.MasterKey;

import json.JsonParser;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ForwardingProfileActionObject;
import com.landeto.modelobjects.ForwardingProfileObject;
import com.landeto.modelobjects.ForwardingProfileZpaActionObject;
import com.landeto.modelobjects.ForwardingProfileZpnAction;
import com.landeto.modelobjects.MemoryInfoObject;
import com.landeto.modelobjects.OsPostureObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.receivers.AppReplaceReceiver;
import com.landeto.tuninterface.TunnelLibraryInterface;

import appinfo.AppInfoHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import enrollment.AutoEnrollTask;

import posture.CertificateEntry;
import posture.FilePathEntry;
import posture.OsVersionContract;
import posture.OwnershipEntry;
import posture.PostureRule;

import database.DatabaseHelper;

import types.AbiType;
import types.NetworkType;
import types.PostureType;

import startup.AppInitializer;

import managers.DeviceManager;
import managers.PostureProfileBuilder;
import managers.SessionManager;

import helpers.RestrictionsReceiver;
import helpers.ZdxHelper;

import deviceinfo.DeviceInfoProvider;

/**
 * Application subclass holding the application context and global application state
 */

public class Application extends android.app.Application {
	/**
	 * Assigned in onCreate; getAppVersionName, getMemoryInfo, isChromeOs and clearSessionData all
	 * use it, so they need onCreate to have run first.
	 */
	private static Context appContext = null;
	/**
	 * Built once in onCreate under a fixed alias with the AES256-GCM scheme; it stays null until
	 * then, and a failed build stops onCreate by throwing.
	 */
	private static MasterKey masterKey = null;
	private SessionManager sessionManager = null;
	private DeviceManager preferences = null;
	private RestrictionsReceiver restrictionsReceiver = null;
	/**
	 * A single private app directory, set in onCreate, returned by both getLogDirPath and
	 * getCacheDirPath, so logs and cache share one folder.
	 */
	private static String metaDir = null;
	/**
	 * Matched case-insensitively by isKnownCloudName; a match sets MDM enroll in onCreate and
	 * makes isCloudManaged return true.
	 */
	public static final String[] cloudNames = { "zpaqa", "zpadev", "zscalergov", "zscalerten", "mod.zscalergov" };

	/**
	 * These flags are AtomicBoolean so the main thread, the auth thread and other workers can read
	 * and write them without locks; authCompleted, for one, is set from a Runnable posted to the
	 * main looper.
	 */
	private static final AtomicBoolean authLibLoaded = new AtomicBoolean(false);
	private static final AtomicBoolean tunnelRunning = new AtomicBoolean(false);
	private static final AtomicBoolean enrolled = new AtomicBoolean(false);
	private static final AtomicBoolean zdxEnabled = new AtomicBoolean(false);
	private static final AtomicBoolean keepAliveRunning = new AtomicBoolean(false);
	private static final AtomicBoolean tunnelConnected = new AtomicBoolean(false);
	private static final AtomicBoolean authCompleted = new AtomicBoolean(false);

	/**
	 * Plain static Integer, not atomic, read and written only through its getter and setter.
	 */
	private static Integer numOfZpnRetries = 0;
    private static boolean restartPending = false;
    /**
     * Non-null only when onCreate runs initAuthLibrary on its own thread (KYOCERA devices or
     * Chrome OS); joinAuthLibThread waits on it.
     */
    private static Thread authThread = null;
	private static Integer numOfKeepAliveRetries = 0;

	/**
	 * Returns whether Keep Alive Thread is Running or not
	 */
	public static boolean getKeepAliveRunning() {
		return keepAliveRunning.get();
	}

	/**
	 * Returns whether Tunnel Interface is Running or not
	 */
	public static boolean isTunInterfaceRunning() {
		// Starts false, so a device with no matching interface, or a SocketException while listing
		// interfaces, reports no tunnel.
		boolean tunRunning = false;
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			if (all != null) {
				for (NetworkInterface networkInterface : Collections.list(all)) {
					// The interface must be up and its name must equal the tunnel config's
					// interface name, ignoring case; the first such match ends the scan.
					if (networkInterface != null && networkInterface.isUp() &&
							networkInterface.getName() != null && networkInterface.getName().
							equalsIgnoreCase(DeviceInfoProvider.getInstance().getTunnelConfig().getTunInterfaceName())) {
						tunRunning = true;
						break;
					}
				}
			}
		} catch (SocketException e) {
			ZLogger.logErrorWithStack("Application", "SocketException while fetching all network interfaces ", e);
		}

		ZLogger.d("Application", "isTunInterfaceRunning tunRunning: " + tunRunning);
		return tunRunning;
	}

	/**
	 * Check if tunnel is required for ZIA
	 *
	 * @return: true, if tunnel is required for Zia, else false
	 */
	public static boolean isTunnelRequiredForZia() {

		boolean tunnelRequired = false;
		SessionManager sessionManager = SessionManager.getInstance();

		// Both the application info and its company object must exist; if either is missing the
		// check logs which one and reports that no tunnel is needed.
		if (AppInfoHolder.getInstance().getApplicationInfo() == null || (AppInfoHolder.getInstance().getApplicationInfo().companyObject == null)) {
			ZLogger.e("Application", "isTunnelRequiredForZIA : " + ((AppInfoHolder.getInstance().getApplicationInfo() == null) ? "ApplicationInfoObject is null" : "CompanyObject is null"));
			return false;
		}

		ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();
		CompanyObject companyObject = applicationInfoObject.companyObject;

		if (applicationInfoObject.proxyPolicyObject == null || applicationInfoObject.proxyPolicyObject.getForwardingProfileObject() == null) {
			ZLogger.e("Application", "isTunnelRequiredForZIA : " + ((applicationInfoObject.proxyPolicyObject == null) ?
							"ProxyPolicyObject is null" : "ForwardingProfileObject is null"));
			return false;
		}


		ForwardingProfileObject forwardingProfileObject = applicationInfoObject.proxyPolicyObject.getForwardingProfileObject();
		// The tunnel state JSON cached in the session is preferred, and the tunnel library is
		// asked for its state only when nothing is cached.
		String iTunnelStateJson = sessionManager.getTunnelStateJson();
		if (iTunnelStateJson == null) {
			iTunnelStateJson = TunnelLibraryInterface.getTunnelState();
		}
		TunnelStatusObject tunnelStatusObject = JsonParser.fromJson(iTunnelStateJson, TunnelStatusObject.class);

		// Unparseable or absent state JSON gives a null object, which is treated as no tunnel
		// required.
		if (tunnelStatusObject == null) {
			ZLogger.e("Application", "iTunnelRequiredForZIA: tunnelStatusObject is null");
			return false;
		}

		// The current network type comes from the state's networkState string and is compared by
		// its integer value with each action's network type below.
		NetworkType networkType = NetworkType.fromString(tunnelStatusObject.networkState);
		// With ZIA enabled, the first action whose network type equals the current one decides: a
		// non-zero action type returns true, and a zero action type breaks out so the method
		// returns false. With ZIA disabled, or with no matching action, the result is false.
		if (DeviceManager.getInstance().isZiaEnabled()) {
			List<ForwardingProfileActionObject> forwardingProfileActionObjectList = forwardingProfileObject.getForwardingProfileActions();
			// For example, if the current network's value matches the second action and that
			// action's type is 0, the loop stops there and the method returns false even if a
			// later entry is non-zero.
			for (int i = 0; i < forwardingProfileActionObjectList.size(); i++) {
				if (forwardingProfileActionObjectList.get(i).getNetworkType() == networkType.getValue()) {
					ZLogger.d("Application", "(ZIA) old forwarding profile object type : " + networkType.getValue() + " and new setting : " + (int) forwardingProfileActionObjectList.get(i).getNetworkType());
					if (forwardingProfileActionObjectList.get(i).getActionType() != 0) {
						return true;
					}
					break;
				}
			}
		}
		return tunnelRequired;
	}


	/**
	 * Check if tunnel is required for ZPA
	 *
	 * @return: true, if tunnel is required for ZPA, else false
	 */
	public static boolean isTunnelRequiredForZpa() {

		// Stays false unless ZPA is enabled and the action for the current network type is
		// non-zero.
		boolean tunnelRequired = false;
		SessionManager sessionManager = SessionManager.getInstance();
		DeviceManager deviceManager = DeviceManager.getInstance();

		if (AppInfoHolder.getInstance().getApplicationInfo() == null) {
			ZLogger.e("Application", "isTunnelRequiredForZPA : ApplicationInfoObject is null");
			return false;
		}

		ApplicationInfoObject applicationInfoObject = AppInfoHolder.getInstance().getApplicationInfo();

		if (applicationInfoObject.proxyPolicyObject == null || applicationInfoObject.proxyPolicyObject.getForwardingProfileObject() == null) {
			ZLogger.e("Application", "isTunnelRequiredForZPA : " + ((applicationInfoObject.proxyPolicyObject == null) ? "ProxyPolicyObject is null" : "ForwardingProfileObject is null"));
			return false;
		}

		ForwardingProfileObject forwardingProfileObject = applicationInfoObject.proxyPolicyObject.getForwardingProfileObject();
		String iTunnelStateJson = sessionManager.getTunnelStateJson();
		if (iTunnelStateJson == null) {
			iTunnelStateJson = TunnelLibraryInterface.getTunnelState();
		}
		TunnelStatusObject tunnelStatusObject = JsonParser.fromJson(iTunnelStateJson, TunnelStatusObject.class);

		if (tunnelStatusObject == null) {
			ZLogger.e("Application", "iTunnelRequiredForZPA: tunnelStatusObject is null");
			return false;
		}

		NetworkType networkType = NetworkType.fromString(tunnelStatusObject.networkState);
		if (deviceManager.isZpaEnabled()) {
			List<ForwardingProfileZpaActionObject> forwardingProfileZpaActionObjectList = forwardingProfileObject.getForwardingProfileZpaActions();
			// A non-null ZPA action list takes precedence over the single older ZPN action object.
			if (forwardingProfileZpaActionObjectList != null) { // use new ZPN config
				// The list is read by position: index 0 is trusted, 1 is VPN and 2 is non-trusted,
				// so at least three entries are required before any get(); shorter lists mean no
				// tunnel.
				if (forwardingProfileZpaActionObjectList.size() < 3) {
					ZLogger.e("Application", "isTunnelRequiredForZPA : ZPA action list has fewer than three entries");
					return false;
				}
				ZLogger.d("Application", "(ZPN) Network type : " + networkType + "new action : " + forwardingProfileObject.getForwardingProfileZpaActions() + "trusted : " + (int) forwardingProfileZpaActionObjectList.get(0).getActionType() + "nonTrusted : " + (int) forwardingProfileZpaActionObjectList.get(2).getActionType() + "VPN : " + (int) forwardingProfileZpaActionObjectList.get(1).getActionType());
				// For example, with action types [1, 0, 0] a TRUSTED network needs a tunnel and a
				// NON_TRUSTED one does not. Network types other than the three listed leave the
				// result false.
				switch (networkType) {
					case TRUSTED:
						if (forwardingProfileZpaActionObjectList.get(0).getActionType() != 0)
							tunnelRequired = true;
						break;
					case NON_TRUSTED:
						if (forwardingProfileZpaActionObjectList.get(2).getActionType() != 0)
							tunnelRequired = true;
						break;
					case VPN:
						if (forwardingProfileZpaActionObjectList.get(1).getActionType() != 0)
							tunnelRequired = true;
						break;
					default:
						break;
				}
			} else { // Use Old ZPN config.
				// The older config keeps one object with a separate action-type getter for each
				// network type, and applies the same non-zero rule.
				ForwardingProfileZpnAction action = forwardingProfileObject.getForwardingProfileZPNAction();
				ZLogger.d("Application", "(ZPN) Network type : " + networkType + "new action : " + forwardingProfileObject.getForwardingProfileZPNAction() + "trusted : " + (int) action.getActionTypeTrusted() + "nonTrusted : " + (int) action.getActionTypeNonTrusted() + "VPN : " + (int) action.getActionTypeVPN());

				switch (networkType) {
					case TRUSTED:
						if (action.getActionTypeTrusted() != 0)
							tunnelRequired = true;
						break;
					case NON_TRUSTED:
						if (action.getActionTypeNonTrusted() != 0)
							tunnelRequired = true;
						break;
					case VPN:
						if (action.getActionTypeVPN() != 0)
							tunnelRequired = true;
						break;
					default:
						break;
				}
			}
		}

		return tunnelRequired;
	}

	/**
	 * Returns whether tunnel is running or not
	 */
	public static boolean getTunnelRunning() {
		return tunnelRunning.get();
	}

	/**
	 * Returns whether tunnel is connected or not
	 */
	public static boolean getTunnelConnected() {
		return tunnelConnected.get();
	}

	/**
	 * Returns whether AuthLibrary is Loaded or not
	 */
	public static boolean getAuthLibLoaded() {
		return authLibLoaded.get();
	}

	/**
	 * Returns whether ZDX is enabled or not
	 */
	public static boolean getZdxEnabled() {
		return zdxEnabled.get();
	}

	/**
	 * Join the Thread which initializes Authentication Library
	 */
	public static void joinAuthLibThread() {
		ZLogger.v("Application",
				"Trying to join Authentication Lib Thread");
		// Does nothing when the auth library ran inline on the main thread or its thread has
		// already finished; otherwise it blocks the caller until initAuthLibrary returns.
		if (authThread != null) {
			if (authThread.isAlive()) {
				try {
					authThread.join();
				} catch (InterruptedException e) {
					// An interrupt while waiting is only logged, so the caller carries on even
					// though the auth library may not be loaded yet.
					ZLogger.e("Application",
							"Error while joining Authentication Library thread: "
									+ e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Function to logout the user
	 */
	private static void logoutUser() {
		// clearSessionData ends by killing the process, so this call does not return to normal app
		// flow; onCreate posts it through a Handler so it runs after startup finishes.
		clearSessionData(getAppContext());
	}

	/**
	 * Function to restart the ZApp
	 * @param context: Activity Context
	 */
	public static void restartApp(Activity context) {
		ZLogger.d("Application", "Restarting Application and launching MainActivity");
		// Builds a fresh task rooted at the package's launcher activity; it is started before the
		// process dies, so the launch comes up in a new process.
		Intent restartIntent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
		context.startActivity(restartIntent);
		int pid = android.os.Process.myPid();
		ZLogger.i("Application", " going to stop process " + pid);
		// Every activity in the task is finished before the own PID is killed, so no stale
		// activity is restored into the restarted process.
		context.finishAffinity();
		android.os.Process.killProcess(pid);
	}

	/**
	 * Set auth completed
	 */
	public static void setAuthCompleted(boolean newVal) {
		authCompleted.set(newVal);
	}

	/**
	 * Set enrolled
	 */
	public static void setEnrolled(boolean newVal) {
		enrolled.set(newVal);
	}

	/**
	 * Sets the number of Keep Alive Retries
	 */
	public static void setNumOfKeepAliveRetries(Integer Retries) {
		ZLogger.d("Application", "setNumOfKeepAliveRetries : " + Retries);
		Application.numOfKeepAliveRetries = Retries;
	}

	/**
	 * Sets the number of Zpn Retries
	 */
	public static void setNumOfZpnRetries(Integer Retries) {
		ZLogger.i("Application", "setNumOfZpnRetries : " + Retries);
		Application.numOfZpnRetries = Retries;
	}

	/**
	 * Function to apply FIPS settings
	 *
	 * @param appContext: App Context
	 */
	public static void applyFipsSetting(Context appContext) {
		DeviceManager preferences = DeviceManager.getInstance();
		// The tunnel library reports FIPS as an int, with 1 meaning enabled, and this is compared
		// with the stored preference. For example, library 1 with the preference false gives true,
		// and the change flag is stored.
		boolean isFipsChanged = ((TunnelLibraryInterface.isFipsEnabled() == 1) != preferences.isFipsEnabled());
		preferences.setFipsChanged(isFipsChanged);
	}

	/**
	 * Function to set whether Keep Alive Thread is Running or not
	 */
	public static void setKeepAliveRunning(boolean newVal) {
		keepAliveRunning.set(newVal);
	}

	/**
	 * Function to set the flag indicating restarting Tunnel is pending or not
	 */
	public static void setRestartPending(boolean newVal) {
		Application.restartPending = newVal;
	}

	/**
	 * Function to set whether Tunnel Process has Started or not
	 */
	public static void setTunnelRunning(boolean newVal) {
		tunnelRunning.set(newVal);
	}

	/**
	 * Function to set whether Tunnel has Connected or not
	 */
	public static void setTunnelConnected(boolean newVal) {
		tunnelConnected.set(newVal);
	}

	/**
	 * Function to set Auth Library is Loaded or not
	 */
	public static void setAuthLibLoaded(boolean newVal) {
		authLibLoaded.set(newVal);
	}

	/**
	 * function to set whether ZDX function should be enabled or not
	 */
	public static void setZdxEnabled(boolean newVal) {
		zdxEnabled.set(newVal);
	}

	public static void applyManagedConfig(Context appContext, String configFileContents) {
        DeviceManager preferences = DeviceManager.getInstance();
        // Null or empty contents leave the stored device cloud name as it was; onCreate passes in
        // the stored device cloud name itself.
        if(configFileContents != null && !configFileContents.isEmpty()) {
            preferences.setDeviceCloudName(configFileContents);
        }
		// Runs after the cloud name is stored, because isCloudManaged reads the device cloud name
		// when no user is logged in.
		preferences.setCloudManaged(isCloudManaged(appContext));
	}

	/**
	 * Check if the configFileContents exists
	 */
    public static boolean hasManagedConfig() {
        DeviceManager preferences = DeviceManager.getInstance();
		// A managed config counts only if both the managed config data and the user cloud name are
		// non-empty; an empty string in either makes the result false.
		boolean managedConfig = (preferences != null
				&& preferences.getManagedConfigData() != null
				&& !preferences.getManagedConfigData().isEmpty())
				&& (preferences.getUserCloudName() != null
				&& !preferences.getUserCloudName().isEmpty());
        ZLogger.i("Application", "checkManagedConfig: " + managedConfig);
        return managedConfig;
    }

	/**
	 * Checks if at least one of the ABI is supported
	 *
	 * @return true if support exists
	 */
	public static boolean hasSupportedAbi() {
		ZLogger.v("Application", "Checking for Supported ABI");
		boolean abiSupported = false;
		// Any one of armv8, x86_64 or x86 among the device's ABIs is enough; every other AbiType
		// falls to default and does not count.
		String[] abiList = android.os.Build.SUPPORTED_ABIS;
		for (String abi : abiList) {
			AbiType abiType = AbiType.fromString(abi);
			switch (abiType) {
                case armv8:
                case x86_64:
                case x86:
                    abiSupported = true;
                    break;
				default:
					break;
			}

			if (abiSupported) {
				break;
			}
		}

		return abiSupported;
	}

	/**
	 * This clear Session Data when logging out user
	 */
	public static void clearSessionData(Context context) {
		try {
			// Removes the database rows of the current user's name, then clears the session and
			// the cached application info; a failure at any step is logged and skips the steps
			// after it.
			DatabaseHelper db = new DatabaseHelper(getAppContext());
			String userId = getCurrentUser().getUserName();
			db.deleteUserData(userId);
			db.close();

			SessionManager.getInstance().clearSession();
			AppInfoHolder.getInstance().clear();
        } catch (Exception e) {
            ZLogger.e("Application", "Exception in Clearing Session Data: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // The finally block kills the process whether or not clearing succeeded, so no caller
            // runs past this method.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	/**
	 * Create individual Log Directories
     */
	private void createLogDirs() {
		// Both getters return metaDir, so the same directory is checked twice and the second pass
		// finds it existing; a failed mkdirs is only logged.
		for (String dir : new String[] { getLogDirPath(), getCacheDirPath() }) {
			File f = new File(dir);
			if (!f.exists() && !f.mkdirs()) {
                ZLogger.e("Application", "createLogDirs mkdirs failed");
            }
		}
	}

	/**
	 * Returns Application's Version Name
	 */
	public static String getAppVersionName() {
		// Returned as an empty string if the package lookup fails.
		String version = "";
		try {
			// From API 33 the PackageInfoFlags overload is used; older releases take the int flags
			// overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
			} else {
				version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ZLogger.e("Application", "Error in getting App Version Name: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns Build Version of the Application
	 */
	public static String getBuildVersion() {
		return "3.2";
	}

	/**
	 * Returns Application Context
	 */
	public static Context getAppContext() {
        return appContext;
    }

	// Check whether the device is managed by a known cloud
	public static boolean isCloudManaged(Context appContext) {
		DeviceManager preferences = DeviceManager.getInstance();
        SessionManager session = SessionManager.getInstance();
		boolean cloudManaged = false;
		String deviceConfigCloudName;
		String userConfigCloudName;

        // For a logged-in user only the user's own cloud name counts; otherwise the device or user
        // config cloud name may match. In both cases an MDM enroll value of 1 is enough on its
        // own.
        if (session.isUserLoggedIn()) {
			cloudManaged = isKnownCloudName(session.getUser().getCloudName()) || preferences.getMdmEnroll() == 1;
		} else {
			deviceConfigCloudName = preferences.getDeviceCloudName();
			userConfigCloudName = preferences.getUserCloudName();
			cloudManaged = isKnownCloudName(deviceConfigCloudName) || isKnownCloudName(userConfigCloudName) || preferences.getMdmEnroll() == 1;
		}

		return cloudManaged;
	}


	public static boolean isKnownCloudName(String cloudName) {
		// equalsIgnoreCase returns false for a null argument, so a null cloud name is never known.
		for (String s: cloudNames)
			if (s.equalsIgnoreCase(cloudName))
				return true;
		return false;
	}

	/**
	 * Returns Cache Directory Path
	 */
	public static String getCacheDirPath() {
        return metaDir;
    }

	/**
	 * Returns Log Directory Path
	 */
	public static String getLogDirPath() {
        return metaDir;
    }

	/**
	 * To get the master key for secure data base
	 */
	public static MasterKey getMasterKey() {
        return masterKey;
    }

	/**
	 * Returns the RAM Memory Information of the Phone
	 */
	public static MemoryInfoObject getMemoryInfo() {
		StringBuilder sb = new StringBuilder();
		// Stays 100 if an exception is thrown before the system memory figures are read.
		double percentAvail = 100;
		BufferedReader reader = null;

		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Byte counts are divided by 1048576 (1024 × 1024) to give MiB. For example,
			// 2147483648 bytes available out of 4294967296 gives 2048.0 of 4096.0 MB, which is 50
			// percent.
			double availableMegs = mi.availMem / 1048576.0;
			double totalMegs = mi.totalMem / 1048576.0;
			double threshold = mi.threshold / 1048576.0;
			percentAvail = 100 * (availableMegs / totalMegs);

			sb.append("System Total Memory: ").append(totalMegs).append("MB");
			sb.append(" Available Memory: ").append(availableMegs).append("MB");
			sb.append(" Threshold Memory: ").append(threshold).append("MB");
			sb.append(" Percent Available: ").append(percentAvail).append("%\n");

			double maxMemory = (Runtime.getRuntime().maxMemory() / 1048576.0);
			double nativeHeapSize = Debug.getNativeHeapAllocatedSize() / 1048576.0;
			sb.append("App Heap Size: ").append(activityManager.getMemoryClass()).append("MB");
			sb.append(" Max app memory: ").append(maxMemory).append("MB");
			sb.append(" Native Heap Allocated Size: ").append(nativeHeapSize).append("MB\n");

			int[] mPid = new int[1];
			mPid[0] = android.os.Process.myPid();
			for (android.os.Debug.MemoryInfo pidMemoryInfo : activityManager.getProcessMemoryInfo(mPid)) {
				// Debug.MemoryInfo totals are in kB, and integer division by 1024 truncates, so
				// 1536 kB is reported as 1 MB.
				sb.append("ZApp getTotalPrivateDirty: ").append(pidMemoryInfo.getTotalPrivateDirty() / 1024).append("MB\n");
				sb.append("ZApp getTotalPrivateClean: ").append(pidMemoryInfo.getTotalPrivateClean() / 1024).append("MB\n");
				sb.append("ZApp getTotalSharedDirty: ").append(pidMemoryInfo.getTotalSharedDirty() / 1024).append("MB\n");
				sb.append("ZApp getTotalSharedClean: ").append(pidMemoryInfo.getTotalSharedClean() / 1024).append("MB\n");
				sb.append("ZApp getTotalPss: ").append(pidMemoryInfo.getTotalPss() / 1024).append("MB\n");
				sb.append("ZApp getTotalSwappablePss: ").append(pidMemoryInfo.getTotalSwappablePss() / 1024).append("MB\n");
			}

			sb.append("\nSystem Memory usage in /proc/meminfo :\n");
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			int c = 0;
			// Only the first five lines of /proc/meminfo are copied; a shorter file ends the loop
			// early.
			while (c < 5) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(" ").append(line).append("\n");
				c++;
			}
		} catch (Exception e) {
			ZLogger.e("Application",
					"Exception in getMemoryInfo: " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}

		MemoryInfoObject obj = new MemoryInfoObject(percentAvail, sb.toString());
		return obj;
	}

	/**
	 * Returns Netstat Information of the Phone
	 */
	public static String getNetstatInfo() {
		StringBuilder sb = new StringBuilder();
		String cmd = null;
		int emVersion = Build.VERSION.SDK_INT;
		BufferedReader reader = null;

		// netstat runs only below Android Q (API 29); from Q on the method returns an empty
		// string. Process here is java.lang.Process, not android.os.Process.
		if (Build.VERSION_CODES.Q > emVersion) {
			cmd = "netstat -antu";
			try {
				Runtime rt = Runtime.getRuntime();
				Process proc = rt.exec(cmd, null, null);
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				// Standard output is copied line by line until end of stream, after a header
				// naming the command.
				String line = reader.readLine();
				sb.append("\nOutput of \"").append(cmd).append("\" :\n");
				while (line != null) {
					sb.append(line).append("\n");
					line = reader.readLine();
				}
			} catch (Exception e) {
				ZLogger.e("Application",
						"Exception in getNetstatInfo: " + e.getLocalizedMessage());
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns Keep Alive Retries
	 */
	public static Integer getNumOfKeepAliveRetries() {
        return numOfKeepAliveRetries;
    }

	/**
	 * Returns Zpn Retries
	 */
	public static Integer getNumOfZpnRetries() {
        return numOfZpnRetries;
    }

	/**
	 * Takes in a list of posture rules and looks for CERTIFICATE, CLIENT_CERTIFICATE, FILE_PATH, DISK_ENCRYPTION,
	 * UNAUTHORIZED_MODIFICATION, OWNERSHIP or OS type postures.
     * Then places them into a list of postureProfileObjects, which is converted into posture profile tunnel objects.
	 */
	public static List<PostureProfileTunnelObject> toPostureProfiles(List<PostureRule> postureRuleList) {
		List<PostureProfileObject> postureProfileObjectList = new ArrayList<>();

		// A null or empty rule list hands an empty list to the builder.
		if (postureRuleList != null && postureRuleList.size() > 0) {
			for (PostureRule postureRule : postureRuleList) {
				PostureType postureType = PostureType.fromString(postureRule.type);

                // The PostureProfileObject arguments after type are, in order: certs, file paths,
                // disk-encryption flag, unauthorized-modification flag, owners and OS posture.
                // Each case fills only its own slot, and unknown types are skipped.
                switch (postureType) {
					case CERTIFICATE:
						if (postureRule.certs != null) {
							List<String> certs = new ArrayList<>();
							for (CertificateEntry certificateEntry : postureRule.certs) {
								certs.add(certificateEntry.cert);
							}
							if (certs.size() > 0) {
								postureProfileObjectList.add(new PostureProfileObject(postureRule.udid,
										postureRule.postureId, postureRule.name, postureRule.type, certs, null, false, false, null, null));
							}
						}
						break;
					case CLIENT_CERTIFICATE:
						// Client-certificate rules contribute each entry's CACert field, not its
						// cert field, and are added only if the resulting list is non-empty.
						if (postureRule.clientCerts != null) {
							List<String> certs = new ArrayList<>();
							for (CertificateEntry entry : postureRule.clientCerts) {
								certs.add(entry.CACert);
							}
							if (certs.size() > 0 ) {
								postureProfileObjectList.add(new PostureProfileObject(postureRule.udid,
										postureRule.postureId, postureRule.name, postureRule.type, certs, null, false, false, null, null));
							}
						}
						break;
					case FILE_PATH:
						if (postureRule.filePaths != null) {
							List<String> paths = new ArrayList<>();
							for (FilePathEntry filePathEntry : postureRule.filePaths) {
								paths.add(filePathEntry.path);
							}

							if (paths.size() > 0) {
								postureProfileObjectList.add(new PostureProfileObject(postureRule.udid,
										postureRule.postureId, postureRule.name, postureRule.type, null, paths, false, false, null, null));
							}
						}
						break;
					case DISK_ENCRYPTION:
						// Reads the first disk-encryption entry, so such a rule must carry at
						// least one. A profile is always added, with the flag true only when that
						// status is positive.
						if (postureRule.diskEncryption.get(0).status > 0) {
							postureProfileObjectList.add(new PostureProfileObject(postureRule.udid, postureRule.postureId,
									postureRule.name, postureRule.type, null, null, true, false, null, null));
						} else
						{
							postureProfileObjectList.add(new PostureProfileObject(postureRule.udid, postureRule.postureId,
									postureRule.name, postureRule.type, null, null, false, false, null, null));
						}
						break;
					case UNAUTHORIZED_MODIFICATION:
						// Unlike disk encryption, a profile is added only when the first entry's
						// status is positive; a status of zero or less adds nothing.
						if (postureRule.unauthorizedModification.get(0).status > 0) {
							postureProfileObjectList.add(new PostureProfileObject(postureRule.udid, postureRule.postureId,
									postureRule.name, postureRule.type, null, null, false, true, null, null));
						}
						break;
					case OWNERSHIP:
						if (postureRule.ownership != null) {
							List<String> owners = new ArrayList<>();
							for (OwnershipEntry entry : postureRule.ownership) {
								owners.add(entry.ownership);
							}
							if (owners.size() > 0) {
								postureProfileObjectList.add(new PostureProfileObject(postureRule.udid,
										postureRule.postureId, postureRule.name, postureRule.type, null, null, false, false, owners, null));
							}
						}
						break;
					case OS:
						if (postureRule.osVersionContracts != null) {
							List<OsPostureObject> osPosture = new ArrayList<>();
							for (OsVersionContract osVersionContract : postureRule.osVersionContracts) {
								// Each contract becomes one OsPostureObject holding its SDK
								// version and security patch date.
								osPosture.add(new OsPostureObject(osVersionContract.sdkVersion, osVersionContract.securityPatchDate));
							}
							if (!osPosture.isEmpty()) {
								postureProfileObjectList.add(new PostureProfileObject(postureRule.udid, postureRule.postureId,
										postureRule.name, postureRule.type, null, null, false, false, null, osPosture));
							}
						}
						break;
					default:
						break;
				}
			}
		}

		PostureProfileBuilder pb = new PostureProfileBuilder(postureProfileObjectList);
		return pb.build();
	}

	/**
	 *  return An array of the valid CA certificates installed on the device, in PEM form.
	 */
	public static String[] getSystemCaCertificates() {
		List<String> certificateList = new ArrayList<>();
		String[] result = null;

		ZLogger.i("Application", "Getting system CA certificates.");
		try {
			// AndroidCAStore holds the system and user-installed CA certificates, and it loads
			// with null parameters.
			KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
			if (keyStore != null) {
				keyStore.load(null, null);
				for (String alias : Collections.list(keyStore.aliases())) {
					X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate(alias);
					if (x509Certificate != null) {
						try {
							// Expired and not-yet-valid certificates are skipped, so only
							// certificates valid at call time are returned.
							x509Certificate.checkValidity();
						} catch (CertificateNotYetValidException | CertificateExpiredException e) {
							continue;
						}
						// Base64.DEFAULT breaks lines every 76 characters and ends with a newline,
						// so the END marker lands on its own line and the result is valid PEM.
						certificateList.add("-----BEGIN CERTIFICATE-----\n"
								+ Base64.encodeToString(x509Certificate.getEncoded(), Base64.DEFAULT) + "-----END CERTIFICATE-----");
					}
				}
			} else {
				ZLogger.i("Application", "Failed to open AndroidCAStore");
			}

		} catch (Exception e) {
			ZLogger.e("Application", "Exception while getting system certificates: " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		// With no valid certificates the method returns null, not an empty array, and
		// initAuthLibrary passes that null on.
		if (certificateList.size() > 0) {
			result = new String[certificateList.size()];
			certificateList.toArray(result);
		}

		return result;
	}

	/**
	 * Return the userObject by using the session manager
	 */
	public static UserObject getCurrentUser() {
        return (SessionManager.getInstance().getUser());
    }

	/**
	 * Function to load Tunnel libraries
	 */
	public static void loadTunnelLibrary() {
		TunnelLibraryInterface.tuninterface();
		ZLogger.v("Application", "Tunnel Library loaded");
	}

	/**
	 * Function to get whether Authentication Completed or not
	 */
	public static boolean getAuthCompleted() {
		return authCompleted.get();
	}

	/**
	 * Function to get whether auto enroll is ready or not
	 * @return: boolean
	 */
	public static boolean isAutoEnrollReady() {
		DeviceManager preferences = DeviceManager.getInstance();
		boolean isAutoEnrollReady = true;

		// All four conditions must hold: an auto-enrollment value of at least 1, a managed config,
		// and a non-null, non-empty auto-enroll config.
		if ((preferences.getAutoEnrollment() < 1) || !hasManagedConfig() || preferences.getAutoEnrollConfig() == null || preferences.getAutoEnrollConfig().isEmpty()) {
			isAutoEnrollReady = false;
		}
		ZLogger.i("Application", "isAutoEnrollConfigSatisfied: " + isAutoEnrollReady);
		return isAutoEnrollReady;
	}

	/**
	 * Function to get whether enrollment is completed or not
	 */
	public static boolean getEnrolled() {
		return enrolled.get();
	}

	/**
	 * Check if the device is Chrome Book
	 * @return: boolean
	 */
	public static boolean isChromeOs() {
		String CHROMEOS_ARC_FEATURE = "org.chromium.arc.device_management";
		String CHROMEOS_ARC_BOARD_REGEXP = ".+_cheets|cheets_.+";

        // Either the ARC device-management system feature or a Build.DEVICE matching the regex
        // marks Chrome OS; a device name of the form board_cheets, for example, matches the first
        // alternative.
        if (getAppContext().getPackageManager().hasSystemFeature(CHROMEOS_ARC_FEATURE) ||
				(Build.DEVICE != null && Build.DEVICE.matches(CHROMEOS_ARC_BOARD_REGEXP))) {
			ZLogger.d("Application",  "ZApp is running on Chrome OS");
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		for(String abi: Build.SUPPORTED_ABIS){
			ZLogger.v("Application", abi);
		}
		// Constructed before anything else in onCreate.
		new AppInitializer(this);
		// Must be set before createLogDirs and ZLogger.init, since both read it through
		// getLogDirPath.
		metaDir = getApplicationContext().getDir("LandetoMeta", MODE_PRIVATE).getAbsolutePath();
		createLogDirs();
		// The logger is initialised only if no earlier component has already opened it.
		if (!ZLogger.isOpen()) ZLogger.init("ZCC_Android", getLogDirPath());
		ZLogger.v("Application", "Application oncreate called");

		// Bound to the calling looper, or to the main looper if none; it is used to defer logout
		// until onCreate has returned.
		Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : getMainLooper());

		appContext = getApplicationContext();

		try {
			// A failed key build is recorded to Crashlytics and rethrown, which stops app startup.
			masterKey = new MasterKey.Builder(appContext, "_androidx_security_master_key_").setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
		} catch (GeneralSecurityException | IOException exception) {
			FirebaseCrashlytics.getInstance().recordException(exception);
			throw new RuntimeException(exception);
		}

		// Each new activity is locked to portrait except on Chrome OS, and reopens the logger if
		// it has been closed since startup.
		registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
			@SuppressLint("SourceLockedOrientationActivity")
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Lock to Portrait mode unless running on Chrome OS
				if(!isChromeOs()){
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				if (!ZLogger.isOpen()){
					ZLogger.init("ZCC_Android", getLogDirPath());
				}
			}
		});

		sessionManager = SessionManager.getInstance();
		preferences = DeviceManager.getInstance();
		AppReplaceReceiver.migrateConfigFiles(getAppContext());
		// clear previous status of mdm
		sessionManager.setMdmStatus("");

		// Disable ZDX if no ABI is supported, otherwise, leave the setting alone
		if (!hasSupportedAbi()) {
			preferences.setZdxEnabled(false);
			ZLogger.v("Application", "No Supported ABI, " +
					"setting zdx enabled to false");
		}
		restrictionsReceiver = new RestrictionsReceiver(getApplicationContext());

		// Check to see if it's a known (supported) cloud and if so, set mdm enroll
		String cloudName = preferences.getUserCloudName();
		// A known user cloud name sets MDM enroll to 1 before applyManagedConfig, so the
		// cloud-managed check just below sees it.
		if(cloudName != null){
			if(isKnownCloudName(cloudName)){
				preferences.setMdmEnroll(1);
			}
		}

		String config = preferences.getDeviceCloudName();
		applyManagedConfig(this, config);

		// Cleared before init; initAuthLibrary sets it back to true through a main-looper post.
		setAuthCompleted(false);  // we are doing init of Auth lib now

		// KYOCERA devices and Chrome OS load the auth library on a separate thread that callers
		// can wait on with joinAuthLibThread; all other devices load it inline on the main thread.
		if ( Build.MANUFACTURER.equalsIgnoreCase("KYOCERA") || isChromeOs() ) {
			ZLogger.d("Application", "calling initAuthLibrary in a new thread ");
			authThread = new Thread(new Runnable() {
				@Override
				public void run() {
					initAuthLibrary();
				}
			});
			authThread.start();
		} else {
			initAuthLibrary();
		}

		FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
		if (sessionManager.isUserLoggedIn()) {
			// Send user id to firebase
			firebaseCrashlytics.setUserId(sessionManager.getUser().getUserId());
		}

		// A logged-in user with no application info triggers a posted logout, which wipes the
		// user's data and kills the process once onCreate returns.
		if (sessionManager.isUserLoggedIn() && AppInfoHolder.getInstance().getApplicationInfo() == null) {
			// Invalid config file, logging out user
			ZLogger.e("Application", "Invalid config file, logging out user");
			handler.post(Application::logoutUser);
		}

		ZdxHelper.init();

		AccountManager am = AccountManager.get(this); // "this" references the current Context
		Account[] accounts = am.getAccounts();
		ZLogger.i("Application", "Auto-Enrollment : " + preferences.getAutoEnrollment());
		// check conditions to see if enrollment might occur
		if (isAutoEnrollReady()) {
			if (preferences.getEnrollUserName() != null && !preferences.getEnrollUserName().isEmpty()) {	// if there is a managed config, use the username provided in the managed config
				ZLogger.d("Application","Starting auto enrollment with managed config : " + preferences.getEnrollUserName() + " accounts : " + Arrays.toString(accounts));
				AutoEnrollTask autoEnrollTask = new AutoEnrollTask(getAppContext());
				autoEnrollTask.start();
			} else if (accounts != null && accounts.length > 0) {   //if no managed config, use the account id of the first account as the username
				// Only the part before the first '@' is kept, so local@domain yields local, and a
				// name with no '@' is used whole.
				String accountUserName= accounts[0].name.split("@")[0];
				preferences.setEnrollUserName(accountUserName);
				ZLogger.d("Application","Starting auto enrollment with account : " + preferences.getEnrollUserName());
				AutoEnrollTask autoEnrollTask = new AutoEnrollTask(getAppContext());
				autoEnrollTask.start();
			} else { // if there is no managed config and there are no accounts
				// There are no accounts, so auto-enrollment will NOT happen. Set to manual.
				preferences.setAutoEnrollment(0);
				ZLogger.d("Application","no managed config and no account, so dropping automatic enrollment");
			}
		} else {
			ZLogger.w("Application","MDM enroll is false");
		}
	} // for on create

	/**
	 * Adapter for ActivityLifecycleCallbacks.
	 *
	 * <p>This allows the callbacks implementation to only need to implement the methods they're
	 * interested in, removing the clutter and boilerplate of unnecessary inherited methods.
	 */
	private static class ActivityLifecycleAdapter implements ActivityLifecycleCallbacks {
		/**
		 * Empty defaults let the anonymous subclass in onCreate override only onActivityCreated.
		 */
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityResumed(Activity activity) {}
		@Override public void onActivityPaused(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		@Override public void onActivityDestroyed(Activity activity) {}
	}

	/**
	 * Function to handle the memory issues
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ZLogger.w("Application", "onLowMemory() called!!");
		// Logs the same memory report as getMemoryInfo; nothing is freed here.
		ZLogger.i("Application", "Memory Info: " + getMemoryInfo().getDetails());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Non-null once onCreate has created the receiver.
		if (restrictionsReceiver != null) {
			ZLogger.d("Application", "unregister mZccRestrictionsReceiver");
			restrictionsReceiver.unregister(getApplicationContext());
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// Only logs the trim level and a memory report; no caches are released at any level.
		ZLogger.w("Application", "ZtunnelApplication onTrimMemory called!! Level: " + level);
		super.onTrimMemory(level);
		ZLogger.i("Application", "Memory Info: " + getMemoryInfo().getDetails());

		// Log which memory trim level was raised.
		switch (level) {
			case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
				ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_UI_HIDDEN!");
				break;

			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
				if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_RUNNING_MODERATE!");
				} else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_RUNNING_LOW!");
				} else {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_RUNNING_CRITICAL!!");
				}
				break;

			case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
			case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
			case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
				if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_BACKGROUND!");
				} else if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_MODERATE!");
				} else {
					ZLogger.d("Application", "onTrimMemory TRIM_MEMORY_COMPLETE!!");
				}
				break;

			default:
				break;
		}
	}
	public void initAuthLibrary(){
		// May be null when no valid CA certificate was found.
		String [] certificates = getSystemCaCertificates();
		ZLogger.d("Application", "initAuthLibrary: loading Auth Library");
		// Reads the instance field preferences, so onCreate must assign it before calling this,
		// either inline or by starting the auth thread. FIPS is passed as 1 or 0.
		AuthLibraryInterface.authinterface(certificates, (preferences.isFipsEnabled() ? 1 : 0), getAppVersionName());
		// The flag is set through the main looper even when this runs on the auth thread. When
		// called inline from onCreate, it turns true only after onCreate returns and the looper
		// handles the post.
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {
					@Override
					public void run() {
						setAuthCompleted(true);
					}
				});
		ZLogger.v("Application", "initAuthLibrary: Auth Library loaded");
	}
}
