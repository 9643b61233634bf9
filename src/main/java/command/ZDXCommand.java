package command;

/**
 * The commands a ZDXWorker run carries under "command_key". Code 0 (no key) is NONE, which runs
 * nothing.
 */
public enum ZDXCommand {
    NONE(0, "NONE"),
    START_ZDX(1, "START_ZDX"),
    STOP_ZDX(2, "STOP_ZDX"),
    RESTART_ZDX(3, "RESTART_ZDX"),
    UPDATE_ZDX_CONFIG(4, "UPDATE_ZDX_CONFIG"),
    UPDATE_ZDX_DEVICE_STATS(5, "UPDATE_ZDX_DEVICE_STATS"),
    UPDATE_ZDX_NETWORK_INFO(6, "UPDATE_ZDX_NETWORK_INFO");

    private final int code;
    private final String name;

    ZDXCommand(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * An unknown code gives NONE.
     */
    public static ZDXCommand fromCode(int code) {
        for (ZDXCommand command : values()) {
            if (command.code == code) {
                return command;
            }
        }
        return NONE;
    }
}
