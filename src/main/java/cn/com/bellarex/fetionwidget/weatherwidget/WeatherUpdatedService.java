/*
 * Keeps the widget's weather data current. On creation it registers one receiver, schedules a
 * half-hourly repeating alarm and asks for a location, and each alarm asks again. When a
 * LOCATION_FINISHED broadcast brings a city name, the name is matched against the bundled city
 * XML, a region query URL is built, and FetchWeatherTask fetches it off the main thread. A good
 * result is turned into display fields, saved to the "weather_sp" preferences and broadcast as
 * WEATHER_UPDATE. Any failure instead rebroadcasts the last saved values: no location client, an
 * unknown city, or a null fetch result.
 */
package cn.com.bellarex.fetionwidget.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.fetionwidget.weatherwidget.core.WeatherInfo;
import cn.com.bellarex.fetionwidget.weatherwidget.core.model.CityEntry;
import cn.com.bellarex.fetionwidget.weatherwidget.core.model.WeatherResult;
import cn.com.bellarex.fetionwidget.weatherwidget.core.parser.CityParser;
import cn.com.bellarex.fetionwidget.weatherwidget.core.util.IconResolver;
import cn.com.bellarex.fetionwidget.weatherwidget.core.util.WeatherFetcher;
import cn.com.bellarex.store.Config;

import com.baidu.location.LocationClient;

import java.util.Calendar;
import java.util.List;

import org.apache.http.ParseException;

public class WeatherUpdatedService extends Service {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so this same instance must be kept for
	 * the whole service lifetime.
	 */
	private AlarmReceiver alarmReceiver;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private boolean debug = false;
	private String cityDataFile = "world_country_province_city.xml";
	/**
	 * Set from the "city" extra of LOCATION_FINISHED or restored by sendCachedWeather;
	 * updateWeatherByCity matches the city list against it.
	 */
	private String cityName;
	/**
	 * These display fields are shared state. buildWeatherIntent and parseTemperature fill them
	 * from a fetch, or sendCachedWeather fills them from preferences, and every broadcast copies
	 * them.
	 */
	private String weatherDescAll;
	private String weatherDescPart;
	private String temperature;

	private String topTemp;
	private String lowTemp;

	private int bigWeatherImgId;
	private int smallWeatherImgId;
	private int smallCurrentWeatherImgId;

