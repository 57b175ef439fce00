/*
 * Wraps a list that callers fill and read through getWeathers. The list is created with the object
 * and is never null.
 */
package cn.com.bellarex.fetionwidget.weatherwidget.core.model;

import cn.com.bellarex.fetionwidget.weatherwidget.core.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast of a city, today first.
 */
public class WeatherResult {
	private final List<WeatherInfo> weathers = new ArrayList<WeatherInfo>();

	public List<WeatherInfo> getWeathers() {
		return weathers;
	}
}
