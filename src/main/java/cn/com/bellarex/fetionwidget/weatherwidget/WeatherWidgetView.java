/*
 * Shows the city, description, temperature and an icon. The data comes from WEATHER_UPDATE
 * broadcasts, or from the shared "weather_sp" preferences when a broadcast lacks it. Child views
 * are looked up in onFinishInflate, and the receiver is registered on attach and unregistered on
 * detach, so broadcasts update the view only while it is in a window. Both hooks first draw from
 * preferences, so the widget is filled before any broadcast arrives.
 */
package cn.com.bellarex.fetionwidget.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.bellarex.R;

public class WeatherWidgetView extends RelativeLayout implements
		View.OnLongClickListener {

	private static final String TAG = "WeatherWidgetView";

	private boolean DEBUG = false;
	private Context mContext;
	private TextView city;
	private TextView weatherDes;
	private ImageView weatherImg;
	private TextView weatherTemp;

	public WeatherWidgetView(Context context) {
		this(context, null);
	}

	public WeatherWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setWillNotCacheDrawing(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setOnLongClickListener(this);

		city = (TextView) findViewById(R.id.widget_location);
		weatherDes = (TextView) findViewById(R.id.widget_weather_description);
		weatherTemp = (TextView) findViewById(R.id.widget_weather_description_right);
		weatherImg = (ImageView) findViewById(R.id.widget_weather_img);
		// The child views must be found before updateWeather, which writes to them.
		updateWeather(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.bellarex.widget.action.WEATHER_UPDATE");
		// Registered on mContext, and the same receiver object is unregistered in
		// onDetachedFromWindow.
		mContext.registerReceiver(receiver, filter);
		updateWeather(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		mContext.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	/**
	 * 对weatherview的各项属性进行更新，intent数据不完整时使用本地保存的数据
	 */
	private void updateWeather(Intent intent) {
		String localWeatherDescPart;
		String localCityName;
		String localTemperature;
		int weatherImgId;

		SharedPreferences prefs = mContext.getSharedPreferences(
				"weather_sp", Context.MODE_PRIVATE);
		if (intent != null) {
			localCityName = intent
					.getStringExtra("cityName");
			localWeatherDescPart = intent
					.getStringExtra("weatherDescPart");
			localTemperature = intent
					.getStringExtra("temperature");
			weatherImgId = intent.getIntExtra(
					"smallWeatherImgId",
					R.drawable.weather_widget_default);

			// If any of the three strings is missing, all four values come from preferences, so
			// broadcast and saved values are never mixed.
			if (localCityName == null || localWeatherDescPart == null
					|| localTemperature == null) {
				localCityName = prefs.getString(
						"cityName", "");
				localWeatherDescPart = prefs.getString(
						"weatherDescPart", "");
				localTemperature = prefs.getString(
						"temperature", "");
				weatherImgId = prefs.getInt(
						"smallWeatherImgId",
						R.drawable.weather_widget_default);

			}
		} else {

			localCityName = prefs.getString("cityName", "");
			localWeatherDescPart = prefs.getString(
					"weatherDescPart", "");
			localTemperature = prefs
					.getString("temperature", "");

			weatherImgId = prefs.getInt("smallWeatherImgId",
					R.drawable.weather_widget_default);

		}

		// An empty description always shows placeholder text and the default icon, even when a
		// city name is known.
		if (localWeatherDescPart.equals("")) {
			localTemperature = "\u2014\u2103~\u2014\u2103";
			localCityName = "\u2014\u2014";
			weatherImgId = R.drawable.weather_widget_default;
		}

		weatherImg.setImageResource(weatherImgId);
		city.setText(localCityName);
		weatherDes.setText(localWeatherDescPart);
		weatherTemp.setText(localTemperature);

	}

	/**
	 * 接受广播，更新天气界面
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG) {
				Log.e(TAG, "tom : onReceive     intent = " + intent.getAction());
			}
			// Only WEATHER_UPDATE is acted on; the filter registers no other action.
			if (intent.getAction().equals("cn.com.bellarex.widget.action.WEATHER_UPDATE")) 
			{
				updateWeather(intent);
			}
		}
	};


	public static WeatherWidgetView createWeatherWidgetView(Context applicationContext,
			ViewGroup iconContainer, LayoutInflater inflater) {
		// Not attached to iconContainer, so the caller must add it. The cast holds only if the
		// layout's root element is this class.
		return (WeatherWidgetView) inflater.inflate(
				R.layout.appwidget_weather, iconContainer, false);
	}

	@Override
	public boolean onLongClick(View view) {
		// Returns false, so the long click is not consumed and other handlers still see it.
		return false;
	}
}
