/*
 * Log verbosity levels whose numbers rise in declaration order, from -1 for NONE to 4 for VERBOSE,
 * so each level equals its ordinal minus one.
 */
package app.tunnel;

public enum LogLevel {
    NONE(-1),
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
