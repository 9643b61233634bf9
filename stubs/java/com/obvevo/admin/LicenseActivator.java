/*
 * Stand-in for the Knox licence activation helper (com.obvevo.admin, not in the sources; it hands the
 * licence keys to Samsung's licence server). No licence can be had here: every activation is refused.
 */
package com.obvevo.admin;

import android.content.Context;

public class LicenseActivator {

    public LicenseActivator(Context context, String backwardCompatibleKey, String key) {
    }

    /** Refuses: returns false and activates nothing. */
    public boolean activate() {
        return false;
    }
}
