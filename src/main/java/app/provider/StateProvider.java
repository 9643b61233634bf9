package app.provider;

import app.locator.ServiceLocator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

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

    /**
     * The host creates the provider when the process starts; from then on isLoaded reports true.
     */
    @Override
    public boolean onCreate() {
        loaded.set(true);
        return true;
    }

    // The provider holds no table: it exists to be loaded at process start.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
