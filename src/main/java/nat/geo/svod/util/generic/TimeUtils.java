/*
 * Factories for date formatters, plus helpers that parse dates and count days, all set to the app
 * time zone from AppManager. Each getter builds a new SimpleDateFormat on every call, so no
 * instance is shared between callers. Parsing returns null on bad input, and getDaysFromNow passes
 * that null on to getDaysBetween, which treats it as zero days.
 */
package nat.geo.svod.util.generic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nat.geo.svod.util.AppManager;

public class TimeUtils {

    public static SimpleDateFormat getSimpleFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getSimpleFormatterInternational() {
        // Locale.ROOT makes formatting and parsing independent of the app locale, unlike
        // getSimpleFormatter, while still using the app time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getDefaultFormatter() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getScheduleDayFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE M/dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getHourFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getAvailableOnFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getFacebookFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    /**
     * Parses "yyyy-MM-dd" in the app time zone. Null or unparseable text returns null instead of
     * throwing.
     */
    public static Date getDateFromString(String dateTxt) {
        Date date = null;
        try {
            date = getSimpleFormatter().parse(dateTxt);
        } catch (Exception e) {
        }

        return date;
    }

    public static Date getDateTimeFromString(String dateTxt) {
        Date date = null;
        try {
            date = getDefaultFormatter().parse(dateTxt);
        } catch (Exception e) {
        }
        return date;
    }

    public static SimpleDateFormat getFacebookDateFormatter() {
        final String OLD_FORMAT = "MM/dd/yyyy";
        // Same pattern as getFacebookFormatter, but with Locale.ROOT instead of the app locale.
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.ROOT);
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }


    public static Calendar getCurrentTime() {
        return Calendar.getInstance(AppManager.getTimezone());
    }

    /**
     * Midnight today in the app time zone, so day counts taken from it do not depend on the
     * current hour.
     */
    public static Calendar getCurrentDay() {
        Calendar currentDay = Calendar.getInstance(AppManager.getTimezone());
        //make it beginning of the day
        currentDay.set(Calendar.HOUR_OF_DAY, 0);
        currentDay.set(Calendar.MINUTE, 0);
        currentDay.set(Calendar.SECOND, 0);
        currentDay.set(Calendar.MILLISECOND, 0);
        return currentDay;
    }


    /*
     * Get the number of days from now
	 * - given the string date
	 */
    public static int getDaysFromNow(String dateString) {
        Date date = getDateFromString(dateString);
        return getDaysFromNow(date);
    }

    /*
     * Get the number of days from now
     */
    public static int getDaysFromNow(Date date) {
        Calendar now = getCurrentDay();
        // Counting from midnight makes any time later today give 0, and tomorrow's "yyyy-MM-dd"
        // date give 1.
        return getDaysBetween(now.getTime(), date);
    }


    /*
     * Get the number of days from date1 to date2
     */
    public static int getDaysBetween(Date date1, Date date2) {

        int daysLeft = 0;

        if ((date1 != null) && (date2 != null)) {
            try {
                // The TimeUnit conversion truncates toward zero: 36 hours gives 1 day and -36
                // hours gives -1. A null date on either side gives 0, the same result as today.
                long diff = date2.getTime() - date1.getTime();
                daysLeft = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            daysLeft = 0;
        }

        return daysLeft;
    }
}
