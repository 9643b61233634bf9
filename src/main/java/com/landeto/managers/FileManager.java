package com.landeto.managers;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.io.Files;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.utilities.ZCommonUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * @category File Manager.
 * Offer flexible file access in device's data storage
 */

public class FileManager {
    /**
     * The leading slash does no harm, because new File(parent, "/ztmp") still resolves under
     * parent. The log archive methods use the same directory, and getLocalCopyPath deletes its
     * regular files, including any Landeto.enc or zip bundle left there.
     */
    public static final String TMP_DIR = "/ztmp";
    /**
     * 1024*1024 = 1,048,576 bytes.
     */
    public static long MAX_ISSUE_ATTACHMENT_SIZE = 1024*1024;
    private static final String TAG = "FileManager";
    /**
     * The Z pattern writes the offset as +hhmm, with no colon. createZipBundleToSend turns the
     * remaining colons into dashes before using the result in a file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * deleteFileList subtracts this from the current minute. Calendar is lenient, so 10:01 minus 2
     * rolls back to 09:59.
     */
    private static int LOGS_PRESERVE_INTERVAL = 2; // in minutes
    private Context context;

/**
 * @param context
 */
    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the byte count from a single transferTo call. It returns 0 when the destination
     * directory is missing or any exception occurs. An existing output file is truncated. If the
     * path has no parent, getParentFile returns null, and the resulting NullPointerException is
     * caught, giving 0.
     */
    public static long copyFile(String inputPath, String outputPath) {

        File inputFile = new File(inputPath);
        File outputFile = new File(outputPath);
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        long nsize = 0;
        try {

            if (!outputFile.getParentFile().exists()) {
                ZLogger.d(TAG, "Failed to copy file. Parent directory doesn't exist: " + outputFile.getParentFile());
                return 0;
            }

            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            inStream = new FileInputStream(inputFile);
            FileChannel inChannel = inStream.getChannel();

            outStream = new FileOutputStream(outputFile);
            FileChannel outChannel = outStream.getChannel();
            nsize = inChannel.transferTo(0, inChannel.size(), outChannel);

            // The streams are closed again in finally; closing an already closed stream has no
            // effect.
            inStream.close();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nsize;
    }

/**
 * @param context
 * @param uri
 * @return string
 * Get the display name of an item or of local file with a given URI
 * Example: Bob.gif
 * For external files, the file name may be different to the URI's last segment, so we prefer DISPLAY_NAME.
 * Supported schemes: content://, file://.
 */
    public static String getFileName(Context context, Uri uri) {
        String filename = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Cursor cursor = context.getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            if (cursor != null)
                cursor.close();

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Google Photos URIs use the last path segment instead
            if (isGooglePhotosUri(uri)) {
                filename = uri.getLastPathSegment();
            } else {

                // ask ContentProvider to get filename for internal file
                filename = FileManager.getDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filename = uri.getPath();
        }

        return filename;
    }

/**
 * @param uri
 * @return boolean
 * */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Get the value of the data column for given URI.
     * Local files have path like that: /storage/0123-4567/folder/subfolder/file.zip.
     * @param context The context.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the data column, which is typically a file path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the first row is read. If the _data column is missing, getColumnIndexOrThrow
        // throws; that is caught, so every failure ends in null.
        Cursor cursor = null;
        final String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
/**
 * @param context
 * @param uriConstant
 * @return string
 * */
    private static String getFilepath(Context context, String uriConstant) {
        String[] contentUriPrefixesToTry = new String[]{
                "content://downloads/public_downloads",
                "content://downloads/my_downloads"
        };
        if (uriConstant.startsWith("raw:")) {
            return uriConstant.substring(4);
        }

        // public_downloads is tried first; the first prefix that yields a non-null path wins.
        for (String contentUriPrefix : contentUriPrefixesToTry) {
            Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(uriConstant));
            context.grantUriPermission(context.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                String filePath = getDataColumn(context, contentUri, null, null);
                if (filePath != null) {
                    return filePath;
                }
            } catch (Exception e) {
                ZLogger.e(TAG, " Unable to get content from download folder " + contentUri.toString(), e);
            }
        }
        return null;
    }

/**
 * @param fName
 * @return string
 * Gets the contents of the specified file in internal storage
 * */
    public String readFromFile(String fName) {
        String ret = null;
            try {
                File file = new File(context.getFilesDir(), fName);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                ret = builder.toString();
                ZLogger.d(TAG, "File " + fName + " has been read");
                }
            } catch (Exception ex) {
                ZLogger.e(TAG, "readFromFile", ex);
            }
        return ret;
    }
