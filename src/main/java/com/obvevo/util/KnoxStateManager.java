package com.obvevo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvevo.api.KnoxApiInteractor;

/**
 * Keeps the Knox state of this device in its own preferences file: whether Knox (ObveVo) is
 * enabled, whether the firewall reroute rules are on, and whether the Knox licence still has to
 * be activated. The defaults are those DeviceManager.migrateKnoxState sets before it reads the
 * legacy keys: Knox off, rules off, activation needed.
 */
public class KnoxStateManager {

    private static final String PREFERENCE_FILE = "KnoxStatePreferences";
    private static final String KEY_OBVEVO_ENABLED = "obvevo_enabled";
    private static final String KEY_FW_RULES_ENABLED = "fw_rules_enabled";
    private static final String KEY_KNOX_ACTIVATION_NEEDED = "knox_activation_needed";

    private final SharedPreferences sharedPreferences;

    public KnoxStateManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public boolean isDeviceObveVoEnabled() {
        return sharedPreferences.getBoolean(KEY_OBVEVO_ENABLED, false);
    }

    public void setObveVoEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(KEY_OBVEVO_ENABLED, enabled).apply();
    }

    public boolean isFirewallRulesEnabled() {
        return sharedPreferences.getBoolean(KEY_FW_RULES_ENABLED, false);
    }

    public void setFirewallRulesEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(KEY_FW_RULES_ENABLED, enabled).apply();
    }

    public boolean getKnoxActivationNeeded() {
        return sharedPreferences.getBoolean(KEY_KNOX_ACTIVATION_NEEDED, true);
    }

    public void setKnoxActivationNeeded(boolean needed) {
        sharedPreferences.edit().putBoolean(KEY_KNOX_ACTIVATION_NEEDED, needed).apply();
    }

    /**
     * The Knox firewall can be used only on a device where Knox support was detected.
     */
    public boolean canUseFW() {
        return KnoxApiInteractor.isKnoxSupported();
    }
}
