/*
 * Formats a timestamp as display text relative to now, and converts a count of seconds into
 * hour-minute-second text. `LongFormatTime` picks a format by running private same-year, today,
 * yesterday and this-week checks. These checks use `Date` getters in the default time zone.
 * `DateformatTime` is the `Date` entry point to the same logic, and `secondToTime` works
 * independently of the rest.
 */
package com.dalmezo.edu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * A null `date` throws at `getTime()`.
     */
    public static String DateformatTime(Date date) {
        long time = date.getTime();
        return LongFormatTime(time);
    }

    /**
     * 格式化显示时间
     * @param time
     * @return
     */
    public static String LongFormatTime(long time) {
        String date;
        // Each check creates its own `new Date()`, so "now" is read separately in each one.
        Date publishDate = new Date();
        publishDate.setTime(time);

        // Order matters: other years (except yesterday) are checked first, then today, yesterday
        // and this week, and anything else shows as MM-dd.
        if (!TimeUtil.isThisYear(publishDate) && !TimeUtil.isYestYesterday(publishDate)) {
            // 去年或之前显示年月日
            date = new SimpleDateFormat("yyyy-MM-dd").format(publishDate);
        } else if (TimeUtil.isToday(publishDate)) {
            // 当日显示时分
            date = new SimpleDateFormat("HH:mm").format(publishDate);
        } else if (TimeUtil.isYestYesterday(publishDate)) {
            // 昨日显示昨天
            date = "昨天";
        } else if (TimeUtil.isThisWeek(publishDate)) {
            // 本周显示星期几
            date = null;

            // `getDay` returns 0 for Sunday through 6 for Saturday.
            if (publishDate.getDay() == 1)
                date = "周一";
            if (publishDate.getDay() == 2)
                date = "周二";
            if (publishDate.getDay() == 3)
                date = "周三";
            if (publishDate.getDay() == 4)
                date = "周四";
            if (publishDate.getDay() == 5)
                date = "周五";
            if (publishDate.getDay() == 6)
                date = "周六";
            if (publishDate.getDay() == 0)
                date = "周日";
        } else {
            // 今年显示月日
            date = new SimpleDateFormat("MM-dd").format(publishDate);
        }

        return date;
    }

    /**
     * Whole minutes elapsed, truncated; a future time gives a negative count.
     */
    private static int minutesAgo(long newTime) {
        long currentTime = System.currentTimeMillis();
        return (int) ((currentTime - newTime) / (1000 * 60));
    }

    private static boolean isToday(Date newDate) {
        boolean isToday = false;

        Date currentDate = new Date();
        // `getYear` counts years since 1900 on both sides, so comparing them directly works.
        if (newDate.getYear() == currentDate.getYear() &&
                newDate.getMonth() == currentDate.getMonth() &&
                newDate.getDate() == currentDate.getDate()) {
            isToday = true;
        }


        return isToday;
    }

    private static boolean isYestYesterday(Date newDate) {
        boolean isYesterday = false;

        Date currentDate = new Date();
        // Matches the calendar day before today, including across month and year boundaries.
        Date yesterday = new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate() - 1);
        if (newDate.getYear() == yesterday.getYear() &&
                newDate.getMonth() == yesterday.getMonth() &&
                newDate.getDate() == yesterday.getDate()) {
            isYesterday = true;
        }

        return isYesterday;
    }

    private static boolean isThisWeek(Date newDate) {
        boolean isThisWeek = false;
        // Example: today is Wednesday the 10th (index 2). Monday the 8th (index 0, 2 days back)
        // passes. Sunday the 7th (index 6) fails because 6 is not less than 2.
        Date currentDate = new Date();

        // Requires the same year and month and a date 1 to 6 days back. The third clause holds
        // only when newDate falls earlier in the same Monday-to-Sunday week.
        if (newDate.getYear() == currentDate.getYear() &&
                newDate.getMonth() == currentDate.getMonth() &&
                (newDate.getDay() + 6) % 7 < (currentDate.getDay() + 6) % 7 &&
                currentDate.getDate() - newDate.getDate() > 0 &&
                currentDate.getDate() - newDate.getDate() < 7) {
            isThisWeek = true;
        }

        return isThisWeek;
    }

    private static boolean isThisYear(Date newDate) {
        boolean isThisYear = false;
        Date currentDate = new Date();

        // Only the year is compared.
        if (newDate.getYear() == currentDate.getYear()) {
            isThisYear = true;
        }


        return isThisYear;
    }

    /**
     * 秒转时分秒（如307秒转0时05分07秒）
     * @param seconds 秒
     * @return
     */
    public static String secondToTime(long seconds) {
        // Zero or negative input returns "".
        if (seconds > 0) {
            // Example: 307 gives 0 days, 0 hours, 5 minutes and 7 seconds, shown as "0时05分07秒".
            // Any input of 86,400 or more, such as 90,061, has a day of at least 1 and returns the
            // fixed "24时00分00秒".
            long day = seconds / (24 * 3600);
            long hour = seconds % (24 * 3600) / 3600;
            long minute = seconds % 3600 / 60;
            long second = seconds % 60;

            if (0 < day) {
                return "24时00分00秒";
            } else {
                // Hours are not zero-padded; minutes and seconds are padded to two digits.
                return hour + "时" + (minute < 10 ? "0" + minute : minute) + "分" + (second < 10 ? "0" + second : second) + "秒";
            }
        }

        return "";
    }
}
