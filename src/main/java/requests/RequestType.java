package requests;

/**
 * Kind of support upload, sent as requestType in SupportTicketContract: a ticket the user files
 * from the report-issue screen, or logs the administrator asked for.
 */
public enum RequestType {
    FEEDBACK(1), FETCHLOG(2);

    private final int value;

    RequestType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
