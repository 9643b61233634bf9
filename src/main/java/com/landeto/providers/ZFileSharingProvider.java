/*
 * Serves log bundles and status snapshots to other apps through ContentProvider query and openFile
 * calls, each routed by its UriMatcher code. A query on a log URI reuses the bundle from an
 * earlier call if its file still exists. Otherwise it builds a new bundle on a worker thread that
 * the caller joins, then returns a one-row cursor with the file's name and size. openFile instead
 * deletes the previous bundle and builds a fresh one before opening it read-only. encFilePath,
 * zipFilePath and resultCursor are shared across these paths. The status, CPU and device-info URIs
 * return cursors built on the spot; device info is read from the newest rows of a table in a
 * SQLite file under the log directory.
 */
package com.landeto.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import app.util.JsonManager;
import app.diagnostics.TrayUtilities;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import store.ConfigStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import app.tunnel.TunnelState;
import app.tunnel.ClientState;

import com.landeto.tray.managers.FileManager;
import com.landeto.tray.managers.AppPreferences;

/**
 * Provider that shares log bundles, tunnel status, CPU stats and device info.
 */
public class ZFileSharingProvider extends ContentProvider {

    private static final String TAG = ZFileSharingProvider.class.getName();
    /**
     * These are the match codes returned by uriMatcher.match. A URI that matches none of them
     * yields UriMatcher.NO_MATCH and falls into the default branches.
     */
    private static final int ENC_LOG_FILE = 1;
    private static final int ZIP_LOG_FILE = 2;
    private static final int ZIP_FILE_FOR_DOWANLOAD = 3;
    private static final int ZIP_LOG_FILE_CLEAR = 4;
    private static final int ZPA_ZIA_STATUS = 5;
    private static final int CPU_STATS = 6;
    private static final int DEVICE_INFO = 7;
    private static final UriMatcher uriMatcher;
    /**
     * Taken only around the cursor build for an existing encrypted bundle; queryInternal is itself
     * synchronized on the provider instance.
     */
    private static final Object lock = new Object();

