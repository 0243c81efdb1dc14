/*
 * Turns chat timestamps into display strings and builds local-time ranges of epoch milliseconds.
 * formatChatTime checks a date against today's and yesterday's ranges. It then builds a
 * SimpleDateFormat pattern that includes the morning or afternoon label from getPeriodLabel. Every
 * range is rebuilt from the device clock and default time zone on each call, so results move with
 * the current time. The only shared state is the two constant labels. Helpers for mm:ss clock text
 * and a 30-second closeness test complete the file.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChatTimeUtil {
    /**
     * isWithinTolerance treats two times as matching only when they differ by strictly less than
     * this many milliseconds.
     */
    private static final long TOLERANCE_MILLIS = 30000;

    /**
     * Parses with the default locale. On a ParseException it prints the stack trace and returns
     * null, so callers must check for null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date1;
    }

    private static String amLabel = "上午";

    private static String pmLabel = "下午";

    /**
     * Calendar.AM_PM is 0 before noon, so 11:59 gives amLabel and 12:00 gives pmLabel.
     * formatChatTime splices the result straight into its pattern.
     */
    public static String getPeriodLabel(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.AM_PM);
        if (hour == 0) {
            return amLabel;
        } else {
            return pmLabel;
        }
    }

    /**
     * Both ends start from the current time moved back two calendar days, so the range covers that
     * whole local day from 00:00:00.000 to 23:59:59.999.
     */
    @SuppressLint("WrongConstant")
    public static TimeRange getDayBeforeYesterdayRange() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DATE, -2);
        calendar1.set(Calendar.HOUR_OF_DAY, 00);
        calendar1.set(Calendar.MINUTE, 00);
        calendar1.set(Calendar.SECOND, 00);
        calendar1.set(Calendar.MILLISECOND, 0);

        long start = calendar1.getTime().getTime();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.DATE, -2);
        calendar2.set(Calendar.HOUR_OF_DAY, 23);
        calendar2.set(Calendar.MINUTE, 59);
        calendar2.set(Calendar.SECOND, 59);
        calendar2.set(Calendar.MILLISECOND, 999);

        long end = calendar2.getTime().getTime();

        TimeRange timeRange = new TimeRange();
        timeRange.setStart(start);
        timeRange.setEnd(end);
        return timeRange;
    }

    /**
     * The range runs from midnight on the first of the current month up to the moment of the call,
     * not to the end of the month.
     */
    @SuppressLint("WrongConstant")
    public static TimeRange getMonthToDateRange() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        long start = calendar1.getTime().getTime();

        Calendar calendar2 = Calendar.getInstance();

        long end = calendar2.getTime().getTime();

        TimeRange timeRange = new TimeRange();
        timeRange.setStart(start);
        timeRange.setEnd(end);
        return timeRange;
    }

    /**
     * Both ends start one month back. The start is the 1st at midnight and the end is that month's
     * last day at 23:59:59.999.
     */
    @SuppressLint("WrongConstant")
    public static TimeRange getLastMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTime().getTime();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, -1);
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        calendar1.set(Calendar.HOUR_OF_DAY, 23);
        calendar1.set(Calendar.MINUTE, 59);
        calendar1.set(Calendar.SECOND, 59);
        calendar1.set(Calendar.MILLISECOND, 999);
        // roll changes only the day field, so day 1 wraps to the month's last day without going
        // back a month. For example, on March 15 this gives February 1, which rolls to February
        // 28, or 29 in a leap year.
        calendar1.roll(Calendar.DAY_OF_MONTH, -1);
        long end = calendar1.getTime().getTime();

        TimeRange timeRange = new TimeRange();
        timeRange.setStart(start);
        timeRange.setEnd(end);
        return timeRange;
    }

    public static String getCurrentTimeMillisString() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Picks one of three patterns by testing the instant against today's and yesterday's ranges.
     * The result is "hh" 12-hour time behind a prefix: nothing for today, the yesterday text, or
     * the month and day for older dates.
     */
    public static String formatChatTime(Date date) {
        String languageCode = Locale.getDefault().getLanguage();
        boolean isChineseLanguage = languageCode.startsWith("zh");
        long timeInMillis = date.getTime();
        String pattern;
        if (isToday(timeInMillis)) {
            pattern = getPeriodLabel(date) + " hh:mm";
        } else if (isYesterday(timeInMillis)) {
            pattern = "昨天" + getPeriodLabel(date) + " hh:mm";
        } else {
            // Only M and d are pattern letters here. The escaped non-ASCII characters and the
            // period label are copied into the output as literal text.
            pattern = "M\u6708d\u65E5" + getPeriodLabel(date) + " hh:mm";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINESE);
        return simpleDateFormat.format(date);
    }

    /**
     * Both calendars start from now, so the range is the current local day from 00:00:00.000 to
     * 23:59:59.999.
     */
    @SuppressLint("WrongConstant")
    public static TimeRange getTodayRange() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        long start = calendar1.getTime().getTime();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, 23);
        calendar2.set(Calendar.MINUTE, 59);
        calendar2.set(Calendar.SECOND, 59);
        calendar2.set(Calendar.MILLISECOND, 999);

        long end = calendar2.getTime().getTime();

        TimeRange timeRange = new TimeRange();
        timeRange.setStart(start);
        timeRange.setEnd(end);
        return timeRange;
    }

    @SuppressLint("WrongConstant")
    public static TimeRange getYesterdayRange() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DATE, -1);
        calendar1.set(Calendar.HOUR_OF_DAY, 00);
        calendar1.set(Calendar.MINUTE, 00);
        calendar1.set(Calendar.SECOND, 00);
        calendar1.set(Calendar.MILLISECOND, 0);

        long start = calendar1.getTime().getTime();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.DATE, -1);
        calendar2.set(Calendar.HOUR_OF_DAY, 23);
        calendar2.set(Calendar.MINUTE, 59);
        calendar2.set(Calendar.SECOND, 59);
        calendar2.set(Calendar.MILLISECOND, 999);

        long end = calendar2.getTime().getTime();

        TimeRange timeRange = new TimeRange();
        timeRange.setStart(start);
        timeRange.setEnd(end);
        return timeRange;
    }

    /**
     * Rebuilds today's range on every call and compares with strict inequalities against its
     * bounds.
     */
    private static boolean isToday(long timeInMillis) {
        TimeRange targetTimeRange = getTodayRange();
        return timeInMillis > targetTimeRange.getStart() && timeInMillis < targetTimeRange.getEnd();
    }

    /**
     * Holds a start and an end in epoch milliseconds. The builders above set end to the last
     * millisecond that still belongs to the range.
     */
    public static class TimeRange {
        private long start;
        private long end;

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStart(long start) {
            this.start = start;
        }
    }

    private static boolean isYesterday(long timeInMillis) {
        TimeRange targetTimeRange = getYesterdayRange();
        return timeInMillis > targetTimeRange.getStart() && timeInMillis < targetTimeRange.getEnd();
    }
    @SuppressLint("DefaultLocale")
    public static String formatMillisAsClock(int milliseconds) {
        // The value is cut to whole seconds, then minutes past an hour are wrapped. For example,
        // 125500 ms gives 125 s, then 2 min and 5 s, so "02:05".
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60;

        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes = minutes % 60;
        }
        int seconds = totalSeconds % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    @SuppressLint("DefaultLocale")
    public static String formatSecondsAsClock(int totalSeconds) {
        // Minutes wrap at 60, so 3725 s gives 62 minutes, wrapped to 2, and 5 seconds, which
        // formats as "02:05".
        int minutes = totalSeconds / 60;
        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes = minutes % 60;
        }
        int seconds = totalSeconds % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * The absolute difference is compared with TOLERANCE_MILLIS. For example, 10000 and 35000
     * differ by 25000, which gives true, while a difference of exactly 30000 gives false.
     */
    public static boolean isWithinTolerance(long time1Ms,long time2Ms){
        long differenceInMillis = time1Ms - time2Ms;
        if(differenceInMillis<0){
            differenceInMillis = -differenceInMillis;
        }
        return differenceInMillis<TOLERANCE_MILLIS;
    }

}