	/**
	 * updateWeatherByCity appends region codes to this prefix, and resetWeatherUrl restores the
	 * bare prefix after each fetch, so codes never pile up across runs.
	 */
	public String weatherUrl = weatherQueryUrl();

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound; its output leaves only as
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (debug) {
			Log.d("WeatherUpdatedService", "tom: onCreate");
		}
		// init sharedpreferences
		prefs = getSharedPreferences("weather_sp",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// init filter, alarmReceiver ,register alarmReceiver with filter
		IntentFilter filter = new IntentFilter();
		// Both actions go to the one receiver, which tells them apart by action string.
		filter.addAction("cn.com.bellarex.widget.action.WEATHER_ALARM");
		filter.addAction("cn.com.bellarex.widget.action.LOCATION_FINISHED");
		alarmReceiver = new AlarmReceiver();
		registerReceiver(alarmReceiver, filter);

		// init Intent, alarm manager , alarm pendingintent
		Intent intent = new Intent();
		intent.setAction("cn.com.bellarex.widget.action.WEATHER_ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// First fires now, then every 1,800,000 ms (INTERVAL_HOUR / 2), waking the device. The
		// intent and request code are fixed, so a later onCreate gets a matching PendingIntent and
		// setRepeating replaces the earlier alarm rather than adding a second one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_HOUR / 2, sender);

		// 请求定位数据
		requestLocation();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (debug) {
			Log.d("WeatherUpdatedService", "WeatherUpdatedService    onStartCommand");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (debug) {
			Log.d("WeatherUpdatedService", "tom : onDestroy");
		}

		unregisterReceiver(alarmReceiver);
		super.onDestroy();
	}

	private void requestLocation() {
		LocationClient mLocationClient = ((LauncherApplication)getApplication()).locationClient;

		// With no location client no city can arrive, so the saved weather is sent at once
		// instead.
		if (mLocationClient != null) {
			((LauncherApplication)getApplication()).configureLocationOption();
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			// No answer is returned here; the service only goes on when a LOCATION_FINISHED
			// broadcast arrives.
			mLocationClient.requestLocation();
		} else {
			sendCachedWeather();
		}
	}

	/***
	 * 获取天气信息
	 */
	private void updateWeatherByCity() {
		// The whole city XML is parsed again on every update.
		List<CityEntry> cityList = loadCityList();
		CityEntry cityEntry = findCityByName(cityName, cityList);
		if (cityEntry == null) {

			sendCachedWeather();
		} else {
			// Example: province code P, city code C and entry code X give prefix + "P.C.X.", with
			// a trailing dot.
			weatherUrl = weatherQueryUrl() + cityEntry.getRegion().getProvinceCode() + "."
					+ cityEntry.getRegion().getCityCode() + "."
					+ cityEntry.getCode() + ".";

			if (debug) {
				Log.i("TAG", "tom : " + weatherUrl);
			}

			// The fetch runs on a background thread, and its result is handled back on the main
			// thread in onPostExecute.
			new FetchWeatherTask().execute(weatherUrl);

		}

	}

	private List<CityEntry> loadCityList() {
		List<CityEntry> cityList = CityParser.parse(openCityXml(cityDataFile));

		return cityList;
	}

	private XmlResourceParser openCityXml(String cityDataFile) {
		XmlResourceParser xmlResId = null;
		try {
			// The resource is fixed; on any exception the trace is printed and null is handed to
			// the parser.
			xmlResId = getResources().getXml(
					R.xml.world_country_province_city);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlResId;
	}

	private CityEntry findCityByName(String cityName, List<CityEntry> cityList) {
		// cityName is non-null here because the receiver checks it before calling
		// updateWeatherByCity. The first entry whose name appears inside the located name wins, so
		// list order decides between overlapping names.
		if (!cityList.isEmpty()) {
			for (CityEntry ce : cityList) {
				if (cityName.contains(ce.getName())) {
					return ce;
				}
			}
			
		}

		return null;
	}

	private void resetWeatherUrl() {
		weatherUrl = weatherQueryUrl();
	}

	/** The weather query up to the region code, which is appended to it. */
	private static String weatherQueryUrl() {
		// The configured base, or the fallback base when no value is set, is followed by the fixed
		// query, which ends at "Region=".
		return Config.GlobalConfig.getString2("weather-url", "http://203.0.113.10/GlobalWeatherServices/") + "GetWeatherInfo.aspx?Version=2&Region=";
	}

	private synchronized void broadcastWeather(WeatherResult weatherResult) {

		// 当前天的天气数据
		Intent intent = buildWeatherIntent(weatherResult);
		// These extras must be added after buildWeatherIntent, because that call is what refreshes
		// the fields being copied.
		intent.putExtra("cityName", cityName);
		intent.putExtra("weatherDescAll", weatherDescAll);
		intent.putExtra("weatherDescPart", weatherDescPart);
		intent.putExtra("temperature", temperature);
		intent.putExtra("topTemp", topTemp);
		intent.putExtra("lowTemp", lowTemp);
		intent.putExtra("bigWeatherImgId", bigWeatherImgId);
		intent.putExtra("smallWeatherImgId", smallWeatherImgId);
		intent.putExtra("smllWeatherImgIdForCurrent3",
				smallCurrentWeatherImgId);


		Log.i("anna", "intent里：最高温度" + intent.getStringExtra("topTemp")
				+ "最低温度" + intent.getStringExtra("lowTemp"));

		// 将所有结果缓存
		prefsEditor.putString("cityName", cityName);
		// The cache uses the same keys as the extras, so sendCachedWeather and the widget view can
		// read the values back.
		prefsEditor.putString("weatherDescAll", weatherDescAll);
		prefsEditor.putString("weatherDescPart", weatherDescPart);
		prefsEditor.putString("temperature", temperature);
		prefsEditor.putString("topTemp", topTemp);
		prefsEditor.putString("lowTemp", lowTemp);
		prefsEditor.putInt("bigWeatherImgId", bigWeatherImgId);
		prefsEditor.putInt("smallWeatherImgId", smallWeatherImgId);
		prefsEditor.putInt("smllWeatherImgIdForCurrent3",
				smallCurrentWeatherImgId);

		// commit writes synchronously, so the saved values exist before the broadcast; the widget
		// view falls back to them when extras are missing.
		prefsEditor.commit();

		Log.i("anna", "editor里：最高温度" + prefs.getString("topTemp", "") + "最低温度"
				+ prefs.getString("lowTemp", ""));

		sendBroadcast(intent);
	}

	  /** Creates the base intent used to push out messages. */
	  private Intent createUpdateIntent() {
	    // WEATHER_UPDATE is the action the widget view listens for.
	    Intent intent = new Intent("cn.com.bellarex.widget.action.WEATHER_UPDATE");
	    return intent;
	  }

	  /** Builds the update intent from the fetched weather data. */
	private Intent buildWeatherIntent(WeatherResult weatherResult) {
	    Intent intent = null;

	    // A null result gives a null intent.
	    if (weatherResult == null) {
	      // No weather.
	      return intent;
	    }

	    // There is weather.
	    intent = createUpdateIntent();

		try {
			// Despite their names, NightStartHour and NightEndHour bound the daytime window: hours
			// from start up to but not including end are day.
			int NightStartHour = 0;
			int NightEndHour = 0;
			int nowHour = 0;
			Calendar calendar = Calendar.getInstance();

			nowHour = calendar.get(Calendar.HOUR_OF_DAY);// 当前小时数
			int nowMonth = calendar.get(Calendar.MONTH);

			// Months are zero-based: 0, 1 and 11 (December to February) give a day window of 8 to
			// 18.
			if (nowMonth == 0 || nowMonth == 1 || nowMonth == 11) {
				NightStartHour = 8;
				NightEndHour = 18;
			} else if ((nowMonth > 1 && nowMonth <= 4)
					|| (nowMonth > 7 && nowMonth <= 10)) {
				// Months 2–4 and 8–10 give 7 to 19, and the remaining months 5–7 give 6 to 20.
				NightStartHour = 7;
				NightEndHour = 19;
			} else {
				NightStartHour = 6;
				NightEndHour = 20;
			}

			// Example: in July (month 6) at hour 19, 6 <= 19 < 20, so day. In January at hour 19,
			// 19 >= 18, so night. Together the two branches cover every hour 0–23.
			if (nowHour >= NightStartHour && nowHour < NightEndHour) {// 白天
				// 天气描述
				weatherDescPart = weatherResult.getWeathers().get(0)
						.getDayDesc().substring(3);
				// The temperature string is the same in both branches; only the description and
				// the icon key depend on the time of day.
				temperature = weatherResult.getWeathers().get(0)
						.getTemperature();
				// E.g. description "Sunny" and temperature "25℃～18℃" give "Sunny  25℃～18℃", with
				// two spaces.
				weatherDescAll = weatherDescPart + "  " + temperature;

				// Side effect: sets topTemp and lowTemp.
				parseTemperature(temperature);

				// 天气的图标
				int drawableId = IconResolver
						.resolveDrawableId(
								this,
								"weather_"
										+ weatherResult.getWeathers().get(0)
												.getDayIconKey());
				// Icon resource names are built from one icon key with three prefixes; a result of
				// 0 means no such drawable, and a default is used below.
				int smllDrawableId = IconResolver.resolveDrawableId(this,
						"weather_widget_"
								+ weatherResult.getWeathers().get(0)
										.getDayIconKey());
				int currentDrawableId = IconResolver
						.resolveDrawableId(
								this,
								"weather_widget_current_3_"
										+ weatherResult.getWeathers().get(0)
												.getDayIconKey());
				// Falls back to the default icon when no current_3 drawable exists.
				smallCurrentWeatherImgId = currentDrawableId != 0 ? currentDrawableId : R.drawable.weather_widget_default;

				if (drawableId != 0) {
					bigWeatherImgId = drawableId;
				} else {
					bigWeatherImgId = R.drawable.weather_1;
				}

				if (smllDrawableId != 0) {
					smallWeatherImgId = smllDrawableId;
				} else {
					smallWeatherImgId = R.drawable.weather_widget_1;
				}

			} else if ((nowHour >= NightEndHour && nowHour < 24)
					|| (nowHour >= 0 && nowHour < NightStartHour)) {// 天黑了
				// 天气描述
				weatherDescPart = weatherResult.getWeathers().get(0)
						.getNightDesc().substring(3);
				// Same steps as the day branch, using the night description and icon key, with
				// night fallback drawables.
				temperature = weatherResult.getWeathers().get(0)
						.getTemperature();
				weatherDescAll = weatherDescPart + "  " + temperature;

				parseTemperature(temperature);

				// 天气的图标
				int drawableId = IconResolver
						.resolveDrawableId(
								this,
								"weather_"
										+ weatherResult.getWeathers().get(0)
												.getNightIconKey());
				int smllDrawableId = IconResolver.resolveDrawableId(this,
						"weather_widget_"
								+ weatherResult.getWeathers().get(0)
										.getNightIconKey());
				int currentDrawableId = IconResolver
						.resolveDrawableId(
								this,
								"weather_widget_current_3_"
										+ weatherResult.getWeathers().get(0)
												.getNightIconKey());
				smallCurrentWeatherImgId = currentDrawableId != 0 ? currentDrawableId : R.drawable.weather_widget_default;
				if (drawableId != 0) {
					bigWeatherImgId = drawableId;
				} else {
					bigWeatherImgId = R.drawable.weather_23;
				}

				if (smllDrawableId != 0) {
					smallWeatherImgId = smllDrawableId;
				} else {
					smallWeatherImgId = R.drawable.weather_widget_night;
				}

			}

		} catch (ParseException e) {
			// The intent is still returned, with a "resid" extra; fields assigned before the
			// exception keep their new values, and the rest keep their old ones.
			intent.putExtra("resid",
					R.drawable.weather_1);
			e.printStackTrace();
		} catch (Exception e) {
			intent.putExtra("resid",
					R.drawable.weather_1);
			e.printStackTrace();
		}

	    return intent;
	  }

	private void sendCachedWeather() {
		// 直接发送本地保存的天气数据
		Intent intent = createUpdateIntent();

		// Reads the keys broadcastWeather writes.
		String localCityName = prefs.getString("cityName", "");
		String localWeatherDescAll = prefs.getString("weatherDescAll", "");
		String localWeatherDescPart = prefs
				.getString("weatherDescPart", "");
		String localTemperature = prefs.getString("temperature", "");
		String localTopTemp = prefs.getString("topTemp", "");
		String localLowTemp = prefs.getString("lowTemp", "");

		// Both the city and the full description must be non-empty for the saved values to be
		// used.
		if (!localCityName.equals("") && !localWeatherDescAll.equals("")) {
			cityName = localCityName;
			weatherDescAll = localWeatherDescAll;
			weatherDescPart = localWeatherDescPart;
			temperature = localTemperature;
			topTemp = localTopTemp;
			lowTemp = localLowTemp;
			// The defaults apply only when a key was never written.
			bigWeatherImgId = prefs.getInt("bigWeatherImgId",
					R.drawable.weather_1);
			smallWeatherImgId = prefs.getInt("smallWeatherImgId",
					R.drawable.weather_widget_default);
			smallCurrentWeatherImgId = prefs.getInt(
					"smllWeatherImgIdForCurrent3",
					R.drawable.weather_widget_default);
		} else {
			// The strings are cleared and the image ids are left unchanged; the widget shows
			// placeholder text when the description is empty.
			cityName = "";
			weatherDescAll = "";
			weatherDescPart = "";
			temperature = "";
			topTemp = "";
			lowTemp = "";
		}
		intent.putExtra("cityName", cityName);
		intent.putExtra("weatherDescAll", weatherDescAll);
		intent.putExtra("weatherDescPart", weatherDescPart);
		intent.putExtra("temperature", temperature);
		intent.putExtra("topTemp", topTemp);
		intent.putExtra("lowTemp", lowTemp);
		intent.putExtra("bigWeatherImgId", bigWeatherImgId);
		intent.putExtra("smallWeatherImgId", smallWeatherImgId);
		intent.putExtra("smllWeatherImgIdForCurrent3",
				smallCurrentWeatherImgId);
		// A broadcast is sent even when every value is empty.
		sendBroadcast(intent);
	}

	class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (debug) {
				Log.i("WeatherUpdatedService", "AlarmReceiver   intent action : "
						+ intent.getAction());
			}

			// Each alarm only starts a new location request; weather is fetched once the location
			// result comes back.
			if (intent.getAction().equals("cn.com.bellarex.widget.action.WEATHER_ALARM")) {
				requestLocation();
				if (debug) {
					Log.i("WeatherUpdatedService", "AlarmReceiver   定时提醒广播");
				}
			} else if (intent.getAction().equals("cn.com.bellarex.widget.action.LOCATION_FINISHED")){
				// May be null when the sender adds no "city" extra, which the next check covers.
				cityName = intent.getStringExtra("city");
				if (debug) {
					Log.i("WeatherUpdatedService", "AlarmReceiver  cityName : "
							+ cityName);
				}

				if (cityName == null || cityName.equals("")) {
					if (debug) {
						Log.i("WeatherUpdatedService",
								"AlarmReceiver   showError");
					}

					// 发送上次更新的天气数据
					sendCachedWeather();

				} else {
					if (debug) {
						Log.i("WeatherUpdatedService", "AlarmReceiver  init weather");
					}

					updateWeatherByCity();
				}
			}
		}

	}

	/**
	 * 获取并更新
	 */
	class FetchWeatherTask extends AsyncTask<String, String, WeatherResult> {

		@Override
		protected WeatherResult doInBackground(String... params) {
			return fetchWeather(params);
		}

		@Override
		protected void onPostExecute(WeatherResult result) {
			onWeatherFetched(result);

			super.onPostExecute(result);
		}

		/***
		 * http请求接口，获取天气数据
		 */
		protected WeatherResult fetchWeather(String... params) {
			// params[0] is the region URL built in updateWeatherByCity.
			return WeatherFetcher.fetch(params[0]);
		}

		/***
		 * 接受天气数据，发送广播以更新view显示
		 */
		protected void onWeatherFetched(WeatherResult result) {
			// Both branches reset the URL so that the next update starts from the bare prefix.
			if (result != null) {
				// 重置weatherUrl
				resetWeatherUrl();
				broadcastWeather(result);
			} else {
				resetWeatherUrl();
				sendCachedWeather();
			}
		}

	}

	/**
	 * 从天气数据字符串中，获取高，低温数据
	 */
	private void parseTemperature(String temperature) {
		// Null or empty input leaves topTemp and lowTemp unchanged.
		if (temperature == null || temperature.equals("")) {
		} else {
			// Example: "25℃～18℃" copies "25" up to the first ℃, skips that ℃, sees ～, then copies
			// "18" up to the next ℃. "25℃" reaches the end after the ℃, so lowTemp becomes "".
			char[] tempArr = temperature.trim().toCharArray();
			// Buffers are as long as the whole input, so any run of characters fits.
			char[] tempArrTopTemp = new char[tempArr.length];
			int topCount = 0;
			int lowCount = 0;
			char[] tempArrLowTemp = new char[tempArr.length];
			int count = 0;
			// Precondition: the string contains ℃, since this scan stops only at that sign.
			while (tempArr[count] != '℃') {
				tempArrTopTemp[topCount] = tempArr[count];
				topCount += 1;
				count += 1;
			} // high temperature	
			if (tempArr[count] == '℃') {
				count += 1;
			}
			if (count == tempArr.length) {
				lowTemp = "";
				topTemp = new String(tempArrTopTemp, 0, topCount);
			} else if (tempArr[count] == '～')
			{
				count += 1;
				while (tempArr[count] != '℃') {
					tempArrLowTemp[lowCount] = tempArr[count];	
					lowCount += 1;
					count += 1;
				} // low temperature 
				topTemp = new String(tempArrTopTemp, 0, topCount);
				lowTemp = new String(tempArrLowTemp, 0, lowCount);
			} else {
				// Any character after the first ℃ other than ～ leaves lowTemp empty.
				lowTemp = ""; 
				topTemp = new String(tempArrTopTemp, 0, topCount);
			}
		}
	}
}
