/*
 * Formats milliseconds as "mm:ss", or "hh:mm:ss" once an hour is reached, truncating partial
 * seconds: 65000 gives "01:05", 3725000 gives "01:02:05".
 */
package com.melranex.removemark.util;

import java.util.Locale;

public class TimeFormatter {
    public static String formatDuration(float time) {
        float seconds = time / 1000;
        int minute = (int) seconds / 60;
        int hour = 0;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        int second = (int) seconds % 60;
        String timemsg;
        if (hour != 0) {
            timemsg = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        } else {
            timemsg = String.format(Locale.CHINA, "%02d:%02d", minute, second);
        }
        return timemsg;
    }
}
