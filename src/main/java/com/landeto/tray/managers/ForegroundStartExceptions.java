package com.landeto.tray.managers;

import android.app.ForegroundServiceStartNotAllowedException;

/** Tells whether an object is a {@link ForegroundServiceStartNotAllowedException}. */
public final class ForegroundStartExceptions {
    /**
     * Accepts any Object. Null and unrelated types yield false.
     */
    public static boolean isForegroundStartNotAllowed(Object throwable) {
        return throwable instanceof ForegroundServiceStartNotAllowedException;
    }
}
