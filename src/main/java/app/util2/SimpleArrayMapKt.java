/*
 * Reads a DataStore Preferences value, falling back to a default when the key is absent.
 */
package app.util2;

import kotlin.jvm.internal.Intrinsics;

import androidx.datastore.preferences.core.Preferences;

public final class SimpleArrayMapKt {
    @SuppressWarnings("unchecked")
    public static final <T> T getOrDefault(Preferences $this$getOrDefault, Preferences.Key<T> key, T defaultValue) {
        Intrinsics.checkNotNullParameter($this$getOrDefault, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Object result = $this$getOrDefault.get(key);
        // A missing key reads as null and yields defaultValue; otherwise the value is cast,
        // unchecked, to the key's type.
        return result == null ? defaultValue : (T) result;
    }
}
