package app.util3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The placeholder list of an IN clause: one "?" per argument, comma-separated, none for no arguments. */
@RunWith(RobolectricTestRunner.class)
public class SqlPlaceholdersTest {

    @Test
    public void appendsOnePlaceholderPerArgument() {
        StringBuilder sql = SqlPlaceholders.newBuilder().append("DELETE FROM t WHERE id IN (");
        SqlPlaceholders.appendPlaceholders(sql, 3);
        assertEquals("DELETE FROM t WHERE id IN (?,?,?", sql.toString());

        StringBuilder none = SqlPlaceholders.newBuilder();
        SqlPlaceholders.appendPlaceholders(none, 0);
        assertEquals("", none.toString());
    }
}
