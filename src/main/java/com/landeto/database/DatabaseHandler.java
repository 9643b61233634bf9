/*
 * Keeps app data in a local SQLite database through SQLiteOpenHelper. The database holds a User
 * table of per-name preferences, Notification rows tied to a user id, and quota and
 * cellular-consumption tables that only the schema code touches. Creation and upgrades both end in
 * one transactional routine that creates any missing tables, so an upgrade only has to drop the
 * tables it wants rebuilt. Each public data method opens the database, runs one query or change,
 * logs and swallows failures, and closes the database before returning. Callers therefore get a
 * default value (-1, zeroed preferences, null or an empty list) instead of an exception. A user
 * name is mapped to an id with getUserId, and that id is then passed to the preference and
 * notification methods.
 */
package com.landeto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvevo.api.KnoxApiInteractor;
import com.obvevo.util.KnoxStateManager;
import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.knoxinterface.ObveVoManager;
import com.landeto.managers.SessionManager;
import com.landeto.common.modelobjects.NotificationObject;
import com.landeto.common.modelobjects.UserPreferenceObject;
import com.landeto.utilities.DateTimeManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Log tag passed to every ZLogger call in this class.
     */
    private final static String TAG = "DatabaseHandler";	//$NON-NLS-N$

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
     * version as oldVersion; a fresh install goes to onCreate instead.
     */
    private static final int DATABASE_VERSION = 7; //$NON-NLS-N$
    private static final String DATABASE_NAME = "LandetoApp.db"; //$NON-NLS-N$

    /**
     * Constructor.
     * 
     * @param context
     *            - Context.
     */
    public DatabaseHandler(final Context context) {
        // Passing a null factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        ZLogger.v(TAG, "onCreate called, initializing database"); //$NON-NLS-N$
        // Called only when no database exists yet, so all four tables are created from scratch.
        initializeDatabase(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        ZLogger.v(TAG, "onUpgrade called"); //$NON-NLS-N$

        // When oldVersion is not lower, nothing is dropped and the creation call below is skipped
        // as well.
        if (newVersion > oldVersion) { // Upgrade DB if required
            // Cases have no break, so each one falls into the next. Upgrading from version 1 runs
            // every drop from case 1 down through the Knox thread in case 6, while starting at 6
            // runs only the Knox step. Version 4 has no steps of its own and falls into case 5.
            switch (oldVersion) {
                // Example: stored version 3 enters at case 3 and drops Notification. It then drops
                // quota_enforcement and Notification again, starts the Knox thread and leaves
                // through default. The creation call below rebuilds both dropped tables, while
                // User and its rows survive.
                case 1:
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS Notification");
                    db.execSQL("DROP TABLE IF EXISTS User");

                case 3:
                    // IF EXISTS makes the repeated drops along the fall-through harmless, because
                    // a table that is already gone raises no error.
                    db.execSQL("DROP TABLE IF EXISTS Notification");

                case 4:
                case 5:
                    // Both tables are recreated empty by initializeDatabase after the switch.
                    db.execSQL("DROP TABLE IF EXISTS quota_enforcement");
                    db.execSQL("DROP TABLE IF EXISTS Notification");

                // Reached by every upgrade that starts at version 1, 2, 3, 4, 5 or 6.
                case 6:
                    // Re-activate the Knox license after the upgrade for a
                    // logged-in user on a supported Samsung device
                    Thread knoxThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // These objects are built on the application context inside the
                            // thread, and the thread never uses the db handle.
                            SessionManager sessionManager = new SessionManager(Application.getAppContext());
                            KnoxStateManager knoxStateManager = new KnoxStateManager(Application.getAppContext());

                            // All three checks must pass; otherwise the thread ends without
                            // changing anything.
                            if (sessionManager.isLoggedIn() && KnoxApiInteractor.isKnoxSupported()
                                    && KnoxApiInteractor.isSamsungDevice()) {
                                ZLogger.d(TAG, "Post upgrade license activation");
                                // The activation-needed flag is stored before the license
                                // activation is requested.
                                knoxStateManager.setKnoxActivationNeeded(true);
                                ObveVoManager.activateLicense(Application.getAppContext());
                            }

                        }
                    });
                    // start() returns at once, so the Knox work runs alongside the table creation
                    // below and may still be running after onUpgrade returns.
                    knoxThread.start();

                default:

                    break;
            } // end switch.

            // Recreates whatever the switch dropped. Because the statements use IF NOT EXISTS,
            // tables that survived keep their rows untouched.
            initializeDatabase(db);

        }

    }

    /**
     * Creates the database tables.
     * 
     * @param db
     *            - SQLiteDatabase
     */
    private void initializeDatabase(final SQLiteDatabase db) {
        try {
            // All four CREATE statements share one transaction.
            db.beginTransaction();

            // log_mode and show_notifications default to 0, and user_name has no UNIQUE
            // constraint, so duplicate names are possible.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "User" + "("
                    + "user_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "log_mode INTEGER DEFAULT 0, show_notifications INTEGER DEFAULT 0, " + "user_name TEXT "
                    + " ); ");
            // The column order here sets the SELECT * indexes used in getNotificationsForUser: 0
            // id, 1 appname, 2 date, 3 text, 4 read, 5 type, 6 userid.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Notification" + "("
                    + "notification_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "notification_appname TEXT,"
                    + "notification_date DATETIME DEFAULT CURRENT_TIMESTAMP," + "notification_text  TEXT,"
                    + "notification_read INTEGER, "
                    + "notification_type INTEGER, "
                    + "notification_userid INTEGER, FOREIGN KEY (notification_userid) REFERENCES User(user_id) "
                    + "); ");
            // All four date columns start as NULL unless a value is given.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "quota_enforcement" + "("
                    + "enforcement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "first_run_date DATETIME DEFAULT NULL," + "last_run_date DATETIME DEFAULT NULL,"
                    + "current_start_date DATETIME DEFAULT NULL,"
                    + "current_end_date DATETIME DEFAULT NULL,"
                    + "quota_userid INTEGER, FOREIGN KEY (quota_userid) REFERENCES User(user_id) "
                    + "); ");
            // per_day_bytes is stored as TEXT.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "CellularDataConsumption" + "("
                    + "consumption_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "consumed_date DATETIME DEFAULT CURRENT_TIMESTAMP," + "per_day_bytes  TEXT "

                    + "); ");

            // This line is reached only if every CREATE succeeded. If any CREATE throws,
            // endTransaction in the finally block ends the transaction without it being marked
            // successful, so its work is rolled back.
            db.setTransactionSuccessful();

            ZLogger.v(TAG, "Created tables successfully"); //$NON-NLS-N$

        } catch (Exception e) {
            // The failure is logged and not rethrown to onCreate or onUpgrade.
            ZLogger.e(TAG, "Exception while initializing database."); //$NON-NLS-N$
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops only Notification and User, outside any transaction, leaving quota_enforcement and
     * CellularDataConsumption in place; any error is logged.
     */
    private void dropTables(final SQLiteDatabase db) {
        try {

            db.execSQL("DROP TABLE IF EXISTS Notification");
            db.execSQL("DROP TABLE IF EXISTS User");

            ZLogger.v(TAG, "dropped all tables successfully"); //$NON-NLS-N$

        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while dropping tables."); //$NON-NLS-N$
            e.printStackTrace();
        }
    }

    /**
     * Looks up the id for a name and creates the user if needed. A missing name gets a new row
     * with both preferences set to 0, and the id is read back. Returns -1 if no row can be read or
     * an exception occurs. With duplicate names, the first row the query returns is used.
     */
    public int getUserId(final String userName) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int userId = -1;

        try {
            db = this.getWritableDatabase();
            cursor = db.query("User", new String[] { "user_id", "user_name", "log_mode", "show_notifications" }, //$NON-NLS-1$ //$NON-NLS-2$
                    "user_name=?", new String[] { String.valueOf(userName) }, null, null, null, null); //$NON-NLS-N$

            if (cursor.moveToFirst()) {
                // Column 0 is user_id in this projection.
                userId = cursor.getInt(0);
            } else {
                final ContentValues userValues = new ContentValues();
                userValues.put("user_name", userName);
                userValues.put("log_mode", 0); //$NON-NLS-N$
                userValues.put("show_notifications", 0); //$NON-NLS-N$

                db.insert("User", null, userValues); //$NON-NLS-N$
                // The first cursor is closed here because the variable is reused, and the shared
                // close at the end reaches only the second cursor.
                cursor.close();
                // The new id is read back by querying the name again.
                cursor = db.query("User", new String[] { "user_id", "user_name", "log_mode", "show_notifications" },
                        "user_name=?", new String[] { String.valueOf(userName) }, null, null, null, null);

                if (cursor.moveToFirst()) {
                    userId = cursor.getInt(0);
                }
            }
        } catch (SQLiteException e) {
            ZLogger.e(TAG, "SQLiteException while getting user ID."); //$NON-NLS-N$
            e.printStackTrace();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while getting user ID."); //$NON-NLS-N$
            e.printStackTrace();
        }

        // This cleanup runs after both the success and the caught-exception paths, because every
        // exception is caught above.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return userId;
    }



    /**
     * Returns the stored preferences for the id. If no row matches or the query fails, the object
     * built with (0, 0) comes back unchanged.
     */
    public UserPreferenceObject getUserPreference(final int userId) {

        SQLiteDatabase db = null;
        UserPreferenceObject userPref = new UserPreferenceObject(0, 0);

        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("User", new String[] { "user_id", "user_name", "log_mode", "show_notifications" }, //$NON-NLS-1$ //$NON-NLS-2$
                    "user_id=?", new String[] { String.valueOf(userId) }, null, null, null, null); //$NON-NLS-N$

            if (cursor.moveToFirst()) {

                // Indexes 2 and 3 follow this projection's order (log_mode, show_notifications),
                // not the table's column order.
                userPref.setLogMode(cursor.getInt(2));
                userPref.setShowNotifications(cursor.getInt(3));

            }
        } catch (SQLiteException e) {
            ZLogger.e(TAG, "SQLiteException while getting user preference."); //$NON-NLS-N$
            e.printStackTrace();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while getting user preference."); //$NON-NLS-N$
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return userPref;
    }

    /**
     * Stores true as 1 and false as 0. An unknown id updates no rows, and no user is created.
     */
    public void updateUserNotification(final int userId, final boolean notificationStatus) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            final ContentValues userNotification = new ContentValues();
            userNotification.put("show_notifications", notificationStatus ? 1 : 0); //$NON-NLS-N$
            // userId is an int, so the concatenated where-clause contains only a number.
            db.update("User", userNotification, "user_id=" + userId, null); //$NON-NLS-N$

        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while updating user notification."); //$NON-NLS-N$
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * logMode is written as given, with no range check here.
     */
    public void updateUserLogMode(final int userId, final int logMode) {

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            final ContentValues userLogMode = new ContentValues();
            userLogMode.put("log_mode", logMode);
            db.update("User", userLogMode, "user_id=" + userId, null); //$NON-NLS-N$

        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while updating user log mode."); //$NON-NLS-N$
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Inserts one row, and notification_id comes from AUTOINCREMENT, so any id on the object is
     * ignored. Because notification_date is always put, even as null, the column's
     * CURRENT_TIMESTAMP default is not applied.
     */
    public void addNotification(final NotificationObject notification, final int userId) {

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            final ContentValues notificationMap = new ContentValues();

            notificationMap.put("notification_text", notification.getNotificationText());

            notificationMap.put("notification_date", notification.getNotificationDate());

            notificationMap.put("notification_read", notification.isNotificationRead() ? 1 : 0);

            notificationMap.put("notification_type", notification.getNotificationType());

            notificationMap.put("notification_userid", userId);

            // Inserting Row
            db.insert("Notification", null, notificationMap); //$NON-NLS-N$

        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while adding notification."); //$NON-NLS-N$
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Only the object's notification id is used; an id with no match deletes nothing.
     */
    public void deleteNotification(final NotificationObject notification) {

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            db.delete("Notification", "notification_id = ?",
                    new String[] { String.valueOf(notification.getNotificationId()) });
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while deleting notification."); //$NON-NLS-N$
            e.printStackTrace();
        }

        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns the user's notifications whose date lies between date and the end bound built below,
     * newest first. Gives an empty list when nothing matches or the query fails.
     */
    public List<NotificationObject> getNotificationsForUser(final int userId, final String date) {

        final StringBuilder querySB = new StringBuilder();
        querySB.append("SELECT  * FROM " + "Notification" + " WHERE notification_userid = ?  "); //$NON-NLS-N$ //$NON-NLS-N$
        // BETWEEN includes both bounds.
        querySB.append(" AND notification_date BETWEEN ? AND ?");
        querySB.append(" ORDER BY notification_date DESC");

        final List<NotificationObject> notificationLst = new ArrayList<NotificationObject>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = this.getReadableDatabase();
            // The upper bound is DateTimeManager's current date-time string with " 23:59:59"
            // appended. String.valueOf turns a null date into the text "null".
            cursor = db.rawQuery(querySB.toString(), new String[] { String.valueOf(userId), String.valueOf(date),
                    DateTimeManager.getCurrentDateTimeString() + " 23:59:59" });

            if (cursor.moveToFirst()) {
                NotificationObject notification;
                do {
                    // Indexes follow the table layout: 0 id, 2 date (converted for display), 3
                    // text, 4 read (nonzero means true), 5 type. Columns 1 and 6 are not read.
                    notification = new NotificationObject(cursor.getInt(0),
                            DateTimeManager.convertToUIFormat(cursor.getString(2)), cursor.getString(3),
                            cursor.getInt(4) != 0, cursor.getInt(5));

                    notificationLst.add(notification);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while getting notification for user: " + userId); //$NON-NLS-N$
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return notificationLst;
    }

    /**
     * Fetches one notification by id, or returns null when an exception is caught. In this
     * projection the text is at index 2 and the date at 3, and the date is returned as stored, not
     * converted for display.
     */
    public NotificationObject getNotification(final int notificationId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        NotificationObject notification = null;

        try {
            db = this.getReadableDatabase();
            cursor = db.query("Notification",
                    new String[] { "notification_id", "notification_appname", "notification_text", "notification_date",
                            "notification_read", "notification_type" }, //$NON-NLS-N$
                    "notification_id=?", new String[] { String.valueOf(notificationId) }, null, null, null, null); //$NON-NLS-N$

            if (cursor != null) {
                cursor.moveToFirst();

                // The id column is read as a string and parsed back to an int.
                notification = new NotificationObject(Integer.parseInt(cursor.getString(0)), cursor.getString(3),
                        cursor.getString(2), cursor.getInt(4) != 0, cursor.getInt(5));

            }
        } catch (SQLiteException e) {
            ZLogger.e(TAG, "SQLiteException while getting notification."); //$NON-NLS-N$
            e.printStackTrace();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while getting notification."); //$NON-NLS-N$
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return notification;

    }

    /**
     * Delete all notifications for given user ID.
     * @param userId - User ID.
     */
    public void deleteAllNotificationsForUser(int userId) {

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.delete("Notification", "notification_userid = ?", new String[] { String.valueOf(userId)}); //$NON-NLS-N$

        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while deleting all notification for user: " + userId); //$NON-NLS-N$
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Delegates with the same range and ordering as getNotificationsForUser.
     */
    public List<NotificationObject> getNotifications(final int userId, final String date) {
        return getNotificationsForUser(userId, date);
    }

    /**
     * Delegates to deleteAllNotificationsForUser.
     */
    public void deleteNotifications(final int userId) {
        deleteAllNotificationsForUser(userId);
    }

    /**
     * The logout paths name the removal of a user's stored records in these four ways; the
     * records kept per user are the notifications.
     */
    public void deleteUserData(final int userId) {
        deleteAllNotificationsForUser(userId);
    }

    /**
     * Delegates to deleteAllNotificationsForUser.
     */
    public void deleteUserRecords(final int userId) {
        deleteAllNotificationsForUser(userId);
    }

    /**
     * Removes only this id's Notification rows; the User row and its preferences stay.
     */
    public void deleteUser(final int userId) {
        deleteAllNotificationsForUser(userId);
    }

    /**
     * Delegates to deleteAllNotificationsForUser; the User row is kept.
     */
    public void clear(final int userId) {
        deleteAllNotificationsForUser(userId);
    }

}
