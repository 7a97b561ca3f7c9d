/*
 * Builds a flat list of `CalendarEntity` cells for a seven-column month grid, covering `monthNum`
 * months from the given calendar's month. `getCalendarEntitys` advances the caller's `Calendar` in
 * place from month to month. Each month is padded with type -1 blank cells at its start and end,
 * so it fills whole weeks. Real days get type 1 for the 1st, type 2 for the rest of the first grid
 * row, and 0 otherwise. The static `mTodayFlag` is shared across the months of one call, so only
 * the first cell matching today gets selector 3.
 */
package com.dalmezo.edu.util;

import com.dalmezo.edu.entity.CalendarEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历工具类
 */

public class CalendarUtil {

    /**
     * Set once today's cell has been marked. It persists across the month builds of a single
     * `getCalendarEntitys` call.
     */
    private static boolean mTodayFlag = false;

    //====================================================================
    // 对外调用
    //====================================================================
    /**
     * 获取日历数据
     * @param calendar 起始时间
     * @param monthNum 获取月数量
     * @param firstDay 周显示第一天 1:周日 2:周一
     * @return CalendarEntity列表
     */
    public static List<CalendarEntity> getCalendarEntitys(Calendar calendar, int monthNum, int firstDay){

        // Reset here so each new call can mark today again.
        mTodayFlag = false;
        List<CalendarEntity> result = new ArrayList<>();
        for (int i = 0; i < monthNum; i++){
            result.addAll(getCalendarEntityOfMonth(calendar, firstDay));
            // Months are advanced by hand with a year rollover: month 11 (December) becomes month
            // 0 of the next year.
            if (calendar.get(Calendar.MONTH) == 11) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, 0);
            } else {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }
        }

        return result;
    }

    //====================================================================
    // 数据获取
    //====================================================================

    /**
     * 获取单个月份数据
     * @param calendar 起始日期
     * @param firstDay 周显示第一天 1:周日 2:周一
     * @return
     */
    private static List<CalendarEntity> getCalendarEntityOfMonth(Calendar calendar, int firstDay) {

        List<CalendarEntity> result = new ArrayList<>();

        // Moves to the 1st of the month to read its weekday; `DAY_OF_WEEK` runs from 1 (Sunday) to
        // 7 (Saturday).
        calendar.set(Calendar.DATE, 1);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // A month that starts on the chosen first weekday needs no leading blanks.
        if (firstDay == 1 ? week == 1 : week == 2) {
            // 无需在月初补空位
        } else if (week == 1) {
            // In a Monday-first grid, a month starting on Sunday has its 1st in the last column,
            // so it needs six blanks.
            for (int i = 0; i < 6; i++){
                CalendarEntity c = new CalendarEntity();
                c.setType(-1);
                result.add(c);
            }
        } else {
            // Leading blanks equal the weekday minus the first-day value. A Wednesday start (4)
            // gives 2 blanks Monday-first and 3 blanks Sunday-first.
            for (int i = 0; i < week - (firstDay == 1 ? 1 : 2); i++){
                CalendarEntity c = new CalendarEntity();
                c.setType(-1);
                result.add(c);
            }
        }

        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < monthDays; i++){
            CalendarEntity c = new CalendarEntity();
            // The calendar already sits on the 1st, so day 1 needs no `set`.
            if (i == 0)
                c.setType(1);
            else {
                calendar.set(Calendar.DATE, i+1);
                // `result.size()` counts the leading blanks, so a size under 7 means this cell
                // falls in the grid's first row.
                if (result.size() < 7) c.setType(2);
                else c.setType(0);
            }
            c.setYear(calendar.get(Calendar.YEAR));
            c.setMonth(calendar.get(Calendar.MONTH) + 1);
            c.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            // Only the first match across all months built in this call is marked.
            if (!mTodayFlag && isToday(calendar)) {
                c.setSelector(3);
                mTodayFlag = true;
            }
            result.add(c);
        }

        // Trailing blanks complete the last week. For example, 2 leading blanks plus 31 days gives
        // 33 cells, so 2 more are added to reach 35.
        while (result.size() % 7 != 0) {
            CalendarEntity c = new CalendarEntity();
            c.setType(-1);
            result.add(c);
        }

        return result;
    }


    /**
     * Compares year, month and day with a fresh `Calendar.getInstance()` read for each field.
     */
    private static boolean isToday(Calendar calendar) {
        return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

}
