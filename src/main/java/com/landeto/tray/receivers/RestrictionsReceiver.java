/*
 * Reads the app's managed configuration, the restrictions pushed by device management, and copies
 * each known key into DevicePreferences, with side effects such as logout or auto-enroll
 * bookkeeping. The constructor registers the instance for ACTION_APPLICATION_RESTRICTIONS_CHANGED
 * and applies the current values at once, and each later broadcast reapplies them all. Keys come
 * from the manifest's restriction entries, values from the current application restrictions with
 * the entry's own selected value as fallback. After the loop, handleFullUpn splits a user name of
 * the form user@domain.
 */
package com.landeto.tray.receivers;

import app.resources.StringIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DeviceIntegrityChecker;
import com.landeto.tray.managers.DevicePreferences;

import app.diagnostics.Toaster;
import deviceinfo.DeviceInfoRetriever;

import java.util.List;
import java.util.Objects;

public class RestrictionsReceiver extends BroadcastReceiver {

	public RestrictionsReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
		// Registration happens in the constructor, so every new instance is a separate
		// registration that unregisterRestrictions must remove.
		context.registerReceiver(this, intentFilter);
		// Applies the current values right away instead of waiting for the first change broadcast.
		applyRestrictions(context);
	}

	/**
	 * A key present in the bundle wins even if its value is null; the entry's selected string is
	 * used only when the key is absent or there is no bundle.
	 */
	private String getRestrictionValue(RestrictionEntry entry, Bundle b, String key) {
		if (b != null && b.containsKey(key)) {
			return b.getString(key);
		} else {
			return entry.getSelectedString();
		}
	}

	private void handleFullUpn() {
		ZLogger.d("RestrictionsReceiver", "handleFullUpn");
		DevicePreferences devicePreferences = DevicePreferences.getInstance();
		String currentUserName = devicePreferences.getUserName();
		String currentUserDomain = devicePreferences.getUserDomain();

		// A null name, or one with no @, has nothing to split.
		if (currentUserName == null || !currentUserName.contains("@")) {
			return;
		}

		int atIndex = currentUserName.lastIndexOf('@');
		String upnUserName = currentUserName.substring(0, atIndex);
		String upnDomain = currentUserName.substring(atIndex + 1);

		ZLogger.d("RestrictionsReceiver", "handleFullUpn: userName from MDM contains a domain: " + currentUserName);
		devicePreferences.setUserName(upnUserName);
		ZLogger.d("RestrictionsReceiver", "handleFullUpn: Updating userName to: " + upnUserName);

		if (currentUserDomain == null || currentUserDomain.isEmpty()) {
			devicePreferences.setUserDomain(upnDomain);
			ZLogger.d("RestrictionsReceiver", "handleFullUpn: Setting userDomain from userName: " + upnDomain);
		} else {
			if (!currentUserDomain.equalsIgnoreCase(upnDomain)) {
				ZLogger.w("RestrictionsReceiver", "handleFullUpn: Domain provided in userName ("
						+ upnDomain + ") and userDomain (" + currentUserDomain + ") mismatch. "
						+ "Using explicitly provided userDomain value: " + currentUserDomain);
			}
		}
	}

	private void applyRestrictions(Context context) {
		DevicePreferences devicePreferences = DevicePreferences.getInstance();
		RestrictionsManager myRestrictionsMgr = (RestrictionsManager) Application.getAppContext().getSystemService(Context.RESTRICTIONS_SERVICE);
		// Values pushed by device management; any key may be missing.
		Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();

		// Only keys declared in the manifest are visited, so a pushed key without a manifest entry
		// is never read.
		List<RestrictionEntry> listRestrictions = myRestrictionsMgr.getManifestRestrictions(Application.getAppContext().getPackageName());
		if (listRestrictions != null) {
			for (RestrictionEntry entry : listRestrictions) {
				final String entryKey = entry.getKey();
				switch (entryKey) {
					case "cloudName": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "cloudName");
						// A missing or empty cloud name is stored as an empty string, clearing any
						// earlier value.
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : cloudName not provided");
							restrictionValue = "";
						} else {
							ZLogger.d("RestrictionsReceiver", "Managed configuration cloudName: " + restrictionValue);
						}

						devicePreferences.setCloudName(restrictionValue);
						break;
					}
					case "autoEnrollWithMDM": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "autoEnrollWithMDM");

						int autoEnroll;
						// Missing, empty or non-numeric values become 0; spaces are trimmed before
						// parsing, so " 2 " parses to 2.
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : autoEnroll not provided");
							autoEnroll = 0;
						} else {
							restrictionValue = restrictionValue.trim();
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : autoEnroll : " + restrictionValue);
							try {
								autoEnroll = Integer.parseInt(restrictionValue);

							} catch (NumberFormatException e) {
								autoEnroll = 0;
							}
						}

						ZLogger.d("RestrictionsReceiver", "Managed configuration autoEnroll: " + restrictionValue + " and integer " + autoEnroll);
						//user is not logged in. So applying restriction changes
						if (!(AppPreferences.getInstance().isLogged())) {
							ZLogger.i("RestrictionsReceiver", "deviceManager.getManagedConfigEnrollAutomatically: " + devicePreferences.getAutoEnrollment());
							// Value 2 is applied only once: stored 0 becomes 2, the next pass with
							// 2 sets -1, and later passes leave -1, so repeating the same config
							// does not re-enable it.
							if (autoEnroll == 2) {
								if (devicePreferences.getAutoEnrollment() == 2) {
									//To prevent auto-enrolment during every config changes, setting autoEnroll value to -1;
									ZLogger.i("RestrictionsReceiver", "Auto-enroll only once");
									devicePreferences.setAutoEnrollment(-1);
								} else if (devicePreferences.getAutoEnrollment() == -1) {
									//if Auto-enroll got disabled after the first attempt, do not enable
									//autoEnroll Flag again, this is to prevent auto enrollment during config changes
								} else {
									devicePreferences.setAutoEnrollment(autoEnroll);
								}
							} else {
								// Values above 2 are clamped to 0, while others such as 0, 1 or
								// negatives are stored as given, which also replaces a stored -1.
								devicePreferences.setAutoEnrollment((autoEnroll > 2) ? 0 : autoEnroll);
							}
						} else {
							ZLogger.d("RestrictionsReceiver", "User is already logged in: " + devicePreferences.getUserName());
						}
						break;
					}
					case "userName": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "userName");
						ZLogger.d("RestrictionsReceiver", "Managed configuration userName: " + restrictionValue);
						// An empty value keeps an existing stored user name and writes an empty
						// string only when none is stored (a null check, not an empty check).
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							if (null == devicePreferences.getUserName()) {
								ZLogger.e("RestrictionsReceiver", "ManagedConfig : userName not provided");
								restrictionValue = "";
							} else {
								ZLogger.d("RestrictionsReceiver", "username already provided in managed configuration");
								break;
							}
						}
						devicePreferences.setUserName(restrictionValue);
						break;
					}
					case "userDomain": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "userDomain");
						ZLogger.d("RestrictionsReceiver", "Managed configuration userDomain: " + restrictionValue);
						// Unlike userName, an empty domain overwrites the stored one;
						// handleFullUpn may then refill it from a user@domain name.
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : userDomain not provided");
							restrictionValue = "";
						}
						devicePreferences.setUserDomain(restrictionValue);
						break;
					}
					case "externalDeviceId": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "externalDeviceId");
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : externalDeviceId not provided");
							restrictionValue = "";
						} else {
							ZLogger.d("RestrictionsReceiver", "ManagedConfig : externalDeviceId provided");
							// A changed external device ID logs out a user enrolled under the
							// auto-enroll config. The comparison uses the e-mail-suffixed form of
							// the new value, and the value is stored afterwards.
							if (AppPreferences.getInstance().isLogged() && Application.isAutoEnrollConfigSatisfied()
									&& !Objects.equals(DeviceInfoRetriever.getInstance().getDeviceObject().getUdid(),
											DeviceInfoRetriever.withEmailSuffix(restrictionValue))) {
								DevicePreferences.getInstance().logoutUser(context,true);
							}
						}
						// Stored in every case, including an empty string when not provided.
						devicePreferences.setExternalDeviceId(restrictionValue);
						break;
					}
					case "deviceToken": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "deviceToken");
						if ((restrictionValue == null) || (restrictionValue.isEmpty())) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : deviceToken not provided");
							restrictionValue = "";
						} else {
							ZLogger.d("RestrictionsReceiver", "Managed configuration deviceToken provided");
						}

						devicePreferences.setDeviceToken(restrictionValue);
						break;
					}
					case "enableFips": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "enableFips");
						// Only null defaults to "0"; any value other than "1", including an empty
						// string, also gives 0.
						if (restrictionValue == null) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : enableFips not provided");
							restrictionValue = "0";
						}

						devicePreferences.setEnableFips(restrictionValue.equalsIgnoreCase("1") ? 1 : 0);
						break;
					}
					case "allowRunningOnRootedDevice": {
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "allowRunningOnRootedDevice");
						if (restrictionValue == null) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : allowRunningOnRootedDevice not provided, default to false(0)");
							restrictionValue = "0";
						}
						ZLogger.d("RestrictionsReceiver", "ManagedConfig : allowRunningOnRootedDevice : " + restrictionValue);
						// The flag is stored before the root check, so it is kept even when this
						// pass exits early below.
						devicePreferences.setAllowRunningOnRootedDevice(restrictionValue.equalsIgnoreCase("1"));
						final boolean isDeviceRooted = DeviceIntegrityChecker.isDeviceRooted();
						if (isDeviceRooted && !devicePreferences.isAllowRunningOnRootedDevice()) {
							ZLogger.i("RestrictionsReceiver", "ZCC is NOT allowed to run on a rooted device");
							final AppPreferences appPreferences = AppPreferences.getInstance();
							if (appPreferences.isLogged()) {
								ZLogger.i("RestrictionsReceiver", "user is logged in. Logout user first before exit");
								Toaster.show("RestrictionsReceiver", context.getString(StringIds.rootedDeviceNotAllowed));
								DevicePreferences.getInstance().logoutUser(context,false);
							} else {
								ZLogger.e("RestrictionsReceiver", "user is NOT logged in. ");
							}
							// Returning ends applyRestrictions for this pass: the remaining
							// entries and handleFullUpn are skipped whether or not a user was
							// logged out.
							return;
						} else {
							ZLogger.i("RestrictionsReceiver", "Is ZCC allowed to run on a rooted device: " + devicePreferences.isAllowRunningOnRootedDevice());
							ZLogger.i("RestrictionsReceiver", "Is device rooted: " + isDeviceRooted);
						}
						break;
					}
					case "allowRunningOnEmulator":
						// Declared without braces, so restrictionValue stays in scope for the
						// Ownership case below, which assigns it instead of declaring it again.
						String restrictionValue = getRestrictionValue(entry, appRestrictions, "allowRunningOnEmulator");
						if (restrictionValue == null) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : allowRunningOnEmulator not provided, default to false(0)");
							restrictionValue = "0";
						}
						ZLogger.d("RestrictionsReceiver", "ManagedConfig : allowRunningOnEmulator : " + restrictionValue);
						devicePreferences.setAllowRunningOnEmulator(restrictionValue.equalsIgnoreCase("1"));
						if (DeviceInfoRetriever.isEmulator() && !devicePreferences.isAllowRunningOnEmulator()) {
							ZLogger.i("RestrictionsReceiver", "ZCC is NOT allowed to run on an Emulator");
							final AppPreferences appPreferences = AppPreferences.getInstance();
							if (appPreferences.isLogged()) {
								ZLogger.i("RestrictionsReceiver", "user is logged in. Logout user first before exit");
								Toaster.show("RestrictionsReceiver", context.getString(StringIds.emulatorNotAllowed));
								DevicePreferences.getInstance().logoutUser(context,false);
							} else {
								ZLogger.e("RestrictionsReceiver", "user is NOT logged in. ");
							}
							// Same early exit as in the rooted-device case.
							return;
						} else {
							ZLogger.i("RestrictionsReceiver", "Is ZCC allowed to run on an Emulator: " + devicePreferences.isAllowRunningOnEmulator());
							ZLogger.i("RestrictionsReceiver", "Is device an Emulator: " + DeviceInfoRetriever.isEmulator());
						}
						break;
					case "Ownership":
						restrictionValue = getRestrictionValue(entry, appRestrictions, "Ownership");
						// Only null defaults to empty; an empty string is passed through to
						// setOwnership as is.
						if (restrictionValue == null) {
							ZLogger.e("RestrictionsReceiver", "ManagedConfig : ownership not provided");
							restrictionValue = "";
						} else {
							ZLogger.d("RestrictionsReceiver", "ManagedConfig : ownership provided");
						}

						devicePreferences.setOwnership(restrictionValue);
						break;
					default:
						ZLogger.d("RestrictionsReceiver", "No Matching UseCase of Managed Config");
						break;
				}
			}
			// Runs after every entry, so it sees the final userName and userDomain of this pass
			// whatever their order in the manifest.
			handleFullUpn();
		}
	}

	/**
	 * Undoes the constructor's registration; the context should be the one that registration used.
	 */
	public void unregisterRestrictions(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every change broadcast reapplies all keys, not only the changed ones.
		applyRestrictions(context);
	}
}
