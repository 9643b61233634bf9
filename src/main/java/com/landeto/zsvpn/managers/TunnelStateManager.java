/*
 * Persists tunnel, login, route and device settings in one encrypted preferences store, and hands
 * them out through a shared instance. Boolean flags use editor and preferences directly, and the
 * other values use putValue with getString, getInt or getLong. Route sets are kept as Gson JSON
 * arrays and rebuilt into a HashSet on each read. The tunnel configuration is stored as JSON, and
 * the last parsed object is cached in a field that the setters, getTunnelConfig and
 * clearUserSession all share. clearUserSession wipes the whole store except the user log mode.
 */
package com.landeto.zsvpn.managers;

import app.util.JsonManager;
import app.util.StringEncryption;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelConfigurationObject;

import app.resources.DrawableIds;

import app.core.AppContext;

import preferences.SecurePreferences;

import java.lang.reflect.Type;
import java.util.HashSet;

/**
 * Singleton over the "LandetoAppServicePreferences" store. Flags go straight through editor and
 * preferences.getBoolean. Other values go through putValue and getString/getInt, so a key must be
 * read the same way it was written.
 */
public class TunnelStateManager extends SecurePreferences {

    private static final String TAG = "TunnelStateManager";
    private static volatile TunnelStateManager instance = null;

    /**
     * Held only in memory: it is never written to the store, starts empty in each new instance and
     * is left as is by clearUserSession.
     */
    private String lastTunnelState = "";
    /**
     * Cache for getTunnelConfig; null means the next read parses the stored JSON again.
     */
    private TunnelConfigurationObject tunnelConfig;

    /**
     * Each key is computed once at class load from a fixed label, so renaming a label makes values
     * saved under the old key unreachable.
     */
    private static final String ZPN_SEARCH_DOMAINS_KEY = StringEncryption.hmacSha256("zpn_search_domains_str");
    private static final String USER_SESSION_KEY = StringEncryption.hmacSha256("user_session");
    private static final String ACTIVE_NW_INTERFACE_KEY = StringEncryption.hmacSha256("active_nw_interface_details");
    private static final String PACKET_CAPTURE_KEY = StringEncryption.hmacSha256("packetCapture");
    private static final String DEVICE_ZDX_CONFIG_KEY = StringEncryption.hmacSha256("device_zdx_config");
    private static final String DEVICE_ZDX_TURNED_OFF_KEY = StringEncryption.hmacSha256("device_zdx_turned_off");
    private static final String DEVICE_IDLE_MODE_KEY = StringEncryption.hmacSha256("device_in_idle_mode");
    private static final String ALWAYS_ON_VPN_KEY = StringEncryption.hmacSha256("always_on_vpn");
    private static final String TUNNEL_CONFIG_KEY = StringEncryption.hmacSha256("tunnel_config");
    private static final String VPN_DELETED_KEY = StringEncryption.hmacSha256("vpnDeleted");
    private static final String NAT64_ROUTES_KEY = StringEncryption.hmacSha256("nat64routes");
    private static final String IS_LOGGED_KEY = StringEncryption.hmacSha256("isLogged");
    private static final String DEVICE_ID_KEY = StringEncryption.hmacSha256("deviceId");
    private static final String TUN_STATUS_KEY = StringEncryption.hmacSha256("tunStatus");
    private static final String ZDX_STATUS_KEY = StringEncryption.hmacSha256("zdxStatus");
    private static final String USER_LOG_MODE_KEY = StringEncryption.hmacSha256("userLogMode");
    private static final String UUID_FOR_USER_KEY = StringEncryption.hmacSha256("uuidForUser");
    private static final String EXCLUDE_IPV4_ROUTES_KEY = StringEncryption.hmacSha256("excludeIpv4Routes");
    private static final String EXCLUDE_IPV6_ROUTES_KEY = StringEncryption.hmacSha256("excludeIpv6Routes");
    private static final String CLIENT_DNS_KEY = StringEncryption.hmacSha256("clientDns");
    private static final String CLIENT_GATEWAY_KEY = StringEncryption.hmacSha256("clientGateway");
    private static final String CLIENT_IP_KEY = StringEncryption.hmacSha256("clientIp");
    private static final String NOTIFICATION_ICON_KEY = StringEncryption.hmacSha256("notificationIcon");
    private static final String ZIA_AUTH_ERROR_TIMESTAMP_KEY = StringEncryption.hmacSha256("zia_auth_error_initial_timestamp");
    private static final String AUTO_ENROL_SATISFIED_KEY = StringEncryption.hmacSha256("is_auto_enrol_config_satisfied");

