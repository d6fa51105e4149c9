/*
 * Converts between a Calendar and its epoch-millisecond Long for Room columns; null maps to null
 * in both directions.
 */
package com.is.wenktag.Database;

import android.arch.persistence.room.TypeConverter;

import java.util.Calendar;

public class DateConverter {
    @TypeConverter
    public static Calendar fromTimestamp(Long val) {
        if (val == null) {
            return null;
        }
        // Rebuilt calendars use the device's default zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(val);
        return c;
    }

    @TypeConverter
    public static Long dateToTimestamp(Calendar date) {
        return date == null ? null : date.getTimeInMillis();
    }
}
