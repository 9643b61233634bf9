/*
 * Main screen of the app for a logged-in user. It checks the session on create and resume, picks
 * the service tab to show, and starts the VPN through the system consent dialog. A local broadcast
 * carries an integer result code from the service side; the receiver turns it into progress-dialog
 * changes, VPN restarts, logout, policy handling or status publishing. A manual policy update
 * sends a keep-alive, may download a policy, and then applies it in onPolicyUpdated, which handles
 * entitlement changes and tunnel restarts or updates. Logout shows a dialog, stops the tunnel, and
 * unregisters the device three seconds later; the login screen or an app restart follows.
 */
package com.landeto.tray.activities;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;

import requests.AppUploadRequest;

import events.NotificationEvents;
import events.StatusPublisher;
import events.ZdxStatusEvents;

import auth.manager.CustomAppsDownloadManager;
import auth.manager.LogFetchManager;
import auth.manager.PolicyDownloadManager;

import app.codes.ApiErrorCode;
import app.codes.AppUploadCommand;
import app.codes.LogErrorCode;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;
import app.codes.UpdateState;

import app.screens.MoreFragment;
import app.screens.NotificationFragment;
import app.screens.OptionsFragment;
import app.screens.SecureAccessFragment;
import app.screens.WebSecurityFragment;
import app.screens.ZdxFragment;

import app.tunnel.LogLevel;
import app.tunnel.NotificationType;
import app.tunnel.ServiceType;
import app.tunnel.Severity;
import app.tunnel.TunnelState;

import config.ClientConfiguration;
import store.ConfigStore;

import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;

import dialogs.AppDialog;
import dialogs.ProgressDialog;

import app.diagnostics.TrayUtilities;
import app.diagnostics.Toaster;

import app.worker.CommandWorker;

import errors.ExceptionUtils;

import app.util.JsonManager;

import callbacks.ResponseCallback;
import callbacks.Observer;

import schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AppProfilePassObject;
import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.configObjects.PolicyInfoObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.MdmEnrollmentContract;
import com.landeto.tray.business.requestcontracts.UpdateServicesContract;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.FileManager;
import com.landeto.tray.managers.InAppUpdateManager;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.AppShortcutManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.KeepAliveObject;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.ServiceInfoObject;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.receivers.KeepAliveReceiver;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Uses the inherited prefs, appConfig, subscriptions, messageHandler and progressDialog members.
 * Most flows here replace progressDialog with a new one, so only the most recently created dialog
 * is reachable for dismissal.
 */
public class MainActivity extends BaseActivity {
	protected Toolbar toolbar;
	/**
	 * Holds a StringIds option id, which is a string resource id, for the selected tab.
	 * getString(currentOption) gives the fragment tag. The value is saved and restored under the
	 * "OPTION_TAG" key.
	 */
	private int currentOption;
	/**
	 * When true, launchLoginActivity clears the user session and restarts the application instead
	 * of opening the login screen. It is set by broadcast result 9, by a DEVICE_RETIRED
	 * notification and by a completed ALL-scope deregistration.
	 */
	private boolean deviceRetired;
	private FragmentManager fragmentManager;
	/**
	 * Snapshot of the user's email and of which of the three services the user has not turned off.
	 * It is handed to the service fragments, rebuilt by refreshSelectedFragment and kept across
	 * recreation as a Parcelable.
	 */
	private ServiceInfoObject serviceInfo;
	private TunnelConfigManager tunnelManager;
	private FirebaseAnalytics analytics;
	/**
	 * Registered in onCreate, before the activity starts, as the result API requires. It launches
	 * the system VPN consent intent, and the result goes to onVpnPrepareResult.
	 */
	private ActivityResultLauncher<Intent> vpnPrepareLauncher;
	private ProgressBar progressBar;
	/**
	 * Set to null in onDestroy. startUpdateFlow, onUpdateResult and onResume check it first; the
	 * fragment builders use it without a check.
	 */
	private InAppUpdateManager updateManager;
	/**
	 * Policy version reported by the last keep-alive that asked for a policy download. After a
	 * policy is applied it is written to prefs, and onPolicyUpdated compares it with the stored
	 * version to flag an unchanged policy.
	 */
	private long keepAlivePolicyVersion = 0L;
	/**
	 * Counts VPN consent attempts since the last reset. sendVPNServiceIntent gives up once the
	 * pre-incremented value passes 2, so at most two prompts are shown. It is reset in onStart, on
	 * a successful prepare, and on broadcast results 2 to 5.
	 */
	private int vpnPrepareCount = 0;
	/**
	 * Set by the onResponse of the keep-alive and policy callbacks so that their onComplete does
	 * not dismiss a progress dialog a later step still needs. onComplete clears it again. The
	 * keep-alive and policy-download callbacks share this one field.
	 */
	private boolean policyUpdated = false;
	/**
	 * Kept so that showing the dialog again dismisses the earlier copy first, and so that
	 * validateSession can hide it once a service is enabled.
	 */
	private AppDialog enableServiceDialog = null;
	/**
	 * Kept apart from progressDialog, which other flows replace or dismiss, so the logout dialog
	 * stays up until the app restarts or the activity is destroyed.
	 */
	private ProgressDialog logoutDialog = null;

