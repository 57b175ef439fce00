/*
 * Holds one day's description, temperature and code, and builds the labelled day and night texts
 * from them on each call.
 */
package cn.com.bellarex.fetionwidget.weatherwidget.core;

/**
 * One day's weather as the widgets show it. The descriptions carry a three-character label
 * ("白天：", "夜间：") before the text; the temperature is "H℃～L℃" or "H℃"; the icon keys are the
 * weather codes that name the icon drawables. The service gives one code and description a
 * day, so day and night share them.
 */
public class WeatherInfo {
	private final String description;
	private final String temperature;
	private final String code;

	public WeatherInfo(String description, String temperature, String code) {
		// A null description or temperature is stored in place of null, so those getters never
		// return null. The code is kept as given and may be null.
		this.description = description == null ? "" : description;
		this.temperature = temperature == null ? "" : temperature;
		this.code = code;
	}

	public String getDayDesc() {
		return "白天：" + description;
	}

	public String getNightDesc() {
		return "夜间：" + description;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getDayIconKey() {
		return code;
	}

	public String getNightIconKey() {
		return code;
	}
}
