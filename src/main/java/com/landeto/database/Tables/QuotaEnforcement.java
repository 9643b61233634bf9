/*
 * Holds the names and SQL for the quota_enforcement table. For each user row it keeps a first-run
 * date, a last-run date, and the start and end of a current period. Its create statement links
 * quota_userid to the User table through User's constants. IF NOT EXISTS and IF EXISTS make the
 * create and drop statements do nothing when the table already exists or is already gone.
 */
package com.landeto.database.Tables;

public class QuotaEnforcement {

    public static final String TABLE_QUOTA_ENFORCEMENT = "quota_enforcement";

    // column names
    public static final String KEY_ID_ENFORCEMENT = "enforcement_id";
    /**
     * All four date columns default to NULL, so a new row has no dates until an update sets them,
     * and readers must handle null.
     */
    public static final String KEY_DATE_FIRST_RUN = "first_run_date";
    public static final String KEY_DATE_LAST_RUN = "last_run_date";
    public static final String KEY_DATE_CURRENT_START = "current_start_date";
    public static final String KEY_DATE_CURRENT_END = "current_end_date";
    /**
     * The column name differs from Notification's notification_userid, so a join must use each
     * class's own KEY_USER_ID constant.
     */
    public static final String KEY_USER_ID = "quota_userid";

    // TABLE quota_enforcement table create statement
    public static final String CREATE_QUOTA_ENFORCEMENT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_QUOTA_ENFORCEMENT + "("
                    + KEY_ID_ENFORCEMENT + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_DATE_FIRST_RUN + " DATETIME DEFAULT NULL,"
                    + KEY_DATE_LAST_RUN + " DATETIME DEFAULT NULL,"
                    + KEY_DATE_CURRENT_START + " DATETIME DEFAULT NULL,"
                    + KEY_DATE_CURRENT_END + " DATETIME DEFAULT NULL,"
                    + KEY_USER_ID + " INTEGER,"
                    + " FOREIGN KEY (" + KEY_USER_ID + ") REFERENCES "
                    + User.TABLE_USER + "(" + User.KEY_ID_USER + ") "
                    + "); ";

    // TABLE quota_enforcement table drop statement
    public static final String DROP_QUOTA_ENFORCEMENT_TABLE = "DROP TABLE IF EXISTS " + TABLE_QUOTA_ENFORCEMENT;

}
