package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.landeto.common.Logger.ZLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Base of the preference stores: one named file encrypted with the app's master key. When the
 * store cannot be opened, preferences stays null and the subclasses' getInstance builds a new
 * instance on the next call.
 */
public class SecurePreferences {
    protected SharedPreferences preferences;
    /** The same store as preferences, under the name some subclasses use. */
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    protected SecurePreferences(String fileName, Context context, MasterKey masterKey) {
        try {
            preferences = EncryptedSharedPreferences.create(context, fileName, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            prefs = preferences;
            editor = preferences.edit();
        } catch (GeneralSecurityException | IOException e) {
            ZLogger.e("SecurePreferences", "Unable to open " + fileName + ": " + e.getMessage());
        }
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /** commit writes at once; otherwise the write is applied in the background. */
    protected void putValue(String key, String value, boolean commit) {
        save(editor.putString(key, value), commit);
    }

    protected void putValue(String key, int value, boolean commit) {
        save(editor.putInt(key, value), commit);
    }

    protected void putValue(String key, long value, boolean commit) {
        save(editor.putLong(key, value), commit);
    }

    protected String getPref(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    protected void savePref(String key, String value, boolean commit) {
        putValue(key, value, commit);
    }

    private static void save(SharedPreferences.Editor edit, boolean commit) {
        if (commit) {
            edit.commit();
        } else {
            edit.apply();
        }
    }
}
