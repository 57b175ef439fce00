/*
 * Shows a Baidu map in one of two modes, chosen by the intent extras. If both coordinates are
 * given, it marks that single point with a label and the right title button opens the point in
 * another map app. Otherwise it locates the device and the user drags the map under a fixed
 * marker. The map centre is then reverse-geocoded, and the title button returns the address and
 * coordinates as the activity result. The modes share mGeoPoint, mAddress, the progress dialog and
 * a 60-second timeout held in mHandler/mRunnable. The locate path always runs in this order:
 * location fix, showAddress(), onGetAddrResult enabling the button, back().
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapActivity extends Activity {
	private final String fTag = "MapActivity";
	private final String fKey = "YOUR_BAIDU_MAP_KEY";
	private BaiduMapReceiver baiduReceiver;

	private TextView mTitleTextView;

	/**
	 * These three keys are read as input extras in onCreate and written again as the result extras
	 * in back(), with coordinates as float degrees.
	 */
	public static final String ADDRESS = "ADDRESS";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String LATITUDE = "LATITUDE";
	public static final String MAP_GEOCODER_URL = "http://api.map.baidu.com/geocoder?coord_type=bd09ll&output=html&location=%1$s,%2$s";
	private final int MAP_SCALE = 16;

	/**
	 * The location timeout in milliseconds (60 s). It is posted once in locate mode and re-armed
	 * on every drag release.
	 */
	private final long fLocationTimeout = 60000;

	/**
	 * 所用到的百度地图的API
	 */
	private MapView mMapView;
	private Drawable mMarkerDrawable;
	/**
	 * Holds the point in microdegrees (degrees × 1E6). It comes from the intent in show mode, from
	 * the first location fix, and later from the map centre after each drag; showAddress() and
	 * back() read it.
	 */
	private GeoPoint mGeoPoint;
	public LocationClient mLocationClient = null;
	public LocationListener mMyLocationListener = new LocationListener();
	private LauncherApplication mApp;

	/**
	 * 所用到的自定义控件
	 */
	private View mMarker, mViewShow, mProgressBar;
	private View mTitleViewLeft;
	private View mTitleViewLeftButton;
	private LinearLayout mTitleViewRight;
	private Button mButton;
	private TextView mTextView;

	private View mPopView;

	private String mAddress;
	/**
	 * True only when both coordinate extras differ from the -1 default. It decides the mode and
	 * what the right title button does.
	 */
	private boolean mIsOnlyShow;

	/**
	 * mHandler and mRunnable are created only in locate mode and stay null otherwise, which is why
	 * onPause and onGetAddrResult check them for null.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * 所用到的ProgressDialog
	 */
	private ProgressDialogF mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and orientation are applied before super.onCreate and setContentView, so the
		// inflated layout uses them.
		setTheme(R.style.FetionTheme);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		mApp = (LauncherApplication) this.getApplication();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.bellarex.activity.MapActivity.BAIDUMAP");
		intentFilter.addAction("cn.com.bellarex.widget.action.LOCATION_FINISHED");
		baiduReceiver = new BaiduMapReceiver();
		registerReceiver(baiduReceiver, intentFilter);

		// If the application's shared location client is already running, it is stopped here.
		// hasExist later makes locate mode reuse that client instead of creating a new one.
		boolean hasExist = false;
		if (mApp.locationClient != null && mApp.locationClient.isStarted()) {
			// 如果它已经存在，则将它停止
			mApp.locationClient.stop();
			hasExist = true;
		}

		setContentView(R.layout.activity_map);

		mMarker = findViewById(R.id.imageview);
		mViewShow = findViewById(R.id.framelayout_map_pop);
		mTextView = (TextView) findViewById(R.id.textview_map_pop);
		mProgressBar = findViewById(R.id.progressbar_map_pop);

		mTitleViewLeft = findViewById(R.id.linearlayout_left);
		mTitleViewLeftButton = findViewById(R.id.imageview_left);
		mTitleTextView = (TextView) findViewById(R.id.textview_title);
		mTitleViewRight = (LinearLayout) findViewById(R.id.linearlayout_right);

		mTitleViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a down/up pair of back-key events, so tapping the left title area behaves
				// exactly like the hardware back key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
			}
		});

		mTitleViewLeftButton.setVisibility(View.VISIBLE);
		mTitleTextView.setText(getTitle());

		// The right title button is inflated without a parent and attached to the title bar
		// further down.
		mButton = (Button) LayoutInflater.from(this).inflate(
				R.layout.widget_style_button2, null);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In show mode this builds a URI like "geo:39.915,116.404?z=16" (latitude first,
				// e.g. latitudeE6 39915000 / 1E6 = 39.915). Any exception, including no activity
				// able to handle it, shows a toast instead. In locate mode it calls back().
				if (mIsOnlyShow) {
					// 显示单点之前，先检测是否有可以处理的Activity
					try {
						Uri uri = Uri.parse("geo:"
								+ (float) (mGeoPoint.getLatitudeE6() / 1E6)
								+ ","
								+ (float) (mGeoPoint.getLongitudeE6() / 1E6)
								+ "?z=16");
						Intent intent = new Intent("android.intent.action.VIEW",
								uri);
						startActivity(intent);
					} catch (Exception e) {
						ToastUtil.makeText(MapActivity.this,
								R.string.hint_no_applications,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					back();
				}
			}
		});

		mTitleViewRight.addView(mButton);

		// 如果没有授权成功,则提示;否则进行正常处理
		if (!LauncherApplication.isAuthorized) {
			ToastUtil.makeText(this, R.string.activity_map_init_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = getIntent();
			mAddress = intent.getStringExtra(ADDRESS);
			float longitude = intent.getFloatExtra(LONGITUDE, -1);
			// Missing extras default to -1. The single-point mode needs both to be present.
			float latitude = intent.getFloatExtra(LATITUDE, -1);

			// LONGITUDE和LATITUDE的默认值都是-1,所以如果都只不等于-1,则代表用户是点击单点地图进入的,将mIsOnlyShow的值设置为true
			mIsOnlyShow = (longitude != -1 && latitude != -1);
			
			
			// 获取map实例，并设置相关的监听器
			mMapView = (MapView) findViewById(R.id.mapview);

			// All map-view callbacks are empty; the listener is only registered against the
			// application's mapManager.
			mMapView.regMapViewListener(mApp.mapManager,
					new MKMapViewListener() {

						@Override
						public void onMapMoveFinish() {
						}

						@Override
						public void onMapAnimationFinish() {
						}

						@Override
						public void onGetCurrentMap(Bitmap map) {
						}

						@Override
						public void onClickMapPoi(MapPoi mapPoiInfo) {
						}
					});

			// 使能系统自带的放大按钮
			mMapView.setBuiltInZoomControls(true);
			// 设置初始的缩放级别
			mMapView.getController().setZoom(14);

			// 如果是单点显示地图的话
			if (mIsOnlyShow) {
				// 获取地图上的图标
				mMarkerDrawable = this.getResources().getDrawable(
						R.drawable.map_marker);
				// 需要为mMarkerDrawable菜能定义边界
				mMarkerDrawable.setBounds(0, 0,
						mMarkerDrawable.getIntrinsicWidth(),
						mMarkerDrawable.getIntrinsicHeight());

				// 获取单点对应的位置坐标
				mGeoPoint = new GeoPoint(
						(int) (latitude * 1E6),
						(int) (longitude * 1E6));

				// 初始化位置点对应的响应内容，该位置点上是否要显示图标，是否要画气泡
				OverlayItem overlayItem = new OverlayItem(mGeoPoint, mAddress,
						mAddress);
				// 初始化图层
				ItemizedOverlay<OverlayItem> itemizedOverlay = new ItemizedOverlay<OverlayItem>(
						mMarkerDrawable, mMapView);
				// 将创建的图层添加到图层数组中
				itemizedOverlay.addItem(overlayItem);
				// 设置地图的中心点
				mMapView.getController().setCenter(mGeoPoint);
				// 设置显示地图
				mMapView.setVisibility(View.VISIBLE);

				// In show mode, mGeoPoint came from the float extras scaled by 1E6 and truncated
				// to int, e.g. latitude 39.915 becomes about 39915000.
				mMapView.getController().animateTo(mGeoPoint, null);

				// 将当前创建的图层添加到图层列表中去
				mMapView.getOverlays().add(itemizedOverlay);
				// The pop view is attached to the map at mGeoPoint with bottom-centre gravity, so
				// it moves with the point. mTextView is reassigned to the pop's text view,
				// replacing the one found earlier in onCreate.
				mPopView = getLayoutInflater().inflate(
						R.layout.widget_map_pop, null);
				mTextView = (TextView) mPopView
						.findViewById(R.id.textview_map_pop);
				mMapView.addView(mPopView, new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mGeoPoint, Gravity.BOTTOM | Gravity.CENTER));
				mMapView.refresh();
				mPopView.setVisibility(View.VISIBLE);

				// With no address, the label shows "longitude, latitude" in degrees, e.g.
				// "116.404, 39.915". This is the reverse of the order in the geo: URI.
				if (TextUtils.isEmpty(mAddress)) {
					mTextView.setText(
							mGeoPoint.getLongitudeE6() / 1E6
									+ ", "
									+ mGeoPoint.getLatitudeE6()
									/ 1E6);
				} else {
					mTextView.setText(mAddress);
				}
			}
			// 不是单点显示地图，是用户需要用户定位操作，所以开启定位功能
			else {
				// The timeout runnable dismisses the progress dialog and shows a failure dialog
				// whose OK button finishes the activity.
				mHandler = new Handler();
				mRunnable = new Runnable() {

					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						new AlertDialogF.AlertDialogBuilder(MapActivity.this)
								.setTitle(R.string.activity_map_location_failed_title)
								.setMessage(
										R.string.activity_map_location_failed_description)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MapActivity.this.finish();
											}
										}).show();
					}
				};

				// 设置60秒后定位失败
				mHandler.postDelayed(mRunnable, fLocationTimeout);

				// 显示mMarker,并在定位完成前禁用按钮
				mMarker.setVisibility(View.VISIBLE);
				// The button stays disabled until onGetAddrResult resolves a non-empty address and
				// re-enables it.
				mButton.setClickable(false);

				// 显示一个ProgressDialog
				mProgressDialog = new ProgressDialogF(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getString(R.string.activity_map_waiting));
				// Cancelling the waiting dialog abandons the whole activity rather than leaving a
				// map with no location.
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog1) {
								MapActivity.this.finish();
							}
						});
				mProgressDialog.show();

				// 开始搜寻当前经纬度,显示百度地图

				if (hasExist) {
					// This reuses the application's client that was stopped at the start of
					// onCreate.
					mLocationClient = mApp.locationClient;
				}else {
					mLocationClient = new LocationClient(this);
				}

				// 添加百度地图的监听事件
				mLocationClient.registerLocationListener(mMyLocationListener);

				// 设置定位的相关信息
				LocationClientOption option = new LocationClientOption();
				// Requests detailed addresses and bd09ll coordinates with a 5000 ms scan span. The
				// listener unregisters on the first non-null fix, so only that first fix is used.
				option.setAddrType("detail");
				option.setCoorType("bd09ll");
				option.setScanSpan(5000);
				mLocationClient.setLocOption(option);

				// 启动定位
				mLocationClient.start();
				mLocationClient.requestLocation();
				// ACTION_MOVE clears and hides the label. ACTION_UP animates the marker and shows
				// the spinner; 500 ms later it reads the map centre and reverse-geocodes it.
				// Returning false leaves the gesture to the map, so dragging and zooming still
				// work.
				mMapView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							mTextView.setText(null);
							mViewShow.setVisibility(View.GONE);
							break;
						case MotionEvent.ACTION_UP:
							mMarker.startAnimation(AnimationUtils
									.loadAnimation(MapActivity.this,
											R.anim.translate_up));
							mViewShow.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Restarting the timeout gives each drag a fresh 60-second
									// window. If no address arrives in time, the failure dialog
									// appears.
									mHandler.removeCallbacks(mRunnable);
									mHandler.postDelayed(mRunnable, fLocationTimeout);

									mGeoPoint = mMapView.getMapCenter();
									showAddress();
								}
							}, 500);
							break;
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * 显示位置
	 */
	private void showAddress() {
		// A new MKSearch is created on every call, and only the reverse-geocoding callback does
		// any work. The result arrives asynchronously after reverseGeocode(mGeoPoint) at the end
		// of this method.
		MKSearch mMKSearch = new MKSearch();
		mMKSearch.init(mApp.mapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
				//步行路线检索
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
				//公交换乘路线检索
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
				//输入提示检索
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
				//获取POI检索列表
			}
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				// 获取POI搜索结果中各个点的详细信息
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
				//驾车路线检索
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
				//城市公交检索
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
				// 地理编码/反地理编码
				if (error == 0) {
					mViewShow.setVisibility(View.VISIBLE);
					mAddress = addrInfo.strAddr;

					if (!TextUtils.isEmpty(mAddress)) {
						// 反编码获取位置
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						if (mGeoPoint != null) {
							mTextView.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							if (TextUtils.isEmpty(mAddress)) {
								mTextView.setText(mGeoPoint.getLongitudeE6()
										/ 1E6
										+ ", "
										+ mGeoPoint.getLatitudeE6()
										/ 1E6);
							} else {
								mTextView.setText(mAddress);
							}
						}

						// A resolved address enables the return button, cancels the timeout and
						// stops location updates, so no later fix can recentre the map.
						mButton.setClickable(true);

						if (mHandler != null && mRunnable != null) {
							mHandler.removeCallbacks(mRunnable);
						}

						// 销毁百度地图Service,释放相应内存
						if (mLocationClient != null
								&& mMyLocationListener != null) {
							mLocationClient.stop();
							mLocationClient
									.unRegisterLocationListener(mMyLocationListener);
						}
					}
				}
			}
			
		});
		mMKSearch.reverseGeocode(mGeoPoint);
	}

	@Override
	protected void onResume() {
		// mMapView is null when authorization failed, so each map lifecycle forward is guarded.
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		// The timeout is removed on pause. onResume does not post it again, so after a pause it
		// only comes back on the next drag release.
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			// The map view writes its own state into the same bundle after the activity's state.
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and unregistered here whether or not the location listener or
		// showAddress() already did so.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
		if (mMapView != null) {
			mMapView.destroy();
		}
		// The receiver is registered unconditionally in onCreate, so it is always unregistered
		// here.
		unregisterReceiver(baiduReceiver);
		super.onDestroy();
	}

	/**
	 * 点击标题栏右侧按钮时被调用，返回所选的位置
	 */
	private void back() {
		// Nothing happens after the event is recorded unless in locate mode with a point. The
		// result then carries float degrees, e.g. longitudeE6 116404000 / 1E6F = 116.404.
		EventTracker.onEvent(240700008);
		if (!mIsOnlyShow && mGeoPoint != null) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			Intent intent = new Intent();
			intent.putExtra(ADDRESS, mAddress);
			intent.putExtra(LONGITUDE, mGeoPoint.getLongitudeE6()
					/ 1E6F);
			intent.putExtra(LATITUDE, mGeoPoint.getLatitudeE6()
					/ 1E6F);
			if (DebugLog.enabled) {
				DebugLog.log(fTag, "mAddress = " + mAddress + ", mLongitude = "
						+ mGeoPoint.getLongitudeE6() / 1E6
						+ ", mLatitude = "
						+ mGeoPoint.getLatitudeE6() / 1E6);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Scales by display density and adds 0.5 before truncating, which rounds positive results
		// to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 接受百度地图发过来的广播
	 * 
	 */
	class BaiduMapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both branches are empty, so broadcasts on either registered action have no effect.
			String action = intent.getAction();
			if (action.equals("cn.com.bellarex.activity.MapActivity.BAIDUMAP")) {
			} else if (action.equals("cn.com.bellarex.widget.action.LOCATION_FINISHED")) {
			}
		}
	}

	/**
	 * 实现实时位置回调监听
	 * 
	 */
	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The first non-null fix unregisters the listener and stops the client, so later scans
			// are ignored. Degrees are scaled to microdegrees (39.915 → 39915000), the map is
			// centred and animated there, and the address is then looked up.
			if (location != null) {
				mLocationClient
						.unRegisterLocationListener(mMyLocationListener);
				mLocationClient.stop();
				mMapView.refresh();

				mGeoPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				mMapView.getController().setCenter(mGeoPoint);
				mMapView.getController().animateTo(mGeoPoint);
				mMapView.setVisibility(View.VISIBLE);

				showAddress();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
	}

}
