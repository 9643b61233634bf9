/*
 * Holds the names and SQL for a notification table. Each row records an app name, a timestamp,
 * text, a read flag, a type and the user it belongs to. The create statement builds its foreign
 * key from User.TABLE_USER and User.KEY_ID_USER, so renaming either of those also changes this
 * schema.
 */
package com.landeto.database.Tables;

public class Notification {
    public static final String TABLE_NOTIFICATION = "Notification";

    // column names
    public static final String KEY_ID_NOTIFICATION = "notification_id";
    public static final String KEY_APP_NAME_NOTIFICATION = "notification_appname";
    /**
     * Filled with CURRENT_TIMESTAMP when an insert leaves it out.
     */
    public static final String KEY_DATE_NOTIFICATION = "notification_date";
    public static final String KEY_TEXT_NOTIFICATION = "notification_text";
    /**
     * Declared INTEGER with no default, so a row inserted without it holds NULL rather than 0.
     */
    public static final String KEY_READ_NOTIFICATION = "notification_read";
    public static final String KEY_NOTITIFICATION_TYPE = "notification_type";
    /**
     * Tied to User's user_id through the FOREIGN KEY clause in the create statement.
     */
    public static final String KEY_USER_ID = "notification_userid";

    // TABLE Notification table create statement
    public static final String CREATE_NOTIFICATION_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION + "("
                    + KEY_ID_NOTIFICATION + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_APP_NAME_NOTIFICATION + " TEXT,"
                    + KEY_DATE_NOTIFICATION + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + KEY_TEXT_NOTIFICATION + "  TEXT,"
                    + KEY_READ_NOTIFICATION + " INTEGER, "
                    + KEY_NOTITIFICATION_TYPE + " INTEGER, "
                    + KEY_USER_ID + " INTEGER,"
                    + " FOREIGN KEY (" + KEY_USER_ID + ") REFERENCES "
                    + User.TABLE_USER + "(" + User.KEY_ID_USER + ") "
                    + "); ";

    // TABLE Notification table drop statement
    public static final String DROP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATION;

}
