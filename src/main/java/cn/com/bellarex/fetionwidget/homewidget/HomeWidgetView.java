/*
 * Renders a home-screen widget frame that shows the user's portrait, a clock and date, and
 * weather, and keeps them current from three launcher broadcasts. Child views are collected into a
 * tag-keyed map in onFinishInflate and then positioned and styled per tag. The styling comes from
 * one of three sources chosen by LauncherApplication.currentTheme: a built-in default layout, a
 * built-in card layout, or a downloaded theme's layout and images read through
 * LauncherApplication.themeUpdater. Text content is chosen separately, by the "theme" value in the
 * static themeSP preferences. createHomeWidgetView must assign that field before inflation,
 * because onFinishInflate already reads it. Clicks open profile, login, camera, clock or calendar
 * screens, and long presses on children are passed up as a long press of the whole frame.
 */
package cn.com.bellarex.fetionwidget.homewidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.fetionwidget.timewidget.launcher.AppLauncher;
import cn.com.bellarex.fetionwidget.timewidget.launcher.TimeFormatter;
import cn.com.bellarex.launcher.DensityUtil;
import cn.com.bellarex.launcher.util.LauncherQueries;
import cn.com.bellarex.launcher.bitmap.StateDrawableFactory;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.theme.update.ThemeUpdateHelper;
import cn.com.bellarex.theme.update.model.widget.ThemeInfo;
import cn.com.bellarex.theme.update.model.widget.WidgetElement;
import cn.com.bellarex.theme.update.model.widget.WidgetLayout;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.BitmapUtils2;

import java.io.File;
import java.util.HashMap;

