package cn.com.bellarex.fetionwidget.weatherwidget.core.util;

import cn.com.bellarex.fetionwidget.weatherwidget.core.model.WeatherResult;
import cn.com.bellarex.parse.xml.WeatherInfo;
import cn.com.bellarex.parse.xml.WeatherInfo.Forecast;
import cn.com.bellarex.parse.xml.XmlConfigReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks the weather service (GetWeatherInfo.aspx) for a city's forecast. The reply is the weather
 * document XmlConfigReader reads: one forecast a day, keyed by date; the forecasts are given from
 * today on (or from the first day, when today is not among them).
 */
public class WeatherFetcher {

	/** Returns null when the request fails or the reply holds no forecast. */
	public static WeatherResult fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			XmlConfigReader reader = new XmlConfigReader();
			reader.setInputStream(conn.getInputStream());
			WeatherInfo weather = reader.parseWeather();
			if (weather == null || weather.getForecasts().isEmpty()) {
				return null;
			}
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			TreeMap<String, Forecast> byDate = new TreeMap<String, Forecast>();
			for (Forecast forecast : weather.getForecasts().values()) {
				byDate.put(forecast.date == null ? "" : forecast.date, forecast);
			}
			Map<String, Forecast> fromToday = byDate.containsKey(today) ? byDate.tailMap(today) : byDate;
			WeatherResult result = new WeatherResult();
			for (Forecast forecast : fromToday.values()) {
				result.getWeathers().add(new cn.com.bellarex.fetionwidget.weatherwidget.core.WeatherInfo(forecast.description, forecast.temperature, forecast.code));
			}
			return result;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
