package com.welriza.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and countdown texts. Times are epoch milliseconds unless a parameter says seconds.
 */
public class DateRangeFormat {
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * A start-end range: "3月5日 09:00-10:30" within one day, "3月5日-4月10日" within one year,
     * otherwise "2023年12月5日-2024年1月10日".
     */
    public static String format(long startMs, long endMs) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMs);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endMs);
        boolean sameYear = start.get(Calendar.YEAR) == end.get(Calendar.YEAR);
        if (sameYear && start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)) {
            return format(startMs, "M月d日 HH:mm") + "-" + format(endMs, "HH:mm");
        }
        String pattern = sameYear ? "M月d日" : "yyyy年M月d日";
        return format(startMs, pattern) + "-" + format(endMs, pattern);
    }

    public static String format(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMs));
    }

    /**
     * A countdown length in seconds as the milliseconds a countdown view shows.
     */
    public static long format(long seconds) {
        return seconds * 1000L;
    }

    /**
     * "周一" … "周日" for the day of the given time.
     */
    public static String getWeekDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Whole days in a number of seconds; hours, minutes and seconds give the rest, e.g. 90061 s
     * is 1 day, 1 hour, 1 minute and 1 second.
     */
    public static int days(long totalSeconds) {
        return (int) (totalSeconds / (24 * 3600));
    }

    public static int hours(long totalSeconds) {
        return (int) (totalSeconds % (24 * 3600) / 3600);
    }

    public static int minutes(long totalSeconds) {
        return (int) (totalSeconds % 3600 / 60);
    }

    public static int seconds(long totalSeconds) {
        return (int) (totalSeconds % 60);
    }
}