    static {
        uriMatcher =
                new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "enc_log_file",
                ENC_LOG_FILE);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "zip_log_file",
                ZIP_LOG_FILE);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "zip_file_for_download",
                ZIP_FILE_FOR_DOWANLOAD);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "zip_log_clear",
                ZIP_LOG_FILE_CLEAR);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "tunnel_status",
                ZPA_ZIA_STATUS);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "cpu_stats",
                CPU_STATS);
        uriMatcher.addURI("landeto.com.landeto.zapp_content_provider", "deviceinfo/*",
                DEVICE_INFO);
    }

    /**
     * Builds the encrypted and zip bundles. It is assigned in onCreate, and every bundle path
     * dereferences it without a null check.
     */
    private FileManager appDataCleaner;
    private Context context;
    /**
     * Holds the path of the last encrypted bundle. Query reuses it while the file exists, and
     * getFileName deletes the file and replaces the path.
     */
    private String encFilePath;
    private String zipFilePath;
    /**
     * queryInternal returns this after the log and clear branches. If a build throws, the cursor
     * from an earlier query is left in place and returned again.
     */
    private Cursor resultCursor;
    private CompanyInfoObject companyObject;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        // Only the two log-file codes advertise application/zip; every other URI, DEVICE_INFO
        // included, gets an empty array.
        switch (uriMatcher.match(uri)) {
            case ENC_LOG_FILE:
            case ZIP_LOG_FILE:
                return new String[]{"application/zip"};
            case DEVICE_INFO:
            default:
                return new String[]{};
        }
    }

    @Override
    public String getType(Uri uri) {

        // ZIP_FILE_FOR_DOWANLOAD reports application/txt here, even though getFileName builds it
        // through the same zip path as ZIP_LOG_FILE. Unmatched URIs get an empty string rather
        // than null.
        switch (uriMatcher.match(uri)) {
            case ZIP_LOG_FILE:
            case ENC_LOG_FILE:
                return "application/zip";
            case ZIP_FILE_FOR_DOWANLOAD:
                return "application/txt";
            default:
                return "";
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        // Both openFile overloads ignore the mode and the cancellation signal, and always open the
        // file read-only.
        return openLogFile(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openLogFile(uri);
    }

    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> writer) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, writer);
    }

    /**
     * A null path from getFileName, caused by an unmatched URI or a failed build, makes openFile
     * return null rather than throw. ParcelFileDescriptor.open throws FileNotFoundException if the
     * file at the path is missing.
     */
    private ParcelFileDescriptor openLogFile(Uri uri) throws FileNotFoundException {
        String fileLocation = getFileName(uri);

        if (fileLocation != null) {
            ParcelFileDescriptor pfd =
                    ParcelFileDescriptor.open(new File(fileLocation),
                            ParcelFileDescriptor.MODE_READ_ONLY);
            return pfd;
        }

        return null;
    }

    /**
     * Builds a new bundle on every call after deleting the previous file, so a second open
     * invalidates the path from the first. ZIP_LOG_FILE and ZIP_FILE_FOR_DOWANLOAD share the
     * single zipFilePath.
     */
    private String getFileName(Uri uri) {
        String fileLocation = null;
        try {
            switch (uriMatcher.match(uri)) {
                case ENC_LOG_FILE:
                    // Read on every call so the log settings follow the current company config. A
                    // null configuration or company info throws and ends in the catch.
                    companyObject = ConfigStore.getInstance().getAppInfo().clientPolicy.companyInfo;

                    if (encFilePath != null) {
                        File file = new File(encFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // Recording the new path in encFilePath lets a later query describe this same
                    // bundle instead of building another.
                    fileLocation = encFilePath = appDataCleaner.createEncryptedBundle(null, false, companyObject.zappLogsFileExtension, companyObject.zappLogsPublicKey);
                    break;
                case ZIP_LOG_FILE:
                case ZIP_FILE_FOR_DOWANLOAD:
                    if (zipFilePath != null) {
                        File file = new File(zipFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    fileLocation = zipFilePath = appDataCleaner.createZipBundleToSend();
                    break;
                default:
                    ZLogger.w(TAG, "Project provided does not have any meaning " + uri.toString());
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Error in getFileName", e);
            return null;
        }

        return fileLocation;
    }

    /**
     * Builds the bundle on a new thread but joins it at once, so the caller blocks until the build
     * ends. Thread.join also guarantees the caller sees the resultCursor the worker wrote. On
     * failure, the only trace is the log entry, and resultCursor keeps its old value.
     */
    private void createEncryptedBundle(final String[] projection) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        if (Thread.interrupted()) {
                            ZLogger.d(TAG, "Interrupted thread");
                            return;
                        }

                        try {
                            companyObject = ConfigStore.getInstance().getAppInfo().clientPolicy.companyInfo;

                            encFilePath = appDataCleaner.createEncryptedBundle(null, false, companyObject.zappLogsFileExtension, companyObject.zappLogsPublicKey);
                            File file = new File(encFilePath);
                            resultCursor = buildCursor(file, projection);
                        } catch (Exception e) {
                            ZLogger.logErrorWithTrace(TAG, "Error while creating encrypted bundle", e);
                        }

                    }
                });

        thread.start();

        try {
            // join throws InterruptedException if the calling thread is interrupted. The wait then
            // ends early while the worker thread keeps running.
            thread.join();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception in wait, while creating encrypted bundle: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses the same start-and-join pattern as createEncryptedBundle. Its run body has no catch, so
     * an exception from the zip build ends the worker thread and leaves resultCursor unchanged.
     */
    private void createZippedBundle(final String[] projection) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        if (Thread.interrupted()) {
                            ZLogger.d(TAG, "Interrupted thread");
                            return;
                        }

                        zipFilePath = appDataCleaner.createZipBundleToSend();
                        File file = new File(zipFilePath);
                        resultCursor = buildCursor(file, projection);

                    }
                });

        thread.start();

        try {
            thread.join();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception in wait, while creating zipped bundle: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreate() {
        appDataCleaner = new FileManager(getContext());
        context = getContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryInternal(uri, projection);
    }

    /**
     * Being synchronized, concurrent queries run one at a time, including the blocking bundle
     * builds. A null projection defaults to display name and size, the only two columns
     * buildCursor fills.
     */
    private synchronized Cursor queryInternal(Uri uri, String[] projection) {
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE};
        }
        ZLogger.d(TAG, "Query for provider : " + uri.toString());

        switch (uriMatcher.match(uri)) {
            case ENC_LOG_FILE:
                // Builds anew when no path is recorded or the recorded file is gone; otherwise it
                // describes the existing file without rebuilding it.
                if (encFilePath == null || encFilePath.isEmpty()) {
                    createEncryptedBundle(projection);
                } else {
                    File file = new File(encFilePath);
                    if (file.exists()) {
                        synchronized (lock) {
                            resultCursor = buildCursor(file, projection);
                        }
                    } else {
                        createEncryptedBundle(projection);
                    }
                }

                break;
            case ZIP_LOG_FILE:
                // Unlike the encrypted case, an existing zip returns its cursor directly and does
                // not update resultCursor.
                if (zipFilePath != null && !zipFilePath.isEmpty()) {
                    File file = new File(zipFilePath);
                    if (file.exists()) {
                        return buildCursor(file, projection);
                    }
                }
                // A null application context ends the query with null before any build is tried.
                if (Application.getAppContext() == null) {
                    ZLogger.e(TAG, "Can not create zip as Application context is null. Try again..");
                    return null;
                }
                createZippedBundle(projection);

                break;
            case ZIP_LOG_FILE_CLEAR:
                // Deletes the cached files and then returns whatever resultCursor an earlier query
                // left behind, which may be null.
                clearCachedLogs();
                break;
            case ZPA_ZIA_STATUS:
                ZLogger.d(TAG, "Content Provider for Zia Zpa ZDX Status called.");
                MatrixCursor zpaZiaZdxStatusCursor =
                        new MatrixCursor(new String[]{"Status"});
                // Both states are parsed from stored JSON text. A null parse result leaves the
                // matching values at Unknown/Unavailable.
                TunnelStatusObject tunnelStatus = JsonManager.fromJson(TunnelLibraryInterface.getTunnelState(), TunnelStatusObject.class);
                ZDXStatusObject zdxStatus = JsonManager.fromJson(AppPreferences.getInstance().getZdxStatus(), ZDXStatusObject.class);
                String zpaState = "Unknown/Unavailable";
                String ziaState = "Unknown/Unavailable";
                String zdxState = "Unknown/Unavailable";

                try {
                    if (tunnelStatus != null) {
                        // zpnState and proxyState hold numeric text, and the parses run in order.
                        // If proxyState is not numeric, zpaState is already set but ziaState and
                        // zdxState keep their defaults.
                        zpaState = TunnelState.fromCode(Integer.parseInt(tunnelStatus.zpnState)).toString();
                        ziaState = TunnelState.fromCode(Integer.parseInt(tunnelStatus.proxyState)).toString();
                    }

                    if (zdxStatus != null)
                        zdxState = ClientState.fromCode(zdxStatus.upmServiceState).toString();
                } catch (NumberFormatException numberFormatException) {
                    ZLogger.logErrorWithTrace(TAG, "Exception while getting status", numberFormatException);
                }

                ZLogger.d(TAG, "ZIA: " + ziaState + " ZPA: " + zpaState + " ZDX: " + zdxState);
                // Returns one row with one column: the three states joined by single spaces, in
                // zpaState, ziaState, zdxState order.
                zpaZiaZdxStatusCursor.addRow(new Object[]{zpaState + " " + ziaState + " " + zdxState});
                return zpaZiaZdxStatusCursor;
            case CPU_STATS:
                ZLogger.d(TAG, "Content Provider for Cpu Stats Called.");
                MatrixCursor cpuInfoCursor =
                        new MatrixCursor(new String[]{"Status"});
                String cpuUsage = TrayUtilities.getCpuUsage();
                cpuInfoCursor.addRow(new Object[]{cpuUsage});
                return cpuInfoCursor;
            case DEVICE_INFO:
                // Splits the last segment on "-" into a database name and a table name;
                // "stats-cpu" gives database stats and table cpu. A segment with no "-" leaves one
                // part, so index 1 throws ArrayIndexOutOfBoundsException. In "a-b-c" the table
                // name is b.
                List<String> segments = uri.getPathSegments();
                String lastSegment = segments.get(segments.size() - 1);
                String[] lastSegmentParts = lastSegment.split("-");
                return queryDatabase(lastSegmentParts[0], lastSegmentParts[1]);
            default:
                ZLogger.i(TAG, "query for provider : default for input " + uriMatcher.match(uri));
        }

        return resultCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // update changes nothing and always reports one affected row; insert below stores nothing
        // and returns the URI it was given.
        return 1;
    }

    /**
     * Makes a one-row cursor with one column per projection entry. Only display name and size,
     * matched ignoring case, get values, so any other requested column stays null. File.length
     * returns 0 for a missing file.
     */
    private Cursor buildCursor(File file, String[] projection) {
        MatrixCursor cursor =
                new MatrixCursor(projection);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String col : projection) {
            if (col.equalsIgnoreCase(OpenableColumns.DISPLAY_NAME)) {
                builder.add(col, file.getName());
            }

            if (col.equalsIgnoreCase(OpenableColumns.SIZE)) {
                builder.add(col, file.length());
            }
        }
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        return queryInternal(uri, projection);
    }

    /**
     * Deletes only regular files directly inside ztmp, not subfolders. listFiles returns null on
     * an I/O error; the loop then throws, and the catch logs it.
     */
    private void clearCachedLogs() {
        try {
            File ztmpDir = new File(Application.getLogDirPath(), "/ztmp");
            if (ztmpDir.exists()) {
                File files[] = ztmpDir.listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Exception while clearing cached logs", e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    /**
     * Methode, retournant le dernier enregistrement d'une table de la base de données.
     *
     * @param dbName    : le nom de la base de données.
     * @param tableName : le nom de la table de la base de données.
     * @return : Une entrée de la table de la base de données.
     */
    public Cursor queryDatabase(String dbName, String tableName) {
        // Null or empty names return null before any file access.
        if (dbName == null || dbName.isEmpty() || tableName == null || tableName.isEmpty()) {
            ZLogger.d(TAG, "Database name or table name not provided");
            return null;
        }
        ZLogger.d(TAG, "DB Name: " + dbName);
        ZLogger.d(TAG, "Table Name: " + tableName);

        // For example, dbName "stats" gives <log dir>/stats.db.
        String dbPath = Application.getLogDirPath() + "/" + dbName + ".db";
        ZLogger.d(TAG, "DB File Path: " + dbPath);

        File file = new File(dbPath);
        // The check compares canonical paths, so a dbName such as "../x" resolves outside the log
        // directory and is refused.
        if (!isInsideDirectory(new File(Application.getLogDirPath() + "/"), file)) {
            ZLogger.d(TAG, "Db file is outside the log directory");
            return null;
        }
        if (!file.exists()) {
            ZLogger.d(TAG, "Db file does not exist");
            return null;
        }

        // The table name comes from the URI, so quote it as an SQL identifier
        String quotedTableName = "\"" + tableName.replace("\"", "\"\"") + "\"";

        SQLiteDatabase myDatabase = null;
        Cursor resultSet = null;
        try {
            myDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            // Returns every row whose timestamp equals the table's maximum, so tied timestamps
            // give several rows. If the table has no timestamp column, rawQuery throws
            // SQLiteException, which is logged and leads to a null return. The result passes
            // through TrayUtilities.copyCursor before the finally block closes the database.
            resultSet = TrayUtilities.copyCursor(myDatabase.rawQuery("SELECT * FROM " + quotedTableName + " WHERE timestamp = (SELECT MAX(timestamp) FROM " + quotedTableName + ")", null));
        } catch (SQLiteException e) {
            ZLogger.logErrorWithTrace(TAG, "Error while accessing database", e);
        } finally {
            if (myDatabase != null)
                myDatabase.close();
        }

        return resultSet;
    }

    /**
     * Appending the separator stops a sibling directory such as "logs2" from passing as inside
     * "logs". getCanonicalPath resolves ".." and symbolic links before the prefix test, and an
     * IOException counts as outside.
     */
    private boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            ZLogger.logErrorWithTrace(TAG, "Error while resolving db file path", e);
            return false;
        }
    }
}
