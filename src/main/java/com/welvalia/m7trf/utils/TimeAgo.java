package com.welvalia.m7trf.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Says how long ago a server date ("yyyy-MM-dd HH:mm:ss") was, in Arabic.
 */
public class TimeAgo {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A date that can't be read is shown as it came.
     */
    public static String getTimeAgo(String date) {
        Date time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            return date == null ? "" : date;
        }
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < MINUTE)
            return "الآن";
        if (diff < HOUR)
            return "منذ " + diff / MINUTE + " دقيقة";
        if (diff < DAY)
            return "منذ " + diff / HOUR + " ساعة";
        if (diff < 30 * DAY)
            return "منذ " + diff / DAY + " يوم";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(time);
    }
}
