/*
 * Groups a consumption id, a date string and per-day and total byte counts as private fields.
 */
package com.landeto.modelobjects;

public class CellularDataConsumptionObject {
    private int consumptionId;
    private String consumedDate;
    private long perDayBytes;
    private long totalConsumedBytes;
}
