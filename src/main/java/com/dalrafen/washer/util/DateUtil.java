package com.dalrafen.washer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public enum Unit {
        yyyy(Calendar.YEAR), MM(Calendar.MONTH), dd(Calendar.DAY_OF_MONTH),
        HH(Calendar.HOUR_OF_DAY), mm(Calendar.MINUTE), ss(Calendar.SECOND);

        private final int field;

        Unit(int field) {
            this.field = field;
        }
    }

    public static String getNowDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Adds amount units to a yyyy-MM-dd HH:mm:ss text and returns the result in the same form, or
     * the text unchanged when it can't be read.
     */
    public static String date2Add(String date, Unit unit, int amount) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(unit.field, amount);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
