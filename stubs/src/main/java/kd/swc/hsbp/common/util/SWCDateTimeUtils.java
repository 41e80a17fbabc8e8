/* Stand-in for the payroll platform: date formatting, parsing, day truncation, day arithmetic and range checks. */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class SWCDateTimeUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String MAX_BSLED = "2999-12-31";

    private SWCDateTimeUtils() {
    }

    /** The latest end date of a version: 2999-12-31. */
    public static Date getMaxBsled() {
        try {
            return parseDate(MAX_BSLED);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DATE_PATTERN);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** The date at the start of its day, or null. */
    public static Date getDayDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }

    public static Date getDateWithoutTime(Date date) {
        return getDayDate(date);
    }

    public static Date getTodayDateWithoutTime() {
        return getDayDate(new Date());
    }

    public static Date addDay(Date date, long days) {
        return DateUtils.addDays(date, (int) days);
    }

    public static Date addMinute(Date date, long minutes) {
        return DateUtils.addMinutes(date, (int) minutes);
    }

    /** Whether the day of the first date is before the day of the second. */
    public static boolean dayBefore(Date date, Date other) {
        return getDayDate(date).before(getDayDate(other));
    }

    public static boolean dayAfter(Date date, Date other) {
        return getDayDate(date).after(getDayDate(other));
    }

    public static boolean dayEquals(Date date, Date other) {
        return getDayDate(date).equals(getDayDate(other));
    }

    /** Whole days from the first date's day to the second date's day (negative when the second is earlier). */
    public static long getTwoDateBetweenDays(Date from, Date to) {
        return ChronoUnit.DAYS.between(localDate(from), localDate(to));
    }

    /** Whether the date lies in [start, end]; a missing end is open. */
    public static boolean isCover(Date date, Date start, Date end) {
        return !date.before(start) && (end == null || !date.after(end));
    }

    /** Whether [start1, end1] and [start2, end2] share a moment; a missing end is open. */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return (end2 == null || !start1.after(end2)) && (end1 == null || !start2.after(end1));
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
