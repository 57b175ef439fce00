/*
 * Moves birthdays between the picker and "yyyy-MM-dd" text. setDate parses a date and shows it;
 * getDate formats the picked date, or gives "" when it falls outside 1900 to today.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birthday picker of the profile editor. Dates travel as "yyyy-MM-dd"; a picked date before 1900
 * or after today is not a birthday, and getDate then gives "".
 */
public class FetionDatePicker extends DatePicker {

	private static final String FORMAT = "yyyy-MM-dd";
	private static final int MIN_YEAR = 1900;

	public FetionDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the given "yyyy-MM-dd" date; any other text leaves the picker where it is. */
	public void setDate(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
		} catch (ParseException e) {
			return;
		}
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public String getDate() {
		Calendar picked = Calendar.getInstance();
		// clear zeroes the time of day, so the picked date is at midnight; today itself is then
		// not after now and is accepted.
		picked.clear();
		picked.set(getYear(), getMonth(), getDayOfMonth());
		if (getYear() < MIN_YEAR || picked.after(Calendar.getInstance())) {
			return "";
		}
		return new SimpleDateFormat(FORMAT, Locale.US).format(picked.getTime());
	}
}
