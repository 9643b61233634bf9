/*
 * Keeps the app's session, enrollment, policy and tunnel values in one shared instance backed by
 * SecurePreferences, with each value stored under a key made by StringEncryption.hmacSha256 from a
 * readable name. Strings, ints and longs are written through putValue, booleans directly through
 * the inherited editor with apply, and route sets and the custom app id map as Gson JSON strings
 * that the getters parse back into new collections. The tunnel status is also cached in memory:
 * getTunnelStatus loads it lazily, and updateTunnelStatus merges each new status with the cache,
 * holding a CONNECTING or DISCONNECTING state for up to five seconds from the time the matching
 * set…Since method recorded. clearUserSession empties the store apart from the log mode and resets
 * that cache and those times. Many later methods are second names that forward to the same stored
 * values, and a few forward to DevicePreferences or ConfigStore instead.
 */
package com.landeto.tray.managers;

import app.diagnostics.TrayUtilities;

import app.tunnel.TunnelState;

import app.util.JsonManager;
import app.util.StringEncryption;

import preferences.SecurePreferences;

import com.google.gson.Gson;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.UserObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class AppPreferences extends SecurePreferences {
    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance, not one still being constructed.
     */
    private static volatile AppPreferences instance = null;

    /**
     * Each key is computed once at class load from its literal, and the stored entry is found only
     * by that digest, so changing a literal here leaves values saved under the old digest
     * unreachable.
     */
    private static final String userIdKey = StringEncryption.hmacSha256("userId");
    private static final String userNameKey = StringEncryption.hmacSha256("userName");
    private static final String userEmailKey = StringEncryption.hmacSha256("userEmail");
    private static final String isLoggedKey = StringEncryption.hmacSha256("isLogged");
    private static final String cloudNameKey = StringEncryption.hmacSha256("cloudName");
    private static final String maHostNameKey = StringEncryption.hmacSha256("maHostName");
    private static final String deviceIdKey = StringEncryption.hmacSha256("deviceId");
    private static final String smcaIdKey = StringEncryption.hmacSha256("smcaId");
    private static final String smcaUserIdKey = StringEncryption.hmacSha256("smcaUserId");
    private static final String smcaPinKey = StringEncryption.hmacSha256("smcaPin");
    private static final String tunnelStatusKey = StringEncryption.hmacSha256("tunStatus");
    private static final String isZpaRegisterRequiredKey = StringEncryption.hmacSha256("isZPARegisterRequired");
    private static final String notificationChannelKey = StringEncryption.hmacSha256("notification_channel_one");
    private static final String oldPolicyVersionKey = StringEncryption.hmacSha256("old_policy_versoin");
    private static final String doLoginUrlKey = StringEncryption.hmacSha256("doLoginUrl");
    private static final String zdxCloudKey = StringEncryption.hmacSha256("zdxCloud");
    private static final String zdxStatusKey = StringEncryption.hmacSha256("zdxStatus");
    private static final String isForceKeepAliveKey = StringEncryption.hmacSha256("isForceKeepAlive");
    private static final String isZpnAuthenticatingKey = StringEncryption.hmacSha256("isZPNAuthenticating");
    private static final String zpaEntitledForUserKey = StringEncryption.hmacSha256("zpaEntitledForUser");
    private static final String ziaEntitledForUserKey = StringEncryption.hmacSha256("ziaEntitledForUser");
    private static final String ziaHealthKey = StringEncryption.hmacSha256("ziaHealth");
    private static final String zpaHealthKey = StringEncryption.hmacSha256("zpaHealth");
    private static final String zdxHealthKey = StringEncryption.hmacSha256("zdxHealth");
    private static final String userLogModeKey = StringEncryption.hmacSha256("userLogMode");
    private static final String showNotificationsForUserKey = StringEncryption.hmacSha256("showNotificationsForUser");
    private static final String showZpaReauthNotificationsForUserKey = StringEncryption.hmacSha256("showZpaReauthNotificationsForUser");
    private static final String uuidForUserKey = StringEncryption.hmacSha256("uuidForUser");
    private static final String nameIdForUserKey = StringEncryption.hmacSha256("nameIdForUser");
    private static final String isKeepAliveV2RequiredKey = StringEncryption.hmacSha256("isKeepAliveV2Required");
    private static final String dynamicEntitlementEnabledKey = StringEncryption.hmacSha256("isDynamicEntitlementEnabled");
    private static final String isPostureBasedAppProfileEnabledKey = StringEncryption.hmacSha256("isPostureBasedAppProfileEnabled");
    private static final String refreshServicePasswordKey = StringEncryption.hmacSha256("refreshServicePassword");
    private static final String isZiaEnrolledKey = StringEncryption.hmacSha256("isZIAEnrolled");
    private static final String isZpaEnrolledKey = StringEncryption.hmacSha256("isZPAEnrolled");
    private static final String oldAndroidPolicyKey = StringEncryption.hmacSha256("oldAndroidPolicy");
    private static final String lastZccRestartTimeKey = StringEncryption.hmacSha256("lastZCCRestartTime");
    private static final String lastZdxRestartTimeKey = StringEncryption.hmacSha256("lastZDXRestartTime");
    private static final String lastReportIssueTimeKey = StringEncryption.hmacSha256("lastReportIssueTime");
    private static final String lastAupTimeKey = StringEncryption.hmacSha256("lastAupTime");
    private static final String deviceTrustLevelKey = StringEncryption.hmacSha256("deviceTrustLevel");
    private static final String postureProfileObjectsKey = StringEncryption.hmacSha256("postureProfileObjectsAsString");
    private static final String oneIdServiceIdKey = StringEncryption.hmacSha256("oneIdServiceId");
    private static final String isOneIdPolicyFetchedKey = StringEncryption.hmacSha256("isOneIdPolicyFetched");
    private static final String excludeIpv4RoutesKey = StringEncryption.hmacSha256("excludeIpv4Routes");
    private static final String excludeIpv6RoutesKey = StringEncryption.hmacSha256("excludeIpv6Routes");
    private static final String customAppIdsKey = StringEncryption.hmacSha256("customAppIds");
    private static final String excludeCustomAppIpv4RoutesKey = StringEncryption.hmacSha256("excludeCustomAppIpv4Routes");
    private static final String excludeCustomAppIpv6RoutesKey = StringEncryption.hmacSha256("excludeCustomAppIpv6Routes");
    private static final String isAutoEnrollInProgressKey = StringEncryption.hmacSha256("isAutoEnrollInProgress");
    private static final String isLoginActivityVisibleKey = StringEncryption.hmacSha256("isLoginActivityVisible");
    private static final String byPassAndroidAppsKey = StringEncryption.hmacSha256("byPassAndroidApps");
    private static final String vpnBypassRoutesKey = StringEncryption.hmacSha256("vpnBypassRoutes");
    private static final String preMigrationDeviceIdKey = StringEncryption.hmacSha256("preMigrationDeviceId");
    private static final String lastLogFetchTimestampKey = StringEncryption.hmacSha256("lastLogFetchTimestamp");
    private static final String isReauthRequiredKey = StringEncryption.hmacSha256("isReauthRequired");
    private static final String isLoginInProgressKey = StringEncryption.hmacSha256("isLoginInProgress");
    private static final String isPolicyFetchInProgressKey = StringEncryption.hmacSha256("isPolicyFetchInProgress");
    private static final String bypassCustomAppUidsKey = StringEncryption.hmacSha256("bypassCustomAppUids");
    private static final String bypassCustomAppPackagesKey = StringEncryption.hmacSha256("bypassCustomAppPackages");
    public static boolean isEnabledFlag = false;
    /**
     * Window in milliseconds during which updateTunnelStatus keeps a cached CONNECTING or
     * DISCONNECTING state over a newer incoming one.
     */
    private final int transitionTimeoutMs = 5000;
    /**
     * Volatile because getTunnelStatus reads it outside the lock on its fast path; writes happen
     * under the instance lock in getTunnelStatus and updateTunnelStatus, and clearUserSession sets
     * it to null.
     */
    private volatile TunnelStatusObject tunnelStatus;
    /**
     * Start times of the four transitions, held in memory only and set through the matching
     * setters; they start at 0 and clearUserSession sets them back to 0, and with 0 the elapsed
     * time is the whole epoch time, so the five-second window has always run out.
     */
    private long proxyConnectingSince;
    private long proxyDisconnectingSince;
    private long zpnConnectingSince;
    private long zpnDisconnectingSince;

    private void storeUuidForUser(String uuid) {
        // Only getOrCreateUuidForUser calls this, after it finds no stored value.
        putValue(uuidForUserKey, uuid, false);
    }

    private AppPreferences() {
        // Every instance opens the same preference store named "LandetoAppPreferences" with the
        // application context and master key, so a replaced instance still reads the values an
        // earlier one wrote.
        super("LandetoAppPreferences", Application.getAppContext(), Application.getMasterKey());
    }

    public static AppPreferences getInstance() {
        // A new instance is also built when the current one has null preferences; the replacement
        // starts with an empty tunnel cache and zero transition times, because those live only in
        // the object.
        if (instance == null || instance.preferences == null) {
            synchronized (AppPreferences.class) {
                // Checked again under the class lock so that two threads racing past the first
                // check build only one instance.
                if (instance == null || instance.preferences == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    public String getVpnBypassRoutes() {
        // Null when nothing has been stored; getVpnGateways returns the same value.
        return getString(vpnBypassRoutesKey, null);
    }

    public void setPreMigrationDeviceId(String deviceId) {
        putValue(preMigrationDeviceIdKey, deviceId, false);
    }

    public String getPostureProfileObjects() {
        return getString(postureProfileObjectsKey, "");
    }

    public void setExcludeIpv4Routes(HashSet<String> ipv4Routes) {
        HashSet<String> tempRoutes = ipv4Routes == null ? new HashSet<String>() : new HashSet<String>(ipv4Routes);
        String jsonString = new Gson().toJson(tempRoutes);
        putValue(excludeIpv4RoutesKey, jsonString, false);
    }

    public String getPreMigrationDeviceId() {
        return getString(preMigrationDeviceIdKey, null);
    }

    public void setExcludeIpv6Routes(HashSet<String> ipv6Routes) {
        HashSet<String> tempRoutes = ipv6Routes == null ? new HashSet<String>() : new HashSet<String>(ipv6Routes);
        String jsonString = new Gson().toJson(tempRoutes);
        putValue(excludeIpv6RoutesKey, jsonString, false);
    }

    public HashSet<String> getExcludeIpv4Routes() {
        String routesJson = getString(excludeIpv4RoutesKey, null);

        // With no stored value the JSON of an empty set ("[]") is parsed instead, so callers get
        // an empty set rather than null.
        if (routesJson == null) {
            routesJson = new Gson().toJson(new HashSet<String>());
        }

        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build a HashSet of String; each call returns a new set, so changing it does not change
        // what is stored.
        Type typeToken = new com.google.gson.reflect.TypeToken<HashSet<String>>() {
        }.getType();
        return new Gson().fromJson(routesJson, typeToken);
    }

    public void setProxyConnectingSince(long timestamp) {
        // In memory only; updateTunnelStatus measures elapsed time from this value while the
        // cached proxy state is CONNECTING.
        proxyConnectingSince = timestamp;
    }

    public HashSet<String> getExcludeIpv6Routes() {
        String routesJson = getString(excludeIpv6RoutesKey, null);

        if (routesJson == null) {
            routesJson = new Gson().toJson(new HashSet<String>());
        }

        Type typeToken = new com.google.gson.reflect.TypeToken<HashSet<String>>() {
        }.getType();
        return new Gson().fromJson(routesJson, typeToken);
    }

    public void setProxyDisconnectingSince(long timestamp) {
        proxyDisconnectingSince = timestamp;
    }

    public int getRefreshServicePassword() {
        // 0 when nothing has been stored.
        return getInt(refreshServicePasswordKey, 0);
    }

    public void setRefreshServicePassword(int isRefreshServicePassword) {
        putValue(refreshServicePasswordKey, isRefreshServicePassword, false);
    }

    public String getOrCreateUuidForUser() {
        // The first call stores a random UUID and later calls return that same string;
        // clearUserSession removes it, so the next call makes and stores a new one.
        String uuidForUser = getString(uuidForUserKey, null);

        if (uuidForUser == null) {
            uuidForUser = UUID.randomUUID().toString();
            storeUuidForUser(uuidForUser);
        }

        return uuidForUser;
    }

    public void setZpaRegisterRequired(boolean isZpaRegisterRequired) {
        ZLogger.d("SessionManager", "set registerZPARequired called: " + isZpaRegisterRequired);
        // Booleans bypass putValue and go straight onto the inherited editor; apply writes to disk
        // in the background, while reads through preferences see the new value at once.
        editor.putBoolean(isZpaRegisterRequiredKey, isZpaRegisterRequired);
        editor.apply();
    }

    public boolean isShowNotificationsForUser() {
        return preferences.getBoolean(showNotificationsForUserKey, false);
    }

    public boolean isShowZpaReauthNotificationsForUser() {
        // Defaults to true, unlike the general notification flag above, so reauthentication
        // notifications show until they are turned off.
        return preferences.getBoolean(showZpaReauthNotificationsForUserKey, true);
    }

    public void setShowNotificationsForUser(boolean showNotifications) {
        editor.putBoolean(showNotificationsForUserKey, showNotifications);
        editor.apply();
    }

    /**
     * Lazily loads the status: a cached object is returned without locking; otherwise the stored
     * JSON is parsed, a blank object replaces JSON that JsonManager cannot parse, and with nothing
     * stored both service states start as the CONNECTING code.
     */
    public TunnelStatusObject getTunnelStatus() {
        // The volatile field is read once into a local so that the check and the return use the
        // same object.
        TunnelStatusObject syncStatus = tunnelStatus;
        if (syncStatus == null) {
            // Synchronized on the instance, the same monitor updateTunnelStatus holds, so a lazy
            // load cannot overwrite a status that an update is writing.
            synchronized (this) {
                syncStatus = tunnelStatus;
                if (syncStatus == null) {
                    String persistedTunnel = getString(tunnelStatusKey, null);
                    TunnelStatusObject finalTunnelStatus = null;
                    if (persistedTunnel != null) {
                        finalTunnelStatus = JsonManager.fromJson(persistedTunnel, TunnelStatusObject.class);
                        if (finalTunnelStatus == null) {
                            finalTunnelStatus = new TunnelStatusObject();
                        }
                    } else {
                        // A status that was never stored, including after clearUserSession, shows
                        // both services as connecting until the first update arrives.
                        finalTunnelStatus = new TunnelStatusObject();
                        finalTunnelStatus.proxyState = String.valueOf(TunnelState.CONNECTING.getCode());
                        finalTunnelStatus.zpnState = String.valueOf(TunnelState.CONNECTING.getCode());
                    }
                    syncStatus = finalTunnelStatus;
                    // Cached so that later calls take the unlocked path.
                    tunnelStatus = syncStatus;
                }
            }
        }
        return syncStatus;
    }

    public void setShowZpaReauthNotificationsForUser(boolean showZpaReauthNotifications) {
        editor.putBoolean(showZpaReauthNotificationsForUserKey, showZpaReauthNotifications);
        editor.apply();
    }

    public int getUserLogMode() {
        return getInt(userLogModeKey, 0);
    }

    public void setSmcaId(String smcaId) {
        putValue(smcaIdKey, smcaId, false);
    }

    public UserObject getUserObject() {
        // Each part falls back to 0 or an empty string when unset, except the cloud name, which
        // comes from getCloudName and is null when unset.
        int id = getInt(userIdKey, 0);
        String name = getString(userNameKey, "");
        String email = getString(userEmailKey, "");
        String cloudName = getCloudName();
        String maHostName = getString(maHostNameKey, "");
        String deviceId = getString(deviceIdKey, "");
        String oneIdServiceId = getString(oneIdServiceIdKey, "");
        return new UserObject(id, name, email, cloudName, maHostName, deviceId, oneIdServiceId);
    }

    public void setSmcaPin(String smcaPin) {
        putValue(smcaPinKey, smcaPin, false);
    }

    public String getZdxCloud() {
        return getString(zdxCloudKey, null);
    }

    public void setSmcaUserId(String userId) {
        putValue(smcaUserIdKey, userId, false);
    }

    public String getZdxStatus() {
        return getString(zdxStatusKey, null);
    }

    /**
     * Persists the new JSON, then replaces the cache with the parsed status, keeping a cached
     * transitional state for the service whose transition started under five seconds ago, and
     * finally pushes the proxy port to TrayUtilities.
     */
    public synchronized TunnelStatusObject updateTunnelStatus(final String tunnelStatusJson) {
        // The raw JSON is stored before parsing, so the stored value is the incoming status even
        // when parsing fails or a cached transitional state is kept in memory below.
        putValue(tunnelStatusKey, tunnelStatusJson, false);

        // Update in-memory cache.
        if (tunnelStatusJson != null) {
            // Merging only happens when a cached status exists; the first update after a load or a
            // clear takes the branch further down, where the incoming JSON is used as is.
            if (tunnelStatus != null) {
                TunnelStatusObject tmpTunnelStatus = JsonManager.fromJson(tunnelStatusJson, TunnelStatusObject.class);
                // An unparseable status returns null and leaves the cache and proxy port
                // untouched, although the JSON was already stored.
                if (tmpTunnelStatus == null)
                    return null;
                // First look at the proxy state.
                TunnelState proxyState = tunnelStatus.proxyState == null ? null : TunnelState
                        .fromCode(Integer.parseInt(tunnelStatus.proxyState));
                // Worked example: with setProxyConnectingSince(t), an update at t+3000 that
                // reports another proxy state keeps the cached CONNECTING, since 3000 is at most
                // 5000, while one at t+6000 takes the new state. The cached code is read with
                // Integer.parseInt, so a non-numeric code string throws NumberFormatException.
                if (proxyState == TunnelState.CONNECTING) {
                    long elapsed = System.currentTimeMillis() - proxyConnectingSince;
                    if (elapsed <= transitionTimeoutMs) {
                        tmpTunnelStatus.proxyState = tunnelStatus.proxyState;
                    }
                } else if (proxyState == TunnelState.DISCONNECTING) {
                    long elapsed = System.currentTimeMillis() - proxyDisconnectingSince;
                    if (elapsed <= transitionTimeoutMs) {
                        tmpTunnelStatus.proxyState = tunnelStatus.proxyState;
                    }
                }
                // look at the zpn state.
                TunnelState zpnState = tunnelStatus.zpnState == null ? null : TunnelState
                        .fromCode(Integer.parseInt(tunnelStatus.zpnState));
                // The ZPN state is judged on its own, so one update can keep a held proxy state
                // and take a new ZPN state, or the other way round.
                if (zpnState == TunnelState.CONNECTING) {
                    long elapsed = System.currentTimeMillis() - zpnConnectingSince;
                    if (elapsed <= transitionTimeoutMs) {
                        tmpTunnelStatus.zpnState = tunnelStatus.zpnState;
                    }
                } else if (zpnState == TunnelState.DISCONNECTING) {
                    long elapsed = System.currentTimeMillis() - zpnDisconnectingSince;
                    if (elapsed <= transitionTimeoutMs) {
                        tmpTunnelStatus.zpnState = tunnelStatus.zpnState;
                    }
                }
                // The merged object becomes the cache; the stored JSON keeps the incoming states,
                // so after the instance is rebuilt the lazy load shows what was sent, not what was
                // held.
                tunnelStatus = tmpTunnelStatus;
            } else {
                // With no cached status there is nothing to hold, and the field becomes null if
                // the JSON cannot be parsed.
                tunnelStatus = JsonManager.fromJson(tunnelStatusJson, TunnelStatusObject.class);
            }
        }
        // Also runs when tunnelStatusJson is null and a cache exists, pushing the cached status's
        // proxy port again.
        if (tunnelStatus != null) {
            TrayUtilities.setProxyPortAsync(tunnelStatus.proxyPort);
        }
        return tunnelStatus;
    }

    public String getZdxHealth() {
        // Health values are strings that default to "0" when unset, as do the ZIA and ZPA ones
        // below.
        return getString(zdxHealthKey, "0");
    }

    public void setUserEmail(String userEmail) {
        putValue(userEmailKey, userEmail, false);
    }

    public String getZiaHealth() {
        return getString(ziaHealthKey, "0");
    }

    public void setUserLogMode(int logMode) {
        // The only write in this class that passes true as the third argument of putValue; every
        // other putValue call passes false.
        putValue(userLogModeKey, logMode, true);
    }

    public String getZpaHealth() {
        return getString(zpaHealthKey, "0");
    }

    public void setZdxCloud(String zdxCloud) {
        putValue(zdxCloudKey, zdxCloud, false);
    }

    public String getNameIdForUser() {
        return getString(nameIdForUserKey, "");
    }

    public void setZdxStatus(String zdxStatus) {
        putValue(zdxStatusKey, zdxStatus, false);
    }

    public boolean isAutoEnrollInProgress() {
        return preferences.getBoolean(isAutoEnrollInProgressKey, false);
    }

    public void setZiaEnrolled(boolean isZiaEnrolled) {
        editor.putBoolean(isZiaEnrolledKey, isZiaEnrolled);
        editor.apply();
    }

    public boolean isKeepAliveV2Required() {
        return preferences.getBoolean(isKeepAliveV2RequiredKey, false);
    }

    public void setZiaEntitledForUser(boolean ziaEntitledForUser) {
        editor.putBoolean(ziaEntitledForUserKey, ziaEntitledForUser);
        editor.apply();
    }

    public boolean isLogged() {
        return preferences.getBoolean(isLoggedKey, false);
    }

    public void setZpaEnrolled(boolean isZpaEnrolled) {
        editor.putBoolean(isZpaEnrolledKey, isZpaEnrolled);
        editor.apply();
    }

    public boolean isLoginActivityVisible() {
        return preferences.getBoolean(isLoginActivityVisibleKey, false);
    }

    public void setZpaEntitledForUser(boolean zpaEntitledForUser) {
        editor.putBoolean(zpaEntitledForUserKey, zpaEntitledForUser);
        editor.apply();
    }

    public boolean isOneIdPolicyFetched() {
        // The flag is read twice: once for the log line and once for the result.
        ZLogger.i("SessionManager", "isOneIdPolicyFetched: " + preferences.getBoolean(isOneIdPolicyFetchedKey, false));
        return preferences.getBoolean(isOneIdPolicyFetchedKey, false);
    }

    public void setZdxHealth(String zdxHealth) {
        putValue(zdxHealthKey, zdxHealth, false);
    }

    public boolean isZiaEnrolled() {
        return preferences.getBoolean(isZiaEnrolledKey, false);
    }

    public void setZiaHealth(String ziaHealth) {
        putValue(ziaHealthKey, ziaHealth, false);
    }

    public boolean isZpaEnrolled() {
        return preferences.getBoolean(isZpaEnrolledKey, false);
    }

    public void setZpaHealth(String zpaHealth) {
        putValue(zpaHealthKey, zpaHealth, false);
    }

    public boolean isZpaRegisterRequired() {
        return preferences.getBoolean(isZpaRegisterRequiredKey, false);
    }

    public void setNameIdForUser(String nameId) {
        putValue(nameIdForUserKey, nameId, false);
    }

    public boolean isZpnAuthenticating() {
        return preferences.getBoolean(isZpnAuthenticatingKey, false);
    }

    public void setZpnAuthenticating(boolean zpnAuthenticating) {
        ZLogger.d("SessionManager", "set isZpnAuthenticating called: " + zpnAuthenticating);
        editor.putBoolean(isZpnAuthenticatingKey, zpnAuthenticating);
        editor.apply();
    }

    public void setAutoEnrollInProgress(boolean autoEnrollInProgress) {
        editor.putBoolean(isAutoEnrollInProgressKey, autoEnrollInProgress);
        editor.apply();
    }

    public void setZpnConnectingSince(long timestamp) {
        zpnConnectingSince = timestamp;
    }

    public void setCloudName(String cloudName) {
        putValue(cloudNameKey, cloudName, false);
    }

    public void setZpnDisconnectingSince(long timestamp) {
        zpnDisconnectingSince = timestamp;
    }

    public void setCustomAppIds(HashMap<Long, Long> customAppIds) {
        // Null is stored as an empty JSON object; Gson writes the Long keys as JSON object member
        // names, and getCustomAppIds turns them back into Long keys through its TypeToken.
        HashMap<Long, Long> tempCustomAppIds = customAppIds == null ? new HashMap<Long, Long>() : customAppIds;
        String jsonString = new Gson().toJson(tempCustomAppIds);
        putValue(customAppIdsKey, jsonString, false);
    }

    public void setNotificationChannel(int channel) {
        putValue(notificationChannelKey, channel, false);
    }

    public void setExcludeCustomAppIpv4Routes(HashSet<String> customApIpv4Routes) {
        HashSet<String> tempRoutes = customApIpv4Routes == null ? new HashSet<String>() : new HashSet<String>(customApIpv4Routes);
        String jsonString = new Gson().toJson(tempRoutes);
        putValue(excludeCustomAppIpv4RoutesKey, jsonString, false);
    }

    public void setExcludeCustomAppIpv6Routes(HashSet<String> customApIpv6Routes) {
        HashSet<String> tempRoutes = customApIpv6Routes == null ? new HashSet<String>() : new HashSet<String>(customApIpv6Routes);
        String jsonString = new Gson().toJson(tempRoutes);
        putValue(excludeCustomAppIpv6RoutesKey, jsonString, false);
    }

    public void setDeviceId(String deviceId) {
        putValue(deviceIdKey, deviceId, false);
    }

    /**
     * Wipes every entry of this store except the user log mode, resets the in-memory tunnel cache
     * and transition times, and cancels every notification of the app.
     */
    public void clearUserSession() {
        // Retrieve the log mode before clearing
        ZLogger.i("SessionManager", "Storing logMode in temporary var currentLogMode");
        // Read before the wipe because clear removes it along with everything else.
        int currentLogMode = getUserLogMode();

        // Clear all stored preferences
        ZLogger.d("SessionManager", "clearUserSession Called");
        // Removes the login flag, user fields, user UUID, routes and stored tunnel status alike.
        editor.clear();
        // commit writes the emptied store before returning, so the log mode written next lands on
        // the cleared store instead of being part of the same pending edit.
        editor.commit();

        // Restore log mode after clearing other data
        setUserLogMode(currentLogMode);

        // Clear cached variables
        tunnelStatus = null;
        // With the cache null and the stored status gone, the next getTunnelStatus reports both
        // services as connecting.
        proxyConnectingSince = 0;
        proxyDisconnectingSince = 0;
        zpnConnectingSince = 0;
        zpnDisconnectingSince = 0;

        // Uses NotificationManagerCompat with the application context, so every notification the
        // app shows is cancelled, not only those tied to the session.
        androidx.core.app.NotificationManagerCompat.from(Application.getAppContext()).cancelAll();
    }

    public void setDeviceTrustLevel(int deviceTrustLevel) {
        putValue(deviceTrustLevelKey, deviceTrustLevel, false);
    }

    public void setUserCredentials(String userName, String userEmail) {
        // Written as two separate puts; a reader between them can see the new name with the old
        // email.
        putValue(userNameKey, userName, false);
        putValue(userEmailKey, userEmail, false);
    }

    public void setForceKeepAlive(boolean forceKeepAlive) {
        editor.putBoolean(isForceKeepAliveKey, forceKeepAlive);
        editor.apply();
    }

    public String getCloudName() {
        return getString(cloudNameKey, null);
    }

    public void setKeepAliveV2Required(boolean isKeepAliveRequired) {
        editor.putBoolean(isKeepAliveV2RequiredKey, isKeepAliveRequired);
        editor.apply();
    }

    public HashMap<Long, Long> getCustomAppIds() {
        String customAppIds = getString(customAppIdsKey, null);

        if (customAppIds == null) {
            // A missing value parses as the empty JSON object "{}", so callers get an empty map
            // rather than null; each call returns a new map.
            customAppIds = new Gson().toJson(new HashMap<Long, Long>());
        }
        Type typeToken = new com.google.gson.reflect.TypeToken<HashMap<Long, Long>>() {
        }.getType();

        return new Gson().fromJson(customAppIds, typeToken);
    }

    public void setOldPolicyVersion(long oldPolicyVersion) {
        putValue(oldPolicyVersionKey, oldPolicyVersion, false);
    }

    public HashSet<String> getExcludeCustomAppIpv4Routes() {
        String routesJson = getString(excludeCustomAppIpv4RoutesKey, null);

        if (routesJson == null) {
            routesJson = new Gson().toJson(new HashSet<String>());
        }

        Type typeToken = new com.google.gson.reflect.TypeToken<HashSet<String>>() {
        }.getType();
        return new Gson().fromJson(routesJson, typeToken);
    }

    public void setLastAupTime(long lastAupTime) {
        putValue(lastAupTimeKey, lastAupTime, false);
    }

    public HashSet<String> getExcludeCustomAppIpv6Routes() {
        String routesJson = getString(excludeCustomAppIpv6RoutesKey, null);

        if (routesJson == null) {
            routesJson = new Gson().toJson(new HashSet<String>());
        }

        Type typeToken = new com.google.gson.reflect.TypeToken<HashSet<String>>() {
        }.getType();
        return new Gson().fromJson(routesJson, typeToken);
    }

    public void setLastLogFetchTimestamp(long lastLogFetchTimestamp) {
        putValue(lastLogFetchTimestampKey, lastLogFetchTimestamp, false);
    }

    public int getDeviceTrustLevel() {
        return getInt(deviceTrustLevelKey, 0);
    }

    public void setLastReportIssueTime(long lastReportIssueTime) {
        putValue(lastReportIssueTimeKey, lastReportIssueTime, false);
    }

    public boolean isForceKeepAlive() {
        return preferences.getBoolean(isForceKeepAliveKey, false);
    }

    public void setLastZccRestartTime(long lastZCCRestartTime) {
        putValue(lastZccRestartTimeKey, lastZCCRestartTime, false);
    }

    public void setLastZdxRestartTime(long lastZDXRestartTime) {
        putValue(lastZdxRestartTimeKey, lastZDXRestartTime, false);
    }

    public long getLastAupTime() {
        return getLong(lastAupTimeKey, 0);
    }

    public void setLogged(boolean isLogged) {
        editor.putBoolean(isLoggedKey, isLogged);
        editor.apply();
    }

    public long getLastLogFetchTimestamp() {
        return getLong(lastLogFetchTimestampKey, 0);
    }

    public void setLoginActivityVisible(boolean isLoginActivityVisible) {
        editor.putBoolean(isLoginActivityVisibleKey, isLoginActivityVisible);
        editor.apply();
    }

    public long getLastReportIssueTime() {
        return getLong(lastReportIssueTimeKey, 0);
    }

    public void setDoLoginUrl(String doLoginUrl) {
        putValue(doLoginUrlKey, doLoginUrl, false);
    }

    public long getLastZccRestartTime() {
        return getLong(lastZccRestartTimeKey, 0);
    }

    public void setMaHostName(String maHostName) {
        putValue(maHostNameKey, maHostName, false);
    }

    public long getLastZdxRestartTime() {
        return getLong(lastZdxRestartTimeKey, 0);
    }

    public void setOldAndroidPolicy(String androidPolicy) {
        putValue(oldAndroidPolicyKey, androidPolicy, false);
    }

    public String getDoLoginUrl() {
        return getString(doLoginUrlKey, null);
    }

    public void setByPassAndroidApps(String byPassAndroidApps) {
        putValue(byPassAndroidAppsKey, byPassAndroidApps, false);
    }

    public int getNotificationChannel() {
        // Defaults to 1001 when nothing has been stored.
        return getInt(notificationChannelKey, 1001);
    }

    public void setVpnBypassRoutes(String byPassIpRoutes) {
        putValue(vpnBypassRoutesKey, byPassIpRoutes, false);
    }

    public String getOldAndroidPolicy() {
        return getString(oldAndroidPolicyKey, "");
    }

    public void setOneIdPolicyFetched(boolean oneIdPolicyFetched) {
        editor.putBoolean(isOneIdPolicyFetchedKey, oneIdPolicyFetched);
        editor.apply();
    }

    public String getByPassAndroidApps() {
        return getString(byPassAndroidAppsKey, null);
    }

    public void setOneIdServiceId(String oneIdServiceId) {
        putValue(oneIdServiceIdKey, oneIdServiceId, false);
    }

    public long getOldPolicyVersion() {
        return getLong(oldPolicyVersionKey, 0);
    }

    public void setPostureProfileObjects(String postureProfileObjects) {
        putValue(postureProfileObjectsKey, postureProfileObjects, false);
    }

    public boolean isReauthRequired() {
        return preferences.getBoolean(isReauthRequiredKey, false);
    }

    public void setReauthRequired(boolean reauthRequired) {
        editor.putBoolean(isReauthRequiredKey, reauthRequired);
        editor.apply();
    }

    /** The flag that setLoginInProgress writes. */
    public boolean isLoginFlow() {
        return preferences.getBoolean(isLoginInProgressKey, false);
    }

    public void setLoginInProgress(boolean loginInProgress) {
        editor.putBoolean(isLoginInProgressKey, loginInProgress);
        editor.apply();
    }

    public void setPolicyFetchInProgress(boolean policyFetchInProgress) {
        editor.putBoolean(isPolicyFetchInProgressKey, policyFetchInProgress);
        editor.apply();
    }

    /** A policy that arrives once the user is logged in refreshes the session. */
    public boolean isPostLogin() {
        // No value of its own: it reports the same flag as isLogged.
        return isLogged();
    }

    /*
     * Callers that name the stored values differently. The predefined exclude IPs are the exclude
     * routes, the VPN gateways are the VPN bypass routes, the bypass custom apps map is the custom
     * app ids (hash code to id).
     */
    public boolean isLoggedIn() {
        return isLogged();
    }

    public UserObject getUserProfile() {
        return getUserObject();
    }

    public String getZdxStatusJson() {
        return getZdxStatus();
    }

    /**
     * Non-zero when a service the user turns off is reported to the server at once by a
     * keep-alive: the policy's keep-alive interval, 0 when there is no policy or no interval.
     */
    public int getKeepAliveOnStatusChange() {
        // Reads the client configuration from ConfigStore rather than from this store, so it
        // changes with each applied policy and survives clearUserSession.
        config.ClientConfiguration configuration = store.ConfigStore.getInstance().getClientConfiguration();
        if (configuration == null || configuration.clientPolicy == null || configuration.clientPolicy.companyInfo == null) {
            return 0;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 30 " gives 30; a null interval
            // (NullPointerException) or a non-numeric one (NumberFormatException) is caught below
            // and gives 0.
            return Integer.parseInt(configuration.clientPolicy.companyInfo.keepAliveInterval.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public HashSet<String> getExcludeIps() {
        return getExcludeIpv4Routes();
    }

    public void setExcludeIps(HashSet<String> excludeIps) {
        setExcludeIpv4Routes(excludeIps);
    }

    public HashSet<String> getIpv6ExcludeIps() {
        return getExcludeIpv6Routes();
    }

    public void setIpv6ExcludeIps(HashSet<String> excludeIps) {
        setExcludeIpv6Routes(excludeIps);
    }

    public String getBypassAndroidApps() {
        return getByPassAndroidApps();
    }

    public void setBypassAndroidApps(String bypassAndroidApps) {
        setByPassAndroidApps(bypassAndroidApps);
    }

    public String getVpnGateways() {
        return getVpnBypassRoutes();
    }

    public void setVpnGateways(String vpnGateways) {
        setVpnBypassRoutes(vpnGateways);
    }

    public HashMap<Long, Long> getBypassCustomAppsMap() {
        return getCustomAppIds();
    }

    public void setBypassCustomAppsMap(HashMap<Long, Long> bypassCustomAppsMap) {
        setCustomAppIds(bypassCustomAppsMap);
    }

    public void setBypassCustomAppUids(HashSet<Integer> uids) {
        // A null set is stored as "[]".
        putValue(bypassCustomAppUidsKey, new Gson().toJson(uids == null ? new HashSet<Integer>() : uids), false);
    }

    public void setBypassCustomAppPackages(HashSet<String> packages) {
        putValue(bypassCustomAppPackagesKey, new Gson().toJson(packages == null ? new HashSet<String>() : packages), false);
    }

    // The names the screens read these values by.

    public boolean isUserLoggedIn() {
        return isLogged();
    }

    /**
     * Registered with the cloud, which is what being signed in means here.
     */
    public boolean isRegistered() {
        return isLogged();
    }

    public UserObject getUser() {
        return getUserObject();
    }

    public void setUser(String userName, String userEmail) {
        setUserCredentials(userName, userEmail);
    }

    public boolean isEnrolling() {
        return isAutoEnrollInProgress();
    }

    public int getLogMode() {
        return getUserLogMode();
    }

    public void setReauthRequested(boolean reauthRequested) {
        setReauthRequired(reauthRequested);
    }

    public void setZiaRegistered(boolean ziaRegistered) {
        setZiaEnrolled(ziaRegistered);
    }

    public void setZiaActive(boolean ziaActive) {
        setZiaEntitledForUser(ziaActive);
    }

    public void setZpaActive(boolean zpaActive) {
        setZpaEntitledForUser(zpaActive);
    }

    public void setBrowserAuthInProgress(boolean browserAuthInProgress) {
        // Kept by DevicePreferences, not under any key of this class, so clearUserSession does not
        // touch it.
        DevicePreferences.getInstance().setBrowserAuthInProgress(browserAuthInProgress);
    }

    public long getAupAcceptedTime() {
        return getLastAupTime();
    }

    public long getPolicyVersion() {
        return getOldPolicyVersion();
    }

    public void setPolicyVersion(long policyVersion) {
        setOldPolicyVersion(policyVersion);
    }

    /**
     * The device trust level that goes with each keep-alive, as KeepAliveReceiver sends it.
     */
    public int getLastSyncTime() {
        return getDeviceTrustLevel();
    }

    public String getCloudDomain() {
        return getCloudName();
    }

    /**
     * The service states (proxyState, zpnState) of the last tunnel status.
     */
    public TunnelStatusObject getServiceStates() {
        return getTunnelStatus();
    }

    /**
     * A keep-alive that failed while a policy update ran is sent again once the update ends.
     */
    public boolean isKeepAliveRetryPending() {
        // Stored by DevicePreferences as its keep-alive failed flag; the setter below writes the
        // same flag.
        return DevicePreferences.getInstance().isKeepAliveFailed();
    }

    public void setKeepAliveRetryPending(boolean retryPending) {
        DevicePreferences.getInstance().setKeepAliveFailed(retryPending);
    }

    public boolean hasPolicyUpdateError() {
        // The inverse of DevicePreferences.isPolicyApplied, so it is true whenever the policy is
        // not marked as applied.
        return !DevicePreferences.getInstance().isPolicyApplied();
    }

    /**
     * Whether a changed entitlement applies at once; nothing in the program turns this on, so a
     * newly granted service asks for a new sign-in.
     */
    public boolean isDynamicEntitlementEnabled() {
        // Read with a default of false, so a store without this entry reports it as off.
        return preferences.getBoolean(dynamicEntitlementEnabledKey, false);
    }
}
