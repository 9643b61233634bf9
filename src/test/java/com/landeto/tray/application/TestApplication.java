package com.landeto.tray.application;

import android.provider.Settings;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;

import java.security.SecureRandom;

import keystore.AndroidCAStoreProvider;
import keystore.AndroidKeyStoreProvider;

/**
 * Robolectric runs this in place of the manifest's Application (its "Test" + name rule): the real
 * Application, with the host's key stores installed first, as a device would have them. Each test
 * starts the app anew in one JVM, so Firebase's process-wide apps are cleared as a new process would have them.
 */
public class TestApplication extends Application {
    /** The device's Android id: 64 random bits in hex, fixed for the device (this JVM), as a device gives each app. */
    private static final String ANDROID_ID = String.format("%016x", new SecureRandom().nextLong());

    static {
        AndroidKeyStoreProvider.install();
        AndroidCAStoreProvider.install();
    }

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        // A device has an Android id, names the main process after the package and creates the manifest's providers (WorkManager's
        // start-up provider among them) before onCreate; Robolectric does neither. WorkManager outlives a test's app.
        getApplicationInfo().processName = getPackageName();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        }
        super.onCreate();
    }
}
