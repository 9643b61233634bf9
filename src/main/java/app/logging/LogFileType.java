package app.logging;

/**
 * Tells the type of a file in the log directory ("log", "zip", "pcap") from its name.
 */
public final class LogFileType {

    private LogFileType() {
    }

    /** The text after the last dot of the file name, or "" when the name has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int separator = fileName.lastIndexOf('/');
        return dot > separator ? fileName.substring(dot + 1) : "";
    }
}
