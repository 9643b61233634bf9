/*
 * Holds the table name, column names and CREATE and DROP statements for a table of consumption
 * records, so that queries are built from these constants rather than typed strings.
 */
package com.landeto.database.Tables;

public class CellularDataConsumption {

    public static final String TABLE_CELLULAR_DATA_CONSUMPTION = "CellularDataConsumption";

    // column names
    public static final String KEY_ID_CONSUMPTION = "consumption_id";
    /**
     * Defaults to CURRENT_TIMESTAMP, so an insert that leaves this column out stores the insert
     * time.
     */
    public static final String KEY_DATE_CONSUMPTION = "consumed_date";
    /**
     * The create statement declares this column TEXT, so byte counts come back as strings that
     * callers must convert to numbers.
     */
    public static final String KEY_PER_DAY_BYTES = "per_day_bytes";

    // TABLE CellularDataConsumption table create statement
    public static final String CREATE_CELLULAR_DATA_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CELLULAR_DATA_CONSUMPTION + "("
                    + KEY_ID_CONSUMPTION + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_DATE_CONSUMPTION + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + KEY_PER_DAY_BYTES + "  TEXT "
                    + "); ";

    // TABLE CellularDataConsumption table drop statement
    public static final String DROP_CELLULAR_DATA_TABLE = "DROP TABLE IF EXISTS " + TABLE_CELLULAR_DATA_CONSUMPTION;

}
