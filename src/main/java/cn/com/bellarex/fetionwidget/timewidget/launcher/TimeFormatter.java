/*
 * Formats the current time for display: a clock string that follows the device's 12/24-hour
 * setting, a separate AM/PM marker, and the current date in a caller-given pattern.
 */
package cn.com.bellarex.fetionwidget.timewidget.launcher;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
	public static String formatClockTime(Context context) {
        final boolean is24h = DateFormat.is24HourFormat(context);
        String desiredFormat;
        if (is24h) {
            desiredFormat = "kk:mm";
        } else {
            // In 12-hour mode no marker is included, so 21:05 renders as "9:05"; getAmPm supplies
            // the AM/PM part separately.
            desiredFormat = "h:mm";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return DateFormat.format(desiredFormat, calendar).toString();
	}
	
	public static String getAmPm(){
		// Calendar.AM_PM is 0 before noon and 1 after.
		boolean ampm = Calendar.getInstance().get(Calendar.AM_PM) == 0;
		return ampm ? "AM":"PM";
	}
	
	public static String formatDate(String format){
		Date date = new Date(); 
		// Uses the default locale and time zone, with a new formatter on each call.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String Date = sdf.format(date);
		return Date;
	}
}
