/*
 * Turns a timestamp given in seconds into a short display string, with one form for message lists
 * and one for chat messages. Both methods move a single Calendar for "now" backwards through
 * boundaries: end of today, start of today, start of yesterday, then start of the year. Each
 * returns at the first boundary the message time lies after, so the checks must stay in this
 * order. The year, month, day and yesterday label words come from the app's string resources
 * through IMApp's context.
 */
package com.dalmezo.tim.utils;

import com.dalmezo.tim.R;
import com.dalmezo.tim.app.IMApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * Holds only static helpers, so no instances are made.
     */
    private TimeUtil() {
    }

    //获取时间显示格式（消息列表）
    public static String getTimeStr(long time){
        // Zero is treated as "no time" and yields an empty string instead of a date at the epoch.
        if (time == 0){
            return "";
        }
        Calendar cal=Calendar.getInstance();
        // The input is in seconds; multiplying by 1000 gives the milliseconds Calendar expects.
        cal.setTimeInMillis(time*1000);
        Date msgDate=cal.getTime();//消息日期
        Calendar nowCal=Calendar.getInstance();
        // Only hour and minute are moved, so this boundary is 23:59 today with the current seconds
        // kept. Anything after it is shown with its full year, month and day.
        nowCal.set(Calendar.HOUR_OF_DAY,23);
        nowCal.set(Calendar.MINUTE,59);
        //判断是否晚于今天
        if(nowCal.before(cal)){
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy"+ IMApp.getContext().getResources().getString(R.string.time_year)+"MM"+IMApp.getContext().getResources().getString(R.string.time_month)+"dd"+IMApp.getContext().getResources().getString(R.string.time_day));
            return dateFormat.format(msgDate);
        }
        //判断是否是今天
        nowCal.set(Calendar.HOUR_OF_DAY,0);
        nowCal.set(Calendar.MINUTE,0);
        nowCal.set(Calendar.SECOND,0);
        nowCal.set(Calendar.MILLISECOND,0);
        // With the clock reset to today's midnight, a message after it, say at 08:05 this morning,
        // is shown as just 08:05.
        if(nowCal.before(cal)){
            SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm");
            return dateFormat.format(msgDate);
        }
        //判断是否是昨天
        nowCal.add(Calendar.DAY_OF_MONTH,-1);
        // One day back gives yesterday's midnight, so a message between then and today's midnight
        // returns only the yesterday label, with no time of day.
        if(nowCal.before(cal)){
            return IMApp.getContext().getResources().getString(R.string.time_yesterday);
        }
        // Day 1 of month 0 is January 1 of the current year, at midnight. A message from earlier
        // this year drops the year and shows month and day without zero padding.
        nowCal.set(Calendar.DAY_OF_MONTH,1);
        nowCal.set(Calendar.MONTH,0);
        //判断是否是今年
        if(nowCal.before(cal)){
            SimpleDateFormat dateFormat=new SimpleDateFormat("M"+IMApp.getContext().getResources().getString(R.string.time_month)+"d"+IMApp.getContext().getResources().getString(R.string.time_day));
            return dateFormat.format(msgDate);
        }
        //当年以前的
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy"+IMApp.getContext().getResources().getString(R.string.time_year)+"MM"+IMApp.getContext().getResources().getString(R.string.time_month)+"dd"+IMApp.getContext().getResources().getString(R.string.time_day));
        // Anything before this year keeps the four-digit year with zero-padded month and day.
        return dateFormat.format(msgDate);
    }

    //获取时间显示格式（会话消息）
    public static String getChatTimeStr(long time) {
        // Uses the same boundaries as getTimeStr, but the past buckets also append HH:mm, since a
        // chat view needs the time of day.
        if (time == 0){
            return "";
        }
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        Date msgDate=calendar.getTime();
        Calendar nowCal=Calendar.getInstance();
        //判断消息时间是否早于当前时间
        if(nowCal.after(calendar)){
            nowCal.set(Calendar.HOUR_OF_DAY,0);
            nowCal.set(Calendar.MINUTE,0);
            nowCal.set(Calendar.SECOND,0);
            nowCal.set(Calendar.MILLISECOND,0);

            if(nowCal.before(calendar)){
                SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm");
                return dateFormat.format(msgDate);
            }
            //判断是否是昨天
            nowCal.add(Calendar.DAY_OF_MONTH,-1);
            if(nowCal.before(calendar)){
                SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm");
                // The label and time are joined by a space, giving the yesterday word followed by
                // a time such as 21:30.
                return IMApp.getContext().getResources().getString(R.string.time_yesterday)+" "+dateFormat.format(msgDate);
            }
            nowCal.set(Calendar.DAY_OF_MONTH,1);
            nowCal.set(Calendar.MONTH,0);
            //判断是否是今年
            if(nowCal.before(calendar)){
                SimpleDateFormat dateFormat=new SimpleDateFormat("M"+IMApp.getContext().getResources().getString(R.string.time_month)+"d"+IMApp.getContext().getResources().getString(R.string.time_day)+" HH:mm");
                return dateFormat.format(msgDate);
            }
            //小于今年
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy"+IMApp.getContext().getResources().getString(R.string.time_year)+"MM"+IMApp.getContext().getResources().getString(R.string.time_month)+"dd"+IMApp.getContext().getResources().getString(R.string.time_day)+" HH:mm");
            return dateFormat.format(msgDate);

        }else {
            //消息时间不早于当前时间
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy"+IMApp.getContext().getResources().getString(R.string.time_year)+"MM"+IMApp.getContext().getResources().getString(R.string.time_month)+"dd"+IMApp.getContext().getResources().getString(R.string.time_day));
            return dateFormat.format(msgDate);
        }
    }

}
