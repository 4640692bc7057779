package com.limelight.utils;

import java.util.Date;

public class MathUtils {

    /**
     * The time from start to end as days, hours and minutes, e.g. "1天2小时5分钟"; under a day
     * it reads "2小时5分钟". A missing end means now, a missing start counts as no time, and a
     * negative span reads as zero.
     */
    public static String calculateTimeDifference(Date start, Date end) {
        long endMs = end == null ? System.currentTimeMillis() : end.getTime();
        long startMs = start == null ? endMs : start.getTime();
        long minutes = Math.max(0, endMs - startMs) / 60000;
        long days = minutes / (24 * 60);
        String time = (minutes / 60) % 24 + "小时" + minutes % 60 + "分钟";
        return days > 0 ? days + "天" + time : time;
    }
}
