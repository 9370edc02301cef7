package com.rensalor.main.utils;

import com.rensalor.main.enums.DayTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Formats tried, in order, on a date from the server.
     */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Milliseconds from fromDate to toDate; negative when toDate is earlier.
     */
    public static long getDateIntervalInMillis(Date fromDate, Date toDate) {
        return toDate.getTime() - fromDate.getTime();
    }

    /**
     * Morning from 5:00 to 11:59, afternoon from 12:00 to 16:59, evening otherwise (device time).
     */
    public static DayTime getDayTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return DayTime.morning;
        } else if (hour >= 12 && hour < 17) {
            return DayTime.afternoon;
        }
        return DayTime.evening;
    }

    /**
     * Null for a null or unreadable date.
     */
    public static Date parseServerDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        for (String format : SERVER_DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(serverDate);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * The day as dd/MM/yyyy, or an empty string for null.
     */
    public static String dateOnlyString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * A player time label from milliseconds: m:ss, or h:mm:ss from one hour on. Negative values
     * show as 0:00.
     */
    public static String getTimeLabel(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * A session length in seconds as a time label, e.g. 600 gives "10:00".
     */
    public static String secondsToDuration(int seconds) {
        return getTimeLabel(seconds * 1000L);
    }

    /**
     * Whole minutes, rounded up, e.g. 90 gives "2".
     */
    public static String secondsToMinutes(int seconds) {
        return String.valueOf((seconds + 59) / 60);
    }
}