public class HomeWidgetView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Holds the three pieces the default theme joins into the single city line. updateTimeAndDate
	 * writes the weekday and updateWeather writes the city and description, and each rebuilds the
	 * line from all three, so whichever update runs last still shows the other's latest value. The
	 * initial field values show until the first update of each kind.
	 */
	class WeatherInfo {
		private String city = "北京";
		private String weekday = "周日";
		private String weatherDesc = "晴";

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getWeekday() {
			return weekday;
		}

		public void setWeekday(String weekday) {
			this.weekday = weekday;
		}

		public String getWeatherDesc() {
			return weatherDesc;
		}

		public void setWeatherDesc(String weatherDesc) {
			this.weatherDesc = weatherDesc;
		}
	}

	private static final String TAG = "HomeWidgetView";
	/**
	 * Gates only the extra receiver and portrait logs; the other Log calls in this class run
	 * regardless of it.
	 */
	private boolean DEBUG = false;

	/**
	 * These tags are the keys of the views map and the values the three param methods branch on;
	 * the init methods also pass the same tag as the first WidgetElement argument.
	 */
	final private String BG_RECT = "bg_rect";
	final private String PORTRAIT = "portrait";
	final private String PORTRAIT_AVATAR = "portrait_fg";
	final private String PORTRAIT_TAKE_PHOTO = "take_photo";
	final private String WEATHER_ICON = "weather_pic";
	final private String TIME = "time";
	final private String DATE = "date";
	final private String CITY = "weather_location";
	final private String WEATHER_DESCRIPTION = "weather_descrip";
	final private String WEATHER_TEMPERATURE = "weather_temperature";
	final private String TEMPERATURE_AVERAGE = "temperature_average";
	final private String TEMPERATURE_MIDDLE_LINE = "temperature_middle_line";
	final private String DIVIDER = "divider";
	final private String PORTRAIT_SWEET_TAKE_PHOTO = "sweet_take_photo";

	private Context mContext;

	private ImageView bg_rect;
	private ImageView portrait;
	private ImageView portrait_avatar;
	private ImageView portrait_take_photo;
	private ImageView weather_icon;
	private TextView tp_c_tv;
	private TextView time;
	private TextView date;
	private TextView city;
	private TextView weather_description;
	private TextView weather_temperature;
	private TextView temperature_average;
	private TextView temperature_middle_line;
	private ImageView divider;
	private ImageView sweet_take_photo;
	private WidgetLayout layoutHomeWidget;

	/**
	 * Filled in onFinishInflate. The param methods look views up here by tag, so a tag with no
	 * entry yields a null view, and its layout is then computed but never applied.
	 */
	private HashMap<String, View> views = new HashMap<String, View>();
	private ImageView arrow;
	/**
	 * Screen width in pixels, set by getScreenDensity. It selects the scale in computeScreenValue
	 * and computeTextSizeValue, so it must be set before any setViewParams call.
	 */
	private int displayWidth;
	/**
	 * Static and assigned only in createHomeWidgetView. updateTimeAndDate and updateWeather read
	 * its "theme" key, so an instance inflated without that factory has no preferences to read.
	 */
	static private SharedPreferences themeSP;
	private SharedPreferences loginPreferences;
	private boolean isLogin;
	/**
	 * Last portrait decoded from a PORTRAIT_UPDATE broadcast. When non-null it takes precedence
	 * over the cached portrait file in updatePortrait.
	 */
	private Bitmap bitmap;
	/**
	 * Created in onFinishInflate before the first updateTimeAndDate call, which writes into it.
	 */
	private WeatherInfo temp;

	/**
	 * 动态注册BroadcastReceiver
	 */
	private boolean isRegister = false;
	/**
	 * Stays null until onFinishInflate registers the receiver. onAttachedToWindow re-registers
	 * only when this is set and isRegister is false, so the receiver is never registered twice.
	 */
	private IntentFilter mFilter;
	/**
	 * Refreshes the clock, portrait or weather for the three launcher broadcasts; it is registered
	 * in onFinishInflate, registered again on re-attach, and unregistered on detach.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The three action checks below are independent ifs, but the actions differ, so at
			// most one branch runs per broadcast.
			if (DEBUG) {
				Log.e(TAG, "kai : onReceive     intent = " + intent.getAction());
			}

			String action = intent.getAction();
			Log.i(TAG, "-action-:: " + action);
			if (action.equals("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE")) {
				updateTimeAndDate();

			}

			if (action.equals("cn.com.bellarex.widget.action.PORTRAIT_UPDATE")) {
				Log.e(TAG, "-Actions.PORTRAIT_UPDATE-:: cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
				// The decoded result is stored even when decoding yields null; updatePortrait then
				// falls back to the cached file or a download.
				byte[] data = intent.getByteArrayExtra("cn.com.bellarex.portrait");
				bitmap = PortraitUpdatedService.decodePortrait(data);
				updatePortrait();
			}

			if (action.equals("cn.com.bellarex.widget.action.WEATHER_UPDATE")) {
				// Passing the intent lets its extras take precedence over the stored weather
				// values, subject to the completeness check inside updateWeather.
				updateWeather(intent);

			}
		}
	};

	public HomeWidgetView(Context context) {
		this(context, null);
	}

	public HomeWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Keeps the drawing cache enabled for this frame.
		setWillNotCacheDrawing(false);
	}

	/**
	 * Order matters here: displayWidth and the built-in layouts must exist before the
	 * setViewParams calls, and the views must be styled before the first content updates and the
	 * receiver registration.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		/**
		 * 设置长按监听
		 */
		this.setOnLongClickListener(this);

		/**
		 * 设置普通点击监听
		 */
		this.setOnClickListener(this);

		// Called first because every setViewParams call below scales by displayWidth; it casts
		// mContext to Activity, so the view must be inflated with an Activity context.
		getScreenDensity();
		temp = new WeatherInfo();
		// 获取当前登录状态
		loginPreferences = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		isLogin = loginPreferences.getBoolean("islogin", false);
		// The login state actually used is true when the user config reports logged in or the
		// account is online; the preference value read just above is replaced by it.
		isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();

		// Each lookup is stored under the same tag that setViewParams receives later, which is how
		// the param methods find the view to style.
		portrait = (ImageView) findViewById(R.id.homewidget_portrait);
		views.put(PORTRAIT, portrait);
		portrait_avatar = (ImageView) findViewById(R.id.homewidget_portrait_avatar);
		portrait_avatar.setOnClickListener(this);
		views.put(PORTRAIT_AVATAR, portrait_avatar);
		portrait_take_photo = (ImageView) findViewById(R.id.homewidget_portrait_take_photo);
		views.put(PORTRAIT_TAKE_PHOTO, portrait_take_photo);
		weather_icon = (ImageView) findViewById(R.id.homewidget_weather_icon);
		views.put(WEATHER_ICON, weather_icon);
		time = (TextView) findViewById(R.id.homewidget_time);
		views.put(TIME, time);
		date = (TextView) findViewById(R.id.homewidget_date);
		views.put(DATE, date);
		city = (TextView) findViewById(R.id.homewidget_city);
		views.put(CITY, city);
		weather_description = (TextView) findViewById(R.id.homewidget_weather_description);
		views.put(WEATHER_DESCRIPTION, weather_description);
		weather_temperature = (TextView) findViewById(R.id.homewidget_temperature_range);
		views.put(WEATHER_TEMPERATURE, weather_temperature);
		temperature_average = (TextView) findViewById(R.id.homewidget_weather_tempereture_average);
		views.put(TEMPERATURE_AVERAGE, temperature_average);

		divider = (ImageView) findViewById(R.id.homewidget_divider);
		views.put(DIVIDER, divider);

		bg_rect = (ImageView) findViewById(R.id.bg_rect);
		views.put(BG_RECT, bg_rect);

		sweet_take_photo = (ImageView) findViewById(R.id.homewidget_portrait_sweet_take_photo);
		views.put(PORTRAIT_SWEET_TAKE_PHOTO, sweet_take_photo);
		// 初始化默认的主题数据
		if ("default".equals(LauncherApplication.currentTheme)) {
			// Writes the built-in default layout into themeUpdater, where setDefaultParams then
			// reads it.
			initDefaultParams();
		}
		// 初始化卡片主题数据
		if ("card".equals(LauncherApplication.currentTheme)) {
			// Same as the default case, for the card layout that setCardParams reads.
			initCardParams();
		}
		// 设置照相的头像部分， 圆形部分和 背景部分
		Bitmap bg = LauncherQueries.decodeResource(mContext, R.drawable.appwidget_avatar_glow);
		// The glow bitmap becomes the avatar ring's initial background. The default theme and a
		// downloaded theme's avatar image may replace it in the setViewParams calls below.
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bg);
		portrait_avatar.setBackgroundDrawable(bd);
		LauncherQueries.applyBackground(portrait_avatar, bd);

		/**
		 * 设置点击监听
		 */
		portrait.setOnClickListener(this);
		portrait_take_photo.setOnClickListener(this);
		time.setOnClickListener(this);
		date.setOnClickListener(this);
		sweet_take_photo.setOnClickListener(this);

		/**
		 * 设置长按监听
		 */
		portrait.setOnLongClickListener(this);
		portrait_avatar.setOnLongClickListener(this);
		portrait_take_photo.setOnLongClickListener(this);
		weather_icon.setOnLongClickListener(this);
		time.setOnLongClickListener(this);
		date.setOnLongClickListener(this);
		city.setOnLongClickListener(this);
		weather_description.setOnLongClickListener(this);
		weather_temperature.setOnLongClickListener(this);
		divider.setOnLongClickListener(this);
		sweet_take_photo.setOnLongClickListener(this);

		// Each tag is styled independently and the return values are ignored. Tags missing from
		// the active layout end up hidden.
		setViewParams(PORTRAIT);
		setViewParams(PORTRAIT_AVATAR);
		setViewParams(PORTRAIT_TAKE_PHOTO);
		setViewParams(TIME);
		setViewParams(DATE);
		setViewParams(WEATHER_TEMPERATURE);
		setViewParams(TEMPERATURE_AVERAGE);
		setViewParams(WEATHER_ICON);
		setViewParams(WEATHER_DESCRIPTION);
		setViewParams(CITY);
		setViewParams(DIVIDER);
		setViewParams(BG_RECT);
		setViewParams(PORTRAIT_SWEET_TAKE_PHOTO);

		// Fills content before any broadcast arrives. updateWeather(null) reads only the stored
		// weather values.
		updateTimeAndDate();
		updatePortrait();
		updateWeather(null);
		// The filter is kept in mFilter so onAttachedToWindow can re-register with the same
		// actions after a detach. Setting isRegister here stops the first attach from registering
		// a second time.
		IntentFilter ift = new IntentFilter();
		ift.addAction("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE");
		ift.addAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
		ift.addAction("cn.com.bellarex.widget.action.WEATHER_UPDATE");
		mContext.registerReceiver(receiver, ift);
		mFilter = ift;
		isRegister = true;
	}

	/**
	 * Re-registers only after a detach has unregistered the receiver. It then refreshes the clock,
	 * because clock broadcasts sent while detached were not received.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isRegister && mFilter != null) {
			mContext.registerReceiver(receiver, mFilter);
			isRegister = true;
			updateTimeAndDate();
		}
	}

	/**
	 * Unregisters only when registered, since unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is not registered.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (isRegister == true) {
			mContext.unregisterReceiver(receiver);
			isRegister = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Branches on the "theme" preference, which defaults to "default". Any other value leaves the
	 * time and date views unchanged.
	 */
	private void updateTimeAndDate() {
		String theme = themeSP.getString("theme", "default");

		if (theme.equals("default")) {
			time.setText(TimeFormatter.formatClockTime(mContext));
			date.setText(TimeFormatter.formatDate("E"));
			// This replaces the weekday text set just above, so in the default theme the date view
			// shows blanks and the weekday appears in the city line instead.
			date.setText("     ");
			temp.setWeekday(TimeFormatter.formatDate("E"));
			city.setText(temp.getCity() + " " + temp.getWeekday() + " " + temp.getWeatherDesc());
			city.setGravity(Gravity.CENTER_HORIZONTAL);

		} else if (theme.equals("current")) {
			String timeFormat = "";

			if (LauncherApplication.themeUpdater != null) {
				ThemeInfo themeInfo = LauncherApplication.themeUpdater.getThemeInfo();
				if (themeInfo != null) {
					timeFormat = themeInfo.getDateFormat();
				}
			}
			// Maps the theme's date-format label to a SimpleDateFormat-style pattern; for example
			// "YY/MM/DD" gives "yyyy/MM/dd". An empty or unrecognised label uses the
			// month-day-weekday pattern.
			if (!TextUtils.isEmpty(timeFormat) && timeFormat.equals("YY/MM/DD")) {
				date.setText(TimeFormatter.formatDate("yyyy/MM/dd").trim());
			} else if (!TextUtils.isEmpty(timeFormat) && timeFormat.equals("MM月DD日周X")) {
				date.setText(TimeFormatter.formatDate("MM月dd日 E").trim());
			} else if (!TextUtils.isEmpty(timeFormat) && timeFormat.equals("YY年MM月DD号周X")) {
				date.setText(TimeFormatter.formatDate("yyyy年MM月dd号 E").trim());
			} else {
				date.setText(TimeFormatter.formatDate("MM月dd日 E").trim());
			}

			if (mContext != null) {
				time.setText(TimeFormatter.formatClockTime(mContext).trim());
			}

		} else if (theme.equals("card")) {
			time.setText(TimeFormatter.formatClockTime(mContext));
			date.setText(TimeFormatter.formatDate("MM月dd日 E"));
		}

	}

	/**
	 * Precedence for a logged-in user is the broadcast bitmap, then the cached file at
	 * portraitTempPath, then PortraitUpdatedService.downloadPhoto. A logged-out user always gets
	 * the default head image, whatever bitmap holds.
	 */
	private void updatePortrait() {
		// Login state is re-read on every call because the user may have logged in or out since
		// the last update.
		isLogin = loginPreferences.getBoolean("islogin", false);
		isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();

		if (isLogin) {
			if (bitmap != null) {
				portrait.setImageBitmap(bitmap);
			} else {
				Bitmap tempBitmap = BitmapUtils2.loadBitmap(new File(PortraitUpdatedService.portraitTempPath));
				if (tempBitmap != null) {
					portrait.setImageBitmap(tempBitmap);
					if (DEBUG)
						Log.e(TAG, "kai : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
				} else {
					PortraitUpdatedService.downloadPhoto(mContext);

					if (DEBUG)
						Log.e(TAG, "kai : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
				}
			}
		} else {
			portrait.setImageResource(R.drawable.appwidget_head);
		}
	}

	/**
	 * Gathers the weather fields, then fills the views for the active "theme" value. Each branch
	 * uses a different subset of the fields; "default" uses the big image, city and full
	 * description.
	 */
	private void updateWeather(Intent intent) {
		SharedPreferences sp = mContext.getSharedPreferences("weather_sp", Context.MODE_PRIVATE);

		String theme = themeSP.getString("theme", "default");
		String cityName = "";
		String weatherDescAll = "";
		String weatherDescPart = "";
		String temperature = "";
		int bigWeatherImgId = 0;
		int smallWeatherImgId = R.drawable.weather_widget_default;
		String topTemp = "";
		String lowTemp = "";

		// Extras are used only when both cityName and weatherDescAll are present; otherwise every
		// field is reloaded from "weather_sp". smallWeatherImgId always comes from the
		// preferences, never from the intent.
		if (intent != null) {
			cityName = intent.getStringExtra("cityName");
			weatherDescAll = intent.getStringExtra("weatherDescAll");
			bigWeatherImgId = intent.getIntExtra("bigWeatherImgId", 0);
			topTemp = intent.getStringExtra("topTemp");
			lowTemp = intent.getStringExtra("lowTemp");
			weatherDescPart = intent.getStringExtra("weatherDescPart");
			temperature = intent.getStringExtra("temperature");
			smallWeatherImgId = sp.getInt("smallWeatherImgId", R.drawable.weather_widget_default);
			// The empty branch keeps the intent's values as read above.
			if (cityName != null && weatherDescAll != null) {
			} else {
				cityName = sp.getString("cityName", "");
				weatherDescAll = sp.getString("weatherDescAll", "");
				bigWeatherImgId = sp.getInt("bigWeatherImgId", 0);
				weatherDescPart = sp.getString("weatherDescPart", "");
				topTemp = sp.getString("topTemp", "");
				lowTemp = sp.getString("lowTemp", "");
				temperature = sp.getString("temperature", "");
				smallWeatherImgId = sp.getInt("smallWeatherImgId", R.drawable.weather_widget_default);
			}
		} else {
			cityName = sp.getString("cityName", "");
			weatherDescAll = sp.getString("weatherDescAll", "");
			bigWeatherImgId = sp.getInt("bigWeatherImgId", 0);
			weatherDescPart = sp.getString("weatherDescPart", "");
			topTemp = sp.getString("topTemp", "");
			lowTemp = sp.getString("lowTemp", "");
			smallWeatherImgId = sp.getInt("smallWeatherImgId", R.drawable.weather_widget_default);
			temperature = sp.getString("temperature", "");
		}

		if (theme.equals("default")) {

			// The big weather image id becomes bg_rect's background. It is 0 when neither the
			// intent nor the preferences supply one.
			Bitmap bg = LauncherQueries.decodeResource(mContext, bigWeatherImgId);
			BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bg);
			LauncherQueries.applyBackground(bg_rect, bd);

			city.setText(cityName);
			weather_description.setText(weatherDescAll);

			temp.setCity(cityName);
			temp.setWeatherDesc(weatherDescAll);
			// Replaces the plain city text set above with the joined city, weekday and description
			// line. setWidth takes pixels, so this line is 200 px wide at every density.
			city.setText(temp.getCity() + " " + temp.getWeekday() + " " + temp.getWeatherDesc());
			city.setGravity(Gravity.CENTER_HORIZONTAL);
			city.setWidth(200);

		} else if (theme.equals("card")) {
			city.setText(cityName);
			weather_description.setText(weatherDescPart);
			// Puts the high value first; for example topTemp "30" and lowTemp "20" give "30℃~20℃".
			weather_temperature.setText(topTemp + "℃~" + lowTemp + "℃");
			weather_icon.setBackgroundResource(smallWeatherImgId);
		} else if (theme.equals("current")) {
			Log.i(TAG, "smallWeatherImgId------:  " + smallWeatherImgId);
			// Nothing in the "current" theme is updated unless the theme provides weather
			// pictures.
			if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getWeatherPics() != null) {
				// Turns the built-in icon id into the theme's picture name, then builds the path
				// directory + name + ".png". Any empty step leaves the path empty, and the
				// built-in default icon is used instead.
				String picName = Widget2WeatherPicPathMapWidget3WeatherPicPath(smallWeatherImgId);
				Log.e(TAG, "picName-----::::  " + picName);
				String fileDir = "";
				if (!TextUtils.isEmpty(picName) && mContext != null) {
					fileDir = ThemeUpdateHelper.ThemeDirectory.getWeatherIconDir(mContext);
				}

				String path = "";
				if (!TextUtils.isEmpty(fileDir)) {
					path = fileDir + picName + ".png";
				}

				Bitmap bg = null;
				if (!TextUtils.isEmpty(path)) {
					bg = LauncherQueries.decodeFile(path);
				}
				if (bg != null) {
					weather_icon.setBackgroundDrawable(new BitmapDrawable(bg));
				} else {
					weather_icon.setBackgroundResource(R.drawable.weather_widget_default);
				}

				String tmepReverse = "";
				if (LauncherApplication.themeUpdater != null) {
					ThemeInfo themeInfo = LauncherApplication.themeUpdater.getThemeInfo();
					if (themeInfo != null) {
						tmepReverse = themeInfo.getTemperatureOrder();
					}
				}

				// The theme's temperature order picks the layout. With lowTemp "20" and topTemp
				// "30", order "0" gives "20~30℃" and order "1" gives "30~20℃". With only topTemp
				// set, either order gives "30℃". Any other order hides the view. With both values
				// empty, the view is shown but keeps its old text.
				if (!TextUtils.isEmpty(tmepReverse) && tmepReverse.equals("0")) {
					weather_temperature.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(lowTemp) && !TextUtils.isEmpty(topTemp)) {
						weather_temperature.setText(topTemp + "℃");
					} else if (!TextUtils.isEmpty(lowTemp) && !TextUtils.isEmpty(topTemp)) {
						weather_temperature.setText(lowTemp + "~" + topTemp + "℃");
					}

				} else if (!TextUtils.isEmpty(tmepReverse) && tmepReverse.equals("1")) {
					weather_temperature.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(lowTemp) && !TextUtils.isEmpty(topTemp)) {
						weather_temperature.setText(topTemp + "℃");
					} else if (!TextUtils.isEmpty(lowTemp) && !TextUtils.isEmpty(topTemp)) {
						weather_temperature.setText(topTemp + "~" + lowTemp + "℃");
					}
				} else {
					weather_temperature.setVisibility(View.GONE);
				}

				WidgetElement temperature_average_ele = null;
				if (LauncherApplication.themeUpdater != null) {
					WidgetLayout layout = LauncherApplication.themeUpdater.getHomeWidgetLayout();
					if (layout != null) {
						temperature_average_ele = layout.getTemperatureAverage();

					}

				}

				// The average is shown only when the theme layout has an element for it, and it
				// displays topTemp.
				if (temperature_average_ele != null) {
					if (!TextUtils.isEmpty(topTemp)) {
						temperature_average.setText(topTemp + "℃");
					}
				} else {
					temperature_average.setVisibility(View.GONE);
				}

				// Empty values do not overwrite, so the city and description keep their previous
				// text.
				if (!TextUtils.isEmpty(cityName.trim())) {
					city.setText(cityName.trim());
				}
				if (!TextUtils.isEmpty(weatherDescPart)) {
					weather_description.setText(weatherDescPart);
				}

			}
		}
	}

	/**
	 * Maps each built-in weather drawable id (the numbered icons 1 through 31 plus the night icon)
	 * to the theme's picture name. Any other id, or missing pictures, yields "". The caller checks
	 * that themeUpdater is non-null before calling this.
	 */
	private String Widget2WeatherPicPathMapWidget3WeatherPicPath(int id) {
		String str = "";
		if (LauncherApplication.themeUpdater.getWeatherPics() != null) {
			switch (id) {

			case R.drawable.weather_widget_1:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic1();
				break;
			case R.drawable.weather_widget_2:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic2();
				break;
			case R.drawable.weather_widget_3:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic3();
				break;
			case R.drawable.weather_widget_4:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic4();
				break;
			case R.drawable.weather_widget_5:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic5();
				break;
			case R.drawable.weather_widget_6:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic6();
				break;
			case R.drawable.weather_widget_7:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic7();
				break;
			case R.drawable.weather_widget_8:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic8();
				break;
			case R.drawable.weather_widget_9:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic9();
				break;
			case R.drawable.weather_widget_10:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic10();
				break;
			case R.drawable.weather_widget_11:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic11();
				break;
			case R.drawable.weather_widget_12:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic12();
				break;
			case R.drawable.weather_widget_13:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic13();
				break;
			case R.drawable.weather_widget_14:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic14();
				break;
			case R.drawable.weather_widget_15:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic15();
				break;
			case R.drawable.weather_widget_16:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic16();
				break;
			case R.drawable.weather_widget_17:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic17();
				break;
			case R.drawable.weather_widget_18:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic18();
				break;
			case R.drawable.weather_widget_19:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic19();
				break;
			case R.drawable.weather_widget_20:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic20();
				break;
			case R.drawable.weather_widget_21:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic21();
				break;
			case R.drawable.weather_widget_22:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic22();
				break;
			case R.drawable.weather_widget_23:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic23();
				break;
			case R.drawable.weather_widget_24:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic24();
				break;
			case R.drawable.weather_widget_25:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic25();
				break;
			case R.drawable.weather_widget_26:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic26();
				break;
			case R.drawable.weather_widget_27:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic27();
				break;
			case R.drawable.weather_widget_28:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic28();
				break;
			case R.drawable.weather_widget_29:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic29();
				break;
			case R.drawable.weather_widget_30:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic30();
				break;
			case R.drawable.weather_widget_31:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPic31();
				break;
			case R.drawable.weather_widget_night:
				str = LauncherApplication.themeUpdater.getWeatherPics().getWeatherPicNight();
				break;

			}

		}

		return str;
	}

	/**
	 * Assigns the shared themeSP before inflating, because inflation runs onFinishInflate, which
	 * reads it. The view is inflated with attachToRoot false, so the caller must add it to a
	 * parent.
	 */
	public static HomeWidgetView createHomeWidgetView(Context context, ViewGroup root, LayoutInflater inflater) {
		themeSP = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
		return (HomeWidgetView) inflater.inflate(R.layout.widget_homewidget_sweet_button, root, false);
	}

	/**
	 * 普通点击监听设置部分
	 */
	@Override
	public void onClick(View v) {
		isLogin = loginPreferences.getBoolean("islogin", false);
		isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();
		switch (v.getId()) {
		case R.id.homewidget_portrait:
		case R.id.homewidget_portrait_avatar: {
			Intent intent = new Intent();
			if (isLogin) {
				intent.setClass(mContext, UserInfoActivity.class);
				mContext.startActivity(intent);
			} else {
				intent.setClass(mContext, LoginActivity.class);
				intent.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
				intent.putExtra("opentypewidget", 0);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}

			break;
		}
		case R.id.homewidget_portrait_take_photo: {
			Intent intent = new Intent();
			if (isLogin) {
				intent.setClass(mContext, TakePhotoActivity.class);
				mContext.startActivity(intent);
			} else {
				intent.setClass(mContext, LoginActivity.class);
				intent.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
				intent.putExtra("opentypewidget", 1);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}

			break;
		}
		case R.id.homewidget_portrait_sweet_take_photo: {
			Intent intent = new Intent();
			if (isLogin) {
				intent.setClass(mContext, TakePhotoActivity.class);
				mContext.startActivity(intent);
			} else {
				intent.setClass(mContext, LoginActivity.class);
				intent.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
				intent.putExtra("opentypewidget", 1);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.login_come, R.anim.login_to);
			}

			break;
		}
		// Exceptions from startActivity, such as no activity matching the clock or calendar
		// intent, are caught and printed so the click does nothing.
		case R.id.homewidget_time: {
			// 点击时间，打开时钟
			try {
				mContext.startActivity(AppLauncher.getClockIntent(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.homewidget_date: {
			try {
				mContext.startActivity(AppLauncher.getCalendarIntent(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 长按监听设置部分
	 */
	@Override
	public boolean onLongClick(View v) {
		// A child's long press is re-dispatched through performLongClick as a long press of this
		// frame. That dispatch calls this listener again with v == this, and returning false there
		// ends the recursion and lets View's default long-click handling continue.
		if (v == this) {
			return false;
		}
		return performLongClick();
	}

	/**
	 * 初始化默认的卡片主题
	 * 
	 */
	public void initCardParams() {

		layoutHomeWidget = new WidgetLayout();

		WidgetElement bg_rect_ele = new WidgetElement(BG_RECT, "42", "141", "636", "258", "0", "1", "0.0");
		layoutHomeWidget.setBgRect(bg_rect_ele);

		WidgetElement portrait_ele = new WidgetElement(PORTRAIT, "260", "8", "200", "200", "0", "1", "0.0");
		layoutHomeWidget.setPortrait(portrait_ele);

		WidgetElement portrait_avatar_ele = new WidgetElement(PORTRAIT_AVATAR, "252", "0", "216", "216", "0", "1", "0.0");
		layoutHomeWidget.setPortraitAvatar(portrait_avatar_ele);

		WidgetElement portrait_take_photo_ele = new WidgetElement(PORTRAIT_TAKE_PHOTO, "394", "150", "66", "66", "0", "1", "0.0");
		layoutHomeWidget.setTakePhoto(portrait_take_photo_ele);

		WidgetElement time_ele = new WidgetElement(TIME, "72", "160", "182", "56", "0", "1", "0.0");
		layoutHomeWidget.setTime(time_ele);

		WidgetElement date_ele = new WidgetElement(DATE, "470", "175", "198", "28", "0", "1", "0.0");
		layoutHomeWidget.setDate(date_ele);

		WidgetElement weather_icon_ele = new WidgetElement(WEATHER_ICON, "102", "240", "148", "148", "0", "1", "0.0");
		layoutHomeWidget.setWeatherIcon(weather_icon_ele);

		WidgetElement weather_temperature_ele = new WidgetElement(WEATHER_TEMPERATURE, "384", "318", "227", "52", "0", "1", "0.0");
		layoutHomeWidget.setWeatherTemperature(weather_temperature_ele);

		WidgetElement weather_location_ele = new WidgetElement(CITY, "384", "271", "120", "28", "0", "1", "0.0");
		layoutHomeWidget.setCity(weather_location_ele);

		WidgetElement weather_descrip_ele = new WidgetElement(WEATHER_DESCRIPTION, "500", "271", "180", "28", "0", "1", "0.0");
		layoutHomeWidget.setWeatherDescription(weather_descrip_ele);

		LauncherApplication.themeUpdater.setHomeWidgetLayout(layoutHomeWidget);
	}

	/**
	 * 初始化默认的主题数据
	 * 
	 * 
	 */
	public void initDefaultParams() {
		layoutHomeWidget = new WidgetLayout();

		WidgetElement bg_rect_ele = new WidgetElement(BG_RECT, "0", "0", "720", "420", "0", "1", "0.0");
		layoutHomeWidget.setBgRect(bg_rect_ele);

		WidgetElement portrait_ele = new WidgetElement(PORTRAIT, "251", "49", "218", "218", "0", "1", "0.0");
		layoutHomeWidget.setPortrait(portrait_ele);

		WidgetElement portrait_avatar_ele = new WidgetElement(PORTRAIT_AVATAR, "242", "40", "236", "236", "0", "1", "0.0");
		layoutHomeWidget.setPortraitAvatar(portrait_avatar_ele);

		WidgetElement portrait_take_photo_ele = new WidgetElement(PORTRAIT_TAKE_PHOTO, "440", "168", "66", "66", "0", "1", "0.0");
		layoutHomeWidget.setTakePhoto(portrait_take_photo_ele);

		WidgetElement time_ele = new WidgetElement(TIME, "240", "282", "258", "79", "0", "1", "0.0");
		layoutHomeWidget.setTime(time_ele);

		WidgetElement weather_location_ele = new WidgetElement(CITY, "60", "368", "600", "36", "0", "1", "0.0");
		layoutHomeWidget.setCity(weather_location_ele);

		WidgetElement date_ele = new WidgetElement(DATE, "254", "372", "95", "36", "0", "1", "0.0");
		layoutHomeWidget.setDate(date_ele);

		WidgetElement weather_temperature_ele = new WidgetElement(WEATHER_TEMPERATURE, "460", "372", "124", "36", "0", "1", "0.0");
		layoutHomeWidget.setWeatherTemperature(weather_temperature_ele);

		WidgetElement weather_descrip_ele = new WidgetElement(WEATHER_DESCRIPTION,
		"380", "372", "262", "36", "0", "1", "0.0");
		layoutHomeWidget.setWeatherDescription(weather_descrip_ele);

		LauncherApplication.themeUpdater.setHomeWidgetLayout(layoutHomeWidget);
	}

	/**
	 * 设置View的属性
	 * 
	 * @param tag
	 *            当前的widget view的标识
	 * @return 使用默认主题或控件被隐藏时返回true，否则返回false
	 */
	private boolean setViewParams(String tag) {
		View view = views.get(tag);
		boolean isHide = false;
		if ("default".equals(LauncherApplication.currentTheme)) {
			setDefaultParams(tag);
			return true;
		}
		if ("card".equals(LauncherApplication.currentTheme)) {
			return setCardParams(tag);
		}
		if (LauncherApplication.themeUpdater == null) {
			Log.e(TAG, "error: no data");
			return false;
		}

		WidgetLayout layout = LauncherApplication.themeUpdater.getHomeWidgetLayout();
		WidgetElement ele = null;
		if (layout == null) {
			return false;
		}
		if (BG_RECT.equals(tag)) {
			ele = layout.getBgRect();
			if (ele == null) {
				isHide = true;
			}
		} else if (PORTRAIT.equals(tag)) {
			ele = layout.getPortrait();
			if (ele == null) {
				isHide = true;
			}
		} else if (PORTRAIT_AVATAR.equals(tag)) {
			ele = layout.getPortraitAvatar();
			if (ele == null) {
				isHide = true;
			}

		} else if (PORTRAIT_TAKE_PHOTO.equals(tag)) {
			ele = layout.getTakePhoto();

			if (ele == null) {
				isHide = true;
			}

		} else if (PORTRAIT_SWEET_TAKE_PHOTO.equals(tag)) {
			ele = layout.getSweetTakePhoto();

			if (ele == null) {
				isHide = true;
			}

		} else if (TIME.equals(tag)) {
			ele = layout.getTime();
			if (ele == null) {
				isHide = true;
			}
		} else if (DATE.equals(tag)) {
			ele = layout.getDate();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_ICON.equals(tag)) {
			ele = layout.getWeatherIcon();
			if (ele == null) {
				isHide = true;
			}
		} else if (TEMPERATURE_AVERAGE.equals(tag)) {
			ele = layout.getTemperatureAverage();
			if (ele == null) {
				isHide = true;
			}

		} else if (WEATHER_TEMPERATURE.equals(tag)) {
			ele = layout.getWeatherTemperature();
			if (ele == null) {
				isHide = true;
			}

		} else if (CITY.equals(tag)) {
			ele = layout.getCity();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_DESCRIPTION.equals(tag)) {
			ele = layout.getWeatherDescription();
			if (ele == null) {
				isHide = true;
			}
		} else if (DIVIDER.equals(tag)) {
			ele = layout.getDivider();
			if (ele == null) {
				isHide = true;
			}
		} else {
			isHide = true;
		}

		if (!isHide) {
		} else {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			return true;
		}

		// These values are used for any field the element leaves empty. Gravity 0 means
		// left-aligned text, and an alpha of 1.0 leaves the view's alpha untouched.
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		int gravity = 0;
		float alphe = 1.0f;
		String color = "";
		// A single try covers every field, so a value that fails to parse, such as a width, leaves
		// that field and all later ones at their defaults.
		try {

			if (!TextUtils.isEmpty(ele.getLeft())) {
				left = Integer.parseInt(ele.getLeft());
			}

			if (!TextUtils.isEmpty(ele.getTop())) {
				top = Integer.parseInt(ele.getTop());
			}

			if (!TextUtils.isEmpty(ele.getWidth())) {
				width = Integer.parseInt(ele.getWidth());
			}

			if (!TextUtils.isEmpty(ele.getHeight())) {
				height = Integer.parseInt(ele.getHeight());
			}

			if (!TextUtils.isEmpty(ele.getGravity())) {
				gravity = Integer.parseInt(ele.getGravity());
			}

			if (!TextUtils.isEmpty(ele.getColor())) {
				color = ele.getColor();
			}
			if (!TextUtils.isEmpty(ele.getAlpha())) {
				alphe = Float.parseFloat(ele.getAlpha());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dip-based sizes passed to the constructor are overwritten just below by
		// computeScreenValue results. For example, a width of 200 becomes 300 px on a 1080-wide
		// screen and 133 px on a 480-wide one.
		LayoutParams lp = new LayoutParams(DensityUtil.dipToPx(mContext, width), DensityUtil.dipToPx(mContext, height));
		lp.leftMargin = computeScreenValue(left);
		lp.topMargin = computeScreenValue(top);
		lp.width = computeScreenValue(width);
		lp.height = computeScreenValue(height);

		if (view != null && ele != null) {
			view.setLayoutParams(lp);

			// If the theme's background picture does not decode, bg_rect is hidden rather than
			// left on its previous image.
			if (view == bg_rect) {
				String picName = "";
				String fileDir = "";
				String path = "";
				if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getHomeWidgetPics() != null && mContext != null) {
					picName = LauncherApplication.themeUpdater.getHomeWidgetPics().getBgRectPic();
					if (!TextUtils.isEmpty(picName)) {
						fileDir = ThemeUpdateHelper.ThemeDirectory.getHomeWidgetDir(mContext);
					}
					if (!TextUtils.isEmpty(fileDir)) {
						path = fileDir + picName + ".png";
					}
				}

				Bitmap bg = LauncherQueries.decodeFile(path);
				if (bg != null) {
					bg_rect.setBackgroundDrawable(new BitmapDrawable(bg));

				} else {
					bg_rect.setVisibility(View.GONE);
				}
			}

			if (view == portrait) {
			}

			// The theme's avatar ring replaces the glow set in onFinishInflate only when its
			// picture decodes.
			if (view == portrait_avatar) {

				String picName = "";
				String fileDir = "";
				String path = "";
				if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getHomeWidgetPics() != null && mContext != null) {
					picName = LauncherApplication.themeUpdater.getHomeWidgetPics().getPortraitAvatarPic();
					if (!TextUtils.isEmpty(picName)) {
						fileDir = ThemeUpdateHelper.ThemeDirectory.getHomeWidgetDir(mContext);
					}
					if (!TextUtils.isEmpty(fileDir)) {
						path = fileDir + picName + ".png";
					}
				}
				Bitmap bg = LauncherQueries.decodeFile(path);

				if (bg != null) {
					portrait_avatar.setBackgroundDrawable(new BitmapDrawable(bg));

				}

			}

			// A pressed/unpressed state drawable is built only when both theme picture paths are
			// non-empty; otherwise the current background stays.
			if (view == portrait_take_photo) {
				// 设置可点击的照相机
				StateListDrawable state = null;

				String touchDownPath = this.getTakePhotoStatePressedPicPath();
				String touchUpPath = this.getTakePhotoStateUnPressedPicPath();

				if (!TextUtils.isEmpty(touchUpPath) && !TextUtils.isEmpty(touchDownPath)) {
					state = StateDrawableFactory.createStateDrawable(touchUpPath, touchDownPath, 320);
				}

				if (state != null) {
					portrait_take_photo.setBackgroundDrawable(state);
				}
			}

			// The sweet camera button is made visible in both outcomes, with the theme's state
			// drawable only when both paths exist.
			if (view == sweet_take_photo) {
				StateListDrawable state = null;

				// 初始化甜橙头像拍照
				String touchUpPath = this.getTakePhotoStateUnPressedPicPath();
				String touchDownPath = this.getTakePhotoStatePressedPicPath();
				if (!TextUtils.isEmpty(touchDownPath) && !TextUtils.isEmpty(touchUpPath)) {
					state = StateDrawableFactory.createStateDrawable(touchUpPath, touchDownPath, 320);
				}

				if (state != null) {
					sweet_take_photo.setVisibility(View.VISIBLE);
					sweet_take_photo.setBackgroundDrawable(state);
				} else {
					sweet_take_photo.setVisibility(View.VISIBLE);
				}

			}

			if (view == time) {

				// Gravity codes are 0 for left, 1 for horizontal centre and 2 for right. Time and
				// date honour all three, while the other text views honour only 0 and 2.
				if (gravity == 2) {
					time.setGravity(Gravity.RIGHT);

				} else if (gravity == 0) {
					time.setGravity(Gravity.LEFT);

				} else if (gravity == 1) {
					time.setGravity(Gravity.CENTER_HORIZONTAL);

				}

				// Color.parseColor accepts strings such as "#FFFFFF"; an unparsable value is
				// caught and the text keeps its current color.
				if (!TextUtils.isEmpty(color)) {
					try {
						int colorTemp = Color.parseColor(color);
						time.setTextColor(colorTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (alphe != 1.0) {
					time.setAlpha(alphe);
				}

				// The font size follows the element height. For example, a height of 56 on a
				// 720-wide screen gives 56 × 0.45 = 25.2 sp.
				time.setTextSize(computeTextSizeValue(height));
			}
			if (view == date) {
				if (gravity == 2) {
					date.setGravity(Gravity.RIGHT);

				} else if (gravity == 0) {
					date.setGravity(Gravity.LEFT);

				} else if (gravity == 1) {
					date.setGravity(Gravity.CENTER_HORIZONTAL);

				}

				if (!TextUtils.isEmpty(color)) {
					try {
						int colorTemp = Color.parseColor(color);
						date.setTextColor(colorTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (alphe != 1.0) {
					date.setAlpha(alphe);
				}
				date.setTextSize(computeTextSizeValue(height));
			}

			if (view == weather_icon) {
			}

			// The average temperature adds TOP to its horizontal gravity, so its text sits at the
			// top of its box.
			if (view == temperature_average) {

				if (gravity == 2) {
					temperature_average.setGravity(Gravity.RIGHT | Gravity.TOP);
				} else if (gravity == 0) {
					temperature_average.setGravity(Gravity.LEFT | Gravity.TOP);
				}

				if (!TextUtils.isEmpty(color)) {
					try {
						int colorTemp = Color.parseColor(color);
						temperature_average.setTextColor(colorTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (alphe != 1.0) {
					temperature_average.setAlpha(alphe);
				}

				temperature_average.setTextSize(computeTextSizeValue(height));

			}
			if (view == weather_temperature) {

				if (gravity == 2) {
					weather_temperature.setGravity(Gravity.RIGHT);
				} else if (gravity == 0) {
					weather_temperature.setGravity(Gravity.LEFT);
				}

				if (!TextUtils.isEmpty(color)) {
					try {
						int colorTemp = Color.parseColor(color);
						weather_temperature.setTextColor(colorTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (alphe != 1.0) {
					weather_temperature.setAlpha(alphe);
				}

				weather_temperature.setTextSize(computeTextSizeValue(height));
			}

			if (view == city) {

				if (gravity == 2) {
					city.setGravity(Gravity.RIGHT);
				} else if (gravity == 0) {
					city.setGravity(Gravity.LEFT);
				}

				if (!TextUtils.isEmpty(color)) {
					try {
						int colorTemp = Color.parseColor(color);
						city.setTextColor(colorTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (alphe != 1.0) {
					city.setAlpha(alphe);
				}

				city.setTextSize(computeTextSizeValue(height));
			}
			if (view == weather_description) {

				if (gravity == 2) {
					weather_description.setGravity(Gravity.RIGHT);
				} else if (gravity == 0) {
					weather_description.setGravity(Gravity.LEFT);
				}

				if (!TextUtils.isEmpty(color)) {

					try {
						int colorTemp = Color.parseColor(color);
						weather_description.setTextColor(colorTemp);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (alphe != 1.0) {
					weather_description.setAlpha(alphe);
				}
				weather_description.setTextSize(computeTextSizeValue(height));
			}
			// The divider is shown only when its picture decodes; otherwise it keeps its current
			// visibility.
			if (view == divider) {
				String picName = "";
				String fileDir = "";
				String path = "";
				if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getHomeWidgetPics() != null && mContext != null) {
					picName = LauncherApplication.themeUpdater.getHomeWidgetPics().getDividerPic();
					if (!TextUtils.isEmpty(picName)) {
						fileDir = ThemeUpdateHelper.ThemeDirectory.getHomeWidgetDir(mContext);
					}
					if (!TextUtils.isEmpty(fileDir)) {
						path = fileDir + picName + ".png";
					}
				}

				Bitmap bg = LauncherQueries.decodeFile(path);
				if (bg != null) {
					divider.setVisibility(View.VISIBLE);
					divider.setBackgroundDrawable(new BitmapDrawable(bg));

				}
			}

		}

		return false;
	}

	/**
	 * 设置卡片主题的数据
	 * 
	 * @param tag
	 *            当前的widget view的标识
	 * @return 控件被隐藏时返回true，否则返回false
	 */
	private boolean setCardParams(String tag) {

		View view = views.get(tag);
		/**
		 * 主题中没有布局数据时，使用本地初始化的布局
		 */
		WidgetLayout layout = LauncherApplication.themeUpdater.getHomeWidgetLayout();
		if (layout == null) {
			layout = getLayoutHomeWidget();
			if (layout == null) {
				Log.e(TAG, "error: no data");
				return false;
			}
		}
		WidgetElement ele = null;
		boolean isHide = false;
		if (BG_RECT.equals(tag)) {
			ele = layout.getBgRect();
			if (ele == null) {
				isHide = true;
			}
		} else if (PORTRAIT.equals(tag)) {
			ele = layout.getPortrait();
			if (ele == null) {
				isHide = true;
			}
		} else if (PORTRAIT_AVATAR.equals(tag)) {
			ele = layout.getPortraitAvatar();
			if (ele == null) {
				isHide = true;
			}

		} else if (PORTRAIT_TAKE_PHOTO.equals(tag)) {
			ele = layout.getTakePhoto();

			if (ele == null) {
				isHide = true;
			}

		} else if (TIME.equals(tag)) {
			ele = layout.getTime();
			if (ele == null) {
				isHide = true;
			}
		} else if (DATE.equals(tag)) {
			ele = layout.getDate();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_ICON.equals(tag)) {
			ele = layout.getWeatherIcon();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_TEMPERATURE.equals(tag)) {
			ele = layout.getWeatherTemperature();
			if (ele == null) {
				isHide = true;
			}

		} else if (CITY.equals(tag)) {
			ele = layout.getCity();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_DESCRIPTION.equals(tag)) {
			ele = layout.getWeatherDescription();
			if (ele == null) {
				isHide = true;
			}
		} else if (DIVIDER.equals(tag)) {
			isHide = true;
		} else if (TEMPERATURE_AVERAGE.equals(tag)) {
			isHide = true;
		} else {
			isHide = true;
		}
		if (!isHide) {
		} else {

			if (view != null) {
				view.setVisibility(View.GONE);
			}
			return true;
		}

		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		int gravity = 0;

		left = Integer.parseInt(ele.getLeft());
		top = Integer.parseInt(ele.getTop());
		width = Integer.parseInt(ele.getWidth());
		height = Integer.parseInt(ele.getHeight());
		gravity = Integer.parseInt(ele.getGravity());

		LayoutParams lp = new LayoutParams(DensityUtil.dipToPx(mContext, width), DensityUtil.dipToPx(mContext, height));
		lp.leftMargin = computeScreenValue(left);
		lp.topMargin = computeScreenValue(top);
		lp.width = computeScreenValue(width);
		lp.height = computeScreenValue(height);

		if (view != null && ele != null) {
			if (view == bg_rect) {
				bg_rect.setBackgroundResource(R.drawable.card_bg);

				// Only the card background gets a right margin, 21 scaled by screen width; for
				// example, 14 on a 480-wide screen.
				lp.rightMargin = computeScreenValue(21);
			}
			if (view == portrait) {
			}

			if (view == portrait_avatar) {
				portrait_avatar.setBackgroundResource(R.drawable.appwidget_avatar);
			}

			if (view == portrait_take_photo) {
				portrait_take_photo.setBackgroundResource(R.drawable.appwidget_avatar_camera_style_2);

			}
			if (view == weather_icon) {
				weather_icon.setBackgroundResource(R.drawable.weather_widget_1);

			}
			if (view == time) {
				time.setTextSize(24);

			}
			if (view == date) {
				date.setTextSize(12);

			}

			if (view == city) {
				city.setTextSize(12);
				city.setTextColor(Color.GRAY);
			}

			if (view == weather_description) {
				weather_description.setTextSize(12);
				weather_description.setTextColor(Color.GRAY);
			}
			if (view == weather_temperature) {
				if (weather_temperature.getText() != null) {
					weather_temperature.setVisibility(View.VISIBLE);
					weather_temperature.setTextSize(20);
					weather_temperature.setTextColor(Color.BLACK);
				}
			}
			if (view == temperature_average) {
			}
			if (view == temperature_middle_line) {
			}

			if (view == divider) {
			}
			// The layout params are applied after the styling here, whereas the other two param
			// methods apply them first.
			view.setLayoutParams(lp);
		}
		return false;
	}

	/**
	 * 设置默认主题的widget
	 * 
	 * @param tag
	 *            当前的widget view的标识
	 * @return 背景或被隐藏的控件返回true，否则返回false
	 */
	private boolean setDefaultParams(String tag) {

		View view = views.get(tag);
		/**
		 * 主题中没有布局数据时，使用本地初始化的布局
		 */
		WidgetLayout layout = LauncherApplication.themeUpdater.getHomeWidgetLayout();
		if (layout == null) {
			layout = getLayoutHomeWidget();
			if (layout == null) {
				Log.e(TAG, "error: no data");
				return false;
			}
		}
		WidgetElement ele = null;
		boolean isHide = false;
		if (BG_RECT.equals(tag)) {
			ele = layout.getBgRect();
			bg_rect.setBackgroundResource(R.drawable.weather_1);
			return true;
		} else if (PORTRAIT.equals(tag)) {
			ele = layout.getPortrait();
			if (ele == null) {
				isHide = true;
			}
		} else if (PORTRAIT_AVATAR.equals(tag)) {
			ele = layout.getPortraitAvatar();
			if (ele == null) {
				isHide = true;
			}

		} else if (PORTRAIT_TAKE_PHOTO.equals(tag)) {
			ele = layout.getTakePhoto();

			if (ele == null) {
				isHide = true;
			}

		} else if (TIME.equals(tag)) {
			ele = layout.getTime();
			if (ele == null) {
				isHide = true;
			}
		} else if (DATE.equals(tag)) {
			ele = layout.getDate();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_ICON.equals(tag)) {
			ele = layout.getWeatherIcon();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_TEMPERATURE.equals(tag)) {
			ele = layout.getWeatherTemperature();
			if (ele == null) {
				isHide = true;
			}

		} else if (CITY.equals(tag)) {
			ele = layout.getCity();
			if (ele == null) {
				isHide = true;
			}
		} else if (WEATHER_DESCRIPTION.equals(tag)) {
			ele = layout.getWeatherDescription();
			if (ele == null) {
				isHide = true;
			}
		} else if (DIVIDER.equals(tag)) {
			isHide = true;
		} else if (TEMPERATURE_AVERAGE.equals(tag)) {
			isHide = true;
		} else {
			isHide = true;
		}
		if (!isHide) {
		} else {

			if (view != null) {
				view.setVisibility(View.GONE);
			}
			return true;
		}

		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		int gravity = 0;

		left = Integer.parseInt(ele.getLeft());
		top = Integer.parseInt(ele.getTop());
		width = Integer.parseInt(ele.getWidth());
		height = Integer.parseInt(ele.getHeight());
		gravity = Integer.parseInt(ele.getGravity());

		LayoutParams lp = new LayoutParams(DensityUtil.dipToPx(mContext, width), DensityUtil.dipToPx(mContext, height));
		lp.leftMargin = computeScreenValue(left);
		lp.topMargin = computeScreenValue(top);
		lp.width = computeScreenValue(width);
		lp.height = computeScreenValue(height);

		if (view != null && ele != null) {
			view.setLayoutParams(lp);

			if (view == bg_rect) {

			}
			if (view == portrait) {
			}

			if (view == portrait_avatar) {
				portrait_avatar.setBackgroundResource(R.drawable.home_border);
			}

			if (view == portrait_take_photo) {
				portrait_take_photo.setBackgroundResource(R.drawable.appwidget_avatar_camera);

			}
			if (view == weather_icon) {
				weather_icon.setBackgroundResource(R.drawable.weather_1);

			}
			if (view == time) {
				time.setTextColor(Color.WHITE);
				time.setTextSize(36);
				time.setGravity(Gravity.CENTER);
			}
			if (view == date) {
				date.setTextSize(11);

			}

			if (view == city) {
				city.setTextSize(15);
				city.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			if (view == weather_description) {
				weather_description.setTextSize(11);
				weather_description.setVisibility(View.GONE);
			}
			if (view == weather_temperature) {
				weather_temperature.setTextSize(11);
			}
			if (view == temperature_average) {
			}
			if (view == temperature_middle_line) {
			}

			if (view == divider) {
			}
		}
		return false;
	}

	/**
	 * 获得屏幕宽度
	 * 
	 */
	public void getScreenDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
	}

	/**
	 * 根据当前屏幕的宽度换算数值
	 * 
	 * @param value
	 *            原值
	 * @return 转换后的值
	 */
	public int computeScreenValue(int value) {
		if (displayWidth < 720) {
			value = value * 2 / 3;
		} else if (displayWidth >= 1080) {
			value = value * 3 / 2;
		}
		return value;
	}

	/**
	 * 根据控件高度和屏幕宽度计算字号
	 */
	public float computeTextSizeValue(int value) {
		float f = 0f;
		Log.e(TAG, "height:   " + value + "  displayWidth :: " + displayWidth);
		try {
			if (displayWidth < 720 && displayWidth >= 480) {
				f = value * 0.375f;
			} else if (displayWidth >= 720 && displayWidth < 1080) {
				f = (value * 0.45f);
			} else if (displayWidth >= 1080) {
				f = (value * 0.48f);
			}
		} catch (Exception e) {
		}

		return f;
	}

	/**
	 * Returns the layout built by whichever init method ran last, or null if neither has run; the
	 * card and default param methods fall back to it.
	 */
	private WidgetLayout getLayoutHomeWidget() {

		return layoutHomeWidget;
	}

	/**
	 * 主题中拍照的控件，在按下时的图片路径
	 * 
	 * @return 当前的路径
	 */
	private String getTakePhotoStatePressedPicPath() {
		String fileDir = "";
		String picName = "";
		String path = "";
		if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getHomeWidgetPics() != null && mContext != null) {
			picName = LauncherApplication.themeUpdater.getHomeWidgetPics().getTakePhotoPressedPic();
			fileDir = ThemeUpdateHelper.ThemeDirectory.getHomeWidgetDir(mContext);
			if (!TextUtils.isEmpty(picName) && !TextUtils.isEmpty(fileDir)) {
				path = fileDir + picName + ".png";
			}
		}

		return path;
	}

	/**
	 * 主题中拍照的控件，在平常状态时的图片路径
	 * 
	 * @return 当前的路径
	 */
	private String getTakePhotoStateUnPressedPicPath() {
		String fileDir = "";
		String picName = "";
		String path = "";
		if (LauncherApplication.themeUpdater != null && LauncherApplication.themeUpdater.getHomeWidgetPics() != null && mContext != null) {
			picName = LauncherApplication.themeUpdater.getHomeWidgetPics().getTakePhotoPic();
			fileDir = ThemeUpdateHelper.ThemeDirectory.getHomeWidgetDir(mContext);
			if (!TextUtils.isEmpty(picName) && !TextUtils.isEmpty(fileDir)) {
				path = fileDir + picName + ".png";
			}
		}

		return path;
	}
}
