/*
 * Holds the names and SQL for the User table; Notification and QuotaEnforcement build their
 * foreign keys from TABLE_USER and KEY_ID_USER.
 */
package com.landeto.database.Tables;

public class User {
    public static final String TABLE_USER = "User";

    // column names
    public static final String KEY_ID_USER = "user_id";
    /**
     * log_mode and show_notifications both default to 0 when an insert leaves them out.
     */
    public static final String KEY_LOG_MODE = "log_mode";
    public static final String KEY_SHOW_NOTIFICATIONS = "show_notifications";
    public static final String KEY_USER_NAME = "user_name";

    // TABLE User table create statement
    public static final String CREATE_USER_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "("
                    + KEY_ID_USER + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_LOG_MODE + " INTEGER DEFAULT 0, "
                    + KEY_SHOW_NOTIFICATIONS + " INTEGER DEFAULT 0, "
                    + KEY_USER_NAME + " TEXT  "
                    + "); ";

    // TABLE User table drop statement
    public static final String DROP_USER_TABLE = "DROP TABLE IF EXISTS " + TABLE_USER;

}
