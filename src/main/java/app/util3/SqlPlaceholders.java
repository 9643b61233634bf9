/*
 * Builds placeholder lists for SQL parameters: appendPlaceholders writes count question marks
 * joined by commas, for example 3 gives ?,?,?, and a count of zero adds nothing.
 */
package app.util3;

public final class SqlPlaceholders {
    public static final String[] NO_ARGS = new String[0];

    public static final StringBuilder newBuilder() {
        return new StringBuilder();
    }

    public static final void appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append("?");
            if (i < count - 1) {
                builder.append(",");
            }
        }
    }
}