/**
 * @param filename
 * @param data
 * @return boolean
 * Saves data to the specified file in internal storage
 * */
    public boolean writeToFile(String filename, String data) {
        try (FileOutputStream fOut = this.context.openFileOutput(filename, context.MODE_PRIVATE)) {
            fOut.write(data.getBytes(StandardCharsets.UTF_8));
            fOut.close();
            return true;
        }
        catch (Exception e) {
            ZLogger.e(TAG, "writeToFile", e);
            return false;
        }
    }

/**
 * @param filePath , fName
 * @return string
 * Gets the contents of the specified file in custom storage
 * */
    public String readFromCustomStorage(String filePath , String fName){
        ZLogger.d(TAG, "filePath : " +  filePath +  ", fileName : " + fName);
        String ret = null;
        try {
            File file = new File(filePath, fName);
            if(file.exists()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                ret = builder.toString();
                ZLogger.d(TAG, "File " + fName + " has been read");
                }
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "readFromCustomStorage", ex);
        }
        return ret;
    }

/**
 * @param filePath , fName , data
 * @return boolean
 * Saves data to the specified file in custom storage
 * */
    public boolean writeToCustomStorage(String filePath, String fName, String data) {
        try {
            File f = new File(filePath);
            if(!f.exists()){
                f.mkdir();
            }
               File csv = new File(filePath, fName);
            try (FileOutputStream fOut = new FileOutputStream(csv)) {
            fOut.write(data.getBytes(StandardCharsets.UTF_8));
            fOut.close();
            }
            return true;
        }
        catch (Exception e) {
            ZLogger.e(TAG, "writeToCustomStorage", e);
            return false;
        }
    }

    /**
     * Stops when a read returns 0 or -1. An IOException is logged and rethrown unchecked, so a
     * partial copy fails the caller. Neither stream is closed here; the caller owns both.
     */
    private void copyStreams(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) {
        try {
            byte[] buffer = new byte[4 * 1024]; // buffer size
            while (true) {
                int byteCount = inputStream.read(buffer);
                if (byteCount <= 0) break;
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (IOException iox) {
            ZLogger.e(TAG, "Error while copying content", iox);
            throw new UncheckedIOException(iox);
        }
    }
/**
 * @param filePath
 * @return boolean
 * Deletes  the specified file
 * */
    public boolean deleteFile(String filePath) {
        if(filePath == null) return false;
        if(filePath.isEmpty()) return false;

        boolean result = false;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            result = true;
        } catch (SecurityException e) {
            ZLogger.e(TAG, " Unable to delete file with name : " + filePath + " error : " + e.getLocalizedMessage() );
        }
        return  result;
    }
/**
 * @param path
 * @return List
 * Returns a list of the files in the specified directory
 * */
    public List<String> getFileList(String path) {
        List<String> filelist = new ArrayList<String>();
        try {

            File directory = new File(path);
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    filelist.add(files[i].getAbsolutePath());
                }
            }
            ZLogger.v(TAG, "Successfully got filelist");
        } catch (Exception e) {
            ZLogger.v(TAG, "Exception occured in getFileList");
            ZLogger.e(TAG, "getFileList", e);
        }
        return filelist;
    }
