/*
 * Two theme strings kept as written, with getters only. Nothing here assigns or checks them, so
 * callers must handle null or unknown values.
 */
package cn.com.bellarex.theme.update.model.widget;

/**
 * How a theme shows the date ("YY/MM/DD", "MM月DD日周X", "YY年MM月DD号周X") and the temperature
 * range ("0" low~high, "1" high~low) on the home widget.
 */
public class ThemeInfo {
	private String dateFormat;
	private String temperatureOrder;

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTemperatureOrder() {
		return temperatureOrder;
	}
}
