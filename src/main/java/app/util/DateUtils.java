/*
 * Builds Calendar objects in the default time zone and locale, and formats dates at medium length
 * for display.
 */
package app.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers of the filter panels.
 */
public class DateUtils {

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar fromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static Calendar createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar, so 0 is January. Hour, minute, second and
        // millisecond keep the current time until clearTime zeroes them.
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * Sets hours, minutes, seconds and milliseconds to zero.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