/**
 * @param filePath
 * @param fileExt
 * @return boolean
 * Deletes all files with the specified file extension that are older than the preserve interval
 * */
    public boolean deleteFileList(String filePath, @NonNull String[] fileExt) {
        try {

            final File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                final String[] children = file.list();
                Calendar cal = Calendar.getInstance();
                // The cutoff is now minus LOGS_PRESERVE_INTERVAL minutes, with seconds kept.
                // before() is strict, so a file modified exactly at the cutoff survives.
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - LOGS_PRESERVE_INTERVAL);
                for (int i = 0; i < children.length; i++) {
                    File children1 = new File(file, children[i]);
                    Date lastModifiedTime = new Date(children1.lastModified());
                    if (lastModifiedTime.before(cal.getTime())) {
                        String name = children1.getName();
                        // A name matching several extensions gets delete() again after it is gone,
                        // which only returns false.
                        for (String ext : fileExt) {
                            if (name.endsWith(ext)) {
                                children1.delete();
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ZLogger.e(TAG, "deleteFileList", e);
            return false;
        }
    }
/** 
 * @param filePath
 * @param fileExt
 * @return boolean
 * Deletes all files with the specified file extensions in the given directory
 * */
    public boolean deleteAllLogFiles(String filePath, String[] fileExt) {
        try {
            final File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                final String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    File children1 = new File(file, children[i]);
                    for (String ext : fileExt) {
                        if (children1.getName().endsWith(ext)) {
                            children1.delete();
                        }
                    }
                }
            }
            ZLogger.v(TAG, "All log files are successfully deleted");
            return true;
        } catch (Exception e) {
            ZLogger.e(TAG, "deleteAllLogFiles", e);
            return false;
        }
    }
/** 
 * @param imageUri
 * @return string
 * Returns the local file path of the file in the provided URI
 * */
    public String getLocalCopyPath(Uri imageUri) {
        Context context = Application.getContext();
        String destFilePath = null;
        FileOutputStream outStream = null;
        InputStream inputStream = null;
        try {
            File ztmp = new File(Application.getInternalFilePath(), TMP_DIR);
            if(ztmp.exists()) {
                File[] files = ztmp.listFiles();
                for(int i=0;i<files.length;i++) {
                    if(files[i].isFile())
                        files[i].delete();
                }
            } else {
                ztmp.mkdir();
            }

            try (Cursor returnCursor =
                    context.getContentResolver().query(imageUri, null, null, null, null, null)) {

            if (returnCursor.moveToFirst()) {
                String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                // keep only the last path segment so the copy stays inside the temp directory
                File destFile = new File(ztmp, new File(fileName).getName());
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                outStream = new FileOutputStream(destFile);
                inputStream = context.getContentResolver().openInputStream(imageUri);
                copyStreams(inputStream, outStream);
                inputStream.close();
                outStream.close();
                destFilePath = destFile.getAbsolutePath();
            }
            }
        } catch (Exception e) {
            ZLogger.d(TAG, "error while copying :  ", e);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {}
        }
        return destFilePath;
    }
/** 
 * @param buildLogPath
 * @return string
 * Dumps the logcat buffer into a log file in the given directory
 * */
    private String collectLogcatBuffer(String buildLogPath) {
        Runtime runtime = Runtime.getRuntime();
        String fileName = "/Landeto-" + "Android" + "-Logcat.log";
        String buildLogFile = buildLogPath;
        String logFilePath = buildLogFile + fileName;
        try {
            File targetCopyFile = new File(buildLogFile);
            targetCopyFile.mkdirs();
        } catch (Exception ignored) {}

        String command = "logcat -d -v threadtime -f" + logFilePath;

        try {
            runtime.exec(command).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return logFilePath;
    }
/** 
 * @param attachments
 * @return List
 * Provides a list of files to be included in support logs
 * */
    private List<String> logsForBundle(List<String> attachments) {
        //get / create the temporary service log files (App info, Logcat)
            final String buildLogPath = Application.getInternalFilePath();
            File file = new File(buildLogPath + "/AppInfo.log");
            try {
                Files.write(ZCommonUtilities.constructAppInfo(), file, Charset.forName("UTF-8"));
            }catch (IOException iox) {
                iox.printStackTrace();
            }
            collectLogcatBuffer(buildLogPath);

        FileManager fileManager = new FileManager(context);
        List<String> files = fileManager.getFileList(Application.getInternalFilePath());
        final String extLandetoPath = Application.getExtLandetoFilePath();
        files.addAll(fileManager.getFileList(extLandetoPath));

        if(attachments != null && attachments.size() > 0) {
            files.addAll(attachments);
        }
        Set<String> set = new TreeSet<>();
        set.addAll(files);

        String[] strings = new String[1];
        final String []  filestoAdd = set.toArray(strings);
        List<String> filesToAttach = Arrays.asList(filestoAdd);
        return filesToAttach;
    }

/**
 * @param attachments, attachmentPresent
 * @return string
 * Returns the path of an encrypted zip file containing the logs
 * */
    public String createEncryptedLogArchive(List<String> attachments, boolean attachmentPresent) {
        try {
            String tmpDir = Application.getInternalFilePath() + "/ztmp";
            final String zipPath = tmpDir + "/Landeto.enc";
            final File ztemp = new File(tmpDir);
            try {
                ztemp.mkdirs();
            } catch (Exception ignored) {}
            final List<String> filestoAdd = logsForBundle(attachments);
            List<String> finalFilesToAdd = new ArrayList<>();
            for(int i=0;i<filestoAdd.size();i++) {
                Log.v(TAG,filestoAdd.get(i));
                if(!filestoAdd.get(i).contains("pcap")) {
                    Log.v(TAG,"Included file "+filestoAdd.get(i));
                    finalFilesToAdd.add(filestoAdd.get(i));
                }
            }
            final String[] ret = new String[1];
            boolean result = AuthLibraryInterface.createEncryptedZipArchive(zipPath, finalFilesToAdd.toArray(ret), attachmentPresent);
            return  result ? zipPath : "";
        } catch (Exception e){
            ZLogger.e(TAG, "Error while creating encrypted log bundle : " + e.getMessage());
        }
        return "";
    }

/** 
 * @return string
 * Generates a Zip bundle containing "AppInfo.log", the logcat dump and the log files
 * */
    public String createZipBundleToSend() {
        String tmpDir = Application.getInternalFilePath() + "/ztmp";
        final File ztemp = new File(tmpDir);
        try {
            ztemp.mkdirs();
        } catch (Exception ignored) {}

        final List<String> filestoAdd = logsForBundle(null);
        final String archiveName = "Android";

        // The result has the shape tmpDir + "/Landeto-Android-yyyy-MM-ddTHH-mm-ss.SSS+hhmm.zip".
        // The space replacement matches nothing this pattern produces.
        final String outputFilePath = tmpDir + "/Landeto-" + archiveName + "-" + dateFormat.format(Calendar.getInstance(TimeZone.getDefault()).getTime()).replace(" ", "-").replace(":", "-") + ".zip";

        File buffer;
        String filePath;
        {
            try {
                ZipOutputStream dataOutputStream;
                buffer = new File(tmpDir);
                if (!buffer.exists()) {
                    buffer.mkdirs();
                }
                filePath = outputFilePath;
                buffer = new File(outputFilePath);
                buffer.delete();
                if (!buffer.exists()) {
                    buffer.createNewFile();
                }
                dataOutputStream = new ZipOutputStream(new FileOutputStream(buffer));
                {
                    for (String fileName : filestoAdd) writeToZip(dataOutputStream, fileName);
                }
                dataOutputStream.close();
            } catch (IOException e) {
                ZLogger.e(TAG, "Error in zipping : ", e);
                filePath = null;
            }
        }
        return filePath;
    }

/** 
 * @param stream
 * @param filePath
 * Adds the given file as an entry to the zip stream
 * */
    private void writeToZip(ZipOutputStream stream, String filePath) {
        // Reads stop at 0 or -1. A failure is logged here, and the caller's loop still moves on to
        // the next file.
        final int BUFFSIZE = 4086;
        try {
            File file = new File(filePath);
            stream.putNextEntry(new ZipEntry(file.getName()));
            FileInputStream fis = new FileInputStream(file);
            int n;
            byte[] buffer = new byte[BUFFSIZE];
            while ((n = fis.read(buffer)) > 0) {
                stream.write(buffer, 0, n);
            }
            stream.closeEntry();
            fis.close();
        } catch (IOException e) {
            ZLogger.e(TAG, "Failure while adding file to zip bundle : " + e.getMessage());
        }
    }
}
