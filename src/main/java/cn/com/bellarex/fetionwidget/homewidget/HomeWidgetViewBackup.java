/*
 * A home-screen widget view that hosts three alternative layouts (a default one, a card one and a
 * "current" one) and shows only the one picked by the "theme" preference. After inflation,
 * onFinishInflate finds every child view, routes clicks and long-clicks back to this object, fills
 * the visible layout, and registers a receiver for clock, portrait and weather broadcasts. Each
 * broadcast reads the theme again and refreshes only the matching layout's views. Data comes from
 * intent extras, with the "weather_sp" and "login_sp" preference files, a cached portrait file and
 * the last decoded portrait bitmap as fallbacks. The static themeSP must be set through
 * createHomeWidgetView before inflation, because onFinishInflate reads it.
 */
package cn.com.bellarex.fetionwidget.homewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.fetionwidget.timewidget.launcher.AppLauncher;
import cn.com.bellarex.fetionwidget.timewidget.launcher.TimeFormatter;
import cn.com.bellarex.launcher.util.LauncherQueries;
import cn.com.bellarex.unite.activity.LoginActivity;

import java.io.File;

public class HomeWidgetViewBackup extends FrameLayout implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "HomeWidgetView";

	/**
	 * Handle to the "login_sp" preferences. isLogin is only a cache: updatePortrait*, and onClick
	 * read "islogin" again each time, so a login or logout since inflation is seen.
	 */
	private SharedPreferences loginPreferences;
	private boolean isLogin;

	private ImageView portrait;
	private ImageButton takePhoto;
	private TextView time;
	private TextView city;
	private TextView weekday;
	private TextView weatherDes;
	private ImageView weatherImg;
	/**
	 * Most recent portrait decoded from a PORTRAIT_UPDATE broadcast. Once set, the updatePortrait*
	 * methods use it in preference to the temp file on disk; it stays null until the first such
	 * broadcast.
	 */
	private Bitmap bitmap;
	private ImageView imageviewHomeAvatarGlow;
	private boolean DEBUG = false;

	/**
	 * Root containers of the three layouts: v1 the default layout, v2 the card layout, v3 the
	 * "current" layout. Exactly one is VISIBLE after setThemeStyle.
	 */
	private View v1;
	private View v2;
	private View v3;

	private TextView timeTv;
	private TextView cityTv;
	private TextView weekdayTv;
	private TextView ampmTv;
	private TextView weatherDesTv;
	private TextView topTempTv;
	private TextView lowTempTv;
	private TextView lowTempPlaceholderTv;
	private TextView lowTempDegreeTv;
	private ImageView weatherIv;
	private ImageView portraitIv;
	private ImageButton takePhotoIb;

	private TextView timeTvNew;
	private TextView date_M_Y_Weak_New;
	private ImageView portraitIvNew;
	private TextView cityTvNew;
	private TextView weatherDesTvNew;
	private TextView topTempTvNew;
	private ImageView weatherIvNew;
	private ImageButton takePhotoIbNew;

	/**
	 * Static, so it is shared by all instances and assigned only in createHomeWidgetView.
	 * onFinishInflate and the receiver dereference it, so inflating this class any other way
	 * before it has been set would throw a NullPointerException.
	 */
	private static SharedPreferences themeSP;

	private Context mContext;

	/**
	 * The filter built in onFinishInflate is kept so that onAttachedToWindow can register the
	 * receiver again after a detach. The flag tracks whether the receiver is currently registered,
	 * so registration and unregistration stay paired.
	 */
	private IntentFilter mFilter;
	private boolean mReceiverRegistered;

	public HomeWidgetViewBackup(Context context) {
		this(context, null);
	}

	public HomeWidgetViewBackup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Allows the view to build a drawing cache.
		setWillNotCacheDrawing(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnLongClickListener(this);
		setOnClickListener(this);
		// Login state is read here, before any portrait is drawn, because updatePortrait* and
		// onClick both need loginPreferences to be non-null.
		loginPreferences = mContext.getSharedPreferences("login_sp",
				Context.MODE_PRIVATE);
		isLogin = loginPreferences.getBoolean("islogin", false);

		portrait = (ImageView) findViewById(R.id.widget_portrait_iv);
		takePhoto = (ImageButton) findViewById(R.id.widget_portrait_take_photo);
		time = (TextView) findViewById(R.id.widget_time_digital_clock);
		city = (TextView) findViewById(R.id.widget_location);
		weekday = (TextView) findViewById(R.id.widget_time_weekday_date);
		weatherDes = (TextView) findViewById(R.id.widget_weather_description);
		weatherImg = (ImageView) findViewById(R.id.widget_weather_img);

		// Clicks on the portrait, camera button, clock and date go to onClick. Long-clicks go to
		// onLongClick, which forwards them to this frame, so a long press anywhere acts like a
		// long press on the whole widget.
		portrait.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		time.setOnClickListener(this);
		weekday.setOnClickListener(this);

		portrait.setOnLongClickListener(this);
		takePhoto.setOnLongClickListener(this);
		time.setOnLongClickListener(this);
		weekday.setOnLongClickListener(this);

		// Only the default and card roots are fetched here. The "current" root v3 is looked up
		// further down, before setThemeStyle needs it.
		v1 = findViewById(R.id.widget_homewidget_default);
		v2 = findViewById(R.id.widget_homewidget_card);

		portraitIv = (ImageView) findViewById(R.id.widget_portrait_iv2);
		takePhotoIb = (ImageButton) findViewById(R.id.widget_portrait_take_photo2);

		timeTv = (TextView) findViewById(R.id.widget_time_digital_clock2);
		cityTv = (TextView) findViewById(R.id.widget_location2);
		weekdayTv = (TextView) findViewById(R.id.widget_time_weekday_date2);
		ampmTv = (TextView) findViewById(R.id.widget_time_am_pm);
		weatherDesTv = (TextView) findViewById(R.id.widget_weather_description2);
		topTempTv = (TextView) findViewById(R.id.widget_weather_toptemp);
		lowTempTv = (TextView) findViewById(R.id.widget_weather_lowtemp);
		lowTempPlaceholderTv = (TextView) findViewById(R.id.widget_weather_lowtemp_);
		lowTempDegreeTv = (TextView) findViewById(R.id.widget_weather_lowtemp_c);
		weatherIv = (ImageView) findViewById(R.id.widget_weather_img2);

		// In the card layout, the city, weather and temperature views only get long-click
		// listeners. A plain click on them therefore does nothing.
		portraitIv.setOnClickListener(this);
		takePhotoIb.setOnClickListener(this);
		timeTv.setOnClickListener(this);
		weekdayTv.setOnClickListener(this);

		portraitIv.setOnLongClickListener(this);
		takePhotoIb.setOnLongClickListener(this);
		timeTv.setOnLongClickListener(this);
		cityTv.setOnLongClickListener(this);
		weekdayTv.setOnLongClickListener(this);
		ampmTv.setOnLongClickListener(this);
		weatherDesTv.setOnLongClickListener(this);
		topTempTv.setOnLongClickListener(this);
		lowTempTv.setOnLongClickListener(this);
		lowTempPlaceholderTv.setOnLongClickListener(this);
		lowTempDegreeTv.setOnLongClickListener(this);
		weatherIv.setOnLongClickListener(this);

		v3 = findViewById(R.id.widget_homewidget_new);

		portraitIvNew = (ImageView) findViewById(R.id.widget_portrait_iv_3);
		takePhotoIbNew = (ImageButton) findViewById(R.id.widget_portrait_take_photo_3);

		timeTvNew = (TextView) findViewById(R.id.widget_time_digital_clock_3);
		date_M_Y_Weak_New = (TextView) findViewById(R.id.widget_month_and_yeah_3);
		cityTvNew = (TextView) findViewById(R.id.widget_weather_city_3);
		weatherDesTvNew = (TextView) findViewById(R.id.widget_weather_description_3);
		topTempTvNew = (TextView) findViewById(R.id.widget_weather_degree_digital_3);
		weatherIvNew = (ImageView) findViewById(R.id.widget_weather_img_3);
 
		portraitIvNew.setOnClickListener(this);
		takePhotoIbNew.setOnClickListener(this);
		timeTvNew.setOnClickListener(this);
		date_M_Y_Weak_New.setOnClickListener(this);

		portraitIvNew.setOnLongClickListener(this);
		takePhotoIbNew.setOnLongClickListener(this);
		timeTvNew.setOnLongClickListener(this);
		date_M_Y_Weak_New.setOnLongClickListener(this);
		cityTvNew.setOnLongClickListener(this);
		weatherDesTvNew.setOnLongClickListener(this);
		topTempTvNew.setOnLongClickListener(this);
		weatherIvNew.setOnLongClickListener(this);

		lowTempTv.setOnLongClickListener(this);
		lowTempPlaceholderTv.setOnLongClickListener(this);
		lowTempDegreeTv.setOnLongClickListener(this);
		weatherIv.setOnLongClickListener(this);

		// All three roots start in a known state, with only the default one shown. setThemeStyle
		// then switches to the stored theme.
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);

		setThemeStyle();

		// Same three-way choice as setThemeStyle. For example, theme "current" fills v3 through
		// updatePortrait3 and updateWeather3, and any unknown value such as "card" falls through
		// to the v2 methods. Passing null makes the weather methods read only from "weather_sp".
		String theme = themeSP.getString("theme", "default");
		if (theme.equals("default")) {
			updateTimeAndDate();
			updatePortrait();
			updateWeather(null);
		} else if (theme.equals("current")) {
			updateTimeAndDate();
			updatePortrait3();
			updateWeather3(null);
		} else {
			updateTimeAndDate();
			updatePortrait2();
			updateWeather2(null);
		}
		
		
		// The glow image is decoded through LauncherQueries and set as a background drawable, not
		// as the image content.
		imageviewHomeAvatarGlow = (ImageView) findViewById(R.id.imageview_home_avatar_glow);
		Bitmap src = LauncherQueries
				.decodeBitmap(mContext, R.drawable.appwidget_avatar_glow);
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), src);
		imageviewHomeAvatarGlow.setBackgroundDrawable(bd);

		updateTimeAndDate();
		updatePortrait();
		updateWeather(null);

		// Only these three custom actions reach the receiver. Each action string must match the
		// one used by the sender exactly.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE");
		filter.addAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
		filter.addAction("cn.com.bellarex.widget.action.WEATHER_UPDATE");

		// The flag is set right after registering, so that the first onAttachedToWindow that
		// follows does not register the same receiver a second time.
		mContext.registerReceiver(receiver, filter);
		mFilter = filter;
		mReceiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mReceiverRegistered && mFilter != null) {
			mContext.registerReceiver(receiver, mFilter);
			mReceiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(receiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can touch the views
	 * directly. The three ifs are independent, but an intent carries only one action, so at most
	 * one branch runs.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG)
				Log.e(TAG, "mira : onReceive     intent = " + intent.getAction());
			String action = intent.getAction();
			Log.e(TAG, "-action-:: " + action);
			if (action.equals("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE")) {
				updateTimeAndDate();
			}
			if (action.equals("cn.com.bellarex.widget.action.PORTRAIT_UPDATE")) {
				Log.e(TAG,
						"-Actions.PORTRAIT_UPDATE-:: "
								+ "cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
				byte[] array = intent
						.getByteArrayExtra("cn.com.bellarex.portrait");
				// Keeps the decoded bitmap in the field, so later portrait refreshes also use it
				// and do not go back to the file.
				bitmap = PortraitUpdatedService.decodePortrait(array);
				
				// The theme is read on every broadcast, so a theme change applied later is
				// followed without rebuilding the view.
				String theme = themeSP.getString("theme", "default");
				if (theme.equals("default")) {
					updatePortrait();
				} else if (theme.equals("current")) {
					updatePortrait3();
				} else {
					updatePortrait2();
				}
			}
			if (action.equals("cn.com.bellarex.widget.action.WEATHER_UPDATE")) {
				String theme = themeSP.getString("theme", "default");
				if (theme.equals("default")) {
					updateWeather(intent);
				} else if (theme.equals("current")) {
					updateWeather3(intent);
				} else {
					updateWeather2(intent);
				}
			}
		}
	};

	/**
	 * Writes the formatted clock and date into whichever layout the theme selects. The default
	 * layout shows only the weekday ("E"), while the other two also show month and day.
	 */
	private void updateTimeAndDate() {

		String theme = themeSP.getString("theme", "default");
		if (theme.equals("default")) {
			time.setText(TimeFormatter.formatClockTime(mContext));
			weekday.setText(TimeFormatter.formatDate("E"));
		} else if (theme.equals("current")) {
			timeTvNew.setText(TimeFormatter.formatClockTime(mContext));
			date_M_Y_Weak_New.setText(TimeFormatter.formatDate("MM月dd日 E"));
		} else {
			timeTv.setText(TimeFormatter.formatClockTime(mContext));
			weekdayTv.setText(TimeFormatter.formatDate("MM月dd日 E"));
			// In 24-hour mode the AM/PM label is hidden. Otherwise it is shown and filled with
			// TimeFormatter.getAmPm().
			if (DateFormat.is24HourFormat(mContext) == true) {
				ampmTv.setVisibility(View.GONE);
			} else {
				ampmTv.setVisibility(View.VISIBLE);
				ampmTv.setText(TimeFormatter.getAmPm());
			}
		}

		weekday.setText(TimeFormatter.formatDate("E"));
	}

	/**
	 * Portrait for the default layout, chosen in this order: logged out gives the bundled head
	 * drawable; logged in uses the broadcast bitmap if there is one, then the temp file at
	 * PortraitUpdatedService.portraitTempPath. If neither exists, it asks
	 * PortraitUpdatedService.downloadPhoto for the image and leaves the current image unchanged.
	 */
	private void updatePortrait() {
		isLogin = loginPreferences.getBoolean("islogin", false);
		if (isLogin) {
			if (bitmap != null) {
				portrait.setImageBitmap(bitmap);
			} else {
				File portraitFile = new File(
						PortraitUpdatedService.portraitTempPath);
				Bitmap tempBitmap = BitmapUtils2.loadBitmap(portraitFile);

				if (tempBitmap != null) {
					portrait.setImageBitmap(tempBitmap);

					if (DEBUG)
						Log.e(TAG,
								"mira : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
				} else {
					PortraitUpdatedService.downloadPhoto(mContext);
					if (DEBUG)
						Log.e(TAG,
								"mira : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
				}
			}
		} else {
			portrait.setImageResource(R.drawable.appwidget_head);
		}
	}

	/**
	 * Same lookup order as updatePortrait, but it draws into portraitIv of the card layout.
	 */
	private void updatePortrait2() {
		isLogin = loginPreferences.getBoolean("islogin", false);
		if (isLogin) {
			if (bitmap != null) {
				portraitIv.setImageBitmap(bitmap);
			} else {
				File portraitFile = new File(
						PortraitUpdatedService.portraitTempPath);
				Bitmap tempBitmap = BitmapUtils2.loadBitmap(portraitFile);

				if (tempBitmap != null) {
					portraitIv.setImageBitmap(tempBitmap);

					if (DEBUG)
						Log.e(TAG,
								"mira : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
				} else {
					PortraitUpdatedService.downloadPhoto(mContext);
					if (DEBUG)
						Log.e(TAG,
								"mira : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
				}
			}
		} else {
			portraitIv.setImageResource(R.drawable.appwidget_head);
		}
	}

	/**
	 * Same lookup order as updatePortrait, but it draws into portraitIvNew of the "current"
	 * layout.
	 */
	private void updatePortrait3() {

		isLogin = loginPreferences.getBoolean("islogin", false);
		if (isLogin) {
			if (bitmap != null) {
				portraitIvNew.setImageBitmap(bitmap);
			} else {
				File portraitFile = new File(
						PortraitUpdatedService.portraitTempPath);
				Bitmap tempBitmap = BitmapUtils2.loadBitmap(portraitFile);

				if (tempBitmap != null) {
					portraitIvNew.setImageBitmap(tempBitmap);

					if (DEBUG)
						Log.e(TAG,
								"mira : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
				} else {
					PortraitUpdatedService.downloadPhoto(mContext);
					if (DEBUG)
						Log.e(TAG,
								"mira : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
				}
			}
		} else {
			portraitIvNew.setImageResource(R.drawable.appwidget_head);
		}
	}

	/**
	 * Fills city, full description and big icon for the default layout. Intent extras are used
	 * only when both cityName and weatherDescAll are present. If either is missing, all three
	 * values come from "weather_sp", and that includes the icon. For example, an intent with
	 * cityName but no weatherDescAll shows the stored city, description and icon.
	 */
	private void updateWeather(Intent i) {
		SharedPreferences weatherSp = mContext.getSharedPreferences(
				"weather_sp", Context.MODE_PRIVATE);
		String cityName = null;
		String weatherDescAll = null;
		int bigIconId = 0;
		if (i != null) {
			cityName = i.getStringExtra("cityName");
			weatherDescAll = i.getStringExtra("weatherDescAll");
			bigIconId = i.getIntExtra("bigWeatherImgId",
					R.drawable.weather_1);
			if (cityName == null || weatherDescAll == null) {
				cityName = weatherSp.getString("cityName", "");
				weatherDescAll = weatherSp
						.getString("weatherDescAll", "");
				bigIconId = weatherSp.getInt("bigWeatherImgId",
						R.drawable.weather_1);
			}
		} else {
			cityName = weatherSp.getString("cityName", "");
			weatherDescAll = weatherSp
					.getString("weatherDescAll", "");
			bigIconId = weatherSp.getInt("bigWeatherImgId",
					R.drawable.weather_1);
		}

		// The icon id is decoded into a Bitmap and set as a background drawable. An absent id
		// defaults to R.drawable.weather_1 both in the intent and in the preferences.
		Bitmap iconBitmap = LauncherQueries.decodeBitmap(mContext,
				bigIconId);
		BitmapDrawable d = new BitmapDrawable(mContext.getResources(), iconBitmap);
		weatherImg.setBackgroundDrawable(d);
		city.setText(cityName);
		weatherDes.setText(weatherDescAll);

	}

	/**
	 * Card-layout version: adds the high and low temperatures and uses the short description and
	 * small icon. It uses the same rule as updateWeather: if cityName or weatherDescPart is
	 * missing from the intent, every field is reloaded from "weather_sp".
	 */
	private void updateWeather2(Intent i) {

		SharedPreferences weatherSp = mContext.getSharedPreferences(
				"weather_sp", Context.MODE_PRIVATE);
		String cityName = null;
		String weatherDescPart = null;
		String topTemp = null;
		String lowTemp = null;
		int smallIconId = 0;

		if (i != null) {
			cityName = i.getStringExtra("cityName");
			weatherDescPart = i.getStringExtra("weatherDescPart");
			topTemp = i.getStringExtra("topTemp");
			lowTemp = i.getStringExtra("lowTemp");
			smallIconId = i.getIntExtra("smallWeatherImgId",
					R.drawable.weather_widget_default);

			if (cityName == null || weatherDescPart == null) {
				cityName = weatherSp.getString("cityName", "");
				weatherDescPart = weatherSp
						.getString("weatherDescPart", "");
				topTemp = weatherSp.getString("topTemp", "");
				lowTemp = weatherSp.getString("lowTemp", "");
				smallIconId = weatherSp.getInt("smallWeatherImgId",
						R.drawable.weather_widget_default);
			}
		} else {
			cityName = weatherSp.getString("cityName", "");
			weatherDescPart = weatherSp
					.getString("weatherDescPart", "");
			topTemp = weatherSp.getString("topTemp", "");
			lowTemp = weatherSp.getString("lowTemp", "");
			smallIconId = weatherSp.getInt("smallWeatherImgId",
					R.drawable.weather_widget_default);
		}

		// no weather data yet: show dashes and no icon
		if (weatherDescPart.equals("")) {
			weatherDescPart = "————";
			topTemp = "—";
			lowTemp = "—";
			smallIconId =  0;
		}

		// In the no-data case above, smallIconId is 0 by this point and is still passed to
		// decodeBitmap.
		Bitmap smallIconBitmap = LauncherQueries.decodeBitmap(
				mContext, smallIconId);
		BitmapDrawable d = new BitmapDrawable(mContext.getResources(),
				smallIconBitmap);
		weatherIv.setBackgroundDrawable(d);

		cityTv.setText(cityName);
		weatherDesTv.setText(weatherDescPart);
		topTempTv.setText(topTemp);
		// An empty low temperature hides the value together with its two companion views (ids
		// ending in "_" and "_c"), so no dangling separator or degree sign is left. A non-empty
		// value makes all three visible again.
		if (lowTemp.equals("")) {
			lowTempTv.setVisibility(View.GONE);
			lowTempPlaceholderTv.setVisibility(View.GONE);
			lowTempDegreeTv.setVisibility(View.GONE);
		} else {
			lowTempTv.setText(lowTemp);
			lowTempTv.setVisibility(View.VISIBLE);
			lowTempPlaceholderTv.setVisibility(View.VISIBLE);
			lowTempDegreeTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the "current" layout with city, short description, high temperature and its own icon
	 * id (extra and preference key "smllWeatherImgIdForCurrent3"). It applies the same
	 * all-or-nothing fallback to "weather_sp" when cityName or weatherDescPart is missing.
	 */
	private void updateWeather3(Intent i) {

		SharedPreferences weatherSp = mContext.getSharedPreferences(
				"weather_sp", Context.MODE_PRIVATE);
		String cityName = null;
		String weatherDescPart = null;
		String topTemp = null;
		int smllWeatherImgId = 0;

		if (i != null) {
			cityName = i.getStringExtra("cityName");
			weatherDescPart = i.getStringExtra("weatherDescPart");
			smllWeatherImgId = i.getIntExtra(
					"smllWeatherImgIdForCurrent3",
					R.drawable.weather_widget_default);
			topTemp = i.getStringExtra("topTemp");

			if (cityName == null || weatherDescPart == null) {
				cityName = weatherSp.getString("cityName", "");
				weatherDescPart = weatherSp
						.getString("weatherDescPart", "");
				topTemp = weatherSp.getString("topTemp", "");
				smllWeatherImgId = weatherSp.getInt(
						"smllWeatherImgIdForCurrent3",
						R.drawable.weather_widget_default);
			}
		} else {
			cityName = weatherSp.getString("cityName", "");
			weatherDescPart = weatherSp
					.getString("weatherDescPart", "");
			topTemp = weatherSp.getString("topTemp", "");
			smllWeatherImgId = weatherSp.getInt(
					"smllWeatherImgIdForCurrent3",
					R.drawable.weather_widget_default);
		}

		Bitmap iconBitmap = LauncherQueries.decodeBitmap(mContext,
				smllWeatherImgId);
		BitmapDrawable d = new BitmapDrawable(mContext.getResources(), iconBitmap);
		weatherIvNew.setBackgroundDrawable(d);
		cityTvNew.setText(cityName);
		weatherDesTvNew.setText(weatherDescPart);
		topTempTvNew.setText(topTemp);

	}

	/**
	 * Factory for this widget. It stores the theme preferences in the static field first, because
	 * onFinishInflate runs inside inflate() and reads them. attachToRoot is false, so the caller
	 * must add the returned view to the container.
	 */
	public static HomeWidgetViewBackup createHomeWidgetView(Context context,
			ViewGroup container, LayoutInflater inflater) {
		themeSP = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
		HomeWidgetViewBackup widget = (HomeWidgetViewBackup) inflater.inflate(
				R.layout.widget_homewidget_parent, container, false);
		return widget;
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == this) {
			return false;
		}
		return performLongClick();
	}

	@Override
	public void onClick(View v) {
		isLogin = loginPreferences.getBoolean("islogin", false);
		switch (v.getId()) {
		case R.id.widget_portrait_iv:
			Intent intentPortrait = new Intent();
			if (!isLogin) {
				intentPortrait.setClass(mContext, LoginActivity.class);
				intentPortrait
						.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
				intentPortrait.putExtra("opentypewidget", 0);
			} else {
				intentPortrait.setClass(mContext, UserInfoActivity.class);
			}
			mContext.startActivity(intentPortrait);
			break;
		case R.id.widget_portrait_take_photo:
			Intent intentCamera = new Intent();
			if (!isLogin) {
				intentCamera.setClass(mContext, LoginActivity.class);
				intentCamera
						.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
				intentCamera.putExtra("opentypewidget", 1);
			} else {
				intentCamera.setClass(mContext, TakePhotoActivity.class);
			}
			mContext.startActivity(intentCamera);
			break;
		// The clock and date views of all three layouts start the clock or calendar app through
		// the intents built by AppLauncher.
		case R.id.widget_time_digital_clock:
			mContext.startActivity(AppLauncher.getClockIntent(mContext));
			break;
		case R.id.widget_time_weekday_date:
			mContext.startActivity(AppLauncher.getCalendarIntent(mContext));
			break;
		case R.id.widget_time_digital_clock2:
			mContext.startActivity(AppLauncher.getClockIntent(mContext));
			break;
		case R.id.widget_time_weekday_date2:
			mContext.startActivity(AppLauncher.getCalendarIntent(mContext));
			break;

		case R.id.widget_portrait_iv2:
			Intent intentPortrait2 = new Intent();
			if (!isLogin) {
				intentPortrait2.setClass(mContext, LoginActivity.class);
				intentPortrait2
						.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
				intentPortrait2.putExtra("opentypewidget", 0);
			} else {
				intentPortrait2.setClass(mContext, UserInfoActivity.class);
			}
			mContext.startActivity(intentPortrait2);
			break;
		case R.id.widget_portrait_take_photo2:
			Intent intentCamera2 = new Intent();
			if (!isLogin) {
				intentCamera2.setClass(mContext, LoginActivity.class);
				intentCamera2
						.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
				intentCamera2.putExtra("opentypewidget", 1);
			} else {
				intentCamera2.setClass(mContext, TakePhotoActivity.class);
			}
			mContext.startActivity(intentCamera2);
			break;

		case R.id.widget_portrait_iv_3:
			Intent intentPortrait3 = new Intent();
			if (!isLogin) {
				intentPortrait3.setClass(mContext, LoginActivity.class);
				intentPortrait3
						.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
				intentPortrait3.putExtra("opentypewidget", 0);
			} else {
				intentPortrait3.setClass(mContext, UserInfoActivity.class);
			}
			mContext.startActivity(intentPortrait3);
			break;
		case R.id.widget_portrait_take_photo_3:
			Intent intentCamera3 = new Intent();
			if (!isLogin) {
				intentCamera3.setClass(mContext, LoginActivity.class);
				intentCamera3
						.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
				intentCamera3.putExtra("opentypewidget", 1);
			} else {
				intentCamera3.setClass(mContext, TakePhotoActivity.class);
			}
			mContext.startActivity(intentCamera3);
			break;
		case R.id.widget_time_digital_clock_3:
			mContext.startActivity(AppLauncher.getClockIntent(mContext));
			break;
		case R.id.widget_month_and_yeah_3:
			mContext.startActivity(AppLauncher.getCalendarIntent(mContext));
			break;

		}
	}

	// "default" shows v1, "current" shows v3, any other theme the card layout v2
	private void setThemeStyle() {

		// This local handle shadows the static field but reads the same "theme" file. It therefore
		// gives the same value even though it does not depend on createHomeWidgetView having run.
		SharedPreferences themeSP = mContext.getSharedPreferences("theme",
				Context.MODE_PRIVATE);
		String theme = themeSP.getString("theme", "default");

		if (theme.equals("default")) {
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
		} else if (theme.equals("current")) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.VISIBLE);
		} else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
		}

	}

	private void setThemePic() {
	}

	private void setTestParams() {

	}
}
