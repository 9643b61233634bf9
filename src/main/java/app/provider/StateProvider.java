package app.provider;

import app.locator.ServiceLocator;

import android.content.ContentProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class StateProvider extends ContentProvider {

    /**
     * Captured once at class initialization, so getInstance returns this same reference on every
     * call.
     */
    private static ServiceLocator sharedInstance = ServiceLocator.getInstance();

    private static AtomicBoolean loaded = new AtomicBoolean(false);

    public static ServiceLocator getInstance() {
        return sharedInstance;
    }

    public static boolean isLoaded() {
        return loaded.get();
    }

}