	/**
	 * Registered in onCreate for the "landeto_service_intent" action and unregistered in
	 * onDestroy. It dispatches on the integer "result" extra, which defaults to 0 when missing,
	 * and then returns.
	 */
	private final BroadcastReceiver serviceIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("result", 0);
			// A missing "showDialogue" extra reads as -1, so only an explicit 1 asks for a
			// progress dialog.
			boolean showDialog = intent.getIntExtra("showDialogue", -1) == 1;
			// Result 11 carries tunnel status and is the only code left out of the debug log.
			if (result != 11) {
				ZLogger.d("MainActivity", "LandetoServiceIntReceiver called : " + result);
			}
			switch (result) {
				case 0:
					setProgressVisible(false);
					return;
				case 1:
					dismissProgressDialog();
					refreshMoreFragment();
					if (!prefs.hasPolicyUpdateError()) {
						ZLogger.d("MainActivity", "Keep Alive Policy Update was successful");
					}
					return;
				case 3:
				case 4:
				case 5:
					// The VPN is restarted only if ZPA or ZIA is both enabled and not turned off
					// by the user. Otherwise the pending dialog is closed and a toast explains
					// that services are off.
					if (appConfig.isZpaEnabled() && !appConfig.isZpaDisabledByUser()
							|| appConfig.isZiaEnabled() && !appConfig.isZiaDisabledByUser()) {
						ZLogger.d("MainActivity", "resetting vpn prepare count to zero");
						// A fresh restart request gets the full number of consent attempts again.
						vpnPrepareCount = 0;
						startVpn(StringIds.starting_vpn, showDialog);
						return;
					}
					dismissProgressDialog();
					ZLogger.i("MainActivity", "Skipping startVPN as both proxy and zpn are turned off!");
					Toaster.showLongToast("MainActivity", getString(StringIds.services_turned_off));
					return;
				case 6:
					actionOnLogout();
					return;
				case 7:
					handleOneIdEntitlementChange();
					return;
				case 8:
					onKeepAliveResult(showDialog, intent.getBooleanExtra("success", false),
							intent.getBooleanExtra("iamRollback", false));
					return;
				case 9:
					// The flag must be set before the call so that launchLoginActivity takes the
					// clear-session-and-restart branch.
					deviceRetired = true;
					launchLoginActivity(true, null);
					return;
				case 10: {
					String policyResponse = intent.getStringExtra("policy_response");
					// A missing download-type extra falls back to NONE's value.
					PolicyDownloadType downloadType = PolicyDownloadType.fromValue(
							intent.getIntExtra("policyDownloadType", PolicyDownloadType.NONE.getValue()));
					// The policy text carried in the broadcast is applied by a fresh
					// PolicyDownloadManager, and the resulting response object drives the success
					// or failure handling.
					onPolicyDownloaded(new PolicyDownloadManager(false, false).downloadPolicyOfType(policyResponse, downloadType),
							downloadType);
					return;
				}
				case 11:
					// The status string is both persisted and published, so subscribers and later
					// readers of the preferences see the same value.
					AppPreferences.getInstance().updateTunnelStatus(intent.getStringExtra("zccStatus"));
					StatusPublisher.getInstance().publish(intent.getStringExtra("zccStatus"));
					return;
				case 12:
					AppPreferences.getInstance().setZdxStatus(intent.getStringExtra("zdxStatus"));
					ZdxStatusEvents.getInstance().publish(intent.getStringExtra("zdxStatus"));
					return;
				case 13:
					// Results 13 and 14 are forwarded as LogErrorCode codes to messageHandler,
					// which shows the outcome on its own thread.
					messageHandler.sendEmptyMessage(LogErrorCode.ZDX_DATA_CLEAR_FAILED.getCode());
					return;
				case 14:
					messageHandler.sendEmptyMessage(LogErrorCode.ZDX_DATA_CLEARED.getCode());
					return;
				default:
					// The default branch catches result 2 and every unlisted code. Only 2 also
					// resets the consent counter and hides the progress, and all of them rebuild
					// the selected tab.
					if (result == 2) {
						ZLogger.d("MainActivity", "resetting vpn prepare count to zero");
						vpnPrepareCount = 0;
						setProgressVisible(false);
					}
					refreshSelectedFragment();
					return;
			}
		}
	};
	/**
	 * Registered in the constructor because activity result launchers must be registered before
	 * the activity reaches STARTED.
	 */
	private final ActivityResultLauncher<IntentSenderRequest> updateLauncher;

	public MainActivity() {
		updateLauncher = registerForActivityResult(
				new ActivityResultContracts.StartIntentSenderForResult(),
				this::onUpdateResult);
	}

	private void showEnableServiceDialog() {
		ZLogger.d("MainActivity", "Showing Enable Service Dialog...");
		// Only one copy is kept: an earlier dialog still on screen is dismissed before a new one
		// replaces the field.
		if (enableServiceDialog != null && enableServiceDialog.isShowing()) {
			enableServiceDialog.dismiss();
		}
		enableServiceDialog = new AppDialog(this, LayoutIds.dialog_enable_service, getString(StringIds.app_name));
		((TextView) enableServiceDialog.findViewById(ViewIds.dialog_message))
				.setText(getString(StringIds.enable_service_message));
		// The cancel button is hidden, so the OK button and the back key are the only ways out,
		// and both lead to the login screen.
		enableServiceDialog.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
		TextView loginText = (TextView) enableServiceDialog.findViewById(ViewIds.dialog_ok);
		loginText.setText(getString(StringIds.go_to_login));
		loginText.setOnClickListener(this::onEnableServiceDialogClosed);
		enableServiceDialog.setOnBackPressed(this::onEnableServiceDialogBackPressed);
		enableServiceDialog.show();
	}

	/**
	 * Deregisters the device from the given traffic scope. The request is added to subscriptions,
	 * and the response goes to onDeregistrationResult. Only the ALL scope triggers follow-up work
	 * in onComplete: the prompt flag is reset, preferences and the config file are cleared, and
	 * login is launched with deviceRetired set, which restarts the app.
	 */
	private void deregisterDevice(TrafficScope trafficScope) {
		ZLogger.d("MainActivity", "deviceDeregister called for serviceType : " + trafficScope.toString());
		UserObject userObject = prefs.getUserObject();
		// The company id stays 0 when there is no configuration or no client policy yet.
		int companyId = 0;
		ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
		if (clientConfiguration != null && clientConfiguration.clientPolicy != null) {
			companyId = clientConfiguration.clientPolicy.companyInfo.companyId;
		}

		ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
			@Override
			public void onComplete() {
				if (trafficScope == TrafficScope.ALL) {
					deviceRetired = true;
					ZLogger.d("MainActivity", "Device Deregister case for All Service Type, clearing session and Login Activity called");
					Application.setVpnStartPrompted(false);
					appConfig.resetPreferences();
					deleteConfigFile();
					launchLoginActivity(true, null);
				}
			}

			@Override
			public void onResponse(ServerResponseObject response) {
				onDeregistrationResult(response, trafficScope);
			}

			@Override
			public void onError(Throwable e) {
				ZLogger.e("MainActivity", "Error Occurred while deviceDeregister : " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
				Toaster.showToast("MainActivity", getString(StringIds.server_error));
				// A failed ALL deregistration still ends the logout, as its completion does.
				onComplete();
			}
		};
		DeviceInfoRetriever deviceInfoRetriever = DeviceInfoRetriever.getInstance();
		subscriptions.add(
				new AppUploadRequest(responseCallback).deregister(
						trafficScope, userObject.getEmail(), deviceInfoRetriever.getDeviceObject(),
						userObject.getDeviceId(), userObject.getCloudName(),
						userObject.getMaHostName(), deviceInfoRetriever.getOsInfo(), companyId));
	}

	/**
	 * Builds the ZPA disable confirmation on the shared password layout. The warning line starts
	 * INVISIBLE, so it keeps its space. The password field appears only when the policy has a
	 * non-empty ZPA disable hash, and the reason field only when sendDisableServiceReason is 1.
	 * The OK button passes all of these to confirmZpaDisable.
	 */
	private void showZpaDisableDialog() {
		final AppDialog dialog = new AppDialog(this, LayoutIds.dialog_password,
				getString(StringIds.app_name));
		TextView warningText = (TextView) dialog.findViewById(ViewIds.dialog_error);
		warningText.setVisibility(View.INVISIBLE);

		((TextView) dialog.findViewById(ViewIds.dialog_message)).
				setText(getString(StringIds.disable_zpa_message));

		ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();

		PolicyInfoObject policyInfo = clientConfiguration.clientPolicy.policyInfo;
		// A policy without policyInfo gives a null hash, so no password is asked for, and
		// requiresReason also comes out false.
		final String zpaDisablePasswordHash = policyInfo != null ? policyInfo.profilePass.zpaDisablePasswordHash : null;

		final EditText passwordEditText = (EditText) dialog.findViewById(ViewIds.password_input);
		passwordEditText.setHint(StringIds.password_hint);

		final TextView zpaDisableText = (TextView) dialog.findViewById(ViewIds.dialog_ok);

		zpaDisableText.setText(getString(StringIds.disable));

		boolean requiresPassword = zpaDisablePasswordHash != null && !zpaDisablePasswordHash.isEmpty();

		if (requiresPassword) {
			passwordEditText.setVisibility(View.VISIBLE);
		}

		final EditText disableReasonEditText = (EditText) dialog.findViewById(ViewIds.reason_input);
		final boolean requiresReason = policyInfo != null && policyInfo.sendDisableServiceReason == 1;

		if (requiresReason) {
			disableReasonEditText.setVisibility(View.VISIBLE);
		}

		zpaDisableText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmZpaDisable(
						requiresPassword, passwordEditText, warningText, disableReasonEditText,
						requiresReason, zpaDisablePasswordHash, dialog, v);
			}
		});

		TextView cancelText = (TextView) dialog.findViewById(ViewIds.dialog_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Submits a log report only when the keep-alive supplied a log-fetch timestamp above 0 and
	 * more than two minutes have passed since the last fetch recorded in prefs. For a last fetch
	 * at t ms, a call at t+90,000 is skipped because 90,000 is not above 120,000, while a call at
	 * t+121,000 submits.
	 */
	private void sendLogsIfDue(UserObject userObject, ClientPolicyObject clientPolicy) {
		Date currentDate = new Date();
		if (appConfig.getLogFetchTimestamp() > 0L &&
				currentDate.getTime() - prefs.getLastLogFetchTimestamp()
						> TimeUnit.MINUTES.toMillis(2)) {
			// If the log mode is not already verbose, it is switched to verbose before the report
			// is built, and the enable count is increased; the report itself is the same in both
			// branches.
			if (prefs.getUserLogMode() != LogLevel.VERBOSE.getLevel()) {
				ZLogger.d("MainActivity", "Current log mode is : " + prefs.getUserLogMode());
				setLogMode(LogLevel.VERBOSE.getLevel());
				// Adding count of the time verbose log is enabled
				appConfig.setVerboseLogEnabledForExportingZccLogsCount(appConfig.getVerboseLogEnabledForExportingZccLogsCount() + 1);
				LogFetchManager logFetchManager = new LogFetchManager(getApplicationContext());
				logFetchManager.submitReport(userObject.getEmail(),
						clientPolicy.companyInfo.supportAdminEmail,
						clientPolicy.companyInfo.zappLogsFileExtension,
						clientPolicy.companyInfo.zappLogsPublicKey);
				return;
			}
			ZLogger.d("MainActivity", "Current log mode is already Verbose");
			LogFetchManager logFetchManager = new LogFetchManager(getApplicationContext());
			logFetchManager.submitReport(userObject.getEmail(),
					clientPolicy.companyInfo.supportAdminEmail,
					clientPolicy.companyInfo.zappLogsFileExtension,
					clientPolicy.companyInfo.zappLogsPublicKey);
		}
	}

	/**
	 * Same dialog as the ZPA one, but it checks disablePasswordHash and confirms through
	 * confirmZiaDisable.
	 */
	private void showZiaDisableDialog() {
		final AppDialog dialog = new AppDialog(this, LayoutIds.dialog_password,
				getString(StringIds.app_name));
		TextView warningText = (TextView) dialog.findViewById(ViewIds.dialog_error);
		warningText.setVisibility(View.INVISIBLE);

		((TextView) dialog.findViewById(ViewIds.dialog_message)).
				setText(getString(StringIds.disable_zia_message));

		ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();

		PolicyInfoObject policyInfo = clientConfiguration.clientPolicy.policyInfo;
		final String disablePasswordHash = policyInfo != null ? policyInfo.profilePass.disablePasswordHash : null;

		final EditText passwordEditText = (EditText) dialog.findViewById(ViewIds.password_input);
		passwordEditText.setHint(StringIds.password_hint);

		final TextView ziaDisableText = (TextView) dialog.findViewById(ViewIds.dialog_ok);

		ziaDisableText.setText(getString(StringIds.disable));

		boolean requiresPassword = disablePasswordHash != null && !disablePasswordHash.isEmpty();

		if (requiresPassword) {
			passwordEditText.setVisibility(View.VISIBLE);
		}

		final EditText disableReasonEditText = (EditText) dialog.findViewById(ViewIds.reason_input);
		final boolean requiresReason = policyInfo != null && policyInfo.sendDisableServiceReason == 1;

		if (requiresReason) {
			disableReasonEditText.setVisibility(View.VISIBLE);
		}

		ziaDisableText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmZiaDisable(
						requiresPassword, passwordEditText, warningText, disableReasonEditText,
						requiresReason, disablePasswordHash, dialog, v);
			}
		});

		TextView cancelText = (TextView) dialog.findViewById(ViewIds.dialog_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The proxy start does not depend on the dialog; a dialog that fails to show is only logged.
	 */
	private void startInternetSecurity(boolean showDialog) {
		if (showDialog) {
			try {
				progressDialog = ProgressDialog.create(this, getString(StringIds.starting_internet_security));
				ZLogger.d("MainActivity", "Showing Process Dialog for Starting Internet Security");
				progressDialog.show();
			} catch (Exception e) {
				ZLogger.e("MainActivity", "Error Showing Progress dialog for Starting Internet Security " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
			}
		}
		tunnelManager.startProxy();
	}

	/**
	 * Same dialog as the ZPA one, but it reads zdxDisablePasswordHash and confirms through
	 * confirmZdxDisable.
	 */
	private void showZdxDisableDialog() {
		final AppDialog dialog = new AppDialog(this, LayoutIds.dialog_password,
				getString(StringIds.app_name));
		TextView warningText = (TextView) dialog.findViewById(ViewIds.dialog_error);
		warningText.setVisibility(View.INVISIBLE);

		((TextView) dialog.findViewById(ViewIds.dialog_message)).
				setText(getString(StringIds.disable_zdx_message));

		ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();

		PolicyInfoObject policyInfo = clientConfiguration.clientPolicy.policyInfo;
		final String zdxDisablePasswordHash = policyInfo != null ? policyInfo.profilePass.zdxDisablePasswordHash : null;

		final EditText passwordEditText = (EditText) dialog.findViewById(ViewIds.password_input);
		passwordEditText.setHint(StringIds.password_hint);

		final TextView zdxDisableText = (TextView) dialog.findViewById(ViewIds.dialog_ok);

		zdxDisableText.setText(getString(StringIds.disable));

		boolean requiresPassword = zdxDisablePasswordHash != null && !zdxDisablePasswordHash.isEmpty();

		if (requiresPassword) {
			passwordEditText.setVisibility(View.VISIBLE);
		}

		final EditText disableReasonEditText = (EditText) dialog.findViewById(ViewIds.reason_input);
		final boolean requiresReason = policyInfo != null && policyInfo.sendDisableServiceReason == 1;

		if (requiresReason) {
			disableReasonEditText.setVisibility(View.VISIBLE);
		}

		zdxDisableText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmZdxDisable(
						requiresPassword, passwordEditText, warningText, disableReasonEditText,
						requiresReason, zdxDisablePasswordHash, dialog, v);
			}
		});

		TextView cancelText = (TextView) dialog.findViewById(ViewIds.dialog_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Returns at once unless TrayUtilities reports that UPM is required or needs a restart.
	 * Otherwise it adjusts the progress dialog and hands over to startVpnService.
	 */
	private void startVpn(int message, boolean showDialog) {
		if (!TrayUtilities.isUpmRequired() && !TrayUtilities.needsUpmRestart()) {
			ZLogger.i("MainActivity", "Skipping startVPN as both proxy/zpn/zdx are turned off!");
			return;
		}
		if (showDialog) {
			try {
				// With showDialog set, any dialog on screen is replaced by one that shows this
				// message.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.create(this, getString(message));
				ZLogger.d("MainActivity", "Showing Process Dialog for: " + getString(message));
				progressDialog.show();
			} catch (Exception e) {
				ZLogger.e("MainActivity", "Error showing progress dialog for startVPN: " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
			}
		} else {
			// Without showDialog, only a dialog that already shows this same message is closed. A
			// "starting VPN" dialog is dismissed, while an unrelated "updating policy" dialog
			// stays up.
			if (progressDialog != null && progressDialog.isShowing() && getString(message).equals(progressDialog.getMessage())) {
				progressDialog.dismiss();
			}
		}
		startVpnService();
	}

	/**
	 * Length of the AUP reminder period for an aupType. Type 3 gives 86,400,000 ms (one day) and
	 * type 4 gives 604,800,000 ms (seven days). Type 5 uses aupDays, so 30 days gives
	 * 2,592,000,000 ms. Any other type gives 0, which showAupIfRequired treats as no periodic
	 * reminder.
	 */
	private long getAupDurationMillis(int aupType, int aupDays) {
		switch (aupType) {
			case 3:
				return TimeUnit.DAYS.toMillis(1);
			case 4:
				return TimeUnit.DAYS.toMillis(7);
			case 5:
				return TimeUnit.DAYS.toMillis(aupDays);
			default:
				return 0;
		}
	}

	/**
	 * Does nothing while the tun interface runs. If consent was never requested, the consent flow
	 * starts. If it was requested and the system reports the VPN as prepared, the service is
	 * started. If it was requested but is still not prepared, the call only logs.
	 */
	private void startVpnService() {
		ZLogger.d("MainActivity", "startVPNService Called");
		try {
			ZLogger.d("MainActivity", "message received to start vpn");
			if (!Application.isTunInterfaceRunning()) {
				if (!Application.isVpnStartPrompted()) {
					ZLogger.d("MainActivity", "startVPNService: isVpnStartPrompted is false");
					sendVPNServiceIntent();
					return;
				} else if (TrayUtilities.isVpnPrepared(this)) {
					ZLogger.d("MainActivity", "startVPNService: isVpnStartPrompted is true");
					tunnelManager.startLandetoAndVpnService();
				} else {
					ZLogger.d("MainActivity", "vpnStartPrompted and vpn is not prepared");
				}
			}
		} catch (Exception e) {
			ZLogger.logErrorWithTrace("MainActivity", "Exception in Starting Vpn Srevices", e);
		}
	}

	/**
	 * Unlike startInternetSecurity, this always shows its dialog before asking the tunnel manager
	 * to start ZPA.
	 */
	private void startPrivateAccess() {
		try {
			progressDialog = ProgressDialog.create(this, getString(StringIds.starting_private_access));
			ZLogger.d("MainActivity", "Showing Process Dialog for Starting Private Access");
			progressDialog.show();
		} catch (Exception e) {
			ZLogger.e("MainActivity", "Error showing progress dialog for Starting Private Access " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
		}
		tunnelManager.startZpa();
	}

	/**
	 * Shows a toast for the listed notification types. DEVICE_RETIRED also sets deviceRetired so
	 * that the next launchLoginActivity restarts the app. Every type, listed or not, ends in
	 * validateSession(false), which also resets the selected tab to the default.
	 */
	private void handleNotification(NotificationType notification) {
		switch (notification) {
			case ZPA_ACCESS_ENABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.zpa_access_enabled));
				break;
			}
			case ZPA_ACCESS_DISABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.zpa_access_disabled));
				break;
			}
			case DEVICE_RETIRED: {
				Toaster.showToast("MainActivity", getString(StringIds.device_retired));
				deviceRetired = true;
				break;
			}
			case START_PACKET_CAPTURE: {
				Toaster.showToast("MainActivity", getString(StringIds.packet_capture_started));
				break;
			}
			case STOP_PACKET_CAPTURE: {
				Toaster.showToast("MainActivity", getString(StringIds.packet_capture_stopped));
				break;
			}
			case ZDX_ENABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.zdx_enabled));
				break;
			}
			case ZDX_DISABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.zdx_disabled));
				break;
			}
			case INTERNET_SECURITY_ENABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.internet_security_enabled));
				break;
			}
			case INTERNET_SECURITY_DISABLED: {
				Toaster.showToast("MainActivity", getString(StringIds.internet_security_disabled));
				break;
			}
			default:
				break;
		}
		validateSession(false);
	}

	private void stopInternetSecurity(boolean showDialog) {
		if (showDialog) {
			try {
				progressDialog = ProgressDialog.create(this, getString(StringIds.stopping_internet_security));
				ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Internet Security");
				progressDialog.show();
			} catch (Exception e) {
				ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Internet Security " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
			}
		}
		// When stopProxy reports false, the progress is hidden at once. Otherwise the dialog stays
		// up for a later step to dismiss.
		if(!tunnelManager.stopProxy()){
			setProgressVisible(false);
		}
	}

	private void stopPrivateAccess() {
		try {
			progressDialog = ProgressDialog.create(this, getString(StringIds.stopping_private_access));
			ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Private Access");
			progressDialog.show();
		} catch (Exception e) {
			ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Private  " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
		}
		if(!tunnelManager.stopZpa()){
			setProgressVisible(false);
		}
	}

	private void hideEnableServiceDialog() {
		ZLogger.d("MainActivity", "Hide Enable Service Dialog...");
		if (enableServiceDialog != null && enableServiceDialog.isShowing()) {
			enableServiceDialog.dismiss();
		}
	}

	/**
	 * Called from the delayed handler in actionOnLogout, and moves the unregister onto the UI
	 * thread.
	 */
	private void postUnregisterDevice() {
		runOnUiThread(this::unregisterDevice);
	}

	/**
	 * Rebuilds the More tab only when it is the one selected, so it shows the current user id and
	 * update status.
	 */
	private void refreshMoreFragment() {
		if (currentOption == StringIds.option_more) {
			replaceFragment(ViewIds.content_container,
					MoreFragment.newInstance(prefs.getUserObject().getUserId(),
							updateManager.getUpdateStatus(), updateManager.getUpdateProgress()),
					getString(StringIds.option_more));
		}
	}

	/**
	 * The tunnel is logged out first. One ID users are then unregistered through OneIdManager, and
	 * all other users are deregistered from every scope; that path ends in the login screen or an
	 * app restart.
	 */
	private void unregisterDevice() {
		tunnelManager.logout();
		OneIdDataObject oneIdDataObject = ConfigStore.getInstance().getConfiguration().oneIdDataObject;
		if (oneIdDataObject != null && oneIdDataObject.isOneIdUser()) {
			ZLogger.i("MainActivity", "Calling One::ID Unregister Device");
			OneIdManager.getInstance().unregisterDevice(this);
			return;
		}
		deregisterDevice(TrafficScope.ALL);
	}

	/**
	 * Runs on the worker thread started by clearLogsInBackground. The content-provider query is
	 * used only for its side effect, and the cursor is closed at once. The tunnel and auth
	 * libraries then clear their own logs, and matching files are deleted from the log and capture
	 * directories. The combined outcome is reported to messageHandler as LogErrorCode
	 * LOG_DELETE_SUCCESS or LOG_DELETE_FAILED.
	 */
	private void clearLogs() {
		ZLogger.d("MainActivity", "clearLogs called");
		Cursor cursor = getBaseContext().getContentResolver()
				.query(Uri.parse("content://" + getBaseContext().getPackageName()
						+ ".zapp_content_provider/zip_log_clear"), null, null, null, null);
		if (cursor != null) {
			cursor.close();
		}
		tunnelManager.clearLogs();
		AuthLibraryInterface.clearLogs();
		String[] logDirectories = {Application.getLogDirectory(), Application.getCaptureDirectory()};
		boolean deleted = true;
		// The fixed count of 2 matches the two directories in the array.
		for (int i = 0; i < 2; i++) {
			String directory = logDirectories[i];
			ZLogger.d("MainActivity", "Directory path is " + directory);
			// The non-short-circuit &= still runs the delete for the second directory after the
			// first one fails. Only the final report is affected by the failure.
			deleted &= new FileManager(this)
					.deleteFiles(directory, new String[]{".log", ".enc", ".enc2", ".ztc", ".pcapng", ".zip"});
		}
		if (deleted) {
			ZLogger.d("MainActivity", "logs are successfully deleted");
			messageHandler.sendEmptyMessage(LogErrorCode.LOG_DELETE_SUCCESS.getCode());
			return;
		}
		ZLogger.d("MainActivity", "logs deletion failed");
		messageHandler.sendEmptyMessage(LogErrorCode.LOG_DELETE_FAILED.getCode());
	}

	/**
	 * Reports a user-disabled service and its reason to the server. The response is only logged,
	 * so a failed report does not undo the disable.
	 */
	private void updateServices(String serviceType, String reason) {
		ZLogger.i("MainActivity", "Service Disabled: " + ServiceType.fromValue(serviceType) + " Reason : " + reason);
		int companyId = 0;
		ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
		if (clientConfiguration != null && clientConfiguration.clientPolicy != null) {
			companyId = clientConfiguration.clientPolicy.companyInfo.companyId;
		}
		ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
			@Override
			public void onComplete() {}

			@Override
			public void onResponse(ServerResponseObject response) {
				if (response.isSuccess()) {
					ZLogger.d("MainActivity", "UpdateService successful");
					return;
				}
				ZLogger.d("MainActivity", "UpdateService unsuccessful");
			}

			@Override
			public void onError(Throwable e) {
				ZLogger.e("MainActivity", "Error Occurred while updateServices : " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
			}
		};
		subscriptions.add(new AppUploadRequest(responseCallback)
				.updateServices(new UpdateServicesContract(serviceType, reason), companyId));
	}

	/**
	 * Checks run in a fixed order: an empty password first, then an empty trimmed reason, then the
	 * password hash, so a wrong password is reported only once both fields are filled. On success
	 * the dialog closes and ZPA is stopped. A keep-alive follows when getKeepAliveOnStatusChange
	 * is non-zero, and the reason is reported last when one is required.
	 */
	private void confirmZpaDisable(boolean requiresPassword, EditText passwordEditText, TextView warningText,
			EditText disableReasonEditText, boolean requiresReason, String passwordHash, AppDialog dialog, View view) {
		if (requiresPassword && passwordEditText.getText().toString().isEmpty()) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_empty));
			return;
		}
		String reason = disableReasonEditText.getText().toString().trim();
		if (requiresReason && reason.isEmpty()) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.reason_empty));
			return;
		}
		if (requiresPassword && !isPasswordValid(passwordEditText.getText().toString(), passwordHash, ServiceType.ZPA)) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_incorrect));
			ZLogger.d("MainActivity", "Unauthorized ZPA user");
			return;
		}
		dialog.dismiss();
		stopPrivateAccess();
		if (AppPreferences.getInstance().getKeepAliveOnStatusChange() != 0) {
			new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
		}
		if (requiresReason) {
			// The reason is sent as typed; the emptiness check above used the trimmed text.
			updateServices(ServiceType.ZPA.getValue(), disableReasonEditText.getText().toString());
		}
	}

	/**
	 * Same validation order as confirmZpaDisable. Success stops internet security with a progress
	 * dialog.
	 */
	private void confirmZiaDisable(boolean requiresPassword, EditText passwordEditText, TextView warningText,
			EditText disableReasonEditText, boolean requiresReason, String passwordHash, AppDialog dialog, View view) {
		if (requiresPassword && passwordEditText.getText().toString().isEmpty()) {
			warningText.setText(getString(StringIds.password_empty));
			warningText.setVisibility(View.VISIBLE);
			return;
		}
		String reason = disableReasonEditText.getText().toString().trim();
		if (requiresReason && reason.isEmpty()) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.reason_empty));
			return;
		}
		if (requiresPassword && !isPasswordValid(passwordEditText.getText().toString(), passwordHash, ServiceType.ZIA)) {
			ZLogger.d("MainActivity", "Unauthorized ZIA user");
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_incorrect));
			return;
		}
		dialog.dismiss();
		stopInternetSecurity(true);
		if (AppPreferences.getInstance().getKeepAliveOnStatusChange() != 0) {
			new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
		}
		if (requiresReason) {
			updateServices(ServiceType.ZIA.getValue(), disableReasonEditText.getText().toString());
		}
	}

	/**
	 * CommandWorker runs on its own thread, outside the UI thread.
	 */
	private void uploadApps() {
		new Thread(new CommandWorker(AppUploadCommand.UPLOAD_APPS)).start();
	}

	/**
	 * Same validation order as confirmZpaDisable. Success shows a ZDX stopping dialog that closes
	 * itself after 3000 ms whatever the outcome, then stops ZDX.
	 */
	private void confirmZdxDisable(boolean requiresPassword, EditText passwordEditText, TextView warningText,
			EditText disableReasonEditText, boolean requiresReason, String passwordHash, AppDialog dialog, View view) {
		if (requiresPassword && passwordEditText.getText().toString().isEmpty()) {
			ZLogger.d("MainActivity", "empty field");
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_empty));
			return;
		}
		String reason = disableReasonEditText.getText().toString().trim();
		if (requiresReason && reason.isEmpty()) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.reason_empty));
			return;
		}
		if (requiresPassword && !isPasswordValid(passwordEditText.getText().toString(), passwordHash, ServiceType.ZDX)) {
			ZLogger.d("MainActivity", "Unauthorized ZDX user");
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_incorrect));
			return;
		}
		dialog.dismiss();
		try {
			progressDialog = ProgressDialog.create(this, getString(StringIds.stopping_zdx));
			progressDialog.show();
			new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000L);
		} catch (Exception e) {
			ZLogger.e("MainActivity", "Error displaying progress dialog " + e.getLocalizedMessage());
		}
		TunnelConfigManager.getInstance().stopZdx();
		if (AppPreferences.getInstance().getKeepAliveOnStatusChange() != 0) {
			new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
		}
		if (requiresReason) {
			updateServices(ServiceType.ZDX.getValue(), disableReasonEditText.getText().toString());
		}
	}

	/**
	 * The bundle carries the three service flags in the order ZIA, ZPA, ZDX, plus the selected
	 * option. The fragment is added without a tag.
	 */
	private void showOptionsFragment(boolean[] services) {
		try {
			Fragment fragment = OptionsFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putBooleanArray("services", services);
			bundle.putInt("selectedOption", currentOption);
			fragment.setArguments(bundle);
			replaceFragment(ViewIds.options_container, fragment, null);
		} catch (Exception e) {
			ZLogger.e("MainActivity", "Error while replacing fragment : " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
		}
	}

	/**
	 * Result code -1 is Activity.RESULT_OK: the counter is reset and the tunnel and VPN service
	 * start. Any other result prompts again through sendVPNServiceIntent. With the counter at 0, a
	 * first denial leads to the second prompt (count 2), and a second denial pushes the count to
	 * 3, which stops prompting.
	 */
	private void onVpnPrepareResult(ActivityResult result) {
		ZLogger.d("MainActivity", " Service Int activity result :" + result);
		if (result.getResultCode() == -1) {
			ZLogger.d("MainActivity", "Vpn prepare success");
			ZLogger.d("MainActivity", "resetting vpn prepare count to zero");
			vpnPrepareCount = 0;
			tunnelManager.startLandetoAndVpnService();
			return;
		}
		ZLogger.d("MainActivity", "Vpn prepare error: " + result);
		sendVPNServiceIntent();
	}

	/**
	 * An empty password simply fails the hash check when one is required. The menu item is
	 * re-enabled whether the logout goes ahead or the warning is shown.
	 */
	private void confirmLogout(boolean requiresPassword, EditText passwordEditText, String passwordHash,
			TextView warningText, AppDialog dialog, MenuItem item, View view) {
		ZLogger.d("MainActivity", "Logout: ok");
		if (requiresPassword && !isPasswordValid(passwordEditText.getText().toString(), passwordHash, ServiceType.LOGOUT)) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText(getString(StringIds.password_incorrect));
		} else {
			warningText.setVisibility(View.GONE);
			dialog.dismiss();
			actionOnLogout();
		}
		item.setEnabled(true);
	}

	/**
	 * RESULT_OK (-1) leaves the update running. A cancel (0) resets the update state without a
	 * toast, and any other code also shows a failure toast.
	 */
	private void onUpdateResult(ActivityResult result) {
		if (result.getResultCode() != -1) {
			if (result.getResultCode() != 0) {
				ZLogger.e("MainActivity", "Update flow failed! Result code: " + result.getResultCode());
				Toast.makeText(this, getString(StringIds.update_failed), Toast.LENGTH_SHORT).show();
			}
			if (updateManager != null) {
				updateManager.resetUpdateState();
			}
		}
	}

	/**
	 * Forwards the status to an attached More fragment, mirrors the progress on the toolbar bar,
	 * and shows a toast for the two final outcomes.
	 */
	private void applyUpdateStatus(UpdateState state, int progress) {
		Fragment fragment = fragmentManager.findFragmentById(ViewIds.content_container);
		if (fragment instanceof MoreFragment) {
			((MoreFragment) fragment).onUpdateStatus(state, progress);
		}
		setUpdateProgress(progress);
		if (state == UpdateState.UP_TO_DATE) {
			Toast.makeText(this, getString(StringIds.app_up_to_date), Toast.LENGTH_SHORT).show();
			return;
		}
		if (state == UpdateState.FAILED_UPDATE) {
			Toast.makeText(this, getString(StringIds.update_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * runOnUiThread lets the update listener be called from any thread while the views are touched
	 * on the main one.
	 */
	private void onUpdateStatus(UpdateState state, int progress) {
		ZLogger.d("MainActivity", "Update Status: " + state + ", Progress: " + progress + "%");
		runOnUiThread(() -> applyUpdateStatus(state, progress));
	}

	/**
	 * Clearing the field afterwards keeps this path from dismissing the same dialog twice.
	 */
	private void releaseProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs on the thread started by controlPacketCapture. The 3000 ms pause happens off the UI
	 * thread while the dialog is on screen. The capture is then switched, and the dialog is
	 * released back on the UI thread.
	 */
	private void togglePacketCapture(boolean start) {
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			ZLogger.e("MainActivity", "Error while sleeping thread: " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
		}
		setPacketCapture(start);
		runOnUiThread(this::releaseProgressDialog);
	}

	/**
	 * Runs 3000 ms after restartService, clearing the restarting flag and the dialog whether or
	 * not the restart has finished.
	 */
	private void finishServiceRestart() {
		Application.setServiceRestarting(false);
		dismissProgressDialog();
	}

	private void onEnableServiceDialogClosed(View view) {
		ZLogger.d("MainActivity", "Closing Enable Service Dialog and calling Login Activity...");
		enableServiceDialog.dismiss();
		launchLoginActivity(true, null);
	}

	/**
	 * Returning false hands the back press on to the dialog's own handling after login has been
	 * launched.
	 */
	private boolean onEnableServiceDialogBackPressed() {
		ZLogger.d("MainActivity", "Closing Enable Service Dialog and calling Login Activity on back pressed...");
		launchLoginActivity(true, null);
		return false;
	}

	/**
	 * Picks the help-page anchor for a known error text.
	 */
	private void openErrorHelp(String error, View view) {
		String anchor;
		// These errors use their own text as the anchor on the help page
		if (error.equals(getString(StringIds.tunnel_error_1)) || error.equals(getString(StringIds.tunnel_error_2))
				|| error.equals(getString(StringIds.tunnel_error_3)) || error.equals(getString(StringIds.tunnel_error_4))
				|| error.equals(getString(StringIds.tunnel_error_5)) || error.equals(getString(StringIds.tunnel_error_6))
				|| error.equals(getString(StringIds.tunnel_error_7)) || error.equals(getString(StringIds.tunnel_error_8))) {
			// Spaces become underscores and the text is lowercased, so an error text "Tunnel
			// Error" would give the anchor "tunnel_error".
			anchor = error.replace(" ", "_").toLowerCase(Locale.ROOT);
		} else if (error.equals(getString(StringIds.error_fwav))) {
			anchor = "end_fwav_error";
		} else if (error.equals(getString(StringIds.error_auth))) {
			anchor = "auth_error";
		} else if (error.equals(getString(StringIds.error_chaining_auth))) {
			anchor = "chaining_auth_error";
		} else {
			anchor = null;
		}
		// The anchor follows the '#' of the fixed help page address and is opened through openUrl.
		openUrl("https://help.vendor.example/client-connector/client-connector-connection-status-errors#" + anchor);
	}

	/**
	 * Maps each known error string to its detailed description. For error_without_help the help
	 * link is hidden; any unknown text is shown as it is, with the link still visible.
	 */
	private void showTunnelErrorDialog(String error) {
		ZLogger.d("MainActivity", "Showing Error Dialog for Tunnel error : " + error);
		AppDialog dialog = new AppDialog(this, LayoutIds.dialog_tunnel_error, getString(StringIds.app_name));
		TextView helpLink = (TextView) dialog.findViewById(ViewIds.help_link);
		TextView errorText = (TextView) dialog.findViewById(ViewIds.dialog_error);
		String description;
		if (error.equals(getString(StringIds.tunnel_error_1))) {
			description = getString(StringIds.tunnel_error_1_details);
		} else if (error.equals(getString(StringIds.tunnel_error_2))) {
			description = getString(StringIds.tunnel_error_2_details);
		} else if (error.equals(getString(StringIds.tunnel_error_3))) {
			description = getString(StringIds.tunnel_error_3_details);
		} else if (error.equals(getString(StringIds.tunnel_error_4))) {
			description = getString(StringIds.tunnel_error_4_details);
		} else if (error.equals(getString(StringIds.tunnel_error_5))) {
			description = getString(StringIds.tunnel_error_5_details);
		} else if (error.equals(getString(StringIds.tunnel_error_6))) {
			description = getString(StringIds.tunnel_error_6_details);
		} else if (error.equals(getString(StringIds.tunnel_error_7))) {
			description = getString(StringIds.tunnel_error_7_details);
		} else if (error.equals(getString(StringIds.tunnel_error_8))) {
			description = getString(StringIds.tunnel_error_8_details);
		} else if (error.equals(getString(StringIds.error_fwav))) {
			description = getString(StringIds.error_fwav_details);
		} else if (error.equals(getString(StringIds.error_auth))) {
			description = getString(StringIds.error_auth_details);
		} else if (error.equals(getString(StringIds.error_chaining_auth))) {
			description = getString(StringIds.error_chaining_auth_details);
		} else if (error.equals(getString(StringIds.error_without_help))) {
			description = getString(StringIds.error_without_help_details);
			helpLink.setVisibility(View.INVISIBLE);
		} else {
			description = error;
		}
		errorText.setText(description);
		Button closeButton = (Button) dialog.findViewById(ViewIds.close_button);
		// The help link and close button are set up for every case, including an unknown error
		// text.
		helpLink.setOnClickListener(v -> openErrorHelp(error, v));
		closeButton.setOnClickListener(v -> {
			ZLogger.d("MainActivity", "Closing Error Dialog...");
			dialog.dismiss();
		});
		dialog.show();
	}

	/**
	 * Posting defers the fragment transaction to messageHandler's queue, after the current work
	 * finishes.
	 */
	private void postOptionsFragment(boolean[] services) {
		messageHandler.post(() -> showOptionsFragment(services));
	}

	/**
	 * Tags crash reports and analytics with the user's email and logs one session_validated event
	 * carrying success=true.
	 */
	private void reportSessionValidated() {
		FirebaseCrashlytics.getInstance().setUserId(prefs.getUserObject().getEmail());
		analytics.setUserId(prefs.getUserObject().getEmail());
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", true);
		analytics.logEvent("session_validated", bundle);
	}

	/**
	 * Handles the keep-alive sent by updatePolicy. On success it stores the log-fetch timestamp
	 * and clears the failure state, then either downloads the policy the server asks for or treats
	 * the policy as current and applies the keep-alive response directly. A DEVICE_NOT_REGISTERED
	 * error starts logout, and any other failure shows the failure notification. Any exception,
	 * including a failed cast of getData, only closes the dialog.
	 */
	private void onKeepAliveResponse(ServerResponseObject response, UserObject userObject, DeviceObject deviceObject,
			ClientPolicyObject clientPolicy) {
		try {
			if (response.isSuccess()) {
				KeepAliveObject keepAliveObject = (KeepAliveObject) response.getData();
				appConfig.setLogFetchTimestamp(keepAliveObject.logFetchTs);
				appConfig.setKeepAliveFailed(false);
				appConfig.setKeepAliveErrorMessage("");
				if (keepAliveObject.getPolicyDownloadType() != PolicyDownloadType.NONE) {
					ZLogger.d("MainActivity", "Downloading policy from MA.");
					// The version is remembered before the download so that onPolicyUpdated can
					// store it once the new policy is applied.
					keepAlivePolicyVersion = keepAliveObject.getPolicyVersion();
					ResponseCallback policyCallback = new ResponseCallback<ServerResponseObject>() {
						@Override
						public void onComplete() {
							sendLogsIfDue(userObject, clientPolicy);
							// If onResponse already ran, onPolicyUpdated owns the dialogs, so
							// onComplete leaves them alone; the flag is then cleared for the next
							// request.
							if (!policyUpdated) {
								dismissProgressDialog();
							}
							policyUpdated = false;
						}

						@Override
						public void onResponse(ServerResponseObject policyResponse) {
							policyUpdated = true;
							onPolicyUpdated(policyResponse);
						}

						@Override
						public void onError(Throwable e) {
							dismissProgressDialog();
						}
					};
					new AppUploadRequest(policyCallback).downloadPolicy(userObject.getDeviceId(), deviceObject,
							userObject.getCloudName(), userObject.getMaHostName(),
							keepAliveObject.getPolicyDownloadType(), keepAliveObject.getPolicyDetails(),
							ConfigStore.getInstance().getConfiguration().getConfigVersion());
					// The download callback finishes the flow, so the up-to-date path below is
					// skipped.
					return;
				}
				ZLogger.i("MainActivity", "Policy up to date.");
				sendLogsIfDue(userObject, clientPolicy);
				onPolicyUpdated(response);
				return;
			}
			if (response.getErrorCode() == ApiErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
				ZLogger.i("MainActivity", "Device retire received, unregister to be called");
				actionOnLogout();
				return;
			}
			ZLogger.i("MainActivity", "Keepalive failed.");
			dismissProgressDialog();
			showPolicyUpdateNotification(false);
		} catch (Exception e) {
			ZLogger.e("MainActivity", "onKeepAliveResponse error : " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
			dismissProgressDialog();
		}
	}

	/**
	 * Applies the outcome of a policy delivered by broadcast result 10. Success closes the dialog,
	 * notifies, sets crash collection from the privacy flag, refreshes More and marks the policy
	 * applied. A POSTURE or _ALL download also refreshes posture through OneIdManager. The stored
	 * version is updated on both success and failure.
	 */
	private void onPolicyDownloaded(ServerResponseObject response, PolicyDownloadType downloadType) {
		if (response.isSuccess()) {
			dismissProgressDialog();
			showPolicyUpdateNotification(true);
			boolean crashlyticsEnabled = !ConfigStore.getInstance().getConfiguration().clientPolicy.companyInfo.userPrivacy.isCollectionDisabled();
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashlyticsEnabled);
			refreshMoreFragment();
			appConfig.setPolicyApplied(true);
			if (downloadType == PolicyDownloadType.POSTURE || downloadType == PolicyDownloadType._ALL) {
				OneIdManager.getInstance().refreshPosture(this, true);
			}
		} else {
			showPolicyUpdateNotification(false);
			dismissProgressDialog();
		}
		prefs.setPolicyVersion(keepAlivePolicyVersion);
	}

	/**
	 * Handles broadcast result 8. Without showDialog the dialog closes at once. A successful
	 * rollback shows the success notice, a plain success may send logs and leaves any dialog for
	 * later steps, and a failure shows the failure notice.
	 */
	private void onKeepAliveResult(boolean showDialog, boolean success, boolean iamRollback) {
		if (!showDialog) {
			dismissProgressDialog();
		}
		if (success) {
			if (iamRollback) {
				dismissProgressDialog();
				showPolicyUpdateNotification(true);
				return;
			}
			sendLogsIfDue(prefs.getUserObject(), ConfigStore.getInstance().getConfiguration().clientPolicy);
			return;
		}
		ZLogger.i("MainActivity", "Keepalive failed.");
		dismissProgressDialog();
		showPolicyUpdateNotification(false);
	}

	/**
	 * Applies a new or confirmed policy. On success it runs, in order: the notification, the
	 * unchanged-version flag, crash collection, the More refresh, entitlement changes, a VPN start
	 * if needed, a custom-apps download, a restart or tunnel update, service updates, a ZDX start
	 * and shortcuts, then stores the version. A pending keep-alive retry is sent after either
	 * outcome.
	 */
	private void onPolicyUpdated(ServerResponseObject response) {
		if (response.isSuccess()) {
			showPolicyUpdateNotification(true);
			// Equal versions mean the download brought nothing new, and the tunnel manager is told
			// so.
			if (keepAlivePolicyVersion == prefs.getPolicyVersion()) {
				ZLogger.d("MainActivity", "isPolicyUpdated is false. keepAlivePolicyVersion: " + keepAlivePolicyVersion);
				TunnelConfigManager.getInstance().setPolicyUnchanged(true);
			}
			ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
			boolean crashlyticsEnabled = !configuration.clientPolicy.companyInfo.userPrivacy.isCollectionDisabled();
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashlyticsEnabled);
			refreshMoreFragment();
			appConfig.setPolicyApplied(true);
			// Entitlements are handled first because they change the appConfig flags read on the
			// next two lines.
			boolean entitlementChanged = handleEntitlementChange();
			boolean ziaRequired = appConfig.isZiaEnabled() && !appConfig.isZiaDisabledByUser();
			boolean zpaRequired = appConfig.isZpaEnabled() && !appConfig.isZpaDisabledByUser();
			if (!Application.isTunInterfaceRunning() && (ziaRequired || zpaRequired)) {
				// Clearing the prompted flag makes startVpnService go through the consent flow
				// again.
				Application.setVpnStartPrompted(false);
				ZLogger.d("MainActivity", "Starting VPN, isZiaRequired: " + ziaRequired + ", isZpaRequired: " + zpaRequired);
				startVpn(StringIds.starting_vpn, true);
			}
			// The custom apps are downloaded first so that their changed flag counts toward the
			// VPN config update below.
			boolean predefinedAppsChanged = CustomAppsDownloadManager.downloadCustomApps();
			// When the required services no longer match the VPN state, a full restart replaces
			// the config and tunnel updates.
			if (!restartVpnIfTunnelChanged()) {
				boolean appBypassListChanged = TrayUtilities.isAppBypassListChanged();
				boolean vpnBypassRouteChanged = TrayUtilities.isVpnBypassRouteChanged();
				ZLogger.d("MainActivity",
						"Predefined apps changed : " + predefinedAppsChanged + ", appBypassListChanged : " + appBypassListChanged
								+ ", vpnBypassRouteChanged : " + vpnBypassRouteChanged);
				if (predefinedAppsChanged || appBypassListChanged || vpnBypassRouteChanged) {
					tunnelManager.updateVpnConfig();
				}
				updateTunnel();
			}
			if (entitlementChanged) {
				TrayUtilities.updateServices(subscriptions);
			}
			// ZDX starts only when the policy entitles UPM and the user has not turned ZDX off.
			if (configuration.clientPolicy.companyInfo.upmEnabledForUser && !appConfig.isZdxDisabledByUser()) {
				TunnelConfigManager.getInstance().startZdx();
			}
			AppShortcutManager.updateShortcuts(this, configuration.clientPolicy);
			prefs.setPolicyVersion(keepAlivePolicyVersion);
		} else {
			showPolicyUpdateNotification(false);
			dismissProgressDialog();
		}
		// The retry flag is cleared before the keep-alive is sent, so a pending retry fires once.
		if (prefs.isKeepAliveRetryPending()) {
			prefs.setKeepAliveRetryPending(false);
			new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
		}
	}

	/**
	 * The appConfig flag tracks the last requested state; actionOnLogout reads it to stop a
	 * running capture.
	 */
	private void setPacketCapture(boolean start) {
		ZLogger.d("MainActivity", start ? "Start packet capture!" : "Stop packet capture!");
		TunnelConfigManager.getInstance().switchPacketCapture(start);
		appConfig.setPacketCaptureRunning(start);
	}

	/**
	 * Reads the managed configuration JSON from the "zcc_managed_config_text" extra into an
	 * MdmEnrollmentContract. The value is logged only as redacted or null. Any non-empty extras
	 * lead to populateManagedConfig, even when this key is absent, and a NullPointerException is
	 * logged instead of propagated.
	 */
	private void parseManagedConfigFromIntent() {
		Intent intent = getIntent();
		try {
			ZLogger.i("MainActivity", "PackageName of the caller : " + intent.getPackage());
			Bundle extras = intent.getExtras();
			if (extras != null && !extras.isEmpty()) {
				String managedConfig = extras.getString("zcc_managed_config_text");
				ZLogger.d("MainActivity", "parseManagedConfigFromIntent  Config passed is : "
						+ (managedConfig != null ? "<redacted>" : null));
				populateManagedConfig(JsonManager.fromJson(managedConfig,
						MdmEnrollmentContract.class));
				return;
			}
			ZLogger.w("MainActivity", "parseManagedConfigFromIntent : Nothing is sent from caller app");
		} catch (NullPointerException e) {
			ZLogger.logErrorWithTrace("MainActivity", "parseManagedConfig ", e);
		}
	}

	/**
	 * Copies each non-empty field over the stored value; empty or missing fields keep what
	 * appConfig already has.
	 */
	private void populateManagedConfig(MdmEnrollmentContract config) {
		if (config != null) {
			if (!TextUtils.isEmpty(config.userName)) {
				appConfig.setUserName(config.userName);
			}
			if (!TextUtils.isEmpty(config.autoEnrollWithMDM)) {
				int autoEnroll;
				try {
					autoEnroll = Integer.parseInt(config.autoEnrollWithMDM);
				} catch (NumberFormatException e) {
					autoEnroll = 0;
				}
				// Only 0, 1 and 2 are kept. "2" stays 2, while "3", "-1" and non-numeric text such
				// as "abc" all become 0.
				int autoEnrollMode = autoEnroll < 0 || autoEnroll > 2 ? 0 : autoEnroll;
				appConfig.setAutoEnrollWithMdm(autoEnrollMode);
			}
			if (!TextUtils.isEmpty(config.cloudName)) {
				appConfig.setCloudName(config.cloudName);
			}
			if (!TextUtils.isEmpty(config.userDomain)) {
				appConfig.setUserDomain(config.userDomain);
			}
			if (!TextUtils.isEmpty(config.ownership)) {
				appConfig.setOwnership(config.ownership);
			}
			if (!TextUtils.isEmpty(config.deviceToken)) {
				appConfig.setDeviceToken(config.deviceToken);
			}
			if (!TextUtils.isEmpty(config.deviceIdentifier)) {
				appConfig.setExternalDeviceId(config.deviceIdentifier);
			}
			return;
		}
		ZLogger.d("MainActivity", "populateManagedConfig : config passed null");
	}

	/**
	 * Compares the stored ZIA, ZPA and ZDX flags with the new policy's entitlements and acts on
	 * each change. Returns false when nothing changed, when posture-based entitlement is first
	 * switched on, or when no service is left and logout starts. Example with dynamic entitlement
	 * on: old ZIA/ZPA/ZDX true/true/false and new true/false/false, with no logout flags, lead to
	 * a ZPA deregister, a ZPA_ACCESS_DISABLED notice and a true result.
	 */
	private boolean handleEntitlementChange() {
		ClientPolicyObject clientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;
		ZLogger.d("MainActivity",
				"usePostureBasedEntitlement old value: " + appConfig.isPostureBasedEntitlementUsed() + ", new value: "
						+ clientPolicy.companyInfo.usePostureBasedEntitlement);
		boolean oldZiaEnabled = appConfig.isZiaEnabled();
		boolean oldZpaEnabled = appConfig.isZpaEnabled();
		boolean oldZdxEnabled = appConfig.isZdxEnabled();
		CompanyInfoObject companyInfo = clientPolicy.companyInfo;
		boolean ziaEnabledForUser = companyInfo.ziaEnabledForUser;
		boolean zpaEnabledForUser = companyInfo.zpaEnabledForUser;
		boolean upmEnabledForUser = companyInfo.upmEnabledForUser;
		// The first policy that uses posture-based entitlement puts the old flags back into the
		// new policy, records the setting, and sets postureVersion to -1, so its entitlements are
		// not applied in this pass.
		if (!appConfig.isPostureBasedEntitlementUsed() && clientPolicy.companyInfo.usePostureBasedEntitlement) {
			ZLogger.i("MainActivity", "Skipping dynamic service entitlement change.");
			CompanyInfoObject currentCompanyInfo = clientPolicy.companyInfo;
			currentCompanyInfo.ziaEnabledForUser = oldZiaEnabled;
			currentCompanyInfo.zpaEnabledForUser = oldZpaEnabled;
			currentCompanyInfo.upmEnabledForUser = oldZdxEnabled;
			appConfig.setPostureBasedEntitlementUsed(currentCompanyInfo.usePostureBasedEntitlement);
			clientPolicy.postureVersion = -1L;
			return false;
		}
		if (oldZiaEnabled == ziaEnabledForUser && oldZpaEnabled == zpaEnabledForUser && oldZdxEnabled == upmEnabledForUser) {
			ZLogger.i("MainActivity", "No dynamic services Entitlement change.");
			return false;
		}
		ZLogger.i("MainActivity", "Dynamic services entitlement change detected.");
		ZLogger.i("MainActivity",
				"Old Entitlements: ZIAEnabledForUser: " + oldZiaEnabled + ", ZPAEnabledForUser: " + oldZpaEnabled
						+ ", ZDXEnabledForUser: " + oldZdxEnabled);
		ZLogger.i("MainActivity",
				"New Entitlements: ZIAEnabledForUser: " + ziaEnabledForUser + ", ZPAEnabledForUser: "
						+ zpaEnabledForUser + ", ZDXEnabledForUser: " + upmEnabledForUser);
		// A logout is needed when ZIA is entitled and the policy asks for logout for ZIA, or when
		// UPM is entitled and it asks for logout for ZDX.
		boolean logoutRequired = ziaEnabledForUser && clientPolicy.companyInfo.logoutZCCForZIAService
				|| upmEnabledForUser && clientPolicy.companyInfo.logoutZCCForZDXService;
		boolean ziaNewlyEnabled = !oldZiaEnabled && ziaEnabledForUser;
		boolean ziaNewlyDisabled = oldZiaEnabled && !ziaEnabledForUser;
		boolean zdxNewlyEnabled = !oldZdxEnabled && upmEnabledForUser;
		// Without dynamic entitlement, a newly granted ZIA or UPM is reverted in both the policy
		// and appConfig, and the user is told to log in again. The locals are reverted too, so the
		// checks below see the reverted values.
		if (!prefs.isDynamicEntitlementEnabled()) {
			if (logoutRequired) {
				ZLogger.d("MainActivity",
						"Logout ZCC for ZIA :" + clientPolicy.companyInfo.logoutZCCForZIAService + ", ZDX : "
								+ clientPolicy.companyInfo.logoutZCCForZDXService);
				actionOnLogout();
				return true;
			}
			if (ziaNewlyEnabled) {
				ZLogger.i("MainActivity", "ZIA is enabled as per latest policy. Re-login to register with ZIA");
				clientPolicy.companyInfo.ziaEnabledForUser = false;
				appConfig.setZiaEnabled(false);
				NotificationType notificationType = NotificationType.RELOGIN_FOR_ZIA_ACCESS;
				showNotification(this, new NotificationInfoObject(notificationType,
						getApplicationContext().getString(notificationType.getMessageRes()), Severity.CRITICAL, false),
						StringIds.notification_title);
				ziaEnabledForUser = false;
			}
			if (zdxNewlyEnabled) {
				ZLogger.i("MainActivity", "UPM is enabled as per latest policy. Re-login to register with UPM");
				clientPolicy.companyInfo.upmEnabledForUser = false;
				appConfig.setZdxEnabled(false);
				NotificationType notificationType = NotificationType.RELOGIN_FOR_UPM_ACCESS;
				showNotification(this, new NotificationInfoObject(notificationType,
						getApplicationContext().getString(notificationType.getMessageRes()), Severity.CRITICAL, false),
						StringIds.notification_title);
				upmEnabledForUser = false;
			}
		} else if (ziaNewlyDisabled) {
			ZLogger.i("MainActivity", "ZIA is disabled in latest policy");
			appConfig.setZiaEnabled(false);
			appConfig.setZiaDisabledByUser(true);
			stopInternetSecurity(false);
			if (!upmEnabledForUser) {
				deregisterDevice(TrafficScope.PROXY);
				prefs.setZiaRegistered(false);
			}
			validateSession(false);
		} else if (ziaNewlyEnabled) {
			appConfig.setZiaEnabled(true);
			appConfig.setZiaDisabledByUser(false);
			NotificationType notificationType = NotificationType.INTERNET_SECURITY_ENABLED;
			reloadServices();
			handleNotification(notificationType);
		}
		// With no service left, the device is logged out and the method returns false.
		if (!ziaEnabledForUser && !zpaEnabledForUser && !upmEnabledForUser) {
			Toaster.showToast("MainActivity", getString(StringIds.no_service_enabled));
			ZLogger.i("MainActivity", "No service is enabled for the user. Unregistering device from MA.");
			actionOnLogout();
			return false;
		}
		// ZIA or ZDX was on before and both are now off, so the PROXY registration is dropped.
		if ((oldZiaEnabled || oldZdxEnabled) && !ziaEnabledForUser && !upmEnabledForUser) {
			ZLogger.i("MainActivity", "Unregistering with ZIA as ZIA/ZDX are disabled for the user.");
			deregisterDevice(TrafficScope.PROXY);
			prefs.setZiaRegistered(false);
		}
		// A ZPA grant clears the user-disabled flag; a loss deregisters the ZPA scope. Either way
		// the services reload and a notice is shown.
		if (oldZpaEnabled != zpaEnabledForUser) {
			NotificationType notificationType;
			if (zpaEnabledForUser) {
				ZLogger.d("MainActivity", "ZPA is enabled");
				appConfig.setZpaEnabled(true);
				appConfig.setZpaDisabledByUser(false);
				notificationType = NotificationType.ZPA_ACCESS_ENABLED;
			} else {
				ZLogger.d("MainActivity", "ZPA is disabled");
				ZLogger.i("MainActivity", "Unregistering with ZPA as ZPA is disabled for the user.");
				appConfig.setZpaEnabled(false);
				deregisterDevice(TrafficScope.ZPA);
				notificationType = NotificationType.ZPA_ACCESS_DISABLED;
			}
			dismissProgressDialog();
			reloadServices();
			handleNotification(notificationType);
		}
		if (oldZdxEnabled != upmEnabledForUser) {
			// A newly entitled ZDX is accepted only if ZIA was enabled before this update;
			// otherwise the grant is only logged.
			if (upmEnabledForUser) {
				if (oldZiaEnabled) {
					ZLogger.d("MainActivity", "ZDX is enabled");
					appConfig.setZdxEnabled(true);
					appConfig.setZdxDisabledByUser(false);
					NotificationType notificationType = NotificationType.ZDX_ENABLED;
					TunnelConfigManager.getInstance().startZdx();
					handleNotification(notificationType);
				} else {
					ZLogger.i("MainActivity", "Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
				}
			} else {
				ZLogger.d("MainActivity", "ZDX is disabled");
				// Losing ZDX while ZIA is also off drops the PROXY registration before ZDX is
				// stopped.
				if (!ziaEnabledForUser) {
					ZLogger.i("MainActivity", "ZIA and ZDX both are disabled, calling deregister");
					deregisterDevice(TrafficScope.PROXY);
					prefs.setZiaRegistered(false);
				}
				appConfig.setZdxEnabled(false);
				NotificationType notificationType = NotificationType.ZDX_DISABLED;
				TunnelConfigManager.getInstance().stopZdx();
				handleNotification(notificationType);
			}
		}
		return true;
	}

	/**
	 * Rebuilds serviceInfo from the current disabled flags and replaces the selected tab with a
	 * fresh fragment built from it. For an option that matches no tab, serviceInfo is still
	 * updated but no fragment is replaced.
	 */
	private void refreshSelectedFragment() {
		ServiceInfoObject info = new ServiceInfoObject(prefs.getUserObject().getEmail(), !appConfig.isZiaDisabledByUser(),
				!appConfig.isZpaDisabledByUser(), !appConfig.isZdxDisabledByUser());
		serviceInfo = info;
		int option = currentOption;
		if (option == StringIds.option_internet_security) {
			replaceFragment(ViewIds.content_container, WebSecurityFragment.newInstance(this, info),
					getString(StringIds.option_internet_security));
			return;
		}
		if (option == StringIds.option_private_access) {
			replaceFragment(ViewIds.content_container, SecureAccessFragment.newInstance(this, info),
					getString(StringIds.option_private_access));
			return;
		}
		if (option == StringIds.option_digital_experience) {
			replaceFragment(ViewIds.content_container, ZdxFragment.newInstance(this, info),
					getString(StringIds.option_digital_experience));
			return;
		}
		if (option == StringIds.option_notifications) {
			replaceFragment(ViewIds.content_container, NotificationFragment.newInstance(),
					getString(StringIds.option_notifications));
			return;
		}
		if (option == StringIds.option_more) {
			replaceFragment(ViewIds.content_container,
					MoreFragment.newInstance(prefs.getUserObject().getUserId(),
							updateManager.getUpdateStatus(), updateManager.getUpdateProgress()),
					getString(StringIds.option_more));
		}
	}

	/**
	 * ZIA follows appConfig alone. When a policy is present, ZPA and ZDX also need the policy
	 * entitlement, so an enabled ZPA with zpaEnabledForUser false is passed as false.
	 */
	private void updateOptionsFragment(ClientPolicyObject clientPolicy) {
		boolean[] services = new boolean[3];
		services[0] = appConfig.isZiaEnabled();
		if (clientPolicy != null) {
			services[1] = appConfig.isZpaEnabled() && clientPolicy.companyInfo.zpaEnabledForUser;
			services[2] = appConfig.isZdxEnabled() && clientPolicy.companyInfo.upmEnabledForUser;
		} else {
			services[1] = appConfig.isZpaEnabled();
			services[2] = appConfig.isZdxEnabled();
		}
		postOptionsFragment(services);
	}

	/**
	 * Commits are skipped once the fragment manager has saved its state, because a plain commit()
	 * would then throw IllegalStateException. The change is lost rather than deferred.
	 */
	private void replaceFragment(int containerId, Fragment fragment, String tag) {
		ZLogger.d("MainActivity", "committed : " + containerId);
		if (!fragmentManager.isStateSaved()) {
			if (tag != null) {
				ZLogger.d("MainActivity", "done");
				fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
				return;
			}
			fragmentManager.beginTransaction().replace(containerId, fragment).commit();
			return;
		}
		ZLogger.d("MainActivity", "dropped");
	}

	/**
	 * Type 2 shows the AUP only when it was never accepted, meaning the accepted time is 0.
	 * Otherwise an enabled AUP with a non-zero period is shown again once the period has elapsed.
	 * For type 4 accepted at t ms, a resume at t+604,800,000 shows it, and one at t+604,799,999
	 * does not.
	 */
	private void showAupIfRequired() {
		ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
		if (configuration != null) {
			ClientPolicyObject clientPolicy = configuration.clientPolicy;
			if (clientPolicy != null) {
				AupInfoObject aupInfo = clientPolicy.companyInfo.aupInfo;
				if (aupInfo != null) {
					long aupDuration = getAupDurationMillis(aupInfo.aupType, aupInfo.aupDays);
					long aupAcceptedTime = prefs.getAupAcceptedTime();
					long currentTimeMillis = System.currentTimeMillis();
					AupInfoObject currentAupInfo = configuration.clientPolicy.companyInfo.aupInfo;
					if (currentAupInfo.aupType == 2 && aupAcceptedTime == 0L) {
						showAupDialog(currentAupInfo.aupData, true);
						return;
					}
					if (currentAupInfo.isEnabled() && aupDuration != 0L && currentTimeMillis - aupAcceptedTime >= aupDuration) {
						showAupDialog(configuration.clientPolicy.companyInfo.aupInfo.aupData, true);
					}
				}
			}
		}
	}

	private void reloadServices() {
		tunnelManager.restartLandetoService();
	}

	/**
	 * Restarts when the VPN state no longer matches the need. A VPN that is not running while ZIA
	 * or ZPA is required restarts, and so does a running VPN when neither is required. A running
	 * VPN with ZPA required returns false, so the caller updates the tunnel instead.
	 */
	private boolean restartVpnIfTunnelChanged() {
		boolean ziaRequired = appConfig.isZiaEnabled() && !appConfig.isZiaDisabledByUser();
		boolean zpaRequired = appConfig.isZpaEnabled() && !appConfig.isZpaDisabledByUser();
		boolean vpnRunning = Application.isTunInterfaceRunning();
		if (!vpnRunning && (ziaRequired || zpaRequired) || vpnRunning && !ziaRequired && !zpaRequired) {
			ZLogger.d("MainActivity", "Tunnel changed, will restart VPN");
			dismissProgressDialog();
			restartService();
			return true;
		}
		return false;
	}

	/**
	 * The pre-increment makes the third attempt fail. Then a toast and a critical notification
	 * replace the prompt.
	 */
	private void sendVPNServiceIntent() {
		if (++vpnPrepareCount > 2) {
			ZLogger.d("MainActivity", "sendVPNServiceIntent: vpnPrepareCount: " + vpnPrepareCount);
			Toaster.showLongToast("MainActivity", getString(StringIds.vpn_prepare_failed));
			NotificationType notificationType = NotificationType.VPN_PREPARE_FAILED;
			NotificationInfoObject notification = new NotificationInfoObject(notificationType,
					getString(notificationType.getMessageRes()), Severity.CRITICAL, false);
			new AppNotificationManager(this, notification).post();
			return;
		}
		// VpnService.prepare returns null when consent was already given, and that case continues
		// as if the dialog returned RESULT_OK.
		Intent intent = VpnService.prepare(this);
		ZLogger.d("MainActivity", "sendVPNServiceIntent: setting Application.setVpnStartPrompted : true");
		// The prompted flag is set before launching, so a later startVpnService does not prompt
		// again but waits for the system to report the VPN as prepared.
		Application.setVpnStartPrompted(true);
		if (intent != null) {
			vpnPrepareLauncher.launch(intent);
			return;
		}
		onVpnPrepareResult(new ActivityResult(-1, null));
	}

	/**
	 * setContentView runs here as well, so every call inflates the whole layout again. Callers
	 * must look up views such as the progress bar afterwards.
	 */
	private void setupToolbar() {
		setContentView(LayoutIds.activity_main);
		toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setTitle("");
		} else {
			ZLogger.e("MainActivity", "getSupportActionBar() is null");
		}
		toolbar.setLogo(DrawableIds.logo);
		toolbar.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * With isAlreadyOff set, ZDX is started behind a dialog that closes itself after 3000 ms.
	 * Otherwise the disable confirmation is shown.
	 */
	public void controlZdx(boolean isAlreadyOff) {
		if (isAlreadyOff) {
			try {
				progressDialog = ProgressDialog.create(this, getString(StringIds.starting_zdx));
				ZLogger.d("MainActivity", "Showing Process Dialog for controlZDX isAlreadyOff:true");
				progressDialog.show();
				new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000L);
			} catch (Exception e) {
				ZLogger.e("MainActivity", "Error displaying progress dialog " + e.getLocalizedMessage());
			}
			TunnelConfigManager.getInstance().startZdx();
			return;
		}
		showZdxDisableDialog();
	}

	public void showTunnelError(String error) {
		// A dialog needs a live window, so errors arriving while the activity is finishing or
		// destroyed are dropped.
		if (!isFinishing() && !isDestroyed()) {
			runOnUiThread(() -> showTunnelErrorDialog(error));
		}
	}

	@Override
	public void onStatusUpdate(int status) {
		super.onStatusUpdate(status);
	}

	/**
	 * The One ID login starts before the processing dialog is created, and this method leaves that
	 * dialog open.
	 */
	public void startOneIdLogin() {
		OneIdManager.getInstance().startLogin(this);
		progressDialog = ProgressDialog.create(this, getString(StringIds.processing));
		progressDialog.show();
	}

	/**
	 * Shows a toast plus a LOW-severity notification that carries the app's title; success and
	 * failure differ only in the notification type.
	 */
	public void showPolicyUpdateNotification(boolean success) {
		NotificationType notificationType = NotificationType.UPDATE_POLICY_FAILURE;
		if (success) {
			notificationType = NotificationType.UPDATE_POLICY_SUCCESS;
		}
		Toaster.showLongToast("MainActivity", getString(notificationType.getMessageRes()));
		NotificationInfoObject notification = new NotificationInfoObject(notificationType,
				getString(notificationType.getMessageRes()), Severity.LOW, true);
		AppNotificationManager notificationManager = new AppNotificationManager(this, notification);
		notificationManager.setTitle(StringIds.notification_title);
		notificationManager.post();
	}

	public void setUpdateProgress(int progress) {
		if (progressBar != null) {
			// Only values 0 to 100 show the bar; -1 or 101, for example, hide it.
			if (progress >= 0 && progress <= 100) {
				progressBar.setProgress(progress);
				progressBar.setVisibility(View.VISIBLE);
				return;
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Forces a full policy check. The company config and policy versions, and the posture version
	 * unless posture-based profiles are enabled, are set to -1 on the shared in-memory policy
	 * before the keep-alive sends them. Entitlement flags travel as "1" or "0". The response goes
	 * to onKeepAliveResponse.
	 */
	public void updatePolicy() {
		progressDialog = ProgressDialog.create(this, getString(StringIds.updating_policy));
		ZLogger.d("MainActivity", "Showing Process Dialog for Updating Policy");
		progressDialog.show();
		ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
		UserObject userObject = prefs.getUserObject();
		DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
		String buildNumber = Application.getBuildNumber();
		ClientPolicyObject clientPolicy = configuration.clientPolicy;
		clientPolicy.companyConfigVersion = -1L;
		clientPolicy.policyVersion = -1L;
		if (!clientPolicy.companyInfo.enablePostureBasedProfile) {
			clientPolicy.postureVersion = -1L;
		}
		ResponseCallback keepAliveCallback = new ResponseCallback<ServerResponseObject>() {
			@Override
			public void onComplete() {
				if (!policyUpdated) {
					dismissProgressDialog();
				}
				policyUpdated = false;
			}

			@Override
			public void onResponse(ServerResponseObject response) {
				policyUpdated = true;
				if (response != null) {
					onKeepAliveResponse(response, userObject, deviceObject, configuration.clientPolicy);
				}
			}

			@Override
			public void onError(Throwable e) {
				dismissProgressDialog();
				ZLogger.e("MainActivity", "Error Occurred while sendKeepAlive : " + e.getLocalizedMessage());
				Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
				Toaster.showLongToast("MainActivity", getString(StringIds.server_error));
			}
		};
		// The flag is cleared before the request so that a value left by an earlier flow cannot
		// stop onComplete from closing the dialog.
		policyUpdated = false;
		CompanyInfoObject companyInfo = configuration.clientPolicy.companyInfo;
		subscriptions.add(new AppUploadRequest(keepAliveCallback).sendKeepAlive(userObject.getDeviceId(), deviceObject,
				Application.getAppVersion(), buildNumber, userObject.getCloudName(), userObject.getMaHostName(),
				DeviceInfoRetriever.getInstance().getOsInfo(), prefs.getUserObject().getSessionToken(),
				companyInfo.isZiaEnabledForUser() ? "1" : "0", !companyInfo.zpaEnabledForUser ? "0" : "1",
				companyInfo.upmEnabledForUser ? "1" : "0", clientPolicy.postureVersion,
				clientPolicy.companyConfigVersion, clientPolicy.policyVersion, prefs.getLastSyncTime(), false,
				configuration.clientPolicy.companyInfo.enablePostureBasedProfile));
	}

	/**
	 * Any earlier dialog is closed before the tunnel dialog is shown. A false updateTunnelConfig
	 * closes it at once; otherwise it stays until another step dismisses it.
	 */
	public void updateTunnel() {
		dismissProgressDialog();
		progressDialog = ProgressDialog.create(this, getString(StringIds.updating_tunnel));
		ZLogger.d("MainActivity", "Showing Process Dialog for Updating Tunnel");
		progressDialog.show();
		if (!tunnelManager.updateTunnelConfig()) {
			ZLogger.d("MainActivity", "updateTunnelConfig failed, dismissing progress dialog");
			progressDialog.dismiss();
		}
	}

	/**
	 * For a logged-in user with a policy, it requires ZIA or ZPA to be enabled, syncs the active
	 * flags, picks the tab, rebuilds the options, hides the enable-service dialog and runs any
	 * pending deep link. A missing configuration or policy restarts the activity with the same
	 * intent, and a logged-out user goes to login.
	 */
	protected void validateSession(boolean keepSelectedOption) {
		ZLogger.d("MainActivity", "validateSession Called");
		if (prefs.isLoggedIn()) {
			ZLogger.d("MainActivity", "validateSession : User is Logged In");
			ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
			if (configuration != null && configuration.clientPolicy != null) {
				// ZDX alone does not count, so a user with only ZDX enabled sees the
				// enable-service dialog.
				if (!appConfig.isZiaEnabled() && !appConfig.isZpaEnabled()) {
					showEnableServiceDialog();
					return;
				}
				reportSessionValidated();
				// Without selective ZPN support, the ZPA flag simply follows the policy
				// entitlement.
				if (!appConfig.isSelectiveZpnSupported()) {
					ZLogger.d("MainActivity", "SelectiveZpnSupported is false");
					appConfig.setZpaEnabled(configuration.clientPolicy.companyInfo.zpaEnabledForUser);
				}
				prefs.setZiaActive(appConfig.isZiaEnabled());
				prefs.setZpaActive(appConfig.isZpaEnabled() && configuration.clientPolicy.companyInfo.zpaEnabledForUser);
				if (appConfig.isZdxEnabled() && configuration.clientPolicy.companyInfo.upmEnabledForUser) {
					onZdxEntitled();
				}
				// Without keepSelectedOption, the default tab is private access when ZPA is
				// enabled and entitled, otherwise internet security.
				if (!keepSelectedOption) {
					currentOption = appConfig.isZpaEnabled() && configuration.clientPolicy.companyInfo.zpaEnabledForUser
							? StringIds.option_private_access : StringIds.option_internet_security;
				}
				updateOptionsFragment(configuration.clientPolicy);
				selectOption(currentOption);
				FirebaseCrashlytics.getInstance().setUserId(prefs.getUserObject().getEmail());
				hideEnableServiceDialog();
				if (appConfig.isDeepLinkEnabled()) {
					handlePendingDeepLink();
				}
				return;
			}
			ZLogger.e("MainActivity", "validateSession : "
					+ (ConfigStore.getInstance().getConfiguration() == null ? "ClientConfiguration is null" : "clientPolicy is null"));
			// A fresh copy of the current intent restarts the activity so that the configuration
			// can load again.
			startActivity(new Intent(getIntent()));
			finish();
			return;
		}
		ZLogger.d("MainActivity", "Validate Session: User Not Logged In, calling Login Activity");
		// A stored verbose log mode is applied again before the login screen opens.
		if (prefs.getUserLogMode() == LogLevel.VERBOSE.getLevel()) {
			setLogMode(LogLevel.VERBOSE.getLevel());
		}
		launchLoginActivity(false, null);
	}

	/**
	 * An existing fragment with the option's tag is reused, and otherwise a new one is built.
	 * currentOption changes only when a fragment was found or built, so an id that matches no tab
	 * leaves the selection unchanged.
	 */
	public void selectOption(int option) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = null;
		try {
			fragment = manager.findFragmentByTag(getString(option));
		} catch (Resources.NotFoundException e) {
			// option is not a string resource id
		}
		if (option == StringIds.option_internet_security) {
			if (fragment == null) {
				fragment = WebSecurityFragment.newInstance(this, serviceInfo);
			}
		} else if (option == StringIds.option_private_access) {
			if (fragment == null) {
				fragment = SecureAccessFragment.newInstance(this, serviceInfo);
			}
		} else if (option == StringIds.option_digital_experience) {
			if (fragment == null) {
				fragment = ZdxFragment.newInstance(this, serviceInfo);
			}
		} else if (option == StringIds.option_notifications) {
			if (fragment == null) {
				fragment = NotificationFragment.newInstance();
			}
		} else if (option == StringIds.option_more && fragment == null) {
			fragment = MoreFragment.newInstance(prefs.getUserObject().getUserId(),
					updateManager.getUpdateStatus(), updateManager.getUpdateProgress());
		}
		if (fragment != null) {
			currentOption = option;
			replaceFragment(ViewIds.content_container, fragment, getString(option));
		}
	}

	/**
	 * The tunnel is always logged out first. For a retired device the arguments are ignored, and
	 * the session is cleared and the app restarted.
	 */
	@Override
	protected void launchLoginActivity(boolean withProgressDialog, String message) {
		tunnelManager.logout();
		if (deviceRetired) {
			clearUserSession();
			ZLogger.d("MainActivity", "Clearing user session and restarting Application");
			Application.restartApplication(this);
			return;
		}
		super.launchLoginActivity(withProgressDialog, message);
	}

	/**
	 * The menu item stays disabled while the confirmation is open, which blocks a second dialog,
	 * and both buttons enable it again. The password field appears only when the policy has a
	 * non-empty logout hash.
	 */
	protected void logout(MenuItem item) {
		ZLogger.i("MainActivity", "Logout Called!");
		item.setEnabled(false);
		AppDialog dialog = new AppDialog(this, LayoutIds.dialog_password, getString(StringIds.app_name));
		ClientPolicyObject clientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;
		AppProfilePassObject profilePass;
		String logoutPasswordHash;
		if (clientPolicy != null && (profilePass = clientPolicy.policyInfo.profilePass) != null) {
			logoutPasswordHash = profilePass.logoutPasswordHash;
		} else {
			logoutPasswordHash = null;
		}
		EditText passwordEditText = (EditText) dialog.findViewById(ViewIds.password_input);
		passwordEditText.setHint("Logout Password");
		TextView warningText = (TextView) dialog.findViewById(ViewIds.dialog_error);
		warningText.setVisibility(View.GONE);
		boolean requiresPassword = logoutPasswordHash != null && !logoutPasswordHash.isEmpty();
		((TextView) dialog.findViewById(ViewIds.dialog_message)).setText(getString(StringIds.logout_message));
		TextView logoutText = (TextView) dialog.findViewById(ViewIds.dialog_ok);
		logoutText.setText(getString(StringIds.logout));
		if (requiresPassword) {
			passwordEditText.setVisibility(View.VISIBLE);
		}
		logoutText.setOnClickListener(v ->
				confirmLogout(requiresPassword, passwordEditText, logoutPasswordHash, warningText, dialog, item, v));
		((TextView) dialog.findViewById(ViewIds.dialog_cancel)).setOnClickListener(v -> {
			ZLogger.d("MainActivity", "Logout: cancel");
			dialog.dismiss();
			item.setEnabled(true);
		});
		ZLogger.d("MainActivity", "Showing dialog to confirm for Logout");
		dialog.show();
	}

	public void openCaptivePortal() {
		ClientConfiguration configuration = ConfigStore.getInstance().getConfiguration();
		String url = configuration != null && !configuration.clientPolicy.companyInfo.captiveDetectionUrl.isEmpty()
				? "http://" + configuration.clientPolicy.companyInfo.captiveDetectionUrl
				: "http://" + ClientConfiguration.getHostWithPrefix(configuration, "gateway.") + prefs.getCloudDomain() + "/generate_204";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void controlPacketCapture(boolean start) {
		if (start) {
			progressDialog = ProgressDialog.create(this, getString(StringIds.starting_packet_capture));
			ZLogger.d("MainActivity", "Showing Process Dialog for Starting Packet Capture");
		} else {
			progressDialog = ProgressDialog.create(this, getString(StringIds.stopping_packet_capture));
			ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Packet Capture");
		}
		progressDialog.show();
		// The capture switch runs on a new thread because togglePacketCapture first sleeps for
		// 3000 ms.
		new Thread(() -> togglePacketCapture(start)).start();
	}

	/**
	 * The layout is rebuilt in place: the toolbar and content view are inflated again, the
	 * progress bar is looked up again, and the options and selected tab are rebuilt for the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		ZLogger.d("MainActivity", "onConfigurationChanged: " + configuration.toString());
		setupToolbar();
		progressBar = (ProgressBar) findViewById(ViewIds.update_progress);
		if (ConfigStore.getInstance().getConfiguration() != null) {
			updateOptionsFragment(ConfigStore.getInstance().getConfiguration().clientPolicy);
		} else {
			updateOptionsFragment(null);
		}
		refreshSelectedFragment();
	}

	/**
	 * Managed config is parsed before anything else. Then the receiver, notification observer and
	 * launchers are set up, and the option is restored from saved state, from the intent's
	 * "OPTION_TAG" bundle, or not at all. With nothing restored, validateSession picks the default
	 * tab. A logged-in user then gets a service restart, a VPN start, or an app upload, in that
	 * priority.
	 */
	@Override
	@SuppressLint("UnspecifiedRegisterReceiverFlag")
	protected void onCreate(Bundle savedInstanceState) {
		ZLogger.d("MainActivity", "onCreate called");
		super.onCreate(savedInstanceState);
		parseManagedConfigFromIntent();
		analytics = FirebaseAnalytics.getInstance(this);
		fragmentManager = getSupportFragmentManager();
		setupToolbar();
		IntentFilter filter = new IntentFilter("landeto_service_intent");
		boolean optionRestored = true;
		Application.setMainActivityAlive(true);
		appConfig.setAppVersion(Application.getAppVersion());
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps the receiver private to the app;
		// older versions use the unflagged overload, which is what the lint suppression covers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(serviceIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(serviceIntentReceiver, filter);
		}
		subscriptions.add(NotificationEvents.getInstance().observe().observeOn(Schedulers.mainThread())
				.subscribe(new NotificationObserver()));
		new AppNotificationManager(this, new NotificationInfoObject());
		serviceInfo = new ServiceInfoObject(prefs.getUserObject().getEmail(), !appConfig.isZiaDisabledByUser(),
				!appConfig.isZpaDisabledByUser(), !appConfig.isZdxDisabledByUser());
		Bundle optionBundle = getIntent().getBundleExtra("OPTION_TAG");
		tunnelManager = TunnelConfigManager.getInstance();
		updateManager = new InAppUpdateManager(this);
		vpnPrepareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				this::onVpnPrepareResult);
		boolean restartRequired;
		if (savedInstanceState != null) {
			ZLogger.d("MainActivity", "Saved Instance State is not null");
			currentOption = savedInstanceState.getInt("OPTION_TAG");
			serviceInfo = BundleCompat.getParcelable(savedInstanceState, getString(StringIds.service_info_key),
					ServiceInfoObject.class);
			restartRequired = false;
		} else if (optionBundle == null) {
			restartRequired = false;
			optionRestored = false;
		} else {
			currentOption = optionBundle.getInt("OPTION_TAG");
			// A restart is requested only when the bundle's restart key holds exactly 1.
			restartRequired = optionBundle.getInt(getString(StringIds.restart_required_key), 0) == 1;
		}
		validateSession(optionRestored);
		if (prefs.isLoggedIn()) {
			ZLogger.d("MainActivity", "onCreate : User is Logged In");
			if (restartRequired) {
				ZLogger.d("MainActivity", "Restart Service is Required");
				restartService();
			} else if (!Application.isTunInterfaceRunning()) {
				startVpn(StringIds.starting_vpn, false);
			} else if (getIntent().getBooleanExtra(getString(StringIds.upload_apps_key), false)) {
				getIntent().putExtra(getString(StringIds.upload_apps_key), false);
				uploadApps();
			}
		}
		if (getIntent() != null && getIntent().getData() != null) {
			String dataString = getIntent().getDataString();
			ZLogger.d("MainActivity", "Uri in main is not null");
			if (dataString != null && dataString.contains("zsa://") && appConfig.isDeepLinkEnabled()) {
				handleDeepLink(dataString);
				getIntent().setData(null);
			}
		}
		// The progress bar is looked up after setupToolbar because setupToolbar inflates the
		// layout.
		progressBar = (ProgressBar) findViewById(ViewIds.update_progress);
		updateManager.setUpdateListener(this::onUpdateStatus);
		AppShortcutManager.updateShortcuts(this, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		ZLogger.d("MainActivity", "onDestroy called");
		super.onDestroy();
		Application.setMainActivityAlive(false);
		unregisterReceiver(serviceIntentReceiver);
		if (updateManager != null) {
			updateManager.release();
			updateManager = null;
		}
		// A showing dialog is dismissed and a hidden one cancelled; either way the field is
		// cleared.
		if (logoutDialog != null) {
			if (logoutDialog.isShowing()) {
				logoutDialog.dismiss();
			} else {
				logoutDialog.cancel();
			}
			logoutDialog = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent for deep-link handling and
		// managed-config parsing.
		setIntent(intent);
		ZLogger.d("MainActivity", "onNewIntent");
		// A logged-in user only gets the VPN started if it is down; managed config is read only
		// while logged out.
		if (prefs.isLoggedIn()) {
			if (!Application.isTunInterfaceRunning()) {
				ZLogger.d("MainActivity", "Vpn is not running! Starting VPN!");
				startVpn(StringIds.starting_vpn, true);
			}
			return;
		}
		parseManagedConfigFromIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menu_logout) {
			ZLogger.d("MainActivity", "logout clicked...");
			logout(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ZLogger.d("MainActivity", "onPause");
		Application.setAppInForeground(false);
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		ZLogger.d("MainActivity", "onPostResume");
		super.onPostResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The More tab is refreshed after a permission result only on API 33 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			refreshMoreFragment();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ZLogger.i("MainActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZLogger.d("MainActivity", "onResume ");
		Application.setAppInForeground(true);
		// Revalidation keeps the selected tab. The VPN is started without a dialog if it is down,
		// the AUP reminder is checked, and an interrupted in-app update resumes.
		validateSession(true);
		if (prefs.isLoggedIn() && !Application.isTunInterfaceRunning()) {
			ZLogger.d("MainActivity", "Starting VPN!");
			startVpn(StringIds.starting_vpn, false);
		}
		showAupIfRequired();
		if (updateManager != null) {
			updateManager.resumeUpdate();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The option id and serviceInfo saved here are read back in onCreate when the activity is
		// recreated.
		outState.putInt("OPTION_TAG", currentOption);
		outState.putParcelable(getString(StringIds.service_info_key), serviceInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		ZLogger.i("MainActivity", "onStart");
		ZLogger.d("MainActivity", "resetting vpn prepare count to zero");
		// Each return to the foreground gets the full number of VPN consent attempts.
		vpnPrepareCount = 0;
		Application.setAppInForeground(true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		ZLogger.i("MainActivity", "onStop");
		Application.setAppInForeground(false);
		super.onStop();
	}

	/**
	 * One ID version of handleEntitlementChange. There is no posture-based step and no logout flag
	 * check, and deregistration goes through OneIdManager. With no service left, the device is
	 * unregistered instead of logged out, and the method still returns true; it returns false only
	 * when nothing changed. A ZPA grant reloads the services inside its own branch.
	 */
	public boolean handleOneIdEntitlementChange() {
		ClientPolicyObject clientPolicy = ConfigStore.getInstance().getConfiguration().clientPolicy;
		boolean oldZiaEnabled = appConfig.isZiaEnabled();
		boolean oldZpaEnabled = appConfig.isZpaEnabled();
		boolean oldZdxEnabled = appConfig.isZdxEnabled();
		CompanyInfoObject companyInfo = clientPolicy.companyInfo;
		boolean ziaEnabledForUser = companyInfo.ziaEnabledForUser;
		boolean zpaEnabledForUser = companyInfo.zpaEnabledForUser;
		boolean upmEnabledForUser = companyInfo.upmEnabledForUser;
		if (oldZiaEnabled == ziaEnabledForUser && oldZpaEnabled == zpaEnabledForUser && oldZdxEnabled == upmEnabledForUser) {
			ZLogger.i("MainActivity", "One::ID::No dynamic services Entitlement change.");
			return false;
		}
		ZLogger.i("MainActivity", "One::ID::Dynamic services entitlement change detected.");
		ZLogger.d("MainActivity", "One::ID::ZIAEnrolledForUser old: " + oldZiaEnabled + " new: " + ziaEnabledForUser);
		ZLogger.d("MainActivity", "One::ID::ZPAEnrolledForUser old: " + oldZpaEnabled + " new: " + zpaEnabledForUser);
		ZLogger.d("MainActivity", "One::ID::ZDXEnrolledForUser old: " + oldZdxEnabled + " new: " + upmEnabledForUser);
		boolean ziaNewlyEnabled = !oldZiaEnabled && ziaEnabledForUser;
		boolean zdxNewlyEnabled = !oldZdxEnabled && upmEnabledForUser;
		boolean ziaNewlyDisabled = oldZiaEnabled && !ziaEnabledForUser;
		NotificationType unusedType = NotificationType.UNKNOWN;
		if (!prefs.isDynamicEntitlementEnabled()) {
			if (ziaNewlyEnabled) {
				ZLogger.d("MainActivity", "One::ID::ZIA is enabled as per latest policy.");
				clientPolicy.companyInfo.ziaEnabledForUser = false;
				appConfig.setZiaEnabled(false);
				NotificationType notificationType = NotificationType.RELOGIN_FOR_ZIA_ACCESS;
				showNotification(this, new NotificationInfoObject(notificationType,
						getApplicationContext().getString(notificationType.getMessageRes()), Severity.CRITICAL, false),
						StringIds.notification_title);
				ziaEnabledForUser = false;
			}
			if (zdxNewlyEnabled) {
				ZLogger.d("MainActivity", "One::ID::UPM is enabled as per latest policy. Re-login to register with UPM");
				ZLogger.i("MainActivity", "UPM is enabled as per latest policy. Re-login to register with UPM");
				clientPolicy.companyInfo.upmEnabledForUser = false;
				appConfig.setZdxEnabled(false);
				NotificationType notificationType = NotificationType.RELOGIN_FOR_UPM_ACCESS;
				showNotification(this, new NotificationInfoObject(notificationType,
						getApplicationContext().getString(notificationType.getMessageRes()), Severity.CRITICAL, false),
						StringIds.notification_title);
				upmEnabledForUser = false;
			}
		} else if (ziaNewlyDisabled) {
			ZLogger.i("MainActivity", "ZIA is disabled in latest policy");
			appConfig.setZiaEnabled(false);
			appConfig.setZiaDisabledByUser(true);
			validateSession(false);
		} else if (ziaNewlyEnabled) {
			appConfig.setZiaEnabled(true);
			appConfig.setZiaDisabledByUser(false);
			NotificationType notificationType = NotificationType.INTERNET_SECURITY_ENABLED;
			reloadServices();
			handleNotification(notificationType);
		}
		// The per-service steps run only while at least one service is still entitled.
		if (!ziaEnabledForUser && !zpaEnabledForUser && !upmEnabledForUser) {
			Toaster.showToast("MainActivity", getString(StringIds.no_service_enabled));
			ZLogger.i("MainActivity", "One::ID::No service is enabled for the user. Unregistering device from MA.");
			OneIdManager.getInstance().unregisterDevice(this);
		} else {
			if ((oldZiaEnabled || oldZdxEnabled) && !ziaEnabledForUser && !upmEnabledForUser) {
				ZLogger.d("MainActivity", "One::ID::Unregistering with ZIA as ZIA/ZDX/ZAD are disabled for the user.");
				OneIdManager.getInstance().unregisterWithZia(this);
			}
			if (oldZpaEnabled != zpaEnabledForUser) {
				NotificationType notificationType;
				if (zpaEnabledForUser) {
					ZLogger.d("MainActivity", "One::ID::ZPA is enabled");
					appConfig.setZpaEnabled(true);
					appConfig.setZpaDisabledByUser(false);
					notificationType = NotificationType.ZPA_ACCESS_ENABLED;
					reloadServices();
				} else {
					ZLogger.d("MainActivity", "One::ID::Unregistering with ZPA as ZPA is disabled for the user.");
					appConfig.setZpaEnabled(false);
					OneIdManager.getInstance().unregisterWithZpa(this, true);
					notificationType = NotificationType.ZPA_ACCESS_DISABLED;
				}
				dismissProgressDialog();
				handleNotification(notificationType);
			}
			if (oldZdxEnabled != upmEnabledForUser) {
				if (upmEnabledForUser) {
					if (oldZiaEnabled) {
						ZLogger.d("MainActivity", "One::ID::ZDX is enabled");
						appConfig.setZdxEnabled(true);
						appConfig.setZdxDisabledByUser(false);
						NotificationType notificationType = NotificationType.ZDX_ENABLED;
						TunnelConfigManager.getInstance().startZdx();
						handleNotification(notificationType);
					} else {
						ZLogger.i("MainActivity",
								"One::ID::Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
					}
				} else {
					ZLogger.d("MainActivity", "One::ID::ZDX is disabled");
					appConfig.setZdxEnabled(false);
					NotificationType notificationType = NotificationType.ZDX_DISABLED;
					TunnelConfigManager.getInstance().stopZdx();
					handleNotification(notificationType);
				}
			}
		}
		return true;
	}

	/**
	 * The logout dialog is shown, the tunnel is logged out, a running packet capture is stopped
	 * and stored reports are cleared. The unregister call runs 3000 ms later on the main looper
	 * and ends in the login screen or an app restart.
	 */
	public void actionOnLogout() {
		ZLogger.d("MainActivity", "Starting Logout Tasks");
		logoutDialog = ProgressDialog.create(this, getString(StringIds.logging_out));
		logoutDialog.show();
		tunnelManager.logout();
		if (appConfig.isPacketCaptureRunning()) {
			setPacketCapture(false);
		}
		LogFetchManager.clearReports();
		ZLogger.d("MainActivity", "actionOnLogout: setting Application.setVpnStartPrompted : false");
		new Handler(getMainLooper()).postDelayed(this::postUnregisterDevice, 3000L);
	}

	public void startUpdateFlow() {
		if (updateManager != null) {
			updateManager.startUpdate(updateLauncher);
		}
	}

	/**
	 * The restarting flag is set and a 3000 ms handler is scheduled to clear it and the dialog.
	 * Services reload only after that handler is queued.
	 */
	public void restartService() {
		progressDialog = ProgressDialog.create(this, getString(StringIds.restarting_service));
		ZLogger.d("MainActivity", "Showing Process Dialog for Restarting service");
		progressDialog.show();
		Application.setServiceRestarting(true);
		new Handler(Looper.getMainLooper()).postDelayed(this::finishServiceRestart, 3000L);
		reloadServices();
	}

	/**
	 * clearLogs does file deletion and a content-provider query, so it runs on its own thread.
	 */
	public void clearLogsInBackground() {
		new Thread(this::clearLogs).start();
	}

	// The names the fragments and adapters call these jobs by.

	public void clearLogsAsync() {
		clearLogsInBackground();
	}

	public void handleZpnState() {
		controlZpa();
	}

	public void toggleWebSecurity() {
		controlZia();
	}

	public void openCaptivePortalPage() {
		openCaptivePortal();
	}

	public void startOrStopPacketCapture(boolean start) {
		controlPacketCapture(start);
	}

	public void updateTunnelConfig() {
		updateTunnel();
	}

	public void showStatusDetails(String error) {
		showTunnelError(error);
	}

	public void showErrorDialog(String error) {
		showTunnelError(error);
	}

	/**
	 * Re-enrollment of a One ID user whose ZPA authentication expired: the One ID sign-in again.
	 */
	public void enrollDevice() {
		// The One ID sign-in runs with a processing dialog on screen.
		startOneIdLogin();
	}

	/**
	 * Passes the service type along so that the check can tell the ZPA, ZIA, ZDX and logout
	 * passwords apart.
	 */
	private boolean isPasswordValid(String enteredPassword, String passwordHash, ServiceType serviceType) {
		return validateProtectedAction(enteredPassword, passwordHash, serviceType);
	}

	private void showAupDialog(String aupData, boolean isReminder) {
		launchAup(aupData, isReminder);
	}

	/**
	 * As after a policy update: ZDX is started for an entitled user who has not turned it off, once
	 * the tunnel is up (starting it earlier would start the VPN service before the VPN consent).
	 */
	private void onZdxEntitled() {
		// ZDX starts only while the tun interface runs and the user has not turned ZDX off.
		if (!appConfig.isZdxDisabledByUser() && Application.isTunInterfaceRunning()) {
			tunnelManager.startZdx();
		}
	}

	/**
	 * A zsa:// link is the browser sign-in's return (token or zpatoken).
	 */
	private void handleDeepLink(String url) {
		handleTokenUrl(url);
	}

	/**
	 * A zsa:// link still held by the intent (as set by onNewIntent) is handled once.
	 */
	private void handlePendingDeepLink() {
		String dataString = getIntent() != null ? getIntent().getDataString() : null;
		if (dataString != null && dataString.contains("zsa://")) {
			// The data is cleared before handling, so a nested validateSession call cannot handle
			// the same link again.
			getIntent().setData(null);
			handleDeepLink(dataString);
		}
	}

	public void clearZdxData() {
		ZLogger.d("MainActivity", "clearZDXData called");
		TunnelConfigManager.getInstance().clearZdxData();
	}

	public void restartZdx() {
		// Without internet capability, a toast replaces the restart. With it, a dialog shows for
		// 3000 ms while ZDX restarts.
		if (NetworkRetrieverUtil.getInstance().hasInternetCapability()) {
			progressDialog = ProgressDialog.create(this, getString(StringIds.restarting_zdx));
			ZLogger.d("MainActivity", "restartZdx");
			progressDialog.show();
			new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000L);
			TunnelConfigManager.getInstance().restartZdx();
			return;
		}
		Toaster.showLongToast("MainActivity", getString(StringIds.zdx_restart_unavailable));
	}

	public void controlZpa() {
		// The stored zpnState string is parsed to an int and mapped to a TunnelState. CONNECTING
		// and DISCONNECTING ignore the tap, on-like states ask to disable, and any other state
		// clears the user-disabled flag and starts ZPA.
		TunnelState state = TunnelState.fromValue(Integer.parseInt(prefs.getServiceStates().zpnState));
		switch (state) {
			case CONNECTING:
			case DISCONNECTING:
				break;
			case NONE_FORWARDING:
			case TUNNEL_FORWARDING:
			case PRE_ENROLMENT_PROXY_ENFORCEMENT:
			case ON:
				showZpaDisableDialog();
				break;
			default:
				appConfig.setZpaDisabledByUser(false);
				startPrivateAccess();
				return;
		}
	}

	public void controlZia() {
		// Same as controlZpa but it reads proxyState, and LOCAL_PROXY_FORWARDING and
		// ENFORCE_PAC_FORWARDING also count as on.
		TunnelState state = TunnelState.fromValue(Integer.parseInt(prefs.getServiceStates().proxyState));
		switch (state) {
			case CONNECTING:
			case DISCONNECTING:
				break;
			case NONE_FORWARDING:
			case TUNNEL_FORWARDING:
			case LOCAL_PROXY_FORWARDING:
			case ENFORCE_PAC_FORWARDING:
			case PRE_ENROLMENT_PROXY_ENFORCEMENT:
			case ON:
				showZiaDisableDialog();
				break;
			default:
				appConfig.setZiaDisabledByUser(false);
				startInternetSecurity(true);
				return;
		}
	}

	/**
	 * Subscribed in onCreate with observeOn(mainThread), so each short code is mapped to a
	 * NotificationType and handled on the UI thread.
	 */
	private class NotificationObserver implements Observer<Short> {
		@Override
		public void onNext(Short value) {
			NotificationType notificationType = NotificationType.fromValue(value.shortValue());
			ZLogger.d("MainActivity", "UIBroadcast Received with Notification : " + notificationType.toString());
			handleNotification(notificationType);
		}

		@Override
		public void onComplete() {}

		@Override
		public void onError(Throwable e) {
			ZLogger.e("MainActivity", "Error Occurred while receiving NotificationEnum : " + e.getLocalizedMessage());
			Log.e("MainActivity", "Exception: " + ExceptionUtils.formatStackTrace(e));
		}
	}
}