    private TunnelStateManager() {
        // Every instance opens the same named store with the same secret key, so a rebuilt
        // instance sees the values written by the previous one.
        super("LandetoAppServicePreferences", AppContext.getContext(), AppContext.getSecretKey());
    }

    public static TunnelStateManager getInstance() {
        // A new instance is also built when the current one has a null preferences field, so
        // callers are not handed an instance without a backing store. Both checks are repeated
        // inside the lock so that only one thread rebuilds.
        if (instance == null || instance.preferences == null) {
            synchronized (TunnelStateManager.class) {
                if (instance == null || instance.preferences == null) {
                    instance = new TunnelStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isVpnDeleted() {
        return preferences.getBoolean(VPN_DELETED_KEY, false);
    }

    public String getZdxStatus() {
        // Null when never set or after clearUserSession, not an empty string.
        return getString(ZDX_STATUS_KEY, null);
    }

    public String getDeviceZdxConfig() {
        // When getString throws SecurityException for this key, the failure is logged and "" is
        // returned in place of the stored value; no other getter here catches it.
        try {
            return getString(DEVICE_ZDX_CONFIG_KEY, "");
        } catch (SecurityException e) {
            ZLogger.e(TAG, "getZdxConfigValues decrypt fail, return default value.");
            return "";
        }
    }

    public long getZiaAuthErrorTimestamp() {
        return getLong(ZIA_AUTH_ERROR_TIMESTAMP_KEY, 0L);
    }

    public String getZpnSearchDomains() {
        return getString(ZPN_SEARCH_DOMAINS_KEY, "");
    }

    public boolean isLogged() {
        return preferences.getBoolean(IS_LOGGED_KEY, false);
    }

    public void setActiveNwInterfaceDetails(String activeNwInterfaceDetails) {
        putValue(ACTIVE_NW_INTERFACE_KEY, activeNwInterfaceDetails, false);
    }

    public void setAlwaysOnVpn(boolean isAlwaysOnVpn) {
        // The flag setters bypass putValue and write straight through the editor, so the flag
        // getters must read them through preferences.getBoolean.
        editor.putBoolean(ALWAYS_ON_VPN_KEY, isAlwaysOnVpn);
        editor.commit();
    }

    public void setDeviceInIdleMode(boolean isDeviceInIdleMode) {
        editor.putBoolean(DEVICE_IDLE_MODE_KEY, isDeviceInIdleMode);
        editor.commit();
    }

    public void setDeviceZdxTurnedOff(boolean isDeviceZdxTurnedOff) {
        editor.putBoolean(DEVICE_ZDX_TURNED_OFF_KEY, isDeviceZdxTurnedOff);
        editor.commit();
    }

    public void setExcludeIpv4Routes(HashSet<String> excludeIpv4Routes) {
        // A null set is stored as the JSON "[]", so getExcludeIpv4Routes later returns an empty
        // set rather than null.
        if (excludeIpv4Routes == null) {
            excludeIpv4Routes = new HashSet<String>();
        }
        HashSet<String> copyOfExcludeRoutes = new HashSet<String>(excludeIpv4Routes);
        putValue(EXCLUDE_IPV4_ROUTES_KEY, new Gson().toJson(copyOfExcludeRoutes), false);
    }

    public void setExcludeIpv6Routes(HashSet<String> excludeIpv6Routes) {
        if (excludeIpv6Routes == null) {
            excludeIpv6Routes = new HashSet<String>();
        }

        HashSet<String> copyOfExcludeRoutes = new HashSet<String>(excludeIpv6Routes);
        putValue(EXCLUDE_IPV6_ROUTES_KEY, new Gson().toJson(copyOfExcludeRoutes), false);
    }

    public void setAutoEnrolConfigSatisfied(boolean autoEnrolConfigSatisfied) {
        editor.putBoolean(AUTO_ENROL_SATISFIED_KEY, autoEnrolConfigSatisfied);
        // This flag is saved with apply, unlike the commit used by the other flag setters.
        editor.apply();
    }

    public void setLogged(boolean isLogged) {
        editor.putBoolean(IS_LOGGED_KEY, isLogged);
        editor.commit();
    }

    public void setNat64Routes(HashSet<String> nat64routes) {
        // Same null handling as the exclude-route setters: null is stored as "[]".
        HashSet<String> routes = (nat64routes == null ? new HashSet<String>() : nat64routes);
        HashSet<String> copyOfNat64routes = new HashSet<String>(routes);
        putValue(NAT64_ROUTES_KEY, new Gson().toJson(copyOfNat64routes), false);
    }

    public void setNotificationIcon(int iconId) {
        // Written as an int through putValue and read back by getInt, which falls back to
        // DrawableIds.DEFAULT_ICON when the key is unset.
        putValue(NOTIFICATION_ICON_KEY, iconId, false);
    }

    public void setPacketCapture(boolean isPacketCapture) {
        editor.putBoolean(PACKET_CAPTURE_KEY, isPacketCapture);
        editor.commit();
    }

    public void setUuidForUser(String userUuid) {
        putValue(UUID_FOR_USER_KEY, userUuid, false);
    }

    public void setLastTunnelState(String zccStatus) {
        // Only the in-memory field changes; nothing is written to the store.
        lastTunnelState = zccStatus;
    }

    public void setTunStatus(String activeNwInterfaceDetails) {
        putValue(TUN_STATUS_KEY, activeNwInterfaceDetails, true);
    }

    public void setTunnelConfig(TunnelConfigurationObject tunnelConfig) {
        // A null config, or one whose clientConfig is null, is ignored, so both the stored JSON
        // and the cache keep their previous values.
        if (tunnelConfig != null && tunnelConfig.clientConfig != null) {
            String tunnelConfigJson = JsonManager.toJson(tunnelConfig);
            putValue(TUNNEL_CONFIG_KEY, tunnelConfigJson, true);
            this.tunnelConfig = tunnelConfig;
        }
    }

    public void setTunnelConfigFromJson(String tunnelConfig) {
        // The raw string is written first. The cache is replaced only when the string is
        // non-empty, and the isEmpty call needs a non-null argument.
        putValue(TUNNEL_CONFIG_KEY, tunnelConfig, true);
        if (!tunnelConfig.isEmpty()) {
            this.tunnelConfig = JsonManager.fromJson(tunnelConfig, TunnelConfigurationObject.class);
        }
    }

    public void setUserLogMode(int userLogMode) {
        putValue(USER_LOG_MODE_KEY, userLogMode, true);
    }

    public void setUserSession(String userSession) {
        putValue(USER_SESSION_KEY, userSession, false);
    }

    public void setVpnDeleted(boolean isVpnDeleted) {
        editor.putBoolean(VPN_DELETED_KEY, isVpnDeleted);
        editor.commit();
    }

    public void setZdxStatus(String zdxStatus) {
        putValue(ZDX_STATUS_KEY, zdxStatus, true);
    }

    public void setDeviceZdxConfig(String zdxConfig) {
        putValue(DEVICE_ZDX_CONFIG_KEY, zdxConfig, true);
    }

    public void setZiaAuthErrorTimestamp(long timestamp) {
        putValue(ZIA_AUTH_ERROR_TIMESTAMP_KEY, timestamp, false);
    }

    public void setZpnSearchDomains(String zpnSearchDomains) {
        putValue(ZPN_SEARCH_DOMAINS_KEY, zpnSearchDomains, false);
    }

    public void clearUserSession() {
        ZLogger.i(TAG, "Storing logMode in temporary var currentLogMode");
        // The log mode is read before the clear removes it and is written back after the commit,
        // so it is the only value that survives.
        int currentLogMode = this.getUserLogMode();
        ZLogger.d(TAG, "clearUserSession Called");
        editor.clear();
        editor.commit();
        setUserLogMode(currentLogMode);
        // Dropping the cache makes getTunnelConfig read the store again, and with the store
        // cleared it returns null.
        tunnelConfig = null;
    }

    public String getActiveNwInterfaceDetails() {
        return getString(ACTIVE_NW_INTERFACE_KEY, "");
    }

    public boolean isAlwaysOnVpn() {
        return  preferences.getBoolean(ALWAYS_ON_VPN_KEY, false);
    }

    public String getClientIp() {
        return getString(CLIENT_IP_KEY, null);
    }

    public String getClientGateway() {
        return getString(CLIENT_GATEWAY_KEY, null);
    }

    public String getClientDns() {
        return getString(CLIENT_DNS_KEY, null);
    }

    public boolean isDeviceInIdleMode() {
        return preferences.getBoolean(DEVICE_IDLE_MODE_KEY, false);
    }

    public boolean isDeviceZdxTurnedOff() {
        return preferences.getBoolean(DEVICE_ZDX_TURNED_OFF_KEY, false);
    }

    public HashSet<String> getExcludeIpv4Routes() {
        // A missing key is treated as the JSON "[]", which Gson turns into an empty set. The
        // TypeToken carries the generic type so that the elements come back as String.
        String json = getString(EXCLUDE_IPV4_ROUTES_KEY, null);
        if (json == null) {
            json = new Gson().toJson(new HashSet<String>());
        }
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        HashSet<String> excludeIpv4Routes = new Gson().fromJson(json, type);
        return excludeIpv4Routes;
    }

    public HashSet<String> getExcludeIpv6Routes() {
        // Same missing-key handling as getExcludeIpv4Routes.
        String json = getString(EXCLUDE_IPV6_ROUTES_KEY, null);
        if (json == null) {
            json = new Gson().toJson(new HashSet<String>());
        }
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        HashSet<String> excludeIpv6Routes = new Gson().fromJson(json, type);
        return excludeIpv6Routes;
    }

    public boolean isAutoEnrolConfigSatisfied() {
        return preferences.getBoolean(AUTO_ENROL_SATISFIED_KEY, false);
    }

    public HashSet<String> getNat64Routes() {
        // Same missing-key handling as getExcludeIpv4Routes.
        String json = getString(NAT64_ROUTES_KEY, null);
        if (json == null) {
            json = new Gson().toJson(new HashSet<String>());
        }
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        HashSet<String> nat64routes = new Gson().fromJson(json, type);
        return nat64routes;
    }

    public int getNotificationIcon() {
        return getInt(NOTIFICATION_ICON_KEY, DrawableIds.DEFAULT_ICON);
    }

    public boolean isPacketCapture() {
        return preferences.getBoolean(PACKET_CAPTURE_KEY, false);
    }

    public String getLastTunnelState() {
        return lastTunnelState;
    }

    public String getTunStatus() {
        return getString(TUN_STATUS_KEY, null);
    }

    public TunnelConfigurationObject getTunnelConfig() {
        // Lazy load: the JSON is parsed only when the cache is empty. A null or empty stored
        // string leaves the result null, so callers must handle null. The parsed object is then
        // reused until setTunnelConfig, setTunnelConfigFromJson or clearUserSession replaces it.
        if (tunnelConfig == null) {
            String tunnelConfigJson = getString(TUNNEL_CONFIG_KEY, null);
            if (tunnelConfigJson != null && !tunnelConfigJson.isEmpty()) {
                tunnelConfig = JsonManager.fromJson(tunnelConfigJson, TunnelConfigurationObject.class);
            }
        }
        return tunnelConfig;
    }

    public int getUserLogMode() {
        // 0 when the key is unset, which includes right after a clear that has not yet been
        // followed by setUserLogMode.
        return getInt(USER_LOG_MODE_KEY, 0);
    }
}
