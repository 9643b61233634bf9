/*
 * Lists cloud-name check outcomes, each tagged with an integer code.
 */
package app.codes;

public enum CloudNameValidity {
    NONE(-1), VALID(0), CLOUD_NAME_LONG(1), INVALID_CLOUDNAME(2);

    private final int code;


    CloudNameValidity(int code) {
        this.code = code;
    }

}
