/*
 * Base for preference-backed managers: opens the named preference file in private mode (0, the
 * value of Context.MODE_PRIVATE) and keeps one editor that subclasses share for all writes.
 */
package com.landeto.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    protected Context context;
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    private static final int PRIVATE_MODE = 0;

    public SharedPreferenceManager(Context context, String preferenceFile) {
        this.context = context;
        this.sharedPreferences = this.context.getSharedPreferences(preferenceFile, PRIVATE_MODE);
        this.editor = sharedPreferences.edit();
        this.editor.commit();
    }
}
