/*
 * Builds diagnostic log bundles and provides general file helpers for reading, writing, deleting,
 * listing and copying files. collectLogFiles writes report files, dumps logcat into the meta
 * directory and merges the meta and log directory listings with any caller paths.
 * createEncryptedBundle filters that list and hands it to AuthLibraryInterface for encryption,
 * while createZipBundleToSend writes a plain zip through addFileToZip. Both bundle methods and
 * copyUriToTempFile use the "ztmp" folder under the meta directory, and copyUriToTempFile empties
 * that folder. So a bundle made before a URI copy is deleted by that copy.
 */
package com.landeto.tray.managers;

import app.util.JsonManager;

import store.ConfigStore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;

import app.diagnostics.TrayUtilities;

import errors.ExceptionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
    /**
     * Shared by both bundle methods to stamp file names. SimpleDateFormat is not thread-safe, so
     * calls on one instance must not run at the same time.
     */
    private final DateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Writes the device log buffer to a fixed file name inside logdir and returns that path
     * whether or not logcat succeeded.
     */
    private String dumpLogcat(String logdir) {
        Runtime runtime = Runtime.getRuntime();
        String logPath = logdir + "/Landeto-Android-Logcat.log";
        try {
            File dir = new File(logdir);
            // If mkdirs returns false, that is only logged and the method carries on to run
            // logcat.
            if (!dir.mkdirs()) {
                ZLogger.e(FileManager.class.getSimpleName(), "Dir create failed for: " + dir.getName());
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            // The -d flag makes logcat dump the current buffer and exit, so waitFor returns once
            // the file is written. A failure to start the process or an interrupt is logged, and
            // the path is still returned.
            runtime.exec("logcat -d -v threadtime -f" + logPath).waitFor();
        } catch (IOException | InterruptedException e) {
            ZLogger.e(FileManager.class.getSimpleName(), "Error executing logcat command: " +
                    e.getLocalizedMessage());
        }
        return logPath;
    }

    /**
     * Copies until read returns 0 or less. An IOException is logged and rethrown unchecked; the
     * caller closes both streams.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(), "IOException while copying content", e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the "_data" column from the first row of a content query. It returns null when the
     * cursor is null or empty, or when any exception is thrown. The cursor is closed on every path
     * through the finally block.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first matching row is used, and any further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            ZLogger.e(FileManager.class.getSimpleName(),
                    "Error getting data column for uri: " + uri + ", selection: " + selection +
                            ", selectionArgs: " + Arrays.toString(selectionArgs) + " : " +
                            e.getLocalizedMessage());
            Log.e(FileManager.class.getSimpleName(), "Exception: " + ExceptionUtils.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Maps a URI to a file name or path, depending on its kind. Document URIs give their display
     * name, content URIs give a path segment or the "_data" column, file URIs give their path, and
     * any other scheme gives null.
     */
    public static String resolveFileName(Context context, Uri uri) {
        // Any URI whose text contains ".." is rejected before any query runs.
        if (uri.toString().contains("..")) {
            return null;
        }

        // Exceptions from this query are not caught here and reach the caller. A document with no
        // "_display_name" column yields null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String filename = null;
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            String INDEX_NULL_VALUE = "_display_name";
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(INDEX_NULL_VALUE);
                if (columnIndex >= 0) {
                    filename = cursor.getString(columnIndex);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            return filename;
        }

        // The scheme check ignores case, so "CONTENT" and "File" take the same branches as
        // lowercase schemes.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * True only when the authority equals this one fixed string exactly. For such URIs,
     * resolveFileName returns the last path segment without querying.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Returns the sorted, de-duplicated list of paths to bundle. It has side effects first: it
     * writes the app info and device property reports, and the encrypted config file when logged
     * in. It then writes the app info dump and a fresh logcat file, so all of these appear in the
     * meta directory listing taken afterwards.
     */
    private List<String> collectLogFiles(List<String> filesToZipAndUpload) {
        final List<String> filesToZip;
        String encryptionExtension;
        String encryptionKey;
        String configJSON;

        // Write Application info report to file
        TrayUtilities.writeFile("/AppInfo.log", TrayUtilities.getAppInfoReport());

        TrayUtilities.writeFile("/DeviceProperties.log",
                TrayUtilities.getDeviceProperties());

        // When logged in, the client policy is serialized, encrypted with the company's extension
        // and public key, and then deleted in plain form.
        if (AppPreferences.getInstance().isLogged()) {
            encryptionExtension =
                    ConfigStore.getInstance().getAppInfo().clientPolicy.companyInfo.zappLogsFileExtension;
            encryptionKey = ConfigStore.getInstance().getAppInfo().clientPolicy.companyInfo.zappLogsPublicKey;

            configJSON = JsonManager.toJson(ConfigStore.getInstance().getAppInfo() != null
                    ? ConfigStore.getInstance().getAppInfo().clientPolicy : null);

            JSONObject json;
            // Re-parsing pretty-prints the JSON with two-space indents. If parsing fails, the
            // unformatted JSON string is written instead.
            try {
                json = new JSONObject(configJSON);
                configJSON = json.toString(2);
            } catch (JSONException e) {
                // ignore
            }

            TrayUtilities.writeFile("/zscalerconfig.json", configJSON);

            // Removes any file at the plain name plus the extension before encrypting. The plain
            // file is then deleted afterwards, so only the encrypted form stays in the listing
            // below.
            this.deleteFile(Application.getMetaDirPath() + "/zscalerconfig.json" + encryptionExtension);
            AuthLibraryInterface.encryptFile(Application.getMetaDirPath() + "/zscalerconfig.json",
                    encryptionExtension, encryptionKey);
            this.deleteFile(Application.getMetaDirPath() + "/zscalerconfig.json");
        }

        if (ConfigStore.getInstance().getAppInfo() != null) {
            TrayUtilities.writeFile("/Landeto-Android-AppInfo", ConfigStore.getInstance().getAppInfo().toString());
        } else {
            ZLogger.d(FileManager.class.getSimpleName(), "AppInfo is null");
        }

        ZLogger.d(FileManager.class.getSimpleName(),
                "LogcatFilePath: " + dumpLogcat(Application.getMetaDirPath()));

        // The listing is not recursive, so files in subfolders such as ztmp are not collected.
        final FileManager fileManager = new FileManager(context);
        final List<String> logFiles = fileManager.getFileList(Application.getMetaDirPath());
        logFiles.addAll(fileManager.getFileList(Application.getLogDirPath()));

        if (filesToZipAndUpload != null && !filesToZipAndUpload.isEmpty()) {
            logFiles.addAll(filesToZipAndUpload);
        }

        // The TreeSet drops duplicate paths and sorts them as strings. A caller path that is
        // already in one of the directories is therefore bundled once.
        final TreeSet<String> logNames = new TreeSet<>(logFiles);

        filesToZip = Arrays.asList(logNames.toArray(new String[1]));

        return filesToZip;
    }

    /**
     * Adds one file under its base name only. Two paths with the same file name give a duplicate
     * entry; putNextEntry then throws a ZipException, which is logged here, and that file is
     * skipped. A read error is also logged rather than thrown, so the caller goes on with the next
     * file.
     */
    private void addFileToZip(ZipOutputStream zipOutputStream, String filePath) {
        FileInputStream fileInputStream = null;
        try {
            final File file = new File(filePath);
            final ZipEntry zipEntry = new ZipEntry(file.getName());
            zipOutputStream.putNextEntry(zipEntry);
            int numberBytesRead;
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[4086];
            while ((numberBytesRead = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, numberBytesRead);
            }
        } catch (IOException e) {
            ZLogger.e(FileManager.class.getSimpleName(),
                    "Error while adding file to zip bundle: " + e.getLocalizedMessage());
            Log.e(FileManager.class.getSimpleName(),
                    "Exception: " + ExceptionUtils.getStackTraceString(e));

        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // closeEntry runs even after a failed read, so the next putNextEntry starts a new
            // entry.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                   // ignore
                }
            }
        }
    }

    /**
     * Returns the encrypted archive path, which is the zip path with ".enc2" added, or an empty
     * string when encryption reports failure or any exception occurs. Capture files (".pcapng")
     * and files whose names start with "KeyDump" are held back from the normal list and handled
     * under the rules below.
     */
    public String createEncryptedBundle(List<String> filesToZipAndUpload, boolean forZdxService, 
                                        String certPem, String serverPublicKey) {
        String zipFilePath, tempDir;
        try {
            boolean ispcap = false;
            ArrayList<File> keydumpfilelist = new ArrayList<>();
            tempDir = Application.getMetaDirPath() + "/ztmp";
            // The pattern has no spaces, so only the colons change. The result is a name like
            // "Landeto-<date>T<hh>-<mm>-<ss>.<millis><zone>.zip".
            String extension = "/Landeto-" +
                    timestampFormat.format(Calendar.getInstance(TimeZone.getDefault()).getTime())
                            .replace(" ", "-")
                            .replace(":", "-") + ".zip";
            zipFilePath = tempDir + extension;
            try {
                final File dir = new File(tempDir);
                if (!dir.mkdirs()) {
                    ZLogger.e(FileManager.class.getSimpleName(), "Dir create failed for: " + dir.getName());
                }
            } catch (Exception e) {
                // ignore
            }


            List<File> pcapfilelist = new ArrayList<File>();
            final List<String> logFiles = collectLogFiles(filesToZipAndUpload);
            final List<String> filesToZip = new ArrayList<>();
            for(int i=0; i < logFiles.size(); i++) {
                ZLogger.d(FileManager.class.getSimpleName(), logFiles.get(i));
                // The ".pcapng" test looks at the full path, while the "KeyDump" test looks only
                // at the base name.
                if (logFiles.get(i).endsWith(".pcapng") || new File(logFiles.get(i)).getName().startsWith("KeyDump")) {
                    ispcap =true;
                    if (new File(logFiles.get(i)).getName().startsWith("KeyDump")) {
                        keydumpfilelist.add(new File(logFiles.get(i)));
                    }
                    else
                        pcapfilelist.add(new File(logFiles.get(i)));
                } else {
                    ZLogger.d(FileManager.class.getSimpleName(), "Included file " + logFiles.get(i));
                    filesToZip.add(logFiles.get(i));
                }
            }
            // Off ChromeOS, every capture and key dump file is left out of the bundle.
            if(ispcap) {
                File[] pcapfiles = pcapfilelist.toArray(new File[0]);
                // Sorts newest first by modification time, so index 0 is the most recent capture.
                Arrays.sort(pcapfiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));

                if(pcapfiles.length >= 1 && Application.isChromeOs()) {
                    File file = pcapfiles[0];
                    ZLogger.d(FileManager.class.getSimpleName(), "Included pcap : " + file.getAbsolutePath());
                    // Integer division by 1,048,576 truncates, so any length below 2 MiB passes.
                    // For example, 1,900,000 bytes gives 1 and is included, while 2,200,000 gives
                    // 2 and is skipped.
                    if (file.length() / (1024*1024) <= 1) {
                        filesToZip.add(file.getAbsolutePath());
                        // Only key dumps modified at or after the chosen capture's time are added.
                        // If the capture is skipped for size, no key dumps are added at all.
                        for (File keyfile : keydumpfilelist) {
                            if (keyfile.lastModified() >= file.lastModified()) {
                                filesToZip.add(keyfile.getAbsolutePath());
                            }
                        }
                    } else {
                        ZLogger.d(FileManager.class.getSimpleName(), "Not adding " + file.getName() + ", because its more than 1MB");
                    }
                }
            }
            // The encryption call receives the zip path, and on success the ".enc2" path is
            // returned.
            if (AuthLibraryInterface.createEncryptedZipArchive(zipFilePath,
                    filesToZip.toArray(new String[1]),
                    forZdxService, certPem, serverPublicKey)) {
                return zipFilePath + ".enc2";
            }
        } catch (Exception e) {
            ZLogger.e(FileManager.class.getSimpleName(), "Error while creating " +
                    "encrypted log bundle:" + e.getLocalizedMessage());
            Log.e(FileManager.class.getSimpleName(), "Exception: " + ExceptionUtils.getStackTraceString(e));
            return "";
        }
        return "";
    }

    /**
     * Writes every collected file into a plain timestamped zip in ztmp and returns its path. It
     * returns null only when an IOException escapes; per-file errors inside addFileToZip do not
     * stop the bundle.
     */
    public String createZipBundleToSend() {
        String zipFilePath = null;
        String tempDir = Application.getMetaDirPath() + "/ztmp";

        try {
            final File dir = new File(tempDir);
            if (!dir.mkdirs()) {
                ZLogger.e(FileManager.class.getSimpleName(), "Dir create failed for: " + dir.getName());
            }
        } catch (Exception e) {
            // ignore
        }

        // Passing null means only the meta and log directory files are bundled.
        final List<String> filesToZip = collectLogFiles(null);
        final String extension = "/Landeto-Android-" +
                timestampFormat.format(Calendar.getInstance(TimeZone.getDefault()).getTime())
                .replace(" ", "-")
                .replace(":", "-") + ".zip";

        zipFilePath = tempDir + extension;

        try {
            final File dir = new File(tempDir);
            if (!dir.exists() && !dir.mkdirs()) {
                ZLogger.e(FileManager.class.getSimpleName(), "Dir create failed for: " + dir.getName());
            }

            final File file = new File(zipFilePath);
            // The file usually does not exist yet, so this delete fails and logs an error before
            // the file is created.
            if (!file.delete()) {
                ZLogger.e(FileManager.class.getSimpleName(), "File delete failed for: " + file.getName());
            }

            if (!file.exists() && !file.createNewFile()) {
                ZLogger.e(FileManager.class.getSimpleName(), "File create failed for: " + file.getName());
            }

            // The stream is closed only on the success path. Each entry is opened and closed
            // inside addFileToZip.
            ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(file.toPath()));
            for (String path : filesToZip) {
                addFileToZip(zipOutputStream, path);
            }
            zipOutputStream.close();

            return zipFilePath;
        } catch (IOException e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(), "IOException while zipping in createZipBundleToSend", e);
        }

        return null;
    }

    /**
     * Returns true whenever no SecurityException occurs, even if the file was missing or delete
     * returned false; that failure is only logged. False comes only from a null or empty path or a
     * SecurityException.
     */
    public boolean deleteFile(String filePath) {
        if (filePath == null || filePath.isEmpty())
            return false;

        File file = new File(filePath);
        try {
            // A missing file counts as success, and nothing is logged for it.
            if (file.exists() && !file.delete()) {
                ZLogger.e(FileManager.class.getSimpleName(), "file delete failed for: " + filePath);
            }
            return true;
        } catch (SecurityException e) {
            ZLogger.e(FileManager.class.getSimpleName(), " Unable to delete file with name : " +
                    filePath + " error " + e.getLocalizedMessage());
            Log.e(FileManager.class.getSimpleName(), "Exception: " + ExceptionUtils.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Deletes regular files and empty subfolders in the top level of directoryName whose name ends
     * with any listed suffix and that were last modified more than two minutes ago. A missing
     * directory still returns true. Any exception is logged and returns false.
     */
    public boolean deleteMatchingFiles(String directoryName, String[] fileEndsWith) {
        try {
            File directory = new File(directoryName);

            if (directory.exists() && directory.isDirectory()) {
                String[] children = directory.list();
                Calendar olderThen = Calendar.getInstance();
                // Calendar is lenient, so a negative minute rolls back the hour. For example, at
                // 10:01 setting minute to -1 gives 09:59.
                olderThen.set(Calendar.MINUTE, olderThen.get(Calendar.MINUTE) - 2);

                if (children != null) {
                    for (String child : children) {
                        File file = new File(directory, child);
                        Date lastModifiedDate = new Date(file.lastModified());
                        // Files touched within the last two minutes are kept, even when they match
                        // a suffix.
                        if (lastModifiedDate.before(olderThen.getTime())) {
                            String fileName = file.getName();
                            for (String fileEndsWithItem : fileEndsWith) {
                                if (fileName.endsWith(fileEndsWithItem)) {
                                    if (!file.delete()) {
                                        ZLogger.e(FileManager.class.getSimpleName(), "File delete failed for: " + child);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(),
                    "Exception in deleteFileList for directoryName " + directoryName, e);
        }
        return false;
    }

    /**
     * The name MainActivity's log clearing calls deleteMatchingFiles by.
     */
    public boolean deleteFiles(String directoryName, String[] fileEndsWith) {
        return deleteMatchingFiles(directoryName, fileEndsWith);
    }

    /**
     * Lists the absolute paths of the non-directory children of one folder, without recursing. A
     * missing or unreadable folder gives an empty list, because listFiles returns null in that
     * case.
     */
    public List<String> getFileList(String directoryPath) {
        List<String> filePaths = new ArrayList<>();

        try {
            File directory = new File(directoryPath);
            File[] children = directory.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.isDirectory()) {
                        filePaths.add(child.getAbsolutePath());
                    }
                }
            }

            ZLogger.v(FileManager.class.getSimpleName(), "Successfully got filelist");
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(), "Exception in getFileList for path " + directoryPath, e);
        }

        return filePaths;
    }

    /**
     * Copies a content URI's data into ztmp under its display name and returns the copy's absolute
     * path. It returns null for names containing "..", for a missing display name, an empty query
     * result or any error. A failed copy can leave a partial file behind.
     */
    public String copyUriToTempFile(Uri uri) {
        if (uri.toString().contains("..")) {
            return null;
        }

        Context appContext = Application.getAppContext();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Cursor cursor = null;
        String retString;
        try {
            final String tempDir = Application.getMetaDirPath() + "/ztmp";
            File dir = new File(tempDir);
            // Every regular file already in ztmp is deleted first, including bundles made earlier
            // by this class.
            if (dir.exists()) {
                File[] children = dir.listFiles();

                if (children != null) {
                    for (File child : children) {
                        if (child.isFile() && !child.delete()) {
                            ZLogger.e(FileManager.class.getSimpleName(), "File delete failed for: " + child.getName());
                        }
                    }
                }
            } else {
                // mkdir creates only the last folder, so the meta directory must already exist.
                if (!dir.mkdir()) {
                    ZLogger.e(FileManager.class.getSimpleName(), "Dir create failed for: " + dir.getName());
                }
            }

            cursor = appContext.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String INDEX_NULL_VALUE = "_display_name";
                int index = cursor.getColumnIndex(INDEX_NULL_VALUE);
                String displayName = null;
                if (index >= 0) {
                    displayName = cursor.getString(index);
                }

                // The display name is checked for ".." separately, because the URI check above
                // does not cover the name returned by the provider.
                if (displayName == null || displayName.contains("..")) {
                    return null;
                }

                File outputFile = new File(tempDir, displayName);
                if (!outputFile.exists() && !outputFile.createNewFile()) {
                    ZLogger.e(FileManager.class.getSimpleName(), "File create failed for: " + outputFile.getName());
                }

                outputStream = Files.newOutputStream(outputFile.toPath());
                inputStream = appContext.getContentResolver().openInputStream(uri);
                // If the provider returns no stream, the empty output file is still kept and its
                // path returned.
                if (inputStream != null) {
                    copyStream(inputStream, outputStream);
                }

                // UncheckedIOException from copyStream is caught by the general catch below, so a
                // failed copy returns null rather than this path.
                retString = outputFile.getAbsolutePath();
            } else {
                retString = null;
            }
        } catch (Exception e) {
            ZLogger.logDebugWithTrace(FileManager.class.getSimpleName(), "error while copying :  ", e);
            retString = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return retString;
    }

    /**
     * Returns the whole file as one string, or null when the file is missing or reading fails.
     */
    public String readFromCustomStorage(String filePath, String fileName) {
        String fileContent = null;
        BufferedReader reader = null;
        ZLogger.d(FileManager.class.getSimpleName(), "filePath : " + filePath + ", fileName : " + fileName);
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                // No charset is given, so the platform default is used to decode.
                // writeToCustomStorage encodes in UTF-8.
                reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath())));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line terminators and the lines are joined with no separator. For
                // example, "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                fileContent = stringBuilder.toString();
                ZLogger.d(FileManager.class.getSimpleName(), "File " + fileName + " has been read");
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(), "readFromCustomStorage", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return fileContent;
    }

    /**
     * Overwrites the named file with the UTF-8 bytes of fileContent and returns true on success.
     * Any exception, including a null fileContent, is logged and returns false.
     */
    public boolean writeToCustomStorage(String filePath, String fileName, String fileContent) {
        FileOutputStream fOut = null;
        try {
            File dir = new File(filePath);
            // mkdir creates only one folder level; a failure is logged and the FileOutputStream
            // below then throws.
            if (!dir.exists() && !dir.mkdir()) {
                ZLogger.e(FileManager.class.getSimpleName(), "mkdir failed for: " + filePath);
            }
            File file = new File(filePath, fileName);
            // Opens in truncate mode, so existing content is replaced rather than appended.
            fOut = new FileOutputStream(file);
            fOut.write(fileContent.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(FileManager.class.getSimpleName(),
                    "Exception in writeToCustomStorage for filePath: " + filePath + " fileName: " + fileName, e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
