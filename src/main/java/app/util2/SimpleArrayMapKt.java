package app.util2;

import H4.t_2;

import V.f_2;

public final class SimpleArrayMapKt {
    /**
     * Returns defaultValue whenever the lookup yields null; the cast to T is unchecked.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T getOrDefault(f_2 $this$getOrDefault, f_2.a_2<T> key, T defaultValue) {
        t_2.e($this$getOrDefault, "<this>");
        t_2.e(key, "key");
        Object result = $this$getOrDefault.b(key);
        return result == null ? defaultValue : (T) result;
    }
}
