// Stand-in for the time helpers of the messaging maker's utility library (not available);
// only the members the app calls.
package com.feinno.util;

import java.util.Calendar;

public class TimeUtils {
    public static Calendar now() {
        return Calendar.getInstance();
    }

    /** 2026-12-14 with "-" as the separator. */
    public static String formatDate(Calendar cal, String separator) {
        return String.format("%04d%s%02d%s%02d", cal.get(Calendar.YEAR), separator, cal.get(Calendar.MONTH) + 1,
                separator, cal.get(Calendar.DAY_OF_MONTH));
    }

    /** 08:05:09 with ":" as the separator. */
    public static String formatTime(Calendar cal, String separator) {
        return String.format("%02d%s%02d%s%02d", cal.get(Calendar.HOUR_OF_DAY), separator, cal.get(Calendar.MINUTE),
                separator, cal.get(Calendar.SECOND));
    }
}
