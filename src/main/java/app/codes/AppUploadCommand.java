/*
 * Holds the upload-apps command code, returned narrowed to a short.
 */
package app.codes;

public enum AppUploadCommand {

    UPLOAD_APPS(1);

    private final int code;

    AppUploadCommand(int code) {
        this.code = code;
    }

    public short getCode() {
        return (short) code;
    }
}
