/*
 * Formats the current time, a day offset from today, and epoch or timestamp strings into fixed
 * patterns. It uses SimpleDateFormat with the device's default time zone and locale. The
 * converters return an empty string when the input cannot be read.
 */
package com.landeto.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeManager {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The pattern has milliseconds and an RFC 822 zone offset such as +0000.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String DATE_TIME_FORMAT_UI = "hh:mm a MMM dd, yyyy";
    public static final String END_OF_DAY_TIME = " 23:59:59";

    public static String getCurrentDateTimeString() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        return sdf.format(cal.getTime());
    }

    /**
     * value is a number of days added to today: 0 gives today and -1 gives yesterday. Calendar.add
     * rolls the month and the year when needed.
     */
    public static String getAddOrSubtractDateString (int value){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, value);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(cal.getTime());
    }

    public static String getStartDateString () {
        Calendar calendar = Calendar.getInstance();
        // Year 0, month 0 (January), day 0. The lenient calendar normalizes day 0 to the last day
        // of the previous month, which gives a date far in the past.
        calendar.set(0, 0, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(calendar.getTime());
    }

    public static String convertEpochTimeSecondsToDateTime(String timeString) {
        String timeDateString = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(
                    DATE_TIME_FORMAT_UI);
            // Seconds times 1000 gives milliseconds: "60" becomes 60000 ms, one minute after the
            // epoch.
            Date date = new Date(Long.parseLong(timeString) * 1000);
            timeDateString = sdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return timeDateString;
    }

    /**
     * The same UI form for a time in epoch microseconds, as ZDX reports its start time. Empty when
     * the input is not a number.
     */
    public static String convertEpochTimeMicrosToDateTime(String timeString) {
        try {
            // Microseconds divided by 1000 gives milliseconds: "1500000" becomes 1500 ms.
            return new SimpleDateFormat(DATE_TIME_FORMAT_UI).format(new Date(Long.parseLong(timeString) / 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The input must match DATE_TIME_FORMAT exactly, including milliseconds and a numeric zone.
     * Anything else leaves the empty string.
     */
    public static String convertToUIFormat (String time_string) {
        String dateString = "";
        try{
            SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
            Date date = df.parse(time_string);

            SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMAT_UI);
            dateString = formatter.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateString;
    }
}
