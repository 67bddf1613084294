package com.lordalix.hinotes.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The time shown under a notebook, e.g. "2024/03/05 14:07".
     */
    public static String formatNoteDate(long millis) {
        return format("yyyy/MM/dd HH:mm", new Date(millis));
    }

    /**
     * A duration as minutes and seconds, e.g. 75000 ms gives "01:15".
     */
    public static String formatMillis2Second(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
