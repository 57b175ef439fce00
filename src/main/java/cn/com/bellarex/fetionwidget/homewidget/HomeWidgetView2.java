/*
 * Builds a home-screen panel that shows a clock and date, the user's portrait with a photo button,
 * and the current weather, and sends taps on them to the login, profile, camera, clock and
 * calendar screens. After inflation it finds its child views, sets up click and long-click
 * handling, and paints all three areas once from shared preferences and the portrait temp file.
 * While it is attached to a window it listens for clock, portrait and weather broadcasts and
 * repaints only the area each one concerns. The portrait works as a loop: if no image is available
 * it asks PortraitUpdatedService for a download, and the service's PORTRAIT_UPDATE broadcast
 * brings the PNG bytes back here.
 */
package cn.com.bellarex.fetionwidget.homewidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import cn.com.bellarex.fetionwidget.portraitwidget.PortraitUpdatedService;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.fetionwidget.timewidget.launcher.AppLauncher;
import cn.com.bellarex.fetionwidget.timewidget.launcher.TimeFormatter;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.BitmapUtils2;

import java.io.File;

public class HomeWidgetView2 extends FrameLayout
implements View.OnClickListener, View.OnLongClickListener
{
	private static final String TAG = "HomeWidgetView2";
	/**
	 * Gates the Log.e tracing in updatePortrait and the receiver; it starts as false and nothing
	 * here changes it.
	 */
	private boolean DEBUG = false;

	/**
	 * Login flag taken from the login_sp preference; updatePortrait and onClick read it again
	 * before using it, so a stale value is never acted on.
	 */
	private boolean isLogin;

	private SharedPreferences loginPreferences;
	/**
	 * Last portrait decoded from a PORTRAIT_UPDATE broadcast; when it is set, updatePortrait uses
	 * it before the temp file. It is null when the broadcast carried no bytes or bytes that could
	 * not be decoded.
	 */
	private Bitmap bitmap;

	private ImageView portraitIv;
	private ImageButton takePhotoIb;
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

	/**
	 * Context given at construction, used for preferences, receiver registration and starting
	 * activities; onClick casts it to Activity, so the view must be created with an Activity
	 * context.
	 */
	private Context mContext;

	public HomeWidgetView2(Context context) {
		this(context, null);
	}
	
	public HomeWidgetView2(Context ctx, AttributeSet attris) {
		super(ctx,attris);
		mContext = ctx;

		setWillNotCacheDrawing(false);
	}

	
	/**
	 * Runs once the layout's children exist; every id looked up below must be in the layout, or
	 * setting its listener throws NullPointerException.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The container also gets both listeners: its own id matches no case in onClick, and
		// onLongClick returns false for it.
		setOnLongClickListener(this);
		setOnClickListener(this);

		loginPreferences = mContext
				.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		isLogin = loginPreferences.getBoolean("islogin", false);

		this.portraitIv = ((ImageView) findViewById(R.id.widget_portrait_iv));
		this.takePhotoIb = ((ImageButton) findViewById(R.id.widget_portrait_take_photo));
		this.timeTv = ((TextView) findViewById(R.id.widget_time_digital_clock));
		this.cityTv = ((TextView) findViewById(R.id.widget_location));
		this.weekdayTv = ((TextView) findViewById(R.id.widget_time_weekday_date));
		this.ampmTv = ((TextView) findViewById(R.id.widget_time_am_pm));
		this.weatherDesTv = ((TextView) findViewById(R.id.widget_weather_description));
		this.topTempTv = ((TextView) findViewById(R.id.widget_weather_toptemp));
		this.lowTempTv = ((TextView) findViewById(R.id.widget_weather_lowtemp));
		this.lowTempPlaceholderTv = ((TextView) findViewById(R.id.widget_weather_lowtemp_));
		this.lowTempDegreeTv = ((TextView) findViewById(R.id.widget_weather_lowtemp_c));
		this.weatherIv = ((ImageView) findViewById(R.id.widget_weather_img));

		// Only the portrait, the camera button, the time and the date react to taps, while every
		// child forwards long presses, so a long press anywhere on the panel ends in the
		// container's long-click handling.
		this.portraitIv.setOnClickListener(this);
		this.takePhotoIb.setOnClickListener(this);
		this.timeTv.setOnClickListener(this);
		this.weekdayTv.setOnClickListener(this);

		this.portraitIv.setOnLongClickListener(this);
		this.takePhotoIb.setOnLongClickListener(this);
		this.timeTv.setOnLongClickListener(this);
		this.cityTv.setOnLongClickListener(this);
		this.weekdayTv.setOnLongClickListener(this);
		this.ampmTv.setOnLongClickListener(this);
		this.weatherDesTv.setOnLongClickListener(this);
		this.topTempTv.setOnLongClickListener(this);
		this.lowTempTv.setOnLongClickListener(this);
		this.lowTempPlaceholderTv.setOnLongClickListener(this);
		this.lowTempDegreeTv.setOnLongClickListener(this);
		this.weatherIv.setOnLongClickListener(this);

		// First paint; weather comes from stored preferences only, because no broadcast intent is
		// passed.
		updateTimeAndDate();
		updatePortrait();
		updateWeather(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is tied to window attachment and undone in onDetachedFromWindow, so updates
		// arrive only while the view is in a window.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE");
		intentFilter.addAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
		intentFilter.addAction("cn.com.bellarex.widget.action.WEATHER_UPDATE");
		mContext.registerReceiver(this.receiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Must mirror the registration in onAttachedToWindow; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(this.receiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Refreshes the clock, the date line and the AM/PM label; the label is hidden when the system
	 * uses 24-hour time and otherwise filled from TimeFormatter.
	 */
	private void updateTimeAndDate() {
		this.timeTv.setText(TimeFormatter.formatClockTime(this.mContext));
		this.weekdayTv.setText(TimeFormatter.formatDate("MM月dd日 E"));
		if (DateFormat.is24HourFormat(this.mContext)) {
			this.ampmTv.setVisibility(View.GONE);
		} else {
			this.ampmTv.setVisibility(View.VISIBLE);
			this.ampmTv.setText(TimeFormatter.getAmPm());
		}
	}

	/**
	 * Picks the portrait source in this order: the default head image when logged out, then the
	 * broadcast bitmap, then the rounded PNG the service saved at portraitTempPath, and last a
	 * download request. The download finishes later and comes back through the PORTRAIT_UPDATE
	 * broadcast, which sets bitmap and calls this method again.
	 */
	private void updatePortrait() {

		isLogin = loginPreferences.getBoolean("islogin", false);
		if (isLogin) {
			if (this.bitmap != null) {
				this.portraitIv.setImageBitmap(this.bitmap);
			} else {
				File userPhotoFile = new File(
						PortraitUpdatedService.portraitTempPath);
				Bitmap tempBitmap = BitmapUtils2
						.loadBitmap(userPhotoFile);
				if (tempBitmap != null) {
					this.portraitIv.setImageBitmap(tempBitmap);
					if (DEBUG) {
						Log.e("HomeWidgetView2", "robin : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
					}
				}else {
						// Nothing is drawn in this branch; the view keeps its current image until
						// the service's broadcast arrives.
						PortraitUpdatedService.downloadPhoto(mContext);
						if (DEBUG) {
							Log.e("HomeWidgetView2", "robin : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
						}
					}
				}
			} else {
				this.portraitIv.setImageResource(R.drawable.appwidget_head);
			}
		}

		/**
		 * Paints the city, description, temperatures and icon from a WEATHER_UPDATE intent, or
		 * from the weather_sp preferences when intent is null. An empty description means no
		 * weather is known: the description shows dashes, both temperatures show a single dash and
		 * the default icon is used.
		 */
		private void updateWeather(Intent intent) {
			SharedPreferences weatherPreferences = this.mContext
					.getSharedPreferences("weather_sp", Context.MODE_PRIVATE);
			if (intent != null) {
				String tempcityName = intent.getStringExtra("cityName");
				String tempweatherDescPart = intent
						.getStringExtra("weatherDescPart");
				String temptopTemp = intent.getStringExtra("topTemp");
				String templowTemp = intent.getStringExtra("lowTemp");
				int tempWeatherImgId = intent.getIntExtra("smallWeatherImgId",
						R.drawable.weather_widget_default);
				// The intent is used only if it carries both cityName and weatherDescPart;
				// otherwise every field, including the icon, comes from weather_sp, so intent and
				// stored values are never mixed. Example: an intent with cityName set but no
				// weatherDescPart causes all five values to be read from preferences.
				if ((tempcityName == null) || (tempweatherDescPart == null)) {
					tempcityName = weatherPreferences
							.getString("cityName", "");
					tempweatherDescPart = weatherPreferences.getString(
							"weatherDescPart", "");
					temptopTemp = weatherPreferences.getString("topTemp", "");
					templowTemp = weatherPreferences.getString("lowTemp", "");
					tempWeatherImgId = weatherPreferences.getInt(
							"smallWeatherImgId",
							R.drawable.weather_widget_default);
				}
				String cityName = tempcityName;
				String weatherDescPart = tempweatherDescPart;
				String topTemp = temptopTemp;
				String lowTemp = templowTemp;
				int weatherImgId = tempWeatherImgId;

				// Thanks to the fallback above, weatherDescPart cannot be null here; the
				// preference default is an empty string.
				if (weatherDescPart.equals("")) {
					weatherDescPart = "————";
					topTemp = "—";
					lowTemp = "—";
					weatherImgId = R.drawable.weather_widget_default;
				}
				this.weatherIv.setImageResource(weatherImgId);

				this.cityTv.setText(cityName);
				this.weatherDesTv.setText(weatherDescPart);
				this.topTempTv.setText(topTemp);
				// The three low-temperature views are shown or hidden together. The no-data case
				// has already set lowTemp to a dash, so they hide only when a description exists
				// but the low temperature is empty.
				if (!lowTemp.equals("")) {
					this.lowTempTv.setText(lowTemp);
					this.lowTempTv.setVisibility(View.VISIBLE);
					this.lowTempPlaceholderTv.setVisibility(View.VISIBLE);
					this.lowTempDegreeTv.setVisibility(View.VISIBLE);
				} else {
					this.lowTempTv.setVisibility(View.GONE);
					this.lowTempPlaceholderTv.setVisibility(View.GONE);
					this.lowTempDegreeTv.setVisibility(View.GONE);
				}
			} else {
				// Applies the same rules as the intent branch to stored values only; this is the
				// path the first paint after inflation takes.
				String cityName = weatherPreferences.getString("cityName", "");
				String weatherDescPart = weatherPreferences.getString(
						"weatherDescPart", "");
				String topTemp = weatherPreferences.getString("topTemp", "");
				String lowTemp = weatherPreferences.getString("lowTemp", "");
				int smallWeatherImgId = weatherPreferences.getInt(
						"smallWeatherImgId",
						R.drawable.weather_widget_default);

				if (weatherDescPart.equals("")) {
					weatherDescPart = "————";
					topTemp = "—";
					lowTemp = "—";
					smallWeatherImgId = R.drawable.weather_widget_default;
				}
				this.weatherIv.setImageResource(smallWeatherImgId);

				this.cityTv.setText(cityName);
				this.weatherDesTv.setText(weatherDescPart);
				this.topTempTv.setText(topTemp);
				if (!lowTemp.equals("")) {
					this.lowTempTv.setText(lowTemp);
					this.lowTempTv.setVisibility(View.VISIBLE);
					this.lowTempPlaceholderTv.setVisibility(View.VISIBLE);
					this.lowTempDegreeTv.setVisibility(View.VISIBLE);
				} else {
					this.lowTempTv.setVisibility(View.GONE);
					this.lowTempPlaceholderTv.setVisibility(View.GONE);
					this.lowTempDegreeTv.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Dispatches on the action string, and each action repaints only its own area. For a
		 * portrait update the PNG bytes are decoded into bitmap before the repaint, so the new
		 * image takes priority over the temp file.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (DEBUG) {
					Log.e("HomeWidgetView2", "robin : onReceive" + "     intent = "
							+ intent.getAction());
				}
				String action = intent.getAction();
				if (action
						.equals("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE")) {
					updateTimeAndDate();
				}
				if (action
						.equals("cn.com.bellarex.widget.action.PORTRAIT_UPDATE")) {
					byte[] bytes = intent
							.getByteArrayExtra("cn.com.bellarex.portrait");
					bitmap = PortraitUpdatedService.decodePortrait(bytes);
					updatePortrait();
				}
				if (action
						.equals("cn.com.bellarex.widget.action.WEATHER_UPDATE")) {
					updateWeather(intent);
				}
			}
		};

		/**
		 * Inflates the widget layout without attaching it to parent, which only supplies layout
		 * parameters; the cast requires the layout's root to be this class.
		 */
		public static HomeWidgetView2 createHomeWidgetView(
				Context context,
				ViewGroup parent, LayoutInflater inflater) {
			HomeWidgetView2 view = (HomeWidgetView2) inflater.inflate(
					R.layout.widget_default_homewidget2, parent, false);
			return view;
		}

		/**
		 * Reads login state from login_sp again on every tap. When logged out, a tap on the
		 * portrait or the camera button opens the login screen with an action and an
		 * opentypewidget value of 0 or 1 that mark which button was tapped; when logged in, it
		 * opens the profile or photo screen directly.
		 */
		public void onClick(View view) {
			isLogin = loginPreferences.getBoolean("islogin", false);
			Intent intent = null;
			switch (view.getId()) {
			default:
				break;
			case R.id.widget_portrait_iv:
				intent = new Intent();
				if (!isLogin) {
					intent.setClass(this.mContext, LoginActivity.class);
					intent.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
					intent.putExtra("opentypewidget", 0);
					this.mContext.startActivity(intent);
					((Activity) this.mContext).overridePendingTransition(
							R.anim.login_come, R.anim.login_to);
				} else {
					intent.setClass(this.mContext, UserInfoActivity.class);
					this.mContext.startActivity(intent);
				}
				break;
			case R.id.widget_portrait_take_photo:
				intent = new Intent();
				if (!isLogin) {
					intent.setClass(this.mContext, LoginActivity.class);
					intent.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
					intent.putExtra("opentypewidget", 1);
					this.mContext.startActivity(intent);
					((Activity) this.mContext).overridePendingTransition(
							R.anim.login_come, R.anim.login_to);
				} else {
					intent.setClass(this.mContext, TakePhotoActivity.class);
					this.mContext.startActivity(intent);
				}
				break;

			// Starting the clock or calendar app can fail, for example with
			// ActivityNotFoundException when no matching app exists; the exception is printed and
			// the tap is ignored.
			case R.id.widget_time_digital_clock:
				try {
					this.mContext.startActivity(AppLauncher
							.getClockIntent(this.mContext));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.widget_time_weekday_date:
				try {
					this.mContext.startActivity(AppLauncher
							.getCalendarIntent(this.mContext));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		/**
		 * Passes a child's long press to performLongClick on this container, which calls this
		 * listener again with the container itself. That inner call returns false, which ends the
		 * recursion and leaves the event to the View class's default long-click handling.
		 */
		public boolean onLongClick(View arg0) {
			if (arg0 == this) {
				return false;
			}
			return performLongClick();
		}
}
