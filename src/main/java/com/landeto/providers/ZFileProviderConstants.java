package com.landeto.providers;

/**
 * Class define required constants for packaging files, which can be needed to troubleshoot the issues
 */
public final class ZFileProviderConstants {


    // Custom app info file
    public static final String APPINFO_FILENAME = "Landeto-Android-AppInfo";

    // Prefix of the debug bundle file
    public static final String ZAPP_DEBUG_BUNDLE_FILE = "/Landeto-Android-";

    /**
     * The file-name constants start with a slash so they can be appended to a directory path. The
     * four key constants from zip_log_clear on have no slash.
     */
    public static final String APP_INFO_LOG_FILE_NAME = "/AppInfo.log";

    public static final String LOGCAT_FILE_NAME = "/Landeto-Android-Logcat.log";

    public static final String ENCRYPTED_BUNDLE_FILE = "/Landeto.enc";

    public static final String ZIP_FILE_CLEAR_LOG = "zip_log_clear";

    public static final String ZIP_FILE_COPY_TO_DOWNLOAD = "zip_file_for_download";

    public static final String ZIPPED_LOG_FILE_FOR_APP = "zip_log_file";

    public static final String ENCRYPTED_LOG_FILE_FOR_APP = "enc_log_file";

}
